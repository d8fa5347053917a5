/*
 * Renders the header of a voice chat room: the room id, title, online count, zone label, lock icon
 * and a scrolling now-playing music line, plus a pop-up menu of room actions. Room state is read
 * live from RoomController's room manager, and init() also caches it in mRoomStateInfo, which the
 * menu, dialogs and network calls depend on, so init() must succeed before those are used. The
 * viewer counts as the room owner when the room id equals their user id, and only the owner gets
 * the lock, rename and extra menu controls. Each edit sends a Volley request on MySingleton's
 * queue, and only a successful response updates the cached state and the views.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.http.FastJsonRequest;
import com.pelvonor.chat.http.HttpListenerWithHeaders;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.RoomUpdate;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.chatroom.fragment.RoomRankDialog;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMemberList;
import com.pelvonor.chat.modules.chatroom.widget.dialog.VoiceRoomEditInforDialog;
import com.pelvonor.chat.modules.chatroom.widget.dialog.VoiceRoomShareDialog;
import com.pelvonor.chat.modules.chatroom.widget.dialog.VoiceRoomZoneChoiceDialog;
import com.pelvonor.chat.modules.chatroom.widget.dialog.VoiceRoomZoneJoinDialog;
import com.pelvonor.chat.modules.chatroom.widget.dialog.VoiceUserListDialog;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.ui.ChatBackgroundActivity;

import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the click listener for the lock button, rename icon, zone label and online count;
 * onClick tells them apart by view id.
 */
public class VoiceRoomTopView extends CustomBaseViewRelative implements View.OnClickListener {

    private final String TAG = VoiceRoomTopView.class.getSimpleName();

    private TextView tv_room_id;
    private ImageView mEditRoomTitle;
    private TextView tv_nickname;
    private TextView tv_online;
    private ImageButton btn_menu;//菜单
    private ImageButton btn_lock;//锁
    private TextView mRoomZone;//房间分区
    private LinearLayout mMusicLayout;
    private TextView mMusicName;//音乐名称
    private ImageView mIvMusic;
    /**
     * Snapshot of the room state taken in init; null until init has run with available state.
     */
    private RoomStateInfo mRoomStateInfo;
    /**
     * Room password as last known to this view: filled by getRoomPassword, replaced after a
     * successful set, and set to the empty string after a successful removal, which switches
     * clickRoomLock to its set-password branch.
     */
    private String mLockedPassword;
    /**
     * Both dialog references are kept only so hideDialog can dismiss whichever one is currently
     * shown.
     */
    private VoiceRoomZoneChoiceDialog mVoiceRoomZoneChoiceDialog;
    private VoiceRoomShareDialog mVoiceRoomShareDialog;

    public VoiceRoomTopView(Context context) {
        super(context);

    }

