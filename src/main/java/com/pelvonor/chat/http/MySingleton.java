/*
 * Keeps a single Volley RequestQueue, built over an OkHttp3Stack, along with the captcha dialog
 * currently on screen, and offers static helpers that turn request failures into UI actions.
 * showVolleyError picks a toast depending on whether any HTTP response arrived. showErrorCode
 * reads a server reply's err_code and either sends the user to another screen, shows a confirm
 * popup, starts a captcha or update check, or shows a toast. In the captcha flow, need_captcha
 * opens a TCaptchaDialog; a successful result passes appid, ticket and randstr either to a
 * CaptchaListener or to UserHelper.needCaptcha. Only one captcha dialog is kept, because opening a
 * new one dismisses the previous one.
 */
package com.pelvonor.chat.http;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.OnekeyRechargeView;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.modules.captcha.CaptchaListener;
import com.pelvonor.chat.modules.login.LoginActivity2;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.AuthNameActivity;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;
import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.captchasdk.TCaptchaVerifyListener;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class MySingleton {
    /**
     * Not volatile; creation happens only inside the synchronized getInstance.
     */
    private static MySingleton mInstance;
    private RequestQueue mRequestQueue;
    private TCaptchaDialog dialog;

    private MySingleton() {
    }

    public static synchronized MySingleton getInstance() {
        if (mInstance == null) {
            mInstance = new MySingleton();
        }
        return mInstance;
    }

    /**
     * Created on first use with the application context, so the queue is not tied to any Activity.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(MyApplication.applicationContext, new OkHttp3Stack(MyApplication.applicationContext, new OkHttpClient()));
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * Reads the field directly instead of calling getRequestQueue, so cancelling before any
     * request was added does not create a queue.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public static void showVolleyError(Context context, VolleyError error) {
        error.printStackTrace();
        // A null networkResponse means no HTTP response arrived (no connection or a timeout), so
        // the no-network tip is shown. Any response at all, whatever its status, gets the
        // server-error tip.
        if (error.networkResponse == null) {
            ToastUtils.getInstance().showToast(MyApplication.applicationContext.getString(R.string.no_network_tips), Toast.LENGTH_SHORT).show();
        } else {
            ToastUtils.getInstance().showToast(MyApplication.applicationContext.getString(R.string.server_error_tips), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true when status exists and is not "ok" and an err_code is present, whether or not a
     * branch below matched. It returns false when status is "ok" or missing, when err_code is
     * missing, or when an exception occurs first. For example,
     * {"status":"fail","err_code":"x","err_msg":"m"} shows a toast "m" and returns true, while
     * {"status":"ok"} returns false.
     */
    public static boolean showErrorCode(final Context context, JSONObject result) {
        try {
            if (result.has("status") && !result.getString("status").equals("ok") && result.has("err_code")) {
                String err_code = result.getString("err_code");
                String err_msg = "";
                if (result.has("err_msg")) {
                    err_msg = result.getString("err_msg");
                }

                // Resets the user state to 0. From MainActivity the user is sent to
                // LoginActivity2, and from any other Activity to MainActivity. A non-Activity
                // context only gets the state reset.
                if (err_code.equalsIgnoreCase("uid_or_token_err")) {
                    PreferenceManager.getInstance().setUserState(0);
                    if (context instanceof MainActivity) {
                        context.startActivity(new Intent(context, LoginActivity2.class));
                    } else if (context instanceof Activity) {
                        context.startActivity(new Intent(context, MainActivity.class));
                    }
                } else if (err_code.equalsIgnoreCase("no_coin")) {
                    // err_msg is read again with getString, which throws when the key is absent.
                    // The catch below then returns false and no popup appears. The same applies to
                    // the two toast branches that follow.
                    OnekeyRechargeView.getInstance().setTitle(result.getString("err_msg")).show(context, "");
                } else if ("stop".equalsIgnoreCase(err_code)) {
                    // "stop" only clears a preference flag and logs it; nothing is shown to the
                    // user.
                    PreferenceManager.getInstance().setNeedQueryAvchatInfo(false);
                    Log.w("MySingleton", "showErrorCode: setNeedQueryAvchatInfo(false)");
                } else if ("inviter_error".equalsIgnoreCase(err_code)) {
                    ToastUtils.getInstance().showToast(context, result.getString("err_msg"));
                } else if ("user_block".equalsIgnoreCase(err_code)) {
                    ToastUtils.getInstance().showToast(context, result.getString("err_msg"));
                    // The microphone is closed only when the error reaches a room activity and the
                    // controller currently holds a room helper.
                    if (context instanceof BaseRoomActivity) {
                        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                        if (baseRoomHelper != null) {
                            baseRoomHelper.closeUserMic(PreferenceManager.getInstance().getUserId());
                        }
                    }
                } else if (err_code.equalsIgnoreCase("need_vip")) {
                    // Confirming opens RechargeActivity with pagerPosition 1.
                    PopConfirmView.getInstance().setText(err_msg).setYesClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, RechargeActivity.class);
                            intent.putExtra("pagerPosition", 1);
                            context.startActivity(intent);
                        }
                    }).setYesText("升级VIP").show(context);
                } else if (err_code.equalsIgnoreCase("no_auth")) {
                    PopConfirmView.getInstance().setText(err_msg).setTitle(context.getResources().getString(R.string.auth)).setYesClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, AuthNameActivity.class);
                            context.startActivity(intent);
                        }
                    }).setOnNoClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Declining finishes the current screen only if it is a BaseActivity
                            // other than MainActivity.
                            if (!(context instanceof MainActivity) && (context instanceof BaseActivity)) {
                                ((BaseActivity) context).finish();
                            }
                        }
                    }).setYesText("去认证").show(context);

                } else if ("need_captcha".equalsIgnoreCase(err_code)) {
                    if (context instanceof Activity) {
                        // err_msg_detail must hold id, route and key. route goes to the dialog as
                        // reqUri and key as reqUrl, and both are later passed on to
                        // UserHelper.needCaptcha. A non-Activity context skips the captcha but
                        // still returns true.
                        JSONObject infoObj = result.getJSONObject("err_msg_detail");
                        String appid = infoObj.getString("id");
                        String socket_url = infoObj.getString("route");
                        String reqUri = infoObj.getString("key");
                        MySingleton.getInstance().showTCaptchaDialog(context, appid, socket_url, reqUri);
                    }
                } else if ("update".equalsIgnoreCase(err_code)) {
                    if (context instanceof Activity) {
                        CheckUpdateVersionHelper.checkUpdateByNet((Activity) context);
                    }
                } else if (err_msg != null && !err_msg.trim().isEmpty()) {
                    ToastUtils.getInstance().showToast(context, err_msg, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Shared by every captcha dialog. It toasts through the application context, so it holds no
     * Activity reference.
     */
    private static DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            ToastUtils.getInstance().showToast(MyApplication.applicationContext, "安全验证未通过，或被取消");
        }
    };

    /**
     * With a null listener, a successful verification is handed to UserHelper.needCaptcha.
     */
    public void showTCaptchaDialog(final Context context, final String appid, final String reqUri, final String reqUrl) {
        showTCaptchaDialog(context, appid, reqUri, reqUrl, null);
    }

    public void showTCaptchaDialog(final Context context, final String appid, final String reqUri, final String reqUrl, final CaptchaListener listener) {
        try {
            // The previous dialog is dismissed first so that at most one captcha dialog is on
            // screen.
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = new TCaptchaDialog(context, true, cancelListener, appid, new TCaptchaVerifyListener() {
                @Override
                public void onVerifyCallback(JSONObject jsonObject) {
                    try {
                        int ret = jsonObject.getInt("ret");
                        // ret 0 means success and -1001 means the captcha failed to load. Any
                        // other value is treated as closed or failed, and each case shows its own
                        // toast.
                        if (ret == 0) {
                            String message = String.format("验证成功:%s", jsonObject.toString());
                            String appid = jsonObject.getString("appid");
                            String randstr = jsonObject.getString("randstr");
                            String ticket = jsonObject.getString("ticket");
                            // A supplied listener takes precedence over UserHelper.needCaptcha.
                            if (listener != null) {
                                listener.onSuccess(appid, ticket, randstr);
                            } else {
                                UserHelper.getInstance().needCaptcha(context, appid, reqUri, reqUrl, ticket, randstr);
                            }
                        } else if (ret == -1001) {
                            String message = String.format("验证码加载错误:%s", jsonObject.toString());
                            ToastUtils.getInstance().showToast(MyApplication.applicationContext, "安全验证发生意外，请重试一下");
                        } else {
                            String message = String.format("用戶(可能)关闭验证码未验证成功:%s", jsonObject.toString());
                            ToastUtils.getInstance().showToast(MyApplication.applicationContext, "安全验证未通过，或被取消，请重试");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, null);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dismissed) {
                    // The field is cleared only if it still refers to the dialog being dismissed.
                    // A dismissal of a replaced dialog that arrives after its successor was
                    // assigned would otherwise clear the reference to the new dialog.
                    if (dialog == dismissed) {
                        dialog = null;
                    }
                }
            });
            // Exceptions thrown while building or showing the dialog are caught and printed, so
            // the caller sees no error.
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
