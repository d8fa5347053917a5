/*
 * Plays a whole-mic gift animation. showGift clears any earlier run, fills gift_rl with one item
 * per recipient in the model's group, and then picks the seat widgets by room kind. Those are the
 * voice seat view, the video connect-mic view plus the video head view, or the live room's mic
 * list and user list. Each item gets its own chain of animators in the shared AnimatorSet: it
 * drops and grows, flies and spins onto its recipient's seat or the anchor panel, fades its image,
 * and then flashes its count text. This view listens to the set and removes all items when it
 * ends.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.model.Group;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.VoiceWidgetsHelper;
import com.pelvonor.chat.modules.room.Helper.WidgetsHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.VoiceRoomPresenter;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 全麦礼物
 */

public class RoomAllMicGiftView extends CustomBaseViewRelative implements Animator.AnimatorListener {

    /**
     * Holds one item per recipient while a run plays. Child order follows the model's group order,
     * and setForAnimation's index relies on that order.
     */
    private RelativeLayout gift_rl;
    /**
     * This set is replaced on every showGift. That keeps the old set's end
     * listener from clearing the new items.
     */
    private AnimatorSet set = new AnimatorSet();
    /**
     * Seat index that stands for the anchor panel. Recipients whose getUserSeat returns -1 are
     * sent there too.
     */
    private final int ANCHOR_SEAT_LOCATION = 9;
    /**
     * Set once, on API 21 and later when the screen has no notch, and never cleared. Only zero
     * versus non-zero matters here: while it is zero, the status bar height is taken off each
     * seat's y.
     */
    private int mStatusHight = 0;

    public RoomAllMicGiftView(Context context) {
        super(context);
    }

