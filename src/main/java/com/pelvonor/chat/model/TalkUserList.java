/*
 * Groups a queue value, a stream id, a list of seat entries, two lists of talk users with their
 * counts, and two master fields. SeatData and TalkUser are inner (non-static) classes, so each
 * instance must be created through an enclosing TalkUserList, and SeatData.User in turn through a
 * SeatData. Both user types compare and hash by id alone, so contains, indexOf, remove and
 * hash-based sets treat two entries with the same id as one user, whatever their other fields
 * hold.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TalkUserList implements Serializable {
    int queue;
    String stream_id;
    /**
     * Starts as an empty ArrayList, as do talk_user and want_talk_user, so the getters return
     * non-null until a setter is passed null; the setter keeps the caller's list as given.
     */
    List<SeatData> seat_list_data=new ArrayList<>();
    List<TalkUser> talk_user=new ArrayList<>();
    /**
     * Stored apart from talk_user and never derived from talk_user.size(), so the two can
     * disagree; code that changes the list must also set this count if the two should match, and
     * the same holds for want_talk_user_count.
     */
    int talk_user_count;
    List<TalkUser> want_talk_user=new ArrayList<>();
    int want_talk_user_count;
    int master_online;
    String master_video;

    public int getQueue() {
        return queue;
    }

    public void setQueue(int queue) {
        this.queue = queue;
    }

    public String getStream_id() {
        return stream_id;
    }

    public void setStream_id(String stream_id) {
        this.stream_id = stream_id;
    }

    /**
     * Returns the stored list itself, so adding to the result changes this object's state.
     */
    public List<SeatData> getSeat_list_data() {
        return seat_list_data;
    }

    public void setSeat_list_data(List<SeatData> seat_list_data) {
        this.seat_list_data = seat_list_data;
    }

    public List<TalkUser> getTalk_user() {
        return talk_user;
    }

    public void setTalk_user(List<TalkUser> talk_user) {
        this.talk_user = talk_user;
    }

    public int getTalk_user_count() {
        return talk_user_count;
    }

    public void setTalk_user_count(int talk_user_count) {
        this.talk_user_count = talk_user_count;
    }



    public List<TalkUser> getWant_talk_user() {
        return want_talk_user;
    }

    public void setWant_talk_user(List<TalkUser> want_talk_user) {
        this.want_talk_user = want_talk_user;
    }

    public int getWant_talk_user_count() {
        return want_talk_user_count;
    }

    public void setWant_talk_user_count(int want_talk_user_count) {
        this.want_talk_user_count = want_talk_user_count;
    }

    public int getMaster_online() {
        return master_online;
    }

    public void setMaster_online(int master_online) {
        this.master_online = master_online;
    }

    public String getMaster_video() {
        return master_video;
    }

    public void setMaster_video(String master_video) {
        this.master_video = master_video;
    }

    /**
     * Non-static inner class: creating one needs an enclosing TalkUserList (outer.new SeatData()),
     * and serializing a SeatData also writes that enclosing instance through its hidden outer
     * reference.
     */
    public class SeatData implements Serializable {
        private int seat;
        /**
         * Stored separately from user.uid; nothing here keeps the two in step.
         */
        private long  uid;
        private int mute;
        private int close;
        private String stream_id;
        private int video;
        private User user;


        public int getSeat() {
            return seat;
        }

        public void setSeat(int seat) {
            this.seat = seat;
        }

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }



        public int getMute() {
            return mute;
        }

        public void setMute(int mute) {
            this.mute = mute;
        }

        public int getClose() {
            return close;
        }

        public void setClose(int close) {
            this.close = close;
        }

        public String getStream_id() {
            return stream_id;
        }

        public void setStream_id(String stream_id) {
            this.stream_id = stream_id;
        }

        public int getVideo() {
            return video;
        }

        public void setVideo(int video) {
            this.video = video;
        }

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }
        /**
         * Nested inside SeatData and also non-static, so creating one needs a SeatData instance,
         * which in turn needs a TalkUserList.
         */
        public class User implements Serializable{
            private long id;
            private long uid;
            private String nickname;
            private int wealth_level;
            private String avatar;
            private int gender;
            private int live_level;
            private Vip_data vip_data;
            private Ward_data ward_data;
            private String noble_level;

            public long getId() {
                return id;
            }

            public void setId(long id) {
                this.id = id;
            }

            public long getUid() {
                return uid;
            }

            public void setUid(long uid) {
                this.uid = uid;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public int getWealth_level() {
                return wealth_level;
            }

            public void setWealth_level(int wealth_level) {
                this.wealth_level = wealth_level;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public int getGender() {
                return gender;
            }

            public void setGender(int gender) {
                this.gender = gender;
            }

            public int getLive_level() {
                return live_level;
            }

            public void setLive_level(int live_level) {
                this.live_level = live_level;
            }

            public Vip_data getVip_data() {
                return vip_data;
            }

            public void setVip_data(Vip_data vip_data) {
                this.vip_data = vip_data;
            }

            public Ward_data getWard_data() {
                return ward_data;
            }

            public void setWard_data(Ward_data ward_data) {
                this.ward_data = ward_data;
            }

            public String getNoble_level() {
                return noble_level;
            }

            public void setNoble_level(String noble_level) {
                this.noble_level = noble_level;
            }
            @Override
            public boolean equals(Object other) {
                // instanceof is false for null and for any other type, so equals(null) returns
                // false without a separate check; only id is compared, so uid, nickname and the
                // other fields are ignored.
                return other instanceof User && this.id == ((User) other).getId();
            }

            @Override
            public int hashCode() {
                // Folds the 64-bit id into 32 bits by XORing its high half into its low half,
                // which stays consistent with equals because both use only id. Example: id
                // 4294967297 (0x100000001) gives 0x100000001 ^ 0x1 = 0x100000000, whose low 32
                // bits are 0, so the hash is 0.
                return (int) (id ^ (id >>> 32));
            }
        }
    }



    /**
     * Also a non-static inner class of TalkUserList, with the same construction and serialization
     * needs as SeatData; it carries more profile fields than SeatData.User, such as age, sign and
     * the club fields.
     */
    public  class TalkUser implements Serializable{
        private long id;

        private long uid;
        private int age;
        private String nickname;
        private int wealth_level;
        private String avatar;
        private int gender;
        private int live_level;
        /**
         * The club fields are all Strings, including is_join_clud, so any flag-like check on them
         * must compare text.
         */
        private String in_club_level;
        private String in_club_name;
        private String is_join_clud;
        private String sign;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getWealth_level() {
            return wealth_level;
        }

        public void setWealth_level(int wealth_level) {
            this.wealth_level = wealth_level;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public int getLive_level() {
            return live_level;
        }

        public void setLive_level(int live_level) {
            this.live_level = live_level;
        }

        /**
         * Declared among the accessors rather than with the other fields; where a field is placed
         * has no effect on behaviour, and the same applies to noble_level below.
         */
        private Vip_data  vip_data;
        private Ward_data ward_data;

        public Vip_data getVip_data() {
            return vip_data;
        }

        public void setVip_data(Vip_data vip_data) {
            this.vip_data = vip_data;
        }

        public Ward_data getWard_data() {
            return ward_data;
        }

        public void setWard_data(Ward_data ward_data) {
            this.ward_data = ward_data;
        }

        private String noble_level;

        public String getNoble_level() {
            return noble_level;
        }

        public void setNoble_level(String noble_level) {
            this.noble_level = noble_level;
        }

        public String getIn_club_level() {
            return in_club_level;
        }

        public void setIn_club_level(String in_club_level) {
            this.in_club_level = in_club_level;
        }

        public String getIn_club_name() {
            return in_club_name;
        }

        public void setIn_club_name(String in_club_name) {
            this.in_club_name = in_club_name;
        }

        public String getIs_join_clud() {
            return is_join_clud;
        }

        public void setIs_join_clud(String is_join_clud) {
            this.is_join_clud = is_join_clud;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        @Override
        public boolean equals(Object other) {
            // Uses the same id-only rule as SeatData.User: two TalkUser objects with equal id are
            // equal even if every other field differs. A SeatData.User with the same id is never
            // equal to a TalkUser, because the instanceof check fails.
            return other instanceof TalkUser && this.id == ((TalkUser) other).getId();
        }

        @Override
        public int hashCode() {
            // Uses the same fold as SeatData.User.hashCode; for any non-negative id below 2^32 the
            // high half is 0, so the hash is just (int) id, and id 5 hashes to 5.
            return (int) (id ^ (id >>> 32));
        }
    }

}
