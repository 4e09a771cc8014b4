/*
 * Holds one album's folder, the files it lists, and two flags, favorite and selected, that callers
 * set and read. getFiles hands back the stored list itself, so changes made to that list show in
 * the model.
 */
package com.ralsanor.photos.model;

import java.io.File;
import java.util.ArrayList;

/**
 * An album: its folder and the files shown in it.
 */
public class CollectionAlbumModel {
    private File parentFile;
    /**
     * Stays null until setFiles is called.
     */
    private ArrayList<File> files;
    private boolean favorite;
    private boolean selected;

    public File getParentFile() {
        return parentFile;
    }

    public void setParentFile(File parentFile) {
        this.parentFile = parentFile;
    }

    public ArrayList<File> getFiles() {
        return files;
    }

    public void setFiles(ArrayList<File> files) {
        this.files = files;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
