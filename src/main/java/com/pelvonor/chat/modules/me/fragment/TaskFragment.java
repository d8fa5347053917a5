/*
 * Fetches the task list with a Volley request in initView and again on each pull-to-refresh,
 * appending the parsed User's task_list to TaskAdapter. The adapter receives this fragment, and
 * prizeTask sends a claim for one task id. A response with status "ok" shows a ReceiveRewardDialog
 * when prizes came back, then reloads the list through onRefresh. lazyLoad is empty, so loading
 * does not wait for visibility, and the list has no load-more and no footer. Fresco image loading
 * is paused while the list is dragged or settling and resumed once it is idle.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewUtils;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.dialog.ReceiveRewardDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.User_Vip_Gift;
import com.pelvonor.chat.modules.me.adapter.TaskAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import java.util.List;

import org.json.JSONObject;

public class TaskFragment extends BaseLazyFragment implements OnRefreshListener {
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private TaskAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in rootView because initView reads the list from it.
        rootView = createView(R.layout.fragment_detail, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = rootView.findViewById(R.id.fragment_detail_recyclerview);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets this fragment as well as the activity.
        mAdapter = new TaskAdapter(this,getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        SimpleItemAnimator animator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        // A zero change duration together with disabled change animations makes rebinds instant.
        animator.setChangeDuration(0);
        mLRecyclerView.setHasFixedSize(true);
        // Only pull-to-refresh is wired and there is no load-more listener, so the footer row is
        // removed.
        RecyclerViewUtils.removeFooterView(mLRecyclerView);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setLScrollListener(new LRecyclerView.LScrollListener() {
            @Override
            public void onScrolled(int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(int state) {
                switch (state) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Idle resumes Fresco's image pipeline; dragging and settling pause it, so
                        // images load only once scrolling stops.
                        Fresco.getImagePipeline().resume();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Fresco.getImagePipeline().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Fresco.getImagePipeline().pause();
                        break;
                }
            }

            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }
        });
        // Loads at once because lazyLoad below does nothing.
        initData();
    }

    public void initData() {
        String api = ApiUtils.getApiUserInfo("task_list");
        final JsonObjectRequest taskListRequest = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The list is parsed only when showErrorCode returns false for this response.
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        User user = JSON.parseObject(response.toString(), User.class);
                        // The tasks are appended to whatever the adapter already holds.
                        mAdapter.addAll(user.getTask_list());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after success and after a parse error alike; the flag says whether any rows
                // are shown, and the click retries initData.
                showNewNoNetWorkView(mAdapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
                mLRecyclerView.refreshComplete();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mLRecyclerView.refreshComplete();
                // A network error passes false whatever the list holds.
                showNewNoNetWorkView(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        // 5000 ms timeout with up to three retries for the list request.
        int socketTimeout = 5000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        taskListRequest.setRetryPolicy(policy);
        MySingleton.getInstance().getRequestQueue().add(taskListRequest);
    }

    /**
     * Empty, so visibility changes start no load.
     */
    @Override
    protected void lazyLoad() {

    }

    public void prizeTask(String taskId) {
        // A null id sends nothing.
        if (taskId == null) return;
        // E.g. id "7" gives "&task_id=7" for getApiTaskLogCreat.
        String params = "&task_id=" + taskId;
        String api = ApiUtils.getApiTaskLogCreat(params);
        JsonObjectRequest request = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getContext(), response)) {
                        User_Vip_Gift user = JSON.parseObject(response.toString(), User_Vip_Gift.class);
                        // Status is compared ignoring case, so "OK" also counts.
                        if ("ok".equalsIgnoreCase(user.getStatus())) {
                            List<PrizeBean> prize_list = user.getPrize();
                            // The dialog appears only for a non-empty prize list, but the list
                            // reloads after any "ok".
                            if (prize_list != null && !prize_list.isEmpty()) {
                                ReceiveRewardDialog dialog = new ReceiveRewardDialog(getActivity(), prize_list);
                                dialog.show();
                            }
                            onRefresh();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are reported through showVolleyError, and the list is not
                // reloaded.
                MySingleton.showVolleyError(getContext(), error);
            }
        });
        int socketTimeout = 5000;
        // Zero retries: a claim that times out after 5000 ms goes to the error listener instead of
        // being sent again.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onRefresh() {
        // Reloads the list; prizeTask also calls this after a successful claim.
        initData();
    }
}
