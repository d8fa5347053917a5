/*
 * Displays one bullet message (sender avatar, optional wealth level icon, name and text), then
 * plays a show animation. When the animation ends, a message to MyHandler hides the view and asks
 * the room's RoomFullFlyContainerView for the next entity. Detaching from the window drops any
 * pending hide and cancels the running animation.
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.CustomBaseViewLinear;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomBulletEntity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.lang.ref.WeakReference;

public class RoomFullFlyView extends CustomBaseViewLinear {

    private static final int MESSAGE_WHAT_START_HIDE = 1001; //开启隐藏流程

    private SimpleDraweeView mAvatar;
    private ImageView mLevel;
    private TextView mContent;
    private TextView mName;

    private Animation mAnimationShow = null; //显示刷屏消息的动画
    /**
     * Created in initView. startEnterAnim depends on it through the animation listener.
     */
    private Handler handler;

    public RoomFullFlyView(Context context) {
        super(context);
    }

    public RoomFullFlyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        handler = new MyHandler(this);
        mAvatar = findViewById(R.id.room_full_fly_avatar);
        mLevel = findViewById(R.id.room_full_fly_level);
        mContent = findViewById(R.id.room_full_fly_text);
        mName = findViewById(R.id.room_full_fly_name);
    }

    public void startEnterAnim(RoomBulletEntity entity) {
        if (entity == null) return;
        setVisibility(View.VISIBLE);
        if (entity.getUid() == 0) {
            mLevel.setVisibility(View.GONE);
        } else {
            mLevel.setVisibility(View.VISIBLE);
            // Levels past the table are clamped to the last icon: with 10 icons, wealth level 15
            // uses index 9. A uid of 0 hides the icon instead.
            mLevel.setImageResource(ImageRes.imageWealthRes[Math.min(entity.getWealth_level(), ImageRes.imageWealthRes.length - 1)]);
        }
        mName.setText(entity.getSenderName() + ":");
        mAvatar.setImageURI(OtherUtils.getFileUrl(entity.getAvatar()));
        mContent.setText(entity.getContent());
        // The animation and its listener are built once and reused, so every later show ends with
        // the same hide message.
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

    private void startExitAnim() {
        // Hiding must come first, because the container treats a slot as free only when this view
        // is not visible. Calling showNextFullFly before this would skip this slot.
        setVisibility(View.GONE);
        // Any exception while reaching the container through RoomController is caught. The queue
        // then waits for the next addFullFly.
        try {
            RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper().getRoomFullFlyContainerView().showNextFullFly();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_full_fly;
    }

    private static class MyHandler extends Handler {
        /**
         * Held weakly so a queued message does not keep the view reachable. Once the view is
         * collected, the message does nothing.
         */
        private final WeakReference<RoomFullFlyView> mRoomFullFlyView;

        public MyHandler(RoomFullFlyView mRoomFullFlyView) {
            this.mRoomFullFlyView = new WeakReference<>(mRoomFullFlyView);
        }

        @Override
        public void handleMessage(Message msg) {
            RoomFullFlyView view = mRoomFullFlyView.get();
            if (view == null) {
                return;
            }
            if (msg.what == MESSAGE_WHAT_START_HIDE) {
                view.startExitAnim();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes a pending hide message, so a view detached mid-show never calls showNextFullFly.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        Animation animation = getAnimation();
        if (null != animation) {
            animation.cancel();
            clearAnimation();
            setAnimation(null);
        }
    }
}
