/*
 * Shows the next day's room rate figures and task list. initView builds an LRecyclerView with a
 * header of three percentage labels, then initData sends one GET to next_day_room_rate_data
 * through the shared Volley queue. On success setData parses the body with fastjson, fills the
 * labels, passes the intro with index 1 to RoomRateActivity when that is the host, and hands the
 * tasks to RateTaskAdapter. Any exception while doing so is caught and printed, which leaves the
 * later steps undone.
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
import com.pelvonor.chat.model.RoomRateTomorrow;
import com.pelvonor.chat.modules.me.RoomRateActivity;
import com.pelvonor.chat.modules.me.adapter.RateTaskAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class RoomRateTomorrowFragment extends BaseLazyFragment {
    /**
     * Header-capable wrapper around mAdapter; the header is registered on it.
     */
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private RateTaskAdapter mAdapter;
    /**
     * Header labels found in initView and written only by setData.
     */
    private TextView mRateDefaultPercent;
    private TextView mRateNowPercent;
    private TextView mRateMostPercent;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Kept in the inherited rootView, which initView searches and uses as the header's layout
        // parent.
        rootView = createView(R.layout.fragment_rate_tomorrow, inflater, container, savedInstanceState);

        return rootView;
    }

    /**
     * Lazy loading fetches nothing; initView starts the request.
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
        // The list is filled only by initData, so refresh is off and the footer row removed.
        mLRecyclerView.setPullRefreshEnabled(false);
        RecyclerViewUtils.removeFooterView(mLRecyclerView);
        // Inflated against rootView for layout params only, then added to the wrapper adapter as
        // the first row.
        View rate_today_head = LayoutInflater.from(getActivity()).inflate(R.layout.recycleview_room_rate_tomorrow_head, (ViewGroup)rootView, false);
        mLRecyclerViewAdapter.addHeaderView(rate_today_head);
        mRateDefaultPercent = (TextView) rate_today_head.findViewById(R.id.rate_percent);
        mRateNowPercent = (TextView) rate_today_head.findViewById(R.id.rate_now_percent);
        mRateMostPercent = (TextView) rate_today_head.findViewById(R.id.rate_most_percent);
        // The cast relies on the default DefaultItemAnimator; change animations are off so rebound
        // rows do not cross-fade.
        SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        simpleItemAnimator.setSupportsChangeAnimations(false);
        simpleItemAnimator.setChangeDuration(0);
        // Called after the labels are found, since setData writes into them.
        initData();
    }

    public void initData() {
        String url = ApiUtils.getApiUserInfo("next_day_room_rate_data");
        // A null body makes this a GET; success goes to setData, and failure after retries does
        // nothing.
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

        // 5 s first timeout with 3 retries and multiplier 1: attempts wait 5, 10, 20 and 40 s.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void setData(JSONObject response) {
        try {
            // Parsed into RoomRateTomorrow; all values below come from its next_day_room_rate_data
            // part.
            RoomRateTomorrow roomRateTomorrow = JSON.parseObject(response.toString(), RoomRateTomorrow.class);
            // A missing next_day_room_rate_data, or a null getActivity() after detach, throws here
            // into the catch, so the rule and tasks are skipped.
            mRateDefaultPercent.setText(String.format(getActivity().getResources().getString(R.string.rate), roomRateTomorrow.getNext_day_room_rate_data().getDefault_rate()));
            mRateNowPercent.setText(String.format(getActivity().getResources().getString(R.string.rate), roomRateTomorrow.getNext_day_room_rate_data().getRate()));
            mRateMostPercent.setText(String.format(getActivity().getResources().getString(R.string.rate), roomRateTomorrow.getNext_day_room_rate_data().getMax_rate()));

            // Index 1 stands for the next day; under any host other than RoomRateActivity the
            // intro is not shown.
            if(getActivity() instanceof RoomRateActivity) {
                ((RoomRateActivity) getActivity()).setRule(1, roomRateTomorrow.getNext_day_room_rate_data().getIntro());
            }
            // Runs only after the labels and rule succeeded.
            mAdapter.addAll(roomRateTomorrow.getNext_day_room_rate_data().getTask());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
