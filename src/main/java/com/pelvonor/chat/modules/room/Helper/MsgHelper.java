/*
 * Routes parsed room push messages to the widgets of whichever room is open, reaching it through
 * the RoomController singleton. getBaseRoomHelper supplies the presenter and its widgets helper,
 * and getRoomManager supplies the RoomStateInfo that several handlers update. Most handlers branch
 * on whether the widgets helper is a WidgetsHelper or a VoiceWidgetsHelper, because the two
 * layouts expose different views. Handlers that change room state usually write the new value into
 * RoomStateInfo first and then ask the views to refresh. Each lookup goes back to the controller,
 * so a message that arrives when no room is set up is mostly dropped without error.
 */
package com.pelvonor.chat.modules.room.Helper;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.model.EndWantTalk;
import com.pelvonor.chat.model.PKInfo;
import com.pelvonor.chat.model.RoomRankTop;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.RoomUpdate;
import com.pelvonor.chat.model.UserUpdate;
import com.pelvonor.chat.modules.chatroom.fragment.PKRoomFragment;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntityFactory;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.PKAcceptEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.PKInfoEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.PKRefuseEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomMotionEntity;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMsgListPanel;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.modules.chatroom.widget.RoomUserList;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomSeatView;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomTopView;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomVideoHeadView;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.model.RoomInfo;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.room.presenters.VoiceRoomPresenter;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;

/**
 * Holds no room state of its own; every handler reads the current room from RoomController at call
 * time, so one instance can serve any room that is opened later.
 */
public class MsgHelper {

    private static final String TAG = MsgHelper.class.getSimpleName();

    /**
     * Only stored and returned through its accessors; the message handlers below reach the message
     * list through the presenter, not through this field.
     */
    private ChatRoomMsgListPanel messageListPanel;

    public ChatRoomMsgListPanel getMessageListPanel() {
        return messageListPanel;
    }

    public void setMessageListPanel(ChatRoomMsgListPanel messageListPanel) {
        this.messageListPanel = messageListPanel;
    }

    /**
     * Returns null when no base room helper is registered, which is why every caller checks the
     * result before chaining further calls on it.
     */
    private ARoomPresenter getARoomPresenter() {
        if (RoomController.getInstance().getBaseRoomHelper() != null) {
            return RoomController.getInstance().getBaseRoomHelper().getARoomPresenter();
        } else {
            return null;
        }
    }

    /**
     * Forwards the push unchanged to the presenter's room message list; the message is dropped
     * when no presenter exists.
     */
    public void refreshMessage(String pushType, String roomId, String data) {
        if (getARoomPresenter() != null) {
            getARoomPresenter().getWidgetsHelper().getRoomMessageList().refreshMessage(pushType, roomId, data);
        }

    }

    /**
     * Takes the same path as refreshMessage, so voice pushes end up in the same message list.
     */
    public void refreshVoiceMessage(String pushType, String roomId, String data) {
        if (getARoomPresenter() != null) {
            getARoomPresenter().getWidgetsHelper().getRoomMessageList().refreshMessage(pushType, roomId, data);
        }
    }

    /**
     * Only the WidgetsHelper layout shows a thumb-up count; for a VoiceWidgetsHelper the number is
     * ignored.
     */
    public void refreshThumbUp(int num) {
        if (getARoomPresenter() != null) {
            if (getARoomPresenter().getWidgetsHelper() instanceof WidgetsHelper) {
                ((WidgetsHelper) getARoomPresenter().getWidgetsHelper()).refreshThumbUp(num);
            }
        }
    }

