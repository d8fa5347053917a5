/*
 * Runs an Android camera on its own handler thread. The public calls resumeCamera, switchCamera
 * and closeCamera only post messages, and handleMessage then opens or closes the camera one
 * request at a time on that thread. An open releases any current camera, opens the one for the
 * requested facing, and retries once after 200 ms if that fails. It then sets white balance,
 * antibanding, preview size and focus before notifying the listener. A face detection callback
 * records the latest non-empty face count, which getFaceCount reads and clears.
 */
package com.torvalia.wtbeautylibrary.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.torvalia.wtbeautylibrary.utils.D;
import com.brivivo.wutasdk.util.Size;

import java.util.List;

public class WTCameraController implements Handler.Callback {

    private static final String TAG = "CameraManager";

    private static final int WHAT_OPEN_CAMERA = 16;

    private static final int WHAT_CLOSE_CAMERA = 18;

    /**
     * Written by the face detection callback and reset by getFaceCount, both under this object's
     * monitor; it also goes back to 0 on each camera open.
     */
    private volatile int faceCount = 0; //检测到的人脸个数

    private enum State {
        OPENED,
        CLOSED,
    }

    /**
     * Becomes OPENED only in onCameraOpened, so after a failed open a close request is ignored.
     */
    private State mCurState = State.CLOSED;
    private Camera mCamera;
    /**
     * 相机准备数据
     */
    private int mCameraId = -1;
    private int mCameraFacing = -1;
    /**
     * Set on each open attempt and passed to onCameraClosed, so the close callback reports the
     * facing of the last camera tried.
     */
    private boolean mCameraIsFacingFront = true;

    // 标记相机是否已经OpenCamera
    private boolean mCameraOpened;
    // 当前预览分辨率
    private Size mPreviewCameraSize;

    private final CallbackBuffers mPreviewBuffers;
    private final CallbackBuffers mPictureBuffers;

    private WTCameraListener mCameraListener;

    /**
     * Every camera open, close and delayed face detection start runs on this handler's thread, so
     * these steps never overlap.
     */
    private final Handler mThreadHandler;
    private final HandlerThread mHandlerThread;

    /**
     * The holder class creates the shared instance on the first call here, but the public
     * constructor still allows separate instances.
     */
    public static WTCameraController getInstance() {
        return WTCameraProviderHolder.sInstance;
    }

    public WTCameraController() {
        mCameraOpened = false;
        mCameraId = mCameraFacing = -1;
        // Stays at this default until a camera opens and a supported size is picked.
        mPreviewCameraSize = new Size(960, 540);

        mPictureBuffers = new CallbackBuffers(1);
        mPreviewBuffers = new CallbackBuffers(10);
        mHandlerThread = new HandlerThread(String.valueOf("Camera_" + System.currentTimeMillis()), 5);
        mHandlerThread.start();
        mThreadHandler = new Handler(mHandlerThread.getLooper(), this);
    }

    public void setCameraListener(WTCameraListener listener) {
        mCameraListener = listener;
        // Clearing the remembered facing makes the next resumeCamera open the default camera.
        mCameraId = mCameraFacing = -1;
    }

    /**
     * 恢复摄像头
     */
    public void resumeCamera() {
        // Facing 1 is treated as front elsewhere in this class; any value other than 0 or 1 means
        // no camera has been opened yet.
        if (mCameraFacing == 1
                || mCameraFacing == 0) {
            //重新打开上次使用的摄像头
            openCamera(mCameraFacing);
        } else {
            //没有上次使用的摄像头时直接打开默认摄像头
            openDefaultCamera();
        }
    }

    /***
     * 切换摄像头
     */
    public void switchCamera() {
        // Toggles between facings 0 and 1; before any open, for example right after
        // setCameraListener, it falls back to the default facing.
        switch (mCameraFacing) {
            case 0:
                openCamera(1);
                break;
            case 1:
                openCamera(0);
                break;
            default:
                openDefaultCamera();
                break;
        }
    }

