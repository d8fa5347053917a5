/*
 * Shows a small popup above a comment row with a single delete action, and deletes that comment on
 * the server when the action is tapped. showPopUp stores the dynamic id, comment id and listener
 * and must run before the delete click, which reads them. After a response with status ok it shows
 * a toast, calls the listener and closes itself; other responses show err_msg if present.
 */
package com.pelvonor.chat.modules.dynamic.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicDeletePopupWindow  implements View.OnClickListener{
    private Context mContext;
    private PopupWindow mPopupWindow;
    private onDeleteListener mOnDeleteListener;
    private int mDynamicId = 0;
    private int mCommentId = 0;


    /**
     * Centres the popup horizontally over parent and places it directly above: x is parent's
     * screen left plus half its width minus half the popup width, and y is parent's top minus the
     * popup height. For example, a parent at (100, 500) and 200 wide, with a popup 80 wide and 40
     * high, puts the popup at (160, 460).
     */
    public void showPopUp(Context contexts, int dynamicId, int commentId, View parent, onDeleteListener onDeleteListener) {
        mContext = contexts;
        mDynamicId = dynamicId;
        mCommentId = commentId;
        mOnDeleteListener = onDeleteListener;
        View view = LayoutInflater.from(contexts).inflate(R.layout.popup_delete_dynamic, null, false);
        View deleteView = view.findViewById(R.id.delete);
        deleteView.setOnClickListener(this);
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.anim.bottom_in);
        mPopupWindow.setOutsideTouchable(true);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int measuredHeight = view.getMeasuredHeight();
        int[] positions = new int[2];
        parent.getLocationOnScreen(positions);
        View rootView = view.findViewById(R.id.root);
        rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        mPopupWindow.showAtLocation(parent,  Gravity.NO_GRAVITY, positions[0] - rootView.getMeasuredWidth() / 2 + parent.getWidth() / 2, positions[1] - measuredHeight);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.delete) {
            deleteDynamic();
        }
    }

    private void deleteDynamic() {
        // Nothing is sent when either id is still 0 or no listener was given, so the popup stays
        // open with no feedback.
        if(mCommentId == 0 || mDynamicId == 0 || mOnDeleteListener == null)
        {
            return;
        }
        PopLoading.getInstance().setText("处理中").show(mContext);
        String params = "&id=" + mDynamicId + "&comment_id=" + mCommentId;
        String url = ApiUtils.getApiDynamicDeleteComment(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // The loading indicator is hidden before the status check, so it closes on
                    // every parsed reply, ok or not.
                    PopLoading.getInstance().hide(mContext);
                    if(jsonObject.has("status") && jsonObject.getString("status").equals("ok"))
                    {
                        ToastUtils.getInstance().showToast(mContext, mContext.getResources().getString(R.string.delete_success));
                        mOnDeleteListener.onDeleteScuess();
                        dismiss();
                    }
                    else {
                        if (jsonObject.has("err_msg") && jsonObject.getString("err_msg") != null) {
                            ToastUtils.getInstance().showToast(mContext, jsonObject.getString("err_msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure only hides the loader; the popup stays open and no toast is
                // shown.
                PopLoading.getInstance().hide(mContext);
            }
        });
        // 5 s initial timeout with up to 3 retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Nulls the window after dismissing, so later calls do nothing.
     */
    public void dismiss() {
        if(mPopupWindow != null)
        {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }

    }

    /**
     * Called once the server reports status ok, so the caller can drop the comment locally.
     */
    public interface onDeleteListener{
        void onDeleteScuess();
    }

}
