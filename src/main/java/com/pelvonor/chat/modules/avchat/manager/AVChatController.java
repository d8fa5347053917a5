package com.pelvonor.chat.modules.avchat.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.other.LKMessageSend;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.modules.avchat.AVChatSoundPlayer;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;

import org.json.JSONObject;

/**
 * Runs one paid audio or video call at a time. The caller asks the server (coin/chat-to) and
 * opens AVChatActivity; the callee gets "chat_to" over MQTT and opens it too. Accept
 * (coin/chat-start), refuse, cancel and hang up (coin/chat-end) go to the server, which tells the
 * other side ("chat_start", "chat_refuse", "chat_cancel", "chat_end"). While a call is established
 * the caller reports each minute (coin/chat-in), and the call ends when the server refuses it. The
 * caller writes the call record into the chat when the call is over.
 */
public class AVChatController {

    private static final String TAG = "AVChatController";
    private static final long CHAT_IN_INTERVAL = 60 * 1000;

    public static final String[] permissionManifest = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    public enum AVChatStatus {
        eAVChatIdle,
        eAVChatCalling,
        eAVChatIncoming,
        eAVChatEstablish
    }

    /**
     * Why a call is refused; sent as the "action" parameter.
     */
    public enum RefuseAction {
        DEFAULT("default"),
        NO_COIN("no_coin"),
        BUSY("busy");

        private final String value;

