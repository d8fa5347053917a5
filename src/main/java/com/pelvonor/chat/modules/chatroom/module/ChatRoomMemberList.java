package com.pelvonor.chat.modules.chatroom.module;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 房间在线用户列表（接口返回和 MQTT 推送的同一结构）
 */
public class ChatRoomMemberList implements Serializable {
    private int count;
    private String room_id;
    private String view_count;
    private String room_music;
    private ArrayList<ChatRoomMember> data;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getView_count() {
        return view_count;
    }

    public void setView_count(String view_count) {
        this.view_count = view_count;
    }

    public String getRoom_music() {
        return room_music;
    }

    public void setRoom_music(String room_music) {
        this.room_music = room_music;
    }

    public ArrayList<ChatRoomMember> getData() {
        return data;
    }

    public void setData(ArrayList<ChatRoomMember> data) {
        this.data = data;
    }

    public static class ChatRoomMember implements Serializable {
        private long id;
        private String nickname;
        private String avatar;
        private String sign;
        private int gender;
        private int age;
        private int wealth_level;
        private int live_level;
        private String noble_level;
        private String in_club_name;
        private String in_club_level;
        private int is_fav;
        private String is_join_club;
        private String room_show_fav;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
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

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public int getWealth_level() {
            return wealth_level;
        }

        public void setWealth_level(int wealth_level) {
            this.wealth_level = wealth_level;
        }

        public int getLive_level() {
            return live_level;
        }

        public void setLive_level(int live_level) {
            this.live_level = live_level;
        }

        public String getNoble_level() {
            return noble_level;
        }

        public void setNoble_level(String noble_level) {
            this.noble_level = noble_level;
        }

        public String getIn_club_name() {
            return in_club_name;
        }

        public void setIn_club_name(String in_club_name) {
            this.in_club_name = in_club_name;
        }

        public String getIn_club_level() {
            return in_club_level;
        }

        public void setIn_club_level(String in_club_level) {
            this.in_club_level = in_club_level;
        }

        public int getIs_fav() {
            return is_fav;
        }

        public void setIs_fav(int is_fav) {
            this.is_fav = is_fav;
        }

        public String getIs_join_club() {
            return is_join_club;
        }

        public void setIs_join_club(String is_join_club) {
            this.is_join_club = is_join_club;
        }

        public String getRoom_show_fav() {
            return room_show_fav;
        }

        public void setRoom_show_fav(String room_show_fav) {
            this.room_show_fav = room_show_fav;
        }

    }
}
