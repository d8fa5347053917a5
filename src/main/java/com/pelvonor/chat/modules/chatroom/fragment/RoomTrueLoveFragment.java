/*
 * Shows a paged list of users fetched from the server, with pull-to-refresh and load-more sharing
 * one page counter. initView builds the recycler view, the adapter and a footer that shows either
 * a loading spinner or an end marker. It then marks the fragment prepared and calls lazyLoad,
 * which fetches only once the base class reports the fragment visible. onRefresh resets the page
 * to 1 and onLoadMore increments it, and both go through initData, whose handlers clear rows on
 * page 1, append results, and roll the page back when a later page is empty or fails. invite sends
 * one request per user and, on success, sets that row's button state to "0" and redraws it.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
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
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.progressindicator.AVLoadingIndicatorView;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.ClubUserForInvite;
import com.pelvonor.chat.modules.chatroom.adapter.RoomTrueLoveAdapter;
import com.pelvonor.chat.modules.fav.pl.IScrollTopable;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RoomTrueLoveFragment extends BaseLazyFragment implements OnRefreshListener,OnLoadMoreListener, View.OnClickListener , IScrollTopable {
    /**
     * Set only at the end of initView, so lazyLoad cannot start a fetch before the views and
     * adapter exist.
     */
    private boolean isPrepared;
    /**
     * One-based page number shared by refresh, load-more and both response handlers; setPage lets
     * other code overwrite it before the next fetch.
     */
    private int page=1;
    private RoomTrueLoveAdapter adapter;
    private LinearLayoutManager mLayout;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private LinearLayout mLl_recyclerview_anim;
    private AVLoadingIndicatorView loading_progress;
    private TextView loading_text;
    private TextView tv_loading_end;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.createView(R.layout.fragment_room_true_love, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);

        //设置布局
        mLayout = new LinearLayoutManager(getActivity());
        mLRecyclerView.setLayoutManager(mLayout);

        //adapter
        adapter = new RoomTrueLoveAdapter(getActivity(),this);

        //解决闪烁
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        // With change animations off, the notifyItemChanged call in invite redraws the row in
        // place instead of crossfading it.
        mItemAnimator.setSupportsChangeAnimations(false);

        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setHasFixedSize(true);

        // The content view is passed only so the footer gets layout params; attachToRoot is false
        // because the adapter adds the footer itself.
        View footView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recyclerview_footer_loading2, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
        mLl_recyclerview_anim = (LinearLayout) footView.findViewById(R.id.ll_loading_view);
        loading_progress = (AVLoadingIndicatorView) footView.findViewById(com.chad.library.R.id.loading_progress);
        loading_text = (TextView) footView.findViewById(com.chad.library.R.id.loading_text);
        tv_loading_end = (TextView) footView.findViewById(R.id.tv_loading_end);
        mLRecyclerViewAdapter.addFooterView(footView);

        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);

        // isPrepared must be set before lazyLoad, or the first fetch would be skipped even when
        // the fragment is already visible.
        isPrepared = true;
        lazyLoad();
    }

    protected void initData() {
        // The first page uses the full loading view; later pages show the footer spinner and hide
        // the end marker while the request runs.
        if(page==1){
            showLoadingView();
        }else{
            mLl_recyclerview_anim.setVisibility(View.VISIBLE);
            loading_progress.setVisibility(View.VISIBLE);
            loading_text.setVisibility(View.VISIBLE);
            tv_loading_end.setVisibility(View.GONE);
        }
        // The roomid parameter is filled with the current user's id from PreferenceManager, plus
        // the current page.
        String url = ApiUtils.getApiRoomClubUserForInvite("&roomid=" + PreferenceManager.getInstance().getUserId()+"&page="+page);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    ClubUserForInvite clubUserForInvite = JSON.parseObject(jsonObject.toString(), ClubUserForInvite.class);
                    // Rows are cleared only for page 1 and only once the response arrives, so a
                    // refresh keeps the old rows on screen until the new ones replace them, while
                    // later pages append.
                    if(page == 1) {
                        adapter.clear();
                    }
                    List<ClubUserForInvite.ClubUserForInviteBean> list = new ArrayList<>();
                    // When the list is missing or empty, list stays empty and a later page is
                    // undone so the next load-more asks for it again: page 3 comes back empty,
                    // page drops to 2, and the next onLoadMore requests 3 again.
                    if (clubUserForInvite != null && clubUserForInvite.getClub_user_for_invite() != null && clubUserForInvite.getClub_user_for_invite().size() != 0 ){
                        adapter.addAll(clubUserForInvite.getClub_user_for_invite());
                        list = clubUserForInvite.getClub_user_for_invite();
                    } else {
                        if(page > 1){
                            page --;
                        }
                    }
                    // Passes whether any rows exist; the retry callback calls initData again with
                    // whatever page is current then.
                    showNewNoNetWorkView(adapter.getItemCount() > 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            initData();
                        }
                    });
                    // The end marker shows only when this response added nothing but earlier rows
                    // exist; any non-empty page, or an empty first page, hides the footer.
                    if (list.size() == 0 && adapter.getItemCount() > 0){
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
                // Placed after the try/catch so the refresh indicator stops even when parsing
                // throws.
                mLRecyclerView.refreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mLRecyclerView.refreshComplete();
                mLl_recyclerview_anim.setVisibility(View.GONE);
                // Undoes the increment made by onLoadMore so a failed page can be requested again;
                // page 1 is left as is.
                if (page != 1){
                    page --;
                }
                showNewNoNetWorkView(adapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initData();
                    }
                });
            }
        });
        // 5000 ms timeout with 3 retries for list loads.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);


    }

    /**
     * 邀请用户
     */
    public void invite(final int position, int uid) {
        // A uid of 0 sends no request.
        if (uid == 0)
            return ;
        String url = ApiUtils.getApiRoomInviteClubUser("&uid=" + uid);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // When showErrorCode returns true the row is left unchanged.
                    if (MySingleton.showErrorCode(getActivity(), jsonObject))
                        return;

                    // The position was captured when the button was tapped; the size check skips
                    // the update if the list has since shrunk below it, for example after a
                    // refresh.
                    if(adapter != null && adapter.getmDatas() != null&& adapter.getmDatas().size() > position){
                        adapter.getmDatas().get(position).setButton_click("0");
                        adapter.notifyItemChanged(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
        // Invites use zero retries, so a timed-out invite is not sent again automatically.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onLoadMore() {
        // Incremented before the fetch; the response and error handlers step it back on an empty
        // page or failure.
        page ++ ;
        initData();
    }

    @Override
    public void onRefresh() {
        page = 1;
        initData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void lazyLoad() {
        // Both the base class's visibility flag and isPrepared must be true, so a fragment that
        // becomes visible before initView does not fetch.
        if (!isVisible || !isPrepared) {
            return;
        }
        initData();
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public void needScrollTop() {
        // mLRecyclerView is only assigned in initView, so a scroll request before that does
        // nothing.
        if(mLRecyclerView != null){
            mLRecyclerView.smoothScrollToPosition(0);
        }
    }
}
