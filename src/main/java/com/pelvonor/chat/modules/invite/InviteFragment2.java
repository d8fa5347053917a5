/*
 * Shows the invite summary as a list header above a paged list of invite log entries, and loads
 * more as the user scrolls. initView2 builds the list, header and footer, then marks the fragment
 * prepared and requests page 1. Each request fetches both the summary and one page of the log in a
 * single call. onLoadMore advances the page counter before requesting, and each failed or empty
 * page steps it back so the same page is requested again next time. The header also offers the
 * reward claim and opens the detail screen or a disciple dialog through the hosting
 * InviteActivity.
 */
package com.pelvonor.chat.modules.invite;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.PopInfoView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.InviteLogList;
import com.pelvonor.chat.model.InviterData;
import com.pelvonor.chat.modules.invite.adapter.InviterLogAdapter;
import com.pelvonor.chat.modules.invite.widget.InviteDiscipleDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class InviteFragment2 extends BaseFragment implements OnLoadMoreListener, View.OnClickListener {

    private LRecyclerView mLRecyclerView;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private LinearLayout ll_loading_view;
    private InviterLogAdapter mInviterLogAdapter;

    /**
     * The 1-based page of the log last requested; page 1 means a fresh list that replaces all
     * current entries.
     */
    private int page = 1;

    /**
     * Set true at the end of initView2; initData returns early until then because it uses the
     * list, footer and header views created there.
     */
    private boolean isPrepare;

    private ImageView mIvHeadBg;
    private TextView mTvIinviteMoney;
    private TextView mTvSumMoney;
    private TextView mTvTodayMoney;
    private TextView mTvInviteCount;
    private TextView mTvInviteDiscipleCount;
    private TextView tv_no_data;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(inflater, R.layout.fragment_invite2);
    }

    @Override
    protected void initView2() {
        super.initView2();
        // The log adapter is wrapped in LRecyclerViewAdapter, which is what takes the header and
        // the loading footer below.
        mLRecyclerView = (LRecyclerView) findViewById(R.id.lrv_list);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mInviterLogAdapter = new InviterLogAdapter();
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mInviterLogAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        ((SimpleItemAnimator) mLRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);//使RecyclerView保持固定的大小,这样会提高RecyclerView的性能
        mLRecyclerView.setPullRefreshEnabled(false);//禁用下拉刷新功能
        // With pull-to-refresh off, load-more is the only list gesture that starts a request.
        mLRecyclerView.setOnLoadMoreListener(this);
        View mLoadingView = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        ll_loading_view = mLoadingView.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(mLoadingView);
        // Gives the footer's loading row full width and wrap-content height, since it was inflated
        // without a parent.
        ll_loading_view.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)));

        initHeadView();
        // isPrepare must be set before initData, or the first request would be skipped.
        isPrepare = true;
        initData();
    }

    private void initHeadView() {
        View head = View.inflate(getActivity(), R.layout.invite_head, null);

        mIvHeadBg = head.findViewById(R.id.iv_head_bg);
        mTvIinviteMoney = head.findViewById(R.id.tv_invite_money);
        mTvSumMoney = head.findViewById(R.id.tv_sum_money);
        mTvTodayMoney = head.findViewById(R.id.tv_today_money);
        mTvInviteCount = head.findViewById(R.id.tv_invite_count);
        mTvInviteDiscipleCount = head.findViewById(R.id.tv_invite_disciple_count);

        // The header controls share the fragment's onClick; the header sits in the wrapping
        // adapter, so it scrolls with the list.
        View btn_invite_receive = head.findViewById(R.id.btn_invite_receive);
        btn_invite_receive.setOnClickListener(this);

        View ll_invite_count = head.findViewById(R.id.ll_invite_count);
        ll_invite_count.setOnClickListener(this);

        View ll_invite_disciple_count = head.findViewById(R.id.ll_invite_disciple_count);
        ll_invite_disciple_count.setOnClickListener(this);

        // The empty-list message lives in the header, so it stays visible above an empty list.
        tv_no_data = head.findViewById(R.id.tv_no_data);

        mLRecyclerViewAdapter.addHeaderView(head);
    }

    private void initData() {
        if (!isPrepare) return;

        // The loading footer shows only for load-more pages; the first page loads without it.
        if (page != 1) {
            ll_loading_view.setVisibility(View.VISIBLE);
        }

        // The '|' joins two sections into one request, so every page reply also carries a fresh
        // summary and the header is redrawn each time.
        String _url = "inviter_data|inviter_log&page=" + page;
        String url = ApiUtils.getApiUserInfo(_url);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.has("inviter_data")) {
                        InviterData inviterData = JSON.parseObject(response.get("inviter_data").toString(), InviterData.class);
                        setData(inviterData);
                    }

                    // Clearing waits for the reply, so the old list stays visible while page 1
                    // loads.
                    if (page == 1) {
                        mInviterLogAdapter.clear();
                    }

                    // The whole reply is parsed again as InviteLogList to reach the inviter_log
                    // array. An empty or missing page rolls the counter back: if page 3 returns
                    // nothing, page goes back to 2, and the next onLoadMore asks for 3 again.
                    InviteLogList inviterLog = JSON.parseObject(response.toString(), InviteLogList.class);
                    if (inviterLog != null && inviterLog.getInviter_log() != null && inviterLog.getInviter_log().size() > 0) {
                        mInviterLogAdapter.addAll(inviterLog.getInviter_log());
                    } else {
                        if (page != 1) {
                            page--;
                        }
                    }
                    // A full data-set notification is sent only for page 1, after the clear and
                    // refill.
                    if (page == 1) {
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                    }

                    mLRecyclerView.refreshComplete();
                    ll_loading_view.setVisibility(View.GONE);

                    // Uses the inner log adapter's count, which holds only log entries, not the
                    // header or footer.
                    tv_no_data.setVisibility(mInviterLogAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    mLRecyclerView.refreshComplete();
                    ll_loading_view.setVisibility(View.GONE);
                    if (page != 1) {
                        page--;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors reset the loading state silently; unlike inviteReceive, no error
                // message is shown.
                mLRecyclerView.refreshComplete();
                ll_loading_view.setVisibility(View.GONE);
                if (page != 1) {
                    page--;
                }
            }
        });

        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    private void setData(InviterData inviterData) {

        if (getActivity() instanceof InviteActivity) {
            ((InviteActivity) getActivity()).showIntro(inviterData.getIntro());
        }

        OtherUtils.displayImage(getContext(), OtherUtils.getFileUrl(inviterData.getPercent_pic()), mIvHeadBg);
        mTvIinviteMoney.setText(OtherUtils.format3Num(inviterData.getMoney()));
        mTvSumMoney.setText(OtherUtils.format3Num(inviterData.getSum_money()));
        mTvTodayMoney.setText(OtherUtils.format3Num(inviterData.getToday_money()));
        mTvInviteCount.setText(inviterData.getDownline());
        mTvInviteDiscipleCount.setText(inviterData.getDownline2());
    }

    @Override
    public void onLoadMore() {
        // The counter moves before the request so that initData builds the next page's URL; the
        // failure paths undo this step.
        page++;
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_invite_receive:
                inviteReceive();
                break;
            case R.id.ll_invite_count:
                if (getActivity() instanceof InviteActivity) {
                    ((InviteActivity) getActivity()).showDetailFragment(0);
                }
                break;
            case R.id.ll_invite_disciple_count:
                if (getActivity() instanceof InviteActivity) {
                    InviteDiscipleDialog dialog = new InviteDiscipleDialog((BaseActivity) getActivity());
                    dialog.show();
                }
                break;
        }
    }

    /**
     * Claims the invite reward with the same flow as the other invite page: a success popup for
     * any non-error reply, the balance replaced from invite_money when present, and a single
     * attempt with no retry.
     */
    public void inviteReceive() {
        String url = ApiUtils.getApiUserGetInviteMoney();

        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getContext(), response)) {
                        showInviteReceiveSuccess();

                        if (response.has("invite_money")) {
                            String money = response.getString("invite_money");

                            // Guards against a claim reply arriving before initHeadView has
                            // created the header views.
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
                MySingleton.showVolleyError(getContext(), error);
            }
        });

        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * 领取成功
     */
    private void showInviteReceiveSuccess() {

        PopInfoView.getInstance().setTitle("领取成功").setText("可在\"我的积分\"中查看").show(getContext());
    }
}
