package com.ralsanor.photos.model;

import java.io.File;

/**
 * One photo or video file of a list, with its selection state.
 */
public class CollectionImageModel {
    private File file;
    private boolean image;
    private boolean selected;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isImage() {
        return image;
    }

    public void setImage(boolean image) {
        this.image = image;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
