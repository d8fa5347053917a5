/*
 * Runs the screen shown before a room goes live. It inflates the start layout into a host view,
 * binds its controls, and right away fetches the room notice and zone name to fill two labels.
 * Tapping start passes an agreement check, then a cover check and an optional share request, and
 * then hands off to the room helper held by RoomController. The share-target flags are exclusive
 * toggles that share() reads later, and the cover picker crops, uploads and saves an image as
 * room_cover. The host context must be a BaseRoomActivity, since several paths cast it.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.ShareInfo;
import com.pelvonor.chat.model.ZoneInfoBean;
import com.pelvonor.chat.modules.chatroom.fragment.VoiceRoomAnchorNoticeDialogFragment;
import com.pelvonor.chat.modules.chatroom.widget.dialog.RoomZoneJoinDialog;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.thridparty.shareHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 开始直播界面
 */
public class StartLiveLayout implements View.OnClickListener, VoiceRoomAnchorNoticeDialogFragment.DialogSaveClick {

    /**
     * Holds the host ViewGroup passed to the constructor, not the inflated layout itself.
     * LayoutInflater.inflate with a non-null root attaches the layout and returns that root, so
     * setVisibility and findViewById act on the whole host container.
     */
    public View mRootView;
    public LinearLayout mRg_share;
    public ImageView mIv_qq;
    public ImageView mIv_qqzone;
    public ImageView mIv_wechat;
    public ImageView mIv_moments;
    public RelativeLayout relativeLayout_avatar;
    public ImageView imageView_avatar;
    public TextView textView_change;
    public ImageView imageView_loading;
    public TextView textView_loading;
    public CheckBox checkbox_agreement;
    public TextView tvLiveSetTopics;
    public RelativeLayout live_agreement_rl;
    public ImageButton imageButton_close, imageButton_camera, imageButton_beauty;
    public Button button_start;
    /**
     * Share-target flags. Each select branch in onClick clears the others first, so at most one is
     * true. share() reads them in the order isQQSelect, isQQZoneSelect, isWechatSelect,
     * isMomentsSelect. Moments starts selected, so a user who touches no icon still triggers a
     * share on start.
     */
    public boolean isQQSelect = false;
    public boolean isQQZoneSelect = false;
    public boolean isWechatSelect = false;
    public boolean isMomentsSelect = true;
    /**
     * When true, onStartLive calls startLive(true) and skips showLoading. When false, it shows the
     * loading view and calls startLive(false).
     */
    public boolean mSetCover = false;
    public TextView tv_agreement;
    private TextView join_zone;
    private Context mContext;
    /**
     * Picks the close behavior: the value live closes the room activity, and any other value goes
     * through closeFromVoice. It is also passed on to startLive.
     */
    private String from = "live";
    public AnimationDrawable animationDrawable_loading;

