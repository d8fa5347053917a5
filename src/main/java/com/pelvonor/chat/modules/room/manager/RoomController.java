/*
 * Decides how the app enters, resumes or leaves a live or voice chat room, and keeps the single
 * state object the room screens share. Entry calls compare the target room id with the current
 * user id and the room already held by RoomManager. From that they either bring back the running
 * BaseRoomActivity, ask for confirmation or a password, or tear the old room down with
 * logoutBeforeRoom before opening the new one. RoomManager, RoomMusicManager and BaseRoomHelper
 * are created lazily on the first startActivity and reused for later rooms. Password checks and
 * server room entry go through Volley requests, whose callbacks continue the flow.
 */
package com.pelvonor.chat.modules.room.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.chatroom.widget.RoomMessageList;
import com.pelvonor.chat.modules.room.CheckPwdCallBack;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;
import com.pelvonor.chat.modules.social.weight.EnterPasswordDialog;
import com.pelvonor.chat.thridparty.BaiduLoc.LocHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;

import org.json.JSONObject;

public class RoomController {

    public static final String TAG = RoomController.class.getSimpleName();

    /**
     * Starts true, so until something clears it the entry methods treat no room as open and start
     * a fresh activity.
     */
    private boolean isClose = true;
    private boolean isExistZegoRoom = false;
    /**
     * Every start of the room activity resets this to false.
     */
    private boolean needFloat = false;
    private boolean isRoomIn = false;
    private String room_cover;
    private String room_enter_cover;
    private String myRoomCover;
    private boolean isCloseVideo;
    private boolean isCloseAudio;

    private RoomManager roomManager;
    private RoomMusicManager musicManager;
    private BaseRoomHelper baseRoomHelper;

    /**
     * Filled only by a successful voice-room password check in apiRoomVoiceCheckPwd.
     */
    private String roomInPassword;


    /**
     * Full set used for pushing a stream; the two push checks below differ only by the request
     * code they pass.
     */
    private static final String[] permissionManifest = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.WAKE_LOCK,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Private, so the holder's static field is the one instance.
     */
    private RoomController(){
    }

    public static RoomController getInstance() {
        return RoomProviderHolder.sInstance;
    }

    /**
     * Asks only for microphone access, under the generic request code; returns whatever
     * BaseActivity.permissionCheck reports.
     */
    public static boolean checkAudioPermissions(BaseActivity activity){
        String[] permissionAudioManifest = {
                android.Manifest.permission.RECORD_AUDIO,
        };
        return activity.permissionCheck(permissionAudioManifest, BaseActivity.PERMISSION_REQUEST_CODE);
    }

    public static boolean checkPushPermissions(BaseActivity activity){
        return activity.permissionCheck(permissionManifest, BaseActivity.PERMISSION_REQUEST_CODE_PUSH);
    }

    public static boolean checkPushVoicePermissions(BaseActivity activity){
        return activity.permissionCheck(permissionManifest, BaseActivity.PERMISSION_REQUEST_CODE_PUSH_VOICE);
    }

    public String getRoom_cover() {
        return room_cover;
    }

    public void setRoom_cover(String room_cover) {
        this.room_cover = room_cover;
    }

    public String getRoom_enter_cover() {
        return room_enter_cover;
    }

    public void setRoom_enter_cover(String room_enter_cover) {
        this.room_enter_cover = room_enter_cover;
    }

    public String getMyRoomCover() {
        return myRoomCover;
    }

    public void setMyRoomCover(String myRoomCover) {
        this.myRoomCover = myRoomCover;
    }

    public boolean isClose() {
        return isClose;
    }

    public void setClose(boolean close) {
        isClose = close;
    }

    public boolean isExistZegoRoom() {
        return isExistZegoRoom;
    }

    public void setExistZegoRoom(boolean existZegoRoom) {
        isExistZegoRoom = existZegoRoom;
    }

    public boolean isNeedFloat() {
        return needFloat;
    }

