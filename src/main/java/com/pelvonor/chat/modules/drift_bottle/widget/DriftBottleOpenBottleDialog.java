/*
 * Shows a found bottle full screen over the given background and lets the user visit the sender,
 * throw the bottle back or reply. The constructor fills the views from bottle.getData(), and
 * onClick routes the three buttons. The reply path trims and checks the text, then reply sends one
 * GET request at a time, guarded by isSending. The dialog closes only after the server accepts the
 * reply.
 */
package com.pelvonor.chat.modules.drift_bottle.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.DriftBottle;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 捞到的瓶子: shows the found bottle and its sender. The bottle can be thrown back (closing the
 * dialog) or answered (bottle/reply); the sender's avatar opens their homepage.
 */
public class DriftBottleOpenBottleDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private DriftBottle mBottle;
    private EditText mReplyEdit;
    /**
     * True while a reply request is in flight. Both response callbacks clear it, so a second tap
     * on reply before an answer is ignored rather than sending the reply twice.
     */
    private boolean isSending = false;

    public DriftBottleOpenBottleDialog(Context context, boolean isDayTime, DriftBottle bottle, String bg) {
        super(context, R.style.Dialog_Fullscreen);
        this.mContext = context;
        this.mBottle = bottle;
        setContentView(R.layout.dialog_drift_bottle_open);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // ADJUST_RESIZE shrinks the window for the keyboard, so the reply box stays visible above
        // it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // With a null bg the layout's own background stays.
        if (bg != null) {
            OtherUtils.displayImage(context, bg, (ImageView) findViewById(R.id.bg));
        }
        DriftBottle.DataBean data = bottle.getData();
        TextView nickname = (TextView) findViewById(R.id.nickname);
        nickname.setText(data.getNickname());
        // The name colour follows the day/night background: black3 by day, white at night.
        nickname.setTextColor(context.getResources().getColor(isDayTime ? R.color.black3 : R.color.white));
        ((TextView) findViewById(R.id.content)).setText(data.getContent());
        SimpleDraweeView avatar = (SimpleDraweeView) findViewById(R.id.avatar);
        avatar.setImageURI(OtherUtils.getFileUrl(data.getAvatar()));
        avatar.setOnClickListener(this);
        mReplyEdit = (EditText) findViewById(R.id.edit_reply);
        findViewById(R.id.throw_back_btn).setOnClickListener(this);
        findViewById(R.id.reply_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the sender's homepage by uid; the dialog stays open behind it.
            case R.id.avatar: {
                Intent intent = new Intent(mContext, HomepageActivity.class);
                intent.putExtra("uid", mBottle.getData().getUid());
                mContext.startActivity(intent);
            }
            break;
            case R.id.throw_back_btn:
                dismiss();
                break;
            case R.id.reply_btn:
                // The text is trimmed, so a reply of only spaces counts as empty and gets a toast
                // instead of a request.
                String content = mReplyEdit.getText().toString().trim();
                if (content.isEmpty()) {
                    ToastUtils.getInstance().showToast(mContext, mContext.getResources().getString(R.string.drift_bottle_content_empty));
                    return;
                }
                reply(content);
                break;
        }
    }

    private void reply(String content) {
        if (isSending) {
            return;
        }
        isSending = true;
        String value;
        try {
            // Encoded so spaces and symbols survive in the query string, e.g. "hi there & you"
            // becomes "hi+there+%26+you". The catch falls back to the raw text.
            value = URLEncoder.encode(content, "UTF-8");
        } catch (Exception e) {
            value = content;
        }
        // The bottle id and the encoded text are passed as extra query parameters to the reply
        // endpoint.
        String url = ApiUtils.getApiBottleReply("&id=" + mBottle.getData().getId() + "&content=" + value);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                isSending = false;
                // A true result from showErrorCode means the server reported an error and it has
                // been shown. The dialog then stays open with the text, so the user can try again.
                if (!MySingleton.showErrorCode(mContext, response)) {
                    ToastUtils.getInstance().showToast(mContext, mContext.getResources().getString(R.string.drift_bottle_reply_success));
                    dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isSending = false;
                MySingleton.showVolleyError(mContext, error);
            }
        });
        // A 5-second timeout with zero retries, so a timed-out reply is reported once instead of
        // being posted again.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
