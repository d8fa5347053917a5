package com.pelvonor.chat.common.im.other;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKChatMessage;
import com.pelvonor.chat.common.im.model.LKConversation;
import com.pelvonor.chat.common.im.model.LKCustomAVChatMessage;
import com.pelvonor.chat.common.im.model.LKCustomTextMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.interfaces.IOnDbSaveListener;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.model.NoticeText;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LKMessageSend {
    private static final String TAG = LKMessageSend.class.getSimpleName();

    private static LKMessageSend _instance = null;

    /**
     * Lazily created without locking, so the first call decides the single instance.
     */
    public static LKMessageSend getInstance() {
        if (_instance == null) {
            _instance = new LKMessageSend();
        }
        return _instance;
    }

    /**
     * A to_uid of 0 is rejected with a toast. Both outcomes mark the message, post a null event so
     * message views refresh, and save the list row. The success state decides whether the sync
     * time moves.
     */
    public void sendCustomTextMessage(final Context context, String content, int to_uid, String nickname, String avatar) {
        if (to_uid == 0) {
            ToastUtils.getInstance().showToast(context, context.getString(R.string.no_network_tips));
            return;
        }
        String params = "&to_uid=" + to_uid + "&content=" + Uri.encode(content);
        String url = ApiUtils.getApiCoinText(params);
        final LKCustomTextMessage cloudCustomMessage = new LKCustomTextMessage(content, to_uid, nickname, avatar);
        final LKMessage message = cloudCustomMessage.getMessage();
        message.setState(LKMessageStatus.Sending);
        LkMessageUtil.sendLKMessage(context, url, new LKCallBack<JSONObject>() {
            @Override
            public void onError(int errCode, String errInfo) {
                // Only code 4 (a network error from the request) shows a toast; every other code
                // just marks the message failed.
                switch (errCode) {
                    case 4:
                        ToastUtils.getInstance().showToast(context, context.getString(R.string.network_is_not_available));
                        break;
                }
                cloudCustomMessage.setLKCustomTextMessageFail();
                LKMessageEvent.getInstance().onNewMessage(null);

                LKMessageSave save = new LKMessageSave(message);
                LKChatMessageEvent.getInstance().onNewMessage(save.getLKChatMessage());
            }

            @Override
            public void onSuccess(JSONObject value) {
                cloudCustomMessage.setLKCustomTextMessageSuccess(value);
                LKMessageEvent.getInstance().onNewMessage(null);

                LKMessageSave save = new LKMessageSave(message);
                LKChatMessageEvent.getInstance().onNewMessage(save.getLKChatMessage());
            }
        });
        // This is published after the request is queued, so the Sending bubble appears at once.
        // The callbacks update it later.
        LKMessageEvent.getInstance().onNewMessage(message);
    }

    /**
     * A chatType of 0 means voice and anything else means video. A null coinChatId is sent as "0",
     * and isAnswer is the inverse of isSelf. Errors are ignored; the message is built from the
     * server reply and shown only on success.
     */
    public void sendCustomaAvMessage(final String content, final int chatType, final int uid, final String nickName, final String avatar, final boolean isSelf, String status, String coinChatId) {
        if (uid == 0) {
            ToastUtils.getInstance().showToast(MyApplication.applicationContext, MyApplication.applicationContext.getString(R.string.no_network_tips));
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("data_type", "chat");
            data.put("status", status);
            data.put("chat_type", chatType == 0 ? "voice" : "video");
            data.put("coin_chat_id", coinChatId == null ? "0" : coinChatId);
            data.put("content", content);
            data.put("isAnswer", !isSelf);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String params = "&to_uid=" + uid + "&data=" + data.toString();
        String url = ApiUtils.getApiChatReport(params);
        LkMessageUtil.sendLKMessage(url, new LKCallBack<JSONObject>() {
            @Override
            public void onError(int errCode, String errInfo) {
            }

            @Override
            public void onSuccess(JSONObject value) {
                LKCustomAVChatMessage cloudCustomMessage = new LKCustomAVChatMessage(content, chatType,
                        uid, nickName, avatar, isSelf, value);
                LKMessageSave save = new LKMessageSave(cloudCustomMessage.getMessage());
                LKChatMessageEvent.getInstance().onNewMessage(save.getLKChatMessage());
                LKMessageEvent.getInstance().onNewMessage(cloudCustomMessage.getMessage());
            }
        });
    }

    /** * 更新消息列表 */
    public void updateChatMessage(final Context context) {
        // After a recorded failure for this user, last_time "0" forces a full reload; otherwise
        // the fetch continues from the stored time.
        String params = "chat_list" + "&last_time=" + (
                PreferenceManager.getInstance().getChatListMessageError(PreferenceManager.getInstance().getUserId()) ?
                        "0" : ChatRepository.getInstance().getChatMessageLastTime());
        String url = ApiUtils.getApiUserInfo(params);

        LkMessageUtil.sendLKMessage(url, new LKCallBack<JSONObject>() {
            @Override
            public void onError(int errCode, String errInfo) {
                sendBroadCast(context, true);
            }

            @Override
            public void onSuccess(JSONObject value) {
                // The server's last_time is stored before the list is handled, and only when it is
                // nonzero.
                LKConversation lkConversation = JSON.parseObject(value.toString(), LKConversation.class);
                if (lkConversation != null && lkConversation.getChat_list() != null) {
                    if (lkConversation.getChat_list().getLast_time() != 0) {
                        ChatRepository.getInstance().updateChatMessageLastTime(String.valueOf(lkConversation.getChat_list().getLast_time()));
                    }
                }
                if (lkConversation == null || lkConversation.getChat_list() == null) {
                    sendBroadCast(context, true);
                    return;
                }
                // An empty list counts as success with nothing new. A missing list keeps the error
                // flag set, so the next call restarts from 0.
                if (lkConversation.getChat_list().getList() == null || lkConversation.getChat_list().getList().isEmpty()) {
                    if (lkConversation.getChat_list().getList() != null && lkConversation.getChat_list().getList().size() == 0) {
                        sendBroadCast(context, false);
                    } else {
                        sendBroadCast(context, true);
                        Log.e(TAG, "   updateChatMessage   lkConversation.getChat_list().getList() == null");
                    }
                } else {
                    List<LKChatMessage> chatMessages = lkConversation.getChat_list().getList();
                    // Index i matches the position in the raw JSON array. Entries with a custom
                    // last_msg get their preview re-rendered, and a parse failure keeps the server
                    // content.
                    for (int i = 0; i < chatMessages.size(); i++) {
                        try {
                            JSONObject jsonObject = (JSONObject) value.getJSONObject("chat_list").getJSONArray("list").get(i);
                            if (jsonObject.has("last_msg")) {
                                if (jsonObject.getJSONObject("last_msg").has("custom")) {
                                    chatMessages.get(i).getLast_msg().setContent(new NoticeText(jsonObject.getJSONObject("last_msg").toString()).getFromateString());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    ChatRepository.getInstance().insertOrUpdateChatMessageList(chatMessages, new IOnDbSaveListener() {
                        @Override
                        public void saveSuccess() {
                            // An over value of "1" triggers another fetch from the newly stored
                            // last_time. The error flag is cleared first so that fetch does not
                            // restart at 0.
                            if (lkConversation.getChat_list().getOver() != null && "1".equals(lkConversation.getChat_list().getOver())) {
                                PreferenceManager.getInstance().setChatListMessageError(PreferenceManager.getInstance().getUserId(), false);
                                updateChatMessage(context);
                            } else {
                                sendBroadCast(context, false);
                            }
                        }

                        @Override
                        public void savFail() {
                            sendBroadCast(context, true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Stores the error flag per user; it decides whether the next updateChatMessage starts at 0.
     * The loading flag and finish broadcast happen only for MainActivity.
     */
    private void sendBroadCast(Context context, boolean isError) {
        PreferenceManager.getInstance().setChatListMessageError(PreferenceManager.getInstance().getUserId(), isError);

        if (context instanceof MainActivity) {
            ChatRepository.getInstance().setLoadingData(true);

            Intent intent = new Intent();
            intent.setAction("com.quezhao.huakui.action_load_finish");
            MyApplication.applicationContext.sendBroadcast(intent);
        }
    }

    /**
     * Total unreads over the rows the repository returns; 0 when it returns null or nothing.
     */
    public int getUnreadCount() {
        int i = 0;
        List<com.pelvonor.chat.db.models.LKChatMessage> data = ChatRepository.getInstance().getChatMesageListByUnread();
        if (data != null) {
            for (com.pelvonor.chat.db.models.LKChatMessage chatMessage : data) {
                i += chatMessage.getUnreads();
            }
        }
        return i;
    }
}
