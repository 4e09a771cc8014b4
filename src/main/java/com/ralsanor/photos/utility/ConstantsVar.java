package com.ralsanor.photos.utility;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;

public class ConstantsVar {
    /**
     * Folder under the external storage root that holds hidden files; the leading dot keeps the
     * media scanner out of it.
     */
    public static final String MY_HIDDEN_DIR = ".MyHidden";
    /**
     * Every folder inside this one is a collection the user made.
     */
    public static final String MY_COLLECTION_DIR = new File(Environment.getExternalStorageDirectory(), "My Collections").getAbsolutePath();
    /**
     * Format of the date headers of the photos grid.
     */
    public static final SimpleDateFormat dd_MMMM_yyyy = new SimpleDateFormat("dd MMMM yyyy");
    public static final int VIEW_HEADER = 0;
    public static final int VIEW_IMAGE = 1;
    public static final int MAX_COLUMN_COUNT = 5;
}
