/*
 * Shows a paged, pull-to-refresh list of voice rooms fetched for the query string passed in the
 * "params" argument, and moves the first three rooms of page one into a three-slot header above
 * the list. initView builds the list, its loading footer and the header, then calls lazyLoad,
 * which calls initData only once the fragment is both visible and prepared; onRefresh and
 * onLoadMore set page and call initData as well. initData sends one Volley request per page, and
 * its callbacks share page, mListHead and the adapter with the rest of the class, dropping any
 * reply whose page no longer matches. Tapping a header avatar opens that room through
 * RoomController and closes the parent dialog.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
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
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.progressindicator.AVLoadingIndicatorView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.ThinTextView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.VoiceRoom;
import com.pelvonor.chat.modules.chatroom.widget.dialog.VoiceRoomZoneChoiceDialog;
import com.pelvonor.chat.modules.fav.pl.IScrollTopable;
import com.pelvonor.chat.modules.index.adapter.IndexVoiceAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.thridparty.BaiduLoc.LocHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

public class VoiceRoomZoneChoiceFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener, View.OnClickListener, IScrollTopable {

    /**
     * Holds the rooms shown as list rows; on page one that is only the rooms after the first
     * three, which go to the header instead.
     */
    private IndexVoiceAdapter adapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private LinearLayout mLl_recyclerview_anim;
    private AVLoadingIndicatorView loading_progress;
    private TextView loading_text, tv_loading_end;
    /**
     * Set true only at the end of initView, so lazyLoad sends nothing before the views and adapter
     * exist.
     */
    private boolean isPrepared;
    /**
     * One-based page number; onLoadMore raises it before the request, and an empty or failed later
     * page lowers it back.
     */
    private int page = 1;
    /**
     * Read from the "params" argument and inserted as-is into the request URL; while it is empty
     * initData returns without sending anything.
     */
    private String mParams;

    //首页 圈子悬浮 头部
    private TextView mNickName_1, mNickName_2, mNickName_3, mZone_1, mZone_2, mZone_3, mAge_1, mAge_2, mAge_3;
    private ThinTextView mCount_1, mCount_2, mCount_3;
    private ImageView mAvatar_1, mAvatar_2, mAvatar_3, mLevel_1, mLevel_2, mLevel_3, mSex_1, mSex_2, mSex_3;
    private SimpleDraweeView mAnima_1, mAnima_2, mAnima_3;
    /**
     * All rooms of the latest page-one reply, copied before the first three are removed; only its
     * size is read, to tell whether any content is loaded.
     */
    private ArrayList<VoiceRoom> mListHead = new ArrayList<>();
    private RelativeLayout mZoneLayout_1, mZoneLayout_2, mZoneLayout_3;
    private LinearLayout mSexLayout_1, mSexLayout_2, mSexLayout_3;
    private ConstraintLayout mFirstLayout, mSecondLayout, mThirdLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.createView(R.layout.fragment_zone_choice, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();

        if (getArguments() != null) {
            mParams = getArguments().getString("params");
        }

        mLRecyclerView = rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new IndexVoiceAdapter(getActivity(), this);

        // Turning off change animations stops RecyclerView from cross-fading a row whenever it is
        // rebound.
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        mItemAnimator.setSupportsChangeAnimations(false);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setHasFixedSize(true);

        // Every row gets a right offset of padding and a bottom offset of twice that, e.g. 6 px
        // and 12 px if dip2px(2) returns 6.
        mLRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            int padding = ScreenUtil.dip2px(2);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0, 0, padding, padding * 2);
            }
        });

        // Inflating against the content view with attachToRoot false gives the footer layout
        // params without attaching it; the wrapper adapter attaches it below the rows.
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recyclerview_footer_loading2, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
        mLl_recyclerview_anim = footerView.findViewById(R.id.ll_loading_view);
        loading_progress = footerView.findViewById(com.chad.library.R.id.loading_progress);
        loading_text = footerView.findViewById(com.chad.library.R.id.loading_text);
        tv_loading_end = footerView.findViewById(R.id.tv_loading_end);
        mLRecyclerViewAdapter.addFooterView(footerView);

        // The header must be bound by setHeadView here, before any reply arrives, because
        // setHeadData writes to the fields that setHeadView fills.
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_voice_head, (ViewGroup) rootView, false);
        mLRecyclerViewAdapter.addHeaderView(headView);
        setHeadView(headView);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        // isPrepared is set before the lazyLoad call, otherwise that call would return without
        // loading.
        isPrepared = true;
        lazyLoad();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Sizes the three header slots and caches every header view that setHeadData later fills and
     * hides.
     */
    private void setHeadView(View view) {
        if (view == null) {
            return;
        }

        //三个圈子布局的宽高
        int w = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(27)) / 3 * 2;
        int w2 = (w - ScreenUtil.dip2px(3)) / 2;

        mFirstLayout = view.findViewById(R.id.head_first);
        mSecondLayout = view.findViewById(R.id.head_second);
        mThirdLayout = view.findViewById(R.id.head_third);

        ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) mFirstLayout.getLayoutParams();
        layoutParams1.width = w;
        layoutParams1.height = w;
        ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) mSecondLayout.getLayoutParams();
        layoutParams2.width = w2;
        layoutParams2.height = w2;
        ConstraintLayout.LayoutParams layoutParams3 = (ConstraintLayout.LayoutParams) mThirdLayout.getLayoutParams();
        layoutParams3.width = w2;
        layoutParams3.height = w2;

        mAvatar_1 = view.findViewById(R.id.iv_item_live_avatar);
        mAvatar_2 = view.findViewById(R.id.iv_item_live_avatar2);
        mAvatar_3 = view.findViewById(R.id.iv_item_live_avatar3);
        mLevel_1 = view.findViewById(R.id.item_live_level);
        mLevel_2 = view.findViewById(R.id.item_live_level2);
        mLevel_3 = view.findViewById(R.id.item_live_level3);
        mNickName_1 = view.findViewById(R.id.tv_item_live_nick);
        mNickName_2 = view.findViewById(R.id.tv_item_live_nick2);
        mNickName_3 = view.findViewById(R.id.tv_item_live_nick3);
        mCount_1 = view.findViewById(R.id.tv_item_live_view_count);
        mCount_2 = view.findViewById(R.id.tv_item_live_view_count2);
        mCount_3 = view.findViewById(R.id.tv_item_live_view_count3);
        mAnima_1 = view.findViewById(R.id.image_anim);
        mAnima_2 = view.findViewById(R.id.image_anim2);
        mAnima_3 = view.findViewById(R.id.image_anim3);

        mSexLayout_1 = view.findViewById(R.id.linear_sex);
        mSexLayout_2 = view.findViewById(R.id.linear_sex2);
        mSexLayout_3 = view.findViewById(R.id.linear_sex3);
        mSex_1 = view.findViewById(R.id.image_sex);
        mSex_2 = view.findViewById(R.id.image_sex2);
        mSex_3 = view.findViewById(R.id.image_sex3);
        mAge_1 = view.findViewById(R.id.text_age);
        mAge_2 = view.findViewById(R.id.text_age2);
        mAge_3 = view.findViewById(R.id.text_age3);

        mZoneLayout_1 = view.findViewById(R.id.zone_layout);
        mZoneLayout_2 = view.findViewById(R.id.zone_layout2);
        mZoneLayout_3 = view.findViewById(R.id.zone_layout3);
        mZone_1 = view.findViewById(R.id.tv_zone);
        mZone_2 = view.findViewById(R.id.tv_zone2);
        mZone_3 = view.findViewById(R.id.tv_zone3);
    }

    /**
     * Requests the current page and, on reply, fills the header (page one) or appends rows (later
     * pages), updating the footer and the no-network view.
     */
    public void initData() {
        if (TextUtils.isEmpty(mParams)) {
            return;
        }
        // Page one uses the full-screen loading view; later pages show the footer spinner and hide
        // the end label instead.
        if (page == 1) {
            showLoadingView();
        } else {
            mLl_recyclerview_anim.setVisibility(View.VISIBLE);
            loading_progress.setVisibility(View.VISIBLE);
            loading_text.setVisibility(View.VISIBLE);
            tv_loading_end.setVisibility(View.GONE);
        }

        // Captured so the callbacks can detect that page has moved on, through a refresh or
        // another load-more, since this request was sent.
        final int requestPage = page;
        // With params "a=1" and page 2 this gives "voice_room_list&a=1&page=2" before
        // ApiUtils.getApiUserInfo rewrites it.
        String url = "voice_room_list&" + mParams + "&page=" + page;
        // Coordinates are appended when either one is positive, latitude as x and longitude as y.
        if (LocHelper.LATITUDE > 0 || LocHelper.LONGITUDE > 0) {
            url = url + "&x=" + LocHelper.LATITUDE + "&y=" + LocHelper.LONGITUDE;
        }
        url = ApiUtils.getApiUserInfo(url);
        JsonObjectRequest indexNewRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply for a page that is no longer current is ignored entirely, so it
                        // cannot clear or append to newer content.
                        if (requestPage != page) {
                            return;
                        }
                        // Any exception while parsing or binding is printed and skips the
                        // remaining steps here, but refreshComplete below the catch still runs.
                        try {
                            User user = JSON.parseObject(response.toString(), User.class);
                            // A page-one reply replaces everything: rows and header rooms are
                            // cleared before the new data goes in.
                            if (page == 1) {
                                adapter.clear();
                                mListHead.clear();
                            }
                            ArrayList<VoiceRoom> list = new ArrayList<>();
                            if (user != null && user.getVoice_room_list() != null && user.getVoice_room_list().size() != 0) {
                                list = user.getVoice_room_list();

                                {//整页请求
                                    // setHeadData must read the list before the first three
                                    // entries are removed below; list1 and list are the same
                                    // object, so afterwards list.size() counts only the rows left
                                    // for the adapter.
                                    if (page == 1) {
                                        mListHead.addAll(user.getVoice_room_list());
                                        setHeadData(user.getVoice_room_list());

                                        ArrayList<VoiceRoom> list1 = user.getVoice_room_list();
                                        // With 5 rooms, 3 go to the header and 2 become rows; with
                                        // 1 to 3 rooms all go to the header and the adapter stays
                                        // empty.
                                        if (list1.size() > 3) {
                                            for (int i = 0; i < 3; i++) {
                                                list1.remove(list1.get(0));
                                            }
                                            adapter.addAll(list1);
                                        }
                                    } else {
                                        adapter.addAll(user.getVoice_room_list());
                                    }
                                }
                            } else {
                                // An empty later page lowers page again, so the next load-more
                                // asks for the same page number.
                                if (page != 1) {
                                    page--;
                                }
                            }
                            // Passes whether anything is loaded, header included, and a retry
                            // listener that reruns initData for the current page.
                            showNewNoNetWorkView(mListHead.size() > 0 || adapter.getItemCount() > 0, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    initData();
                                }
                            });

                            // The end label shows only when this reply added no rows while rows
                            // already exist, e.g. an empty page 3 after two full pages.
                            if (list.size() == 0 && adapter.getItemCount() > 0) {//没有更多
                                mLl_recyclerview_anim.setVisibility(View.VISIBLE);
                                loading_progress.setVisibility(View.GONE);
                                loading_text.setVisibility(View.GONE);
                                tv_loading_end.setVisibility(View.VISIBLE);
                            } else {
                                mLl_recyclerview_anim.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mLRecyclerView.refreshComplete();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stale failures are dropped for the same reason as stale replies.
                if (requestPage != page) {
                    return;
                }
                mLRecyclerView.refreshComplete();
                mLl_recyclerview_anim.setVisibility(View.GONE);
                // Undoes the increment from onLoadMore, so a retry asks for the same page.
                if (page != 1) {
                    page--;
                }
                // As on the success path, header rooms count as loaded content too.
                showNewNoNetWorkView(mListHead.size() > 0 || adapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initData();
                    }
                });
            }
        });
        // Each attempt times out after 5000 ms, with up to 3 retries at Volley's default backoff
        // multiplier.
        indexNewRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(indexNewRequest);
    }

    /**
     * Fills up to three header slots from the first three entries of list; an empty or null list
     * hides all three.
     */
    private void setHeadData(ArrayList<VoiceRoom> list) {
        if (list == null || list.isEmpty()) {
            mFirstLayout.setVisibility(View.GONE);
            mSecondLayout.setVisibility(View.GONE);
            mThirdLayout.setVisibility(View.GONE);
            return;
        }
        //圈子第一个
        mFirstLayout.setVisibility(View.VISIBLE);
        mSecondLayout.setVisibility(View.GONE);
        mThirdLayout.setVisibility(View.GONE);
        final VoiceRoom firstRoom = list.get(0);
        if (firstRoom != null) {
            OtherUtils.glideLoadRadiusImage(firstRoom.getAvatar(), mAvatar_1, getActivity(), 6,
                    true, false, true,
                    false);
            // The level is clamped to the last drawable: with 10 entries, level 15 uses index 9.
            int res = ImageRes.imageLiveLevelRes[Math.min(firstRoom.getLive_level(), ImageRes.imageLiveLevelRes.length - 1)];
            mLevel_1.setImageResource(res);
            mNickName_1.setText(firstRoom.getRoom_title());
            if (!TextUtils.isEmpty(firstRoom.getOnline_count())) {
                // Long.parseLong throws on a non-numeric count; that exception reaches the catch
                // in onResponse.
                String count = OtherUtils.formatWNum(Long.parseLong(firstRoom.getOnline_count()));
                mCount_1.setText(count);
                mCount_1.setVisibility(View.VISIBLE);
            } else {
                mCount_1.setVisibility(View.GONE);
            }
            OtherUtils.setLoactionWeb(mAnima_1, R.drawable.online);
            // Gender 2 selects the nv drawables; any other value, 0 included, selects the nan
            // ones.
            if (firstRoom.getGender() == 2) {
                mSexLayout_1.setBackgroundResource(R.drawable.nv_bg);
                mSex_1.setBackgroundResource(R.drawable.nv);
            } else {
                mSexLayout_1.setBackgroundResource(R.drawable.nan_bg);
                mSex_1.setBackgroundResource(R.drawable.nan);
            }
            mAge_1.setText(String.valueOf(firstRoom.getAge()));
            if (firstRoom.getVoice_zone_info() != null) {
                if (!TextUtils.isEmpty(firstRoom.getVoice_zone_info().getZone_name())) {
                    mZoneLayout_1.setVisibility(View.VISIBLE);
                    // The zone background colour is picked at random from ImageRes.indexZoneColor
                    // on every bind, so it can change on refresh.
                    mZoneLayout_1.setBackgroundResource(ImageRes.indexZoneColor[new Random().nextInt(ImageRes.indexZoneColor.length)]);
                    mZone_1.setText(firstRoom.getVoice_zone_info().getZone_name());
                } else {
                    mZoneLayout_1.setVisibility(View.GONE);
                }
            } else {
                mZoneLayout_1.setVisibility(View.GONE);
            }

            // The cover and enter cover are set on RoomController before startVoiceRoom is called,
            // then the parent dialog is closed.
            mAvatar_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RoomController.getInstance().setRoom_cover(firstRoom.getRoom_cover());
                    RoomController.getInstance().setRoom_enter_cover(firstRoom.getRoom_enter_cover());
                    RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(getContext()), String.valueOf(firstRoom.getUid()));
                    VoiceRoomZoneChoiceFragment.this.dismiss();
                }
            });
        }
        //圈子第二个
        if (list.size() > 1) {
            final VoiceRoom roomInfo1 = list.get(1);
            if (roomInfo1 != null) {
                mSecondLayout.setVisibility(View.VISIBLE);
                OtherUtils.glideLoadRadiusImage(roomInfo1.getAvatar(), mAvatar_2, getActivity(), 6,
                        false, true, false,
                        true);
                int res = ImageRes.imageLiveLevelRes[Math.min(roomInfo1.getLive_level(), ImageRes.imageLiveLevelRes.length - 1)];
                mLevel_2.setImageResource(res);
                mNickName_2.setText(roomInfo1.getRoom_title());
                if (!TextUtils.isEmpty(roomInfo1.getOnline_count())) {
                    String count = OtherUtils.formatWNum(Long.parseLong(roomInfo1.getOnline_count()));
                    mCount_2.setText(count);
                    mCount_2.setVisibility(View.VISIBLE);
                } else {
                    mCount_2.setVisibility(View.GONE);
                }
                OtherUtils.setLoactionWeb(mAnima_2, R.drawable.online);

                if (roomInfo1.getGender() == 2) {
                    mSexLayout_2.setBackgroundResource(R.drawable.nv_bg);
                    mSex_2.setBackgroundResource(R.drawable.nv);
                } else {
                    mSexLayout_2.setBackgroundResource(R.drawable.nan_bg);
                    mSex_2.setBackgroundResource(R.drawable.nan);
                }
                mAge_2.setText(String.valueOf(roomInfo1.getAge()));
                if (roomInfo1.getVoice_zone_info() != null) {
                    if (!TextUtils.isEmpty(roomInfo1.getVoice_zone_info().getZone_name())) {
                        mZoneLayout_2.setVisibility(View.VISIBLE);
                        mZoneLayout_2.setBackgroundResource(ImageRes.indexZoneColor[new Random().nextInt(ImageRes.indexZoneColor.length)]);
                        mZone_2.setText(roomInfo1.getVoice_zone_info().getZone_name());
                    } else {
                        mZoneLayout_2.setVisibility(View.GONE);
                    }
                } else {
                    mZoneLayout_2.setVisibility(View.GONE);
                }

                mAvatar_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RoomController.getInstance().setRoom_cover(roomInfo1.getRoom_cover());
                        RoomController.getInstance().setRoom_enter_cover(roomInfo1.getRoom_enter_cover());
                        RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(getContext()), String.valueOf(roomInfo1.getUid()));
                        VoiceRoomZoneChoiceFragment.this.dismiss();
                    }
                });
            }
        }
        //圈子第三个
        if (list.size() > 2) {
            final VoiceRoom roomInfo2 = list.get(2);
            if (roomInfo2 != null) {
                mThirdLayout.setVisibility(View.VISIBLE);
                OtherUtils.glideLoadRadiusImage(roomInfo2.getAvatar(), mAvatar_3, getActivity(), 6,
                        false, true, false,
                        true);
                int res = ImageRes.imageLiveLevelRes[Math.min(roomInfo2.getLive_level(), ImageRes.imageLiveLevelRes.length - 1)];
                mLevel_3.setImageResource(res);
                mNickName_3.setText(roomInfo2.getRoom_title());
                if (!TextUtils.isEmpty(roomInfo2.getOnline_count())) {
                    String count = OtherUtils.formatWNum(Long.parseLong(roomInfo2.getOnline_count()));
                    mCount_3.setText(count);
                    mCount_3.setVisibility(View.VISIBLE);
                } else {
                    mCount_3.setVisibility(View.GONE);
                }
                OtherUtils.setLoactionWeb(mAnima_3, R.drawable.online);

                if (roomInfo2.getGender() == 2) {
                    mSexLayout_3.setBackgroundResource(R.drawable.nv_bg);
                    mSex_3.setBackgroundResource(R.drawable.nv);
                } else {
                    mSexLayout_3.setBackgroundResource(R.drawable.nan_bg);
                    mSex_3.setBackgroundResource(R.drawable.nan);
                }
                mAge_3.setText(String.valueOf(roomInfo2.getAge()));
                if (roomInfo2.getVoice_zone_info() != null) {
                    if (!TextUtils.isEmpty(roomInfo2.getVoice_zone_info().getZone_name())) {
                        mZoneLayout_3.setVisibility(View.VISIBLE);
                        mZoneLayout_3.setBackgroundResource(ImageRes.indexZoneColor[new Random().nextInt(ImageRes.indexZoneColor.length)]);
                        mZone_3.setText(roomInfo2.getVoice_zone_info().getZone_name());
                    } else {
                        mZoneLayout_3.setVisibility(View.GONE);
                    }
                } else {
                    mZoneLayout_3.setVisibility(View.GONE);
                }

                mAvatar_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RoomController.getInstance().setRoom_cover(roomInfo2.getRoom_cover());
                        RoomController.getInstance().setRoom_enter_cover(roomInfo2.getRoom_enter_cover());
                        RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(getContext()), String.valueOf(roomInfo2.getUid()));
                        VoiceRoomZoneChoiceFragment.this.dismiss();
                    }
                });
            }
        }

    }

    /**
     * Closes the enclosing VoiceRoomZoneChoiceDialog; hosted under any other parent, it does
     * nothing.
     */
    public void dismiss() {
        if (getParentFragment() instanceof VoiceRoomZoneChoiceDialog) {
            ((VoiceRoomZoneChoiceDialog) getParentFragment()).dismiss();
        }
    }

    @Override
    public void onLoadMore() {
        // page is advanced before the request, and the reply handlers lower it again if that page
        // comes back empty or fails.
        page += 1;
        initData();
    }

    @Override
    public void onRefresh() {
        // Resetting to page one makes the reply clear the rows and rebuild the header.
        page = 1;
        initData();
    }

    @Override
    protected void lazyLoad() {
        // isVisible comes from the base class; both flags must hold, and initView calls this
        // itself once isPrepared is true.
        if (!isVisible || !isPrepared) {
            return;
        }
        initData();
    }

    @Override
    public void needScrollTop() {
        // The null check covers calls that arrive before initView has assigned the list.
        if (mLRecyclerView != null) {
            mLRecyclerView.smoothScrollToPosition(0);
        }
    }
}
