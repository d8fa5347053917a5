/*
 * Handles the chat client's account lifecycle. Four login overloads build a query of credentials,
 * adding captcha fields only when all are present, and send it on the shared Volley queue with
 * signed device headers. On an ok status each overload hands the parsed reply to saveLoginInfo.
 * That method persists the session, switches the per-user Realm file when the uid changes, and
 * then calls getUserInfo and getQueryID. getUserInfo replaces the shared static user, configures
 * domains, push and RoomApiManager, and finally notifies the login listener. The static sys_config
 * and initLiveListData load global config, and the send* methods broadcast balance and upload
 * events.
 */
package com.pelvonor.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.roomlibrary.RoomApiManager;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.db.MigrateDBFromSqlite;
import com.pelvonor.chat.db.Migration;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.DisplayConfig;
import com.pelvonor.chat.model.OpenQQInfo;
import com.pelvonor.chat.model.SysConfig;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.User_setting;
import com.pelvonor.chat.model.ZegoData;
import com.pelvonor.chat.modules.chatroom.helper.ResourceHelper;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.thridparty.ilive.OnLoginListener;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.BuriedPointHelper;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.db.RealmManager;
import com.pelvonor.common.http.HttpDns;
import com.pelvonor.common.log.Log;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.beacon.event.UserAction;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lazy singleton reached through getInstance. Instance methods share the static user and the
 * captcha fields. The static methods need no instance and only touch preferences and global state.
 */
public class UserHelper {
    public static final String TAG = "UserHelper";

    /**
     * Created by the first getInstance call and returned on every later call.
     */
    private static UserHelper _instance;
    /**
     * Current-user model shared by every instance and by getUser because it is static. It starts
     * as an empty User and is replaced wholesale by getUserInfo and refreshUserInfo.
     * sendRefreshCoinsMsgReceive patches its coins in place. The login callbacks parse into a
     * local of the same name and leave this field alone.
     */
    private static User user = new User();
    /**
     * Created on the first uid change seen by saveLoginInfo and reused after that. Its listener is
     * reset before each migrateDB call.
     */
    private MigrateDBFromSqlite migrateDBFromSqlite;
    /**
     * Single listener slot that each setOnLoginListener call overwrites. getUserInfo calls
     * onComplete on it only after a successful parse and all of its preference writes.
     */
    private OnLoginListener onLoginListener;
    /**
     * Holds the result of the last RoomApiManager.initUserInfo call made by initZegoUserInfo. It
     * stays false until that method runs with a nonzero stored user id.
     */
    private boolean isZegoInitUserInfoSuccess = false;

    /**
     * Captcha result read by every login overload. The c_id, c_ticket, c_rand and
     * c_route=/user/login parameters are appended only when all three of these fields are
     * non-empty. If any one is empty, the login goes out without captcha data.
     */
    public String c_appid = "";
    public String c_ticket = "";
    public String c_randstr = "";

    /**
     * Public, so instances can also be created outside getInstance; any such instance still shares
     * the static user.
     */
    public UserHelper() {
    }

    /**
     * Callback with two outcomes, used by sys_config and initLiveListData to report back on the
     * splash path. Neither method carries a payload, so the caller reads results from shared state
     * such as MyApplication.tempData.
     */
    public static interface ResponseCallBack {

        /**
         * Called when a response is received.
         */
        public void onResponse();

        /**
         * Called when the request fails.
         */
        public void onErrorResponse();
    }

    /**
     * Replaces any earlier listener. Passing null stops the onComplete call at the end of
     * getUserInfo.
     */
    public void setOnLoginListener(OnLoginListener onLoginListener) {
        this.onLoginListener = onLoginListener;
    }

    public static UserHelper getInstance() {
        if (_instance == null) {
            _instance = new UserHelper();
        }
        return _instance;
    }

    /**
     * Returns the shared static object. Its identity changes each time getUserInfo or
     * refreshUserInfo succeeds, so a reference held from before keeps showing the old data.
     */
    public User getUser() {
        return user;
    }

    /**
     * Reads the flag set by initZegoUserInfo. It is false until getUserInfo has succeeded with a
     * stored uid.
     */
    public boolean isZegoInitUserInfoSuccess() {
        return isZegoInitUserInfoSuccess;
    }

