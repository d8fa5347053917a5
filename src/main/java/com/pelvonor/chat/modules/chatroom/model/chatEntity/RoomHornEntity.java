/*
 * Parses a speaker broadcast into a chat entity carrying the message text and the sender's
 * profile, then renders it with an image tag in front of the text. The JSON constructor fills
 * base-class fields from the msg and user objects, each only when its key is present.
 * getSpannableString joins a label string with the content, lets MoonUtil turn face-expression
 * codes into images, and then covers the label characters with the speaker tag image.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.customview.CenterImageSpan;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.quezhao.huakui.R;

/**
 * 喇叭消息实体
 */

public class RoomHornEntity extends CommonChatEntity {

    /**
     * Neither constructor sets this; it changes from 0 only through setEnd_in.
     */
    private int end_in;


    /**
     * Creates an entity with only the type key set, leaving content and sender to be filled by
     * setters.
     */
    public RoomHornEntity() {
        setType(MsgTypeEnum.ROOM_SPEAKER.getKey());
    }

    public RoomHornEntity(UIType uiType, String room_id, String content) {
        this.ui_type = uiType;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_SPEAKER.getKey());
        try {
            JSONObject jsonObject = JSONObject.parseObject(content);
            // The message text comes from msg.content; a payload with no msg object leaves content
            // unset.
            if (jsonObject.getJSONObject("msg") != null)
                setContent(jsonObject.getJSONObject("msg").getString("content"));
            // Each user field has its own presence check, so a partial user object still fills the
            // fields it has. A value of the wrong type throws, and the catch stops the fields
            // after it from being read.
            if (jsonObject.getJSONObject("user") != null){
                if (jsonObject.getJSONObject("user").get("nickname") != null)
                    setSenderName(jsonObject.getJSONObject("user").getString("nickname"));
                if (jsonObject.getJSONObject("user").get("id") != null)
                    setUid(jsonObject.getJSONObject("user").getLong("id"));
                if (jsonObject.getJSONObject("user").get("avatar") != null)
                    setAvatar(jsonObject.getJSONObject("user").getString("avatar"));
                if (jsonObject.getJSONObject("user").get("wealth_level") != null)
                    setWealth_level(jsonObject.getJSONObject("user").getInteger("wealth_level"));
                if (jsonObject.getJSONObject("user").get("live_level") != null)
                    setLive_level(jsonObject.getJSONObject("user").getInteger("live_level"));
                if (jsonObject.getJSONObject("user").get("gender") != null)
                    setGender(jsonObject.getJSONObject("user").getIntValue("gender"));
                if (jsonObject.getJSONObject("user").get("in_room") != null)
                    setIn_room(jsonObject.getJSONObject("user").getString("in_room"));

                // vip_data and ward_data are read as strings and parsed by fastjson into Vip_data
                // and Ward_data.
                if (jsonObject.getJSONObject("user").get("vip_data") != null)
                    setVip_data(JSONObject.parseObject(jsonObject.getJSONObject("user").getString("vip_data"), Vip_data.class));
                if (jsonObject.getJSONObject("user").get("ward_data") != null)
                    setWard_data(JSONObject.parseObject(jsonObject.getJSONObject("user").getString("ward_data"), Ward_data.class));

                if (jsonObject.getJSONObject("user").get("noble_level") != null)
                    setNoble_level(jsonObject.getJSONObject("user").getString("noble_level"));
                if (jsonObject.getJSONObject("user").get("in_club_name") != null)
                    setIn_club_name(jsonObject.getJSONObject("user").getString("in_club_name"));
                if (jsonObject.getJSONObject("user").get("in_club_level") != null)
                    setIn_club_level(jsonObject.getJSONObject("user").getString("in_club_level"));
                if (jsonObject.getJSONObject("user").get("in_room_tips") != null)
                    setIn_room_tips(jsonObject.getJSONObject("user").getJSONArray("in_room_tips").toJavaList(String.class));
                if (jsonObject.getJSONObject("user").get("role") != null)
                    setRole(jsonObject.getJSONObject("user").getJSONArray("role").toJavaList(String.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getTextColor() {
        return R.color.mainColor;
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        String labelTag = "labelTag";
        // The leading space keeps the content apart from the label characters that the image span
        // will cover.
        String content = " " + getContent();
        SpannableString spannableString = MoonUtil.identifyFaceExpression(MyApplication.applicationContext, labelTag + content, ImageSpan.ALIGN_BASELINE, 0.35f);
        // The span runs from 0 to labelTag.length(), which is 8 for "labelTag", so exactly those
        // characters are drawn as the tag image and the content after them stays text.
        spannableString.setSpan(getLabelTag(context), 0, labelTag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return new SpannableStringBuilder(spannableString);
    }

    /**
     * 喇叭标签
     */
    private CenterImageSpan getLabelTag(Context context) {
        // The tag drawable is passed through getSizeDrawable before being wrapped, and the span is
        // baseline-aligned like the emoji spans built in getSpannableString.
        return new CenterImageSpan(getSizeDrawable(context.getResources().getDrawable(R.drawable.laba_biaoqian)), ImageSpan.ALIGN_BASELINE);
    }

    public int getEnd_in() {
        return end_in;
    }

    public void setEnd_in(int end_in) {
        this.end_in = end_in;
    }
}
