/*
 * Carries the connection settings from the server as plain strings plus a topic list. fastjson
 * maps each key to a field through the setter name, so setClient_id fills client_id from the key
 * client_id. Nothing is checked, and any missing key, including topic, leaves its field null
 * rather than empty.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server data of ChatServerData, read by fastjson from the API replies.
 */
public class ChatServerData implements Serializable {
    private String client_id;
    private String password;
    private String server;
    private List<String> topic;
    private String username;

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public List<String> getTopic() {
        return topic;
    }

    public void setTopic(List<String> topic) {
        this.topic = topic;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
