/*
 * Stand-in for the Mp4Composer library's rotation (see composer.Mp4Composer).
 */
package com.daasuu.mp4compose;

public enum Rotation {
    ROTATION_90(90);

    private final int rotation;

    Rotation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }
}
