/*
 * Wraps a single ShareInfoBean under share_info. Its four strings (image, intro, link and title)
 * are stored and returned unchanged.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of ShareInfo, read by fastjson from the API replies.
 */
public class ShareInfo implements Serializable {
    private ShareInfoBean share_info;

    /**
     * Null until set. Every read of the inner strings goes through this getter, so one null check
     * here guards all four.
     */
    public ShareInfoBean getShare_info() {
        return share_info;
    }

    public void setShare_info(ShareInfoBean share_info) {
        this.share_info = share_info;
    }

    /**
     * Serializable, so a ShareInfo with a non-null share_info can go through Java serialization.
     */
    public static class ShareInfoBean implements Serializable {
        private String image;
        private String intro;
        private String link;
        private String title;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
