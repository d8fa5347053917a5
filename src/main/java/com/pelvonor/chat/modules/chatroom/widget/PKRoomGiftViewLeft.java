/*
 * Shows one gift-send banner on the left side of a PK room, with a combo count that grows as
 * repeat sends arrive. start() fills either the noble layout or the normal user layout from a
 * GiftModel, sets the gift icon and count, then plays an entry animation. When that entry ends,
 * playSendAnim pops the count with an elastic scale and alpha animation and queues a hide message
 * 3.5 s later. onceMore() feeds further sends into the same banner and pushes the hide back each
 * time. The hide message starts a 600 ms fade whose end calls reset(), which clears giftModel and
 * the handler queue.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.BlodTextView;
import com.pelvonor.chat.modules.chatroom.animation.interceplator.EasingType;
import com.pelvonor.chat.modules.chatroom.animation.interceplator.ElasticInterpolator;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.view.DiamodImageView;
import com.quezhao.huakui.R;

public class PKRoomGiftViewLeft extends CustomBaseViewRelative {
    private View mUserLayout, mNobleLayout;
    private BlodTextView mGiftNumber;
    private SimpleDraweeView mAvatar, mGiftWebp;
    private TextView mNickname, mToNickname, mNobleName, mNobleToName;
    private ImageView mLevel, mGiftImage, mGiftBg, mNobleBg, mNobleWing, mNobleLevel, mNobleAvatarBg;
    private DiamodImageView mNobleAvatar;

    //连击个数动画
    private ScaleAnimation scaleAnimation;
    private AnimationSet anim_count;
    /**
     * Bound to the Looper of the thread that builds the view; it only ever receives
     * MESSAGE_WHAT_HIDE, and removeCallbacksAndMessages(null) is how a pending hide is cancelled.
     */
    private Handler handler = new MyHandler();
    /**
     * True from the start to the end of the scale part of anim_count; onceMore checks it to cancel
     * a running pop before restarting it.
     */
    private boolean isContinueNumAnimating = false;
    /**
     * The send currently displayed; reset() sets it to null, and isSelft then matches nothing.
     */
    private GiftModel giftModel;
    private static final int MESSAGE_WHAT_HIDE = 1001;

    public PKRoomGiftViewLeft(Context context) {
        super(context);
    }

    public PKRoomGiftViewLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pk_room_gift_item;
    }

    public GiftModel getGiftModel() {
        return giftModel;
    }

    @Override
    protected void initView() {
        mUserLayout = findViewById(R.id.gift_user_container);
        mGiftNumber = (BlodTextView) findViewById(R.id.txt_times);
        mAvatar = (SimpleDraweeView) findViewById(R.id.img_creator_icon);
        mLevel = (ImageView) findViewById(R.id.iv_level);
        mNickname = (TextView) findViewById(R.id.txt_gift_nickname);
        mGiftImage = (ImageView) findViewById(R.id.img_gift_icon);
        mToNickname = (TextView) findViewById(R.id.textView_to_nickname);
        mGiftWebp = (SimpleDraweeView) findViewById(R.id.sdv_gift_webp);
        mGiftBg = (ImageView) findViewById(R.id.gift_info_bg);

        mNobleLayout = findViewById(R.id.gift_noble_container);
        mNobleBg = (ImageView) findViewById(R.id.gift_noble_bg);
        mNobleLevel = (ImageView) findViewById(R.id.noble_level);
        mNobleWing = (ImageView) findViewById(R.id.gift_noble_wing);
        mNobleAvatar = (DiamodImageView) findViewById(R.id.noble_avatar);
        mNobleName = (TextView) findViewById(R.id.noble_nickname);
        mNobleToName = (TextView) findViewById(R.id.noble_to_nickname);
        mNobleAvatarBg = (ImageView) findViewById(R.id.noble_avatar_bg);
    }

    public void start(GiftModel giftModel) {
        if (giftModel == null) {
            return;
        }
        setVisibility(VISIBLE);
        // noble_level is a numeric string: for example "3" picks the noble layout, while null or
        // "0" picks the normal layout.
        if (giftModel.getNoble_level() != null && Integer.valueOf(giftModel.getNoble_level()) > 0) {
            setNobleData(giftModel);
        } else {
            setData(giftModel);
        }
        setGiftIcon(giftModel);
        // Starts from getNumber(); playSendAnim later overwrites it with the kept model's
        // getSeq().
        setContinueNumber(giftModel.getNumber());
        initNumAnim();
        // Passing true makes the end of the entry animation run the count pop and the hide timer.
        show(true);
    }

    private void setNobleData(GiftModel giftModel) {
        this.giftModel = giftModel;
        mGiftNumber.setText("");
        mGiftImage.setVisibility(INVISIBLE);
        mUserLayout.setVisibility(GONE);
        mGiftBg.setVisibility(GONE);
        mNobleLayout.setVisibility(VISIBLE);
        mNobleBg.setVisibility(VISIBLE);
        mNobleName.setText(giftModel.getFrom_nickname());

        // Noble levels count from 1 and the image arrays from 0, so level 1 uses index 0 in all
        // three arrays.
        mNobleAvatarBg.setImageResource(ImageRes.imageNobleAvatarBg[Integer.valueOf(giftModel.getNoble_level()) - 1]);
        mNobleBg.setImageResource(ImageRes.imagePkNobleSongliBg_left[Integer.valueOf(giftModel.getNoble_level()) - 1]);
        mNobleWing.setImageResource(ImageRes.imagePkNobleWing[Integer.valueOf(giftModel.getNoble_level()) - 1]);

        String avatar = giftModel.getFrom_avatar();
        // For the logged-in user's own sends, the avatar stored in preferences replaces the one
        // carried by the model.
        if (giftModel.getFrom_uid() == PreferenceManager.getInstance().getUserId()) {
            avatar = PreferenceManager.getInstance().getUserAvatar();
        }
        OtherUtils.displayImage(context, avatar, mNobleAvatar);

        mNobleToName.setText(String.format(getContext().getResources().getString(R.string.room_gift_send_to_person), giftModel.getTo_nickname()));
        int wealth_level = giftModel.getWealth_level();
        // The wealth level is capped at the last index: with 10 images, level 15 shows index 9.
        mNobleLevel.setImageResource(ImageRes.imageWealthRes[Math.min(wealth_level, ImageRes.imageWealthRes.length - 1)]);
    }

    private void setData(GiftModel giftModel) {
        this.giftModel = giftModel;
        mGiftNumber.setText("");
        mGiftImage.setVisibility(INVISIBLE);
        mUserLayout.setVisibility(VISIBLE);
        mGiftBg.setVisibility(VISIBLE);
        mNobleLayout.setVisibility(GONE);
        mNobleBg.setVisibility(GONE);

        mNickname.setText(giftModel.getFrom_nickname());

        // Math.random() * 3 lies in [0, 3) and the cast truncates it, so each call picks
        // background 0, 1 or 2.
        mGiftBg.setImageResource(ImageRes.giftBg_zuo[(int) (Math.random() * 3)]);

        String avatar = giftModel.getFrom_avatar();
        if (giftModel.getFrom_uid() == PreferenceManager.getInstance().getUserId()) {
            avatar = PreferenceManager.getInstance().getUserAvatar();
        }
        mAvatar.setImageURI(OtherUtils.getFileUrl(avatar));

        mToNickname.setText(String.format(getContext().getResources().getString(R.string.room_gift_send_to_person), giftModel.getTo_nickname()));
        int wealth_level = giftModel.getWealth_level();
        mLevel.setImageResource(ImageRes.imageWealthRes[Math.min(wealth_level, ImageRes.imageWealthRes.length - 1)]);
    }

    /**
     * checkGiftModel runs first so a changed gift icon or recipient is applied before
     * replaceRefreshGiftMsg settles which model stays. If checkGiftModel already swapped giftModel
     * for a new gift id, cur and newModel are the same object and the new model is kept.
     */
    private void playSendAnim(Animation anim, GiftModel newGiftModel) {
        if (newGiftModel == null) return;
        checkGiftModel(newGiftModel);
        replaceRefreshGiftMsg(giftModel, newGiftModel);
        setContinueNumber(giftModel.getSeq());
        mGiftNumber.startAnimation(anim);
        // Dropping earlier messages leaves a single pending hide, so every send keeps the banner
        // up for 3.5 s from now.
        handler.removeCallbacksAndMessages(null);
        // Clears the entry or fade animation held on the banner itself, leaving the count
        // animation on mGiftNumber running.
        clearAnimation();
        handler.sendEmptyMessageDelayed(MESSAGE_WHAT_HIDE, 3500);
    }

    private void replaceRefreshGiftMsg(GiftModel cur, GiftModel newModel) {
        // Two sends whose created_at values differ by less than 5 keep the higher seq, so the
        // count does not step backwards. For example, cur seq 8 at 100 and new seq 6 at 102 keep
        // cur and show ×8. A gap of 5 or more, or the same object, keeps the new model.
        if (cur != newModel && Math.abs(cur.getCreated_at() - newModel.getCreated_at()) < 5) {
            if (cur.getSeq() > newModel.getSeq()) {
                this.giftModel = cur;
            } else {
                this.giftModel = newModel;
            }
        } else {
            this.giftModel = newModel;
        }
    }

    private void checkGiftModel(GiftModel newGiftModel) {
        if (newGiftModel == null || this.giftModel == null) {
            return;
        }
        // The model shown before any swap, so a recipient change is still detected after the gift
        // id check replaces giftModel.
        GiftModel shownModel = this.giftModel;
        if (newGiftModel.getGift_id() != this.giftModel.getGift_id()) {
            this.giftModel = newGiftModel;
            setGiftIcon(newGiftModel);
        }
        // Updates only the recipient text of the layout that matches the new model's noble status;
        // the layouts' visibility is left as it is.
        if (newGiftModel.getTo_uid() != shownModel.getTo_uid() && newGiftModel.getTo_nickname() != null) {
            if (newGiftModel.getNoble_level() != null && Integer.valueOf(newGiftModel.getNoble_level()) > 0) {
                mNobleToName.setText(String.format(getContext().getResources().getString(R.string.room_gift_send_to_person), newGiftModel.getTo_nickname()));
            } else {
                mToNickname.setText(String.format(getContext().getResources().getString(R.string.room_gift_send_to_person), newGiftModel.getTo_nickname()));
            }
        }
    }

    private Animation anim_in = null;

    /**
     * anim_in is loaded once and keeps its end state. Its listener is replaced on every call, so
     * the isContinuous of the latest call decides what happens when it ends.
     */
    private void show(final boolean isContinuous) {
        if (anim_in == null) {
            anim_in = AnimationUtils.loadAnimation(getContext(), R.anim.continue_gift_show);
            anim_in.setFillAfter(true);
        }
        anim_in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isContinuous) {
                    // giftModel is the model set by start(), so this first pass keeps it and shows
                    // its seq as the count.
                    playSendAnim(anim_count, giftModel);
                } else {
                    handler.sendEmptyMessageDelayed(MESSAGE_WHAT_HIDE, 3500);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(anim_in);
    }

    private AnimationSet anim_hide = null;

    /**
     * The animations are built once and reused. Only the listener is set again, on the scale
     * child, and it drives isContinueNumAnimating.
     */
    private void initNumAnim() {
        if (scaleAnimation == null) {
            // Scales from 0.8 to 1.0 around the centre of the view.
            scaleAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        if (anim_count == null) {
            anim_count = new AnimationSet(true);
            anim_count.addAnimation(scaleAnimation);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
            anim_count.addAnimation(alphaAnimation);
            anim_count.setInterpolator(new ElasticInterpolator(EasingType.Type.OUT, 1f, 0.2f));
            anim_count.setDuration(1000);
            anim_count.setFillAfter(true);
        }
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isContinueNumAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isContinueNumAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * The fade is built once, lasts 600 ms and goes from opaque to transparent; its end handler
     * calls reset(), which hides the view and drops the model.
     */
    private void hide() {
        if (anim_hide == null) {
            final Animation alphaAnimation = new AlphaAnimation(1f, 0f);
            anim_hide = new AnimationSet(true);
            anim_hide.addAnimation(alphaAnimation);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    reset();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            anim_hide.setDuration(600);
        }
        startAnimation(anim_hide);
    }

    private void setContinueNumber(int count) {
        // For example, 5 gives "×5" followed by three spaces.
        String countTxt = "×" + count + "   ";
        mGiftNumber.setText(countTxt);
    }

    private void setGiftIcon(GiftModel giftModel) {
        // Expects a non-null effect_pic. A non-empty one is played as an animated image through
        // Fresco and the static icon is hidden; an empty one loads gift_img into the static icon.
        if (!giftModel.getEffect_pic().isEmpty()) {
            mGiftImage.setImageDrawable(null);
            mGiftImage.setVisibility(View.GONE);
            if (mGiftWebp != null) {
                setGiftWebp(OtherUtils.getFileUrl(giftModel.getEffect_pic()));
            }
        } else {
            OtherUtils.displayImage(getContext(), giftModel.getGift_img(), mGiftImage, R.color.transparent);
            mGiftWebp.setVisibility(View.GONE);
            mGiftImage.setVisibility(View.VISIBLE);
        }
    }

    private void setGiftWebp(String url) {
        if (mGiftWebp != null) {
            // Clears the previous image before the new URI loads, and passing the old controller
            // lets Fresco reuse it.
            mGiftWebp.getHierarchy().setBackgroundImage(context.getResources().getDrawable(R.color.transparent));
            mGiftWebp.getHierarchy().reset();
            mGiftWebp.setVisibility(View.VISIBLE);
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(true)
                    .setUri(Uri.parse(url))
                    .setOldController(mGiftWebp.getController())
                    .build();
            mGiftWebp.setController(controller);
        }
    }

    public void onceMore(GiftModel giftModel) {
        // Needs a send already on show; sends older than the one displayed are ignored, so a late
        // combo message cannot replace a newer one.
        if (this.giftModel.getCreated_at() > giftModel.getCreated_at()) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        // Stops a fade that has already started so the banner stays visible for the new send.
        if (anim_hide != null && anim_hide == getAnimation()) {
            anim_hide.cancel();
        }
        // Cancels a count pop that is still running so the next one starts again from 0.8 scale.
        if (isContinueNumAnimating) {
            anim_count.cancel();
            isContinueNumAnimating = false;
        }
        playSendAnim(anim_count, giftModel);
    }

    public boolean isSelft(GiftModel giftModel) {
        // True only when both models exist, the sender uid is non-zero, and the two sender uids
        // are equal.
        return !(giftModel == null || giftModel.getFrom_uid() == 0 || this.giftModel == null) && giftModel.getFrom_uid() == this.giftModel.getFrom_uid();
    }

    public void reset() {
        giftModel = null;
        // Cancels only animations that have started and not yet ended.
        if (anim_count != null && anim_count.hasStarted() && !anim_count.hasEnded()) {
            anim_count.cancel();
        }
        if (anim_hide != null && anim_hide.hasStarted() && !anim_hide.hasEnded()) {
            anim_hide.cancel();
        }
        if (anim_in != null && anim_in.hasStarted() && !anim_in.hasEnded()) {
            anim_in.cancel();
        }
        setVisibility(View.INVISIBLE);
        handler.removeCallbacksAndMessages(null);
        // A zero-alpha animation replaces any fill-after state from the entry or the fade, so the
        // banner stays transparent until start() plays anim_in again.
        startAnimation(new AlphaAnimation(0, 0));
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The only message used; it starts the fade that ends in reset().
            if (msg.what == MESSAGE_WHAT_HIDE) {
                hide();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing queued messages means hide() does not run after the view has left its window.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
