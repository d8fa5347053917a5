/*
 * Hosts the voice-room tab: a horizontal zone menu loaded from the voice_zone_config API, and one
 * child IndexVoiceItemFragment showing the selected zone. After initView marks the fragment
 * prepared, lazyLoad calls initZoneData once the fragment is visible. A successful reply fills
 * mList and the zone adapter, then initFragment adds the child with that zone's params. Later taps
 * reach onZoneClick, which passes new params to the same child instead of replacing it. A header
 * button opens or resumes a voice room through RoomController.
 */
package com.pelvonor.chat.modules.index;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.HorizontalRecyclerview;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.IndexVoiceZoneBean;
import com.pelvonor.chat.model.ZoneMenu;
import com.pelvonor.chat.modules.index.adapter.IndexFragmentStatePagerAdapter;
import com.pelvonor.chat.modules.index.adapter.IndexZoneAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 语音房
 */

public class IndexVoiceFragment extends BaseLazyFragment implements IndexZoneAdapter.IndexZoneClick {
    private ViewPager mViewPager;
    private HorizontalRecyclerview mZoneRecyclerView;
    private IndexZoneAdapter mZoneAdapter;
    /**
     * Index of the highlighted zone. It starts from the server's "first" value and then follows
     * zone taps or pager changes.
     */
    private int mSelectedZone = 0;
    private boolean isPrepared = false;
    /**
     * Zone menu from the server. Once it is non-empty, initZoneData stops fetching.
     */
    private List<ZoneMenu> mList;
    private IndexVoiceItemFragment mIndexVoiceItemFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(R.layout.fragment_voice, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        mViewPager = (ViewPager) rootView.findViewById(R.id.index_viewpager);
        mZoneRecyclerView = (HorizontalRecyclerview) rootView.findViewById(R.id.dialog_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mZoneRecyclerView.setLayoutManager(linearLayoutManager);
        mZoneAdapter = new IndexZoneAdapter(getActivity());
        mZoneAdapter.setOnIndexZoneClickListener(this);
        mZoneRecyclerView.setAdapter(mZoneAdapter);
        ((SimpleItemAnimator) mZoneRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mZoneRecyclerView.setHasFixedSize(true);

        mZoneRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            int padding = ScreenUtil.dip2px(8);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The last item gets 1px on its right and every other item gets 8dp, so the gaps
                // fall only between zones.
                if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                    outRect.set(0, 0, 1, 0);
                } else {
                    outRect.set(0, 0, padding, 0);
                }
            }
        });
        isPrepared = true;

        rootView.findViewById(R.id.head_mine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RoomController.getInstance().isNeedFloat()) {
                    RoomManager roomManager = RoomController.getInstance().getRoomManager();
                    // When a room is floating and it is the user's own room, whose id equals the
                    // user id as text (user 1234 and room "1234"), that room is brought back from
                    // the float. In every other case startVoiceRoom is called.
                    if (roomManager != null && TextUtils.equals(roomManager.getRoomId(), String.valueOf(PreferenceManager.getInstance().getUserId()))) {
                        RoomController.getInstance().startActivityFromFloat(getActivity());
                    } else {
                        RoomController.getInstance().startVoiceRoom(getActivity());
                    }
                } else {
                    RoomController.getInstance().startVoiceRoom(getActivity());
                }
            }
        });
        lazyLoad();
    }

    public void initZoneData() {
        if (mList != null && !mList.isEmpty()) return;
        String req = ApiUtils.getApiUserInfo("voice_zone_config");
        JsonObjectRequest request = new JsonObjectRequest(req, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Checked again when the reply arrives because several requests may be in flight,
                // for example after retry clicks, and only the first non-empty menu should be
                // used.
                if (mList != null && !mList.isEmpty()) return;
                try {
                    IndexVoiceZoneBean bean = JSON.parseObject(response.toString(), IndexVoiceZoneBean.class);
                    if (bean != null) {
                        if (bean.getVoice_zone_config() != null && bean.getVoice_zone_config().getMenu() != null && bean.getVoice_zone_config().getMenu().size() != 0) {
                            mList = bean.getVoice_zone_config().getMenu();
                            mSelectedZone = bean.getVoice_zone_config().getFirst();
                            // The index is set before the items are added so that the first bind
                            // already highlights it.
                            mZoneAdapter.setIndex(mSelectedZone);
                            mZoneAdapter.addAll(bean.getVoice_zone_config().getMenu());
                            // Runs only after a non-empty menu; together with the mList guards
                            // this adds the child fragment once.
                            initFragment();
                        }
                    }

                    // The zone bar is hidden while it has no items.
                    mZoneRecyclerView.setVisibility(mZoneAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
                    showNewNoNetWorkView(mZoneAdapter.getItemCount() > 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initZoneData();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    showNewNoNetWorkView(mZoneAdapter.getItemCount() > 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initZoneData();
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure leaves mList untouched, so the retry click can fetch again.
                showNewNoNetWorkView(mZoneAdapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initZoneData();
                    }
                });
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void initFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        mIndexVoiceItemFragment = new IndexVoiceItemFragment();
        if (mList != null && !mList.isEmpty()) {
            Bundle bundle = new Bundle();
            // An out-of-range first index falls back to zone 0. For example, first = 5 with three
            // menus sends zone 0's params.
            bundle.putString("params", mList.get(mSelectedZone >= 0 && mSelectedZone < mList.size() ? mSelectedZone : 0).getParams());
            mIndexVoiceItemFragment.setArguments(bundle);
        }
        transaction.add(R.id.fragment_container, mIndexVoiceItemFragment);
        // Allowing state loss lets the commit run from a network callback even after the activity
        // has saved its state, where a plain commit would throw.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Builds one item fragment per zone for the pager, opens it at mSelectedZone, and keeps the
     * zone bar's highlight and scroll in step with the page shown. It needs mList to be loaded
     * first.
     */
    private void initPager() {
        IndexFragmentStatePagerAdapter mAdapter = new IndexFragmentStatePagerAdapter(getChildFragmentManager());
        ArrayList<Fragment> fragmentArrayList = new ArrayList<>();
        for (ZoneMenu item : mList) {
            IndexVoiceItemFragment itemFragment = new IndexVoiceItemFragment();
            Bundle bundle = new Bundle();
            bundle.putString("params", item.getParams());
            itemFragment.setArguments(bundle);
            fragmentArrayList.add(itemFragment);
        }
        mAdapter.setFragments(fragmentArrayList);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mSelectedZone);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mSelectedZone = position;
                mZoneRecyclerView.scrollToPosition(mSelectedZone);
                mZoneAdapter.setIndex(mSelectedZone);
                mZoneAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Refresh requests are ignored here, so the zone data is only ever fetched through lazyLoad or
     * a retry click.
     */
    @Override
    public void onFragmentRefresh() {

    }

    @Override
    protected void lazyLoad() {
        if (!(isVisible && isPrepared)) {
            return;
        }
        initZoneData();
    }

    @Override
    public void onZoneClick(int position) {
        // Acts only when the child is attached and the position lies within mList. The child is
        // reused through setNewData rather than replaced in a new transaction.
        if (mIndexVoiceItemFragment != null && mIndexVoiceItemFragment.isAdded()) {
            if (mList != null && mList.size() > position) {
                mIndexVoiceItemFragment.setNewData(mList.get(position).getParams());
                mSelectedZone = position;
                mZoneRecyclerView.scrollToPosition(position);
                mZoneAdapter.setIndex(mSelectedZone);
                mZoneAdapter.notifyDataSetChanged();
            }
        }
    }
}