    private void openDefaultCamera() {
        openCamera(1);
    }

    private void openCamera(int facing) {
        int cameraFacing = CameraHelper.checkAndGetAvailableFacing(facing);
        // The facing returned by CameraHelper travels in arg1 and is read back in handleMessage.
        Message message = mThreadHandler.obtainMessage(WHAT_OPEN_CAMERA, cameraFacing, 0);
        mThreadHandler.sendMessage(message);
    }

    public void closeCamera() {
        // 关闭处理在子线程中执行
        mThreadHandler.sendEmptyMessage(WHAT_CLOSE_CAMERA);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Exceptions are logged and the message still counts as handled, so one failed request
        // does not stop later ones.
        try {
            switch (msg.what) {
                case WHAT_OPEN_CAMERA:
                    openCameraInThread(msg.arg1);
                    break;
                case WHAT_CLOSE_CAMERA:
                    closeCameraInThread();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private void openCameraInThread(final int facing) {

        boolean cameraIsFacingFront = facing == 1;

        Camera camera = openCameraInternal(facing);

        // A single retry: if the second open also returns null, the exception below routes to
        // onCameraOperateFailed.
        if (camera == null) {
            //打开失败时稍等后重试一次
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            camera = openCameraInternal(facing);
        }

        try {
            if (camera == null) {
                throw new Exception("open camera failed");
            }

            onCameraOpened(camera, cameraIsFacingFront);

        } catch (Exception e) {
            e.printStackTrace();
            onCameraOperateFailed(cameraIsFacingFront);
        }
    }

    private void onCameraOpened(Camera camera, boolean cameraIsFacingFront) {
        Camera.Parameters params = camera.getParameters();
        /**
         * 白平衡设为自动
         */
        if (!TextUtils.equals("auto", params.getWhiteBalance())
                && params.getSupportedWhiteBalance().contains("auto")) {
            params.setWhiteBalance("auto");
        }

        params.setRotation(0);

        // 支持时将antibanding设为50hz
        List<String> supportedAntibanding = params.getSupportedAntibanding();
        if (supportedAntibanding != null) {
            for (String anti : supportedAntibanding) {
                if (anti.toLowerCase().equals("50hz")) {
                    params.setAntibanding(anti);
                    break;
                }
            }
        }

        // 选取最接近960x540的16:9预览尺寸
        Size standard = new Size(960, 540);
        // The first 16:9 size seeds the choice, and a later size replaces it only when its size()
        // is strictly closer to 960x540's, so ties keep the size listed earlier.
        Size fitCameraSize = null;
        for (Camera.Size size : params.getSupportedPreviewSizes()) {
            Size sizeWTR = new Size(size.width, size.height);
            if (!sizeWTR.isRatio(16, 9)) {
                continue;
            }
            if (fitCameraSize == null) {
                fitCameraSize = sizeWTR;
            } else {
                int dValueNew = Math.abs(sizeWTR.size() - standard.size());
                int dValueOld = Math.abs(fitCameraSize.size() - standard.size());
                if (dValueNew < dValueOld) {
                    fitCameraSize = sizeWTR;
                }
            }
        }

        if (fitCameraSize != null) {
            mPreviewCameraSize = fitCameraSize;
        } else {
            // Used when the camera offers no 16:9 preview size at all.
            mPreviewCameraSize = new Size(640, 360);
        }

        params.setPreviewSize(mPreviewCameraSize.width, mPreviewCameraSize.height);
        // Continuous-picture focus is requested only for a non-front camera that supports it.
        if (!cameraIsFacingFront
                && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        // Sets every parameter change above on the camera in one call, before the buffers are
        // sized from the chosen preview size.
        camera.setParameters(params);

        mPreviewBuffers.addCallbackBuffers(mCamera, mPreviewCameraSize);

        // Marks the camera open only after its parameters are set; if setting them throws, the
        // caller closes the camera and reports failure instead.
        mCurState = State.OPENED;
        mCameraOpened = true;

        if (mCameraListener != null) {
            mCameraListener.onCameraOpened(camera, mCameraId);
        }
    }

    private Camera openCameraInternal(int facing) {
        try {
            // Any current camera is released first, which also sends onCameraClosed to the
            // listener even when nothing was open.
            closeCameraInternal();

            int cameraId = CameraHelper.getCameraId(facing);
            mCamera = Camera.open(cameraId);
            mCameraId = cameraId;
            mCameraFacing = facing;
            mCameraIsFacingFront = (facing == 1);
            faceCount = 0;
            mCamera.setFaceDetectionListener(new Camera.FaceDetectionListener() {
                @Override
                public void onFaceDetection(Camera.Face[] faces, Camera camera) {

                    // An empty report leaves the previous count in place until getFaceCount clears
                    // it.
                    if (faces == null || faces.length == 0) {
                        return;
                    }
                    synchronized (WTCameraController.this) {
                        faceCount = faces.length;
                    }
                }
            });
            // Removing the pending start first leaves at most one delayed face detection start
            // queued, even across the retry.
            mThreadHandler.removeCallbacks(startFaceDetectionRun);
            mThreadHandler.postDelayed(startFaceDetectionRun, 200);
        } catch (Exception e) {
            e.printStackTrace();
            mCamera = null;
        }
        return mCamera;
    }

    private Runnable startFaceDetectionRun = new Runnable() {
        @Override
        public void run() {
            // The camera may have been closed during the 200 ms delay, so a null camera is
            // skipped.
            if (mCamera != null) {
                try {
                    mCamera.startFaceDetection();
                } catch (RuntimeException e) {
                   e.printStackTrace();
                }
            }
        }
    };

    private void onCameraOperateFailed(boolean cameraIsFacingFront) {
        // The listener receives onCameraClosed from this close before onCameraOpenFailed.
        closeCameraInternal();
        if (mCameraListener != null) {
            mCameraListener.onCameraOpenFailed(cameraIsFacingFront);
        }
    }

    private void closeCameraInThread() {
        // Repeated close requests, or a close after a failed open, only log an error.
        if (mCurState == State.CLOSED) {
            D.e(TAG, "Close Camera State Incorrect: " + mCurState);
            return;
        }
        closeCameraInternal();
    }

    /**
     * Callbacks and preview are detached before release, and release runs in finally so the camera
     * is freed even if a detach step throws.
     */
    private void closeCameraInternal() {
        if (mCamera != null) {
            try {
                mCamera.stopFaceDetection();
                mCamera.setFaceDetectionListener(null);
                mCamera.setPreviewCallback(null);
                mCamera.setPreviewCallbackWithBuffer(null);
                mCamera.setPreviewTexture(null);
                mCamera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    mCamera.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mCamera = null;
            }
        }

        mCurState = State.CLOSED;
        mCameraOpened = false;

        // Runs even when no camera was open.
        if (mCameraListener != null) {
            mCameraListener.onCameraClosed(mCameraIsFacingFront);
        }
    }

    public void destroy() {
        // Runs on the handler thread after any pending requests; once the thread quits, later open
        // and close requests are never handled.
        mThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    closeCameraInternal();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    mCameraListener = null;
                    if (mHandlerThread != null) {
                        mHandlerThread.quit();
                    }
                    mPreviewBuffers.release();
                    mPictureBuffers.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static class WTCameraProviderHolder {
        private static final WTCameraController sInstance = new WTCameraController();
    }

    public Size getmPreviewCameraSize() {
        return mPreviewCameraSize;
    }

    public int getPreviewCameraWidth(){return mPreviewCameraSize.width;}
    public int getPreviewCameraHeight(){return mPreviewCameraSize.height;}


    /**
     * Reads and clears the count: if the callback last saw 2 faces, the first call returns 2 and
     * the next returns 0 until another non-empty report.
     */
    public synchronized int getFaceCount(){
        int faceCountTemp = faceCount;
        faceCount = 0 ;
        return faceCountTemp;
    }


}
