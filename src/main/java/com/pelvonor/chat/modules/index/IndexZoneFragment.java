/*
 * Shows a horizontal strip of zone tabs above a ViewPager that holds one IndexZoneItemFragment per
 * zone, with both built from the "zone_config" API response. initView wires up the views, marks
 * the fragment prepared and calls lazyLoad, which starts the fetch only once the fragment is also
 * visible. A successful response stores the menu, applies the server's first selected index to
 * both the tab adapter and the pager, then builds the pages. After that, tab taps move the pager
 * through onZoneClick, and page swipes move the tab highlight, so mSelectedZone is the state the
 * two views share.
 */
package com.pelvonor.chat.modules.index;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.HorizontalRecyclerview;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.IndexZoneBean;
import com.pelvonor.chat.model.ZoneMenu;
import com.pelvonor.chat.modules.index.adapter.IndexFragmentStatePagerAdapter;
import com.pelvonor.chat.modules.index.adapter.IndexZoneAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IndexZoneFragment extends BaseLazyFragment implements IndexZoneAdapter.IndexZoneClick {

    private HorizontalRecyclerview mZoneRecyclerView;
    private IndexZoneAdapter mZoneAdapter;
    private List<ZoneMenu> mList;
    private ViewPager mViewPager;
    /**
     * Index of the highlighted zone, used both as the tab adapter index and as the pager item. The
     * response sets it first, then each page selection updates it.
     */
    private int mSelectedZone = 0;
    /**
     * Set only at the end of initView, so that lazyLoad cannot start a request whose callbacks
     * would touch views that are still null.
     */
    private boolean isPrepared = false;
    /**
     * True while a request is in flight. Both the success and error listeners clear it, so a retry
     * can start a new request.
     */
    private boolean isLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(R.layout.zone_list_fragment, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        mViewPager = rootView.findViewById(R.id.index_viewpager);
        mZoneRecyclerView = rootView.findViewById(R.id.dialog_recyclerview);
        LinearLayoutManager hLayoutManager = new LinearLayoutManager(getActivity());
        hLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mZoneRecyclerView.setLayoutManager(hLayoutManager);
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
                // Each tab gets an 8dp right gap except the last, which gets 1px. With 3 tabs,
                // positions 0 and 1 get the padding and position 2 gets 1.
                if ((parent.getChildAdapterPosition(view)) == (parent.getAdapter().getItemCount() - 1)) {
                    outRect.set(0, 0, 1, 0);
                } else {
                    outRect.set(0, 0, padding, 0);
                }
            }
        });

        isPrepared = true;
        lazyLoad();
    }

    public void initZoneData() {
        // A fetch starts only when no zones are loaded and none is pending. Once a non-empty menu
        // arrives, later calls do nothing, so the data is loaded once per fragment instance.
        if ((mList == null || mList.isEmpty()) && !isLoading) {
            isLoading = true;
            String url = ApiUtils.getApiUserInfo("zone_config");
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            isLoading = false;
                            try {

                                IndexZoneBean indexZone = JSON.parseObject(jsonObject.toString(), IndexZoneBean.class);

                                // The menu is used only if every link in the chain is non-null and
                                // the list is non-empty. Otherwise the adapter keeps what it had
                                // and no pages are built.
                                if (indexZone != null && indexZone.getZone_config() != null && indexZone.getZone_config().getMenu() != null && indexZone.getZone_config().getMenu().size() != 0) {
                                    List<ZoneMenu> dataList = indexZone.getZone_config().getMenu();
                                    mList = dataList;
                                    mSelectedZone = indexZone.getZone_config().getFirst();//获取当前选中的
                                    // The index is set before addAll, so the first bind of the new
                                    // tabs can already use the selected position.
                                    mZoneAdapter.setIndex(mSelectedZone);
                                    mZoneAdapter.addAll(indexZone.getZone_config().getMenu());
                                    initPager();
                                }
                                // The strip is hidden when the response gave no tabs and none were
                                // loaded before.
                                mZoneRecyclerView.setVisibility(mZoneAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);

                                // The call receives whether any tabs exist and a retry handler
                                // that calls initZoneData again. That retry can proceed because
                                // isLoading was cleared at the top of this callback.
                                showNewNoNetWorkView(mZoneAdapter.getItemCount() > 0, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        initZoneData();
                                    }
                                });
                            } catch (Exception e) {
                                // A parse failure is logged and the no-network view offers a
                                // retry.
                                e.printStackTrace();
                                showNewNoNetWorkView(mZoneAdapter.getItemCount() > 0, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        initZoneData();
                                    }
                                });
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Clearing the flag here lets the retry handler below start a new request
                    // after a network failure.
                    isLoading = false;
                    showNewNoNetWorkView(mZoneAdapter.getItemCount() > 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            initZoneData();
                        }
                    });
                }
            });
            // Each attempt waits 5000 ms, and Volley retries up to 3 more times with the default
            // backoff multiplier before calling the error listener.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
        }
    }

    /**
     * Builds one page per menu entry, in menu order, so pager position i matches tab position i.
     * Each page gets that entry's params string under the "params" key. The child fragment manager
     * nests the pages inside this fragment.
     */
    private void initPager() {
        IndexFragmentStatePagerAdapter fAdapter = new IndexFragmentStatePagerAdapter(getChildFragmentManager());
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        for (ZoneMenu item : mList) {
            Fragment fragment = new IndexZoneItemFragment();
            Bundle bundle = new Bundle();
            bundle.putString("params", item.getParams());
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }
        fAdapter.setFragments(fragmentList);
        mViewPager.setAdapter(fAdapter);
        // The current item is set before the listener is added, so onPageSelected does not fire
        // for this initial selection. The highlight for it comes from the setIndex call in the
        // response instead.
        mViewPager.setCurrentItem(mSelectedZone);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }


            @Override
            public void onPageSelected(int position) {
                mSelectedZone = position;//获取当前选中的
                // Scrolls the strip so the tab for the new page is on screen, then redraws every
                // tab so the highlight moves.
                mZoneRecyclerView.scrollToPosition(position);
                mZoneAdapter.setIndex(mSelectedZone);
                mZoneAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void lazyLoad() {
        // The method is called from initView and, through the base class, on visibility changes.
        // The request starts only once both conditions hold, whichever comes last.
        if (isVisible && isPrepared) {
            initZoneData();
        }
    }

    @Override
    public void onZoneClick(int position) {
        // The guard covers taps before initView has run.
        if (mViewPager != null) {
            mViewPager.setCurrentItem(position);
        }

    }

    /**
     * Left empty: zone data reloads only through lazyLoad and the retry handlers.
     */
    @Override
    public void onFragmentRefresh() {

    }


}
