/*
 * Chat bubble for an audio or video call record, backed by an LKMessage. One constructor wraps a
 * stored message. The other builds one from the server's JSON reply and saves it to the repository
 * at once. To draw the bubble, showMessage inflates the call layout, finds its icon and label,
 * then calls layoutByDirection. That step picks the icon and text colour from the direction and
 * call kind and stores the call kind. Tapping the bubble reads that stored kind to start a new
 * audio or video call with the other user, unless a room is still active.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.IInterface.LKMessageType;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class LKCustomAVChatMessage extends Message {

    private static final String TAG = "LKCustomAVChatMessage";

    // 标签
    private TextView statusLabel;

    // type
    private ImageView typeImage;

    // 音视频聊天的类型
    private int type = 0;

    public LKCustomAVChatMessage(LKMessage message) {
        this.message = message;
    }

    /**
     * 创建自定义音视频消息
     */
    public LKCustomAVChatMessage(String content, int avType, int toUid, String nickname, String avatar, boolean isFrom, JSONObject o) {

        // A missing key throws JSONException, which is caught and printed, so the message may be
        // half filled and save is never reached.
        try {
            message = new LKMessage();
            message.setServer_msg_id(o.getString("chat_text_id"));
            message.setChat_text_id(o.getString("chat_text_id"));
            message.setTimestamp(Long.parseLong(o.getString("created_at_ms")));
            message.setState(LKMessageStatus.SendSucc);
            // isFrom marks a call the current user placed. With the user as 10 and toUid 20: when
            // true, to is 20 and from is 10. When false, to is 10 and from is 20. In both cases
            // msg_uid ends up as 20, the other party.
            message.setTo_uid(isFrom ? toUid : PreferenceManager.getInstance().getUserId());
            message.setFrom_uid(isFrom ? PreferenceManager.getInstance().getUserId() : toUid);
            message.setMsg_uid(isFrom ? message.getTo_uid() : toUid);
            message.setMsg_type(LKMessageType.av_chat);
            message.setAv_chat_type(avType);

            message.setMsg_content(content);
            message.setNickname(nickname);
            message.setAvatar(avatar);

            // Saves the record as soon as it is built, so the caller need not save it.
            save();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getSummary() {
        // Call records give no summary text.
        return "";
    }

    @Override
    public void showMessage(final ChatAdapter.ViewHolder viewHolder, final Context context) {
        clearView(viewHolder);

        // 加载聊天内容的容器
        View contentView = View.inflate(context, R.layout.nim_message_item_avchat, getBubbleView(viewHolder));

        // type
        typeImage = (ImageView) contentView.findViewById(R.id.message_item_avchat_type_img);

        // 获取控件
        statusLabel = (TextView) contentView.findViewById(R.id.message_item_avchat_state);

        // This must run after both views are found, since it writes to them. It also sets type,
        // which the click handler reads later.
        layoutByDirection(context);
        statusLabel.setText(this.message.getMsg_content());
        showStatus(viewHolder);
        // 设置点击消息的监听器
        getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new call starts only when no floating room is needed and no Zego room exists;
                // otherwise the user gets a toast asking them to leave the room.
                if (!RoomController.getInstance().isNeedFloat() && !RoomController.getInstance().isExistZegoRoom()) {
                    onItemClick(context);
                } else {
                    ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.out_room_ann));
                }
            }
        });

        // 显示付费状态
        showPayStatus(viewHolder);
        // Call records show as normal bubbles, so the system message line stays hidden.
        viewHolder.systemMessage.setVisibility(View.GONE);
    }

    @Override
    public void repeat(Context context) {

    }

    protected void layoutByDirection(Context context) {
        try {
            type = message.getAv_chat_type();
            // Messages from the other user get the left-side icons and dark text; the user's own
            // get the right-side icons and white text.
            if (!isSelf()) {
                if (type == 0) {
                    typeImage.setImageResource(R.drawable.avchat_left_type_audio);
                } else {
                    typeImage.setImageResource(R.drawable.avchat_left_type_video);
                }

                statusLabel.setTextColor(context.getResources().getColor(R.color.black70));
            } else {
                if (type == 0) {
                    typeImage.setImageResource(R.drawable.avchat_right_type_audio);
                } else {
                    typeImage.setImageResource(R.drawable.avchat_right_type_video);
                }

                statusLabel.setTextColor(Color.WHITE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void save() {
        ChatRepository.getInstance().insertMessages(message);
    }

    private void onItemClick(Context context) {
        // The call goes to the other party: to_uid when the user sent the record, otherwise the
        // sender. For example, a record the user sent to 20 calls 20.
        if (type == 0) {
            AVChatController.getInstance().startAudioChat(context, isSelf() ? String.valueOf(message.getTo_uid()) : getSender(), CreateInType.AVCHAT.getValue(), null);
        } else {
            AVChatController.getInstance().startVideoChat(context, isSelf() ? String.valueOf(message.getTo_uid()) : getSender(), CreateInType.AVCHAT.getValue(), null);
        }
    }
}
