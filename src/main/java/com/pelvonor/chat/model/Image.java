package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * One picture: a server file name or a local file path, and whether the user has selected it.
 */
public class Image implements Serializable {
    private String filename;
    private boolean selected;

    public Image() {
    }

    public Image(String filename) {
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
