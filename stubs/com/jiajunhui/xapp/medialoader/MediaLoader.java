/*
 * Stand-in replacement for the MediaLoader library (com.jiajunhui.xapp.medialoader), which no
 * registry here serves: written from this app's calls only.
 */
package com.jiajunhui.xapp.medialoader;

import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import com.jiajunhui.xapp.medialoader.bean.PhotoItem;
import com.jiajunhui.xapp.medialoader.bean.PhotoResult;
import com.jiajunhui.xapp.medialoader.bean.VideoItem;
import com.jiajunhui.xapp.medialoader.bean.VideoResult;
import com.jiajunhui.xapp.medialoader.callback.OnPhotoLoaderCallBack;
import com.jiajunhui.xapp.medialoader.callback.OnVideoLoaderCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the paths of every photo or video in Android's media store on a worker thread and hands
 * them to the callback on the main thread.
 */
public class MediaLoader {
    private static final MediaLoader LOADER = new MediaLoader();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static MediaLoader getLoader() {
        return LOADER;
    }

    public void loadPhotos(FragmentActivity activity, OnPhotoLoaderCallBack callBack) {
        new Thread(() -> {
            List<PhotoItem> items = new ArrayList<>();
            for (String path : queryPaths(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                items.add(new PhotoItem(path));
            }
            mainHandler.post(() -> callBack.onResult(new PhotoResult(items)));
        }).start();
    }

    public void loadVideos(FragmentActivity activity, OnVideoLoaderCallBack callBack) {
        new Thread(() -> {
            List<VideoItem> items = new ArrayList<>();
            for (String path : queryPaths(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
                items.add(new VideoItem(path));
            }
            mainHandler.post(() -> callBack.onResult(new VideoResult(items)));
        }).start();
    }

    private static List<String> queryPaths(FragmentActivity activity, Uri uri) {
        List<String> paths = new ArrayList<>();
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        return paths;
    }
}
