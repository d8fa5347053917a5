/*
 * Parses a public-screen message, whose type key the caller supplies, into a chat entity with the
 * sender's profile and text. It renders that text as is, in white. Every field, including the
 * text, is read only when the payload has a user object.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.quezhao.huakui.R;

/**
 * 公屏消息实体
 */

public class RoomOperaEntity extends CommonChatEntity {

    /**
     * The type comes in as a parameter, so this one class serves whatever type key the caller
     * passes.
     */
    public RoomOperaEntity(UIType uiType, String type, String room_id, String content) {
        this.ui_type = uiType;
        this.room_id = room_id;
        setType(type);
        try {
            JSONObject jsonObject = JSONObject.parseObject(content);
            if (jsonObject.getJSONObject("user") != null) {
                if (jsonObject.getJSONObject("user").get("id") != null)
                    setUid(jsonObject.getJSONObject("user").getLong("id"));
                if (jsonObject.getJSONObject("user").get("nickname") != null)
                    setSenderName(jsonObject.getJSONObject("user").getString("nickname"));
                if (jsonObject.getJSONObject("user").get("avatar") != null)
                    setAvatar(jsonObject.getJSONObject("user").getString("avatar"));
                if (jsonObject.getJSONObject("user").get("wealth_level") != null)
                    setWealth_level(jsonObject.getJSONObject("user").getInteger("wealth_level"));
                if (jsonObject.getJSONObject("user").get("live_level") != null)
                    setLive_level(jsonObject.getJSONObject("user").getInteger("live_level"));
                if (jsonObject.getJSONObject("user").get("gender") != null)
                    setGender(jsonObject.getJSONObject("user").getIntValue("gender"));
                if (jsonObject.getJSONObject("user").get("vip_data") != null)
                    setVip_data(JSONObject.parseObject(jsonObject.getJSONObject("user").getString("vip_data"), Vip_data.class));
                if (jsonObject.getJSONObject("user").get("ward_data") != null)
                    setWard_data(JSONObject.parseObject(jsonObject.getJSONObject("user").getString("ward_data"), Ward_data.class));
                // The text sits at the top level of the payload but is read inside the user check,
                // so a message with text and no user gets no content.
                setContent(jsonObject.getString("text"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getTextColor() {
        return R.color.white;
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        // No label or span is added; the line is exactly the content.
        SpannableString spannableString = new SpannableString(getContent());
        return new SpannableStringBuilder(spannableString);
    }
}
