/*
 * Keeps one shared floating avatar view and attaches it over an activity as a sub-window that can
 * be dragged and tapped. show posts a GetTokenRunnable that waits for the activity's window token,
 * loads the avatar and online images, starts a pulse and a rotation animation and adds the view,
 * retrying after failures. The touch listener moves the window within screen bounds and reports
 * short, still presses, while close removes the view, stops the rotation and reports the close.
 * isShow is the shared flag that keeps show and close from attaching or removing twice.
 */
package com.pelvonor.chat.modules.room.floating;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;

import java.math.BigDecimal;

public class FloatingLayer {
    /**
     * Read each time the view is attached, so it must be set before show for the new avatar to
     * appear.
     */
    public static String ImageUrl = "";
    private final static String TAG = "FloatingLayer";
    private View mPopView;
    private WindowManager mWindowManager;

    private Handler mHandler = new Handler();

    private WindowManager.LayoutParams mLayoutParams;

    /**
     * 记录当前手指位置，实现拖动
     */
    private float mPrevX;
    private float mPrevY;

    /**
     * Screen size from the resources' display metrics, used only as drag bounds.
     */
    private int mWidth;
    private int mHeight;

    private BigDecimal mStartClickTime;
    private boolean isMove = false;

    private GetTokenRunnable mGetTokenRunnable;
    private RelativeLayout rl_speak_animation;
    private ImageView mRedAnimImg;
    private FloatingLayerListener mListener;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile FloatingLayer sFloatingLayer;
    /**
     * True only between a successful addView and close.
     */
    private boolean isShow = false;

    private FloatingLayer(Context mContext) {
        // initWindowManager must run before initLayoutParams, which reads the display through
        // mWindowManager, and initView before initDrag, which sets the listener on mPopView.
        initView(mContext);
        initWindowManager(mContext);
        initLayoutParams(mContext);
        initDrag();
    }

    /**
     * Only the first caller's context is used; later contexts are ignored, and the Handler is
     * bound to the looper of the thread making that first call.
     */
    public static FloatingLayer getInstance(Context mContext) {
        if (sFloatingLayer == null) {
            synchronized (FloatingLayer.class) {
                if (sFloatingLayer == null) {
                    sFloatingLayer = new FloatingLayer(mContext);
                }
            }
        }
        return sFloatingLayer;
    }

    private void initView(Context mContext) {
        // Inflated with no parent so it can be added straight to the WindowManager.
        mPopView = LayoutInflater.from(mContext).inflate(R.layout.float_layout, null);
        mRedAnimImg = (ImageView) mPopView.findViewById(R.id.iv_red_anim);
        rl_speak_animation = (RelativeLayout) mPopView.findViewById(R.id.rl_speak_animation);
    }

    private void initWindowManager(Context mContext) {
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

    }

    private void initLayoutParams(Context mContext) {
        mWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        mHeight = mContext.getResources().getDisplayMetrics().heightPixels;


        // TYPE_APPLICATION_ATTACHED_DIALOG is a sub-window that needs a parent window token, which
        // GetTokenRunnable fills in; FLAG_NOT_FOCUSABLE leaves key input with the activity.
        mLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                // 窗口类型
                WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.TRANSLUCENT);

