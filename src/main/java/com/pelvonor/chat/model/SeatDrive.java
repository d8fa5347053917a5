package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of SeatDrive, read by fastjson from the API replies.
 */
public class SeatDrive implements Serializable {
    private List<RoomDriveCar> data;

    public List<RoomDriveCar> getData() {
        return data;
    }

    public void setData(List<RoomDriveCar> data) {
        this.data = data;
    }
}
