package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of Tag, read by fastjson from the API replies.
 */
public class Tag implements Serializable {
    private String category;
    private String name;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
