/*
 * Plays queued vehicle entrance effects one at a time. addDriveCarView appends to carLinkedList
 * and starts playback only when mIsCarIn is false. playDriveCarView takes the head, downloads its
 * animated WebP through WebpHelper, shows it in mRoomDriveCar with Fresco, and adds a banner view
 * while it runs. Each outcome in the callbacks (animation finished, no animatable image, image
 * failure, download failure) ends by sending WHAT_CHECK_ROOM_IN to MyHandler, which clears the
 * flag, removes the banners and plays the next car. That message is the only place mIsCarIn is
 * cleared, so a new path that skips it would stop the queue.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvonor.chat.model.RoomDriveCar;
import com.pelvonor.chat.modules.chatroom.helper.WebpHelper;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.MusicManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.LinkedList;

import javax.annotation.Nullable;

public class RoomDriveCarView extends CustomBaseViewRelative {

    /**
     * Created with the view, so it posts to the looper of the thread that constructs it.
     */
    private MyHandler handler = new MyHandler();

    private LinkedList<RoomDriveCar> carLinkedList = new LinkedList<>();
    /**
     * True from the moment a car is polled until MyHandler handles WHAT_CHECK_ROOM_IN. While it is
     * true, new cars are only queued.
     */
    private boolean mIsCarIn = false;

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs TIME_CHECK_ROOM_IN ms after a car ends. Banners are removed here rather than
            // when the car animation stops, so each banner outlives its car by that delay.
            if (msg.what == WHAT_CHECK_ROOM_IN) {
                mIsCarIn = false;
                mRoomUserCarInView.removeAllViews();//清除满屏动画
                playDriveCarView();
            }
        }
    }

    private SimpleDraweeView mRoomDriveCar;//移动效果
    private RelativeLayout mRoomUserCarInView;//移动座驾结束后的效果

    private final int WHAT_CHECK_ROOM_IN = 101;
    private final int TIME_CHECK_ROOM_IN = 1000;

    public RoomDriveCarView(Context context) {
        super(context);
    }

    public RoomDriveCarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        mRoomDriveCar = (SimpleDraweeView) findViewById(R.id.room_drive_car);
        mRoomUserCarInView = (RelativeLayout) findViewById(R.id.room_drive_in);
    }

    public void addDriveCarView(RoomDriveCar news) {
        // Entries without an Android animation or without a sound time are dropped before queuing,
        // so they never hold the queue.
        if (news == null || news.getAnimation_android() == null || news.getAnimation_android().isEmpty() || news.getSound_time() == null) {
            return;
        }
        carLinkedList.add(news);
        if (!mIsCarIn) {
            playDriveCarView();
        }
    }

    private void playDriveCarView() {
        // An empty queue leaves mIsCarIn as MyHandler set it (false), so playback goes idle until
        // the next add.
        if (carLinkedList == null || carLinkedList.size() == 0) {
            return;
        }
        final RoomDriveCar roomdrivecar = carLinkedList.poll();
        mIsCarIn = true;
        WebpHelper.getInstance().downLoadWebp(roomdrivecar.getAnimation_android(), new WebpHelper.OnDownLoadWebpListener() {
            @Override
            public void downloadSuccess(String path) {

                mRoomDriveCar.setVisibility(View.VISIBLE);
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + path)).build();
                //驾到动画
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .setControllerListener(new BaseControllerListener<ImageInfo>() {
                            // anim is non-null only for animated images. A static image takes the
                            // else branch and is skipped after the one-second gap.
                            @Override
                            public void onFinalImageSet(String id, @Nullable final ImageInfo imageInfo, @Nullable Animatable anim) {
                                if (anim != null) {
                                    setComeInEffect(roomdrivecar);//满屏动画播放
                                    anim.start();
                                    if (roomdrivecar.getSound() != null && !roomdrivecar.getSound().isEmpty())
                                        MusicManager.getInstance().StartMusic(ApiUtils.getAssetHost() + roomdrivecar.getSound(), 0);
                                    // This local Handler shadows the field, which is why the queue
                                    // message is sent through RoomDriveCarView.this.handler. With
                                    // an animation time of 3000, the car stops 3000 ms after the
                                    // image is set and the next car is checked at 4000 ms.
                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            anim.stop();
                                            mRoomDriveCar.setVisibility(View.GONE);
                                            RoomDriveCarView.this.handler.sendEmptyMessageDelayed(WHAT_CHECK_ROOM_IN, TIME_CHECK_ROOM_IN);
                                        }
                                    }, roomdrivecar.getAnimation_android_time());
                                } else {
                                    mRoomDriveCar.setVisibility(View.GONE);
                                    RoomDriveCarView.this.handler.sendEmptyMessageDelayed(WHAT_CHECK_ROOM_IN, TIME_CHECK_ROOM_IN);
                                }
                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                super.onFailure(id, throwable);
                                mRoomDriveCar.setVisibility(View.GONE);
                                RoomDriveCarView.this.handler.sendEmptyMessageDelayed(WHAT_CHECK_ROOM_IN, TIME_CHECK_ROOM_IN);
                            }
                        }).setOldController(mRoomDriveCar.getController()).build();
                mRoomDriveCar.setController(controller);
            }

            @Override
            public void fail() {
                mRoomDriveCar.setVisibility(View.GONE);
                // No shadowing here, so handler is the field. A failed download still waits the
                // same second before moving on.
                handler.sendEmptyMessageDelayed(WHAT_CHECK_ROOM_IN, TIME_CHECK_ROOM_IN);
            }
        });
    }

    //进房效果
    private void setComeInEffect(RoomDriveCar roomDriveCar) {
        // Each banner is a new view, 81 dp tall and full width. Index 0 places it first in drawing
        // order, beneath any earlier banners still present.
        RoomUserCarInView roomInView = new RoomUserCarInView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, OtherUtils.dpToPx(81));
        mRoomUserCarInView.addView(roomInView, 0, params);
        roomInView.show(roomDriveCar);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_drive_car_view;
    }
}
