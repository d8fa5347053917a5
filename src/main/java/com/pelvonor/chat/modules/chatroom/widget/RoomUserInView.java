/*
 * Plays the room-entry banner for one arriving user. startEnterAnim fills the background,
 * nickname, wealth-level badge, avatar, description and an optional pet animation from a
 * RoomInEntity, then runs the show animation. When the show animation ends, a delayed message on a
 * weakly held handler starts the hide animation after 2000 ms, or after 3000 ms when a pet picture
 * is present. When the hide animation ends, the view goes GONE and asks the room's user-in
 * container, reached through RoomController, to start the next entry, so entries play one after
 * another. Detaching drops pending messages and cancels running animations.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.CustomBaseViewLinear;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomInEntity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.lang.ref.WeakReference;

public class RoomUserInView extends CustomBaseViewLinear {

    /**
     * Message code that MyHandler turns into a call to the exit animation.
     */
    private static final int MESSAGE_WHAT_START_HIDE = 1001;
    /**
     * Both animations are loaded from resources on first use and then reused, together with their
     * listeners, for every later entry.
     */
    private Animation mAnimationShow = null,mAnimationHide = null;
    private RotateAnimation mAnimationRotate = null;

    private ImageView mBg, mIvLevel;
    private SimpleDraweeView mIvRotate;
    private SimpleDraweeView simpleDraweeView;
    private TextView mTvNickName, mDiscrible;
    private Handler handler;
    private SimpleDraweeView mPet;
    // Entity currently being shown; read by the reused show-animation listener
    private RoomInEntity mCurrentEntity;

    public RoomUserInView(Context context) {
        super(context);
    }

    public RoomUserInView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        // Created here, so delayed hide messages run on the looper of the thread that inflates the
        // view.
        handler = new MyHandler(this);
        mBg = findViewById(R.id.anim_enter_room_bg);
        mIvLevel = findViewById(R.id.anim_enter_room_level);
        mIvRotate = findViewById(R.id.anim_enter_room_rotate);
        simpleDraweeView = findViewById(R.id.anim_enter_room_avatar);
        mTvNickName = findViewById(R.id.anim_enter_room_nickname);
        mDiscrible = findViewById(R.id.anim_enter_room_descirble);
        mPet = findViewById(R.id.anim_enter_room_pet);
    }

    public void startEnterAnim(final RoomInEntity entity) {
        if (entity == null) {
            return;
        }
        // Stored before the show animation starts because that animation's listener is built on
        // the first call and would otherwise still see the entity captured then.
        mCurrentEntity = entity;
        setVisibility(VISIBLE);
        mBg.setImageResource(R.drawable.zhibo_jinchangfangshi);
        mTvNickName.setTextColor(getContext().getResources().getColor(R.color.white));

        // Builds a res: URI from the drawable id so Fresco can load and auto-play the animated
        // ring resource; passing the old controller lets Fresco reuse it across entries.
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(R.drawable.jinchang_zhuangquan))
                .build();

        // 自动播放
        AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .setOldController(mIvRotate.getController())
                .build();

        mIvRotate.setController(draweeController);

        // The pet animation is shown only when the entity carries a pet picture path; otherwise
        // the slot is INVISIBLE, which keeps its layout space.
        if(!TextUtils.isEmpty(entity.getPet_in_pic())){
            mPet.setVisibility(VISIBLE);
            Uri peturi = Uri.parse(OtherUtils.getFileUrl(entity.getPet_in_pic()));
            AbstractDraweeController petController = Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(true)
                    .setUri(peturi)
                    .setOldController(mPet.getController())
                    .build();
            mPet.setController(petController);
        }else{
            mPet.setVisibility(INVISIBLE);
        }

        mDiscrible.setText(entity.getContent());
        simpleDraweeView.setImageURI(OtherUtils.getFileUrl(entity.getAvatar()));
        // Clamps the wealth level to the last badge so that higher levels reuse it: with 30
        // badges, a level of 45 picks index 29.
        mIvLevel.setImageResource(ImageRes.imageWealthRes[Math.min(entity.getWealth_level(), ImageRes.imageWealthRes.length-1)]);
        mTvNickName.setText(entity.getSenderName());

        if (mAnimationShow == null) {
            mAnimationShow = AnimationUtils.loadAnimation(getContext(), R.anim.anim_user_in_show);
            mAnimationShow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    rotateAnimation();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Falls back to the captured entity only if no current one is set; a pet
                    // picture lengthens the on-screen pause before hiding from 2000 ms to 3000 ms.
                    RoomInEntity current = mCurrentEntity != null ? mCurrentEntity : entity;
                    handler.sendEmptyMessageDelayed(MESSAGE_WHAT_START_HIDE, TextUtils.isEmpty(current.getPet_in_pic()) ? 2000 : 3000);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        startAnimation(mAnimationShow);
    }

    /**
     * Runs the hide animation; it is reached only from MyHandler after the post-show delay.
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
                    setVisibility(GONE);
                    // Each link of the chain is checked so that a room being torn down simply
                    // stops the queue instead of throwing.
                    if (RoomController.getInstance().getBaseRoomHelper() == null
                            || RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter() == null
                            || RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper() == null
                            || RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomUserInContainerView() == null) {
                        return;
                    }
                    RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomUserInContainerView().startNextRoomIn();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        startAnimation(mAnimationHide);
    }

    /**
     * Lazily builds, once, a rotation from 360 to 0 degrees about the view's centre that repeats
     * indefinitely with a 3000 ms linear period.
     */
    private void rotateAnimation() {
        if (mAnimationRotate == null) {
            mAnimationRotate = new RotateAnimation(360f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mAnimationRotate.setRepeatCount(RotateAnimation.INFINITE);
            mAnimationRotate.setDuration(3000L);
            mAnimationRotate.setInterpolator(new LinearInterpolator());
        }
    }

    /**
     * Holds the view only weakly so that a pending delayed hide message does not keep a detached
     * view alive; if the view has been collected, the message is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<RoomUserInView> mRoomUserInView;

        public MyHandler(RoomUserInView inView) {
            mRoomUserInView = new WeakReference<RoomUserInView>(inView);
        }

        @Override
        public void handleMessage(Message msg) {
            RoomUserInView roomUserInView = mRoomUserInView.get();
            if (roomUserInView == null) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_WHAT_START_HIDE:  // 启动隐藏动画
                    roomUserInView.startExitAnim();
                    break;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes any queued hide message so that startExitAnim, and the request for the next
        // entry that follows it, cannot fire after detach.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (mIvRotate != null && mIvRotate.getAnimation() != null) {
            mIvRotate.getAnimation().cancel();
            mIvRotate.clearAnimation();
            mIvRotate.setAnimation(null);
        }

        // Cancels the view's own show or hide animation and detaches it so that it stops once the
        // view leaves the window.
        if (getAnimation() != null) {
            getAnimation().cancel();
            clearAnimation();
            setAnimation(null);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_user_in;
    }
}
