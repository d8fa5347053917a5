/*
 * Shows a paged two-column grid of live users fetched from the server. When the "params" argument
 * is "type=index", it adds a header with an ad banner, a horizontal zone strip and three featured
 * slots. initView builds the views and calls lazyLoad, which runs initData only once the fragment
 * is both visible and prepared. initData either uses the application's one-shot tempData or sends
 * a tagged Volley request whose response goes to setData. The page counter and the isLoading and
 * isLoadingMore flags are shared by the scroll listener, onRefresh, onLoadMore and the response
 * handlers. Page 1 replaces all content, later pages append, and a failed or empty later page
 * rolls the counter back.
 */
package com.pelvonor.chat.modules.index;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.HorizontalRecyclerview;
import com.pelvonor.chat.customview.ThinTextView;
import com.pelvonor.chat.customview.webview.LKJSObject;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Ad_list;
import com.pelvonor.chat.model.DisplayConfig;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.index.adapter.IndexLiveAdapter;
import com.pelvonor.chat.modules.index.adapter.IndexLiveHorizontalAdapter;
import com.pelvonor.chat.modules.invite.InviteActivity;
import com.pelvonor.chat.modules.live.adhelper.ADHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.thridparty.BaiduLoc.LocHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * Registered in initView as the list's refresh and load-more listener, so pull-down reaches
 * onRefresh and the list's own bottom detection reaches onLoadMore, next to the preload scroll
 * listener.
 */
public class IndexLiveFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {

    /**
     * The scroll listener starts the next page once the last visible position is within this many
     * items of the adapter's end, so loading begins before the user reaches the bottom.
     */
    private static final int MAX_PRELOAD_NUMBER = 9;

    private ConvenientBanner mConvenientBanner;
    private CardView mConvenientBannerLayout;

    private HorizontalRecyclerview mZoneRecycle;

    /**
     * One-based page to request next. Page 1 means a full reload that clears every list in
     * setData, and any higher value appends.
     */
    private int page = 1;
    /**
     * Query fragment read from the "params" argument and appended to the request URL. The exact
     * value "type=index" switches on the header, the banner, the ad_list section and the mirrored
     * grid spacing.
     */
    private String mParams = "";
    /**
     * Blocks the preload scroll listener. It is cleared when a page arrives with items or when a
     * request fails.
     */
    private boolean isLoading;
    /**
     * Blocks onLoadMore from firing twice. It is cleared at the start of setData and in the error
     * listener.
     */
    private boolean isLoadingMore;
    /**
     * Set at the end of view setup so lazyLoad cannot start a request before the list, adapters
     * and footer exist.
     */
    private boolean isPrepared;

    /**
     * The banner data and its image URL list are cleared and refilled in place in
     * setInitBannerData, never replaced, because these are the instances handed to
     * ADHelper.getBanner in initView.
     */
    private ArrayList<Ad_list.AdListBean> adListBeens = new ArrayList<>();
    private ArrayList<String> localImages = new ArrayList<>();
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private IndexLiveAdapter mLiveAdapter;
    private IndexLiveHorizontalAdapter mLiveHorizontalAdapter;
    /**
     * Copy of every live_list item received for page 1 in index mode, including the three shown in
     * the header. It is used only to decide whether any data is on screen.
     */
    private ArrayList<User> mListHead = new ArrayList<>();

    /**
     * Spinner inside the footer view. It is shown only while a page after the first is loading and
     * is hidden on every response or error.
     */
    private LinearLayout ll_loading_view;

    private ConstraintLayout mFirstLayout;
    private ConstraintLayout mSecondLayout;
    private ConstraintLayout mThirdLayout;
    // 头像
    private ImageView mAvatar_1;
    private ImageView mAvatar_2;
    private ImageView mAvatar_3;
    // 等级
    private ImageView mLevel_1;
    private ImageView mLevel_2;
    private ImageView mLevel_3;
    // 昵称
    private TextView mNickName_1;
    private TextView mNickName_2;
    private TextView mNickName_3;
    // 观看人数
    private ThinTextView mCount_1;
    private ThinTextView mCount_2;
    private ThinTextView mCount_3;
    // 活跃
    private SimpleDraweeView mAnima_1;
    private SimpleDraweeView mAnima_2;
    private SimpleDraweeView mAnima_3;
    // 性别
    private LinearLayout mSexLayout_1;
    private LinearLayout mSexLayout_2;
    private LinearLayout mSexLayout_3;
    private ImageView mSex_1;
    private ImageView mSex_2;
    private ImageView mSex_3;
    // 年龄
    private TextView mAge_1;
    private TextView mAge_2;
    private TextView mAge_3;
    // 地区
    private RelativeLayout mZoneLayout_1;
    private RelativeLayout mZoneLayout_2;
    private RelativeLayout mZoneLayout_3;
    private TextView mZone_1;
    private TextView mZone_2;
    private TextView mZone_3;
    // 距离
    private TextView mDistance_1;
    private TextView mDistance_2;
    private TextView mDistance_3;
    // PK
    private ImageView mPkImage_1;
    private ImageView mPkImage_2;
    private ImageView mPkImage_3;
    private ImageView mPkLevel_1;
    private ImageView mPkLevel_2;
    private ImageView mPkLevel_3;
    // Tips
    private TextView mTips_1;
    private TextView mTips_2;
    private TextView mTips_3;
    private TextView mTips_4;
    private TextView mTips_5;

