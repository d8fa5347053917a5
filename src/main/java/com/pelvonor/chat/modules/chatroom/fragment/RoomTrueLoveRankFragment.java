/*
 * Lazily loaded fragment that shows a room's club ranking and, pinned above the list, the current
 * user's own entry, and lets the user join or renew the club and wear its badge. initView binds
 * the views, reads the host uid from a RoomRankDialog parent, then calls lazyLoad and
 * initJoinStatus; lazyLoad fetches the list only the first time the fragment is both visible and
 * prepared. Each server call is a Volley JsonObjectRequest added to the shared queue with the same
 * retry policy, and its callbacks write straight into the views. Pull-to-refresh and a successful
 * join or renewal both rerun the list and join-status requests. mRankBean keeps the last parsed
 * list so the rule name can be pushed to the parent dialog again on later visits.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewUtils;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.ThinTextView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.JoinStatusData;
import com.pelvonor.chat.model.OpenFansGroupData;
import com.pelvonor.chat.model.TrueLoveRankData;
import com.pelvonor.chat.modules.chatroom.adapter.TrueLoveRankAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;

import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own refresh listener for the list and as the click listener for the badge, renewal
 * and join views; the adapter is also given this fragment.
 */
public class RoomTrueLoveRankFragment extends BaseLazyFragment implements OnRefreshListener, View.OnClickListener {
    /**
     * isPrepared turns true only once initView has bound every view, so lazyLoad never touches
     * null views; isFirstLoad makes the first visible, prepared call the only one that loads data.
     */
    private boolean isPrepared, isFirstLoad = true;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private View mMyClub;
    private TextView mJoinClubButton;
    private TrueLoveRankAdapter mRankAdapter;
    private RelativeLayout mJoinLayout;
    /**
     * Host uid taken from a RoomRankDialog parent; it stays 0 under any other parent, and 0 makes
     * initJoinStatus, setBadge and joinOrRenewalFee return without a request.
     */
    private long uid;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_rank_true_love, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();

        // Read before any request is built, since initData and initJoinStatus (called at the end
        // of this method) put uid in their query strings.
        if (getParentFragment() instanceof RoomRankDialog) {
            uid = ((RoomRankDialog) getParentFragment()).getUid();
        }
        mMyClub = rootView.findViewById(R.id.include);
        mJoinClubButton = (TextView) rootView.findViewById(R.id.join_club_button);
        mJoinLayout = (RelativeLayout) rootView.findViewById(R.id.join_layout);


