/*
 * Connects an Android activity's camera preview to the beauty rendering engine and passes
 * beauty-panel callbacks on to it. Callers first call one of the initData overloads, which binds
 * the activity and display view and registers a camera listener. When the camera opens, that
 * listener starts the engine preview with a render callback that drives the file recorder.
 * onResume, onPause and onDestroy pass lifecycle events to the engine and camera. There are two
 * optional outputs, and each registers an encode surface with the engine: an ImageReader whose
 * frames are converted to I420 on its own HandlerThread, and a WTMediaRecorder that writes a video
 * file; stopping each output unregisters its surface.
 */
package com.brivivo.demo.wutasdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torvalia.wtbeautylibrary.WTBeautyApiManager;
import com.torvalia.wtbeautylibrary.callback.BeautyCallback;
import com.torvalia.wtbeautylibrary.camera.WTCameraController;
import com.torvalia.wtbeautylibrary.camera.WTCameraListener;
import com.torvalia.wtbeautylibrary.media.record.WTMediaRecorder;
import com.torvalia.wtbeautylibrary.media.record.WTMediaRecorderListener;
import com.brivivo.wutasdk.FaceType;
import com.brivivo.wutasdk.RenderCallback;
import com.brivivo.wutasdk.util.Size;
import com.brivivo.wutasdk.view.WTTextureView;
import com.pelvonor.chat.modules.chatroom.fragment.BeautyDialogFragment;
import com.pelvonor.chat.modules.chatroom.module.VideoEffectHelper;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.BeautyCaptureVideoActivity;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class WTBeauty implements BeautyCallback {
    public static final String TAG = "WTBeauty";

    /**
     * Face parameters keyed by FaceType. The first initData overload fills this map with the
     * engine's defaults and hands it to the dialog fragment.
     */
    private final Map<FaceType, Integer> mFaceValues = new HashMap<>();

    private Activity activity;
    private WTTextureView mWTTextureView;

    private BeautyDialogFragment mBeautyDialogFragment;

    /**
     * display reads this flag and success to decide whether to post a log message on the UI
     * thread; stopRecordOne sets both back to their initial values.
     */
    private boolean onComplete = false;
    private int success = -1;


    /**
     * Full setup. For a BeautyCaptureVideoActivity it also takes that activity's dialog fragment
     * and texture view, then starts the engine and loads the default face values. Any locally
     * saved values are applied on top of those defaults.
     */
    public void initData(Activity mActivity){
        activity = mActivity;
        if (activity instanceof BeautyCaptureVideoActivity){
            mBeautyDialogFragment = (BeautyDialogFragment)((BeautyCaptureVideoActivity) activity).getBeautyDialogFragment();
            mWTTextureView = activity.getWindow().findViewById(R.id.wt_texture_view);
            mWTTextureView.setVisibility(View.VISIBLE);
            // The height becomes screen width * 4 / 3, so a 1080 px wide screen gives a 1440 px
            // tall view.
            splitDisplayView(mWTTextureView, 4, 3);
        }
        WTBeautyApiManager.setDebug(true);
        WTBeautyApiManager.start(activity);

        // The reset happens before the defaults are read, so the engine starts from its default
        // face arguments before any saved values are applied.
        WTBeautyApiManager.resetFaceValues();
        WTBeautyApiManager.getFaceArgDefaultValues(mFaceValues);
        if (mBeautyDialogFragment != null){
            WTBeautyApiManager.getFaceArgDefaultValues(mBeautyDialogFragment.getFaceValues());
            mBeautyDialogFragment.setFaceValues(mFaceValues);
            // Saved values are pushed to the engine after the defaults, so any saved entry
            // overrides the default for the same FaceType; a null map leaves the defaults in
            // place.
            Map<FaceType, Integer> faceValues = mBeautyDialogFragment.getFaceValuesFromLocal();
            if (faceValues != null) {
                for (Map.Entry<FaceType, Integer> entry : faceValues.entrySet()) {
                    WTBeautyApiManager.setFaceArg(entry.getKey(), entry.getValue());
                }
            }
        }

        WTBeautyApiManager.setBackgroundColor(0.5f, 0.0f, 0.0f, 1.0f);
        // Only this listener starts the engine preview, so without it an opened camera would not
        // be rendered through the engine.
        WTCameraController.getInstance().setCameraListener(mCameraListener);

    }

    /**
     * Lighter setup for a caller that supplies its own texture view. Unlike the other overload, it
     * does not call WTBeautyApiManager.start, reset or load face values, or resize the view.
     */
    public void initData(Activity mActivity, WTTextureView texture){
        activity = mActivity;
        mWTTextureView = texture;
        WTBeautyApiManager.setDebug(true);

        WTBeautyApiManager.setBackgroundColor(0.5f, 0.0f, 0.0f, 1.0f);
        WTCameraController.getInstance().setCameraListener(mCameraListener);
    }

    /**
     * Shared by both initData overloads through WTCameraController's single instance.
     */
    private WTCameraListener mCameraListener = new WTCameraListener() {
        @Override
        public void onCameraOpened(Camera camera, int previewRotation) {
            if (mWTTextureView != null) {
                // The resize is posted through runOnUiThread so that layout params are changed on
                // the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A 16:9 split sets height = width * 16 / 9, so a 1080 px wide screen
                        // gives a 1920 px tall view.
                        splitDisplayView(mWTTextureView, 16, 9);
                    }
                });
            }
            // When the engine reports a rendered frame, the current wall-clock time is passed to
            // the file recorder's video encoder, but only while a WTMediaRecorder exists.
            WTBeautyApiManager.startPreview(camera, previewRotation, new RenderCallback() {
                @Override
                public void onSurfaceRenderFinished() {
                    if(mMediaRecord != null) {
                        mMediaRecord.notifyVideoEncoder(System.currentTimeMillis());
                    }
                }
            });
        }

        @Override
        public void onCameraOpenFailed(boolean cameraPermissionFalied) {
        }

        @Override
        public void onCameraClosed(boolean cameraPermissionFalied) {
        }
    };

    /**
     * The texture view is rebound to the engine before resuming. Render rate is then 20 fps in the
     * capture activity and 25 fps elsewhere, and the camera is resumed last.
     */
    public void onResume() {
        if(mWTTextureView != null){
            WTBeautyApiManager.updateDisplayView(mWTTextureView);
        }
        WTBeautyApiManager.resume(activity);
        WTBeautyApiManager.setRenderFPS(activity instanceof BeautyCaptureVideoActivity ? 20 : 25);
        WTBeautyApiManager.resumeCamera();
    }

    /**
     * Pauses rendering and closes the camera; onResume undoes both, calling resumeCamera after the
     * engine has resumed.
     */
    public void onPause() {
        WTBeautyApiManager.pause();
        WTBeautyApiManager.closeCamera();
    }

    /**
     * Unregisters any recording surfaces from the engine and stops the reader's HandlerThread.
     */
    public void onDestroy() {
        if(mRecordOneSurface != null) {
            WTBeautyApiManager.unregisterEncodeSurface(mRecordOneSurface);
        }
        if(mMediaRecord != null) {
            WTBeautyApiManager.unregisterEncodeSurface(mRecordTwoSurface);
        }
        if (mThread != null) {
            mThread.quit();
            mThread = null;
        }
    }

    @Override
    public void onBeautyChanged(int value, FaceType faceType) {
        // Panel slider values go straight to the engine without any clamping here.
        WTBeautyApiManager.setFaceArg(faceType, value);
    }

    @Override
    public void onStyleChanged(Map<FaceType, Integer> map) {
        // A style preset is applied one entry at a time, so an empty map changes nothing.
        for (Map.Entry<FaceType, Integer> entry : map.entrySet()) {
            WTBeautyApiManager.setFaceArg(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void onStickerChanged(String stickerPath) {
        VideoEffectHelper.getInstance().setSticker(stickerPath);
    }

    @Override
    public void onStickerChanged(int position, String stickerPath) {
        VideoEffectHelper.getInstance().setSticker(position, stickerPath);
    }

    /*** 镜头切换
     */
    public void switchCamera() {
        WTCameraController.getInstance().switchCamera();
    }

    /**
     * 美颜、滤积切换
     */
    @Override
    public void onFilterChanged(int level, int index) {
        // Index 0 means no filter, and level is ignored in that case.
        if(index == 0)
            WTBeautyApiManager.setImageStyleEnable(false);
        else {
            WTBeautyApiManager.setImageStyle("assets://"+ "filter_res" + "/imagestyle/" + "lut_" + ((index < 10) ? ("0" + index) : index) + ".png");
            WTBeautyApiManager.setImageStyleEnable(true);
            WTBeautyApiManager.setImageStyleAlpha(level);
        }
    }

    /**
     * 按屏幕宽度和比例设置视图高度
     */
    protected void splitDisplayView(View textureView, int scaleWidth, int scaleHeight) {
        // The view's height is derived from the screen width alone: width * scaleWidth /
        // scaleHeight using integer division, so 720 * 4 / 3 gives 960.
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int display_width = metrics.widthPixels;
        int display_height = display_width * scaleWidth / scaleHeight;
        ViewParent viewParent = textureView.getParent();
        // The LayoutParams class must match the parent's layout type. Any parent that is neither a
        // FrameLayout nor a LinearLayout gets RelativeLayout params, and width is always
        // MATCH_PARENT.
        if(viewParent instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    display_height);
            textureView.setLayoutParams(params);
        }else if(viewParent instanceof LinearLayout){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    display_height);
            textureView.setLayoutParams(params);
        }else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    display_height);
            textureView.setLayoutParams(params);
        }
    }

    /**
     * The reader behind the first recording output; the engine renders into its surface once that
     * surface is registered.
     */
    private ImageReader mRecorderOne;
    private Surface mRecordOneSurface;
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void startRecordOne() {
        try {
            // Each start creates a new HandlerThread so image callbacks run off the UI thread;
            // stopRecordOne and onDestroy quit it.
            mThread = new HandlerThread("WTVideoRecorder_" + System.currentTimeMillis());
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
            // Preview height becomes the reader width and preview width the reader height, so a
            // 1280x720 preview gives a 720x1280 RGBA_8888 reader. With maxImages at 1, display
            // must close each image before the next one can be acquired.
            mRecorderOne = ImageReader.newInstance(WTCameraController.getInstance().getmPreviewCameraSize().height, WTCameraController.getInstance().getmPreviewCameraSize().width, PixelFormat.RGBA_8888, 1);
            mRecordOneSurface = mRecorderOne.getSurface();
            mRecorderOne.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener(){
                @Override
                public void onImageAvailable(ImageReader imageReader) {
                    display(imageReader);
                }
            }, mHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The surface is registered with the same swapped size that was used to create the reader.
        WTBeautyApiManager.registerEncodeSurface(mRecordOneSurface, WTCameraController.getInstance().getmPreviewCameraSize().height, WTCameraController.getInstance().getmPreviewCameraSize().width);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void startRecordFile(String path) {
        // Each call creates a new recorder. Its frame size uses the same swapped preview
        // dimensions, and the returned input surface is kept so it can be registered and later
        // unregistered.
        mMediaRecord = new WTMediaRecorder();
        mRecordTwoSurface = mMediaRecord.start(
                new File(path),
                new Size(WTCameraController.getInstance().getmPreviewCameraSize().height, WTCameraController.getInstance().getmPreviewCameraSize().width),
                0,
                new WTMediaRecorderListener() {
            @Override
            public void onRecordStarted(WTMediaRecorder recorder) {
                Log.e("startRecordFile", "onRecordStarted");
            }

            @Override
            public void onRecordFailed(WTMediaRecorder recorder, int errorCode, String errorMessage) {
                Log.e("startRecordFile", "onRecordFailed:" + errorMessage);
            }

            @Override
            public void onRecordFinished(WTMediaRecorder recorder, File file, long startTimeMills, long spentTimeMills) {
                Log.e("startRecordFile", "onRecordFinished times:" + spentTimeMills);
            }
        });
        // After registration the engine renders into the recorder surface, and the render callback
        // in mCameraListener sends the encoder its timestamps.
        WTBeautyApiManager.registerEncodeSurface(mRecordTwoSurface, WTCameraController.getInstance().getmPreviewCameraSize().height, WTCameraController.getInstance().getmPreviewCameraSize().width);
    }

    private WTMediaRecorder mMediaRecord;
    private Surface mRecordTwoSurface;
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void stopRecordOne() {
        try {
            if (mRecorderOne != null) {
                // The surface is unregistered before the reader closes, so the engine is no longer
                // given this surface once it has been released.
                WTBeautyApiManager.unregisterEncodeSurface(mRecordOneSurface);
                mRecorderOne.close();
                onComplete = false;
                success = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mRecordOneSurface = null;
        if (mThread != null) {
            mThread.quit();
            mThread = null;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void stopRecordFile() {
        try {
            if(mMediaRecord != null){
                // The surface is unregistered before stop, for the same reason as in
                // stopRecordOne.
                WTBeautyApiManager.unregisterEncodeSurface(mRecordTwoSurface);
                mMediaRecord.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mRecordTwoSurface = null;
    }

    private HandlerThread mThread;
    private Handler mHandler;
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void display(ImageReader imageReader) {
        try {
            // acquireNextImage returns null when no new image is pending.
            Image image = imageReader.acquireNextImage();
            if(image == null) {return;}
            Image.Plane[] planes = image.getPlanes();
            int width = image.getWidth();
            int height = image.getHeight();
            planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            // An I420 buffer is the full Y plane plus quarter-size U and V planes, so 720x1280
            // needs 720 * 1280 * 3 / 2 = 1,382,400 bytes.
            byte[] bufI420 = new byte[width * height * 3 / 2];
            ByteBuffer yplane = planes[0].getBuffer();
            // RGBA_8888 has a single plane, so only plane 0 is converted. rowStride is passed
            // because a row can be padded beyond width * 4 bytes.
            WTBeautyApiManager.colorToI420(yplane, 3, bufI420, rowStride, image.getWidth(), image.getHeight());
            // Posting the status log only happens when the activity is a MainActivity.
            if(activity instanceof MainActivity) {
                if(success != 0 && !onComplete) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.e("display", "enableExternalCapture success:" + success);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
            if (null != image) {
                // Closing the image frees the reader's single slot so that the next frame can be
                // acquired.
                image.close();
            }
        } catch (Exception e) {
            // Failures are only printed, so one bad frame does not end later image callbacks.
            e.printStackTrace();
        }
    }

}
