/*
 * Collects a question or a reply to a ticket and posts it. The post carries text capped at 200
 * characters, an optional contact string, and either picked photos or one recorded video. The id
 * argument picks the endpoint: if it is empty the post creates a ticket, otherwise it replies to
 * the ticket with that id. send() checks whether a full video is held in filename, cover_filename
 * and length, which onActivityResult fills after the recording (110) and cover (111) screens. If
 * so, it posts those names at once; otherwise sendPhoto uploads images first, guarded by
 * isSending, and then posts the uploaded names. On success the host activity is finished with
 * RESULT_OK or told replyOk.
 */
package com.pelvonor.chat.modules.workorder.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.bean.ImageItem;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.NoScrollGridView;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.dynamic.fragment.DynamicFragment;
import com.pelvonor.chat.modules.me.BeautyCaptureVideoActivity;
import com.pelvonor.chat.modules.me.VideoSetCoverActivity;
import com.pelvonor.chat.modules.video.VideoPlayer;
import com.pelvonor.chat.modules.workorder.IWorkOrderQA;
import com.pelvonor.chat.modules.workorder.activity.WorkOrderDetailsActivity;
import com.pelvonor.chat.modules.workorder.activity.WorkOrderQuestionActivity;
import com.pelvonor.chat.modules.workorder.adapter.WorkOrderAddPhotoListAdapter;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 咨询问答
 */
public class WorkOrderQAFragment extends BaseFragment implements View.OnClickListener, IWorkOrderQA {
    private static final String TAG = "WorkOrderQAFragment";
    /**
     * Bundle key for the ticket id, written by getInstance and read back by onParseIntent.
     */
    private static final String ID = "id";
    private Activity mActivity;
    private EditText mContent, mPhone;
    /**
     * Null or empty means "create a new ticket"; otherwise sendVideo and post reply to the ticket
     * with this id.
     */
    private String id;
    /**
     * True only while a photo upload task runs: set in sendPhoto, cleared in both upload
     * callbacks, and exposed through getIsSending.
     */
    public boolean isSending = false;

