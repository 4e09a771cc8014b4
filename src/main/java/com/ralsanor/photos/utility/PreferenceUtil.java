/*
 * Reads and writes single boolean and int values in one private preferences file, keyed by the
 * constants here. A key that was never written yields the default passed in.
 */
package com.ralsanor.photos.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
    public static final String RATE_US = "rate_us";
    public static final String COLUMN_PHOTOS = "column_photos";
    private static final String PREFERENCES = "photos_preferences";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk later, so a get right
        // after a set already sees the new value.
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return preferences(context).getInt(key, defaultValue);
    }

    public static void setInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }
}
