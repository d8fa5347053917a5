/*
 * Shows a room-wide broadcast banner with the sender's avatar, wealth level, nickname and a
 * scrolling message, then hides it after a delay. showHorn picks one of two layouts: the noble
 * layout when the entity's noble level parses above zero, otherwise the plain user layout. It
 * fills that layout, plays the show animation and schedules a hide message on a handler. That
 * handler holds the view weakly; on the hide message it calls destroy(true), which clears both
 * marquees, drops pending messages and plays the hide animation. roomHornEntity keeps the last
 * accepted message for onClick and doJump, which open the sender's homepage or offer to enter the
 * sender's room.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomHornEntity;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.view.DiamodImageView;
import com.quezhao.huakui.R;

import java.lang.ref.WeakReference;

public class RoomLaBaView extends CustomBaseViewRelative implements View.OnClickListener {
    /**
     * Message code for the delayed hide; showHorn sends it and MyHandler reacts to it.
     */
    private static final int MESSAGE_WHAT_HIDE = 1001;

    private SimpleDraweeView horn_avator;
    private ImageView horn_level;
    private TextView horn_nickname;
    private TextView horn_marquee_view;

    /**
     * showHorn clears this queue before each send, so it holds at most one pending hide message
     * from this class.
     */
    private Handler handler;

    /**
     * Both animations are loaded from resources on first use and then reused for every later show
     * or hide.
     */
    private Animation anim_hide = null;
    private Animation anim_in = null;

    /**
     * Last horn accepted by showHorn; null until the first one passes shouldSkip, which is why
     * onClick checks it before opening a homepage.
     */
    private RoomHornEntity roomHornEntity;

    /**
     * Exactly one of mUserLayout and mNobleLayout is made visible by each accepted showHorn call.
     */
    private View mUserLayout;
    private View mNobleLayout;
    private ImageView mNobleAvatorLayout;
    private DiamodImageView mNobleAvator;
    private ImageView mNobleUserLevel;
    private ImageView mNobleLevel;
    private TextView mNobleNickname;
    private TextView mNobleMarquee;
    private View mNobleBg;
    private View mBg;

    @Override
    protected void initView() {
        mUserLayout = findViewById(R.id.user_layout);
        horn_avator = findViewById(R.id.chat_room_laba_avator);
        horn_level = findViewById(R.id.chat_room_laba_level);
        horn_nickname = findViewById(R.id.chat_room_laba_nickname);
        horn_marquee_view = findViewById(R.id.chat_room_laba_content);

        mNobleLayout = findViewById(R.id.noble_layout);
        mNobleAvatorLayout = findViewById(R.id.noble_avatar_layout);
        mNobleAvator = findViewById(R.id.noble_avatar);
        mNobleUserLevel = findViewById(R.id.noble_user_level);
        mNobleLevel = findViewById(R.id.noble_level);
        mNobleNickname = findViewById(R.id.noble_nickname);
        mNobleMarquee = findViewById(R.id.noble_content);
        mNobleBg = findViewById(R.id.noble_bg);
        mBg = findViewById(R.id.chat_room_laba_bg);
        // The handler keeps only a weak reference to this view, so a pending hide message does not
        // keep a discarded view alive.
        handler = new MyHandler(this);
        // Both avatars route to the homepage case in onClick, and both backgrounds route to the
        // join-room case.
        horn_avator.setOnClickListener(this);
        mNobleAvator.setOnClickListener(this);
        mBg.setOnClickListener(this);
        mNobleBg.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_room_laba;
    }

    public RoomLaBaView(Context context) {
        super(context);
    }

    public RoomLaBaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 显示喇叭
     */
    public void showHorn(ChatEntity entity, int duration) {
        // Callers must pass a RoomHornEntity; any other ChatEntity subtype makes this cast throw
        // ClassCastException.
        RoomHornEntity mRoomHornEntity = (RoomHornEntity) entity;
        // When skipped, the view is hidden but roomHornEntity keeps the previous message and any
        // pending hide message stays queued.
        if (shouldSkip(mRoomHornEntity)) {
            setVisibility(GONE);
            return;
        }
        roomHornEntity = mRoomHornEntity;
        // The noble level arrives as a string; level n picks index n - 1 in the three noble image
        // arrays, so level 3 uses index 2, while null or "0" falls through to the user layout.
        if (roomHornEntity.getNoble_level() != null && Integer.valueOf(roomHornEntity.getNoble_level()) > 0) {
            mUserLayout.setVisibility(GONE);
            mNobleLayout.setVisibility(VISIBLE);
            mNobleAvatorLayout.setImageResource(ImageRes.imageNobleAvatarBg[Integer.valueOf(roomHornEntity.getNoble_level()) - 1]);
            mNobleBg.setBackgroundResource(ImageRes.imageNobleLabaBg[Integer.valueOf(roomHornEntity.getNoble_level()) - 1]);
            mNobleLevel.setBackgroundResource(ImageRes.imageNoble[Integer.valueOf(roomHornEntity.getNoble_level()) - 1]);
            OtherUtils.displayImage(context, roomHornEntity.getAvatar(), mNobleAvator);
            int wealth_level = roomHornEntity.getWealth_level();
            // The wealth level is clamped to the last image: with 10 images, level 15 gives index
            // min(15, 9) = 9.
            mNobleUserLevel.setImageResource(ImageRes.imageWealthRes[Math.min(wealth_level, ImageRes.imageWealthRes.length - 1)]);
            String nickName = roomHornEntity.getSenderName() + ": ";
            mNobleNickname.setText(nickName);
            // The converted content is wrapped in a builder so the marquee receives spannable text
            // with its emoji spans intact.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            SpannableString content = new SpannableString(MoonUtil.identifyFaceExpression(context, roomHornEntity.getContent(), DynamicDrawableSpan.ALIGN_BASELINE, 0.39f));
            builder.append(content);
            startAnimation();
            mNobleMarquee.setText(builder);
            // A TextView marquee only scrolls while the view is selected, so setSelected(true) is
            // what starts the scrolling.
            mNobleMarquee.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            mNobleMarquee.setSelected(true);
        } else {
            mUserLayout.setVisibility(VISIBLE);
            mNobleLayout.setVisibility(GONE);
            horn_avator.setImageURI(OtherUtils.getFileUrl(roomHornEntity.getAvatar()));
            int wealth_level = roomHornEntity.getWealth_level();
            horn_level.setImageResource(ImageRes.imageWealthRes[Math.min(wealth_level, ImageRes.imageWealthRes.length - 1)]);
            String nickName = roomHornEntity.getSenderName() + ": ";
            horn_nickname.setText(nickName);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            SpannableString content = new SpannableString(MoonUtil.identifyFaceExpression(context, roomHornEntity.getContent(), DynamicDrawableSpan.ALIGN_BASELINE, 0.39f));
            builder.append(content);
            startAnimation();
            horn_marquee_view.setText(builder);
            horn_marquee_view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            horn_marquee_view.setSelected(true);
        }
        // Dropping the earlier hide message restarts the countdown for each new horn, so a second
        // horn is not cut short by the first one's timer.
        handler.removeCallbacksAndMessages(null);
        // The duration is in milliseconds; zero or a negative value falls back to 60 * 1000 = 60
        // 000 ms.
        handler.sendEmptyMessageDelayed(MESSAGE_WHAT_HIDE, duration > 0 ? duration : 60 * 1000);
    }


    /**
     * This no-argument helper animates the whole view through View.startAnimation(Animation).
     */
    private void startAnimation() {
        if (anim_in == null) {
            anim_in = AnimationUtils.loadAnimation(getContext(), R.anim.anim_laba_show);
        }
        startAnimation(anim_in);
    }

    private void hideAnimation() {
        if (anim_hide == null) {
            anim_hide = AnimationUtils.loadAnimation(getContext(), R.anim.anim_laba_hide);
        }
        startAnimation(anim_hide);
    }

    /**
     * The room id is compared case-insensitively. A horn from the current room only shows a toast;
     * otherwise a confirmation dialog appears, and its yes button starts the voice room named by
     * in_room.
     */
    public void doJump(final Activity activity) {
        if (roomHornEntity.getIn_room().equalsIgnoreCase(RoomController.getInstance().getRoomManager().getRoomId())) {
            ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.room_in_room), 0).show();
        } else {
            PopConfirmView.getInstance().setTitle("提示").setText("确定需要进入该房间？")
                    .setYesClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RoomController.getInstance().startVoiceRoom(activity, roomHornEntity.getIn_room());
                        }
                    }).show(activity);
        }
    }

    /**
     * 动画隐藏时调用
     */
    public void destroy(boolean diss) {
        // Both marquees are reset (ellipsize off, empty text, deselected) so neither keeps
        // scrolling while the view is hidden, and the pending hide message is dropped.
        setVisibility(GONE);
        if (horn_marquee_view.getEllipsize() != null) {
            horn_marquee_view.setEllipsize(null);
        }
        horn_marquee_view.setText("");
        horn_marquee_view.setSelected(false);
        if (mNobleMarquee.getEllipsize() != null) {
            mNobleMarquee.setEllipsize(null);
        }
        mNobleMarquee.setText("");
        mNobleMarquee.setSelected(false);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Only the handler's hide path passes true and plays the hide animation.
        if (diss) {
            hideAnimation();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chat_room_laba_avator:
            case R.id.noble_avatar:
                if (roomHornEntity != null) {
                    Intent intent = new Intent(getContext(), HomepageActivity.class);
                    // The uid is narrowed to int and sent under the "uid" extra.
                    intent.putExtra("uid", (int) roomHornEntity.getUid());
                    getContext().startActivity(intent);
                }
                break;
            case R.id.chat_room_laba_bg:
            case R.id.noble_bg:
                // doJump needs an Activity to show the dialog and start the room, so background
                // taps do nothing unless the view sits in a BaseActivity.
                if (getContext() instanceof BaseActivity) {
                    doJump((Activity) getContext());
                }
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending hide messages are removed on detach so the handler does not touch a view that
        // has left the window.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * True means the horn should not be shown now.
     */
    private boolean shouldSkip(RoomHornEntity entity) {
        // A horn is skipped when the room helper or room manager is missing, when the entity is
        // null, or while the room helper reports it is refreshing.
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (baseRoomHelper == null || roomManager == null || entity == null)
            return true;
        else if (baseRoomHelper.isRefreshing()) {
            return true;
        } else
            return false;
    }

    /**
     * The class is static, so it holds no implicit reference to the outer view; the only link back
     * is the WeakReference.
     */
    private static class MyHandler extends android.os.Handler {
        private final WeakReference<RoomLaBaView> mRoomLaBaView;

        public MyHandler(RoomLaBaView roomLaBaView) {
            mRoomLaBaView = new WeakReference<RoomLaBaView>(roomLaBaView);
        }

        @Override
        public void handleMessage(Message msg) {
            RoomLaBaView view = mRoomLaBaView.get();
            // If the view has already been collected, the message is dropped.
            if (view == null) {
                return;
            }
            if (msg.what == MESSAGE_WHAT_HIDE) {
                view.destroy(true);
                view.setVisibility(GONE);
            }
        }
    }
}
