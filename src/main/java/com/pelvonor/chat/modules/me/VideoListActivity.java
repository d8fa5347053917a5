/*
 * Hosts a VideoListFragment of the type passed in the intent and handles its upload results. The
 * upload button shows only when no uid is passed or the uid is the logged-in user's, and it calls
 * the fragment's uploadVideo. onActivityResult handles the results. A VIDEO_RECORDER result with a
 * local path is checked against the server before the cover screen opens, while a plain path goes
 * straight to the cover screen. A completed cover step makes the fragment reload its list.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;

import java.io.File;

public class VideoListActivity extends BaseActivity implements View.OnClickListener {

    public static final int VIDEO_RECORDER = 110;
    public static final int SET_COVER_REQ_CODE = 111;
    private VideoListFragment fragment = new VideoListFragment();
    /**
     * It is 0 when the intent has no uid. Both 0 and the logged-in user's id are treated as
     * viewing one's own list.
     */
    private int uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_video_list_activity);
        uid = getIntent().getIntExtra("uid", 0);
        initView();
        // After recreation, the restored fragment is reused and given the type again, so two
        // fragments never stack in the container. In that case the field's initial instance is
        // dropped.
        VideoListFragment restored = (VideoListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (restored != null) {
            fragment = restored.setType(getIntent().getStringExtra("type"));
        } else {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, fragment.setType(getIntent().getStringExtra("type")));
            fragmentTransaction.commitAllowingStateLoss();
        }
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText("视频");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtnTxt).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.topBarRightBtnTxt)).setText("上传");
        // Ownership decides the look: one's own list gets the upload button and windowBackground,
        // while another user's list gets black3 and no button.
        findViewById(R.id.topBarRightBtn).setVisibility(uid == 0 || uid == PreferenceManager.getInstance().getUserId() ? View.VISIBLE : View.GONE);
        findViewById(R.id.layout).setBackgroundColor(getResources().getColor(uid == 0 || uid == PreferenceManager.getInstance().getUserId() ? R.color.windowBackground : R.color.black3));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.topBarRightBtn:
                if (fragment != null) {
                    fragment.uploadVideo();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == VIDEO_RECORDER) {
                // A local_path extra means a file on the device that must pass checkFile first.
                // Otherwise the path extra goes straight to VideoSetCoverActivity.
                if (data.getExtras().getString("local_path") != null) {
                    checkFile(data.getExtras().getString("local_path"));
                } else {
                    Intent intent = new Intent(VideoListActivity.this, VideoSetCoverActivity.class);
                    intent.putExtra("path", data.getExtras().getString("path"));
                    startActivityForResult(intent, SET_COVER_REQ_CODE);
                }
            } else if (requestCode == SET_COVER_REQ_CODE) {
                // Returning from the cover screen with RESULT_OK reloads the fragment's list so
                // the new video appears.
                fragment.initData();
            }
        }
    }

    /**
     * Checks that the file exists locally, then asks the server whether the name UploadFileTask2
     * builds for it under "user" is already stored.
     */
    private void checkFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            ToastUtils.getInstance().showToast(VideoListActivity.this, "文件不存在或已被损坏", Toast.LENGTH_LONG).show();
            Log.e("UploadTask1", "file:" + filePath + "not exists!");
            return;
        }
        String url = ApiUtils.getApiFileCheck("&path=" + UploadFileTask2.getFileName("user", filePath));
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, object -> {
            if (!MySingleton.showErrorCode(VideoListActivity.this, object)) {
                if (object.has("exist")) {
                    // exist == 0 means the file has not been uploaded yet, so the cover screen
                    // opens with the local path. Any other value shows the duplicate-upload toast,
                    // and a response without exist does nothing.
                    if (object.optInt("exist") == 0) {
                        Intent intent = new Intent(VideoListActivity.this, VideoSetCoverActivity.class);
                        intent.putExtra("local_path", filePath);
                        startActivityForResult(intent, SET_COVER_REQ_CODE);
                    } else {
                        ToastUtils.getInstance().showToast(VideoListActivity.this, "已经上传过了，请勿重复上传");
                    }
                }
            }
        }, error -> {
            MySingleton.showVolleyError(VideoListActivity.this, error);
        });
        // 5000 ms timeout, up to 3 retries, default backoff multiplier.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }
}
