/*
 * Records a short video through the WTBeauty camera, or lets the user pick a saved one, and
 * returns the result to the caller with setResult. Recording starts and stops on the record
 * button; a Runnable on the handler ticks every second to update elapsed time and progress, and
 * stops and sends automatically once the limit passes. The flags recording, canRecord and isFirst,
 * together with updateRecordUI and recoveryUI, decide which buttons show. When RoomController
 * reports an active room, the camera is never set up and the activity only runs the saved-video
 * picker, then finishes.
 */
package com.pelvonor.chat.modules.me;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brivivo.demo.wutasdk.WTBeauty;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.bean.ImageItem;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.file.AttachmentStore;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.chatroom.fragment.BeautyDialogFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;

import java.util.Date;
import java.util.List;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class BeautyCaptureVideoActivity extends BaseActivity {

    private static final String TAG = "video";
    private static final String EXTRA_DATA_FILE_NAME = "EXTRA_DATA_FILE_NAME";
    private static final String EXTRA_DATA_FROM_AUTH = "EXTRA_DATA_FROM_AUTH";
    private static final int VIDEO_TIMES = 30;


    /**
     * Output path from the launching intent; the recorder writes here, cancelRecord deletes it,
     * and sendVideo returns it as "path".
     */
    private String filename;
    private TextView recordingTimeTextView;
    public Handler handler = new Handler();
    /**
     * True until the first idle updateRecordUI call, so the onCreate call hides delete and
     * confirm, while later idle calls (after a stop) show them.
     */
    private boolean isFirst = true;
    private boolean isFromAuth = false;

    private boolean recording = false;

    /**
     * Elapsed milliseconds as of the last timer tick, not live time; it stays 0 until the first
     * tick one second after start.
     */
    private long duration = 0;

    private long start;
    private long end;

    private ImageView recordBtn;
    private ImageView switchCamera;
    private ProgressBar progressBar;


    /**
     * Cleared after a successful start and set again only by cancelRecord, so after a stop the
     * record button does nothing until the clip is deleted.
     */
    private boolean canRecord = true;
    private static final String[] permissionManifest = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WAKE_LOCK, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};


    /**
     * A value of "dynamic" selects the 30 s upper limit for picked files instead of 3 minutes.
     */
    private String from;


    private DialogFragment mBeautyDialogFragment;

    private TextView tv_type_local, tv_type_camera;
    private WTBeauty mWTBeauty;


    /**
     * Set on the first pause so onResume can tell a return from the very first resume.
     */
    private boolean isOnPause = false;

    /**
     * Opens the recorder for result: the clip is written to filename, and from "dynamic" limits a
     * picked file to 30 s.
     */
    public static void start(Activity activity, String filename, int requestCode, String from) {
        Intent intent = new Intent(activity, BeautyCaptureVideoActivity.class);
        intent.putExtra(EXTRA_DATA_FILE_NAME, filename);
        intent.putExtra("EXTRA_DATA_FROM", from);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the field already holds this list while the base
        // onCreate runs.
        super.permissionManifest = permissionManifest;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_video_activity);
        parseIntent();
        findViews();

        // With a floating or existing room, only the picker runs; mWTBeauty stays null, which is
        // why the lifecycle methods null-check it.
        if (RoomController.getInstance().isNeedFloat() || RoomController.getInstance().isExistZegoRoom()) {
            selectSavedVideo();
            return;
        }
        initActionBar();
        setViewsListener();
        updateRecordUI();
        mWTBeauty = new WTBeauty();
        mWTBeauty.initData(this);
        doGetAudioRecordPermission();
    }

    // Opens and briefly starts an AudioRecord so the system asks for the microphone permission
    private void doGetAudioRecordPermission() {
        // 44100 Hz mono 16-bit PCM; the buffer passed below is twice this minimum.
        int minBuffer = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord mAudioRecord = null;
        int[] mAudioSources = new int[]{MediaRecorder.AudioSource.MIC, MediaRecorder.AudioSource.DEFAULT,
                MediaRecorder.AudioSource.CAMCORDER, MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                MediaRecorder.AudioSource.VOICE_RECOGNITION};
        // Sources are tried in array order and the first that reaches STATE_INITIALIZED is kept;
        // failed ones are released before trying the next.
        for (int source : mAudioSources) {
            try {
                mAudioRecord = new AudioRecord(source,
                        44100, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, minBuffer * 2);
                if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    mAudioRecord.release();
                    mAudioRecord = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                mAudioRecord = null;
            }
            if (mAudioRecord != null) {
                break;
            }
        }
        // If no source initialized, nothing is started and the method returns quietly.
        if (mAudioRecord != null) {
            mAudioRecord.startRecording();
            mAudioRecord.stop();
            mAudioRecord.release();
        }
    }

    public void showBeautyPanel() {
        // The isAdded check keeps a second tap from showing the dialog again; when from auth the
        // fragment is null and nothing happens.
        if (mBeautyDialogFragment != null && !mBeautyDialogFragment.isAdded()) {
            mBeautyDialogFragment.show(getSupportFragmentManager(), "");
        }
    }

    public DialogFragment getBeautyDialogFragment() {
        return mBeautyDialogFragment;
    }

    public WTBeauty getWTBeauty() {
        return mWTBeauty;
    }

    private void parseIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            filename = bundle.getString(EXTRA_DATA_FILE_NAME);
            isFromAuth = bundle.getBoolean(EXTRA_DATA_FROM_AUTH, false);
            from = bundle.getString("EXTRA_DATA_FROM");
        }
    }

    private void findViews() {
        recordingTimeTextView = (TextView) findViewById(R.id.record_times);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        recordBtn = (ImageView) findViewById(R.id.record_btn);
        switchCamera = (ImageView) findViewById(R.id.switch_cameras);
        // The playback view is not used on this screen, only the beauty camera preview.
        findViewById(R.id.videoView).setVisibility(View.GONE);
        tv_type_local = (TextView) findViewById(R.id.tv_type_local);
        tv_type_local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSavedVideo();
            }
        });
        tv_type_camera = (TextView) findViewById(R.id.tv_type_camera);
        tv_type_camera.setTextColor(getResources().getColor(R.color.global_color));
        // In auth mode the local/camera switch and the beauty button are hidden and no beauty
        // fragment is created.
        if (isFromAuth) {
            findViewById(R.id.linear_type).setVisibility(View.GONE);
            findViewById(R.id.iv_beauty).setVisibility(View.GONE);
        } else {
            findViewById(R.id.iv_beauty).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_beauty).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBeautyPanel();
                }
            });
            mBeautyDialogFragment = new BeautyDialogFragment();
        }
    }

    private void selectSavedVideo() {
        // Picks one video and checks its metadata before returning it; any rejection shows a toast
        // and returns no result.
        AndroidImagePicker.getInstance().pickSingleVideo(BeautyCaptureVideoActivity.this, new AndroidImagePicker.OnImagePickCompleteListener() {
            @Override
            public void onImagePickComplete(List<ImageItem> items, List<Photo> photo) {
                try {
                    FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
                    int duration;
                    long fileSize;
                    try {
                        // FFmpeg metadata "duration" is in milliseconds and "filesize" in bytes;
                        // if either is missing, valueOf throws and the outer catch only logs it.
                        mmr.setDataSource(items.get(0).path);
                        duration = Integer.valueOf(mmr.extractMetadata("duration"));
                        fileSize = Long.valueOf(mmr.extractMetadata("filesize"));
                    } finally {
                        // Released in finally so the retriever is freed even when parsing the
                        // metadata fails.
                        mmr.release();
                    }
                    // Both branches need at least 5000 ms and at most 50 * 1024 * 1024 =
                    // 52,428,800 bytes; the upper length is 30,000 ms for "dynamic" and 180,000 ms
                    // otherwise, so a 45 s clip passes only when from is not "dynamic".
                    if ("dynamic".equals(from)) {
                        if (duration < 5000) {
                            ToastUtils.getInstance().showToast(BeautyCaptureVideoActivity.this, "视频长度不能小于5秒", Toast.LENGTH_LONG).show();
                            return;
                        } else if (duration > 30 * 1000) {
                            ToastUtils.getInstance().showToast(BeautyCaptureVideoActivity.this, "视频长度不能大于30秒", Toast.LENGTH_LONG).show();
                            return;
                        } else if (fileSize > 50 * 1024 * 1024) {
                            ToastUtils.getInstance().showToast(BeautyCaptureVideoActivity.this, "视频大小不能大于50M", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        if (duration < 5000) {
                            ToastUtils.getInstance().showToast(BeautyCaptureVideoActivity.this, "视频长度不能小于5秒", Toast.LENGTH_LONG).show();
                            return;
                        } else if (duration > 180 * 1000) {
                            ToastUtils.getInstance().showToast(BeautyCaptureVideoActivity.this, "视频长度不能大于3分钟", Toast.LENGTH_LONG).show();
                            return;
                        } else if (fileSize > 50 * 1024 * 1024) {
                            ToastUtils.getInstance().showToast(BeautyCaptureVideoActivity.this, "视频大小不能大于50M", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    Intent intent = new Intent();
                    // Picked files come back under "local_path", while recorded clips use "path",
                    // so the caller can tell the two apart.
                    intent.putExtra("local_path", items.get(0).path);
                    BeautyCaptureVideoActivity.this.setResult(RESULT_OK, intent);
                    BeautyCaptureVideoActivity.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // In room mode there is no camera screen to fall back to, so the activity
                    // finishes even after a rejection or an error.
                    if (RoomController.getInstance().isNeedFloat() || RoomController.getInstance().isExistZegoRoom())
                        BeautyCaptureVideoActivity.this.finish();
                }

            }
        });
    }

    private void initActionBar() {
        checkMultiCamera();
    }

    private void setViewsListener() {
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public void onClick(View v) {
                if (recording) {
                    // Stopping is refused until the last tick shows more than 6000 ms, so in
                    // practice the seventh tick is the first that allows it.
                    if (duration > 6 * 1000) {
                        stopRecorder();
                    } else {
                        ToastUtils.getInstance().showToast(BeautyCaptureVideoActivity.this, "视频录制时间不足5s");
                    }
                } else {
                    startRecorder();
                }
            }
        });

        findViewById(R.id.yes_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVideo();
            }
        });

        findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelRecord();
            }
        });

        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Releases the beauty camera before finishing; onDestroy calls onDestroy on it
                // again.
                getWTBeauty().onDestroy();
                BeautyCaptureVideoActivity.this.finish();
            }
        });

        switchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });

    }

    private void switchCamera() {
        mWTBeauty.switchCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Finishes when coming back from a pause while a room is active, instead of resuming the
        // camera.
        if (isOnPause && (RoomController.getInstance().isNeedFloat() || RoomController.getInstance().isExistZegoRoom())) {
            finish();
            return;
        }
        // The camera resumes only when permissionCheck returns true and the beauty engine exists.
        if (permissionCheck(permissionManifest, 1) && mWTBeauty != null) {
            mWTBeauty.onResume();
        }

        // Screen stays on while visible; onPause clears the flag with a zero value under the same
        // mask.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onPause() {
        super.onPause();
        isOnPause = true;
        this.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Pausing mid-recording stops the clip and returns it as a result, which also finishes the
        // activity.
        if (recording) {
            stopRecorder();
            sendVideo();
        }
        if (mWTBeauty != null) {
            mWTBeauty.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWTBeauty != null) {
            mWTBeauty.onDestroy();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onBackPressed() {
        if (recording) {
            stopRecorder();
        }
        if (mWTBeauty != null) {
            mWTBeauty.onDestroy();
        }
        // Back always reports RESULT_CANCELED, even when a recording was just stopped.
        setResult(RESULT_CANCELED);

        finish();
    }

    /**
     * Restores the idle state after a delete: start icon, no delete or confirm buttons, empty
     * progress, and the type switch unless from auth.
     */
    public void recoveryUI() {
        recordBtn.setBackgroundResource(R.drawable.shootvideo_begin);
        findViewById(R.id.delete_btn).setVisibility(View.GONE);
        findViewById(R.id.yes_btn).setVisibility(View.GONE);
        progressBar.setProgress(0);
        if (!isFromAuth) {
            findViewById(R.id.linear_type).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses the button state from recording and isFirst; recording shows the pause icon and
     * hides delete and confirm.
     */
    public void updateRecordUI() {
        if (recording) {
            recordBtn.setBackgroundResource(R.drawable.shootvideo_zanting);
            findViewById(R.id.delete_btn).setVisibility(View.GONE);
            findViewById(R.id.yes_btn).setVisibility(View.GONE);
        } else {
            recordBtn.setBackgroundResource(R.drawable.shootvideo_begin);
            if (isFirst) {
                findViewById(R.id.delete_btn).setVisibility(View.GONE);
                findViewById(R.id.yes_btn).setVisibility(View.GONE);
            } else {
                findViewById(R.id.delete_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.yes_btn).setVisibility(View.VISIBLE);
            }
            isFirst = false;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void startRecorder() {
        if (!canRecord) {
            return;
        }
        try {
            // Camera switch and type selector are hidden before starting; if startRecordFile
            // throws they stay hidden while recording and canRecord are left unchanged.
            switchCamera.setVisibility(View.GONE);
            findViewById(R.id.linear_type).setVisibility(View.GONE);
            mWTBeauty.startRecordFile(filename);
        } catch (Exception e) {
            Log.e(TAG, "start MediaRecord failed: " + e);
            Toast.makeText(this, R.string.start_camera_to_record_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        recording = true;
        start = new Date().getTime();
        // The first tick runs one second after start, then the Runnable reposts itself each
        // second.
        handler.postDelayed(runnable, 1000);
        recordingTimeTextView.setText("");
        updateRecordUI();
        canRecord = false;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void stopRecorder() {
        mWTBeauty.stopRecordFile();
        // Removing the callback freezes duration at the last tick's value, which sendVideo then
        // reports.
        handler.removeCallbacks(runnable);
        recording = false;
        updateRecordUI();
    }


    // Updates the elapsed time every second and stops the recording once the limit is passed
    private Runnable runnable = new Runnable() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void run() {
            end = new Date().getTime();
            // Elapsed time is wall-clock milliseconds since start; seconds is truncated, so 30,999
            // ms shows 30.
            duration = end - start;
            int seconds = (int) (duration / 1000);
            recordingTimeTextView.setText(seconds + "秒");
            progressBar.setProgress(seconds);
            // With VIDEO_TIMES = 30 the limit is 31 s: the tick at about 31,000 ms stops and
            // sends, and earlier ticks repost.
            if (seconds >= VIDEO_TIMES + 1) {
                stopRecorder();
                sendVideo();
            }else {
                handler.postDelayed(this,1000);
            }

        }
    };

    /**
     * Returns RESULT_OK with the last tick's duration in ms and the recorded file path, then
     * finishes.
     */
    private void sendVideo(){
        Intent intent = new Intent();
        intent.putExtra("duration", duration);
        intent.putExtra("path", filename);
        setResult(RESULT_OK, intent);
        finish();
    }
    private void cancelRecord() {
        // Removes the recorded file so the next start writes a fresh clip to the same path.
        AttachmentStore.delete(filename);

        recordingTimeTextView.setText("");
        // Shows the camera switch again if more than one camera exists, since startRecorder hid
        // it.
        checkMultiCamera();
        recoveryUI();
        canRecord = true;

    }

    @SuppressLint("NewApi")
    public void checkMultiCamera() {
        // Camera.getNumberOfCameras needs API 9, so older devices never show the switch button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            int numCamera = Camera.getNumberOfCameras();
            if (numCamera > 1) {
                switchCamera.setVisibility(View.VISIBLE);
            } else {
                switchCamera.setVisibility(View.GONE);
            }
        } else {
            switchCamera.setVisibility(View.GONE);
        }
    }

}
