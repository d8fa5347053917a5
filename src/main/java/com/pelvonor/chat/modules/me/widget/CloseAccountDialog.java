/*
 * Shows a centered dialog for closing the signed-in account and, if that works, ends the session.
 * The user must type their own user ID. confirm() checks it against the stored ID, closeAccount()
 * asks again through a PopConfirmView, and closeAccountFromServer() sends one close request. Only
 * a response for which MySingleton.showErrorCode returns false leads to dismiss() and logout().
 * logout() clears the stored credentials, stops the live connections and restarts at the login
 * screen. The Activity passed in anchors every toast and popup, and it is finished at the end.
 */
package com.pelvonor.chat.modules.me.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.roomlibrary.RoomApiManager;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.login.LoginActivity2;
import com.pelvonor.chat.modules.room.floating.FloatingLayer;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class CloseAccountDialog extends AppCompatDialog {
    /**
     * Host activity. Besides anchoring toasts and popups, it is the activity that logout()
     * finishes.
     */
    private Activity activity;
    private TextView tv_nickname;
    private TextView tv_edit_tip1;
    private EditText et_uid;

    public CloseAccountDialog(Activity activity) {
        // With theme id 0, the dialog takes its default dialog theme from the activity's context.
        super(activity, 0);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowAttributes();
        setContentView(R.layout.dialog_close_account);
        tv_nickname = findViewById(R.id.tv_nickname);
        tv_edit_tip1 = findViewById(R.id.tv_edit_tip1);
        et_uid = findViewById(R.id.et_uid);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The header text comes from the stored nickname and the stored user ID in
        // PreferenceManager, not from anything the user typed.
        tv_nickname.setText("“" + PreferenceManager.getInstance().getUserNickName() + "”？");
        tv_edit_tip1.setText("(您的花魁号:" + PreferenceManager.getInstance().getUserId() + ")");
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        // Pan mode keeps the ID field visible above the keyboard. STATE_VISIBLE asks for the
        // keyboard to open when the dialog appears.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The width is MATCH_PARENT and the decor view gets 40dp of side padding, so the card sits
        // 40dp in from each screen edge. The transparent background keeps that padding invisible.
        int padding = OtherUtils.dpToPx(40);
        window.getDecorView().setPadding(padding, 0, padding, 0);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.UniversalDialogAnimationStyle);
        window.setDimAmount(0.4f);
    }

    private void confirm() {
        // The input is trimmed, so leading or trailing spaces cannot cause a mismatch.
        final String uid = et_uid.getText().toString().trim();
        if (TextUtils.isEmpty(uid)) {
            ToastUtils.getInstance().showToast(activity, "ID不能为空，请先输入ID以确认");
            return;
        }
        // The stored ID is turned into a string and compared as text. For example, typing "007"
        // when the stored ID is 7 is rejected.
        if (!TextUtils.equals(String.valueOf(PreferenceManager.getInstance().getUserId()), uid)) {
            ToastUtils.getInstance().showToast(activity, "输入有误，请输入当前登录的用户ID");
            return;
        }
        // At this point uid is the same as the stored user ID.
        closeAccount(uid);
    }

    private void closeAccount(final String uid) {
        // This is a second confirmation. Only the yes button sends the request, and the no button
        // also dismisses this dialog.
        PopConfirmView.getInstance().setTitle("确认注销以下账号？")
                .setText("昵称:“" + PreferenceManager.getInstance().getUserNickName() + "”\nID:“" + uid + "”")
                .setYesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeAccountFromServer(uid);
                    }
                }).setOnNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }).show(activity);
    }

    private void closeAccountFromServer(String uid) {
        // The loading popup is shown here, and both the success and error listeners hide it before
        // doing anything else.
        PopLoading.getInstance().setText("操作中...").show(activity);
        String url = ApiUtils.getApiUserClose("&uid=" + uid);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            PopLoading.getInstance().hide(activity);
                            // A false result from showErrorCode is treated as success. Otherwise
                            // the dialog stays open and no local state is cleared.
                            if (!MySingleton.showErrorCode(activity, response)) {
                                ToastUtils.getInstance().showToast(activity, "操作成功");
                                // dismiss() runs before logout(), because logout() finishes the
                                // activity that owns this dialog.
                                dismiss();
                                logout();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(activity);
                MySingleton.showVolleyError(activity, error);
            }
        });
        // The timeout is 5000 ms with zero retries, so Volley never resends the close request.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void logout() {
        // If a room is running in the floating layer, it is left and closed first. The float flag
        // is then reset so the room is not restored later.
        if (RoomController.getInstance().isNeedFloat()) {
            RoomController.getInstance().logoutBeforeRoom();
            RoomController.getInstance().setClose(true);
            FloatingLayer.getInstance(MyApplication.applicationContext).close();
            RoomController.getInstance().setNeedFloat(false);
        }

        // This clears the local session: the token is emptied and the user ID and gender are set
        // to 0. Then the heartbeat, the MQTT receiver and the room API are stopped.
        ChatRepository.getInstance().setLoadingData(false);
        MyApplication.getInstance().removeHeartBeat();
        PreferenceManager.getInstance().setUserToken("");
        PreferenceManager.getInstance().setUserId(0);
        PreferenceManager.getInstance().setUserGender(0);
        MqttReceiver.getInstance().close();
        RoomApiManager.unInit();
        // The login screen is started before this activity and MainActivity are finished, so the
        // app still has a screen to show.
        Intent intent = new Intent(activity, LoginActivity2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
        // MainActivity is looked up by name through MyApplication. It is finished only if it is
        // found and not already finishing.
        Activity mainActivity = MyApplication.getInstance().getActivity("MainActivity");
        if (mainActivity != null && !mainActivity.isFinishing()) {
            mainActivity.finish();
        }
    }
}
