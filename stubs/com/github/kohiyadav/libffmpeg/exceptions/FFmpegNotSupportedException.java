/*
 * Stand-in for the ffmpeg wrapper library's exception of the same name (see FFmpeg).
 */
package com.github.kohiyadav.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
