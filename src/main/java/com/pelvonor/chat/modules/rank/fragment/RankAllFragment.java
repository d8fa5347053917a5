/*
 * Shows a full ranking list fetched from a link supplied by the hosting RankAllActivity, with a
 * pinned row for the current user's own entry and a button to claim that rank's reward. initData
 * requests the list, passes the intro, rule name and title back to the activity, moves the last
 * list entry into the pinned row through setMydata, and hands the remaining entries to the
 * adapter. The claim button calls getPrize, which requests the activity's click link with the rank
 * appended, shows a reward dialog when prizes come back, and then reloads through initData.
 * Pull-to-refresh also reloads through initData.
 */
package com.pelvonor.chat.modules.rank.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewUtils;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.dialog.ReceiveRewardDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.model.RankListBean;
import com.pelvonor.chat.model.User_Vip_Gift;
import com.pelvonor.chat.modules.rank.activity.RankAllActivity;
import com.pelvonor.chat.modules.rank.adapter.RankAllAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.List;

import org.json.JSONObject;

public class RankAllFragment extends BaseLazyFragment implements OnRefreshListener {


    /**
     * Holds the ranking rows without the current user's entry, which initData removes before
     * adding the rest.
     */
    private RankAllAdapter mRankAllAdapter;

    /**
     * Wraps mRankAllAdapter, because LRecyclerView takes its own adapter type to manage its
     * refresh header and footer rows.
     */
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private TextView mMyName;    //我
    private SimpleDraweeView mMyAvatar;   //头像
    private TextView mMyNumber;  //排名
    /**
     * Shown in place of the number text when the rank string is "∞".
     */
    private ImageView mMyNumberWuxian;  //排名 无限
    private TextView mMyDescrible;   //描述
    private ImageView mNoble; //贵族头像
    private ImageView mMyNumberImage;
    private ReceiveRewardDialog popupWindow;
    private TextView mMyRewardBtn; //领取按钮

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_rank_all, inflater, container, savedInstanceState);
        return rootView;
    }

    /**
     * Left empty because loading starts from initView instead.
     */
    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.fragment_ranking_recyclerview);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRankAllAdapter = new RankAllAdapter(getActivity(), this);

        // The LRecyclerView is given the wrapper, not mRankAllAdapter directly.
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mRankAllAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setHasFixedSize(true);

        // The list has no footer row; initData loads the list in one request with no page
        // parameter.
        RecyclerViewUtils.removeFooterView(mLRecyclerView);
        // A pull-down calls onRefresh, which reruns initData.
        mLRecyclerView.setOnRefreshListener(this);

        mMyAvatar = (SimpleDraweeView) rootView.findViewById(R.id.rank_list_avatar);
        mMyNumber = (TextView) rootView.findViewById(R.id.rank_list_number);
        mMyNumberWuxian = (ImageView) rootView.findViewById(R.id.rank_list_number_wuxian);
        mMyName = (TextView) rootView.findViewById(R.id.rank_list_name);
        mMyDescrible = (TextView) rootView.findViewById(R.id.rank_list_sub_describle);
        mMyRewardBtn = (TextView) rootView.findViewById(R.id.rank_list_btn);
        mNoble = (ImageView) rootView.findViewById(R.id.rank_list_noble);
        mMyNumberImage = (ImageView) rootView.findViewById(R.id.rank_list_number_image);

        mLRecyclerView.setLScrollListener(new LRecyclerView.LScrollListener() {
            @Override
            public void onScrolled(int dx, int dy) {
            }

            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }

            // Fresco's image pipeline is paused while the list is dragged or settling and resumed
            // when it goes idle, so avatar loading does not compete with scrolling; images queued
            // during a fling load once the list stops.
            @Override
            public void onScrollStateChanged(int state) {
                switch (state) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Fresco.getImagePipeline().resume();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Fresco.getImagePipeline().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Fresco.getImagePipeline().pause();
                        break;
                }

            }
        });

        // Called last, so every view field above is bound before a response can reach setMydata.
        initData();
    }


    /**
     * Loads the list and fills both the pinned row and the adapter. If the fragment is not inside
     * a RankAllActivity, or that activity has no link, it returns before any request and the
     * loading view stays shown.
     */
    void initData() {
        showLoadingView();
        String data_link = null;
        if (getActivity() instanceof RankAllActivity) {
            data_link = ((RankAllActivity) getActivity()).getmIntentLink();
        }
        if (data_link == null) {
            return;
        }

        // Unlike getPrize, no extra query part is added to the link.
        String url = ApiUtils.getApiMiddle(data_link, "");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            RankListBean.RankBean rankListBean = JSON.parseObject(response.toString(), RankListBean.RankBean.class);
                            if (getActivity() instanceof RankAllActivity) {
                                ((RankAllActivity) getActivity()).setContent(rankListBean.getIntro());
                                ((RankAllActivity) getActivity()).setRuleName(rankListBean.getDetail_name());
                                ((RankAllActivity) getActivity()).setRankTitle(rankListBean.getName());
                            }
                            List<RankListBean.RankBean.ListBean> listdata = null;
                            if (rankListBean != null && rankListBean.getList() != null && rankListBean.getList().size() > 0) {
                                listdata = rankListBean.getList();
                                // the last entry is the current user's own rank
                                setMydata(listdata.get(listdata.size() - 1));
                                // Removed only after setMydata has read it, so the user's entry is
                                // not shown a second time as a list row.
                                listdata.remove(listdata.size() - 1);
                            }
                            // A list holding only the user's entry is empty after the removal. The
                            // pinned row is still filled, but the retry view is shown instead of
                            // the list.
                            if (listdata != null && listdata.size() > 0) {
                                hideLoadingView();
                                mRankAllAdapter.addAll(listdata);

                            } else {
                                showNewNoNetWorkView(false, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        initData();
                                    }
                                });
                            }
                            // The refresh spinner is ended on every path: success here, parse
                            // failure in the catch, and network failure in the error listener.
                            mLRecyclerView.refreshComplete();
                        } catch (Exception e) {
                            e.printStackTrace();
                            mLRecyclerView.refreshComplete();
                            showNewNoNetWorkView(false, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    initData();
                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        mLRecyclerView.refreshComplete();
                        showNewNoNetWorkView(false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                initData();
                            }
                        });
                    }
                }
        );

        // 5000 ms timeout with 3 retries. A reload can be repeated safely, unlike the claim
        // request in getPrize.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);


    }

    /**
     * Fills the pinned row from one entry. The rank is a string: "∞" shows the infinity image
     * only, "1" to "3" show a medal drawable in place of the number text, and any other value
     * shows the number text.
     */
    private void setMydata(final RankListBean.RankBean.ListBean rankbean) {
        mMyAvatar.setImageURI(OtherUtils.getFileUrl(rankbean.getAvatar()));
        mMyNumber.setText(rankbean.getRank());
        if ("∞".equals(rankbean.getRank())) {
            mMyNumber.setVisibility(View.GONE);
            mMyNumberImage.setVisibility(View.GONE);
            mMyNumberWuxian.setVisibility(View.VISIBLE);
        } else {
            if ("1".equals(rankbean.getRank())) {
                mMyNumberImage.setImageResource(R.drawable.phb_diyi);
                mMyNumber.setVisibility(View.GONE);
                mMyNumberImage.setVisibility(View.VISIBLE);
            } else if ("2".equals(rankbean.getRank())) {
                mMyNumberImage.setImageResource(R.drawable.pab_dier);
                mMyNumber.setVisibility(View.GONE);
                mMyNumberImage.setVisibility(View.VISIBLE);
            } else if ("3".equals(rankbean.getRank())) {
                mMyNumberImage.setImageResource(R.drawable.phb_disan);
                mMyNumber.setVisibility(View.GONE);
                mMyNumberImage.setVisibility(View.VISIBLE);
            } else {
                mMyNumber.setVisibility(View.VISIBLE);
                mMyNumberImage.setVisibility(View.GONE);
            }

            // Every rank other than "∞" hides the infinity image, so a reload from "∞" to a number
            // does not leave it visible.
            mMyNumberWuxian.setVisibility(View.GONE);
        }

        // Noble levels start at 1 while the array starts at 0, so level "3" picks
        // ImageRes.imageNoble[2]. An empty string or a level of 0 or less hides the badge.
        if (!TextUtils.isEmpty(rankbean.getNoble_level()) && Integer.valueOf(rankbean.getNoble_level()) > 0) {
            mNoble.setVisibility(View.VISIBLE);
            mNoble.setImageResource(ImageRes.imageNoble[(Integer.valueOf(rankbean.getNoble_level()) - 1)]);
        } else {
            mNoble.setVisibility(View.GONE);
        }

        mMyName.setText(rankbean.getTitle());
        mMyDescrible.setText(rankbean.getText());
        // With no button text the button is hidden. Otherwise a Button_click of "1" gives a
        // full-colour enabled button, and any other value gives a dimmed disabled one.
        if (TextUtils.isEmpty(rankbean.getButton_text())) {
            mMyRewardBtn.setVisibility(View.GONE);
        } else {
            mMyRewardBtn.setVisibility(View.VISIBLE);
            mMyRewardBtn.setText(rankbean.getButton_text());
            mMyRewardBtn.setBackgroundResource("1".equals(rankbean.getButton_click()) ? R.drawable.btn_ff623c_corners4_bg : R.drawable.btn_66ff623c_corners4_bg);

            mMyRewardBtn.setTextColor("1".equals(rankbean.getButton_click()) ? getResources().getColor(R.color.white) : getResources().getColor(R.color.white60));
            mMyRewardBtn.setEnabled("1".equals(rankbean.getButton_click()));
            mMyRewardBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The rank this entry had when the row was filled is sent with the claim.
                    getPrize(rankbean.getRank());
                }
            });
        }

    }


    /**
     * Claims the reward for the given rank. It sends nothing when the activity gives no click link
     * or the rank is null.
     */
    public void getPrize(String rank) {
        String data_link = null;
        if (getActivity() instanceof RankAllActivity) {
            data_link = ((RankAllActivity) getActivity()).getmIntentClickLink();
        }
        if (data_link == null || rank == null) {
            return;
        }
        // For example, rank "2" adds "&rank=2" to the click link.
        String url = ApiUtils.getApiMiddle(data_link, "&rank=" + rank);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // When the response carries an error code, the handler stops here
                            // without reloading the list.
                            if (MySingleton.showErrorCode(getContext(), response)) {
                                return;
                            }
                            User_Vip_Gift gift = JSON.parseObject(response.toString(), User_Vip_Gift.class);
                            // The dialog appears only for a status of "ok" in any letter case with
                            // at least one prize. The reload below runs whatever the status is.
                            if ("ok".equalsIgnoreCase(gift.getStatus())) {
                                List<PrizeBean> prizeBeanList = gift.getPrize();
                                if (prizeBeanList != null && !prizeBeanList.isEmpty()) {
                                    showPopupWindow(prizeBeanList);
                                }
                            }
                            // Rerunning initData refills the pinned row, so the button's text and
                            // enabled state come from the server's new answer.
                            initData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MySingleton.showVolleyError(getContext(), error);
                    }
                }
        );
        // Zero retries, so a claim that times out is not sent again automatically.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void showPopupWindow(List<PrizeBean> data) {
        // A new dialog is built for each successful claim.
        ReceiveRewardDialog rewardDialog = new ReceiveRewardDialog(getActivity(), data);
        rewardDialog.show();
    }


    @Override
    public void onRefresh() {
        initData();
    }
}
