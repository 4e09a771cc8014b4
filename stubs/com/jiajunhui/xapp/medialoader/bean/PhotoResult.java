/*
 * Stand-in replacement for the MediaLoader library's PhotoResult: the rows of one query.
 */
package com.jiajunhui.xapp.medialoader.bean;

import java.util.List;

public class PhotoResult {
    private final List<PhotoItem> items;

    public PhotoResult(List<PhotoItem> items) {
        this.items = items;
    }

    public List<PhotoItem> getItems() {
        return items;
    }
}
