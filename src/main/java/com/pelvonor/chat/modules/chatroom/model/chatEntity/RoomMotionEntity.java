/*
 * Parses a motion-effect payload into a chat entity with creator, id, cover, picture, length, a
 * list of point values and an optional text. Points are accepted only as a one- or three-element
 * array, and text is read only in those two cases. getSpannableString then shows the text after a
 * system-message prefix.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.quezhao.huakui.R;

import java.util.ArrayList;

/**
 * 动效实体
 */

public class RoomMotionEntity extends CommonChatEntity {

    /**
     * Starts as an empty string, so the rendered line shows just the prefix when no text was read.
     */
    private String text = "";
    private String created_by, id, cover, pic, length;
    /**
     * Filled only from point arrays of size 1 or 3; other sizes leave it empty.
     */
    private ArrayList<Integer> arrayList = new ArrayList<>();

    public RoomMotionEntity(UIType uiType, String room_id, String content) {
        this.ui_type = uiType;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_MOTION.getKey());
        try {
            JSONObject jsonObject = JSONObject.parseObject(content);
            created_by = jsonObject.getString("created_by");
            id = jsonObject.getString("id");
            cover = jsonObject.getString("cover");
            pic = jsonObject.getString("pic");
            length = jsonObject.getString("length");
            JSONArray jsonArray = jsonObject.getJSONArray("point");
            if (jsonArray!=null&&!jsonArray.isEmpty()){
                if (jsonArray.size() == 1){
                    // The cast throws when an element is not an Integer, for example a decimal or
                    // a value too large for int. The catch then leaves text as "" and, for three
                    // points, keeps the values already added.
                    arrayList.add((Integer) jsonArray.get(0));
                    text = jsonObject.getString("text");
                }else if (jsonArray.size() == 3){
                    for (int i = 0; i<jsonArray.size(); i++){
                        arrayList.add((Integer) jsonArray.get(i));
                    }
                    text = jsonObject.getString("text");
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
        // Content is reset from text on each call, so the rendered line follows the parsed text.
        setContent(text);
        String labelTag = "系统消息: ";
        String senderName = getContent();
        SpannableString spannableString = new SpannableString(labelTag + senderName);
        return new SpannableStringBuilder(spannableString);
    }

    public String getCreated_by() {
        return created_by;
    }

    public String getText() {
        return text;
    }

    public ArrayList<Integer> getArrayList() {
        return arrayList;
    }

    public String getId() {
        return id;
    }

    public String getPic() {
        return pic;
    }

    public String getCover() {
        return cover;
    }

    public String getLength() {
        return length;
    }
}
