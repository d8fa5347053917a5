package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of AnchorStatusData, read by fastjson from the API replies.
 */
public class AnchorStatusData implements Serializable {
    private ClubData club_data;

    public ClubData getClub_data() {
        return club_data;
    }

    public void setClub_data(ClubData club_data) {
        this.club_data = club_data;
    }
}
