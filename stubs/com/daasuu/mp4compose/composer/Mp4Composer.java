/*
 * Stand-in for the Mp4Composer library (not served here, and its Android build can't run on this
 * host): writes dest as src turned clockwise by the given rotation, through the same ffmpeg
 * program as the ffmpeg wrapper's stand-in.
 */
package com.daasuu.mp4compose.composer;

import com.daasuu.mp4compose.Rotation;
import com.github.kohiyadav.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.kohiyadav.libffmpeg.FFmpeg;
import com.github.kohiyadav.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.util.Collections;

public class Mp4Composer {
    private final String srcPath;
    private final String destPath;
    private Rotation rotation;
    private Listener listener;

    public Mp4Composer(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    public Mp4Composer rotation(Rotation rotation) {
        this.rotation = rotation;
        return this;
    }

    public Mp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Runs off the main thread; the listener hears onCompleted, or onFailed when ffmpeg fails.
     */
    public Mp4Composer start() {
        // transpose=1 turns 90 degrees clockwise, once per quarter turn
        String filter = String.join(",", Collections.nCopies(rotation.getRotation() / 90, "transpose=1"));
        try {
            FFmpeg.getInstance(null).execute(new String[]{"-y", "-i", srcPath, "-vf", filter, destPath},
                    new ExecuteBinaryResponseHandler() {
                        @Override
                        public void onSuccess(String message) {
                            listener.onCompleted();
                        }

                        @Override
                        public void onFailure(String message) {
                            listener.onFailed(new Exception(message));
                        }
                    });
        } catch (FFmpegCommandAlreadyRunningException e) {
            listener.onFailed(e);
        }
        return this;
    }

    public interface Listener {
        void onProgress(double progress);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception exception);
    }
}