    public void setNeedFloat(boolean needFloat) {
        this.needFloat = needFloat;
    }

    public boolean isRoomIn() {
        return isRoomIn;
    }

    public void setRoomIn(boolean roomIn) {
        isRoomIn = roomIn;
    }

    public String getRoomInPassword() {
        return roomInPassword;
    }

    public void setRoomInPassword(String roomInPassword) {
        this.roomInPassword = roomInPassword;
    }


    public boolean isCloseVideo() {
        return isCloseVideo;
    }

    public void setCloseVideo(boolean closeVideo) {
        isCloseVideo = closeVideo;
    }

    public boolean isCloseAudio() {
        return isCloseAudio;
    }

    public void setCloseAudio(boolean closeAudio) {
        isCloseAudio = closeAudio;
    }

    /**
     * Opens the current user's own live room, using the user's id as the room id and "anchor" as
     * the role. The cover fields are refreshed from the user profile first so the room screen
     * shows current images. If a room is already open and it is the user's own, the existing
     * screen is brought back instead of re-entering. If another room is open, the user leaves it
     * first, after a confirmation dialog when they are in the ROOM_TALK state.
     */
    public void startLiveRoom(final Context context){
        getInstance().setRoom_cover(UserHelper.getInstance().getUser().getRoom_cover());
        getInstance().setRoom_enter_cover(UserHelper.getInstance().getUser().getRoom_enter_cover());
        getInstance().setMyRoomCover(UserHelper.getInstance().getUser().getRoom_cover());
        if(RoomController.getInstance().isExistZegoRoom() && !RoomController.getInstance().isClose()) {
            if (RoomController.getInstance().isAnchor()) {
                RoomController.getInstance().startActivityFromFloat(context);
            }  else {
                if(RoomStateType.ROOM_TALK == roomManager.getRoomStateType()) {
                    PopConfirmView.getInstance().setTitle("当前正在连麦中").setText("确定需要离开？").setYesClickListener(new NoDoubleClickListener(1000) {
                        @Override
                        public void onNoDoubleClick(View argView) {
                            // Old room is torn down before the new start so RoomManager is
                            // re-initialised with no stale streams.
                            logoutBeforeRoom();
                            RoomController.getInstance().startActivity(context, String.valueOf(PreferenceManager.getInstance().getUserId()), "live", "anchor", null);

                        }
                    }).show(context);
                }else {
                    logoutBeforeRoom();
                    RoomController.getInstance().startActivity(context, String.valueOf(PreferenceManager.getInstance().getUserId()), "live", "anchor", null);
                }

            }
        }else {
            RoomController.getInstance().startActivity(context, String.valueOf(PreferenceManager.getInstance().getUserId()), "live", "anchor", null);
        }
    }

    /**
     * Leaves the current room in a fixed order: streams are stopped before the room logout, the
     * helper unsubscribes before reporting room-out, and only then is the state reset to
     * STATE_UNKNOWN. Each part is skipped when its object has not been created yet, so a call
     * before any room was opened does nothing.
     */
    public void logoutBeforeRoom(){
        if(roomManager != null){
            roomManager.stopAllStream();
            roomManager.logoutRoom();
        }
        if(baseRoomHelper != null){
            baseRoomHelper.unsubscribe();
            baseRoomHelper.roomOut();
        }
        if(roomManager != null){
            roomManager.setRoomStateType(RoomStateType.STATE_UNKNOWN);
        }
    }

