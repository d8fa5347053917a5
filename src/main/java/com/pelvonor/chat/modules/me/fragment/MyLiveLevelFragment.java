/*
 * Shows the user's live level: avatar, level badge, progress toward the next level with income in
 * the seek bar's indicator, the amount still needed, and a four-column grid describing the levels.
 * initView binds the views, sets up the grid, then starts two independent requests. initData
 * fetches the user's level fields for setData, and initDataList fetches the level list for
 * setDataList; each parses the response into a User. Errors are swallowed: the error listeners are
 * empty and exceptions are only printed, so failed parts keep their layout defaults. lazyLoad does
 * nothing and nothing refreshes, so data loads once per initView call.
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
import com.pelvonor.chat.modules.me.adapter.MyLiveLevelAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;
import com.warkiz.widget.IndicatorSeekBar;

import org.json.JSONObject;

public class MyLiveLevelFragment extends BaseLazyFragment{

    private SimpleDraweeView mAvatar;
    private ImageView mLevel;
    private TextView mLevelNeedCoin;
    private IndicatorSeekBar mSeekBar;
    private TextView mLevelInfo;
    private TextView mLevelInfoDiscrible;
    private TextView mLevelNeedCoinTitle;
    private RecyclerView mRecyclerView;
    private MyLiveLevelAdapter mMyLiveLevelAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Also stores the created view in rootView, which initView reads when looking up child
        // views.
        rootView = createView(R.layout.fragment_my_live_level, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void initView() {
        super.initView();
        mAvatar = rootView.findViewById(R.id.level_avatar);
        mLevel = rootView.findViewById(R.id.level_image);
        mSeekBar = rootView.findViewById(R.id.level_seekbar);
        mLevelNeedCoin = rootView.findViewById(R.id.level_need_coin);
        mLevelInfo = rootView.findViewById(R.id.level_info);
        mLevelInfoDiscrible = rootView.findViewById(R.id.level_info_discrible);
        mLevelNeedCoinTitle = rootView.findViewById(R.id.level_nedd_coin_title);
        mRecyclerView = rootView.findViewById(R.id.level_nedd_coin_recycleview);
        mRecyclerView.setNestedScrollingEnabled(false);
        // Turns off change animations and sets their duration to 0, so updated cells redraw in
        // place instead of cross-fading.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        itemAnimator.setChangeDuration(0);
        mRecyclerView.setHasFixedSize(true);

        mMyLiveLevelAdapter = new MyLiveLevelAdapter(getActivity());
        mRecyclerView.setAdapter(mMyLiveLevelAdapter);
        // Four columns, so each row of the level grid shows four entries from the list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));

        // The two requests run independently and can answer in either order. This is fine because
        // setData and setDataList write to separate views.
        initData();
        initDataList();
    }

    private void initData() {
        // Asks only for the fields setData reads: avatar, income, current level and the next-level
        // details.
        String api = ApiUtils.getApiUserInfo("avatar|income|live_level|live_next_level|live_next_level_progress|live_next_level_need_money");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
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
            // Network errors are ignored here. The header keeps whatever the layout showed before
            // any data arrived.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
    private void initDataList() {
        String api = ApiUtils.getApiUserInfo("live_level_list_data");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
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

    private void setData(User user) {
        mAvatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));

        int mUserLevel = user.getLive_level();//直播等级
        // Clamps the level to the last badge index. Example: with 10 badge images, level 15 gives
        // index 9, while level 3 keeps index 3.
        int k = Math.min(mUserLevel, ImageRes.imageLiveLevelRes.length - 1);

        mLevel.setImageResource(ImageRes.imageLiveLevelRes[k]);
        mLevelNeedCoin.setText(String.format(getActivity().getResources().getString(R.string.my_level_up_display), String.valueOf(user.getLive_next_level_need_money())));
        // The progress string is parsed as a double and truncated for the seek bar, so "37.8"
        // becomes 37. A string that fails to parse throws. The caller catches it, so the indicator
        // text set below is left unchanged.
        double level_speed = Double.parseDouble(user.getLive_next_level_progress());
        mSeekBar.setProgress((int) level_speed);
        // Puts the user's income into the seek bar indicator's text view, replacing its own
        // progress text.
        TextView indicatorCont = (TextView) mSeekBar.getIndicator().getContentView().findViewById(R.id.tv_progress);
        indicatorCont.setText(user.getIncome());
    }

    private void setDataList(User user) {
        LevelListData levelListData = user.getLive_level_list_data();
        // Without list data nothing changes. addAll appends, so each call adds the list's rows
        // after any already shown.
        if (levelListData != null) {
            mLevelInfo.setText(levelListData.getIntro_title());
            mLevelInfoDiscrible.setText(levelListData.getIntro());
            mLevelNeedCoinTitle.setText(levelListData.getList_title());
            mMyLiveLevelAdapter.addAll(levelListData.getList());
        }
    }

}
