package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of User_Vip_Gift, read by fastjson from the API replies.
 */
public class User_Vip_Gift implements Serializable {
    private List<PrizeBean> prize;
    private String status;

    public List<PrizeBean> getPrize() {
        return prize;
    }

    public void setPrize(List<PrizeBean> prize) {
        this.prize = prize;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
