// Stand-in for the image picker library (com.pizidea.imagepicker): one picked video file, with its
// length and the server names of its cover and video once uploaded.
package com.pizidea.imagepicker.bean;

public class VideoItem extends ImageItem {
    private long duration;
    private String cover_filename;
    private String filename;

    public VideoItem(String path, String name, long time, long duration) {
        super(path, name, time);
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public String getCover_filename() {
        return cover_filename;
    }

    public void setCover_filename(String cover_filename) {
        this.cover_filename = cover_filename;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
