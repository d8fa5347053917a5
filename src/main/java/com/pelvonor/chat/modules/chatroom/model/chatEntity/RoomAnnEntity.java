/*
 * Builds a system-announcement chat line from a RoomAnnounce, with a fixed sender label and the
 * announcement's content.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.pelvonor.chat.model.RoomAnnounce;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.quezhao.huakui.R;

public class RoomAnnEntity extends CommonChatEntity{

    /**
     * Sets no room id; the sender name is always the fixed "系统公告" label.
     */
    public RoomAnnEntity(UIType uiType, RoomAnnounce announce){
        this.ui_type = uiType;
        this.setType(MsgTypeEnum.ROOM_ANN.getKey());
        this.setSenderName("系统公告");
        this.setContent(announce.getContent());
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context){
        String text = getSenderName() + ": " + getContent();
        SpannableString spannableString = new SpannableString(text);
        return new SpannableStringBuilder(spannableString);
    }

    @Override
    public int getTextColor(){
        return R.color.mainColor;
    }
}