    public RoomAllMicGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        gift_rl = findViewById(R.id.gift_rl);
        gift_rl.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        gift_rl.setPersistentDrawingCache(ViewGroup.PERSISTENT_NO_CACHE);
    }

    /**
     * The steps run in order: cancel any view animation, drop old items, swap in a fresh
     * AnimatorSet, measure the status bar once, and then dispatch by room kind. isVoice chooses
     * the voice branches, and isVoiceVideoView picks the video one among them.
     */
    public void showGift(GiftModel model) {
        if (gift_rl.getAnimation() != null) {
            gift_rl.getAnimation().cancel();
            gift_rl.clearAnimation();
            gift_rl.setAnimation(null);
        }
        // Leftover children mean the previous run never reached its end. Drop them, and always
        // replace the old set and its listener.
        if (gift_rl.getChildCount() != 0) {
            gift_rl.removeAllViews();
        }
        set.removeAllListeners();
        set = null;
        set = new AnimatorSet();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, getContext() must be an Activity, or this cast throws
            // ClassCastException.
            if (!OtherUtils.hasNotchScreen((Activity) getContext())) {    //非刘海屏
                if (mStatusHight == 0) {
                    mStatusHight = OtherUtils.getStatusBarHeight(getContext());
                }
            }
        }

        if (RoomController.getInstance().isVoice()) {

            if (isVoiceVideoView()) {
                videoVoiceAllMic(model);
            } else {
                normalVoiceAllMic(model);
            }

        } else {

            normalAudioAllMic(model);

        }
    }


    /**
     * 语音房全麦礼物
     */
    private void normalVoiceAllMic(GiftModel model) {

        if (model == null) {
            return;
        }

        VoiceRoomSeatView seatView;

        // A failure anywhere along this getter chain, such as a null presenter, ends the call
        // silently before anything is shown.
        try {
            seatView = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView();
        } catch (Exception e) {
            return;
        }
        if (seatView == null) {
            return;
        }
        // The view is shown only once a seat view is found. Items are built before any seat
        // position is read.
        setVisibility(VISIBLE);
        //初始化视图
        initViewNumber(model);
        int amount = OtherUtils.dpToPx(35);
        int screen_width = OtherUtils.getScreenWidth(context);
        int screen_height = OtherUtils.getScreenHeight(context);
        /** 取得麦位 */
        List<Integer> indexList = new ArrayList<>();
        // Adds one entry per group member, in the same order as the items initViewNumber added. A
        // uid that is not a decimal long throws NumberFormatException, which falls outside the try
        // above.
        for (Group group : model.getGroup()) {
            int seatPosition = seatView.getUserSeat(Long.parseLong(group.getUid()));//取得用户麦位
            if (seatPosition != -1) {
                indexList.add(seatPosition);
            } else {
                indexList.add(ANCHOR_SEAT_LOCATION);//存在已经在主播面板
            }
        }
        indexList.add(ANCHOR_SEAT_LOCATION);//固定追加主播面板位置

        // Index i is both the item child and its seat entry. Anchor entries use the seat view's
        // own location and anchor avatar size, and the others use that seat's location and the
        // shared seat size.
        for (int i = 0; i < gift_rl.getChildCount(); i++) {
            int x;
            int y;
            int size;
            if (indexList.get(i) == ANCHOR_SEAT_LOCATION) {
                x = seatView.getlocation()[0];
                // While mStatusHight is zero, the status bar height is subtracted: a seat y of 400
                // with a 60 px bar gives 340.
                y = mStatusHight == 0 ? seatView.getlocation()[1] - ScreenUtil.getStatusBarHeight(context) : seatView.getlocation()[1];
                size = seatView.getAnchorAvatorViewMeasure();

            } else {
                x = seatView.getlocation(indexList.get(i))[0];
                y = mStatusHight == 0 ? seatView.getlocation(indexList.get(i))[1] - ScreenUtil.getStatusBarHeight(context) : seatView.getlocation(indexList.get(i))[1] ;
                size = seatView.getSeatViewMeasure();

            }
            setForAnimation(i, x, y, screen_width, screen_height, size, amount);

        }
        set.start();
        // On end, all gift items are removed.
        set.addListener(this);

    }


    /**
     * 视频房全麦礼物
     */
    private void videoVoiceAllMic(GiftModel model) {

        if (model == null) {
            return;
        }

        VoiceRoomConnectMicView seatView;

        VoiceRoomVideoHeadView reservedSeatView;

        try {
            // Recipients on seats are placed from the connect-mic view. The anchor entry uses the
            // video head view's location and avatar size instead.
            seatView = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomConnectMicView();
            reservedSeatView = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomVideoHeadView();
        } catch (Exception e) {
            return;
        }
        setVisibility(VISIBLE);
        //初始化视图
        initViewNumber(model);
        int amount = OtherUtils.dpToPx(35);
        int screen_width = OtherUtils.getScreenWidth(context);
        int screen_height = OtherUtils.getScreenHeight(context);
        /** 取得麦位 */
        List<Integer> indexList = new ArrayList<>();
        for (Group group : model.getGroup()) {
            int seatPosition = seatView.getUserSeat(Long.parseLong(group.getUid()));//取得用户麦位
            if (seatPosition != -1) {
                indexList.add(seatPosition);
            } else {
                indexList.add(ANCHOR_SEAT_LOCATION);//存在已经在主播面板
            }
        }
        indexList.add(ANCHOR_SEAT_LOCATION);//固定追加主播面板位置

        for (int i = 0; i < gift_rl.getChildCount(); i++) {
            int x;
            int y;
            int size;
            if (indexList.get(i) == ANCHOR_SEAT_LOCATION) {
                x = reservedSeatView.getlocation()[0];
                y = mStatusHight == 0 ? reservedSeatView.getlocation()[1] - ScreenUtil.getStatusBarHeight(context) : reservedSeatView.getlocation()[1];
                size = reservedSeatView.getAnchorAvatorViewMeasure();

            } else {
                x = seatView.getlocation(indexList.get(i))[0];
                y = mStatusHight == 0 ? seatView.getlocation(indexList.get(i))[1] - ScreenUtil.getStatusBarHeight(context) : seatView.getlocation(indexList.get(i))[1] ;
                size = seatView.getSeatViewMeasure();

            }
            setForAnimation(i, x, y, screen_width, screen_height, size, amount);

        }
        set.start();
        set.addListener(this);

    }


    /**
     * 正常音频全麦礼物
     */
    private void normalAudioAllMic(GiftModel model) {
        if (model == null) {
            return;
        }
        RoomMicList micList;
        RoomUserList userList;
        try {
            // The live presenter's widgets supply the mic list and user list. If the mic list
            // exists and refuses whole-mic sends, nothing is shown; a null mic list does not stop
            // the call.
            WidgetsHelper widgetsHelper = RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper();
            micList = widgetsHelper.getRoomMicList();
            userList = widgetsHelper.getRoomUserList();
            if (micList != null) {
                if (!micList.isCanSendAllMic()) {
                    return;
                }
            }
        } catch (Exception e) {
            return;
        }
        setVisibility(VISIBLE);
        //初始化视图
        initViewNumber(model);
        int amount = OtherUtils.dpToPx(35);
        int screen_width = OtherUtils.getScreenWidth(context);
        int screen_height = OtherUtils.getScreenHeight(context);
        /** 取得麦位 */
        List<Integer> indexList = new ArrayList<>();
        for (Group group : model.getGroup()) {
            // Without a mic list, every recipient gets -1 and so maps to the anchor entry, which
            // reads the user list's location and seat size.
            int seatPosition = micList != null ? micList.getUserSeat(Long.parseLong(group.getUid())) : -1;//取得用户麦位
            if (seatPosition != -1) {
                indexList.add(seatPosition);
            } else {
                indexList.add(ANCHOR_SEAT_LOCATION);//存在已经在主播面板
            }
        }
        indexList.add(ANCHOR_SEAT_LOCATION);//固定追加主播面板位置

        for (int i = 0; i < gift_rl.getChildCount(); i++) {
            int x;
            int y;
            int size;
            if (indexList.get(i) == ANCHOR_SEAT_LOCATION) {
                x = userList.getlocation()[0];
                y = mStatusHight == 0 ?userList.getlocation()[1] - ScreenUtil.getStatusBarHeight(context) : userList.getlocation()[1];
                size = userList.getSeatViewMeasure();

            } else {

                x = micList.getlocation(indexList.get(i))[0];
                y = mStatusHight == 0 ? micList.getlocation(indexList.get(i))[1] - ScreenUtil.getStatusBarHeight(context) : micList.getlocation(indexList.get(i))[1];
                size = micList.getSeatViewMeasure();

            }
            setForAnimation(i, x, y, screen_width, screen_height, size, amount);

        }
        set.start();
        set.addListener(this);
    }

    /**
     * 初始化礼物视图
     */
    private void initViewNumber(GiftModel model) {
        if (model == null) {
            return;
        }
        // Builds one item per group member. Child 0 is the "X" plus count text and child 1 the
        // gift image, both amount px tall and centered. setForAnimation reads the children by
        // these positions, so their order must stay.
        int amount = OtherUtils.dpToPx(35);
        for (int i = 0; i < model.getGroup().size(); i++) {
            RelativeLayout itemLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
            itemLayout.setLayoutParams(rl);
            TextView textView = new TextView(context);
            RelativeLayout.LayoutParams numberParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, amount);
            numberParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            textView.setLayoutParams(numberParams);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setGravity(Gravity.CENTER);
            textView.setText("X" + model.getNumber());
            textView.setSingleLine();
            textView.setPadding(OtherUtils.dpToPx(2), 0, OtherUtils.dpToPx(2), 0);
            textView.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
            textView.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            textView.setTextColor(context.getResources().getColor(R.color.all_mic_gift_number));
            textView.setShadowLayer(2, 2, 2, context.getResources().getColor(R.color.mainColor));
            itemLayout.addView(textView);
            ImageView imageView = new ImageView(context);
            RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(amount, amount);
            previewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            OtherUtils.displayImage(getContext(), model.getGift_img(), imageView);
            imageView.setLayoutParams(previewParams);
            itemLayout.addView(imageView);
            gift_rl.addView(itemLayout);
        }

    }

    /**
     * index must name an item already in gift_rl. mEndX and mEndY are the seat's screen location,
     * size is its measured width, and amount is the item height, all in pixels.
     */
    private void setForAnimation(int index, int mEndX, int mEndY, int screen_width, int screen_height, int size, int amount) {
        final ObjectAnimator numberHide = ObjectAnimator.ofFloat(((RelativeLayout) gift_rl.getChildAt(index)).getChildAt(0), "alpha", 1, 0);//数值回归透明
        final ObjectAnimator dropY = ObjectAnimator.ofFloat(gift_rl.getChildAt(index), "translationY", -200, screen_height / 2);
        final ObjectAnimator scaleX = ObjectAnimator.ofFloat(gift_rl.getChildAt(index), "scaleX", 1, 3);
        final ObjectAnimator scaleY = ObjectAnimator.ofFloat(gift_rl.getChildAt(index), "scaleY", 1, 3);
        final ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(gift_rl.getChildAt(index), "scaleX", 3, 3);
        final ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(gift_rl.getChildAt(index), "scaleY", 3, 3);
        dropY.setInterpolator(new DecelerateInterpolator());
        scaleX.setInterpolator(new DecelerateInterpolator());
        scaleY.setInterpolator(new DecelerateInterpolator());
        // A single-value target starts from wherever the item is when the step begins. moveX
        // places the item's center over the seat's center, offset from half the screen width: seat
        // x 100, size 60 and width 1080 give 100 + 30 - 540 = -410.
        final ObjectAnimator moveX = ObjectAnimator.ofFloat(gift_rl.getChildAt(index), "translationX", mEndX + (size / 2) - (screen_width / 2));
        // Integer halves apply. Seat y 300, size 60 and amount 105 give 300 + 30 - 52 = 278.
        final ObjectAnimator moveY = ObjectAnimator.ofFloat(gift_rl.getChildAt(index), "translationY", mEndY + (size / 2) - (amount / 2));
        final ObjectAnimator rotation = ObjectAnimator.ofFloat(gift_rl.getChildAt(index), "rotation", 0, 360);
        final ObjectAnimator scaleX5 = ObjectAnimator.ofFloat(gift_rl.getChildAt(index), "scaleX", 3, 1);
        final ObjectAnimator scaleY5 = ObjectAnimator.ofFloat(gift_rl.getChildAt(index), "scaleY", 3, 1);
        final ObjectAnimator scaleX6 = ObjectAnimator.ofFloat(gift_rl.getChildAt(index), "scaleX", 1, 1);
        final ObjectAnimator scaleY6 = ObjectAnimator.ofFloat(gift_rl.getChildAt(index), "scaleY", 1, 1);
        final ObjectAnimator imageHide = ObjectAnimator.ofFloat(((RelativeLayout) gift_rl.getChildAt(index)).getChildAt(1), "alpha", 1, 0);//图片透明
        numberHide.setDuration(0);
        dropY.setDuration(700);
        scaleX.setDuration(700);
        scaleY.setDuration(700);
        scaleX6.setDuration(500);
        scaleY6.setDuration(500);
        moveX.setDuration(500);
        moveY.setDuration(500);
        rotation.setDuration(500);
        scaleX5.setDuration(500);
        scaleY5.setDuration(500);
        // These override the 500 ms set above, so the final hold at scale 1 lasts 100 ms.
        scaleX6.setDuration(100);
        scaleY6.setDuration(100);
        // The first play has no after, so every item starts together and follows the same
        // timeline. It drops while scaling from 1 to 3 (700 ms) and hides the count at once, then
        // holds at 3 (default 300 ms). It then flies, spins and shrinks to 1 (500 ms), holds (100
        // ms), and fades the image (default 300 ms). The count then shows (300 ms), holds (400 ms)
        // and fades (200 ms), about 2800 ms in all.
        set.play(dropY).with(scaleX).with(scaleY).with(numberHide);
        set.play(scaleX1).with(scaleY1).after(scaleY);
        set.play(moveX).with(moveY).with(scaleX5).with(rotation).with(scaleY5).after(scaleX1);
        set.play(scaleX6).with(scaleY6).after(scaleY5);
        set.play(imageHide).after(scaleY6);
        final ObjectAnimator numberShow = ObjectAnimator.ofFloat(((RelativeLayout) gift_rl.getChildAt(index)).getChildAt(0), "alpha", 0, 1);//透明回归数值
        final ObjectAnimator numberHold = ObjectAnimator.ofFloat(((RelativeLayout) gift_rl.getChildAt(index)).getChildAt(0), "alpha", 1, 1);//透明回归数值
        final ObjectAnimator numberFade = ObjectAnimator.ofFloat(((RelativeLayout) gift_rl.getChildAt(index)).getChildAt(0), "alpha", 1, 0);//数值回归透透明
        numberShow.setDuration(300);
        numberHold.setDuration(400);
        numberFade.setDuration(200);
        set.play(numberShow).after(imageHide);
        set.play(numberHold).after(numberShow);
        set.play(numberFade).after(numberHold);

    }

    /**
     * Removes the items and sets the view GONE; showGift makes it visible again.
     */
    public void reset() {
        if (gift_rl.getChildCount() != 0) {
            gift_rl.removeAllViews();
        }
        setVisibility(GONE);
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {

        // Runs when the current set ends. Only the items go; the view stays visible until reset.
        gift_rl.removeAllViews();
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    /**
     * Walks the same getter chain as the voice branch, checking for null at each step instead of
     * catching. Returns true only when the voice seat view exists and reports the video type.
     */
    private boolean isVoiceVideoView() {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper == null) {
            return false;
        }
        VoiceRoomPresenter presenter = baseRoomHelper.getVoiceRoomPresenter();
        if (presenter == null) {
            return false;
        }
        VoiceWidgetsHelper widgetsHelper = presenter.getWidgetsHelper();
        if (widgetsHelper == null) {
            return false;
        }
        VoiceRoomSeatView voiceRoomSeatView = widgetsHelper.getVoiceRoomSeatView();
        if (voiceRoomSeatView == null) {
            return false;
        }
        if (!voiceRoomSeatView.isTypeVideo()) {
            return false;
        }
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_allmic_gift_view;
    }
}
