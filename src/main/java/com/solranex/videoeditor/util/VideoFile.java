/*
 * Holds one studio file's name, extension type, path, duration and last-modified date as given to
 * the constructor. Only name and path have setters, so type, duration and date stay as built. The
 * date becomes text only when getLastModifiedString is called.
 */
package com.solranex.videoeditor.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One row of the studio list: a file in MyConstants.VIDEO_PATH.
 */
public class VideoFile {
    private String name;
    private String type;
    private String path;
    private long duration;
    private Date lastModified;

    public VideoFile(String name, String type, String path, long duration, Date lastModified) {
        this.name = name;
        this.type = type;
        this.path = path;
        this.duration = duration;
        this.lastModified = lastModified;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * For example "17/12/2026 23:05".
     */
    public String getLastModifiedString() {
        // Uses the default locale and time zone, the same zone in which StudioTest sets a file's
        // time through Calendar, so both sides agree on "17/12/2026 23:05".
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(lastModified);
    }
}
