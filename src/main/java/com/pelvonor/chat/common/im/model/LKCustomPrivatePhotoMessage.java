/*
 * Models a private-photo chat message on top of an LKMessage and draws it as a clickable
 * thumbnail. The message record comes from one of three places: the outgoing constructor, which is
 * later finished by setLKCustomPhotoSuccess or setLKCustomPhotoFail; a server JSON record; or an
 * existing LKMessage. Each path except the plain wrapper persists the record through save().
 * showMessage binds the thumbnail views into fields that refreshStatus and loadThumbnailImage then
 * use, so it must run before them. A click runs onItemClick, which asks the photo-view API whether
 * the viewer may see the photo. The owner, or a viewer with an existing coin_log, goes straight to
 * PhotoViewerActivity; anyone else first pays through consume.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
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
import com.pelvonor.chat.MyApplication;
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
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.me.PhotoViewerActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.tencent.qcloud.timchat.ui.ImageViewActivity;
import com.tencent.qcloud.timchat.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私照
 */
public class LKCustomPrivatePhotoMessage extends Message {
    
    /**
     * Log tag used by the JSON error paths in this class.
     */
    private static final String TAG = "LKCustomPrivatePhotoMessage";
    
    /**
     * These views belong to the row most recently bound by showMessage, and the upload-progress
     * callback and image loading write into them.
     */
    private MsgThumbImageView thumbnail;
    private View progressCover;
    private ProgressBar progressBar;
    private TextView progressLabel;
    private boolean isDownloading;
    
    /**
     * Wraps an LKMessage that already exists, without saving it again.
     */
    public LKCustomPrivatePhotoMessage(LKMessage message) {
        this.message = message;
    }
    
    /**
     * Outgoing message: msg_uid and to_uid are both the recipient, from_uid is the current user.
     * State, timestamp and ids stay unset until the send result arrives through
     * setLKCustomPhotoSuccess or setLKCustomPhotoFail.
     */
    public LKCustomPrivatePhotoMessage(String nickname, String avatar, int to_uid) {
        this.message = new LKMessage();
        
        message.setMsg_uid(to_uid);
        message.setTo_uid(to_uid);
        message.setFrom_uid(PreferenceManager.getInstance().getUserId());
        message.setMsg_type(LKMessageType.private_photo);
        message.setAvatar(avatar);
        message.setNickname(nickname);
    }
    
    //------------------------------------消息本地化操作----------------------
    