    private SimpleDraweeView mSdvAct;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(R.layout.live_list_fragment, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        // Without arguments mParams stays empty, which later makes initData return before any
        // request is sent.
        Bundle args = getArguments();
        if (args != null) {
            mParams = args.getString("params");
        }
        mSdvAct = rootView.findViewById(R.id.sdv_act);
        setActIcon();
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        // 预加载
        mLRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The cast relies on the GridLayoutManager set a few lines below. The listener
                // only runs on scroll, which happens after that assignment.
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null)
                    return;
                // Only downward scrolling (positive dy) can trigger preloading, so scrolling back
                // up never requests a page.
                if (dy > 0) {
                    int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();//获取可视的最后一个view下标
                    // For example, with 20 items in the inner adapter the threshold is 20 - 1 - 9
                    // = 10, so any last visible position of 10 or more calls onLoadMore unless
                    // isLoading is set. That method also checks isLoadingMore.
                    if (lastVisiblePosition >= (mLiveAdapter.getItemCount() - 1) - MAX_PRELOAD_NUMBER && !isLoading) {
                        onLoadMore();
                    }
                }
            }
        });
        setScrollTop();
        // A two-column grid. The item decoration below alternates its padding by position parity
        // to match the two columns.
        mLRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mLiveAdapter = new IndexLiveAdapter(getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mLiveAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // 2dp in pixels, computed once when the decoration is created, not on every layout
            // pass.
            int padding = ScreenUtil.dip2px(2);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Layout position inside the wrapping adapter, which includes any header and
                // footer rows. The parity of this value picks the side that gets the padding.
                int position = parent.getChildLayoutPosition(view);
                // In index mode, even positions get right and bottom padding and odd positions get
                // left and bottom padding. The other mode swaps the sides.
                if (mParams.equals("type=index")) {
                    if (position % 2 == 0) {
                        outRect.set(0, 0, padding, padding);
                    } else {
                        outRect.set(padding, 0, 0, padding);
                    }
                } else {
                    if (position % 2 == 0) {
                        outRect.set(padding, 0, 0, padding);
                    } else {
                        outRect.set(0, 0, padding, padding);
                    }
                }
            }
        });
        ((SimpleItemAnimator) mLRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);

        // The footer is added to the wrapper adapter, not the inner adapter, so it stays below the
        // grid and is not counted by mLiveAdapter.getItemCount().
        View footView = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        ll_loading_view = (LinearLayout) footView.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(footView);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Adds a 49dp bottom margin under the loading spinner.
        layoutParams.setMargins(0, 0, 0, OtherUtils.dpToPx(49));
        ll_loading_view.setLayoutParams(layoutParams);
        mLRecyclerViewAdapter.setHeaderTop(OtherUtils.dpToPx(80));
        isPrepared = true;
        // Only the index variant inflates the header. For other params, mConvenientBanner,
        // mZoneRecycle and mLiveHorizontalAdapter stay null, and later code checks those fields
        // for null before using them.
        if (mParams.equals("type=index")) {
            // Inflated with the root's parent only to produce layout params and not attached,
            // because the wrapper adapter owns the header view.
            View mHeadView = LayoutInflater.from(getContext()).inflate(R.layout.recycleview_index_live_head, (ViewGroup) rootView.getParent(), false);
            mLRecyclerViewAdapter.addHeaderView(mHeadView);
            mConvenientBanner = (ConvenientBanner) mHeadView.findViewById(R.id.item_index_banner);
            mConvenientBannerLayout = (CardView) mHeadView.findViewById(R.id.item_index_banner_layout);
            // The banner card is sized from the screen width. With a 1080 px display at density 3,
            // the width is 1080 - 72 = 1008 and the height is (int)(1008 * 0.327) = 329.
            int mWidth = ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(24);
            ConstraintLayout.LayoutParams para = (ConstraintLayout.LayoutParams) mConvenientBannerLayout.getLayoutParams();
            para.width = mWidth;
            para.height = (int) (mWidth * 0.327f);

            mZoneRecycle = (HorizontalRecyclerview) mHeadView.findViewById(R.id.zone_recycle);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mZoneRecycle.setLayoutManager(layoutManager);
            mLiveHorizontalAdapter = new IndexLiveHorizontalAdapter(getContext());
            mZoneRecycle.setAdapter(mLiveHorizontalAdapter);
            mZoneRecycle.addItemDecoration(new RecyclerView.ItemDecoration() {

                int padding = ScreenUtil.dip2px(4);

                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);

                    // The last zone item gets no offset and every other item gets 4dp on its
                    // right, so there is a gap between items but none after the last one.
                    int position = parent.getChildAdapterPosition(view);
                    int itemCount = parent.getAdapter().getItemCount();
                    if (position == itemCount - 1) {
                        outRect.set(0, 0, 0, 0);
                    } else {
                        outRect.set(0, 0, padding, 0);
                    }
                }
            });
            // Must run before any response arrives, because setHeadData and setTips write to the
            // view fields this call looks up.
            setHeadView(mHeadView);
            // Hands the banner the shared list instances, which are still empty here.
            // setInitBannerData fills them later.
            ADHelper.getInstance().getBanner(mConvenientBanner, getActivity(), adListBeens, localImages);
        }
        // Tries the first load right away, and lazyLoad decides whether the fragment is ready.
        lazyLoad();

    }

    /**
     * Looks up and sizes the three featured slots and their child views. It is called once from
     * initView in index mode.
     */
    private void setHeadView(View mHeadView) {
        if (mHeadView == null)
            return;
        // Slot sizes come from a third of the screen width. At 1080 px and density 3, mWidth =
        // (1080 - 81) / 3 = 333, mHeight = 666, mSmailHeight = 666 - 9 = 657 and mSmailWidth =
        // 328.
        int mWidth = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(27)) / 3;
        int mHeight = mWidth * 2;
        int mSmailHeight = mHeight - ScreenUtil.dip2px(3);
        int mSmailWidth = mSmailHeight / 2;

        mFirstLayout = (ConstraintLayout) mHeadView.findViewById(R.id.head_first);
        mSecondLayout = (ConstraintLayout) mHeadView.findViewById(R.id.head_second);
        mThirdLayout = (ConstraintLayout) mHeadView.findViewById(R.id.head_third);
        // The first slot is a square of side mHeight, which is 666 px in the example above.
        ConstraintLayout.LayoutParams para = (ConstraintLayout.LayoutParams) mFirstLayout.getLayoutParams();
        para.width = mHeight;
        para.height = mHeight;

        // The second and third slots are both squares of side mSmailWidth, which is 328 px in the
        // example.
        ConstraintLayout.LayoutParams para2 = (ConstraintLayout.LayoutParams) mSecondLayout.getLayoutParams();
        para2.width = mSmailWidth;
        para2.height = mSmailWidth;

        ConstraintLayout.LayoutParams para3 = (ConstraintLayout.LayoutParams) mThirdLayout.getLayoutParams();
        para3.width = mSmailWidth;
        para3.height = mSmailWidth;
        // 初始化第一个
        mAvatar_1 = mHeadView.findViewById(R.id.iv_item_live_avatar);
        mAvatar_2 = mHeadView.findViewById(R.id.iv_item_live_avatar2);
        mAvatar_3 = mHeadView.findViewById(R.id.iv_item_live_avatar3);

        mLevel_1 = mHeadView.findViewById(R.id.item_live_level);
        mLevel_2 = mHeadView.findViewById(R.id.item_live_level2);
        mLevel_3 = mHeadView.findViewById(R.id.item_live_level3);

        mPkLevel_1 = mHeadView.findViewById(R.id.item_pk_level);
        mPkLevel_2 = mHeadView.findViewById(R.id.item_pk_level2);
        mPkLevel_3 = mHeadView.findViewById(R.id.item_pk_level3);

        mPkImage_1 = mHeadView.findViewById(R.id.item_pk_image);
        mPkImage_2 = mHeadView.findViewById(R.id.item_pk_image2);
        mPkImage_3 = mHeadView.findViewById(R.id.item_pk_image3);

        mNickName_1 = mHeadView.findViewById(R.id.tv_item_live_nick);
        mNickName_2 = mHeadView.findViewById(R.id.tv_item_live_nick2);
        mNickName_3 = mHeadView.findViewById(R.id.tv_item_live_nick3);

        mCount_1 = mHeadView.findViewById(R.id.tv_item_live_view_count);
        mCount_2 = mHeadView.findViewById(R.id.tv_item_live_view_count2);
        mCount_3 = mHeadView.findViewById(R.id.tv_item_live_view_count3);

        mAnima_1 = mHeadView.findViewById(R.id.image_anim);
        mAnima_2 = mHeadView.findViewById(R.id.image_anim2);
        mAnima_3 = mHeadView.findViewById(R.id.image_anim3);

        mSexLayout_1 = mHeadView.findViewById(R.id.linear_sex);
        mSexLayout_2 = mHeadView.findViewById(R.id.linear_sex2);
        mSexLayout_3 = mHeadView.findViewById(R.id.linear_sex3);
        mSex_1 = mHeadView.findViewById(R.id.image_sex);
        mSex_2 = mHeadView.findViewById(R.id.image_sex2);
        mSex_3 = mHeadView.findViewById(R.id.image_sex3);
        mAge_1 = mHeadView.findViewById(R.id.text_age);
        mAge_2 = mHeadView.findViewById(R.id.text_age2);
        mAge_3 = mHeadView.findViewById(R.id.text_age3);

        mZoneLayout_1 = mHeadView.findViewById(R.id.zone_layout);
        mZoneLayout_2 = mHeadView.findViewById(R.id.zone_layout2);
        mZoneLayout_3 = mHeadView.findViewById(R.id.zone_layout3);
        mZone_1 = mHeadView.findViewById(R.id.tv_zone);
        mZone_2 = mHeadView.findViewById(R.id.tv_zone2);
        mZone_3 = mHeadView.findViewById(R.id.tv_zone3);

        mDistance_1 = mHeadView.findViewById(R.id.tv_juli);
        mDistance_2 = mHeadView.findViewById(R.id.tv_juli2);
        mDistance_3 = mHeadView.findViewById(R.id.tv_juli3);
        // TIPS
        mTips_1 = mHeadView.findViewById(R.id.item_tips_text_1);
        mTips_2 = mHeadView.findViewById(R.id.item_tips_text_2);
        mTips_3 = mHeadView.findViewById(R.id.item_tips_text_3);
        mTips_4 = mHeadView.findViewById(R.id.item_tips_text_4);
        mTips_5 = mHeadView.findViewById(R.id.item_tips_text_5);
    }

    /**
     * Starts loading the current page, or uses data the application prepared earlier. Retry
     * buttons call it again with the same page value.
     */
    public void initData() {
        // tempData is set to null before it is used, so it is consumed exactly once. Without a
        // "live_list" key it is thrown away and the normal request runs.
        if (MyApplication.getInstance().tempData != null) {
            JSONObject object = MyApplication.getInstance().tempData;
            MyApplication.getInstance().tempData = null;
            if (object.has("live_list")) {
                isLoading = false;
                setData(object);
                return;
            }
        }

        // Without params there is nothing to request, so the method returns before touching the
        // loading views.
        if (TextUtils.isEmpty(mParams)) {
            return;
        }
        // The full-screen loading view appears only when the grid is empty, so a refresh over
        // existing items keeps them on screen.
        if (mLiveAdapter.getItemCount() == 0) {
            showLoadingView();
        }
        // Later pages show the footer spinner instead.
        if (page != 1) {
            ll_loading_view.setVisibility(View.VISIBLE);
        }

        // The path starts with section names joined by "|". ad_list is requested only for page 1
        // of the index, and the query string follows the "&".
        StringBuilder url = new StringBuilder();
        url.append("");
        if (page == 1) {
            if (mParams.equals("type=index")) {
                url.append("ad_list|");
            }

        }
        url.append("zone_live_top_list|live_list&");
        url.append(mParams);
        url.append("&page=");
        url.append(page);

        // Coordinates are appended only when at least one of them is positive. For example,
        // latitude 31.2 and longitude 121.4 add "&x=31.2&y=121.4".
        if (LocHelper.LATITUDE > 0 || LocHelper.LONGITUDE > 0) {
            url.append("&x=").append(LocHelper.LATITUDE).append("&y=").append(LocHelper.LONGITUDE);
        }

        if (mParams.equals("type=index")) {
            url.append("&code=live_banner");
        }
        final String apiUserInfo = ApiUtils.getApiUserInfo(url.toString());
        JsonObjectRequest request = new JsonObjectRequest(apiUserInfo, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                hideLoadingView();
                setData(object);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing both flags lets the user scroll or pull again after a failure.
                isLoading = false;
                isLoadingMore = false;
                mLRecyclerView.refreshComplete();
                ll_loading_view.setVisibility(View.GONE);
                // Undoes the increment made in onLoadMore, so a retry asks for the same page
                // again. Page 1 is never decremented.
                if (page != 1)
                    page--;
                // Items already on screen count as data, so the no-network view can show a lighter
                // state than when the list is empty.
                boolean isHaveData = false;
                if (mListHead.size() > 0 || mLiveAdapter.getItemCount() > 0) {
                    isHaveData = true;
                }
                // The retry handler calls initData with the page value as it is after the
                // rollback.
                showNewNoNetWorkView(isHaveData, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        // Volley policy: a 5000 ms timeout, up to 3 retries, and a 1.0 backoff multiplier, so
        // each retry doubles the timeout. That is at most 4 attempts (5, 10, 20, 40 s), about 75 s.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Tagging the request with the fragment lets onRefresh cancel all in-flight requests with
        // cancelAll(this).
        request.setTag(this);
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Applies a parsed response to the header, the zone strip and the grid. Page 1 replaces
     * everything and later pages append.
     */
    private void setData(JSONObject object) {
        isLoadingMore = false;
        try {
            // The whole response is mapped onto a User object that carries the ad_list,
            // zone_live_top_list and live_list sections.
            User user = JSON.parseObject(object.toString(), User.class);
            // A full reload empties the header copy, the grid and the zone strip, and scrolls the
            // strip back to its start before new items arrive.
            if (page == 1) {
                mListHead.clear();
                mLiveAdapter.clear();
                if (mZoneRecycle != null) {
                    mZoneRecycle.scrollToPosition(0);
                }
                if (mLiveHorizontalAdapter != null) {
                    mLiveHorizontalAdapter.clear();
                }
            }
            // This runs even when live_list is empty, so an empty ad list still hides the banner
            // card.
            if (page == 1 && mParams.equals("type=index")) {
                setInitBannerData(user.getAd_list());
            }
            // A page with at least one live item counts as success. A null user or an empty list
            // takes the else branch.
            if (user != null && user.getLive_list() != null && user.getLive_list().size() != 0) {
                isLoading = false;
                // Zone items are appended on every page. The strip is cleared only on page 1.
                if (user.getZone_live_top_list() != null) {
                    if (user.getZone_live_top_list().size() > 0 && mLiveHorizontalAdapter != null) {
                        mLiveHorizontalAdapter.addAll(user.getZone_live_top_list());
                    }
                }
                // On page 1 of the index, the first three items fill the header slots and the rest
                // go to the grid.
                if (page == 1 && mParams.equals("type=index")) {
                    mListHead.addAll(user.getLive_list());
                    setHeadData(user.getLive_list());
                    List<User> liveList = user.getLive_list();
                    // For example, 10 items fill the header with items 0 to 2 and the grid with
                    // the other 7. With 3 or fewer items the grid gets none.
                    if (liveList.size() > 3) {
                        for (int i = 0; i < 3; i++) {
                            // Each pass removes the current head element, so three passes remove
                            // the items already shown in the header. mListHead keeps its own full
                            // copy.
                            liveList.remove(liveList.get(0));
                        }
                        mLiveAdapter.addAll(liveList);

                    }
                } else {
                    mLiveAdapter.addAll(user.getLive_list());
                }
            } else {
                // An empty later page rolls the page back. An empty first page in index mode hides
                // all three header slots instead.
                if (page != 1)
                    page--;
                else if (mParams.equals("type=index"))
                    setHeadData(null);
                // The response object is passed along, so any error code the server included can
                // be shown to the user.
                MySingleton.showErrorCode(getActivity(), object);
            }
            boolean isHaveData = false;
            if (mListHead.size() > 0 || mLiveAdapter.getItemCount() > 0) {
                isHaveData = true;
            }

            showNewNoNetWorkView(isHaveData, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initData();
                }
            });
            // The wrappers are notified only on page 1, after the lists were cleared and refilled.
            if (page == 1) {
                mLRecyclerViewAdapter.notifyDataSetChanged();
                if (mLiveHorizontalAdapter != null) {
                    mLiveHorizontalAdapter.notifyDataSetChanged();
                }
            }
            mLRecyclerView.refreshComplete();
            ll_loading_view.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            mLRecyclerView.refreshComplete();
            ll_loading_view.setVisibility(View.GONE);
            // Uses the same data check as the normal path to choose the no-network view.
            showNewNoNetWorkView(mListHead.size() > 0 || mLiveAdapter.getItemCount() > 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initData();
                }
            });
        }
    }

    /**
     * Refreshes the banner from the ad list, or stops rotation and hides the card when the list is
     * null or empty.
     */
    private void setInitBannerData(List<Ad_list.AdListBean> been) {
        if (been == null || been.size() == 0) {
            if (mConvenientBanner != null) {
                mConvenientBanner.stopTurning();
                mConvenientBannerLayout.setVisibility(View.GONE);
            }
            return;
        }
        // Both lists are cleared and refilled in place, so they keep the same size and order: one
        // image URL for each ad.
        localImages.clear();
        adListBeens.clear();
        adListBeens.addAll(been);
        for (int i = 0; i < adListBeens.size(); i++) {
            String url = OtherUtils.getIv(adListBeens.get(i).getContent());
            localImages.add(url);
        }
        mConvenientBanner.notifyDataSetChanged();
        if (mConvenientBanner != null && localImages != null) {
            // Starts rotation with 3000 ms between pages and shows the card, which an earlier
            // empty response may have hidden.
            mConvenientBanner.startTurning(3000);
            mConvenientBannerLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 设置头部数据
     */
    private void setHeadData(final ArrayList<User> list) {
        if (list == null || list.isEmpty()) {
            mFirstLayout.setVisibility(View.GONE);
            mSecondLayout.setVisibility(View.GONE);
            mThirdLayout.setVisibility(View.GONE);
            return;
        }
        {
            // 显示第一个
            mFirstLayout.setVisibility(View.VISIBLE);
            mSecondLayout.setVisibility(View.GONE);
            mThirdLayout.setVisibility(View.GONE);
            final User user1 = list.get(0);
            if (user1 != null) {
                // 头像
                OtherUtils.glideLoadRadiusImage(user1.getRoom_cover(), mAvatar_1, getActivity(), 6, true, false, true, false);
                // The level is clamped to the last entry of the resource array. For example, with
                // 40 entries, level 55 uses index 39.
                int levelImage = ImageRes.imageLiveLevelRes[Math.min(user1.getLive_level(), ImageRes.imageLiveLevelRes.length - 1)];
                // 等级
                mLevel_1.setImageResource(levelImage);
                // PK
                if (user1.getIs_pk() == 1) {
                    mPkImage_1.setVisibility(View.VISIBLE);
                    mPkLevel_1.setVisibility(View.VISIBLE);
                    mPkLevel_1.setImageResource(ImageRes.getPkLevelRes((user1.getPk_level())));
                } else {
                    mPkImage_1.setVisibility(View.GONE);
                    mPkLevel_1.setVisibility(View.GONE);
                }
                mNickName_1.setText(user1.getNickname());
                // 观看人数
                if (!TextUtils.isEmpty(user1.getView_count())) {
                    String counts = OtherUtils.formatWNum(Long.parseLong(user1.getView_count()));
                    mCount_1.setText(counts);
                    mCount_1.setVisibility(View.VISIBLE);
                } else {
                    mCount_1.setVisibility(View.GONE);
                }
                // 在线动画
                OtherUtils.setLoactionWeb(mAnima_1, R.drawable.online);
                // 性别
                if (user1.getGender() == 2) {
                    mSexLayout_1.setBackgroundResource(R.drawable.nv_bg);
                    mSex_1.setBackgroundResource(R.drawable.nv);
                } else {
                    mSexLayout_1.setBackgroundResource(R.drawable.nan_bg);
                    mSex_1.setBackgroundResource(R.drawable.nan);
                }
                // 年龄
                mAge_1.setText(String.valueOf(user1.getAge()));
                // 地区
                if (user1.getZone_info() != null) {
                    if (!TextUtils.isEmpty(user1.getZone_info().getZone_name())) {
                        mZoneLayout_1.setVisibility(View.VISIBLE);
                        mZoneLayout_1.setBackgroundResource(ImageRes.indexZoneColor[new Random().nextInt(ImageRes.indexZoneColor.length)]);
                        mZone_1.setText(user1.getZone_info().getZone_name());
                    } else {
                        mZoneLayout_1.setVisibility(View.GONE);
                    }
                } else {
                    mZoneLayout_1.setVisibility(View.GONE);
                }
                // 距离
                if (!TextUtils.isEmpty(user1.getDistance_text())) {
                    mDistance_1.setVisibility(View.VISIBLE);
                    mDistance_1.setText(user1.getDistance_text());
                } else {
                    mDistance_1.setVisibility(View.GONE);
                }
                // Tips are bound only for the first slot.
                setTips(user1.getTips());
                mAvatar_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The covers are stored on the RoomController singleton before
                        // startVoiceRoom is called, with the user's uid passed as a string.
                        RoomController.getInstance().setRoom_cover(user1.getRoom_cover());
                        RoomController.getInstance().setRoom_enter_cover(user1.getRoom_enter_cover());
                        RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(getContext()), String.valueOf(user1.getUid()));
                    }
                });
            }
        }

        // The second slot repeats the first slot's binding, without tips.
        if (list.size() > 1) {
            // 显示第2个
            final User user2 = list.get(1);
            if (user2 != null) {
                mSecondLayout.setVisibility(View.VISIBLE);
                // 头像
                OtherUtils.glideLoadRadiusImage(user2.getRoom_cover(), mAvatar_2, getActivity(), 6, false, true, false, true);
                // The same clamp as the first slot, so an out-of-range high level uses the last
                // resource.
                int levelImage = ImageRes.imageLiveLevelRes[Math.min(user2.getLive_level(), ImageRes.imageLiveLevelRes.length - 1)];
                // 等级
                mLevel_2.setImageResource(levelImage);
                if (user2.getIs_pk() == 1) {
                    // PK
                    mPkImage_2.setVisibility(View.VISIBLE);
                    mPkLevel_2.setVisibility(View.VISIBLE);
                    mPkLevel_2.setImageResource(ImageRes.getPkLevelRes(user2.getPk_level()));
                } else {
                    mPkImage_2.setVisibility(View.GONE);
                    mPkLevel_2.setVisibility(View.GONE);
                }
                mNickName_2.setText(user2.getNickname());
                // 观看人数
                if (!TextUtils.isEmpty(user2.getView_count())) {
                    String counts = OtherUtils.formatWNum(Long.parseLong(user2.getView_count()));
                    mCount_2.setText(counts);
                    mCount_2.setVisibility(View.VISIBLE);
                } else {
                    mCount_2.setVisibility(View.GONE);
                }
                // 在线动画
                OtherUtils.setLoactionWeb(mAnima_2, R.drawable.online);
                // 性别
                if (user2.getGender() == 2) {
                    mSexLayout_2.setBackgroundResource(R.drawable.nv_bg);
                    mSex_2.setBackgroundResource(R.drawable.nv);
                } else {
                    mSexLayout_2.setBackgroundResource(R.drawable.nan_bg);
                    mSex_2.setBackgroundResource(R.drawable.nan);
                }
                // 年龄
                mAge_2.setText(String.valueOf(user2.getAge()));
                // 地区
                if (user2.getZone_info() != null) {
                    if (!TextUtils.isEmpty(user2.getZone_info().getZone_name())) {
                        mZoneLayout_2.setVisibility(View.VISIBLE);
                        mZoneLayout_2.setBackgroundResource(ImageRes.indexZoneColor[new Random().nextInt(ImageRes.indexZoneColor.length)]);
                        mZone_2.setText(user2.getZone_info().getZone_name());
                    } else {
                        mZoneLayout_2.setVisibility(View.GONE);
                    }
                } else {
                    mZoneLayout_2.setVisibility(View.GONE);
                }
                // 距离
                if (!TextUtils.isEmpty(user2.getDistance_text())) {
                    mDistance_2.setVisibility(View.VISIBLE);
                    mDistance_2.setText(user2.getDistance_text());
                } else {
                    mDistance_2.setVisibility(View.GONE);
                }
                mAvatar_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RoomController.getInstance().setRoom_cover(user2.getRoom_cover());
                        RoomController.getInstance().setRoom_enter_cover(user2.getRoom_enter_cover());
                        RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(getContext()), String.valueOf(user2.getUid()));
                    }
                });

            }
        }

        // The third slot uses the same binding as the second and is shown only when the list has a
        // third item.
        if (list.size() > 2) {
            // 显示第3个
            final User user3 = list.get(2);
            if (user3 != null) {
                mThirdLayout.setVisibility(View.VISIBLE);
                OtherUtils.glideLoadRadiusImage(user3.getRoom_cover(), mAvatar_3, getActivity(), 6, false, true, false, true);
                int levelImage = ImageRes.imageLiveLevelRes[Math.min(user3.getLive_level(), ImageRes.imageLiveLevelRes.length - 1)];
                // 等级
                mLevel_3.setImageResource(levelImage);
                // PK
                if (user3.getIs_pk() == 1) {
                    mPkImage_3.setVisibility(View.VISIBLE);
                    mPkLevel_3.setVisibility(View.VISIBLE);
                    mPkLevel_3.setImageResource(ImageRes.getPkLevelRes((user3.getPk_level())));
                } else {
                    mPkImage_3.setVisibility(View.GONE);
                    mPkLevel_3.setVisibility(View.GONE);
                }
                mNickName_3.setText(user3.getNickname());
                // 观看人数
                if (!TextUtils.isEmpty(user3.getView_count())) {
                    String counts = OtherUtils.formatWNum(Long.parseLong(user3.getView_count()));
                    mCount_3.setText(counts);
                    mCount_3.setVisibility(View.VISIBLE);
                } else {
                    mCount_3.setVisibility(View.GONE);
                }
                // 在线动画
                OtherUtils.setLoactionWeb(mAnima_3, R.drawable.online);
                // 性别
                if (user3.getGender() == 2) {
                    mSexLayout_3.setBackgroundResource(R.drawable.nv_bg);
                    mSex_3.setBackgroundResource(R.drawable.nv);
                } else {
                    mSexLayout_3.setBackgroundResource(R.drawable.nan_bg);
                    mSex_3.setBackgroundResource(R.drawable.nan);
                }
                // 年龄
                mAge_3.setText(String.valueOf(user3.getAge()));
                // 地区
                if (user3.getZone_info() != null) {
                    if (!TextUtils.isEmpty(user3.getZone_info().getZone_name())) {
                        mZoneLayout_3.setVisibility(View.VISIBLE);
                        mZoneLayout_3.setBackgroundResource(ImageRes.indexZoneColor[new Random().nextInt(ImageRes.indexZoneColor.length)]);
                        mZone_3.setText(user3.getZone_info().getZone_name());
                    } else {
                        mZoneLayout_3.setVisibility(View.GONE);
                    }
                } else {
                    mZoneLayout_3.setVisibility(View.GONE);
                }
                // 距离
                if (!TextUtils.isEmpty(user3.getDistance_text())) {
                    mDistance_3.setVisibility(View.VISIBLE);
                    mDistance_3.setText(user3.getDistance_text());
                } else {
                    mDistance_3.setVisibility(View.GONE);
                }
                mAvatar_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RoomController.getInstance().setRoom_cover(user3.getRoom_cover());
                        RoomController.getInstance().setRoom_enter_cover(user3.getRoom_enter_cover());
                        RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(getContext()), String.valueOf(user3.getUid()));
                    }
                });
            }
        }
    }

    /**
     * 设置TIPS
     */
    private void setTips(List<String> list) {
        if (list == null || list.isEmpty()) {
            mTips_1.setVisibility(View.GONE);
            mTips_2.setVisibility(View.GONE);
            mTips_3.setVisibility(View.GONE);
            mTips_4.setVisibility(View.GONE);
            mTips_5.setVisibility(View.GONE);
            return;
        }
        // This is always true after the empty-list return above. The checks below follow the same
        // pattern for list sizes 2 to 5.
        if (list.size() > 0) {
            mTips_1.setVisibility(View.VISIBLE);
            mTips_1.setText(list.get(0));
            // Each visible tip gets a background picked at random from imageTips, so colours can
            // change between binds.
            mTips_1.setBackgroundResource(ImageRes.imageTips[new Random().nextInt(ImageRes.imageTips.length)]);
            // The background is set before the padding, and the padding is 4dp on the left and
            // 15dp on the right.
            mTips_1.setPadding(OtherUtils.dpToPx(4), 0, OtherUtils.dpToPx(15), 0);
        } else {
            mTips_1.setVisibility(View.GONE);
        }
        if (list.size() > 1) {
            mTips_2.setVisibility(View.VISIBLE);
            mTips_2.setText(list.get(1));
            mTips_2.setBackgroundResource(ImageRes.imageTips[new Random().nextInt(ImageRes.imageTips.length)]);
            mTips_2.setPadding(OtherUtils.dpToPx(4), 0, OtherUtils.dpToPx(15), 0);
        } else {
            mTips_2.setVisibility(View.GONE);
        }
        if (list.size() > 2) {
            mTips_3.setVisibility(View.VISIBLE);
            mTips_3.setText(list.get(2));
            mTips_3.setBackgroundResource(ImageRes.imageTips[new Random().nextInt(ImageRes.imageTips.length)]);
            mTips_3.setPadding(OtherUtils.dpToPx(4), 0, OtherUtils.dpToPx(15), 0);
        } else {
            mTips_3.setVisibility(View.GONE);
        }
        if (list.size() > 3) {
            mTips_4.setVisibility(View.VISIBLE);
            mTips_4.setText(list.get(3));
            mTips_4.setBackgroundResource(ImageRes.imageTips[new Random().nextInt(ImageRes.imageTips.length)]);
            mTips_4.setPadding(OtherUtils.dpToPx(4), 0, OtherUtils.dpToPx(15), 0);
        } else {
            mTips_4.setVisibility(View.GONE);
        }
        if (list.size() > 4) {
            mTips_5.setVisibility(View.VISIBLE);
            mTips_5.setText(list.get(4));
            mTips_5.setBackgroundResource(ImageRes.imageTips[new Random().nextInt(ImageRes.imageTips.length)]);
            mTips_5.setPadding(OtherUtils.dpToPx(4), 0, OtherUtils.dpToPx(15), 0);
        } else {
            mTips_5.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Rotation stops whenever the fragment pauses and starts again in onResume.
        if (mConvenientBanner != null) {
            mConvenientBanner.stopTurning();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rotation restarts only when the banner exists and has at least one image, so an empty
        // banner stays still.
        if (mConvenientBanner != null && localImages != null && localImages.size() > 0) {
            mConvenientBanner.startTurning(3000);
        }
    }

    @Override
    protected void lazyLoad() {
        // isVisible comes from the base class. It is combined with isPrepared so the request waits
        // until both the views and the visibility are ready.
        if (isVisible && isPrepared) {
            initData();
        }
    }

    @Override
    public void onFragmentRefresh() {
        onRefresh();
        // onRefresh runs first. The list then scrolls to the top only when its adapter has rows.
        if (mLRecyclerView != null && mLRecyclerView.getAdapter() != null
                && mLRecyclerView.getAdapter().getItemCount() > 0) {
            mLRecyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        // isLoading and isLoadingMore are set so neither the scroll listener nor the list's own
        // load-more can start a load-more while page 1 is being reloaded.
        isLoading = true;
        isLoadingMore = true;
        // Cancels every request tagged with this fragment, so a late response for an older page
        // cannot arrive after page is reset to 1.
        MySingleton.getInstance().getRequestQueue().cancelAll(this);
        initData();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request, and a failed or empty response rolls it back.
        // isLoadingMore lasts until that response, while isLoading stays set after an empty page.
        if (isLoadingMore)
            return;
        isLoadingMore = true;
        isLoading = true;
        // initData builds its URL from the incremented page.
        page++;
        initData();
    }

    /**
     * Sets the page that the next initData call requests. Setting 1 makes the next response
     * replace all content.
     */
    public void setPage(int page) {
        this.page = page;
    }

    /**
     * 设置活动入口
     */
    private void setActIcon() {
        // The preference holds the activity icon as a JSON string. An empty string leaves the icon
        // untouched.
        String actIconString = PreferenceManager.getInstance().getIndexActIcon();
        if (actIconString.isEmpty())
            return;
        try {
            // Parses the JSON into an ActIcon. A parse failure is caught below and leaves the icon
            // as it was.
            final DisplayConfig.IndexBean.ActIcon actIcon = JSON.parseObject(actIconString, DisplayConfig.IndexBean.ActIcon.class);
            if (actIcon == null || mSdvAct == null)
                return;
            // Passing the old controller lets Fresco reuse it. Animated images start playing on
            // their own.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(OtherUtils.getFileUrl(actIcon.getPic())))
                    .setAutoPlayAnimations(true)
                    .setOldController(mSdvAct.getController())
                    .build();
            mSdvAct.setController(controller);
            // The icon is shown only when enable is exactly "1". Any other value, including null,
            // hides it.
            mSdvAct.setVisibility(TextUtils.equals("1", actIcon.getEnable()) ? View.VISIBLE : View.GONE);
            mSdvAct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DisplayConfig.IndexBean.ActIcon.CustomBean custom = actIcon.getCustom();
                    String action = custom.getAction();
                    // Two actions are handled: "user/invite" opens InviteActivity, and "url" opens
                    // the web view with the custom title and params link. Any other action does
                    // nothing.
                    switch (action) {
                        case "user/invite":
                            startActivity(new Intent(getActivity(), InviteActivity.class));
                            break;
                        case "url":
                            DisplayConfig.IndexBean.ActIcon.CustomBean.Params params = custom.getParams();
                            String title = custom.getTitle();
                            String url = params.getLink();

                            // A JS object is created for the Activity found from this fragment's
                            // Activity and attached to the web view before it is shown.
                            LKJSObject obj = new LKJSObject(OtherUtils.scanForActivity(getActivity()));
                            MyWebView.getInstance()
                                    .setTitle(title)
                                    .setUrl(url)
                                    .setJSObj(obj)
                                    .show(getActivity());
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
