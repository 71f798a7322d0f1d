package com.solranex.videoeditor.controller;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.solranex.videoeditor.util.MyConstants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers shared by the screens: the video folder, output names, picked paths and uris.
 */
public class FileControl {

    /**
     * Must match the FileProvider declared in the manifest.
     */
    private static final String AUTHORITY = "com.chebuny.videotrim.videoconverter.videojoiner.fileprovider";
    private static long lastNameTime;

    /**
     * Makes MyConstants.VIDEO_PATH, with its parents, when it is missing. False when it can't be
     * made, for example when a file stands in its place.
     */
    public static boolean checkDirectoryIsExist() {
        File dir = new File(MyConstants.VIDEO_PATH);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * For example "VID_" and ".mp4" give "VID_20261217_230512.mp4". Each name is at least a second
     * later than the one before, so two calls in a row never give the same name.
     */
    public static synchronized String createFileNameByTime(String prefix, String extension) {
        lastNameTime = Math.max(System.currentTimeMillis(), lastNameTime + 1000);
        return prefix + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(lastNameTime)) + extension;
    }

    /**
     * The path of a file uri, or the MediaStore DATA column of a content uri; null when none is
     * found.
     */
    public static String getFilePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static boolean pathIsReady(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * From API 24 on, files must be shared through a content URI.
     */
    public static Uri getUriFromFile(Context context, File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        return FileProvider.getUriForFile(context, AUTHORITY, file);
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * What follows the last dot, e.g. "clip.mp4" gives "mp4"; empty when there is no dot.
     */
    public static String getFileType(String nameWithExtension) {
        int dot = nameWithExtension.lastIndexOf('.');
        return dot < 0 ? "" : nameWithExtension.substring(dot + 1);
    }

    /**
     * The name without its extension, e.g. "clip.mp4" gives "clip".
     */
    public static String getFileName(String nameWithExtension) {
        int dot = nameWithExtension.lastIndexOf('.');
        return dot < 0 ? nameWithExtension : nameWithExtension.substring(0, dot);
    }

    public static Date getFileLastModified(String path) {
        return new Date(new File(path).lastModified());
    }
}
