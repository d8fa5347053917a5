/*
 * Describes one posted item with its text, a creator User, counts, and four lists: comments,
 * likes, photos and videos. comment_count and like_count are ints kept apart from the lists, and
 * the code never derives one from the other, so counts and list sizes are not kept in step here.
 * Each list is null when its key is absent.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Server data of Dynamic, read by fastjson from the API replies.
 */
public class Dynamic implements Serializable {
    private int comment_count;
    private List<Comment> comment_list;
    private String content;
    private String created_at_text;
    private User created_by_user;
    private int id;
    /**
     * This class does not define what like_at means. A missing key leaves it 0.
     */
    private int like_at;
    private int like_count;
    private List<Likes_info> likes;
    /**
     * Declared as ArrayList rather than List, so setPhoto_list accepts only an ArrayList. Callers
     * holding another List type must copy it into one first.
     */
    private ArrayList<Photo> photo_list;
    private int uid;
    private List<Video> video_list;

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public List<Comment> getComment_list() {
        return comment_list;
    }

    public void setComment_list(List<Comment> comment_list) {
        this.comment_list = comment_list;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated_at_text() {
        return created_at_text;
    }

    public void setCreated_at_text(String created_at_text) {
        this.created_at_text = created_at_text;
    }

    public User getCreated_by_user() {
        return created_by_user;
    }

    public void setCreated_by_user(User created_by_user) {
        this.created_by_user = created_by_user;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLike_at() {
        return like_at;
    }

    public void setLike_at(int like_at) {
        this.like_at = like_at;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public List<Likes_info> getLikes() {
        return likes;
    }

    public void setLikes(List<Likes_info> likes) {
        this.likes = likes;
    }

    public ArrayList<Photo> getPhoto_list() {
        return photo_list;
    }

    public void setPhoto_list(ArrayList<Photo> photo_list) {
        this.photo_list = photo_list;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public List<Video> getVideo_list() {
        return video_list;
    }

    public void setVideo_list(List<Video> video_list) {
        this.video_list = video_list;
    }

    /**
     * Only videos get a nested type here; photos, likes and comments use the separate Photo,
     * Likes_info and Comment types. length is a string, so any use as a duration needs parsing.
     */
    public static class Video implements Serializable {
        private String cover;
        private String length;
        private String url;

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

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
