package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of RankReceiveVip, read by fastjson from the API replies.
 */
public class RankReceiveVip implements Serializable {
    private List<User> list;

    public List<User> getList() {
        return list;
    }

    public void setList(List<User> list) {
        this.list = list;
    }
}
