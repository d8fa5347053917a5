/*
 * Lists the user's saved delivery addresses in a pull-to-refresh list, and lets each row open an
 * editor or delete its entry after a confirmation. initData fetches one page and feeds
 * AddressAdapter, clearing it first when page is 1, and shows an empty-state view when no rows
 * remain. Refresh, lazy loading, a successful delete and a successful editor result all lead back
 * to initData. The latest parsed response is kept in addressData, which edit and cancel index into
 * by row position.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.AddressData;
import com.pelvonor.chat.modules.me.AddAddressActivity;
import com.pelvonor.chat.modules.me.adapter.AddressAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.io.Serializable;

import org.json.JSONObject;

public class AddressFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener, AddressAdapter.ClickListen {
    private LinearLayout ll_loading_view;
    private AddressAdapter adapter;
    /**
     * The page that initData requests. 1 means a full reload that clears the adapter, and the
     * value steps back by one when a later page comes back empty or fails.
     */
    private int page = 1;
    /**
     * The most recent parsed response. It is null until the first successful load, so edit and
     * cancel depend on a load having completed.
     */
    private AddressData addressData;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(R.layout.fragment_address, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = rootView.findViewById(R.id.lrv_list);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The address adapter is wrapped in an LRecyclerViewAdapter, which carries the footer and
        // works with the refresh and load-more callbacks.
        adapter = new AddressAdapter(getActivity());

        adapter.setmClickListen(this);
        LRecyclerViewAdapter mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        ((SimpleItemAnimator) mLRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);
        View footerView = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        mLRecyclerViewAdapter.addFooterView(footerView);
        ll_loading_view = footerView.findViewById(R.id.ll_loading_view);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The footer's loading row gets a 49dp bottom margin, converted to pixels for the current
        // screen density.
        layoutParams.setMargins(0, 0, 0, OtherUtils.dpToPx(49));
        ll_loading_view.setLayoutParams(layoutParams);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);

        // The first load starts as soon as the views exist, separately from lazyLoad.
        initData();
    }

    @Override
    public void onLoadMore() {

    }

    private void initData() {
        // The footer spinner is shown only when loading a page after the first.
        if (page != 1) {
            ll_loading_view.setVisibility(View.VISIBLE);
        }
        String url = ApiUtils.getAddressList("&page=" + page);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // When showErrorCode returns true the list is left unchanged, but the
                    // empty-state and refresh steps below still run.
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        addressData = JSON.parseObject(response.toString(), AddressData.class);
                        if (page == 1) {
                            adapter.clear();
                        }
                        if (addressData.getData() != null && addressData.getData().size() != 0) {
                            adapter.addAll(addressData.getData());
                        } else {
                            // An empty later page rolls page back so the next request asks for the
                            // same page again, e.g. an empty page 3 leaves page at 2.
                            if (page != 1) {
                                page--;
                            }
                        }
                    }
                    // Passes whether the adapter has rows, so the empty-state view with its retry
                    // click shows only when the list ends up empty.
                    showNewNoNetWorkView(adapter.getItemCount() > 0,"还没有添加收货地址" ,R.drawable.wuren_bg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData();
                        }
                    });
                    mLRecyclerView.refreshComplete();
                    ll_loading_view.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    mLRecyclerView.refreshComplete();
                    ll_loading_view.setVisibility(View.GONE);
                    if (page != 1) {
                        page--;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLRecyclerView.refreshComplete();
                ll_loading_view.setVisibility(View.GONE);
                if (page != 1) {
                    page--;
                }

                // On a network failure the retry view shows without a custom message, again only
                // when the list has no rows.
                showNewNoNetWorkView(adapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });


            }
        });
        // Uses a 5-second timeout with up to 3 retries before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes initData clear the adapter before it adds the fresh rows.
        page = 1;
        initData();
    }

    @Override
    protected void lazyLoad() {
        // Skips the fetch while the inherited visibility flag is false.
        if (!isVisible) {
            return;
        }
        initData();
    }

    @Override
    public void edit(int position) {
        Intent addAddress = new Intent(getActivity(), AddAddressActivity.class);
        Bundle bundle = new Bundle();
        // Sends the full list from the latest response along with the row position. Request code 1
        // makes a successful edit reload the list in onActivityResult.
        bundle.putSerializable("data", (Serializable) addressData.getData());
        bundle.putInt("position", position);
        bundle.putString("title", "编辑地址");
        addAddress.putExtras(bundle);
        startActivityForResult(addAddress, 1);
    }

    @Override
    public void cancel(int position) {
        PopConfirmView.getInstance().setTitle("提示").setText("是否确认删除？").setNoText("取消").setYesText("确认").setYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address id is read when the user confirms, from the response held at that
                // moment.
                deleteAddress(position, addressData.getData().get(position).getAddr_id());
            }
        }).show(getActivity());
    }

    public void deleteAddress(int position, String addr_id) {
        String url = ApiUtils.getdeleteAddress("&addr_id=" + addr_id);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        // On success the list reloads with the current page value. Failures are
                        // ignored.
                        initData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 1:
                        initData();
                        // falls through: request 1 reloads once more below
                    case 2:
                        initData();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
}
