/*
 * Shows a full-screen PK intro animation for two sides, then closes itself. The caller first shows
 * the dialog so that onCreate binds and sizes the views, then calls startAni with a PKInfo. info2
 * fills the top panel and info1 the bottom panel, each with one main user and up to four avatar
 * slots. The animation is posted so it runs after layout: the end of the bottom panel's slide-in
 * starts the "vs" frame animation and the staggered card slide-ins, and the end of the last card
 * queues a delayed MSG_DELAY on MyHandler. That message calls dismiss, which notifies the
 * DismissListener, drops pending handler messages and stops the frame animation.
 */
package com.pelvonor.chat.modules.chatroom.widget.dialog;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.model.PKInfo;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.view.DiamodImageView;
import com.quezhao.huakui.R;
import com.yuyashuai.frameanimation.FrameAnimation;
import com.yuyashuai.frameanimation.FrameAnimationView;

import java.lang.ref.WeakReference;

public class PkAniDialog extends Dialog implements View.OnClickListener {

    /**
     * Holds the application context rather than the one passed in; it is used only to read the
     * screen width and to load avatar images.
     */
    private Context mContext;
    /**
     * Top and bottom panels. restAni shifts each by its own measured height, and startAni slides
     * them back to translationY 0.
     */
    private ConstraintLayout mStartAniTopLayout;
    private ConstraintLayout mStartAniBottomLayout;
    /**
     * Four background cards per side. Top cards get 17dp more height than bottom cards, and all of
     * them start shifted outward in restAni before sliding in one after another.
     */
    View mStartAniTopBg_1;
    View mStartAniTopBg_2;
    View mStartAniTopBg_3;
    View mStartAniTopBg_4;
    View mStartAniBottomBg_1;
    View mStartAniBottomBg_2;
    View mStartAniBottomBg_3;
    View mStartAniBottomBg_4;
    /**
     * Top slots are filled in reverse list order: avatars[0] goes to slot 4 and avatars[3] to slot
     * 1. The bottom side fills slot 1 from avatars[0].
     */
    private DiamodImageView mStartAniTopAvatar_1;
    private DiamodImageView mStartAniTopAvatar_2;
    private DiamodImageView mStartAniTopAvatar_3;
    private DiamodImageView mStartAniTopAvatar_4;
    private ImageView mStartAniTopAvatarBg_1;
    private ImageView mStartAniTopAvatarBg_2;
    private ImageView mStartAniTopAvatarBg_3;
    private ImageView mStartAniTopAvatarBg_4;
    private ImageView mStartAniTopLevel_1;
    private ImageView mStartAniTopLevel_2;
    private ImageView mStartAniTopLevel_3;
    private ImageView mStartAniTopLevel_4;
    private TextView mStartAniTopName_1;
    private TextView mStartAniTopName_2;
    private TextView mStartAniTopName_3;
    private TextView mStartAniTopName_4;
    /**
     * Main user of the top side, taken from info2's user: avatar, nickname and PK level icon.
     */
    private DiamodImageView mStartAniTopAvatar;
    private TextView mStartAniTopName;
    private ImageView mStartAniTopLevel;
    private DiamodImageView mStartAniBottomAvatar_1;
    private DiamodImageView mStartAniBottomAvatar_2;
    private DiamodImageView mStartAniBottomAvatar_3;
    private DiamodImageView mStartAniBottomAvatar_4;
    private ImageView mStartAniBottomAvatarBg_1;
    private ImageView mStartAniBottomAvatarBg_2;
    private ImageView mStartAniBottomAvatarBg_3;
    private ImageView mStartAniBottomAvatarBg_4;
    private ImageView mStartAniBottomLevel_1;
    private ImageView mStartAniBottomLevel_2;
    private ImageView mStartAniBottomLevel_3;
    private ImageView mStartAniBottomLevel_4;
    private TextView mStartAniBottomName_1;
    private TextView mStartAniBottomName_2;
    private TextView mStartAniBottomName_3;
    private TextView mStartAniBottomName_4;
    /**
     * Main user of the bottom side, taken from info1's user.
     */
    private DiamodImageView mStartAniBottomAvatar;
    private TextView mStartAniBottomName;
    private ImageView mStartAniBottomLevel;
    /**
     * Frame animation view that plays the "vs" frames once, after the bottom panel has slid in.
     */
    FrameAnimationView mVsWebp;

