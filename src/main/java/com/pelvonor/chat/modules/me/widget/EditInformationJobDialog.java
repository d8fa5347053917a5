/*
 * Bottom sheet that shows jobs in a three-column grid and hands the chosen one back to the caller.
 * The adapter starts with the caller's current job. initData() then fetches the job list from the
 * server and adds it to the adapter. Confirming sends no request: it passes the adapter's getJob()
 * result to the listener and closes, so any saving is up to the caller.
 */
package com.pelvonor.chat.modules.me.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.adapter.EditInformationJobAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

/**
 * 职业填写的dialog
 */
public class EditInformationJobDialog extends Dialog implements View.OnClickListener {
    private RecyclerView mDialogRecyclerView;
    private TextView mDialogCancel;
    private TextView mDialogComfirm;
    private Context mContext;
    private EditInformationJobAdapter mEditInformationJobAdapter;
    private UploadScuessListener mUploadScuessListener;
    /**
     * The caller's current job, given to the adapter when the adapter is created.
     */
    private String mJob;


    public EditInformationJobDialog(Context context, String job, UploadScuessListener uploadScuessListener) {
        super(context, R.style.dialog);
        this.mContext = context;
        this.mJob = job;
        this.mUploadScuessListener = uploadScuessListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // On KitKat and later, the status bar is made translucent, but only when a window exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.dialog_job);
        if (window != null) {//底部弹出，宽度占满
            window.setWindowAnimations(R.style.beautyDialogAnim);
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);
        }
        mDialogCancel = findViewById(R.id.dialog_cancel);
        mDialogComfirm = findViewById(R.id.dialog_confirm);
        mDialogRecyclerView = findViewById(R.id.dialog_recycleview);
        // The grid has three columns.
        mDialogRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        // The adapter must exist before initData() runs, because the response adds items straight
        // into it.
        mEditInformationJobAdapter = new EditInformationJobAdapter(mContext, mJob);
        mDialogRecyclerView.setAdapter(mEditInformationJobAdapter);
        //设置空白处点击消失
        findViewById(R.id.dialog_root).setOnClickListener(this);
        //设置事件监听
        mDialogComfirm.setOnClickListener(this);
        mDialogCancel.setOnClickListener(this);
        // The request starts only after the views, adapter and listeners are ready.
        initData();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_cancel:
                dismiss();
                break;
            case R.id.dialog_confirm:
                // Whatever getJob() returns at this point is passed on. The dialog is dismissed
                // whether or not a listener is set.
                if (mUploadScuessListener != null) {
                    mUploadScuessListener.onScucess(mEditInformationJobAdapter.getJob());
                }
                dismiss();
                break;
            case R.id.dialog_root:
                dismiss();
                break;
        }
    }

    private void initData() {
        // Without a context there is no popup and no request, so the grid keeps only what the
        // adapter was created with.
        if (mContext == null) return;
        PopLoading.getInstance().setText("加载中").show(mContext);
        // The string "job_list" is passed to getApiUserInfo to build the request URL.
        String url = ApiUtils.getApiUserInfo("job_list");
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            PopLoading.getInstance().hide(mContext);
                            // The whole response is parsed as a User with fastjson, and only its
                            // job list is used. A null or empty list leaves the adapter unchanged.
                            User user = JSON.parseObject(response.toString(), User.class);
                            if (user != null && user.getJob_list() != null && user.getJob_list().size() != 0) {
                                mEditInformationJobAdapter.addAll(user.getJob_list());
                            }
                        } catch (Exception e) {
                            // Parse errors are only printed. The loading popup was already hidden
                            // above.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the popup is hidden, and the grid keeps what the adapter
                // already holds.
                PopLoading.getInstance().hide(mContext);
            }
        });
        // The timeout is 5000 ms, and Volley retries up to three times.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    //保存职业之后的callback
    public interface UploadScuessListener {
        /**
         * Receives the adapter's job when confirm is tapped.
         */
        void onScucess(String job);
    }
}
