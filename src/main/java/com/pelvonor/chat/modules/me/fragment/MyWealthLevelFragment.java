/*
 * Shows the user's wealth level: avatar, level badge, progress toward the next level and the coins
 * still needed, plus a four-column grid describing the levels. initView binds the views, then
 * sends two independent requests to the user-info API. One fetches the user's level fields and the
 * other the level list, and each fills its own views when its reply arrives. A failed request
 * changes nothing on screen, and a reply that fails to parse is only logged.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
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
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.LevelListData;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.adapter.MyWealthLevelAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;
import com.warkiz.widget.IndicatorSeekBar;

import org.json.JSONObject;

public class MyWealthLevelFragment extends BaseLazyFragment {

    private SimpleDraweeView mAvatar;
    private ImageView mLevel;
    private IndicatorSeekBar mSeekBar;
    private TextView mLevelInfo, mLevelInfoDiscrible, mLevelNeedCoin, mLevelNeedCoinTitle;
    private RecyclerView mRecyclerView;
    private MyWealthLevelAdapter mMyWealthLevelAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_my_wealth_level, inflater, container, savedInstanceState);
        return rootView;
    }

    /**
     * Empty: both requests are sent from initView.
     */
    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void initView() {
        super.initView();
        mAvatar = (SimpleDraweeView) rootView.findViewById(R.id.level_avatar);
        mLevel = (ImageView) rootView.findViewById(R.id.level_image);
        mSeekBar = (IndicatorSeekBar) rootView.findViewById(R.id.level_seekbar);
        mLevelNeedCoin = (TextView) rootView.findViewById(R.id.level_need_coin);
        mLevelInfo = (TextView) rootView.findViewById(R.id.level_info);
        mLevelInfoDiscrible = (TextView) rootView.findViewById(R.id.level_info_discrible);
        mLevelNeedCoinTitle = (TextView) rootView.findViewById(R.id.level_nedd_coin_title);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.level_nedd_coin_recycleview);
        mRecyclerView.setNestedScrollingEnabled(false);
        // Change animations are disabled and their duration set to zero, so rows refreshed in
        // place are redrawn without a fade.
        SimpleItemAnimator animator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0);
        mRecyclerView.setHasFixedSize(true);
        mMyWealthLevelAdapter = new MyWealthLevelAdapter(getActivity());
        mRecyclerView.setAdapter(mMyWealthLevelAdapter);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        initData();
        initDataList();
    }

    private void initData() {
        // Asks only for the '|'-separated fields that setData reads from the parsed User.
        String url = ApiUtils.getApiUserInfo("avatar|exp|wealth_level|wealth_next_level|wealth_next_level_progress|wealth_next_level_need_coins");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    User user = JSON.parseObject(response.toString(), User.class);
                    setData(user);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void initDataList() {
        // Fetched separately from the header fields, so either part can fill in first.
        String url = ApiUtils.getApiUserInfo("wealth_level_list_data");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    User user = JSON.parseObject(response.toString(), User.class);
                    setDataList(user);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void setData(User info) {
        mAvatar.setImageURI(OtherUtils.getFileUrl(info.getAvatar()));
        int level = info.getWealth_level();
        // Levels past the end of imageWealthRes show its last image. Example: with 10 images,
        // level 12 uses index 9.
        mLevel.setImageResource(ImageRes.imageWealthRes[Math.min(level, ImageRes.imageWealthRes.length - 1)]);
        mLevelNeedCoin.setText(String.format(getActivity().getResources().getString(R.string.my_level_up_coin), String.valueOf(info.getWealth_next_level_need_coins())));
        // Progress arrives as a decimal string and is truncated for the seek bar, so "42.8" sets
        // 42. A null or non-numeric string throws, which the caller's catch logs, and the lines
        // below are then skipped.
        double percent = Double.parseDouble(info.getWealth_next_level_progress());
        mSeekBar.setProgress((int) percent);
        String exp = info.getExp();
        // The exp text goes into the seek bar's indicator bubble, not into a separate view.
        TextView indicatorTextView = (TextView) mSeekBar.getIndicator().getContentView().findViewById(R.id.tv_progress);
        indicatorTextView.setText(exp);

    }

    /**
     * Without list data in the reply, all four views stay as they are. addAll appends, so a second
     * call would repeat the grid rows.
     */
    private void setDataList(User info) {
        LevelListData listData = info.getWealth_level_list_data();
        if (listData != null) {
            mLevelInfo.setText(listData.getIntro_title());
            mLevelInfoDiscrible.setText(listData.getIntro());
            mLevelNeedCoinTitle.setText(listData.getList_title());
            mMyWealthLevelAdapter.addAll(listData.getList());
        }

    }

}
