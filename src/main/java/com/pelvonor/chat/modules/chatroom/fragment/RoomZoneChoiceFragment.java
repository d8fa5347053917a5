/*
 * Loads a paged list of live rooms for a query fragment passed in the arguments and shows it in
 * two parts. The first six entries of page 1 fill a fixed header of six tiles, and the grid below
 * receives the rest. Later pages append to the grid only. Pull-to-refresh resets `page` to 1 and
 * load-more increments it; `initData` then sends one Volley request, and its callbacks drop any
 * response whose page no longer matches. Tapping a header tile passes that room's covers and uid
 * to `RoomController` to start a voice room, then closes the enclosing `RoomZoneChoiceDialog` when
 * that dialog is the parent fragment.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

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
import com.github.jdsjlzx.progressindicator.AVLoadingIndicatorView;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.ThinTextView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.chatroom.adapter.RoomZoneChoiceAdapter;
import com.pelvonor.chat.modules.chatroom.widget.dialog.RoomZoneChoiceDialog;
import com.pelvonor.chat.modules.fav.pl.IScrollTopable;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.thridparty.BaiduLoc.LocHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class RoomZoneChoiceFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener, View.OnClickListener, IScrollTopable {

    /**
     * Becomes true only at the end of `initView`, once the list, footer and header views are
     * bound; `lazyLoad` will not fetch before then.
     */
    private boolean isPrepared;
    /**
     * Read from the "params" argument and spliced as-is into the request query; while it is null
     * or empty, `initData` returns without doing anything.
     */
    private String mParams;//标识
    private RoomZoneChoiceAdapter adapter;
    /**
     * One-based page number of the request in flight or last loaded. `onRefresh` sets it to 1 and
     * `onLoadMore` raises it; an empty or failed page after the first steps it back down.
     */
    private int page = 1;
    /**
     * Wraps the grid adapter so the header tiles and the loading footer can be added around the
     * grid items.
     */
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * Footer row under the grid. It shows either the spinner with its text while a later page
     * loads, or the end label after an empty later page.
     */
    private LinearLayout mLl_recyclerview_anim;
    private AVLoadingIndicatorView loading_progress;
    private TextView loading_text;
    private TextView tv_loading_end;

    /**
     * Containers of the six header tiles; `setHeadView` gives them fixed square sizes, and
     * `setHeadData` shows or hides them by how many entries page 1 returned.
     */
    private ConstraintLayout mFirstLayout;
    private ConstraintLayout mSecondLayout;
    private ConstraintLayout mThirdLayout;
    private ConstraintLayout mFourLayout;
    private ConstraintLayout mFiveLayout;
    private ConstraintLayout mSixLayout;

    /**
     * Views of header tile 1; tiles 2 to 6 repeat the same set with suffixes 2 to 6. Only tiles 1
     * to 4 have a field named `mTips_N`, and all of those tip labels are filled from the first
     * entry.
     */
    private ImageView mAvatar_1;
    private ImageView mLevel_1, mPkLevel_1;
    private ImageView mPkImage_1;
    private TextView mNickName_1;
    private ThinTextView mCount_1;
    private TextView mZone_1, mDistance_1;
    private TextView mTips_1;

    private ImageView mAvatar_2;
    private ImageView mLevel_2, mPkLevel_2;
    private ImageView mPkImage_2;
    private TextView mNickName_2;
    private ThinTextView mCount_2;
    private TextView mZone_2, mDistance_2;
    private TextView mTips_2;

    private ImageView mAvatar_3;
    private ImageView mLevel_3, mPkLevel_3;
    private ImageView mPkImage_3;
    private TextView mNickName_3;
    private ThinTextView mCount_3;
    private TextView mZone_3, mDistance_3;
    private TextView mTips_3;

    private ImageView mAvatar_4;
    private ImageView mLevel_4, mPkLevel_4;
    private ImageView mPkImage_4;
    private TextView mNickName_4;
    private ThinTextView mCount_4;
    private TextView mZone_4, mDistance_4;
    private TextView mTips_4;

    private ImageView mAvatar_5;
    private ImageView mLevel_5, mPkLevel_5;
    private ImageView mPkImage_5;
    private TextView mNickName_5;
    private ThinTextView mCount_5;
    private TextView mZone_5, mDistance_5;

    private ImageView mAvatar_6;
    private ImageView mLevel_6, mPkLevel_6;
    private ImageView mPkImage_6;
    private TextView mNickName_6;
    private ThinTextView mCount_6;
    private TextView mZone_6, mDistance_6;

    private SimpleDraweeView mAnima_1;
    private SimpleDraweeView mAnima_2;
    private SimpleDraweeView mAnima_3;
    private SimpleDraweeView mAnima_4;
    private SimpleDraweeView mAnima_5;
    private SimpleDraweeView mAnima_6;

    private LinearLayout mSexLayout_1;
    private LinearLayout mSexLayout_2;
    private LinearLayout mSexLayout_3;
    private LinearLayout mSexLayout_4;
    private LinearLayout mSexLayout_5;
    private LinearLayout mSexLayout_6;

    private ImageView mSex_1;
    private ImageView mSex_2;
    private ImageView mSex_3;
    private ImageView mSex_4;
    private ImageView mSex_5;
    private ImageView mSex_6;

    private TextView mAge_1;
    private TextView mAge_2;
    private TextView mAge_3;
    private TextView mAge_4;
    private TextView mAge_5;
    private TextView mAge_6;

    private RelativeLayout mZoneLayout_1;
    private RelativeLayout mZoneLayout_2;
    private RelativeLayout mZoneLayout_3;
    private RelativeLayout mZoneLayout_4;
    private RelativeLayout mZoneLayout_5;
    private RelativeLayout mZoneLayout_6;

    /**
     * Fifth tip label. Together with `mTips_1` to `mTips_4`, it is filled by `setTips` from the
     * first entry's tip list.
     */
    private TextView mTips_5;

    /**
     * Holds every entry of the last page-1 response, including the six shown in the header. It is
     * cleared at the start of each page-1 response, and its size tells `showNewNoNetWorkView`
     * whether anything is on screen.
     */
    private ArrayList<User> mListHead = new ArrayList<>();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflates the fragment layout through the base class helper, which also sets `rootView`
        // for `initView`.
        return super.createView(R.layout.fragment_zone_choice, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        // Without arguments, `mParams` stays null and every later `initData` call returns at once.
        if (getArguments() != null) {
            mParams = getArguments().getString("params");
        }
        mLRecyclerView = rootView.findViewById(R.id.lrv_one_to_one_list);
        // Grid with three items per row.
        mLRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new RoomZoneChoiceAdapter(getActivity(), this);
        // The cast assumes the recycler view's item animator is a `SimpleItemAnimator`. Turning
        // off change animations stops items from cross-fading when they are rebound.
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        mItemAnimator.setSupportsChangeAnimations(false);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setHasFixedSize(true);
        mLRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Converted once when the decoration is created, then reused for every item.
            int padding = ScreenUtil.dip2px(2);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each item gets no left or top offset, one padding on the right and two on the
                // bottom. For example, 2 dp to the right and 4 dp below.
                outRect.set(0, 0, padding, padding * 2);
            }

        });

        // The content view is passed only so the footer gets layout params; with `attachToRoot`
        // false, the footer is attached only by `addFooterView`.
        View footerview = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recyclerview_footer_loading2, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
        mLl_recyclerview_anim = footerview.findViewById(R.id.ll_loading_view);
        loading_progress = footerview.findViewById(R.id.loading_progress);
        loading_text = footerview.findViewById(R.id.loading_text);
        tv_loading_end = footerview.findViewById(R.id.tv_loading_end);
        mLRecyclerViewAdapter.addFooterView(footerview);


        View headView = LayoutInflater.from(getContext()).inflate(R.layout.recycleview_zone_head, ((ViewGroup) rootView.getParent()), false);
        mLRecyclerViewAdapter.addHeaderView(headView);
        // Binds all header fields. It must run before any response arrives, because `setHeadData`
        // and `setTips` use these fields without null checks.
        setHeadView(headView);

        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);

        // Set before `lazyLoad` so that a fragment that is already visible starts its first fetch
        // from here.
        isPrepared = true;
        lazyLoad();
    }
    private void setHeadView(View headView) {
        if (headView == null) {
            return;
        }

        // All sizes use integer division. With a 1080 px screen and `dip2px` scaling by 3: the big
        // tile is (1080 - 81) / 3 * 2 = 666 px square; the two tiles beside it are (666 - 9) / 2 =
        // 328 px; the bottom row tiles are (1080 - 96) / 3 = 328 px.
        int width = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(27)) / 3 * 2;
        int height = (width - ScreenUtil.dip2px(3)) / 2;
        int height2 = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(32)) / 3;
        mFirstLayout = headView.findViewById(R.id.head_first);
        mSecondLayout = headView.findViewById(R.id.head_second);
        mThirdLayout = headView.findViewById(R.id.head_third);
        mFourLayout = headView.findViewById(R.id.head_four);
        mFiveLayout = headView.findViewById(R.id.head_five);
        mSixLayout = headView.findViewById(R.id.head_six);

        // The layout params objects are changed in place and take effect at the header's next
        // layout pass.
        ConstraintLayout.LayoutParams mFirstLayoutParams=(ConstraintLayout.LayoutParams) mFirstLayout.getLayoutParams();
        mFirstLayoutParams.width=width;
        // The first tile is square: its width is used for both sides.
        mFirstLayoutParams.height=width;
        ConstraintLayout.LayoutParams mSecondLayoutParams=(ConstraintLayout.LayoutParams) mSecondLayout.getLayoutParams();
        // Despite its name, `height` sets both sides, so the second and third tiles are squares
        // stacked beside the first.
        mSecondLayoutParams.width=height;
        mSecondLayoutParams.height=height;
        ConstraintLayout.LayoutParams mThirdLayoutParams=(ConstraintLayout.LayoutParams) mThirdLayout.getLayoutParams();
        mThirdLayoutParams.width=height;
        mThirdLayoutParams.height=height;
        ConstraintLayout.LayoutParams mFourLayoutParams=(ConstraintLayout.LayoutParams) mFourLayout.getLayoutParams();
        // The bottom three tiles share one square size, a third of the width left after 32 dp of
        // margins.
        mFourLayoutParams.width=height2;
        mFourLayoutParams.height=height2;
        ConstraintLayout.LayoutParams mFiveLayoutParams=(ConstraintLayout.LayoutParams) mFiveLayout.getLayoutParams();
        mFiveLayoutParams.width=height2;
        mFiveLayoutParams.height=height2;
        ConstraintLayout.LayoutParams mSixLayoutParams=(ConstraintLayout.LayoutParams) mSixLayout.getLayoutParams();
        mSixLayoutParams.width=height2;
        mSixLayoutParams.height=height2;


        // The resource ids follow the pattern base id for tile 1 and base id plus 2 to 6 for the
        // other tiles; the field suffixes must match them.
        mAvatar_1 = headView.findViewById(R.id.iv_item_live_avatar);
        mAvatar_2 = headView.findViewById(R.id.iv_item_live_avatar2);
        mAvatar_3 = headView.findViewById(R.id.iv_item_live_avatar3);
        mAvatar_4 = headView.findViewById(R.id.iv_item_live_avatar4);
        mAvatar_5 = headView.findViewById(R.id.iv_item_live_avatar5);
        mAvatar_6 = headView.findViewById(R.id.iv_item_live_avatar6);

        mLevel_1 = headView.findViewById(R.id.item_live_level);
        mLevel_2 = headView.findViewById(R.id.item_live_level2);
        mLevel_3 = headView.findViewById(R.id.item_live_level3);
        mLevel_4 = headView.findViewById(R.id.item_live_level4);
        mLevel_5 = headView.findViewById(R.id.item_live_level5);
        mLevel_6 = headView.findViewById(R.id.item_live_level6);

        mPkLevel_1 = headView.findViewById(R.id.item_pk_level);
        mPkLevel_2 = headView.findViewById(R.id.item_pk_level2);
        mPkLevel_3 = headView.findViewById(R.id.item_pk_level3);
        mPkLevel_4 = headView.findViewById(R.id.item_pk_level4);
        mPkLevel_5 = headView.findViewById(R.id.item_pk_level5);
        mPkLevel_6 = headView.findViewById(R.id.item_pk_level6);

        mPkImage_1 = headView.findViewById(R.id.item_pk_image);
        mPkImage_2 = headView.findViewById(R.id.item_pk_image2);
        mPkImage_3 = headView.findViewById(R.id.item_pk_image3);
        mPkImage_4 = headView.findViewById(R.id.item_pk_image4);
        mPkImage_5 = headView.findViewById(R.id.item_pk_image5);
        mPkImage_6 = headView.findViewById(R.id.item_pk_image6);

        mNickName_1 = headView.findViewById(R.id.tv_item_live_nick);
        mNickName_2 = headView.findViewById(R.id.tv_item_live_nick2);
        mNickName_3 = headView.findViewById(R.id.tv_item_live_nick3);
        mNickName_4 = headView.findViewById(R.id.tv_item_live_nick4);
        mNickName_5 = headView.findViewById(R.id.tv_item_live_nick5);
        mNickName_6 = headView.findViewById(R.id.tv_item_live_nick6);

        mCount_1 = headView.findViewById(R.id.tv_item_live_view_count);
        mCount_2 = headView.findViewById(R.id.tv_item_live_view_count2);
        mCount_3 = headView.findViewById(R.id.tv_item_live_view_count3);
        mCount_4 = headView.findViewById(R.id.tv_item_live_view_count4);
        mCount_5 = headView.findViewById(R.id.tv_item_live_view_count5);
        mCount_6 = headView.findViewById(R.id.tv_item_live_view_count6);

        mAnima_1 = headView.findViewById(R.id.image_anim);
        mAnima_2 = headView.findViewById(R.id.image_anim2);
        mAnima_3 = headView.findViewById(R.id.image_anim3);
        mAnima_4 = headView.findViewById(R.id.image_anim4);
        mAnima_5 = headView.findViewById(R.id.image_anim5);
        mAnima_6 = headView.findViewById(R.id.image_anim6);

        mSexLayout_1 = headView.findViewById(R.id.linear_sex);
        mSexLayout_2 = headView.findViewById(R.id.linear_sex2);
        mSexLayout_3 = headView.findViewById(R.id.linear_sex3);
        mSexLayout_4 = headView.findViewById(R.id.linear_sex4);
        mSexLayout_5 = headView.findViewById(R.id.linear_sex5);
        mSexLayout_6 = headView.findViewById(R.id.linear_sex6);

        mSex_1 = headView.findViewById(R.id.image_sex);
        mSex_2 = headView.findViewById(R.id.image_sex2);
        mSex_3 = headView.findViewById(R.id.image_sex3);
        mSex_4 = headView.findViewById(R.id.image_sex4);
        mSex_5 = headView.findViewById(R.id.image_sex5);
        mSex_6 = headView.findViewById(R.id.image_sex6);

        mAge_1 = headView.findViewById(R.id.text_age);
        mAge_2 = headView.findViewById(R.id.text_age2);
        mAge_3 = headView.findViewById(R.id.text_age3);
        mAge_4 = headView.findViewById(R.id.text_age4);
        mAge_5 = headView.findViewById(R.id.text_age5);
        mAge_6 = headView.findViewById(R.id.text_age6);

        mZoneLayout_1 = headView.findViewById(R.id.zone_layout);
        mZoneLayout_2 = headView.findViewById(R.id.zone_layout2);
        mZoneLayout_3 = headView.findViewById(R.id.zone_layout3);
        mZoneLayout_4 = headView.findViewById(R.id.zone_layout4);
        mZoneLayout_5 = headView.findViewById(R.id.zone_layout5);
        mZoneLayout_6 = headView.findViewById(R.id.zone_layout6);

        mZone_1 = headView.findViewById(R.id.tv_zone);
        mZone_2 = headView.findViewById(R.id.tv_zone2);
        mZone_3 = headView.findViewById(R.id.tv_zone3);
        mZone_4 = headView.findViewById(R.id.tv_zone4);
        mZone_5 = headView.findViewById(R.id.tv_zone5);
        mZone_6 = headView.findViewById(R.id.tv_zone6);

        mDistance_1 = headView.findViewById(R.id.tv_juli);
        mDistance_2 = headView.findViewById(R.id.tv_juli2);
        mDistance_3 = headView.findViewById(R.id.tv_juli3);
        mDistance_4 = headView.findViewById(R.id.tv_juli4);
        mDistance_5 = headView.findViewById(R.id.tv_juli5);
        mDistance_6 = headView.findViewById(R.id.tv_juli6);

        // Only five tip labels exist in the header.
        mTips_1 = headView.findViewById(R.id.item_tips_text_1);
        mTips_2 = headView.findViewById(R.id.item_tips_text_2);
        mTips_3 = headView.findViewById(R.id.item_tips_text_3);
        mTips_4 = headView.findViewById(R.id.item_tips_text_4);
        mTips_5 = headView.findViewById(R.id.item_tips_text_5);
    }

    public void initData() {
        // Guards against a missing "params" argument; in that case no loading view is shown and no
        // request is sent.
        if (TextUtils.isEmpty(mParams)) {
            return;
        }
        // Page 1 uses the full-screen loading view from the base class. Later pages show only the
        // footer spinner and hide the end label left by an earlier empty page.
        if (page == 1) {
            showLoadingView();
        } else {
            mLl_recyclerview_anim.setVisibility(View.VISIBLE);
            loading_progress.setVisibility(View.VISIBLE);
            loading_text.setVisibility(View.VISIBLE);
            tv_loading_end.setVisibility(View.GONE);
        }
        // Snapshot of the page this request is for. If a refresh or another load-more changes
        // `page` before the reply, the callbacks see a mismatch and leave all state alone.
        // Example: page 2 is in flight, the user pulls to refresh so `page` becomes 1, and the
        // page-2 reply returns at once.
        final int requestPage = page;
        // `ApiUtils.getApiUserInfo` turns this query string into the request URL. For example,
        // page 3 gives "live_list&<params>&page=3".
        String mUrl = "live_list&" + mParams + "&page=" + page;

        // Coordinates are added only when at least one of them is positive. Latitude goes into x
        // and longitude into y.
        if (LocHelper.LATITUDE > 0 || LocHelper.LONGITUDE > 0) {
            mUrl += "&x=" + LocHelper.LATITUDE + "&y=" + LocHelper.LONGITUDE;
        }
        String apiUserInfo = ApiUtils.getApiUserInfo(mUrl);
        // A null request body makes Volley's `JsonObjectRequest` send a GET.
        JsonObjectRequest request = new JsonObjectRequest(apiUserInfo, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (requestPage != page) {
                    return;
                }
                try {
                    // Parses the whole reply with fastjson into a `User`; the room entries come
                    // from its `live_list`.
                    User mUser = JSON.parseObject(response.toString(), User.class);
                    // A page-1 reply replaces everything: both the grid and the header copy are
                    // emptied before the new entries are added.
                    if (page == 1) {
                        adapter.clear();
                        mListHead.clear();
                    }
                    ArrayList<User> live_list = new ArrayList<>();
                    // A null `User`, a null list and an empty list all take the else branch.
                    if (mUser != null && mUser.getLive_list() != null && mUser.getLive_list().size() != 0) {
                        live_list = mUser.getLive_list();
                        if (page == 1) {
                            // The header copy is taken before the first six entries are removed
                            // below, so it keeps the full page.
                            mListHead.addAll(mUser.getLive_list());
                            setHeadData(mUser.getLive_list());

                            // the first six entries are shown in the header, the rest go to the grid
                            ArrayList<User> live_list2 = mUser.getLive_list();
                            // The grid gets entries only when page 1 has more than six. With 10
                            // entries, the header shows entries 0 to 5, the loop removes the head
                            // six times, and the grid receives the remaining 4. With 6 or fewer
                            // entries, the grid stays empty after the clear above.
                            if (live_list2.size() > 6) {
                                for (int i = 0; i < 6; i++) {
                                    live_list2.remove(live_list2.get(0));
                                }
                                adapter.addAll(live_list2);
                            }
                        } else {
                            // Later pages go straight to the grid; the header keeps the tiles from
                            // page 1.
                            adapter.addAll(mUser.getLive_list());
                        }
                    } else {
                        // Steps back after an empty later page, so the next load-more asks for the
                        // same page number again. Example: page 3 returns nothing, `page` falls to
                        // 2, and the next scroll requests page 3 again.
                        if (page != 1) {
                            page--;
                        }
                    }
                    // Passes whether anything is on screen, header or grid, together with a retry
                    // action that re-runs the current page. The error path below checks the same
                    // header and grid state.
                    showNewNoNetWorkView(mListHead.size() > 0 || adapter.getItemCount() > 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData();
                        }
                    });
                    // The end label shows only when this reply brought no entries and the grid
                    // already holds items. After a page 1 of six or fewer entries, the grid is
                    // empty, so the footer is hidden instead.
                    if (live_list.size() == 0 && adapter.getItemCount() > 0) {
                        mLl_recyclerview_anim.setVisibility(View.VISIBLE);
                        loading_progress.setVisibility(View.GONE);
                        loading_text.setVisibility(View.GONE);
                        tv_loading_end.setVisibility(View.VISIBLE);
                    } else {
                        mLl_recyclerview_anim.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Any exception in the block lands here. That includes a non-numeric view
                    // count, which makes `Long.parseLong` throw in `setHeadData`; the rest of that
                    // response's updates are then skipped.
                    e.printStackTrace();
                }
                // Runs after the try block as well as after a caught exception, so the refresh
                // indicator always stops for a current reply.
                mLRecyclerView.refreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same stale-reply check as in the success path; a dropped error leaves the page
                // number and the views unchanged.
                if (requestPage != page) {
                    return;
                }
                mLRecyclerView.refreshComplete();
                // Hides the footer spinner, so a failed load-more leaves no spinner and no end
                // label.
                mLl_recyclerview_anim.setVisibility(View.GONE);
                // Rolls back a failed load-more so the next scroll retries that page. Page 1 stays
                // at 1.
                if (page != 1) {
                    page--;
                }
                // Same call as in the success path. The on-screen check and the retry action both
                // work against the current `page`.
                showNewNoNetWorkView(mListHead.size() > 0 || adapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        // Each attempt times out after 5000 ms, with up to 3 retries (four attempts in all). The
        // default Volley backoff multiplier scales the timeout between attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void setHeadData(ArrayList<User> userList) {
        // A null or empty list hides all six tiles. Nothing else in the header is reset.
        if (userList == null || userList.isEmpty()) {
            mFirstLayout.setVisibility(View.GONE);
            mSecondLayout.setVisibility(View.GONE);
            mThirdLayout.setVisibility(View.GONE);
            mFourLayout.setVisibility(View.GONE);
            mFiveLayout.setVisibility(View.GONE);
            mSixLayout.setVisibility(View.GONE);
            return;
        }

        // Starts from a known state: tile 1 is shown and tiles 2 to 5 are gone. Tile 6 is only
        // invisible, so it keeps its place in the layout. Each later block then re-shows its own
        // tile. For example, 4 entries leave tiles 1 to 4 visible, tile 5 gone and tile 6 an empty
        // gap.
        if (userList.size() > 0) {
            mFirstLayout.setVisibility(View.VISIBLE);
            mSecondLayout.setVisibility(View.GONE);
            mThirdLayout.setVisibility(View.GONE);
            mFourLayout.setVisibility(View.GONE);
            mFiveLayout.setVisibility(View.GONE);
            mSixLayout.setVisibility(View.INVISIBLE);

            final User user = userList.get(0);
            // A null first entry leaves tile 1 visible with whatever it showed before.
            if (user != null){
                // Loads the room cover with a radius of 6. The four flags used here match tile 4
                // and differ from tiles 2, 3 and 6; tile 5 uses `glideLoadImage` instead.
                OtherUtils.glideLoadRadiusImage(user.getRoom_cover() , mAvatar_1, getActivity(), 6, true,false,true,false);
                // Clamps the level to the last icon in the table. For a 12-icon table, a level of
                // 20 uses index 11.
                int level = ImageRes.imageLiveLevelRes[Math.min(user.getLive_level(), ImageRes.imageLiveLevelRes.length - 1)];
                mLevel_1.setImageResource(level);

                // The PK badge and PK level icon appear only when `is_pk` is exactly 1; any other
                // value hides both.
                if (user.getIs_pk() == 1) {
                    mPkImage_1.setVisibility(View.VISIBLE);
                    mPkLevel_1.setVisibility(View.VISIBLE);
                    mPkLevel_1.setImageResource(ImageRes.getPkLevelRes(user.getPk_level()));
                } else {
                    mPkImage_1.setVisibility(View.GONE);
                    mPkLevel_1.setVisibility(View.GONE);
                }

                mNickName_1.setText(user.getNickname());

                // The view count comes as a string. It is parsed as a long and formatted by
                // `formatWNum`; an empty or null string hides the count.
                if (!TextUtils.isEmpty(user.getView_count())) {
                    String view_count = OtherUtils.formatWNum(Long.parseLong(user.getView_count()));
                    mCount_1.setText(view_count);
                    mCount_1.setVisibility(View.VISIBLE);
                } else {
                    mCount_1.setVisibility(View.GONE);
                }

                OtherUtils.setLoactionWeb(mAnima_1, R.drawable.online);

                // Gender 2 selects the nv drawables. Every other value, including 0, falls to the
                // nan drawables.
                if (user.getGender() == 2) {
                    mSexLayout_1.setBackgroundResource(R.drawable.nv_bg);
                    mSex_1.setBackgroundResource(R.drawable.nv);
                } else {
                    mSexLayout_1.setBackgroundResource(R.drawable.nan_bg);
                    mSex_1.setBackgroundResource(R.drawable.nan);
                }

                mAge_1.setText(String.valueOf(user.getAge()));

                // The zone label appears only when zone info exists and its name is not empty.
                if (user.getZone_info() != null) {
                    if (!TextUtils.isEmpty(user.getZone_info().getZone_name())) {
                        mZoneLayout_1.setVisibility(View.VISIBLE);
                        // The background is chosen at random from `indexZoneColor` on every bind,
                        // so it can change with each refresh.
                        mZoneLayout_1.setBackgroundResource(ImageRes.indexZoneColor[new Random().nextInt(ImageRes.indexZoneColor.length)]);
                        mZone_1.setText(user.getZone_info().getZone_name());
                    } else {
                        mZoneLayout_1.setVisibility(View.GONE);
                    }
                } else {
                    mZoneLayout_1.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(user.getDistance_text())) {
                    mDistance_1.setVisibility(View.VISIBLE);
                    mDistance_1.setText(user.getDistance_text());
                } else {
                    mDistance_1.setVisibility(View.GONE);
                }

                // Tips are taken only from the first entry; no other tile shows tips.
                setTips(user.getTips());

                // Each bind replaces this tile's listener. The final `user` captured here is the
                // entry from this response.
                mAvatar_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both covers are handed to the `RoomController` singleton before
                        // `startVoiceRoom` is called with the activity found from this context and
                        // the uid as a string.
                        RoomController.getInstance().setRoom_cover(user.getRoom_cover());
                        RoomController.getInstance().setRoom_enter_cover(user.getRoom_enter_cover());
                        RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(getContext()), String.valueOf(user.getUid()));
                        // Closes the dialog that hosts this fragment, if there is one, after the
                        // room is started.
                        dismiss();
                    }
                });
            }
        }

        if (userList.size() > 1) {
            final User user2 = userList.get(1);
            if (user2 != null){
                // Made visible only inside the null check, so a null second entry leaves the tile
                // gone from the reset above. The same holds for tiles 3 to 6.
                mSecondLayout.setVisibility(View.VISIBLE);
                // The corner flags are the reverse of those used for tile 1.
                OtherUtils.glideLoadRadiusImage(user2.getRoom_cover() , mAvatar_2, getActivity(), 6, false,true,false,true);
                int level = ImageRes.imageLiveLevelRes[Math.min(user2.getLive_level(), ImageRes.imageLiveLevelRes.length - 1)];
                mLevel_2.setImageResource(level);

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
                    String view_count = OtherUtils.formatWNum(Long.parseLong(user2.getView_count()));
                    mCount_2.setText(view_count);
                    mCount_2.setVisibility(View.VISIBLE);
                } else {
                    mCount_2.setVisibility(View.GONE);
                }

                OtherUtils.setLoactionWeb(mAnima_2, R.drawable.online);

                if (user2.getGender() == 2) {
                    mSexLayout_2.setBackgroundResource(R.drawable.nv_bg);
                    mSex_2.setBackgroundResource(R.drawable.nv);
                } else {
                    mSexLayout_2.setBackgroundResource(R.drawable.nan_bg);
                    mSex_2.setBackgroundResource(R.drawable.nan);
                }

                mAge_2.setText(String.valueOf(user2.getAge()));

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

                if (!TextUtils.isEmpty(user2.getDistance_text())) {
                    mDistance_2.setVisibility(View.VISIBLE);
                    mDistance_2.setText(user2.getDistance_text());
                } else {
                    mDistance_2.setVisibility(View.GONE);
                }

                // Same room-entry steps as tile 1, using the second entry.
                mAvatar_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RoomController.getInstance().setRoom_cover(user2.getRoom_cover());
                        RoomController.getInstance().setRoom_enter_cover(user2.getRoom_enter_cover());
                        RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(getContext()), String.valueOf(user2.getUid()));
                        dismiss();
                    }
                });
            }
        }

        if (userList.size() > 2) {
            final User user3 = userList.get(2);
            if (user3 != null){
                // The third tile pairs with the second beside the first tile and uses the same
                // corner flags.
                mThirdLayout.setVisibility(View.VISIBLE);
                OtherUtils.glideLoadRadiusImage(user3.getRoom_cover() , mAvatar_3, getActivity(), 6, false,true,false,true);
                int level = ImageRes.imageLiveLevelRes[Math.min(user3.getLive_level(), ImageRes.imageLiveLevelRes.length - 1)];
                mLevel_3.setImageResource(level);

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
                    String view_count = OtherUtils.formatWNum(Long.parseLong(user3.getView_count()));
                    mCount_3.setText(view_count);
                    mCount_3.setVisibility(View.VISIBLE);
                } else {
                    mCount_3.setVisibility(View.GONE);
                }

                OtherUtils.setLoactionWeb(mAnima_3, R.drawable.online);

                if (user3.getGender() == 2) {
                    mSexLayout_3.setBackgroundResource(R.drawable.nv_bg);
                    mSex_3.setBackgroundResource(R.drawable.nv);
                } else {
                    mSexLayout_3.setBackgroundResource(R.drawable.nan_bg);
                    mSex_3.setBackgroundResource(R.drawable.nan);
                }

                mAge_3.setText(String.valueOf(user3.getAge()));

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

                if (!TextUtils.isEmpty(user3.getDistance_text())) {
                    mDistance_3.setVisibility(View.VISIBLE);
                    mDistance_3.setText(user3.getDistance_text());
                } else {
                    mDistance_3.setVisibility(View.GONE);
                }

                mAvatar_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RoomController.getInstance().setRoom_cover(user3.getRoom_cover());
                        RoomController.getInstance().setRoom_enter_cover(user3.getRoom_enter_cover());
                        RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(getContext()), String.valueOf(user3.getUid()));
                        dismiss();
                    }
                });
            }
        }

        if (userList.size() > 3) {
            final User user4 = userList.get(3);
            if (user4 != null){
                // The first tile of the bottom row; its corner flags match tile 1.
                mFourLayout.setVisibility(View.VISIBLE);
                OtherUtils.glideLoadRadiusImage(user4.getRoom_cover(), mAvatar_4, getActivity(), 6, true,false,true,false);
                int level = ImageRes.imageLiveLevelRes[Math.min(user4.getLive_level(), ImageRes.imageLiveLevelRes.length - 1)];
                mLevel_4.setImageResource(level);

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
                    String view_count = OtherUtils.formatWNum(Long.parseLong(user4.getView_count()));
                    mCount_4.setText(view_count);
                    mCount_4.setVisibility(View.VISIBLE);
                } else {
                    mCount_4.setVisibility(View.GONE);
                }

                OtherUtils.setLoactionWeb(mAnima_4, R.drawable.online);

                if (user4.getGender() == 2) {
                    mSexLayout_4.setBackgroundResource(R.drawable.nv_bg);
                    mSex_4.setBackgroundResource(R.drawable.nv);
                } else {
                    mSexLayout_4.setBackgroundResource(R.drawable.nan_bg);
                    mSex_4.setBackgroundResource(R.drawable.nan);
                }

                mAge_4.setText(String.valueOf(user4.getAge()));

                if (user4.getZone_info() != null) {
                    if (!TextUtils.isEmpty(user4.getZone_info().getZone_name())) {
                        mZoneLayout_4.setVisibility(View.VISIBLE);
                        mZoneLayout_4.setBackgroundResource(ImageRes.indexZoneColor[new Random().nextInt(ImageRes.indexZoneColor.length)]);
                        mZone_4.setText(user4.getZone_info().getZone_name());
                    } else {
                        mZoneLayout_4.setVisibility(View.GONE);
                    }
                } else {
                    mZoneLayout_4.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(user4.getDistance_text())) {
                    mDistance_4.setVisibility(View.VISIBLE);
                    mDistance_4.setText(user4.getDistance_text());
                } else {
                    mDistance_4.setVisibility(View.GONE);
                }

                mAvatar_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RoomController.getInstance().setRoom_cover(user4.getRoom_cover());
                        RoomController.getInstance().setRoom_enter_cover(user4.getRoom_enter_cover());
                        RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(getContext()), String.valueOf(user4.getUid()));
                        dismiss();
                    }
                });
            }
        }

        if (userList.size() > 4) {
            final User user5 = userList.get(4);
            if (user5 != null){
                mFiveLayout.setVisibility(View.VISIBLE);
                // Loads with `glideLoadImage`, not the radius loader used by the other tiles.
                OtherUtils.glideLoadImage(user5.getRoom_cover(),mAvatar_5, getActivity());
                int level = ImageRes.imageLiveLevelRes[Math.min(user5.getLive_level(), ImageRes.imageLiveLevelRes.length - 1)];
                mLevel_5.setImageResource(level);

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
                    String view_count = OtherUtils.formatWNum(Long.parseLong(user5.getView_count()));
                    mCount_5.setText(view_count);
                    mCount_5.setVisibility(View.VISIBLE);
                } else {
                    mCount_5.setVisibility(View.GONE);
                }

                OtherUtils.setLoactionWeb(mAnima_5, R.drawable.online);

                if (user5.getGender() == 2) {
                    mSexLayout_5.setBackgroundResource(R.drawable.nv_bg);
                    mSex_5.setBackgroundResource(R.drawable.nv);
                } else {
                    mSexLayout_5.setBackgroundResource(R.drawable.nan_bg);
                    mSex_5.setBackgroundResource(R.drawable.nan);
                }

                mAge_5.setText(String.valueOf(user5.getAge()));

                if (user5.getZone_info() != null) {
                    if (!TextUtils.isEmpty(user5.getZone_info().getZone_name())) {
                        mZoneLayout_5.setVisibility(View.VISIBLE);
                        mZoneLayout_5.setBackgroundResource(ImageRes.indexZoneColor[new Random().nextInt(ImageRes.indexZoneColor.length)]);
                        mZone_5.setText(user5.getZone_info().getZone_name());
                    } else {
                        mZoneLayout_5.setVisibility(View.GONE);
                    }
                } else {
                    mZoneLayout_5.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(user5.getDistance_text())) {
                    mDistance_5.setVisibility(View.VISIBLE);
                    mDistance_5.setText(user5.getDistance_text());
                } else {
                    mDistance_5.setVisibility(View.GONE);
                }

                mAvatar_5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RoomController.getInstance().setRoom_cover(user5.getRoom_cover());
                        RoomController.getInstance().setRoom_enter_cover(user5.getRoom_enter_cover());
                        RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(getContext()), String.valueOf(user5.getUid()));
                        dismiss();
                    }
                });
            }
        }

        if (userList.size() > 5) {
            final User user6 = userList.get(5);
            if (user6 != null){
                // Switches tile 6 from the invisible state set at the top to visible. A null sixth
                // entry leaves it as an empty gap.
                mSixLayout.setVisibility(View.VISIBLE);
                OtherUtils.glideLoadRadiusImage(user6.getRoom_cover(), mAvatar_6, getActivity(), 6, false,true,false,true);
                int level = ImageRes.imageLiveLevelRes[Math.min(user6.getLive_level(), ImageRes.imageLiveLevelRes.length - 1)];
                mLevel_6.setImageResource(level);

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
                    String view_count = OtherUtils.formatWNum(Long.parseLong(user6.getView_count()));
                    mCount_6.setText(view_count);
                    mCount_6.setVisibility(View.VISIBLE);
                } else {
                    mCount_6.setVisibility(View.GONE);
                }

                OtherUtils.setLoactionWeb(mAnima_6, R.drawable.online);

                if (user6.getGender() == 2) {
                    mSexLayout_6.setBackgroundResource(R.drawable.nv_bg);
                    mSex_6.setBackgroundResource(R.drawable.nv);
                } else {
                    mSexLayout_6.setBackgroundResource(R.drawable.nan_bg);
                    mSex_6.setBackgroundResource(R.drawable.nan);
                }

                mAge_6.setText(String.valueOf(user6.getAge()));

                if (user6.getZone_info() != null) {
                    if (!TextUtils.isEmpty(user6.getZone_info().getZone_name())) {
                        mZoneLayout_6.setVisibility(View.VISIBLE);
                        mZoneLayout_6.setBackgroundResource(ImageRes.indexZoneColor[new Random().nextInt(ImageRes.indexZoneColor.length)]);
                        mZone_6.setText(user6.getZone_info().getZone_name());
                    } else {
                        mZoneLayout_6.setVisibility(View.GONE);
                    }
                } else {
                    mZoneLayout_6.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(user6.getDistance_text())) {
                    mDistance_6.setVisibility(View.VISIBLE);
                    mDistance_6.setText(user6.getDistance_text());
                } else {
                    mDistance_6.setVisibility(View.GONE);
                }

                // Last room-entry listener; it reads the sixth entry captured at bind time.
                mAvatar_6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RoomController.getInstance().setRoom_cover(user6.getRoom_cover());
                        RoomController.getInstance().setRoom_enter_cover(user6.getRoom_enter_cover());
                        RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(getContext()), String.valueOf(user6.getUid()));
                        dismiss();
                    }
                });
            }
        }
    }

    public void dismiss() {
        // Does nothing unless the parent fragment is a `RoomZoneChoiceDialog`, for example when
        // this fragment is hosted some other way.
        if (getParentFragment() instanceof RoomZoneChoiceDialog) {
            ((RoomZoneChoiceDialog) getParentFragment()).dismiss();
        }
    }

    private void setTips(List<String> list) {
        // A null or empty list hides all five labels.
        if (list == null || list.isEmpty()) {
            mTips_1.setVisibility(View.GONE);
            mTips_2.setVisibility(View.GONE);
            mTips_3.setVisibility(View.GONE);
            mTips_4.setVisibility(View.GONE);
            mTips_5.setVisibility(View.GONE);
        } else {
            // Shows one label per tip, up to five; tips past the fifth are ignored. With 3 tips,
            // labels 1 to 3 are shown and labels 4 and 5 are hidden.
            if (list.size() > 0) {
                mTips_1.setVisibility(View.VISIBLE);
                mTips_1.setText(list.get(0));
                // Each shown label gets a random background from `imageTips` on every bind. The
                // padding of 4 dp left and 15 dp right is set again after the background, since
                // setting a background can change a view's padding.
                mTips_1.setBackgroundResource(ImageRes.imageTips[new Random().nextInt(ImageRes.imageTips.length)]);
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
    }

    @Override
    public void onLoadMore() {
        // Raised before the fetch. An empty or failed reply for this page steps it back down.
        page++;
        initData();
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes the reply clear both the grid and the header copy before filling
        // them again.
        page = 1;
        initData();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void lazyLoad() {
        // Needs both the inherited `isVisible` flag and `isPrepared`. A call made before
        // `initView` finishes, or while the fragment is hidden, does nothing; a later call with
        // both flags set loads the current page.
        if (!isVisible || !isPrepared) {
            return;
        }

        initData();
    }

    @Override
    public void needScrollTop() {
        // The recycler view is bound in `initView`, so a scroll request that arrives before then
        // is ignored.
        if (mLRecyclerView != null) {
            mLRecyclerView.smoothScrollToPosition(0);
        }
    }
}