    /**
     * For the WidgetsHelper layout the same payload feeds both the user list and the action list's
     * music display.
     */
    public void refreshUserList(int pushType, String data) {
        if (getARoomPresenter() != null) {
            if (getARoomPresenter().getWidgetsHelper() instanceof WidgetsHelper) {
                ((WidgetsHelper) getARoomPresenter().getWidgetsHelper()).getRoomUserList().refreshUserList(pushType, data);
                ((WidgetsHelper) getARoomPresenter().getWidgetsHelper()).getRoomActionList().updateMusic(data);
            }
            // For the voice layout exactly one view gets the list: the video head view when it
            // exists and is visible, otherwise the top view.
            if (getARoomPresenter().getWidgetsHelper() instanceof VoiceWidgetsHelper) {
                VoiceRoomVideoHeadView voiceRoomVideoHeadView = ((VoiceWidgetsHelper) (getARoomPresenter().getWidgetsHelper())).getVoiceRoomVideoHeadView();
                // A head view that is hidden or absent falls through to the top view, so the list
                // is never drawn in both places.
                if (voiceRoomVideoHeadView != null && voiceRoomVideoHeadView.getVisibility() == View.VISIBLE) {
                    voiceRoomVideoHeadView.refreshUserList(pushType, data);
                } else {
                    ((VoiceWidgetsHelper) (getARoomPresenter().getWidgetsHelper())).getVoiceRoomTopView().refreshUserList(pushType, data);
                }
            }
        }
    }

    /**
     * Delegates straight to the base room helper; dropped when no room helper exists.
     */
    public void refreshMicList(String data) {
        if (RoomController.getInstance().getBaseRoomHelper() != null) {
            RoomController.getInstance().getBaseRoomHelper().refreshMicList(data);
        }
    }

    /**
     * Delegates the invite push to the base room helper; skipped when no room helper exists.
     */
    public void beInvitedMic(int pushType) {
        if (RoomController.getInstance().getBaseRoomHelper() != null) {
            RoomController.getInstance().getBaseRoomHelper().beInvitedMic(pushType);
        }
    }

    /**
     * Delegates the mic-up push to the base room helper with its push type; skipped when no room
     * helper exists.
     */
    public void upUserMic(int pushType) {
        if (RoomController.getInstance().getBaseRoomHelper() != null) {
            RoomController.getInstance().getBaseRoomHelper().upUserMic(pushType);
        }
    }

    /**
     * Parses the payload as RoomRankTop and passes its list to the action list's fan rank, but
     * only for the WidgetsHelper layout.
     */
    public void updateRoomRankTop(String msg) {
        try {
            if (RoomController.getInstance().getBaseRoomHelper() != null) {
                if (RoomController.getInstance().getBaseRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getARoomPresenter() != null && RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper() instanceof WidgetsHelper) {
                    RoomRankTop roomRankTop = JSON.parseObject(msg, RoomRankTop.class);
                    ((WidgetsHelper) RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper()).getRoomActionList().setFansRank(roomRankTop.getList());
                }

            }
        } catch (Exception e) {
            // Any exception, for example a payload that fails to parse or yields no object, is
            // printed and swallowed so one bad push does not break message handling.
            e.printStackTrace();
        }

    }

