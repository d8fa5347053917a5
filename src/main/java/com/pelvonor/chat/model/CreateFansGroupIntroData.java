/*
 * Wraps a single intro string one level deep under club_create_intro, so reading it takes
 * getClub_create_intro().getIntro(). The first call returns null when the reply lacks that key,
 * and the chained call would then throw NullPointerException.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of CreateFansGroupIntroData, read by fastjson from the API replies.
 */
public class CreateFansGroupIntroData implements Serializable {
    private ClubCreateIntroBean club_create_intro;

    public ClubCreateIntroBean getClub_create_intro() {
        return club_create_intro;
    }

    public void setClub_create_intro(ClubCreateIntroBean club_create_intro) {
        this.club_create_intro = club_create_intro;
    }

    public static class ClubCreateIntroBean implements Serializable {
        private String intro;

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }
    }
}
