/*
 * Carries the data of one grid row in plain fields. A header row uses the date string. A file row
 * uses the file, its image flag, the video length and two selection flags. viewType tells the two
 * apart.
 */
package com.ralsanor.photos.model;

import java.io.File;

/**
 * One row of the photos grid: a date header or a file under it.
 */
public class PhotosModel {
    /**
     * Starts at 0, which is ConstantsVar.VIEW_HEADER, until setViewType sets it;
     * ConstantsVar.VIEW_IMAGE is 1.
     */
    private int viewType;
    private String dateStr;
    private boolean image;
    private File file;
    /**
     * Length of a video in milliseconds.
     */
    private long duration;
    private boolean selected;
    private boolean checked;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public boolean isImage() {
        return image;
    }

    public void setImage(boolean image) {
        this.image = image;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    /**
     * A value such as 65000 reads as "1:05" when passed to Utility.getDuration.
     */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
