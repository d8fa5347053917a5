/*
 * Shows the next day's rate figures and task list, in the same way as the today screen but reading
 * the next_day_rate_data part of the response. initView sets up an LRecyclerView whose header
 * holds three percentage labels, then calls initData. initData queues one GET through the shared
 * Volley queue, and on success setData fills the labels, passes the intro with index 1 to the host
 * that offers setRule, and gives the tasks to RateTaskAdapter. The labels must be assigned before
 * setData runs, and any exception in setData is caught and printed.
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
import com.pelvonor.chat.model.RateTomorrow;
import com.pelvonor.chat.modules.chatroom.fragment.RoomRateFragment;
import com.pelvonor.chat.modules.chatroom.widget.dialog.RoomTaskFragmentDialog;
import com.pelvonor.chat.modules.me.RateActivity;
import com.pelvonor.chat.modules.me.adapter.RateTaskAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class RateTomorrowFragment extends BaseLazyFragment {
    /**
     * Header-capable wrapper around mAdapter; header views are added here.
     */
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private RateTaskAdapter mAdapter;
    /**
     * Header labels assigned in initView and filled only by setData.
     */
    private TextView mRateDefaultPercent;
    private TextView mRateNowPercent;
    private TextView mRateMostPercent;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated through the base class helper into the inherited rootView, which initView
        // searches below.
        rootView = createView(R.layout.fragment_room_rate_tomorrow, inflater, container, savedInstanceState);

        return rootView;
    }

    /**
     * Lazy loading fetches nothing; the request is started from initView.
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
        // The list is filled once, by initData, so refresh is off and the footer row is removed.
        mLRecyclerView.setPullRefreshEnabled(false);
        RecyclerViewUtils.removeFooterView(mLRecyclerView);
        // This holds the tomorrow header layout. It is inflated against rootView for layout params
        // only and then added to the wrapper adapter as the first row.
        View rate_today_head = LayoutInflater.from(getContext()).inflate(R.layout.recycleview_rate_tomorrow_head, (ViewGroup)rootView, false);
        mLRecyclerViewAdapter.addHeaderView(rate_today_head);
        mRateDefaultPercent = (TextView) rate_today_head.findViewById(R.id.rate_percent);
        mRateNowPercent = (TextView) rate_today_head.findViewById(R.id.rate_now_percent);
        mRateMostPercent = (TextView) rate_today_head.findViewById(R.id.rate_most_percent);
        // The cast relies on the default DefaultItemAnimator; turning off change animations keeps
        // rebound rows from cross-fading.
        SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        simpleItemAnimator.setSupportsChangeAnimations(false);
        simpleItemAnimator.setChangeDuration(0);
        // Must come after the labels above are found, since the response handler writes into them.
        initData();
    }

    public void initData() {
        String url = ApiUtils.getApiUserInfo("next_day_rate_data");
        // With a null body this is a GET to the next_day_rate_data endpoint; success goes to
        // setData, and failure, after all retries, does nothing.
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

        // 5 s first timeout, 3 retries, multiplier 1: attempts wait 5, 10, 20 and 40 s before the
        // error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void setData(JSONObject response) {
        try {
            // Parsed into RateTomorrow; every value below is read from its next_day_rate_data
            // part.
            RateTomorrow rateTomorrow = JSON.parseObject(response.toString(), RateTomorrow.class);
            // A missing next_day_rate_data, or a null getActivity() after detach, throws here and
            // is caught below, so neither the rule nor the tasks are set.
            mRateDefaultPercent.setText(String.format(getActivity().getResources().getString(R.string.rate), rateTomorrow.getNext_day_rate_data().getDefault_rate()));
            mRateNowPercent.setText(String.format(getActivity().getResources().getString(R.string.rate), rateTomorrow.getNext_day_rate_data().getRate()));
            mRateMostPercent.setText(String.format(getActivity().getResources().getString(R.string.rate), rateTomorrow.getNext_day_rate_data().getMax_rate()));

            // Index 1 stands for the next day. The intro reaches RateActivity when it hosts this
            // fragment, or RoomTaskFragmentDialog when this fragment is nested in a
            // RoomRateFragment inside that dialog; in any other placement it is not shown.
            if(getActivity() instanceof RateActivity) {
                ((RateActivity) getActivity()).setRule(1, rateTomorrow.getNext_day_rate_data().getIntro());
            }else if(getParentFragment() instanceof RoomRateFragment) {
                if(getParentFragment().getParentFragment() instanceof RoomTaskFragmentDialog) {
                    ((RoomTaskFragmentDialog) getParentFragment().getParentFragment()).setRule(1, rateTomorrow.getNext_day_rate_data().getIntro());
                }
            }
            // Runs only after the labels and rule succeeded.
            mAdapter.addAll(rateTomorrow.getNext_day_rate_data().getTask());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
