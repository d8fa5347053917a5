/*
 * Lets the user write a bottle over a full-screen background and throw it. onClick trims the text
 * and, when it is not empty, send issues one GET with the encoded content. isSending blocks a
 * second request until an answer or an error arrives. On success the dialog closes; when it was
 * opened from DriftBottleActivity, that activity also plays the throw animation and reloads its
 * data.
 */
package com.pelvonor.chat.modules.drift_bottle.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.drift_bottle.DriftBottleActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 扔一个: writes a bottle and throws it (bottle/send). On success the drift bottle screen plays its
 * throw animation and reloads its counts.
 */
public class DriftBottleThrowDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private EditText mContentEdit;
    /**
     * Set before a request is queued and cleared in both callbacks, so repeated taps on throw
     * while waiting send only one bottle.
     */
    private boolean isSending = false;

    public DriftBottleThrowDialog(Context context, boolean isDayTime, String bg) {
        super(context, R.style.Dialog_Fullscreen);
        this.mContext = context;
        setContentView(R.layout.dialog_drift_bottle_throw);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (bg != null) {
            OtherUtils.displayImage(context, bg, (ImageView) findViewById(R.id.bg));
        }
        mContentEdit = (EditText) findViewById(R.id.edit_content);
        TextView title = (TextView) findViewById(R.id.title);
        // Only the title follows the day/night background: black3 by day, white at night.
        title.setTextColor(context.getResources().getColor(isDayTime ? R.color.black3 : R.color.white));
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.throw_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                dismiss();
                break;
            case R.id.throw_btn:
                // Whitespace-only text trims to empty and is rejected with a toast before any
                // request is made.
                String content = mContentEdit.getText().toString().trim();
                if (content.isEmpty()) {
                    ToastUtils.getInstance().showToast(mContext, mContext.getResources().getString(R.string.drift_bottle_content_empty));
                    return;
                }
                send(content);
                break;
        }
    }

    private void send(String content) {
        if (isSending) {
            return;
        }
        isSending = true;
        String value;
        try {
            // Percent-encodes the text for the query string, e.g. "hi there" becomes "hi+there".
            // If encoding throws, the raw text is sent.
            value = URLEncoder.encode(content, "UTF-8");
        } catch (Exception e) {
            value = content;
        }
        // The encoded text is added as the content query parameter after the send endpoint.
        String url = ApiUtils.getApiBottleSend() + "&content=" + value;
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                isSending = false;
                if (!MySingleton.showErrorCode(mContext, response)) {
                    // Dismissed first, so the animation plays on the activity screen rather than
                    // under the full-screen dialog.
                    dismiss();
                    // With any other context, success only closes the dialog.
                    if (mContext instanceof DriftBottleActivity) {
                        ((DriftBottleActivity) mContext).throwOneBottleAnimation();
                        ((DriftBottleActivity) mContext).initData();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isSending = false;
                MySingleton.showVolleyError(mContext, error);
            }
        });
        // A 5-second timeout with no retries, so a timed-out throw is reported once and not sent a
        // second time.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
