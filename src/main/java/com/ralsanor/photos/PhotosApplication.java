package com.ralsanor.photos;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the toasts that are shown without a screen at hand.
 */
public class PhotosApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Context getContext() {
        return context;
    }
}
