/*
 * Lets a user choose one room category from a server-provided list and saves the choice for the
 * room. The constructor sets the layout and stores the room id and current tag. onCreate wires the
 * clicks and requests the tag list. The response fills the radio group, with the current tag
 * pre-checked. On confirm, any checked button whose text differs from the current tag sends a
 * set-tags request. The dialog closes at once, and that request's callbacks still show their toast
 * through the stored context afterwards.
 */
package com.pelvonor.chat.modules.chatroom.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.customview.flowlayout.FlowRadioGroupLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomTagListBean;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class RoomClassifyDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "RoomClassifyDialog";

    /**
     * Kept for inflating buttons and showing toasts after the dialog may already be dismissed.
     */
    private Context mContext;
    private long mRoomId;
    /**
     * Current category name, compared by text both to pre-check a button and to skip an unchanged
     * choice.
     */
    private String mTag;
    /**
     * Stays empty until the tag list response arrives, so confirming before then sends nothing.
     */
    private FlowRadioGroupLayout dialog_classify_select;

    public RoomClassifyDialog(Context context, long mRoomId, String mTag) {
        super(context, R.style.dialog);
        // The layout is set in the constructor, so findViewById in onCreate already has views to
        // search.
        setContentView(getLayoutInflater().inflate(R.layout.dialog_classify, null));
        this.mContext = context;
        this.mRoomId = mRoomId;
        this.mTag = mTag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog_classify_select = (FlowRadioGroupLayout) findViewById(R.id.dialog_classify_select);

        // Tapping the outer root view dismisses without saving.
        findViewById(R.id.dialog_classify_root).setOnClickListener(this);
        findViewById(R.id.dialog_classify_confirm).setOnClickListener(this);

        initClassifyList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_classify_root:
                dismiss();
                break;
            case R.id.dialog_classify_confirm:
                // Every child is checked, and each checked RadioButton whose text differs from
                // mTag starts its own request. The button text is sent, not the id stored as its
                // view tag.
                for (int i = 0; i < dialog_classify_select.getChildCount(); i++) {
                    if (dialog_classify_select.getChildAt(i) instanceof RadioButton) {
                        RadioButton mRadioButton = ((RadioButton) dialog_classify_select.getChildAt(i));
                        if (mRadioButton.isChecked()) {
                            // An unchanged selection sends no request. Because setClassifyView
                            // pre-checks the current tag, confirming without touching anything
                            // only dismisses.
                            if (mRadioButton.getText().toString().equals(mTag)) {
                                continue;
                            }
                            changeClassify(mRadioButton.getText().toString());
                        }
                    }
                }
                // Dismisses whether or not a request was sent; the request is not cancelled.
                dismiss();
                break;
        }
    }

    private void initClassifyList() {
        String url = ApiUtils.getApiUserInfo("&infos=room_tag_list");
        JsonObjectRequest request = new JsonObjectRequest(url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // setClassifyView runs inside this try, so a parse failure or a null
                            // tag list is only printed and the group stays empty.
                            RoomTagListBean resultBean = JSON.parseObject(response.toString(), RoomTagListBean.class);
                            setClassifyView(resultBean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list is only logged; no retry beyond the policy and no message to
                // the user.
                Log.w(TAG, "initClassifyList : onErrorResponse: ");
                error.printStackTrace();
            }
        });
        // 5000 ms timeout, 3 retries, and a backoff multiplier of 1.0, so the attempts wait 5, 10,
        // 20 and 40 s. That is up to four attempts in total.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }


    private void setClassifyView(RoomTagListBean tagListBean) {
        if (tagListBean == null) {
            return;
        }
        for (RoomTagListBean.RoomTagBean bean : tagListBean.getRoom_tag_list()) {
            // Inflated against the group with attachToRoot false so its layout params apply; it is
            // then added explicitly below.
            RadioButton mRadioButton = (RadioButton) LayoutInflater.from(mContext).inflate(R.layout.dialog_radiobutton, dialog_classify_select, false);
            mRadioButton.setText(bean.getName());
            // The tag id is stored on the view but not read anywhere in this dialog.
            mRadioButton.setTag(bean.getId());
            dialog_classify_select.addView(mRadioButton);
            // Exact, case-sensitive match with the current tag decides the initial selection.
            if (bean.getName().equals(mTag)) {
                mRadioButton.setChecked(true);
            }
        }
    }


    private void changeClassify(String tag) {
        // Only the tag is URI-encoded, so characters like spaces or & cannot break the query; for
        // example "A&B" is sent as "A%26B".
        String url = ApiUtils.getApiRoomSetTags("&id=" + mRoomId + "&tags=" + Uri.encode(tag));
        JsonObjectRequest request = new JsonObjectRequest(url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The success toast appears only when showErrorCode reports no error code
                        // in the response.
                        if (!MySingleton.showErrorCode(mContext, response)) {
                            ToastUtils.getInstance().showToast(mContext, mContext.getResources().getString(R.string.room_classsify_dialog_success));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.w(TAG, "changeClassify : onErrorResponse: ");
                        error.printStackTrace();
                        // Any Volley failure, including timeouts after all retries, shows the
                        // no-network tip.
                        ToastUtils.getInstance().showToast(mContext, mContext.getResources().getString(R.string.no_network_tips));
                    }
                });
        // Same timeout and retry schedule as the tag list request.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);

    }
}
