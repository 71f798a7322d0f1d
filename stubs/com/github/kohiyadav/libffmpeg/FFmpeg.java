/*
 * Stand-in for the ffmpeg wrapper library (not served here, and its Android build can't run on
 * this host): hands each command on to the host's ffmpeg program, named by the system property
 * "ffmpeg.program" ("ffmpeg" on the PATH when unset).
 */
package com.github.kohiyadav.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.kohiyadav.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.kohiyadav.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static final FFmpeg instance = new FFmpeg();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean running;

    public static FFmpeg getInstance(Context context) {
        return instance;
    }

    private static Process start(String... args) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("ffmpeg.program", "ffmpeg"));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getOutputStream().close();
        return process;
    }

    /**
     * Calls onFailure() when the program can't run here.
     */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        try {
            Process process = start("-version");
            process.getInputStream().transferTo(OutputStream.nullOutputStream());
            if (process.waitFor() == 0) {
                return;
            }
        } catch (IOException | InterruptedException e) {
        }
        handler.onFailure();
    }

    /**
     * Runs the program with these arguments on a thread of its own; the callbacks come on the main
     * thread: onStart, onProgress for each printed line, onSuccess or onFailure by the exit code,
     * then onFinish.
     */
    public synchronized void execute(final String[] cmd, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        running = true;
        mainHandler.post(handler::onStart);
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            boolean success;
            try {
                Process process = start(cmd);
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                for (String line; (line = reader.readLine()) != null; ) {
                    output.append(line).append('\n');
                    final String progress = line;
                    mainHandler.post(() -> handler.onProgress(progress));
                }
                success = process.waitFor() == 0;
            } catch (IOException | InterruptedException e) {
                output.append(e);
                success = false;
            }
            final boolean succeeded = success;
            synchronized (this) {
                running = false;
            }
            mainHandler.post(() -> {
                if (succeeded) {
                    handler.onSuccess(output.toString());
                } else {
                    handler.onFailure(output.toString());
                }
                handler.onFinish();
            });
        }).start();
    }
}
