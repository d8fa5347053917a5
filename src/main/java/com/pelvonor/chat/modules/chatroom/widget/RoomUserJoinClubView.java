/*
 * Shows a one-line club-join notice. setJoinUserName sets the text and starts a fade-in, hold and
 * fade-out on the view's alpha, after which the view goes GONE. The animator set and its listener
 * are built on the first show and reused for later ones; detaching cancels the set and drops its
 * listeners.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.quezhao.huakui.R;

public class RoomUserJoinClubView extends CustomBaseViewRelative {

    private AnimatorSet animatorSet;

    private TextView mJoinInfo;

    public RoomUserJoinClubView(Context context) {
        super(context);
    }

    public RoomUserJoinClubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        mJoinInfo = findViewById(R.id.text_user_join);
    }

    private void show() {
        setVisibility(VISIBLE);
        if (animatorSet == null) {
            animatorSet = new AnimatorSet();

            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1.0f);
            objectAnimator.setInterpolator(new DecelerateInterpolator());
            objectAnimator.setDuration(1000L);

            ObjectAnimator objectAnimatorHide = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0f);
            objectAnimatorHide.setInterpolator(new DecelerateInterpolator());
            objectAnimatorHide.setDuration(1000L);

            animatorSet.play(objectAnimator);
            // The fade-out waits for both a 3000 ms delay from the set's start and the end of the
            // 1000 ms fade-in, so it runs from 3000 ms to 4000 ms.
            animatorSet.play(objectAnimatorHide).after(3000).after(objectAnimator);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hides the view once the fade-out finishes so that it stops taking layout
                    // space.
                    setVisibility(GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        animatorSet.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // If the set is running, cancel() still notifies the listener, which makes the view GONE,
        // before the listeners are removed.
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet.removeAllListeners();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_join_club;
    }

    /**
     * Sets the text first so that it is in place when the fade-in begins.
     */
    public void setJoinUserName(String userName) {
        mJoinInfo.setText(userName);
        show();
    }
}
