package com.ralsanor.photos.model;

/**
 * A file path with its position in the list it was picked from.
 */
public class PathPosModel {
    private int position;
    private String path;

    public void setPosition(int position) {
        this.position = position;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
