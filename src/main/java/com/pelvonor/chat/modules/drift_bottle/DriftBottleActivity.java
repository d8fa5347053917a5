/*
 * Shows the drift bottle screen. onCreate binds the views, chooses day or night images from
 * OtherUtils.getTimeState, and calls initData, which loads the throw and pick-up counts and the
 * background asset paths into mBottle. One click listener handles back, the my-bottle screen,
 * pick-up and throw. A pick-up plays a Fresco animation; after 3000 ms its listener calls
 * pickUpOneBottle, and each handled response restores the views through setPickUpViewState, which
 * refetches the counts. The public throwOneBottleAnimation disables the bottom buttons until its
 * animation ends or fails, and mHandler carries the delayed steps until onDestroy clears them.
 */
package com.pelvonor.chat.modules.drift_bottle;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Bottle;
import com.pelvonor.chat.model.DriftBottle;
import com.pelvonor.chat.modules.drift_bottle.widget.DriftBottleErrorDialog;
import com.pelvonor.chat.modules.drift_bottle.widget.DriftBottleOpenBottleDialog;
import com.pelvonor.chat.modules.drift_bottle.widget.DriftBottleThrowDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

/**
 * 漂流瓶
 */

public class DriftBottleActivity extends BaseActivity {

    /**
     * Container shown only while the pick-up animation runs; pickUpOneBottleAnimation shows it and
     * setPickUpViewState hides it again.
     */
    private RelativeLayout pickUpAnimationLayout;
    private SimpleDraweeView pickUpAnimation;
    /**
     * Visible only during a throw animation; throwListener hides it on each outcome.
     */
    private SimpleDraweeView throwAnimation;
    private ImageView pick_up_img;
    private LinearLayout mBottomLayout;
    private ImageView mBottomSeat;
    private ImageView mImageBg;
    private TextView throw_number;
    private TextView pick_up_number;
    private RelativeLayout throw_layout;
    private RelativeLayout pick_up_layout;
    private LinearLayout my_bottle_layout;

