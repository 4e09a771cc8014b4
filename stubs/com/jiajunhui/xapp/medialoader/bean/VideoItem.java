/*
 * Stand-in replacement for the MediaLoader library's VideoItem: one media-store row.
 */
package com.jiajunhui.xapp.medialoader.bean;

public class VideoItem {
    private final String path;

    public VideoItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
