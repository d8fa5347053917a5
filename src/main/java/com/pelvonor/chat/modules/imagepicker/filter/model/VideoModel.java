package com.pelvonor.chat.modules.imagepicker.filter.model;

/**
 * A picked video: the file lies at filterPath like an image's, with its length in milliseconds.
 */
public class VideoModel extends ImageModel {

    private long duration;

    public VideoModel(String path, String name, long duration) {
        super(path, name);
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }
}
