package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of ViewNew, read by fastjson from the API replies.
 */
public class ViewNew implements Serializable {
    private String count;
    private List<User> view_list;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public List<User> getView_list() {
        return view_list;
    }

    public void setView_list(List<User> view_list) {
        this.view_list = view_list;
    }
}
