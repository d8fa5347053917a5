/*
 * Renders a crystal ball gauge: a ball picture loaded from a URL, an animated fill image whose
 * height tracks a progress value read as a percentage, and an animated water surface shown until
 * the level is full. The styled attribute picks big (0) or small (1), which drives both the layout
 * choice and the maximum fill height. Callers set the picture with setImage or clear it with
 * restImage, and drive the level with setProgress.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

public class RoomCrystalBallImageView extends CustomBaseViewRelative {

    private SimpleDraweeView mBallPic;//水晶球实体
    private SimpleDraweeView waterLevel;//水面图
    private SimpleDraweeView mImage;//点球图

    private int paddingLevel;
    /**
     * Read from the first attribute of the RoomCrystalBallImageView styleable in init. getLayoutId
     * treats only 1 as small, while waterLevelChange treats only 0 as big, so a value of 2 gives
     * the big layout with the 30 dp fill scale.
     */
    private int mType = 0;//0 大球   1 小求

    public RoomCrystalBallImageView(Context context) {
        super(context);
    }

    public RoomCrystalBallImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        TypedArray mTypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RoomCrystalBallImageView);
        mType = mTypedArray.getInt(0, 0);
        mTypedArray.recycle();
    }

    @Override
    protected void initView() {
        mBallPic = (SimpleDraweeView) findViewById(R.id.image_top);
        waterLevel = (SimpleDraweeView) findViewById(R.id.image_waterlevel);
        mImage = (SimpleDraweeView) findViewById(R.id.image_tianchong);
        // A res-scheme URI with the drawable id as its path lets Fresco load a local resource
        // through its normal pipeline. Auto-play starts any animated image once it is loaded, and
        // passing the old controller lets Fresco reuse it.
        Uri waterLevelUri = new Uri.Builder().scheme("res")
                .path(String.valueOf(R.drawable.shuijing_shuimian)).build();
        AbstractDraweeController waterLevelController = Fresco.newDraweeControllerBuilder()
                .setUri(waterLevelUri)
                .setAutoPlayAnimations(true)
                .setOldController(waterLevel.getController())
                .build();
        Uri fillUri = new Uri.Builder().scheme("res")
                .path(String.valueOf(R.drawable.shuijin_tianchong)).build();
        AbstractDraweeController fillController = Fresco.newDraweeControllerBuilder()
                .setUri(fillUri)
                .setAutoPlayAnimations(true)
                .setOldController(mImage.getController())
                .build();
        waterLevel.setController(waterLevelController);
        mImage.setController(fillController);
    }

    @Override
    protected int getLayoutId() {
        if (mType == 1) {
            return R.layout.room_shuijing_small;
        } else {
            return R.layout.room_shuijing;
        }
    }

    /**
     * Call this only after initView, since waterLevel and mImage are used without null checks. The
     * type argument overwrites mType, which changes the fill scale but not the layout already
     * inflated. The water surface is hidden only at exactly 100, and nothing clamps pro, so values
     * above 100 make the fill taller than its maximum.
     */
    public void setProgress(int pro, int type) {
        mType = type;
        paddingLevel = pro;
        waterLevel.setVisibility(paddingLevel == 100 ? View.GONE : View.VISIBLE);
        waterLevelChange();
    }

    public void setImage(String image) {
        // Null or empty strings are ignored and the current picture stays.
        if (!TextUtils.isEmpty(image) && mBallPic != null) {
            mBallPic.setImageURI(OtherUtils.getFileUrl(image));
        }
    }

    public void restImage() {
        if (mBallPic != null) {
            mBallPic.setImageDrawable(null);
        }
    }

    private void waterLevelChange() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImage.getLayoutParams();
        if (mType == 0) {
            // Multiplying before dividing keeps integer precision. With pro 33 and 40 dp
            // converting to 120 px, the height is 33 * 120 / 100 = 39 px, whereas dividing first
            // would give 33 * 1 = 33.
            params.height = paddingLevel * OtherUtils.dpToPx(40) / 100;
        } else {
            params.height = paddingLevel * OtherUtils.dpToPx(30) / 100;
        }
        mImage.setLayoutParams(params);
    }
}
