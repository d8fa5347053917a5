/*
 * Shows today's room rate figures, a money amount and the task list, and lets the user claim a
 * reward. initView builds an LRecyclerView with a header holding three percentage labels, a money
 * label and a receive button, then initData loads room_rate_data and setData fills the header,
 * sends the intro to RoomRateActivity and hands tasks to RateTaskAdapter. Tapping the receive
 * button calls receive, which sends one request to the room-fee endpoint and, when the reply
 * carries no error and a non-empty prize list, opens ReceiveRewardDialog. The two requests run on
 * their own and share no state apart from the Volley queue.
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
import com.pelvonor.chat.customview.dialog.ReceiveRewardDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.model.RoomRateToday;
import com.pelvonor.chat.modules.me.RoomRateActivity;
import com.pelvonor.chat.modules.me.adapter.RateTaskAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import java.util.List;

import org.json.JSONObject;

public class RoomRateTodayFragment extends BaseLazyFragment implements View.OnClickListener {
    /**
     * Wraps mAdapter so the header, with its labels and receive button, sits above the task rows.
     */
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private RateTaskAdapter mAdapter;
    private TextView mRateDefaultPercent;
    private TextView mRateNowPercent;
    private TextView mRateMostPercent;
    /**
     * Money label in the header; filled from room_rate_data by setData.
     */
    private TextView mMoney;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Result is kept in the inherited rootView, which initView searches for the list and uses
        // as the header's layout parent.
        rootView = createView(R.layout.fragment_room_rate_today, inflater, container, savedInstanceState);

        return rootView;
    }

    /**
     * No fetch on lazy load; initData is called from initView.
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
        // Inflated against rootView for layout params only, then added to the wrapper adapter as
        // the first row so it scrolls with the tasks.
        View rate_today_head = LayoutInflater.from(getActivity()).inflate(R.layout.recycleview_room_rate_today_head, (ViewGroup)rootView, false);
        mLRecyclerViewAdapter.addHeaderView(rate_today_head);
        // The fragment is the click listener; onClick sends only tv_receive to receive().
        rate_today_head.findViewById(R.id.tv_receive).setOnClickListener(this);
        mRateDefaultPercent = (TextView) rate_today_head.findViewById(R.id.rate_percent);
        mRateNowPercent = (TextView) rate_today_head.findViewById(R.id.rate_now_percent);
        mRateMostPercent = (TextView) rate_today_head.findViewById(R.id.rate_most_percent);
        mMoney = (TextView) rate_today_head.findViewById(R.id.tv_money);
        // No pull-to-refresh and no footer row: the list is filled once, by initData.
        mLRecyclerView.setPullRefreshEnabled(false);
        RecyclerViewUtils.removeFooterView(mLRecyclerView);
        // The cast assumes the default DefaultItemAnimator; change animations are off so rebound
        // rows do not cross-fade.
        SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        simpleItemAnimator.setSupportsChangeAnimations(false);
        simpleItemAnimator.setChangeDuration(0);
        // Last step, because setData needs all four header labels found above.
        initData();
    }

    public void initData() {
        String url = ApiUtils.getApiUserInfo("room_rate_data");
        // With a null body this is a GET to the room_rate_data endpoint; success goes to setData,
        // and failure after retries does nothing.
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

        // Timeout 5 s, 3 retries, multiplier 1, so attempts wait 5, 10, 20 and 40 s.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void setData(JSONObject response) {
        try {
            // Parsed into RoomRateToday; all values below come from its room_rate_data part, and a
            // null on the way throws into the catch, skipping the rest.
            RoomRateToday roomRateToday = JSON.parseObject(response.toString(), RoomRateToday.class);
            mRateDefaultPercent.setText(String.format(getActivity().getResources().getString(R.string.rate), roomRateToday.getRoom_rate_data().getDefault_rate()));
            mRateNowPercent.setText(String.format(getActivity().getResources().getString(R.string.rate), roomRateToday.getRoom_rate_data().getRate()));
            mRateMostPercent.setText(String.format(getActivity().getResources().getString(R.string.rate), roomRateToday.getRoom_rate_data().getMax_rate()));

            // Index 0 stands for today; the intro is shown only when the host is RoomRateActivity,
            // and is dropped under any other host.
            if(getActivity() instanceof RoomRateActivity) {
                ((RoomRateActivity) getActivity()).setRule(0, roomRateToday.getRoom_rate_data().getIntro());
            }
            // Set after the rule, so a failure while passing the intro leaves the money label
            // unset.
            mMoney.setText(roomRateToday.getRoom_rate_data().getMoney());
            mAdapter.addAll(roomRateToday.getRoom_rate_data().getTask());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only tv_receive is handled; clicks on any other view do nothing.
        switch (v.getId()) {
            case R.id.tv_receive:
                receive();
                break;
        }
    }

    /**
     * Claims the room fee with a GET to the shared queue and shows the prizes from the reply.
     */
    private void receive() {
        String api = ApiUtils.getApiUserGetRoomFee();
        JsonObjectRequest request = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // showErrorCode returns true when the reply carries an error; in that case, or
                    // when there is no prize key, no dialog opens.
                    boolean error = MySingleton.showErrorCode(getActivity(), jsonObject);
                    if (!error) {
                        if(jsonObject.has("prize")) {
                            List<PrizeBean> prize = JSON.parseArray(jsonObject.optString("prize"), PrizeBean.class);
                            // A null or empty prize array opens no dialog; otherwise every parsed
                            // PrizeBean is passed to ReceiveRewardDialog.
                            if(prize != null && !prize.isEmpty()) {
                                new ReceiveRewardDialog(getActivity(), prize).show();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures are handed to showVolleyError with the current
                // activity.
                MySingleton.showVolleyError(getActivity(), error);
            }
        });
        // Zero retries: a claim that times out after 5 s is not sent again automatically, unlike
        // the data loads.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

}
