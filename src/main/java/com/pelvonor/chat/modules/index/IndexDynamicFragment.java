/*
 * Shows a horizontal strip of zones above one child list fragment. Once the fragment is visible
 * and its views exist, initZoneData fetches the zone menu once, fills the adapter, marks the zone
 * chosen by the server and adds an IndexDynamicItemFragment built with that zone's params. Tapping
 * a zone passes its params to that same child rather than replacing it. Every failure path shows a
 * no-network view whose click retries the fetch.
 */
package com.pelvonor.chat.modules.index;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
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
import com.pelvonor.chat.model.IndexDynamicZoneBean;
import com.pelvonor.chat.model.ZoneMenu;
import com.pelvonor.chat.modules.index.adapter.IndexZoneAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 官方和动态
 */
public class IndexDynamicFragment extends BaseLazyFragment implements IndexZoneAdapter.IndexZoneClick {

    private IndexZoneAdapter mZoneAdapter;
    /**
     * Menu from the server. Once it is non-empty it blocks any further fetch, and it supplies the
     * params passed to the child.
     */
    private List<ZoneMenu> mList;
    private HorizontalRecyclerview mZoneRecyclerView;
    /**
     * Position of the highlighted zone; the server value is range-checked only when the child is
     * created.
     */
    private int mSelectedZone = 0;

    private IndexDynamicItemFragment mIndexDynamicItemFragment;

    /**
     * 是否加载完这个fragment
     */
    private boolean isPrepared;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(R.layout.fragment_dynamic, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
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
            // An 8 dp gap, converted to pixels once per decoration.
            int padding = ScreenUtil.dip2px(8);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every zone but the last gets the gap on its right edge; the last one gets just 1
                // px.
                if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                    outRect.set(0, 0, 1, 0);
                } else {
                    outRect.set(0, 0, padding, 0);
                }
            }
        });

        // Set before lazyLoad so that its check can pass; the fetch still runs only when the base
        // class has marked the fragment visible.
        isPrepared = true;
        lazyLoad();
    }

    public void initZoneData() {
        // An already loaded menu ends the call, so repeated lazyLoad calls and retry clicks send
        // no new request.
        if (mList != null && !mList.isEmpty()) {
            return;
        }
        String zoneConfigApi = ApiUtils.getApiUserInfo("dynamic_zone_config");
        JsonObjectRequest request = new JsonObjectRequest(zoneConfigApi, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Checked again on response because several requests may be in flight, for example
                // a retry click and a lazyLoad; only the first useful answer fills the list.
                if (mList != null && !mList.isEmpty()) return;
                try {
                    IndexDynamicZoneBean bean = JSON.parseObject(response.toString(), IndexDynamicZoneBean.class);
                    // A missing or empty menu leaves mList unset, so the next call fetches again.
                    if (bean != null && bean.getDynamic_zone_config() != null && bean.getDynamic_zone_config().getMenu() != null && bean.getDynamic_zone_config().getMenu().size() != 0) {
                        mList = bean.getDynamic_zone_config().getMenu();
                        // The server picks the highlighted zone. The child fragment is created
                        // with the params of that zone.
                        mSelectedZone = bean.getDynamic_zone_config().getFirst();
                        mZoneAdapter.setIndex(mSelectedZone);
                        mZoneAdapter.addAll(bean.getDynamic_zone_config().getMenu());
                        initFragment();
                    }
                    // Runs even when the menu was empty: the strip then hides and the no-network
                    // view appears with a retry.
                    mZoneRecyclerView.setVisibility(mZoneAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
                    showNewNoNetWorkView(mZoneAdapter.getItemCount() > 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            initZoneData();
                        }
                    });

                } catch (Exception e) {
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
                showNewNoNetWorkView(mZoneAdapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initZoneData();
                    }
                });
            }
        });
        // Each try waits up to 5000 ms, and Volley retries up to 3 more times, growing the timeout
        // by the default backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void initFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        mIndexDynamicItemFragment = new IndexDynamicItemFragment();
        if (mList != null && !mList.isEmpty()) {
            Bundle bundle = new Bundle();
            // An out-of-range server index falls back to the first zone. For example, with 3 zones
            // and a server index of 5, zone 0's params are sent.
            bundle.putString("params", mList.get(mSelectedZone >= 0 && mSelectedZone < mList.size() ? mSelectedZone : 0).getParams());
            mIndexDynamicItemFragment.setArguments(bundle);
        }
        transaction.add(R.id.fragment_container, mIndexDynamicItemFragment);
        // This runs from a network callback that can arrive after the state is saved. A plain
        // commit would throw there; this one drops the change from saved state instead.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void lazyLoad() {
        if (isVisible && isPrepared) {
            initZoneData();
        }
    }

    @Override
    public void onZoneClick(int position) {
        // Ignored until the child is attached and the tapped position exists in the menu.
        if (mIndexDynamicItemFragment != null && mIndexDynamicItemFragment.isAdded() && mList != null && mList.size() > position) {
            mIndexDynamicItemFragment.setNewData(mList.get(position).getParams());
            mSelectedZone = position;
            mZoneRecyclerView.scrollToPosition(position);
            mZoneAdapter.setIndex(mSelectedZone);
            // A full refresh redraws every item, so the old highlight clears and the new one
            // shows.
            mZoneAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFragmentRefresh() {

    }

}
