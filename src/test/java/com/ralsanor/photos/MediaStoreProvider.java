/*
 * Fakes the media content provider with two in-memory path lists, images and videos, which tests
 * read and reset directly. The URI path picks the lists: a path containing "video" uses only
 * videos, one containing "images" only images, and any other both. A query returns the chosen
 * paths in one DATA column; an insert appends a path, and a delete drops every copy of one. Update
 * reports zero rows and getType returns null.
 */
package com.ralsanor.photos;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays Android's media provider for the tests: it keeps a row per photo or video path and answers
 * the app's queries, inserts and deletes on content://media.
 */
public class MediaStoreProvider extends ContentProvider {
    public final List<String> images = new ArrayList<>();
    public final List<String> videos = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * images is added first when both lists apply, so insert's get(0) puts rows for a URI naming
     * neither type into images.
     */
    private List<List<String>> tables(Uri uri) {
        List<List<String>> tables = new ArrayList<>();
        if (!uri.getPath().contains("video")) tables.add(images);
        if (!uri.getPath().contains("images")) tables.add(videos);
        return tables;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Always one DATA column; projection, selection and sort order are ignored.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
        for (List<String> table : tables(uri)) {
            for (String path : table) cursor.addRow(new Object[]{path});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        tables(uri).get(0).add(values.getAsString(MediaStore.MediaColumns.DATA));
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // selection is ignored; the path to drop is args[0], and each copy of it in each chosen
        // list counts once.
        int count = 0;
        for (List<String> table : tables(uri)) {
            while (table.remove(args[0])) count++;
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
