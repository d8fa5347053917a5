/*
 * Hosts the user's own car list in a fragment and plays a full-screen animated preview of a chosen
 * car over it. setAnimation shows a spinner and downloads the car's animated WebP through
 * WebpHelper. Fresco then plays the file, the car's sound starts, and a delayed LkHandler message
 * hides the preview after the car's stated play time. mIsPreviewing, mLimoBean, mAnimatable and
 * mHandler are shared by the download callbacks, the back key and the handler, so the first back
 * press cancels a running preview and only a later one leaves. A result for REQUEST_CODE_STORE
 * refreshes the car list.
 */
package com.pelvonor.chat.modules.me.store;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.model.MyCar;
import com.pelvonor.chat.modules.chatroom.helper.WebpHelper;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.MusicManager;
import com.pelvonor.chat.modules.me.fragment.MyCarFragment;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.lang.ref.WeakReference;

import javax.annotation.Nullable;

public class MyCarActivity extends BaseActivity implements View.OnClickListener{

    private MyCarFragment mMyCarFragment;                            //车

    private MyCar.LimoBean mLimoBean;
    /**
     * True from setAnimation until the preview finishes, fails or is dismissed; onBackPressed
     * reads it to choose between cancelling the preview and closing the screen.
     */
    private boolean mIsPreviewing;
    private LkHandler mHandler;
    /**
     * Message code for the delayed hide of the preview; it only has to be distinct within
     * LkHandler, so sharing the value 101 with REQUEST_CODE_STORE causes no clash.
     */
    private final int WHAT_REMOVE_ANIMATION = 101;
    private SimpleDraweeView mPreviewAnimation;
    private ImageView mPreviewLoading;
    private RelativeLayout mLoadingLayout;
    private RelativeLayout mPreviewLayout;
    private Animatable mAnimatable;
    private final int REQUEST_CODE_STORE = 101;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_car);
        hideStatusBar();
        View floatTop = findViewById(R.id.floatTop);
        // On API 19 and up, pushes the top bar down by the status bar height so it is not drawn
        // under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 19
            LinearLayout.LayoutParams floatTopLayoutParams = (LinearLayout.LayoutParams) floatTop.getLayoutParams();
            floatTopLayoutParams.setMargins(0, ScreenUtil.getStatusBarHeight(this), 0, 0);
            floatTop.setLayoutParams(floatTopLayoutParams);
        }

        findViewById(R.id.backBtn).setOnClickListener(this);
        TextView title = (TextView) findViewById(skin.support.R.id.title);
        title.setText(getResources().getString(R.string.seat_drive_my_car));
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);

        mPreviewAnimation = (SimpleDraweeView) findViewById(R.id.fragment_animation);
        mPreviewLoading = (ImageView) findViewById(R.id.fragment_animation_loading);
        mLoadingLayout = (RelativeLayout) findViewById(R.id.fragment_animation_loading_rl);
        mPreviewLayout = (RelativeLayout) findViewById(R.id.fragment_animation_rl);

        // After a recreation the fragment manager has already restored the fragment into the
        // container, so a second one is not added.
        mMyCarFragment = (MyCarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (mMyCarFragment != null) {
            return;
        }
        mMyCarFragment = new MyCarFragment();
        // commitAllowingStateLoss lets the add go through even when the activity state was already
        // saved, instead of throwing.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,mMyCarFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatusBarStyle(R.color.white, true, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
        }
    }

    /**
     * Public entry point for a car preview; a null bean, or a bean without an Android animation
     * URL, leaves the screen unchanged. The handler is created here, before mIsPreviewing turns
     * true, so it exists whenever onBackPressed takes the preview branch.
     */
    public void setAnimation(MyCar.LimoBean limoBean) {
        if (limoBean == null)
            return;
        if (null == limoBean.getAnimation_android())
            return;
        if (mHandler == null)
            mHandler = new LkHandler(MyCarActivity.this);
        mLimoBean = limoBean;
        mIsPreviewing = true;
        startLoadAnimation();

        WebpHelper.getInstance().downLoadWebp(limoBean.getAnimation_android(), new WebpHelper.OnDownLoadWebpListener() {
            @Override
            public void downloadSuccess(final String path) {
                // mLimoBean is cleared when back cancels the preview, so a download that finishes
                // afterwards does nothing.
                if (mLimoBean == null || mLimoBean.getAnimation_android() == null)
                    return;

                // The file path must contain the MD5 of the current bean's URL; if another car was
                // picked meanwhile, the earlier download does not match and is dropped. When no
                // hash is produced the check is skipped.
                String md5_code = OtherUtils.md5_code(mLimoBean.getAnimation_android());
                if (md5_code != null && !path.contains(md5_code)) {
                    return;
                }

                mPreviewLayout.setVisibility(View.VISIBLE);
                Uri uri = Uri.parse("file://" + path);

                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).build();

                // The view's current controller is handed to the builder so it can be reused
                // rather than a new one built from nothing.
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request)
                        .setControllerListener(new BaseControllerListener<ImageInfo>()
                        {
                            @Override
                            public void onFinalImageSet(String id , @Nullable ImageInfo imageInfo , @Nullable Animatable animatable)
                            {
                                // A null Animatable means the file decoded as a still image, which
                                // is handled like a failure: the preview is hidden and the spinner
                                // stopped.
                                if (animatable == null){
                                    mAnimatable = null;
                                    mIsPreviewing = false;
                                    mPreviewLayout.setVisibility(View.INVISIBLE);
                                    stopLoadAnimation();
                                }else {
                                    mLoadingLayout.setVisibility(View.GONE);
                                    animatable.start();
                                    mIsPreviewing = true;
                                    mAnimatable = animatable;
                                    // Sound and play time come from the bean passed to this call,
                                    // captured by the callback, not from mLimoBean.
                                    if (limoBean.getSound() != null && !limoBean.getSound().isEmpty()) {
                                        MusicManager.getInstance().StartMusic(ApiUtils.getAssetHost() + limoBean.getSound(), 0);
                                    }
                                    // The delay is in milliseconds: with an animation time of 3000
                                    // the handler hides the preview three seconds after playback
                                    // starts.
                                    mHandler.sendEmptyMessageDelayed(WHAT_REMOVE_ANIMATION, limoBean.getAnimation_android_time()); //播放完后清空动画
                                }
                            }
                            public void onFailure(String id, Throwable throwable){
                                super.onFailure(id,throwable);
                                mAnimatable = null;
                                mIsPreviewing = false;
                                mPreviewLayout.setVisibility(View.INVISIBLE);
                                stopLoadAnimation();
                            }
                        }).setOldController(mPreviewAnimation.getController()).build();
                mPreviewAnimation.setController(controller);
            }

            @Override
            public void fail() {
                mAnimatable = null;
                mIsPreviewing = false;
                mPreviewLayout.setVisibility(View.INVISIBLE);
                stopLoadAnimation();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While a preview runs, back stops the animation and its sound, clears the bean so pending
        // download callbacks return early, and drops the queued hide message; the activity stays
        // open.
        if (mIsPreviewing) {
            stopAnimationView();
            // Must run before mLimoBean is cleared, since it reads the sound path from that bean.
            stopSound();
            mLimoBean = null;
            mHandler.removeMessages(WHAT_REMOVE_ANIMATION);
        } else {
            super.onBackPressed();
        }
    }

    private void stopAnimationView() {
        if (mAnimatable != null) {
            mAnimatable.stop();
            mAnimatable = null;
        }
        mIsPreviewing = false;
        mPreviewLayout.setVisibility(View.GONE);
    }

    private void stopSound(){
        if (mLimoBean != null && mLimoBean.getSound() != null && !mLimoBean.getSound().isEmpty()) {
            MusicManager.getInstance().StopMusic(ApiUtils.getAssetHost() + mLimoBean.getSound());
        }
    }
    private void startLoadAnimation(){
        mLoadingLayout.setVisibility(View.VISIBLE);
        // The spinner drawable is set afresh on each start; stopLoadAnimation casts the same
        // drawable, so loading_anim has to be an AnimationDrawable.
        mPreviewLoading.setImageDrawable(getResources().getDrawable(R.drawable.loading_anim));

        AnimationDrawable animationDrawable = (AnimationDrawable) mPreviewLoading.getDrawable();
        animationDrawable.start();
    }
    private void stopLoadAnimation(){
        mLoadingLayout.setVisibility(View.GONE);
        AnimationDrawable animationDrawable = (AnimationDrawable) mPreviewLoading.getDrawable();
        animationDrawable.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the current car's sound by its URL, then everything else the music manager is
        // still playing.
        stopSound();
        MusicManager.getInstance().stopAll();
    }
    /**
     * Delivers the delayed hide message; it holds the activity weakly and ignores the message once
     * that activity is no longer available.
     */
    private class LkHandler extends Handler {
        WeakReference<MyCarActivity> myCarActivity;

        LkHandler(MyCarActivity activity) {
            myCarActivity = new WeakReference<MyCarActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final MyCarActivity activity = actiity();

            if (activity == null) {
                return;
            }
            int what = msg.what;
            switch (what) {
                case WHAT_REMOVE_ANIMATION:
                    stopAnimationView();
                    break;
            }
        }

        public MyCarActivity actiity() {
            return myCarActivity.get();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes the car list whenever a launch with this request code returns, whatever its
        // result code; the isAdded check keeps the call away from a fragment that is not attached.
        if(requestCode == REQUEST_CODE_STORE){
            if (mMyCarFragment != null && mMyCarFragment.isAdded()){
                mMyCarFragment.onRefresh();
            }
        }
    }
}
