package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of HomePageAvatarList, read by fastjson from the API replies.
 */
public class HomePageAvatarList implements Serializable {
    private List<String> default_avatar_list;

    public List<String> getDefault_avatar_list() {
        return default_avatar_list;
    }

    public void setDefault_avatar_list(List<String> default_avatar_list) {
        this.default_avatar_list = default_avatar_list;
    }
}
