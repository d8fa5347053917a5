/*
 * Parses a payload naming a sender, a receiver and a gift into an entity holding both users, the
 * gift name and file, a length and two effect resources. Each of the user, to_user and gift
 * objects is optional, as is each top-level key, and each is read only when present. Absent values
 * stay null, or 0 for the receiver uid. A parse error is caught and printed, and the fields set
 * before it stay in place.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.quezhao.huakui.R;

/**
 * Adds receiver, gift and effect fields to the base entity; only the text colour is overridden
 * here.
 */
public class RoomRoadEntity extends CommonChatEntity {
    private String toUserName;
    /**
     * Stays 0 when to_user or its id is absent.
     */
    private long toUserUid;
    private String toUserAvatar;
    private String giftName;
    private String giftUrl;
    private String length;
    private String effect_pic;
    private String effect_zip;

    /**
     * The parameter named type is the UI type; the message type key is always ROOM_ROAD.
     */
    public RoomRoadEntity(UIType type, String room_id, String content) {
        this.room_id = room_id;
        this.ui_type = type;
        setType(MsgTypeEnum.ROOM_ROAD.getKey());
        try {
            JSONObject jsonObject = JSONObject.parseObject(content);
            // Sender fields go through the base-class setters, while the receiver and gift fields
            // below use this class's own setters.
            if (jsonObject.getJSONObject("user") != null) {
                if (jsonObject.getJSONObject("user").get("nickname") != null)
                    setSenderName(jsonObject.getJSONObject("user").getString("nickname"));
                if (jsonObject.getJSONObject("user").get("id") != null)
                    setUid(jsonObject.getJSONObject("user").getLong("id"));
                if (jsonObject.getJSONObject("user").get("avatar") != null)
                    setAvatar(jsonObject.getJSONObject("user").getString("avatar"));
            }
            if (jsonObject.getJSONObject("to_user") != null) {
                if (jsonObject.getJSONObject("to_user").get("nickname") != null)
                    setToUserName(jsonObject.getJSONObject("to_user").getString("nickname"));
                if (jsonObject.getJSONObject("to_user").get("id") != null)
                    setToUserUid(jsonObject.getJSONObject("to_user").getLong("id"));
                if (jsonObject.getJSONObject("to_user").get("avatar") != null)
                    setToUserAvatar(jsonObject.getJSONObject("to_user").getString("avatar"));
            }
            if (jsonObject.getJSONObject("gift") != null) {
                if (jsonObject.getJSONObject("gift").get("name") != null)
                    setGiftName(jsonObject.getJSONObject("gift").getString("name"));
                if (jsonObject.getJSONObject("gift").get("filename") != null)
                    setGiftUrl(jsonObject.getJSONObject("gift").getString("filename"));
            }
            // length and the effect fields are top-level keys read with getString, so numeric JSON
            // values arrive in their string form.
            if (jsonObject.getString("length") != null)
                setLength(jsonObject.getString("length"));
            if (jsonObject.getString("effect_pic") != null)
                setEffect_pic(jsonObject.getString("effect_pic"));
            if (jsonObject.getString("effect_zip") != null)
                setEffect_zip(jsonObject.getString("effect_zip"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getTextColor() {
        return R.color.mainColor;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public long getToUserUid() {
        return toUserUid;
    }

    public void setToUserUid(long toUserUid) {
        this.toUserUid = toUserUid;
    }

    public String getToUserAvatar() {
        return toUserAvatar;
    }

    public void setToUserAvatar(String toUserAvatar) {
        this.toUserAvatar = toUserAvatar;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public void setGiftUrl(String giftUrl) {
        this.giftUrl = giftUrl;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getEffect_pic() {
        return effect_pic;
    }

    public void setEffect_pic(String effect_pic) {
        this.effect_pic = effect_pic;
    }

    public String getEffect_zip() {
        return effect_zip;
    }

    public void setEffect_zip(String effect_zip) {
        this.effect_zip = effect_zip;
    }
}
