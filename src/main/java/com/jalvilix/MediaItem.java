/*
 * Immutable value: both fields are final and set once; the album selector's loader always passes
 * false for video.
 */
package com.jalvilix;

/**
 * One picture (or video) of the device's media store: its file path and whether it is a video.
 */
public class MediaItem {

    private final String path;

    private final boolean video;

    public MediaItem(String path, boolean video) {
        this.path = path;
        this.video = video;
    }

    public String getPath() {
        return path;
    }

    public boolean isVideo() {
        return video;
    }
}
