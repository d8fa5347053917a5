/*
 * Shows a paged list of fans. Each request asks the API for one page of follow_list plus
 * follow_count, parses the reply into a User, and appends its list to FansAdapter. FansAdapter is
 * wrapped in an LRecyclerViewAdapter whose footer shows loading and end-of-list states. The page
 * field is shared state: onRefresh sets it to 1, onLoadMore raises it, and the listeners lower it
 * again when a later page is empty or fails. initView must run before initData, since the request
 * callbacks use the views and adapter it creates.
 */
package com.pelvonor.chat.modules.fav;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.progressindicator.AVLoadingIndicatorView;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.fav.adapter.FansAdapter;
import com.pelvonor.chat.modules.fav.pl.IScrollTopable;
import com.pelvonor.chat.thridparty.BaiduLoc.LocHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class FansFragment extends BaseLazyFragment  implements OnRefreshListener, OnLoadMoreListener, View.OnClickListener, IScrollTopable {

    private LinearLayoutManager mLayout;
    private TextView textView_count;
    private FansAdapter adapter;
    /**
     * One-based page of the next or pending request. Page 1 replaces the list instead of extending
     * it.
     */
    private int page = 1;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private LinearLayout mLl_recyclerview_anim; //加载
    private AVLoadingIndicatorView loading_progress; //进度条
    private TextView loading_text; //加载文字
    private TextView tv_loading_end; //结束文字

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.createView(R.layout.fragment_fav_list2, inflater, container, savedInstanceState);
    }

    /**
     * rootView, the recycler view and the item animator fields are inherited, and needScrollTop
     * reads the recycler view. Loading starts here directly, since lazyLoad is empty.
     */
    protected void initView() {
        super.initView();
        textView_count = (TextView) rootView.findViewById(R.id.textView_count);
        mLRecyclerView =(LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mLayout = new LinearLayoutManager(getActivity());
        mLRecyclerView.setLayoutManager(mLayout);
        adapter = new FansAdapter(getActivity());
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        // With change animations off, updated rows are redrawn in place instead of cross-faded.
        mItemAnimator.setSupportsChangeAnimations(false);

        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setHasFixedSize(true);

        // The content view is passed only to resolve layout params. attachToRoot is false because
        // the footer belongs to the adapter, not the activity.
        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.layout_recyclerview_footer_loading2, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
        mLl_recyclerview_anim = view.findViewById(R.id.ll_loading_view);
        loading_progress = view.findViewById(R.id.loading_progress);
        loading_text = view.findViewById(R.id.loading_text);
        tv_loading_end = view.findViewById(R.id.tv_loading_end);
        mLRecyclerViewAdapter.addFooterView(view);

        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        initLocate();
        initData();

    }


    @Override
    protected void lazyLoad() {

    }

    protected void initData() {
        // The first page uses the inherited full-screen loading view. Later pages show only the
        // footer spinner and text, and hide the end text.
        if (page == 1) {
            showLoadingView();
        }else{
            mLl_recyclerview_anim.setVisibility(View.VISIBLE);
            loading_progress.setVisibility(View.VISIBLE);
            loading_text.setVisibility(View.VISIBLE);
            tv_loading_end.setVisibility(View.GONE);
        }

        // For page 2 the argument passed on is "follow_count|follow_list&page=2".
        String url = ApiUtils.getApiUserInfo("follow_count|follow_list&page=" + page);
        // With a null body Volley sends a GET, and both listeners run on the main thread.
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                final int requestPage = page;
                try {
                    User user = JSON.parseObject(response.toString(), User.class);
                    // The list is cleared only once page 1 has arrived, so a refresh keeps the old
                    // rows visible until then.
                    if (page == 1) {
                        adapter.clear();
                    }
                    ArrayList<User> userList = new ArrayList<>();
                    if (user != null && user.getFollow_list() != null && user.getFollow_list().size() != 0) {
                        userList = user.getFollow_list();
                        adapter.addAll(userList);
                        textView_count.setText(String.format(getActivity().getResources().getString(R.string.me_fans_count), user.getFollow_count()));
                    } else {
                        // An empty page past the first undoes the onLoadMore increment. If page 3
                        // comes back empty, page returns to 2 and the next load-more asks for 3
                        // again. An empty first page leaves page at 1.
                        if (page > 1) {
                            page--;
                        }
                    }
                    // The first argument tells the base view whether there are rows. With none,
                    // the no-data text and image are shown, and tapping retries the current page.
                    showNewNoNetWorkView(adapter.getItemCount() > 0,getActivity().getResources().getString(R.string.me_fans_nodata), R.drawable.wuren_bg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData();
                        }
                    });

                    // The end text appears only when this page was empty but earlier rows exist.
                    // Otherwise the footer is hidden and its spinner and text are reset for the
                    // next load.
                    if (userList.size() == 0 && adapter.getItemCount() > 0) {
                        mLl_recyclerview_anim.setVisibility(View.VISIBLE);
                        loading_progress.setVisibility(View.GONE);
                        loading_text.setVisibility(View.GONE);
                        tv_loading_end.setVisibility(View.VISIBLE);
                    }else{
                        mLl_recyclerview_anim.setVisibility(View.GONE);
                        loading_progress.setVisibility(View.VISIBLE);
                        loading_text.setVisibility(View.VISIBLE);
                        tv_loading_end.setVisibility(View.GONE);
                    }
                    mLRecyclerView.refreshComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    mLl_recyclerview_anim.setVisibility(View.GONE);
                    // On a parse failure, a page past the first is rolled back so it is requested
                    // again.
                    if (page == requestPage && page > 1)
                        page--;
                    showNewNoNetWorkView(adapter.getItemCount() > 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData();
                        }
                    });
                }
                mLRecyclerView.refreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stops the refresh or load-more indicator before the retry view appears. Any
                // failed page above 1 is rolled back.
                mLRecyclerView.refreshComplete();
                mLl_recyclerview_anim.setVisibility(View.GONE);
                if (page > 1)
                    page--;
                showNewNoNetWorkView(adapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        // Volley starts with a 5000 ms timeout and retries up to 3 times. With the default
        // multiplier of 1 the timeout doubles each time: 5000, 10000, 20000, 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Starts location only when either stored coordinate is zero or below and the host's
     * permission check passes. The host must be a BaseActivity for the cast.
     */
    private void initLocate() {
        if((LocHelper.LONGITUDE <= 0 || LocHelper.LATITUDE <= 0)){
            // 申请定位权限
            if (!((BaseActivity)getActivity()).permissionCheck(MyApplication.locHelper.permissionMustNeedManifest, BaseActivity.PERMISSION_REQUEST_CODE_LOCATE)) { return; }
            MyApplication.locHelper.start();
        }
    }

    @Override
    public void onLoadMore() {
        page++;
        initData();
    }

    @Override
    public void onRefresh() {
        page = 1;
        initData();
    }

    /**
     * Sets the page that the next initData requests. onRefresh and onLoadMore overwrite it.
     */
    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void needScrollTop() {
        if(mLRecyclerView!=null){
            mLRecyclerView.smoothScrollToPosition(0);
        }
    }
}