    /**
     * Login for a type=qq account. Unlike the other overloads it uses NormalPostRequest, so udata
     * and access_token travel in the body map while everything else goes in the query string. On
     * an ok status it stores the OpenQQInfo session fields as well as the server session.
     */
    public void login(final Context activity, OpenQQInfo openQQInfo, String udata, boolean need_phone) {
        // The popup is shown before the request is built and hidden as the first step of both
        // callbacks. Every outcome therefore closes it, including a parse exception.
        PopLoading.getInstance().setText("正在保存").show(activity);

        // Body parameters for the POST. access_token comes from the same OpenQQInfo whose fields
        // saveLoginUserInfo stores later.
        Map<String, String> map = new HashMap<>();
        map.put("udata", udata);
        map.put("access_token", openQQInfo.getAccess_token());

        // Query fragment in which every parameter starts with '&'; ApiUtils.getApiUserLogin
        // receives it as a suffix. Values are appended as raw text; for example, gender 2 produces
        // '&type=qq&ext_token=<openid>&appid=...&gender=2&sm_id=...'.
        StringBuilder builder = new StringBuilder();
        builder.append("&type=qq");
        builder.append("&ext_token=").append(openQQInfo.getOpenid());
        builder.append("&appid=").append(Constants._TENCENT_APP_ID_);
        builder.append("&gender=").append(PreferenceManager.getInstance().getUserGender());
        // getSMID is given an empty string here. getQueryID later sends the value obtained with
        // the stored user id.
        builder.append("&sm_id=").append(MyApplication.getSMID(""));

        // Same all-or-nothing captcha rule as the other overloads. The route is fixed to
        // /user/login whatever the login type.
        if (!TextUtils.isEmpty(c_appid) && !TextUtils.isEmpty(c_ticket) && !TextUtils.isEmpty(c_randstr)) {
            builder.append("&c_id=").append(c_appid);
            builder.append("&c_ticket=").append(c_ticket);
            builder.append("&c_rand=").append(c_randstr);
            builder.append("&c_route=/user/login");
        }

        String url = ApiUtils.getApiUserLogin(builder.toString());

        final NormalPostRequest jsObjRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(activity);

                    // getString throws when status is absent. The exception lands in the catch
                    // below, and no toast is shown.
                    String status = response.getString("status");
                    // Case-insensitive, so both 'OK' and 'ok' count as success.
                    if (status.equalsIgnoreCase("ok")) {
                        // Parsed into a local that shadows the static user field. The shared user
                        // is replaced only later, when getUserInfo completes.
                        User user = JSON.parseObject(response.toString(), User.class);
                        // Stores the QQ session values before saveLoginInfo runs, so they are
                        // already in preferences when the follow-up user-info request is sent.
                        saveLoginUserInfo(openQQInfo);
                        saveLoginInfo(user);
                    } else {
                        // The server's err_msg takes priority; the fixed retry text is shown only
                        // when err_msg is missing.
                        if (response.has("err_msg")) {
                            ToastUtils.getInstance().showToast(activity, response.getString("err_msg"));
                        } else {
                            ToastUtils.getInstance().showToast(activity, "登录失败，请重试");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(activity);
                // showVolleyError reports the transport error first, and the generic login-failed
                // toast follows. The user can therefore see two messages.
                MySingleton.showVolleyError(activity, error);
                ToastUtils.getInstance().showToast(activity, "登录失败，请重试");
            }
        }, map) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Unix time in whole seconds; for example, 1234567 ms gives '1234'. The same ts
                // feeds both X-Request-Time and the X-Request-Agent digest, so both must come from
                // this single value.
                String ts = String.valueOf(System.currentTimeMillis() / 1000);

                Map<String, String> header = new HashMap<>();
                header.put("X-Request-Time", ts);
                header.put("X-Request-Device", MyApplication.getDeviceId_2());
                header.put("X-Request-Device-Id", MyApplication.getSimSerialNumber());
                // MD5 of a fixed prefix, the ts string and the device id, concatenated in that
                // order. The digest only matches if X-Request-Time and X-Request-Device carry the
                // same ts and device id.
                header.put("X-Request-Agent", OtherUtils.md5_code("devic!e_e" + ts + MyApplication.getDeviceId_2()));

