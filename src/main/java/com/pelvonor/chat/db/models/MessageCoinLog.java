/*
 * Stores one Realm row per sent message with the owning user id and the coin and money details
 * kept as one JSON string, keyed by the message unique id so a second save for the same message
 * replaces the first under an update-style insert.
 */
package com.pelvonor.chat.db.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Coins and money of one sent message (coin_log JSON), keyed by the message unique id.
 */
public class MessageCoinLog extends RealmObject {
    /**
     * msg_uniqueId is the primary key; a plain create with an existing value throws.
     */
    @PrimaryKey
    private String msg_uniqueId;
    private String user_id;
    /**
     * coin_log holds raw JSON text; parsing and validating it is left to whoever reads the row.
     */
    private String coin_log;

    public String getMsg_uniqueId() {
        return msg_uniqueId;
    }

    public void setMsg_uniqueId(String msg_uniqueId) {
        this.msg_uniqueId = msg_uniqueId;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCoin_log() {
        return coin_log;
    }

    public void setCoin_log(String coin_log) {
        this.coin_log = coin_log;
    }
}
