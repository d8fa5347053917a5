/*
 * Shows a paged list of favourites. Each request fetches one page of fav_list with fav_count,
 * parses it into a User, and appends the list to FavAdapter. FavAdapter sits inside an
 * LRecyclerViewAdapter with a footer for loading and end-of-list states. The page counter is
 * shared by all calls: onRefresh resets it to 1, onLoadMore increments it, and the callbacks step
 * it back when a later page is empty or fails. initView creates the views and adapter that
 * initData and its callbacks rely on, so it runs first.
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
import com.pelvonor.chat.modules.fav.adapter.FavAdapter;
import com.pelvonor.chat.modules.fav.pl.IScrollTopable;
import com.pelvonor.chat.thridparty.BaiduLoc.LocHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class FavFragment extends BaseLazyFragment  implements OnRefreshListener, OnLoadMoreListener, View.OnClickListener, IScrollTopable {

    private LinearLayoutManager mLayout;
    private TextView textView_count;
    private FavAdapter adapter;
    /**
     * One-based page for the next or pending request. Only page 1 clears the adapter.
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
     * rootView, the recycler view and the item animator fields are inherited. Data loads here at
     * once because lazyLoad does nothing.
     */
    protected void initView() {
        super.initView();
        textView_count = (TextView) rootView.findViewById(R.id.textView_count);
        mLRecyclerView =(LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mLayout = new LinearLayoutManager(getActivity());
        mLRecyclerView.setLayoutManager(mLayout);
        adapter = new FavAdapter(getActivity());
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        // Turning off change animations keeps updated rows from cross-fading.
        mItemAnimator.setSupportsChangeAnimations(false);

        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setHasFixedSize(true);

        // The parent only supplies layout params. The footer is not attached here because the
        // adapter hosts it.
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
        // Page 1 shows the inherited full-screen loader. Other pages show only the footer spinner
        // and text.
        if (page == 1) {
            showLoadingView();
        }else{
            mLl_recyclerview_anim.setVisibility(View.VISIBLE);
            loading_progress.setVisibility(View.VISIBLE);
            loading_text.setVisibility(View.VISIBLE);
            tv_loading_end.setVisibility(View.GONE);
        }
        // Page 3, for example, yields "fav_count|fav_list&page=3" as the argument.
        String url = ApiUtils.getApiUserInfo("fav_count|fav_list&page=" + page);
        // A null body makes Volley issue a GET. The listeners are called on the main thread.
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                final int requestPage = page;
                try {
                    User user = JSON.parseObject(response.toString(), User.class);
                    // Old rows stay until the first page's reply arrives, then they are replaced.
                    if (page == 1) {
                        adapter.clear();
                    }
                    ArrayList<User> userList = new ArrayList<>();
                    if (user != null && user.getFav_list() != null && user.getFav_list().size() != 0) {
                        adapter.addAll(user.getFav_list());
                        userList = user.getFav_list();
                        textView_count.setText(String.format(getActivity().getResources().getString(R.string.me_fav_count), user.getFav_count()));
                    } else {
                        // Reverts the onLoadMore increment for an empty later page. If page 4 is
                        // empty, page goes back to 3 and the next load-more retries 4.
                        if (page > 1) {
                            page--;
                        }
                    }
                    // With no rows, the base view shows the no-data text and image, and a tap
                    // reloads the current page.
                    showNewNoNetWorkView(adapter.getItemCount() > 0,getActivity().getResources().getString(R.string.me_fav_nodata), R.drawable.wuren_bg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData();
                        }
                    });
                    // The end text shows only when this page added nothing but rows already exist.
                    // Otherwise only the footer container is hidden, and its inner views keep
                    // their last visibility.
                    if (userList.size() == 0 && adapter.getItemCount() > 0) {
                        mLl_recyclerview_anim.setVisibility(View.VISIBLE);
                        loading_progress.setVisibility(View.GONE);
                        loading_text.setVisibility(View.GONE);
                        tv_loading_end.setVisibility(View.VISIBLE);
                    }else{
                        mLl_recyclerview_anim.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mLl_recyclerview_anim.setVisibility(View.GONE);
                    // A failed parse beyond page 1 is rolled back so that page is fetched again.
                    if (page == requestPage && page > 1)
                        page--;
                    showNewNoNetWorkView(adapter.getItemCount() > 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData();
                        }
                    });
                }
                // Runs after both the success and the parse-failure paths, ending the refresh or
                // load-more state.
                mLRecyclerView.refreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLRecyclerView.refreshComplete();
                mLl_recyclerview_anim.setVisibility(View.GONE);
                // Any page other than 1 is stepped back, so the failed page is requested on the
                // next load-more.
                if (page != 1)
                    page--;

                showNewNoNetWorkView(adapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        // Initial timeout 5000 ms with up to 3 retries. The default multiplier doubles it each
        // retry: 5000, 10000, 20000, 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Starts location only when a stored coordinate is zero or below and the host BaseActivity's
     * permission check returns true.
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
     * Sets the page the next initData call requests. Refresh and load-more overwrite it.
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
