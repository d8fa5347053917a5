/*
 * Shows one gift banner row on the right side of a PK room. start() fills either the noble layout
 * or the plain sender layout from a GiftModel, sets the gift icon and count, then plays the entry
 * animation. When that animation ends, playSendAnim merges the incoming model with the current
 * one, shows its seq as the count, replays the elastic count animation and schedules a hide 3500
 * ms later through the handler. onceMore() pushes a repeat gift into the same row and drops any
 * pending hide. hide() fades the row and then calls reset(), which clears the shared giftModel
 * field that isSelft and onceMore compare against.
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
import com.pelvonor.chat.customview.MirrorAnimation;
import com.pelvonor.chat.modules.chatroom.animation.interceplator.EasingType;
import com.pelvonor.chat.modules.chatroom.animation.interceplator.ElasticInterpolator;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.view.DiamodImageView;
import com.quezhao.huakui.R;

/**
 * 对方详情
 */
public class PKRoomGiftViewRight extends CustomBaseViewRelative {
    /**
     * Message code that MyHandler answers by starting the fade-out; every delayed hide in this
     * class is posted with it.
     */
    private static final int MESSAGE_WHAT_HIDE = 1001;
    private ImageView mGiftBg;
    private ImageView mLevel;
    private TextView mNickname, mToNickname;

    private ImageView mGiftImage;
    private SimpleDraweeView mGiftWebp;
    private BlodTextView mGiftNumber;
    private GiftModel giftModel;
    /**
     * Inner class instance, so it can call hide() on this row; reset() and onDetachedFromWindow
     * clear its whole queue.
     */
    private Handler handler = new MyHandler();
    /**
     * True while the count's scale animation runs; onceMore uses it to cancel a count animation
     * still in progress before replaying it.
     */
    private boolean isContinueNumAnimating = false;

    /**
     * anim_hide, anim_count and anim_in are built lazily on first use and reused for every later
     * gift shown in this row.
     */
    private AnimationSet anim_hide = null;
    private AnimationSet anim_count;
    private ScaleAnimation scaleAnimation;
    private Animation anim_in = null;
    private View mUserLayout;

    private View mNobleLayout;
    private ImageView mNobleBg,mNobleAvatarBg;
    private ImageView mNobleLevel,mNobleWing;
    private TextView mNobleName, mNobleToName;
    private DiamodImageView mNobleAvatar;

    private SimpleDraweeView mAvatar;

    public PKRoomGiftViewRight(Context context) {
        super(context);
    }

