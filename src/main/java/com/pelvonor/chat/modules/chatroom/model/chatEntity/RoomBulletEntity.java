/*
 * Parses a room bullet message from its msg content and user object, and renders it as text with a
 * leading label image. The label image depends on bulletType: "broadcast" gets one drawable, and
 * every other value gets the room drawable.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.customview.CenterImageSpan;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.quezhao.huakui.R;

//房间弹幕
public class RoomBulletEntity extends CommonChatEntity{

    private String bulletType;

    /**
     * The no-argument constructor sets only the type, so a caller must fill the content and user
     * fields through setters.
     */
    public RoomBulletEntity(){
        this.setType(MsgTypeEnum.ROOM_BULLET.getKey());
    }

    public RoomBulletEntity(UIType uiType, String roomId, String data){
        this.ui_type = uiType;
        this.room_id = roomId;
        this.setType(MsgTypeEnum.ROOM_BULLET.getKey());
        try{
            JSONObject data_json = JSONObject.parseObject(data);
            // The type string chooses the label image in getLabelTag.
            if(data_json.get("type") != null){
                this.setBulletType(data_json.getString("type"));
            }
            if(data_json.getJSONObject("msg") != null) {
                this.setContent(data_json.getJSONObject("msg").getString("content"));
            }
            // Each user key is copied only when present, so absent keys keep the CommonChatEntity
            // defaults.
            if(data_json.getJSONObject("user") != null) {
                if (data_json.getJSONObject("user").get("nickname") != null) {
                    this.setSenderName(data_json.getJSONObject("user").getString("nickname"));
                }
                if (data_json.getJSONObject("user").get("id") != null) {
                    this.setUid(data_json.getJSONObject("user").getLong("id"));
                }
                if (data_json.getJSONObject("user").get("avatar") != null) {
                    this.setAvatar(data_json.getJSONObject("user").getString("avatar"));
                }
                if (data_json.getJSONObject("user").get("wealth_level") != null) {
                    this.setWealth_level(data_json.getJSONObject("user").getInteger("wealth_level"));
                }
                if (data_json.getJSONObject("user").get("live_level") != null) {
                    this.setLive_level(data_json.getJSONObject("user").getInteger("live_level"));
                }
                if (data_json.getJSONObject("user").get("gender") != null) {
                    this.setGender(data_json.getJSONObject("user").getIntValue("gender"));
                }
                if (data_json.getJSONObject("user").get("in_room") != null) {
                    this.setIn_room(data_json.getJSONObject("user").getString("in_room"));
                }
                if (data_json.getJSONObject("user").get("vip_data") != null) {
                    this.setVip_data(JSONObject.parseObject(data_json.getJSONObject("user").getString("vip_data"), Vip_data.class));
                }
                if (data_json.getJSONObject("user").get("ward_data") != null) {
                    this.setWard_data(JSONObject.parseObject(data_json.getJSONObject("user").getString("ward_data"), Ward_data.class));
                }
                if (data_json.getJSONObject("user").get("noble_level") != null) {
                    this.setNoble_level(data_json.getJSONObject("user").getString("noble_level"));
                }
                if (data_json.getJSONObject("user").get("in_club_name") != null) {
                    this.setIn_club_name(data_json.getJSONObject("user").getString("in_club_name"));
                }
                if (data_json.getJSONObject("user").get("in_club_level") != null) {
                    this.setIn_club_level(data_json.getJSONObject("user").getString("in_club_level"));
                }
                if (data_json.getJSONObject("user").get("in_room_tips") != null) {
                    // in_room_tips and role must be JSON arrays; if either is another type, an
                    // exception is thrown and caught below, and the keys after it are left unset.
                    this.setIn_room_tips(data_json.getJSONObject("user").getJSONArray("in_room_tips").toJavaList(String.class));
                }
                if (data_json.getJSONObject("user").get("role") != null) {
                    this.setRole(data_json.getJSONObject("user").getJSONArray("role").toJavaList(String.class));
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context){
        float faceSizeSpan = 0.35f;
        String text = "labelTag " + getContent();
        // Face expressions are resolved on the whole text, including the placeholder word, at a
        // size factor of 0.35, and the label span is then laid on top of the result.
        SpannableString convertable = MoonUtil.identifyFaceExpression(MyApplication.applicationContext, text, DynamicDrawableSpan.ALIGN_BASELINE, faceSizeSpan);
        int s = 0;
        int e = 8;
        convertable.setSpan(getLabelTag(context), s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return new SpannableStringBuilder(convertable);
    }

    /**
     * "broadcast" uses quanpiao_biaoqian; "room", any other value and null all use
     * fangpiao_biaoqian, each resized by getSizeDrawable.
     */
    private CenterImageSpan getLabelTag(Context context) {
        Drawable drawable = null;
        if ("broadcast".equals(getBulletType())) {
            drawable = context.getResources().getDrawable(R.drawable.quanpiao_biaoqian);
            drawable = getSizeDrawable(drawable);
        } else if ("room".equals(getBulletType())) {
            drawable = context.getResources().getDrawable(R.drawable.fangpiao_biaoqian);
            drawable = getSizeDrawable(drawable);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.fangpiao_biaoqian);
            drawable = getSizeDrawable(drawable);
        }
        return new CenterImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
    }

    private String getBulletType() {
        return bulletType;
    }

    public void setBulletType(String bulletType) {
        this.bulletType = bulletType;
    }
}
