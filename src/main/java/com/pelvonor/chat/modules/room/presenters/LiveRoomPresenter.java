/*
 * Drives the live-room screen by keeping the host Activity and the WidgetsHelper it builds for
 * itself, and by reading and writing the shared room state held by the RoomController singleton
 * (RoomManager, RoomStateInfo and BaseRoomHelper). fromVoice and initData reset the room widgets
 * when the user enters or switches rooms, keeping the MQTT topic subscriptions in step with the
 * room. Mic actions go to the server as Volley requests whose callbacks show popups and update the
 * room state type. Back and close handling chooses between logging out, a confirm dialog or
 * delegating to BaseRoomHelper. switchLiveMode and switchPkMode move the same widgets between two
 * layouts.
 */
package com.pelvonor.chat.modules.room.presenters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopInfoView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomMsgHistory;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.chatroom.fragment.GiftPickerDialogFragment;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.GiftEffectMusicManager;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.chatroom.widget.RoomBallView;
import com.pelvonor.chat.modules.chatroom.widget.RoomIslandSmallView;
import com.pelvonor.chat.modules.chatroom.widget.RoomLuxuryPaodaoView;
import com.pelvonor.chat.modules.chatroom.widget.RoomMicList;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.BaseWidgetsHelper;
import com.pelvonor.chat.modules.room.Helper.WidgetsHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.model.Msg;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LiveRoomPresenter extends ARoomPresenter {
    /**
     * Set only through setActivity; the request callbacks below read resources and show dialogs on
     * it, so it must be set before any of those responses arrive.
     */
    private Activity activity;

    protected RoomStateType state = RoomStateType.STATE_UNKNOWN;
    /**
     * Built once in the constructor with this presenter passed in, so getWidgetsHelper always
     * returns the same non-null helper.
     */
    private final WidgetsHelper widgetsHelper;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    public LiveRoomPresenter() {
        widgetsHelper = new WidgetsHelper(this);
    }

    @Override
    public WidgetsHelper getWidgetsHelper() {
        return widgetsHelper;
    }



    /**
     * Moves the shared RoomStateInfo over to the user carried by msg: it stops gift music, clears
     * queued gifts, overwrites room type, id, nickname and view count, then rebuilds the room
     * widgets and fetches message history for the new room.
     */
    public void fromVoice(Msg msg){
        GiftEffectMusicManager.getInstance().stop();
        RoomGiftsManager.getInstance().clear();
        RoomStateInfo roomStateInfo = RoomController.getInstance().getRoomManager().getRoomStateInfo();
        roomStateInfo.setRoom_type(msg.getData().getUser().getRoom_type());
        roomStateInfo.setId(Long.valueOf(msg.getData().getUser().getId()));
        roomStateInfo.setNickname(msg.getData().getUser().getNickname());
        roomStateInfo.setView_count(msg.getData().getView_count());
        // reSubscribe must run before the topic list is replaced on the next line, because it
        // reads the old list from roomStateInfo; swapping the two lines would compare the new list
        // with itself and change no subscription.
        reSubscribe(roomStateInfo.getRoom_chat_topic(), msg.getData().getUser().getRoom_chat_topic());
        roomStateInfo.setRoom_chat_topic(msg.getData().getUser().getRoom_chat_topic());

        // Each link of the chain is null-checked, so the big view is shown only when helper,
        // presenter and widgets helper all exist.
        BaseRoomHelper baseRoomHelper =  RoomController.getInstance().getBaseRoomHelper();
        if(baseRoomHelper != null){
            baseRoomHelper.openOrCloseUserVolume(roomStateInfo.getId(),false);
            BaseRoomPresenter baseRoomPresenter = baseRoomHelper.getBaseRoomPresenter();
            if(baseRoomPresenter != null){
                BaseWidgetsHelper baseWidgetsHelper= baseRoomPresenter.getWidgetsHelper();
                if(baseWidgetsHelper != null){
                    baseWidgetsHelper.getVlBigView().setVisibility(View.VISIBLE);
                }
            }
        }
        // The user list is cleared before it is initialised again, so no entries from the previous
        // room remain.
        getWidgetsHelper().getRoomUserList().clearData();
        getWidgetsHelper().getRoomUserList().initData();
        getWidgetsHelper().getRoomMessageList().init();
        // The request runs asynchronously; the message list set up just above is filled again with
        // initData once the history response comes back.
        getHistoryMsg();
        getWidgetsHelper().getGiftPickerDialogFragment().init();
        getWidgetsHelper().initRoadView(roomStateInfo);
        getWidgetsHelper().initHornView(roomStateInfo);
        getWidgetsHelper().getRoomActionList().init();
        getWidgetsHelper().showLocalRoomIn(roomStateInfo);
        getWidgetsHelper().initRoomGiftsManager();
        getWidgetsHelper().getRoomMicList().clearTalkUserList();
        getWidgetsHelper().getRoomMicList().clearAnimation();
    }

    /**
     * Changes MQTT subscriptions only by the difference between two topic lists. Example: old [a,
     * b] and new [b, c] unsubscribe [a] and subscribe [c], leaving b untouched. A null old list
     * subscribes all new topics, a null new list unsubscribes all old ones, and two nulls do
     * nothing. Both lists are cast to ArrayList, so other List types throw ClassCastException.
     */
    private void reSubscribe(List<String> oldtopics, List<String> newtopics){
        if(oldtopics == null){
            if(newtopics != null){
                MqttReceiver.getInstance().subscribe((ArrayList<String>) newtopics);
            }
        }else {
            if(newtopics == null){
                MqttReceiver.getInstance().unSubscribe((ArrayList<String>) oldtopics);
            }else {
                ArrayList<String> unSublist = new ArrayList<>();
                for (String old :oldtopics){
                    if(! newtopics.contains(old)){
                        unSublist.add(old);
                    }
                }
                // Called even when the list is empty, that is when every old topic is still
                // wanted.
                MqttReceiver.getInstance().unSubscribe(unSublist);
                ArrayList<String> sublist = new ArrayList<>();
                for (String news :newtopics){
                    if(! oldtopics.contains(news)){
                        sublist.add(news);
                    }
                }
                MqttReceiver.getInstance().subscribe(sublist);
            }
        }
    }

    /**
     * Sets up the room for a create_type. For null or any value other than "1" it subscribes to
     * the topics, runs the manager's business logic and loads the talk user list and room
     * properties; for "1" it only asks the manager to update its view. Both paths then reset the
     * shared widgets, and the non-"1" path also loads message data, the horn view and the local
     * room-in notice.
     */
    public void initData(String create_type) {
        // we use create_type to distribute logic
        if (create_type == null || !"1".equalsIgnoreCase(create_type)) {
            subscribe();
            RoomController.getInstance().getRoomManager().doBusiness();

            BaseRoomHelper baseRoomHelper =  RoomController.getInstance().getBaseRoomHelper();
            if(baseRoomHelper != null){
                baseRoomHelper.initTalkUserList();
                baseRoomHelper.initRoomProperty();
            }
        } else {
            // 从语音连麦到视屏
            RoomController.getInstance().getRoomManager().updateView();
        }

        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        // When the manager or its state is null the widget reset below is skipped, but the branch
        // above has already run.
        if(roomManager == null) return;
        RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
        if(roomStateInfo == null)  return;

        BaseRoomHelper baseRoomHelper =  RoomController.getInstance().getBaseRoomHelper();

        getWidgetsHelper().getRoomUserList().clearData();
        getWidgetsHelper().getRoomUserList().initData();
        getWidgetsHelper().getRoomMessageList().init();

        // Only the non-"1" path fills the message list here; the "1" path keeps the list that init
        // just set up empty.
        if (create_type == null || !"1".equalsIgnoreCase(create_type)) {
            getWidgetsHelper().getRoomMessageList().initData();
        }

        if(baseRoomHelper != null){
            BaseRoomPresenter baseRoomPresenter = baseRoomHelper.getBaseRoomPresenter();
            if(baseRoomPresenter != null){
                BaseWidgetsHelper baseWidgetsHelper= baseRoomPresenter.getWidgetsHelper();
                if(baseWidgetsHelper != null){
                    baseWidgetsHelper.getVlBigView().setVisibility(View.VISIBLE);
                }
            }
        }
        getWidgetsHelper().getGiftPickerDialogFragment().init();
        getWidgetsHelper().initRoadView(roomStateInfo);

        // The horn view and the local room-in notice are shown only for the non-"1" path.
        if (create_type == null || !"1".equalsIgnoreCase(create_type)) {
            getWidgetsHelper().initHornView(roomStateInfo);
            getWidgetsHelper().showLocalRoomIn(roomStateInfo);
        }

        getWidgetsHelper().getRoomActionList().init();
        getWidgetsHelper().initRoomGiftsManager();
        // Only initData resets the luxury paodao view; fromVoice leaves it as it is.
        getWidgetsHelper().getRoomLuxuryPaodaoView().rest();
        RoomMicList roomMicList = getWidgetsHelper().getRoomMicList();
        roomMicList.clearTalkUserList();
        roomMicList.clearAnimation();
    }


    /**
     * Subscribes to every chat topic of the current room in one call with no diff against earlier
     * topics; it does nothing when the manager, its state or the topic list is null.
     */
    public void subscribe() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null) return;
        RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
        if (roomStateInfo == null) return;
        List<String> topics = roomStateInfo.getRoom_chat_topic();
        if(topics != null){
            MqttReceiver.getInstance().subscribe((ArrayList<String>) topics);
        }
    }

    /**
     * Requests the current room's message history. On success it parses the "room_msg_history"
     * array with fastjson into RoomMsgHistory objects, stores it on RoomStateInfo and re-runs the
     * message list's initData so it renders. A missing key or a parse or cast failure is caught
     * and printed, leaving the stored history unchanged.
     */
    private void getHistoryMsg() {
        String url = ApiUtils.getApiUserInfo("room_msg_history&uid=" + RoomController.getInstance().getRoomManager().getRoomId());
        JsonObjectRequest roomMsgHistoryRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    List<RoomMsgHistory> cached_msg_list = JSON.parseArray(response.getString("room_msg_history"), RoomMsgHistory.class);
                    RoomController.getInstance().getRoomManager().getRoomStateInfo().setRoom_msg_history((ArrayList<RoomMsgHistory>) cached_msg_list);
                    getWidgetsHelper().getRoomMessageList().initData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
            }
        });
        // 5000 ms first timeout and up to 3 retries; with Volley's default multiplier of 1 each
        // retry doubles the timeout, giving 5000, 10000, 20000 and 40000 ms over at most four
        // attempts.
        roomMsgHistoryRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(roomMsgHistoryRequest);
    }

    /**
     * Starts publishing through the room manager, then hides both base containers and shows the
     * start-live layout. INVISIBLE keeps their layout space. The chained calls are not
     * null-checked, so BaseRoomHelper and its presenter and widgets must already exist.
     */
    public void showSetCover() {
        RoomController.getInstance().getRoomManager().startPublish();
        RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getContainer().setVisibility(View.INVISIBLE);
        RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getContainerVoice().setVisibility(View.INVISIBLE);
        RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getStartLiveLayout().setVisibility(View.VISIBLE);
        getWidgetsHelper().hideAllLoading();
    }

    @Override
    public void onClickMic() {
        if (RoomController.getInstance().isAnchor()) {
            getWidgetsHelper().toggleConnectDialogFragment();
        } else {
            if (RoomController.checkAudioPermissions((BaseActivity) getActivity())) {
                doRequestMic(Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId()), PreferenceManager.getInstance().getUserId());
            }
        }
    }


    /**
     * Asks the server to put uid on the mic in room_id. The response is dispatched by status and
     * err_code: "ok" shows a success popup and sets ROOM_WANT_TALK; "no_talk" shows err_msg;
     * "wait" offers to keep or cancel the pending request; "need_vip" offers the recharge screen;
     * "in_talk" offers to leave the mic; any other code shows a long toast. A missing err_code or
     * err_msg throws JSONException, which is caught, so nothing is shown.
     */
    public void doRequestMic(final long room_id, final long uid) {
        String url = ApiUtils.getApiRoomWantTalk("&id=" + room_id + "&uid=" + uid);
        JsonObjectRequest roomWantTalkRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("status").equalsIgnoreCase("ok")) {

                        String req_succ_default = activity.getResources().getString(R.string.room_mic_request_send_succ);
                        // optString gives an empty string for a missing key, so a missing or blank
                        // "msg" falls back to the default success text.
                        String req_succ_msg = (response.optString("msg") == null || response.optString("msg").trim().isEmpty()) ? req_succ_default : response.optString("msg");
                        String req_succ_title = activity.getResources().getString(R.string.room_mic_request_send_succ_title);
                        PopInfoView.getInstance().setText(req_succ_msg).setTitle(req_succ_title).show(activity);

                        // The state stays ROOM_WANT_TALK until cancelRequestMic or other room
                        // logic changes it.
                        RoomController.getInstance().getRoomManager().setRoomStateType(RoomStateType.ROOM_WANT_TALK);
                    } else {
                        String err_code = response.getString("err_code");
                        String err_msg = response.getString("err_msg");
                        if (err_code.equalsIgnoreCase("no_talk")) {
                            PopInfoView.getInstance().setText(err_msg).show(activity);
                        } else if (err_code.equalsIgnoreCase("wait")) {
                            String err_wait_title = activity.getResources().getString(R.string.room_mic_in_request_title);
                            String err_wait_ok = activity.getResources().getString(R.string.room_mic_in_request_continue);
                            String err_wait_cancel = activity.getResources().getString(R.string.room_mic_in_request_cancel);
                            PopConfirmView.getInstance().setTitle(err_wait_title).setText(err_msg).setYesText(err_wait_ok).setNoText(err_wait_cancel)
                                    .setYesClickListener(new View.OnClickListener() {
                                        // Continuing leaves the pending request in place; this
                                        // listener does nothing.
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }).setOnNoClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancelling sends the end-want-talk request for the same room
                                    // and user.
                                    cancelRequestMic(room_id, uid);
                                }
                            }).show(activity);

                        } else if (err_code.equalsIgnoreCase("need_vip")) {
                            String vip_wait_title = activity.getResources().getString(R.string.room_mic_in_request_title);
                            String vip_buy_button = activity.getResources().getString(R.string.room_mic_request_full_ok);
                            PopConfirmView.getInstance().setTitle(vip_wait_title).setText(err_msg).setYesText(vip_buy_button)
                                    .setYesClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(activity, RechargeActivity.class);
                                            intent.putExtra("pagerPosition", 1);
                                            activity.startActivity(intent);
                                        }
                                    }).show(activity);
                        } else if (err_code.equalsIgnoreCase("in_talk")) {
                            String err_talk_title = activity.getResources().getString(R.string.room_mic_query_down_title);
                            String err_talk_content = activity.getResources().getString(R.string.room_mic_query_down);
                            String err_talk_button = activity.getResources().getString(R.string.room_mic_down);
                            PopConfirmView.getInstance().setTitle(err_talk_title).setText(err_talk_content).setYesText(err_talk_button)
                                    .setYesClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Closes the mic of the requesting user, uid, through
                                            // the base room helper.
                                            RoomController.getInstance().getBaseRoomHelper().closeUserMic(uid);
                                        }
                                    }).show(activity);
                        } else {
                            ToastUtils.getInstance().showToast(activity, err_msg, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(activity, error);
            }
        });
        roomWantTalkRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(roomWantTalkRequest);
    }

    /**
     * Withdraws a pending mic request. When showErrorCode reports no error, the whole response is
     * parsed as a TalkUserList and pushed to the base helper's mic list. The room state then goes
     * back to STATE_UNKNOWN unless it is ROOM_TALK, so ROOM_WANT_TALK becomes STATE_UNKNOWN while
     * a user already talking keeps ROOM_TALK.
     */
    private void cancelRequestMic(final long room_id, final long uid) {
        String url = ApiUtils.getApiRoomEndWantTalk("&id=" + room_id + "&uid=" + uid);
        JsonObjectRequest roomWantTalkRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(activity, response)) {
                        TalkUserList talkUserList = JSON.parseObject(response.toString(), TalkUserList.class);

                        if (talkUserList != null) {
                            Log.e("cancelRequestMic","getMicList want_count:"+talkUserList.getWant_talk_user_count());
                            RoomController.getInstance().getBaseRoomHelper().setMicList(talkUserList);
                        }

                        if(RoomController.getInstance().getRoomManager().getRoomStateType() != RoomStateType.ROOM_TALK){
                            RoomController.getInstance().getRoomManager().setRoomStateType(RoomStateType.STATE_UNKNOWN);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(activity, error);
            }
        });
        roomWantTalkRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(roomWantTalkRequest);
    }

    /**
     * Picks the on-talk endpoint when useMic is true and the off-talk endpoint otherwise, with
     * only the room id as parameter. The response is used only to show error codes, and no local
     * state changes here.
     */
    public void setMicState(boolean useMic) {
        String param = "&id=" + RoomController.getInstance().getRoomManager().getRoomId();
        String url = useMic ? ApiUtils.getApiRoomOnTalk(param) : ApiUtils.getApiRoomOffTalk(param);
        JsonObjectRequest roomSetMicRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    MySingleton.showErrorCode(activity, response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(activity, error);
            }
        });
        roomSetMicRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(roomSetMicRequest);
    }

    @Override
    public void onKick() {
        logout();
    }

    /**
     * Closes the room through the base helper, finishes its Activity if it has one, and then
     * clears that reference; the Activity must be read before setActivity(null) runs.
     */
    public void logout() {
        RoomController.getInstance().getBaseRoomHelper().onClose();
        Activity ac = RoomController.getInstance().getBaseRoomHelper().getActivity();
        if(ac != null){
            ac.finish();
        }
        RoomController.getInstance().getBaseRoomHelper().setActivity(null);
    }

    /**
     * The widgets helper handles the press first and stops it when it returns true. Otherwise a
     * visible start-live layout, as left by showSetCover, means logout, and any other case returns
     * whatever finishActivity reports.
     */
    public boolean onBackPressed() {
        if (getWidgetsHelper().onBackPressed()) {
            return true;
        }

        if (RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getStartLiveLayout().getVisibility() == View.VISIBLE) {
            logout();
            return true;
        }
        return RoomController.getInstance().getBaseRoomHelper().finishActivity();
    }

    /**
     * Closes the room by role. The widgets helper may handle the press first. An anchor logs out
     * when the start-live layout is visible; in PK mode a confirm dialog offers quitPk, and
     * otherwise one offers changeToVoice. Non-anchors log out at once. It returns true in every
     * branch, even when getActivity is null and no dialog appears.
     */
    public boolean onClose() {

        if (getWidgetsHelper().onBackPressed()) {
            return true;
        }

        // The role is read here by comparing the "anchor" string; onClickMic and the mode switches
        // use isAnchor instead.
        if ("anchor".equals(RoomController.getInstance().getRoomManager().getRoomRole())) {
            if (RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getStartLiveLayout().getVisibility() == View.VISIBLE) {
                logout();
                return true;
            }

            if (getActivity()!=null && RoomController.getInstance().getBaseRoomHelper()!=null
                    && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper()!=null
                    && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode()) {
                // Both buttons use NoDoubleClickListener with 1000; the no button does nothing.
                PopConfirmView.getInstance().setTitle(getActivity().getString(R.string.pk_room_close_title)).setText(getActivity().getString(R.string.pk_room_close_confirm)).
                        setYesClickListener(new NoDoubleClickListener(1000) {
                            @Override
                            public void onNoDoubleClick(View v) {
                                quitPk();
                            }
                        }).setOnNoClickListener(new NoDoubleClickListener(1000) {
                    @Override
                    public void onNoDoubleClick(View v) {
                    }
                }).show(getActivity());
            } else if (getActivity() != null) {
                PopConfirmView.getInstance().setTitle(getActivity().getString(R.string.room_close_title)).setText(getActivity().getString(R.string.room_close_confirm)).
                        setYesClickListener(new NoDoubleClickListener(1000) {
                            @Override
                            public void onNoDoubleClick(View v) {
                                // Confirming hands the room over to changeToVoice on the base
                                // helper and does not finish the Activity.
                                RoomController.getInstance().getBaseRoomHelper().changeToVoice();
                            }
                        }).setOnNoClickListener(new NoDoubleClickListener(1000) {
                    @Override
                    public void onNoDoubleClick(View v) {
                    }
                }).show(getActivity());
            }

            return true;
        }

        logout();
        return true;
    }

    public void init() {
    }

    /**
     * Restores the live layout: user and action lists shown, the PK message background hidden, and
     * the top margins of the paodao, island and ball views set back to zero after switchPkMode.
     * Each view's layout params are cast to RelativeLayout.LayoutParams, so these views must sit
     * in a RelativeLayout. The gift picker's PK user list is reset, and only an anchor gets the
     * motion control shown again.
     */
    public void switchLiveMode() {
        getWidgetsHelper().getRoomUserList().setVisibility(View.VISIBLE);
        getWidgetsHelper().getRoomActionList().setVisibility(View.VISIBLE);
        getWidgetsHelper().getRoomMessageList().hidePkMessageBg();
        getWidgetsHelper().getRoomActionList().updatePkImage(2);

        RoomLuxuryPaodaoView roomLuxuryPaodaoView = getWidgetsHelper().getRoomLuxuryPaodaoView();

        if (roomLuxuryPaodaoView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) roomLuxuryPaodaoView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            roomLuxuryPaodaoView.setLayoutParams(layoutParams);
        }

        RoomIslandSmallView roomIslandSmallView = getWidgetsHelper().getRoomIslandSmallView();
        if (roomIslandSmallView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) roomIslandSmallView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            roomIslandSmallView.setLayoutParams(layoutParams);
        }

        RoomBallView roomBallView = getWidgetsHelper().getRoomBallView();
        if (roomBallView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) roomBallView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            roomBallView.setLayoutParams(layoutParams);
        }
        GiftPickerDialogFragment giftPickerDialogFragment = getWidgetsHelper().getGiftPickerDialogFragment();
        if (giftPickerDialogFragment != null)
            giftPickerDialogFragment.setRestPKUserList();
        if (RoomController.getInstance().isAnchor()) {
            getWidgetsHelper().getRoomMessageList().setMotionVisibility(View.VISIBLE);
        }
    }

    /**
     * Lays the room out for PK by hiding the user and action lists, showing the PK message
     * background and hiding the room-enter cover when every link to it exists. For an anchor the
     * motion control is hidden too.
     */
    public void switchPkMode() {
        getWidgetsHelper().getRoomUserList().setVisibility(View.GONE);
        getWidgetsHelper().getRoomActionList().setVisibility(View.GONE);
        getWidgetsHelper().getRoomMessageList().showPkMessageBg();
        getWidgetsHelper().getRoomActionList().updatePkImage(2);
        RoomLuxuryPaodaoView roomLuxuryPaodaoView = getWidgetsHelper().getRoomLuxuryPaodaoView();
        if (roomLuxuryPaodaoView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) roomLuxuryPaodaoView.getLayoutParams();
            // The negative top margin pulls the view up by 30 dp converted to pixels;
            // switchLiveMode puts it back to 0.
            layoutParams.setMargins(0, -OtherUtils.dpToPx(30), 0, 0);
            roomLuxuryPaodaoView.setLayoutParams(layoutParams);
        }

        RoomIslandSmallView roomIslandSmallView = getWidgetsHelper().getRoomIslandSmallView();
        if (roomIslandSmallView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) roomIslandSmallView.getLayoutParams();
            layoutParams.setMargins(0, -OtherUtils.dpToPx(30), 0, 0);
            roomIslandSmallView.setLayoutParams(layoutParams);
        }

        RoomBallView roomBallView = getWidgetsHelper().getRoomBallView();
        if (roomBallView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) roomBallView.getLayoutParams();
            layoutParams.setMargins(0, -OtherUtils.dpToPx(30), 0, 0);
            roomBallView.setLayoutParams(layoutParams);
        }
       if(RoomController.getInstance().getBaseRoomHelper()!=null && RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter()!=null &&
               RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper()!=null &&
               RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getIvRoomEnterCover()!=null) {
           RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getIvRoomEnterCover().setVisibility(View.GONE);
       }
        if (RoomController.getInstance().isAnchor()) {
            getWidgetsHelper().getRoomMessageList().setMotionVisibility(View.GONE);
        }
    }

    /**
     * Sends the PK quit request to the current PK host and calls pkComplete when showErrorCode
     * reports no error. It returns at once when there is no room manager or the host uid is 0.
     */
    private void quitPk() {
        if (RoomController.getInstance().getRoomManager() == null || RoomController.getInstance().getRoomManager().getPkHostUid() == 0) {
            return;
        }
        String url = ApiUtils.pkQuit("&to_uid=" + RoomController.getInstance().getRoomManager().getPkHostUid());
        JsonObjectRequest pkQuitRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(activity, response)) {
                        RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().pkComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(activity, error);
            }
        });
        // Zero retries, so the quit request gets a single attempt with a 5000 ms timeout, while
        // the other requests here allow three retries.
        pkQuitRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(pkQuitRequest);
    }
}
