/*
 * Stand-in for the ffmpeg wrapper library's handler of a command's callbacks (see FFmpeg).
 */
package com.github.kohiyadav.libffmpeg;

public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
