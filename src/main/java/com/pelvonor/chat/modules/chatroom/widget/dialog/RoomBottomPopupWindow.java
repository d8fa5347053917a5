/*
 * Shows a small popup of room controls above an anchor view, choosing its layout from whether the
 * room is a voice room, the user's role and whether video is being published. Button clicks go
 * through onClick to room-wide state reached via RoomController: the BaseRoomHelper for speaker,
 * clean-mode and presenter widgets, and the RoomManager for camera and room id. mContext is stored
 * by showPopUp and reused by every later action, including the cover change, which picks and crops
 * an image, uploads it, posts its file name as the room cover and updates the cached user on
 * success. showPopUp must run before onClick, since the handlers dismiss the PopupWindow it
 * creates.
 */
package com.pelvonor.chat.modules.chatroom.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.modules.chatroom.fragment.RoomKeeperFragment;
import com.pelvonor.chat.modules.chatroom.widget.RoomActionList;
import com.pelvonor.chat.modules.chatroom.widget.RoomLaBaView;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.VoiceWidgetsHelper;
import com.pelvonor.chat.modules.room.Helper.WidgetsHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.modules.room.presenters.VoiceRoomPresenter;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.ui.ChatBackgroundActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class RoomBottomPopupWindow implements View.OnClickListener {
    /**
     * Set on each showPopUp and used by the click handlers, toasts and upload callbacks that
     * follow.
     */
    private Context mContext;
    /**
     * Created by showPopUp; most buttons dismiss it after acting.
     */
    private PopupWindow mPopupWindow;
    /**
     * Speaker switch, present only in voice-room layouts; its checked state mirrors the helper's
     * speaker flag.
     */
    private ToggleButton mToggleBtnSpeaker;
    /**
     * The btn_qingshaung button; its text names the mode a tap would switch to.
     */
    private TextView mBtnQing;

    /**
     * Receives the cropped cover image from showChangeLiveCover, uploads it, then saves the
     * uploaded file name as room_cover through the user-settings API.
     */
    private AndroidImagePicker.OnImageCropCompleteListener onImageCropCompleteListener = new AndroidImagePicker.OnImageCropCompleteListener() {
        @Override
        public void onImageCropComplete(Bitmap bmp, float ratio) {

            int bitmapSize = OtherUtils.getBitmapSize(bmp);
            // Small images are rejected with a toast; with integer division, 31743 / 1024 = 30 is
            // refused while 31744 / 1024 = 31 goes on to upload.
            if (bitmapSize / 1024 <= 30) {
                Resources resources = mContext.getResources();
                String string = resources.getString(R.string.room_change_cover_tost);
                ToastUtils.getInstance().showToast(mContext, string, Toast.LENGTH_SHORT).show();
                return;
            }
            // The loading popup stays up until the success, error or failure branch below hides
            // it.
            PopLoading.getInstance().setText("正在保存").show(mContext);
            UploadTaskManager.getInstance().addTask(new UploadFileTask2(bmp), new IUploadCallback() {
                @Override
                public void onSuccess(int i, ArrayList<UploadFile> list) {
                    // The upload counts as failed unless the first entry exists with a non-empty
                    // file name; only that first file is used.
                    if (list == null || list.isEmpty() || list.get(0) == null || list.get(0).getFile_name() == null || list.get(0).getFile_name().isEmpty()) {
                        PopLoading.getInstance().hide(mContext);
                        ToastUtils.getInstance().showToast(mContext, "上传文件失败");
                        return;
                    }
                    final UploadFile uploadFile = list.get(0);
                    HashMap<String, String> map = new HashMap<>();
                    // The settings API takes a key/value pair, here the room cover key and the
                    // uploaded file name.
                    map.put("key", "room_cover");
                    map.put("value", uploadFile.getFile_name());
                    String api = ApiUtils.getApiUserSet();
                    NormalPostRequest request = new NormalPostRequest(api, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Hidden first so the loading popup goes away even when a later
                                // getString throws, e.g. when err_code is absent.
                                PopLoading.getInstance().hide(mContext);
                                if (response.getString("status").equalsIgnoreCase("ok")) {
                                    ToastUtils.getInstance().showToast(mContext, "设置直播间封面成功！");
                                    // Updating the cached user keeps the local profile in step
                                    // with the server without reloading it.
                                    UserHelper.getInstance().getUser().setRoom_cover(uploadFile.getFile_name());
                                } else {
                                    String err_code = response.getString("err_code");
                                    String err_msg = response.getString("err_msg");
                                    // Token errors get no toast here; every other error message is
                                    // shown.
                                    if (!err_code.equalsIgnoreCase("uid_or_token_err")) {
                                        ToastUtils.getInstance().showToast(mContext, err_msg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            PopLoading.getInstance().hide(mContext);
                            MySingleton.showVolleyError(mContext, error);
                        }
                    }, map);
                    // 5000 ms timeout, up to 3 retries, with Volley's default backoff multiplier.
                    request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    MySingleton.getInstance().getRequestQueue().add(request);
                }

                @Override
                public void onFailure(int code, int progress, int index) {
                    // Upload task failure: hide the loading popup and show a generic failure
                    // toast.
                    PopLoading.getInstance().hide(mContext);
                    ToastUtils.getInstance().showToast(mContext, "未知错误，保存失败");
                }
            });
        }
    };

    /**
     * Builds the popup for the current room state and places it centred above attachToView. In a
     * voice room the layout depends on roomRole "anchor" and isPublishingVideo: anchors get admin,
     * background, music and speaker buttons, plus camera and beauty while publishing video; others
     * get camera and beauty only while publishing. Outside a voice room, RoomController.isAnchor
     * picks the anchor layout, and non-anchors again get camera and beauty only while publishing.
     * In a voice room with no RoomManager nothing is inflated and the method returns without
     * showing anything.
     */
    public void showPopUp(Context context, View attachToView) {
        View inflate = null;
        mContext = context;
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (RoomController.getInstance().isVoice()) {
            if (roomManager != null) {
                String roomRole = roomManager.getRoomRole();
                if ("anchor".equals(roomRole)) {
                    if (roomManager.isPublishingVideo()) {
                        inflate = LayoutInflater.from(context).inflate(R.layout.popup_room_voice_anchor_open_bottom, null, false);
                        mToggleBtnSpeaker = inflate.findViewById(R.id.toggleBtn_speaker);
                        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                        if (baseRoomHelper != null) {
                            // The toggle is set from the helper's speaker flag before its listener
                            // is attached, so it opens showing the real speaker state.
                            mToggleBtnSpeaker.setChecked(baseRoomHelper.isbSpeakerOn());
                        }
                        mToggleBtnSpeaker.setOnClickListener(this);
                        inflate.findViewById(R.id.btn_camera_voice).setOnClickListener(this);
                        inflate.findViewById(R.id.btn_beauty_voice).setOnClickListener(this);
                        inflate.findViewById(R.id.btn_voice_admin).setOnClickListener(this);
                        inflate.findViewById(R.id.btn_voice_background).setOnClickListener(this);
                        inflate.findViewById(R.id.btn_music).setOnClickListener(this);
                        mBtnQing = inflate.findViewById(R.id.btn_qingshaung);
                        mBtnQing.setOnClickListener(this);
                        // While refreshing is true the button offers the normal mode, otherwise it
                        // offers clean mode.
                        if (RoomController.getInstance().getBaseRoomHelper().isRefreshing()) {
                            mBtnQing.setText("普通模式");
                        } else {
                            mBtnQing.setText("清爽模式");
                        }
                    } else {
                        inflate = LayoutInflater.from(context).inflate(R.layout.popup_room_voice_anchor_bottom, null, false);
                        mToggleBtnSpeaker = inflate.findViewById(R.id.toggleBtn_speaker);
                        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                        if (baseRoomHelper != null) {
                            mToggleBtnSpeaker.setChecked(baseRoomHelper.isbSpeakerOn());
                        }
                        mToggleBtnSpeaker.setOnClickListener(this);
                        inflate.findViewById(R.id.btn_voice_admin).setOnClickListener(this);
                        inflate.findViewById(R.id.btn_voice_background).setOnClickListener(this);
                        inflate.findViewById(R.id.btn_music).setOnClickListener(this);
                        mBtnQing = inflate.findViewById(R.id.btn_qingshaung);
                        mBtnQing.setOnClickListener(this);
                        if (RoomController.getInstance().getBaseRoomHelper().isRefreshing()) {
                            mBtnQing.setText("普通模式");
                        } else {
                            mBtnQing.setText("清爽模式");
                        }
                    }
                } else {
                    if (roomManager.isPublishingVideo()) {
                        inflate = LayoutInflater.from(context).inflate(R.layout.popup_room_voice_bottom, null, false);
                        inflate.findViewById(R.id.btn_camera_voice).setOnClickListener(this);
                        inflate.findViewById(R.id.btn_beauty_voice).setOnClickListener(this);
                    } else {
                        inflate = LayoutInflater.from(context).inflate(R.layout.popup_room_voice_no_video_bottom, null, false);
                    }
                    // Share is offered to non-anchors only while they are on the mic; otherwise it
                    // is hidden and gets no listener.
                    if (RoomController.getInstance().getBaseRoomHelper().isOnMic()) {
                        inflate.findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
                        inflate.findViewById(R.id.btn_share).setOnClickListener(this);
                    } else {
                        inflate.findViewById(R.id.btn_share).setVisibility(View.GONE);
                    }
                    mToggleBtnSpeaker = inflate.findViewById(R.id.toggleBtn_speaker);
                    BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                    if (baseRoomHelper != null) {
                        mToggleBtnSpeaker.setChecked(baseRoomHelper.isbSpeakerOn());
                    }
                    mToggleBtnSpeaker.setOnClickListener(this);
                    mBtnQing = inflate.findViewById(R.id.btn_qingshaung);
                    mBtnQing.setOnClickListener(this);
                    if (RoomController.getInstance().getBaseRoomHelper().isRefreshing()) {
                        mBtnQing.setText("普通模式");
                    } else {
                        mBtnQing.setText("清爽模式");
                    }
                }
            }
        } else {
            // Non-voice rooms have no speaker toggle; the anchor layout always wires share.
            if (RoomController.getInstance().isAnchor()) {
                inflate = LayoutInflater.from(context).inflate(R.layout.popup_room_audio_anchor_bottom, null, false);
                inflate.findViewById(R.id.btn_admin).setOnClickListener(this);
                inflate.findViewById(R.id.btn_background).setOnClickListener(this);
                inflate.findViewById(R.id.btn_music).setOnClickListener(this);
                inflate.findViewById(R.id.btn_beauty).setOnClickListener(this);
                inflate.findViewById(R.id.btn_camera).setOnClickListener(this);
                inflate.findViewById(R.id.btn_share).setOnClickListener(this);
            } else {
                if (roomManager.isPublishingVideo()) {
                    inflate = LayoutInflater.from(context).inflate(R.layout.popup_room_audio_bottom, null, false);
                    inflate.findViewById(R.id.btn_beauty).setOnClickListener(this);
                    inflate.findViewById(R.id.btn_camera).setOnClickListener(this);
                } else {
                    inflate = LayoutInflater.from(context).inflate(R.layout.popup_room_audio_voice_bottom, null, false);
                }
                if (RoomController.getInstance().getBaseRoomHelper().isOnMic()) {
                    inflate.findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
                    inflate.findViewById(R.id.btn_share).setOnClickListener(this);
                } else {
                    inflate.findViewById(R.id.btn_share).setVisibility(View.GONE);
                }
            }
            mBtnQing = inflate.findViewById(R.id.btn_qingshaung);
            mBtnQing.setOnClickListener(this);
            if (RoomController.getInstance().getBaseRoomHelper().isRefreshing()) {
                mBtnQing.setText("普通模式");
            } else {
                mBtnQing.setText("清爽模式");
            }
        }
        // Null only in a voice room whose RoomManager is missing.
        if (inflate == null) {
            return;
        }
        mPopupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background lets the focusable window close on outside touches and back
        // presses on older platform versions.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.anim.bottom_in);
        mPopupWindow.setOutsideTouchable(true);
        // measure(0, 0) passes an UNSPECIFIED spec, so the measured sizes are the views' natural
        // content sizes, usable for placement before anything is laid out.
        inflate.measure(0, 0);
        int measuredHeight = inflate.getMeasuredHeight();
        int[] location = new int[2];
        attachToView.getLocationOnScreen(location);

        View content = inflate.findViewById(R.id.root);
        content.measure(0, 0);
        attachToView.measure(0, 0);
        // x centres the content over the anchor and y puts the popup's bottom at the anchor's top.
        // For example, an anchor at x 500 with width 100 and content width 300 gives 500 - 150 +
        // 50 = 400, so the popup spans 400 to 700 around the anchor's centre at 550.
        mPopupWindow.showAtLocation(attachToView, Gravity.NO_GRAVITY, location[0] - content.getMeasuredWidth() / 2 + attachToView.getMeasuredWidth() / 2, location[1] - measuredHeight);
    }

    /**
     * Handles every popup button by id. All actions except the camera switch and the speaker
     * toggle also dismiss the popup, so the camera or speaker can be flipped repeatedly without
     * reopening it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_voice_admin:
                showAdiminDialog();
                mPopupWindow.dismiss();
                break;
            case R.id.btn_admin:
                showAdiminDialog();
                mPopupWindow.dismiss();
                break;
            case R.id.btn_voice_background:
                // Voice rooms open ChatBackgroundActivity with type "speek"; the non-voice
                // btn_background instead changes the live cover image.
                if (mContext != null) {
                    Intent intent = new Intent(mContext, ChatBackgroundActivity.class);
                    intent.putExtra("type", "speek");
                    mContext.startActivity(intent);
                }
                mPopupWindow.dismiss();
                break;
            case R.id.btn_background:
                showChangeLiveCover();
                mPopupWindow.dismiss();
                break;
            case R.id.btn_music:
                if (mContext != null) {
                    // An existing music dialog is destroyed first unless the activity is
                    // finishing, then getmDialog supplies the one shown.
                    if(mContext instanceof BaseActivity) {
                        if(!((BaseActivity) mContext).isFinishing()) {
                            RoomMusicDialog.getInstance(mContext).destoryDialog();
                        }
                    }
                    RoomMusicDialog.getmDialog(mContext).show();
                }
                mPopupWindow.dismiss();
                break;
            case R.id.btn_beauty:
            case R.id.btn_beauty_voice:
                showBeautyPanel();
                mPopupWindow.dismiss();
                break;
            case R.id.btn_camera:
                switchCamera();
                break;
            case R.id.btn_camera_voice:
                switchCamera();
                break;
            case R.id.btn_share:
                showSharePopWindow();
                mPopupWindow.dismiss();
                break;
            case R.id.toggleBtn_speaker:
                BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                if (baseRoomHelper != null) {
                    // The ToggleButton has already flipped its checked state before onClick, so a
                    // difference from the helper flag means the user changed it. Only then is the
                    // speaker switched and the text recoloured: white when on, white60 when off.
                    if (mToggleBtnSpeaker.isChecked() != baseRoomHelper.isbSpeakerOn()) {
                        baseRoomHelper.toggleSpeaker(mToggleBtnSpeaker.isChecked());
                        mToggleBtnSpeaker.setTextColor(ContextCompat.getColor(mToggleBtnSpeaker.isChecked() ? mContext : mContext, mToggleBtnSpeaker.isChecked() ? R.color.white : R.color.white60));
                    }
                }
                break;

            case R.id.btn_qingshaung:
                // Leaving clean mode needs no confirmation: refreshing is cleared and
                // setTaskStatus(true) restores the task and performance widgets.
                if (RoomController.getInstance().getBaseRoomHelper().isRefreshing()) {
                    RoomController.getInstance().getBaseRoomHelper().setRefreshing(false);
                    setTaskStatus(true);
                } else {
                    // Entering clean mode shows a single-button confirmation whose text lists what
                    // it hides.
                    String title = "清爽模式";
                    String text = "清爽模式能帮您屏蔽掉：\n其他房间的中奖横幅\n用户发送的喇叭\n主播才艺展示板";
                    PopConfirmView.getInstance()
                            .setTitle(title)
                            .setSingleBtn(true)
                            .setText(text)
                            .setYesClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    RoomController.getInstance().getBaseRoomHelper().setRefreshing(true);
                                    setTaskStatus(false);
                                    setLabaClear();
                                }
                            })
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                // The dismiss listener repeats the yes action, so closing the
                                // confirmation in any way also turns clean mode on and clears the
                                // laba views.
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    RoomController.getInstance().getBaseRoomHelper().setRefreshing(true);
                                    setTaskStatus(false);
                                    setLabaClear();
                                }
                            }).show(mContext);

                }
                // Dismissed straight away; the confirmation goes on by itself.
                mPopupWindow.dismiss();
                break;
        }
    }

    //分享
    private void showSharePopWindow() {
        // Needs an AppCompatActivity for its support FragmentManager; otherwise nothing is shown.
        // The dialog gets the numeric room id and isroom true.
        if (mContext instanceof AppCompatActivity) {
            VoiceRoomShareDialog shareDialog = new VoiceRoomShareDialog();
            Bundle bundle = new Bundle();
            bundle.putLong("roomid", getRoomId());
            bundle.putBoolean("isroom", true);
            shareDialog.setArguments(bundle);
            shareDialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "VoiceRoomShareDialog");
        }
    }

    private void switchCamera() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        // No-op when no RoomManager exists.
        if (roomManager != null) {
            roomManager.switchCamera();
        }
    }

    private void showBeautyPanel() {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            baseRoomHelper.getBaseRoomPresenter().getWidgetsHelper().showBeautyPanel();
        }
    }

    /**
     * Sets the action-list widgets of the live presenter: the task entry stays shown for anchors
     * in either mode, while the performance entry follows isRfresh. Entering clean mode (false)
     * gives an anchor setTaskStatus(true) but a listener setTaskStatus(false); leaving it passes
     * true to both. A null anywhere in the helper chain makes it a no-op.
     */
    private void setTaskStatus(boolean isRfresh) {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            LiveRoomPresenter liveRoomPresenter = baseRoomHelper.getLiveRoomPresenter();
            if (liveRoomPresenter != null) {
                WidgetsHelper widgetsHelper = liveRoomPresenter.getWidgetsHelper();
                if (widgetsHelper != null) {
                    RoomActionList roomActionList = widgetsHelper.getRoomActionList();
                    if (roomActionList != null) {
                        roomActionList.setTaskStatus(RoomController.getInstance().isAnchor() || isRfresh);
                        roomActionList.setPerformanceStatus(isRfresh);
                    }
                }
            }
        }
    }

    /**
     * Destroys the laba views of both the live and the voice presenters, each checked on its own
     * so a missing chain on one side doesn't stop the other.
     */
    private void setLabaClear() {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            LiveRoomPresenter liveRoomPresenter = baseRoomHelper.getLiveRoomPresenter();
            VoiceRoomPresenter voiceRoomPresenter = baseRoomHelper.getVoiceRoomPresenter();
            if (liveRoomPresenter != null) {
                WidgetsHelper widgetsHelper = liveRoomPresenter.getWidgetsHelper();
                if (widgetsHelper != null) {
                    RoomLaBaView labaView = widgetsHelper.getmRoomLaba();
                    if (labaView != null) {
                        labaView.destroy(false);
                    }
                }
            }
            if (voiceRoomPresenter != null) {
                VoiceWidgetsHelper voiceWidgetsHelper = voiceRoomPresenter.getWidgetsHelper();
                if (voiceWidgetsHelper != null) {
                    RoomLaBaView labaView = voiceWidgetsHelper.getmRoomLaba();
                    if (labaView != null) {
                        labaView.destroy(false);
                    }
                }
            }

        }
    }

    private void showChangeLiveCover() {
        // Casts mContext to Activity; the cropped result arrives in onImageCropCompleteListener.
        AndroidImagePicker.getInstance().pickAndCrop((Activity) mContext, true, 1024, onImageCropCompleteListener);
    }

    /**
     * Shows the room keeper fragment through the live presenter's activity FragmentManager, but
     * only when it exists and isn't already added. A null helper, presenter, widgets helper or
     * fragment makes it a no-op.
     */
    public void showAdiminDialog() {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            if (baseRoomHelper.getLiveRoomPresenter() != null) {
                if (baseRoomHelper.getLiveRoomPresenter().getWidgetsHelper() != null) {
                    RoomKeeperFragment roomKeeperFragment = baseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().getRoomKeeperFragment();
                    if (roomKeeperFragment != null && !roomKeeperFragment.isAdded()) {
                        if (!roomKeeperFragment.isVisible()) {
                            roomKeeperFragment.show(baseRoomHelper.getLiveRoomPresenter().getActivity().getFragmentManager(), "");
                        } else {
                            roomKeeperFragment.dismiss();
                        }
                    }
                }
            }
        }
    }

    /**
     * Nulling the field makes repeated calls harmless.
     */
    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    private long getRoomId() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        String roomId = roomManager.getRoomId();

        // Long.valueOf parses the manager's string id; a non-numeric id throws
        // NumberFormatException.
        return Long.valueOf(roomId);
    }
}
