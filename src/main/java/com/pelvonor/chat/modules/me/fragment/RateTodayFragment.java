/*
 * Shows today's rate figures and task list. initView builds an LRecyclerView with a header of
 * three percentage labels, then initData sends one request to the rate_data endpoint through the
 * shared Volley queue. On success setData parses the body with fastjson, fills the labels, passes
 * the intro text to whichever host offers setRule, and hands the tasks to RateTaskAdapter. A
 * failure while parsing or reading the response is caught and printed, so the screen can stay
 * partly filled.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewUtils;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RateToday;
import com.pelvonor.chat.modules.chatroom.fragment.RoomRateFragment;
import com.pelvonor.chat.modules.chatroom.widget.dialog.RoomTaskFragmentDialog;
import com.pelvonor.chat.modules.me.RateActivity;
import com.pelvonor.chat.modules.me.adapter.RateTaskAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class RateTodayFragment extends BaseLazyFragment {
    /**
     * Wraps mAdapter so a header view can sit above the task rows; the header is registered on
     * this wrapper, not on mAdapter.
     */
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private RateTaskAdapter mAdapter;
    /**
     * These three header labels are assigned in initView and written only by setData.
     */
    private TextView mRateDefaultPercent;
    private TextView mRateNowPercent;
    private TextView mRateMostPercent;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // createView comes from BaseLazyFragment; the result is kept in the inherited rootView,
        // which initView searches for the list and uses as the header's layout parent.
        rootView = createView(R.layout.fragment_rate_today, inflater, container, savedInstanceState);

        return rootView;
    }

    /**
     * Nothing is fetched on lazy load; the only request starts at the end of initView.
     */
    @Override
    protected void lazyLoad() {
    }

    @Override
    protected void initView() {
        super.initView();

        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.rate_recycleview);
        mAdapter = new RateTaskAdapter(getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mLRecyclerView.setHasFixedSize(true);
        // With pull-to-refresh off and the footer removed, the list is filled only by the request
        // in initData and has no load-more row.
        mLRecyclerView.setPullRefreshEnabled(false);
        RecyclerViewUtils.removeFooterView(mLRecyclerView);
        // The inflater gets rootView only for layout params (attachToRoot false); the header is
        // then added to the wrapper adapter, so it scrolls as the first row.
        View rate_today_head = LayoutInflater.from(getActivity()).inflate(R.layout.recycleview_rate_today_head, (ViewGroup)rootView, false);
        mLRecyclerViewAdapter.addHeaderView(rate_today_head);
        mRateDefaultPercent = (TextView) rate_today_head.findViewById(R.id.rate_percent);
        mRateNowPercent = (TextView) rate_today_head.findViewById(R.id.rate_now_percent);
        mRateMostPercent = (TextView) rate_today_head.findViewById(R.id.rate_most_percent);

        // The cast holds for RecyclerView's default DefaultItemAnimator; with change animations
        // off, rebound rows do not cross-fade.
        SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        simpleItemAnimator.setSupportsChangeAnimations(false);
        simpleItemAnimator.setChangeDuration(0);
        // Called last because setData writes into the header labels found above.
        initData();
    }

    public void initData() {
        String url = ApiUtils.getApiUserInfo("rate_data");
        // A null request body makes JsonObjectRequest send a GET; the parsed JSON goes straight to
        // setData.
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                setData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // Timeout starts at 5 s with up to 3 retries; with the default backoff multiplier of 1
        // each retry doubles the timeout, so the attempts wait 5, 10, 20 and 40 s.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void setData(JSONObject response) {
        try {
            RateToday rateToday = JSON.parseObject(response.toString(), RateToday.class);
            // Any null in the chain, such as a missing rate_data or getActivity() returning null
            // after detach, throws here and is caught below, which skips every later step.
            mRateDefaultPercent.setText(String.format(getActivity().getResources().getString(R.string.rate), rateToday.getRate_data().getDefault_rate()));
            mRateNowPercent.setText(String.format(getActivity().getResources().getString(R.string.rate), rateToday.getRate_data().getRate()));
            mRateMostPercent.setText(String.format(getActivity().getResources().getString(R.string.rate), rateToday.getRate_data().getMax_rate()));

            // Index 0 stands for today. The intro goes to RateActivity when it is the host, or
            // else to RoomTaskFragmentDialog when this fragment sits in a RoomRateFragment inside
            // that dialog; in any other placement it is dropped.
            if(getActivity() instanceof RateActivity) {
                ((RateActivity) getActivity()).setRule(0, rateToday.getRate_data().getIntro());
            }else if(getParentFragment() instanceof RoomRateFragment) {
                if(getParentFragment().getParentFragment() instanceof RoomTaskFragmentDialog) {
                    ((RoomTaskFragmentDialog) getParentFragment().getParentFragment()).setRule(0, rateToday.getRate_data().getIntro());
                }
            }
            // Reached only if every earlier step succeeded, so an earlier failure hands no tasks
            // to the adapter.
            mAdapter.addAll(rateToday.getRate_data().getTask());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
