/*
 * Parses a room-open message and, on request, opens the teacher reward dialog when the message's
 * custom action is "rank/invite-winner".
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.modules.chatroom.widget.dialog.RoomTeacherRewardDialog;

public class OpenEntity extends CommonChatEntity {

    private String action;

    public OpenEntity(UIType type, String roomId, String data) {
        this.ui_type = type;
        this.room_id = roomId;
        this.setType(MsgTypeEnum.ROOM_OPEN.getKey());
        // Unlike the other entities, this parse has no try/catch, so malformed data makes the
        // constructor throw.
        JSONObject json = JSON.parseObject(data);
        if(json.get("custom") != null){
            JSONArray customs = json.getJSONArray("custom");
            // Every element of the custom array is scanned, so the last element that has an action
            // wins.
            for (int i = 0; i < customs.size(); i++) {
                JSONObject custom = customs.getJSONObject(i);
                if(custom.get("action") != null){
                    action = custom.getString("action");
                }
            }
        }
    }

    /**
     * Does nothing unless an action was parsed and a context is given, and then only for
     * "rank/invite-winner", compared case-insensitively.
     */
    public void open(Context context){
        if(action != null && context != null){
            if(action.equalsIgnoreCase("rank/invite-winner")){
                RoomTeacherRewardDialog teacherRewardDialog = new RoomTeacherRewardDialog(context);
                teacherRewardDialog.show();
            }
        }
    }
}
