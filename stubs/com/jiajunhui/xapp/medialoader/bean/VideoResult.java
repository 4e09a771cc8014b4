/*
 * Stand-in replacement for the MediaLoader library's VideoResult: the rows of one query.
 */
package com.jiajunhui.xapp.medialoader.bean;

import java.util.List;

public class VideoResult {
    private final List<VideoItem> items;

    public VideoResult(List<VideoItem> items) {
        this.items = items;
    }

    public List<VideoItem> getItems() {
        return items;
    }
}
