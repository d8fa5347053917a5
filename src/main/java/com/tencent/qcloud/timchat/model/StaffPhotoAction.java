/*
 * Lets a user pick one photo, upload it to Alibaba OSS under a per-user temporary path, and send
 * that path to a chat partner as a custom photo message. The upload callback does not send
 * directly. It posts the object path to LkHandler, which runs on the Looper of the thread that
 * constructed this object. LkHandler calls sendStaffPhoto only while the ChatActivity is still
 * reachable through its weak reference. sendStaffPhoto posts a placeholder in Sending state and
 * then updates it when the server call succeeds or fails.
 */
package com.tencent.qcloud.timchat.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.bean.ImageItem;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKCustomStaffPhotoMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.im.other.LKMessageSave;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.task.AliOSS;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class StaffPhotoAction {

    /**
     * The what value that LkHandler recognises; messages with any other value are ignored.
     */
    private static final int _HANDLER_SEND_STAFF_PHOTO_ = 0;

    private Context mContext;
    private Handler mHandler;
    private User mUser;   //发照片给哪个人

    /**
     * Takes a ChatActivity rather than a plain Context because LkHandler keeps a weak reference
     * typed to it.
     */
    public StaffPhotoAction(ChatActivity context, User user) {
        mContext = context;
        this.mUser = user;
        mHandler = new LkHandler(context);
    }

    public void SelectPicture() {
        AppHelper.pickPhotos(mContext, 1, true, false, new AndroidImagePicker.OnImagePickCompleteListener() {
            @Override
            public void onImagePickComplete(List<ImageItem> items, List<Photo> photos) {
                // Only the first picked item is uploaded.
                if (items.size() > 0) {
                    addPhoto(items.get(0).path);
                }
            }
        });
    }

    public void addPhoto(final String filePath) {
        String fileName = UploadFileTask2.getFileName("user", filePath);
        // With user id 42 and a generated name n.jpg, the object key becomes
        // "temp/chat/picture/42/n.jpg".
        final String path = "temp/chat/picture" + "/" + PreferenceManager.getInstance().getUserId() + "/" + fileName;
        AliOSS.getInstance(mContext).asyncPutObjectFromFile(path, filePath, new OSSCompletedCallback() {
            @Override
            public void onSuccess(OSSRequest request, OSSResult result) {
                if (null!=mHandler) {
                    Message message = Message.obtain();
                    // The OSS object key itself, not a full URL, is what later goes out as the url
                    // parameter.
                    message.obj = path;
                    message.what = _HANDLER_SEND_STAFF_PHOTO_;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException) {
                // A failed upload only shows a toast; no message is created or posted.
                ToastUtils.getInstance().showToast(mContext, mContext.getString(R.string.server_error_upload));
            }
        });
    }

    private void sendStaffPhoto(String url) {
        // A missing user or a uid of 0 gets the no-network toast and sends nothing.
        if (null == mUser || mUser.getUid() == 0) {
            ToastUtils.getInstance().showToast(mContext, mContext.getString(R.string.no_network_tips));
            return;
        }
        String apiUserSendPic = ApiUtils.getApiUserSendPic("&to_uid=" + mUser.getUid() + "&url=" + url);
        final LKCustomStaffPhotoMessage staffPhotoMessage = new LKCustomStaffPhotoMessage(mUser.getNickname(), mUser.getAvatar(), mUser.getUid());
        final LKMessage message = staffPhotoMessage.getMessage();
        message.setState(LKMessageStatus.Sending);

        LkMessageUtil.sendLKMessage(mContext, apiUserSendPic, new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String descr) {
                // error code 4 means the network is unavailable
                if (code == 4) {
                    ToastUtils.getInstance().showToast(mContext, mContext.getString(R.string.network_is_not_available));
                }
                // The custom message is updated before being wrapped in LKMessageSave and handed
                // to LKChatMessageEvent, and the same order holds in onSuccess.
                staffPhotoMessage.setLKCustomPhotoFail();
                LKMessageEvent.getInstance().onNewMessage(null);
                LKMessageSave lkMessageSave = new LKMessageSave(message);
                LKChatMessageEvent.getInstance().onNewMessage(lkMessageSave.getLKChatMessage());
            }

            @Override
            public void onSuccess(JSONObject result) {
                staffPhotoMessage.setLKCustomPhotoSuccess(result);
                LKMessageEvent.getInstance().onNewMessage(null);
                LKMessageSave lkMessageSave = new LKMessageSave(message);
                LKChatMessageEvent.getInstance().onNewMessage(lkMessageSave.getLKChatMessage());
            }
        });


        LKMessageEvent.getInstance().onNewMessage(message);

    }


    private class LkHandler extends Handler {

        /**
         * Weak so that a pending upload message does not keep a closed ChatActivity alive.
         */
        WeakReference<ChatActivity> chatActivity;

        LkHandler(ChatActivity context) {
            chatActivity = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatActivity activity = null;
            // The activity is used only as a liveness check; once it has been collected, the
            // message is dropped silently and nothing is sent.
            if (null == (activity = chatActivity.get())) return;

            switch (msg.what) {
                case _HANDLER_SEND_STAFF_PHOTO_:
                    // A null obj is skipped, so only a real object key reaches sendStaffPhoto.
                    if (null != msg.obj) {
                        sendStaffPhoto(String.valueOf(msg.obj));
                    }
                    break;
            }
        }
    }

}
