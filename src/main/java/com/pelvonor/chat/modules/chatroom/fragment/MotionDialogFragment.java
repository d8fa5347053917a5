/*
 * Shows a bottom-anchored dialog that hosts a MotionPickerView and feeds it a motion list fetched
 * from the server. The list and the isDataInitialized flag live on the fragment, so a dialog
 * rebuilt by the same instance redraws the grid from memory instead of fetching again. The picker
 * is given this fragment and can read the list back through getMotionItemList. show ignores calls
 * while the fragment is already added.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MotionList;
import com.pelvonor.chat.modules.session.motion.MotionPickerView;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MotionDialogFragment extends DialogFragment {

    private MotionPickerView motionPickerView;

    /**
     * Becomes true only after a response parses, so a failed parse or a network error leaves it
     * false and the next initData fetches again.
     */
    private boolean isDataInitialized = false;//数据是否初始化

    private List<MotionList.MotionItem> motionItemList = new ArrayList<>();

    public long motionTime;

    public long length;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.room_dialog_fragment_motion);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        if (null != window) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setAttributes(lp);
            window.setWindowAnimations(R.style.beautyDialogAnim);
        }

        motionPickerView = (MotionPickerView) dialog.findViewById(R.id.motion_picker_view);
        // A zero argument encodes MeasureSpec.UNSPECIFIED, so the picker gets measured sizes
        // before show() runs on it.
        motionPickerView.measure(0, 0);
        motionPickerView.setMotionDialogFragment(this);
        motionPickerView.show();
        initData();
        return dialog;
    }

    /**
     * 控制弹出框的显示时，避免重复显示
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // A second show while the fragment is attached would add a second transaction for the same
        // instance, so it returns early instead.
        if (isAdded())
            return;
        super.show(manager, tag);
    }

    private void initData() {
        // The cached path redraws the grid only when the list is non-empty and the picker's motion
        // view exists; either way it makes no request.
        if (isDataInitialized) {
            if (motionItemList != null && motionItemList.size() > 0) {
                if (motionPickerView.getMotionView() != null) {
                    motionPickerView.getMotionView().showMotionGridView(motionItemList);
                }
            }
            return;
        }
        String url = ApiUtils.getApiUserInfo(MotionList.REQUEST_CODE);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    MotionList motionList = JSON.parseObject(response.toString(), MotionList.class);
                    // Replaces the cached list, possibly with null. The flag is still set
                    // afterwards, so an empty or null list is not requested again by this
                    // instance.
                    motionItemList = motionList.getMotion_list();

                    isDataInitialized = true;
                    if (motionItemList != null && motionItemList.size() > 0) {
                        if (motionPickerView.getMotionView() != null) {
                            motionPickerView.getMotionView().showMotionGridView(motionItemList);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Uses the application context, which does not depend on this fragment still being
                // attached when the error arrives.
                MySingleton.showVolleyError(MyApplication.applicationContext, error);
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    public List<MotionList.MotionItem> getMotionItemList() {
        return motionItemList;
    }
}