    /**
     * Receives the cropped cover bitmap, uploads it, then saves the uploaded file name as the room
     * cover on the server. PopLoading is shown after the size check and hidden on every later
     * outcome: a bad upload result, a server response, a network error or an upload failure.
     */
    private AndroidImagePicker.OnImageCropCompleteListener onImageCropCompleteListener = new AndroidImagePicker.OnImageCropCompleteListener() {
        @Override
        public void onImageCropComplete(Bitmap bmp, float ratio) {
            // Integer division by 1024 floors the size. A getBitmapSize of 30720 gives 30 and is
            // rejected with a toast, while 31744 gives 31 and goes on to upload.
            int size = OtherUtils.getBitmapSize(bmp) / 1024;
            if (size <= 30) {
                ToastUtils.getInstance().showToast(mContext, mContext.getResources().getString(R.string.room_change_cover_tost), Toast.LENGTH_SHORT).show();
                return;
            }
            PopLoading.getInstance().setText("正在保存").show(mContext);
            UploadTaskManager.getInstance().addTask(new UploadFileTask2(bmp), new IUploadCallback() {
                @Override
                public void onSuccess(int taskId, final ArrayList<UploadFile> uploadFiles) {
                    // Only the first uploaded file is used. A null or empty list, a null first
                    // entry, or a null or empty file name all count as failure; they hide the
                    // popup and stop before any request is sent.
                    if (uploadFiles == null || uploadFiles.isEmpty() || uploadFiles.get(0) == null || (uploadFiles.get(0).getFile_name() == null || uploadFiles.get(0).getFile_name().isEmpty())) {
                        PopLoading.getInstance().hide(mContext);
                        ToastUtils.getInstance().showToast(mContext, "上传文件失败");
                        return;
                    }
                    UploadFile uploadFile = uploadFiles.get(0);
                    // The user-setting endpoint takes a key/value pair, and key room_cover with
                    // the uploaded file name stores it as the cover.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("key", "room_cover");
                    params.put("value", uploadFile.getFile_name());
                    NormalPostRequest request = new NormalPostRequest(ApiUtils.getApiUserSet(), new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Hidden before the error check, so the popup closes both on
                                // success and on a server-reported error.
                                PopLoading.getInstance().hide(mContext);
                                // The cover is applied locally only when showErrorCode returns
                                // false. The same file name then goes into the cached user, into
                                // the room state if one exists, and into the preview image, and
                                // the change label becomes visible.
                                if (!MySingleton.showErrorCode(mContext, response)) {
                                    ToastUtils.getInstance().showToast(mContext, "设置直播间封面成功！");
                                    UserHelper.getInstance().getUser().setRoom_cover(uploadFile.getFile_name());
                                    if (getRoomStateInfo() != null) {
                                        getRoomStateInfo().setRoom_cover(uploadFile.getFile_name());
                                    }
                                    OtherUtils.displayImage(mContext, uploadFile.getFile_name(), imageView_avatar);
                                    textView_change.setVisibility(View.VISIBLE);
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
                    }, params);
                    // Volley retry policy: a 5000 ms first timeout and up to 3 retries with the
                    // default backoff multiplier of 1. Each retry therefore doubles the timeout:
                    // 5000, 10000, 20000, then 40000 ms.
                    request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    MySingleton.getInstance().getRequestQueue().add(request);
                }

                @Override
                public void onFailure(int taskId, int errorType, int errorCode) {
                    // Upload task failures end here with a generic toast; taskId and the error
                    // values are not used.
                    PopLoading.getInstance().hide(mContext);
                    ToastUtils.getInstance().showToast(mContext, "未知错误，保存失败");
                }
            });
        }
    };
    /**
     * Created once in initViews and reused on every zone click; its click listener is replaced
     * each time before it is shown.
     */
    private RoomZoneJoinDialog roomZoneJoinDialog;