        // 窗口位置
        mLayoutParams.gravity = Gravity.START | Gravity.TOP;
        // 获取屏幕宽度 和高度
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // 创建时初始的位置（屏幕左上角为0,0起始点）
        mLayoutParams.x = screenWidth - OtherUtils.dpToPx(60);
        mLayoutParams.y = screenHeight - OtherUtils.dpToPx(100) - OtherUtils.getStatusBarHeight(mContext);
    }

    private void initDrag() {
        mPopView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        isMove = false;
                        mPrevX = event.getRawX();
                        mPrevY = event.getRawY();
                        mStartClickTime = BigDecimal.valueOf(System.currentTimeMillis());

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Deltas come from the previous raw point, so each move shifts the window
                        // by the finger's step; the int fields truncate the float on +=.
                        final float x = event.getRawX() - mPrevX;
                        final float y = event.getRawY() - mPrevY;
                        mLayoutParams.x += x;
                        mLayoutParams.y += y;

                        mPrevX = event.getRawX();
                        mPrevY = event.getRawY();
                        // x is kept within 0 to mWidth minus the view width, y within 0 to mHeight
                        // minus twice the view height, e.g. 1920 px tall with a 150 px view caps y
                        // at 1620.
                        if (mLayoutParams.x < 0) {
                            mLayoutParams.x = 0;
                        }

                        if (mLayoutParams.x > mWidth - mPopView.getWidth()) {
                            mLayoutParams.x = mWidth - mPopView.getWidth();
                        }

                        if (mLayoutParams.y < 0) {
                            mLayoutParams.y = 0;
                        }
                        if (mLayoutParams.y > mHeight - mPopView.getHeight() * 2) {
                            mLayoutParams.y = mHeight - mPopView.getHeight() * 2;
                        }

                        try {
                            mWindowManager.updateViewLayout(mPopView, mLayoutParams);
                        } catch (Exception e) {
                            Log.d(TAG, e.toString());
                        }

                        // Only a single-event delta above 10 px in any direction sets
                        // isMove; the non-short-circuit | evaluates both sides.
                        if (Math.abs(x) > 10 | Math.abs(y) > 10) {
                            isMove = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    // A cancelled gesture is judged like a release.
                    case MotionEvent.ACTION_CANCEL:
                        BigDecimal mEndClickTime = BigDecimal.valueOf(System.currentTimeMillis());
                        // A press released after 150 ms without a large step calls onClick; one
                        // released after 250 ms does not.
                        if (!isMove && Math.abs(mEndClickTime.subtract(mStartClickTime).floatValue()) < 200) {
                            if (mListener != null) {
                                mListener.onClick();
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Not consuming the event lets the view's own handling still see it.
                return false;
            }
        });
    }

    /**
     * 显示
     */
    public void show(Activity activity) {
        // Does nothing while attached; otherwise each call starts a fresh runnable with its retry
        // count at zero.
        if (!isShow) {
            mGetTokenRunnable = new GetTokenRunnable(activity);
            // Zero delay still defers the attach until the current message on the handler's looper
            // finishes.
            mHandler.postDelayed(mGetTokenRunnable, 0);
        }
    }

    /**
     * 隐藏
     */
    public void close() {
        // Removing the pending runnable first stops a queued attach or retry from adding the view
        // after close.
        if (mGetTokenRunnable != null) {
            mHandler.removeCallbacks(mGetTokenRunnable);
        }
        try {
            if (isShow) {
                mWindowManager.removeViewImmediate(mPopView);
                isShow = false;
                // Only the rotation is cleared; the pulse on mRedAnimImg stays attached and the
                // next show does not reload it.
                if (rl_speak_animation != null && rl_speak_animation.getAnimation() != null) {
                    rl_speak_animation.getAnimation().cancel();
                    rl_speak_animation.clearAnimation();
                    rl_speak_animation.setAnimation(null);
                }
                // onClose fires only when the view was actually attached.
                if (mListener != null) {
                    mListener.onClose();
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

    }


    /**
     * Returns the shared instance so calls can be chained after getInstance.
     */
    public FloatingLayer setListener(FloatingLayerListener listener) {
        if (sFloatingLayer != null) {
            this.mListener = listener;
        }
        return sFloatingLayer;
    }

    /**
     * onClick comes from a short still press, onShow after each successful attach, onClose after
     * each removal in close.
     */
    public interface FloatingLayerListener {

        void onClick();  //点击事件

        void onShow();

        void onClose();
    }


    class GetTokenRunnable implements Runnable {

        private Activity mActivity;

        /**
         * Failed attempts of this runnable; reset only by show creating a new runnable.
         */
        int count = 0;

        public GetTokenRunnable(Activity activity) {
            this.mActivity = activity;
        }

        @Override
        public void run() {
            // mActivity is cleared after a successful attach, so a later rerun stops here instead
            // of adding the view twice.
            if (mActivity == null) {
                return;
            }

            IBinder windowToken = null;
            try {
                // The decor view's token stays null until the activity's window is attached, which
                // is what the retries wait for.
                windowToken = mActivity.getWindow().getDecorView().getWindowToken();
            } catch (Exception e1) {
            }
            boolean hasToken = true;
            try {
                if (windowToken != null) {
                    mLayoutParams.token = windowToken;
                    ((SimpleDraweeView) mPopView.findViewById(R.id.sdv_avatar)).setImageURI(OtherUtils.getFileUrl(ImageUrl));
                    OtherUtils.setLoactionWeb(((SimpleDraweeView) mPopView.findViewById(R.id.iv_float_online)), R.drawable.online);
                    // Animations are created only when none is attached, so repeated attaches
                    // reuse them.
                    if (mRedAnimImg.getAnimation() == null) {
                        Animation mAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.anim_float_alpha);
                        mRedAnimImg.setAnimation(mAnimation);
                        mAnimation.start();

                    }
                    if (rl_speak_animation.getAnimation() == null) {
                        Animation mAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.anim_room_talk_rotate);
                        rl_speak_animation.setAnimation(mAnimation);
                        mAnimation.start();
                    }
                    // addView can throw, for example with a stale token; the catch below turns
                    // that into a retry.
                    mWindowManager.addView(mPopView, mLayoutParams);
                    isShow = true;
                    mActivity = null;
                    hasToken = true;
                } else {
                    hasToken = false;
                }
            } catch (Exception e) {
                hasToken = false;
            }

            // onShow is reported only after addView succeeded.
            if (hasToken && mListener != null) {
                mListener.onShow();
            }

            // 未取得窗口令牌或添加失败时，稍后重试，最多10次
            if (!hasToken) {
                count++;
                // Clearing the token keeps a failed attempt from leaving it in the shared params.
                mLayoutParams.token = null;
                // Ten attempts in all: the first run plus nine retries 500 ms apart; after the
                // tenth failure count is 10 and nothing more is posted.
                if (count < 10) {
                    if (mLayoutParams != null) {
                        // Reposts the field, which is this runnable unless a later show replaced
                        // it.
                        mHandler.postDelayed(mGetTokenRunnable, 500);
                    }
                }
            }

        }
    }
}
