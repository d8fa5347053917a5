/*
 * Shows a room's fan ranking for the uid supplied by the parent RoomRankDialog, with
 * pull-to-refresh. initView wires the list and the header views, then calls initData, which
 * fetches the ranking with Volley. The response's last entry fills the user's own header row
 * through setMyRank, and the remaining entries go to the adapter. The header's reward button and
 * getPrize both pass a prize claim up to RoomRankDialog together with the response's click link.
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
import com.pelvonor.chat.modules.chatroom.adapter.RoomFansRankAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.List;

import org.json.JSONObject;

public class RoomFansRankFragment extends BaseLazyFragment implements OnRefreshListener {
    private LRecyclerViewAdapter mLRecyclerViewAdapter;

    private RoomFansRankAdapter mRankAdapter;
    private RankListBean.RankBean mRankBean;
    //房间顶部的粉丝我的排名
    private ImageView mMyNumberImage;
    private SimpleDraweeView mMyAvatar;
    private TextView mMyNumber;
    private ImageView mMyNumberWuxian;
    private TextView mMyName;
    private TextView mMyDescrible;
    private TextView mMyRewardBtn;
    private ImageView mNoble;

    /**
     * Stays 0 when the parent fragment is not a RoomRankDialog.
     */
    private long uid;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_rank_fans, inflater, container, savedInstanceState);
        return rootView;
    }

    /**
     * Left empty. Data loads from initView and onRefresh instead.
     */
    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void initView() {
        super.initView();
        // The uid must be read before initData builds the request URL from it.
        if (getParentFragment() instanceof RoomRankDialog){
            uid = ((RoomRankDialog)getParentFragment()).getUid();
        }
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.fragment_ranking_recyclerview);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRankAdapter = new RoomFansRankAdapter(getActivity(), this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mRankAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setHasFixedSize(true);
        // Pull-down refresh remains, but the footer view is removed from the list.
        RecyclerViewUtils.removeFooterView(mLRecyclerView);
        mLRecyclerView.setOnRefreshListener(this);

        mMyNumberImage = (ImageView) rootView.findViewById(R.id.rank_list_number_image);
        mMyAvatar = (SimpleDraweeView) rootView.findViewById(R.id.rank_list_avatar);
        mMyNumber = (TextView) rootView.findViewById(R.id.rank_list_number);
        mMyNumberWuxian = (ImageView) rootView.findViewById(R.id.rank_list_number_wuxian);
        mMyName = (TextView) rootView.findViewById(R.id.rank_list_name);
        mMyDescrible = (TextView) rootView.findViewById(R.id.rank_list_sub_describle);
        mMyRewardBtn = (TextView) rootView.findViewById(R.id.rank_list_btn);
        mNoble = (ImageView) rootView.findViewById(R.id.rank_list_noble);
        // Called last because the response handlers write into the views looked up above.
        initData();
    }

    public void initData() {
        showLoadingView();
        // For uid 1024 the extra query is "&type=exp&uid=1024".
        String url = ApiUtils.getApiRankListForRoom("&type=exp&uid=" + uid);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    mRankBean = JSON.parseObject(response.toString(), RankListBean.RankBean.class);
                    List<RankListBean.RankBean.ListBean> list = null;
                    // With four entries, the fourth fills the header and the first three go to the
                    // adapter. A single entry fills only the header and leaves the list empty.
                    if (mRankBean != null && mRankBean.getList() != null && mRankBean.getList().size() > 0) {
                        list = mRankBean.getList();
                        setMyRank(list.get(list.size() - 1)); //我的排名信息最后一位数据
                        list.remove(list.size() - 1); //把我的排名信息删除
                    }
                    if (list != null && list.size() > 0)mRankAdapter.addAll(list);
                    // The content view is shown when the adapter holds any rows. Otherwise the
                    // no-network view appears, and its click retries initData.
                    showNewNoNetWorkView(mRankAdapter.getItemCount() > 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData();
                        }
                    });
                    // Every path, success, parse error or network error, ends the pull-to-refresh
                    // indicator.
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
        }, new Response.ErrorListener() {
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
        });
        // Volley adds the timeout times the multiplier on each retry. With the default multiplier
        // of 1 and 3 retries, the timeouts run 5000, 10000, 20000 and 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    public void setMyRank(final RankListBean.RankBean.ListBean rankbean) {
        // Does nothing until a response has been parsed, since the click handler below needs
        // mRankBean's click link.
        if (mRankBean == null) return;
        mMyAvatar.setImageURI(OtherUtils.getFileUrl(rankbean.getAvatar()));
        mMyNumber.setText(rankbean.getRank());

        // A rank of "∞" shows its dedicated image instead of the number text.
        if ("∞".equals(rankbean.getRank())) {
            mMyNumber.setVisibility(View.GONE);
            mMyNumberWuxian.setVisibility(View.VISIBLE);
        } else {

            // Ranks "1" to "3" show medal images in place of the number text. Any other rank shows
            // the text.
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
            mMyNumberWuxian.setVisibility(View.GONE);
        }

        // A positive noble level picks imageNoble at level minus one, so "2" uses index 1. An
        // empty level or 0 hides the badge.
        if (!TextUtils.isEmpty(rankbean.getNoble_level()) && Integer.valueOf(rankbean.getNoble_level()) > 0) {
            mNoble.setVisibility(View.VISIBLE);
            mNoble.setImageResource(ImageRes.imageNoble[Integer.valueOf(rankbean.getNoble_level()) - 1]);
        } else {
            mNoble.setVisibility(View.GONE);
        }

        mMyName.setText(rankbean.getTitle());
        mMyDescrible.setText(rankbean.getText());
        // An empty button text hides the reward button altogether.
        if (TextUtils.isEmpty(rankbean.getButton_text())) {
            mMyRewardBtn.setVisibility(View.GONE);
        } else {
            mMyRewardBtn.setVisibility(View.VISIBLE);
            mMyRewardBtn.setText(rankbean.getButton_text());
            // button_click "1" gives the solid background and white text. Anything else gives the
            // faded background and 60 percent white text.
            mMyRewardBtn.setBackgroundResource("1".equals(rankbean.getButton_click()) ? R.drawable.btn_ff623c_corners4_bg : R.drawable.btn_66ff623c_corners4_bg);
            mMyRewardBtn.setTextColor("1".equals(rankbean.getButton_click()) ? getResources().getColor(R.color.white) : getResources().getColor(R.color.white60));
            mMyRewardBtn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The claim goes ahead only when this entry belongs to the logged-in user and
                    // the parent is a RoomRankDialog.
                    if (rankbean.getUid() == PreferenceManager.getInstance().getUserId()) {
                        if (getParentFragment() instanceof RoomRankDialog){
                            ((RoomRankDialog)getParentFragment()).getPrize(mRankBean.getClick_link(), rankbean.getRank(), RoomFansRankFragment.this);
                        }

                    }
                }
            });
            // After the listener, which would make the button clickable again.
            mMyRewardBtn.setClickable("1".equals(rankbean.getButton_click()));
        }
    }

    /**
     * Sends a claim for a given rank using the stored click link. It does nothing before the first
     * successful load or outside a RoomRankDialog.
     */
    public void getPrize(String rank) {
        if (mRankBean == null) return;
        if (getParentFragment() instanceof RoomRankDialog){
            ((RoomRankDialog)getParentFragment()).getPrize(mRankBean.getClick_link(), rank, RoomFansRankFragment.this);
        }
    }

    @Override
    public void onRefresh() {
        initData();
    }
}
