/*
 * Screen for choosing a chat background, either for private chat or for the room ("speek") chat,
 * as chosen by the type extra. It hosts ChatBackgroundFragment and offers picking one image from
 * the phone album. A picked image is uploaded through UploadTaskManager. The returned file name is
 * then saved on the server under the chosen settings key with a Volley request. On success,
 * MyHandler hides the loading popup and finishes, returning RESULT_OK only for the room key.
 */
package com.tencent.qcloud.timchat.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.bean.ImageItem;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.HeadLayout;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChatBackgroundActivity extends BaseActivity implements View.OnClickListener {
    /**
     * An instance field used both when sending the success message and when MyHandler checks
     * msg.what.
     */
    public final int MESSAGE_REFRESH_DATA = 101;

    /**
     * Created during field initialisation, so it binds to the Looper of the thread that constructs
     * the activity. As an inner class it holds a reference to the activity.
     */
    private Handler mHandler = new MyHandler();

    public static final String SELECT_CHAT_BACKGROUND_TYPE = "type";
    public static final String SELECT_CHAT_TYPE_PRIVATE_CHAT = "private";
    public static final String SELECT_CHAT_TYPE_SPEEK_CHAT = "speek";
    /**
     * These two values are sent as the "key" parameter of the settings request.
     */
    public static final String SELECT_CHAT_TYPE_PRIVATE_KEY = "chat_background";
    public static final String SELECT_CHAT_TYPE_SPEEK_KEY = "room_background";
    /**
     * Null until initView matches the type extra; the upload request and MyHandler both read it.
     */
    private String mSettingKey;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_backgroud);
        initView();
    }

    private void initView() {
        HeadLayout hl_title = (HeadLayout) findViewById(R.id.hl_title);
        hl_title.setBackClickListner(this);
        if (getIntent() != null) {
            // The type extra picks the settings key; any other value leaves mSettingKey null.
            if (getIntent().getStringExtra(SELECT_CHAT_BACKGROUND_TYPE).equals(SELECT_CHAT_TYPE_PRIVATE_CHAT)) {
                mSettingKey = SELECT_CHAT_TYPE_PRIVATE_KEY;
            } else if (getIntent().getStringExtra(SELECT_CHAT_BACKGROUND_TYPE).equals(SELECT_CHAT_TYPE_SPEEK_CHAT)) {
                mSettingKey = SELECT_CHAT_TYPE_SPEEK_KEY;
                // Only the room type changes the title text; private chat keeps the layout's
                // default title.
                hl_title.getTextView_title().setText(getResources().getString(R.string.edit_information_item_boy_speek_bg));
            }
        }

        hideStatusBar();
        // On KitKat and later the header height becomes 44dp converted to pixels plus the status
        // bar height, so the header also fills the strip behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) hl_title.getLayoutParams();
            layoutParams.height = OtherUtils.dpToPx(44) + ScreenUtil.getStatusBarHeight(this);
            hl_title.setLayoutParams(layoutParams);
        }

        findViewById(R.id.rl_choose_from_phone_album).setOnClickListener(this);

        // When a fragment is already in the container, for example one restored after recreation,
        // no second copy is added. The early return skips only the fragment step.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ChatBackgroundFragment fragment = new ChatBackgroundFragment();
        ft.add(R.id.fragment_container, fragment);
        // Allowing state loss avoids an exception if the state was already saved, at the cost that
        // the add may not survive a later restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The header's back button reaches this listener through setBackClickListner(this).
            case R.id.backBtn:
                finish();
                break;
            case R.id.rl_choose_from_phone_album:
                pickSingle();
                break;
        }
    }

    public String getType() {
        return mSettingKey;
    }

    private void pickSingle() {
        AppHelper.pickPhotos(this, 1, true, false, onImagePickCompleteListener);
    }

    private AndroidImagePicker.OnImagePickCompleteListener onImagePickCompleteListener = new AndroidImagePicker.OnImagePickCompleteListener() {
        @Override
        public void onImagePickComplete(List<ImageItem> items, List<Photo> photos) {
            // Null or empty pick results end silently, before the loading popup is shown.
            if (items == null) return;
            if (items.isEmpty()) return;
            if (items.get(0) == null) return;

            // Hidden on upload failure, on an empty upload result, on request error, on a server
            // error code, or by MyHandler after success.
            PopLoading.getInstance().setText("正在保存").show(ChatBackgroundActivity.this);
            UploadTaskManager.getInstance().addTask(new UploadFileTask2(items), new IUploadCallback() {
                @Override
                public void onSuccess(int taskId, ArrayList<UploadFile> uploadFiles) {
                    // Any missing link, from the list to the first file name, counts as a failed
                    // upload and hides the popup.
                    if (uploadFiles == null || uploadFiles.isEmpty() || uploadFiles.get(0) == null || uploadFiles.get(0).getFile_name() == null || uploadFiles.get(0).getFile_name().isEmpty()) {
                        PopLoading.getInstance().hide(ChatBackgroundActivity.this);
                        ToastUtils.getInstance().showToast(ChatBackgroundActivity.this, "上传文件失败");
                        return;
                    }
                    UploadFile uploadFile = uploadFiles.get(0);
                    // For uid 7 and the private type, the query becomes
                    // "&uid=7&key=chat_background&value=" followed by the uploaded file name.
                    String url = ApiUtils.getApiUserSet("&uid=" + PreferenceManager.getInstance().getUserId() + "&key=" + mSettingKey + "&value=" + uploadFile.getFile_name());
                    JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // A false result from showErrorCode is treated as success
                                        // and handed to MyHandler, which hides the popup.
                                        // Otherwise the popup is hidden here.
                                        if (!MySingleton.showErrorCode(ChatBackgroundActivity.this, response)) {
                                            mHandler.sendEmptyMessage(MESSAGE_REFRESH_DATA);
                                        } else {
                                            PopLoading.getInstance().hide(ChatBackgroundActivity.this);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            PopLoading.getInstance().hide(ChatBackgroundActivity.this);
                        }
                    });
                    // Each attempt times out after 5000 ms, with up to 3 retries at the default
                    // backoff.
                    jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    MySingleton.getInstance().getRequestQueue().add(jsonRequest);
                }

                @Override
                public void onFailure(int taskId, int errorId, int errors) {
                    PopLoading.getInstance().hide(ChatBackgroundActivity.this);
                    ToastUtils.getInstance().showToast(ChatBackgroundActivity.this, "未知错误，保存失败");
                }
            });
        }
    };

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_REFRESH_DATA) {
                PopLoading.getInstance().hide(ChatBackgroundActivity.this);
                // Only the room key reports RESULT_OK; the private type finishes without setting a
                // result.
                if (mSettingKey.equals(SELECT_CHAT_TYPE_SPEEK_KEY))
                    setResult(RESULT_OK);
                finish();
            }
        }
    }
}
