/*
 * Plays a room "motion" as an animated image loaded through Fresco, then hides itself and notifies
 * an optional finish listener. setMotion parses the content into a RoomMotionEntity. If the entity
 * has no text, it plays the image once for the entity's length in milliseconds. Otherwise ids 2, 3
 * and 4 go to setImageURI2, which plays the animation, then shows a still result picture for 2000
 * ms. At the same moment the result appears, it posts a refreshVoiceMessage through the room's
 * MsgHelper. Timers that end or hide the view run on handler, while the refresh runs on
 * handlerMsg, so reset(true) can stop the view timers but still let a pending refresh go out.
 * isStart makes sure each load schedules its timers only once.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomMotionEntity;
import com.pelvonor.chat.modules.room.Helper.MsgHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

public class VoiceRoomMotionView extends RelativeLayout {
    private static final String TAG = "VoiceRoomMotionView";

    public interface OnAnimationFinishListener{
        void onFinish();
    }

    private SimpleDraweeView sdv_motion_webp;
    private Context context;
    private Activity activity;
    /**
     * Carries the delayed runnables that stop the animation, show or clear the result and hide the
     * view. reset always clears it.
     */
    private Handler handler = new Handler();
    /**
     * Carries only the delayed refreshVoiceMessage call. reset clears it only when isEnd is false.
     */
    private Handler handlerMsg = new Handler();
    private OnAnimationFinishListener mListener;
    /**
     * Set on the first onFinalImageSet of a load, so a later call before cleanup does not post a
     * second timer. It is cleared when cleanup finishes or the load fails.
     */
    private boolean isStart = false;


    public VoiceRoomMotionView(Context context) {
        super(context);
        init(context);
    }

    public VoiceRoomMotionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoiceRoomMotionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.activity = OtherUtils.scanForActivity(context);
        LayoutInflater.from(context).inflate(R.layout.voice_room_motion_view_layout, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The image view is looked up here. Each method that uses it checks for null first, so
        // calls made while it is unset do nothing.
        setupMotionView();
    }

    private void setupMotionView() {
        sdv_motion_webp = findViewById(R.id.sdv_motion_webp);
    }

    public void setMotion(final String type, final String roomId, final String content) {
        setMotion(type, roomId, content, null);
    }

    public void setMotion(final String type, final String roomId, final String content, OnAnimationFinishListener listener) {
        mListener = listener;
        // Cleared so the coming load's onFinalImageSet will schedule its own cleanup even if an
        // earlier motion never finished.
        isStart = false;
        // The room kind is passed into the entity parse as AUDIO for a voice room and VIDEO
        // otherwise.
        CommonChatEntity.UIType fromWhere = RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO;
        RoomMotionEntity roomMotionEntity = new RoomMotionEntity(fromWhere, roomId, content);
        String id = roomMotionEntity.getId();
        String gif = roomMotionEntity.getPic();
        gif = OtherUtils.getFileUrl(gif);
        String length = roomMotionEntity.getLength();
        // With empty text the motion just plays for its length. With text, the id picks the
        // branch: ids 2, 3 and 4 all go to setImageURI2 with the same arguments, and 5 goes to
        // setImageURI3. Any other id with text shows nothing.
        if (roomMotionEntity.getText().isEmpty()) {
            setImageURI(gif, length);
        } else {
            if ("5".equalsIgnoreCase(id)) {
                setImageURI3(type, content);
            } else if ("4".equalsIgnoreCase(id)) {
                setImageURI2(type, roomId, content);
            } else if ("3".equalsIgnoreCase(id)) {
                setImageURI2(type, roomId, content);
            } else if ("2".equalsIgnoreCase(id)) {
                setImageURI2(type, roomId, content);
            }
        }
    }

    public void setImageURI(final String uri, final String length) {
        // Clears the previous drawable, background and hierarchy first, so nothing from an earlier
        // motion stays on screen while the new image loads.
        if (sdv_motion_webp != null) {
            sdv_motion_webp.setImageDrawable(null);
            sdv_motion_webp.setBackground(null);
            sdv_motion_webp.getHierarchy().setBackgroundImage(this.context.getResources().getDrawable(R.color.transparent));
            sdv_motion_webp.getHierarchy().reset();
            sdv_motion_webp.setVisibility(View.VISIBLE);
            ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable final Animatable animatable) {
                    // animatable is null for a still image, so only an animated result is started.
                    if (animatable != null) {
                        animatable.start();
                    }
                    if (isStart) return;
                    isStart = true;
                    // Drops any cleanup left from an earlier motion, so it cannot hide this one
                    // early.
                    handler.removeCallbacksAndMessages(null);
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (animatable != null && animatable.isRunning()) {
                                animatable.stop();
                            }
                            if (mListener != null) {
                                mListener.onFinish();
                            }
                            sdv_motion_webp.getHierarchy().setBackgroundImage(VoiceRoomMotionView.this.context.getResources().getDrawable(R.color.transparent));
                            sdv_motion_webp.getHierarchy().reset();
                            sdv_motion_webp.setVisibility(View.GONE);
                            isStart = false;
                        }
                    };
                    // length must parse as a long number of milliseconds. For "3000", the
                    // animation stops and the view hides 3 seconds after the image is set; text
                    // that is not a number throws NumberFormatException here, inside the callback.
                    handler.postDelayed(runnable, Long.valueOf(length));
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    isStart = false;
                    sdv_motion_webp.setVisibility(View.GONE);
                    if (mListener != null) {
                        mListener.onFinish();
                    }
                }
            };

            DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(controllerListener)
                    .setUri(Uri.parse(uri))
                    .setOldController(sdv_motion_webp.getController())
                    .build();
            sdv_motion_webp.setController(draweeController);
        }
    }

    /**
     * setMotion passes its roomId as room_id. The same values go back out in
     * refreshVoiceMessage.
     */
    public void setImageURI2(String type, final String room_id, String data) {
        // The try covers only entity parsing and controller setup; on an exception the trace is
        // printed and nothing is shown. The listener callbacks run later, outside this try.
        try {
            CommonChatEntity.UIType fromWhere = RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO;
            final RoomMotionEntity roomMotionEntity = new RoomMotionEntity(fromWhere, room_id, data);
            if (sdv_motion_webp != null) {
                sdv_motion_webp.setImageDrawable(null);
                sdv_motion_webp.setBackground(null);
                sdv_motion_webp.setVisibility(View.VISIBLE);
                ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable final Animatable animatable) {
                        if (animatable != null) {
                            animatable.start();
                        }
                        if (isStart) return;
                        isStart = true;
                        handler.removeCallbacksAndMessages(null);
                        // The refresh fires after the entity's length in milliseconds, the same
                        // moment the result picture replaces the animation. It is skipped if there
                        // is no MsgHelper at that time.
                        handlerMsg.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getMsgHelper() != null)
                                    getMsgHelper().refreshVoiceMessage(type, room_id, data);
                            }
                        }, Long.valueOf(roomMotionEntity.getLength()));
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (animatable != null && animatable.isRunning()) {
                                    animatable.stop();
                                }
                                // show the result image of the dice, finger guessing or ernie motion
                                int res = R.color.transparent;
                                // The result is the first element of the entity's list: dice
                                // accepts 1–6, finger guessing 1–3 and ernie 0–9. Any other value,
                                // or another id, leaves a transparent image.
                                if ("2".equalsIgnoreCase(roomMotionEntity.getId())) {
                                    res = getDiceRes(roomMotionEntity.getArrayList().get(0));
                                } else if ("3".equalsIgnoreCase(roomMotionEntity.getId())) {
                                    res = getFingerGuessingRes(roomMotionEntity.getArrayList().get(0));
                                } else if ("4".equalsIgnoreCase(roomMotionEntity.getId())) {
                                    // Ernie alone puts a background under its result digit.
                                    sdv_motion_webp.setBackground(VoiceRoomMotionView.this.context.getResources().getDrawable(R.drawable.ernie_empty));
                                    res = getErnieRes(roomMotionEntity.getArrayList().get(0));
                                }
                                sdv_motion_webp.setImageDrawable(VoiceRoomMotionView.this.context.getResources().getDrawable(res));
                                handler.removeCallbacksAndMessages(null);
                                // Example with length "3000": the animation runs for 3000 ms, then
                                // the result shows for 2000 ms, so onFinish comes about 5000 ms
                                // after the image is set.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        sdv_motion_webp.setImageDrawable(null);
                                        sdv_motion_webp.setBackground(null);
                                        sdv_motion_webp.setVisibility(View.GONE);
                                        if (mListener != null) {
                                            mListener.onFinish();
                                        }
                                        isStart = false;
                                    }
                                }, 2000);
                            }
                        };
                        handler.postDelayed(runnable, Long.valueOf(roomMotionEntity.getLength()));
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        sdv_motion_webp.setVisibility(View.GONE);
                        isStart = false;
                        if (mListener != null) {
                            mListener.onFinish();
                        }
                    }
                };

                DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                        .setControllerListener(controllerListener)
                        .setUri(Uri.parse(OtherUtils.getFileUrl(roomMotionEntity.getPic())))
                        .setOldController(sdv_motion_webp.getController())
                        .build();
                sdv_motion_webp.setController(draweeController);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a die face from 1 to 6 to its picture; any other number gives transparent.
     */
    private int getDiceRes(int num) {
        int res = R.color.transparent;
        switch (num) {
            case 1:
                res = R.drawable.touzi_1;
                break;
            case 2:
                res = R.drawable.touzi_2;
                break;
            case 3:
                res = R.drawable.touzi_3;
                break;
            case 4:
                res = R.drawable.touzi_4;
                break;
            case 5:
                res = R.drawable.touzi_5;
                break;
            case 6:
                res = R.drawable.touzi_6;
                break;
        }
        return res;
    }

    /**
     * Maps a digit from 0 to 9 to its picture; any other number gives transparent.
     */
    private int getErnieRes(int num) {
        int res = R.color.transparent;
        switch (num) {
            case 0:
                res = R.drawable.ernie_0;
                break;
            case 1:
                res = R.drawable.ernie_1;
                break;
            case 2:
                res = R.drawable.ernie_2;
                break;
            case 3:
                res = R.drawable.ernie_3;
                break;
            case 4:
                res = R.drawable.ernie_4;
                break;
            case 5:
                res = R.drawable.ernie_5;
                break;
            case 6:
                res = R.drawable.ernie_6;
                break;
            case 7:
                res = R.drawable.ernie_7;
                break;
            case 8:
                res = R.drawable.ernie_8;
                break;
            case 9:
                res = R.drawable.ernie_9;
                break;
        }
        return res;
    }

    /**
     * Maps choices 1, 2 and 3 to their pictures; any other number gives transparent.
     */
    private int getFingerGuessingRes(int num) {
        int res = R.color.transparent;
        switch (num) {
            case 1:
                res = R.drawable.caiquan_jiandao;
                break;
            case 2:
                res = R.drawable.caiquan_shitou;
                break;
            case 3:
                res = R.drawable.caiquan_bu;
                break;
        }
        return res;
    }

    public void setImageURI3(final String type, String content) {
    }

    /**
     * Hides the view without calling onFinish and without clearing isStart; the next setMotion
     * clears isStart. With isEnd true, a pending refreshVoiceMessage is still delivered.
     */
    public void reset(boolean isEnd) {
        handler.removeCallbacksAndMessages(null);
        if (!isEnd) {
            handlerMsg.removeCallbacksAndMessages(null);
        }
        if (sdv_motion_webp != null) {
            sdv_motion_webp.getHierarchy().setBackgroundImage(this.context.getResources().getDrawable(R.color.transparent));
            sdv_motion_webp.getHierarchy().reset();
            sdv_motion_webp.setVisibility(View.GONE);
        }
    }

    private MsgHelper getMsgHelper() {
        // Returns null when the room controller has no base room helper, and callers skip the
        // refresh in that case.
        if (RoomController.getInstance().getBaseRoomHelper() != null) {
            return RoomController.getInstance().getBaseRoomHelper().getMsgHelper();
        }
        return null;
    }
}