    /**
     * Voice counterpart of startLiveRoom for the user's own room. If nothing is open it starts
     * directly. If a room activity is still in the stack, reStartActivity decides between resuming
     * and switching. If only the room session is left, it resumes when the open room is the user's
     * own (roomId equals user id). Otherwise it leaves that room, confirming first in ROOM_TALK,
     * and opens the user's room as anchor.
     */
    public void startVoiceRoom(final Context context){
        getInstance().setRoom_cover(UserHelper.getInstance().getUser().getRoom_cover());
        getInstance().setRoom_enter_cover(UserHelper.getInstance().getUser().getRoom_enter_cover());
        getInstance().setMyRoomCover(UserHelper.getInstance().getUser().getRoom_cover());
        if (RoomController.getInstance().isClose()) {
            RoomController.getInstance().startActivity(context, String.valueOf(PreferenceManager.getInstance().getUserId()), "voice", "anchor", null);
        }else {
            if (MyApplication.getInstance().hasActivity(BaseRoomActivity.class.getSimpleName())) {
                RoomController.getInstance().reStartActivity(context,String.valueOf(PreferenceManager.getInstance().getUserId()), "voice", "anchor", null);
            }else if (RoomController.getInstance().isExistZegoRoom()) {
                if (String.valueOf(PreferenceManager.getInstance().getUserId()).equalsIgnoreCase(roomManager.getRoomId())) {
                    // Start type "1" means resume the already-entered room; initData is not
                    // called, so RoomManager keeps its state.
                    RoomController.getInstance().startActivity(context, "1");
                } else {
                    if(RoomStateType.ROOM_TALK == roomManager.getRoomStateType()) {
                        PopConfirmView.getInstance().setTitle("当前正在连麦中").setText("确定需要离开？").setYesClickListener(new NoDoubleClickListener(1000) {
                            @Override
                            public void onNoDoubleClick(View argView) {
                                logoutBeforeRoom();
                                RoomController.getInstance().startActivity(context, String.valueOf(PreferenceManager.getInstance().getUserId()), "voice", "anchor", null);
                            }
                        }).show(context);
                    }else {
                        logoutBeforeRoom();
                        RoomController.getInstance().startActivity(context, String.valueOf(PreferenceManager.getInstance().getUserId()), "voice", "anchor", null);
                    }

                }
            }else {
                RoomController.getInstance().startActivity(context, String.valueOf(PreferenceManager.getInstance().getUserId()), "voice", "anchor", null);
            }
        }
    }

    public void startVoiceRoom(final Context context, final String roomId){
        startVoiceRoom(context, roomId, false);
    }

