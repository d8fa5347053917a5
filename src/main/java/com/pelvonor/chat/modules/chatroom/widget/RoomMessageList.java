/*
 * Shows the room's chat list and its bottom bar, forwarding message rendering to
 * ChatRoomMsgListPanel. setRoomPresenter must come before init, which creates or rebinds the
 * panel, registers it with the current room's MsgHelper and sets each button's visibility from the
 * room type and role. The refresh and effect methods forward to the panel and do nothing until
 * init has created it. The input dialog comes from the presenter's WidgetsHelper and hides the bar
 * until hideInputWindow. RoomCommunicateFragment is placed in mMessageView, which toggles between
 * shown and gone.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.chatroom.fragment.RoomCommunicateFragment;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.GiftChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomInEntity;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMsgListPanel;
import com.pelvonor.chat.modules.chatroom.module.TContainer;
import com.pelvonor.chat.modules.chatroom.widget.dialog.InputTextMsgDialog;
import com.pelvonor.chat.modules.chatroom.widget.dialog.RoomBottomPopupWindow;
import com.pelvonor.chat.modules.chatroom.widget.dialog.VoiceRoomShareDialog;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.WidgetsHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

/**
 * The room's chat area: the message list (fed by MsgHelper.refreshMessage through
 * ChatRoomMsgListPanel) and the bottom bar under it (say something, gift, mic, motion, share,
 * more, in-room messages, the anchor's mic-link queue). It opens the input window and the message
 * panel (RoomCommunicateFragment).
 */
public class RoomMessageList extends RelativeLayout implements View.OnClickListener {

    /**
     * Null until setRoomPresenter; init and every click do nothing while it is null.
     */
    private ARoomPresenter mRoomPresenter;
    /**
     * Created by the first init and rebound by later ones, so one panel lives as long as this
     * view.
     */
    private ChatRoomMsgListPanel mMsgListPanel;
    /**
     * Created lazily on the first open of the message panel and dropped in onDestroy.
     */
    private RoomCommunicateFragment mCommunicateFragment;
    /**
     * Created on the first tap of either "more" button and reused after that.
     */
    private RoomBottomPopupWindow mBottomPopupWindow;

    /**
     * Made invisible while the input window is open.
     */
    private View mBottomBar;
    private CheckBox mMic;
    private View mMotion;
    private View mMotionVoice;
    private View mShare;
    private View mMore;
    private View mMoreVoice;
    /**
     * The unread dot on the message button, cleared whenever the panel opens.
     */
    private View mMessageUnread;
    private View mPkMessageBg;
    private View mMicConnect;
    private TextView mMicConnectCount;
    private View mMessageView;

    public RoomMessageList(Context context) {
        this(context, null);
    }

    public RoomMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true puts the layout's children under this RelativeLayout,
        // which is why the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.room_message_list, this, true);
        mBottomBar = findViewById(R.id.room_bottom_bar);
        mMic = (CheckBox) findViewById(R.id.room_mic);
        mMotion = findViewById(R.id.room_motion);
        mMotionVoice = findViewById(R.id.room_motion_voice);
        mShare = findViewById(R.id.room_share);
        mMore = findViewById(R.id.room_more);
        mMoreVoice = findViewById(R.id.room_more_voice);
        mMessageUnread = findViewById(R.id.room_message_unread);
        mPkMessageBg = findViewById(R.id.room_pk_msg_bg);
        mMicConnect = findViewById(R.id.room_mic_connect);
        mMicConnectCount = (TextView) findViewById(R.id.room_mic_connect_count);
        mMessageView = findViewById(R.id.room_message_view);
        // The live and the voice room each hold a message list: an id of its own keeps the panel in this one.
        mMessageView.setId(View.generateViewId());

