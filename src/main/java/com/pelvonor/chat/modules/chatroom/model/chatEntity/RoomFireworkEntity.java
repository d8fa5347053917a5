/*
 * Builds a firework chat entity from a JSON payload and works out how many coins the current user
 * won. The constructor fills a list of special per-user awards, a list of common winners sharing
 * one coin amount, and the sender. getAward checks the logged-in user id from PreferenceManager
 * against those lists, and getSpannableString puts the resulting amount into the system message.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 烟花实体
 */

public class RoomFireworkEntity extends CommonChatEntity {
    /**
     * Null until the first special award is parsed, so an absent or empty special array leaves it
     * null.
     */
    private List<SpecailAward> special;
    private List<Integer> common_uid;
    private long common_coin;

    // 特殊
    class SpecailAward
    {
        long uid;
        long coins;

        public long getCoins() {
            return coins;
        }

        public void setCoins(long coins) {
            this.coins = coins;
        }

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }
    }

    public RoomFireworkEntity(UIType uiType, String room_id, String content) {
        this.ui_type = uiType;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_FIREWORK_DATA.getKey());
        try {
            JSONObject jsonObject = JSONObject.parseObject(content);
            // The common winners, common coin amount and sender are read only inside this branch,
            // so a payload without a special key yields no award and no sender.
            if (jsonObject.get("special") != null){
                JSONArray jsonArraySpecail = jsonObject.getJSONArray("special");
                for (int i=0;i<jsonArraySpecail.size();i++){
                    JSONObject jsonObj = jsonArraySpecail.getJSONObject(i);
                    SpecailAward specailAward = new SpecailAward();
                    specailAward.setUid(jsonObj.getLong("uid"));
                    specailAward.setCoins(jsonObj.getLong("coins"));
                    if (special == null){
                        special = new ArrayList<RoomFireworkEntity.SpecailAward>();
                    }
                    special.add(specailAward);
                }
                common_uid=JSONArray.parseArray(jsonObject.getString("common_uid"),Integer.class);
                // A missing common_coin makes getLong return null and the unboxing throws, so the
                // user block below is skipped and only the catch runs.
                common_coin=jsonObject.getLong("common_coin");

                if (jsonObject.get("user") != null){
                    JSONObject jsonObj = jsonObject.getJSONObject("user");
                    if (jsonObj.get("nickname") != null){
                        setSenderName(jsonObj.getString("nickname"));
                    }
                    if (jsonObj.get("uid") != null){
                        setUid(jsonObj.getLong("uid"));
                    }
                }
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
        String labelTag = "系统消息：";
        String senderName = getSenderName();
        String content = "在房间绽放了一朵烟花，您获得了";
        long coin=getAward();
        SpannableString spannableString = new SpannableString(labelTag+senderName+content+coin+"金币奖励！");
        return new SpannableStringBuilder(spannableString);
    }

    /**
     * Special awards are checked first and win over the common award. With special [{uid 5, coins
     * 100}], common_uid [5, 7] and common_coin 10, user 5 gets 100, user 7 gets 10 and user 9 gets
     * 0.
     */
    public long getAward(){
        if (special != null){
            for (int i=0;i<special.size();i++){
                SpecailAward sp = special.get(i);
                if (sp.getUid() == PreferenceManager.getInstance().getUserId()){
                    return sp.getCoins();
                }
            }
        }
        if (common_uid != null){
            for (int i=0;i<common_uid.size();i++){
                if (common_uid.get(i).intValue() == PreferenceManager.getInstance().getUserId()){
                    return common_coin;
                }
            }
        }
        return 0;
    }
}