    /**
     * Joins someone else's voice room as "audience"; a roomId equal to the user's own id is routed
     * to the anchor path instead. An anchor with an open room only gets a toast and stays put.
     * When isLocked is true, the room is entered only after showPassword's server check succeeds.
     * Cancelling the dialog leaves the current room untouched, because logoutBeforeRoom runs only
     * inside the success callbacks.
     */
    public void startVoiceRoom(final Context context, final String roomId, final boolean isLocked){
        if(String.valueOf(PreferenceManager.getInstance().getUserId()).equalsIgnoreCase(roomId)){
            startVoiceRoom(context);
        }else {
            if (RoomController.getInstance().isAnchor() && RoomController.getInstance().isExistZegoRoom()){
                ToastUtils.getInstance().showToast(context, "当前正在直播/语聊中");
            }  else if (RoomController.getInstance().isClose()) {
                if(isLocked){
                    showPassword(roomId, "需要密码", new CheckPwdCallBack() {
                        @Override
                        public void onPwdOK() {
                            RoomController.getInstance().startActivity(context,roomId, "voice", "audience", null);
                        }
                    });
                }else {
                    RoomController.getInstance().startActivity(context,roomId, "voice", "audience", null);
                }

            } else {
                // With the room activity still alive, switching goes through reStartActivity,
                // which enters the new room on the server before the old one is dropped; no
                // password prompt is shown at this point.
                if (MyApplication.getInstance().hasActivity(BaseRoomActivity.class.getSimpleName())) {
                    RoomController.getInstance().reStartActivity(context, roomId,
                            "voice", "audience", null);
                } else if (RoomController.getInstance().isExistZegoRoom()) {
                    // Room ids are compared ignoring case, so "ABC" and "abc" count as the same
                    // room and the screen is just resumed.
                    if (roomId.equalsIgnoreCase(roomManager.getRoomId())) {
                        RoomController.getInstance().startActivity(context, "1");
                    } else {
                        if(RoomController.getInstance().isAnchor() && RoomController.getInstance().isVoice()){
                            PopConfirmView.getInstance().setTitle("当前正在语聊中").setText("确定需要离开？").setYesClickListener(new NoDoubleClickListener(1000) {
                                @Override
                                public void onNoDoubleClick(View argView) {
                                    if(isLocked){
                                        showPassword(roomId, "需要密码", new CheckPwdCallBack() {
                                            @Override
                                            public void onPwdOK() {
                                                logoutBeforeRoom();
                                                RoomController.getInstance().startActivity(context, roomId, "voice", "audience", null);
                                            }
                                        });
                                    }else {
                                        logoutBeforeRoom();
                                        RoomController.getInstance().startActivity(context, roomId, "voice", "audience", null);
                                    }
                                }
                            }).show(context);

                        } else if(RoomStateType.ROOM_TALK == roomManager.getRoomStateType()) {
                            PopConfirmView.getInstance().setTitle("当前正在连麦中").setText("确定需要离开？").setYesClickListener(new NoDoubleClickListener(1000) {
                                @Override
                                public void onNoDoubleClick(View argView) {
                                    if(isLocked){
                                        showPassword(roomId, "需要密码", new CheckPwdCallBack() {
                                            @Override
                                            public void onPwdOK() {
                                                logoutBeforeRoom();
                                                RoomController.getInstance().startActivity(context, roomId, "voice", "audience", null);
                                            }
                                        });
                                    }else {
                                        logoutBeforeRoom();
                                        RoomController.getInstance().startActivity(context, roomId, "voice", "audience", null);
                                    }
                                }
                            }).show(context);
                        }else {
                            // No talk state and no anchor voice room, so the old room is left
                            // without a confirmation dialog.
                            if(isLocked){
                                showPassword(roomId, "需要密码", new CheckPwdCallBack() {
                                    @Override
                                    public void onPwdOK() {
                                        logoutBeforeRoom();
                                        RoomController.getInstance().startActivity(context, roomId, "voice", "audience", null);
                                    }
                                });
                            }else {
                                logoutBeforeRoom();
                                RoomController.getInstance().startActivity(context, roomId, "voice", "audience", null);
                            }

                        }
                    }
                }else {
                    // Room activity is gone and no room session exists, so there is nothing to log
                    // out of before starting.
                    if(isLocked){
                        showPassword(roomId, "需要密码", new CheckPwdCallBack() {
                            @Override
                            public void onPwdOK() {
                                RoomController.getInstance().startActivity(context,roomId, "voice", "audience", null);
                            }
                        });
                    }else {
                        RoomController.getInstance().startActivity(context,roomId, "voice", "audience", null);
                    }
                }
            }
        }
    }

    /**
     * Resumes the room held by RoomManager with start type "1". It returns silently when there is
     * no manager, or when its room id is null or empty, so a float with no room never opens an
     * empty screen.
     */
    public void startActivityFromFloat(Context context){
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if(roomManager == null){
            return;
        }
        if(roomManager.getRoomId()== null){
            return;
        }
        if(roomManager.getRoomId().isEmpty()){
            return;
        }
        startActivity(context, "1");
    }

    /**
     * Prepares shared objects and opens a fresh room screen. Managers are created once and then
     * reused, so entering a second room re-initialises the same RoomManager through initData
     * instead of replacing it. The password argument is not used here; a checked password is kept
     * in roomInPassword instead. No start_type extra is sent, which marks the start as a fresh
     * entry.
     */
    public void startActivity(Context context, String roomId, String roomType, String roomRole, String password){

        if(roomManager == null) {
            roomManager = new RoomManager();
        }
        if(musicManager == null) {
            musicManager = new RoomMusicManager();
        }
        roomManager.initData(roomId, roomType, roomRole);
        if(baseRoomHelper == null) {
            baseRoomHelper = new BaseRoomHelper();
        }
        startActivity(context, null);

    }

