/*
 * Holds a ranking reply in three levels: a list of RankBean boards, each with name, intro and link
 * strings and its own list of ListBean rows, and each row describing one listed user by avatar,
 * age, gender, levels, club, room and button fields. fastjson fills every level through the
 * setters from nested arrays. Nothing here sorts, ranks or checks the rows, so their order is the
 * order of the reply. RankListBean and RankBean both expose a getList, and the two return
 * different element types.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of RankListBean, read by fastjson from the API replies.
 */
public class RankListBean implements Serializable {
    /**
     * The outer list of boards; null if the reply lacks the list key.
     */
    private List<RankBean> list;

    public List<RankBean> getList() {
        return list;
    }

    public void setList(List<RankBean> list) {
        this.list = list;
    }

    public static class RankBean implements Serializable {
        private String click_link;
        private String detail_name;
        private String intro;
        private String link;
        /**
         * Each board carries its own rows here, separate from the outer list of boards, so a reply
         * is read as a list of boards and then a list of rows inside each board.
         */
        private List<ListBean> list;
        private String name;

        public String getClick_link() {
            return click_link;
        }

        public void setClick_link(String click_link) {
            this.click_link = click_link;
        }

        public String getDetail_name() {
            return detail_name;
        }

        public void setDetail_name(String detail_name) {
            this.detail_name = detail_name;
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

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Static, so rows need no enclosing RankBean. It is distinct from RateTask.ListBean
         * despite the same simple name, so imports must name the outer class.
         */
        public static class ListBean implements Serializable {
            /**
             * age is a String while gender, uid and the int level fields are ints, so only the int
             * fields read as 0 when their keys are missing; the String fields read as null.
             */
            private String age;
            private String avatar;
            /**
             * button_click and button_text are independent strings; nothing here ties one to the
             * other or checks either for null.
             */
            private String button_click;
            private String button_text;
            private int gender;
            private String in_club_level;
            private String in_club_name;
            private String in_room;
            /**
             * is_fav is an int but is_live is a String, so callers compare the two flags in
             * different ways: is_fav as a number that defaults to 0, is_live as text that defaults
             * to null.
             */
            private int is_fav;
            private String is_live;
            /**
             * live_level and wealth_level are ints but noble_level and in_club_level are Strings,
             * so the String levels cannot be compared numerically without parsing.
             */
            private int live_level;
            private String noble_level;
            /**
             * rank is stored as a String, so ordering rows by it needs parsing, because text order
             * puts "10" before "9".
             */
            private String rank;
            private String room_cover;
            private String room_enter_cover;
            private String text;
            private String title;
            /**
             * uid is a primitive int, so a row without a uid key reads as 0 rather than failing.
             */
            private int uid;
            private int wealth_level;

            public String getAge() {
                return age;
            }

            public void setAge(String age) {
                this.age = age;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public String getButton_click() {
                return button_click;
            }

            public void setButton_click(String button_click) {
                this.button_click = button_click;
            }

            public String getButton_text() {
                return button_text;
            }

            public void setButton_text(String button_text) {
                this.button_text = button_text;
            }

            public int getGender() {
                return gender;
            }

            public void setGender(int gender) {
                this.gender = gender;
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

            public String getIn_room() {
                return in_room;
            }

            public void setIn_room(String in_room) {
                this.in_room = in_room;
            }

            public int getIs_fav() {
                return is_fav;
            }

            public void setIs_fav(int is_fav) {
                this.is_fav = is_fav;
            }

            public String getIs_live() {
                return is_live;
            }

            public void setIs_live(String is_live) {
                this.is_live = is_live;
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

            public String getRank() {
                return rank;
            }

            public void setRank(String rank) {
                this.rank = rank;
            }

            public String getRoom_cover() {
                return room_cover;
            }

            public void setRoom_cover(String room_cover) {
                this.room_cover = room_cover;
            }

            public String getRoom_enter_cover() {
                return room_enter_cover;
            }

            public void setRoom_enter_cover(String room_enter_cover) {
                this.room_enter_cover = room_enter_cover;
            }

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getUid() {
                return uid;
            }

            public void setUid(int uid) {
                this.uid = uid;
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
