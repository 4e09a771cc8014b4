/*
 * Stand-in replacement for the MediaLoader library's OnVideoLoaderCallBack.
 */
package com.jiajunhui.xapp.medialoader.callback;

import com.jiajunhui.xapp.medialoader.bean.VideoResult;

public interface OnVideoLoaderCallBack {
    void onResult(VideoResult result);
}
