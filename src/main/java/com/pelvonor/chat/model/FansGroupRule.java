/*
 * Holds a club's intro, a detail name plus intro text, under club_intro. It has the same shape as
 * FansGroupListRule but a different wrapper field name.
 */
package com.pelvonor.chat.model;

public class FansGroupRule {
    private ClubIntroBean club_intro;

    public ClubIntroBean getClub_intro() {
        return club_intro;
    }

    public void setClub_intro(ClubIntroBean club_intro) {
        this.club_intro = club_intro;
    }

    /**
     * Static nested and unrelated to FansGroupListRule.JoinClubIntroBean despite the identical
     * fields, so one cannot be assigned to the other.
     */
    public static class ClubIntroBean {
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