    /**
     * Caller's callback, invoked from dismiss after the window is closed; it may be null.
     */
    private DismissListener mDismissListener;

    /**
     * Called from dismiss each time it runs, including the automatic close triggered by MSG_DELAY.
     */
    public interface DismissListener {
        public void dismiss();
    }

    /**
     * Message code that MyHandler handles by dismissing; it is sent 800 ms after the last card
     * animation ends.
     */
    private static final int MSG_DELAY = 1;
    /**
     * Created in onCreate, so it stays null until the dialog has been shown; the last card's end
     * callback checks for that.
     */
    MyHandler mMyHandler;

    /**
     * Holds only a weak reference to the dialog it was given, and ignores messages once that
     * reference has been cleared.
     */
    class MyHandler extends Handler {
        WeakReference<PkAniDialog> dialogRef;

        public MyHandler(PkAniDialog dialog) {
            this.dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the referenced dialog has been collected, the message is dropped without any
            // action.
            PkAniDialog dialog = dialogRef.get();
            if (dialog == null) return;
            switch (msg.what) {
                case MSG_DELAY:
                    // Calls the enclosing dialog's overridden dismiss, so the listener callback
                    // and the cleanup run as well.
                    PkAniDialog.this.dismiss();
                    break;
            }
        }
    }

