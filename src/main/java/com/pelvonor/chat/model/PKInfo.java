/*
 * Carries the state of a contest between two sides, info1 and info2, each with a score and user
 * records, along with timers, a winner id, a room id and bonus text. The raw stage code string is
 * the source of truth. getPkStageEnum maps that code onto PKStageEnum on every call and caches the
 * result in pkStageEnum. PKInfo, InfoBean and UserBean all implement Serializable, so the nested
 * object, including the cached enum, can go through Java serialization together.
 */
package com.pelvonor.chat.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class PKInfo implements Serializable {

    private String bonus_pic;
    private String bonus_text;
    private String first_uid;
    private InfoBean info1;
    private InfoBean info2;
    private int pk_time;
    private int punish_time;
    //stage 0.无状态 1.PK阶段 2.惩罚阶段
    private String stage;
    private String win_uid;
    private String roomid;
    private String intro;
    //PK状态
    private PKStageEnum pkStageEnum = PKStageEnum.UNKNOWN;

    public int getPk_time() {
        return pk_time;
    }

    public void setPk_time(int pk_time) {
        this.pk_time = pk_time;
    }

    public int getPunish_time() {
        return punish_time;
    }

    public void setPunish_time(int punish_time) {
        this.punish_time = punish_time;
    }

    public String getStage() {
        return stage;
    }

    /**
     * Changing stage does not update pkStageEnum; the cached enum only catches up on the next
     * getPkStageEnum call, so the field can lag behind until then.
     */
    public void setStage(String stage) {
        this.stage = stage;
    }

    public String getWin_uid() {
        return win_uid;
    }

    public void setWin_uid(String win_uid) {
        this.win_uid = win_uid;
    }

    public InfoBean getInfo1() {
        return info1;
    }

    public void setInfo1(InfoBean info1) {
        this.info1 = info1;
    }

    public InfoBean getInfo2() {
        return info2;
    }

    public void setInfo2(InfoBean info2) {
        this.info2 = info2;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public String getBonus_pic() {
        return bonus_pic;
    }

    public void setBonus_pic(String bonus_pic) {
        this.bonus_pic = bonus_pic;
    }

    public String getBonus_text() {
        return bonus_text;
    }

    public void setBonus_text(String bonus_text) {
        this.bonus_text = bonus_text;
    }

    public String getFirst_uid() {
        return first_uid;
    }

    public void setFirst_uid(String first_uid) {
        this.first_uid = first_uid;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * Recomputes the stage on every call rather than trusting the cached value. Stage "1" yields
     * PK and "2" yields PUNISH; anything else, such as null, "0" or an unlisted code like "3",
     * yields UNKNOWN. TextUtils.equals treats null against a non-null key as unequal, so a missing
     * stage falls through to UNKNOWN instead of throwing.
     */
    public PKStageEnum getPkStageEnum() {
        if (TextUtils.equals(PKStageEnum.PK.getKey(), getStage())) {
            setPkStageEnum(PKStageEnum.PK);
        } else if (TextUtils.equals(PKStageEnum.PUNISH.getKey(), getStage())) {
            setPkStageEnum(PKStageEnum.PUNISH);
        } else {
            setPkStageEnum(PKStageEnum.UNKNOWN);
        }
        return pkStageEnum;
    }

    /**
     * Private, so the cached value can only come from the mapping in getPkStageEnum and cannot be
     * set out of step with stage.
     */
    private void setPkStageEnum(PKStageEnum pkStageEnum) {
        this.pkStageEnum = pkStageEnum;
    }

    /**
     * Each constant's key is the string code compared against stage. The if/else chain takes the
     * first match, so the keys must stay distinct for each code to map to a single constant.
     */
    public enum PKStageEnum {
        UNKNOWN("0"),
        PK("1"),
        PUNISH("2");

        String key;

        PKStageEnum(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Data for one side of the contest: a long score, one main UserBean, a list of UserBean
     * records named avatars, and a list of topic strings.
     */
    public static class InfoBean implements Serializable {
        private long score;
        private UserBean user;
        private List<UserBean> avatars;
        private List<String> topic;


        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public long getScore() {
            return score;
        }

        public void setScore(long score) {
            this.score = score;
        }

        public List<UserBean> getAvatars() {
            return avatars;
        }

        public void setAvatars(List<UserBean> avatars) {
            this.avatars = avatars;
        }

        public List<String> getTopic() {
            return topic;
        }

        public void setTopic(List<String> topic) {
            this.topic = topic;
        }

        /**
         * Profile and level data for one participant. pk_level and wealth_level are ints that
         * default to 0 when unset, while live_level, pk_level_star and pk_level_name are strings
         * that may be null.
         */
        public static class UserBean implements Serializable {

            private String live_code;
            private String nickname;
            private String live_level;
            private String avatar;
            private String uid;
            private String pk_level_star;
            private String pk_level_name;
            private int pk_level;
            private int wealth_level;

            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public String getLive_code() {
                return live_code;
            }

            public void setLive_code(String live_code) {
                this.live_code = live_code;
            }

            public String getLive_level() {
                return live_level;
            }

            public void setLive_level(String live_level) {
                this.live_level = live_level;
            }

            public int getPk_level() {
                return pk_level;
            }

            public void setPk_level(int pk_level) {
                this.pk_level = pk_level;
            }

            public String getPk_level_star() {
                return pk_level_star;
            }

            public void setPk_level_star(String pk_level_star) {
                this.pk_level_star = pk_level_star;
            }

            public String getPk_level_name() {
                return pk_level_name;
            }

            public void setPk_level_name(String pk_level_name) {
                this.pk_level_name = pk_level_name;
            }

            public int getWealth_level() {
                return wealth_level;
            }

            public void setWealth_level(int wealth_level) {
                this.wealth_level = wealth_level;
            }
        }


    }
}
