/*
 * Holds one user's join status for a fan club: the text for a join button and, under
 * join_club_data, the club name, end time, level, exp and badge.
 */
package com.pelvonor.chat.model;

public class JoinStatusData {
    private String join_club_button_text;
    /**
     * Null until set, so reading any club field needs a check on getJoin_club_data first.
     */
    private JoinClubDataBean join_club_data;

    public String getJoin_club_button_text() {
        return join_club_button_text;
    }

    public void setJoin_club_button_text(String join_club_button_text) {
        this.join_club_button_text = join_club_button_text;
    }

    public JoinClubDataBean getJoin_club_data() {
        return join_club_data;
    }

    public void setJoin_club_data(JoinClubDataBean join_club_data) {
        this.join_club_data = join_club_data;
    }

    /**
     * Shares its simple name with FansGroupListData.JoinClubListBean.JoinClubDataBean but carries
     * exp instead of level_code. The two are separate types.
     */
    public static class JoinClubDataBean {
        private String name;
        private String end_at;
        private String club_level;
        /**
         * exp and club_level are strings, so any progress arithmetic needs parsing first.
         */
        private String exp;
        private String badge;


        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getEnd_at() {
            return end_at;
        }

        public void setEnd_at(String end_at) {
            this.end_at = end_at;
        }

        public String getClub_level() {
            return club_level;
        }

        public void setClub_level(String club_level) {
            this.club_level = club_level;
        }

        public String getExp() {
            return exp;
        }

        public void setExp(String exp) {
            this.exp = exp;
        }

        public String getBadge() {
            return badge;
        }

        public void setBadge(String badge) {
            this.badge = badge;
        }
    }
}
