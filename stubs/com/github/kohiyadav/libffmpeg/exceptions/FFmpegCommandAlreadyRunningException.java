/*
 * Stand-in for the ffmpeg wrapper library's exception of the same name (see FFmpeg).
 */
package com.github.kohiyadav.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