        RefuseAction(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The call screen's hook for gifts received during the call.
     */
    public interface AVChatCallBack {
        void onNewMessageByGift(JSONObject object);
    }

    private static volatile AVChatController instance;

    public AVChatStatus mAvChatStatus = AVChatStatus.eAVChatIdle;

    private final AVChatHelper avChatHelper = new AVChatHelper();
    private final AVChatManager avChatManager = new AVChatManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AVChatCallBack avChatCallBack;
    private String coinChatId;
    private String peerNickname;
    private String peerAvatar;
    private long establishTime;

    private final Runnable chatInRunnable = new Runnable() {
        @Override
        public void run() {
            chatIn();
        }
    };

    private AVChatController() {
    }

    public static AVChatController getInstance() {
        if (instance == null) {
            synchronized (AVChatController.class) {
                if (instance == null) {
                    instance = new AVChatController();
                }
            }
        }
        return instance;
    }

    public AVChatHelper getAvChatHelper() {
        return avChatHelper;
    }

    public AVChatManager getAvChatManager() {
        return avChatManager;
    }

    public void setAVChatCallBack(AVChatCallBack avChatCallBack) {
        this.avChatCallBack = avChatCallBack;
    }

    public void startVideoChat(Context context, String uid, String created_in, String created_from) {
        startChat(context, "video", uid, created_in, created_from);
    }

    public void startAudioChat(Context context, String uid, String created_in, String created_from) {
        startChat(context, "voice", uid, created_in, created_from);
    }

    private void startChat(final Context context, final String chatType, final String uid, String created_in, final String created_from) {
        if (mAvChatStatus != AVChatStatus.eAVChatIdle) {
            ToastUtils.getInstance().showToast(context, "正在通话中");
            return;
        }
        if (uid == null || uid.equals(String.valueOf(PreferenceManager.getInstance().getUserId()))) {
            return;
        }
        String url = ApiUtils.getApiCoinChatTo("&to_uid=" + uid + "&chat_type=" + chatType + "&created_in=" + created_in
                + "&created_from=" + (created_from == null ? "" : created_from));
        LkMessageUtil.sendLKMessage(context, url, new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, "startChat onError " + code + " " + msg);
                if (code == 4) {
                    ToastUtils.getInstance().showToast(context, "网络连接异常，请检查您的网络");
                }
            }

            @Override
            public void onSuccess(JSONObject value) {
                JSONObject data = value.optJSONObject("data") != null ? value.optJSONObject("data") : value;
                coinChatId = data.optString("coin_chat_id", null);
                peerNickname = data.optString("nickname", null);
                peerAvatar = data.optString("avatar", null);
                if (peerNickname == null || peerAvatar == null) {
                    com.pelvonor.chat.db.models.LKChatMessage row = ChatRepository.getInstance().queryChatMessage(Long.parseLong(uid));
                    if (row != null) {
                        peerNickname = peerNickname == null ? row.getNickname() : peerNickname;
                        peerAvatar = peerAvatar == null ? row.getAvatar() : peerAvatar;
                    }
                }
                avChatHelper.init(chatType, String.valueOf(PreferenceManager.getInstance().getUserId()), uid, created_from == null ? "" : created_from);
                mAvChatStatus = AVChatStatus.eAVChatCalling;
                openCallScreen(context);
            }
        });
    }

    private void openCallScreen(Context context) {
        Intent intent = new Intent(context, AVChatActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The other side of the call: identifier for the caller, hostId for the callee.
     */
    private String getPeerId() {
        return avChatHelper.isHost() ? avChatHelper.getIdentifier() : avChatHelper.getHostId();
    }

    private static JSONObject dataOf(JSONObject json) {
        return json.optJSONObject("data") != null ? json.optJSONObject("data") : json;
    }

    /**
     * Whether a pushed call event comes from the peer of the current call.
     */
    private boolean isFromPeer(JSONObject json) {
        if (mAvChatStatus == AVChatStatus.eAVChatIdle) {
            return false;
        }
        String from = json.optString("uid", dataOf(json).optString("uid", ""));
        return from.isEmpty() || from.equals(getPeerId());
    }

    // ---------------------------------------------------------------- pushed events

    /**
     * An incoming call. A second call while one runs is refused as busy.
     */
    public void onNewMessageByChatTo(JSONObject json) {
        JSONObject data = dataOf(json);
        String caller = json.optString("uid", data.optString("uid", ""));
        String chatType = data.optString("chat_type", "video");
        if (caller.isEmpty()) {
            return;
        }
        if (mAvChatStatus != AVChatStatus.eAVChatIdle) {
            LkMessageUtil.sendLKMessage(ApiUtils.getApiCoinChatRefuse("&to_uid=" + caller + "&chat_type=" + chatType + "&action=" + RefuseAction.BUSY.getValue()), new LKCallBack<JSONObject>() {
                @Override
                public void onError(int code, String msg) {
                }

                @Override
                public void onSuccess(JSONObject value) {
                }
            });
            return;
        }
        coinChatId = data.optString("coin_chat_id", null);
        peerNickname = json.optString("nickname", data.optString("nickname", null));
        peerAvatar = json.optString("avatar", data.optString("avatar", null));
        avChatHelper.init(chatType, caller, String.valueOf(PreferenceManager.getInstance().getUserId()), data.optString("created_from", ""));
        mAvChatStatus = AVChatStatus.eAVChatIncoming;
        openCallScreen(MyApplication.applicationContext);
    }

    public void onNewMessageByChatStart(JSONObject json) {
        if (isFromPeer(json) && mAvChatStatus == AVChatStatus.eAVChatCalling) {
            onEstablish();
        }
    }

    public void onNewMessageByChatCancel(JSONObject json) {
        if (isFromPeer(json) && mAvChatStatus == AVChatStatus.eAVChatIncoming) {
            ToastUtils.getInstance().showToast(MyApplication.applicationContext, "对方已取消");
            closeChat();
        }
    }

    public void onNewMessageByChatRefuse(JSONObject json) {
        if (isFromPeer(json) && mAvChatStatus == AVChatStatus.eAVChatCalling) {
            String action = dataOf(json).optString("action", RefuseAction.DEFAULT.getValue());
            ToastUtils.getInstance().showToast(MyApplication.applicationContext,
                    RefuseAction.BUSY.getValue().equals(action) ? "对方正忙" : "对方拒绝了你的邀请");
            sendRecord("对方已拒绝", "refuse");
            closeChat();
        }
    }

    public void onNewMessageByChatEnd(JSONObject json) {
        if (isFromPeer(json)) {
            ToastUtils.getInstance().showToast(MyApplication.applicationContext, "通话已结束");
            if (mAvChatStatus == AVChatStatus.eAVChatEstablish) {
                sendRecord(getDurationText(), "end");
            }
            closeChat();
        }
    }

    /**
     * A gift pushed during a call goes to the call screen.
     */
    public void onNewMessageByGift(JSONObject json) {
        if (avChatCallBack != null && mAvChatStatus == AVChatStatus.eAVChatEstablish && isFromPeer(json)) {
            avChatCallBack.onNewMessageByGift(dataOf(json));
        }
    }

    // ---------------------------------------------------------------- actions

    public void acceptCall(final String chatType, String hostId) {
        LkMessageUtil.sendLKMessage(MyApplication.applicationContext, ApiUtils.getApiCoinChatStart("&to_uid=" + hostId + "&chat_type=" + chatType), new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, "acceptCall onError " + code + " " + msg);
                closeChat();
            }

            @Override
            public void onSuccess(JSONObject value) {
                onEstablish();
            }
        });
    }

    public void chatRefuse(String chatType, String uid, String action) {
        request(ApiUtils.getApiCoinChatRefuse("&to_uid=" + uid + "&chat_type=" + chatType + "&action=" + action));
        closeChat();
    }

    public void chatCancel(String chatType, String uid) {
        request(ApiUtils.getApiCoinChatCancel("&to_uid=" + uid + "&chat_type=" + chatType));
        sendRecord("已取消", "cancel");
        closeChat();
    }

    /**
     * The caller hangs up.
     */
    public void chatEnd(String chatType, String uid, String reason) {
        request(ApiUtils.getApiCoinChatEnd("&to_uid=" + uid + "&chat_type=" + chatType + (reason == null ? "" : "&reason=" + reason)));
        if (mAvChatStatus == AVChatStatus.eAVChatEstablish) {
            sendRecord(getDurationText(), "end");
        }
        closeChat();
    }

    /**
     * The callee hangs up; the caller writes the record when told.
     */
    public void chatEndAnswer(String chatType, String uid, String reason) {
        request(ApiUtils.getApiCoinChatEnd("&to_uid=" + uid + "&chat_type=" + chatType + (reason == null ? "" : "&reason=" + reason)));
        closeChat();
    }

    public void stopTimer() {
        handler.removeCallbacks(chatInRunnable);
    }

    private void onEstablish() {
        mAvChatStatus = AVChatStatus.eAVChatEstablish;
        establishTime = System.currentTimeMillis();
        AVChatSoundPlayer.instance().stop();
        Activity activity = avChatHelper.getActivity();
        if (activity instanceof AVChatActivity && !activity.isFinishing()) {
            ((AVChatActivity) activity).onCallEstablish();
        }
        if (avChatHelper.isHost()) {
            handler.removeCallbacks(chatInRunnable);
            handler.postDelayed(chatInRunnable, CHAT_IN_INTERVAL);
        }
    }

    /**
     * The caller's minute report; a refusal (no coins left) ends the call.
     */
    private void chatIn() {
        if (mAvChatStatus != AVChatStatus.eAVChatEstablish) {
            return;
        }
        final String chatType = avChatHelper.getChatType();
        final String peer = getPeerId();
        LkMessageUtil.sendLKMessage(ApiUtils.getApiCoinChatIn("&to_uid=" + peer + "&chat_type=" + chatType), new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String msg) {
                if (code == 5 && mAvChatStatus == AVChatStatus.eAVChatEstablish) {
                    ToastUtils.getInstance().showToast(MyApplication.applicationContext, "金币不足，通话已结束");
                    chatEnd(chatType, peer, "no_coin");
                } else {
                    handler.postDelayed(chatInRunnable, CHAT_IN_INTERVAL);
                }
            }

            @Override
            public void onSuccess(JSONObject value) {
                handler.postDelayed(chatInRunnable, CHAT_IN_INTERVAL);
            }
        });
    }

    private void request(String url) {
        LkMessageUtil.sendLKMessage(url, new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, "request onError " + code + " " + msg);
            }

            @Override
            public void onSuccess(JSONObject value) {
            }
        });
    }

    private String getDurationText() {
        long seconds = Math.max(0, (System.currentTimeMillis() - establishTime) / 1000);
        return String.format("通话时长 %02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The caller's record of the call in the chat with the peer.
     */
    private void sendRecord(String content, String status) {
        if (!avChatHelper.isHost()) {
            return;
        }
        try {
            int peer = Integer.parseInt(getPeerId());
            LKMessageSend.getInstance().sendCustomaAvMessage(content, avChatHelper.isVideo() ? 1 : 0, peer,
                    peerNickname, peerAvatar, true, status, coinChatId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves the call: stops sounds, timer and streams, closes the call screen and returns to idle.
     */
    private void closeChat() {
        stopTimer();
        AVChatSoundPlayer.instance().stop();
        try {
            avChatManager.stopAllStream();
            avChatManager.logoutRoom();
        } catch (Exception e) {
            e.printStackTrace();
        }
        avChatManager.release();
        Activity activity = avChatHelper.getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        avChatHelper.setActivity(null);
        avChatCallBack = null;
        coinChatId = null;
        mAvChatStatus = AVChatStatus.eAVChatIdle;
    }
}
