/*
 * Builds the chat entry shown when a live broadcast ends, together with a list of LiveItem entries
 * carried in the same payload. The constructor fixes the type to ROOM_END_LIVE and writes a fixed
 * sender name. It also builds the content from the user's nickname and parses live_list.
 * getSpannableString renders that name and content as plain text without badges.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.quezhao.huakui.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 下播
 */
public class EndLiveEntity extends CommonChatEntity {

    private String room_type;

    public EndLiveEntity(UIType type, String roomId, String msg){
        this.ui_type = type;
        this.room_id = roomId;
        setType(MsgTypeEnum.ROOM_END_LIVE.getKey());

        try {
            JSONObject jsonObject = JSONObject.parseObject(msg);
            if(jsonObject.getJSONObject("user")!=null) {
                String nickname = jsonObject.getJSONObject("user").getString("nickname");
                // getLong returns a boxed Long that is unboxed into uid, so a user object without
                // id throws here. The catch then also skips live_list parsing.
                long uid = jsonObject.getJSONObject("user").getLong("id");
                room_type = jsonObject.getJSONObject("user").getString("room_type");


                setUid(uid);
                // The sender name is a fixed label rather than the user's nickname; the nickname
                // goes into the content instead.
                setSenderName("房间公告");
                setContent(nickname+"结束了直播");
            }

            if(jsonObject.getJSONArray("live_list")!=null){
                // The array is serialized back to a JSON string, parsed as LiveItem and copied
                // into an ArrayList; live_list stays null when the key is absent.
                live_list = new ArrayList<>(JSON.parseArray(jsonObject.getJSONArray("live_list").toJSONString(), LiveItem.class));
            }


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context mContext){
        String msg = getSenderName()+": "+getContent();
        SpannableString sb = new SpannableString(msg);
        return new SpannableStringBuilder(sb);
    }

    ArrayList<LiveItem> live_list;

    public ArrayList<LiveItem> getLive_list() {
        return live_list;
    }

    public void setLive_list(ArrayList<LiveItem> live_list) {
        this.live_list = live_list;
    }

    public String getRoom_type() {
        return room_type;
    }

    /**
     * Data holder for one live_list entry, filled by the JSON parse in the constructor.
     */
    public class LiveItem implements Serializable{
        long uid;
        int wealth_level;
        int live_level;
        int gender;
        String nickname;
        int online_count;
        String room_cover;


        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public int getLive_level() {
            return live_level;
        }

        public void setLive_level(int live_level) {
            this.live_level = live_level;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getOnline_count() {
            return online_count;
        }

        public void setOnline_count(int online_count) {
            this.online_count = online_count;
        }

        public String getRoom_cover() {
            return room_cover;
        }

        public void setRoom_cover(String room_cover) {
            this.room_cover = room_cover;
        }

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public int getWealth_level() {
            return wealth_level;
        }

        public void setWealth_level(int wealth_level) {
            this.wealth_level = wealth_level;
        }
    }

    /**
     * Colour resource for this message kind; the getSpannableString override in this class does
     * not read it.
     */
    @Override
    public int getTextColor(){
        return R.color.mainColor;
    }
}
