package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of TopicAtMs, read by fastjson from the API replies.
 */
public class TopicAtMs implements Serializable {
    private String at_ms;
    private String topic;

    public String getAt_ms() {
        return at_ms;
    }

    public void setAt_ms(String at_ms) {
        this.at_ms = at_ms;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }
}
