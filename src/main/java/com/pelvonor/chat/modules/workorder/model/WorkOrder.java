/*
 * Data holder for a work order or one message of its thread, filled from the server's replies.
 * Field names follow the reply's keys. The video and photo lists start empty, and their setters
 * turn null into an empty list.
 */
package com.pelvonor.chat.modules.workorder.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One work order, or one message of its thread (a question or a reply), as the
 * work order list and details replies give it.
 */
public class WorkOrder {
    private String id;
    private String title;
    private String admin_id;
    private String created_at_text;
    private String state_text;
    /**
     * Starts empty, so a reply without videos yields an empty list rather than null.
     */
    private List<VideoListBean> video_list = new ArrayList<>();
    private List<PhotoListBean> photo_list = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAdmin_id() {
        return admin_id;
    }

    public void setAdmin_id(String admin_id) {
        this.admin_id = admin_id;
    }

    public String getCreated_at_text() {
        return created_at_text;
    }

    public void setCreated_at_text(String created_at_text) {
        this.created_at_text = created_at_text;
    }

    public String getState_text() {
        return state_text;
    }

    public void setState_text(String state_text) {
        this.state_text = state_text;
    }

    public List<VideoListBean> getVideo_list() {
        return video_list;
    }

    public void setVideo_list(List<VideoListBean> video_list) {
        // A null from the caller becomes a new empty list, so callers can loop over getVideo_list
        // without a null check once it has been set through here.
        this.video_list = video_list == null ? new ArrayList<VideoListBean>() : video_list;
    }

    public List<PhotoListBean> getPhoto_list() {
        return photo_list;
    }

    public void setPhoto_list(List<PhotoListBean> photo_list) {
        // Same null rule as setVideo_list: null becomes an empty list.
        this.photo_list = photo_list == null ? new ArrayList<PhotoListBean>() : photo_list;
    }

    /**
     * One video of a message: its URL, its cover image and its length, each kept as text as
     * received.
     */
    public static class VideoListBean {
        private String url;
        private String cover;
        private String length;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getLength() {
            return length;
        }

        public void setLength(String length) {
            this.length = length;
        }
    }

    /**
     * One photo of a message, known only by its file name.
     */
    public static class PhotoListBean {
        private String filename;

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }
    }
}
