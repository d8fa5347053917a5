/*
 * Plays a level-up effect. It loads an animated background drawable through Fresco, shows the
 * sender's avatar and runs a show animation on the avatar layout. When Fresco delivers an
 * animatable image, the listener starts it and posts a stop after ANIMATION_TIME, then fades the
 * whole view out over 500 ms. When the fade ends, the view becomes GONE and cleanAnimation removes
 * pending callbacks. showLevelUp calls cleanAnimation first, so a new level-up cancels the
 * previous one's timer and any animation running on the view.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntity;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

public class RoomLevelUpview extends CustomBaseViewRelative {
    /**
     * Milliseconds the animated background runs before it is stopped and the fade-out begins.
     */
    private static final int ANIMATION_TIME = 4000;

    private SimpleDraweeView mAnimationBg;
    private RelativeLayout mAnimationLayout;
    private SimpleDraweeView mAvatar;

    private AnimationSet mAnimHide = null;

    private Handler handler;
    private Animation mAnimIn = null;

    @Override
    protected int getLayoutId() {
        return R.layout.room_level_up;
    }

    @Override
    protected void initView() {
        mAvatar = (SimpleDraweeView) findViewById(R.id.room_avatar);
        mAnimationBg = (SimpleDraweeView) findViewById(R.id.room_animation_bg);
        mAnimationLayout = (RelativeLayout) findViewById(R.id.room_avatar_layout);
        // The handler carries only the delayed stop-and-fade runnable, and cleanAnimation clears
        // it.
        handler = new Handler();
    }

    public RoomLevelUpview(Context context) {
        super(context);
    }

    public RoomLevelUpview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showLevelUp(ChatEntity chatEntity){
        cleanAnimation();
        setVisibility(VISIBLE);
        // The URI addresses the drawable by resource id through Fresco's local-resource scheme.
        Uri uri = new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(String.valueOf(R.drawable.anchor_level_up)).build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setControllerListener(animationListener)
                .setOldController(mAnimationBg.getController())
                .build();
        mAnimationBg.setController(controller);
        mAvatar.setImageURI(OtherUtils.getFileUrl(chatEntity.getAvatar()));
        startAnimation();
    }

    /**
     * Nothing is scheduled unless the final image is animatable, so a static result gets neither a
     * stop nor a fade from this listener.
     */
    private ControllerListener animationListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable final Animatable anim) {
            if (anim != null) {
                anim.start();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        anim.stop();
                        hideAnimation();
                    }
                }, ANIMATION_TIME);
            }
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            // A failed load only runs the base handler; no hide is scheduled here.
            super.onFailure(id, throwable);
        }
    };

    private void startAnimation() {
        if (mAnimIn == null) {
            mAnimIn = AnimationUtils.loadAnimation(getContext(), R.anim.anim_level_up_show);
        }
        // The show animation runs on the avatar layout only, while the fade-out animates the whole
        // view.
        mAnimationLayout.startAnimation(mAnimIn);
    }

    /**
     * The fade set is built once and reused. It takes alpha from 1 to 0 over 500 ms, and its end
     * listener hides the view and clears callbacks.
     */
    private void hideAnimation() {
        if (mAnimHide == null) {
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            mAnimHide = new AnimationSet(true);
            mAnimHide.addAnimation(animation);
            mAnimHide.setDuration(500);
            mAnimHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(GONE);
                    cleanAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        startAnimation(mAnimHide);
    }

    private void cleanAnimation() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        // Any animation still set on the view, such as a fade in progress, is cancelled and
        // removed before a new level-up starts or on detach.
        if(getAnimation() != null) {
            getAnimation().cancel();
            clearAnimation();
            setAnimation(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching drops the delayed stop-and-fade, so it cannot run against a view that is no
        // longer attached.
        cleanAnimation();
    }
}
