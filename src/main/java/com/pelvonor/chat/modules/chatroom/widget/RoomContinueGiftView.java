/*
 * Renders one combo-gift slot: the sender's avatar, name and wealth badge, a recipient line, the
 * gift image or animated effect, and a ×N counter. start fills either the plain or the noble
 * layout, depending on the noble level, then plays a fade-in that ends by playing the counter
 * animation. onceMore replays the counter for later gifts in the same combo. Each counter update
 * clears pending Handler messages and queues a hide 3500 ms later; the hide fades the view out
 * over 600 ms and then resets it. reset clears giftModel and makes the view invisible, which are
 * the two signals the container uses to treat the slot as free.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.VoiceWidgetsHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.room.presenters.VoiceRoomPresenter;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.view.DiamodImageView;
import com.quezhao.huakui.R;

public class RoomContinueGiftView extends CustomBaseViewRelative implements View.OnClickListener {

    /**
     * This is the only message the Handler acts on. The counter paths remove all pending messages
     * before queuing a new one, so only one hide is waiting.
     */
    private static final int MESSAGE_WHAT_HIDE = 1001;
    /**
     * The gift the slot currently shows. It is null after reset, which makes isSelft return false
     * and makes avatar clicks do nothing.
     */
    private GiftModel giftModel;

    private ImageView mGiftImage;
    private ImageView mGiftBg;
    private SimpleDraweeView mGiftWebp;
    private TextView mNickname;
    private TextView mToNickname;
    private SimpleDraweeView mAvatar;
    private ImageView mLevel;

    private View mNobleLayout;
    private ImageView mNobleBg;
    private ImageView mNobleLevel;
    private ImageView mNobleWing;
    private DiamodImageView mNobleAvatar;
    private TextView mNobleName;
    private TextView mNobleToName;
    private ImageView mNobleAvatarBg;
    private View mUserLayout;

    private SimpleDraweeView  mPet;

    private AnimationSet anim_count;

    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the view.
     */
    private Handler handler = new MyHandler();

    private BlodTextView mGiftNumber;
    private ScaleAnimation scaleAnimation;

    /**
     * Set by the scale animation's listener so that onceMore knows whether the counter animation
     * must be cancelled first.
     */
    private boolean isContinueNumAnimating = false;
    private int mRoomType;

    /**
     * Used by showUserInfoPopWindow, so it must be set before an avatar can be clicked.
     */
    private ARoomPresenter roomPresenter;

    public RoomContinueGiftView(Context context) {
        super(context);
    }

    public RoomContinueGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RoomContinueGiftView);
        // First styled attribute, default 0.
        mRoomType = typedArray.getInt(0, 0);
        typedArray.recycle();
    }

    public void setRoomPresenter(ARoomPresenter roomPresenter) {
        this.roomPresenter = roomPresenter;
    }

    public GiftModel getGiftModel() {
        return giftModel;
    }

    /**
     * 展示用户信息的弹窗
     * @param user_id 用户id
     */
    public void showUserInfoPopWindow(long user_id) {
        roomPresenter.getWidgetsHelper().showUserInfoPopWindow(user_id);
    }

    @Override
    protected void initView() {
        mUserLayout = findViewById(R.id.gift_user_container);
        mGiftNumber = (BlodTextView) findViewById(R.id.txt_times);
        mAvatar = (SimpleDraweeView) findViewById(R.id.img_creator_icon);
        mLevel = findViewById(R.id.iv_level);
        mNickname = (TextView) findViewById(R.id.txt_gift_nickname);
        mGiftImage = (ImageView) findViewById(R.id.img_gift_icon);
        mToNickname = (TextView) findViewById(R.id.textView_to_nickname);
        mGiftWebp=findViewById(R.id.sdv_gift_webp);
        mGiftBg = findViewById(R.id.gift_info_bg);
        // The static icon starts hidden; setGiftIcon shows it only when the gift has no effect
        // image.
        mGiftImage.setVisibility(View.GONE);

        mNobleLayout = findViewById(R.id.gift_noble_container);
        mNobleBg = (ImageView) findViewById(R.id.gift_noble_bg);
        mNobleLevel = (ImageView) findViewById(R.id.noble_level);
        mNobleWing = (ImageView) findViewById(R.id.gift_noble_wing);
        mNobleAvatar = (DiamodImageView) findViewById(R.id.noble_avatar);
        mNobleName = (TextView) findViewById(R.id.noble_nickname);
        mNobleToName = (TextView) findViewById(R.id.noble_to_nickname);
        mNobleAvatarBg = (ImageView) findViewById(R.id.noble_avatar_bg);

        mPet = findViewById(R.id.pet_ani);
    }

    /**
     * 开始显示连续礼物效果
     */
    public void start(GiftModel model) {
        if(model == null) {
            return;
        }
        setVisibility(View.VISIBLE);
        // The noble level arrives as a string, and any positive value selects the noble layout. A
        // non-numeric value makes Integer.valueOf throw NumberFormatException.
        if (model.getNoble_level() != null && Integer.valueOf(model.getNoble_level()) > 0) {
            setNobleData(model);
        } else {
            setData(model);
        }
        setGiftIcon(model);
        // The initial count comes from number. Once the fade-in ends, playSendAnim replaces it
        // with seq.
        setContinueNumber(model.getNumber());
        // The counter animation must exist before show runs, because show's end callback passes
        // anim_count to playSendAnim.
        initNumAnim();
        show(true);
    }

    private void setNobleData(GiftModel giftModel) {
        this.giftModel = giftModel;
        mGiftNumber.setText("");
        mGiftImage.setVisibility(View.INVISIBLE);
        mUserLayout.setVisibility(View.GONE);
        mGiftBg.setVisibility(View.GONE);
        mNobleLayout.setVisibility(View.VISIBLE);
        mNobleBg.setVisibility(View.VISIBLE);

        // The pet animation is shown only when a pet image path is present; otherwise it is hidden
        // so a previous sender's pet does not stay on screen.
        if (!TextUtils.isEmpty(giftModel.getPet_avatar_pic())) {
            mPet.setVisibility(View.VISIBLE);
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(true)
                    .setUri(Uri.parse(OtherUtils.getFileUrl(giftModel.getPet_avatar_pic()))).setOldController(mPet.getController())
                    .build();

            mPet.setController(controller);
        }else{
            mPet.setVisibility(View.GONE);
        }

        mNobleName.setText(giftModel.getFrom_nickname());
        // The noble tables are indexed by level minus one, so level 1 uses entry 0, and the level
        // must not exceed the table length.
        mNobleAvatarBg.setImageResource(ImageRes.imageNobleAvatarBg[Integer.valueOf(giftModel.getNoble_level()) - 1]);
        mNobleBg.setImageResource(ImageRes.imageNobleSongliBg[Integer.valueOf(giftModel.getNoble_level()) - 1]);
        mNobleWing.setImageResource(ImageRes.imageNobleWing[Integer.valueOf(giftModel.getNoble_level()) - 1]);
        String avatarUrl = giftModel.getFrom_avatar();
        // For the viewer's own gifts, the locally stored avatar is used instead of the one carried
        // in the gift.
        if (giftModel.getFrom_uid() == PreferenceManager.getInstance().getUserId()) {
            avatarUrl = PreferenceManager.getInstance().getUserAvatar();
        }
        OtherUtils.displayImage(context, avatarUrl, mNobleAvatar);

        mNobleToName.setText(String.format(getContext().getResources().getString(R.string.room_gift_send_to_person), giftModel.getTo_nickname()));

        // Avatar clicks are wired up only outside the voice room's video mode.
        if (!isVoiceVideoView()) {
            mNobleAvatar.setOnClickListener(this);
        }

        int wealth_level = giftModel.getWealth_level();
        // The wealth level is clamped to the last badge. For example, with 30 badges a level of 45
        // uses index 29.
        mNobleLevel.setImageResource(ImageRes.imageWealthRes[Math.min(wealth_level, ImageRes.imageWealthRes.length - 1)]);
    }

    private void setData(GiftModel giftModel) {
        this.giftModel = giftModel;
        mGiftNumber.setText("");
        mGiftImage.setVisibility(View.INVISIBLE);
        mUserLayout.setVisibility(View.VISIBLE);
        mGiftBg.setVisibility(View.VISIBLE);
        mNobleLayout.setVisibility(View.GONE);
        mNobleBg.setVisibility(View.GONE);
        mNickname.setText(giftModel.getFrom_nickname());
        // Math.random() * 3 truncates to 0, 1 or 2, so each gift gets one of the first three
        // backgrounds at random.
        mGiftBg.setImageResource(ImageRes.giftBg[(int) (Math.random() * 3)]);
        String avatarUrl = giftModel.getFrom_avatar();
        if (giftModel.getFrom_uid() == PreferenceManager.getInstance().getUserId()) {
            avatarUrl = PreferenceManager.getInstance().getUserAvatar();
        }
        mAvatar.setImageURI(OtherUtils.getFileUrl(avatarUrl));

        mToNickname.setText(String.format(getContext().getResources().getString(R.string.room_gift_send_to_person), giftModel.getTo_nickname()));

        if (!isVoiceVideoView()) {
            mAvatar.setOnClickListener(this);
        }

        int wealth_level = giftModel.getWealth_level();
        mLevel.setImageResource(ImageRes.imageWealthRes[Math.min(wealth_level, ImageRes.imageWealthRes.length - 1)]);
    }

    /**
     * 送礼动画
     */
    private void playSendAnim(Animation animation, GiftModel model) {
        if(model == null) {
            return;
        }
        // The order matters. checkGiftModel may swap giftModel to the new gift when the gift id
        // changed; replaceRefreshGiftMsg then decides which model to keep, and the counter shows
        // that model's seq.
        checkGiftModel(model);
        replaceRefreshGiftMsg(giftModel, model);
        setContinueNumber(giftModel.getSeq());
        mGiftNumber.startAnimation(animation);
        // Pending hides are dropped and any view animation is cleared, such as the fill-after
        // fade-in or a running fade-out. Then one fresh 3500 ms hide is queued, so the slot stays
        // up for 3.5 s after its latest update.
        handler.removeCallbacksAndMessages(null);
        clearAnimation();
        handler.sendEmptyMessageDelayed(MESSAGE_WHAT_HIDE, 3500);
    }

    /**
     * 两条时间相近的连击消息中保留seq较大的一条，否则使用新消息
     */
    private void replaceRefreshGiftMsg(GiftModel giftModel, GiftModel message) {
        // The same object, or created_at values at least 5 apart, always takes the new message.
        // Within 5, the higher seq wins and a tie takes the new one. Example: the current gift has
        // seq 8 at 100; a new seq 6 at 102 keeps the current one, while a new seq 9 at 102
        // replaces it.
        if (giftModel == message || (Math.abs(giftModel.getCreated_at() - message.getCreated_at()) >= 5)) {
            this.giftModel = message;
        } else if (giftModel.getSeq() > message.getSeq()) {
            this.giftModel = giftModel;
        } else {
            this.giftModel = message;
        }
    }

    /**
     * 检查GiftModel数据变化，若有变化则从新设置数据
     * @param model
     */
    private void checkGiftModel(GiftModel model) {
        // Does nothing for an empty slot.
        if(model == null || giftModel == null) {
            return ;
        }
        // A new recipient only rewrites the recipient text, choosing the noble or plain label by
        // the new gift's level. The stored model is not replaced here.
        if(model.getTo_uid() != giftModel.getTo_uid()) {
            if (model.getTo_nickname() != null) {
                if (model.getNoble_level() != null && Integer.valueOf(model.getNoble_level()) > 0) {
                    mNobleToName.setText(String.format(getContext().getResources().getString(R.string.room_gift_send_to_person), model.getTo_nickname()));
                } else {
                    mToNickname.setText(String.format(getContext().getResources().getString(R.string.room_gift_send_to_person), model.getTo_nickname()));
                }
            }
        }
        // A different gift id replaces the stored model and its icon. When called from show, model
        // is the stored object itself, so neither branch fires.
        if(model.getGift_id() != giftModel.getGift_id()) {
            giftModel = model;
            setGiftIcon(model);
        }
    }

    private Animation anim_in = null;

    private void show(final boolean isContinuous) {
        // Loaded once and held at its end state by setFillAfter until another animation replaces
        // it.
        if (anim_in == null) {
            anim_in = AnimationUtils.loadAnimation(getContext(), R.anim.continue_gift_show);
            anim_in.setFillAfter(true);
        }

        // The listener is replaced on each call so the end callback sees this call's isContinuous.
        // The only caller, start, passes true, which chains into the counter animation.
        anim_in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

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
        });
        this.startAnimation(anim_in);
    }

    /**
     * 连续数字动画
     */
    private void initNumAnim() {
        // Both animations are built once and reused for every counter update.
        if (scaleAnimation == null) {
            scaleAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        }
        if (anim_count == null) {
            anim_count = new AnimationSet(true);
            anim_count.addAnimation(scaleAnimation);
            anim_count.addAnimation(new AlphaAnimation(0.5f, 1.0f));
            // Scales from 0.8 to 1.0 around the centre and fades alpha from 0.5 to 1.0, eased by
            // an elastic curve over 1000 ms.
            anim_count.setInterpolator(new ElasticInterpolator(EasingType.Type.OUT, 1.0f, 0.2f));
            anim_count.setDuration(1000);
            anim_count.setFillAfter(true);
        }
        // The flag follows the scale child of the set. The listener is set again on every start
        // call.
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

    private AnimationSet anim_hide = null;

    private void hide() {
        // Built once: a 600 ms fade to transparent whose end resets the slot, which frees it for
        // the container.
        if (anim_hide == null) {
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            anim_hide = new AnimationSet(true);
            anim_hide.addAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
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

    private void setContinueNumber(int number) {
        // For number 5 the text is "×5" followed by three spaces.
        String gift_num = "×" + number + "   ";
        mGiftNumber.setText(gift_num);
    }

    private void setGiftIcon(GiftModel gift) {
        // A non-empty effect image takes precedence and plays through Fresco, with the static icon
        // hidden. effect_pic must not be null, since isEmpty is called on it.
        if (!gift.getEffect_pic().isEmpty()) {
            mGiftImage.setImageDrawable(null);
            mGiftImage.setVisibility(View.GONE);
            if(mGiftWebp!=null) {
                setGiftWebp(OtherUtils.getFileUrl(gift.getEffect_pic()));
            }
        } else {
            OtherUtils.displayImage(getContext(), gift.getGift_img(), mGiftImage, R.color.transparent);
            mGiftWebp.setVisibility(View.GONE);
            mGiftImage.setVisibility(View.VISIBLE);
        }
    }

    private void setGiftWebp(String url){
        if (mGiftWebp != null) {
            // The hierarchy is reset, and the old controller is handed to the builder so it can be
            // reused while loading the new URL with animations playing automatically.
            mGiftWebp.getHierarchy().setBackgroundImage(context.getResources().getDrawable(R.color.transparent));
            mGiftWebp.getHierarchy().reset();
            mGiftWebp.setVisibility(VISIBLE);
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(true)
                    .setUri(Uri.parse(url)).setOldController(mGiftWebp.getController())
                    .build();

            mGiftWebp.setController(controller);
        }

    }

    /**
     * An inner handler so the hide runs against this view; it reacts only to MESSAGE_WHAT_HIDE.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_WHAT_HIDE:
                    hide();
                    break;
            }
        }
    }

    /**
     * 判断当前是否为语音房的视频模式
     */
    private boolean isVoiceVideoView() {
        // Walks from the RoomController singleton down to the voice seat view. Any null link means
        // the room is not in video mode.
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            VoiceRoomPresenter voiceRoomPresenter = baseRoomHelper.getVoiceRoomPresenter();
            if (voiceRoomPresenter != null) {
                VoiceWidgetsHelper widgetsHelper = voiceRoomPresenter.getWidgetsHelper();
                if (widgetsHelper != null) {
                    VoiceRoomSeatView voiceRoomSeatView = widgetsHelper.getVoiceRoomSeatView();
                    if (voiceRoomSeatView != null) {
                        if (voiceRoomSeatView.isTypeVideo()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public void onceMore(GiftModel giftModel) {
        // A gift older than the one on show is ignored. this.giftModel must be non-null here; the
        // container only calls this for a slot matched by isSelft, which requires one.
        if (this.giftModel.getCreated_at() > giftModel.getCreated_at()) return;

        // A pending hide and a running fade-out are stopped so the slot stays visible for the new
        // count.
        handler.removeCallbacksAndMessages(null);
        if (anim_hide != null && anim_hide == getAnimation()) {
            anim_hide.cancel();
        }
        // A counter animation that is still playing is cancelled so it restarts from the
        // beginning.
        if (isContinueNumAnimating) {
            anim_count.cancel();
            isContinueNumAnimating = false;
        }
        playSendAnim(anim_count, giftModel);
    }

    public boolean isSelft(GiftModel newGift) {
        // Empty slots and a uid of 0 never match; otherwise the sender uids are compared.
        if(newGift == null || newGift.getFrom_uid() == 0 || giftModel == null) {
            return false;
        }
        return newGift.getFrom_uid() == giftModel.getFrom_uid();
    }

    public void reset() {
        this.giftModel = null;
        // Only animations that have started and not yet ended are cancelled.
        if (anim_count != null && anim_count.hasStarted() && !anim_count.hasEnded()) {
            anim_count.cancel();
        }
        if (anim_hide != null && anim_hide.hasStarted() && !anim_hide.hasEnded()) {
            anim_hide.cancel();
        }
        if (anim_in != null && anim_in.hasStarted() && !anim_in.hasEnded()) {
            anim_in.cancel();
        }
        // INVISIBLE rather than GONE, so the slot keeps its place in the layout while the
        // container treats it as free.
        setVisibility(View.INVISIBLE);
        handler.removeCallbacksAndMessages(null);
        // A zero-alpha animation replaces whatever animation is still attached to the view,
        // including the fill-after fade-in.
        startAnimation(new AlphaAnimation(0.0f, 0.0f));
    }

    @Override
    public void onClick(View view) {
        // Both the plain and the noble avatar open the sender's profile popup, as long as a gift
        // is still shown.
        switch (view.getId()) {
            case R.id.img_creator_icon:
            case R.id.noble_avatar:
                if (giftModel != null) {
                    showUserInfoPopWindow(giftModel.getFrom_uid());
                }

                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_continue_gift_item;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping queued hides keeps the Handler from calling hide after the view has left the
        // window.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
