/*
 * Shows a full-width popup below an anchor view that lists recommended skills from the server in a
 * two-column grid. showRecommendPop builds the popup and connects the adapter's click callback and
 * the popup's dismiss callback to the caller's listener. It then starts the fetch in initData and
 * shows the popup, so the grid fills in only later, when the response arrives. Picking an item
 * passes its skill string to the listener and closes the popup, and each dismissal reaches the
 * listener's onDismiss when a listener is set.
 */
package com.pelvonor.chat.modules.me.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.chatroom.adapter.PreformRecommendAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class RecommendPopupWindow {
    private PopupWindow mPopupWindow;
    private RecyclerView mRecyclerView;
    private onClickListener mListener;
    private PreformRecommendAdapter preformRecommendAdapter;
    private Context mContext;

    /**
     * Each call builds and shows a new PopupWindow and replaces the stored popup, listener and
     * context. A null context returns before anything is shown. The last constructor argument,
     * true, makes the popup focusable, so it takes touches and the back key while open.
     */
    public void showRecommendPop(Context context, View showView, onClickListener listener) {
        if (context == null) {
            return;
        }
        mContext = context;
        mListener = listener;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_recommend, null, false);
        mPopupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // A non-null background is set so that outside touches and the back key can dismiss the
        // popup on older platform versions. setOutsideTouchable alone depends on it there.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.anim.bottom_in);
        mPopupWindow.setOutsideTouchable(true);
        mRecyclerView = view.findViewById(R.id.recommend_recycleview);
        mRecyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        preformRecommendAdapter = new PreformRecommendAdapter(context);
        // The callback reads the mListener and mPopupWindow fields, so it always acts on the popup
        // and listener from the latest showRecommendPop call.
        preformRecommendAdapter.setmPreformRecommendClick(new PreformRecommendAdapter.PreformRecommendClick() {
            @Override
            public void RecommendClick(String skill) {
                if (mListener != null) {
                    mListener.onClick(skill);
                }
                if (null != mPopupWindow) {
                    mPopupWindow.dismiss();
                }
            }
        });
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (null != mListener) {
                    mListener.onDismiss();
                }
            }
        });
        mRecyclerView.setAdapter(preformRecommendAdapter);
        // This only queues a request, so the popup first appears with an empty grid.
        initData();
        // measure(0, 0) passes an UNSPECIFIED spec for both width and height, so the view measures
        // to the size it wants.
        view.measure(0, 0);
        int[] location = new int[2];
        showView.getLocationOnScreen(location);
        View itemView = view.findViewById(R.id.root);
        itemView.measure(0, 0);
        // With NO_GRAVITY the offsets count from the top-left of the window. The y offset is the
        // anchor's screen top plus its height: an anchor at y 300 with height 120 puts the popup's
        // top at y 420, right under the anchor.
        mPopupWindow.showAtLocation(showView, Gravity.NO_GRAVITY, 0, location[1]+ showView.getHeight());

    }

    /**
     * Parses the whole JSON response into a User with fastjson and passes default_skill_list to
     * the adapter only when it is non-empty. A missing or empty list, a parse exception or a
     * network error all leave the grid unchanged and show no message.
     */
    private void initData() {
        if (mContext == null) {
            return;
        }
        String url = ApiUtils.getApiUserInfo("default_skill_list");
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        try {
                            User user = JSON.parseObject(object.toString(), User.class);
                            if (user == null || user.getDefault_skill_list() == null || user.getDefault_skill_list().size() == 0){
                                return;
                            }
                            preformRecommendAdapter.addAll(user.getDefault_skill_list());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // The timeout is 5000 ms with up to 3 retries. A backoff multiplier of 1.0 doubles the
        // timeout each retry: 5, 10, 20, 40 s.
        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Does nothing before the first showRecommendPop. Otherwise it closes the current popup, which
     * also fires the listener's onDismiss.
     */
    public void dismiss(){
        if (null != mPopupWindow){
            mPopupWindow.dismiss();
        }
    }

    /**
     * onClick receives the chosen skill string, and onDismiss runs whenever the popup closes.
     */
    public interface onClickListener {
        void onClick(String title);

        void onDismiss();
    }

}
