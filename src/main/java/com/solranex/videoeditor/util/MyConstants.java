/*
 * Holds constants shared across the app: integer action codes, storage paths under external
 * storage, and string keys for intent extras. Each integer from 1 to 24 is assigned once, so any
 * code compared against them can tell the actions apart. The paths are built once, when the class
 * is first loaded, from the external storage directory at that moment. Each key string is
 * distinct, so extras stored under different keys never collide.
 */
package com.solranex.videoeditor.util;

import android.os.Environment;

import java.io.File;

public class MyConstants {

    public static final int VIDEO_RECORD = 1;
    public static final int VIDEO_INSERT_AUDIO = 2;
    public static final int AUDIO_PICK = 3;
    public static final int AUDIO_RECORD = 4;
    public static final int VIDEO_MUTE_AUDIO = 5;
    public static final int VIDEO_EXTRACT_AUDIO = 6;
    public static final int VIDEO_CUT = 7;
    public static final int VIDEO_MERGE_11 = 8;
    public static final int VIDEO_MERGE_12 = 9;
    public static final int VIDEO_MERGE_21 = 10;
    public static final int VIDEO_MERGE_22 = 11;
    public static final int VIDEO_MERGE_23 = 12;
    public static final int VIDEO_MERGE_24 = 13;
    public static final int VIDEO_JOIN_1 = 14;
    public static final int VIDEO_JOIN_2 = 15;
    public static final int VIDEO_ROTATE = 16;
    public static final int VIDEO_GIF = 17;
    public static final int IMAGE_PICK = 18;
    public static final int VIDEO_CROP = 19;
    public static final int VIDEO_CONVERT = 20;
    public static final int VIDEO_ADD_TEXT = 21;
    public static final int VIDEO_SLOW_MOTION = 22;
    public static final int VIDEO_ADD_SUBTITLE = 23;
    public static final int PICK_SRT_FILE = 24;
    /**
     * This is the same storage root that VIDEO_PATH and the folders below it build on.
     */
    public static final String ROOT_FILE_MANAGER = Environment.getExternalStorageDirectory().getPath();
    public static final String VIDEO_DIR = "MoviesMaker";
    /**
     * For a storage root of "/storage/emulated/0", this gives "/storage/emulated/0/MoviesMaker".
     */
    public static final String VIDEO_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + VIDEO_DIR;
    /**
     * This folder and the one on the next line sit inside VIDEO_PATH, so the example root gives
     * ".../MoviesMaker/temp" and ".../MoviesMaker/fonts".
     */
    public static final String TEMP_FOLDER = VIDEO_PATH + File.separator + "temp";
    public static final String FONTS_FOLDER = VIDEO_PATH + File.separator + "fonts";
    /**
     * A sender and its receiver must use the same key for an extra to be found, so both sides
     * refer to these constants.
     */
    public static final String KEY_INTENT_VIDEO_RESULT = "pathVideoResult";
    public static final String KEY_INTENT_ROTATE = "uriRotateVideo";
    public static final String KEY_INTENT_CUT = "uriVideoCut";
    public static final String KEY_INTENT_GIF = "uriGifVideo";
    public static final String KEY_INTENT_CROP = "uriCropVideo";
    public static final String KEY_INTENT_CONVERT = "uriConvertVideo";
    public static final String KEY_INTENT_INSERT_AUDIO = "uriVideoInsert";
    public static final String KEY_INTENT_MUTE_AUDIO = "uriVideoMute";
    public static final String KEY_INTENT_EXTRACT_AUDIO = "uriExtractAudio";
    public static final String KEY_INTENT_ADD_TEXT = "uriAddTextVideo";
    public static final String KEY_INTENT_ADD_SUBTITLE = "uriAddSubtitleVideo";
    public static final String KEY_INTENT_SLOW_MOTION = "uriSlowMotion";
    public static final String KEY_RESULT_PICK_FILE = "pathResultFile";
}
