/*
 * Collects a written reason and optional photos to report a target given by type, type_id and
 * to_uid, then submits the report to the user-report API. When the photo adapter holds more than
 * one item, the photos are first uploaded through UploadTaskManager and the returned file names go
 * into a pics parameter; otherwise the report is sent at once. The isSending flag stops a second
 * upload from starting while one is running. A loading popup covers each network step, and the
 * activity finishes when the reply has status "ok".
 */
package com.pelvonor.chat.modules.me;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.me.adapter.ReportAdapter;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class ReportActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bundle keys that intentToReport writes and getIntentContent reads back; both sides must use
     * these same constants.
     */
    public static final String REPORT_TYPE = "REPORT_TYPR";
    public static final String REPORT_TYPE_ID = "REPORT_TYPR_ID";
    public static final String REPORT_TO_UID = "REPORT_TO_UID";
    public static final String REPORT_SHOW_CAMREA = "REPORT_SHOW_CAMREA";

    private ImageView mIvBack;
    private TextView mTvCommit;
    private EditText mEditText;
    private RecyclerView mRecyclerView;
    private ReportAdapter reportPhotoListAdaper;

    private String type;
    private long type_id;
    private String to_uid;
    private boolean isSending = false;
    private boolean isShowCamera = true;

    /**
     * Same as the five-argument form with isShowCamera set to true.
     */
    public static void intentToReport(Context context, String type, long type_id, String to_uid) {
        intentToReport(context, type, type_id, to_uid, true);
    }

    /**
     * Packs the report target and the camera flag into the extras, then starts this activity from
     * the given context.
     */
    public static void intentToReport(Context context, String type, long type_id, String to_uid, boolean isShowCamera) {
        Intent intent = new Intent();
        intent.setClass(context, ReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(REPORT_TYPE, type);
        bundle.putLong(REPORT_TYPE_ID, type_id);
        bundle.putString(REPORT_TO_UID, to_uid);
        bundle.putBoolean(REPORT_SHOW_CAMREA, isShowCamera);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // Must run before initView, because initView passes isShowCamera into the ReportAdapter
        // constructor.
        getIntentContent();
        initView();
    }

    public void initView() {
        mIvBack = findViewById(R.id.report_back);
        mTvCommit = findViewById(R.id.report_commit);
        mEditText = findViewById(R.id.report_edit);
        mRecyclerView = findViewById(R.id.report_recycleview);
        mIvBack.setOnClickListener(this);
        mTvCommit.setOnClickListener(this);
        isSending = false;
        reportPhotoListAdaper = new ReportAdapter(this, isShowCamera);
        // The photo list is laid out as a grid three items wide.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.setAdapter(reportPhotoListAdaper);
    }

    public void getIntentContent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Missing keys fall back to an empty string, -1 for type_id and true for the
                // camera flag. With no extras at all, the fields keep their declared values: type
                // and to_uid null, type_id 0.
                type = bundle.getString(REPORT_TYPE, "");
                type_id = bundle.getLong(REPORT_TYPE_ID, -1);
                to_uid = bundle.getString(REPORT_TO_UID, "");
                isShowCamera = bundle.getBoolean(REPORT_SHOW_CAMREA, true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.report_back:
                // Finishes the activity and then hides the soft keyboard, using the window of the
                // edit text.
                this.finish();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                }
                break;
            case R.id.report_commit:
                send(this);
                break;
        }
    }

    private void send(Context context) {
        String content = mEditText.getText().toString().trim();
        // The text is trimmed first, so input made only of spaces counts as empty and stops the
        // send with a toast.
        if (content.length() == 0 || content.isEmpty()) {
            ToastUtils.getInstance().showToast(context, "请填写一个举报原因");
            return;
        }
        // A count above 1 takes the upload path. A count of 0 or 1 sends the text alone, with pics
        // null.
        if (reportPhotoListAdaper.getItemCount() > 1) {
            send(context, content);
        } else {
            request(context, content, null);
        }
    }

    /**
     * pics is either null or a ready "&pics=..." fragment that is appended as it is.
     */
    private void request(Context context, String content, String pics) {
        PopLoading.getInstance().setText("处理中").show(context);
        // Parameters are appended to the API URL, each key starting with '&', content encoded. For example,
        // type "user" and type_id 5 give "&type=user&type_id=5&content=...&to_uid=...".
        String params = "&type=" + type + "&type_id=" + type_id + "&content=" + Uri.encode(content) + "&to_uid=" + to_uid;
        if (pics != null) {
            params = params + pics;
        }
        String url = ApiUtils.getApiUserReportCreate(params);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(context);
                    // Only status "ok" counts as success and closes the screen. Otherwise err_msg
                    // is shown if present; if neither key is there, the popup just hides. A JSON
                    // exception is only printed.
                    if (response.has("status") && response.getString("status").equals("ok")) {
                        ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.report_success));
                        finish();
                    } else if (response.has("err_msg") && response.getString("err_msg") != null) {
                        ToastUtils.getInstance().showToast(context, response.getString("err_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only hides the popup and shows no message, so the user can tap
                // commit again.
                PopLoading.getInstance().hide(context);
            }
        });
        // 5 s timeout with no retries.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    /**
     * Uploads the adapter's items with UploadFileTask2 and, on success, calls request with the
     * joined file names.
     */
    private void send(final Context context, final String content) {
        // isSending stays true from here until onSuccess or onFailure resets it.
        if (isSending) {
            ToastUtils.getInstance().showToast(context, "正在上传文件，不可重复操作");
            return;
        }
        isSending = true;
        PopLoading.getInstance().setText("正在发布").show(context);
        UploadTaskManager.getInstance().addTask(new UploadFileTask2(reportPhotoListAdaper.getmDatas()), new IUploadCallback() {
            @Override
            public void onSuccess(int taskId, final ArrayList<UploadFile> files) {
                // The flag is reset before the files are checked, so an empty result also allows a
                // new try.
                isSending = false;
                if (files == null || files.isEmpty()) {
                    PopLoading.getInstance().hide(context);
                    ToastUtils.getInstance().showToast(context, "上传文件失败");
                    return;
                }
                // Each name is followed by a comma, so the files a.jpg and b.jpg give
                // "&pics=a.jpg,b.jpg,". The popup stays up because request shows it again with new
                // text.
                String file_name = "";
                for (UploadFile uploadFile : files) {
                    file_name += uploadFile.getFile_name() + ",";
                }
                request(context, content, "&pics=" + file_name);
            }

            @Override
            public void onFailure(int taskId, int currentRetryCount, int maxRetryCount) {
                isSending = false;
                PopLoading.getInstance().hide(context);
                ToastUtils.getInstance().showToast(context, "未知错误，上传失败");
            }
        });
    }

    /**
     * True from the start of an upload until its callback runs.
     */
    public boolean isSending() {
        return isSending;
    }
}
