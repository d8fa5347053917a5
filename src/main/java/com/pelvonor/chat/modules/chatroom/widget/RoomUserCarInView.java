/*
 * Plays the entrance banner for a user arriving by car. show fills the avatar, VIP badge, wealth
 * level, nickname, ride text, car name and an animated effect from a RoomDriveCar, then runs the
 * show animation. When that animation ends, a delayed message goes to MyHandler, whose
 * handleMessage calls hide to run the hide animation. The delay comes from the car's Android
 * animation time, and the handler message is the only link between show and hide.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.CustomBaseViewLinear;
import com.pelvonor.chat.model.RoomDriveCar;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

/**
 * 豪车进场
 */
public class RoomUserCarInView extends CustomBaseViewLinear {
    /**
     * Message code that MyHandler turns into a call to hide.
     */
    private static final int MESSAGE_WHAT_START_HIDE = 1001;
    private SimpleDraweeView mAvatar;
    private ImageView mVipImage;
    private SimpleDraweeView mProtectImage;
    private View mBackgroud;
    private SimpleDraweeView mEffectImage;
    private ImageView mLevelImage;
    private TextView mNickName;
    private TextView mRide;
    private TextView mCarName;
    /**
     * Created in initView; a Handler built with no arguments binds to the looper of the
     * constructing thread, so the delayed hide runs on that thread.
     */
    private Handler handler;

    public RoomUserCarInView(Context context) {
        super(context);
    }

    public RoomUserCarInView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        mAvatar = (SimpleDraweeView) findViewById(R.id.car_in_avatar);
        mVipImage = (ImageView) findViewById(R.id.car_in_vip);
        mProtectImage = (SimpleDraweeView) findViewById(R.id.car_in_protect);
        mBackgroud = findViewById(R.id.car_in_bg);
        mEffectImage = (SimpleDraweeView) findViewById(R.id.car_in_effect);
        mLevelImage = (ImageView) findViewById(R.id.car_in_level);
        mNickName = (TextView) findViewById(R.id.car_in_nickname);
        mCarName = (TextView) findViewById(R.id.car_in_carname);
        mRide = (TextView) findViewById(R.id.car_in_ride);
        handler = new MyHandler();
    }

    public void show(final RoomDriveCar roomDriveCar) {
        // The view is reused across arrivals: fields whose data is null, such as nickname or
        // vip_data, keep what the previous show set.
        if (roomDriveCar == null) {
            return;
        }
        String avatar = roomDriveCar.getAvatar();
        // A null or empty avatar falls back to the bundled default drawable.
        if (avatar != null && !avatar.isEmpty()) {
            mAvatar.setImageURI(OtherUtils.getFileUrl(avatar));
        }else{
            mAvatar.setImageResource(R.drawable.touxiang_nan);
        }
        Vip_data vip_data = roomDriveCar.getVip_data();
        if (vip_data != null && vip_data.getLevel() != null) {
            // A VIP level of "0" hides the badge; any other level is mapped through
            // ImageRes.getVipLevel.
            if (!"0".equalsIgnoreCase(vip_data.getLevel())){
                mVipImage.setImageResource(ImageRes.getVipLevel(vip_data.getLevel()));
                mVipImage.setVisibility(View.VISIBLE);
            }else{
                mVipImage.setVisibility(View.GONE);
            }
        }
        Ward_data ward_data = roomDriveCar.getWard_data();
        int wealth_level = roomDriveCar.getWealth_level();

        if (ward_data != null && ward_data.getLevel() != null && !"0".equalsIgnoreCase(ward_data.getLevel())) {

        }else{
            // When the ward level is null or "0", wealth below 12 gets the ordinary background,
            // and the protect image is hidden either way.
            if (wealth_level >= 12) {
                mProtectImage.setVisibility(View.GONE);
            }else{
                mBackgroud.setBackgroundResource(R.drawable.zhibojian_jin_putong);
                mProtectImage.setVisibility(View.GONE);
            }
        }
        // The index is clamped to the last entry, so a wealth level past the end of imageWealthRes
        // shows the highest image.
        mLevelImage.setImageResource(ImageRes.imageWealthRes[Math.min(wealth_level,ImageRes.imageWealthRes.length - 1)]);
        if (roomDriveCar.getNickname() != null) {
            mNickName.setText(roomDriveCar.getNickname());
        }
        if (roomDriveCar.getName() != null) {
            mCarName.setText(roomDriveCar.getName());
        }
        if (roomDriveCar.getRide() != null) {
            mRide.setText(roomDriveCar.getRide());
        }
        // Only expensive value "1" picks the expensive effect; anything else, null included, picks
        // the cheap one, and "1".equals needs no null check.
        String pictureId = "1".equals(roomDriveCar.getExpensive()) ? String.valueOf(R.drawable.car_in_effect_expensive) : String.valueOf(R.drawable.car_in_effect_cheap);
        // A res-scheme URI whose path is the drawable id lets Fresco load a bundled resource;
        // autoplay starts the animated effect once it loads, and passing the old controller lets
        // Fresco reuse it.
        Uri uri = new Uri.Builder().scheme("res").path(pictureId).build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true).setOldController(mEffectImage.getController()).build();
        mEffectImage.setController(controller);
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_room_user_in_show);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Message.obtain takes a message from the shared pool rather than allocating a new
                // one.
                Message message = Message.obtain();
                message.what = MESSAGE_WHAT_START_HIDE;
                long delayTime;
                // Times are in milliseconds, as sendMessageDelayed expects: 0 waits 3000 ms,
                // otherwise the wait is 1500 ms shorter, e.g. 4000 gives 2500, and a result of 0
                // or less, e.g. from 1200, becomes 1000.
                long animation_android_time = roomDriveCar.getAnimation_android_time();
                if (animation_android_time == 0){
                    delayTime = 3 * 1000;
                }else{
                    delayTime = animation_android_time - 1500;
                    if (delayTime <= 0){
                        delayTime = 1000;
                    }
                }
                handler.sendMessageDelayed(message, delayTime);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(anim);
    }

    /**
     * Started by MyHandler once the delay that follows the show animation has passed.
     */
    private void hide() {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_room_user_in_hide);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(anim);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_user_car_in;
    }

    /**
     * An inner class, so it holds the enclosing view and can call its private hide.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_WHAT_START_HIDE){
                hide();
            }
        }
    }
}
