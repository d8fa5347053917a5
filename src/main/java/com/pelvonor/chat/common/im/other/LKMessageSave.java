package com.pelvonor.chat.common.im.other;

import android.content.Intent;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKChatMessage;
import com.pelvonor.chat.common.im.model.LKCustomMessage;
import com.pelvonor.chat.common.im.model.LKCustomNoticeMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.model.Message;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.interfaces.IOnDbSaveListener;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * Builds and stores the conversation-list row for one message. When a constructor returns early,
 * getLKChatMessage stays null.
 */
public class LKMessageSave {
    /** The unread counts are read from the store, so they are counted again once the row is written. */
    private static final IOnDbSaveListener RECOUNT = new IOnDbSaveListener() {
        @Override
        public void saveSuccess() {
            MyApplication.applicationContext.sendBroadcast(new Intent("com.quezhao.huakui.action_refresh_unread"));
        }

        @Override
        public void savFail() {
        }
    };
    private LKChatMessage mChatMessage;

    public LKMessageSave(LKMessage message) {
        if (message == null) {
            return;
        }
        Message msg = (Message) LKMessageFactory.getMessage(message);
        if (msg == null) {
            return;
        }
        // Type 0, every unmapped code and notice types 7 to 13 never touch the conversation list.
        if (msg instanceof LKCustomMessage) {
            return;
        }
        if (msg instanceof LKCustomNoticeMessage) {
            return;
        }
        mChatMessage = new LKChatMessage();
        mChatMessage.setUid(message.getMsg_uid());
        mChatMessage.setNickname(message.getNickname());
        mChatMessage.setLast_msg(new LKChatMessage.LastMsgBean());
        mChatMessage.getLast_msg().setContent(LkMessageUtil.getLastMessageSummary(message));
        mChatMessage.setLast_time(message.getTimestamp());
        mChatMessage.setUpdated_at(message.getTimestamp());
        mChatMessage.setSendScuess(message.getState() == LKMessageStatus.SendSucc);
        // The stored row is read before the new one is written, so its unread count, sort and
        // draft can carry over.
        com.pelvonor.chat.db.models.LKChatMessage chatMessageOld = ChatRepository.getInstance().queryChatMessage(mChatMessage.getUid());
        // Only messages from another user change unreads; the user's own messages leave the field
        // unset. Example: the stored row has 3 unreads; a new message makes it 4, or 0 if that
        // chat is on top.
        if (message.getFrom_uid() != PreferenceManager.getInstance().getUserId()) {
            if (chatMessageOld != null) {
                mChatMessage.setUnreads(
                        OtherUtils.getTopActivityIsChating(mChatMessage.getUid()) ?
                                0 :
                                chatMessageOld.getUnreads() + 1);
            } else {
                mChatMessage.setUnreads(
                        OtherUtils.getTopActivityIsChating(mChatMessage.getUid()) ?
                                0 : 1);
            }
        }
        // Uid 0 marks the system conversation. It is pinned with sort 9999999, cannot be reordered
        // and uses the bundled logo. User chats keep their earlier sort and draft.
        if (message.getMsg_uid() != 0) {
            if (chatMessageOld != null) {
                mChatMessage.setSort(chatMessageOld.getSort());
                mChatMessage.getLast_msg().setDraft(chatMessageOld.getDraft());
            }
            mChatMessage.setCan_sort(true);
            mChatMessage.setChat_type("user");
            mChatMessage.setAvatar(message.getAvatar());
        } else {
            mChatMessage.setChat_type("system");
            mChatMessage.setSort(9999999);
            mChatMessage.setCan_sort(false);
            mChatMessage.setAvatar(ApiUtils.getAssetHost() + "assets/logo/128.png");
        }
        // Only successfully sent messages advance the sync time that updateChatMessage sends as
        // last_time.
        if (mChatMessage.isSendScuess()) {
            ChatRepository.getInstance().updateChatMessageLastTime(String.valueOf(mChatMessage.getLast_time()));
        }

        ChatRepository.getInstance().insertOrUpdateChatMessage(mChatMessage, RECOUNT);

        // With zero unreads (own message, or chat open) only the recount above follows.
        if (mChatMessage.getUnreads() != 0) {
            Intent intent = new Intent();
            intent.setAction("com.quezhao.huakui.action_refresh_unread");
            intent.putExtra("uid", message.getMsg_uid());
            MyApplication.applicationContext.sendBroadcast(intent);

            RoomController.getInstance().updateUread(message.getMsg_uid(), true);
        }
    }

    /**
     * Same flow, but the row uid, avatar and nickname come from the caller. A null nickname or
     * avatar leaves that field unset, and uId 0 selects the system row.
     */
    public LKMessageSave(LKMessage message, String avatar, String nickName, long uId) {
        if (message == null) {
            return;
        }
        Message msg = (Message) LKMessageFactory.getMessage(message);
        if (msg == null) {
            return;
        }
        if (msg instanceof LKCustomMessage) {
            return;
        }
        if (msg instanceof LKCustomNoticeMessage) {
            return;
        }
        mChatMessage = new LKChatMessage();
        mChatMessage.setUid(uId);
        if (nickName != null) {
            mChatMessage.setNickname(nickName);
        }
        mChatMessage.setLast_msg(new LKChatMessage.LastMsgBean());
        mChatMessage.getLast_msg().setContent(LkMessageUtil.getLastMessageSummary(message));
        mChatMessage.setLast_time(message.getTimestamp());
        mChatMessage.setUpdated_at(message.getTimestamp());
        mChatMessage.setSendScuess(message.getState() == LKMessageStatus.SendSucc);
        com.pelvonor.chat.db.models.LKChatMessage chatMessageOld = ChatRepository.getInstance().queryChatMessage(mChatMessage.getUid());
        if (message.getFrom_uid() != PreferenceManager.getInstance().getUserId()) {
            if (chatMessageOld != null) {
                mChatMessage.setUnreads(
                        OtherUtils.getTopActivityIsChating(mChatMessage.getUid()) ?
                                0 :
                                chatMessageOld.getUnreads() + 1);
            } else {
                mChatMessage.setUnreads(
                        OtherUtils.getTopActivityIsChating(mChatMessage.getUid()) ?
                                0 : 1);
            }
        }
        if (uId != 0) {
            if (chatMessageOld != null) {
                mChatMessage.setSort(chatMessageOld.getSort());
                mChatMessage.getLast_msg().setDraft(chatMessageOld.getDraft());
            }
            mChatMessage.setCan_sort(true);
            mChatMessage.setChat_type("user");
            if (avatar != null) {
                mChatMessage.setAvatar(avatar);
            }
        } else {
            mChatMessage.setChat_type("system");
            mChatMessage.setSort(9999999);
            mChatMessage.setCan_sort(false);
            mChatMessage.setAvatar(ApiUtils.getAssetHost() + "assets/logo/128.png");
        }
        if (mChatMessage.isSendScuess()) {
            ChatRepository.getInstance().updateChatMessageLastTime(String.valueOf(mChatMessage.getLast_time()));
        }

        ChatRepository.getInstance().insertOrUpdateChatMessage(mChatMessage, RECOUNT);

        if (mChatMessage.getUnreads() != 0) {
            Intent intent = new Intent();
            intent.setAction("com.quezhao.huakui.action_refresh_unread");
            intent.putExtra("uid", uId);
            MyApplication.applicationContext.sendBroadcast(intent);

            RoomController.getInstance().updateUread(uId, true);
        }
    }

    /**
     * Null when the message was null or of a skipped type.
     */
    public LKChatMessage getLKChatMessage() {
        return mChatMessage;
    }
}