    /**
     * Read once in onCreate. It selects every day or night asset path and is passed on to the
     * dialogs and to the my-bottle screen.
     */
    private boolean isDayTime;
    /**
     * Null until the first successful initData response, and replaced by each later successful
     * one. The click handlers check it for null before building the background URL.
     */
    private Bottle mBottle;
    /**
     * Runs the delayed animation-end steps on the main thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_drift_bottle);
        hideStatusBar();
        TextView mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(getResources().getString(R.string.drift_bottle));
        mTitle.getPaint().setFakeBoldText(true);
        View mParent = findViewById(R.id.floatTop);
        // On API 19 and later the top bar is made taller by the status bar height, so its 44 dp
        // content sits below the status bar. For example, if the status bar is 72 px and
        // dpToPx(44) returns 132, the bar becomes 204 px tall.
        int version = Build.VERSION.SDK_INT;
        if (version >= 19) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mParent.getLayoutParams();
            layoutParams.height = ScreenUtil.getStatusBarHeight(DriftBottleActivity.this) + OtherUtils.dpToPx(44);
            mParent.setLayoutParams(layoutParams);
        }
        // Removes the header line, background and side controls so the title floats over the
        // full-screen background image.
        findViewById(R.id.head_line).setVisibility(View.GONE);
        findViewById(R.id.floatTop).setBackgroundColor(getResources().getColor(R.color.transparent));
        findViewById(R.id.top_left_back_text).setVisibility(View.INVISIBLE);
        findViewById(R.id.top_right_img).setVisibility(View.INVISIBLE);
        TextView right_btn = (TextView) findViewById(R.id.top_right_text);
        right_btn.setText(getResources().getString(R.string.drift_bottle_manage));
        right_btn.setTextColor(getResources().getColor(R.color.black3));

        findViewById(R.id.backBtn).setOnClickListener(listener);
        my_bottle_layout = (LinearLayout) findViewById(R.id.rightBtn);
        my_bottle_layout.setOnClickListener(listener);
        pickUpAnimationLayout = (RelativeLayout) findViewById(R.id.imageView_ani_pickup_layout);
        pickUpAnimation = (SimpleDraweeView) findViewById(R.id.imageView_ani_pickup);
        throwAnimation = (SimpleDraweeView) findViewById(R.id.imageView_ani_throw);
        pick_up_img = (ImageView) findViewById(R.id.pick_up_img);
        mBottomLayout = (LinearLayout) findViewById(R.id.piaoliuping_bottom_layout);
        mBottomSeat = (ImageView) findViewById(R.id.piaoliuping_disebg);
        mImageBg = (ImageView) findViewById(R.id.bg);
        throw_number = (TextView) findViewById(R.id.throw_number);
        pick_up_number = (TextView) findViewById(R.id.pick_up_number);
        throw_layout = (RelativeLayout) findViewById(R.id.throw_layout);
        pick_up_layout = (RelativeLayout) findViewById(R.id.pick_up_layout);
        throw_layout.setOnClickListener(listener);
        pick_up_layout.setOnClickListener(listener);
        // Day or night is decided only here. The night branch also turns the back icon, title and
        // right text white and replaces the throw and pick-up bottle images.
        isDayTime = OtherUtils.getTimeState();
        if (isDayTime) {
            mBottomSeat.setImageDrawable(getResources().getDrawable(R.drawable.bai_diban));
        } else {
            mBottomSeat.setImageDrawable(getResources().getDrawable(R.drawable.ye_diban));
            ((ImageView) findViewById(R.id.top_left_back_img)).setImageDrawable(getResources().getDrawable(R.drawable.icon_back_bai));
            mTitle.setTextColor(getResources().getColor(R.color.white));
            right_btn.setTextColor(getResources().getColor(R.color.white));
            findViewById(R.id.throw_img).setBackgroundResource(R.drawable.icon_wanrengping);
            pick_up_img.setImageDrawable(getResources().getDrawable(R.drawable.icon_wan_laowang));
        }
        // Runs after every view is bound, because the response handler writes into throw_number,
        // pick_up_number and mImageBg.
        initData();
    }

    /**
     * Fetches the index payload. On status "ok" it replaces mBottle and writes the send and
     * fishing counts as plain numbers; the click listener later compares that text with "0". A
     * parse exception is only printed, so earlier counts and mBottle stay as they were.
     */
    public void initData() {
        String url = ApiUtils.getApiBottleIndex();
        JsonObjectRequest bottleRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status = response.getString("status");
                    if (status.equalsIgnoreCase("ok")) {
                        mBottle = JSON.parseObject(response.toString(), Bottle.class);
                        throw_number.setText(String.valueOf(mBottle.getData().getSend()));
                        pick_up_number.setText(String.valueOf(mBottle.getData().getFishing()));
                        // The background loads only while mImageBg has no drawable, so the refresh
                        // after each pick-up does not reload it. The URL is the asset host
                        // followed by the day or night webp path.
                        if (mImageBg.getDrawable() == null) {
                            String imgUrl = ApiUtils.getAssetHost() + (isDayTime ? mBottle.getData().getWhite_webp() : mBottle.getData().getNight_webp());
                            OtherUtils.displayImage(DriftBottleActivity.this, imgUrl, mImageBg, R.color.transparent);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // The first attempt gets a 5000 ms timeout with up to 3 retries. A backoff multiplier of
        // 1.0 doubles the timeout each retry, so the worst case is 4 attempts of 5, 10, 20 and
        // 40 s, roughly 75 s.
        bottleRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(bottleRequest);
    }


    /**
     * Undoes the view changes made by pickUpOneBottleAnimation and calls initData again, so the
     * counters show the chances left after the bottle just taken. It is called from the pick-up
     * image failure, the missing-animatable case, and the success, error and network-error paths
     * of pickUpOneBottle.
     */
    public void setPickUpViewState() {
        pickUpAnimationLayout.setVisibility(View.GONE);
        pick_up_img.setVisibility(View.VISIBLE);
        mBottomLayout.setVisibility(View.VISIBLE);
        mBottomSeat.setVisibility(View.VISIBLE);
        initData();
    }

    /**
     * Single listener for the back, right, pick-up and throw views, chosen by view id; the 1000 is
     * the value handed to NoDoubleClickListener.
     */
    private NoDoubleClickListener listener = new NoDoubleClickListener(1000) {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.backBtn:
                    finish();
                    break;
                case R.id.rightBtn: {
                    Intent intent = new Intent(DriftBottleActivity.this, DriftBottleMyBottleActivity.class);
                    intent.putExtra("isDaytime", isDayTime);
                    // The background URL is null until mBottle has loaded, so the my-bottle screen
                    // receives null in that case.
                    intent.putExtra("bg", mBottle != null ? ApiUtils.getAssetHost() + (isDayTime ? mBottle.getData().getWhite_webp() : mBottle.getData().getNight_webp()) : null);
                    startActivity(intent);
                }
                break;
                case R.id.pick_up_layout: {
                    // Chances are read from the counter text, not from mBottle. Only the exact
                    // string "0" opens the no-chance dialog; any other text starts the pick-up
                    // animation.
                    if ("0".equals(pick_up_number.getText().toString())) {
                        String err_msg = getResources().getString(R.string.drift_bottle_no_chance);
                        DriftBottleErrorDialog dialog = new DriftBottleErrorDialog(DriftBottleActivity.this, err_msg);
                        dialog.show();
                    } else {
                        pickUpOneBottleAnimation();
                    }
                }
                break;
                case R.id.throw_layout: {
                    if ("0".equals(throw_number.getText().toString())) {
                        String err_msg = getResources().getString(R.string.drift_bottle_no_chance);
                        DriftBottleErrorDialog dialog = new DriftBottleErrorDialog(DriftBottleActivity.this, err_msg);
                        dialog.show();
                    } else {
                        // The throw dialog gets the same day flag and background URL (null before
                        // mBottle loads) as the other screens.
                        new DriftBottleThrowDialog(DriftBottleActivity.this, isDayTime, mBottle != null ? ApiUtils.getAssetHost() + (isDayTime ? mBottle.getData().getWhite_webp() : mBottle.getData().getNight_webp()) : null).show();
                    }
                }
            }
        }
    };

