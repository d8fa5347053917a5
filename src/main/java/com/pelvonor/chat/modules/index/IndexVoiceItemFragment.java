/*
 * Shows a paged list of voice rooms fetched from the server, using query parameters taken from the
 * fragment arguments or from setNewData. The first three rooms of page 1 go into a custom header
 * and the remaining rooms go into the recycler list. initView builds the list, the header and the
 * loading footer, then calls initData. Refresh, load-more and lazy visibility all funnel into
 * initData, which requests the current page through Volley. The page field is shared state:
 * callers change it before calling initData, and the response handlers read it to decide between
 * resetting and appending, and roll it back when a page fails or comes back empty.
 */
package com.pelvonor.chat.modules.index;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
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
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.ThinTextView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.VoiceRoom;
import com.pelvonor.chat.modules.index.adapter.IndexVoiceAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class IndexVoiceItemFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {
    private IndexVoiceAdapter indexVoiceAdapter;
    /**
     * Set only at the end of initView, so lazyLoad cannot reach initData before the adapter,
     * header views and footer exist.
     */
    private boolean isPrepared;
    /**
     * Query fragment appended to the request URL. While it is null or empty, initData returns
     * without sending anything.
     */
    private String mParams;
    /**
     * One-based page number of the request in flight, or of the last page that loaded. onRefresh
     * resets it to 1 and onLoadMore increments it; failed or empty pages decrement it back.
     */
    private int page = 1;
    private LinearLayout ll_loading_view;

    /**
     * Holds every room of page 1, including the three shown in the header. It is read only to
     * decide whether any data exists for the no-network view.
     */
    private ArrayList<VoiceRoom> mListHead = new ArrayList<>();
    private ImageView mAvatar_1, mAvatar_2, mAvatar_3, mLevel_1, mLevel_2, mLevel_3;
    private TextView mNickName_1, mNickName_2, mNickName_3;
    private ThinTextView mCount_1, mCount_2, mCount_3;

    private SimpleDraweeView mAnima_1, mAnima_2, mAnima_3;
    private LinearLayout mSexLayout_1, mSexLayout_2, mSexLayout_3;
    private ImageView mSex_1, mSex_2, mSex_3;
    private TextView mAge_1, mAge_2, mAge_3;
    private RelativeLayout mZoneLayout_1, mZoneLayout_2, mZoneLayout_3;
    private TextView mZone_1, mZone_2, mZone_3;

    private ConstraintLayout mFirstLayout, mSecondLayout, mThirdLayout;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(R.layout.fragment_item_voice, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        if (getArguments() != null) {
            // Arguments are optional; without them nothing loads until setNewData supplies
            // parameters.
            mParams = getArguments().getString("params");
        }
        mLRecyclerView = rootView.findViewById(R.id.lrv_list);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        //设置布局管理器
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        //设置adapter
        indexVoiceAdapter = new IndexVoiceAdapter(getActivity());
        // The IndexVoiceAdapter is wrapped here so that a header and a footer can be added around
        // its rows.
        LRecyclerViewAdapter lRecyclerViewAdapter = new LRecyclerViewAdapter(indexVoiceAdapter);
        mLRecyclerView.setAdapter(lRecyclerViewAdapter);

        setScrollTop();

        ((SimpleItemAnimator) mLRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        //设置固定大小
        mLRecyclerView.setHasFixedSize(true);
        //添加头部
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_voice_head, (ViewGroup) rootView, false);
        // setHeadView has to run before the first response arrives, because setHeadData
        // dereferences the three layout fields it assigns.
        setHeadView(headView);
        lRecyclerViewAdapter.addHeaderView(headView);

        //添加尾部
        View loadingView = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        lRecyclerViewAdapter.addFooterView(loadingView);

        ll_loading_view = loadingView.findViewById(R.id.ll_loading_view);
        // Gives the footer loading row a 49dp bottom margin, keeping it 49dp above the list's
        // bottom edge.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layoutParams.setMargins(0, 0, 0, OtherUtils.dpToPx(49));
        ll_loading_view.setLayoutParams(layoutParams);

        isPrepared = true;
        // Loads directly at creation, in addition to any later lazyLoad call.
        initData();
    }

    /**
     * Empty params are ignored and keep the current query. Otherwise the new query replaces the
     * old one and the list reloads from page 1.
     */
    public void setNewData(String params) {
        if (!TextUtils.isEmpty(params)) {
            mParams = params;
            onRefresh();
        }
    }

    /**
     * Sizes the three header tiles as squares and caches their child views for setHeadData.
     */
    private void setHeadView(View headView) {
        if (headView == null)
            return;
        // For example, on a 1080 px wide screen at density 3, 27dp is 81 px, so (1080 − 81) / 3 *
        // 2 = 333 * 2 = 666 px. The integer division happens before the multiplication.
        int width = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(27)) / 3 * 2;
        // Continuing the example, 3dp is 9 px, so (666 − 9) / 2 = 328 px. Two smaller tiles plus
        // the 3dp gap roughly match the side of the large tile.
        int height = (width - ScreenUtil.dip2px(3)) / 2;

        mFirstLayout = headView.findViewById(R.id.head_first);
        mSecondLayout = headView.findViewById(R.id.head_second);
        mThirdLayout = headView.findViewById(R.id.head_third);

        // The casts assume the three tiles sit directly in a ConstraintLayout; any other parent
        // type throws ClassCastException.
        ConstraintLayout.LayoutParams firstParams = (ConstraintLayout.LayoutParams) mFirstLayout.getLayoutParams();
        firstParams.width = width;
        firstParams.height = width;

        ConstraintLayout.LayoutParams secondParams = (ConstraintLayout.LayoutParams) mSecondLayout.getLayoutParams();
        secondParams.width = height;
        secondParams.height = height;

        ConstraintLayout.LayoutParams thirdParams = (ConstraintLayout.LayoutParams) mThirdLayout.getLayoutParams();
        thirdParams.width = height;
        thirdParams.height = height;

        mAvatar_1 = headView.findViewById(R.id.iv_item_live_avatar);
        mAvatar_2 = headView.findViewById(R.id.iv_item_live_avatar2);
        mAvatar_3 = headView.findViewById(R.id.iv_item_live_avatar3);

        mLevel_1 = headView.findViewById(R.id.item_live_level);
        mLevel_2 = headView.findViewById(R.id.item_live_level2);
        mLevel_3 = headView.findViewById(R.id.item_live_level3);

        mNickName_1 = headView.findViewById(R.id.tv_item_live_nick);
        mNickName_2 = headView.findViewById(R.id.tv_item_live_nick2);
        mNickName_3 = headView.findViewById(R.id.tv_item_live_nick3);

        mCount_1 = headView.findViewById(R.id.tv_item_live_view_count);
        mCount_2 = headView.findViewById(R.id.tv_item_live_view_count2);
        mCount_3 = headView.findViewById(R.id.tv_item_live_view_count3);

        mAnima_1 = headView.findViewById(R.id.image_anim);
        mAnima_2 = headView.findViewById(R.id.image_anim2);
        mAnima_3 = headView.findViewById(R.id.image_anim3);

        mSexLayout_1 = headView.findViewById(R.id.linear_sex);
        mSexLayout_2 = headView.findViewById(R.id.linear_sex2);
        mSexLayout_3 = headView.findViewById(R.id.linear_sex3);

        mSex_1 = headView.findViewById(R.id.image_sex);
        mSex_2 = headView.findViewById(R.id.image_sex2);
        mSex_3 = headView.findViewById(R.id.image_sex3);

        mAge_1 = headView.findViewById(R.id.text_age);
        mAge_2 = headView.findViewById(R.id.text_age2);
        mAge_3 = headView.findViewById(R.id.text_age3);

        mZoneLayout_1 = headView.findViewById(R.id.zone_layout);
        mZoneLayout_2 = headView.findViewById(R.id.zone_layout2);
        mZoneLayout_3 = headView.findViewById(R.id.zone_layout3);

        mZone_1 = headView.findViewById(R.id.tv_zone);
        mZone_2 = headView.findViewById(R.id.tv_zone2);
        mZone_3 = headView.findViewById(R.id.tv_zone3);
    }

    @Override
    protected void lazyLoad() {
        // Loads only once the fragment is both visible and past initView.
        if (!isVisible || !isPrepared) {
            return;
        }
        initData();
    }

    /**
     * Requests the page held in page and merges the result into the header and the list. The retry
     * buttons also call it, reusing whatever page value is current.
     */
    public void initData() {
        if (TextUtils.isEmpty(mParams)) {
            return;
        }
        // The full-screen loading view appears only while the list adapter has no rows. The count
        // excludes header and footer because it comes from the inner adapter.
        if (indexVoiceAdapter.getItemCount() == 0) {
            showLoadingView();
        }
        // For pages after the first, the footer spinner is shown instead.
        if (page != 1) {
            ll_loading_view.setVisibility(View.VISIBLE);
        }
        String url = ApiUtils.getApiUserInfo("voice_room_list&" + mParams + "&page=" + page);
        // Captures the page number at send time, so the response can tell whether it is stale.
        final int requestPage = page;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Drops responses for pages beyond the current one. For example, if page 3 is in
                // flight and a refresh resets page to 1, the page-3 reply finds 3 > 1 and is
                // ignored, so it cannot append to the fresh list.
                if (requestPage > page) {
                    return;
                }
                try {
                    hideLoadingView();
                    // The body is parsed only when showErrorCode returns false. In either case,
                    // the refresh indicator and the footer are cleared below.
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        User user = JSON.parseObject(response.toString(), User.class);
                        // A first-page reply first empties the list, the head cache and the header
                        // tiles, so an empty page 1 leaves nothing from the previous query on
                        // screen.
                        if (page == 1) {
                            indexVoiceAdapter.clear();
                            mListHead.clear();
                            setHeadData(null);
                        }
                        if (user != null && user.getVoice_room_list() != null && user.getVoice_room_list().size() != 0) {
                            if (page == 1) {
                                setHeadData(user.getVoice_room_list());
                                // The whole page is copied into mListHead before the three
                                // removals below, so mListHead keeps all rooms while the list
                                // loses the top three.
                                mListHead.addAll(user.getVoice_room_list());

                                List<VoiceRoom> data = user.getVoice_room_list();
                                // With 10 rooms, the header shows rooms 0–2 and the adapter
                                // receives the remaining 7. With 3 or fewer rooms, all of them are
                                // in the header and the adapter stays empty.
                                if (data.size() > 3) {
                                    for (int i = 0; i < 3; i++) {
                                        data.remove(data.get(0));//前三条需要显示在顶部
                                    }
                                    indexVoiceAdapter.addAll(data);
                                }
                            } else {
                                indexVoiceAdapter.addAll(user.getVoice_room_list());
                            }
                        } else {
                            //为空
                            if (page != 1) {
                                // An empty later page rolls page back, so the next load-more asks
                                // for the same page number again.
                                page--;
                            }
                        }
                        // The first argument is true when either the header cache or the list
                        // holds a room. The retry click calls initData again.
                        showNewNoNetWorkView(mListHead.size() > 0 || indexVoiceAdapter.getItemCount() > 0, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                initData();
                            }
                        });
                    }
                    mLRecyclerView.refreshComplete();
                    ll_loading_view.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    mLRecyclerView.refreshComplete();
                    ll_loading_view.setVisibility(View.GONE);
                    showNewNoNetWorkView(mListHead.size() > 0 || indexVoiceAdapter.getItemCount() > 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData();
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingView();
                mLRecyclerView.refreshComplete();
                ll_loading_view.setVisibility(View.GONE);
                // A failed later page is rolled back the same way as an empty one, so the next
                // load-more retries that page number. Page 1 stays at 1.
                if (page != 1) {
                    page--;
                }
                showNewNoNetWorkView(mListHead.size() > 0 || indexVoiceAdapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initData();
                    }
                });
            }
        });
        // 5000 ms timeout and up to 3 retries. A multiplier of 1.0 doubles the timeout on each
        // retry (5, 10, 20, 40 s).
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Null or empty input hides all three tiles. Otherwise the first tile is shown, and the second
     * and third appear only when the list has that many non-null entries.
     */
    private void setHeadData(final ArrayList<VoiceRoom> list) {

        if (list == null || list.isEmpty()) {
            mFirstLayout.setVisibility(View.GONE);
            mSecondLayout.setVisibility(View.GONE);
            mThirdLayout.setVisibility(View.GONE);
        } else {
            mFirstLayout.setVisibility(View.VISIBLE);
            mSecondLayout.setVisibility(View.GONE);
            mThirdLayout.setVisibility(View.GONE);

            final VoiceRoom user = list.get(0);
            if (user != null) {
                // The first tile loads the room cover, while the second and third tiles load the
                // avatar with different corner flags.
                OtherUtils.glideLoadRadiusImage(user.getRoom_cover(), mAvatar_1, getActivity(), 6, true, false, true, false);
                // Levels above the last index of imageLiveLevelRes map to the last icon. For
                // example, with 10 icons a level of 15 uses index 9.
                int levelResId = ImageRes.imageLiveLevelRes[Math.min(user.getLive_level(), ImageRes.imageLiveLevelRes.length - 1)];
                //等级图标
                mLevel_1.setImageResource(levelResId);
                //昵称
                mNickName_1.setText(user.getRoom_title());
                //观看数量
                if (!TextUtils.isEmpty(user.getOnline_count())) {
                    // A non-empty count that is not numeric throws NumberFormatException, which is
                    // caught by the catch in initData's response handler.
                    String onLIneCount = OtherUtils.formatWNum(Long.parseLong(user.getOnline_count()));
                    mCount_1.setText(onLIneCount);
                    mCount_1.setVisibility(View.VISIBLE);
                } else {
                    mCount_1.setVisibility(View.GONE);
                }
                //设置动画
                OtherUtils.setLoactionWeb(mAnima_1, R.drawable.online);

                //设置性别
                if (user.getGender() == 2) {
                    mSexLayout_1.setBackgroundResource(R.drawable.nv_bg);
                    mSex_1.setBackgroundResource(R.drawable.nv);
                } else {
                    mSexLayout_1.setBackgroundResource(R.drawable.nan_bg);
                    mSex_1.setBackgroundResource(R.drawable.nan);
                }
                mAge_1.setText(String.valueOf(user.getAge()));
                //设置区域
                if (user.getVoice_zone_info() != null) {
                    if (!TextUtils.isEmpty(user.getVoice_zone_info().getZone_name())) {
                        mZoneLayout_1.setVisibility(View.VISIBLE);
                        // The zone badge colour is picked at random from indexZoneColor on every
                        // bind, so it can change each time the header reloads.
                        mZoneLayout_1.setBackgroundResource(ImageRes.indexZoneColor[new Random().nextInt(ImageRes.indexZoneColor.length)]);
                        mZone_1.setText(user.getVoice_zone_info().getZone_name());
                    } else {
                        mZoneLayout_1.setVisibility(View.GONE);
                    }
                } else {
                    mZoneLayout_1.setVisibility(View.GONE);
                }
                // The listener captures this room. A later bind replaces the listener, so a tap
                // always opens the room currently shown in the tile.
                mAvatar_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RoomController.getInstance().setRoom_cover(user.getRoom_cover());
                        RoomController.getInstance().setRoom_enter_cover(user.getRoom_enter_cover());
                        // The covers are stored on the RoomController singleton before
                        // startVoiceRoom is called, and the room is identified by the owner's uid
                        // as a string.
                        RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(getContext()), String.valueOf(user.getUid()));
                    }
                });
            }

            // A null entry in slot two or three leaves that tile hidden, because both tiles were
            // set to GONE above.
            if (list.size() > 1) {
                final VoiceRoom user2 = list.get(1);
                if (user2 != null) {
                    mSecondLayout.setVisibility(View.VISIBLE);

                    OtherUtils.glideLoadRadiusImage(user2.getAvatar(), mAvatar_2, getActivity(), 6, false, true, false, true);
                    int levelResId = ImageRes.imageLiveLevelRes[Math.min(user2.getLive_level(), ImageRes.imageLiveLevelRes.length - 1)];
                    //等级图标
                    mLevel_2.setImageResource(levelResId);
                    //昵称
                    mNickName_2.setText(user2.getRoom_title());
                    //观看数量
                    if (!TextUtils.isEmpty(user2.getOnline_count())) {
                        String onLIneCount = OtherUtils.formatWNum(Long.parseLong(user2.getOnline_count()));
                        mCount_2.setText(onLIneCount);
                        mCount_2.setVisibility(View.VISIBLE);
                    } else {
                        mCount_2.setVisibility(View.GONE);
                    }
                    //设置动画
                    OtherUtils.setLoactionWeb(mAnima_2, R.drawable.online);

                    //设置性别
                    if (user2.getGender() == 2) {
                        mSexLayout_2.setBackgroundResource(R.drawable.nv_bg);
                        mSex_2.setBackgroundResource(R.drawable.nv);
                    } else {
                        mSexLayout_2.setBackgroundResource(R.drawable.nan_bg);
                        mSex_2.setBackgroundResource(R.drawable.nan);
                    }
                    mAge_2.setText(String.valueOf(user2.getAge()));
                    //设置区域
                    if (user2.getVoice_zone_info() != null) {
                        if (!TextUtils.isEmpty(user2.getVoice_zone_info().getZone_name())) {
                            mZoneLayout_2.setVisibility(View.VISIBLE);
                            mZoneLayout_2.setBackgroundResource(ImageRes.indexZoneColor[new Random().nextInt(ImageRes.indexZoneColor.length)]);
                            mZone_2.setText(user2.getVoice_zone_info().getZone_name());
                        } else {
                            mZoneLayout_2.setVisibility(View.GONE);
                        }
                    } else {
                        mZoneLayout_2.setVisibility(View.GONE);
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
            if (list.size() > 2) {
                final VoiceRoom user3 = list.get(2);
                if (user3 != null) {
                    mThirdLayout.setVisibility(View.VISIBLE);

                    OtherUtils.glideLoadRadiusImage(user3.getAvatar(), mAvatar_3, getActivity(), 6, false, true, false, true);
                    int levelResId = ImageRes.imageLiveLevelRes[Math.min(user3.getLive_level(), ImageRes.imageLiveLevelRes.length - 1)];
                    //等级图标
                    mLevel_3.setImageResource(levelResId);
                    //昵称
                    mNickName_3.setText(user3.getRoom_title());
                    //观看数量
                    if (!TextUtils.isEmpty(user3.getOnline_count())) {
                        String onLIneCount = OtherUtils.formatWNum(Long.parseLong(user3.getOnline_count()));
                        mCount_3.setText(onLIneCount);
                        mCount_3.setVisibility(View.VISIBLE);
                    } else {
                        mCount_3.setVisibility(View.GONE);
                    }
                    //设置动画
                    OtherUtils.setLoactionWeb(mAnima_3, R.drawable.online);

                    //设置性别
                    if (user3.getGender() == 2) {
                        mSexLayout_3.setBackgroundResource(R.drawable.nv_bg);
                        mSex_3.setBackgroundResource(R.drawable.nv);
                    } else {
                        mSexLayout_3.setBackgroundResource(R.drawable.nan_bg);
                        mSex_3.setBackgroundResource(R.drawable.nan);
                    }
                    mAge_3.setText(String.valueOf(user3.getAge()));
                    //设置区域
                    if (user3.getVoice_zone_info() != null) {
                        if (!TextUtils.isEmpty(user3.getVoice_zone_info().getZone_name())) {
                            mZoneLayout_3.setVisibility(View.VISIBLE);
                            mZoneLayout_3.setBackgroundResource(ImageRes.indexZoneColor[new Random().nextInt(ImageRes.indexZoneColor.length)]);
                            mZone_3.setText(user3.getVoice_zone_info().getZone_name());
                        } else {
                            mZoneLayout_3.setVisibility(View.GONE);
                        }
                    } else {
                        mZoneLayout_3.setVisibility(View.GONE);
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
        }
    }

    @Override
    public void onRefresh() {
        // Refresh always restarts from the first page. The first-page reply then replaces the
        // header and the list instead of appending.
        page = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        // Advances the page before the request. If that page fails or comes back empty, initData's
        // handlers decrement it again.
        page++;
        initData();
    }

    @Override
    public void onFragmentRefresh() {
        onRefresh();
        // Scrolls to the top only when the attached adapter reports items. The count comes from
        // the wrapping adapter set in initView.
        if (mLRecyclerView != null
                && mLRecyclerView.getAdapter() != null
                && mLRecyclerView.getAdapter().getItemCount() > 0) {
            mLRecyclerView.scrollToPosition(0);
        }
    }

}
