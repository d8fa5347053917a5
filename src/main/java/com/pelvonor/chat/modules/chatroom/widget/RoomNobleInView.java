/*
 * Shows a timed entrance banner for a noble-rank user joining a chat room. startEnterAnim fills
 * the banner from a RoomInEntity and plays a show animation, and that animation's end schedules a
 * hide message on a weak-reference Handler. The handler runs startExitAnim, whose end listener
 * hides the view and asks the room controller's user-in container to start the next entrance. The
 * entity's noble level picks the background, avatar frame, badge and text colour from parallel
 * ImageRes arrays. Detaching from the window drops pending messages and cancels any running
 * animation.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.CustomBaseViewLinear;
import com.pelvonor.chat.customview.flowlayout.FlowLayout;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomInEntity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.view.DiamodImageView;
import com.quezhao.huakui.R;

import java.lang.ref.WeakReference;
import java.util.Random;

public class RoomNobleInView extends CustomBaseViewLinear {
    private DiamodImageView mAvatar;
    private TextView        mNickName;
    private TextView        mDiscrible;
    private TextView        mClubName;
    private TextView        mClubLevel;
    private ImageView       mLevel, mNobleLevel;
    private ImageView       mAvatarBg;
    private FlowLayout      mFlowLayout;
    private Animation       mAnimationShow  = null;
    private Animation       mAnimationHide  = null;
    private RelativeLayout  mClubBg, mClubLayout;
    /**
     * Message code that MyHandler turns into startExitAnim; it is compared only inside this class.
     */
    private static final int MESSAGE_WHAT_START_HIDE = 1001;
    private View mBg;
    /**
     * Created in initView, so startEnterAnim must not run before the view is initialised, because
     * the show listener posts to this handler.
     */
    private Handler    handler;
    private SimpleDraweeView mPet;
    // entity currently shown; read by the show-animation listener, which is created only once
    private RoomInEntity mCurrentEntity;

    public RoomNobleInView(Context context) {
        super(context);
    }

    public RoomNobleInView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_noble_in;
    }

    @Override
    protected void initView() {
        handler = new MyHandler(this);
        mBg = findViewById(R.id.room_in_info_bg);
        mAvatar = (DiamodImageView) findViewById(R.id.room_in_avatar);
        mAvatarBg = (ImageView) findViewById(R.id.room_in_avatar_layout);
        mLevel = (ImageView) findViewById(R.id.room_in_level);
        mNobleLevel = (ImageView) findViewById(R.id.room_in_noble_level);
        mNickName = (TextView) findViewById(R.id.room_in_name);
        mFlowLayout = (FlowLayout) findViewById(R.id.room_in_flowlayout);
        mDiscrible = (TextView) findViewById(R.id.room_in_descirble);
        mClubBg = (RelativeLayout) findViewById(R.id.room_in_club_level_bg);
        mClubName = (TextView) findViewById(R.id.room_in_club_level_name);
        mClubLevel = (TextView) findViewById(R.id.room_in_club_level);
        mClubLayout = (RelativeLayout) findViewById(R.id.room_in_club_level_layout);
        mPet = findViewById(R.id.anim_enter_room_pet);
    }

    /**
     * Static and holding the view only weakly, so a queued hide message does not keep a detached
     * banner strongly reachable. It is bound to the Looper of the thread that runs initView.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<RoomNobleInView> mRoomNobleInView;

        public MyHandler(RoomNobleInView nobleInView) {
            mRoomNobleInView = new WeakReference<>(nobleInView);
        }

        @Override
        public void handleMessage(Message msg) {
            RoomNobleInView roomNobleInView = mRoomNobleInView.get();
            // If the view has already been collected, the hide message is dropped.
            if (roomNobleInView == null) return;
            switch (msg.what) {
                case MESSAGE_WHAT_START_HIDE:
                    roomNobleInView.startExitAnim();
                    break;
            }
        }
    }

    /**
     * The noble level must parse as an integer from 1 to the length of the ImageRes noble arrays.
     * Level "3", for example, uses index 2 in all four arrays. A non-numeric level throws
     * NumberFormatException, and 0 or a level that is too high throws
     * ArrayIndexOutOfBoundsException.
     */
    public void startEnterAnim(final RoomInEntity entity) {
        if (entity==null) return;
        mCurrentEntity = entity;
        setVisibility(VISIBLE);
        int noble_level = Integer.valueOf(entity.getNoble_level());
        mBg.setBackgroundResource(ImageRes.imageNobleUserInBg[noble_level - 1]);
        mAvatarBg.setImageResource(ImageRes.imageNobleAvatarBg[noble_level - 1]);
        mNobleLevel.setImageResource(ImageRes.imageNoble[noble_level - 1]);
        // The pet animation plays automatically through Fresco. Reusing the old controller lets
        // the view swap images in place. With no pet, the view is INVISIBLE rather than GONE, so
        // the layout keeps its space.
        if (!TextUtils.isEmpty(entity.getPet_in_pic())){
            mPet.setVisibility(View.VISIBLE);
            AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(true)
                    .setUri(Uri.parse(OtherUtils.getFileUrl(entity.getPet_in_pic())))
                    .setOldController(mPet.getController())
                    .build();
            mPet.setController(draweeController);
        }else {
            mPet.setVisibility(View.INVISIBLE);
        }

        mDiscrible.setText(entity.getContent());
        mDiscrible.setTextColor(context.getResources().getColor(ImageRes.imageNobleUserInText[noble_level - 1]));
        OtherUtils.displayImage(context, entity.getAvatar(), mAvatar);
        // The wealth level is capped at the last icon. With 30 icons, level 45 shows index 29. A
        // negative level is not capped.
        mLevel.setImageResource(ImageRes.imageWealthRes[Math.min(entity.getWealth_level(), ImageRes.imageWealthRes.length - 1)]);
        mNickName.setText(entity.getSenderName());
        // Role and tip badges from the previous entrance are removed before the new ones are
        // added.
        if (mFlowLayout.getChildCount() != 0) mFlowLayout.removeAllViews();
        String in_club_level = entity.getIn_club_level();
        // "∞" gets the leader background and an empty level number. An empty level or "0" hides
        // the club row. Any other value must parse as an integer and is used both to pick the
        // background and as the displayed number.
        if ("∞".equals(in_club_level)) {
            mClubLayout.setVisibility(VISIBLE);
            mClubBg.setBackgroundResource(R.drawable.fensituan_tuanzhang);
            mClubLevel.setText("");
            mClubName.setText(entity.getIn_club_name());
        } else if (TextUtils.isEmpty(in_club_level) || Integer.valueOf(in_club_level) == 0) {
            mClubLayout.setVisibility(GONE);
        } else {
            mClubLayout.setVisibility(VISIBLE);
            mClubBg.setBackgroundResource(ImageRes.getClubLevelRes(in_club_level));
            mClubLevel.setText(in_club_level);
            mClubName.setText(entity.getIn_club_name());
        }
        // Only "room_admin" and "super_admin" produce an icon, and a repeated role adds its icon
        // again.
        if (entity.getRole()!=null&&entity.getRole().size()!=0){
            for(String str:entity.getRole()){
                if (str.equals("room_admin")){
                    ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.chat_msg_flow_image, mFlowLayout, false);
                    imageView.setImageResource(R.drawable.fangguan);
                    mFlowLayout.addView(imageView);
                }else if (str.equals("super_admin")){
                    ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.chat_msg_flow_image, mFlowLayout, false);
                    imageView.setImageResource(R.drawable.chaoguan);
                    mFlowLayout.addView(imageView);
                }
            }
        }
        if (entity.getIn_room_tips()!=null&&entity.getIn_room_tips().size()!=0){
            for (String str:entity.getIn_room_tips()){
                TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.flow_tips_layout, mFlowLayout, false);
                // Each tip gets an independently random background from imageRoomTips, so two tips
                // can share one.
                textView.setBackgroundResource(ImageRes.imageRoomTips[new Random().nextInt(ImageRes.imageRoomTips.length)]);
                textView.setText(str);
                mFlowLayout.addView(textView);
            }
        }
        // The show animation and its listener are built on the first call only. The listener
        // therefore reads mCurrentEntity to get the latest pet state.
        if (mAnimationShow == null) {
            mAnimationShow = AnimationUtils.loadAnimation(getContext(), R.anim.anim_user_in_show);
            mAnimationShow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The banner stays 2000 ms after the show animation ends, or 3000 ms when a
                    // pet animation is shown.
                    handler.sendEmptyMessageDelayed(MESSAGE_WHAT_START_HIDE,  TextUtils.isEmpty(mCurrentEntity.getPet_in_pic())?2000:3000);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        startAnimation(mAnimationShow);
    }

    /**
     * Reached only through MESSAGE_WHAT_START_HIDE. The hide animation is loaded once, with a
     * decelerating interpolator, and reused for later entrances.
     */
    private void startExitAnim() {
        if (mAnimationHide == null) {
            mAnimationHide = AnimationUtils.loadAnimation(getContext(), R.anim.anim_user_in_hide);
            mAnimationHide.setInterpolator(new DecelerateInterpolator());
            mAnimationHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The banner is hidden first, then the container is asked for the next queued
                    // entrance. Any exception along the controller chain is caught, so the
                    // animation callback does not crash; in that case no next entrance is started
                    // from here.
                    setVisibility(GONE);
                    try {
                        RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomUserInContainerView().startNextRoomIn();
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        startAnimation(mAnimationHide);
    }

    /**
     * Removing all callbacks and messages (null token) stops a pending hide from running on a
     * detached view. Any running animation is then cancelled and cleared.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (getAnimation() != null) {
            getAnimation().cancel();
            clearAnimation();
            setAnimation(null);
        }
    }
}