    /**
     * Keeps the id in the arguments rather than a field, so it survives the fragment being
     * recreated; onParseIntent copies it into id.
     */
    public static WorkOrderQAFragment getInstance(String id) {
        WorkOrderQAFragment fragment = new WorkOrderQAFragment();
        Bundle args = new Bundle();
        args.putString(ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so mActivity is already set when initView2 measures
        // the screen and builds the adapter.
        this.mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(inflater, R.layout.fragment_work_order_q_a);
    }

    @Override
    protected void initView2() {
        super.initView2();
        // Created before anything can open the picker, because pickPhotos hands this listener to
        // AppHelper.pickPhotos and getListener returns it.
        listener = new AndroidImagePicker.OnImagePickCompleteListener() {
            @Override
            public void onImagePickComplete(List<ImageItem> items, List<Photo> photos) {
                // Picked items are appended to the adapter's list. The add button is swapped for
                // the grid only when the list is non-empty, so an empty pick changes nothing.
                myGridViewAdaper.addImageItems(items);
                if (myGridViewAdaper.getImageItems().size() > 0) {
                    iv_add.setVisibility(View.GONE);
                    gridView_dynamic_photo.setVisibility(View.VISIBLE);
                }
            }
        };

        iv_add = findViewById(R.id.iv_add);
        iv_add.setOnClickListener(this);
        rl_video = findViewById(R.id.rl_video);
        {
            ViewGroup.LayoutParams layoutParams = rl_video.getLayoutParams();
            // Makes the video tile square, one screen width less 20dp in all. For example, a
            // 1080px-wide screen at 3x density gives 1080 - 60 = 1020px by 1020px.
            layoutParams.height = layoutParams.width = OtherUtils.getScreenWidth(mActivity) - OtherUtils.dpToPx(20);
            rl_video.setLayoutParams(layoutParams);
        }
        rl_video.setOnClickListener(this);
        rl_video.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                PopMenuView.getInstance()
                        .addMenu("删除视频", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Clearing these fields makes send() fall through to sendPhoto, so
                                // a deleted video is never posted.
                                length = 0;
                                filename = null;
                                cover_filename = null;
                                iv_video_cover.setImageDrawable(null);
                                // length was just set to 0, so this line always shows "00:00".
                                tv_video_length.setText(length > 0 ? OtherUtils.getTimeStr2(length / 1000) : "00:00");
                                iv_add.setVisibility(View.VISIBLE);
                                rl_video.setVisibility(View.GONE);
                            }
                        })
                        .show(mActivity);
                // Returning true consumes the long press, so the view's click handler does not
                // run when the finger lifts.
                return true;
            }
        });
        iv_video_cover = (ImageView) findViewById(R.id.iv_video_cover);
        tv_video_length = (TextView) findViewById(R.id.tv_video_length);
        // The adapter gets this fragment as its IWorkOrderQA, through which it can reach
        // updateImages, getIsSending and getListener.
        myGridViewAdaper = new WorkOrderAddPhotoListAdapter(mActivity);
        myGridViewAdaper.setIWorkOrderQA(this);
        gridView_dynamic_photo = (NoScrollGridView) findViewById(R.id.gridView_dynamic_photo);
        gridView_dynamic_photo.setAdapter(myGridViewAdaper);
        mContent = (EditText) findViewById(com.fy.tablayout.R.id.content);
        mPhone = (EditText) findViewById(R.id.phone);
        mContent.addTextChangedListener(new TextWatcher() {
            private CharSequence text;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                text = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Read after the edit, so the cursor sits just after the inserted text.
                selectionStart = mContent.getSelectionStart();
                selectionEnd = mContent.getSelectionEnd();
                // text is checked after each edit; past 200 characters, the extra characters
                // before the cursor are removed and the text is set back. For example, typing a 201st
                // character at the end with the cursor at 201 deletes range 200..201, which leaves
                // 200 characters.
                if (text.length() > 200) {
                    ToastUtils.getInstance().showToast(mActivity, "最多只能输入200个字符");
                    // Example of a paste: five characters pasted at the end of 198 gives 203
                    // characters, so excess = 3 and the cursor is at 203. The code deletes
                    // 200..203.
                    int excess = text.length() - 200;
                    s.delete(selectionStart - excess, selectionEnd);
                    // setText 会再次回调本方法并改写 selectionStart，先保存
                    int tempSelection = selectionStart;
                    // setText fires this watcher again, but the text is now 200 characters, so the
                    // nested call trims nothing.
                    mContent.setText(s);
                    mContent.setSelection(tempSelection);
                }
            }
        });

        // The id is only needed at send time, so reading it last in setup is enough.
        onParseIntent();
    }

    private void onParseIntent() {
        Bundle args = getArguments();
        if (args != null) {
            id = args.getString(ID);
        }
    }

    @Override
    public void updateImages() {
        if (myGridViewAdaper.getImageItems().size() > 0) {
            iv_add.setVisibility(View.GONE);
            gridView_dynamic_photo.setVisibility(View.VISIBLE);
        } else {
            iv_add.setVisibility(View.VISIBLE);
            gridView_dynamic_photo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The add button opens the photo/video menu; a tap on the video tile plays the chosen
        // video.
        switch (view.getId()) {
            case R.id.iv_add:
                addPhotosVideo();
                break;
            case R.id.rl_video:
                playVideo(mActivity, iv_video_cover, cover_filename, filename);
                break;
        }
    }

    /**
     * Counts text, a complete video (both names non-empty) or any picked image as unsaved input;
     * the phone field is not counted. With input, the host closes only after the user confirms;
     * without it, the host closes at once.
     */
    public void back(final boolean isOnBackPressed) {
        boolean hasInput = !mContent.getText().toString().isEmpty();
        if (cover_filename != null && filename != null && !cover_filename.isEmpty() && !filename.isEmpty()) {
            hasInput = true;
        }
        // Built only to test whether any image is picked: it is non-empty exactly when the list
        // has at least one item.
        String path = "";
        for (int i = 0; i < myGridViewAdaper.getImageItems().size(); i++) {
            path += myGridViewAdaper.getImageItems().get(i).path + ",";
        }
        if (!path.isEmpty()) {
            hasInput = true;
        }

        if (hasInput) {
            PopConfirmView.getInstance()
                    .setText("确定放弃所编辑的内容？")
                    .setYesClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            close(isOnBackPressed);
                        }
                    })
                    .show(mActivity);
        } else {
            close(isOnBackPressed);
        }
    }

    private void close(boolean isOnBackPressed) {
        // Hosts differ: WorkOrderQuestionActivity gets the back-press flag,
        // WorkOrderDetailsActivity just hides its reply panel, and any other host does nothing.
        if (mActivity instanceof WorkOrderQuestionActivity) {
            ((WorkOrderQuestionActivity) mActivity).close(isOnBackPressed);
        } else if (mActivity instanceof WorkOrderDetailsActivity) {
            ((WorkOrderDetailsActivity) mActivity).hideReplyFragment();
        }
    }

    /**************************************************************************************/
    /*  视频选择                                                                      */
    /**************************************************************************************/
    private View rl_video;
    private ImageView iv_video_cover;
    private TextView tv_video_length;

    /**
     * Divided by 1000 before display and sent unchanged as video_length; it is 0 when no video is
     * held.
     */
    private int length;
    /**
     * Set together from the cover screen's result (request 111); send() treats both non-null and
     * non-empty as "a video is attached".
     */
    private String filename, cover_filename;// 视频文件名
    private void playVideo(Context mContext, ImageView iv_video_cover, String cover_filename, String filename) {
        VideoPlayer.playVideo(mContext, iv_video_cover, cover_filename, filename);
    }

    /**************************************************************************************/
    /*  图片选择                                                                      */
    /**************************************************************************************/
    private View iv_add;
    private WorkOrderAddPhotoListAdapter myGridViewAdaper;
    private NoScrollGridView gridView_dynamic_photo;
    public AndroidImagePicker.OnImagePickCompleteListener listener;

    private void addPhotosVideo() {
        // Two-entry menu: photos go through the image picker, and video goes through the recorder
        // and then the cover screen.
        PopMenuView.getInstance()
                .addMenu("添加照片", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pickPhotos();
                    }
                })
                .addMenu("添加视频", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        uploadVideo();
                    }
                })
                .show(mActivity);
    }

    private void pickPhotos() {
        // 9 is passed as the selection count to AppHelper.pickPhotos.
        int selectedSize = 9;
        AppHelper.pickPhotos(mActivity, selectedSize, true, false, listener);
    }

    /**
     * 开始录像发布视频
     */
    public void uploadVideo() {
        try {
            // The temporary .mp4 in the video cache directory becomes the recorder's output path.
            // Request code 110 routes its result to the first branch of onActivityResult. If the
            // file cannot be created, only the stack trace is printed and no recorder starts.
            File file = File.createTempFile("recording", ".mp4", new File(AppHelper.getLBVideoCachePathDir()));
            BeautyCaptureVideoActivity.start(mActivity, file.getAbsolutePath(), 110, "dynamic");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void send() {
        // A video takes priority over photos when both exist. If either name is null or empty, the
        // send goes down the photo path with text and images only.
        if (cover_filename != null && filename != null) {
            if (!cover_filename.isEmpty() && !filename.isEmpty()) {
                sendVideo();
                return;
            }
        }
        sendPhoto();
    }

    /**
     * Posts the video names as the cover screen returned them, with no upload step here. Title and
     * contact are added only when their fields are non-empty.
     */
    private void sendVideo() {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(mContent.getText().toString())) {
            params.put("title", mContent.getText().toString());
        }
        if (cover_filename != null && filename != null && !cover_filename.isEmpty() && !filename.isEmpty()) {
            params.put("video_cover", cover_filename);
            params.put("video_url", filename);
            params.put("video_length", String.valueOf(length));
        }
        if (params.isEmpty()) {
            ToastUtils.getInstance().showToast(mActivity, "视频或文字不能都为空");
            return;
        }
        // Added after the emptiness check, so a contact string alone never counts as content.
        if (!TextUtils.isEmpty(mPhone.getText().toString())) {
            params.put("contact_content", mPhone.getText().toString());
        }
        String url = "";
        // An empty id creates a ticket; otherwise "&id=<id>" is passed to the reply endpoint
        // builder.
        if (TextUtils.isEmpty(id)) {
            url = ApiUtils.getApiTicketCreate();
        } else {
            url = ApiUtils.getApiTicketReply("&id=" + id);
        }
        NormalPostRequest mReq = new NormalPostRequest(
                url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            PopLoading.getInstance().hide(mActivity);
                            // When showErrorCode reports an error for the response, the handler
                            // returns here and the host is left open, so the user can retry.
                            if (MySingleton.showErrorCode(mActivity, response)) {
                                return;
                            }
                            ToastUtils.getInstance().showToast(MyApplication.applicationContext, "提交成功");
                            DynamicFragment.backToMenu1 = true;
                            // WorkOrderQuestionActivity is finished with RESULT_OK, while
                            // WorkOrderDetailsActivity is told through replyOk.
                            if (mActivity instanceof WorkOrderQuestionActivity) {
                                mActivity.setResult(Activity.RESULT_OK);
                                mActivity.finish();
                            } else if (mActivity instanceof WorkOrderDetailsActivity) {
                                ((WorkOrderDetailsActivity) mActivity).replyOk();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        PopLoading.getInstance().hide(mActivity);
                    }
                },
                params);
        // 5000ms initial timeout, 3 retries, backoff multiplier 1.0, so the attempts wait 5, 10, 20
        // and 40s. That is up to 4 attempts, about 75s, before the error listener hides the loading popup.
        mReq.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(mReq);
    }

    private void sendPhoto() {
        // Blocks a second tap while images are still uploading. This flag is only set on the photo
        // path.
        if (isSending) {
            ToastUtils.getInstance().showToast(mActivity, "正在上传文件，不可重复操作");
            return;
        }
        Map<String, String> params = new HashMap<>();
        String content = mContent.getText().toString();
        if (!content.isEmpty()) {
            params.put("title", content);
        }
        List<ImageItem> imageItems = myGridViewAdaper.getImageItems();
        String path = "";
        // Local paths are joined with a trailing comma, e.g. a.jpg and b.jpg give "a.jpg,b.jpg,".
        // When photos exist, this map only serves the emptiness check; the request actually sent
        // is rebuilt from the uploaded names.
        for (int i = 0; i < imageItems.size(); i++) {
            path += imageItems.get(i).path + ",";
        }
        String msg = "正在提交";
        boolean needUpload = false;
        if (!path.isEmpty()) {
            params.put("photos", path);
            needUpload = true;
            msg = "正在上传图片";
        }
        // Empty text and no images: a toast is shown, nothing is sent, and no loading popup has
        // been opened yet.
        if (params.isEmpty()) {
            ToastUtils.getInstance().showToast(mActivity, "图片或文字不能都为空");
            return;
        }
        if (!TextUtils.isEmpty(mPhone.getText().toString())) {
            params.put("contact_content", mPhone.getText().toString());
        }
        // Shown before either branch; the upload failure, an empty upload result, and the post's
        // response and error listeners all hide it.
        PopLoading.getInstance().setText(msg).show(mActivity);
        if (needUpload) {
            isSending = true;
            // The whole image list goes to one upload task; onSuccess receives the uploaded file
            // records.
            UploadTaskManager.getInstance().addTask(new UploadFileTask2(imageItems), new IUploadCallback() {
                @Override
                public void onSuccess(int taskIndex, ArrayList<UploadFile> uploadFiles) {
                    // Cleared first in both callbacks, so the user can tap send again after a
                    // failed or empty upload.
                    isSending = false;
                    if (uploadFiles == null || uploadFiles.isEmpty()) {
                        PopLoading.getInstance().hide(mActivity);
                        ToastUtils.getInstance().showToast(mActivity, "上传文件失败");
                    } else {
                        // Rebuilt from the fields as they stand when the upload finishes, so text
                        // edited during the upload is included. Photos are now the server-side
                        // names from getFile_name, joined with commas.
                        Map<String, String> params = new HashMap<>();
                        String content = mContent.getText().toString();
                        if (!content.isEmpty()) {
                            params.put("title", content);
                        }
                        String path = "";
                        for (UploadFile item : uploadFiles) {
                            path += item.getFile_name() + ",";
                        }
                        if (!path.isEmpty()) {
                            params.put("photos", path);
                        }
                        if (params.isEmpty()) {
                            ToastUtils.getInstance().showToast(mActivity, "图片或文字不能都为空");
                            return;
                        }
                        if (!TextUtils.isEmpty(mPhone.getText().toString())) {
                            params.put("contact_content", mPhone.getText().toString());
                        }
                        post(params);
                    }
                }

                @Override
                public void onFailure(int taskIndex, int statusCode, int errorCode) {
                    isSending = false;
                    PopLoading.getInstance().hide(mActivity);
                    ToastUtils.getInstance().showToast(mActivity, "未知错误，保存失败");
                }
            });
        } else {
            // Without images there is nothing to upload, so the text and contact are posted
            // directly.
            post(params);
        }
    }

    /**
     * Shares its endpoint choice, response handling and retry settings with sendVideo, but takes
     * parameters that were already built, from either the upload callback or sendPhoto.
     */
    private void post(Map<String, String> params) {
        String url = "";
        if (TextUtils.isEmpty(id)) {
            url = ApiUtils.getApiTicketCreate();
        } else {
            url = ApiUtils.getApiTicketReply("&id=" + id);
        }
        NormalPostRequest mReq = new NormalPostRequest(
                url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            PopLoading.getInstance().hide(mActivity);
                            if (MySingleton.showErrorCode(mActivity, response)) {
                                return;
                            }
                            ToastUtils.getInstance().showToast(MyApplication.applicationContext, "提交成功");
                            DynamicFragment.backToMenu1 = true;
                            if (mActivity instanceof WorkOrderQuestionActivity) {
                                mActivity.setResult(Activity.RESULT_OK);
                                mActivity.finish();
                            } else if (mActivity instanceof WorkOrderDetailsActivity) {
                                ((WorkOrderDetailsActivity) mActivity).replyOk();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        PopLoading.getInstance().hide(mActivity);
                    }
                },
                params);
        mReq.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(mReq);
    }

    @Override
    public boolean getIsSending() {
        return isSending;
    }

    @Override
    public AndroidImagePicker.OnImagePickCompleteListener getListener() {
        return listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 110) {
                if (data != null && data.getExtras() != null) {
                    if (data.getExtras().getString("local_path") != null) {
                        checkFile(data.getExtras().getString("local_path"));
                    } else {
                        Intent intent = new Intent(mActivity, VideoSetCoverActivity.class);
                        intent.putExtra("EXTRA_DATA_FROM", "dynamic");
                        intent.putExtra("path", data.getExtras().getString("path"));
                        startActivityForResult(intent, 111);
                    }
                }
            } else if (requestCode == 111) {
                if (data != null && data.getExtras() != null) {
                    cover_filename = data.getStringExtra("cover_filename");
                    filename = data.getStringExtra("filename");
                    // The long extra is cast to int, and a missing extra gives 0. For example,
                    // 65000 is shown as getTimeStr2(65).
                    length = (int) data.getLongExtra("length", 0);

                    Log.e(TAG, "onActivityResult: "
                            +"\n cover_filename " + cover_filename
                            +" \n filename " + filename
                            +" \n length " + length);

                    iv_add.setVisibility(View.GONE);
                    rl_video.setVisibility(View.VISIBLE);
                    OtherUtils.displayImage(mActivity, cover_filename, iv_video_cover);
                    tv_video_length.setText(length > 0 ? OtherUtils.getTimeStr2(length / 1000) : "00:00");
                }
            }
        }
    }

    /**
     * 检查本地视频文件，存在则进入封面设置
     */
    private void checkFile(final String path) {
        // If the file is missing, a long toast is shown and the path logged; the cover screen is
        // not opened and the video state is unchanged.
        if (!new File(path).exists()) {
            ToastUtils.getInstance().showToast(mActivity, "文件不存在或已被损坏", Toast.LENGTH_LONG).show();
            Log.e("UploadTask1", "file:" + path + "not exists!");
            return;
        }
        Intent intent = new Intent(mActivity, VideoSetCoverActivity.class);
        intent.putExtra("EXTRA_DATA_FROM", "dynamic");
        intent.putExtra("local_path", path);
        // Uses the same request code 111 as the path branch, so both routes land in the same
        // result handling.
        startActivityForResult(intent, 111);
    }
}