    /**
     * The window style comes from R.style.dialog. The listener is stored as given and can be null.
     */
    public PkAniDialog(Context context, DismissListener dismissListener) {
        super(context, R.style.dialog);
        this.mContext = context.getApplicationContext();
        this.mDismissListener = dismissListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The translucent status flag is applied only on API 19 and above, which lets the
        // full-screen content draw under the status bar; older versions skip it.
        if (Build.VERSION.SDK_INT >= 19 && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.setContentView(R.layout.dialog_pk_ani);
        if (window != null) {
            // Replaces the default enter and exit animation with the nullDialogAnim style. The
            // layout params below then stretch the window to fill the screen in both directions.
            window.setWindowAnimations(R.style.nullDialogAnim);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        // The no-argument Handler constructor binds to the looper of the thread running onCreate,
        // normally the main thread, so MSG_DELAY runs dismiss on that thread.
        mMyHandler = new MyHandler(this);

        // The lookups must follow setContentView. Every view field used by startAni and restAni is
        // assigned here, so startAni depends on onCreate having already run.
        mStartAniTopLayout = findViewById(R.id.fragemnt_top_view);
        mStartAniBottomLayout = findViewById(R.id.fragemnt_bottom_view);

        mStartAniTopBg_1 = findViewById(R.id.start_top_bg_1);
        mStartAniTopBg_2 = findViewById(R.id.start_top_bg_2);
        mStartAniTopBg_3 = findViewById(R.id.start_top_bg_3);
        mStartAniTopBg_4 = findViewById(R.id.start_top_bg_4);
        mStartAniTopAvatarBg_1 = findViewById(R.id.start_top_avatar_bg_1);
        mStartAniTopAvatarBg_2 = findViewById(R.id.start_top_avatar_bg_2);
        mStartAniTopAvatarBg_3 = findViewById(R.id.start_top_avatar_bg_3);
        mStartAniTopAvatarBg_4 = findViewById(R.id.start_top_avatar_bg_4);
        mStartAniTopAvatar_1 = findViewById(R.id.start_top_avatar_1);
        mStartAniTopAvatar_2 = findViewById(R.id.start_top_avatar_2);
        mStartAniTopAvatar_3 = findViewById(R.id.start_top_avatar_3);
        mStartAniTopAvatar_4 = findViewById(R.id.start_top_avatar_4);
        mStartAniTopLevel_1 = findViewById(R.id.start_top_level_1);
        mStartAniTopLevel_2 = findViewById(R.id.start_top_level_2);
        mStartAniTopLevel_3 = findViewById(R.id.start_top_level_3);
        mStartAniTopLevel_4 = findViewById(R.id.start_top_level_4);
        mStartAniTopName_1 = findViewById(R.id.start_top_name_1);
        mStartAniTopName_2 = findViewById(R.id.start_top_name_2);
        mStartAniTopName_3 = findViewById(R.id.start_top_name_3);
        mStartAniTopName_4 = findViewById(R.id.start_top_name_4);
        mStartAniTopAvatar = findViewById(R.id.start_top_avatar);
        mStartAniTopName = findViewById(R.id.start_top_name);
        mStartAniTopLevel = findViewById(R.id.start_top_level);

        mStartAniBottomBg_1 = findViewById(R.id.start_bottom_bg_1);
        mStartAniBottomBg_2 = findViewById(R.id.start_bottom_bg_2);
        mStartAniBottomBg_3 = findViewById(R.id.start_bottom_bg_3);
        mStartAniBottomBg_4 = findViewById(R.id.start_bottom_bg_4);
        mStartAniBottomAvatarBg_1 = findViewById(R.id.start_bottom_avatar_bg_1);
        mStartAniBottomAvatarBg_2 = findViewById(R.id.start_bottom_avatar_bg_2);
        mStartAniBottomAvatarBg_3 = findViewById(R.id.start_bottom_avatar_bg_3);
        mStartAniBottomAvatarBg_4 = findViewById(R.id.start_bottom_avatar_bg_4);
        mStartAniBottomAvatar_1 = findViewById(R.id.start_bottom_avatar_1);
        mStartAniBottomAvatar_2 = findViewById(R.id.start_bottom_avatar_2);
        mStartAniBottomAvatar_3 = findViewById(R.id.start_bottom_avatar_3);
        mStartAniBottomAvatar_4 = findViewById(R.id.start_bottom_avatar_4);
        mStartAniBottomLevel_1 = findViewById(R.id.start_bottom_level_1);
        mStartAniBottomLevel_2 = findViewById(R.id.start_bottom_level_2);
        mStartAniBottomLevel_3 = findViewById(R.id.start_bottom_level_3);
        mStartAniBottomLevel_4 = findViewById(R.id.start_bottom_level_4);
        mStartAniBottomName_1 = findViewById(R.id.start_bottom_name_1);
        mStartAniBottomName_2 = findViewById(R.id.start_bottom_name_2);
        mStartAniBottomName_3 = findViewById(R.id.start_bottom_name_3);
        mStartAniBottomName_4 = findViewById(R.id.start_bottom_name_4);
        mStartAniBottomAvatar = findViewById(R.id.start_bottom_avatar);
        mStartAniBottomName = findViewById(R.id.start_bottom_name);
        mStartAniBottomLevel = findViewById(R.id.start_bottom_level);

        mVsWebp = findViewById(R.id.start_vs_ani);

        // Heights are derived from a quarter of the screen width, four slots per side, so they
        // scale with the device. Top cards use the formula with an extra 17dp.
        setViewBgTopHeight(mStartAniTopBg_1);
        setViewBgTopHeight(mStartAniTopBg_2);
        setViewBgTopHeight(mStartAniTopBg_3);
        setViewBgTopHeight(mStartAniTopBg_4);

        setViewBgHeight(mStartAniBottomBg_1);
        setViewBgHeight(mStartAniBottomBg_2);
        setViewBgHeight(mStartAniBottomBg_3);
        setViewBgHeight(mStartAniBottomBg_4);

        setAvatarHeight(mStartAniTopAvatarBg_1);
        setAvatarHeight(mStartAniTopAvatarBg_2);
        setAvatarHeight(mStartAniTopAvatarBg_3);
        setAvatarHeight(mStartAniTopAvatarBg_4);

        setAvatarHeight(mStartAniBottomAvatarBg_1);
        setAvatarHeight(mStartAniBottomAvatarBg_2);
        setAvatarHeight(mStartAniBottomAvatarBg_3);
        setAvatarHeight(mStartAniBottomAvatarBg_4);
        /**
         * 设置不可取消
         * */
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0);
            }
        });
    }

    /**
     * Top card height is a quarter of the screen width minus 7dp, scaled by 1.48 and truncated,
     * plus 17dp. For example, with a 1080 px screen and 3 px per dp: 1080/4 = 270, 270 - 21 = 249,
     * 249 * 1.48 = 368.52, truncated to 368, plus 51 gives 419 px.
     */
    private void setViewBgTopHeight(View view) {
        int width = OtherUtils.getScreenWidth(mContext);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // width / 4 is integer division, so a 1081 px screen gives the same 270 as a 1080 px
        // screen.
        layoutParams.height = (int) (((width / 4) - OtherUtils.dpToPx(7)) * 1.48) + OtherUtils.dpToPx(17);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Same formula as the top card but without the extra 17dp; with the numbers above it gives 368
     * px.
     */
    private void setViewBgHeight(View view) {
        int width = OtherUtils.getScreenWidth(mContext);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = (int) (((width / 4) - OtherUtils.dpToPx(7)) * 1.48);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Avatar background height is a quarter of the screen width minus 10dp, so 270 - 30 = 240 px
     * in the example above. Only the height changes; the width stays as the layout sets it.
     */
    private void setAvatarHeight(View view) {
        int width = OtherUtils.getScreenWidth(mContext);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = (width / 4) - OtherUtils.dpToPx(10);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Puts both panels and all eight cards back into their start positions, so every startAni run
     * begins from the same state. It reads measured heights, so it must run after layout.
     */
    private void restAni() {
        mStartAniTopLayout.setVisibility(View.VISIBLE);
        mStartAniBottomLayout.setVisibility(View.VISIBLE);

        mStartAniTopBg_1.setVisibility(View.VISIBLE);
        mStartAniTopBg_2.setVisibility(View.VISIBLE);
        mStartAniTopBg_3.setVisibility(View.VISIBLE);
        mStartAniTopBg_4.setVisibility(View.VISIBLE);
        mStartAniBottomBg_1.setVisibility(View.VISIBLE);
        mStartAniBottomBg_2.setVisibility(View.VISIBLE);
        mStartAniBottomBg_3.setVisibility(View.VISIBLE);
        mStartAniBottomBg_4.setVisibility(View.VISIBLE);

        // getHeight returns 0 before the first layout pass, and in that case no offset would be
        // applied; this is why restAni runs from a posted runnable.
        int topHeight = mStartAniTopLayout.getHeight();
        int bottomHeight = mStartAniBottomLayout.getHeight();
        // Cards are shifted by their own height plus a margin: 24dp on top, 17dp at the bottom.
        // Each side uses card 1's height for all four cards, which holds because onCreate gives
        // all four the same computed height.
        int topBgHeight = mStartAniTopBg_1.getHeight() + OtherUtils.dpToPx(24);
        int bottomBgHeight = mStartAniBottomBg_1.getHeight() + OtherUtils.dpToPx(17);

        // Top content moves up and bottom content moves down; the slide-in animations later bring
        // both back to 0.
        mStartAniTopLayout.setTranslationY(-topHeight);
        mStartAniBottomLayout.setTranslationY(bottomHeight);

        mStartAniTopBg_1.setTranslationY(-topBgHeight);
        mStartAniTopBg_2.setTranslationY(-topBgHeight);
        mStartAniTopBg_3.setTranslationY(-topBgHeight);
        mStartAniTopBg_4.setTranslationY(-topBgHeight);

        mStartAniBottomBg_1.setTranslationY(bottomBgHeight);
        mStartAniBottomBg_2.setTranslationY(bottomBgHeight);
        mStartAniBottomBg_3.setTranslationY(bottomBgHeight);
        mStartAniBottomBg_4.setTranslationY(bottomBgHeight);
    }

    /**
     * Fills both sides from pkInfo, then animates. A null pkInfo, a missing side or user, or a
     * null avatar list leaves those views with whatever they already showed, and the animation
     * still runs.
     */
    public void startAni(PKInfo pkInfo) {
        if (pkInfo != null) {
            // info2 fills the top panel.
            if (pkInfo.getInfo2() != null && pkInfo.getInfo2().getUser() != null) {
                OtherUtils.displayImage(mContext, pkInfo.getInfo2().getUser().getAvatar(), mStartAniTopAvatar);
                mStartAniTopLevel.setImageResource(ImageRes.getPkLevelRes(pkInfo.getInfo2().getUser().getPk_level()));
                mStartAniTopName.setText(pkInfo.getInfo2().getUser().getNickname());
                if (pkInfo.getInfo2().getAvatars() != null) {
                    // Each slot is filled only if the list is long enough. Fewer than four entries
                    // leave the higher slots untouched, and entries past the fourth are ignored.
                    if (pkInfo.getInfo2().getAvatars().size() > 0) {
                        mStartAniTopName_4.setText(pkInfo.getInfo2().getAvatars().get(0).getNickname());
                        OtherUtils.displayImage(mContext, pkInfo.getInfo2().getAvatars().get(0).getAvatar(), mStartAniTopAvatar_4);
                        int topLevel = pkInfo.getInfo2().getAvatars().get(0).getWealth_level();
                        // The wealth level indexes imageWealthRes, capped at the last index, so a
                        // level above the table's size shows the last icon.
                        mStartAniTopLevel_4.setImageResource(ImageRes.imageWealthRes[Math.min(topLevel, ImageRes.imageWealthRes.length - 1)]);
                    }
                    if (pkInfo.getInfo2().getAvatars().size() > 1) {
                        mStartAniTopName_3.setText(pkInfo.getInfo2().getAvatars().get(1).getNickname());
                        OtherUtils.displayImage(mContext, pkInfo.getInfo2().getAvatars().get(1).getAvatar(), mStartAniTopAvatar_3);
                        int topLevel = pkInfo.getInfo2().getAvatars().get(1).getWealth_level();
                        mStartAniTopLevel_3.setImageResource(ImageRes.imageWealthRes[Math.min(topLevel, ImageRes.imageWealthRes.length - 1)]);
                    }
                    if (pkInfo.getInfo2().getAvatars().size() > 2) {
                        mStartAniTopName_2.setText(pkInfo.getInfo2().getAvatars().get(2).getNickname());
                        OtherUtils.displayImage(mContext, pkInfo.getInfo2().getAvatars().get(2).getAvatar(), mStartAniTopAvatar_2);
                        int topLevel = pkInfo.getInfo2().getAvatars().get(2).getWealth_level();
                        mStartAniTopLevel_2.setImageResource(ImageRes.imageWealthRes[Math.min(topLevel, ImageRes.imageWealthRes.length - 1)]);
                    }
                    if (pkInfo.getInfo2().getAvatars().size() > 3) {
                        mStartAniTopName_1.setText(pkInfo.getInfo2().getAvatars().get(3).getNickname());
                        OtherUtils.displayImage(mContext, pkInfo.getInfo2().getAvatars().get(3).getAvatar(), mStartAniTopAvatar_1);
                        int topLevel = pkInfo.getInfo2().getAvatars().get(3).getWealth_level();
                        mStartAniTopLevel_1.setImageResource(ImageRes.imageWealthRes[Math.min(topLevel, ImageRes.imageWealthRes.length - 1)]);
                    }
                }
            }

            // info1 fills the bottom panel in list order, so avatars[0] goes to slot 1.
            if (pkInfo.getInfo1() != null && pkInfo.getInfo1().getUser() != null) {
                OtherUtils.displayImage(mContext, pkInfo.getInfo1().getUser().getAvatar(), mStartAniBottomAvatar);
                mStartAniBottomLevel.setImageResource(ImageRes.getPkLevelRes(pkInfo.getInfo1().getUser().getPk_level()));
                mStartAniBottomName.setText(pkInfo.getInfo1().getUser().getNickname());
                if (pkInfo.getInfo1().getAvatars() != null) {
                    if (pkInfo.getInfo1().getAvatars().size() > 0) {
                        mStartAniBottomName_1.setText(pkInfo.getInfo1().getAvatars().get(0).getNickname());
                        OtherUtils.displayImage(mContext, pkInfo.getInfo1().getAvatars().get(0).getAvatar(), mStartAniBottomAvatar_1);
                        int bottomLevel = pkInfo.getInfo1().getAvatars().get(0).getWealth_level();
                        mStartAniBottomLevel_1.setImageResource(ImageRes.imageWealthRes[Math.min(bottomLevel, ImageRes.imageWealthRes.length - 1)]);
                    }
                    if (pkInfo.getInfo1().getAvatars().size() > 1) {
                        mStartAniBottomName_2.setText(pkInfo.getInfo1().getAvatars().get(1).getNickname());
                        OtherUtils.displayImage(mContext, pkInfo.getInfo1().getAvatars().get(1).getAvatar(), mStartAniBottomAvatar_2);
                        int bottomLevel = pkInfo.getInfo1().getAvatars().get(1).getWealth_level();
                        mStartAniBottomLevel_2.setImageResource(ImageRes.imageWealthRes[Math.min(bottomLevel, ImageRes.imageWealthRes.length - 1)]);
                    }
                    if (pkInfo.getInfo1().getAvatars().size() > 2) {
                        mStartAniBottomName_3.setText(pkInfo.getInfo1().getAvatars().get(2).getNickname());
                        OtherUtils.displayImage(mContext, pkInfo.getInfo1().getAvatars().get(2).getAvatar(), mStartAniBottomAvatar_3);
                        int bottomLevel = pkInfo.getInfo1().getAvatars().get(2).getWealth_level();
                        mStartAniBottomLevel_3.setImageResource(ImageRes.imageWealthRes[Math.min(bottomLevel, ImageRes.imageWealthRes.length - 1)]);
                    }
                    if (pkInfo.getInfo1().getAvatars().size() > 3) {
                        mStartAniBottomName_4.setText(pkInfo.getInfo1().getAvatars().get(3).getNickname());
                        OtherUtils.displayImage(mContext, pkInfo.getInfo1().getAvatars().get(3).getAvatar(), mStartAniBottomAvatar_4);
                        int bottomLevel = pkInfo.getInfo1().getAvatars().get(3).getWealth_level();
                        mStartAniBottomLevel_4.setImageResource(ImageRes.imageWealthRes[Math.min(bottomLevel, ImageRes.imageWealthRes.length - 1)]);
                    }
                }
            }
        }

        // Posted to the top panel's message queue so that restAni reads heights after layout. The
        // panels are reset and animated only inside this runnable.
        mStartAniTopLayout.post(() -> {
            restAni();

            // The top panel slides in over 500 ms alongside the bottom one; only the bottom
            // panel's listener drives the next phase.
            mStartAniTopLayout.animate()
                    .translationY(0)
                    .setDuration(500)
                    .start();
            mStartAniBottomLayout.animate()
                    .translationY(0)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        // When the bottom panel reaches 0, the vs frames start and the cards begin
                        // sliding in.
                        @Override
                        public void onAnimationEnd(Animator animation) {

                            // Shows one frame every 48 ms, cropped to fill the view, played once
                            // and cleared when it stops; the frames are read from the "vs" assets
                            // path.
                            mVsWebp.setFrameInterval(48);
                            mVsWebp.clearViewAfterStop();
                            mVsWebp.setScaleType(FrameAnimation.ScaleType.CENTER_CROP);
                            mVsWebp.setRepeatMode(FrameAnimation.RepeatMode.ONCE);
                            mVsWebp.playAnimationFromAssets("vs");

                            // Cards slide in pairwise, 200 ms each, with start delays of 0, 150,
                            // 300 and 450 ms: top card 4 with bottom card 1, then 3 with 2, 2 with
                            // 3, and 1 with 4.
                            mStartAniTopBg_4.animate()
                                    .translationY(0)
                                    .setDuration(200)
                                    .start();
                            mStartAniBottomBg_1.animate()
                                    .translationY(0)
                                    .setDuration(200)
                                    .start();
                            mStartAniTopBg_3.animate()
                                    .translationY(0)
                                    .setStartDelay(150)
                                    .setDuration(200)
                                    .start();
                            mStartAniBottomBg_2.animate()
                                    .translationY(0)
                                    .setStartDelay(150)
                                    .setDuration(200)
                                    .start();
                            mStartAniTopBg_2.animate()
                                    .translationY(0)
                                    .setStartDelay(300)
                                    .setDuration(200)
                                    .start();
                            mStartAniBottomBg_3.animate()
                                    .translationY(0)
                                    .setStartDelay(300)
                                    .setDuration(200)
                                    .start();
                            mStartAniTopBg_1.animate()
                                    .translationY(0)
                                    .setStartDelay(450)
                                    .setDuration(200)
                                    .start();
                            mStartAniBottomBg_4.animate()
                                    .translationY(0)
                                    .setStartDelay(450)
                                    .setListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                        }

                                        // This fires 650 ms after the card phase began. Counted
                                        // from the posted runnable, that is 500 + 450 + 200 = 1150
                                        // ms, and the close message follows 800 ms later, near
                                        // 1950 ms.
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // The handler exists only after onCreate; without it,
                                            // nothing closes the dialog automatically.
                                            if (mMyHandler != null) {
                                                mMyHandler.sendEmptyMessageDelayed(MSG_DELAY, 800);
                                            }
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    })
                                    .setDuration(200)
                                    .start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .setDuration(500)
                    .start();
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Closes the window first, then notifies the listener. It then clears every pending handler
     * message, so a queued MSG_DELAY cannot call dismiss and the listener a second time, and
     * finally stops the vs animation.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (mDismissListener != null) {
            mDismissListener.dismiss();
        }
        if (mMyHandler != null) {
            // A null token removes every pending callback and message on this handler.
            mMyHandler.removeCallbacksAndMessages(null);
        }
        if (mVsWebp != null) {
            mVsWebp.stopAnimation();
        }
    }
}