                return header;
            }
        };
        // First timeout of 5000 ms, 3 retries and the default multiplier of 1. Volley therefore
        // makes up to 4 attempts, with timeouts of 5, 10, 20 and 40 seconds.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }

    /**
     * type=wx login using the Constants._WE_CHAT_APP_ID_ app id, with every value in the query
     * string. On an ok status only the server session is saved, because nothing specific to this
     * login type is stored.
     */
    public void login(final Context activity, String extToken, boolean need_phone) {
        PopLoading.getInstance().setText("正在保存").show(activity);

        StringBuilder builder = new StringBuilder();
        builder.append("&type=wx");
        builder.append("&ext_token=").append(extToken);
        builder.append("&appid=").append(Constants._WE_CHAT_APP_ID_);
        builder.append("&gender=").append(PreferenceManager.getInstance().getUserGender());
        builder.append("&sm_id=").append(MyApplication.getSMID(""));

        if (!TextUtils.isEmpty(c_appid) && !TextUtils.isEmpty(c_ticket) && !TextUtils.isEmpty(c_randstr)) {
            builder.append("&c_id=").append(c_appid);
            builder.append("&c_ticket=").append(c_ticket);
            builder.append("&c_rand=").append(c_randstr);
            builder.append("&c_route=/user/login");
        }

        String url = ApiUtils.getApiUserLogin(builder.toString());

        // A null body makes Volley's JsonObjectRequest send a GET.
        final JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            PopLoading.getInstance().hide(activity);

                            String status = response.getString("status");
                            if (status.equalsIgnoreCase("ok")) {
                                User user = JSON.parseObject(response.toString(), User.class);
                                saveLoginInfo(user);
                            } else {
                                if (response.has("err_msg")) {
                                    ToastUtils.getInstance().showToast(activity, response.getString("err_msg"));
                                } else {
                                    ToastUtils.getInstance().showToast(activity, "登录失败，请重试");
                                }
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
                ToastUtils.getInstance().showToast(activity, "登录失败，请重试");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String ts = String.valueOf(System.currentTimeMillis() / 1000);

                Map<String, String> header = new HashMap<>();
                header.put("X-Request-Time", ts);
                header.put("X-Request-Device", MyApplication.getDeviceId_2());
                header.put("X-Request-Device-Id", MyApplication.getSimSerialNumber());
                header.put("X-Request-Agent", OtherUtils.md5_code("devic!e_e" + ts + MyApplication.getDeviceId_2()));

                return header;
            }
        };
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }

    /**
     * type=phone login. It sends ext_token together with the phone number and no app id, and
     * otherwise follows the type=wx flow.
     */
    public void login(final Context activity, String extToken, String phone, boolean after_auth) {
        PopLoading.getInstance().setText("正在保存").show(activity);

        StringBuilder builder = new StringBuilder();
        builder.append("&type=phone");
        builder.append("&ext_token=").append(extToken);
        builder.append("&phone=").append(phone);
        builder.append("&gender=").append(PreferenceManager.getInstance().getUserGender());
        builder.append("&sm_id=").append(MyApplication.getSMID(""));

        if (!TextUtils.isEmpty(c_appid) && !TextUtils.isEmpty(c_ticket) && !TextUtils.isEmpty(c_randstr)) {
            builder.append("&c_id=").append(c_appid);
            builder.append("&c_ticket=").append(c_ticket);
            builder.append("&c_rand=").append(c_randstr);
            builder.append("&c_route=/user/login");
        }

        String url = ApiUtils.getApiUserLogin(builder.toString());

        final JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            PopLoading.getInstance().hide(activity);

                            String status = response.getString("status");
                            if (status.equalsIgnoreCase("ok")) {
                                User user = JSON.parseObject(response.toString(), User.class);
                                saveLoginInfo(user);
                            } else {
                                if (response.has("err_msg")) {
                                    ToastUtils.getInstance().showToast(activity, response.getString("err_msg"));
                                } else {
                                    ToastUtils.getInstance().showToast(activity, "登录失败，请重试");
                                }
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
                ToastUtils.getInstance().showToast(activity, "登录失败，请重试");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String ts = String.valueOf(System.currentTimeMillis() / 1000);

                Map<String, String> header = new HashMap<>();
                header.put("X-Request-Time", ts);
                header.put("X-Request-Device", MyApplication.getDeviceId_2());
                header.put("X-Request-Device-Id", MyApplication.getSimSerialNumber());
                header.put("X-Request-Agent", OtherUtils.md5_code("devic!e_e" + ts + MyApplication.getDeviceId_2()));

                return header;
            }
        };
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }

    /**
     * Delegates with an empty authCode, which the four-argument overload then leaves out of the
     * query.
     */
    public void login(final Context activity, String company, String phoneToken) {
        login(activity, company, phoneToken, "");
    }

    /**
     * Phone-token login on its own endpoint, getApiUserLoginPhoneToken. company, phone_token and
     * sm_id are always sent; auth_code only when non-empty, and gender only when nonzero. For
     * example, stored gender 0 with authCode '' sends just company, phone_token, sm_id and any
     * captcha fields.
     */
    public void login(final Context activity, String company, String phoneToken, String authCode) {
        PopLoading.getInstance().setText("正在保存").show(activity);

        StringBuilder builder = new StringBuilder();
        builder.append("&company=").append(company);
        builder.append("&phone_token=").append(phoneToken);
        builder.append("&sm_id=").append(MyApplication.getSMID(""));

        if (!TextUtils.isEmpty(authCode)) {
            builder.append("&auth_code=").append(authCode);
        }

        // 0 means no gender was chosen, so the parameter is omitted rather than sent as 0. The
        // other overloads always send gender.
        int gender = PreferenceManager.getInstance().getUserGender();
        if (gender != 0) {
            builder.append("&gender=").append(gender);
        }

        if (!TextUtils.isEmpty(c_appid) && !TextUtils.isEmpty(c_ticket) && !TextUtils.isEmpty(c_randstr)) {
            builder.append("&c_id=").append(c_appid);
            builder.append("&c_ticket=").append(c_ticket);
            builder.append("&c_rand=").append(c_randstr);
            builder.append("&c_route=/user/login");
        }

        String url = ApiUtils.getApiUserLoginPhoneToken(builder.toString());

        final JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            PopLoading.getInstance().hide(activity);

                            String status = response.getString("status");
                            if (status.equalsIgnoreCase("ok")) {
                                User user = JSON.parseObject(response.toString(), User.class);
                                saveLoginInfo(user);
                            } else {
                                if (response.has("err_msg")) {
                                    ToastUtils.getInstance().showToast(activity, response.getString("err_msg"));
                                } else {
                                    ToastUtils.getInstance().showToast(activity, "登录失败，请重试");
                                }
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
                ToastUtils.getInstance().showToast(activity, "登录失败，请重试");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String ts = String.valueOf(System.currentTimeMillis() / 1000);

                Map<String, String> header = new HashMap<>();
                header.put("X-Request-Time", ts);
                header.put("X-Request-Device", MyApplication.getDeviceId_2());
                header.put("X-Request-Device-Id", MyApplication.getSimSerialNumber());
                header.put("X-Request-Agent", OtherUtils.md5_code("devic!e_e" + ts + MyApplication.getDeviceId_2()));

                return header;
            }
        };
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }

    /**
     * Copies the six OpenQQInfo session values into preferences. Within this class it is called
     * only from the type=qq success path, before saveLoginInfo.
     */
    public void saveLoginUserInfo(OpenQQInfo openQQInfo) {
        PreferenceManager.getInstance().setLoginuserExpiresIn(openQQInfo.getExpires_in());
        PreferenceManager.getInstance().setLoginuserOpenid(openQQInfo.getOpenid());
        PreferenceManager.getInstance().setLoginuserPayPf(openQQInfo.getPf());
        PreferenceManager.getInstance().setLoginuserPayPfkey(openQQInfo.getPfkey());
        PreferenceManager.getInstance().setLoginuserPaytoken(openQQInfo.getPay_token());
        PreferenceManager.getInstance().setLoginuserQqtoken(openQQInfo.getAccess_token());
    }

    /**
     * Persists the server session, then checks whether the stored account has changed. On a new
     * uid it switches the Realm file and waits for the sqlite migration to finish before sending
     * the user-info and sm_id requests. For the same uid those requests are sent at once.
     */
    private void saveLoginInfo(User user) {
        PreferenceManager.getInstance().setUserToken(user.getToken());
        PreferenceManager.getInstance().setUserAvatar(user.getAvatar());
        PreferenceManager.getInstance().setUserNowAvatar(user.getNow_avatar());
        PreferenceManager.getInstance().setUserState(user.getState());
        PreferenceManager.getInstance().setUserGender(user.getGender());
        // auth can be missing from the reply, in which case 0 is stored.
        PreferenceManager.getInstance().setUserAuthTime(user.getAuth() == null ? 0 : user.getAuth().getTime());
        PreferenceManager.getInstance().setUserSalaryAt(user.getSalary_at());
        PreferenceManager.getInstance().setUserIsNew(user.getIs_new());
        PreferenceManager.getInstance().setFirstRoom(user.getFirst_room());

        // Still reads the previous session's id because setUserId has not run yet; this order lets
        // delAccount target the old account. The unbind runs whenever a nonzero id is stored, even
        // for the same user, and getUserInfo binds the account again later.
        if (PreferenceManager.getInstance().getUserId() != 0) {
            XGPushManager.delAccount(MyApplication.applicationContext, String.valueOf(PreferenceManager.getInstance().getUserId()));
        }
        // With stored id 0 and reply uid 42: delAccount is skipped, 42 is stored and
        // 'chat_42.realm' is opened. With stored 42 and reply 42: account 42 is unbound and the
        // code goes straight to getUserInfo.
        if (user.getUid() != PreferenceManager.getInstance().getUserId()) {
            PreferenceManager.getInstance().setUserId(user.getUid());

            // Runs after setUserId so the file name uses the new id. The Migration instance
            // handles schema changes in that file.
            RealmManager.init(
                    MyApplication.applicationContext,
                    "chat_" + PreferenceManager.getInstance().getUserId() + ".realm",
                    AppHelper.getDatabaseCachePathDir(),
                    new Migration()
            );

            if (migrateDBFromSqlite == null) {
                migrateDBFromSqlite = new MigrateDBFromSqlite();
            }
            // Set before migrateDB, so the follow-up requests start only once the migration
            // reports it has finished.
            migrateDBFromSqlite.setMigrateListener(new MigrateDBFromSqlite.MigrateListener() {
                @Override
                public void onFinished() {
                    getUserInfo();
                    getQueryID();
                }
            });
            migrateDBFromSqlite.migrateDB();
        } else {
            getUserInfo();
            getQueryID();
        }

        //埋点事件
        BuriedPointHelper.doBuriedPoint("9");
    }

    /**
     * Full profile fetch after login. The pipe-joined field list tells getApiUserInfo what to
     * return. The reply becomes the new shared user and then drives domains, preferences,
     * RoomApiManager, push binding and finally onLoginListener. onComplete is the last step, so it
     * fires only when the request succeeds and no earlier step throws.
     */
    public void getUserInfo() {
        StringBuilder builder = new StringBuilder();
        // fastjson skips keys that have no matching User property. A new field therefore also
        // needs a property there, unless it is read from the raw JSON the way splash_ad is.
        builder.append("uid|vip_data|sign|age|last_active_time|gender|avatar|now_avatar|coins|money|nickname|now_nickname|wealth_level|wealth_next_level");
        builder.append("|wealth_next_level_progress|wealth_next_level_need_coins|room_notice|roomid|photo_list|video_list|room_cover|room_enter_cover|live_level");
        builder.append("|ann|token|auth|tls_sign|staff_uid|domain|file_domain|display_config|room_chat_server|sys_config|chat_server|user_setting|enable_click|white_domain");
        builder.append("|splash_ad|zego_data");

        String url = ApiUtils.getApiUserInfo(builder.toString());
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject data) {
                        try {
                            // Replaces the static user wholesale. Any reference taken earlier
                            // through getUser keeps the old object.
                            user = JSON.parseObject(data.toString(), User.class);

                            MqttReceiver.getInstance().getChatServer();

                            // The HttpDns statics affect later requests in this process; the
                            // preference copies survive a restart.
                            HttpDns.DOMAIN = user.getDomain();
                            HttpDns.FILE_DOMAIN = user.getFile_domain();

                            PreferenceManager.getInstance().setDomain(user.getDomain());
                            PreferenceManager.getInstance().setFileDomain(user.getFile_domain());

                            // tls_sign, names, avatars and gender are rewritten on every call,
                            // overwriting the avatar and gender that saveLoginInfo stored from the
                            // login reply.
                            PreferenceManager.getInstance().setTlsSign(user.getTls_sign());
                            PreferenceManager.getInstance().setUserNickName(user.getNickname());
                            PreferenceManager.getInstance().setUserNowNickName(user.getNow_nickname());
                            PreferenceManager.getInstance().setUserAvatar(user.getAvatar());
                            PreferenceManager.getInstance().setUserNowAvatar(user.getNow_avatar());
                            PreferenceManager.getInstance().setUserGender(user.getGender());

                            // Skipped once RoomApiManager.isZegoInited is true. sys_config applies
                            // the same check before its own initialisation.
                            if (!RoomApiManager.isZegoInited) {
                                ZegoData zegoData = user.getZegoData();
                                if (zegoData != null) {
                                    PreferenceManager.getInstance().setZegoDataAudioParam(zegoData.getAudio_param());
                                    RoomApiManager.initZegoApiManager(
                                            MyApplication.applicationContext,
                                            MyApplication.wtEnabled,
                                            zegoData.getEnable(),
                                            zegoData.getDomain(),
                                            zegoData.getRtmp_prefix(),
                                            zegoData.getFlv_prefix()
                                    );
                                }
                            }

                            // The raw list is copied into a HashSet, so duplicate entries collapse
                            // before the set is stored.
                            List enable_click = user.getEnable_click();
                            if (enable_click != null) {
                                HashSet enable_click_hashSet = new HashSet<>(enable_click);
                                PreferenceManager.getInstance().setEnableClick(enable_click_hashSet);
                            }

                            // Skipped while no user id is stored. saveLoginInfo stores the id
                            // before calling this method.
                            if (PreferenceManager.getInstance().getUserId() != 0) {
                                initZegoUserInfo();
                                String userId = String.valueOf(PreferenceManager.getInstance().getUserId());

                                //腾讯BeaconSDK埋点
                                UserAction.setUserID(userId);

                                if (!TextUtils.isEmpty(userId) || !TextUtils.equals("0", userId)) {
                                    Log.d("TPush", "bindAccount：" + userId);
                                    // The bindAccount result is only logged, in both the success
                                    // and the failure callback.
                                    XGPushManager.bindAccount(MyApplication.applicationContext, userId, new XGIOperateCallback() {
                                        @Override
                                        public void onSuccess(Object data, int flag) {
                                            Log.d("TPush", "bindAccount 注册成功，设备token为：" + data);
                                        }

                                        @Override
                                        public void onFail(Object data, int errCode, String msg) {
                                            Log.d("TPush", "bindAccount 注册失败，错误码：" + errCode + ",错误信息：" + msg);
                                        }
                                    });
                                }
                            }

                            // white_domain is written only when present, so a reply without it
                            // keeps the stored value.
                            if (user.getWhite_domain() != null) {
                                PreferenceManager.getInstance().setWhiteDomain(user.getWhite_domain());
                            }

                            if (user.getSplash_ad() != null) {
                                // The model serves only as a presence test. The stored value is
                                // the raw splash_ad JSON re-serialised from the reply, so keys the
                                // User model does not map are kept.
                                PreferenceManager.getInstance().setSplashAd(data.getJSONObject("splash_ad").toString());
                            }

                            SysConfig sysConfig = user.getSys_config();
                            if (sysConfig != null) {
                                PreferenceManager.getInstance().setFirstMenu(sysConfig.getFirst_menu());
                                PreferenceManager.getInstance().setShowLiveGirlLevel(sysConfig.getShow_live_girl_level());
                                PreferenceManager.getInstance().setShowDatingGirlLevel(sysConfig.getShow_dating_girl_level());
                                PreferenceManager.getInstance().setShowChatPrice(sysConfig.getShow_chat_price());
                                PreferenceManager.getInstance().setShowDatingPrice(sysConfig.getShow_dating_price());
                                PreferenceManager.getInstance().setNeedLocatePermit(sysConfig.getNeed_locate_permit());

                                // A non-empty copy_text is put on the clipboard on every
                                // successful fetch.
                                if (!TextUtils.isEmpty(sysConfig.getCopy_text())) {
                                    OtherUtils.copyToClipboard(MyApplication.applicationContext, sysConfig.getCopy_text());
                                }
                            }

                            // The menu, act_icon and rank preferences hold raw JSON text taken
                            // from data, not from the parsed model. Each is written only when the
                            // model shows that sub-object is present.
                            DisplayConfig displayConfig = user.getDisplay_config();
                            if (displayConfig != null) {
                                PreferenceManager.getInstance().setNearbyMassSend(displayConfig.getNearby_mass_send());
                                PreferenceManager.getInstance().setRecommendMassSend(displayConfig.getRecommend_mass_send());
                                PreferenceManager.getInstance().setNewMassSend(displayConfig.getNew_mass_send());
                                PreferenceManager.getInstance().setRecommendList(displayConfig.getRecommend_list());
                                if (displayConfig.getIndex() != null) {
                                    PreferenceManager.getInstance().setIndexMenuPosition(displayConfig.getIndex().getFirst());
                                    if (displayConfig.getIndex().getMenu() != null) {
                                        // Stores the whole index object as JSON text, even though
                                        // the check is on its menu.
                                        PreferenceManager.getInstance().setIndexMenuLabel(data.getJSONObject("display_config").get("index").toString());
                                    }
                                    if (displayConfig.getIndex().getAct_icon() != null) {
                                        PreferenceManager.getInstance().setIndexActIcon(data.getJSONObject("display_config").getJSONObject("index").get("act_icon").toString());
                                    }
                                }
                                if (displayConfig.getRank() != null) {
                                    PreferenceManager.getInstance().setRankMenu(data.getJSONObject("display_config").get("rank").toString());
                                }
                                if (displayConfig.getRoom() != null) {
                                    if (displayConfig.getRoom().getEnter_cover() != null) {
                                        PreferenceManager.getInstance().setRoomEnterCover(displayConfig.getRoom().getEnter_cover());
                                    }
                                }
                            }

                            User_setting userSetting = user.getUser_setting();
                            if (userSetting != null) {
                                // The server sends numeric flags, and any value above 0 means
                                // enabled. For example, 1 gives true, while 0 or a negative value
                                // gives false.
                                PreferenceManager.getInstance().setSettingVoideNotice(userSetting.getVoice_notice() > 0);
                                PreferenceManager.getInstance().setSettingVibrationNotice(userSetting.getVibration_notice() > 0);
                                PreferenceManager.getInstance().setSettingShowLocation(userSetting.getShow_location() > 0);
                            }

                            if (onLoginListener != null) {
                                onLoginListener.onComplete();
                            }

                        } catch (Exception e) {
                            // Any exception stops the remaining steps. Preferences may then be
                            // only partly updated, and onComplete is skipped.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Same retry policy as the login requests: up to 4 attempts, starting at 5 seconds.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Registers the current user with RoomApiManager, prefixing the display name with 'A#'; for
     * example, nickname 'abc' becomes 'A#abc'. The nickname comes from preferences, so this must
     * run after it is stored, as getUserInfo does.
     */
    public void initZegoUserInfo() {
        if (PreferenceManager.getInstance().getUserId() != 0) {
            String userId = String.valueOf(PreferenceManager.getInstance().getUserId());
            String nickName = "A#" + PreferenceManager.getInstance().getUserNickName();
            isZegoInitUserInfoSuccess = RoomApiManager.initUserInfo(userId, nickName);
        }
    }

    /**
     * Lighter re-fetch of the profile: the same field list as getUserInfo minus splash_ad and
     * zego_data. It updates only the user, names, avatars, gender, domains, white domain and
     * display_config. Push binding, RoomApiManager, sys_config, settings and the login listener
     * are left untouched.
     */
    public void refreshUserInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append("uid|vip_data|sign|age|last_active_time|gender|avatar|now_avatar|coins|money|nickname|now_nickname|wealth_level|wealth_next_level");
        builder.append("|wealth_next_level_progress|wealth_next_level_need_coins|room_notice|roomid|photo_list|video_list|room_cover|room_enter_cover|live_level");
        builder.append("|ann|token|auth|tls_sign|staff_uid|domain|file_domain|display_config|room_chat_server|sys_config|chat_server|user_setting|enable_click|white_domain");

        String url = ApiUtils.getApiUserInfo(builder.toString());

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject data) {

                        try {
                            // Replaces the shared user, just as getUserInfo does. Earlier getUser
                            // references keep the old object.
                            user = JSON.parseObject(data.toString(), User.class);
                            PreferenceManager.getInstance().setUserNickName(user.getNickname());
                            PreferenceManager.getInstance().setUserNowNickName(user.getNow_nickname());
                            PreferenceManager.getInstance().setUserAvatar(user.getAvatar());
                            PreferenceManager.getInstance().setUserNowAvatar(user.getNow_avatar());
                            PreferenceManager.getInstance().setUserGender(user.getGender());

                            HttpDns.DOMAIN = user.getDomain();
                            HttpDns.FILE_DOMAIN = user.getFile_domain();
                            PreferenceManager.getInstance().setDomain(user.getDomain());
                            PreferenceManager.getInstance().setFileDomain(user.getFile_domain());

                            if (user.getWhite_domain() != null) {
                                PreferenceManager.getInstance().setWhiteDomain(user.getWhite_domain());
                            }

                            if (user.getDisplay_config() != null) {
                                PreferenceManager.getInstance().setNearbyMassSend(user.getDisplay_config().getNearby_mass_send());
                                PreferenceManager.getInstance().setRecommendMassSend(user.getDisplay_config().getRecommend_mass_send());
                                PreferenceManager.getInstance().setNewMassSend(user.getDisplay_config().getNew_mass_send());
                                PreferenceManager.getInstance().setRecommendList(user.getDisplay_config().getRecommend_list());
                                if (user.getDisplay_config().getIndex() != null) {
                                    PreferenceManager.getInstance().setIndexMenuPosition(user.getDisplay_config().getIndex().getFirst());
                                    if (user.getDisplay_config().getIndex().getMenu() != null) {
                                        PreferenceManager.getInstance().setIndexMenuLabel(data.getJSONObject("display_config").get("index").toString());
                                    }
                                    if (user.getDisplay_config().getIndex().getAct_icon() != null) {
                                        PreferenceManager.getInstance().setIndexActIcon(data.getJSONObject("display_config").getJSONObject("index").get("act_icon").toString());
                                    }
                                }
                                if (user.getDisplay_config().getRank() != null) {
                                    PreferenceManager.getInstance().setRankMenu(data.getJSONObject("display_config").get("rank").toString());
                                }
                                if (user.getDisplay_config().getRoom() != null) {
                                    if (user.getDisplay_config().getRoom().getEnter_cover() != null) {
                                        PreferenceManager.getInstance().setRoomEnterCover(user.getDisplay_config().getRoom().getEnter_cover());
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
                error.printStackTrace();
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Static refresh of settings only. It requests just user_setting and parses into a local User,
     * so preferences get the new values while the shared user keeps its old settings.
     */
    public static void initSettingInfo() {
        String url = ApiUtils.getApiUserInfo("user_setting");
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            User user = JSON.parseObject(response.toString(), User.class);
                            if (user.getUser_setting() != null) {
                                // Any flag above 0 means enabled, the same rule getUserInfo uses.
                                PreferenceManager.getInstance().setSettingVoideNotice(user.getUser_setting().getVoice_notice() > 0);
                                PreferenceManager.getInstance().setSettingVibrationNotice(user.getUser_setting().getVibration_notice() > 0);
                                PreferenceManager.getInstance().setSettingShowLocation(user.getUser_setting().getShow_location() > 0);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Non-splash form: no download_data, no live-list prefetch and no callback.
     */
    public static void sys_config() {
        sys_config(false, null);
    }

    /**
     * Loads the global config. It can run before login and does not touch the shared user object.
     * callBack hears from initLiveListData on the splash path, and from a failed request.
     */
    public static void sys_config(final boolean isSplash, ResponseCallBack callBack) {
        // download_data is requested only on the splash path, where it drives the resource
        // download below.
        StringBuilder builder = new StringBuilder();
        builder.append("sys_config|domain|file_domain|display_config|white_domain|zego_data");
        if (isSplash) {
            builder.append("|download_data");
        }

        String url = ApiUtils.getApiUserInfo(builder.toString());

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            User user = JSON.parseObject(response.toString(), User.class);

                            HttpDns.DOMAIN = user.getDomain();
                            HttpDns.FILE_DOMAIN = user.getFile_domain();

                            PreferenceManager.getInstance().setDomain(user.getDomain());
                            PreferenceManager.getInstance().setFileDomain(user.getFile_domain());

                            // Writes the same sys_config preferences as getUserInfo, except
                            // need_locate_permit, which only getUserInfo stores.
                            SysConfig sysConfig = user.getSys_config();
                            if (sysConfig != null) {
                                PreferenceManager.getInstance().setFirstMenu(sysConfig.getFirst_menu());
                                PreferenceManager.getInstance().setShowLiveGirlLevel(sysConfig.getShow_live_girl_level());
                                PreferenceManager.getInstance().setShowDatingGirlLevel(sysConfig.getShow_dating_girl_level());
                                PreferenceManager.getInstance().setShowChatPrice(sysConfig.getShow_chat_price());
                                PreferenceManager.getInstance().setShowDatingPrice(sysConfig.getShow_dating_price());

                                if (!TextUtils.isEmpty(sysConfig.getCopy_text())) {
                                    OtherUtils.copyToClipboard(MyApplication.applicationContext, sysConfig.getCopy_text());
                                }
                            }

                            if (user.getWhite_domain() != null) {
                                PreferenceManager.getInstance().setWhiteDomain(user.getWhite_domain());
                            }

                            // Same isZegoInited guard as getUserInfo. The reply that arrives first
                            // with zego_data and finds the flag false performs the initialisation.
                            if (!RoomApiManager.isZegoInited) {
                                ZegoData zegoData = user.getZegoData();
                                if (zegoData != null) {
                                    PreferenceManager.getInstance().setZegoDataAudioParam(zegoData.getAudio_param());
                                    RoomApiManager.initZegoApiManager(
                                            MyApplication.applicationContext,
                                            MyApplication.wtEnabled,
                                            zegoData.getEnable(),
                                            zegoData.getDomain(),
                                            zegoData.getRtmp_prefix(),
                                            zegoData.getFlv_prefix()
                                    );
                                }
                            }

                            if (isSplash) {
                                if (response.has("download_data")) {
                                    // Emptiness is read before the new value is stored, so the
                                    // full download runs only when nothing was stored before. For
                                    // example, '' followed by new data triggers the download; old
                                    // data followed by new data only updates the value.
                                    // getGiftFileInfo must return a non-null string here, because
                                    // trim is called on it.
                                    boolean empty = PreferenceManager.getInstance().getGiftFileInfo().trim().isEmpty();
                                    PreferenceManager.getInstance().setGiftFileInfo(response.getString("download_data"));
                                    if (empty) {
                                        ResourceHelper.getInstance().DownloadAllResourceFile();
                                    }
                                }
                            }

                            DisplayConfig displayConfig = user.getDisplay_config();
                            if (displayConfig != null) {
                                PreferenceManager.getInstance().setNearbyMassSend(displayConfig.getNearby_mass_send());
                                PreferenceManager.getInstance().setRecommendMassSend(user.getDisplay_config().getRecommend_mass_send());
                                PreferenceManager.getInstance().setNewMassSend(displayConfig.getNew_mass_send());
                                PreferenceManager.getInstance().setRecommendList(displayConfig.getRecommend_list());
                                if (displayConfig.getRank() != null) {
                                    PreferenceManager.getInstance().setRankMenu(response.getJSONObject("display_config").get("rank").toString());
                                }
                                if (displayConfig.getRoom() != null) {
                                    if (displayConfig.getRoom().getEnter_cover() != null) {
                                        PreferenceManager.getInstance().setRoomEnterCover(displayConfig.getRoom().getEnter_cover());
                                    }
                                }
                                // On the non-splash path only act_icon is taken from index. The
                                // menu label, first position and live-list prefetch happen only
                                // when isSplash is true.
                                if (user.getDisplay_config().getIndex() != null) {
                                    if (displayConfig.getIndex().getAct_icon() != null) {
                                        PreferenceManager.getInstance().setIndexActIcon(response.getJSONObject("display_config").getJSONObject("index").get("act_icon").toString());
                                    }
                                    if (isSplash) {
                                        if (user.getDisplay_config().getIndex().getMenu() != null) {
                                            PreferenceManager.getInstance().setIndexMenuLabel(response.getJSONObject("display_config").get("index").toString());
                                        }
                                        PreferenceManager.getInstance().setIndexMenuPosition(user.getDisplay_config().getIndex().getFirst());
                                        // Hands on the callback. When the reply succeeds, this is
                                        // the only place it can receive onResponse.
                                        initLiveListData(user.getDisplay_config().getIndex(), callBack);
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
                error.printStackTrace();
                if (callBack != null) {
                    callBack.onErrorResponse();
                }
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Prefetches data for the first home tab into MyApplication.tempData with one short attempt,
     * then reports to the callback. Only firstId 1 adds fields; any other first id leaves the
     * builder empty, and the request is sent with it.
     */
    private static void initLiveListData(final DisplayConfig.IndexBean indexBean, final ResponseCallBack callBack) {
        int firstId = indexBean.getFirst();
        StringBuilder builder = new StringBuilder();

        // Falls back to fixed type=index params when the menu list is missing or too short to hold
        // entry firstId. For example, with firstId 1, menu size 1 gives 1 <= 1 and the fixed
        // params. With menu size 3, entry 1's params are used, appended after an added '&'.
        if (indexBean.getMenu() == null || indexBean.getMenu().size() <= firstId) {
            if (firstId == 1) {
                builder.append("zone_live_top_list|ad_list|live_list");
                builder.append("&type=index").append("&page=1").append("&code=live_banner");
            }
        } else {
            if (firstId == 1) {
                builder.append("zone_live_top_list|ad_list|live_list");
                builder.append("&").append(indexBean.getMenu().get(firstId).getParams());
                builder.append("&page=1").append("&code=live_banner");
            }
        }

        String url = ApiUtils.getApiUserInfo(builder.toString());
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject data) {

                        try {
                            // 服务端返回错误码时不缓存数据
                            if (data.has("status") && !data.getString("status").equals("ok") && data.has("err_code")) {
                                MyApplication.getInstance().tempData = null;
                            } else {
                                MyApplication.getInstance().tempData = data;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Outside the try, so onResponse fires even when reading the reply threw.
                        if (callBack != null) {
                            callBack.onResponse();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callBack != null) {
                    callBack.onErrorResponse();
                }
            }
        });

        // 1000 ms and 0 retries allow one attempt only. A reply slower than about one second ends
        // in onErrorResponse.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Reports the sm_id for the current user through the user-set endpoint with key=sm_id. getSMID
     * receives the stored uid as a string, for example '42'. The reply goes only to showErrorCode;
     * transport errors are just printed.
     */
    public void getQueryID() {
        StringBuilder builder = new StringBuilder();
        builder.append("&key=sm_id").append("&value=").append(MyApplication.getSMID(String.valueOf(PreferenceManager.getInstance().getUserId())));

        String url = ApiUtils.getApiUserSet(builder.toString());

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            MySingleton.showErrorCode(MyApplication.applicationContext, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Sends a captcha result for verification on the given route, together with the sm_id for the
     * stored user id. A '验证中' loading popup stays up until either callback hides it.
     */
    public void needCaptcha(final Context context, String cId, String cRoute, String cKey, String cTicket, String cRand) {
        StringBuilder builder = new StringBuilder();
        builder.append("&c_id=").append(cId);
        builder.append("&c_route=").append(cRoute);
        builder.append("&c_key=").append(cKey);
        builder.append("&c_ticket=").append(cTicket);
        builder.append("&c_rand=").append(cRand);
        builder.append("&sm_id=").append(MyApplication.getSMID(String.valueOf(PreferenceManager.getInstance().getUserId())));

        String url = ApiUtils.getApiUserIsTrueCaptcha(builder.toString());
        PopLoading.getInstance().setText("验证中").show(context);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            PopLoading.getInstance().hide(context);
                            // A toast appears only when showErrorCode returns false and the reply
                            // has a non-blank msg. A missing or whitespace-only msg ends silently.
                            if (!MySingleton.showErrorCode(context, jsonObject)) {
                                String msg = "";
                                if (jsonObject.has("msg")) {
                                    msg = jsonObject.getString("msg");
                                }

                                if (msg == null || msg.trim().isEmpty()) {
                                    return;
                                }
                                ToastUtils.getInstance().showToast(context, msg, 0).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(context);
                error.printStackTrace();
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    /**
     * Updates the in-memory coin balance only for the logged-in user, but broadcasts for any uid.
     * For example, with stored id 42, uid 42 sets the user's coins; uid 7 changes nothing locally
     * but is still broadcast with its uid extra.
     */
    public void sendRefreshCoinsMsgReceive(long uid, long coins) {
        if (user != null) {
            if (uid == PreferenceManager.getInstance().getUserId()) {
                user.setCoins(coins);
            }
        }

        Intent intent = new Intent();
        intent.setAction("com.quezhao.huakui.action_refresh_coins");
        intent.putExtra("uid", uid);
        intent.putExtra("coins", coins);
        MyApplication.applicationContext.sendBroadcast(intent);
    }

    /**
     * Uses the same action as the coins broadcast but carries money instead of coins, so a
     * receiver tells them apart by which extra is present. Unlike the coins variant, it does not
     * touch the shared user.
     */
    public void sendRefreshMoneyMsgReceive(long uid, long money) {
        Intent intent = new Intent();
        intent.setAction("com.quezhao.huakui.action_refresh_coins");
        intent.putExtra("uid", uid);
        intent.putExtra("money", money);
        MyApplication.applicationContext.sendBroadcast(intent);
    }

    /**
     * Broadcasts an upload-finished event that carries only the filename.
     */
    public void sendFileUploadSuccessReceive(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.quezhao.huakui.action_refresh_file_upload_success");
        intent.putExtra("filename", filename);
        MyApplication.applicationContext.sendBroadcast(intent);
    }

    /**
     * Sends currentSize and totalSize unchanged and leaves the fraction to receivers; for example,
     * 512 of 2048 is 25%.
     */
    public void sendFileUploadProgressReceive(String filename, long currentSize, long totalSize) {
        Intent intent = new Intent();
        intent.setAction("com.quezhao.huakui.action_refresh_file_upload_progress");
        intent.putExtra("filename", filename);
        intent.putExtra("currentSize", currentSize);
        intent.putExtra("totalSize", totalSize);
        MyApplication.applicationContext.sendBroadcast(intent);
    }
}
