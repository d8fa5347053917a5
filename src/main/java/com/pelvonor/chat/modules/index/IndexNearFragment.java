/*
 * Shows a paged, pull-to-refresh list of nearby users, filtered by gender and by how recently they
 * were online. initView builds the views once, marks the fragment prepared and calls lazyLoad.
 * lazyLoad then either fetches at once from stored coordinates or first gets a location fix.
 * initData builds the request from the shared fields page, mSex and mTime and fills the adapter
 * from the reply. Refresh, load-more and the two filter popups in the list header all change those
 * fields and call initData again, and replies whose filters no longer match the current ones are
 * dropped.
 */
package com.pelvonor.chat.modules.index;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.index.adapter.IndexNearAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.thridparty.BaiduLoc.LocHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class IndexNearFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {

    /**
     * 1-based page for the next request: onRefresh and filter changes reset it to 1, onLoadMore
     * increments it, and an empty or failed later page steps it back by one.
     */
    private int page = 1;
    private IndexNearAdapter indexNearAdapter;
    /**
     * Set only at the end of initView, so lazyLoad cannot reach views before they exist.
     */
    private boolean isPrepared;
    private TextView tvSex;
    private TextView tvtime;
    private ImageView ivSex, ivTime;
    /**
     * Gender filter sent as gender, where 2 pairs with the "女" label and 1 with "男"; the default 2
     * matches the label set in initView.
     */
    private int mSex = 2;
    /**
     * Online-within filter sent as online_in; the default 900 matches the first label that
     * initView puts in the header.
     */
    private int mTime = 900;
    /**
     * Loading row in the list footer, shown only while a page after the first is in flight.
     */
    private LinearLayout ll_loading_view;
    private LinearLayout mNvLayout;
    private LinearLayout mNanLayout;
    private ImageView mIvNan;
    private ImageView mIvNv;
    private TextView mTvNan;
    private TextView mTvNv;
    /**
     * List header holding the filter controls; both popups use its measured width to place
     * themselves.
     */
    private View mHeadView;

    public IndexNearFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(R.layout.fragment_fav, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = rootView.findViewById(R.id.lrv_list);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        indexNearAdapter = new IndexNearAdapter(getActivity());
        LRecyclerViewAdapter lRecyclerViewAdapter = new LRecyclerViewAdapter(indexNearAdapter);
        mLRecyclerView.setAdapter(lRecyclerViewAdapter);
        setScrollTop();
        SimpleItemAnimator animator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        // With change animations off, rows are not cross-faded when the adapter updates them in
        // place.
        animator.setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);

        // Inflated with attachToRoot false, so the root's parent only supplies layout params; the
        // header is attached through addHeaderView below.
        mHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_near_head, (ViewGroup) rootView.getParent(), false);
        tvSex = mHeadView.findViewById(R.id.tv_sex);
        tvtime = mHeadView.findViewById(R.id.tv_time);
        ivSex = mHeadView.findViewById(R.id.image_sex);
        ivTime = mHeadView.findViewById(R.id.image_time);
        // These initial labels must stay in step with the defaults mSex = 2 and mTime = 900.
        tvSex.setText("女");
        tvtime.setText("15分钟内在线");
        mHeadView.findViewById(R.id.head_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a voice room keyed by the current user's own id, passed as a string.
                RoomController.getInstance().startVoiceRoom(getActivity(), String.valueOf(PreferenceManager.getInstance().getUserId()));
            }
        });
        mHeadView.findViewById(R.id.layout_sex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow icon is swapped while the popup is open; the popup's dismiss listener
                // swaps it back.
                ivSex.setImageResource(R.drawable.xuanzexiangshang);
                showSex(view);
            }
        });
        mHeadView.findViewById(R.id.layout_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivTime.setImageResource(R.drawable.xuanzexiangshang);
                showOnLine(view);
            }
        });

        lRecyclerViewAdapter.addHeaderView(mHeadView);

        View footerView = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        lRecyclerViewAdapter.addFooterView(footerView);
        ll_loading_view = footerView.findViewById(R.id.ll_loading_view);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        params.setMargins(0, 0, 0, OtherUtils.dpToPx(49));
        ll_loading_view.setLayoutParams(params);
        lRecyclerViewAdapter.setHeaderTop(OtherUtils.dpToPx(80));

        isPrepared = true;
        // Covers a fragment that became visible before its views were ready, since that earlier
        // lazyLoad call returned at the isPrepared check.
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        // A load needs both flags: isVisible comes from the base class and isPrepared from
        // initView.
        if (!isVisible || !isPrepared) return;

        // A coordinate above zero in LocHelper's static fields counts as an existing fix;
        // otherwise a new fix is requested before any data is loaded.
        if (LocHelper.LONGITUDE > 0 || LocHelper.LATITUDE > 0) {
            initData();
        } else {
            initLocation();
        }
    }

    private void initLocation() {
        // The locator starts only when the permissions in permissionMustNeedManifest pass the
        // check. Otherwise an empty-state view is shown with a retry that calls initLocation
        // again; the first argument tells showNewNoNetWorkView whether the list already has items.
        if (((BaseActivity) getActivity()).permissionCheck(MyApplication.locHelper.permissionMustNeedManifest, BaseActivity.PERMISSION_REQUEST_CODE_LOCATE)) {
            MyApplication.locHelper.start();
            MyApplication.locHelper.setLocCallBack(new LocHelper.LocCallBack() {
                @Override
                public void locComplete() {
                    // initData reads the fresh coordinates straight from LocHelper's static
                    // fields.
                    initData();
                }

                @Override
                public void locFailed() {
                    showNewNoNetWorkView(indexNearAdapter.getItemCount() > 0, getActivity().getResources().getString(R.string.no_location), R.drawable.wuguanzhu_bg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initLocation();
                        }
                    });
                }
            });
        } else {
            showNewNoNetWorkView(indexNearAdapter.getItemCount() > 0, getActivity().getResources().getString(R.string.no_location), R.drawable.wuguanzhu_bg, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initLocation();
                }
            });
        }
    }
    public void initData() {
        // The full-page loading view is used only for an empty list; a later page (page != 1) uses
        // the footer row instead.
        if (indexNearAdapter.getItemCount() == 0) {
            showLoadingView();
        }

        if (page != 1) {
            ll_loading_view.setVisibility(View.VISIBLE);
        }

        // The query carries LATITUDE as x, LONGITUDE as y, the page and both filters; for example
        // page 2, mSex 1 and mTime 3600 end the URL with &page=2&gender=1&online_in=3600.
        String apiUrl = ApiUtils.getApiUserInfo("|display_config|sys_config|near_config|user_setting|near&type=distance&x=" + LocHelper.LATITUDE + "&y=" + LocHelper.LONGITUDE + "&page=" + page + "&gender=" + mSex + "&online_in=" + mTime);
        // Snapshot of this request's parameters, since the fields may change before the reply
        // arrives.
        final int reqPage = page;
        final int reqSex = mSex;
        final int reqTime = mTime;
        JsonObjectRequest request = new JsonObjectRequest(apiUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A reply for an older gender or time filter is dropped without
                            // touching the list or the loading state, so results from different
                            // filters never mix. The request started by the filter change drives
                            // the UI instead. Only the filters are compared, not the page.
                            if (reqSex != mSex || reqTime != mTime) return;
                            hideLoadingView();
                            // When showErrorCode returns true, the body is not parsed and the list
                            // is left as it was.
                            if (!MySingleton.showErrorCode(getActivity(), response)) {

                                User user = JSON.parseObject(response.toString(), User.class);

                                // A first-page reply replaces the list and later pages append to
                                // it; reqPage is used because page may have moved since the
                                // request was sent.
                                if (reqPage == 1) {
                                    indexNearAdapter.clear();
                                }
                                if (user != null) {
                                    if (user != null && user.getNear() != null && user.getNear().size() != 0) {
                                        indexNearAdapter.addAll(user.getNear());

                                    } else {
                                        // An empty later page steps page back, so the next
                                        // load-more asks for the same page again: if page 3 comes
                                        // back empty, page becomes 2 and the next onLoadMore
                                        // requests 3 again.
                                        if (page != 1) {
                                            page--;
                                        }
                                    }
                                } else {
                                    if (page != 1) {
                                        page--;
                                    }
                                }
                            }

                            // Runs for every accepted reply, passing whether the list now has
                            // items, the no-data text and a retry that reloads the current page.
                            showNewNoNetWorkView(indexNearAdapter.getItemCount() > 0, getActivity().getResources().getString(R.string.no_data_click), R.drawable.wuguanzhu_bg, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    initData();
                                }
                            });

                            // The refresh spinner and the footer row are cleared whatever the
                            // reply held.
                            mLRecyclerView.refreshComplete();
                            ll_loading_view.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mLRecyclerView.refreshComplete();
                            ll_loading_view.setVisibility(View.GONE);
                            showNewNoNetWorkView(indexNearAdapter.getItemCount() > 0, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    initData();
                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures for an older filter are ignored the same way as stale replies.
                        // Otherwise page is stepped back, so a retry or the next load-more repeats
                        // the failed page.
                        if (reqSex != mSex || reqTime != mTime) return;
                        hideLoadingView();
                        mLRecyclerView.refreshComplete();
                        ll_loading_view.setVisibility(View.GONE);
                        if (page != 1) {
                            page--;
                        }
                        showNewNoNetWorkView(indexNearAdapter.getItemCount() > 0, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                initData();
                            }
                        });
                    }
                });
        // The first attempt gets a 5000 ms timeout. There are 3 retries and a backoff multiplier of
        // 1.0, so the timeout doubles each retry (5, 10, 20, 40 s), up to 4 attempts in total.
        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley delivers both listeners on the main thread, so they can update views directly.
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onRefresh() {
        // A refresh restarts at page 1, and the reply for reqPage 1 clears the adapter before
        // adding rows.
        page = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        // page moves forward before the request; an empty reply or a failure undoes the step.
        page += 1;
        initData();
    }

    @Override
    public void onFragmentRefresh() {
        // Reloads from page 1, then scrolls to the top if the wrapping adapter reports any items;
        // the null checks cover a call made before initView.
        onRefresh();
        if (mLRecyclerView != null && (mLRecyclerView.getAdapter() != null && mLRecyclerView.getAdapter().getItemCount() > 0)) {
            mLRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * Opens a popup with the two gender options and highlights the current one. Picking an option
     * updates the header label, resets page to 1, reloads and closes the popup.
     */
    public void showSex(View v) {
        View view = getLayoutInflater().inflate(R.layout.layout_near_sex, null);
        final PopupWindow mPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        // measure(0, 0) passes UNSPECIFIED specs, which gives v's unconstrained size for the
        // offset arithmetic below.
        v.measure(0, 0);
        int height = v.getMeasuredHeight();
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // x = location[0] - (header width / 2 + 8) + v width / 2. For example, v at x 100 with
        // width 200 under a 1080 px header gives 100 - 548 + 100 = -348. y is v's top minus half
        // its height, plus 8.
        mPopupWindow.showAtLocation(v, Gravity.TOP, location[0] - (mHeadView.getMeasuredWidth() / 2 + 8) + v.getMeasuredWidth() / 2, location[1] - height / 2 + 8);

        mNvLayout = view.findViewById(R.id.nv_layout);
        mNanLayout = view.findViewById(R.id.nan_layout);
        mIvNan = view.findViewById(R.id.iv_nan);
        mIvNv = view.findViewById(R.id.iv_nv);
        mTvNan = view.findViewById(R.id.tv_nan);
        mTvNv = view.findViewById(R.id.tv_nv);
        // Only the current option is restyled here; the other keeps the look its layout defines.
        if (mSex == 2) {
            mIvNv.setImageResource(R.drawable.icon_nv);
            mTvNv.setTextColor(ContextCompat.getColor(getActivity(), R.color.mainColor));
        } else {
            mIvNan.setImageResource(R.drawable.icon_nan);
            mTvNan.setTextColor(ContextCompat.getColor(getActivity(), R.color.mainColor));
        }
        mNvLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing mSex before initData makes any reply still in flight for the old filter
                // fail the stale check.
                mSex = 2;
                ivSex.setImageResource(R.drawable.xuanzexiala);
                tvSex.setText("女");
                page = 1;
                initData();
                mPopupWindow.dismiss();
            }
        });

        mNanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIvNv.setImageResource(R.drawable.icon_nv_weidianji);
                mTvNv.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                mIvNan.setImageResource(R.drawable.icon_nan);
                mTvNan.setTextColor(ContextCompat.getColor(getActivity(), R.color.mainColor));
                mSex = 1;
                ivSex.setImageResource(R.drawable.xuanzexiala);
                tvSex.setText("男");
                page = 1;
                initData();
                mPopupWindow.dismiss();

            }
        });

        // Restores the down arrow however the popup closes, including through an outside touch.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivSex.setImageResource(R.drawable.xuanzexiala);
            }
        });

    }

    /**
     * Same placement and flow as showSex, but with four radio options that set mTime.
     */
    public void showOnLine(View v) {
        View view = getLayoutInflater().inflate(R.layout.layout_near_time, null);
        final PopupWindow mPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        v.measure(0, 0);
        int height = v.getMeasuredHeight();
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Same horizontal offset as showSex; vertically the popup sits one sixth of v's height
        // above v's top.
        mPopupWindow.showAtLocation(v, Gravity.TOP, location[0] - (mHeadView.getMeasuredWidth() / 2 + 8) + v.getMeasuredWidth() / 2, location[1] - height / 6);
        RadioGroup mRadioGroup = view.findViewById(R.id.rg_time);
        RadioButton rbOne = view.findViewById(R.id.rb_one);
        RadioButton rbTwo = view.findViewById(R.id.rb_two);
        RadioButton rbThree = view.findViewById(R.id.rb_three);
        RadioButton rbFour = view.findViewById(R.id.rb_four);
        // Only the option whose value equals mTime gets the highlight colour; any other value
        // leaves none highlighted.
        if (mTime == 900) {
            rbOne.setTextColor(ContextCompat.getColor(getActivity(), R.color.mainColor));
        } else if (mTime == 3600) {
            rbTwo.setTextColor(ContextCompat.getColor(getActivity(), R.color.mainColor));
        } else if (mTime == 86400) {
            rbThree.setTextColor(ContextCompat.getColor(getActivity(), R.color.mainColor));
        } else if (mTime == 259200) {
            rbFour.setTextColor(ContextCompat.getColor(getActivity(), R.color.mainColor));
        }
        // Each case sets the label and mTime together, resets page to 1, reloads and closes the
        // popup. The values 900, 3600, 86400 and 259200 are the seconds in 15 minutes, 1 hour, 1
        // day and 3 days, matching the labels.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_one:
                        ivTime.setImageResource(R.drawable.xuanzexiala);
                        tvtime.setText("15分钟内在线");
                        mTime = 900;
                        page = 1;
                        initData();
                        mPopupWindow.dismiss();
                        break;
                    case R.id.rb_two:
                        ivTime.setImageResource(R.drawable.xuanzexiala);
                        tvtime.setText("1小时内在线");
                        mTime = 3600;
                        page = 1;
                        initData();
                        mPopupWindow.dismiss();
                        break;
                    case R.id.rb_three:
                        ivTime.setImageResource(R.drawable.xuanzexiala);
                        tvtime.setText("1天内在线");
                        mTime = 86400;
                        page = 1;
                        initData();
                        mPopupWindow.dismiss();
                        break;
                    case R.id.rb_four:
                        ivTime.setImageResource(R.drawable.xuanzexiala);
                        tvtime.setText("3天内在线");
                        mTime = 259200;
                        page = 1;
                        initData();
                        mPopupWindow.dismiss();
                        break;
                }
            }
        });
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivTime.setImageResource(R.drawable.xuanzexiala);
            }
        });
    }
}
