package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of Image, read by fastjson from the API replies.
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