    public PKRoomGiftViewRight(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public GiftModel getGiftModel() {
        return giftModel;
    }

    @Override
    protected void initView() {
        mUserLayout = findViewById(R.id.gift_user_container);
        mGiftNumber = findViewById(R.id.txt_times);
        mAvatar = findViewById(R.id.img_creator_icon);
        mLevel = findViewById(R.id.iv_level);
        mNickname = findViewById(R.id.txt_gift_nickname);

        mGiftImage = findViewById(R.id.img_gift_icon);
        mToNickname = findViewById(R.id.textView_to_nickname);
        mGiftWebp = findViewById(R.id.sdv_gift_webp);
        mGiftBg = findViewById(R.id.gift_info_bg);

        //贵族礼物
        mNobleLayout = findViewById(R.id.gift_noble_container);
        mNobleBg = findViewById(R.id.gift_noble_bg);
        mNobleLevel = findViewById(R.id.noble_level);
        mNobleWing = findViewById(R.id.gift_noble_wing);
        mNobleAvatar = findViewById(R.id.noble_avatar);
        mNobleName = findViewById(R.id.noble_nickname);
        mNobleToName = findViewById(R.id.noble_to_nickname);
        mNobleAvatarBg = findViewById(R.id.noble_avatar_bg);
        setGiftMirror();
    }

    private void setGiftMirror() {
        // Posted so the mirror animation starts on a later pass of the UI queue, after initView
        // returns. Fill-after keeps its final frame applied once it ends.
        mGiftWebp.post(() -> {
            android.view.animation.Animation giftIconAnimation = new MirrorAnimation(OtherUtils.dpToPx(50), OtherUtils.dpToPx(24));
            giftIconAnimation.setFillAfter(true);
            mGiftWebp.startAnimation(giftIconAnimation);
        });
        mGiftImage.post(() -> {
            android.view.animation.Animation giftIconAnimation = new MirrorAnimation(OtherUtils.dpToPx(12), OtherUtils.dpToPx(12));
            giftIconAnimation.setFillAfter(true);
            mGiftImage.startAnimation(giftIconAnimation);
        });
    }

    /**
     * 开始一个新的礼物
     */
    public void start(GiftModel giftModel) {
        // A null model leaves the row untouched.
        if (giftModel == null)
            return;
        setVisibility(View.VISIBLE);
        // Noble level is a string; Integer.valueOf throws NumberFormatException if it is not
        // numeric. Any value above 0 selects the noble layout.
        if (giftModel.getNoble_level() != null && Integer.valueOf(giftModel.getNoble_level()) > 0) {
            setNobleData(giftModel);
        } else {
            setData(giftModel);
        }
        setGiftIcon(giftModel);
        // Seeds the count with getNumber; playSendAnim later replaces it with the merged model's
        // seq.
        setContinueNumber(giftModel.getNumber());
        initNumAnim();
        // Passing true makes the end of the entry animation call playSendAnim instead of only
        // scheduling the hide.
        show(true);
    }

    private void setNobleData(GiftModel giftModel) {
        this.giftModel = giftModel;
        mGiftNumber.setText("");
        mGiftImage.setVisibility(View.INVISIBLE);
        mUserLayout.setVisibility(View.GONE);
        mGiftBg.setVisibility(GONE);
        mNobleLayout.setVisibility(VISIBLE);
        mNobleBg.setVisibility(VISIBLE);
        mNobleName.setText(giftModel.getFrom_nickname());
        // The three noble arrays are indexed at level minus one, so level 1 reads entry 0. The
        // level must not exceed an array's length.
        mNobleAvatarBg.setImageResource(ImageRes.imageNobleAvatarBg[Integer.valueOf(giftModel.getNoble_level()) - 1]);
        mNobleBg.setImageResource(ImageRes.imagePkNobleSongliBg_right[Integer.valueOf(giftModel.getNoble_level()) - 1]);
        mNobleWing.setImageResource(ImageRes.imagePkNobleWing[Integer.valueOf(giftModel.getNoble_level()) - 1]);

        String avatar = giftModel.getFrom_avatar();
        //自己送的礼物直接设置自己的头像
        if (giftModel.getFrom_uid() == PreferenceManager.getInstance().getUserId()) {
            avatar = PreferenceManager.getInstance().getUserAvatar();
        }
        OtherUtils.displayImage(context, avatar, mNobleAvatar);

        mNobleToName.setText(String.format(getContext().getResources().getString(R.string.room_gift_send_to_person), giftModel.getTo_nickname()));

        int wealth = giftModel.getWealth_level();
        // Wealth levels above the last index are clamped. With 10 images, level 15 shows index 9.
        mNobleLevel.setImageResource(ImageRes.imageWealthRes[Math.min(wealth, ImageRes.imageWealthRes.length - 1)]);
    }

    private void setData(GiftModel giftModel) {
        this.giftModel = giftModel;
        mGiftNumber.setText("");
        mGiftImage.setVisibility(View.INVISIBLE);
        mUserLayout.setVisibility(View.VISIBLE);
        mGiftBg.setVisibility(VISIBLE);
        mNobleLayout.setVisibility(GONE);
        mNobleBg.setVisibility(GONE);
        mNickname.setText(giftModel.getFrom_nickname());
        // Math.random() is below 1, so the truncated product is 0, 1 or 2, picking one of three
        // backgrounds at random.
        mGiftBg.setImageResource(ImageRes.giftBg_you[((int) (Math.random() * 3))]);

        String avatar = giftModel.getFrom_avatar();
        //自己送的礼物直接设置自己的头像
        if (giftModel.getFrom_uid() == PreferenceManager.getInstance().getUserId()) {
            avatar = PreferenceManager.getInstance().getUserAvatar();
        }
        mAvatar.setImageURI(OtherUtils.getFileUrl(avatar));

        mToNickname.setText(String.format(getContext().getResources().getString(R.string.room_gift_send_to_person), giftModel.getTo_nickname()));

        int wealth = giftModel.getWealth_level();
        mLevel.setImageResource(ImageRes.imageWealthRes[Math.min(wealth, ImageRes.imageWealthRes.length - 1)]);
    }

    /**
     * 开始播放一个动画序列
     */
    private void playSendAnim(Animation anim, GiftModel giftModel) {
        if (giftModel == null)
            return;

        // Runs before the merge, so the icon and recipient text follow the incoming gift's id and
        // recipient.
        checkGiftModel(giftModel);
        replaceRefreshGiftMsg(this.giftModel, giftModel);
        // The count shows the seq of whichever model the merge kept.
        setContinueNumber(this.giftModel.getSeq());
        mGiftNumber.startAnimation(anim);
        // Drops any earlier hide, so only the fresh 3500 ms timer is left. clearAnimation stops
        // the row's own animation, such as a fade, while the count animation on mGiftNumber keeps
        // running.
        handler.removeCallbacksAndMessages(null);
        clearAnimation();
        handler.sendEmptyMessageDelayed(MESSAGE_WHAT_HIDE, 3500);
    }

    private void replaceRefreshGiftMsg(GiftModel originGiftModel, GiftModel newGiftModel) {
        // Two different models created less than 5 apart count as one combo, and the higher seq
        // wins. For example, current seq 7 and incoming seq 5 keep the current model. In every
        // other case the incoming model replaces it.
        if (originGiftModel != newGiftModel && Math.abs(originGiftModel.getCreated_at() - newGiftModel.getCreated_at()) < 5) {
            if (originGiftModel.getSeq() > newGiftModel.getSeq()) {
                this.giftModel = originGiftModel;
            } else {
                this.giftModel = newGiftModel;
            }
        } else {
            this.giftModel = newGiftModel;
        }
    }

    /**
     * 检查当前的礼物model, 是不是刷新gift
     */
    private void checkGiftModel(GiftModel newGiftModel) {
        // With no current model there is nothing to compare, so nothing changes.
        if (newGiftModel == null || giftModel == null)
            return;
        GiftModel oldGiftModel = giftModel;
        // A different gift id adopts the new model and swaps the icon. giftModel now refers to the
        // new one, which is why the old model was saved first.
        if (newGiftModel.getGift_id() != giftModel.getGift_id()) {
            this.giftModel = newGiftModel;
            setGiftIcon(giftModel);
        }
        //连续信息不同, 表示其他房间成员发送连续信息.
        if (newGiftModel.getTo_uid() != oldGiftModel.getTo_uid() && newGiftModel.getTo_nickname() != null) {
            if (newGiftModel.getNoble_level() != null && Integer.valueOf(newGiftModel.getNoble_level()) > 0) {
                mNobleToName.setText(String.format(getContext().getResources().getString(R.string.room_gift_send_to_person), newGiftModel.getTo_nickname()));
            } else
                mToNickname.setText(String.format(getContext().getResources().getString(R.string.room_gift_send_to_person), newGiftModel.getTo_nickname()));
        }
    }

    /**
     * isContinuous true plays the count sequence after entry. False only schedules the hide.
     */
    private void show(final boolean isContinuous) {
        if (anim_in == null) {
            anim_in = AnimationUtils.loadAnimation(getContext(), R.anim.continue_gift_show);
            anim_in.setFillAfter(true);
        }
        // anim_in is shared, so its listener is replaced on every call to capture the current
        // isContinuous.
        anim_in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (isContinuous) {
                    playSendAnim(anim_count, giftModel);
                } else {
                    handler.sendEmptyMessageDelayed(MESSAGE_WHAT_HIDE, 3500);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        startAnimation(anim_in);
    }

    /**
     * 数字的缩放加透明动画
     */
    private void initNumAnim() {
        // 弹簧效果
        if (scaleAnimation == null) {
            // Grows from 80% to full size around the view's centre.
            scaleAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        if (anim_count == null) {
            // shareInterpolator true applies the elastic easing to both the scale and the fade
            // from 50% to full opacity, over 1000 ms.
            anim_count = new AnimationSet(true);
            anim_count.addAnimation(scaleAnimation);
            anim_count.addAnimation(new AlphaAnimation(0.5f, 1.0f));
            anim_count.setInterpolator(new ElasticInterpolator(EasingType.Type.OUT, 1f, 0.2f));
            anim_count.setDuration(1000);
            anim_count.setFillAfter(true);
        }
        // The listener sits on the scale child and tracks isContinueNumAnimating.
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {
                isContinueNumAnimating = true;
            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
                isContinueNumAnimating = false;
            }

            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {

            }
        });
    }

    private void hide() {
        // Built once as a 600 ms fade to transparent. The listener on the alpha child calls
        // reset() when the fade finishes.
        if (anim_hide == null) {
            AlphaAnimation scaleAnimation = new AlphaAnimation(1f, 0f);
            anim_hide = new AnimationSet(true);
            anim_hide.addAnimation(scaleAnimation);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    reset();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });
            anim_hide.setDuration(600);
        }
        startAnimation(anim_hide);
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_WHAT_HIDE) {
                hide();
            }
        }
    }

    private void setContinueNumber(int num) {
        // Pads with three spaces and appends the multiplication sign. For example, 3 becomes "
        // 3×".
        String s = "   " + num + "×";
        mGiftNumber.setText(s);
    }

    /**
     * 礼物两种展示方式,静态礼物直接加载图片, 动态礼物使用webp Fresco
     */
    private void setGiftIcon(GiftModel giftModel) {
        // A non-empty effect_pic is shown as an animated image through Fresco, and the static
        // ImageView is hidden. Otherwise the static gift_img is loaded and the animated view is
        // hidden.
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

    private void setGiftWebp(String giftWebp) {
        if (mGiftWebp != null) {
            // The hierarchy gets a transparent background and is reset before the new URI loads.
            // setOldController lets Fresco reuse the previous controller; auto-play starts the
            // animation once it loads.
            mGiftWebp.getHierarchy().setBackgroundImage(this.context.getResources().getDrawable(R.color.transparent));
            mGiftWebp.getHierarchy().reset();
            mGiftWebp.setVisibility(View.VISIBLE);
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setUri(Uri.parse(giftWebp)).setOldController(mGiftWebp.getController()).build();
            mGiftWebp.setController(controller);
        }
    }

    /**
     * 更新当前的礼物实体加入一个动画序列
     */
    public void onceMore(GiftModel giftModel) {
        // Ignores gifts created earlier than the current one. The current giftModel must be
        // non-null here, or this line throws.
        if (this.giftModel.getCreated_at() > giftModel.getCreated_at())
            return;
        handler.removeCallbacksAndMessages(null);
        // The fade is cancelled only while it is this row's active animation, so the row stays up
        // for the repeat.
        if (anim_hide != null && anim_hide == getAnimation()) {
            anim_hide.cancel();
        }
        // Stops a count animation still running, so playSendAnim can restart it from the
        // beginning.
        if (isContinueNumAnimating) {
            anim_count.cancel();
            isContinueNumAnimating = false;
        }
        playSendAnim(anim_count, giftModel);
    }

    /**
     * 根据from_uid判断是不是同一个用户送的礼物
     */
    public boolean isSelft(GiftModel giftModel) {
        // A null model, a sender id of 0 or an empty row all return false.
        if (giftModel == null || giftModel.getFrom_uid() == 0 || this.giftModel == null) {
            return false;
        } else {
            return giftModel.getFrom_uid() == this.giftModel.getFrom_uid();
        }
    }

    public void reset() {
        giftModel = null;
        // Each animation is cancelled only while it is between its start and its end.
        if (anim_count != null && anim_count.hasStarted() && !anim_count.hasEnded())
            anim_count.cancel();
        if (anim_hide != null && anim_hide.hasStarted() && !anim_hide.hasEnded())
            anim_hide.cancel();
        if (anim_in != null && anim_in.hasStarted() && !anim_in.hasEnded())
            anim_in.cancel();
        setVisibility(View.INVISIBLE);
        handler.removeCallbacksAndMessages(null);
        // A new zero-to-zero alpha animation replaces any fill-after animation on the row, such as
        // anim_in.
        startAnimation(new AlphaAnimation(0, 0));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a queued hide from reaching hide() after the row leaves the window.
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pk_room_enemy_gift_item;
    }
}
