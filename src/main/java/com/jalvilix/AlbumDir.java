/*
 * Models one media folder: a cover path, a display name cut from the folder path, an item count, a
 * media type and the list of media items that adapters read directly.
 */
package com.jalvilix;

import java.util.ArrayList;
import java.util.List;

public class AlbumDir {

    private String cover = "";

    private String path;

    private String name;

    private int count;

    private int mediaType;

    public List<MediaItem> images = new ArrayList<>();

    public String getCover() {
        return cover;
    }

    public void setPath(String path) {
        this.path = path;

        // The name keeps the slash, so "/sdcard/DCIM" gives index 6 and the name "/DCIM".
        int endIndex = this.path.lastIndexOf("/");
        name = this.path.substring(endIndex);
    }

    public String getName() {
        return name;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public boolean isVideo() {
        return mediaType == 3;
    }

    public int getCount() {
        return count;
    }

}