    public VoiceRoomTopView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.voice_room_top_view;
    }

    @Override
    protected void initView() {
        // Only the zone label, online count and menu button get listeners here; the lock button
        // and rename icon are wired in init, and only for the owner.
        tv_room_id = (TextView) findViewById(R.id.tv_room_id);
        mEditRoomTitle = findViewById(R.id.image_room_name);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_online = (TextView) findViewById(R.id.tv_online);
        btn_menu = findViewById(R.id.imageButton_close);
        btn_lock = findViewById(R.id.imageButton_lock);
        mMusicLayout = findViewById(R.id.room_music_rl);
        mIvMusic = findViewById(R.id.iv_music);
        mMusicName = findViewById(R.id.room_music_name);
        mRoomZone = findViewById(R.id.imageview_room_zone);
        mRoomZone.setOnClickListener(this);

        tv_online.setOnClickListener(this);

        btn_menu.setOnClickListener(new NoDoubleClickListener(50) {
            @Override
            public void onNoDoubleClick(View v) {
                // Reads mRoomStateInfo, so the menu only works after init has cached the room
                // state.
                addMenu(mRoomStateInfo.getId(), (int) mRoomStateInfo.getId() == PreferenceManager.getInstance().getUserId());
            }
        });


    }

    /**
     * Exits without touching any view when the room manager has no state yet or context is null,
     * leaving mRoomStateInfo unchanged.
     */
    public void init() {

        RoomStateInfo roomStateInfo = getRoomStateInfo();

        if (roomStateInfo == null || context == null) {
            return;
        }

        // Cached before anything else because refreshOnlineCount, called at the end of this
        // method, builds its request from mRoomStateInfo.
        mRoomStateInfo = roomStateInfo;

        String idText = String.format(getResources().getString(R.string.room_id_label), roomStateInfo.getId());
        if (tv_room_id != null) {
            tv_room_id.setText(idText);
        }

        setTitle();

        // Owner check: the lock and rename controls become clickable, the rename icon is shown,
        // and the stored password is fetched so the lock dialog can pre-fill it.
        if (roomStateInfo.getId() == PreferenceManager.getInstance().getUserId()) {
            btn_lock.setOnClickListener(this);
            mEditRoomTitle.setOnClickListener(this);
            mEditRoomTitle.setVisibility(View.VISIBLE);
            getRoomPassword();
        } else {
            mEditRoomTitle.setVisibility(View.GONE);
        }
        // Shows the zone name when one is set; otherwise shows a prompt, the join text for an
        // anchor and the choice text for anyone else, matching the dialog that onClick opens.
        if (getRoomStateInfo().getVoice_zone_info() != null && !TextUtils.isEmpty(getRoomStateInfo().getVoice_zone_info().getZone_name())) {
            mRoomZone.setText(getRoomStateInfo().getVoice_zone_info().getZone_name());
        } else {
            if (RoomController.getInstance().isAnchor()) {
                mRoomZone.setText(getContext().getResources().getString(R.string.zone_join));
            } else {
                mRoomZone.setText(getContext().getResources().getString(R.string.zone_choice));
            }
        }
        updateLockState();
        refreshOnlineCount();
    }

    /**
     * Reads the title from the room manager's current state rather than the cached snapshot.
     */
    public void setTitle() {

        if (tv_nickname != null) {
            String room_title = getRoomStateInfo().getRoom_title();
            tv_nickname.setText(room_title);
        }
    }


    /**
     * Only stores the view count in the room state; the online label is not changed here.
     */
    public void updateAllOnline(String allOnline) {
        if (allOnline != null && getRoomStateInfo() != null) {
            getRoomStateInfo().setView_count(allOnline);
        }
    }

    public void updateRoomInfo(RoomUpdate update) {
        // Ignores updates for any other room by comparing the update's room_id with the current
        // room id as strings.
        if (update != null && update.getData() != null && String.valueOf(getRoomId()).equals(update.getRoom_id())) {
            // An empty zone name never overwrites the current one; a valid name updates both the
            // stored state and the label.
            if (update.getData().getVoice_zone_info() != null && !TextUtils.isEmpty(update.getData().getVoice_zone_info().getZone_name())) {
                getRoomStateInfo().setVoice_zone_info(update.getData().getVoice_zone_info());
                mRoomZone.setText(update.getData().getVoice_zone_info().getZone_name());
            }
        }
    }

    /**
     * A room_lock of "0" shows the open icon and any other value shows the closed icon; a null
     * value leaves the icon unchanged.
     */
    public void updateLockState() {
        if (btn_lock != null) {
            String roomLock = getRoomStateInfo().getRoom_lock();
            if (roomLock != null) {
                if ("0".equals(roomLock)) {
                    btn_lock.setImageResource(R.drawable.icon_yyl_suo_open);
                } else {
                    btn_lock.setImageResource(R.drawable.icon_yyl_suo_close);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageButton_lock:
                clickRoomLock();
                break;
            case R.id.image_room_name:
                pressedRename();
                break;
            case R.id.imageview_room_zone:
                // An anchor whose room has no zone yet gets the join dialog and returns early;
                // everyone else, and an anchor with a zone, gets the zone choice dialog.
                if (RoomController.getInstance().isAnchor() && (getRoomStateInfo().getVoice_zone_info() == null ||
                        TextUtils.isEmpty(getRoomStateInfo().getVoice_zone_info().getZone_name()))) {
                    VoiceRoomZoneJoinDialog zoneDialog = new VoiceRoomZoneJoinDialog(getContext());
                    zoneDialog.setOnZoneDialogClickListener(new VoiceRoomZoneJoinDialog.ZoneDialogClick() {
                        @Override
                        public void onZoneClick(String zone) {
                            if (!TextUtils.isEmpty(zone)) {
                                // Only the label changes here; the zone info in the room state is
                                // not updated by this callback.
                                mRoomZone.setText(zone);
                            }
                        }
                    });
                    zoneDialog.show();
                    return;
                }
                // The choice dialog is a fragment, so it needs an AppCompatActivity's fragment
                // manager; with any other context nothing is shown.
                if (getContext() instanceof AppCompatActivity) {
                    mVoiceRoomZoneChoiceDialog = new VoiceRoomZoneChoiceDialog();
                    mVoiceRoomZoneChoiceDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "VoiceRoomZoneChoiceDialog");
                }
                break;
            case R.id.tv_online:
                // The user list dialog is only opened inside a BaseRoomActivity and gets an empty
                // argument bundle.
                if (getContext() instanceof BaseRoomActivity) {
                    VoiceUserListDialog dialog = new VoiceUserListDialog();
                    Bundle bundle = new Bundle();
                    dialog.setArguments(bundle);
                    dialog.show(((BaseRoomActivity) getContext()).getSupportFragmentManager(), "");
                }

                break;
        }
    }


    /**
     * Opens the edit dialog in "room_name" mode with the current title filled in; a confirmed
     * value goes to upDataRoomNameForNet, and the title only changes once the server accepts it.
     */
    private void pressedRename() {
        VoiceRoomEditInforDialog inForDialog = new VoiceRoomEditInforDialog();
        inForDialog.showRoomInforDialog(getContext(), mRoomStateInfo.getRoom_title(), "room_name", new VoiceRoomEditInforDialog.IOnResultBackListener() {
            @Override
            public void onResultBack(String roomTitleOrPwd) {
                upDataRoomNameForNet(roomTitleOrPwd);
            }
        });
    }


    /**
     * Dismisses a dialog only when it is both attached and visible, so calling this with no dialog
     * open does nothing.
     */
    public void hideDialog() {
        if (mVoiceRoomZoneChoiceDialog != null && mVoiceRoomZoneChoiceDialog.isAdded() && mVoiceRoomZoneChoiceDialog.isVisible()) {
            mVoiceRoomZoneChoiceDialog.dismiss();
        }
        if (mVoiceRoomShareDialog != null && mVoiceRoomShareDialog.isAdded() && mVoiceRoomShareDialog.isVisible()) {
            mVoiceRoomShareDialog.dismiss();
        }
    }

    private void clickRoomLock() {
        // Any value other than the empty string, including the null held before getRoomPassword
        // has answered, takes the change-password branch.
        if (!"".equals(mLockedPassword)) {
            //修改密码
            VoiceRoomEditInforDialog editInforDialog = new VoiceRoomEditInforDialog();
            // Change mode pre-fills the current password and also takes a remove callback; set
            // mode below has no pre-fill and no remove option.
            editInforDialog.showRoomInforDialog(getContext(), mLockedPassword, "room_locked", new VoiceRoomEditInforDialog.IOnResultBackListener() {
                @Override
                public void onResultBack(String roomTitleOrPwd) {
                    upDataRoomLockedForNet(roomTitleOrPwd);
                }
            });
            editInforDialog.setOnResultRemoveListener(new VoiceRoomEditInforDialog.IOnResultRemoveListener() {
                @Override
                public void onRemoveLocked() {
                    removeRoomLockedForNet();
                }
            });
        } else {//设置密码
            VoiceRoomEditInforDialog inForDialog = new VoiceRoomEditInforDialog();
            inForDialog.showRoomInforDialog(getContext(), null, "room_uklock", new VoiceRoomEditInforDialog.IOnResultBackListener() {
                @Override
                public void onResultBack(String roomTitleOrPwd) {
                    upDataRoomLockedForNet(roomTitleOrPwd);
                }
            });
        }
    }

    /**
     * Requests the room's member list only to read its count for the online label.
     */
    private void refreshOnlineCount() {
        String parameter = "&id=" + mRoomStateInfo.getId();
        String api = ApiUtils.getApiRoomUserList(parameter);

        FastJsonRequest<ChatRoomMemberList> fastJsonRequest = new FastJsonRequest<>(api,
                ChatRoomMemberList.class, new HttpListenerWithHeaders<ChatRoomMemberList>() {
            @Override
            public void onResponse(ChatRoomMemberList chatRoomMemberList, Map<String, String> responseHeaders) {
                // A null parsed response is shown as zero online.
                String onlineString = String.format(getResources().getString(R.string.room_speek_online),
                        chatRoomMemberList != null ? chatRoomMemberList.getCount() : 0);
                tv_online.setText(onlineString);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Log.e(TAG, "-------------refreshOnlineCount--------onErrorResponse------");
            }
        });

        // Five-second first timeout with up to three retries; with Volley's default backoff
        // multiplier of 1 the timeout doubles each retry, giving 5000, 10000, 20000 and 40000 ms.
        fastJsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(fastJsonRequest);
    }

    /**
     * Fetches the room_password field of the user info; a failed request or a missing field leaves
     * mLockedPassword as it was.
     */
    private void getRoomPassword() {
        String prammeter = "room_password";
        String api = ApiUtils.getApiUserInfo(prammeter);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    mLockedPassword = response.getString("room_password");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    private void upDataRoomLockedForNet(String locked) {
        // The password is URI-encoded because it is joined into a query string by hand, so for
        // example "a b&c" is sent as "a%20b%26c" and cannot break the parameter list.
        String parameter = "&id=" + mRoomStateInfo.getId() + "&password=" + Uri.encode(locked);
        String api = ApiUtils.getApiRoomSetPassword(parameter);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Success needs status to be exactly "ok"; the new password is then recorded
                    // and the lock drawn closed. On any other status err_msg is toasted, and a
                    // missing field throws a JSONException that is caught and printed.
                    if (response.has("status") && response.getString("status").equals("ok")) {
                        mLockedPassword = locked;
                        btn_lock.setImageResource(R.drawable.icon_yyl_suo_close);
                        if (response.has("msg")) {
                            ToastUtils.getInstance().showToast(getContext(), response.getString("msg"));
                        }
                    } else {
                        ToastUtils.getInstance().showToast(getContext(), response.getString("err_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    /**
     * Same request and response pattern as setting a password; success clears mLockedPassword to
     * the empty string and draws the lock open.
     */
    private void removeRoomLockedForNet() {
        String parameter = "&id=" + mRoomStateInfo.getId();
        String api = ApiUtils.getApiRoomRemovePassword(parameter);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.has("status") && response.getString("status").equals("ok")) {
                        mLockedPassword = "";
                        btn_lock.setImageResource(R.drawable.icon_yyl_suo_open);
                        if (response.has("msg")) {
                            ToastUtils.getInstance().showToast(getContext(), response.getString("msg"));
                        }
                    } else {
                        ToastUtils.getInstance().showToast(getContext(), response.getString("err_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }


    private void upDataRoomNameForNet(String roomname) {
        // Sets the room_title key through the user-settings API, passing the room id as uid; the
        // title is URI-encoded for the same reason as the password.
        String prammer = "&uid=" + mRoomStateInfo.getId() + "&key=room_title&value=" + Uri.encode(roomname);
        String api = ApiUtils.getApiUserSet(prammer);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    boolean isError = MySingleton.showErrorCode(context, response);
                    // The new title is applied to the cached state and the label only when
                    // showErrorCode returns false.
                    if (!isError) {
                        mRoomStateInfo.setRoom_title(roomname);
                        tv_nickname.setText(roomname);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }


    /**
     * Only forwards the owner flag to showMenu.
     */
    private void addMenu(long roomid, boolean is_roomer) {
        if (is_roomer) {
            showMenu(roomid, true);
        } else {
            showMenu(roomid, false);
        }

    }

    /**
     * Builds the menu on each open: owners first get items for going live, setting or changing the
     * password, renaming, changing the background and the fan ranking; every viewer then gets
     * share, minimize, leave and cancel, in that order.
     */
    private void showMenu(final long roomid, boolean isRoomer) {

        final PopMenuView popMenuView = PopMenuView.getInstance();

        if (isRoomer) {
            popMenuView.addMenu(R.color.black60, context.getResources().getString(R.string.room_speek_dialog_setting_start), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RoomController.getInstance().getBaseRoomHelper().changeToLive();

                }
            });
            // The label depends on room_lock: "0" gives the set-password text and any other value
            // the change-password text; both items open the same clickRoomLock flow.
            popMenuView.addMenu(R.color.black60, context.getResources().getString(TextUtils.equals(mRoomStateInfo.getRoom_lock(), "0") ? R.string.room_speek_dialog_set_room_key : R.string.room_speek_dialog_set_room_key_changed), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickRoomLock();
                }
            });
            popMenuView.addMenu(R.color.black60, context.getResources().getString(R.string.room_speek_dialog_setting_rename), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pressedRename();
                }
            });
            popMenuView.addMenu(R.color.black60, "修改房间背景", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ChatBackgroundActivity.class);
                    // The "speek" type extra is passed to ChatBackgroundActivity along with the
                    // intent.
                    intent.putExtra("type", "speek");
                    context.startActivity(intent);
                }
            });
            popMenuView.addMenu(R.color.black60, "粉丝榜", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(context instanceof BaseActivity) {
                        RoomRankDialog dialog = new RoomRankDialog();
                        Bundle bundle = new Bundle();
                        // The club flag is added only when room_show_club is "1", club data exists
                        // and its state is "1"; otherwise the ranking dialog gets just the uid.
                        if("1".equals(getRoomStateInfo().getRoom_show_club())&&getRoomStateInfo().getClub_data()!=null&&"1".equals(getRoomStateInfo().getClub_data().getState())) {
                            bundle.putBoolean("club",true);
                        }
                        bundle.putLong("uid",roomid);
                        dialog.setArguments(bundle);
                        dialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "");
                    }
                }
            });
        }

        popMenuView.addMenu(R.color.black60, context.getResources().getString(R.string.room_speek_dialog_setting_share), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof AppCompatActivity) {
                    mVoiceRoomShareDialog = new VoiceRoomShareDialog();
                    Bundle bundle = new Bundle();
                    // The share dialog gets the room id and an isroom flag; it is kept in a field
                    // so hideDialog can close it.
                    bundle.putLong("roomid", roomid);
                    bundle.putBoolean("isroom", true);
                    mVoiceRoomShareDialog.setArguments(bundle);
                    mVoiceRoomShareDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "VoiceRoomShareDialog");
                }
            }
        });
        popMenuView.addMenu(R.color.black60, context.getResources().getString(R.string.room_speek_dialog_setting_minimize), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minimize and leave both go through RoomController's room helper; this view does
                // no teardown of its own.
                RoomController.getInstance().getBaseRoomHelper().finishActivity();

            }
        });
        popMenuView.addMenu(R.color.black60, context.getResources().getString(R.string.room_speek_dialog_setting_out), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().logout();
            }
        });
        // Uses the overload that also takes a background color, which sets the cancel item apart
        // from the action items.
        popMenuView.addMenu(context.getResources().getString(R.string.cancel), R.color.black60, R.color.windowBackground, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popMenuView.close(context);
            }
        });
        popMenuView
                .setBgColor(R.color.white)
                .setLineColor(R.color.white)
                .show(context);
    }

    //刷新在线人数和房间音乐信息
    public void refreshUserList(int onlineCount, String data) {
        // The count shown comes from the onlineCount argument; the data string is used only for
        // the music line.
        String allOnline = String.format(getResources().getString(R.string.room_speek_online), onlineCount);
        tv_online.setText(allOnline);
        // Parses the JSON payload with fastjson; a null result hides the music row but leaves the
        // previous name text in place.
        ChatRoomMemberList chatRoomMemberList = JSON.parseObject(data, ChatRoomMemberList.class);
        if (chatRoomMemberList != null) {
            // No music hides the row, clears the name and stops the marquee, which only runs while
            // the view is selected.
            if (TextUtils.isEmpty(chatRoomMemberList.getRoom_music())) {
                mMusicLayout.setVisibility(GONE);
                mIvMusic.setVisibility(GONE);
                mMusicName.setText("");
                if (mMusicName.getEllipsize() != null) {
                    mMusicName.setEllipsize(null);  //取消滚动
                    mMusicName.setSelected(false);
                }
            } else {
                mMusicLayout.setVisibility(VISIBLE);
                mIvMusic.setVisibility(VISIBLE);
                // The marquee is restarted and the text reset only when the new name differs by
                // equals from the text shown, so repeated refreshes with the same track do not
                // restart the scroll.
                if (!chatRoomMemberList.getRoom_music().equals(mMusicName.getText())) {
                    mMusicName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    mMusicName.setSelected(true);
                    mMusicName.setText(chatRoomMemberList.getRoom_music());
                }
            }
        } else {
            mMusicLayout.setVisibility(GONE);
            mIvMusic.setVisibility(GONE);
        }
    }

    /**
     * Room id and state come from RoomController on every call, while mRoomStateInfo holds the
     * snapshot taken in init.
     */
    private String getRoomId() {
        return RoomController.getInstance().getRoomManager().getRoomId();
    }

    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    public TalkUserList getMicList() {
        return RoomController.getInstance().getBaseRoomHelper().getMicList();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Turns off the marquee and clears the selection when the view leaves the window, so the
        // name stops scrolling.
        if (mMusicName != null && mMusicName.getEllipsize() != null) {
            mMusicName.setEllipsize(null);  //取消滚动
            mMusicName.setSelected(false);
        }
    }
}
