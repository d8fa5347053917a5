/*
 * Shows the room check-in ranking inside a RoomRankDialog parent, with a pinned row for the
 * current user above the list. initView reads uid from the parent dialog, wires the LRecyclerView
 * and the self-row views, then calls initData. initData fetches the check_in ranking; the last
 * list element is the user's own entry, drawn by setMyRank and removed before the rest go to the
 * adapter. The reward button and getPrize both hand the claim to the parent dialog with the
 * response's click link and this fragment. Pull-to-refresh reruns initData, while lazyLoad does
 * nothing.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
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
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewUtils;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RankListBean;
import com.pelvonor.chat.modules.chatroom.adapter.RoomSignRankAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.List;

import org.json.JSONObject;

public class RoomSignRankFragment extends BaseLazyFragment implements OnRefreshListener {

    private RoomSignRankAdapter mRankAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * Taken from the parent RoomRankDialog in initView; stays 0 under any other parent, and that 0
     * is still sent in the request.
     */
    private long uid;
    private SimpleDraweeView mMyAvatar;
    private ImageView mMyNumberWuxian;
    private TextView mMyName, mMyRewardBtn, mMyNumber, mMyDescrible;
    private ImageView mNoble;
    /**
     * Last parsed response; setMyRank and getPrize return early while it is null, and the claim
     * link is read from it.
     */
    private RankListBean.RankBean mRankBean;
    private ImageView mMyNumberImage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_rank_sign, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();
        if (getParentFragment() instanceof RoomRankDialog)
            uid = ((RoomRankDialog) getParentFragment()).getUid();

        mLRecyclerView = rootView.findViewById(R.id.fragment_ranking_recyclerview);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRankAdapter = new RoomSignRankAdapter(getActivity(), this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mRankAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setHasFixedSize(true);
        // No load-more footer; the whole ranking arrives in one response.
        RecyclerViewUtils.removeFooterView(mLRecyclerView);
        mLRecyclerView.setOnRefreshListener(this);

        // 自己排行榜UI
        mMyNumberImage = rootView.findViewById(R.id.rank_list_number_image);
        mMyAvatar = rootView.findViewById(R.id.rank_list_avatar);
        mMyNumber = rootView.findViewById(R.id.rank_list_number);
        mMyNumberWuxian = rootView.findViewById(R.id.rank_list_number_wuxian);
        mMyName = rootView.findViewById(R.id.rank_list_name);
        mMyDescrible = rootView.findViewById(R.id.rank_list_sub_describle);
        mMyRewardBtn = rootView.findViewById(R.id.rank_list_btn);
        mNoble = rootView.findViewById(R.id.rank_list_noble);
        // Loading starts here rather than in lazyLoad, so the request goes out as soon as the view
        // is built.
        initData();
    }

    public void initData() {
        showLoadingView();
        String url = ApiUtils.getApiRankListForRoom("&type=check_in&uid=" + uid);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject rootObject) {
                        try {
                            // The whole response body is parsed as one RankBean, which carries
                            // both the list and the claim link.
                            mRankBean = JSON.parseObject(rootObject.toString(), RankListBean.RankBean.class);
                            List<RankListBean.RankBean.ListBean> listBeans = null;
                            if (mRankBean != null && mRankBean.getList() != null && mRankBean.getList().size() > 0) {
                                listBeans = mRankBean.getList();

                                //最后放入的元素是自己的排行信息
                                RankListBean.RankBean.ListBean rankbean = listBeans.get(listBeans.size() - 1);
                                // mRankBean is already assigned, so the null check in setMyRank
                                // passes. With 11 entries, entry 11 fills the self row and entries
                                // 1 to 10 go to the adapter.
                                setMyRank(rankbean);
                                // Removed so the user's own entry is not repeated in the scrolling
                                // list.
                                listBeans.remove(listBeans.size() - 1);
                            }

                            // Rows are appended; an empty or missing list leaves the adapter
                            // unchanged.
                            if (listBeans != null && listBeans.size() > 0)
                                mRankAdapter.addAll(listBeans);

                            // Counts only adapter rows, so a response holding just the user's own
                            // entry still shows the no-network view with a retry that reruns
                            // initData.
                            boolean isDataSuccess = mRankAdapter.getItemCount() > 0;
                            showNewNoNetWorkView(isDataSuccess, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    initData();
                                }
                            });
                            // Ends the pull-to-refresh indicator; every path, including the catch
                            // and the error listener, calls it so the spinner cannot hang.
                            mLRecyclerView.refreshComplete();
                        } catch (Exception e) {
                            // Any parse or view exception is handled like a network failure:
                            // spinner stopped and the retry view shown.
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
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mLRecyclerView.refreshComplete();
                showNewNoNetWorkView(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        // 5000 ms initial timeout, up to 3 retries, default backoff multiplier.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(5000,
                3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Fills the pinned self row from one entry: avatar, rank text or medal, noble badge, title,
     * subtitle and the optional reward button.
     */
    public void setMyRank(final RankListBean.RankBean.ListBean rankbean){
        if (mRankBean == null) {
            return;
        }

        mMyAvatar.setImageURI(OtherUtils.getFileUrl(rankbean.getAvatar()));
        // Rank is a string; the text is set first and then hidden when an image replaces it.
        mMyNumber.setText(rankbean.getRank());

        // A rank of "∞" hides the number and shows the separate infinity image; mMyNumberImage is
        // left as it was in this branch.
        if ("∞".equals(rankbean.getRank())) {
            mMyNumber.setVisibility(View.GONE);
            mMyNumberWuxian.setVisibility(View.VISIBLE);
        } else {
            // Ranks "1", "2" and "3" show a medal drawable instead of the number; any other rank
            // shows the text and hides the medal.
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
            // The infinity image is hidden for every rank except "∞".
            mMyNumberWuxian.setVisibility(View.GONE);
        }

        // Noble level n picks imageNoble[n - 1], so "3" uses index 2. Empty or non-positive levels
        // hide the badge; a non-numeric level makes Integer.valueOf throw, which reaches
        // initData's catch.
        if (!TextUtils.isEmpty(rankbean.getNoble_level()) && Integer.valueOf(rankbean.getNoble_level()) > 0){
            mNoble.setVisibility(View.VISIBLE);
            mNoble.setImageResource(ImageRes.imageNoble[Integer.valueOf(rankbean.getNoble_level()) - 1]);
        } else {
            mNoble.setVisibility(View.GONE);
        }

        mMyName.setText(rankbean.getTitle());
        mMyDescrible.setText(rankbean.getText());
        // An empty button text hides the reward button entirely.
        if (TextUtils.isEmpty(rankbean.getButton_text())) {
            mMyRewardBtn.setVisibility(View.GONE);
        } else {
            mMyRewardBtn.setVisibility(View.VISIBLE);
            mMyRewardBtn.setText(rankbean.getButton_text());
            // button_click "1" gives the solid background with white text; any other value gives
            // the faded background with white60 text.
            mMyRewardBtn.setBackgroundResource("1".equals(rankbean.getButton_click())
                    ? R.drawable.btn_ff623c_corners4_bg : R.drawable.btn_66ff623c_corners4_bg);
            mMyRewardBtn.setTextColor("1".equals(rankbean.getButton_click()) ? getResources().getColor(R.color.white) : getResources().getColor(R.color.white60));
            mMyRewardBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The claim is only forwarded when this row belongs to the logged-in user and
                    // the parent is a RoomRankDialog.
                    if (rankbean.getUid() == PreferenceManager.getInstance().getUserId()) {
                        if (getParentFragment() instanceof RoomRankDialog) {
                            ((RoomRankDialog) getParentFragment()).getPrize(mRankBean.getClick_link(), rankbean.getRank(), RoomSignRankFragment.this);
                        }
                    }
                }
            });
            // After the listener, which would make the button clickable again.
            mMyRewardBtn.setClickable("1".equals(rankbean.getButton_click()));
        }
    }

    /**
     * Claims with a rank given by the caller, through the same parent-dialog path as the self-row
     * button; does nothing before a response has been parsed.
     */
    public void getPrize(String rank) {
        if (mRankBean == null) {
            return;
        }
        if (getParentFragment() instanceof RoomRankDialog) {
            ((RoomRankDialog) getParentFragment()).getPrize(mRankBean.getClick_link(), rank, RoomSignRankFragment.this);
        }
    }

    @Override
    public void onRefresh() {
        // Reruns the full load.
        initData();
    }

    /**
     * Intentionally empty; initView already starts the load.
     */
    @Override
    protected void lazyLoad() {
    }
}
