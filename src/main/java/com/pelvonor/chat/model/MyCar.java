/*
 * Holds a list of LimoBean entries, each describing one selectable item with an image, an Android
 * animation, a sound, their durations, an end time and a default flag. The only logic is in
 * LimoBean's equality, which makes id alone the identity of an entry.
 */
package com.pelvonor.chat.model;

import java.util.List;

public class MyCar {

    /**
     * Returned as the same reference that was set, and null until setLimo is called.
     */
    private List<LimoBean> limo;

    public List<LimoBean> getLimo() {
        return limo;
    }

    public void setLimo(List<LimoBean> limo) {
        this.limo = limo;
    }

    /**
     * Every field is a String except animation_android_time, so the two durations come in two
     * forms: the animation time as a number and the sound time as text.
     */
    public static class LimoBean {

        private String id;
        private String name;
        private String image;
        private String animation_android;
        private String sound;
        //动画时长
        private long animation_android_time;
        //音乐播放时长
        private String sound_time;

        private String end_at;

        private String is_default;


        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getAnimation_android() {
            return animation_android;
        }

        public void setAnimation_android(String animation_android) {
            this.animation_android = animation_android;
        }

        public String getSound() {
            return sound;
        }

        public void setSound(String sound) {
            this.sound = sound;
        }

        public long getAnimation_android_time() {
            return animation_android_time;
        }

        public void setAnimation_android_time(long animation_android_time) {
            this.animation_android_time = animation_android_time;
        }

        public String getSound_time() {
            return sound_time;
        }

        public void setSound_time(String sound_time) {
            this.sound_time = sound_time;
        }

        public String getEnd_at() {
            return end_at;
        }

        public void setEnd_at(String end_at) {
            this.end_at = end_at;
        }

        public String getIs_default() {
            return is_default;
        }

        public void setIs_default(String is_default) {
            this.is_default = is_default;
        }

        /**
         * Two beans are equal exactly when their id strings are equal, whatever the other fields
         * hold. For example, entries with id "3" and different names are equal. The receiver's id
         * is dereferenced, so it must be set before comparing.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof LimoBean) {
                return id.equals(((LimoBean) obj).getId());
            } else {
                return false;
            }
        }

        /**
         * Hashes id alone so that it agrees with equals; a null id hashes to 0.
         */
        @Override
        public int hashCode() {
            return id == null ? 0 : id.hashCode();
        }
    }
}
