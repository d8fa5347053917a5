/*
 * Announces the result of a reward round from a TeacherWinBean, showing the winning user's avatar,
 * name, amount and tips over a spinning background image. When the bean's win flag is "1", the
 * button shows a claim image, and tapping it requests the prize and then swaps this dialog for
 * RoomTeacherWinSuccessDialog. Otherwise the button shows an invite image, and tapping it opens
 * InviteActivity and closes the dialog. Both the button and the root go through one
 * NoDoubleClickListener, and dismiss stops the rotation.
 */
package com.pelvonor.chat.modules.chatroom.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.TeacherWinBean;
import com.pelvonor.chat.model.TeacherWinSuccessBean;
import com.pelvonor.chat.modules.invite.InviteActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class RoomTeacherWinDialog extends Dialog {
    private Context mContext;
    private TeacherWinBean mTeacherWinBean;
    private ImageView mAnimationImage, mRewardBtn;
    private SimpleDraweeView mAvatar;
    private TextView mName, mMoney, mTips;
    /**
     * Built in setNoDoubleClickListener and shared by the button and the root view, so it has to
     * exist before either listener is attached.
     */
    private NoDoubleClickListener noDoubleClickListener;

    public RoomTeacherWinDialog(Context context, TeacherWinBean teacherWinBean) {
        super(context, R.style.dialog);
        View mView = getLayoutInflater().inflate(R.layout.dialog_teacher_win, null);
        setContentView(mView);
        mContext = context;
        mTeacherWinBean = teacherWinBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAnimationImage = findViewById(R.id.dialog_teacher_win_ani);
        mAvatar = findViewById(R.id.dialog_teacher_win_avatar);
        mName = findViewById(R.id.dialog_teacher_win_name);
        mMoney = findViewById(R.id.dialog_teacher_win_jifen);
        mRewardBtn = findViewById(R.id.dialog_teacher_win_btn);
        mTips = findViewById(R.id.dialog_teacher_win_tips);

        // Must run before the two setOnClickListener calls below; otherwise they would register a
        // null listener.
        setNoDoubleClickListener();
        mRewardBtn.setOnClickListener(noDoubleClickListener);
        findViewById(R.id.dialog_teacher_win_root).setOnClickListener(noDoubleClickListener);

        // setData runs before startAnimation. With a null bean the text and images keep their
        // layout defaults, but the background still spins.
        setData();
        startAnimation();
    }

    private void setData() {
        if (mTeacherWinBean == null) return;
        mAvatar.setImageURI(OtherUtils.getFileUrl(mTeacherWinBean.getUser().getAvatar()));
        mName.setText(mTeacherWinBean.getUser().getNickname());
        // The amount is shown with a leading x, so money 50 becomes x50.
        mMoney.setText("x" + mTeacherWinBean.getMoney());
        mTips.setText(mTeacherWinBean.getTips());
        // Only the exact string "1" selects the claim image; any other value, null included,
        // selects the invite image. This matches the branch in the click handler.
        if ("1".equals(mTeacherWinBean.getWin())){
            mRewardBtn.setImageResource(R.drawable.icon_zhongjiang_lingqu);
        }else {
            mRewardBtn.setImageResource(R.drawable.icon_zhongjiang_shoutu);
        }
    }

    private void setNoDoubleClickListener() {
        noDoubleClickListener = new NoDoubleClickListener(2000) {
            @Override
            public void onNoDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_teacher_win_btn:
                        // Without a bean the tap is ignored and the dialog stays open.
                        if (mTeacherWinBean == null) return;
                        if ("1".equals(mTeacherWinBean.getWin())){ //win = 1 可以领取，否则去收徒
                            initPrize();
                        }else {
                            if (mContext != null)
                                mContext.startActivity(new Intent(mContext, InviteActivity.class));
                            dismiss();
                        }
                        break;

                    case R.id.dialog_teacher_win_root:
                        dismiss();
                        break;
                }
            }
        };
    }

    /**
     * Claims the prize for the bean's winner_id under the stored user id. A response that passes
     * showErrorCode opens RoomTeacherWinSuccessDialog and closes this one. A flagged error or a
     * network failure leaves this dialog open, after the loading indicator is hidden.
     */
    private void initPrize() {
        PopLoading.getInstance().show(mContext);
        String url = ApiUtils.getApiRankGetInviteWinnerPrize("&uid=" + PreferenceManager.getInstance().getUserId() + "&winner_id=" + mTeacherWinBean.getWinner_id());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(mContext);
                    if (!MySingleton.showErrorCode(getContext(), response)) {
                        TeacherWinSuccessBean teacherWinSuccessBean = JSON.parseObject(response.toString(), TeacherWinSuccessBean.class);
                        new RoomTeacherWinSuccessDialog(mContext, teacherWinSuccessBean).show();
                        dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(mContext);
                error.printStackTrace();
            }
        });
        // 5000 ms timeout with no retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Spins the image around its own centre from 0 to 360 degrees every 3600 ms at a constant rate
     * with no end, so it runs until dismiss clears it.
     */
    private void startAnimation() {
        RotateAnimation img_rotate = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        img_rotate.setRepeatCount(Animation.INFINITE);
        img_rotate.setInterpolator(new LinearInterpolator());
        img_rotate.setFillAfter(true);
        img_rotate.setDuration(3600);
        if (mAnimationImage != null) {
            mAnimationImage.startAnimation(img_rotate);
        }
    }

    @Override
    public void dismiss() {
        // Clears the endless rotation only when one is attached; mAnimationImage is still null if
        // onCreate never ran.
        super.dismiss();
        if (mAnimationImage != null && mAnimationImage.getAnimation() != null){
            mAnimationImage.clearAnimation();
        }
    }
}
