/*
 * Shows a ranked member list for the current room, loaded once from the server. onCreateView
 * inflates the layout only on the first call and reuses rootView afterwards. initView wires the
 * RecyclerView to its adapter and then starts initData. The Volley callbacks either fill the
 * adapter or call setErrorFData, which shows a message and image in a ViewStub placeholder.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.TrueLoveRankData;
import com.pelvonor.chat.modules.chatroom.adapter.TrueLoveRankAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class TrueLoveRankFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    private TrueLoveRankAdapter mAdapter;
    private ViewStub mErrorView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // rootView lives on the fragment, so inflation, view setup and the network request happen
        // only once; later view recreations return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_true_love_rank, null);
            initView();
        }
        // A reused rootView can still be attached to the previous container, and returning a view
        // that already has a parent would fail when it is attached again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    protected void initView() {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);

        mAdapter = new TrueLoveRankAdapter(getActivity());

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        // Loading starts only after the adapter is set, so a response can add items to it.
        initData();
    }

    private void initData() {

        Long roomId = Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId());
        // The params string starts with "&", so it is appended to a query that the ApiUtils URL
        // already has; the room id is sent as uid with type club.
        String params = "&type=" + "club" + "&uid=" + roomId;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(ApiUtils.getApiRankListForRoom(params), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A true result from showErrorCode skips parsing and shows the failure message
                    // instead.
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        TrueLoveRankData rankData = JSON.parseObject(response.toString(), TrueLoveRankData.class);
                        // An empty list shows the empty-state text rather than an empty list; a
                        // missing list throws and lands in the catch below.
                        if(rankData.getList().size() == 0){
                            setErrorFData("真爱团员不是很活跃,赶紧去互动吧~", R.drawable.wudongtai_bg);
                        }else {
                            mAdapter.addAll(rankData.getList());
                        }
                    } else {
                        setErrorFData("获取数据失败，请稍后再试", R.drawable.wudongtai_bg);

                    }
                } catch (Exception exception) {
                    setErrorFData("获取数据失败，请稍后再试", R.drawable.wudongtai_bg);

                    exception.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setErrorFData("获取数据失败，请稍后再试", R.drawable.wudongtai_bg);

            }
        });

        // Each attempt waits 5000 ms, with up to 3 retries, and the timeout grows by the default
        // backoff multiplier on each retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void setErrorFData(String msg, int picRes) {
        // A ViewStub can be inflated only once, so only the first call shows its message and
        // image, and later calls change nothing.
        if (mErrorView == null) {
            mErrorView = (ViewStub) rootView.findViewById(R.id.error_empty);
            View errorView = mErrorView.inflate();

            ImageView imageView = (ImageView) errorView.findViewById(R.id.new_error_image);
            imageView.setBackgroundResource(picRes);
            TextView textView = (TextView) errorView.findViewById(R.id.new_error_tv);
            textView.setText(msg);

            mErrorView.setVisibility(View.VISIBLE);
        }
    }


}
