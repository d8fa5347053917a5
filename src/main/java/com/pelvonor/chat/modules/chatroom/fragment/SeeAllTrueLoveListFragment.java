/*
 * Shows the full list in a RecyclerView. It follows the same flow as the active page, with the
 * adapter in ALL mode, the "club_user_list" endpoint and its own empty-list message. initView
 * prepares an empty adapter, marks the fragment ready and calls lazyLoad, which runs initData only
 * when the inherited isVisible flag is set too. The response is checked with showErrorCode, parsed
 * by fastjson into TrueLoveListData and given to the adapter. Failures and empty results are shown
 * through a ViewStub that is inflated on first use.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.os.Bundle;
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
import com.pelvonor.chat.customview.BaseLazyFragmentForDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.TrueLoveListData;
import com.pelvonor.chat.modules.chatroom.adapter.TrueLoveListAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class SeeAllTrueLoveListFragment extends BaseLazyFragmentForDialog {

    private TrueLoveListAdapter mAdapter;
    private RecyclerView recyclerView;
    private ViewStub mErrorView;

    /**
     * Becomes true only after the views and adapter are created, which keeps lazyLoad from
     * requesting data too early.
     */
    private boolean isPrepared;

    @Override
    protected void lazyLoad() {
        if (isVisible && isPrepared)
            initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(R.layout.fragment_true_love_rank, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();

        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        mAdapter = new TrueLoveListAdapter();
        mAdapter.setmIndex(TrueLoveListAdapter.ALL);
        // Starts with no data, and the first response fills it.
        mAdapter.setData(null);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);

        isPrepared = true;

        // Loads right away if the page was already visible when its views were created.
        lazyLoad();
    }

    private void initData() {
        String url = ApiUtils.getApiUserInfo("club_user_list");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // On a server error code the old adapter data stays, and only the failure stub
                    // is shown.
                    boolean isError = MySingleton.showErrorCode(getActivity(), response);
                    if (isError) {
                        setErrorFData("获取数据失败，请稍后再试", R.drawable.wudongtai_bg);
                        return;
                    }
                    TrueLoveListData data = JSON.parseObject(response.toString(), TrueLoveListData.class);

                    mAdapter.setData(data);
                    // Checked after setData, so an empty result shows the "no list yet" message. A
                    // non-empty one hides an earlier stub, if that stub was ever inflated.
                    if (mAdapter.getItemCount() == 0) {
                        setErrorFData("你目前还没真爱粉丝列表~", R.drawable.wudongtai_bg);
                    } else if (mErrorView != null) {
                        mErrorView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Parsing and adapter exceptions are reported with the same failure message as
                    // a network error.
                    setErrorFData("获取数据失败，请稍后再试", R.drawable.wudongtai_bg);
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setErrorFData("获取数据失败，请稍后再试", R.drawable.wudongtai_bg);
            }
        });
        // 5000 ms first timeout, 3 retries, multiplier 1: up to four attempts of 5, 10, 20 and 40 s
        // before the failure message appears.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onFragmentRefresh() {
        initData();
        // The request is only queued at this point, so the check and the scroll to the top use the
        // list that is currently shown.
        if(recyclerView != null && mAdapter != null && mAdapter.getItemCount() > 0)
            recyclerView.scrollToPosition(0);
    }

    private void setErrorFData(String str, int src) {
        // The stub can be inflated only once. After that this method only shows it again, so the
        // first message stays.
        if (mErrorView == null) {
            // Once inflated, the stub is no longer in the view tree. Its setVisibility still
            // reaches the inflated view, which is what the show and hide calls rely on.
            mErrorView = (ViewStub) rootView.findViewById(R.id.error_empty);
            View inflate = mErrorView.inflate();
            ImageView picture = (ImageView) inflate.findViewById(R.id.new_error_image);
            picture.setBackgroundResource(src);
            TextView textView = (TextView) inflate.findViewById(R.id.new_error_tv);
            textView.setText(str);
        }
        mErrorView.setVisibility(View.VISIBLE);
    }
}
