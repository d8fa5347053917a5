/*
 * Holds the intro for joining a fan club, a detail name and an intro text, nested one level down
 * under join_club_intro.
 */
package com.pelvonor.chat.model;

public class FansGroupListRule {

    /**
     * Null until set, so getJoin_club_intro().getIntro() needs a null check first.
     */
    private JoinClubIntroBean join_club_intro;

    public JoinClubIntroBean getJoin_club_intro() {
        return join_club_intro;
    }

    public void setJoin_club_intro(JoinClubIntroBean join_club_intro) {
        this.join_club_intro = join_club_intro;
    }

    public static class JoinClubIntroBean {
        private String detail_name;
        private String intro;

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
    }
}