    /**
     * Opens BaseRoomActivity with an optional start_type extra: "1" resumes the current room, "2"
     * follows a server room-in done in restartRoomIn, and null or empty adds no extra. It does
     * nothing if the manager or helper was never created.
     */
    private void startActivity(Context context, String startType){
        if (getRoomManager()== null) {
            return;
        }
        if(getBaseRoomHelper() == null){
            return;
        }
        getInstance().setNeedFloat(false);
        Intent intent = new Intent(context, BaseRoomActivity.class);
        if(startType != null && !startType.isEmpty()){
            intent.putExtra("start_type", startType);
        }
        context.startActivity(intent);
    }

    /**
     * Handles a room request while BaseRoomActivity is still running. An anchor with an open room
     * asking for a different room gets a toast and no change. The same room id just resumes the
     * screen. Any other room goes through restartRoomIn, behind a confirmation dialog when the
     * user is the anchor of a voice room. roomId must be non-null here because it is dereferenced
     * before any check.
     */
    public void reStartActivity(Context context, String roomId, String roomType, String roomRole, String password) {
        if(RoomController.getInstance().isAnchor()&& RoomController.getInstance().isExistZegoRoom()
                && !roomId.equalsIgnoreCase(roomManager.getRoomId())) {
            ToastUtils.getInstance().showToast(context, "当前正在直播/语聊中");
            return;
        }
        if (roomId.equalsIgnoreCase(roomManager.getRoomId())) {
            RoomController.getInstance().startActivity(context, "1");
        } else {
            if(RoomController.getInstance().isAnchor() && RoomController.getInstance().isVoice()){
                PopConfirmView.getInstance().setTitle("当前正在语聊中").setText("确定需要离开？").setYesClickListener(new NoDoubleClickListener(1000) {
                    @Override
                    public void onNoDoubleClick(View argView) {
                        restartRoomIn(context, roomId, roomType, roomRole, null);
                    }
                }).show(context);

            }else if(RoomStateType.ROOM_TALK == roomManager.getRoomStateType()) {
                if(RoomController.getInstance().getBaseRoomHelper() != null
                        && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null
                        && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode()){
                    restartRoomIn(context, roomId, roomType, roomRole, null);
                }else{
                    restartRoomIn(context, roomId, roomType, roomRole, null);
                }

            }else {
                restartRoomIn(context, roomId, roomType, roomRole, null);
            }

        }
    }