    /**
     * Hides the bottle image and bottom controls, shows the animation container, and loads the day
     * or night fishing webp into pickUpAnimation. Passing the old controller lets Fresco reuse it.
     * Playback and the bottle request follow in pickUpListener once the image is set.
     */
    private void pickUpOneBottleAnimation() {
        pick_up_img.setVisibility(View.INVISIBLE);
        pickUpAnimationLayout.setVisibility(View.VISIBLE);
        mBottomLayout.setVisibility(View.GONE);
        mBottomSeat.setVisibility(View.GONE);
        String url = ApiUtils.getAssetHost() + (isDayTime ? mBottle.getData().getFishing_white_webp() : mBottle.getData().getFishing_night_webp());
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(url))
                .setControllerListener(pickUpListener)
                .setOldController(pickUpAnimation.getController())
                .build();
        pickUpAnimation.setController(controller);
    }

    private ControllerListener pickUpListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
            // An animated result plays for a fixed 3000 ms, then stops, and only then is the
            // bottle requested. A non-animated result skips the request and restores the screen at
            // once.
            final Animatable animatable = anim;
            if (animatable != null) {
                animatable.start();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animatable.stop();
                        pickUpOneBottle();
                    }
                }, 3000);
            } else {
                setPickUpViewState();
            }
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            // A failed image load restores the screen without requesting a bottle.
            super.onFailure(id, throwable);
            setPickUpViewState();
        }
    };


    /**
     * Requests one bottle. On "ok" the parsed DriftBottle opens in DriftBottleOpenBottleDialog
     * with the background URL. On "err" with an err_msg field, the server's text is shown in the
     * error dialog. Those cases, parse exceptions and network errors all restore the screen and
     * refresh the counts through setPickUpViewState.
     */
    private void pickUpOneBottle() {
        String url = ApiUtils.getApiBottleFind();
        JsonObjectRequest bottleRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status = response.getString("status");
                    if (status.equalsIgnoreCase("ok")) {
                        DriftBottle bottle_found = JSON.parseObject(response.toString(), DriftBottle.class);
                        DriftBottleOpenBottleDialog dialog = new DriftBottleOpenBottleDialog(DriftBottleActivity.this, isDayTime, bottle_found, (mBottle != null ? ApiUtils.getAssetHost() + (isDayTime ? mBottle.getData().getWhite_webp() : mBottle.getData().getNight_webp()) : null));
                        dialog.show();
                        // Restoring after show means the refreshed counts load while the opened
                        // bottle is still on screen.
                        setPickUpViewState();
                    } else if (status.equalsIgnoreCase("err")) {
                        if (response.has("err_msg")) {
                            DriftBottleErrorDialog dialog = new DriftBottleErrorDialog(DriftBottleActivity.this, response.getString("err_msg"));
                            dialog.show();
                            setPickUpViewState();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    setPickUpViewState();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setPickUpViewState();
            }
        });
        // Same policy as initData: at most four attempts, with the timeout doubling each time.
        bottleRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(bottleRequest);
    }

    /**
     * Shows the throw animation view, disables the three bottom buttons, and loads the day or
     * night send webp. throwListener re-enables the buttons on each of its outcomes, so a second
     * throw or pick-up cannot start mid-animation.
     */
    public void throwOneBottleAnimation() {
        throwAnimation.setVisibility(View.VISIBLE);
        setBottomLayoutAble(false);
        String url = ApiUtils.getAssetHost() + (isDayTime ? mBottle.getData().getWhite_send_webp() : mBottle.getData().getNight_send_webp());
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(url)
                .setControllerListener(throwListener)
                .setOldController(throwAnimation.getController())
                .build();
        throwAnimation.setController(controller);
    }

    private ControllerListener throwListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
            // An animated result plays for 1900 ms before the view is hidden and the buttons are
            // re-enabled. The delay is posted on mHandler, so onDestroy can cancel it.
            final Animatable animatable = anim;
            if (animatable != null) {
                animatable.start();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animatable.stop();
                        throwAnimation.setVisibility(View.GONE);
                        setBottomLayoutAble(true);
                    }
                }, 1900);
            } else {
                // Without an animatable there is nothing to wait for, so the view is hidden and
                // the buttons are restored immediately.
                throwAnimation.setVisibility(View.GONE);
                setBottomLayoutAble(true);
            }

        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            super.onFailure(id, throwable);
            throwAnimation.setVisibility(View.GONE);
            setBottomLayoutAble(true);
        }
    };

    /**
     * Changes only clickability, not the enabled state, so the three views keep their state while
     * taps are ignored.
     */
    private void setBottomLayoutAble(boolean able) {
        throw_layout.setClickable(able);
        pick_up_layout.setClickable(able);
        my_bottle_layout.setClickable(able);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Applies the status bar style on every resume, using the isDayTime value chosen in
        // onCreate.
        setStatusBarStyle(R.color.white, true, isDayTime);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback, so neither the pick-up request nor the
        // throw-end view changes run after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

}
