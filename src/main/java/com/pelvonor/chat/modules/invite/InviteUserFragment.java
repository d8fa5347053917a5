/*
 * Shows the user's invitees as a paged list with pull-to-refresh, an invitee count and an
 * end-of-list footer. initView wires the list and footer, starts location updates when no position
 * is known and permission is granted, and requests page 1; onRefresh resets page to 1 and
 * onLoadMore advances it, and both then call initData. initData sends one Volley request for both
 * the invitee count and a page of invitees. Its callbacks append the rows, update the count,
 * choose between the list and an empty or retry view, set the footer, and roll page back when a
 * later page is empty or fails.
 */
package com.pelvonor.chat.modules.invite;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.progressindicator.AVLoadingIndicatorView;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.invite.adapter.InviteUserAdapter;
import com.pelvonor.chat.thridparty.BaiduLoc.LocHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class InviteUserFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {

    private InviteUserAdapter mInviteUserAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * Next page to request, counted from 1; onRefresh resets it, onLoadMore raises it, and the
     * handlers lower it again when a later page brings no rows or fails.
     */
    private int page = 1;
    private TextView textView_count;
    /**
     * Footer views: the progress indicator and loading text show while a later page loads, and
     * tv_loading_end replaces them once a page comes back empty.
     */
    private LinearLayout ll_loading_view;
    private TextView loading_text;
    private TextView tv_loading_end;
    private AVLoadingIndicatorView loading_progress;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=createView(R.layout.fragment_inviter_user,inflater,container,savedInstanceState);
        return rootView;
    }

    /**
     * Loading starts from initView instead, so nothing is fetched here.
     */
    @Override
    protected void lazyLoad() {
    }

    @Override
    protected void initView() {
        super.initView();
        textView_count = (TextView) rootView.findViewById(R.id.textView_count);
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mInviteUserAdapter=new InviteUserAdapter(getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mInviteUserAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        ((SimpleItemAnimator) mLRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        View FooterView = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading2, null);
        ll_loading_view = (LinearLayout) FooterView.findViewById(R.id.ll_loading_view);
        loading_progress = (AVLoadingIndicatorView) FooterView.findViewById(R.id.loading_progress);
        loading_text = (TextView) FooterView.findViewById(R.id.loading_text);
        tv_loading_end = (TextView) FooterView.findViewById(R.id.tv_loading_end);
        mLRecyclerViewAdapter.addFooterView(FooterView);
        // The footer was inflated with no parent, so it is given explicit full-width, wrap-height
        // layout params here.
        ll_loading_view.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
        mLRecyclerView.setLScrollListener(new LRecyclerView.LScrollListener() {
            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }

            @Override
            public void onScrolled(int distanceX, int distanceY) {
            }

            // Pauses Fresco's image pipeline while the list is dragged or settling and resumes it
            // when scrolling goes idle.
            @Override
            public void onScrollStateChanged(int state) {
                switch (state) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Fresco.getImagePipeline().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Fresco.getImagePipeline().resume();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Fresco.getImagePipeline().pause();
                        break;
                    default:
                        break;
                }
            }
        });
        initLocate();
        initData();
    }

    private void initData() {
        // Page 1, including a pull-to-refresh, covers the list with the loading view. Later pages
        // show the footer spinner and hide any end marker left by an earlier empty page.
        if (page == 1) {
            showLoadingView();
        } else {
            ll_loading_view.setVisibility(View.VISIBLE);
            loading_progress.setVisibility(View.VISIBLE);
            loading_text.setVisibility(View.VISIBLE);
            tv_loading_end.setVisibility(View.GONE);
        }
        // The action string names both inviter_number and inviter_user; for page 3 it is
        // "inviter_number|inviter_user&page=3".
        String apiUrl= ApiUtils.getApiUserInfo("inviter_number|inviter_user&page=" + page);
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(apiUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try{
                    // The list is cleared only when the page 1 response arrives, so the old rows
                    // stay visible during a refresh.
                    if (page == 1) {
                        mInviteUserAdapter.clear();
                    }
                    // Both the invitee rows and the count are read from one User object parsed
                    // from the whole response.
                    User inviteUserList = JSON.parseObject(response.toString(), User.class);
                    // Starts empty, so a page with no rows leaves its size at 0 for the footer
                    // check below.
                    ArrayList<User> mInviterUser = new ArrayList<User>();
                    if (inviteUserList != null && inviteUserList.getInviter_user() != null && inviteUserList.getInviter_user().size() > 0) {
                        mInviterUser = inviteUserList.getInviter_user();
                        mInviteUserAdapter.addAll(inviteUserList.getInviter_user());
                        // The count text is refreshed only when this page had rows, so an empty
                        // later page leaves the last count shown.
                        textView_count.setText(String.format(getActivity().getResources().getString(R.string.me_inviter_count), inviteUserList.getInviter_number()));
                    } else {
                        // For example, if page 4 comes back empty, page drops to 3, and the next
                        // onLoadMore asks for page 4 again; page 1 is never lowered.
                        if (page != 1) {
                            page--;
                        }
                    }
                    boolean hasData = true;
                    if (mInviteUserAdapter.getItemCount() <= 0) {
                        hasData = false;
                    }
                    // With no rows at all this shows the no-invitee message and image; its click
                    // re-runs initData for the current page.
                    showNewNoNetWorkView(hasData, getActivity().getResources().getString(R.string.me_inviter_nodata), R.drawable.wuren_bg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData();
                        }
                    });
                    // An empty page on top of existing rows shows the end marker in the footer; in
                    // every other case the footer is hidden.
                    if (mInviterUser.size() == 0 && mInviteUserAdapter.getItemCount() > 0) {
                        ll_loading_view.setVisibility(View.VISIBLE);
                        loading_progress.setVisibility(View.GONE);
                        loading_text.setVisibility(View.GONE);
                        tv_loading_end.setVisibility(View.VISIBLE);
                    } else {
                        ll_loading_view.setVisibility(View.GONE);
                    }
                    // refreshComplete ends the pull-refresh or load-more state that started this
                    // request.
                    mLRecyclerView.refreshComplete();
                } catch (Exception e) {
                    // A parse or binding failure hides the footer and rolls back a later page, as
                    // an empty page would.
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
                // A network failure ends the loading state and rolls back a later page, so a retry
                // or the next load-more requests it again.
                mLRecyclerView.refreshComplete();
                ll_loading_view.setVisibility(View.GONE);
                if (page != 1) {
                    page--;
                }
                boolean hasData = true;
                if (mInviteUserAdapter.getItemCount() <= 0) {
                    hasData = false;
                }
                // This overload takes no message or image; its retry re-runs initData with page as
                // it stands after the rollback.
                showNewNoNetWorkView(hasData, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        // The first attempt waits 5000 ms, with up to 3 retries using the default backoff
        // multiplier (5, 10, 20, 40 s).
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void initLocate() {
        // Only positive longitude and latitude count as a known location, and when one is known
        // nothing is started.
        if ((LocHelper.LONGITUDE > 0 && LocHelper.LATITUDE > 0)) {
            return;
        }
        // The host activity must be a BaseActivity; location updates start only if permissionCheck
        // returns true, and otherwise this method does nothing more.
        if (((BaseActivity) getActivity()).permissionCheck(MyApplication.locHelper.permissionMustNeedManifest, BaseActivity.PERMISSION_REQUEST_CODE_LOCATE)) {
            MyApplication.locHelper.start();
        }
    }

    @Override
    public void onLoadMore() {
        // Raised before the request; the handlers undo the increase if the page is empty or fails.
        page++;
        initData();
    }

    @Override
    public void onRefresh() {
        // Page 1 makes the response replace the list rather than extend it.
        page = 1;
        initData();
    }
}