    /**
     * 送出私照发送成功
     *
     * @param data
     */
    public void setLKCustomPhotoSuccess(JSONObject data) {
        if (message == null) {
            return;
        }
        // Every field is read from data.msg, so a missing key throws before save() runs; the state
        // set on the first line is then kept in memory only.
        try {
            message.setState(LKMessageStatus.SendSucc);
            message.setTimestamp(Long.parseLong(data.getJSONObject("msg").getString("created_at_ms")));
            message.setServer_msg_id(data.getJSONObject("msg").getString("msg_id"));
            message.setChat_text_id(data.getJSONObject("msg").getString("chat_text_id"));
            // fastjson maps the msg.data object straight onto Photo, so its keys must match
            // Photo's properties.
            message.setPhoto(JSON.parseObject(data.getJSONObject("msg").getJSONObject("data").toString(), Photo.class));
            save();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, " setLKCustomPhotoSuccess JSONException error");
        }
    }
    
    /**
     * 送出私照发送失败
     */
    public void setLKCustomPhotoFail() {
        if (message == null) {
            return;
        }
        // The same generated string fills both server_msg_id and chat_text_id, so the failed
        // record still has ids to be stored under.
        String serverMsgId = genRanmdomStr();
        message.setState(LKMessageStatus.SendFail);
        message.setTimestamp(System.currentTimeMillis());
        message.setServer_msg_id(serverMsgId);
        message.setChat_text_id(serverMsgId);
        // An empty Photo keeps getPhoto() non-null while its filename stays empty. That empty
        // filename makes showMessage load the default drawable and lets refreshStatus show the
        // error marker for SendFail.
        message.setPhoto(new Photo());
        save();
    }
    
    /**
     * Builds an already-delivered message from a server record and stores it at once, so incoming
     * or fetched photos reach the local database.
     */
    public LKCustomPrivatePhotoMessage(JSONObject jsonObject) {
        message = new LKMessage();
        message.setState(LKMessageStatus.SendSucc);
        message.setMsg_type(LKMessageType.private_photo);
        try {
            message.setTimestamp(Long.parseLong(jsonObject.getString("created_at_ms")));
            message.setServer_msg_id(jsonObject.getString("msg_id"));
            message.setChat_text_id(jsonObject.getString("chat_text_id"));
            // from_uid takes the record's uid and msg_uid takes the peer's uid.
            message.setMsg_uid(Long.parseLong(jsonObject.getString("uid")) == PreferenceManager.getInstance().getUserId()
                    ? Long.parseLong(jsonObject.getString("to_uid")) : Long.parseLong(jsonObject.getString("uid")));
            message.setFrom_uid(Long.parseLong(jsonObject.getString("uid")));
            message.setTo_uid(Long.parseLong(jsonObject.getString("to_uid")));
            message.setNickname(jsonObject.getString("nickname"));
            message.setAvatar(jsonObject.getString("avatar"));
            Photo photo = JSON.parseObject(jsonObject.getJSONObject("data").toString(), Photo.class);
            // Cover and filename are cut down to the part after the host name before storing;
            // loadThumbnailImage passes them through OtherUtils.getFileUrl before loading.
            photo.setCover(OtherUtils.getUrlAfterHostName(photo.getCover()));
            photo.setFilename(OtherUtils.getUrlAfterHostName(photo.getFilename()));
            message.setPhoto(photo);
            save();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, " LKCustomPrivatePhotoMessage JSONException error");
        }
    }
    
    //------------------------------------------------------------------
    
    public Photo getPhoto() {
        // Can be null for wrapped messages that carry no photo, which is why the callers check it.
        return message.getPhoto();
    }
    
    public Coin_log getCoin_log() {
        return message.getCoin_log();
    }
    
    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        // The view holder is reused across rows, so the bubble is cleared before this layout is
        // inflated into it.
        clearView(viewHolder);
        
        View contentView = View.inflate(context, R.layout.nim_message_item_private_photo, getBubbleView(viewHolder));
        
        thumbnail = (MsgThumbImageView) contentView.findViewById(R.id.message_item_thumb_thumbnail);
        progressCover = contentView.findViewById(R.id.message_item_thumb_progress_cover);
        progressBar = (ProgressBar) contentView.findViewById(R.id.message_item_thumb_progress_bar);
        progressLabel = (TextView) contentView.findViewById(R.id.message_item_thumb_progress_text);
        // The sender's own row shows the full file, while the other side's row shows only the
        // cover.
        String filename = "";
        if (getPhoto() != null) {
            if (isSelf()) {
                filename = getPhoto().getFilename();
            } else {
                filename = getPhoto().getCover();
            }
        }
        // The click handler is attached only when there is something to show; with an empty name
        // the default drawable is loaded and no listener is set here.
        if (!TextUtils.isEmpty(filename)) {
            loadThumbnailImage(filename);
            getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick(context);
                }
            });
        } else {
            loadThumbnailImage(null);
        }
        
        // showStatus runs first so that refreshStatus can override the error and sending
        // indicators for the Sending and SendFail cases.
        showStatus(viewHolder);
        refreshStatus(viewHolder, context);
        showPayStatus(viewHolder);
        viewHolder.systemMessage.setVisibility(View.GONE);
    }
    
    @Override
    public void repeat(Context context) {
        ((ChatActivity) context).repeatMessage(this);
    }
    
    /**
     * Shows the error marker for a failed send only when the photo has no filename. While Sending,
     * it shows the progress overlay and registers this row's label as the ChatActivity upload
     * callback.
     */
    private void refreshStatus(final ChatAdapter.ViewHolder viewHolder, Context context) {
        if (getPhoto() != null && TextUtils.isEmpty(getPhoto().getFilename())) {
            if (message.getState() == LKMessageStatus.SendFail) {
                viewHolder.error.setVisibility(View.VISIBLE);
            } else {
                viewHolder.error.setVisibility(View.GONE);
            }
        }
        if (message.getState() == LKMessageStatus.Sending) {
            progressCover.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressLabel.setVisibility(View.VISIBLE);
            ((ChatActivity) context).setUploadProgressCallBack(new ChatActivity.UploadProgressCallBack() {
                @Override
                public void onUploadProgressCallBack(long writtenBytes, long totalBytes) {
                    // Example: 250 of 1000 bytes gives 0.25 to getPercentString. With totalBytes
                    // of 0 the float division gives NaN or infinity rather than throwing.
                    progressLabel.setText(StringUtil.getPercentString(1.0f * writtenBytes / totalBytes));
                    viewHolder.error.setVisibility(View.GONE);
                    viewHolder.sending.setVisibility(View.GONE);
                }
            });
            // The overlay's percentage replaces the generic sending spinner, so both bubble
            // indicators are hidden during upload.
            viewHolder.error.setVisibility(View.GONE);
            viewHolder.sending.setVisibility(View.GONE);
        } else {
            progressCover.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progressLabel.setVisibility(View.GONE);
        }
    }
    
    /**
     * A null url loads the default drawable. Otherwise the url is resolved, and a local file that
     * exists is measured first so the thumbnail is sized before the asynchronous load.
     */
    private void loadThumbnailImage(String url) {
        if (url == null) {
            thumbnail.loadAsResource(R.drawable.nim_image_default, maskBg());
            return;
        }
        String path = null;
        path = OtherUtils.getFileUrl(url);
        if (new File(path).exists()) {
            setImageSize(path);
        }
        if (path != null) {
            // server_msg_id is passed as the load key, and both limits are the max edge. The
            // success callback resizes again from the bounds the loader reports.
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
    
    /**
     * A null file or null bounds leave the current layout size unchanged.
     */
    private void setImageSize(String file) {
        int[] bounds = null;
        if (file != null) {
            bounds = BitmapDecoder.decodeBound(new File(file));
        }
        setSizeWithBounds(bounds);
    }
    
    /**
     * bounds[0] is taken as the width and bounds[1] as the height. ImageUtil fits them between the
     * min and max edges before the thumbnail's layout params are set.
     */
    private void setSizeWithBounds(int[] bounds) {
        if (bounds != null) {
            ImageUtil.ImageSize size = ImageUtil.getThumbnailDisplaySize(bounds[0], bounds[1], getImageMaxEdge(), getImageMinEdge());
            setLayoutParams(size.width, size.height, thumbnail);
        }
    }
    
    private int maskBg() {
        return R.drawable.nim_message_item_round_bg;
    }
    
    public static int getImageMaxEdge() {
        // Scales with screen width, e.g. 1080 px gives (int) 556.875 = 556 px.
        return (int) (0.515625 * ScreenUtil.screenWidth);
    }
    
    public static int getImageMinEdge() {
        // Example: 1080 px gives (int) 256.5 = 256 px, the smallest edge a thumbnail is given.
        return (int) (0.2375 * ScreenUtil.screenWidth);
    }
    
    /**
     * Changes each view's existing LayoutParams in place, so every view passed must already have
     * params from its parent layout.
     */
    protected void setLayoutParams(int width, int height, View... views) {
        for (View view : views) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }
    }
    
    @Override
    public void save() {
        // Goes through ChatRepository.insertMessages with the current record; the state-changing
        // methods and the JSON constructor call it after setting fields.
        ChatRepository.getInstance().insertMessages(message);
    }
    
    /**
     * Reads only the bounds first, then fits the longer side to 198 px and keeps the aspect ratio.
     * The full decode is subsampled, and EXIF rotations of 90 and 180 are applied; any exception
     * returns null.
     */
    private Bitmap getThumb(String path) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bitmapOptions);
        int imgHeight = bitmapOptions.outHeight;
        int imgWidth = bitmapOptions.outWidth;
        int thumbHeight = 198;
        int thumbWidth = 0;
        // Example: 4000x3000 gives thumbHeight 3000*198/4000 = 148 and thumbWidth 198.
        if (imgWidth > imgHeight) {
            thumbHeight = imgHeight * thumbHeight / imgWidth;
            thumbWidth = 198;
        } else {
            thumbWidth = imgWidth * thumbHeight / imgHeight;
        }
        // The sample size doubles while both half-dimensions divided by it still exceed the
        // target. For 4000x3000 the halves are 2000 and 1500: 1500/8 = 187 > 148 and 2000/8 = 250
        // > 198 give 16, then 93 stops the loop.
        int inSampleSize = 1;
        if (imgHeight > thumbHeight || imgWidth > thumbWidth) {
            final int heightRatio = imgHeight / 2;
            final int widthRatio = imgWidth / 2;
            while ((heightRatio / inSampleSize) > thumbHeight
                    && (widthRatio / inSampleSize) > thumbWidth) {
                inSampleSize *= 2;
            }
        }
        try {
            bitmapOptions.inSampleSize = inSampleSize;
            bitmapOptions.inJustDecodeBounds = false;
            Matrix matrix = new Matrix();
            Bitmap bitmap = BitmapFactory.decodeFile(path, bitmapOptions);
            ExifInterface exif = new ExifInterface(path);
            // Orientations other than ROTATE_90 and ROTATE_180 leave the matrix as identity, so
            // the bitmap is copied unrotated.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90f);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180f);
                    break;
            }
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Decodes the cached file for fileName and adds it as a plain ImageView to the bubble, sized
     * by the bubble's layout.
     */
    private void showThumb(ChatAdapter.ViewHolder viewHolder, String fileName) {
        Bitmap thumb = BitmapFactory.decodeFile(FileUtil.getCacheFilePath(fileName));
        ImageView imageView = new ImageView(MyApplication.applicationContext);
        imageView.setImageBitmap(thumb);
        getBubbleView(viewHolder).addView(imageView);
    }
    
    /**
     * Tapping the bubble opens ImageViewActivity with the file name under the "filename" extra.
     */
    private void setImageEvent(ChatAdapter.ViewHolder viewHolder, final String fileName, final Context context) {
        getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ImageViewActivity.class);
                intent.putExtra("filename", fileName);
                context.startActivity(intent);
            }
        });
    }
    
    @Override
    public String getSummary() {
        // Text used wherever the message is summarized instead of drawn.
        return "[私照]";
    }
    
    /**
     * 查看图片处理
     */
    private void onItemClick(final Context context) {
        PopLoading.getInstance().setText("加载中").show(context);
        String url = ApiUtils.getApiPhotoView("&expand=price&id=" + getPhoto().getId());
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // When showErrorCode returns true the error has been handled there, so nothing
                    // else runs.
                    if (MySingleton.showErrorCode(context, response)) {
                    } else {
                        if (response.has("status") && response.getString("status").equals("ok")) {
                            // A coin_log that is null or has id 0 means the viewer has not
                            // unlocked the photo; any other coin_log counts as already unlocked.
                            Coin_log coin_log = JSON.parseObject(response.get("coin_log").toString(), Coin_log.class);
                            if (getPhoto() != null) {
                                // The photo's owner opens it without paying.
                                if (getPhoto().getUid() == PreferenceManager.getInstance().getUserId()) {
                                    PopLoading.getInstance().hide(context);
                                    startPhotoListActivity(getPhoto().getFilename(), context);
                                } else {
                                    if (coin_log == null || coin_log.getId() == 0) {
                                        PopLoading.getInstance().hide(context);
                                        int price = 0;
                                        // The price defaults to 0 when the response has no
                                        // photo.price.
                                        if (response.has("photo") && response.getJSONObject("photo").has("price")) {
                                            price = response.getJSONObject("photo").getInt("price");
                                        }
                                        // Once the user has ticked the dialog's option, the stored
                                        // preference skips the confirmation and pays straight
                                        // away.
                                        if (!PreferenceManager.getInstance().getPhotoPromptPay()) {
                                            PromptPayView promptPayView = new PromptPayView(context);
                                            promptPayView.setText("解锁私照需要" + price + "金币");
                                            // Copied into a final local because price is
                                            // reassigned above and the anonymous listener can
                                            // capture only effectively final variables.
                                            int finalPrice = price;
                                            promptPayView.setYesClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // The dialog's checkbox is saved before paying, so
                                                    // later unlocks follow the user's choice.
                                                    PreferenceManager.getInstance().setPhotoPromptPay(promptPayView.getSelect());
                                                    consume(getPhoto().getId(), getPhoto().getFilename(), context, finalPrice);
                                                }
                                            });
                                            promptPayView.show();
                                            promptPayView.showDialog();
                                        } else {
                                            consume(getPhoto().getId(), getPhoto().getFilename(), context, price);
                                        }
                                    } else {
                                        if (response.has("msg")) {
                                            ToastUtils.getInstance().showToast(context, response.getString("msg"));
                                        }
                                        PopLoading.getInstance().hide(context);
                                        startPhotoListActivity(getPhoto().getFilename(), context);
                                    }
                                }
                            } else {
                                PopLoading.getInstance().hide(context);
                                ToastUtils.getInstance().showToast(context, context.getString(R.string.photo_404));
                            }
                            
                        } else {
                            // A non-ok status is matched on err_code. "no_coin" opens the one-key
                            // recharge view and "404" shows the not-found toast; other codes only
                            // hide the loader.
                            PopLoading.getInstance().hide(context);
                            if (response.has("err_code")) {
                                String errCode;
                                if ((errCode = response.getString("err_code")) != null) {
                                    switch (errCode) {
                                        case "no_coin":
                                            OnekeyRechargeView.getInstance().setTitle("查看私照需要 金币").show(context, CreateInType.PHOTO_CHAT.getValue());
                                            break;
                                        case "404":
                                            ToastUtils.getInstance().showToast(context, context.getString(R.string.photo_404));
                                            break;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parse or lookup failure still hides the loader so the screen is not left
                    // blocked.
                    PopLoading.getInstance().hide(context);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures also just hide the loader and show nothing.
                PopLoading.getInstance().hide(context);
            }
        });
        
        // 5 s timeout with up to 3 retries using Volley's default backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
    
    /**
     * 付费解锁私照
     */
    private void consume(int id, final String fileName, final Context context, final int price) {
        String url = ApiUtils.getApiPhotoPay("&id=" + id + "&chat_text_id=" + message.getChat_text_id());
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The loader that onItemClick showed is hidden first, whatever the response
                    // holds.
                    PopLoading.getInstance().hide(context);
                    if (response.has("status") && response.getString("status").equals("ok")) {
                        Coin_log coin_log = JSON.parseObject(response.getJSONObject("coin_log").toString(), Coin_log.class);
                        // The returned coin_log is set on the in-memory message, and no save()
                        // follows here.
                        message.setCoin_log(coin_log);
                        if (coin_log != null) {
                            // With a coin_log, the balance is refreshed through the inherited
                            // updateMoneyByDb and updateMoney, and LKMessageEvent observers get a
                            // null new-message event.
                            updateMoneyByDb();
                            updateMoney(coin_log);
                            LKMessageEvent.getInstance().onNewMessage(null);
                        }
                        // On an ok status the viewer opens even when coin_log is null.
                        startPhotoListActivity(fileName, context);
                    } else {
                        // A response without err_code throws here and is swallowed by the catch,
                        // so the user sees nothing.
                        if (response.getString("err_code").equals("no_coin")) {
                            OnekeyRechargeView.getInstance().setTitle("查看私照需要" + price + "金币").show(context, CreateInType.PHOTO_CHAT.getValue());
                        } else if (response.has("err_msg") && response.getString("err_msg") != null && !response.getString("err_msg").isEmpty()) {
                            ToastUtils.getInstance().showToast(context, response.getString("err_msg"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(context);
            }
        });
        
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
    
    /**
     * Opens PhotoViewerActivity with a one-item list. The uid extra is the current user for one's
     * own messages and the sender otherwise.
     */
    private void startPhotoListActivity(String fileName, Context context) {
        Intent intent = new Intent(context, PhotoViewerActivity.class);
        ArrayList<String> list = new ArrayList<String>();
        list.add(fileName);
        intent.putStringArrayListExtra("photo_list", list);
        intent.putExtra("id", 0);
        intent.putExtra("uid", isSelf() ? Integer.valueOf(PreferenceManager.getInstance().getUserId()) : Integer.valueOf(getSender()));
        context.startActivity(intent);
    }
}
