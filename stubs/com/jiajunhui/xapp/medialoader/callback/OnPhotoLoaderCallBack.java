/*
 * Stand-in replacement for the MediaLoader library's OnPhotoLoaderCallBack.
 */
package com.jiajunhui.xapp.medialoader.callback;

import com.jiajunhui.xapp.medialoader.bean.PhotoResult;

public interface OnPhotoLoaderCallBack {
    void onResult(PhotoResult result);
}
