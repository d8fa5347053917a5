/*
 * Base class for PK messages. It parses the payload once in the constructor and hands the JSON to
 * an overridable parseObject, which fills the from_user and to_user beans. Subclasses add their
 * own keys by overriding parseObject and calling super.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.model.PKInfo;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;

public class PKCommonChatEntity extends CommonChatEntity {

    private PKInfo.InfoBean.UserBean from_user;
    private PKInfo.InfoBean.UserBean to_user;

    /**
     * Sets neither a room id nor a type; subclasses such as PKAcceptEntity set the type after this
     * constructor returns.
     */
    public PKCommonChatEntity(UIType type, String data){
        this.ui_type = type;

        JSONObject json = JSONObject.parseObject(data);
        // Calling an overridable method here means a subclass's parseObject runs before that
        // subclass's own field initializers.
        this.parseObject(json);
    }

    /**
     * Each user object is parsed only when its key is present, so a missing key leaves that user
     * null.
     */
    protected void parseObject(JSONObject json){
        if(json.get("from_user") != null){
            this.setFrom_user(JSON.parseObject(json.getString("from_user"), PKInfo.InfoBean.UserBean.class));
        }
        if(json.get("to_user") != null){
            this.setTo_user(JSON.parseObject(json.getString("to_user"), PKInfo.InfoBean.UserBean.class));
        }
    }

    public PKInfo.InfoBean.UserBean getFrom_user() {
        return from_user;
    }

    public void setFrom_user(PKInfo.InfoBean.UserBean from_user) {
        this.from_user = from_user;
    }

    public PKInfo.InfoBean.UserBean getTo_user() {
        return to_user;
    }

    public void setTo_user(PKInfo.InfoBean.UserBean to_user) {
        this.to_user = to_user;
    }

    /**
     * These overrides return the CommonChatEntity results unchanged, so PK entities show the
     * base-class values.
     */
    @Override
    public String getSenderName() {
        return super.getSenderName();
    }

    @Override
    public String getContent() {
        return super.getContent();
    }

    @Override
    public String getType() {
        return super.getType();
    }

    @Override
    public long getUid() {
        return super.getUid();
    }

    @Override
    public int getWealth_level() {
        return super.getWealth_level();
    }

    @Override
    public int getLive_level() {
        return super.getLive_level();
    }

    @Override
    public String getAvatar() {
        return super.getAvatar();
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        return super.getSpannableString(context);
    }

    @Override
    public int getTextColor() {
        return super.getTextColor();
    }

    @Override
    public int getGender() {
        return super.getGender();
    }

    @Override
    public Vip_data getVip_data() {
        return super.getVip_data();
    }

    @Override
    public Ward_data getWard_data() {
        return super.getWard_data();
    }

    @Override
    public String getRoom_id() {
        return super.getRoom_id();
    }
}
