/*
 * Stand-in for the ffmpeg wrapper library's handler of loadBinary (see FFmpeg).
 */
package com.github.kohiyadav.libffmpeg;

public class LoadBinaryResponseHandler {
    public void onFailure() {
    }
}
