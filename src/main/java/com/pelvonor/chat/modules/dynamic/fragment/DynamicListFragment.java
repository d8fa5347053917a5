/*
 * Shows a paged feed of posts for one filter type and user id in a lazily loaded fragment. Each
 * page is fetched with a Volley request and is either appended to or replaces the items in
 * DynamicDetailAdapter, which LRecyclerViewAdapter wraps to add refresh and load-more handling.
 * Pull-to-refresh resets page to 1 and load-more increments it. Both funnel into initData, whose
 * callbacks use page, isPullUpRefresh and isFirstLoad to decide whether to clear the list, roll
 * the page back, or show the empty or no-network view. type and uid are read on every request.
 */
package com.pelvonor.chat.modules.dynamic.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.dynamic.activity.DynamicActivity;
import com.pelvonor.chat.modules.dynamic.activity.DynamicEditActivity;
import com.pelvonor.chat.modules.dynamic.adapter.DynamicListCommentAdapter;
import com.pelvonor.chat.modules.homepage.adapter.DynamicDetailAdapter;
import com.pelvonor.chat.modules.imagepicker.ImagePicker;
import com.pelvonor.chat.modules.imagepicker.filter.model.ImageModel;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.BuriedPointHelper;
import com.quezhao.huakui.R;

import java.util.List;

import org.json.JSONObject;

public class DynamicListFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {
    private DynamicDetailAdapter adapter;

    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * One-based page number. Load-more increments it before the request, and the failure paths
     * decrement it again.
     */
    private int page = 1;
    private boolean isPrepared = false;//标志位，标志已经初始化完成。
    /**
     * Stays true until a request returns items or fails, and while true initData shows the full
     * loading view. setType sets it again so a new filter loads from scratch.
     */
    private boolean isFirstLoad = true;
    /**
     * Set only by onLoadMore and cleared when its response or error arrives, so the callbacks know
     * the reply is an appended page.
     */
    private boolean isPullUpRefresh = false;
    private LinearLayout mLl_recyclerview_anim;
    private int loadState = 0;//请求状态：0 初始，2 请求成功，1/3 请求失败
    /**
     * Sent as the type query parameter. "fav" and "fans" get their own empty-state texts, and any
     * other value gets the default text with a publish button.
     */
    private String type = "all";
    private int uid = 0;
    /**
     * Limits the first-upward-scroll event to one report per fragment instance, since nothing
     * resets it.
     */
    private boolean scrolled = false;

    /**
     * Returns this so it can chain with setUid. Resetting isFirstLoad makes the next initData show
     * the full loading view again.
     */
    public DynamicListFragment setType(String type) {
        this.type = type;
        isFirstLoad = true;
        setEmpty4Type();
        return this;
    }

    public DynamicListFragment setUid(int uid) {
        this.uid = uid;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // lazyLoad returns at once unless isPrepared, visibility and isFirstLoad all hold, so this
        // call starts a request only if initView has already run.
        rootView = createView(R.layout.recyclerview_fragment, inflater, container, savedInstanceState);
        lazyLoad();
        return rootView;
    }

    /**
     * Created on first use, so setType, initData and initView share one instance even when called
     * before the view exists.
     */
    private DynamicDetailAdapter getAdapter() {
        if (adapter == null) {
            adapter = new DynamicDetailAdapter(getActivity(), 0, this);
        }
        return adapter;
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        // With change animations off, items do not cross-fade when notifyItemRangeChanged runs
        // after a load-more.
        mItemAnimator.setSupportsChangeAnimations(false);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(getAdapter());
        initLayoutManager();
        mLRecyclerView.setHasFixedSize(true);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);

        mLRecyclerView.setLScrollListener(new LRecyclerView.LScrollListener() {
            @Override
            public void onScrollUp() {
                if (!scrolled) {
                    scrolled = true;
                    // Sent once, on the first upward scroll, while onLoadMore sends the same event
                    // on every page load.
                    BuriedPointHelper.doBuriedPoint("41");
                }
            }
            @Override
            public void onScrollDown() {

            }
            @Override
            public void onScrolled(int distanceX, int distanceY) {

            }
            @Override
            public void onScrollStateChanged(int state) {

            }
        });


