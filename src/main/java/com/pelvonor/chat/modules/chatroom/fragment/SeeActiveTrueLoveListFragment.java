/*
 * Shows the active subset of the list in a RecyclerView and fetches it only once the page is both
 * visible and its views are built. initView sets up an empty adapter in ACTIVE mode, marks the
 * fragment prepared and calls lazyLoad. lazyLoad runs initData only when the inherited isVisible
 * flag is also set. initData queues a Volley request for "club_act_user_list" and parses the JSON
 * with fastjson into TrueLoveListData for the adapter. It falls back to the error stub on a server
 * error code, an exception, a network failure or an empty result. onFragmentRefresh lets a parent
 * page reload the list on demand.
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

public class SeeActiveTrueLoveListFragment extends BaseLazyFragmentForDialog {

    private TrueLoveListAdapter mAdapter;
    private RecyclerView mLRecyclerView;
    private ViewStub mErrorView;

    /**
     * Set only at the end of initView, so any lazyLoad call made before the list and adapter exist
     * does nothing.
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

        mLRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mLRecyclerView.setHasFixedSize(true);

        mAdapter = new TrueLoveListAdapter();
        mAdapter.setmIndex(TrueLoveListAdapter.ACTIVE);
        // The adapter starts with no data until the response in initData replaces it.
        mAdapter.setData(null);

        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mLRecyclerView.setAdapter(mAdapter);

        isPrepared = true;

        // initView calls lazyLoad itself, so a page that became visible before its views existed
        // still loads.
        lazyLoad();
    }

    private void initData() {
        String url = ApiUtils.getApiUserInfo("club_act_user_list");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // When showErrorCode reports an error, the failure message is shown and the
                    // adapter keeps whatever data it already had.
                    boolean isError = MySingleton.showErrorCode(getActivity(), response);
                    if (isError) {
                        setErrorFData("获取数据失败，请稍后再试", R.drawable.wudongtai_bg);
                        return;
                    }
                    TrueLoveListData data = JSON.parseObject(response.toString(), TrueLoveListData.class);
                    mAdapter.setData(data);
                    // The count is read after setData. An empty parsed list shows the empty-list
                    // message rather than the failure one. A non-empty list hides a stub left by
                    // an earlier failure, and a null mErrorView means the stub was never inflated.
                    if (mAdapter.getItemCount() == 0)
                        setErrorFData("你的真爱粉丝没有活跃,赶紧去互动吧~", R.drawable.wudongtai_bg);
                    else if (mErrorView != null)
                        mErrorView.setVisibility(View.GONE);
                }catch (Exception e){
                    // Any exception from parsing or from the adapter ends here and shows the
                    // failure message.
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
        // The first attempt times out after 5000 ms and is retried up to 3 times with backoff
        // multiplier 1. A failure reaches the error listener after about 5 + 10 + 20 + 40 s = 75 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onFragmentRefresh() {
        initData();
        // initData only queues the request, so this count and the scroll to the top apply to the
        // data already on screen, not to the response still on its way.
        if(mLRecyclerView != null && mAdapter != null && mAdapter.getItemCount() > 0)
            mLRecyclerView.scrollToPosition(0);
    }

    private void setErrorFData(String str, int src) {
        // A ViewStub inflates only once, so later calls only show it again. Later calls keep
        // the first message and image.
        if (mErrorView == null) {
            // After inflate the stub leaves the view tree, but the reference is kept. An inflated
            // ViewStub passes setVisibility on to the view it inflated, which is how later show
            // and hide calls still work.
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