    /**
     * rootView must be a ViewGroup, since it is cast to serve as the inflation parent. initViews
     * then binds the controls and sends the first data request from inside the constructor.
     */
    public StartLiveLayout(Context context, View rootView) {
        mContext = context;
        mRootView = LayoutInflater.from(context).inflate(R.layout.start_live_layout, (ViewGroup) rootView);
        initViews();
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * Before showing, the cover preview is refreshed from RoomController. With no cover, the
     * change label is hidden and the preview keeps whatever image it already holds. Hiding skips
     * the refresh.
     */
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            String cover = RoomController.getInstance().getMyRoomCover();
            if (cover != null && !cover.isEmpty()) {
                OtherUtils.displayImage(mContext, cover, imageView_avatar);
                textView_change.setVisibility(View.VISIBLE);
            } else {
                textView_change.setVisibility(View.GONE);
            }
        }
        mRootView.setVisibility(visibility);
    }

    public int getVisibility() {
        return mRootView.getVisibility();
    }

    /**
     * Looks up ids inside the host container, which holds the inflated layout.
     */
    private View findViewById(int viewId) {
        return mRootView.findViewById(viewId);
    }

    /**
     * Binds every control and wires its clicks. initData runs last because its response writes to
     * tvLiveSetTopics and join_zone, which must already be bound.
     */
    private void initViews() {
        join_zone = (TextView) findViewById(R.id.join_zone);
        roomZoneJoinDialog = new RoomZoneJoinDialog(mContext, true);

        mRg_share = (LinearLayout) findViewById(R.id.rg_share);
        mIv_qq = (ImageView) findViewById(R.id.iv_qq);
        mIv_qqzone = (ImageView) findViewById(R.id.iv_qqzone);
        mIv_wechat = (ImageView) findViewById(R.id.iv_wechat);
        mIv_moments = (ImageView) findViewById(R.id.iv_moments);
        mIv_moments.setOnClickListener(this);
        mIv_wechat.setOnClickListener(this);
        mIv_qqzone.setOnClickListener(this);
        mIv_qq.setOnClickListener(this);
        findViewById(R.id.join_zone_ll).setOnClickListener(this);
        relativeLayout_avatar = (RelativeLayout) findViewById(R.id.relative_avatar);
        imageView_avatar = (ImageView) findViewById(R.id.imageView_avatar);
        textView_change = (TextView) findViewById(R.id.textView_change);
        tv_agreement = (TextView) findViewById(R.id.tv_agreement);
        // Underlines the agreement text so it reads as a link.
        tv_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_agreement.setOnClickListener(this);
        live_agreement_rl = (RelativeLayout) findViewById(R.id.live_agreement_rl);
        live_agreement_rl.setOnClickListener(this);
        checkbox_agreement = (CheckBox) findViewById(R.id.checkbox_agreement);
        button_start = (Button) findViewById(R.id.button_start);
        // The start button goes through NoDoubleClickListener and then the agreement check, rather
        // than starting directly.
        button_start.setOnClickListener(new NoDoubleClickListener(0) {
            @Override
            public void onNoDoubleClick(View v) {
                checkAgreement();
            }
        });
        tvLiveSetTopics = (TextView) findViewById(R.id.live_set_topics_tv);
        findViewById(R.id.ll_topic).setOnClickListener(this);

        relativeLayout_avatar.setOnClickListener(this);
        imageButton_close = (ImageButton) findViewById(R.id.imageButton_close_room);
        imageButton_camera = (ImageButton) findViewById(R.id.imageButton_camera);
        imageButton_beauty = (ImageButton) findViewById(R.id.imageButton_beauty);
        imageButton_close.setOnClickListener(this);
        imageButton_camera.setOnClickListener(this);
        imageButton_beauty.setOnClickListener(this);

        // Pads the top bar by the status bar height so its buttons sit below the status bar.
        findViewById(R.id.rl_top).setPadding(0, ScreenUtil.getStatusBarHeight(mContext), 0, 0);

        initData();
    }

    /**
     * Reached only once the agreement box is checked. Location starts only when permissionCheck
     * returns true. A room state whose cover is null or blank stops the start with a warning; with
     * no room state, the cover check is skipped. Sharing is a separate async request, so startLive
     * neither waits for it nor depends on its result.
     */
    private void onStartLive() {
        if (((BaseRoomActivity) mContext).permissionCheck(MyApplication.locHelper.permissionMustNeedManifest, BaseActivity.PERMISSION_REQUEST_CODE_LOCATE)) {
            MyApplication.locHelper.start();
        }

        if (getRoomStateInfo() != null) {
            if (getRoomStateInfo().getRoom_cover() == null || getRoomStateInfo().getRoom_cover().trim().isEmpty()) {
                ToastUtils.getInstance().showToast(mContext, mContext.getResources().getString(R.string.room_no_cover_warning));
                return;
            }
        }

        if (isMomentsSelect || isQQSelect || isQQZoneSelect || isWechatSelect) {
            share();
        }
        if (mSetCover) {
            startLive(true);
        } else {
            showLoading();
            startLive(false);
        }
    }

    /**
     * Opens the agreement page in the shared web view under the agreement title.
     */
    private void openAgreement() {
        MyWebView.getInstance()
                .setTitle(mContext.getResources().getString(R.string.start_live_agreement_line))
                .setUrl(ApiUtils.getApiUserAgreementGirl())
                .show(mContext);
    }

    /**
     * 检查协议是否勾选
     */
    private void checkAgreement() {
        // When the box is unchecked, a confirm popup offers to reread the agreement or to accept
        // it. Accepting ticks the box and calls this method again, which now takes the checked
        // branch, so the recursion happens at most once.
        if (checkbox_agreement.isChecked()) {
            onStartLive();
        } else {
            PopConfirmView.getInstance()
                    .setLayoutId(R.layout.customview_popconfirmview_pay_agreement)
                    .setText(mContext.getResources().getString(R.string.start_live_agreement_toast))
                    .setNoText(mContext.getResources().getString(R.string.agreement_re_read))
                    .setYesText(mContext.getResources().getString(R.string.agreement_read))
                    .setOnNoClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            openAgreement();
                        }
                    })
                    .setYesClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            checkbox_agreement.setChecked(true);
                            checkAgreement();
                        }
                    })
                    .show(mContext);
        }
    }

    /**
     * 分享
     */
    private void share() {
        // Fetches share_info for the current user, then shares to the selected target. The int
        // argument is 0 for isQQSelect and 1 for isQQZoneSelect in shareToQQ, and 0 for
        // isWechatSelect and 1 for isMomentsSelect in shareToWechat.
        final long uid = PreferenceManager.getInstance().getUserId();
        // The app name is passed only to the shareToQQ calls.
        final String name = mContext.getResources().getString(skin.support.R.string.app_name);
        String url = ApiUtils.getApiUserInfo("share_info&uid=" + PreferenceManager.getInstance().getUserId());
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            ShareInfo shareInfo = JSON.parseObject(response.toString(), ShareInfo.class);
                            // A response without share_info shares nothing. Parse errors are
                            // printed and network errors are ignored, so a share problem never
                            // reaches the start flow.
                            if (shareInfo != null && shareInfo.getShare_info() != null) {
                                if (isQQSelect) {
                                    shareHelper.shareToQQ(((BaseRoomActivity) mContext).getQqLoginHelper(), uid, 0, name, shareInfo);
                                } else if (isQQZoneSelect) {
                                    shareHelper.shareToQQ(((BaseRoomActivity) mContext).getQqLoginHelper(), uid, 1, name, shareInfo);
                                } else if (isWechatSelect) {
                                    shareHelper.shareToWechat(mContext, uid, 0, shareInfo);
                                } else if (isMomentsSelect) {
                                    shareHelper.shareToWechat(mContext, uid, 1, shareInfo);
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
                    }
                }
        );
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Resets all four icons to their unselected images and clears every flag. Each select branch
     * in onClick calls this before marking its own target, which keeps the targets exclusive.
     */
    private void clearImage() {
        mIv_qq.setImageResource(R.drawable.zhibojian_kaishi_qqweidianzhong);
        mIv_qqzone.setImageResource(R.drawable.zhibojian_kaishi_qqkongjianweidianzhong);
        mIv_wechat.setImageResource(R.drawable.zhibojian_kaishi_weixinweidianzhong);
        mIv_moments.setImageResource(R.drawable.zhibojian_kaishi_pengyouquanweidianzhong);

        isMomentsSelect = false;
        isQQSelect = false;
        isQQZoneSelect = false;
        isWechatSelect = false;
    }

    private void pickAndCrop() {
        // mContext must be an Activity for the picker, and the cropped result arrives in
        // onImageCropCompleteListener.
        AndroidImagePicker.getInstance().pickAndCrop((Activity) mContext, true, 1024, onImageCropCompleteListener);
    }

    @Override
    public void onClick(View v) {
        // Each share icon toggles. Tapping a selected one only deselects it; tapping an unselected
        // one clears all the others first. Example: with moments selected, tapping iv_qq clears
        // moments and selects it; tapping iv_qq again leaves nothing selected, and no share is
        // sent on start.
        switch (v.getId()) {
            case R.id.imageButton_close_room:
                // Comparing with the constant first means a null from, set through setFrom(null),
                // falls to closeFromVoice instead of throwing.
                if ("live".equals(from)) {
                    closeRoom();
                } else {
                    closeFromVoice();
                }
                break;
            case R.id.imageButton_camera:
                switchCamera();
                break;
            case R.id.imageButton_beauty:
                showBeautyPanel();
                break;
            case R.id.iv_qq:
                if (isQQSelect) {
                    mIv_qq.setImageResource(R.drawable.zhibojian_kaishi_qqweidianzhong);
                    isQQSelect = false;
                } else {
                    clearImage();
                    mIv_qq.setImageResource(R.drawable.zhibojian_kaishi_qqdianzhong);
                    isQQSelect = true;
                }
                break;
            case R.id.iv_qqzone:
                if (isQQZoneSelect) {
                    isQQZoneSelect = false;
                    mIv_qqzone.setImageResource(R.drawable.zhibojian_kaishi_qqkongjianweidianzhong);
                } else {
                    clearImage();
                    mIv_qqzone.setImageResource(R.drawable.zhibojian_kaishi_qqkongjiandianzhong);
                    isQQZoneSelect = true;
                }
                break;
            case R.id.iv_wechat:
                if (isWechatSelect) {
                    isWechatSelect = false;
                    mIv_wechat.setImageResource(R.drawable.zhibojian_kaishi_weixinweidianzhong);
                } else {
                    clearImage();
                    mIv_wechat.setImageResource(R.drawable.zhibojian_kaishi_weixindianzhong);
                    isWechatSelect = true;
                }
                break;
            case R.id.iv_moments:
                if (isMomentsSelect) {
                    isMomentsSelect = false;
                    mIv_moments.setImageResource(R.drawable.zhibojian_kaishi_pengyouquanweidianzhong);
                } else {
                    clearImage();
                    mIv_moments.setImageResource(R.drawable.zhibojian_kaishi_pengyouquandianzhong);
                    isMomentsSelect = true;
                }
                break;
            case R.id.relative_avatar:
                pickAndCrop();
                break;
            case R.id.tv_agreement:
                openAgreement();
                break;
            case R.id.live_agreement_rl:
                // Tapping the row toggles the checkbox through performClick, so it behaves like a
                // tap on the box itself.
                checkbox_agreement.performClick();
                break;
            case R.id.ll_topic:
                // The topic dialog needs the room helper, its activity, and that activity being an
                // AppCompatActivity for its support fragment manager; otherwise nothing is shown.
                // The fragment is created once and reused, and this object is set as its save
                // callback.
                BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                if (baseRoomHelper != null) {
                    Activity roomActivity = baseRoomHelper.getActivity();
                    if (roomActivity != null && roomActivity instanceof AppCompatActivity) {
                        if (mNoticeAnchorDialogFragment == null) {
                            mNoticeAnchorDialogFragment = new VoiceRoomAnchorNoticeDialogFragment();
                        }
                        mNoticeAnchorDialogFragment.setDialogSaveClick(this);
                        mNoticeAnchorDialogFragment.show(((AppCompatActivity) roomActivity).getSupportFragmentManager(), "VoiceRoomAnchorNoticeDialogFragment");
                    }
                }
                break;
            case R.id.join_zone_ll:
                roomZoneJoinDialog.setOnZoneDialogClickListener(new RoomZoneJoinDialog.ZoneDialogClick() {
                    @Override
                    public void onZoneClick(String english) {
                        // Empty zone names from the dialog are ignored, so the label keeps its
                        // previous text.
                        if (join_zone != null && !TextUtils.isEmpty(english)) {
                            join_zone.setText(english);
                        }
                    }
                });
                roomZoneJoinDialog.show();
                break;
        }
    }

    private void closeFromVoice() {
        RoomController.getInstance().getBaseRoomHelper().closeFromVoice();
    }

    /**
     * May return null; the callers in this class check before using it.
     */
    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    private void showLoading() {
        RoomController.getInstance().getBaseRoomHelper().showLoading();
    }

    /**
     * 开始直播
     */
    private void startLive(boolean cover) {
        // Both the cover flag and the from value go to the room helper, which decides how the room
        // starts.
        RoomController.getInstance().getBaseRoomHelper().startLive(cover, from);
    }

    private void pauseCamera() {
        RoomController.getInstance().getRoomManager().pauseCamera();
    }

    /**
     * Order matters: onClose runs first, then the helper's activity is finished, and only then is
     * the reference cleared, because getActivity must still return it for finish.
     */
    private void closeRoom() {
        RoomController.getInstance().getBaseRoomHelper().onClose();
        RoomController.getInstance().getBaseRoomHelper().getActivity().finish();
        RoomController.getInstance().getBaseRoomHelper().setActivity(null);
    }

    private void showBeautyPanel() {
        RoomController.getInstance().getBaseRoomHelper().showBeautyPanel();
    }

    private void switchCamera() {
        RoomController.getInstance().getRoomManager().switchCamera();
    }

    private String getRoomId() {
        return RoomController.getInstance().getRoomManager().getRoomId();
    }

    //直播开播设置房间话题弹窗
    private VoiceRoomAnchorNoticeDialogFragment mNoticeAnchorDialogFragment;

    /**
     * Called by the topic dialog after a save. It refetches the notice so the label shows what the
     * server now holds.
     */
    @Override
    public void save() {
        roomNotic();
    }

    /**
     * Lets outside code set the zone label directly; a null label view is skipped.
     */
    public void getName(String name) {
        if (join_zone != null) {
            join_zone.setText(name);
        }
    }

    /**
     * Requests room_notice and zone_info in one call. An empty notice shows the set-topic prompt
     * from resources, and a zone_info with an empty name shows the join placeholder. If zone_info
     * is absent, the label keeps its layout text. A missing room_notice key makes getString throw;
     * the exception is caught and both labels stay unchanged.
     */
    private void initData() {
        String url = ApiUtils.getApiUserInfo("room_notice|zone_info&uid=" + PreferenceManager.getInstance().getUserId());
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (!MySingleton.showErrorCode(mContext, response)) {
                                String notic = response.getString("room_notice");
                                if (notic.isEmpty()) {
                                    tvLiveSetTopics.setText(mContext.getResources().getString(R.string.room_notic_set));
                                } else {
                                    tvLiveSetTopics.setText(notic);
                                }
                                ZoneInfoBean zoneInfoBean = JSON.parseObject(response.toString(), ZoneInfoBean.class);
                                if (zoneInfoBean != null && zoneInfoBean.getZone_info() != null) {
                                    if (TextUtils.isEmpty(zoneInfoBean.getZone_info().getZone_name())) {
                                        join_zone.setText("加入频道");
                                    } else {
                                        join_zone.setText(zoneInfoBean.getZone_info().getZone_name());
                                    }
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
                    }
                }
        );
        // Same retry policy as the cover save.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }


    /**
     * The same request as initData limited to room_notice. The label changes only when
     * showErrorCode returns false, and an empty notice resets it to the set-topic prompt text.
     */
    private void roomNotic() {
        String url = ApiUtils.getApiUserInfo("room_notice&uid=" + PreferenceManager.getInstance().getUserId());
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (!MySingleton.showErrorCode(mContext, response)) {
                                String notic = response.getString("room_notice");
                                if (notic.isEmpty()) {
                                    tvLiveSetTopics.setText("设置房间话题");
                                } else {
                                    tvLiveSetTopics.setText(notic);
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
                    }
                }
        );
        // Same retry policy as the other requests.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