        // Set only after the listeners are attached, so lazyLoad cannot start a request against an
        // unwired view.
        isPrepared = true;
        switch (type) {
            case "fav":
                setEmpty("没有关注人的动态", "遇到喜欢的人就关注Ta吧，关注后就能在这里看到对方动态了", null, null);
                break;
            case "fans":
                setEmpty("没有粉丝动态", "您粉丝的最新动态都会显示在这里", null, null);
                break;
            default:
                // The publish button opens the multi-image picker, and on completion starts
                // DynamicEditActivity for result from the picker's context with has_img set to
                // true.
                setEmpty("没有动态", "发一条动态，分享此刻心情吧", "去发布", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImagePicker.getInstance().pickMultiFilter(getActivity(), new ImagePicker.OnImagePickFilterCompleteListener() {
                            @Override
                            public void onImagePickFilterComplete(Context context, List<ImageModel> images) {
                                AppCompatActivity appCompatActivity = (AppCompatActivity) context;
                                Intent intent = new Intent(context, DynamicEditActivity.class);
                                intent.putExtra("has_img", true);
                                appCompatActivity.startActivityForResult(intent, DynamicEditActivity.REQUEST_CODE);
                            }
                        });
                    }
                });
                break;
        }
    }

    /**
     * Uses the same type-to-text mapping as initView, applied as soon as setType changes the
     * filter.
     */
    private void setEmpty4Type() {
        switch (type) {
            case "fans":
                setEmpty("没有粉丝动态", "您粉丝的最新动态都会显示在这里", null, null);

                break;
            case "fav":
                setEmpty("没有关注人的动态", "遇到喜欢的人就关注Ta吧，关注后就能在这里看到对方动态了", null, null);
                break;
            default:
                setEmpty("没有动态", "发一条动态，分享此刻心情吧", "去发布", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImagePicker.getInstance().pickMultiFilter(getActivity(), new ImagePicker.OnImagePickFilterCompleteListener() {
                            @Override
                            public void onImagePickFilterComplete(Context context, List<ImageModel> images) {
                                AppCompatActivity appCompatActivity = (AppCompatActivity) context;
                                Intent intent = new Intent(context, DynamicEditActivity.class);
                                intent.putExtra("has_img", true);
                                appCompatActivity.startActivityForResult(intent, DynamicEditActivity.REQUEST_CODE);
                            }
                        });
                    }
                });
                break;
        }
    }


    /**
     * The null check keeps the layout manager, the wrapper adapter and the footer from being set
     * or added twice on the same view. The result is always true.
     */
    private boolean initLayoutManager() {
        if (mLRecyclerView.getAdapter() == null) {
            mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
            // Inflating against the content view with attachToRoot false gives the footer layout
            // params without attaching it. Its ll_loading_view child is the spinner shown during
            // load-more.
            View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recyclerview_footer_loading, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
            mLl_recyclerview_anim = (LinearLayout) inflate.findViewById(R.id.ll_loading_view);
            mLRecyclerViewAdapter.addFooterView(inflate);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first page is requested again, as it replaces the list; pages loaded after it stay.
        if (page == 1) {
            initData();
        }
    }

    @Override
    public void onRefresh() {
        // Going back to page 1 makes the response clear the adapter before adding items, so the
        // list is replaced rather than extended.
        page = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        isPullUpRefresh = true;
        page += 1;
        initData();
        BuriedPointHelper.doBuriedPoint("41");
    }

    @Override
    protected void lazyLoad() {
        // Requests only when the view is wired, the fragment is visible and nothing has loaded yet
        // for the current type.
        if (!isPrepared || !isVisible || !isFirstLoad) {
            return;
        }
        initData();
    }

    public void setPage(int num) {
        this.page = num;
    }

    public void scrollTop(){
        if(mLRecyclerView != null){
            mLRecyclerView.scrollToPosition(0);
        }
    }

    public void initData() {
        // Clears a static flag on DynamicFragment, which every instance shares, on each request.
        DynamicFragment.isFirstLoad = false;
        // The full loading view covers an empty list or a first load, while later pages show only
        // the footer spinner.
        if (getAdapter().getItemCount() == 0 || isFirstLoad) {
            showLoadingView();
        }
        if (page != 1) {
            mLl_recyclerview_anim.setVisibility(View.VISIBLE);
        }
        // Parameters are joined without encoding. For example, type "fav", uid 0 and page 2 give
        // "dynamic_list&type=fav&uid=0&page=2".
        String url = ApiUtils.getApiUserInfo("dynamic_list&type=" + type + "&uid=" + uid + "&page=" + page);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A false result from showErrorCode is treated as success, and the else branch
                    // handles true.
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        User user_list = JSON.parseObject(response.toString(), User.class);

                        // Page 1 clears the list even if the new page is empty, so a refresh with
                        // no results leaves the empty state.
                        if (page < 2) {
                            getAdapter().clear();
                        }
                        if (user_list != null && user_list.getDynamic_list() != null && user_list.getDynamic_list().size() != 0) {
                            getAdapter().addAll(user_list.getDynamic_list());
                            getAdapter().notifyDataSetChanged();
                            // After an empty reply isFirstLoad stays true, so the next request
                            // again shows the full loading view.
                            if (isFirstLoad) {
                                isFirstLoad = false;
                            }
                        }
                        showHasNetWorkView(getAdapter().getItemCount() > 0);
                        if (isPullUpRefresh) {
                            if (user_list == null || user_list.getDynamic_list() == null || user_list.getDynamic_list().size() == 0) {
                                // An empty load-more rolls the page back. For example, if page 3
                                // comes back empty the page returns to 2, and the next load-more
                                // asks for 3 again.
                                page--;
                            } else {
                                // The range starts at the item count minus the new size plus one.
                                // With 20 items after adding 10, it starts at 11 and covers 10
                                // items.
                                mLRecyclerViewAdapter.notifyItemRangeChanged(getAdapter().getItemCount() - user_list.getDynamic_list().size() + 1, user_list.getDynamic_list().size());
                            }
                        } else {
                            mLRecyclerViewAdapter.notifyDataSetChanged();
                        }

                        mLRecyclerView.refreshComplete();//刷新结束
                        mLl_recyclerview_anim.setVisibility(View.GONE);
                        isPullUpRefresh = false;
                    } else {
                        // On a server error code the loading views stop and a load-more's page is
                        // rolled back, as on a failed request. The list stays unchanged.
                        hideLoadingView();
                        mLRecyclerView.refreshComplete();
                        mLl_recyclerview_anim.setVisibility(View.GONE);
                        if (isPullUpRefresh) {
                            page--;
                        }
                        isPullUpRefresh = false;
                    }
                } catch (Exception e) {
                    // An exception here is only logged, and the loading views are not hidden for
                    // this response.
                    e.printStackTrace();
                }

                // Set after the try block, so a response that threw still counts as a success.
                loadState = 2;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 0 or 3 becomes 3, meaning failures with no success so far. 2 or 1 becomes 1,
                // meaning a failure after a success.
                if (loadState != 2 && loadState != 1) {
                    loadState = 3;
                } else {
                    loadState = 1;
                }
                // Unlike an empty reply, a failure ends the first load, so lazyLoad will not
                // request again and only retry or refresh will.
                if (isFirstLoad) {
                    isFirstLoad = false;
                }
                isPullUpRefresh = false;
                mLRecyclerView.refreshComplete();//刷新结束
                mLl_recyclerview_anim.setVisibility(View.GONE);
                // Rolls back any page above 1, whether or not the request came from load-more. The
                // server-error branch rolls back only for load-more.
                if (page != 1) {
                    page--;
                }
                showNoNetWorkView(getAdapter().getItemCount() > 0 ? true : false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retry reruns initData with the page as already rolled back.
                        initData();
                    }
                });

            }
        });
        // Each attempt times out after 5000 ms, with 3 retries using Volley's default backoff
        // multiplier, which allows up to four attempts.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a delete result from the detail screen that carries "pos" removes an item, and pos
        // is the index passed to removeData.
        if (requestCode == DynamicActivity.REQUEST_CODE_DETAIL && resultCode == DynamicListCommentAdapter.RESULT_CODE_DEL && data.hasExtra("pos")) {
            int pos = data.getIntExtra("pos", 0);
            adapter.removeData(pos);
        }
    }
}
