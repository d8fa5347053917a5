/*
 * Turns a room-entry JSON payload into a chat entity holding the entrant's profile, an entry line,
 * an optional pet picture and an optional vehicle. The constructor first copies room counters,
 * then user fields guarded by presence checks. It picks the entry text from the wealth level and
 * finally builds a RoomDriveCar from the limo object, using the sender fields parsed above. At
 * display time getSpannableString compares the entrant's uid with the current room id from
 * RoomController and may replace the text.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.model.RoomDriveCar;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.quezhao.huakui.R;

/**
 * 进场消息
 */

public class RoomInEntity extends CommonChatEntity {
    /**
     * Club name and level live in this class's own fields, and the overriding accessors below make
     * the constructor's setIn_club_name and setIn_club_level calls store them here.
     */
    private String in_club_name;
    private String in_club_level;
    /**
     * Defaults to 0 and keeps that value unless the user object carries room_show_in.
     */
    private int room_show_in=0;
    private String pet_in_pic;
    private RoomDriveCar mRoomDriveCar;

    public RoomInEntity(UIType uiType, String room_id, String content) {
        this.ui_type = uiType;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_IN.getKey());
        try {
            JSONObject jsonObject = JSONObject.parseObject(content);
            // Like and view counts are top-level keys, read even when there is no user object.
            if (jsonObject.getString("like_count") !=null)
                setLike_Count(jsonObject.getString("like_count"));
            if (jsonObject.getString("view_count") !=null)
                setView_count(jsonObject.getString("view_count"));
            if (jsonObject.getJSONObject("user") != null){
                if (jsonObject.getJSONObject("user").get("nickname") != null)
                    setSenderName(jsonObject.getJSONObject("user").getString("nickname"));
                if (jsonObject.getJSONObject("user").get("id") != null)
                    setUid(jsonObject.getJSONObject("user").getLong("id"));
                if (jsonObject.getJSONObject("user").get("noble_level") != null)
                    setNoble_level(jsonObject.getJSONObject("user").getString("noble_level"));
                if (jsonObject.getJSONObject("user").get("in_club_name") != null)
                    setIn_club_name(jsonObject.getJSONObject("user").getString("in_club_name"));
                if (jsonObject.getJSONObject("user").get("in_club_level") != null)
                    setIn_club_level(jsonObject.getJSONObject("user").getString("in_club_level"));
                if (jsonObject.getJSONObject("user").get("in_room_tips") != null)
                    setIn_room_tips(jsonObject.getJSONObject("user").getJSONArray("in_room_tips").toJavaList(String.class));
                if (jsonObject.getJSONObject("user").get("pet_in_pic") != null)
                    setPet_in_pic(jsonObject.getJSONObject("user").getString("pet_in_pic"));
                if (jsonObject.getJSONObject("user").get("role") != null)
                    setRole(jsonObject.getJSONObject("user").getJSONArray("role").toJavaList(String.class));
                if (jsonObject.getJSONObject("user").get("avatar") != null)
                    setAvatar(jsonObject.getJSONObject("user").getString("avatar"));
                if (jsonObject.getJSONObject("user").get("wealth_level") != null)
                    setWealth_level(jsonObject.getJSONObject("user").getInteger("wealth_level"));
                if (jsonObject.getJSONObject("user").get("live_level") != null)
                    setLive_level(jsonObject.getJSONObject("user").getInteger("live_level"));
                if (jsonObject.getJSONObject("user").get("gender") != null)
                    setGender(jsonObject.getJSONObject("user").getIntValue("gender"));
                if (jsonObject.getJSONObject("user").get("room_show_in") != null)
                    this.room_show_in=jsonObject.getJSONObject("user").getIntValue("room_show_in");
                // Runs after wealth_level is parsed so the threshold sees it: a level of 12 or
                // more picks the first entry text, and a level of 11 picks the second.
                if (getWealth_level()>=12)
                    setContent("闪亮登场!");
                else
                    setContent("来捧场了!");
                if (jsonObject.getJSONObject("user").get("vip_data") != null)
                    setVip_data(JSONObject.parseObject(jsonObject.getJSONObject("user").getString("vip_data"), Vip_data.class));
                if (jsonObject.getJSONObject("user").get("ward_data") != null)
                    setWard_data(JSONObject.parseObject(jsonObject.getJSONObject("user").getString("ward_data"), Ward_data.class));
                // This block must come after the nickname, wealth level, avatar, vip_data and
                // ward_data are set, because it copies those into the vehicle object.
                if (jsonObject.getJSONObject("user").get("limo") != null){
                    mRoomDriveCar = JSONObject.parseObject(jsonObject.getJSONObject("user").getString("limo"),RoomDriveCar.class);
                    mRoomDriveCar.setNickname(getSenderName());
                    mRoomDriveCar.setWealth_level(getWealth_level());
                    mRoomDriveCar.setAvatar(getAvatar());
                    mRoomDriveCar.setVip_data(getVip_data());
                    mRoomDriveCar.setWard_data(getWard_data());
                }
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
        // An entrant whose uid equals the current room id gets a different entry text. The content
        // is replaced on the entity itself, so later getContent calls return it too.
        if (getUid() == getRoomId()){
            setContent("来巡逻了！");
        }
        SpannableString spannableString = new SpannableString(getContent());
        return new SpannableStringBuilder(spannableString);
    }

    public int getRoom_show_in() {
        return room_show_in;
    }

    public RoomDriveCar getmRoomDriveCar() {
        return mRoomDriveCar;
    }

    @Override
    public String getIn_club_name() {
        return in_club_name;
    }

    @Override
    public void setIn_club_name(String in_club_name) {
        this.in_club_name = in_club_name;
    }

    @Override
    public String getIn_club_level() {
        return in_club_level;
    }

    @Override
    public void setIn_club_level(String in_club_level) {
        this.in_club_level = in_club_level;
    }

    public String getPet_in_pic() {
        return pet_in_pic;
    }

    public void setPet_in_pic(String pet_in_pic) {
        this.pet_in_pic = pet_in_pic;
    }

    /**
     * Long.valueOf throws NumberFormatException when the room id string is not a decimal number,
     * and nothing here catches it.
     */
    private long getRoomId(){
        return Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId());
    }
}
