/*
 * Shows a bottom-aligned share sheet with four share targets, plus an invite button that only
 * appears in room mode. onCreateDialog reads the "roomid" and "isroom" arguments, builds the sheet
 * and calls initData, which fills the title and reward list from the API. Each tap on a share
 * target sends a Volley request in the current mode: room share info for mRoomid, or inviter share
 * info for the current user. The parsed result goes to shareHelper along with a 0 or 1 flag chosen
 * by the button. Room mode borrows the host BaseRoomActivity's QQLoginHelper, while user mode
 * creates its own.
 */
package com.pelvonor.chat.modules.chatroom.widget.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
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
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.InviterShareInfo;
import com.pelvonor.chat.model.RewardForShare;
import com.pelvonor.chat.model.ShareInfo;
import com.pelvonor.chat.modules.chatroom.adapter.RoomShareAdapter;
import com.pelvonor.chat.modules.invite.InviteActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.thridparty.openqq.QQLoginHelper;
import com.pelvonor.chat.thridparty.shareHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

/**
 * mRoomid and misRoomShare are set once in onCreateDialog and later decide which request onClick
 * sends.
 */
public class VoiceRoomShareDialog extends AppCompatDialogFragment implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private RoomShareAdapter mAdapter;
    private Dialog mDialog;
    private TextView mTitle;
    private TextView mInvite;
    private QQLoginHelper mQQLoginHelper;
    /**
     * Stays 0 when no argument is given, and shareRoom then does nothing.
     */
    private long mRoomid;
    private boolean misRoomShare;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The dialog is built by hand here instead of inflating a view, so the fragment's window
        // setup happens below.
        mDialog = new Dialog(getActivity(), R.style.BottomDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.room_share_popwindow_layout);//填充布局
        mDialog.setCanceledOnTouchOutside(true);//点击空白关闭dialog

        Window dialogWindow = mDialog.getWindow();
        if (dialogWindow != null) {
            // The sheet sits at the bottom, spans the full width, takes only the height of its
            // content, and dims what is behind it by 0.75.
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM; // 设置屏幕底部
            lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
            lp.dimAmount = 0.75f; // 黑暗度
            dialogWindow.setAttributes(lp);
            dialogWindow.setWindowAnimations(R.style.giftDialogAnim);
        }

        // Without arguments, misRoomShare stays false and mRoomid stays 0, so the sheet runs in
        // user mode.
        if (getArguments() != null) {
            mRoomid = getArguments().getLong("roomid");
            misRoomShare = getArguments().getBoolean("isroom");
        }

        mRecyclerView = mDialog.findViewById(R.id.share_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));//列表纵向排列
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.getItemAnimator().setChangeDuration(0);
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new RoomShareAdapter(getContext(), this);
        mRecyclerView.setAdapter(mAdapter);

        mTitle = mDialog.findViewById(R.id.title);
        mInvite = mDialog.findViewById(R.id.share_invite);

        mDialog.findViewById(R.id.ll_share_qq).setOnClickListener(this);
        mDialog.findViewById(R.id.ll_share_wechat).setOnClickListener(this);
        mDialog.findViewById(R.id.ll_share_moments).setOnClickListener(this);
        mDialog.findViewById(R.id.ll_share_qqzone).setOnClickListener(this);

        mInvite.setOnClickListener(this);

        // User mode needs its own QQLoginHelper for the two QQ-style targets, and it hides the
        // invite button; room mode shows that button instead.
        if (!misRoomShare) {
            mQQLoginHelper = new QQLoginHelper(getActivity());
            mInvite.setVisibility(View.GONE);
        } else {
            mInvite.setVisibility(View.VISIBLE);
        }
        // The reward request starts before the dialog is returned, so the title and list fill in
        // after the sheet may already be visible.
        initData();
        return mDialog;
    }

    private void initData() {
        String request_url = ApiUtils.getApiUserInfo("reward_list_for_share");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(request_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The body is parsed only when showErrorCode returns false, and any parse
                    // exception is caught and logged.
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        RewardForShare rewardForShare = JSON.parseObject(response.toString(), RewardForShare.class);
                        if (rewardForShare != null && rewardForShare.getReward_list_for_share() != null) {
                            mTitle.setText(rewardForShare.getReward_list_for_share().getContent());
                            // A missing or empty data list leaves the adapter untouched, though
                            // the title is still set.
                            if (rewardForShare.getReward_list_for_share().getData() != null && !rewardForShare.getReward_list_for_share().getData().isEmpty()) {
                                mAdapter.addAll(rewardForShare.getReward_list_for_share().getData());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // A failed request leaves the title and list as the layout defines them.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        // Each of these requests uses a 5000 ms timeout with 3 retries; at a backoff multiplier of
        // 1 the timeouts grow 5000, 10000, 20000, 40000, for up to four attempts.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        // The invite button opens InviteActivity and closes the sheet, in either mode.
        if (v.getId() == R.id.share_invite) {
            startActivity(new Intent(getActivity(), InviteActivity.class));
            dismiss();
        } else {
            // Every other click is one of the four share buttons, and the mode decides which
            // request it sends.
            if (misRoomShare) {
                shareRoom(v.getId());
            } else {
                share(v.getId());
            }
        }
    }

    private void shareRoom(int id) {
        // The click is ignored unless the host is a BaseRoomActivity and a room id was given.
        if (getActivity() instanceof BaseRoomActivity && mRoomid != 0) {
            // The activity and app name are captured now because getActivity() can return null
            // once the fragment is detached, before the response arrives.
            final FragmentActivity activity = getActivity();
            final String appName = getActivity().getResources().getString(R.string.app_name);
            String request_url = ApiUtils.getApiUserInfo("share_info&uid=" + mRoomid);
            JsonObjectRequest shareInfo = new JsonObjectRequest(request_url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        ShareInfo shareinfo = JSON.parseObject(response.toString(), ShareInfo.class);
                        if (shareinfo != null && shareinfo.getShare_info() != null) {
                            // The id comes from the tapped button: the wechat and qq buttons pass
                            // 0, while the moments and qqzone buttons pass 1.
                            switch (id) {
                                case R.id.ll_share_wechat:
                                    shareHelper.shareToWechat(activity, mRoomid, 0, shareinfo);
                                    break;
                                case R.id.ll_share_moments:
                                    shareHelper.shareToWechat(activity, mRoomid, 1, shareinfo);
                                    break;
                                case R.id.ll_share_qq:
                                    shareHelper.shareToQQ(((BaseRoomActivity) activity).getQqLoginHelper(), mRoomid, 0, appName, shareinfo);
                                    break;
                                case R.id.ll_share_qqzone:
                                    shareHelper.shareToQQ(((BaseRoomActivity) activity).getQqLoginHelper(), mRoomid, 1, appName, shareinfo);
                                    break;
                            }
                            // The sheet closes only after a usable share_info arrives, so a failed
                            // parse or a null body keeps it open.
                            dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
            shareInfo.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().addToRequestQueue(shareInfo);
        }
    }

    /**
     * In user mode the share is keyed by the current user id, and the sheet stays open after
     * sharing.
     */
    private void share(final int id) {
        final FragmentActivity activity = getActivity();
        final String appName = getResources().getString(R.string.app_name);
        String request_url = ApiUtils.getApiUserInfo("inviter_share_info&inviter=" + PreferenceManager.getInstance().getUserId());
        JsonObjectRequest shareInfo = new JsonObjectRequest(request_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    InviterShareInfo inviterShareInfo = JSON.parseObject(response.toString(), InviterShareInfo.class);
                    if (inviterShareInfo != null && inviterShareInfo.getInviter_share_info() != null) {
                        // The inviter payload is converted into a ShareInfo so shareHelper
                        // receives the same type in both modes.
                        ShareInfo shareinfo = getShareInfo(inviterShareInfo);
                        switch (id) {
                            case R.id.ll_share_wechat:
                                shareHelper.shareToWechat(activity, PreferenceManager.getInstance().getUserId(), 0, shareinfo);
                                break;
                            case R.id.ll_share_moments:
                                shareHelper.shareToWechat(activity, PreferenceManager.getInstance().getUserId(), 1, shareinfo);
                                break;
                            case R.id.ll_share_qq:
                                // In user mode mQQLoginHelper is set in onCreateDialog, so this
                                // check only matters if that setup did not run.
                                if (mQQLoginHelper != null) {
                                    shareHelper.shareToQQ(mQQLoginHelper, PreferenceManager.getInstance().getUserId(), 0, appName, shareinfo);
                                }
                                break;
                            case R.id.ll_share_qqzone:
                                if (mQQLoginHelper != null) {
                                    shareHelper.shareToQQ(mQQLoginHelper, PreferenceManager.getInstance().getUserId(), 1, appName, shareinfo);
                                }
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
        shareInfo.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(shareInfo);
    }

    /**
     * Copies title, intro, link and image into a new bean; a null input still returns a ShareInfo,
     * holding an empty bean.
     */
    private ShareInfo getShareInfo(InviterShareInfo inviterShareInfo) {
        ShareInfo.ShareInfoBean shareInfoBean = new ShareInfo.ShareInfoBean();
        if (inviterShareInfo != null && inviterShareInfo.getInviter_share_info() != null) {
            shareInfoBean.setTitle(inviterShareInfo.getInviter_share_info().getTitle());
            shareInfoBean.setIntro(inviterShareInfo.getInviter_share_info().getIntro());
            shareInfoBean.setLink(inviterShareInfo.getInviter_share_info().getLink());
            shareInfoBean.setImage(inviterShareInfo.getInviter_share_info().getImage());
        }

        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setShare_info(shareInfoBean);
        return shareInfo;
    }
}
