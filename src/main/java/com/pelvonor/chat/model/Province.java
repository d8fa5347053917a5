package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of Province, read by fastjson from the API replies.
 */
public class Province implements Serializable {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
