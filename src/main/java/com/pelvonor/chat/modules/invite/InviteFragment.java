/*
 * Shows the user's invite earnings page. On first view creation it looks up the widgets, wires
 * each clickable one to onClick, and requests the inviter summary from the server. A successful
 * reply is parsed into InviterData and drawn into the text, image and animated views by setData.
 * The summary is also kept in a field so later clicks can read the rule intro. Most clicks hand
 * off to the hosting InviteActivity (detail, rank, rule and share screens), while the claim button
 * sends its own request and updates the balance from the reply.
 */
package com.pelvonor.chat.modules.invite;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.PopInfoView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.InviterData;
import com.pelvonor.chat.modules.chatroom.widget.dialog.RoomTeacherRewardDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class InviteFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated once and reused across view recreations; whether it is null decides if the one-time
     * setup in onCreateView runs.
     */
    private View rootView;
    private TextView mTvIinviteMoney;
    private TextView mTvSumMoney;
    private TextView mTvTodayMoney;
    private TextView mTvDownLine;
    private View mBtnDownLine;
    private View mBtnInviteReceive;
    private View mDownLineLabel;
    private View mBtnDetail;
    private View mBtnRank;
    private ImageView mIvRulePic;
    private TextView mTvTips;
    private View mBtnRuleDetail;
    private SimpleDraweeView mSdvDailyDraw;
    private View mBtnDailyDraw;
    private View mBtnSendInvite;
    /**
     * Last summary applied by setData; null until the first successful load, and read later by the
     * rule-detail click.
     */
    private InviterData inviterData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Setup runs only on the first inflation, so listeners are attached and the summary
        // request is sent once per fragment instance, not each time the view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_invite, null);
            initView();
        }
        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView() {

        mTvIinviteMoney = rootView.findViewById(R.id.tv_invite_money);
        mTvSumMoney = rootView.findViewById(R.id.tv_sum_money);
        mTvTodayMoney = rootView.findViewById(R.id.tv_today_money);
        mTvDownLine = rootView.findViewById(R.id.tv_down_line);
        mBtnDownLine = rootView.findViewById(R.id.btn_down_line);
        mBtnInviteReceive = rootView.findViewById(R.id.btn_invite_receive);
        mDownLineLabel = rootView.findViewById(R.id.tv_down_line_label);
        mBtnDetail = rootView.findViewById(R.id.btn_detail);
        mBtnRank = rootView.findViewById(R.id.btn_rank);
        mIvRulePic = rootView.findViewById(R.id.iv_rule_pic);
        mTvTips = rootView.findViewById(R.id.tv_tips);
        mBtnRuleDetail = rootView.findViewById(R.id.btn_rule_detail);
        mSdvDailyDraw = rootView.findViewById(R.id.sdv_daily_draw);
        mBtnDailyDraw = rootView.findViewById(R.id.btn_daily_draw);
        mBtnSendInvite = rootView.findViewById(R.id.btn_send_invite);

        // The request in initData is asynchronous, so the views are filled in later, from the
        // response callback.
        initListener();
        initData();
    }

    private void initListener() {
        mBtnDownLine.setOnClickListener(this);
        mBtnInviteReceive.setOnClickListener(this);
        mDownLineLabel.setOnClickListener(this);
        mBtnDetail.setOnClickListener(this);
        mBtnRank.setOnClickListener(this);
        mBtnRuleDetail.setOnClickListener(this);
        mSdvDailyDraw.setOnClickListener(this);
        mBtnDailyDraw.setOnClickListener(this);
        mBtnSendInvite.setOnClickListener(this);
    }

    private void initData() {
        // Requests the inviter_data section of the user-info API; the reply is expected to hold a
        // JSON object under that same key.
        String url = ApiUtils.getApiUserInfo("inviter_data");
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The body is used only when MySingleton.showErrorCode returns false;
                    // otherwise nothing on screen changes. A reply without inviter_data is also
                    // ignored, and any parse or runtime exception is only logged.
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        if (response.has("inviter_data")) {
                            InviterData inviterData = JSON.parseObject(response.get("inviter_data").toString(), InviterData.class);
                            setData(inviterData);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
            }
        });

        // A 5-second timeout and up to three retries with Volley's default backoff, so a slow
        // summary load is tried up to four times before the error listener runs.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    private void setData(InviterData inviterData) {
        // A null parse result leaves both the screen and the stored field as they were.
        if (inviterData == null) return;

        this.inviterData = inviterData;

        // Only the claimable amount goes through format3Num; the sum, today and downline values
        // are shown exactly as the server sent them.
        mTvIinviteMoney.setText(OtherUtils.format3Num(inviterData.getMoney()));
        mTvSumMoney.setText(inviterData.getSum_money());
        mTvTodayMoney.setText(inviterData.getToday_money());
        mTvDownLine.setText(inviterData.getDownline());
        mTvTips.setText(inviterData.getTips());

        OtherUtils.displayImage(getActivity(), OtherUtils.getFileUrl(inviterData.getPercent_pic()), mIvRulePic);

        // The daily-draw image uses Fresco so animated images play automatically; passing the old
        // controller lets Fresco reuse it rather than build a fresh one on every load.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(OtherUtils.getFileUrl(inviterData.getWinner_pic())))
                .setAutoPlayAnimations(true)
                .setOldController(mSdvDailyDraw.getController())
                .build();
        mSdvDailyDraw.setController(controller);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The button and its label are two targets for the same action, which opens the detail
            // screen on page 1; btn_detail opens it on page 0.
            case R.id.btn_down_line:
            case R.id.tv_down_line_label:
                downLine();
                break;
            case R.id.btn_invite_receive:
                inviteReceive();
                break;
            case R.id.btn_detail:
                detail();
                break;
            case R.id.btn_rank:
                rank();
                break;
            case R.id.btn_rule_detail:
                // Does nothing until setData has run, because inviterData is null before the first
                // successful load.
                if (inviterData != null) {
                    ruleDetail(inviterData.getIntro());
                }
                break;
            case R.id.sdv_daily_draw:
            // Both the picture and its button open a new reward dialog on every click, and this
            // works under any host activity, unlike the other actions.
            case R.id.btn_daily_draw: {
                RoomTeacherRewardDialog dialog = new RoomTeacherRewardDialog(getActivity());
                dialog.show();
                break;
            }
            case R.id.btn_send_invite:
                sendInvite();
                break;
        }
    }

    /**
     * Claims the invite reward. This method is public and does not depend on setData, so it checks
     * the text view, which is null until the view has been built.
     */
    public void inviteReceive() {
        String url = ApiUtils.getApiUserGetInviteMoney();

        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        // The success popup appears for any non-error reply, even one without
                        // invite_money; when that key is present, its value replaces the displayed
                        // balance, formatted the same way as in setData.
                        showInviteReceiveSuccess();

                        if (response.has("invite_money")) {
                            String money = response.getString("invite_money");

                            if (mTvIinviteMoney != null) {
                                mTvIinviteMoney.setText(OtherUtils.format3Num(money));
                            }

                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
            }
        });

        // Zero retries: the claim is sent once, and a timeout after 5 seconds goes straight to the
        // error listener instead of sending the claim again.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * 领取成功
     */
    private void showInviteReceiveSuccess() {

        PopInfoView.getInstance().setTitle("领取成功").setText("可在\"我的积分\"中查看").show(getActivity());
    }

    /**
     * Each navigation helper below casts the host only after an instanceof check, so under any
     * other activity the click is silently ignored.
     */
    private void downLine() {
        if (getActivity() instanceof InviteActivity) {
            ((InviteActivity) getActivity()).showDetailFragment(1);
        }
    }

    private void detail() {
        if (getActivity() instanceof InviteActivity) {
            ((InviteActivity) getActivity()).showDetailFragment(0);
        }
    }

    private void rank() {
        if (getActivity() instanceof InviteActivity) {
            ((InviteActivity) getActivity()).showRankFragment(0);
        }
    }

    private void ruleDetail(String ruleContent) {
        if (getActivity() instanceof InviteActivity) {
            ((InviteActivity) getActivity()).showRuleDetailDialog(ruleContent);
        }
    }

    private void sendInvite() {
        if (getActivity() instanceof InviteActivity) {
            ((InviteActivity) getActivity()).showSharePopWindow();
        }
    }
}
