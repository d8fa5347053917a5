/*
 * Shows the user's own skill entries in a pull-to-refresh list loaded from the user-info API. The
 * list reloads on pull, on the empty view's retry button, and when the settings screen opened from
 * the add button returns RESULT_OK with request code 1. Row deletes go through deletePerformance,
 * which sends one request per row. Through the shared mPending list, it keeps the row index of
 * each delete still in flight in step with rows that earlier replies have removed.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewUtils;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.SkillList;
import com.pelvonor.chat.modules.chatroom.adapter.MyPerformanceAdapter;
import com.pelvonor.chat.modules.me.SettingPerformanceActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

import java.util.ArrayList;

public class MyPerformanceFragment extends BaseLazyFragment implements View.OnClickListener, OnRefreshListener {
    private MyPerformanceAdapter mAdapter;
    private LinearLayout ll_loading_view;
    /**
     * Boxed row indices of delete requests still waiting for a reply. Each int[] is matched by
     * identity, so remove(pos) drops exactly that request's box. An index of -1 marks a row that
     * another reply has already removed.
     */
    private final ArrayList<int[]> mPending = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(R.layout.fragment_my_performance, inflater, container, savedInstanceState);
    }

    /**
     * Empty: the list is requested from initView instead.
     */
    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void initView() {
        super.initView();
        rootView.findViewById(R.id.dialog_add).setOnClickListener(this);
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setOnRefreshListener(this);
        // Clears any footer before the loading footer below is added.
        RecyclerViewUtils.removeFooterView(mLRecyclerView);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new MyPerformanceAdapter(this,getActivity());
        LRecyclerViewAdapter mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        ((SimpleItemAnimator) mLRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);

        View footView = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading,
                null);
        mLRecyclerViewAdapter.addFooterView(footView);
        // Kept in a field so both reply handlers in initData can hide the loading footer.
        ll_loading_view = (LinearLayout) footView.findViewById(R.id.ll_loading_view);

        initData();
    }

    /**
     * Request code 1 is the one onActivityResult reloads the list for. Nothing happens while
     * getActivity() is null.
     */
    private void openSettingDialog() {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), SettingPerformanceActivity.class);
            getActivity().startActivityForResult(intent, 1);
        }
    }

    private void initData() {

        // A non-empty skill list replaces all rows. An error code or an empty or absent list
        // leaves the current rows untouched. Either way the refresh spinner stops and the footer
        // is hidden, even if the handler throws, because those two calls sit after the try block.
        String url = ApiUtils.getApiUserInfo("skill_list");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // When showErrorCode returns true, the rows are left as they are.
                    if (MySingleton.showErrorCode(getActivity(), response)) {

                    } else {
                        SkillList bean = JSON.parseObject(response.toString(), SkillList.class);
                        if (bean != null && bean.getSkill_list() != null && !bean.getSkill_list().isEmpty()) {
                            mAdapter.clear();
                            mAdapter.addAll(bean.getSkill_list());
                        }
                    }

                    // The first argument is whether any row is present, and the retry action
                    // re-runs this request.
                    showNewNoNetWorkView(mAdapter.getItemCount() > 0, getActivity().getResources().getString(R.string.setting_performance_no_data), R.drawable.wushuju_bg, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            initData();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mLRecyclerView.refreshComplete();
                ll_loading_view.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLRecyclerView.refreshComplete();
                ll_loading_view.setVisibility(View.GONE);
                // On a network failure, false is passed even if rows from an earlier load are
                // still shown.
                showNewNoNetWorkView(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initData();
                    }
                });
            }
        });
        // Volley retry policy: 5000 ms timeout and 3 retries. A multiplier of 1 doubles the
        // timeout each retry (5, 10, 20, 40 s), so there are at most four attempts.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);

    }

    /**
     * The index must be the row's adapter position when the call is made. Replies can arrive in
     * any order, so the position is boxed and registered in mPending, which lets other successful
     * deletes shift it.
     */
    public void deletePerformance(final int index, String skill_id) {
        final int[] pos = {index};
        mPending.add(pos);
        String url = ApiUtils.getApiUserDeleteSkill("&skill_id=" + skill_id);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mPending.remove(pos);
                try {
                    // A box holding -1 means another reply already removed this row, so nothing is
                    // deleted twice.
                    if (!MySingleton.showErrorCode(getActivity(), response) && pos[0] >= 0) {
                        if (mAdapter != null) {
                            mAdapter.deleteItem(pos[0]);
                            for (int[] p : mPending) {
                                // Re-maps the other pending deletes: an index equal to the removed
                                // one becomes -1, and higher ones drop by one. Example: with
                                // deletes pending at 2 and 5, the reply for 2 turns 5 into 4,
                                // which still points at the same row.
                                p[0] = p[0] == pos[0] ? -1 : (p[0] > pos[0] ? p[0] - 1 : p[0]);
                            }
                            // When the last row is gone, the settings screen opens and the empty
                            // view is shown with no retry action.
                            if (mAdapter.getItemCount() == 0) {
                                openSettingDialog();
                                showNewNoNetWorkView(false, getActivity().getResources().getString(R.string.setting_performance_no_data), R.drawable.wushuju_bg, null);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed delete only unregisters its box, and the row stays.
                mPending.remove(pos);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * A pull reloads the whole list; there is no paging here.
     */
    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 1, the code openSettingDialog uses, reloads the list.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    initData();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_add:
                openSettingDialog();
                break;
        }
    }

}
