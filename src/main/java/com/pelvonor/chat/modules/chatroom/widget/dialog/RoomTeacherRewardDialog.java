/*
 * Shows a reward panel for the stored user. On creation it fetches the current round, fills the
 * join text, tips and last winner from the parsed TeacherBean, and counts down from the server's
 * end_in seconds. When the countdown reaches zero it requests the round's winner, opens
 * RoomTeacherWinDialog with the result and closes itself. The last-winner button instead claims
 * that winner's prize and opens RoomTeacherWinSuccessDialog. A static flag shared by all instances
 * keeps a second copy from showing while one is open, and dismiss clears it.
 */
package com.pelvonor.chat.modules.chatroom.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.TeacherBean;
import com.pelvonor.chat.model.TeacherWinBean;
import com.pelvonor.chat.model.TeacherWinSuccessBean;
import com.pelvonor.chat.modules.chatroom.activity.TeacherRewardActivity;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.invite.InviteActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class RoomTeacherRewardDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    /**
     * Filled by initData's response and null until it arrives, which is why setData and the click
     * handlers check it first.
     */
    private TeacherBean mTeacherBean;
    private Chronometer mTime;
    private TextView mAccordWithReward, mTips;

    private LinearLayout mLastRewardLayout;
    private SimpleDraweeView mLastAvatar;
    private TextView mLastName, mLastMoney;
    /**
     * Static, so it is shared by every instance in the process: while any instance is showing,
     * show on another one does nothing until dismiss resets the flag.
     */
    private static boolean isShow = false;

    public RoomTeacherRewardDialog(Context context) {
        super(context, R.style.dialog);
        // Inflated in the constructor so that findViewById in onCreate resolves views from
        // dialog_teacher.
        View mView = getLayoutInflater().inflate(R.layout.dialog_teacher, null);
        setContentView(mView);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTime = findViewById(R.id.dialog_teacher_time);
        mAccordWithReward = findViewById(R.id.dialog_teacher_accord_with_reward);
        mTips = findViewById(R.id.dialog_teacher_tips);

        mLastRewardLayout = findViewById(R.id.dialog_teacher_last_reward_layout);
        mLastAvatar = findViewById(R.id.dialog_teacher_last_reward_avatar);
        mLastName = findViewById(R.id.dialog_teacher_last_reward_name);
        mLastMoney = findViewById(R.id.dialog_teacher_last_reward_money);

        TextView mRule = findViewById(R.id.dialog_teacher_rule);
        mRule.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mRule.setOnClickListener(this);

        TextView mList = findViewById(R.id.dialog_teacher_reward_list);
        mList.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mList.setOnClickListener(this);

        // Tapping the root closes the dialog just like the close button does (see onClick).
        findViewById(R.id.dialog_teacher_root).setOnClickListener(this);
        findViewById(R.id.dialog_teacher_close).setOnClickListener(this);
        findViewById(R.id.teacher_get_apprentice).setOnClickListener(this);
        findViewById(R.id.dialog_teacher_last_reward_btn).setOnClickListener(this);

        // The request is sent only after every view is bound, because setData writes into those
        // views from the response callback.
        initData();
    }

    /**
     * Asks the invite-winner endpoint for the current round. A response that
     * MySingleton.showErrorCode does not flag is parsed into mTeacherBean and rendered. Parse or
     * render exceptions, including a non-numeric end_in, are caught and printed. Network errors
     * are only printed, so the dialog keeps its layout defaults.
     */
    private void initData() {
        String url = ApiUtils.getApiRankInviteWinner("&uid=" + PreferenceManager.getInstance().getUserId());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(mContext, response)) {
                        mTeacherBean = JSON.parseObject(response.toString(), TeacherBean.class);
                        setData();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        // 5000 ms timeout with zero retries, so a slow server fails once instead of the request
        // being sent again.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * The tips view is hidden when its text is empty. The last-winner row and its avatar click
     * listener appear only when last_winner is present, so the avatar case in onClick can only
     * fire then.
     */
    private void setData() {
        if (mTeacherBean == null) return;
        mAccordWithReward.setText(mTeacherBean.getJoin_text());
        mTips.setText(mTeacherBean.getTips());
        mTips.setVisibility(TextUtils.isEmpty(mTeacherBean.getTips()) ? View.GONE : View.VISIBLE);

        mLastRewardLayout.setVisibility(mTeacherBean.getLast_winner() != null ? View.VISIBLE : View.GONE);
        if (mTeacherBean.getLast_winner() != null){
            mLastAvatar.setImageURI(OtherUtils.getFileUrl(mTeacherBean.getLast_winner().getAvatar()));
            mLastName.setText(mTeacherBean.getLast_winner().getNickname());
            mLastMoney.setText(mTeacherBean.getLast_winner().getPrize_text());
            mLastAvatar.setOnClickListener(this);
        }

        // end_in is taken as a count of seconds left. Without it no countdown starts, and
        // getInviteWinner is never reached from here.
        if (mTeacherBean.getEnd_in() != null){
            setTimeStart(Long.parseLong(mTeacherBean.getEnd_in()));
        }
    }

    /**
     * Counts down from time seconds. The base is set to now, so each tick computes remaining =
     * time minus the whole seconds since start, clamped at zero. For time = 3725 at start: hour =
     * 1, minutes = (3725 - 3600) / 60 = 2, seconds = 3725 - 3600 - 120 = 5, shown as 01:02:05.
     */
    private void setTimeStart(long time) {
        mTime.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                long allSecond = time - (SystemClock.elapsedRealtime() / 1000 - chronometer.getBase() / 1000);
                // The clamp keeps a late tick from showing negative parts, and it still lets the
                // zero check below trigger the winner request.
                if (allSecond < 0) allSecond = 0;
                int hour = (int) (allSecond / 3600);
                int minutes = (int) (allSecond - hour * 3600) / 60;
                int seconds = (int) (allSecond - hour * 3600 - minutes * 60);
                String time = (hour < 10 ? "0" + hour : hour + "")
                        + ":" + (minutes < 10 ? "0" + minutes : minutes + "")
                        + ":" + (seconds < 10 ? "0" + seconds : seconds + "");
                mTime.setText(time);
                // Stopping first keeps later ticks from firing getInviteWinner again.
                if (hour == 0 && minutes == 0 && seconds == 0) {
                    mTime.stop();
                    getInviteWinner();
                }
            }
        });
        // The base must be set here because the tick formula measures elapsed time from it.
        mTime.setBase(SystemClock.elapsedRealtime());
        mTime.start();
    }

    /**
     * Called once the countdown ends. On an unflagged response it opens RoomTeacherWinDialog when
     * parsing yields a bean, and closes this dialog in either case. On a flagged error code this
     * dialog stays open. Network failures are reported through MySingleton.showVolleyError.
     */
    private void getInviteWinner() {
        PopLoading.getInstance().show(mContext);
        String url = ApiUtils.getApiRankGetInviteWinner("&uid=" + PreferenceManager.getInstance().getUserId());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Loading is hidden before parsing, so a parse exception does not leave the
                    // indicator on screen.
                    PopLoading.getInstance().hide(mContext);
                    if (!MySingleton.showErrorCode(mContext, response)) {
                        TeacherWinBean teacherWinBean = JSON.parseObject(response.toString(), TeacherWinBean.class);
                        if (teacherWinBean != null){
                            new RoomTeacherWinDialog(mContext, teacherWinBean).show();
                        }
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
                MySingleton.showVolleyError(mContext, error);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_teacher_root:
            case R.id.dialog_teacher_close:
                dismiss();
                break;
            case R.id.dialog_teacher_rule:
                // The rule text comes from the loaded intro, so a tap before initData succeeds
                // does nothing.
                if (mTeacherBean != null && mTeacherBean.getIntro() != null)
                    new RoomTeacherRuleDialog(mContext, mTeacherBean.getIntro()).show();
                break;
            case R.id.dialog_teacher_reward_list:
                Intent intent = new Intent(mContext, TeacherRewardActivity.class);
                mContext.startActivity(intent);
                break;

            case R.id.teacher_get_apprentice:
                if (mContext != null) {
                    // Dismissed before InviteActivity starts, which also resets the shared isShow
                    // flag.
                    dismiss();
                    mContext.startActivity(new Intent(mContext, InviteActivity.class));
                }
                break;

            case R.id.dialog_teacher_last_reward_avatar:
                if (mTeacherBean != null && mTeacherBean.getLast_winner() != null && !TextUtils.isEmpty(mTeacherBean.getLast_winner().getUid())){
                    Intent homepage = new Intent(mContext, HomepageActivity.class);
                    // HomepageActivity receives the uid as an int extra named uid, so the string
                    // is parsed first.
                    homepage.putExtra("uid", Integer.parseInt(mTeacherBean.getLast_winner().getUid()));
                    mContext.startActivity(homepage);
                }
                break;

            case R.id.dialog_teacher_last_reward_btn:
                // The claim goes through getInviteWinnerPrize with the last winner's id. A missing
                // or empty id makes the tap do nothing.
                if (mTeacherBean != null && mTeacherBean.getLast_winner() != null && !TextUtils.isEmpty(mTeacherBean.getLast_winner().getWinner_id()))
                    getInviteWinnerPrize(mTeacherBean.getLast_winner().getWinner_id());
                break;
        }
    }

    /**
     * Claims the prize for mWinnerId on behalf of the stored user. On success it shows
     * RoomTeacherWinSuccessDialog with the parsed bean and closes this dialog. On a network error
     * it only hides the loading indicator, leaving this dialog open for another try.
     */
    private void getInviteWinnerPrize(String mWinnerId) {
        PopLoading.getInstance().show(mContext);
        String url = ApiUtils.getApiRankGetInviteWinnerPrize("&uid=" + PreferenceManager.getInstance().getUserId() + "&winner_id=" + mWinnerId);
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
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Passes through to Dialog.show only when no instance is marked as showing.
     */
    @Override
    public void show() {
        if (!isShow) {
            isShow = true;
            super.show();
        }
    }

    /**
     * Stops the countdown so no tick can reach getInviteWinner after the dialog is gone. It also
     * clears the shared flag so the next show works.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        mTime.stop();
        isShow = false;
    }
}
