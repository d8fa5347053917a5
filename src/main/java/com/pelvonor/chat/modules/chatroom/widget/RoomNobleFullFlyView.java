/*
 * Shows one noble's full-screen bullet message. startEnterAnim fills the name, wealth badge, noble
 * avatar frame and badge, avatar and text, then plays the show animation. When that animation
 * ends, MyHandler posts START_HIDE, and startExitAnim hides the view and asks the room's full-fly
 * container to show its next message. The view is one stage in a sequence driven by that
 * container.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.CustomBaseViewLinear;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomBulletEntity;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.view.DiamodImageView;
import com.quezhao.huakui.R;

import java.lang.ref.WeakReference;

public class RoomNobleFullFlyView extends CustomBaseViewLinear{

    private DiamodImageView mAvatar;
    private ImageView mAvatarBg;
    private ImageView mNobleLevel;
    private TextView mContent;
    private ImageView mLevel;
    private TextView mName;

    private static final int MESSAGE_WHAT_START_HIDE = 1001;
    private Handler handler;
    private Animation mAnimationShow = null;


    public RoomNobleFullFlyView(Context context) {
        super(context);
    }

    public RoomNobleFullFlyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_noble_full_fly;
    }

    @Override
    protected void initView() {
        // The handler is created before any views are bound, so it exists before the first
        // animation listener can post to it.
        handler = new MyHandler(this);
        mAvatar = (DiamodImageView) findViewById(R.id.room_full_fly_avatar);
        mAvatarBg = (ImageView) findViewById(R.id.room_full_fly_avatar_layout);
        mNobleLevel = (ImageView) findViewById(R.id.room_full_fly_noble_level);
        mContent = (TextView) findViewById(R.id.room_full_fly_text);
        mLevel = (ImageView) findViewById(R.id.room_full_fly_level);
        mName = (TextView) findViewById(R.id.room_full_fly_name);
    }

    public void startEnterAnim(RoomBulletEntity msg) {
        if (msg == null) return;
        setVisibility(View.VISIBLE);
        mName.setText(msg.getSenderName() + ":");
        // The wealth level is clamped to the last badge. For example, with 10 badges and level 15,
        // index 9 is used.
        mLevel.setImageResource(ImageRes.imageWealthRes[Math.min(msg.getWealth_level(), ImageRes.imageWealthRes.length - 1)]);
        // The noble level arrives as a string and serves as a 1-based index into both arrays, so
        // level 1 maps to index 0; it must lie between 1 and the array length.
        int noble_level = Integer.valueOf(msg.getNoble_level());
        mAvatarBg.setImageResource(ImageRes.imageNobleAvatarBg[noble_level - 1]);
        mNobleLevel.setImageResource(ImageRes.imageNoble[noble_level - 1]);
        OtherUtils.displayImage(context, msg.getAvatar(), mAvatar);
        mContent.setText(msg.getContent());
        // Built once and reused. Its listener posts START_HIDE with no delay, so the message stays
        // visible only as long as the show animation lasts.
        if (mAnimationShow == null) {
            mAnimationShow = AnimationUtils.loadAnimation(getContext(), R.anim.anim_full_fly_show);
            mAnimationShow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    handler.sendEmptyMessage(MESSAGE_WHAT_START_HIDE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        }
        startAnimation(mAnimationShow);
    }

    /**
     * Holds the view weakly so a pending message does not keep it alive, and handles only
     * START_HIDE.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<RoomNobleFullFlyView> mRoomNobleFullFlyView;

        public MyHandler(RoomNobleFullFlyView roomNobleFullFlyView) {
            mRoomNobleFullFlyView = new WeakReference<>(roomNobleFullFlyView);
        }

        @Override
        public void handleMessage(Message msg) {
            RoomNobleFullFlyView view = mRoomNobleFullFlyView.get();
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_WHAT_START_HIDE:
                    view.startExitAnim();
                    break;
            }
        }
    }

    /**
     * Hides at once, with no exit animation, then asks for the next message through the room
     * helper chain. Any exception in that chain, such as a null helper, is caught and not
     * rethrown, so the hide still stands.
     */
    private void startExitAnim() {
        setVisibility(View.GONE);
        try {
            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
            baseRoomHelper.getARoomPresenter().getWidgetsHelper().getRoomFullFlyContainerView().showNextFullFly();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing pending messages means a detached view never calls showNextFullFly from a late
        // START_HIDE.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (getAnimation() != null) {
            getAnimation().cancel();
            clearAnimation();
            setAnimation(null);
        }
    }
}