    /**
     * Enters the new room on the server first and only then drops the old one, so a failed or
     * refused entry leaves the current room intact. roomId must be a decimal number, because
     * Long.valueOf throws NumberFormatException otherwise and nothing here catches it. On success
     * it resets the seat and video flags, clears the gift picker, re-initialises RoomManager,
     * hands it the returned room state, and starts the screen with type "2".
     */
    private void restartRoomIn(Context context, String roomId, String roomType, String roomRole, String password) {
        roomIn(context, Long.valueOf(roomId), password, null, new BaseRoomHelper.RoomInCallback() {
            @Override
            public void onSuccess(RoomStateInfo roomStateInfo) {
                try {
                    logoutBeforeRoom();
                    BaseRoomHelper baseRoomHelper = getInstance().getBaseRoomHelper();
                    if (baseRoomHelper != null) {
                        baseRoomHelper.seat = 0;
                        baseRoomHelper.isVideoPlaying = false;
                        GiftPickerView.clear();
                    }
                    roomManager.initData(roomId, roomType, roomRole);
                    roomManager.roomIn(roomStateInfo);
                    RoomController.getInstance().startActivity(context, "2");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(JSONObject object) {
                try {
                    // Error codes other than the two password ones are ignored here; a
                    // JSONException from a missing key is caught below.
                    String err_code = object.getString("err_code");
                    String err_msg = object.getString("err_msg");
                    if (err_code.equalsIgnoreCase("need_password")) {
                        // context must be an Activity for this cast. The entered password triggers
                        // a recursive retry of the whole room-in, and each wrong password shows
                        // the dialog again with the server's message.
                        new EnterPasswordDialog((Activity) context, err_msg, false, new EnterPasswordDialog.IEnterPasswordCallBack() {
                            @Override
                            public void onPassword(String pwd) {
                                restartRoomIn(context, roomId, roomType, roomRole, pwd);
                            }
                        });
                    } else if (err_code.equalsIgnoreCase("password_error")) {
                        new EnterPasswordDialog((Activity) context, err_msg, false, new EnterPasswordDialog.IEnterPasswordCallBack() {
                            @Override
                            public void onPassword(String pwd) {
                                restartRoomIn(context, roomId, roomType, roomRole, pwd);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Calls the room-in API with the id, an optional URI-encoded password, and an optional
     * room_type value appended unencoded. It adds the location as x = latitude and y = longitude
     * only when at least one of them is positive. For example, coordinates 0,0 are not sent, while
     * 31.2,121.5 give "&x=31.2&y=121.5". The callback runs for server responses only; a network
     * failure hides the loading popup and shows the Volley error without calling it.
     */
    private void roomIn(final Context context, long roomId, String password, String follow, final BaseRoomHelper.RoomInCallback callback) {
        String query = "&id=" + roomId;
        if (password != null && !password.isEmpty()) {
            query += "&password=" + Uri.encode(password);
        }
        if (follow != null && !follow.isEmpty()) {
            query += "&room_type=" + follow;
        }
        if (LocHelper.LATITUDE > 0 || LocHelper.LONGITUDE > 0) {
            query = query + "&x=" + LocHelper.LATITUDE + "&y=" + LocHelper.LONGITUDE;
        }
        String url = ApiUtils.getApiRoomIn(query);
        // the url may carry the room password, so only the room id is logged
        Log.w(TAG, "roomIn: id=" + roomId);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.w(TAG, "roomIn: onResponse: " + response.toString());
                    // Any response that showErrorCode reports is passed to onFail as raw JSON;
                    // otherwise the user info is refreshed and the body is parsed with fastjson
                    // into RoomStateInfo.
                    if (!MySingleton.showErrorCode(context, response)) {
                        UserHelper.getInstance().refreshUserInfo();
                        RoomStateInfo roomStateInfo = JSON.parseObject(response.toString(), RoomStateInfo.class);
                        if (callback != null) {
                            callback.onSuccess(roomStateInfo);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFail(response);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(context);
                MySingleton.showVolleyError(context, error);
            }
        });
        // Each attempt waits 5000 ms at first; Volley retries up to 3 more times, growing the
        // timeout by the default backoff multiplier.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    /**
     * Shows the password dialog on the current top activity and sends the entered text to the
     * server check. The dialog reopens with a "wrong password" hint until the check passes or the
     * user leaves it, so checkPwdCallBack runs at most once per successful check.
     */
    private void showPassword(final String roomId, String hint, final CheckPwdCallBack checkPwdCallBack) {
        new EnterPasswordDialog(MyApplication.getInstance().getTopActivityStance(), hint, false, true, new EnterPasswordDialog.IEnterPasswordCallBack() {
            @Override
            public void onPassword(String pwd) {
                apiRoomVoiceCheckPwd(roomId, pwd, checkPwdCallBack);
            }
        });
    }

    /**
     * A server-approved password is stored in roomInPassword before the callback runs, so the room
     * screen can read it once it opens. On a network error it only shows the error and does not
     * reopen the dialog.
     */
    private void apiRoomVoiceCheckPwd(final String id, final String password, final CheckPwdCallBack checkPwdCallBack) {
        // Password is URI-encoded so characters like "&" or "=" cannot split the query; the id is
        // appended as given.
        String url = ApiUtils.getApiRoomVoiceCheckPwd("&id=" + id + "&password=" + Uri.encode(password));
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(MyApplication.getInstance().getTopActivityStance(), response)) {
                        setRoomInPassword(password);
                        if (checkPwdCallBack != null) {
                            checkPwdCallBack.onPwdOK();
                        }
                    } else {
                        showPassword(id, "密码错误", checkPwdCallBack);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(MyApplication.getInstance().getTopActivityStance(), error);
            }
        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    public RoomManager getRoomManager() {
        return roomManager;
    }

    public BaseRoomHelper getBaseRoomHelper() {
        return baseRoomHelper;
    }

    public RoomMusicManager getRoomMusicManager() {
        return musicManager;
    }

    /**
     * True when the open room's id matches the current user's id as a string, for example user
     * 1024 and room "1024"; a null manager or room id counts as not the anchor.
     */
    public boolean isAnchor() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        return roomManager != null && roomManager.getRoomId() != null &&
                String.valueOf(PreferenceManager.getInstance().getUserId()).equals(roomManager.getRoomId());
    }

    /**
     * Requires the anchor role and a state of ROOM_LIVE or ROOM_VOICE; any other state, including
     * STATE_UNKNOWN after logoutBeforeRoom, returns false.
     */
    public boolean isLiving() {
        RoomManager roomManager = getRoomManager();
        return roomManager != null
                && "anchor".equals(roomManager.getRoomRole())
                && (RoomStateType.ROOM_LIVE == roomManager.getRoomStateType()
                || RoomStateType.ROOM_VOICE == roomManager.getRoomStateType());
    }

    /**
     * Compares the room type ignoring case, so "Voice" counts as a voice room.
     */
    public boolean isVoice() {
        RoomManager roomManager = getRoomManager();
        return roomManager != null && "voice".equalsIgnoreCase(getRoomManager().getRoomType());
    }

    /**
     * A room counts as entered when the manager exists, either the room activity is in the stack
     * or a room session exists, and isClose is false.
     */
    public boolean isInRoom(){
        RoomManager roomManager = getRoomManager();
        if (roomManager == null) {
            return false;
        }
        if((MyApplication.getInstance().hasActivity(BaseRoomActivity.class.getSimpleName())
                || RoomController.getInstance().isExistZegoRoom())
                && !RoomController.getInstance().isClose()) {
            return true;
        }
        return false;
    }

    /**
     * Decides whether an audio or video call may start. Outside a room it is always allowed.
     * Inside a room it is refused for the anchor and allowed only for a listener whose state is
     * still STATE_UNKNOWN; any other state, such as ROOM_TALK, refuses it.
     */
    public boolean enableAVChat() {
        RoomManager roomManager = getRoomManager();
        if(roomManager == null) {
            return true;
        }
        if ((MyApplication.getInstance().hasActivity(BaseRoomActivity.class.getSimpleName())
                || RoomController.getInstance().isExistZegoRoom())
                && !RoomController.getInstance().isClose()) {
            if ("anchor".equals(roomManager.getRoomRole())){
                return false;
            }else if(RoomStateType.STATE_UNKNOWN == roomManager.getRoomStateType()){
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Passes the read flag to the message lists of both the voice and the live presenter, skipping
     * any link in the chain that is null; with no helper nothing happens.
     */
    public void updateUread(long curRoomId, boolean isRead){
        if(RoomController.getInstance().getBaseRoomHelper() != null){
            if(RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter() != null
                    && RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper() != null) {
                RoomMessageList roomMessageList = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList();
                if(roomMessageList != null){
                    roomMessageList.setUnReadNum(isRead);
                }
            }
            if(RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter() != null
                    && RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper() != null) {
                RoomMessageList roomMessageList = RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList();
                if(roomMessageList != null){
                    roomMessageList.setUnReadNum(isRead);
                }
            }
        }
    }


    /**
     * single holder, instance class when use
     * <p>
     * the inner class will not be initialized until use
     */
    private static class RoomProviderHolder {
        /**
         * The JVM runs class initialisation once and under a lock, so concurrent first calls to
         * getInstance all get this same object.
         */
        private final static RoomController sInstance = new RoomController();
    }
}
