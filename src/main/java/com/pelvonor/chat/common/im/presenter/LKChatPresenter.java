/*
 * Runs one chat conversation screen: it loads history from the local ChatRepository and from the
 * server's msg_list API, converts database rows and server JSON into LKMessage objects, and sends
 * voice, read and typing requests. The constructor subscribes to the LKMessageEvent singleton, and
 * every message published there is forwarded to the view until stop() unsubscribes. Newer server
 * messages are paged forward from the newest stored chat_text_id, and the request repeats while
 * the server reports over as "1". Older pages use all=1. A voice message is first uploaded to OSS;
 * the upload callback posts an AliVoice to LkHandler, which calls sendSound on the thread that
 * owns the handler.
 */
package com.pelvonor.chat.common.im.presenter;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.IInterface.LKChatView;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.IInterface.LKMessageType;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.model.LKServerMessage;
import com.pelvonor.chat.common.im.model.LKVoiceMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.im.other.LKMessageSave;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.interfaces.IOnDbSaveListener;
import com.pelvonor.chat.db.models.Message;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.AliVoice;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.task.AliOSS;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class LKChatPresenter implements Observer {

    /**
     * Log tag used by every error and debug line in this presenter.
     */
    private static final String TAG = "LKChatPresenter";
    /**
     * Activity used for toasts, string resources and OSS access, and its load-more flag is set
     * when an older-page request fails.
     */
    private ChatActivity context;
    private LKChatView view;
    /**
     * Peer user id as a string; sendSound puts it verbatim into the to_uid parameter of the audio
     * send URL.
     */
    private String identify;
    /**
     * Created in the constructor, so it is bound to the looper of the thread that builds the
     * presenter; upload results are delivered through it.
     */
    private LkHandler mHandler;
    /**
     * The message 'what' code that marks an uploaded voice file ready to be sent.
     */
    private static final int _HANDLER_UPDATE_AUDIO_ALI_ = 0;

    /**
     * Subscribes immediately, so the view can receive published messages as soon as the
     * constructor returns; call stop() to drop the subscription.
     */
    public LKChatPresenter(ChatActivity context, LKChatView view, String identify) {

        this.context = context;
        this.view = view;
        this.identify = identify;
        this.mHandler = new LkHandler(context);

        LKMessageEvent.getInstance().addObserver(this);//注册监听消息接收
    }

    /**
     * Ignores other Observable sources and non-message arguments except null, which is forwarded
     * as a list refresh; sendSound's callbacks publish null after changing a message's status.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof LKMessageEvent) {
            if (arg instanceof LKMessage) {
                view.showMessage((LKMessage) arg);
            } else if (arg == null) {
                view.showMessage((LKMessage) arg);//刷新列表
            }
        }
    }

    /**
     * Unsubscribes from LKMessageEvent; without it the singleton keeps this presenter, and through
     * it the view, reachable.
     */
    public void stop() {
        LKMessageEvent.getInstance().deleteObserver(this);
    }

    /**
     * Inner, non-static handler, so it can call the presenter's sendSound; the activity is held
     * only weakly.
     */
    private class LkHandler extends Handler{
        WeakReference<ChatActivity> chatActivity;

        LkHandler(ChatActivity chatActivity) {
            this.chatActivity = new WeakReference<>(chatActivity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            ChatActivity activity = chatActivity.get();

            // Once the activity has been collected, queued upload results are dropped and nothing
            // is sent.
            if (activity == null) {
                return;
            }

            // Both the code and the payload type must match; any other message is ignored.
            if (msg.what == _HANDLER_UPDATE_AUDIO_ALI_ && msg.obj instanceof AliVoice) {
                sendSound((AliVoice) msg.obj);
            }
        }
    }

    /**
     * Maps a send status to its integer code: SendSucc 1, SendFail 2, Sending 0, any other status
     * -1.
     */
    public static int getMessageState(LKMessageStatus status) {
        if (status == LKMessageStatus.SendSucc) {
            return 1;
        } else if (status == LKMessageStatus.SendFail) {
            return 2;
        } else if (status == LKMessageStatus.Sending) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Reverse of the static mapping, except that unknown codes, including -1, come back as
     * SendSucc. A round trip of an unlisted status therefore yields SendSucc.
     */
    private LKMessageStatus getMessageState(int state) {
        if (state == 1) {
            return LKMessageStatus.SendSucc;
        } else if (state == 2) {
            return LKMessageStatus.SendFail;
        } else if (state == 0) {
            return LKMessageStatus.Sending;
        } else {
            return LKMessageStatus.SendSucc;
        }
    }

    /**
     * Asks the server to delete the whole conversation with the given user. The view is cleared
     * only on success; on any error a no-network toast is shown and the list stays as it is.
     */
    public void deleteMessage(long miUserId) {
        LkMessageUtil.sendLKMessage(ApiUtils.getApiChatDelAllText("&to_uid=" + miUserId), new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, " deleteMessage onError  var1:" + code);
                ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.no_network_tips));
            }

            @Override
            public void onSuccess(JSONObject object) {
                view.deleteMessage();
            }
        });
    }

    /**
     * Clears the view, then loads at most 10 stored rows for this user, converts each through
     * addLKMessage and shows them with the flag false.
     */
    public void getLocalMessage(long userId) {
        view.clearAllMessage();
        List<Message> msgs = ChatRepository.getInstance().getMesageList(userId, 10);
        List<LKMessage> lkMessages = new ArrayList<>();
        for (Message msg : msgs) {
            lkMessages.add(addLKMessage(msg));
        }
        view.showMessage(lkMessages, false);
    }

    /**
     * With a stored message, only messages after its chat_text_id are requested and the
     * data-present flag is true; with an empty store the request has no cursor.
     */
    public void getOfflineMessage(long userId) {
        if (ChatRepository.getInstance().getLastMesage(userId) != null) {
            getNewMessage(userId, ChatRepository.getInstance().getLastMesage(userId).getChat_text_id(), true);
        } else {
            getNewMessage(userId, null, false);
        }
    }

    /**
     * Builds the query, for example userId 42 with cursor "900" gives
     * "msg_list&all=0&uid=42&chat_text_id=900". Without a cursor the chat_text_id part is omitted.
     */
    private void getNewMessage(final long userId, String chat_text_id, final boolean isDbhasData) {
        String url = "msg_list&all=0&uid=" + userId;
        if (chat_text_id != null) {
            url += "&chat_text_id=" + chat_text_id;
        }
        LkMessageUtil.sendLKMessage(ApiUtils.getApiUserInfo(url), new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, "getNewMessage onError :" + code);
            }

            @Override
            public void onSuccess(JSONObject object) {
                List<LKMessage> lkMessages = new ArrayList<>();
                // The body is parsed twice, as typed beans here and as the raw JSONObject inside
                // addOfflineMessage, which reads coin_log and custom data from it by the same list
                // index.
                LKServerMessage messages = JSON.parseObject(object.toString(), LKServerMessage.class);
                List<LKServerMessage.MsgListBean.PrivateChatBean> privateChatBeans = messages.getMsg_list().getList();
                if (privateChatBeans != null && privateChatBeans.size() != 0) {
                    // Conversion also stores the page; follow-up work waits for the save callback,
                    // while the view gets the converted list right away.
                    lkMessages.addAll(addOfflineMessage(messages.getMsg_list().getList(), object, new IOnDbSaveListener() {
                        @Override
                        public void saveSuccess() {
                            // An over of "1" means another page follows, so the request repeats
                            // from the newest stored chat_text_id. Otherwise the view is asked to
                            // mark the chat read. savFail does nothing, so a failed save ends the
                            // chain.
                            if ("1".equals(messages.getMsg_list().getOver())) {
                                getNewMessage(userId, ChatRepository.getInstance().getLastMesage(userId).getChat_text_id(), true);
                            } else {
                                view.questMessageRead();
                            }
                        }

                        @Override
                        public void savFail() {

                        }
                    }));
                    view.showFirstMessage(lkMessages);
                } else if (privateChatBeans != null && privateChatBeans.size() == 0 && !isDbhasData) {
                    getOldMessage(userId);
                    if (ChatRepository.getInstance().queryChatMessageHasUnread(userId)) {
                        view.questMessageRead();
                    }
                } else if (privateChatBeans != null && privateChatBeans.size() == 0) {
                    view.questMessageRead();
                }
            }
        });

    }

    /**
     * Fetches the full history (all=1) with no cursor. It saves through a listener that ignores
     * the result, so no paging follows, and the list goes to showFirstMessage.
     */
    public void getOldMessage(long userid) {
        String url = "msg_list&all=1&uid=" + userid;
        LkMessageUtil.sendLKMessage(ApiUtils.getApiUserInfo(url), new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, "getOldMessage onError :" + code);
            }

            @Override
            public void onSuccess(JSONObject object) {
                List<LKMessage> lkMessages = new ArrayList<>();
                LKServerMessage messages = JSON.parseObject(object.toString(), LKServerMessage.class);
                List<LKServerMessage.MsgListBean.PrivateChatBean> privateChatBeans = messages.getMsg_list().getList();
                if (privateChatBeans != null && privateChatBeans.size() != 0) {
                    lkMessages.addAll(addOfflineMessage(messages.getMsg_list().getList(), object, new IOnDbSaveListener() {
                        @Override
                        public void saveSuccess() {
                        }

                        @Override
                        public void savFail() {

                        }
                    }));
                    view.showFirstMessage(lkMessages);
                }
            }
        });
    }

    /**
     * Fetches an older page with all=1, starting from chat_text_id when given. getMoreMessage
     * calls it once the local store has no older rows.
     */
    private void getOldMoreMessage(long userid, String chat_text_id) {
        String url = "msg_list&all=1&uid=" + userid;
        if (chat_text_id != null) {
            url += "&chat_text_id=" + chat_text_id;
        }
        LkMessageUtil.sendLKMessage(ApiUtils.getApiUserInfo(url), new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, "getOldMessage onError :" + code);
                // On failure the activity's load-more flag is set back to true.
                if (context != null && context instanceof ChatActivity) {
                    context.setIsLoadMore(true);
                }
            }

            @Override
            public void onSuccess(JSONObject object) {
                List<LKMessage> lkMessages = new ArrayList<>();
                LKServerMessage messages = JSON.parseObject(object.toString(), LKServerMessage.class);
                List<LKServerMessage.MsgListBean.PrivateChatBean> privateChatBeans = messages.getMsg_list().getList();
                if (privateChatBeans != null && privateChatBeans.size() != 0) {
                    lkMessages.addAll(addOfflineMessage(messages.getMsg_list().getList(), object, new IOnDbSaveListener() {
                        @Override
                        public void saveSuccess() {
                        }

                        @Override
                        public void savFail() {

                        }
                    }));
                    // Older pages are shown with the flag true, unlike the local pages that
                    // getMoreMessage and getLocalMessage show with false.
                    view.showMessage(lkMessages, true);
                }
            }
        });
    }

    /**
     * Converts one stored row into an LKMessage: common columns first, then fields chosen by
     * msg_type. Any exception is logged and the partly filled message is still returned.
     */
    private LKMessage addLKMessage(Message messages) {
        LKMessage message = new LKMessage();
        try {
            message.setServer_msg_id(messages.getServer_msg_id());
            message.setChat_text_id(messages.getChat_text_id());
            message.setNickname(messages.getNickname());
            message.setAvatar(messages.getAvatar());
            message.setMsg_type(messages.getMsg_type());
            // The stored integer state goes through the private reverse mapping, so an unknown
            // code shows as SendSucc.
            message.setState(getMessageState(messages.getState()));
            message.setTimestamp(messages.getTimestamp());
            message.setFrom_uid(messages.getFrom_uid());
            message.setTo_uid(messages.getTo_uid());
            message.setMsg_uid(messages.getMsg_uid());
            switch (messages.getMsg_type()) {
                case LKMessageType.text:
                    message.setMsg_content(messages.getMsg_content());
                    // A coin log is attached only when coin or money is nonzero. Gift and private
                    // video rows always get one, even with both at zero.
                    if (messages.getCoin() != 0 || messages.getMoney() != 0) {
                        Coin_log coin_log = new Coin_log();
                        coin_log.setCoins(messages.getCoin());
                        coin_log.setMoney(messages.getMoney());
                        message.setCoin_log(coin_log);
                    }
                    break;
                case LKMessageType.gift:
                    GiftList.GiftItem mGiftItem = new GiftList.GiftItem();
                    mGiftItem.setFilename(messages.getGift_file_name());
                    mGiftItem.setName(messages.getGift_name());
                    mGiftItem.setNumber(messages.getGift_number());
                    message.setGift_log(mGiftItem);
                    Coin_log coin_log = new Coin_log();
                    coin_log.setCoins(messages.getCoin());
                    coin_log.setMoney(messages.getMoney());
                    message.setCoin_log(coin_log);
                    break;
                case LKMessageType.av_chat:
                    message.setAv_chat_type(messages.getAv_chat_type());
                    message.setMsg_content(messages.getMsg_content());
                    break;
                // Picture rows continue into the private photo case, so the Photo kept is the one
                // built there. It carries the same filename plus cover and id, and follows the
                // same coin rule.
                case LKMessageType.picture:
                    Photo mPhoto = new Photo();
                    mPhoto.setFilename(messages.getPhoto_file_name());
                    message.setPhoto(mPhoto);
                    // falls through to the private photo handling
                case LKMessageType.private_photo:
                    Photo photo = new Photo();
                    photo.setFilename(messages.getPhoto_file_name());
                    photo.setCover(messages.getPhoto_cover());
                    photo.setId(messages.getPhoto_id());
                    message.setPhoto(photo);
                    if (messages.getCoin() != 0 || messages.getMoney() != 0) {
                        Coin_log mCoin_log = new Coin_log();
                        mCoin_log.setCoins(messages.getCoin());
                        mCoin_log.setMoney(messages.getMoney());
                        message.setCoin_log(mCoin_log);
                    }
                    break;
                case LKMessageType.private_video:
                    Video video = new Video();
                    video.setId(messages.getVideo_id());
                    video.setLength(messages.getVideo_length());
                    video.setCover_filename(messages.getVideo_cover_filename());
                    video.setCover(messages.getVideo_cover());
                    video.setFilename(messages.getVideo_filename());
                    message.setVideo(video);
                    Coin_log mCoin_log = new Coin_log();
                    mCoin_log.setCoins(messages.getCoin());
                    mCoin_log.setMoney(messages.getMoney());
                    message.setCoin_log(mCoin_log);
                    break;
                // Voice rows keep the stored path and duration.
                case LKMessageType.audio:
                    message.setVoice_path(messages.getVoice_path());
                    message.setVoice_duration(messages.getVoice_Duration());
                    if (messages.getCoin() != 0 || messages.getMoney() != 0) {
                        Coin_log coin_log1 = new Coin_log();
                        coin_log1.setCoins(messages.getCoin());
                        coin_log1.setMoney(messages.getMoney());
                        message.setCoin_log(coin_log1);
                    }
                    break;
                case LKMessageType.gif_face:
                    message.setGif_file_name(messages.getGif_file_name());
                    if (messages.getCoin() != 0 || messages.getMoney() != 0) {
                        Coin_log coin_log1 = new Coin_log();
                        coin_log1.setCoins(messages.getCoin());
                        coin_log1.setMoney(messages.getMoney());
                        message.setCoin_log(coin_log1);
                    }
                    break;
                case LKMessageType.custom:
                    message.setCustom_content(messages.getCustom_content());
                    break;
                // Unlisted types keep only the common fields set above.
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "addLKMessage Exception");
        }
        return message;
    }

    /**
     * Converts a server page into LKMessages and, when a listener is given, stores them. Typed
     * beans supply most fields, and the raw JSON item at the same index supplies coin_log and
     * custom data, so both lists must be in the same order. An exception stops the loop: messages
     * converted so far are returned but not stored, because storing happens after the loop.
     */
    private List<LKMessage> addOfflineMessage(List<LKServerMessage.MsgListBean.PrivateChatBean> lkServerMessage, JSONObject object, IOnDbSaveListener listener) {

        List<LKMessage> lkMessages = new ArrayList<>();
        try {
            for (int j = 0; j < lkServerMessage.size(); j++) {
                LKMessage message = new LKMessage();
                // True when the sender is the logged-in user. Integer.parseInt throws on a
                // non-numeric or out-of-range uid, which ends the whole conversion.
                boolean isSelf = Integer.parseInt(lkServerMessage.get(j).getUid()) == PreferenceManager.getInstance().getUserId();
                message.setServer_msg_id(lkServerMessage.get(j).getChat_text_id());
                message.setChat_text_id(lkServerMessage.get(j).getChat_text_id());
                message.setNickname(lkServerMessage.get(j).getNickname());
                message.setAvatar(lkServerMessage.get(j).getAvatar());
                // Everything that comes back from the server is treated as sent successfully.
                message.setState(LKMessageStatus.SendSucc);
                message.setTimestamp(lkServerMessage.get(j).getCreated_at_ms());
                message.setFrom_uid(Long.parseLong(lkServerMessage.get(j).getUid()));
                message.setTo_uid(Long.parseLong(lkServerMessage.get(j).getTo_uid()));
                // msg_uid is always the other party. For a logged-in user 7, a message 7→9 gives
                // msg_uid 9, and a message 9→7 also gives 9.
                message.setMsg_uid(isSelf ? message.getTo_uid() : message.getFrom_uid());

                JSONObject mdata = (JSONObject) object.getJSONObject("msg_list").getJSONArray("list").get(j);
                if (mdata.getJSONObject("data").has("coin_log")) {
                    Coin_log mCoin_log = new Coin_log();
                    // The coin_log entry is looked up under the logged-in user's uid: from_uid
                    // when they sent it, otherwise to_uid. For user 7, both 7→9 and 9→7 use key
                    // "7". A missing key still attaches an empty Coin_log.
                    if (mdata.getJSONObject("data").getJSONObject("coin_log").has(isSelf ? String.valueOf(message.getFrom_uid()) : String.valueOf(message.getTo_uid()))) {
                        // Money and coins arrive as strings and are parsed with Long.parseLong; an
                        // absent field becomes 0.
                        mCoin_log.setMoney(mdata.getJSONObject("data").getJSONObject("coin_log").getJSONObject(isSelf ? String.valueOf(message.getFrom_uid()) : String.valueOf(message.getTo_uid())).has("money") ? Long.parseLong(mdata.getJSONObject("data").getJSONObject("coin_log").getJSONObject(isSelf ? String.valueOf(message.getFrom_uid()) : String.valueOf(message.getTo_uid())).getString("money")) : 0);
                        mCoin_log.setCoins(mdata.getJSONObject("data").getJSONObject("coin_log").getJSONObject(isSelf ? String.valueOf(message.getFrom_uid()) : String.valueOf(message.getTo_uid())).has("coins") ? Long.parseLong(mdata.getJSONObject("data").getJSONObject("coin_log").getJSONObject(isSelf ? String.valueOf(message.getFrom_uid()) : String.valueOf(message.getTo_uid())).getString("coins")) : 0);

                    }
                    message.setCoin_log(mCoin_log);

                }
                // Maps the server's data_type string to the local type constant and fills that
                // type's fields.
                switch (lkServerMessage.get(j).getData().getData_type()) {
                    case "text":
                        message.setMsg_type(LKMessageType.text);
                        message.setMsg_content(lkServerMessage.get(j).getData().getContent());
                        break;
                    case "gift":
                        message.setMsg_type(LKMessageType.gift);
                        GiftList.GiftItem mGiftItem = new GiftList.GiftItem();
                        mGiftItem.setFilename(lkServerMessage.get(j).getData().getFilename());
                        mGiftItem.setName(lkServerMessage.get(j).getData().getName());
                        // The gift count arrives as a string; a non-numeric value throws and ends
                        // the conversion.
                        mGiftItem.setNumber(Integer.parseInt(lkServerMessage.get(j).getData().getNumber()));
                        message.setGift_log(mGiftItem);
                        break;
                    case "chat":
                        message.setMsg_type(LKMessageType.av_chat);
                        // A chat_type of "voice" becomes av_chat_type 0; any other value becomes
                        // 1.
                        message.setAv_chat_type(lkServerMessage.get(j).getData().getChat_type().equals("voice") ? 0 : 1);
                        message.setMsg_content(lkServerMessage.get(j).getData().getContent());
                        // For an answered call the direction is reversed. For example uid 7 and
                        // to_uid 9 become from 9 and to 7, and msg_uid is set to the new sender,
                        // 9.
                        if (lkServerMessage.get(j).getData().isAnswer()) {
                            message.setFrom_uid(Long.parseLong(lkServerMessage.get(j).getTo_uid()));
                            message.setTo_uid(Long.parseLong(lkServerMessage.get(j).getUid()));
                            message.setMsg_uid(message.getFrom_uid());
                        } else {
                            message.setFrom_uid(Long.parseLong(lkServerMessage.get(j).getUid()));
                            message.setTo_uid(Long.parseLong(lkServerMessage.get(j).getTo_uid()));
                            message.setMsg_uid(isSelf ? message.getTo_uid() : message.getFrom_uid());
                        }
                        break;
                    case "picture":
                        message.setMsg_type(LKMessageType.picture);
                        Photo mPhoto = new Photo();
                        mPhoto.setFilename(lkServerMessage.get(j).getData().getFilename());
                        message.setPhoto(mPhoto);
                        break;
                    case "private_photo":
                        message.setMsg_type(LKMessageType.private_photo);
                        Photo photo = new Photo();
                        photo.setFilename(lkServerMessage.get(j).getData().getFilename());
                        photo.setCover(lkServerMessage.get(j).getData().getCover());
                        photo.setId(Integer.parseInt(lkServerMessage.get(j).getData().getId()));
                        message.setPhoto(photo);
                        break;
                    case "private_video":
                        message.setMsg_type(LKMessageType.private_video);
                        Video video = new Video();
                        video.setId(Integer.parseInt(lkServerMessage.get(j).getData().getId()));
                        video.setLength(Integer.parseInt(lkServerMessage.get(j).getData().getLength()));
                        video.setCover_filename(lkServerMessage.get(j).getData().getCover_filename());
                        video.setCover(lkServerMessage.get(j).getData().getCover());
                        video.setFilename(lkServerMessage.get(j).getData().getFilename());
                        message.setVideo(video);
                        break;
                    case "audio":
                        message.setMsg_type(LKMessageType.audio);
                        message.setVoice_path(lkServerMessage.get(j).getData().getUrl());
                        message.setVoice_duration(lkServerMessage.get(j).getData().getDuration());
                        break;
                    case "gif_face":
                        message.setMsg_type(LKMessageType.gif_face);
                        message.setGif_file_name(lkServerMessage.get(j).getData().getFile_name());
                        break;
                    case "custom":
                        // Only the raw item decides custom content; the whole data object is
                        // stored as its JSON text.
                        if (mdata.has("data")) {
                            message.setMsg_type(LKMessageType.custom);
                            message.setCustom_content(mdata.getJSONObject("data").toString());
                        }
                        break;
                    default:
                        break;
                }
                // Only messages with a nonzero msg_type are returned and stored; the default
                // branch sets no type.
                if (message.getMsg_type() != 0) {
                    lkMessages.add(message);
                }
            }

            // All callers in this class pass a listener, so every converted page is stored.
            if (listener != null) {
                ChatRepository.getInstance().insertMessageList(lkMessages, listener);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "addOfflineMessage Exception ");
        }
        return lkMessages;
    }

    /**
     * Loads older messages before the first message shown. messages must not be empty, because its
     * first entry supplies the timestamp and possibly the cursor. Up to 10 local rows are tried
     * first.
     */
    public void getMoreMessage(final long userId, List<com.pelvonor.chat.common.im.model.Message> messages) {

        List<LKMessage> lkMessages = new ArrayList<>();
        List<Message> msgs = ChatRepository.getInstance().getMesageList(userId, messages.get(0).getMessage().getTimestamp(), 10);
        if (msgs.size() != 0) {
            for (Message msg : msgs) {
                lkMessages.add(addLKMessage(msg));
            }
            view.showMessage(lkMessages, false);
        } else {
            // If the first shown message was not sent successfully, the cursor comes from the
            // first SendSucc message in list order. If there is none, the cursor is null and the
            // newest server page is fetched.
            if (messages.get(0).getMessage().getState() != LKMessageStatus.SendSucc) {
                for (final com.pelvonor.chat.common.im.model.Message message : messages) {
                    if (message.getMessage().getState() == LKMessageStatus.SendSucc) {
                        getOldMoreMessage(userId, message.getMessage().getChat_text_id());
                        return;
                    }
                }
                getOldMoreMessage(userId, null);
            } else {
                getOldMoreMessage(userId, messages.get(0).getMessage().getChat_text_id());
            }
        }
    }

    /**
     * The OSS file name is the last path segment, for example "/sdcard/rec/a1.amr" gives "a1.amr".
     */
    public void sendMessage(String toNickname, String toAvatar, long duration, String path, int uid) {
        String fileName = new File(path).getName();
        payChat4Sound(toNickname, toAvatar, duration, path, fileName, uid);
    }

    /**
     * Tells the server this conversation has been read; view.readMessage runs only when the
     * request succeeds.
     */
    public void readMessageByUid(Context context, final long toUserId) {

        LkMessageUtil.sendLKMessage(context, ApiUtils.getApiChatRead("&to_uid=" + toUserId), new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, "readMessageByUid onError :" + code);
            }

            @Override
            public void onSuccess(JSONObject object) {
                view.readMessage(toUserId);
            }
        });

    }

    /**
     * Marks one message (text_id) as read on the server; the result is only logged.
     */
    public void setMessageReaded(Context context, long toUserId, String _text_id) {


        LkMessageUtil.sendLKMessage(context, ApiUtils.getApiChatText("&to_uid=" + toUserId + "&text_id=" + _text_id), new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, " setMessageReaded onError " + code);
            }

            @Override
            public void onSuccess(JSONObject object) {
                Log.d(TAG, " setMessageReaded onSuccess ");
            }
        });
    }

    private void payChat4Sound(String toNickname, String toAvatar, long duration, String path, String fileName, int uid) {

        // uid 0 stops the send with a no-network toast, and nothing is uploaded.
        if (uid == 0) {
            ToastUtils.getInstance().showToast(context, context.getString(R.string.no_network_tips));
            return;
        }

        // The OSS key is built from the logged-in user and file name, for example user 7 and
        // "a1.amr" give "temp/chat/audio/7/a1.amr". This key, not the local path, is later sent to
        // the server.
        final String ossResourcePath = "temp/chat/audio/" + PreferenceManager.getInstance().getUserId() + "/" + fileName;
        AliOSS oss = AliOSS.getInstance(context);
        oss.asyncPutObjectFromFile(ossResourcePath, path, new OSSCompletedCallback() {
            @Override
            public void onSuccess(OSSRequest request, OSSResult result) {
                //上传成功
                if(mHandler != null){
                    // The AliVoice carries everything sendSound needs, so the send runs on the
                    // handler's thread instead of inside the OSS callback.
                    android.os.Message message = android.os.Message.obtain();

                    AliVoice aliVoice = new AliVoice();
                    aliVoice.setToNickname(toNickname);
                    aliVoice.setToAvatar(toAvatar);
                    aliVoice.setDuration(duration);
                    aliVoice.setPath(ossResourcePath);
                    aliVoice.setUid(uid);
                    message.obj = aliVoice;
                    message.what = _HANDLER_UPDATE_AUDIO_ALI_;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException) {
                // A failed upload only shows a toast; no message is published and nothing is
                // stored.
                ToastUtils.getInstance().showToast(context,context.getString(R.string.server_error_upload));
            }
        });
    }

    /**
     * Builds the outgoing voice message and marks it Sending. The message is published to
     * LKMessageEvent after the request is issued, so the view shows it at once. The callbacks
     * later update its status, publish null to refresh the list, and publish a conversation
     * summary through LKChatMessageEvent.
     */
    private void sendSound(AliVoice aliVoice) {

        if(aliVoice == null){
            return;
        }

        final LKVoiceMessage customVoiceMessage = new LKVoiceMessage(aliVoice.getToNickname(), aliVoice.getToAvatar(), aliVoice.getDuration(),aliVoice.getUid());

        final LKMessage voiceMessage = customVoiceMessage.getMessage();
        voiceMessage.setState(LKMessageStatus.Sending);

        // The recipient is taken from the identify field, not the AliVoice uid; url is the OSS key
        // and length is the duration.
        String send = ApiUtils.getApiUserSendAudio("&to_uid=" + identify + "&url=" + aliVoice.getPath() + "&length=" + aliVoice.getDuration());
        LkMessageUtil.sendLKMessage(context, send, new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String msg) {
                // Only error code 4 shows the network toast, but every error marks the message
                // failed and refreshes the list.
                if (code == 4) {
                    ToastUtils.getInstance().showToast(context, context.getString(R.string.network_is_not_available));
                }
                customVoiceMessage.setLKVoiceMessageFail();
                LKMessageEvent.getInstance().onNewMessage(null);

                LKMessageSave messageSave = new LKMessageSave(voiceMessage);
                LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
            }

            @Override
            public void onSuccess(JSONObject object) {

                // The server response is handed to the voice message, which marks it successful.
                customVoiceMessage.setLKVoiceMessageSuccess(object);
                LKMessageEvent.getInstance().onNewMessage(null);

                LKMessageSave messageSave = new LKMessageSave(voiceMessage);
                LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
            }
        });

        LKMessageEvent.getInstance().onNewMessage(voiceMessage);
    }

    /**
     * Decodes the whole Base64 string in memory and then writes it to targetPath, replacing any
     * existing file. Malformed input throws from Base64.decode before the file is opened. The
     * stream is closed in finally even if the write fails.
     */
    public static void decoderBase64File(String base64Code, String targetPath) throws Exception {
        byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
        FileOutputStream out = new FileOutputStream(targetPath);
        try {
            out.write(buffer);
        } finally {
            out.close();
        }
    }

    /**
     * Sends a "typing" notice with empty content to the message's other party; both response and
     * error are ignored.
     */
    public void sendOnlineMessage(LKMessage message) {
        String url = ApiUtils.getApiUserSend("&to_uid=" + message.getMsg_uid() + "&type=typing&content=");
        // A null body makes this Volley request a GET.
        JsonObjectRequest request = new JsonObjectRequest(url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Allows 5000 ms per attempt and up to 3 retries, using Volley's default backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
