/*
 * Shows one ranking list in a lazily loaded fragment. initView reads the list type from the
 * arguments and builds an LRecyclerView with a header row and pull-to-refresh, then triggers the
 * first load once the fragment is both prepared and visible. initData fetches the ranking for that
 * type with Volley, parses it with fastjson and appends the rows to RankListAdapter, then updates
 * the loading and no-network views on success or failure. getPrize asks the server for a reward
 * tied to a ranking entry, shows any prizes in a ReceiveRewardDialog and reloads the list.
 * Pull-to-refresh and the retry button both call initData again.
 */
package com.pelvonor.chat.modules.rank.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewUtils;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.dialog.ReceiveRewardDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.model.RankListBean;
import com.pelvonor.chat.model.User_Vip_Gift;
import com.pelvonor.chat.modules.rank.adapter.RankListAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import java.util.List;

import org.json.JSONObject;

public class RankItemFragment extends BaseLazyFragment implements OnRefreshListener {
    /**
     * Ranking type from the "type" argument; it is sent to both the list and the prize endpoints,
     * and initData does nothing while it is null.
     */
    private String mType;
    /**
     * Set only at the end of initView, so lazyLoad cannot touch the list or adapter before they
     * exist.
     */
    private boolean isPrepared;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private RankListAdapter mRankListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_ranking, inflater, container, savedInstanceState);
        return rootView;
    }

    /**
     * Loads only when the views are built and the fragment is visible; initView calls this right
     * after setup, so a fragment that is already visible loads at once.
     */
    protected void lazyLoad() {
        if (isPrepared && isVisible) {
            initData();
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        showLoadingView();
    }

    @Override
    protected void initView() {
        super.initView();
        // getArguments() must be non-null here; a missing "type" key leaves mType null, and no
        // request is ever sent.
        mType = getArguments().getString("type");

        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.fragment_ranking_recyclerview);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter receives this fragment and the type, which gives it access to public methods
        // such as getPrize.
        mRankListAdapter = new RankListAdapter(getActivity(), this, mType);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mRankListAdapter);
        // The cast requires the list's item animator to be a SimpleItemAnimator; turning off
        // change animations keeps rows from flashing when an item is updated.
        SimpleItemAnimator animator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0);
        mLRecyclerView.setHasFixedSize(true);
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_rank_item_head, null);
        mLRecyclerViewAdapter.addHeaderView(headView);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        // Removing the footer leaves pull-to-refresh as the only reload gesture, with no load-more
        // row at the bottom.
        RecyclerViewUtils.removeFooterView(mLRecyclerView);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setLScrollListener(new LRecyclerView.LScrollListener() {
            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }

            @Override
            public void onScrolled(int distanceX, int distanceY) {
            }

            @Override
            public void onScrollStateChanged(int state) {
                // Fresco image loading is paused while the list is dragged or flung and resumed
                // only at SCROLL_STATE_IDLE.
                switch (state) {
                    // 当不滚动时
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // 滚动停止，重新加载图片
                        Fresco.getImagePipeline().resume();
                        break;
                    // 当拖动时
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Fresco.getImagePipeline().pause();
                        break;
                    // 当飞滚动时
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        // 飞滚时暂停加载图片，提高滚动流畅度
                        Fresco.getImagePipeline().pause();
                        break;
                }
            }
        });
        isPrepared = true;
        lazyLoad();
    }

    void initData() {
        if (mType == null) {
            return;
        }
        showLoadingView();
        // The type is passed as an extra "&type=" query fragment to the rank list endpoint.
        String url = ApiUtils.getApiRankList("&type=" + mType);
        JsonObjectRequest request = new JsonObjectRequest(url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // Parse failures are caught, so refreshComplete and the empty-state
                            // update below still run on a bad response.
                            RankListBean mRankListBean = JSON.parseObject(jsonObject.toString(), RankListBean.class);
                            if (mRankListBean != null) {
                                if (mRankListBean.getList() != null && !mRankListBean.getList().isEmpty()) {
                                    // New rows are added through addAll; an empty or missing list
                                    // leaves the adapter as it was.
                                    mRankListAdapter.addAll(mRankListBean.getList());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mLRecyclerView.refreshComplete();
                        // The first argument is whether the adapter now holds any rows; the click
                        // listener retries the same request.
                        showNewNoNetWorkView(mRankListAdapter.getItemCount() > 0, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                initData();
                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the loading view is hidden and the error view is shown with
                // false, whatever rows are already loaded.
                hideLoadingView();
                mLRecyclerView.refreshComplete();
                showNewNoNetWorkView(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        // The first attempt waits 5 s, and a multiplier of 1.0 doubles it each retry, so 3 retries
        // give up to 4 tries (5, 10, 20, 40 s), about 75 s.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    public void getPrize(String type, String id) {
        // Either value being null aborts silently, with no request sent.
        if (type == null || id == null)
            return;
        String url = ApiUtils.getApiMiddle(id, "&rank=" + type);
        JsonObjectRequest request = new JsonObjectRequest(url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // The body is parsed only when showErrorCode returns false; when it
                            // returns true, no dialog appears and the list is not reloaded.
                            if (!MySingleton.showErrorCode(getContext(), jsonObject)) {
                                User_Vip_Gift user_vip_gift = JSON.parseObject(jsonObject.toString(), User_Vip_Gift.class);
                                // The status check ignores case, so "OK" also passes; the dialog
                                // opens only when the prize list is non-empty.
                                if ("ok".equalsIgnoreCase(user_vip_gift.getStatus())) {
                                    List<PrizeBean> prizeBeanList = user_vip_gift.getPrize();
                                    if (prizeBeanList != null && !prizeBeanList.isEmpty()) {
                                        showPopupWindow(prizeBeanList);
                                    }
                                }
                                // The ranking is reloaded after any response that showErrorCode
                                // does not reject, even when the status is not ok.
                                initData();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(getContext(), volleyError);
            }
        });
        // Zero retries means a single 5 s attempt, after which the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void showPopupWindow(List<PrizeBean> prizeBeanList) {
        ReceiveRewardDialog receiveRewardDialog = new ReceiveRewardDialog(getActivity(), prizeBeanList);
        receiveRewardDialog.show();
    }

    @Override
    public void onRefresh() {
        initData();
    }

}
