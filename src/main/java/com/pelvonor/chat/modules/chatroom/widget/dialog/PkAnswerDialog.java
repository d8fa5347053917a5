/*
 * Holds one incoming PK invite at a time. setInfo fills in the inviter's name and avatar, keeps
 * the inviter's uid and starts a countdown sized by the invite's timeout. Accepting, refusing and
 * the end of the countdown all go through answer, which closes the dialog and sends the accept or
 * refuse request addressed to that uid. dismiss cancels the countdown, so a closed dialog's timer
 * does not call answer again.
 */
package com.pelvonor.chat.modules.chatroom.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PKInfo;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.PKAcceptEntity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

/**
 * Shown to the anchor who got a PK invite: who invites, a countdown of the invite's timeout, and
 * accept or refuse. When the countdown runs out the invite is refused.
 */
public class PkAnswerDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private SimpleDraweeView mAvatar;
    private TextView mNickname;
    private TextView mRefuse;
    private String mFromUid;
    private CountDownTimer mCountDownTimer;

    /**
     * Views are bound in the constructor, so setInfo may be called before show.
     */
    public PkAnswerDialog(Context context) {
        super(context, R.style.dialog);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pk_answer);
        // Touches outside do nothing; the invite needs a button or the countdown.
        setCanceledOnTouchOutside(false);
        mAvatar = (SimpleDraweeView) findViewById(R.id.dialog_pk_avatar);
        mNickname = (TextView) findViewById(R.id.dialog_pk_nickname);
        mRefuse = (TextView) findViewById(R.id.dialog_pk_refuse);
        mRefuse.setOnClickListener(this);
        findViewById(R.id.dialog_pk_accept).setOnClickListener(this);
    }

    public void setInfo(PKAcceptEntity entity) {
        PKInfo.InfoBean.UserBean fromUser = entity.getFrom_user();
        if (fromUser != null) {
            mFromUid = fromUser.getUid();
            mNickname.setText(fromUser.getNickname());
            mAvatar.setImageURI(OtherUtils.getFileUrl(fromUser.getAvatar()));
        }
        // A new invite replaces any countdown still running from the previous one.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // A timeout of 0 or less starts no countdown, and the refuse button keeps its layout text.
        if (entity.getTimeout() > 0) {
            // Seconds times 1000L is done in long arithmetic, and ticks come every second.
            mCountDownTimer = new CountDownTimer(entity.getTimeout() * 1000L, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division drops the fraction, so 9500 ms left shows 9.
                    mRefuse.setText(String.format(mContext.getString(R.string.pk_answer_refuse_time), millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    answer(false);
                }
            };
            mCountDownTimer.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_pk_accept:
                answer(true);
                break;
            case R.id.dialog_pk_refuse:
                answer(false);
                break;
        }
    }

    private void answer(boolean accept) {
        // Dismiss comes first and cancels the timer, so a click stops the countdown from also
        // sending a refuse.
        dismiss();
        // Without an inviter uid no request goes out, but the dialog still closes.
        if (mFromUid == null) return;
        String url = accept ? ApiUtils.pkAccept("&to_uid=" + mFromUid) : ApiUtils.pkRefuse("&to_uid=" + mFromUid);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MySingleton.showErrorCode(mContext, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Sent once, with no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void dismiss() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            // Nulled so that setInfo and a later dismiss find no timer.
            mCountDownTimer = null;
        }
        super.dismiss();
    }
}
