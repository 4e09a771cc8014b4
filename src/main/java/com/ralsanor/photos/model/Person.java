package com.ralsanor.photos.model;

import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.io.File;

/**
 * A photo placed on the places map; clustering groups these by position. The marker icon is drawn
 * from the file itself, so the drawable handed in is not kept.
 */
public class Person implements ClusterItem {
    public final String name;
    public final File mFile;
    private final LatLng mPosition;

    public Person(LatLng position, String name, Drawable profilePhoto, File file) {
        this.name = name;
        this.mFile = file;
        this.mPosition = position;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getSnippet() {
        return null;
    }
}