        // Input, gift and message buttons are never shown or hidden here, so they are only looked
        // up to set the click listener.
        findViewById(R.id.room_input).setOnClickListener(this);
        findViewById(R.id.room_gift).setOnClickListener(this);
        findViewById(R.id.room_message).setOnClickListener(this);
        mMic.setOnClickListener(this);
        mMotion.setOnClickListener(this);
        mMotionVoice.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mMore.setOnClickListener(this);
        mMoreVoice.setOnClickListener(this);
        mMicConnect.setOnClickListener(this);
    }

    public void setRoomPresenter(ARoomPresenter roomPresenter) {
        this.mRoomPresenter = roomPresenter;
    }

    /**
     * Binds the message list to the room now shown and sets the bottom bar for the room type and
     * the user's role.
     */
    public void init() {
        // Without a presenter the panel stays null, and every forwarding method below stays a
        // no-op.
        if (mRoomPresenter == null) return;
        TContainer container = new TContainer(mRoomPresenter.getActivity());
        if (mMsgListPanel == null) {
            mMsgListPanel = new ChatRoomMsgListPanel(container, this, mRoomPresenter);
        } else {
            // A second init, for instance after the room changes, rebinds the existing panel to
            // the new activity and presenter instead of building another.
            mMsgListPanel.updateMsgList(container, this, mRoomPresenter);
        }
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null && baseRoomHelper.getMsgHelper() != null) {
            // Registering the panel lets MsgHelper push incoming messages into this list. With no
            // room helper yet, the panel is built but receives nothing.
            baseRoomHelper.getMsgHelper().setMessageListPanel(mMsgListPanel);
        }

        boolean voice = RoomController.getInstance().isVoice();
        boolean anchor = RoomController.getInstance().isAnchor();
        // Worked cases. In a voice room, voice-more and mic show while more, share and mic-connect
        // hide. For a live anchor, more and mic-connect show while share hides. For a live viewer,
        // share shows while more and mic-connect hide.
        mMore.setVisibility(voice ? GONE : (anchor ? VISIBLE : GONE));
        mMoreVoice.setVisibility(voice ? VISIBLE : GONE);
        mShare.setVisibility(voice || anchor ? GONE : VISIBLE);
        mMicConnect.setVisibility(!voice && anchor ? VISIBLE : GONE);
        mMicConnectCount.setVisibility(GONE);
        mMotion.setVisibility(GONE);
        // The voice motion button is offered only in a voice room and only while this user sits on
        // a mic.
        mMotionVoice.setVisibility(voice && baseRoomHelper != null && baseRoomHelper.isOnMic() ? VISIBLE : GONE);
        mMic.setVisibility(voice ? VISIBLE : GONE);
        mPkMessageBg.setVisibility(GONE);
        findViewById(R.id.rg_voice_msg).setVisibility(voice ? VISIBLE : GONE);
        // Each init leaves the message panel closed.
        hideRoomMessageView();
    }

    public void initData() {
        if (mMsgListPanel != null) {
            mMsgListPanel.initData();
        }
    }

    public void refreshMessage(String pushType, String roomId, String data) {
        if (mMsgListPanel != null) {
            // Messages that arrive before init has created the panel are dropped.
            mMsgListPanel.refreshTextListView(pushType, roomId, data);
        }
    }

    public void showLocalGiftEffect(GiftChatEntity giftChatEntity) {
        if (mMsgListPanel != null) {
            mMsgListPanel.showLocalGiftEffect(giftChatEntity);
        }
    }

    public void showAllMicGiftEffect(GiftChatEntity giftChatEntity) {
        if (mMsgListPanel != null) {
            mMsgListPanel.showAllMicGiftEffect(giftChatEntity);
        }
    }

    public void showLocalRoomIn(RoomInEntity roomInEntity) {
        if (mMsgListPanel != null) {
            mMsgListPanel.showLocalRoomInEffect(roomInEntity);
        }
    }

    // ---------------------------------- input window ----------------------------------

    /**
     * Opens the input window; a non-empty name starts the text with "@name ". The dialog is
     * created at once, so a caller may pick its mode (fly screen, horn) right after.
     */
    public void showInputWindow(String atUid, String atName, String atAvatar) {
        // The support fragment manager is needed to show the dialog, so the method returns if the
        // activity is not an AppCompatActivity.
        if (mRoomPresenter == null || !(mRoomPresenter.getActivity() instanceof AppCompatActivity)) return;
        InputTextMsgDialog dialog = mRoomPresenter.getWidgetsHelper().getInputTextMsgDialog();
        // The isAdded check stops a second tap from showing the same dialog twice.
        if (dialog == null || dialog.isAdded()) return;
        Bundle bundle = new Bundle();
        bundle.putString("uid", atUid);
        bundle.putString("name", atName);
        dialog.setArguments(bundle);
        FragmentManager fragmentManager = ((AppCompatActivity) mRoomPresenter.getActivity()).getSupportFragmentManager();
        dialog.show(fragmentManager, "InputTextMsgDialog");
        // Running the show transaction now makes the dialog added at once, so a caller can set its
        // mode right away and a repeat call stops at the isAdded check.
        fragmentManager.executePendingTransactions();
        // INVISIBLE rather than GONE keeps the bar's space, so the list above does not jump while
        // typing.
        mBottomBar.setVisibility(INVISIBLE);
    }

    /**
     * The input window closed: the bottom bar comes back.
     */
    public void hideInputWindow() {
        mBottomBar.setVisibility(VISIBLE);
    }

    /**
     * Asks the server for the fly-screen, site-wide fly-screen and horn prices and hands them to
     * the input window.
     */
    public void initBulletPrice() {
        // One request asks for all three price fields, joined with "|".
        String url = ApiUtils.getApiUserInfo("room_bullet_price|broadcast_bullet_price|speaker_price");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // If the server reports an error code, the dialog's prices are left as they were.
                if (mRoomPresenter == null || MySingleton.showErrorCode(getContext(), response)) return;
                // The dialog is fetched again when the response arrives, because onClick opens it
                // right after sending the request. Any missing field reaches setBulletPrice as 0
                // through optInt.
                InputTextMsgDialog dialog = mRoomPresenter.getWidgetsHelper().getInputTextMsgDialog();
                if (dialog != null) {
                    dialog.setBulletPrice(response.optInt("room_bullet_price"),
                            response.optInt("broadcast_bullet_price"),
                            response.optInt("speaker_price"));
                }
            }
        }, new Response.ErrorListener() {
            // Network failures are ignored, and the dialog keeps whatever prices it last had.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // 5000 ms timeout with one retry. With the default backoff multiplier the retry's timeout
        // grows.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    // ---------------------------------- message panel ----------------------------------

    public void showRoomMessageView() {
        // The fragment transaction needs the support manager, so a context that is not an
        // AppCompatActivity shows nothing.
        if (!(getContext() instanceof AppCompatActivity)) return;
        if (mCommunicateFragment == null) {
            // The first open puts the fragment into mMessageView's generated id.
            // commitAllowingStateLoss avoids an exception if the activity state was already saved.
            mCommunicateFragment = new RoomCommunicateFragment();
            ((AppCompatActivity) getContext()).getSupportFragmentManager().beginTransaction()
                    .replace(mMessageView.getId(), mCommunicateFragment).commitAllowingStateLoss();
        } else {
            // Later opens reuse the fragment and only reload its data.
            mCommunicateFragment.refreshData();
        }
        mMessageView.setVisibility(VISIBLE);
        // Opening the panel clears the unread dot.
        mMessageUnread.setVisibility(GONE);
    }

    /**
     * Returns true when the message panel was showing and is now hidden.
     */
    public boolean hideRoomMessageView() {
        // onClick uses the result to toggle: if nothing was hidden, the tap opens the panel.
        if (mMessageView.getVisibility() == VISIBLE) {
            mMessageView.setVisibility(GONE);
            return true;
        }
        return false;
    }

    /**
     * A private message came in (true) or all were read (false): the dot on the message button.
     */
    public void setUnReadNum(boolean hasUnread) {
        // While the panel is open, a new message refreshes its list instead of lighting a dot the
        // user cannot see. The dot does not change in that case.
        if (mMessageView.getVisibility() == VISIBLE && mCommunicateFragment != null) {
            mCommunicateFragment.refreshData();
        } else {
            mMessageUnread.setVisibility(hasUnread ? VISIBLE : GONE);
        }
    }

    public boolean onBackPressed() {
        // Returns false before init, so the activity handles back itself.
        return mMsgListPanel != null && mMsgListPanel.onBackPressed();
    }

    public void onDestroy() {
        if (mMsgListPanel != null) {
            mMsgListPanel.onDestroy();
        }
        // When the activity is finishing its fragments go with it, so the removal is only done
        // while it lives on.
        if (mCommunicateFragment != null && getContext() instanceof AppCompatActivity
                && !((Activity) getContext()).isFinishing()) {
            ((AppCompatActivity) getContext()).getSupportFragmentManager().beginTransaction()
                    .remove(mCommunicateFragment).commitAllowingStateLoss();
        }
        // Cleared so the next showRoomMessageView builds and adds a new fragment.
        mCommunicateFragment = null;
    }

    // ---------------------------------- bottom bar ----------------------------------

    public void setMicEnabled(boolean enabled) {
        mMic.setEnabled(enabled);
    }

    public void setMicChecked(boolean checked) {
        mMic.setChecked(checked);
    }

    public void showMicBtn() {
        mMic.setVisibility(VISIBLE);
    }

    public void hideMicBtn() {
        mMic.setVisibility(GONE);
    }

    public void showShareBtn() {
        mShare.setVisibility(VISIBLE);
    }

    public void hideShareBtn() {
        mShare.setVisibility(GONE);
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE, like the other set*Visibility
     * methods below.
     */
    public void setMoreLayout(int visibility) {
        mMore.setVisibility(visibility);
    }

    public void setMoreLVoiceLayout(int visibility) {
        mMoreVoice.setVisibility(visibility);
    }

    public void setMotionVisibility(int visibility) {
        mMotion.setVisibility(visibility);
    }

    public void setMotionVoiceVisibility(int visibility) {
        mMotionVoice.setVisibility(visibility);
    }

    public void showPkMessageBg() {
        mPkMessageBg.setVisibility(VISIBLE);
    }

    public void hidePkMessageBg() {
        mPkMessageBg.setVisibility(GONE);
    }

    /**
     * The anchor's mic-link button shows how many users wait in the queue.
     */
    public void updateMicLinkConnecting(TalkUserList talkUserList) {
        // A null list counts as 0. For example, a count of 3 shows "3" on the button, while 0
        // hides the number.
        int count = talkUserList == null ? 0 : talkUserList.getWant_talk_user_count();
        if (count > 0) {
            mMicConnectCount.setText(String.valueOf(count));
            mMicConnectCount.setVisibility(VISIBLE);
        } else {
            mMicConnectCount.setVisibility(GONE);
        }
    }

    public void clearMicLinkConnecting() {
        // The text is emptied too, so a later show cannot flash the old count.
        mMicConnectCount.setText("");
        mMicConnectCount.setVisibility(GONE);
    }

    private void toggleMic() {
        final BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper == null) return;
        // The state is read before anything changes. The engine, the user's own toggle record and
        // the checkbox then all move to the inverted value together.
        boolean state = baseRoomHelper.isMicOn();
        baseRoomHelper.toggleMic(!state);
        baseRoomHelper.setUserMicToggle(!state);
        setMicChecked(!state);
        // A voice room also opens or closes the voice mic. If the mic was on (state true),
        // closeMicVoice runs; otherwise openMicVoice.
        if (RoomController.getInstance().isVoice()) {
            if (state) {
                baseRoomHelper.closeMicVoice();
            } else {
                baseRoomHelper.openMicVoice();
            }
        }
    }

    private void showShare() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        // Sharing needs a room id, which is passed to the dialog as a long under "roomid" with
        // "isroom" true.
        if (!(getContext() instanceof AppCompatActivity) || roomManager == null || roomManager.getRoomId() == null) return;
        VoiceRoomShareDialog shareDialog = new VoiceRoomShareDialog();
        Bundle bundle = new Bundle();
        bundle.putLong("roomid", Long.valueOf(roomManager.getRoomId()));
        bundle.putBoolean("isroom", true);
        shareDialog.setArguments(bundle);
        shareDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "VoiceRoomShareDialog");
    }

    @Override
    public void onClick(View v) {
        // All buttons are inert until setRoomPresenter has been called.
        if (mRoomPresenter == null) return;
        switch (v.getId()) {
            case R.id.room_input:
                // The price request is sent before the dialog opens, and its response fills in the
                // prices when it arrives.
                initBulletPrice();
                showInputWindow("", "", "");
                break;
            case R.id.room_gift:
                mRoomPresenter.getWidgetsHelper().toggleGiftView();
                break;
            case R.id.room_message:
                if (!hideRoomMessageView()) {
                    showRoomMessageView();
                }
                break;
            case R.id.room_mic:
                toggleMic();
                break;
            case R.id.room_motion:
            case R.id.room_motion_voice:
                mRoomPresenter.getWidgetsHelper().toggleMotionView();
                break;
            case R.id.room_share:
                showShare();
                break;
            case R.id.room_more:
            case R.id.room_more_voice:
                // One popup is kept and shown anchored to whichever of the two "more" buttons was
                // tapped.
                if (mBottomPopupWindow == null) {
                    mBottomPopupWindow = new RoomBottomPopupWindow();
                }
                mBottomPopupWindow.showPopUp(getContext(), v);
                break;
            case R.id.room_mic_connect:
                // The mic-link queue dialog exists only on the concrete WidgetsHelper; any other
                // helper makes this tap do nothing.
                if (mRoomPresenter.getWidgetsHelper() instanceof WidgetsHelper) {
                    ((WidgetsHelper) mRoomPresenter.getWidgetsHelper()).toggleConnectDialogFragment();
                }
                break;
        }
    }
}
