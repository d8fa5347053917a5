/*
 * Lets the user pick a cover frame for a video, then uploads the cover and the video and hands the
 * results on. The first time the window gains focus, a background thread extracts ten frames into
 * a cache folder and posts them back through the main-thread handler. That handler fills the
 * shared imgList, and both the thumbnail strip and the large-image pager read from it.
 * selectedPosition is kept in step by both views' listeners. On save, two uploads run, and
 * uploadCompleted acts only after both succeed: it returns the names as a result when opened from
 * "dynamic", or otherwise posts them to the video-create API.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.Image;
import com.pelvonor.chat.modules.me.adapter.BigImgVpagerAdp;
import com.pelvonor.chat.modules.me.adapter.VideoSetCoverAdapter;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ImageUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class VideoSetCoverActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key whose value picks what happens after both uploads: "dynamic" returns the
     * names to the caller, and anything else, including no value, creates the video on the server.
     */
    public static final String EXTRA_DATA_FROM = "EXTRA_DATA_FROM";
    private ViewPager big_img_vpager;
    private VideoSetCoverAdapter imgCoverRvAdp;
    private RecyclerView recyclerView;
    private String videoPath = "";
    private ArrayList<Image> imgList = new ArrayList<>();
    /**
     * Index in imgList of the frame currently marked selected; both the pager and the thumbnail
     * strip move this mark, and save uploads this frame.
     */
    private int selectedPosition = 0;

    private boolean firstLoad = true;                                                               // onWindowFocusChanged 只加载一次
    /**
     * True when the extras hold a non-null "local_path"; it chooses which extra gives the video
     * path and is passed, negated, to the video upload task.
     */
    private boolean isFromLocal = false;
    private String from;

    /**
     * Duration from the video metadata in milliseconds, as used for frame times; it is sent as
     * "length" with the upload result.
     */
    private long videoLength;

    private String cover_filename = "";                                                               // 封面文件
    private String filename = "";                                                               // 视频文件
    /**
     * Counts uploads that succeeded in the current save; uploadFile resets it to 0, and
     * uploadCompleted acts when it reaches 2.
     */
    private int completedUploads = 0;

    private static final int MESSAGE_WHAT_SHOW_PHOTO = 0;

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper; the
     * frame thread posts its UI updates through it.
     */
    private Handler handler = new MyHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_video_set_cover_activity);
        Bundle bundle = getIntent().getExtras();
        if (null != bundle){
            isFromLocal = (bundle.get("local_path") == null ? false : true);
        }
        // A "local_path" extra wins over "path"; with no extras at all, "path" is read.
        videoPath = isFromLocal ? getIntent().getStringExtra("local_path") : getIntent().getStringExtra("path");
        from = getIntent().getStringExtra(EXTRA_DATA_FROM);

        initViews();
    }
    private String getFilePath(){
        return videoPath;
    }
    public String getFrom() {
        return from;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // firstLoad makes extraction run only once, even though focus can be gained many times
        // (after dialogs, on resume). Extraction runs on a new thread because frame decoding and
        // JPEG writes would block the UI.
        if (hasFocus && firstLoad) {
            firstLoad = false;
            PopLoading.getInstance().setText("处理中").show(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getBitmapsFromVideo();
                }
            }).start();
        }
    }

    private void initViews() {
        TextView title = findViewById(skin.support.R.id.title);
        title.setText("设置视频封面");

        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);

        big_img_vpager = (ViewPager) findViewById(R.id.big_img_vpager);
        big_img_vpager.setOffscreenPageLimit(1);
        big_img_vpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The guard also stops the loop when a thumbnail click calls setCurrentItem: by
                // then selectedPosition already equals position, so nothing is done twice. The old
                // item is cleared before the new one is marked, so only one item is selected.
                if (selectedPosition != position) {
                    imgList.get(selectedPosition).setSelected(false);
                    imgCoverRvAdp.notifyItemChanged(selectedPosition);

                    selectedPosition = position;
                    imgList.get(selectedPosition).setSelected(true);
                    imgCoverRvAdp.notifyItemChanged(selectedPosition);

                    recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        imgCoverRvAdp = new VideoSetCoverAdapter(this, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same selection swap as the pager listener, but here the pager is also moved. The
                // pager's own callback then sees an equal position and does nothing.
                if (selectedPosition != position) {
                    imgList.get(selectedPosition).setSelected(false);
                    imgCoverRvAdp.notifyItemChanged(selectedPosition);

                    selectedPosition = position;
                    imgList.get(selectedPosition).setSelected(true);
                    imgCoverRvAdp.notifyItemChanged(position);

                    recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, position);
                    big_img_vpager.setCurrentItem(position, true);
                }
            }
        }, imgList);
        recyclerView.setAdapter(imgCoverRvAdp);

        findViewById(R.id.info_save).setOnClickListener(this);
    }

    public void getBitmapsFromVideo() {
        // The covers folder is deleted and made again on each run, so frames from earlier runs
        // never show up in the list.
        File coverDirectory = new File(AppHelper.getLBVideoCachePathDir() + File.separator + "covers");
        if (coverDirectory.exists()) {
            OtherUtils.deleteDirectory(coverDirectory.getAbsolutePath());
        }
        if (!coverDirectory.exists()) {
            coverDirectory.mkdirs();                                                        // create cover cache directory
        }

        String errorMsg = null;
        final ArrayList<Image> frames = new ArrayList<>();

        FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
        try {
            retriever.setDataSource(getFilePath());

            String length = retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION);
            // Duration is in milliseconds. If the metadata is missing, parseLong throws, and the
            // catch below reports the failure.
            videoLength = Long.parseLong(length);

            String album = retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_ALBUM);
            String rotate = retriever.extractMetadata("rotate");

            // Splitting into 12 parts and taking parts 1 to 10 skips the very start and the last
            // stretch of the video. Example: 60000 ms gives a step of 5000, so frames are taken at
            // 5 s, 10 s, up to 50 s.
            int step = (int) (videoLength / 12);

            for (int i = 1; i < 11; i++) {
                String filePath = coverDirectory.getAbsolutePath() + File.separator + "cover-" + System.currentTimeMillis() + ".jpg";
                File file = new File(filePath);

                // getFrameAtTime takes microseconds, so the millisecond offset is multiplied by
                // 1000; the long cast keeps i * step from overflowing int on long videos.
                // OPTION_CLOSEST asks for the frame nearest that time rather than the nearest key
                // frame.
                Bitmap bitmap = retriever.getFrameAtTime((long) i * step * 1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
                // A nonzero "rotate" tag means the stored frames are turned, so they are rotated
                // before saving to match how the video plays. The rotated copy is recycled right
                // after it is written.
                if (rotate != null && Integer.valueOf(rotate) != 0) {
                    Bitmap newBitmap = ImageUtils.photoRotation(bitmap, Integer.valueOf(rotate));
                    ImageUtils.storeImage(newBitmap, file.getAbsolutePath());
                    newBitmap.recycle();
                } else {
                    ImageUtils.storeImage(bitmap, file.getAbsolutePath());
                }

                // Only frames whose JPEG was actually written with content are kept, so the list
                // can hold fewer than ten images.
                if (file.length() > 0) {
                    frames.add(new Image(file.getAbsolutePath()));
                }

                bitmap.recycle();
            }
        } catch (Exception e) {
            errorMsg = "获取视频封面图失败";
        } finally {
            // The retriever is released in finally so the native decoder is freed on both success
            // and failure.
            retriever.release();
        }

        final String result = errorMsg;
        // The list shared with the adapters may only change on the main thread. It is replaced
        // first, and then the message that sets up the pager or shows the error is sent.
        handler.post(new Runnable() {
            @Override
            public void run() {
                imgList.clear();
                imgList.addAll(frames);
                imgCoverRvAdp.notifyDataSetChanged();
                handler.obtainMessage(MESSAGE_WHAT_SHOW_PHOTO, result).sendToTarget();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.info_save:
                // Saving needs a selected frame that has a file name and a non-empty video path.
                // If either check fails, a toast is shown and the screen closes instead of
                // uploading.
                if (imgList.isEmpty() || imgList.get(selectedPosition).getFilename() == null || imgList.get(selectedPosition).getFilename().isEmpty()) {
                    ToastUtils.getInstance().showToast(this, "视频封面，获取失败，请重试");
                    finish();
                } else if (getFilePath() == null || getFilePath().isEmpty()) {
                    ToastUtils.getInstance().showToast(this, "视频文件，获取失败，请重试");
                    finish();
                } else {
                    uploadFile();
                }
                break;
            default:
                break;
        }
    }

    private void uploadFile() {
        // Resetting here means a repeated save, for example after a failed upload, counts its two
        // new uploads from zero.
        completedUploads = 0;
        PopLoading.getInstance().setText("正在保存").show(this);

        // The cover and video uploads are queued separately and may finish in any order; each
        // success stores its returned name and then calls uploadCompleted. A failure or empty
        // result hides the loading dialog and never increments the counter, so the next step does
        // not run.
        UploadTaskManager.getInstance().addTask(new UploadFileTask2(imgList.get(selectedPosition).getFilename()), new IUploadCallback() {
            @Override
            public void onSuccess(int id, ArrayList<UploadFile> results) {
                if (null == results || results.isEmpty() || null == results.get(0) || null == results.get(0).getFile_name() || results.get(0).getFile_name().isEmpty()) {
                    PopLoading.getInstance().hide(VideoSetCoverActivity.this);
                    ToastUtils.getInstance().showToast(VideoSetCoverActivity.this, "上传文件失败");
                    return;
                }
                UploadFile mUploadFile = results.get(0);
                cover_filename = mUploadFile.getFile_name();
                uploadCompleted();
            }

            @Override
            public void onFailure(int id, int errorCode, int httpStatus) {
                PopLoading.getInstance().hide(VideoSetCoverActivity.this);
                ToastUtils.getInstance().showToast(VideoSetCoverActivity.this, "未知错误，保存失败");
            }
        });

        // The second argument is true when the path came from the "path" extra rather than
        // "local_path".
        UploadTaskManager.getInstance().addTask(new UploadFileTask2(getFilePath(), !isFromLocal), new IUploadCallback() {
            @Override
            public void onSuccess(int id, ArrayList<UploadFile> results) {
                if (null == results || results.isEmpty() || null == results.get(0) || null == results.get(0).getFile_name() || results.get(0).getFile_name().isEmpty()) {
                    PopLoading.getInstance().hide(VideoSetCoverActivity.this);
                    ToastUtils.getInstance().showToast(VideoSetCoverActivity.this, "上传文件失败");
                    return;
                }
                UploadFile mUploadFile = results.get(0);
                filename = mUploadFile.getFile_name();
                uploadCompleted();
            }

            @Override
            public void onFailure(int id, int errorCode, int httpStatus) {
                PopLoading.getInstance().hide(VideoSetCoverActivity.this);
                ToastUtils.getInstance().showToast(VideoSetCoverActivity.this, "未知错误，保存失败");
            }
        });
    }

    // Proceeds once both the cover and the video upload have finished
    private void uploadCompleted() {
        completedUploads += 1;
        // Only the second success moves on, so cover_filename and filename are both set by then,
        // whichever upload finished last.
        if (completedUploads == 2) {
            // When opened from "dynamic", nothing is sent to the server here; the caller gets the
            // cover name, video name and length in the result intent.
            if ("dynamic".equals(getFrom())) {
                PopLoading.getInstance().hide(VideoSetCoverActivity.this);
                Intent intent = new Intent();
                intent.putExtra("cover_filename", cover_filename);
                intent.putExtra("filename", filename);
                intent.putExtra("length", videoLength);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("cover_filename", cover_filename);
                params.put("filename", filename);
                params.put("length", videoLength + "");
                // Marks the server record as created from the video list screen.
                params.put("created_in", CreateInType.VIDEO_LIST_ACTIVITY.getValue());

                String url = ApiUtils.getApiVideoCreate();
                NormalPostRequest mRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject ret) {
                        try {
                            PopLoading.getInstance().hide(VideoSetCoverActivity.this);
                            // showErrorCode returns true when the response carries an error it has
                            // already shown. Only a clean response returns the new video id and
                            // closes the screen, so after an error the user stays here and can
                            // retry.
                            if (!MySingleton.showErrorCode(VideoSetCoverActivity.this, ret)) {
                                setResult(RESULT_OK, new Intent(VideoSetCoverActivity.this, VideoListActivity.class).putExtra("id", ret.getJSONObject("video").getInt("id")));
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        PopLoading.getInstance().hide(VideoSetCoverActivity.this);
                    }
                }, params);
                // Each try has a 5000 ms timeout and up to 3 retries with the default backoff,
                // since the create call may be slow.
                mRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                MySingleton.getInstance().getRequestQueue().add(mRequest);
            }
        }
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // When there is an error text, only the toast is shown, and the pager gets no adapter.
            // On success with at least one frame, the first frame is selected and the pager is
            // filled. With no frames and no error, only the loading dialog is closed.
            if (msg.what == MESSAGE_WHAT_SHOW_PHOTO) {
                PopLoading.getInstance().hide(VideoSetCoverActivity.this);
                if (null != msg.obj) {
                    ToastUtils.getInstance().showToast(VideoSetCoverActivity.this, msg.obj.toString());
                } else if (imgList.size() > 0) {

                    selectedPosition = 0;
                    BigImgVpagerAdp bigImgVpagerAdp = new BigImgVpagerAdp(getSupportFragmentManager(), imgList);
                    big_img_vpager.setAdapter(bigImgVpagerAdp);
                    imgList.get(0).setSelected(true);
                    // A full refresh is needed because setSelected changed item 0 after the strip
                    // was first bound.
                    imgCoverRvAdp.notifyDataSetChanged();
                }
            }
        }
    }
}