        // mLRecyclerView is declared in the base class; it is wrapped below so pull-to-refresh
        // calls onRefresh on this fragment.
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.fragment_ranking_recyclerview);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mRankAdapter = new TrueLoveRankAdapter(getActivity(), this);
        //为mRecyclerView设置适配器,这里使用LRecyclerViewAdapter对我们RecyclerView的原始Adapter做一层包装
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mRankAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setHasFixedSize(true);
        //移除Footer（底部加载时显示的信息）
        RecyclerViewUtils.removeFooterView(mLRecyclerView);
        mLRecyclerView.setOnRefreshListener(this);

        // The views from here down form the header row for the user's own entry and are filled
        // only by setSelfData.
        text_top = (TextView) rootView.findViewById(R.id.text_top);
        mTextBadge = (TextView) rootView.findViewById(R.id.text_badge);
        mTextRenew = (TextView) rootView.findViewById(R.id.text_renewal_fee);

        mTextBadge.setOnClickListener(this);
        mTextRenew.setOnClickListener(this);

        relative_level = (RelativeLayout) rootView.findViewById(R.id.relative_level);
        item_avatar = (SimpleDraweeView) rootView.findViewById(R.id.item_avatar);
        text_rank = (ThinTextView) rootView.findViewById(R.id.text_rank);
        image_top_three = (ImageView) rootView.findViewById(R.id.image_top_three);
        text_name = (TextView) rootView.findViewById(R.id.text_name);

        relative_club_level = (RelativeLayout) rootView.findViewById(R.id.relative_club_level);
        text_level_name = (TextView) rootView.findViewById(R.id.text_level_name);
        text_level = (TextView) rootView.findViewById(R.id.text_level);

        linear_sex_layout = (LinearLayout) rootView.findViewById(R.id.linear_sex_layout);
        image_sex = (ImageView) rootView.findViewById(R.id.image_sex);
        text_age = (TextView) rootView.findViewById(R.id.text_age);
        text_qinmi_num = (TextView) rootView.findViewById(R.id.text_qinmi_num);
        text_end_time = (TextView) rootView.findViewById(R.id.text_end_time);
        image_level = (ImageView) rootView.findViewById(R.id.image_level);

        // Level progress bar: from level, next level, percent text and bar, set from the user's
        // club data.
        mLiveLevelFrom = (TextView) rootView.findViewById(R.id.room_live_level_from);
        mLiveLevelTo = (TextView) rootView.findViewById(R.id.room_live_level_to);
        mLiveLevelPercent = (TextView) rootView.findViewById(R.id.room_live_level_percent);
        mLiveLevelProgress = (ProgressBar) rootView.findViewById(R.id.room_live_level_progress);

        // isPrepared must be set before lazyLoad, or the visibility check would return early and
        // the first load would not happen if the fragment is already visible.
        isPrepared = true;
        lazyLoad();
        // Join status is fetched here, once per view creation and apart from lazyLoad, so the join
        // or club header is set even before the list loads.
        initJoinStatus();

        mJoinLayout.setOnClickListener(this);
    }

    /**
     * Fetches the club ranking for uid, fills the header from the user's own row, and gives the
     * adapter the remaining rows.
     */
    public void initData() {
        showLoadingView();
        // The request asks for type=club; when uid is still 0 the query is sent with uid=0 rather
        // than skipped.
        String api = ApiUtils.getApiRankListForRoom("&type=club&uid=" + uid);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(api, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            hideLoadingView();
                            mRankBean = JSON.parseObject(response.toString(), TrueLoveRankData.class);
                            // Runs before the list checks, so the parent dialog receives the rule
                            // name even when the list is empty.
                            setRule();
                            List<TrueLoveRankData.ListBean> list = null;
                            if (mRankBean != null) {
                                if (mRankBean.getList() != null && mRankBean.getList().size() > 0) {
                                    list = mRankBean.getList();
                                    //设置最上面的自己
                                    setSelfData(list);
                                    // Walks from the end and removes only the first match it
                                    // finds, which is the same row setSelfData picked; for uids
                                    // [7, 42, 9] and user 42, the header shows 42 and the adapter
                                    // gets [7, 9].
                                    for (int i = list.size() - 1; i >= 0; i--) {
                                        // getUid is parsed as an int; a non-numeric value throws,
                                        // and the catch below ends the refresh and shows the retry
                                        // view.
                                        if (Integer.valueOf(list.get(i).getUid()).intValue() == PreferenceManager.getInstance().getUserId()) {
                                            list.remove(i);
                                            break;
                                        }
                                    }
                                }
                            }
                            if (list != null && list.size() > 0) {
                                mRankAdapter.addAll(list);
                            }

                            // Passes whether the adapter now holds any rows, along with a retry
                            // action that calls initData again.
                            showNewNoNetWorkView(mRankAdapter.getItemCount() > 0, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    initData();
                                }
                            });

                            // Ends the pull-to-refresh animation on success; the catch and error
                            // paths also end it so the spinner does not stay.
                            mLRecyclerView.refreshComplete();
                        } catch (Exception e) {
                            e.printStackTrace();
                            mLRecyclerView.refreshComplete();
                            showNewNoNetWorkView(mRankAdapter.getItemCount() > 0, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    initData();
                                }
                            });
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mLRecyclerView.refreshComplete();
                Log.d("真爱榜", "volleyError==" + volleyError.toString());
                // On a network error false is passed no matter how many rows the adapter already
                // holds.
                showNewNoNetWorkView(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        // 5000 ms first timeout, up to 3 retries, and Volley's default backoff multiplier of 1, so
        // the timeout doubles each try: 5, 10, 20 and 40 seconds over at most four attempts.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }

    /**
     * True when the host uid is the signed-in user's id, meaning the user is viewing their own
     * room.
     */
    private boolean isSelf() {
        if (PreferenceManager.getInstance().getUserId() == uid) {
            return true;
        }
        return false;
    }

    /**
     * Decides which header to show: the join prompt or the user's own club card; it skips the
     * request when there is no host or the room is the user's own.
     */
    private void initJoinStatus() {
        if (uid == 0 || isSelf()) {
            return;
        }
        // Requests only the join_club_data and join_club_button_text fields for this host.
        String api = ApiUtils.getApiUserInfo("join_club_data|join_club_button_text&uid=" + uid);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(api, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Parsing goes ahead only when showErrorCode returns false for the
                            // response.
                            if (!MySingleton.showErrorCode(getActivity(), response)) {
                                JoinStatusData status = JSON.parseObject(response.toString(), JoinStatusData.class);
                                if (status != null) {
                                    // A non-empty button text has priority: it shows the join
                                    // prompt and hides the club card even if club data is also
                                    // present.
                                    if (!TextUtils.isEmpty(status.getJoin_club_button_text())) {
                                        mJoinLayout.setVisibility(View.VISIBLE);
                                        mMyClub.setVisibility(View.GONE);
                                        mJoinClubButton.setText(status.getJoin_club_button_text());
                                    } else if (status.getJoin_club_data() != null) {
                                        mJoinLayout.setVisibility(View.GONE);
                                        mMyClub.setVisibility(View.VISIBLE);
                                        setBadgeStatus(status.getJoin_club_data().getBadge());
                                    }
                                }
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
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }

    /**
     * Header views for the user's own entry, bound in initView and written by setSelfData and
     * setBadgeStatus.
     */
    private RelativeLayout relative_club_level, relative_level;
    private TextView text_level_name, text_level, text_qinmi_num, text_end_time, text_top;
    private ImageView image_top_three, image_sex;
    private SimpleDraweeView item_avatar;
    private ThinTextView text_rank;
    private ImageView image_level;
    private LinearLayout linear_sex_layout;
    private TextView text_name, text_age;
    private TextView mTextBadge, mTextRenew;// 徽章 / 续费

    /**
     * Last parsed ranking response; lazyLoad reuses it through setRule on later visits without a
     * new request.
     */
    private TrueLoveRankData mRankBean;

    private TextView mLiveLevelFrom, mLiveLevelTo, mLiveLevelPercent;
    private ProgressBar mLiveLevelProgress;

    /**
     * Sends the response's detail name to a RoomRankDialog parent; it does nothing before the
     * first response or under any other parent.
     */
    private void setRule() {
        if (mRankBean == null) {
            return;
        }
        if (getParentFragment() instanceof RoomRankDialog) {
            ((RoomRankDialog) getParentFragment()).setRuleStatus(mRankBean.getDetail_name());
        }
    }

    //设置最上面的自己
    private void setSelfData(List<TrueLoveRankData.ListBean> list) {
        // Searches from the end like the removal loop in initData, so both pick the same row if
        // the user's uid appears twice.
        TrueLoveRankData.ListBean selfBean = null;
        for (int i = list.size() - 1; i >= 0; i--) {
            if (Integer.valueOf(list.get(i).getUid()).intValue() == PreferenceManager.getInstance().getUserId()) {
                selfBean = list.get(i);
                break;
            }
        }
        if (selfBean != null) {
            // Only the level and progress block is guarded here; a parse error in it leaves the
            // rest of the header to be filled, while errors after it reach the catch in initData.
            try {
                if (selfBean.getJoin_club_data() != null) {

                    // Club level "3" gives the from label formatted with 3 and the to label
                    // formatted with 4 through the homepage_level string.
                    mLiveLevelFrom.setText(String.format(getContext().getResources().getString(R.string.homepage_level), Integer.valueOf(selfBean.getJoin_club_data().getClub_level())));
                    mLiveLevelTo.setText(String.format(getContext().getResources().getString(R.string.homepage_level), Integer.valueOf(Integer.valueOf(selfBean.getJoin_club_data().getClub_level()) + 1)));
                    if (selfBean.getJoin_club_data().getPercent() != null) {
                        mLiveLevelPercent.setText(selfBean.getJoin_club_data().getPercent() + "%");
                        // A percent of "37.5" shows "37.5%" as text, and the cast gives the bar a
                        // progress of 37.
                        double percent = Double.parseDouble(selfBean.getJoin_club_data().getPercent());
                        mLiveLevelProgress.setProgress((int) percent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (selfBean.getText() != null) {
                text_top.setText(selfBean.getText());
            }

            item_avatar.setImageURI(OtherUtils.getFileUrl(selfBean.getAvatar()));
            // Ranks "1" to "3" show a medal image; any other rank hides the image and writes the
            // rank text instead, and the medal branches leave text_rank unchanged.
            if (selfBean.getRank().equals("1")) {
                image_top_three.setVisibility(View.VISIBLE);
                image_top_three.setImageResource(R.drawable.phb_diyi);
            } else if (selfBean.getRank().equals("2")) {
                image_top_three.setVisibility(View.VISIBLE);
                image_top_three.setImageResource(R.drawable.pab_dier);
            } else if (selfBean.getRank().equals("3")) {
                image_top_three.setVisibility(View.VISIBLE);
                image_top_three.setImageResource(R.drawable.phb_disan);
            } else {
                image_top_three.setVisibility(View.GONE);
                text_rank.setText(selfBean.getRank());
            }
            text_name.setText(selfBean.getTitle());
            // The level badge is hidden when there is no club data or the club level is "0";
            // otherwise its background is chosen by ImageRes from the level.
            if (selfBean.getJoin_club_data() == null || selfBean.getJoin_club_data().getClub_level().equals("0")) {
                relative_level.setVisibility(View.GONE);
            } else {
                relative_level.setVisibility(View.VISIBLE);
                relative_club_level.setBackgroundResource(ImageRes.getClubLevelRes(selfBean.getJoin_club_data().getClub_level()));
            }
            if (selfBean.getJoin_club_data() != null) {
                text_level_name.setText(selfBean.getJoin_club_data().getName());
                text_level.setText(selfBean.getJoin_club_data().getClub_level());
            }
            if (selfBean.getText2() != null) {
                text_end_time.setText(selfBean.getText2());
            }
            // Gender "2" picks the nv drawables; every other value, including an empty one, picks
            // the nan ones.
            if (selfBean.getGender().equals("2")) {
                linear_sex_layout.setBackgroundResource(R.drawable.nv_bg);
                image_sex.setBackgroundResource(R.drawable.nv);
            } else {
                linear_sex_layout.setBackgroundResource(R.drawable.nan_bg);
                image_sex.setBackgroundResource(R.drawable.nan);
            }
            text_age.setText(String.valueOf(selfBean.getAge()));
            // Same text value that was written to text_top above.
            if (selfBean.getText() != null) {
                text_qinmi_num.setText(selfBean.getText());
            }

            // The wealth level is clamped to the last index of imageWealthRes, so a level past the
            // end of the table shows the last image.
            int imageRes = ImageRes.imageWealthRes[Math.min(Integer.valueOf(selfBean.getWealth_level()), ImageRes.imageWealthRes.length - 1)];
            image_level.setImageResource(imageRes);
        }
    }

    /**
     * "0" means not worn: the button is enabled and red. Any other value, null included, shows the
     * worn state and disables the button so it cannot be pressed twice.
     */
    private void setBadgeStatus(String status) {
        if ("0".equals(status)) {
            mTextBadge.setEnabled(true);
            mTextBadge.setText("佩戴徽章");
            mTextBadge.setTextColor(getResources().getColor(R.color.mainColor));
            mTextBadge.setBackgroundResource(R.drawable.shape_stroke_2_red);
        } else {
            mTextBadge.setText("已戴徽章");
            mTextBadge.setTextColor(getResources().getColor(R.color.mainColor_B3));
            mTextBadge.setBackgroundResource(R.drawable.shape_stroke_2_red_qian);
            mTextBadge.setEnabled(false);
        }
    }

    /**
     * Asks the server to wear the host's badge; it changes the button to the worn state only when
     * the response status is "ok".
     */
    private void setBadge() {
        if (uid == 0) {
            return;
        }
        String api = ApiUtils.setBadge("&to_uid=" + uid);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(api, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Any other status, or a missing status field, leaves the button as it
                            // was; network errors below are ignored too.
                            if (response.has("status") && response.getString("status").equals("ok")) {
                                mTextBadge.setText("已戴徽章");
                                mTextBadge.setTextColor(getResources().getColor(R.color.mainColor_B3));
                                mTextBadge.setBackgroundResource(R.drawable.shape_stroke_2_red_qian);
                                mTextBadge.setEnabled(false);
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
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }

    @Override
    public void onRefresh() {
        initData();
        initJoinStatus();
    }

    @Override
    protected void lazyLoad() {
        // isVisible comes from the base class; both flags must be true so data is not loaded for
        // hidden or unbound fragments.
        if (!isVisible || !isPrepared) {
            return;
        }
        if (isFirstLoad) {
            isFirstLoad = false;
            initData();
        } else {
            // Later visits do not reload the list; they only resend the cached rule name, since
            // the parent dialog may have shown another tab's rule in the meantime.
            setRule();
        }
    }

    @Override
    public void onClick(View v) {
        // Renewal and join both ask for confirmation before calling the same join-or-renew
        // request; the badge button sends its request at once.
        switch (v.getId()) {
            case R.id.text_renewal_fee:
                PopConfirmView.getInstance()
                        .setTitle("续费")
                        .setText("是否继续真爱主播?")
                        .setNoText("取消")
                        .setYesText("确定")
                        .setYesClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                joinOrRenewalFee();
                            }
                        }).show(getActivity());
                break;
            case R.id.join_layout:
                //真爱团开通
                PopConfirmView.getInstance()
                        .setTitle("开通")
                        .setText("是否开通真爱团?")
                        .setNoText("取消")
                        .setYesText("确定")
                        .setYesClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                joinOrRenewalFee();
                            }
                        }).show(getActivity());
                break;
            case R.id.text_badge:
                // 佩戴徽章
                setBadge();
                break;
        }
    }

    /**
     * Calls the join-or-renew endpoint for the host; the server decides which one applies.
     */
    private void joinOrRenewalFee() {
        if (uid == 0) {
            return;
        }
        String api = ApiUtils.joinOrRenewalFee("&to_uid=" + uid);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(api, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // After any response that showErrorCode does not handle, the page is
                            // refreshed even if the status is not "ok".
                            if (!MySingleton.showErrorCode(getActivity(), response)) {
                                OpenFansGroupData openFansGroupData = JSON.parseObject(response.toString(), OpenFansGroupData.class);
                                if (openFansGroupData.getStatus().equals("ok")) {
                                    if (RoomController.getInstance().getRoomManager() != null) {
                                        // The room's action list is told only when the host uid
                                        // equals the current room id and a live room presenter
                                        // exists, so joining from another room's ranking does not
                                        // change the current room's widgets.
                                        if (uid == Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId())) {
                                            if (RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter() != null) {
                                                RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomActionList().addClubScuess();
                                            }
                                        }
                                    }
                                }
                                onRefresh();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only the network-failure path shows a toast; an error status in the response is
                // left to showErrorCode.
                ToastUtils.getInstance().showToast(getActivity(), "网络异常,请稍后重试");
            }
        });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }
}
