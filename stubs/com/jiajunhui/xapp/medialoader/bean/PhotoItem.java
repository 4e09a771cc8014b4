/*
 * Stand-in replacement for the MediaLoader library's PhotoItem: one media-store row.
 */
package com.jiajunhui.xapp.medialoader.bean;

public class PhotoItem {
    private final String path;

    public PhotoItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
