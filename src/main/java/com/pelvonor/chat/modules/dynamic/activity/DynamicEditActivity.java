/*
 * Composes and publishes a new dynamic made of text plus either photos or a single video.
 * onParseIntent fills mList from the ImagePicker singleton, initView builds the text box and zone
 * grid and starts the zone request, and setData binds the media grid and restores a kept draft.
 * onClick sends a lone VideoItem through sendVideo, which posts file names already uploaded by the
 * cover step; anything else goes through sendPhoto, which uploads the files first and then calls
 * post. Both end in a create request that sets RESULT_OK and finishes, while leaving with unsent
 * text goes through exit so the draft can be kept.
 */
package com.pelvonor.chat.modules.dynamic.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pizidea.imagepicker.bean.ImageItem;
import com.pizidea.imagepicker.bean.VideoItem;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.DynamicEditZoneList;
import com.pelvonor.chat.modules.dynamic.adapter.DynamicEditAdapter;
import com.pelvonor.chat.modules.dynamic.adapter.DynamicEditJoinZoneAdapter;
import com.pelvonor.chat.modules.imagepicker.ImagePicker;
import com.pelvonor.chat.modules.imagepicker.filter.model.ImageModel;
import com.pelvonor.chat.modules.imagepicker.filter.model.VideoModel;
import com.pelvonor.chat.modules.me.VideoSetCoverActivity;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DynamicEditActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView, mZoneRecyclerView;
    /**
     * Media to publish, in picker order, holding ImageItem and VideoItem entries; onClick and
     * onActivityResult treat a video as the first element.
     */
    private ArrayList<ImageItem> mList = new ArrayList<ImageItem>();
    private EditText edit_text;
    /**
     * Set from the HAS_IMG extra; it decides whether the media grid is shown and which
     * empty-content hint sendPhoto gives.
     */
    private boolean mHasImg;
    public static final String HAS_IMG = "has_img";
    /**
     * Static so a kept draft survives this activity and is restored by setData on the next open.
     * It is cleared on discard, on an empty cancel or back, and after a successful post through
     * post() or sendVideo().
     */
    public static String lastEditContent = "";
    /**
     * Request code shared by callers that start this screen for result and by the cover step this
     * screen starts in onParseIntent.
     */
    public static int REQUEST_CODE = 103;
    private DynamicEditJoinZoneAdapter mDynamicEditJoinZoneAdapter;
    /**
     * True only while an upload from sendPhoto is in flight; both upload callbacks clear it, and
     * it stops a second tap from starting another upload.
     */
    public boolean isSending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_edit);
        // Order matters: onParseIntent fills mList and mHasImg before initView reads mHasImg, and
        // setData binds the grid to the filled list last.
        onParseIntent();
        initView();
        setData();
    }

    private void onParseIntent() {
        Intent intent = getIntent();

        // Without HAS_IMG the screen is text only and mList stays empty.
        mHasImg = intent.getBooleanExtra(HAS_IMG, false);
        if (mHasImg) {
            ImagePicker imagePicker = ImagePicker.getInstance();
            // A current photo model takes precedence: only that one image is used and the picker's
            // model list is ignored.
            if (imagePicker.getCurrentPhotoImageModel() != null) {
                String filterPath = imagePicker.getCurrentPhotoImageModel().getFilterPath();
                // Each item's name is derived by UploadFileTask2.getFileName from the filtered
                // path.
                String name = UploadFileTask2.getFileName("user", filterPath);
                ImageItem imageItem = new ImageItem(filterPath, name, 0);
                mList.add(imageItem);
            } else {
                List<ImageModel> list = imagePicker.getImageModels();
                for (ImageModel model : list) {
                    String filterPath = model.getFilterPath();
                    String name = UploadFileTask2.getFileName("user", filterPath);
                    if (model instanceof VideoModel) {

                        VideoItem videoItem = new VideoItem(filterPath, name, 0, ((VideoModel) model).getDuration());
                        // Cover and file names come from intent extras when the caller already ran
                        // the cover step; otherwise they stay null.
                        videoItem.setCover_filename(intent.getStringExtra("cover_filename"));
                        videoItem.setFilename(intent.getStringExtra("filename"));
                        mList.add(videoItem);
                        if (videoItem.getFilename() == null) { // the cover step uploads the video and its cover
                            // With no file name passed in, the cover screen is opened and its
                            // result is applied in onActivityResult.
                            startActivityForResult(new Intent(this, VideoSetCoverActivity.class).putExtra("local_path", filterPath)
                                    .putExtra(VideoSetCoverActivity.EXTRA_DATA_FROM, "dynamic"), REQUEST_CODE);
                        }
                    } else {
                        ImageItem imageItem = new ImageItem(filterPath, name, 0);
                        mList.add(imageItem);
                    }
                }
            }
        }
    }

    private void initView() {
        findViewById(R.id.action_bar_cancel).setOnClickListener(this);
        findViewById(R.id.right_button_text_view).setOnClickListener(this);
        mZoneRecyclerView = (RecyclerView) findViewById(R.id.zone_recycle);
        edit_text = (EditText) findViewById(R.id.edit_text);
        // Caps the text at 250 characters, reading the length from the sequence captured in
        // beforeTextChanged.
        edit_text.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = edit_text.getSelectionStart();
                selectionEnd = edit_text.getSelectionEnd();
                // Example: typing a 251st character at the end leaves the cursor at 251, so the
                // range 250 to 251 is deleted and 250 characters remain, after a toast.
                if (temp.length() > 250) {
                    ToastUtils.getInstance().showToast(DynamicEditActivity.this, "最多只能输入250个字符");
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    // The delete and this setText both re-enter the watcher; with the length back
                    // at 250 the nested calls do nothing.
                    edit_text.setText(s);
                    edit_text.setSelection(tempSelection);
                }
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.image_grid_view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // The media grid is shown only when the caller passed HAS_IMG.
        mRecyclerView.setVisibility(mHasImg ? View.VISIBLE : View.GONE);
        // Both grids use three columns; the zone grid also has change animations turned off, so
        // items updated in place are redrawn without a cross-fade.
        mZoneRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mDynamicEditJoinZoneAdapter = new DynamicEditJoinZoneAdapter(this);
        ((SimpleItemAnimator) mZoneRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mZoneRecyclerView.setAdapter(mDynamicEditJoinZoneAdapter);
        mZoneRecyclerView.setHasFixedSize(true);
        mZoneRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Each zone cell gets 8 dp on both sides and 16 dp below; the pixel values are
            // computed once, when the decoration is created.
            int padding = ScreenUtil.dip2px(8);
            int paddingBottom = ScreenUtil.dip2px(16);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(padding, 0, padding, paddingBottom);
            }
        });
        // The zone request starts here, before setData, so it runs while the rest of the screen is
        // still being bound.
        initData();
    }

    private void setData() {
        DynamicEditAdapter dynamicEditAdapter = new DynamicEditAdapter(this, mList);
        mRecyclerView.setAdapter(dynamicEditAdapter);
        if (!TextUtils.isEmpty(lastEditContent)) {
            edit_text.setText(lastEditContent);
            // A restored draft puts the cursor at its end so typing continues after it.
            edit_text.setSelection(edit_text.getText().length());
        }
    }

    private void initData() {
        // Loads the list shown in the zone grid; the zone picked there later supplies zone_id in
        // the create request. A network error is ignored and leaves the grid empty.
        String url = ApiUtils.getApiUserInfo("dynamic_zone_list");
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The body is parsed with fastjson only when showErrorCode returns false.
                    if (!MySingleton.showErrorCode(DynamicEditActivity.this, response)) {
                        DynamicEditZoneList joinZone = JSON.parseObject(response.toString(), DynamicEditZoneList.class);
                        // A null or empty list leaves the adapter untouched.
                        if (joinZone != null && joinZone.getDynamic_zone_list() != null && !joinZone.getDynamic_zone_list().isEmpty()) {
                            mDynamicEditJoinZoneAdapter.addAll(joinZone.getDynamic_zone_list());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // 5 s timeout and up to 3 retries. The backoff multiplier of 1 doubles the timeout each
        // try: 5, 10, 20, 40 s.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the text is checked: with an empty text box the screen closes without the keep
        // dialog, even when media was picked.
        if (id == R.id.action_bar_cancel) {
            if (TextUtils.isEmpty(edit_text.getText().toString())) {
                lastEditContent = "";
                finish();
            } else {
                exit();
            }
        } else if (id == R.id.right_button_text_view) {

            // A single VideoItem is published as a video; every other list, including an empty
            // one, goes through sendPhoto.
            if (mList.size() == 1 && mList.get(0) instanceof VideoItem) { //发送视频
                sendVideo(((VideoItem) mList.get(0)));
            } else {
                sendPhoto();
            }
        }
    }

    private void sendPhoto() {
        // The guard covers only the upload stage; a post without files never sets isSending.
        if (isSending) {
            ToastUtils.getInstance().showToast(this, "正在上传文件，不可重复操作");
            return;
        }
        Map<String, String> map = new HashMap<>();
        String content = edit_text.getText().toString();
        if (!content.isEmpty()) {
            map.put("content", content);
        }
        String photos = "";
        int photoCount = 0;
        int size = mList.size();
        // Paths are joined with a trailing "|", e.g. a.jpg and b.jpg give "a.jpg|b.jpg|". These
        // local paths only choose the message and feed the empty check; after an upload the field
        // is rebuilt from server file names.
        for (int i = 0; i < size; i++) {
            ImageItem item = mList.get(i);
            photos += item.path + "|";
            photoCount++;
        }
        int count = photoCount;
        String message = "";
        if (!photos.isEmpty()) {
            map.put("photos", photos);
            message = "正在上传图片";
        } else {
            message = "正在发布";
        }
        // With neither text nor media the post is refused; the hint mentions images only when the
        // screen was opened with HAS_IMG.
        if (map.isEmpty()) {
            ToastUtils.getInstance().showToast(DynamicEditActivity.this, mHasImg ? "图片或文字不能都为空" : "文字不能为空");
            return;
        }
        // zone_id is added after the empty check, so a selected zone alone does not count as
        // content.
        if (mDynamicEditJoinZoneAdapter != null && mDynamicEditJoinZoneAdapter.getZoneId() != null) {
            map.put("zone_id", mDynamicEditJoinZoneAdapter.getZoneId());
        }
        // The loading view stays up through the upload and the create request; post and the
        // failure branches below hide it.
        PopLoading.getInstance().setText(message).show(DynamicEditActivity.this);
        if (count != 0) {
            isSending = true;
            // The upload runs through UploadTaskManager, and its callbacks then build the real
            // create request.
            UploadFileTask2 task = new UploadFileTask2(mList);
            UploadTaskManager.getInstance().addTask(task, new IUploadCallback() {
                @Override
                public void onSuccess(int userId, ArrayList<UploadFile> files) {
                    isSending = false;
                    if (files != null && !files.isEmpty()) {
                        // The map is rebuilt because the create request needs the uploaded file
                        // names, not the local paths gathered above; the text is read again at
                        // this point.
                        Map<String, String> map = new HashMap<>();
                        String content = edit_text.getText().toString();
                        if (!content.isEmpty()) {
                            map.put("content", content);
                        }
                        String photos = "";
                        for (UploadFile file : files) {
                            photos += file.getFile_name() + "|";
                        }
                        if (!photos.isEmpty()) {
                            map.put("photos", photos);
                        }
                        if (map.isEmpty()) {
                            ToastUtils.getInstance().showToast(DynamicEditActivity.this, mHasImg ? "图片或文字不能都为空" : "文字不能为空");
                            return;
                        }
                        if (mDynamicEditJoinZoneAdapter != null && mDynamicEditJoinZoneAdapter.getZoneId() != null) {
                            map.put("zone_id", mDynamicEditJoinZoneAdapter.getZoneId());
                        }
                        post(map);
                    } else {
                        PopLoading.getInstance().hide(DynamicEditActivity.this);
                        ToastUtils.getInstance().showToast(DynamicEditActivity.this, "上传文件失败");
                    }
                }

                @Override
                public void onFailure(int userId, int errorCode, int errorState) {
                    isSending = false;
                    PopLoading.getInstance().hide(DynamicEditActivity.this);
                    ToastUtils.getInstance().showToast(DynamicEditActivity.this, "未知错误，保存失败");
                }
            });

        } else {
            // Text-only posts skip the upload and go straight to the create request.
            post(map);
        }
    }

    private void sendVideo(VideoItem item) {
        Map<String, String> map = new HashMap<>();
        String content = edit_text.getText().toString();
        if (!content.isEmpty()) {
            map.put("content", content);
        }
        // Video fields are sent only when both the cover and video file names are non-empty, as
        // the cover step leaves them; otherwise the post carries the text alone.
        if (item != null && item.getCover_filename() != null && item.getFilename() != null
                && !item.getCover_filename().isEmpty() && !item.getFilename().isEmpty()) {
            map.put("video_cover", item.getCover_filename());
            map.put("video_url", item.getFilename());
            // The duration comes from the picker's VideoModel via the VideoItem built in
            // onParseIntent.
            map.put("video_length", String.valueOf(item.getDuration()));
        }
        if (map.isEmpty()) {
            ToastUtils.getInstance().showToast(DynamicEditActivity.this, "视频或文字不能都为空");
            return;
        }
        // As in sendPhoto, the zone is added after the empty check and does not count as content.
        if (mDynamicEditJoinZoneAdapter != null && mDynamicEditJoinZoneAdapter.getZoneId() != null) {
            map.put("zone_id", mDynamicEditJoinZoneAdapter.getZoneId());
        }
        String url = ApiUtils.getApiDynamicCreate();
        NormalPostRequest request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(DynamicEditActivity.this);
                    if (!MySingleton.showErrorCode(DynamicEditActivity.this, response)) {
                        // The toast uses the application context because the activity finishes
                        // right after.
                        ToastUtils.getInstance().showToast(MyApplication.applicationContext, "发布成功");
                        lastEditContent = "";
                        // RESULT_OK reaches the caller that started this screen for result;
                        // DynamicActivity forwards it to its fragment.
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(DynamicEditActivity.this);
            }
        }, map);
        // Zero retries, as in post(): a timed-out create is not resent.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Sends an already complete field map to the create endpoint; both paths out of sendPhoto end
     * here.
     */
    private void post(Map<String, String> map) {
        String url = ApiUtils.getApiDynamicCreate();
        NormalPostRequest request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(DynamicEditActivity.this);
                    // On an error response showErrorCode reports it, and the screen stays open
                    // with the text intact.
                    if (!MySingleton.showErrorCode(DynamicEditActivity.this, response)) {
                        ToastUtils.getInstance().showToast(MyApplication.applicationContext, "分享成功");
                        lastEditContent = "";
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only hides the loading view; the screen stays open so the user
                // can send again.
                PopLoading.getInstance().hide(DynamicEditActivity.this);
            }
        }, map);
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from the cover step copies the uploaded cover and video names onto the
        // first item, where sendVideo later checks them.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && mList.get(0) instanceof VideoItem) {
            ((VideoItem) mList.get(0)).setCover_filename(data.getStringExtra("cover_filename"));
            ((VideoItem) mList.get(0)).setFilename(data.getStringExtra("filename"));
        } else if (requestCode == REQUEST_CODE && mList.get(0) instanceof VideoItem) { // a cancelled cover step drops the video
            mList.clear();
            // The media grid is refreshed so the dropped video disappears.
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Back follows the same rule as the cancel button: only non-empty text brings up the keep
        // dialog.
        if (TextUtils.isEmpty(edit_text.getText().toString())) {
            lastEditContent = "";
            super.onBackPressed();
        } else {
            exit();
        }
    }

    /**
     * Asks whether to keep the draft. Only the text is kept, in lastEditContent for setData to
     * restore; picked media is not stored, and either answer closes the screen.
     */
    private void exit() {
        PopConfirmView.getInstance()
                .setTitle("退出")
                .setText("你是否要保留此次编辑?")
                .setYesText("保留")
                .setYesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lastEditContent = edit_text.getText().toString();
                        finish();
                    }
                })
                .setNoText("不保留")
                .setOnNoClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lastEditContent = "";
                        finish();
                    }
                })
                .show(DynamicEditActivity.this);
    }
}
