/*
 * Shows luxury gift effects one at a time. A gift without an effect picture shows its static image
 * for 4 s; otherwise an animated webp is downloaded and played with its sound for the gift's
 * effect length. Each effect ends with a 600 ms fade. When the fade ends, a performance dialog may
 * open for the receiver, state is reset, and the next queued gift plays. giftModel, giftModelList
 * and retriedWebpUrl are shared by showGift, hide, showWebp and reset, and mHandler carries the
 * end-of-effect timers.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.chatroom.helper.WebpHelper;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.GiftEffectMusicManager;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.widget.dialog.RoomPerformanceDialog;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;

import java.util.LinkedList;

public class RoomLuxuryGiftView extends CustomBaseViewRelative {

    /**
     * Created once in initView and reused for every gift whose receiver is the current user.
     */
    private RoomPerformanceDialog roomPerformanceDialog;

    private SimpleDraweeView mLuxuryWebp;
    private GiftEffectMusicManager musicManager;

    private AnimationSet anim_hide = null;
    private Handler mHandler;
    private GiftModel giftModel;
    /**
     * First-in, first-out queue: showGift appends with add, and the fade-end handler takes the
     * head with poll.
     */
    private LinkedList<GiftModel> giftModelList = new LinkedList<>();
    /**
     * The effect URL that has already had its one reload after a failed image load; reset clears
     * it, so each new gift gets its own retry.
     */
    private String retriedWebpUrl;


    public RoomLuxuryGiftView(Context context) {
        super(context);
    }

    public RoomLuxuryGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        musicManager = GiftEffectMusicManager.getInstance();
        mHandler = new Handler();
        mLuxuryWebp = (SimpleDraweeView) findViewById(R.id.luxury_webp);
        roomPerformanceDialog = new RoomPerformanceDialog(getContext());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_luxury_gift_view;
    }

    public void showGift(GiftModel giftModel, boolean isSelf) {
        // A null gift is ignored and leaves any running effect untouched.
        if(giftModel == null){
            return;
        }

        // While a self-sent gift is playing, another gift from the same sender is queued. Any
        // other gift clears the queue through reset() and plays at once.
        if (getVisibility() == VISIBLE) {
            if (isSelf && giftModel.getFrom_uid() == this.giftModel.getFrom_uid()) {
                Log.e("NUM", "giftModelList" + giftModelList.size());
                giftModelList.add(giftModel);
                return;
            }
            // reset stops the music, cancels pending timers, empties the queue and sets the view
            // GONE, just before the new gift makes it VISIBLE again.
            reset();
        }
        setVisibility(VISIBLE);
        this.giftModel = giftModel;
        // An empty effect picture means a static gift image; otherwise the webp path gets the
        // effect audio URL and the effect length, which postDelayed treats as milliseconds.
        if(TextUtils.isEmpty(giftModel.getEffect_pic())){
            mLuxuryWebp.setImageURI(OtherUtils.getFileUrl(giftModel.getGift_img()));
            showImage();
            return;
        }
        showWebp(OtherUtils.getFileUrl(giftModel.getEffect_pic()), OtherUtils.getFileDomainUrl(giftModel.getEffect_audio()), giftModel.getEffect_length());
    }

    /**
     * 显示纯图片
     */
    private void showImage() {
        //播放完成调用移除方法
        mHandler.postDelayed(this::hide, 4000);
    }

    /**
     * The fade set is built once and reused; its listener sits on the inner alpha animation, and
     * the fade applies to the whole view.
     */
    private void hide() {
        if (anim_hide == null) {
            anim_hide = new AnimationSet(true);
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The dialog must read giftModel before reset below sets it to null.
                    showPerformanceDialog(giftModel);
                    // reset() clears the queue, so keep the pending gifts across it
                    LinkedList<GiftModel> pending = new LinkedList<>(giftModelList);
                    reset();
                    giftModelList.addAll(pending);
                    // Because reset left the view GONE, showGift plays the polled gift at once
                    // instead of queuing it: with a queue of [B, C], B plays and C stays queued.
                    if (giftModelList != null && giftModelList.size() > 0) {
                        GiftModel giftModel = giftModelList.poll();
                        showGift(giftModel, true);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // A 600 ms fade, after which the end listener moves on to the next gift.
            animation.setDuration(600);
            anim_hide.addAnimation(animation);
        }

        startAnimation(anim_hide);
    }

    /**
     * 显示webp动画
     */
    private void showWebp(String icon_url, String music_url, long time) {

        if (mLuxuryWebp != null) {
            //清除动画
            mLuxuryWebp.setImageDrawable(null);
            //加载动画
            WebpHelper.getInstance().downLoadWebp(icon_url, new WebpHelper.OnDownLoadWebpListener() {
                @Override
                public void downloadSuccess(String path) {
                    ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(
                            Uri.parse("file://" + path))
                            .build();
                    BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, @Nullable final ImageInfo imageInfo, @Nullable final Animatable anim) {
                            if (musicManager != null) {
                                // The effect sound starts when the image is set, at the same
                                // moment as the animation.
                                musicManager.StartMusic(music_url, 0);
                            }
                            if (anim != null) {
                                anim.start();
                            }
                            // The stop-and-hide timer is posted even when the image is not
                            // animatable, so hide still runs after the effect length.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (anim != null) {
                                        anim.stop();
                                    }
                                    hide();
                                }
                            }, time);
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            // A load failure retries from the download step once, only when the cached
                            // file could be deleted; otherwise the effect is skipped and hidden.
                            if (!icon_url.equals(retriedWebpUrl) && OtherUtils.deleteFile(path)) {
                                // The URL is recorded before the retry, so a second failure for
                                // the same URL falls to hide instead of looping.
                                retriedWebpUrl = icon_url;
                                showWebp(icon_url, music_url, time);
                            } else {
                                hide();
                            }
                        }
                    };
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setControllerListener(controllerListener)
                            .setImageRequest(imageRequest)
                            .setOldController(mLuxuryWebp.getController())
                            .build();
                    mLuxuryWebp.setController(controller);
                }

                @Override
                public void fail() {
                    // A failed download goes straight to the fade, which then moves on to any
                    // queued gift.
                    hide();
                }
            });
        }
    }

    /**
     * Called on every fade end, on detach, and when a different gift replaces the current one; it
     * also discards queued gifts.
     */
    public void reset(){
        giftModel = null;
        retriedWebpUrl = null;
        if(musicManager != null){
            musicManager.stop();
        }
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
        giftModelList.clear();
        // Leaving the view GONE is what makes the next showGift call start its gift at once
        // instead of queuing it.
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        reset();
    }

    public void showPerformanceDialog(GiftModel data) {
        // The dialog opens only when a room manager exists, the gift is non-null, its receiver is
        // the current user and the skill content is not empty.
        if (RoomController.getInstance().getRoomManager() != null && data != null&&data.getTo_uid()== PreferenceManager.getInstance().getUserId()) {
            if (!TextUtils.isEmpty(data.getSkill_content())) {
                roomPerformanceDialog.setContent(data.getFrom_avatar(), data.getUser_live_level(), data.getNoble_level(), data.getFrom_nickname(), data.getSkill_content());
                roomPerformanceDialog.upDate(data.getSkill_content());
                roomPerformanceDialog.show();
            }
        }
    }

}
