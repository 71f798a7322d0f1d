package com.solranex.videoeditor.controller;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.Locale;

/**
 * Video helpers shared by the screens: durations, ffmpeg progress and previews.
 */
public class VideoControl {

    /**
     * The duration in ms, or 0 when it can't be read, as for a gif or an unreadable file.
     */
    public static long getDuration(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    /**
     * For example 65000 gives "01:05" and 3665000 gives "01:01:05".
     */
    public static String getDurationInSecond(long ms) {
        long seconds = ms / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Shows the view, which reset() may have hidden, and plays the path with a MediaController.
     */
    public static void injectVideo(Context context, VideoView videoView, String path) {
        videoView.setVisibility(View.VISIBLE);
        MediaController mediaController = new MediaController(context);
        videoView.setVideoPath(path);
        mediaController.setMediaPlayer(videoView);
        videoView.setMediaController(mediaController);
        videoView.requestFocus();
        videoView.start();
    }

    /**
     * The time that ffmpeg prints after "time=", e.g. "00:01:05.50" gives 65500.
     */
    public static long progressDurationInMs(String time) {
        String[] parts = time.split(":");
        return Long.parseLong(parts[0]) * 3600000 + Long.parseLong(parts[1]) * 60000
                + Math.round(Double.parseDouble(parts[2]) * 1000);
    }
}
