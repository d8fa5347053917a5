package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of TeacherWinSuccessBean, read by fastjson from the API replies.
 */
public class TeacherWinSuccessBean implements Serializable {
    private List<PrizeBean> prize;

    public List<PrizeBean> getPrize() {
        return prize;
    }

    public void setPrize(List<PrizeBean> prize) {
        this.prize = prize;
    }
}
