/*
 * Sends a video into a one-to-one chat, either by recording a new clip or by picking one from the
 * user's own video library. onClick shows a two-item menu. Recording goes through
 * BeautyCaptureVideoActivity and then VideoSetCoverActivity, while the library route returns a
 * video id directly. The host activity must forward its results to onActivityResult, which
 * dispatches on the three request codes and ends in sendVideo. The videoFile field links the
 * record menu choice to the CAPTURE_VIDEO result and stays null until that choice is made.
 */
package com.tencent.qcloud.timchat.model;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKCustomPrivateVideoMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.im.other.LKMessageSave;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.common.util.storage.StorageType;
import com.pelvonor.chat.common.util.storage.StorageUtil;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.BeautyCaptureVideoActivity;
import com.pelvonor.chat.modules.me.VideoListActivity;
import com.pelvonor.chat.modules.me.VideoSetCoverActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class PrivateVideoAction {

    private Activity activity;
    private User user;

    /**
     * Request codes that the host activity's onActivityResult must hand back unchanged; they must
     * not clash with other request codes the host uses.
     */
    public static final int GET_REMOTE_VIDEO = 112;
    public static final int CAPTURE_VIDEO = 113;
    public static final int REQUEST_CODE_SET_COVER = 114;
    private File videoFile;

    public PrivateVideoAction(Activity activity, User user) {
        this.activity = activity;
        this.user = user;
    }

    /**
     * The name carries the local time to the second, so two recordings started within the same
     * second would get the same path.
     */
    private File getOutputMediaFile() {
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4";
        return new File(activity.getExternalCacheDir().getAbsolutePath() + "/" + fileName);
    }

    public void onClick() {
        PopMenuView popMenuView = PopMenuView.getInstance();
        popMenuView.addMenu("拍摄", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns without recording when the storage check fails, so videoFile keeps its
                // previous value.
                if (!StorageUtil.hasEnoughSpaceForWrite(activity, StorageType.TYPE_VIDEO, true))
                    return;
                // The path is stored before launching so that the CAPTURE_VIDEO branch can find
                // the recorded file afterwards.
                videoFile = getOutputMediaFile();
                captureVideo();
            }
        }).addMenu("视频库选取", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navToPrivateVideoList();
            }
        }).show(activity);
    }

    private void captureVideo() {
        BeautyCaptureVideoActivity.start(activity, videoFile.getPath(), CAPTURE_VIDEO, "");
    }

    /**
     * Opens the logged-in user's own library in select mode, not the chat partner's; the picked
     * ids come back under GET_REMOTE_VIDEO as the "ids" extra.
     */
    public void navToPrivateVideoList() {
        Intent intent = new Intent(activity, VideoListActivity.class);
        intent.putExtra("type", "select");
        intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
        activity.startActivityForResult(intent, GET_REMOTE_VIDEO);
    }

    /**
     * Static so the result handler and other callers can send without an instance. A uid of 0 gets
     * the no-network toast and sends nothing.
     */
    public static void sendVideo(final Activity activity, User user, int videoId) {
        if (user.getUid() == 0) {
            ToastUtils.getInstance().showToast(activity, activity.getString(R.string.no_network_tips));
            return;
        }
        String url = ApiUtils.getApiVideoSend("&id=" + videoId + "&to_uid=" + user.getUid());
        final LKCustomPrivateVideoMessage custom = new LKCustomPrivateVideoMessage(user.getNickname(), user.getAvatar(), user.getUid());
        final LKMessage message = custom.getMessage();
        message.setState(LKMessageStatus.Sending);
        LkMessageUtil.sendLKMessage(activity, url, new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String descr) {
                // error code 4 means the network is unavailable
                if (code == 4) {
                    ToastUtils.getInstance().showToast(activity, activity.getString(R.string.network_is_not_available));
                }
                // Both callbacks update custom first and only then wrap message in LKMessageSave
                // for LKChatMessageEvent, after posting null to LKMessageEvent.
                custom.setLKCustomVideoFail();
                LKMessageEvent.getInstance().onNewMessage(null);
                LKMessageSave lkMessageSave = new LKMessageSave(message);
                LKChatMessageEvent.getInstance().onNewMessage(lkMessageSave.getLKChatMessage());
            }

            @Override
            public void onSuccess(JSONObject result) {
                custom.setLKCustomVideoSuccess(result);
                LKMessageEvent.getInstance().onNewMessage(null);
                LKMessageSave lkMessageSave = new LKMessageSave(message);
                LKChatMessageEvent.getInstance().onNewMessage(lkMessageSave.getLKChatMessage());
            }
        });
        LKMessageEvent.getInstance().onNewMessage(message);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case GET_REMOTE_VIDEO:
                if (resultCode == Activity.RESULT_OK && null!=data) {
                    // Only the first id is sent; any further ids are ignored, and a first id of 0
                    // or less sends nothing.
                    int[] ids =  data.getIntArrayExtra("ids");
                    if (null!=ids && ids.length>0 && ids[0]>0) {
                        payChat(ids[0]);
                    }
                }
                break;
            case CAPTURE_VIDEO:
                // A picked saved video ("local_path") goes to the cover step as it is. Otherwise
                // resultCode is not checked; a capture counts only if the file exists on disk.
                if (null != data && null != data.getStringExtra("local_path")) {
                    activity.startActivityForResult(new Intent(activity, VideoSetCoverActivity.class)
                            .putExtra("local_path", data.getStringExtra("local_path")), REQUEST_CODE_SET_COVER);
                } else if (null != videoFile && videoFile.exists()) {
                    // A zero-length recording is deleted and the flow stops without opening the
                    // cover step.
                    if (videoFile.length() <= 0) {
                        videoFile.delete();
                        break;
                    }
                    Intent intent = new Intent(activity, VideoSetCoverActivity.class);
                    // A fresh recording uses the "path" and "from" extras, whereas a picked saved
                    // video uses "local_path".
                    intent.putExtra("path", videoFile.getPath());
                    intent.putExtra("from", "chat");
                    activity.startActivityForResult(intent, REQUEST_CODE_SET_COVER);
                }
                break;
            case REQUEST_CODE_SET_COVER:
                if (resultCode == Activity.RESULT_OK && null!=data) {
                    // A missing id defaults to 0, which fails the check below, so nothing is sent.
                    int newcreatedVideoId = data.getIntExtra("id", 0);
                    if (newcreatedVideoId > 0){
                        sendVideo(activity, user, newcreatedVideoId);
                    }
                }
                break;
        }
    }

    /**
     * Forwards the id unchanged to sendVideo with this action's activity and user.
     */
    private void payChat(final int videoId) {
        sendVideo(activity, user, videoId);
    }

}