    /**
     * Sets the queue flag in the shared room state to 1 and then asks the voice seat view to open
     * its queue; each step is skipped on its own when its target is absent.
     */
    public void openQueue(String msg) {
        RoomManager mgr = RoomController.getInstance().getRoomManager();
        if (mgr != null) {
            RoomStateInfo roomStateInfo = mgr.getRoomStateInfo();
            if (roomStateInfo != null) {
                roomStateInfo.setQueue(1);
            }
        }

        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            VoiceRoomPresenter voiceRoomPresenter = baseRoomHelper.getVoiceRoomPresenter();
            if (voiceRoomPresenter != null) {
                VoiceWidgetsHelper voiceWidgetsHelper = voiceRoomPresenter.getWidgetsHelper();
                if (voiceWidgetsHelper != null) {
                    VoiceRoomSeatView voiceRoomSeatView = voiceWidgetsHelper.getVoiceRoomSeatView();
                    if (voiceRoomSeatView != null) {
                        voiceRoomSeatView.openQueue();
                    }
                }
            }
        }
    }

    /**
     * Mirror of openQueue: the queue flag becomes 0 and the voice seat view closes its queue.
     */
    public void closeQueue(String msg) {
        RoomManager mgr = RoomController.getInstance().getRoomManager();
        if (mgr != null) {
            RoomStateInfo roomStateInfo = mgr.getRoomStateInfo();
            if (roomStateInfo != null) {
                roomStateInfo.setQueue(0);
            }
        }

        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            VoiceRoomPresenter voiceRoomPresenter = baseRoomHelper.getVoiceRoomPresenter();
            if (voiceRoomPresenter != null) {
                VoiceWidgetsHelper voiceWidgetsHelper = voiceRoomPresenter.getWidgetsHelper();
                if (voiceWidgetsHelper != null) {
                    VoiceRoomSeatView voiceRoomSeatView = voiceWidgetsHelper.getVoiceRoomSeatView();
                    if (voiceRoomSeatView != null) {
                        voiceRoomSeatView.closeQueue();
                    }
                }
            }
        }
    }

    /**
     * Switches the room state to ROOM_END_WANT_TALK only when the message targets the local user.
     * The local id is turned into a string before comparing, so user id 42 matches a to_user id of
     * "42".
     */
    public void endWantTalk(String msg) {
        RoomManager mgr = RoomController.getInstance().getRoomManager();
        if (mgr != null) {
            EndWantTalk endWantTalk = JSON.parseObject(msg, EndWantTalk.class);
            if (endWantTalk != null) {
                if (endWantTalk.getTo_user() != null) {
                    if (String.valueOf(PreferenceManager.getInstance().getUserId()).equals(endWantTalk.getTo_user().getId())) {
                        mgr.setRoomStateType(RoomStateType.ROOM_END_WANT_TALK);
                    }
                }
            }
        }
    }

    /**
     * The payload is a single key/value pair. Nothing happens when the key or value is null or
     * when no room state exists, and unknown keys fall through the switch unchanged.
     */
    public void updateRoomInfo(String msg) {
        RoomManager mgr = RoomController.getInstance().getRoomManager();
        if (mgr != null) {
            RoomStateInfo info = mgr.getRoomStateInfo();
            if (info != null) {
                RoomInfo roomInfo = JSON.parseObject(msg, RoomInfo.class);
                if (roomInfo != null && roomInfo.getKey() != null && roomInfo.getValue() != null) {
                    switch (roomInfo.getKey()) {
                        // The title is stored in the room state before setTitle runs; setTitle is
                        // called without an argument.
                        case "room_title":
                            info.setRoom_title(roomInfo.getValue());
                            if (RoomController.getInstance().getBaseRoomHelper() != null) {
                                VoiceRoomPresenter voiceRoomPresenter = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter();
                                if (voiceRoomPresenter != null) {
                                    VoiceWidgetsHelper voiceWidgetsHelper = voiceRoomPresenter.getWidgetsHelper();
                                    if (voiceWidgetsHelper != null) {
                                        VoiceRoomTopView voiceRoomTopView = voiceWidgetsHelper.getVoiceRoomTopView();
                                        if (voiceRoomTopView != null) {
                                            voiceRoomTopView.setTitle();
                                        }
                                    }
                                }
                            }

                            break;
                        // The notice text is saved first, then the notice display of whichever
                        // layout is active is refreshed.
                        case "room_notice":
                            info.setRoom_notice(roomInfo.getValue());

                            if (getARoomPresenter() != null) {
                                if (getARoomPresenter().getWidgetsHelper() instanceof WidgetsHelper) {
                                    ((WidgetsHelper) getARoomPresenter().getWidgetsHelper()).getRoomUserList().setNotice();
                                    WidgetsHelper widgetsHelper = (WidgetsHelper) getARoomPresenter().getWidgetsHelper();
                                    if (widgetsHelper != null) {
                                        RoomUserList mRoomUserList = widgetsHelper.getRoomUserList();
                                        if (mRoomUserList != null) {
                                            mRoomUserList.setNotice();
                                        }
                                    }
                                } else if (getARoomPresenter().getWidgetsHelper() instanceof VoiceWidgetsHelper) {
                                    VoiceWidgetsHelper voiceWidgetsHelper = (VoiceWidgetsHelper) getARoomPresenter().getWidgetsHelper();
                                    if (voiceWidgetsHelper != null) {
                                        VoiceRoomSeatView voiceRoomSeatView = voiceWidgetsHelper.getVoiceRoomSeatView();
                                        VoiceRoomVideoHeadView voiceRoomVideoHeadView = voiceWidgetsHelper.getVoiceRoomVideoHeadView();
                                        if (voiceRoomSeatView != null) {
                                            voiceRoomSeatView.setNotice();
                                        }
                                        if (voiceRoomVideoHeadView != null && voiceRoomVideoHeadView.getVisibility() == View.VISIBLE) {
                                            voiceRoomVideoHeadView.setNotice();
                                        }
                                    }
                                }
                            }
                            break;
                        // Both keys only flip the lock flag: "room_pwd" sets it to "1" and
                        // "remove_room_pwd" sets it to "0". The value is checked for null above
                        // but is not stored.
                        case "room_pwd":
                        case "remove_room_pwd":
                            if (roomInfo.getKey().equals("room_pwd")) {
                                info.setRoom_lock("1");
                            } else {
                                info.setRoom_lock("0");
                            }

                            // Head view, top view and seat view are each refreshed independently,
                            // so a missing view does not stop the others from updating.
                            if (RoomController.getInstance().getBaseRoomHelper() != null) {
                                VoiceRoomPresenter voiceRoomPresenter = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter();
                                if (voiceRoomPresenter != null) {
                                    VoiceWidgetsHelper voiceWidgetsHelper = voiceRoomPresenter.getWidgetsHelper();
                                    if (voiceWidgetsHelper != null) {
                                        VoiceRoomTopView voiceRoomTopView = voiceWidgetsHelper.getVoiceRoomTopView();
                                        VoiceRoomSeatView voiceRoomSeatView = voiceWidgetsHelper.getVoiceRoomSeatView();
                                        VoiceRoomVideoHeadView voiceRoomVideoHeadView = voiceWidgetsHelper.getVoiceRoomVideoHeadView();
                                        if(voiceRoomVideoHeadView!=null){
                                            voiceRoomVideoHeadView.updateLockState();
                                        }
                                        if (voiceRoomTopView != null) {
                                            voiceRoomTopView.updateLockState();
                                        }
                                        if (voiceRoomSeatView != null) {
                                            voiceRoomSeatView.updateRoomLock();
                                        }
                                    }
                                }
                            }
                            break;
                        // The new background address is stored in the room state and then loaded
                        // from there into the voice background image. The load needs both the
                        // image view and the helper's activity, and passes R.color.black.
                        case "room_background":
                            info.setRoom_background(roomInfo.getValue());
                            if (RoomController.getInstance().getBaseRoomHelper() != null) {
                                VoiceRoomPresenter voiceRoomPresenter = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter();
                                if (voiceRoomPresenter != null) {
                                    VoiceWidgetsHelper voiceWidgetsHelper = voiceRoomPresenter.getWidgetsHelper();
                                    if (voiceWidgetsHelper != null) {
                                        ImageView ivVoiceRoomBg = voiceWidgetsHelper.getIvVoiceRoomBg();
                                        if (ivVoiceRoomBg != null && RoomController.getInstance().getBaseRoomHelper().getActivity() != null) {
                                            OtherUtils.displayImage(RoomController.getInstance().getBaseRoomHelper().getActivity(), info.getRoom_background(), ivVoiceRoomBg, R.color.black);
                                        }
                                    }
                                }
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * A null string is skipped. The parsed RoomUpdate goes to the user list and action list in the
     * WidgetsHelper layout, or to the seat, top and video head views in the voice layout.
     */
    public void handleRoomUpdate(String roomUpdate) {
        if (roomUpdate != null) {
            RoomUpdate data = JSON.parseObject(roomUpdate, RoomUpdate.class);
            if (getARoomPresenter() != null) {
                if (getARoomPresenter().getWidgetsHelper() instanceof WidgetsHelper) {
                    ((WidgetsHelper) getARoomPresenter().getWidgetsHelper()).getRoomUserList().updateRoomInfo(data);
                    ((WidgetsHelper) getARoomPresenter().getWidgetsHelper()).getRoomActionList().updateRoomInfo(data);
                } else if (getARoomPresenter().getWidgetsHelper() instanceof VoiceWidgetsHelper) {
                    VoiceRoomSeatView voiceRoomSeatView = ((VoiceWidgetsHelper) getARoomPresenter().getWidgetsHelper()).getVoiceRoomSeatView();
                    VoiceRoomTopView voiceRoomTopView = ((VoiceWidgetsHelper) getARoomPresenter().getWidgetsHelper()).getVoiceRoomTopView();
                    // Unlike refreshUserList, the head view is updated here whether or not it is
                    // visible.
                    VoiceRoomVideoHeadView voiceRoomVideoHeadView = ((VoiceWidgetsHelper) getARoomPresenter().getWidgetsHelper()).getVoiceRoomVideoHeadView();
                    if (voiceRoomSeatView != null) {
                        voiceRoomSeatView.updateRoomInfo(data);
                    }
                    if (voiceRoomTopView != null) {
                        voiceRoomTopView.updateRoomInfo(data);
                    }
                    if (voiceRoomVideoHeadView != null) {
                        voiceRoomVideoHeadView.updateRoomInfo(data);
                    }
                }
            }
        }
    }

    /**
     * Handles a user update whose only effect here is the favourite state. Nothing happens unless
     * a presenter exists, and the room state is written before any view refreshes.
     */
    public void handleUserUpdate(String userUpdate) {
        if (userUpdate != null) {
            UserUpdate data = JSON.parseObject(userUpdate, UserUpdate.class);
            if (getARoomPresenter() != null) {
                RoomManager mgr = RoomController.getInstance().getRoomManager();
                if (mgr != null) {
                    RoomStateInfo info = mgr.getRoomStateInfo();
                    if (info != null && data != null && data.getData() != null && data.getData().getFav() != null) {
                        // The state string is compared with "1": "1" marks the room as a
                        // favourite, and any other value, including null, clears the mark.
                        info.setIs_fav(TextUtils.equals(data.getData().getFav().getState(), "1"));
                    }
                }
                // The voice layout only gets the state change above; the WidgetsHelper layout also
                // refreshes its user list and mic list, and the PK fragment when PK mode is on.
                if (getARoomPresenter().getWidgetsHelper() instanceof WidgetsHelper) {
                    //Fav 状态变化
                    if (data != null && data.getData() != null && data.getData().getFav() != null) {
                        ((WidgetsHelper) getARoomPresenter().getWidgetsHelper()).getRoomUserList().updateUserInfo();
                        ((WidgetsHelper) getARoomPresenter().getWidgetsHelper()).getRoomMicList().updateUserInfo();
                        if (RoomController.getInstance().getBaseRoomHelper() != null) {
                            PkRoomHelper pkRoomHelper = RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper();
                            if (pkRoomHelper != null && pkRoomHelper.isPKMode()) {
                                PKRoomFragment pkRoomFragment = pkRoomHelper.getPkRoomFragment();
                                if (pkRoomFragment != null) {
                                    pkRoomFragment.setFavStatus();
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * There are no null checks here: the base room helper, the matching presenter, its widgets and
     * the room manager must all exist, and data must be non-null.
     */
    public void refreshMotion(String type, String roomId, String data) {

        // In the non-voice branch the live presenter's widgets are used; otherwise the voice
        // presenter's seat view receives the raw motion.
        if (!RoomController.getInstance().isVoice()) {
            // isVoice() has just returned false in this branch, so the entity is built with
            // UIType.VIDEO.
            CommonChatEntity.UIType uiType = RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO;
            RoomMotionEntity motionEntity = new RoomMotionEntity(uiType, roomId, data);
            String uid = motionEntity.getCreated_by();
            // The creator id is compared with the current room id ignoring case. On a match the
            // motion goes to the room user list, otherwise it goes to the mic list together with
            // that uid.
            if (uid.equalsIgnoreCase(RoomController.getInstance().getRoomManager().getRoomId())) {
                RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().setMotion(type, roomId, data);
            } else {
                RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomMicList().setMotion(uid, type, roomId, data);
            }
        } else {
            RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().setMotion(type, roomId, data);
        }
    }

    /**
     * In the voice layout only the club id reaches the seat view through setNumber; the club name
     * is not passed.
     */
    public void refreshJoinClubNotice(String club_name, String club_id) {
        if (getARoomPresenter() != null) {
            if (getARoomPresenter().getWidgetsHelper() instanceof WidgetsHelper) {
                ((WidgetsHelper) getARoomPresenter().getWidgetsHelper()).refreshJoinClubNotice(club_name, club_id);
            } else if (getARoomPresenter().getWidgetsHelper() instanceof VoiceWidgetsHelper) {
                VoiceRoomSeatView voiceRoomSeatView = ((VoiceWidgetsHelper) getARoomPresenter().getWidgetsHelper()).getVoiceRoomSeatView();
                if (voiceRoomSeatView != null) {
                    voiceRoomSeatView.setNumber(club_id);
                }
            }
        }
    }

    /**
     * In the voice layout the seat view gets the status and club name; the club id is not passed.
     */
    public void refreshReviewClubNotice(String club_name, String club_id, String status) {
        if (getARoomPresenter() != null) {
            if (getARoomPresenter().getWidgetsHelper() instanceof WidgetsHelper) {
                ((WidgetsHelper) getARoomPresenter().getWidgetsHelper()).refreshReviewClubNotice(club_name, club_id, status);
            } else if (getARoomPresenter().getWidgetsHelper() instanceof VoiceWidgetsHelper) {
                VoiceRoomSeatView voiceRoomSeatView = ((VoiceWidgetsHelper) getARoomPresenter().getWidgetsHelper()).getVoiceRoomSeatView();
                if (voiceRoomSeatView != null) {
                    voiceRoomSeatView.showClubText(status, club_name);
                }
            }
        }
    }

    /**
     * The factory builds the entity from the message type; a null result drops the message. Types
     * are compared ignoring case, and any type other than PK apply or PK refuse is ignored.
     */
    public void handlePKMsg(String msgType, String msgId, String data) {
        CommonChatEntity.UIType uiType = RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO;
        ChatEntity chatEntity = ChatEntityFactory.createChatEntity(uiType, msgType, msgId, data);

        if (chatEntity != null) {
            // The casts depend on the factory returning a PKAcceptEntity for PK_APPLY and a
            // PKRefuseEntity for PK_REFUSE; any other class would throw ClassCastException here.
            if (msgType.equalsIgnoreCase(MsgTypeEnum.PK_APPLY.getKey())) {
                pkApply((PKAcceptEntity) chatEntity);
            } else if (msgType.equalsIgnoreCase(MsgTypeEnum.PK_REFUSE.getKey())) {
                pkRefuse((PKRefuseEntity) chatEntity);
            }
        }

    }

    /**
     * Opens the answer dialog on the PK room helper when both it and the base room helper exist.
     */
    private void pkApply(PKAcceptEntity entity) {
        if (entity == null) {
            return;
        }
        if (RoomController.getInstance().getBaseRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null) {
            RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().showAnswerPKDialog(entity);
        }
    }

    /**
     * The sender uid is read before the helper checks, so the entity and its from_user must be
     * non-null here; handlePKMsg only calls this with a non-null entity.
     */
    private void pkRefuse(PKRefuseEntity entity) {
        String uid = entity.getFrom_user().getUid();
        if (RoomController.getInstance().getBaseRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null) {
            RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().pkRefuse(uid);
        }
    }

    /**
     * Logs the raw payload at error level, then builds a PKInfo using the same audio or video UI
     * type rule as handlePKMsg.
     */
    public void handlePKInfoMsg(String msgType, String data) {
        Log.e(TAG,"--handlePKInfoMsg--data:"+data) ;
        CommonChatEntity.UIType uiType = RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO;
        PKInfoEntity infoEntity = new PKInfoEntity(uiType, msgType, data);
        PKInfo pkInfo = infoEntity.getPkInfo();
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {

            PkRoomHelper pkRoomHelper = baseRoomHelper.getPkRoomHelper();

            RoomManager mgr = RoomController.getInstance().getRoomManager();
            // Forwards only PK info meant for this room. With current room "1001", a room id of
            // "1001" or "0" is accepted and "2002" is dropped. pkInfo is dereferenced only after
            // the helper and manager checks pass, and then it must be non-null.
            if (pkRoomHelper != null && mgr != null && (TextUtils.equals(pkInfo.getRoomid(), "0") || TextUtils.equals(pkInfo.getRoomid(), mgr.getRoomId()))) {
                pkRoomHelper.pkInfo(pkInfo);
            }
        }
    }
}
