/*
 * Describes a frame animation: a list of frames, each with an int duration, and a repeat count.
 * Both are plain holders; frames is null when absent and repeat_count reads 0 when unset.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of ZipConfig, read by fastjson from the API replies.
 */
public class ZipConfig implements Serializable {
    private List<FramesBean> frames;
    private int repeat_count;

    public List<FramesBean> getFrames() {
        return frames;
    }

    public void setFrames(List<FramesBean> frames) {
        this.frames = frames;
    }

    public int getRepeat_count() {
        return repeat_count;
    }

    public void setRepeat_count(int repeat_count) {
        this.repeat_count = repeat_count;
    }

    public static class FramesBean implements Serializable {
        /**
         * Duration is a bare int; nothing here sets its unit.
         */
        private int duration;

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }
    }
}
