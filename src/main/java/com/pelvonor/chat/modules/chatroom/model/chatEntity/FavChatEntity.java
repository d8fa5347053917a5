/*
 * Builds the chat entry for a follow event: the content is a fixed text and the sender's profile
 * comes from the payload's user object. Unlike the base constructor, it reads the id from the
 * "uid" key and checks the user entry with get rather than getJSONObject. It also skips the like
 * and view counts and is_stealth. getSpannableString shows only the fixed content, with no
 * nickname or badges.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.quezhao.huakui.R;

/**
 * 关注了主播
 */
public class FavChatEntity extends CommonChatEntity {

    /**
     * room_id comes from the caller, not from the payload.
     */
    public FavChatEntity(UIType type, String roomId, String msg){
        this.ui_type = type;
        this.room_id = roomId;
        setType(MsgTypeEnum.ROOM_FAV.getKey());

        initData(msg);
    }


    private void initData(String msg) {
        // Set before parsing, so the content is present even when msg fails to parse.
        setContent("关注了主播");
        try {
            JSONObject jsonObject = JSONObject.parseObject(msg);
            if(jsonObject.get("user") != null){
                // The id key is "uid" here; it is read as an Integer and widened to long by
                // setUid.
                if(jsonObject.getJSONObject("user").get("uid") != null) {
                    setUid(jsonObject.getJSONObject("user").getInteger("uid"));
                }
                if(jsonObject.getJSONObject("user").get("nickname") != null) {
                    setSenderName(jsonObject.getJSONObject("user").getString("nickname"));
                }
                if(jsonObject.getJSONObject("user").get("wealth_level") != null) {
                    setWealth_level(jsonObject.getJSONObject("user").getInteger("wealth_level"));
                }
                if(jsonObject.getJSONObject("user").get("avatar") != null) {
                    setAvatar(jsonObject.getJSONObject("user").getString("avatar"));
                }
                if(jsonObject.getJSONObject("user").get("live_level") != null) {
                    setLive_level(jsonObject.getJSONObject("user").getInteger("live_level"));
                }
                if(jsonObject.getJSONObject("user").get("gender") != null) {
                    setGender(jsonObject.getJSONObject("user").getIntValue("gender"));
                }
                // Nested objects are turned back into JSON strings and parsed into Vip_data and
                // Ward_data.
                if(jsonObject.getJSONObject("user").get("vip_data") != null) {
                    setVip_data(JSONObject.parseObject(jsonObject.getJSONObject("user").getString("vip_data"),Vip_data.class));
                }
                if(jsonObject.getJSONObject("user").get("ward_data") != null) {
                    setWard_data(JSONObject.parseObject(jsonObject.getJSONObject("user").getString("ward_data"),Ward_data.class));
                }

                if(jsonObject.getJSONObject("user").get("noble_level") != null) {
                    setNoble_level(jsonObject.getJSONObject("user").getString("noble_level"));
                }
                if(jsonObject.getJSONObject("user").get("in_club_name") != null) {
                    setIn_club_name(jsonObject.getJSONObject("user").getString("in_club_name"));
                }
                if(jsonObject.getJSONObject("user").get("in_club_level") != null) {
                    setIn_club_level(jsonObject.getJSONObject("user").getString("in_club_level"));
                }

                if(jsonObject.getJSONObject("user").get("in_room_tips") != null) {
                    setIn_room_tips(jsonObject.getJSONObject("user").getJSONArray("in_room_tips").toJavaList(String.class));
                }
                if(jsonObject.getJSONObject("user").get("role") != null) {
                    setRole(jsonObject.getJSONObject("user").getJSONArray("role").toJavaList(String.class));
                }
            }
        }catch (Exception e){
            // Failures are printed and swallowed; fields read before the failing key stay set, and
            // later ones keep their defaults.
            e.printStackTrace();
        }
    }


    /**
     * Renders the content only; the sender name and profile fields are parsed but do not appear in
     * this text.
     */
    @Override
    public SpannableStringBuilder getSpannableString(Context mContext){
        SpannableString sb = new SpannableString(getContent());
        return new SpannableStringBuilder(sb);
    }

    /**
     * Colour resource for this message kind; the getSpannableString override in this class does
     * not read it.
     */
    @Override
    public int getTextColor(){
        return R.color.room_msg_gift_new;
    }
}
