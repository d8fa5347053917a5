/*
 * Models a chat message carrying a paid private video and keeps its LKMessage persisted through
 * ChatRepository. The LKMessage is built for sending, wrapped as given, or parsed from a
 * chat-history record, and it is saved after history parsing and after each send outcome.
 * showMessage fills the chat bubble: it loads the cover thumbnail, sizes it from decoded image
 * bounds, and shows an upload-progress overlay while the state is Sending. Tapping a bubble that
 * has a cover queries the video-view API, and the video then plays directly, asks for payment
 * through consume, or shows an error. The thumbnail and progress fields are assigned in
 * showMessage, so refreshStatus, loadThumbnailImage and the click flow rely on it having run
 * first.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.emoji.BitmapDecoder;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.IInterface.LKMessageType;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.imageView.MsgThumbImageView;
import com.pelvonor.chat.common.util.ImageUtil;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.common.util.string.StringUtil;
import com.pelvonor.chat.customview.OnekeyRechargeView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PromptPayView;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.modules.video.VideoPlayer;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LKCustomPrivateVideoMessage extends Message {

    private final String TAG = "LKCustomPrivateVideoMessage";
    // UI
    private MsgThumbImageView thumbnail;
    /**
     * Upload overlay views; refreshStatus shows all three only while the state is Sending and
     * hides them otherwise.
     */
    private View progressCover;
    private ProgressBar progressBar;
    private TextView progressLabel;

    /**
     * 发送构造函数
     */
    public LKCustomPrivateVideoMessage(String nick, String avatar, int to_uid) {
        // For an outgoing message msg_uid is the receiver, so the conversation key is the peer,
        // and from_uid is the logged-in user. This constructor sets no state, timestamp or ids and
        // does not save; setLKCustomVideoSuccess or setLKCustomVideoFail fill those in later.
        this.message = new LKMessage();
        message.setMsg_uid(to_uid);
        message.setTo_uid(to_uid);
        message.setFrom_uid(PreferenceManager.getInstance().getUserId());
        message.setMsg_type(LKMessageType.private_video);
        message.setAvatar(avatar);
        message.setNickname(nick);
    }

    /**
     * Wraps an existing LKMessage as is, without saving it.
     */
    public LKCustomPrivateVideoMessage(LKMessage message) {
        this.message = message;
    }

    /**
     * 聊天记录构造
     * @param json
     */
    public LKCustomPrivateVideoMessage(JSONObject json) {
        // Built from a chat-history record, so it starts as already sent; from_uid takes the
        // record's uid and msg_uid takes the peer's uid.
        this.message = new LKMessage();
        message.setState(LKMessageStatus.SendSucc);
        message.setMsg_type(LKMessageType.private_video);
        try {
            // A non-numeric created_at_ms or uid makes Long.parseLong throw NumberFormatException,
            // which the JSONException handler below does not catch, so it propagates to the
            // caller.
            message.setTimestamp(Long.parseLong(json.getString("created_at_ms")));
            message.setServer_msg_id(json.getString("msg_id"));
            message.setChat_text_id(json.getString("chat_text_id"));
            // msg_uid always ends up as the other party. With current user 7, a record with uid 7
            // and to_uid 9 gives msg_uid 9, and a record with uid 9 and to_uid 7 also gives 9.
            message.setMsg_uid(Long.parseLong(json.getString("uid")) == PreferenceManager.getInstance().getUserId()
                    ? Long.parseLong(json.getString("to_uid")) : Long.parseLong(json.getString("uid")));
            message.setFrom_uid(Long.parseLong(json.getString("uid")));
            message.setTo_uid(Long.parseLong(json.getString("to_uid")));
            message.setNickname(json.getString("nickname"));
            message.setAvatar(json.getString("avatar"));

            // fastjson maps the record's data object onto Video. The cover, cover_filename and
            // filename paths are then each rewritten through OtherUtils.getUrlAfterHostName before
            // the video is stored.
            Video payVideo = JSON.parseObject(json.getJSONObject("data").toString(), Video.class);
            payVideo.setCover(OtherUtils.getUrlAfterHostName(payVideo.getCover()));
            payVideo.setCover_filename(OtherUtils.getUrlAfterHostName(payVideo.getCover_filename()));
            payVideo.setFilename(OtherUtils.getUrlAfterHostName(payVideo.getFilename()));
            message.setVideo(payVideo);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, " LKCustomPrivateVideoMessage JSONException error");
        }
        save();
    }

    /**
     * Reads everything from the result's msg object. The state becomes SendSucc before any key is
     * read, so a missing key leaves a SendSucc message with partial fields, and it is not saved
     * because save() is inside the try.
     */
    public void setLKCustomVideoSuccess(JSONObject result) {
        if (message == null)
            return;

        try {
            message.setState(LKMessageStatus.SendSucc);
            message.setTimestamp(Long.parseLong(result.getJSONObject("msg").getString("created_at_ms")));
            message.setServer_msg_id(result.getJSONObject("msg").getString("msg_id"));
            message.setChat_text_id(result.getJSONObject("msg").getString("chat_text_id"));
            // The video is stored exactly as the server returned it, without the
            // getUrlAfterHostName rewriting that the history constructor applies.
            message.setVideo(JSON.parseObject(result.getJSONObject("msg").getJSONObject("data").toString(), Video.class));
            save();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, " setLKCustomVideoSuccess JSONException error");
        }
    }

    /**
     * Marks the send as failed and stamps it with the local clock. One generated string fills both
     * server_msg_id and chat_text_id, and any earlier video is replaced by a blank Video before
     * saving.
     */
    public void setLKCustomVideoFail() {
        if (message == null)
            return;

        String chat_text_id = genRanmdomStr();
        message.setState(LKMessageStatus.SendFail);
        message.setTimestamp(System.currentTimeMillis());
        message.setServer_msg_id(chat_text_id);
        message.setChat_text_id(chat_text_id);
        message.setVideo(new Video());
        save();
    }

    /**
     * 获取视频信息
     * @return Video
     */
    public Video getVideo() {
        return message.getVideo();
    }

    /**
     * 获取金币交易记录
     * @return Coin_log
     */
    public Coin_log getCoin_log() {
        // In this class the coin log is set by consume after a successful pay response; it is
        // otherwise whatever the wrapped LKMessage already held.
        return message.getCoin_log();
    }

    /**
     * 获取预览
     * @return String
     */
    @Override
    public String getSummary() {
        return "[私密视频]";
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, final Context mContext) {
        // The holder may still show another message's content, so it is cleared before the
        // remote-video layout is inflated into its bubble view.
        clearView(viewHolder);
        View contentView = View.inflate(mContext, R.layout.nim_message_item_remote_video, getBubbleView(viewHolder));
        thumbnail = contentView.findViewById(R.id.message_item_thumb_thumbnail);
        progressCover = contentView.findViewById(R.id.message_item_thumb_progress_cover);
        progressBar = contentView.findViewById(R.id.message_item_thumb_progress_bar);
        progressLabel = contentView.findViewById(R.id.message_item_thumb_progress_text);
        // 加载图片略缩图
        String cover = "";
        // Messages sent by this user show cover_filename and received ones show cover. Both stay
        // empty when there is no Video.
        if (getVideo() != null) {
            if (isSelf()) {
                cover = getVideo().getCover_filename();
            } else {
                cover = getVideo().getCover();
            }
        }
        // The click listener is attached only when a cover path exists; with no cover the
        // placeholder is shown and no listener is set in this call.
        if (!TextUtils.isEmpty(cover)) {
            loadThumbnailImage(cover);
            getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(v, mContext);
                }
            });
        } else {
            loadThumbnailImage(null);
        }
        // refreshStatus runs after showStatus, so its error and sending visibility settings
        // override whatever showStatus set.
        showStatus(viewHolder);
        refreshStatus(viewHolder, mContext);
        showPayStatus(viewHolder);
        viewHolder.systemMessage.setVisibility(View.GONE);
    }

    @Override
    public void repeat(Context mContext) {
        // 重发要走IM消息发送模式
        ((ChatActivity) mContext).repeatMessage(this);
    }

    private void refreshStatus(final ChatAdapter.ViewHolder viewHolder, final Context mContext) {
        // The error icon is decided here only when a Video exists and its filename is empty.
        // Otherwise its visibility is left as showStatus set it.
        if (getVideo() != null && TextUtils.isEmpty(getVideo().getFilename())) {
            if (message.getState() == LKMessageStatus.SendFail)
                viewHolder.error.setVisibility(View.VISIBLE);
            else
                viewHolder.error.setVisibility(View.GONE);
        }

        if (message.getState() == LKMessageStatus.Sending) {
            progressCover.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressLabel.setVisibility(View.VISIBLE);

            // 进度监听回调
            ((ChatActivity) mContext).setUploadProgressCallBack(new ChatActivity.UploadProgressCallBack() {
                @Override
                public void onUploadProgressCallBack(long curSize, long totalSize) {
                    // The ratio is float division. For example, 512 of 2048 bytes gives 0.25 to
                    // getPercentString, and a totalSize of 0 gives Infinity or NaN rather than an
                    // exception.
                    progressLabel.setText(StringUtil.getPercentString((1.0f * curSize / totalSize)));
                    viewHolder.error.setVisibility(View.GONE);//错误状态隐藏
                    viewHolder.sending.setVisibility(View.GONE);//转圈状态隐藏
                }
            });
            viewHolder.error.setVisibility(View.GONE);//错误状态隐藏
            viewHolder.sending.setVisibility(View.GONE);//转圈状态隐藏
        } else {
            progressCover.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progressLabel.setVisibility(View.GONE);
        }
    }

    private void loadThumbnailImage(String thumbPath) {
        // 加载占位图
        if (thumbPath == null) {
            thumbnail.loadAsResource(R.drawable.nim_image_default, maskBg());
            return;
        }
        // OtherUtils.getFileUrl resolves the stored path. If that file exists locally, the bubble
        // is sized from its decoded bounds before the asynchronous load starts, and the load's
        // success callback resizes it again from the bounds it reports.
        String path = OtherUtils.getFileUrl(thumbPath);
        // 本地文件存在，先按文件尺寸设置
        if (new File(path).exists()) {
            setImageSize(path);
        }

        if (path != null) {// 下载并生成略缩图
            // The load is keyed by server_msg_id and capped at getImageMaxEdge in both directions,
            // with the rounded bubble mask applied.
            thumbnail.loadAsPath(path, message.getServer_msg_id(), getImageMaxEdge(), getImageMaxEdge(), maskBg(), new MsgThumbImageView.Callback() {
                @Override
                public void success(int[] bounds) {
                    setSizeWithBounds(bounds);
                }
            });
        } else {
            thumbnail.loadAsResource(R.drawable.nim_image_default, maskBg());
        }
    }

    private void setImageSize(String Path) {
        // BitmapDecoder.decodeBound returns width at index 0 and height at index 1, as
        // setSizeWithBounds reads them.
        int[] bounds = Path != null ? BitmapDecoder.decodeBound(new File(Path)) : null;
        setSizeWithBounds(bounds);
    }

    private void setSizeWithBounds(int[] bounds) {
        // Null bounds leave the current layout size unchanged. Otherwise the display size is
        // clamped between the maximum and minimum edges.
        if (bounds != null) {
            ImageUtil.ImageSize thumbSize = ImageUtil.getThumbnailDisplaySize(bounds[0], bounds[1], getImageMaxEdge(), getImageMinEdge());
            setLayoutParams(thumbSize.width, thumbSize.height, thumbnail);
        }
    }

    public static int getImageMaxEdge() {
        // The result is derived from the current screen width and truncated to int. For example, a
        // 1080 px screen gives 556.875, stored as 556.
        return (int) (0.515625 * ScreenUtil.screenWidth);
    }

    public static int getImageMinEdge() {
        // With a 1080 px screen this gives 256.5, truncated to 256.
        return (int) (0.2375 * ScreenUtil.screenWidth);
    }

    protected void setLayoutParams(int width, int height, View... views) {
        for (View view : views) {
            // Each view must already have LayoutParams, meaning it is attached to or inflated into
            // a parent; every view gets the same width and height.
            ViewGroup.LayoutParams fl = view.getLayoutParams();
            fl.width = width;
            fl.height = height;
            view.setLayoutParams(fl);
        }
    }

    @Override
    public void save(){
        // Called by the history constructor and by both send-outcome handlers. Whether a repeated
        // insert of the same message replaces the earlier record depends on ChatRepository.
        ChatRepository.getInstance().insertMessages(this.message);
    }

    // 发送消息被点击
    protected void onItemClick(View v, final Context context) {
        PopLoading.getInstance().setText("加载中").show(context);
        // The view request asks the server to expand the price and identifies the video by the id
        // in this message's Video.
        String url = ApiUtils.getApiVideoView("&expand=price&id=" + getVideo().getId());
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        try {
                            if (MySingleton.showErrorCode(context, response)) {
                                return;
                            }
                            // On a status of ok, the owner plays straight away. Anyone else plays
                            // if a paid coin log exists, and otherwise is asked to pay the price.
                            if (response.has("status") && response.getString("status").equals("ok")) {
                                Coin_log coin_log = JSON.parseObject(response.get("coin_log").toString(),Coin_log.class);
                                //本人看视频
                                if (getVideo() != null && response.has("video") && response.getJSONObject("video").has("uid")) {
                                    if (String.valueOf(PreferenceManager.getInstance().getUserId()).equals(response.getJSONObject("video").getString("uid"))) {
                                        //隐藏加载框
                                        PopLoading.getInstance().hide(context);
                                        getVideo().getLength();
                                        String video = getVideo().getFilename();
                                        String bg = null;
                                        // A non-empty cover is preferred as the player's
                                        // background, with cover_filename as the fallback.
                                        if (getVideo().getCover() != null && !getVideo().getCover().isEmpty()) {
                                            bg = getVideo().getCover();
                                        } else {
                                            bg = getVideo().getCover_filename();
                                        }
                                        playVideo(context, thumbnail, bg, video);
                                        return;
                                    }
                                } else {
                                    PopLoading.getInstance().hide(context);
                                    ToastUtils.getInstance().showToast(context, context.getString(R.string.video_404));
                                    return;
                                }

                                // A coin log whose id is not 0 is taken as an earlier payment, so
                                // the video plays without charging again.
                                if (coin_log != null && coin_log.getId() != 0l) {
                                    //隐藏加载框
                                    PopLoading.getInstance().hide(context);
                                    getVideo().getLength();
                                    String video = getVideo().getFilename();
                                    String bg;
                                    if (getVideo().getCover() != null && !getVideo().getCover().isEmpty()) {
                                        bg = getVideo().getCover();
                                    } else {
                                        bg = getVideo().getCover_filename();
                                    }
                                    playVideo(context, thumbnail, bg, video);
                                } else {
                                    PopLoading.getInstance().hide(context);
                                    final int price;
                                    // The price shown and passed to consume comes from video.price
                                    // and defaults to 0 when that key is absent.
                                    if (response.has("video") && response.getJSONObject("video").has("price")) {
                                        price = response.getJSONObject("video").getInt("price");
                                    } else {
                                        price = 0;
                                    }
                                    // The prompt appears only while the stored preference is
                                    // false. Confirming saves the dialog's checkbox into that
                                    // preference, so later paid clicks can go straight to consume.
                                    if (!PreferenceManager.getInstance().getVideoPromptPay()) {
                                        final PromptPayView promptPayView = new PromptPayView(context);
                                        promptPayView.setText("解锁视频需要" + price + "金币");
                                        promptPayView.setYesClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                PreferenceManager.getInstance().setVideoPromptPay(promptPayView.getSelect());
                                                consume(v, getVideo().getId(), context, price);
                                            }
                                        });
                                        promptPayView.show();
                                        promptPayView.showDialog();
                                    } else {
                                        consume(v, getVideo().getId(), context, price);
                                    }
                                }
                            } else {
                                PopLoading.getInstance().hide(context);
                                // Only the err_code values 404 and no_coin produce feedback here;
                                // other codes just close the loading box.
                                if (response.has("err_code")) {
                                    String err_code = response.getString("err_code");
                                    switch (err_code) {
                                        case "404"://视频不存在
                                            ToastUtils.getInstance().showToast(context, context.getString(R.string.video_404));
                                            break;
                                        case "no_coin"://余额不足
                                            OnekeyRechargeView.getInstance()
                                                    .setTitle("查看视频需要 金币")
                                                    .show(context, CreateInType.VIDEO_CHAT.getValue());
                                            break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any exception during parsing, including a missing coin_log key,
                            // hides the loading box and is swallowed.
                            PopLoading.getInstance().hide(context);
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //隐藏加载框
                        PopLoading.getInstance().hide(context);
                    }
                }
        );
        // Volley's retry policy here uses a 5-second initial timeout and 3 retries, so there are
        // up to four attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    //查看视频时扣除金币
    private void consume(final View v, final int videoId, final Context context, final int coin) {
        // The pay request names the video and this message's chat_text_id, which ties the charge
        // to this chat message.
        String url = ApiUtils.getApiVideoPay("&id=" + videoId + "&chat_text_id=" + message.getChat_text_id());
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        try {
                            // 先隐藏加载框
                            PopLoading.getInstance().hide(context);
                            if (MySingleton.showErrorCode(context, response)){
                                return;
                            }
                            if (response.has("status") && response.getString("status").equals("ok")) {
                                Coin_log coin_log = JSON.parseObject(response.get("coin_log").toString(),Coin_log.class);
                                // The coin log is kept only on the in-memory message; consume does
                                // not call save(). The balance updates and the new-message event
                                // fire only when the parsed log is non-null.
                                message.setCoin_log(coin_log);
                                if(coin_log!=null) {
                                    updateMoneyByDb();
                                    updateMoney(coin_log);
                                    LKMessageEvent.getInstance().onNewMessage(null);
                                }
                                getVideo().getLength();
                                String video = getVideo().getFilename();
                                String bg;
                                if (getVideo().getCover() != null && !getVideo().getCover().isEmpty()) {
                                    bg = getVideo().getCover();
                                } else {
                                    bg = getVideo().getCover_filename();
                                }
                                // Playback starts after a status of ok even when no coin log was
                                // parsed.
                                playVideo(context, thumbnail, bg, video);
                            } else {
                                // no_coin opens the recharge view with the required price in its
                                // title; otherwise a non-null err_msg is shown as a toast.
                                if (response.getString("err_code").equals("no_coin")) {
                                    OnekeyRechargeView.getInstance()
                                            .setTitle("查看视频需要" + coin + "金币")
                                            .show(context, CreateInType.VIDEO_CHAT.getValue());
                                } else if (response.has("err_msg") && response.getString("err_msg") != null) {
                                    ToastUtils.getInstance().showToast(context, response.getString("err_msg"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //隐藏加载框
                        PopLoading.getInstance().hide(context);
                    }
                }
        );
        // Same timeout and retry settings as the view request.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void playVideo(Context context, ImageView thumbBitmapView, String background, String videoUrl) {
        // The bubble's thumbnail view is passed along with the background and video path.
        VideoPlayer.playVideo(context, thumbBitmapView, background, videoUrl);
    }

    /**
     * 获取图片消息显示背景
     */
    private int maskBg() {
        // The same rounded mask is used for the placeholder and for loaded thumbnails.
        return R.drawable.nim_message_item_round_bg;
    }

}
