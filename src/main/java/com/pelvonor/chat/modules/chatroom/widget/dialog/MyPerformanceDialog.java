/*
 * Builds a bottom sheet that lists the current user's performances in a RecyclerView whose adapter
 * is handed this fragment, which offers deletePerformance for removing a row. The rows come from
 * the fragment arguments or, when those are missing or empty, from one skill_list request.
 * showEmpty brings the empty text in line with the adapter's count after each fill. Deletes can
 * overlap, so mPending holds one mutable index box per request in flight, and each successful
 * delete shifts the others. Both the add button and the removal of the last row replace this
 * dialog with SettingPerformanceDialog.
 */
package com.pelvonor.chat.modules.chatroom.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.SkillList;
import com.pelvonor.chat.modules.chatroom.adapter.MyPerformanceAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 我的才艺: the current user's performances, each with a delete button. A list passed in the
 * arguments under "list" is shown at once; otherwise the list is loaded from the server. The add
 * button opens SettingPerformanceDialog.
 */
public class MyPerformanceDialog extends AppCompatDialogFragment implements View.OnClickListener {

    private Dialog dialog;
    private MyPerformanceAdapter mAdapter;
    private TextView mEmpty;
    /**
     * One single-element int array per delete request still waiting. The array is shared with that
     * request's callbacks so its row index can be shifted while it waits, and ArrayList.remove
     * matches it by identity.
     */
    private final ArrayList<int[]> mPending = new ArrayList<>();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_my_performance);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setWindowAnimations(R.style.giftDialogAnim);
        }
        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.dialog_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new MyPerformanceAdapter(this, getActivity());
        recyclerView.setAdapter(mAdapter);
        mEmpty = (TextView) dialog.findViewById(R.id.dialog_empty);
        dialog.findViewById(R.id.dialog_add).setOnClickListener(this);
        dialog.findViewById(R.id.dialog_close).setOnClickListener(this);

        ArrayList<SkillList.SkillListBean> list = getArguments() == null ? null
                : getArguments().<SkillList.SkillListBean>getParcelableArrayList("list");
        // An empty list counts as absent and triggers a fetch, so passing no rows and passing
        // nothing end the same way.
        if (list != null && !list.isEmpty()) {
            mAdapter.addAll(list);
            showEmpty();
        } else {
            initData();
        }
        return dialog;
    }

    /**
     * Shows the empty text only while the adapter has no rows; it is called after each fill.
     */
    private void showEmpty() {
        mEmpty.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void initData() {
        String url = ApiUtils.getApiUserInfo("skill_list");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        SkillList bean = JSON.parseObject(response.toString(), SkillList.class);
                        // The adapter is cleared before filling, so a response replaces the rows
                        // rather than adding to them; a response without a list leaves the rows as
                        // they were.
                        if (bean != null && bean.getSkill_list() != null) {
                            mAdapter.clear();
                            mAdapter.addAll(bean.getSkill_list());
                        }
                    }
                    // Runs for a response that showErrorCode flags too, so the empty text appears
                    // when nothing loaded.
                    showEmpty();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // 5 second timeout with up to 3 retries for this read.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * The row goes only after the server accepts the delete. When the last one is gone the dialog
     * hands over to the setting dialog.
     */
    public void deletePerformance(final int index, String skill_id) {
        // The index sits in a box so that later responses can move it; see the shift below.
        final int[] pos = {index};
        mPending.add(pos);
        String url = ApiUtils.getApiUserDeleteSkill("&skill_id=" + skill_id);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Removed first, so the loop below does not adjust this request's own box.
                mPending.remove(pos);
                try {
                    // A box set to -1 means an earlier delete already took that row, so nothing
                    // more is removed.
                    if (!MySingleton.showErrorCode(getActivity(), response) && pos[0] >= 0) {
                        mAdapter.deleteItem(pos[0]);
                        for (int[] p : mPending) {
                            // Worked case: deletes for rows 1 and 3 are pending. When row 1's
                            // response arrives, the box for 3 becomes 2, which is where that row
                            // now sits, and a second pending delete on row 1 becomes -1.
                            p[0] = p[0] == pos[0] ? -1 : (p[0] > pos[0] ? p[0] - 1 : p[0]);
                        }
                        if (mAdapter.getItemCount() == 0) {
                            openSettingDialog();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed delete only drops its box, and the row stays.
                mPending.remove(pos);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Dismisses even when the activity is gone, and in that case the setting dialog is not shown.
     */
    private void openSettingDialog() {
        if (getActivity() != null) {
            new SettingPerformanceDialog().show(getActivity().getSupportFragmentManager(), "");
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_add:
                openSettingDialog();
                break;
            case R.id.dialog_close:
                dismiss();
                break;
        }
    }
}
