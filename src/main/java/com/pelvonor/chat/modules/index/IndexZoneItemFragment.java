/*
 * Shows a paged list of live rooms fetched over Volley. The first six entries of page one go into
 * a fixed six-slot header, and every later entry goes into a two-column grid below it. initView
 * wires up the list, header and footer, then lazyLoad starts initData once the fragment is both
 * prepared and visible. initData builds the request for the current page, and its success path
 * hands the JSON to setData, which fills the header through setHeadData and setTips and appends
 * the rest to the grid adapter. The page counter and the two loading flags are shared by the
 * scroll listener, onLoadMore, onRefresh and both response callbacks. Requests are tagged with the
 * fragment so that onRefresh can cancel them.
 */
package com.pelvonor.chat.modules.index;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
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
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.ThinTextView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.index.adapter.IndexLiveAdapter;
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
 * Acts as the list's pull-to-refresh and load-more listener, so the list view calls onRefresh and
 * onLoadMore directly, as do the scroll listener and the retry handlers.
 */
public class IndexZoneItemFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {

    /**
     * How close to the grid's end a downward scroll must come to request the next page early. With
     * 30 grid items, the request fires once the last visible position reaches 30 - 1 - 9 = 20.
     */
    private static final int MAX_PRELOAD_NUMBER = 9;
    /**
     * Backs the grid. It holds the page-one entries after the header's six, plus every later page.
     */
    private IndexLiveAdapter mLiveAdapter;
    /**
     * Wraps the grid adapter so header and footer views can be added around it; this wrapper, not
     * the grid adapter, is set on the list.
     */
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * Footer spinner, shown only while a page after the first is loading and hidden again on
     * success, on error and on a parse failure.
     */
    private LinearLayout ll_loading_view;
    /**
     * Query fragment from the "params" argument, placed after "live_list&" in every request. While
     * it is null or empty, initData returns without loading anything.
     */
    private String mParams;
    /**
     * Set only at the end of initView, so lazyLoad cannot request data before the list, header and
     * footer exist.
     */
    private boolean isPrepared;
    /**
     * Guard for the scroll listener's early load. It is set when the listener fires and cleared by
     * a non-empty page, an error or onRefresh, but not by an empty page. After an empty result,
     * scroll preloading therefore stays off until one of those happens.
     */
    private boolean isLoading;
    /**
     * Guard that stops onLoadMore from raising the page again while a request is pending. It is
     * cleared by every response and by onRefresh.
     */
    private boolean isLoadingMore;
    /**
     * The six header slots. setHeadView makes the first a large square, the second and third
     * medium squares, and the last three small squares.
     */
    private ConstraintLayout mFirstLayout,mSecondLayout,mThirdLayout,mFourLayout,mFiveLayout,mSixLayout;
    private ImageView mAvatar_1,mAvatar_2,mAvatar_3,mAvatar_4,mAvatar_5,mAvatar_6,
            mLevel_1,mLevel_2,mLevel_3,mLevel_4,mLevel_5,mLevel_6,
            mPkLevel_1,mPkLevel_2,mPkLevel_3,mPkLevel_4,mPkLevel_5,mPkLevel_6,
            mPkImage_1,mPkImage_2,mPkImage_3,mPkImage_4,mPkImage_5,mPkImage_6,
            mSex_1,mSex_2,mSex_3,mSex_4,mSex_5,mSex_6;
    private TextView mNickName_1,mNickName_2,mNickName_3,mNickName_4,mNickName_5,mNickName_6;
    private ThinTextView mCount_1,mCount_2,mCount_3,mCount_4,mCount_5,mCount_6;
    private SimpleDraweeView mAnima_1,mAnima_2,mAnima_3,mAnima_4,mAnima_5,mAnima_6;
    private LinearLayout mSexLayout_1,mSexLayout_2,mSexLayout_3,mSexLayout_4,mSexLayout_5,mSexLayout_6;
    private TextView mAge_1,mAge_2,mAge_3,mAge_4,mAge_5,mAge_6;
    private RelativeLayout mZoneLayout_1,mZoneLayout_2,mZoneLayout_3,mZoneLayout_4,mZoneLayout_5,mZoneLayout_6;
    private TextView mZone_1,mZone_2,mZone_3,mZone_4,mZone_5,mZone_6;
    private TextView mDistance_1,mDistance_2,mDistance_3,mDistance_4,mDistance_5,mDistance_6;
    private TextView mTips_1,mTips_2,mTips_3,mTips_4,mTips_5;
    /**
     * All entries of page one, including the six shown in the header. Its size counts toward the
     * "content on screen" flag passed to the no-network view.
     */
    private ArrayList<User> mListHead=new ArrayList<>();
    /**
     * One-based page for the next or pending request. onLoadMore raises it before requesting, and
     * a failed or empty later page lowers it again, so it names the last page that returned data
     * or the one in flight.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(R.layout.zone_list_item_fragment, inflater, container, savedInstanceState);
    }

    @Override
    public void onFragmentRefresh() {
        // Reloads from page one first. The jump to the top is skipped when the list has no adapter
        // or the adapter is empty.
        onRefresh();
        if (mLRecyclerView != null && mLRecyclerView.getAdapter() != null && mLRecyclerView.getAdapter().getItemCount() > 0)
            mLRecyclerView.scrollToPosition(0);
    }

    @Override
    protected void initView() {
        super.initView();
        // Without arguments, mParams stays null and initData never sends a request.
        if (getArguments() != null) {
            mParams = getArguments().getString("params");
        }
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        // Load the next page early, once the list is scrolled near its end
        mLRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (dy > 0) can trigger the early load, so scrolling back up
                // never requests a page.
                if (dy > 0) {
                    GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                    // Compares the last visible layout position with the grid adapter's count
                    // minus 1 minus MAX_PRELOAD_NUMBER. With an empty grid the bound is -10, so
                    // any downward scroll qualifies.
                    if (layoutManager != null && layoutManager.findLastVisibleItemPosition() >= mLiveAdapter.getItemCount() - 1 - MAX_PRELOAD_NUMBER) {
                        // isLoading keeps the stream of scroll events from calling onLoadMore
                        // again before the page arrives; onLoadMore also has its own isLoadingMore
                        // guard.
                        if (!isLoading) {
                            isLoading = true;
                            onLoadMore();
                        }
                    }
                }
            }
        });

        setScrollTop();
        // The scroll listener's cast depends on this being a GridLayoutManager; two spans give the
        // two-column grid.
        mLRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mLiveAdapter = new IndexLiveAdapter(getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mLiveAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);

        mLRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Gap in pixels for 2 dp, computed once when the decoration is created.
            int padding = ScreenUtil.dip2px(2);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Even layout positions get the gap on their right and bottom, odd ones on their
                // left and bottom. Two neighbouring cells are therefore separated by twice the
                // gap, and the outer left and right edges get none.
                if (parent.getChildLayoutPosition(view) % 2 == 0) {
                    outRect.set(0, 0, padding, padding);
                } else {
                    outRect.set(padding, 0, 0, padding);
                }
            }
        });

        // Turning off change animations stops the default cross-fade when an item is rebound with
        // new data. The cast relies on the list using the default animator, which is a
        // SimpleItemAnimator.
        RecyclerView.ItemAnimator animator = mLRecyclerView.getItemAnimator();
        ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        // Tells the RecyclerView that its own size does not depend on adapter content, so changes
        // to items do not force a relayout of the list view itself.
        mLRecyclerView.setHasFixedSize(true);
        // The footer is inflated without a parent, so the spinner's layout params are replaced
        // explicitly below.
        View footerView = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        ll_loading_view = (LinearLayout) footerView.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(footerView);
        // Builds match-parent width and wrap-content height params with a 49 dp bottom margin,
        // which keeps the spinner above whatever covers the bottom of the screen.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(params);
        newParams.setMargins(0, 0, 0, OtherUtils.dpToPx(49));
        ll_loading_view.setLayoutParams(newParams);

        // Inflating against rootView's parent with attach set to false gives the header layout
        // params of that parent's type without adding it there; the wrapper adapter adds it as the
        // header.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.recycleview_zone_head, (ViewGroup) rootView.getParent(), false);
        mLRecyclerViewAdapter.addHeaderView(headerView);
        // Must run before lazyLoad, because setHeadData writes to the views that this call looks
        // up.
        setHeadView(headerView);

        // Marks the views ready only after the adapter, header and footer exist, then tries the
        // first load.
        isPrepared = true;
        lazyLoad();
    }
    /**
     * Looks up every header view and sizes the six slots from the display width. With a null
     * header, every header field stays null.
     */
    private void setHeadView(View headerView) {
        if (headerView == null){
            return;
        }
        // Integer arithmetic throughout. For a 1080 px screen where dip2px gives 81, 9 and 96 for
        // 27, 3 and 32 dp: width = (1080 - 81) / 3 * 2 = 666, size = (666 - 9) / 2 = 328, and
        // size1 = (1080 - 96) / 3 = 328.
        int width = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(27))/3 * 2;
        int size = (width- ScreenUtil.dip2px(3))/2;
        int size1 = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(32))/3;
        mFirstLayout = (ConstraintLayout) headerView.findViewById(R.id.head_first);
        mSecondLayout = (ConstraintLayout) headerView.findViewById(R.id.head_second);
        mThirdLayout = (ConstraintLayout) headerView.findViewById(R.id.head_third);
        mFourLayout = (ConstraintLayout) headerView.findViewById(R.id.head_four);
        mFiveLayout = (ConstraintLayout) headerView.findViewById(R.id.head_five);
        mSixLayout = (ConstraintLayout) headerView.findViewById(R.id.head_six);
        // The sizes are written into each slot's existing ConstraintLayout params. Slot one
        // becomes a width square, slots two and three size squares, and slots four to six size1
        // squares.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mFirstLayout.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) mSecondLayout.getLayoutParams();
        layoutParams1.width = size;
        layoutParams1.height = size;
        ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) mThirdLayout.getLayoutParams();
        layoutParams2.width = size;
        layoutParams2.height = size;
        ConstraintLayout.LayoutParams layoutParams3 = (ConstraintLayout.LayoutParams) mFourLayout.getLayoutParams();
        layoutParams3.width = size1;
        layoutParams3.height = size1;
        ConstraintLayout.LayoutParams layoutParams4 = (ConstraintLayout.LayoutParams) mFiveLayout.getLayoutParams();
        layoutParams4.width = size1;
        layoutParams4.height = size1;
        ConstraintLayout.LayoutParams layoutParams5 = (ConstraintLayout.LayoutParams) mSixLayout.getLayoutParams();
        layoutParams5.width = size1;
        layoutParams5.height = size1;
        mAvatar_1 = (ImageView) headerView.findViewById(R.id.iv_item_live_avatar);
        mAvatar_2 = (ImageView) headerView.findViewById(R.id.iv_item_live_avatar2);
        mAvatar_3 = (ImageView) headerView.findViewById(R.id.iv_item_live_avatar3);
        mAvatar_4 = (ImageView) headerView.findViewById(R.id.iv_item_live_avatar4);
        mAvatar_5 = (ImageView) headerView.findViewById(R.id.iv_item_live_avatar5);
        mAvatar_6 = (ImageView) headerView.findViewById(R.id.iv_item_live_avatar6);
        mLevel_1 = (ImageView) headerView.findViewById(R.id.item_live_level);
        mLevel_2 = (ImageView) headerView.findViewById(R.id.item_live_level2);
        mLevel_3 = (ImageView) headerView.findViewById(R.id.item_live_level3);
        mLevel_4 = (ImageView) headerView.findViewById(R.id.item_live_level4);
        mLevel_5 = (ImageView) headerView.findViewById(R.id.item_live_level5);
        mLevel_6 = (ImageView) headerView.findViewById(R.id.item_live_level6);
        mPkLevel_1 = (ImageView) headerView.findViewById(R.id.item_pk_level);
        mPkLevel_2 = (ImageView) headerView.findViewById(R.id.item_pk_level2);
        mPkLevel_3 = (ImageView) headerView.findViewById(R.id.item_pk_level3);
        mPkLevel_4 = (ImageView) headerView.findViewById(R.id.item_pk_level4);
        mPkLevel_5 = (ImageView) headerView.findViewById(R.id.item_pk_level5);
        mPkLevel_6 = (ImageView) headerView.findViewById(R.id.item_pk_level6);
        mPkImage_1 = (ImageView) headerView.findViewById(R.id.item_pk_image);
        mPkImage_2 = (ImageView) headerView.findViewById(R.id.item_pk_image2);
        mPkImage_3 = (ImageView) headerView.findViewById(R.id.item_pk_image3);
        mPkImage_4 = (ImageView) headerView.findViewById(R.id.item_pk_image4);
        mPkImage_5 = (ImageView) headerView.findViewById(R.id.item_pk_image5);
        mPkImage_6 = (ImageView) headerView.findViewById(R.id.item_pk_image6);

        mNickName_1 = (TextView) headerView.findViewById(R.id.tv_item_live_nick);
        mNickName_2 = (TextView) headerView.findViewById(R.id.tv_item_live_nick2);
        mNickName_3 = (TextView) headerView.findViewById(R.id.tv_item_live_nick3);
        mNickName_4 = (TextView) headerView.findViewById(R.id.tv_item_live_nick4);
        mNickName_5 = (TextView) headerView.findViewById(R.id.tv_item_live_nick5);
        mNickName_6 = (TextView) headerView.findViewById(R.id.tv_item_live_nick6);
        mCount_1 = (ThinTextView) headerView.findViewById(R.id.tv_item_live_view_count);
        mCount_2 = (ThinTextView) headerView.findViewById(R.id.tv_item_live_view_count2);
        mCount_3 = (ThinTextView) headerView.findViewById(R.id.tv_item_live_view_count3);
        mCount_4 = (ThinTextView) headerView.findViewById(R.id.tv_item_live_view_count4);
        mCount_5 = (ThinTextView) headerView.findViewById(R.id.tv_item_live_view_count5);
        mCount_6 = (ThinTextView) headerView.findViewById(R.id.tv_item_live_view_count6);
        mAnima_1 = (SimpleDraweeView) headerView.findViewById(R.id.image_anim);
        mAnima_2 = (SimpleDraweeView) headerView.findViewById(R.id.image_anim2);
        mAnima_3 = (SimpleDraweeView) headerView.findViewById(R.id.image_anim3);
        mAnima_4 = (SimpleDraweeView) headerView.findViewById(R.id.image_anim4);
        mAnima_5 = (SimpleDraweeView) headerView.findViewById(R.id.image_anim5);
        mAnima_6 = (SimpleDraweeView) headerView.findViewById(R.id.image_anim6);

        mSexLayout_1 = (LinearLayout) headerView.findViewById(R.id.linear_sex);
        mSexLayout_2 = (LinearLayout) headerView.findViewById(R.id.linear_sex2);
        mSexLayout_3 = (LinearLayout) headerView.findViewById(R.id.linear_sex3);
        mSexLayout_4 = (LinearLayout) headerView.findViewById(R.id.linear_sex4);
        mSexLayout_5 = (LinearLayout) headerView.findViewById(R.id.linear_sex5);
        mSexLayout_6 = (LinearLayout) headerView.findViewById(R.id.linear_sex6);

        mSex_1 = (ImageView) headerView.findViewById(R.id.image_sex);
        mSex_2 = (ImageView) headerView.findViewById(R.id.image_sex2);
        mSex_3 = (ImageView) headerView.findViewById(R.id.image_sex3);
        mSex_4 = (ImageView) headerView.findViewById(R.id.image_sex4);
        mSex_5 = (ImageView) headerView.findViewById(R.id.image_sex5);
        mSex_6 = (ImageView) headerView.findViewById(R.id.image_sex6);
       
        mAge_1 = (TextView) headerView.findViewById(R.id.text_age);
        mAge_2 = (TextView) headerView.findViewById(R.id.text_age2);
        mAge_3 = (TextView) headerView.findViewById(R.id.text_age3);
        mAge_4 = (TextView) headerView.findViewById(R.id.text_age4);
        mAge_5 = (TextView) headerView.findViewById(R.id.text_age5);
        mAge_6 = (TextView) headerView.findViewById(R.id.text_age6);

        mZoneLayout_1 = (RelativeLayout) headerView.findViewById(R.id.zone_layout);
        mZoneLayout_2 = (RelativeLayout) headerView.findViewById(R.id.zone_layout2);
        mZoneLayout_3 = (RelativeLayout) headerView.findViewById(R.id.zone_layout3);
        mZoneLayout_4 = (RelativeLayout) headerView.findViewById(R.id.zone_layout4);
        mZoneLayout_5 = (RelativeLayout) headerView.findViewById(R.id.zone_layout5);
        mZoneLayout_6 = (RelativeLayout) headerView.findViewById(R.id.zone_layout6);
        mZone_1 = (TextView) headerView.findViewById(R.id.tv_zone);
        mZone_2 = (TextView) headerView.findViewById(R.id.tv_zone2);
        mZone_3 = (TextView) headerView.findViewById(R.id.tv_zone3);
        mZone_4 = (TextView) headerView.findViewById(R.id.tv_zone4);
        mZone_5 = (TextView) headerView.findViewById(R.id.tv_zone5);
        mZone_6 = (TextView) headerView.findViewById(R.id.tv_zone6);

        mDistance_1 = (TextView) headerView.findViewById(R.id.tv_juli);
        mDistance_2 = (TextView) headerView.findViewById(R.id.tv_juli2);
        mDistance_3 = (TextView) headerView.findViewById(R.id.tv_juli3);
        mDistance_4 = (TextView) headerView.findViewById(R.id.tv_juli4);
        mDistance_5 = (TextView) headerView.findViewById(R.id.tv_juli5);
        mDistance_6 = (TextView) headerView.findViewById(R.id.tv_juli6);

        // Five tip labels that belong only to the first header slot; setTips fills them from that
        // entry's tips.
        mTips_1 = (TextView) headerView.findViewById(R.id.item_tips_text_1);
        mTips_2 = (TextView) headerView.findViewById(R.id.item_tips_text_2);
        mTips_3 = (TextView) headerView.findViewById(R.id.item_tips_text_3);
        mTips_4 = (TextView) headerView.findViewById(R.id.item_tips_text_4);
        mTips_5 = (TextView) headerView.findViewById(R.id.item_tips_text_5);
    }

    /**
     * Requests whatever page the field holds. It never changes page itself, so callers must set it
     * first.
     */
    public void initData() {
        if (TextUtils.isEmpty(mParams))
            return;
        // The full-screen loading view appears only while the grid is empty. The grid is also
        // empty after a page one of six or fewer entries, since those all go to the header.
        if (mLiveAdapter.getItemCount() == 0) {
            showLoadingView();
        }
        // Later pages show the small footer spinner instead.
        if (page != 1)
            ll_loading_view.setVisibility(View.VISIBLE);

        // For example, mParams "a=1", page 2, latitude 30.5 and longitude 114.3 give
        // "live_list&a=1&page=2&x=30.5&y=114.3".
        String params = "live_list&" + mParams + "&page=" + page;
        // Location is appended only when either coordinate is above zero; when both are zero or
        // below, the request carries none. x carries the latitude and y the longitude.
        if (LocHelper.LATITUDE > 0 || LocHelper.LONGITUDE > 0) {
            params = params + "&x=" + LocHelper.LATITUDE + "&y=" + LocHelper.LONGITUDE;
        }
        String url = ApiUtils.getApiUserInfo(params);
        // A null request body makes JsonObjectRequest send a GET.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // isLoadingMore is cleared on every response so onLoadMore works again. isLoading
                // is left for setData, which clears it only for a non-empty page.
                isLoadingMore = false;
                hideLoadingView();
                setData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                isLoadingMore = false;
                // Captured before page is lowered, so the retry handler still knows that a later
                // page, not page one, failed.
                final boolean loadMore = page != 1;
                // Ends any pull-to-refresh animation that started this request.
                mLRecyclerView.refreshComplete();
                ll_loading_view.setVisibility(View.GONE);
                // Lowering the page undoes onLoadMore's increment, so a retry through onLoadMore
                // raises it back to the same failed page. A failed page one is reloaded by
                // initData with page left at 1.
                if (page != 1) {
                    page--;
                }
                // The first argument tells the view whether content is already on screen. The
                // click handler retries the page that failed.
                showNewNoNetWorkView(mListHead.size() > 0 || mLiveAdapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (loadMore)
                            onLoadMore();
                        else
                            initData();
                    }
                });
            }
        });
        // The first attempt waits 5000 ms, and there are up to three retries. With a backoff
        // multiplier of 1.0 the timeout doubles each retry, so the worst case is four attempts of
        // 5, 10, 20 and 40 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag lets onRefresh cancel every request in flight with cancelAll(this), so a reply
        // to an old page cannot land after the list is reset.
        jsonObjectRequest.setTag(this);
        // Volley delivers both callbacks on the main thread, so they can touch views directly.
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * This parses the response, splits page 1 between header and grid, appends later pages, then
     * ends the refresh and hides the footer. An exception in this path does the same and offers a
     * retry.
     */
    private void setData(JSONObject response) {
        try {
            // fastjson maps the whole response into a User whose live_list carries the room
            // entries. A mismatched shape throws into the catch below.
            User user = JSON.parseObject(response.toString(), User.class);
            // Only page one clears the grid and header list, so a refresh replaces all content
            // while later pages append.
            if (page == 1) {
                mLiveAdapter.clear();
                mListHead.clear();
            }

            if (user != null && user.getLive_list() != null && user.getLive_list().size() != 0) {
                isLoading = false;
                // Page one first goes wholly to the header, then loses its first six entries to
                // the grid. For 10 entries, the header shows 0–5 and the grid gets 6–9. With six
                // or fewer entries, the header takes them all and the grid stays empty.
                if (page == 1){
                    // Copied before the removals below, so mListHead keeps every entry of page
                    // one.
                    mListHead.addAll(user.getLive_list());
                    // Must run before the removals, because setHeadData reads entries 0 to 5 by
                    // index from this same list.
                    setHeadData(user.getLive_list());
                    List<User> live_list = user.getLive_list();

                    if (live_list.size() > 6){
                        for (int i = 0; i < 6; i++) {
                            // Each pass removes the current first element, so six passes drop the
                            // entries the header shows.
                            live_list.remove(live_list.get(0));
                        }
                        mLiveAdapter.addAll(live_list);
                    }

                } else
                    mLiveAdapter.addAll(user.getLive_list());

            } else {
                // An empty later page undoes onLoadMore's increment, so the next load asks for the
                // same page again. An empty page one hides all six header slots instead.
                if (page != 1)
                    page--;
                else
                    setHeadData(null);
            }
            // Passes whether the header list or grid holds anything, with a retry that reloads the
            // current page through initData.
            showNewNoNetWorkView(mListHead.size() > 0 || mLiveAdapter.getItemCount() > 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initData();
                }
            });
            // Runs for both non-empty and empty results, ending pull-to-refresh and hiding the
            // footer spinner.
            mLRecyclerView.refreshComplete();
            ll_loading_view.setVisibility(View.GONE);

        } catch (Exception e) {
            // Catches parse failures and anything thrown while binding the header, such as
            // Long.parseLong on a non-numeric view count. Here page is not lowered.
            e.printStackTrace();
            mLRecyclerView.refreshComplete();
            ll_loading_view.setVisibility(View.GONE);
            showNewNoNetWorkView(mListHead.size() > 0 || mLiveAdapter.getItemCount() > 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initData();
                }
            });
        }
    }

    /**
     * Binds up to six entries to the header slots by index; entries past the sixth are ignored
     * here. A null or empty list hides all six slots.
     */
    private void setHeadData(ArrayList<User> live_list) {
        if (live_list == null  || live_list.isEmpty()){
            mFirstLayout.setVisibility(View.GONE);
            mSecondLayout.setVisibility(View.GONE);
            mThirdLayout.setVisibility(View.GONE);
            mFourLayout.setVisibility(View.GONE);
            mFiveLayout.setVisibility(View.GONE);
            mSixLayout.setVisibility(View.GONE);
            return;
        }

        // Before binding, slots two to five are set GONE and slot six INVISIBLE, which still keeps
        // its space in the layout. Each slot after the first is shown again only if the list has a
        // non-null entry at that index.
        mFirstLayout.setVisibility(View.VISIBLE);
        mSecondLayout.setVisibility(View.GONE);
        mThirdLayout.setVisibility(View.GONE);
        mFourLayout.setVisibility(View.GONE);
        mFiveLayout.setVisibility(View.GONE);
        mSixLayout.setVisibility(View.INVISIBLE);
        final User user = live_list.get(0);
        if (user != null) {
            OtherUtils.glideLoadRadiusImage(user.getRoom_cover(), mAvatar_1, getActivity(), 6, true, false, true, false);
            // Clamps the level to the last index of the level-image table. With a 20-entry table,
            // level 25 shows image 19.
            int level = user.getLive_level();
            level = Math.min(level, ImageRes.imageLiveLevelRes.length - 1);
            mLevel_1.setImageResource(ImageRes.imageLiveLevelRes[level]);

            // Only is_pk equal to 1 shows the PK badge and its level image; any other value hides
            // both.
            if (user.getIs_pk() == 1) {
                mPkImage_1.setVisibility(View.VISIBLE);
                mPkLevel_1.setVisibility(View.VISIBLE);
                mPkLevel_1.setImageResource(ImageRes.getPkLevelRes(user.getPk_level()));
            } else {
                mPkImage_1.setVisibility(View.GONE);
                mPkLevel_1.setVisibility(View.GONE);
            }

            mNickName_1.setText(user.getNickname());
            if (!TextUtils.isEmpty(user.getView_count())) {
                // view_count arrives as a string and is parsed to a long before formatWNum formats
                // it. A non-numeric value throws, and setData's catch handles it.
                String resultStrNum = OtherUtils.formatWNum(Long.parseLong(user.getView_count()));
                mCount_1.setText(resultStrNum);
                mCount_1.setVisibility(View.VISIBLE);
            } else {
                mCount_1.setVisibility(View.GONE);
            }
            OtherUtils.setLoactionWeb(mAnima_1,R.drawable.online);

            // Only gender 2 selects the nv drawables; every other value, including 0, gets the nan
            // ones.
            if (user.getGender() == 2){
                mSexLayout_1.setBackgroundResource(R.drawable.nv_bg);
                mSex_1.setBackgroundResource(R.drawable.nv);
            }else {
                mSexLayout_1.setBackgroundResource(R.drawable.nan_bg);
                mSex_1.setBackgroundResource(R.drawable.nan);
            }
            mAge_1.setText(String.valueOf(user.getAge()));

            // The zone label needs both zone_info and a non-empty zone name. Its background colour
            // is drawn at random from indexZoneColor on every bind, so it can change on each
            // refresh.
            if (user.getZone_info() != null){
                if (!TextUtils.isEmpty(user.getZone_info().getZone_name())){
                    mZoneLayout_1.setVisibility(View.VISIBLE);
                    mZoneLayout_1.setBackgroundResource(ImageRes.indexZoneColor[new Random().nextInt(ImageRes.indexZoneColor.length)]);
                    mZone_1.setText(user.getZone_info().getZone_name());
                }else {
                    mZoneLayout_1.setVisibility(View.GONE);
                }
            }else {
                mZoneLayout_1.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(user.getDistance_text())){
                mDistance_1.setVisibility(View.VISIBLE);
                mDistance_1.setText(user.getDistance_text());
            }else {
                mDistance_1.setVisibility(View.GONE);
            }

            // Tips are taken only from the first entry.
            setTips(user.getTips());
            // The listener captures this entry object rather than an index, so removing entries
            // from the list afterwards in setData does not change which room a tap opens.
            mAvatar_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both covers are stored on the RoomController singleton before startVoiceRoom
                    // is called with the entry's uid as a string. scanForActivity resolves the
                    // activity from the fragment's context.
                    RoomController.getInstance().setRoom_cover(user.getRoom_cover());
                    RoomController.getInstance().setRoom_enter_cover(user.getRoom_enter_cover());
                    RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(getContext()), String.valueOf(user.getUid()));
                }
            });
        }

        // Slots two to six repeat slot one's binding without tips, each guarded by the list size
        // and a null check; they differ in which corners the image loaders round.
        if (live_list.size() > 1) {
            final User user2 = live_list.get(1);
            if (user2 != null) {
                mSecondLayout.setVisibility(View.VISIBLE);
                OtherUtils.glideLoadRadiusImage(user2.getRoom_cover(), mAvatar_2, getActivity(), 6, false, true, false, true);
                int level = user2.getLive_level();
                level = Math.min(level, ImageRes.imageLiveLevelRes.length - 1);
                mLevel_2.setImageResource(ImageRes.imageLiveLevelRes[level]);

                if (user2.getIs_pk() == 1) {
                    mPkImage_2.setVisibility(View.VISIBLE);
                    mPkLevel_2.setVisibility(View.VISIBLE);
                    mPkLevel_2.setImageResource(ImageRes.getPkLevelRes(user2.getPk_level()));
                } else {
                    mPkImage_2.setVisibility(View.GONE);
                    mPkLevel_2.setVisibility(View.GONE);
                }

                mNickName_2.setText(user2.getNickname());
                if (!TextUtils.isEmpty(user2.getView_count())) {
                    String resultStrNum = OtherUtils.formatWNum(Long.parseLong(user2.getView_count()));
                    mCount_2.setText(resultStrNum);
                    mCount_2.setVisibility(View.VISIBLE);
                } else {
                    mCount_2.setVisibility(View.GONE);
                }
                OtherUtils.setLoactionWeb(mAnima_2,R.drawable.online);
                if (user2.getGender() == 2){
                    mSexLayout_2.setBackgroundResource(R.drawable.nv_bg);
                    mSex_2.setBackgroundResource(R.drawable.nv);
                }else {
                    mSexLayout_2.setBackgroundResource(R.drawable.nan_bg);
                    mSex_2.setBackgroundResource(R.drawable.nan);
                }
                mAge_2.setText(String.valueOf(user2.getAge()));

                if (user2.getZone_info() != null){
                    if (!TextUtils.isEmpty(user2.getZone_info().getZone_name())){
                        mZoneLayout_2.setVisibility(View.VISIBLE);
                        mZoneLayout_2.setBackgroundResource(ImageRes.indexZoneColor[new Random().nextInt(ImageRes.indexZoneColor.length)]);
                        mZone_2.setText(user2.getZone_info().getZone_name());
                    }else {
                        mZoneLayout_2.setVisibility(View.GONE);
                    }
                }else {
                    mZoneLayout_2.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(user2.getDistance_text())){
                    mDistance_2.setVisibility(View.VISIBLE);
                    mDistance_2.setText(user2.getDistance_text());
                }else {
                    mDistance_2.setVisibility(View.GONE);
                }

                mAvatar_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RoomController.getInstance().setRoom_cover(user2.getRoom_cover());
                        RoomController.getInstance().setRoom_enter_cover(user2.getRoom_enter_cover());
                        RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(getContext()), String.valueOf(user2.getUid()));
                    }
                });
            }
        }
        
        if (live_list.size() > 2) {
            final User user3 = live_list.get(2);
            if (user3 != null) {
                mThirdLayout.setVisibility(View.VISIBLE);
                OtherUtils.glideLoadRadiusImage(user3.getRoom_cover(), mAvatar_3, getActivity(), 6, false, true, false, true);
                int level = user3.getLive_level();
                level = Math.min(level, ImageRes.imageLiveLevelRes.length - 1);
                mLevel_3.setImageResource(ImageRes.imageLiveLevelRes[level]);

                if (user3.getIs_pk() == 1) {
                    mPkImage_3.setVisibility(View.VISIBLE);
                    mPkLevel_3.setVisibility(View.VISIBLE);
                    mPkLevel_3.setImageResource(ImageRes.getPkLevelRes(user3.getPk_level()));
                } else {
                    mPkImage_3.setVisibility(View.GONE);
                    mPkLevel_3.setVisibility(View.GONE);
                }

                mNickName_3.setText(user3.getNickname());
                if (!TextUtils.isEmpty(user3.getView_count())) {
                    String resultStrNum = OtherUtils.formatWNum(Long.parseLong(user3.getView_count()));
                    mCount_3.setText(resultStrNum);
                    mCount_3.setVisibility(View.VISIBLE);
                } else {
                    mCount_3.setVisibility(View.GONE);
                }
                OtherUtils.setLoactionWeb(mAnima_3,R.drawable.online);
                if (user3.getGender() == 2){
                    mSexLayout_3.setBackgroundResource(R.drawable.nv_bg);
                    mSex_3.setBackgroundResource(R.drawable.nv);
                }else {
                    mSexLayout_3.setBackgroundResource(R.drawable.nan_bg);
                    mSex_3.setBackgroundResource(R.drawable.nan);
                }
                mAge_3.setText(String.valueOf(user3.getAge()));

                if (user3.getZone_info() != null){
                    if (!TextUtils.isEmpty(user3.getZone_info().getZone_name())){
                        mZoneLayout_3.setVisibility(View.VISIBLE);
                        mZoneLayout_3.setBackgroundResource(ImageRes.indexZoneColor[new Random().nextInt(ImageRes.indexZoneColor.length)]);
                        mZone_3.setText(user3.getZone_info().getZone_name());
                    }else {
                        mZoneLayout_3.setVisibility(View.GONE);
                    }
                }else {
                    mZoneLayout_3.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(user3.getDistance_text())){
                    mDistance_3.setVisibility(View.VISIBLE);
                    mDistance_3.setText(user3.getDistance_text());
                }else {
                    mDistance_3.setVisibility(View.GONE);
                }
                mAvatar_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RoomController.getInstance().setRoom_cover(user3.getRoom_cover());
                        RoomController.getInstance().setRoom_enter_cover(user3.getRoom_enter_cover());
                        RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(getContext()), String.valueOf(user3.getUid()));
                    }
                });
            }
        }
        
        if (live_list.size() > 3) {
            final User user4 = live_list.get(3);
            if (user4 != null) {
                mFourLayout.setVisibility(View.VISIBLE);
                OtherUtils.glideLoadRadiusImage(user4.getRoom_cover(), mAvatar_4, getActivity(), 6,true,false,true,false);

                int level = user4.getLive_level();
                level = Math.min(level, ImageRes.imageLiveLevelRes.length - 1);
                mLevel_4.setImageResource(ImageRes.imageLiveLevelRes[level]);

                if (user4.getIs_pk() == 1) {
                    mPkImage_4.setVisibility(View.VISIBLE);
                    mPkLevel_4.setVisibility(View.VISIBLE);
                    mPkLevel_4.setImageResource(ImageRes.getPkLevelRes(user4.getPk_level()));
                } else {
                    mPkImage_4.setVisibility(View.GONE);
                    mPkLevel_4.setVisibility(View.GONE);
                }

                mNickName_4.setText(user4.getNickname());
                if (!TextUtils.isEmpty(user4.getView_count())) {
                    String resultStrNum = OtherUtils.formatWNum(Long.parseLong(user4.getView_count()));
                    mCount_4.setText(resultStrNum);
                    mCount_4.setVisibility(View.VISIBLE);
                } else {
                    mCount_4.setVisibility(View.GONE);
                }
                OtherUtils.setLoactionWeb(mAnima_4,R.drawable.online);
                if (user4.getGender() == 2){
                    mSexLayout_4.setBackgroundResource(R.drawable.nv_bg);
                    mSex_4.setBackgroundResource(R.drawable.nv);
                }else {
                    mSexLayout_4.setBackgroundResource(R.drawable.nan_bg);
                    mSex_4.setBackgroundResource(R.drawable.nan);
                }
                mAge_4.setText(String.valueOf(user4.getAge()));

                if (user4.getZone_info() != null){
                    if (!TextUtils.isEmpty(user4.getZone_info().getZone_name())){
                        mZoneLayout_4.setVisibility(View.VISIBLE);
                        mZoneLayout_4.setBackgroundResource(ImageRes.indexZoneColor[new Random().nextInt(ImageRes.indexZoneColor.length)]);
                        mZone_4.setText(user4.getZone_info().getZone_name());
                    }else {
                        mZoneLayout_4.setVisibility(View.GONE);
                    }
                }else {
                    mZoneLayout_4.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(user4.getDistance_text())){
                    mDistance_4.setVisibility(View.VISIBLE);
                    mDistance_4.setText(user4.getDistance_text());
                }else {
                    mDistance_4.setVisibility(View.GONE);
                }
                mAvatar_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RoomController.getInstance().setRoom_cover(user4.getRoom_cover());
                        RoomController.getInstance().setRoom_enter_cover(user4.getRoom_enter_cover());
                        RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(getContext()), String.valueOf(user4.getUid()));
                    }
                });
            }
        }
        
        if (live_list.size() > 4) {
            final User user5 = live_list.get(4);
            if (user5 != null) {
                mFiveLayout.setVisibility(View.VISIBLE);
                // Slot five loads its cover with glideLoadImage, not the rounded loader used by
                // the other slots.
                OtherUtils.glideLoadImage(user5.getRoom_cover(), mAvatar_5, getActivity());
                int level = user5.getLive_level();
                level = Math.min(level, ImageRes.imageLiveLevelRes.length - 1);
                mLevel_5.setImageResource(ImageRes.imageLiveLevelRes[level]);

                if (user5.getIs_pk() == 1) {
                    mPkImage_5.setVisibility(View.VISIBLE);
                    mPkLevel_5.setVisibility(View.VISIBLE);
                    mPkLevel_5.setImageResource(ImageRes.getPkLevelRes(user5.getPk_level()));
                } else {
                    mPkImage_5.setVisibility(View.GONE);
                    mPkLevel_5.setVisibility(View.GONE);
                }

                mNickName_5.setText(user5.getNickname());
                if (!TextUtils.isEmpty(user5.getView_count())) {
                    String resultStrNum = OtherUtils.formatWNum(Long.parseLong(user5.getView_count()));
                    mCount_5.setText(resultStrNum);
                    mCount_5.setVisibility(View.VISIBLE);
                } else {
                    mCount_5.setVisibility(View.GONE);
                }
                OtherUtils.setLoactionWeb(mAnima_5,R.drawable.online);
                if (user5.getGender() == 2){
                    mSexLayout_5.setBackgroundResource(R.drawable.nv_bg);
                    mSex_5.setBackgroundResource(R.drawable.nv);
                }else {
                    mSexLayout_5.setBackgroundResource(R.drawable.nan_bg);
                    mSex_5.setBackgroundResource(R.drawable.nan);
                }
                mAge_5.setText(String.valueOf(user5.getAge()));

                if (user5.getZone_info() != null){
                    if (!TextUtils.isEmpty(user5.getZone_info().getZone_name())){
                        mZoneLayout_5.setVisibility(View.VISIBLE);
                        mZoneLayout_5.setBackgroundResource(ImageRes.indexZoneColor[new Random().nextInt(ImageRes.indexZoneColor.length)]);
                        mZone_5.setText(user5.getZone_info().getZone_name());
                    }else {
                        mZoneLayout_5.setVisibility(View.GONE);
                    }
                }else {
                    mZoneLayout_5.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(user5.getDistance_text())){
                    mDistance_5.setVisibility(View.VISIBLE);
                    mDistance_5.setText(user5.getDistance_text());
                }else {
                    mDistance_5.setVisibility(View.GONE);
                }

                mAvatar_5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RoomController.getInstance().setRoom_cover(user5.getRoom_cover());
                        RoomController.getInstance().setRoom_enter_cover(user5.getRoom_enter_cover());
                        RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(getContext()), String.valueOf(user5.getUid()));
                    }
                });
            }
        }
        
        if (live_list.size() > 5) {
            final User user6 = live_list.get(5);
            if (user6 != null) {
                // Slot six switches from INVISIBLE back to VISIBLE only when a sixth entry exists.
                mSixLayout.setVisibility(View.VISIBLE);
                OtherUtils.glideLoadRadiusImage(user6.getRoom_cover(), mAvatar_6, getActivity(), 6, false, true, false, true);
                int level = user6.getLive_level();
                level = Math.min(level, ImageRes.imageLiveLevelRes.length - 1);
                mLevel_6.setImageResource(ImageRes.imageLiveLevelRes[level]);

                if (user6.getIs_pk() == 1) {
                    mPkImage_6.setVisibility(View.VISIBLE);
                    mPkLevel_6.setVisibility(View.VISIBLE);
                    mPkLevel_6.setImageResource(ImageRes.getPkLevelRes(user6.getPk_level()));
                } else {
                    mPkImage_6.setVisibility(View.GONE);
                    mPkLevel_6.setVisibility(View.GONE);
                }

                mNickName_6.setText(user6.getNickname());

                if (!TextUtils.isEmpty(user6.getView_count())) {
                    String resultStrNum = OtherUtils.formatWNum(Long.parseLong(user6.getView_count()));
                    mCount_6.setText(resultStrNum);
                    mCount_6.setVisibility(View.VISIBLE);
                } else {
                    mCount_6.setVisibility(View.GONE);
                }
                OtherUtils.setLoactionWeb(mAnima_6,R.drawable.online);
                if (user6.getGender() == 2){
                    mSexLayout_6.setBackgroundResource(R.drawable.nv_bg);
                    mSex_6.setBackgroundResource(R.drawable.nv);
                }else {
                    mSexLayout_6.setBackgroundResource(R.drawable.nan_bg);
                    mSex_6.setBackgroundResource(R.drawable.nan);
                }
                mAge_6.setText(String.valueOf(user6.getAge()));

                if (user6.getZone_info() != null){
                    if (!TextUtils.isEmpty(user6.getZone_info().getZone_name())){
                        mZoneLayout_6.setVisibility(View.VISIBLE);
                        mZoneLayout_6.setBackgroundResource(ImageRes.indexZoneColor[new Random().nextInt(ImageRes.indexZoneColor.length)]);
                        mZone_6.setText(user6.getZone_info().getZone_name());
                    }else {
                        mZoneLayout_6.setVisibility(View.GONE);
                    }
                }else {
                    mZoneLayout_6.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(user6.getDistance_text())){
                    mDistance_6.setVisibility(View.VISIBLE);
                    mDistance_6.setText(user6.getDistance_text());
                }else {
                    mDistance_6.setVisibility(View.GONE);
                }

                mAvatar_6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RoomController.getInstance().setRoom_cover(user6.getRoom_cover());
                        RoomController.getInstance().setRoom_enter_cover(user6.getRoom_enter_cover());
                        RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(getContext()), String.valueOf(user6.getUid()));
                    }
                });
            }
        }
    }

    /**
     * Shows the tips in order on up to five labels and hides the unused ones. A null or empty list
     * hides all five, and tips beyond the fifth are ignored.
     */
    private void setTips( List<String> tips) {
        if (tips == null || tips.isEmpty()){
            mTips_1.setVisibility(View.GONE);
            mTips_2.setVisibility(View.GONE);
            mTips_3.setVisibility(View.GONE);
            mTips_4.setVisibility(View.GONE);
            mTips_5.setVisibility(View.GONE);
            return;
        }

        if (tips.size() > 0){
            mTips_1.setVisibility(View.VISIBLE);
            mTips_1.setText(tips.get(0));
            // Each shown tip gets a random background from imageTips on every bind. Its 4 dp left
            // and 15 dp right padding is applied after the background, because a background
            // drawable's own padding would otherwise replace it.
            mTips_1.setBackgroundResource(ImageRes.imageTips[new Random().nextInt(ImageRes.imageTips.length)]);
            mTips_1.setPadding(OtherUtils.dpToPx(4),0,OtherUtils.dpToPx(15),0);
        }else {
            mTips_1.setVisibility(View.GONE);
        }
        if (tips.size() > 1){
            mTips_2.setVisibility(View.VISIBLE);
            mTips_2.setText(tips.get(1));
            mTips_2.setBackgroundResource(ImageRes.imageTips[new Random().nextInt(ImageRes.imageTips.length)]);
            mTips_2.setPadding(OtherUtils.dpToPx(4),0,OtherUtils.dpToPx(15),0);
        }else {
            mTips_2.setVisibility(View.GONE);
        }
        if (tips.size() > 2){
            mTips_3.setVisibility(View.VISIBLE);
            mTips_3.setText(tips.get(2));
            mTips_3.setBackgroundResource(ImageRes.imageTips[new Random().nextInt(ImageRes.imageTips.length)]);
            mTips_3.setPadding(OtherUtils.dpToPx(4),0,OtherUtils.dpToPx(15),0);
        }else {
            mTips_3.setVisibility(View.GONE);
        }
        if (tips.size() > 3){
            mTips_4.setVisibility(View.VISIBLE);
            mTips_4.setText(tips.get(3));
            mTips_4.setBackgroundResource(ImageRes.imageTips[new Random().nextInt(ImageRes.imageTips.length)]);
            mTips_4.setPadding(OtherUtils.dpToPx(4),0,OtherUtils.dpToPx(15),0);
        }else {
            mTips_4.setVisibility(View.GONE);
        }
        if (tips.size() > 4){
            mTips_5.setVisibility(View.VISIBLE);
            mTips_5.setText(tips.get(4));
            mTips_5.setBackgroundResource(ImageRes.imageTips[new Random().nextInt(ImageRes.imageTips.length)]);
            mTips_5.setPadding(OtherUtils.dpToPx(4),0,OtherUtils.dpToPx(15),0);
        }else {
            mTips_5.setVisibility(View.GONE);
        }
    }

    @Override
    protected void lazyLoad() {
        // Loads only when the base class's isVisible and this class's isPrepared are both true.
        // initView sets isPrepared and then calls this once.
        if (!isVisible || !isPrepared)
            return;
        initData();
    }

    @Override
    public void onLoadMore() {
        // Returns while an earlier load-more is pending, so the page is not raised twice for one
        // request.
        if (isLoadingMore)
            return;
        isLoadingMore = true;
        // The page is raised before the request; an error or an empty result lowers it again.
        page++;
        initData();
    }

    @Override
    public void onRefresh() {
        // Cancels every request tagged with this fragment, so a late reply to an older page cannot
        // be appended after the reset.
        MySingleton.getInstance().getRequestQueue().cancelAll(this);
        // Both guards are cleared here because a cancelled request never calls back to clear them
        // itself.
        isLoadingMore = false;
        isLoading = false;
        this.page = 1;
        initData();
    }

}
