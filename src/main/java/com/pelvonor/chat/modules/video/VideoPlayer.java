/*
 * Shows a video in a full-screen translucent dialog whose content is a VideoLayout, starting from
 * a cover image and a video URI. Callers use playVideo, or chain getDefault, setVideoUri,
 * setCoverUri, setCoverView, apply and then show. apply must come after setCoverView because it
 * copies the cover view into the TransferConfig. Showing the dialog triggers onShow, which either
 * has the layout create its own view or hands it one supplied through setView. A back key asks the
 * layout to dismiss, and the dialog window itself is closed in onReset.
 */
package com.pelvonor.chat.modules.video;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.hitomi.tilibrary.loader.UniversalImageLoader;
import com.hitomi.tilibrary.style.index.CircleIndexIndicator;
import com.hitomi.tilibrary.style.progress.ProgressBarIndicator;
import com.hitomi.tilibrary.style.progress.ProgressPieIndicator;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放器对话框
 *
 */
public class VideoPlayer implements DialogInterface.OnShowListener, DialogInterface.OnKeyListener,
        DialogInterface.OnDismissListener, VideoLayout.OnLayoutResetListener {
    /**
     * Thumbnail the video is opened from; fillOriginImages makes it the only origin image in the
     * config.
     */
    private ImageView coverView;
    private TransferConfig transConfig;

    private Context context;
    private VideoLayout videoLayout;
    private AlertDialog videoDialog;
    private PLVideoTextureView videoView;
    private MediaController mediaController;

    /**
     * True when setView supplied a video view to reuse; setVideoUri clears it, so whichever of the
     * two is called last decides what onShow and onDismiss do.
     */
    private boolean isAddView = false;
    /**
     * Guards show, dismiss and apply against repeats; cleared again by dismiss and by onReset.
     */
    private boolean shown = false;

    private VideoPlayer(Context context) {
        this.context = context;
        createLayout();
        createDialog();
    }

    /**
     * Builds a one-item config from the cover URI, so index 0 is both the only source image and,
     * after checkConfig, the current thumbnail.
     */
    public static void playVideo(Context context, ImageView coverView, String coverUri, String videoUri) {
        List<String> coverUris = new ArrayList<>();
        coverUris.add(coverUri);

        TransferConfig config = TransferConfig.build()
                .setSourceImageList(coverUris)
                .setProgressIndicator(new ProgressPieIndicator())
                .setJustLoadHitImage(true)
                .create();

        VideoPlayer.getDefault(context)
                .setVideoUri(videoUri)
                .setCoverUri(coverUri)
                .setCoverView(coverView)
                .apply(config)
                .show();
    }

    /**
     * Returns a new player on each call; nothing is cached, so each instance owns its own dialog
     * and layout.
     */
    public static VideoPlayer getDefault(Context context) {
        return new VideoPlayer(context);
    }

    private void createLayout() {
        videoLayout = new VideoLayout(context);
        videoLayout.setVideoPlayer(this);
        videoLayout.setOnLayoutResetListener(this);
    }

    private void createDialog() {
        videoDialog = new AlertDialog.Builder(context, getDialogStyle())
                .setView(videoLayout)
                .create();

        // Size is set on the created dialog's window; MATCH_PARENT on both axes makes the dialog
        // fill the screen.
        videoDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        videoDialog.setOnShowListener(this);
        videoDialog.setOnDismissListener(this);
        videoDialog.setOnKeyListener(this);
    }

    /**
     * Above API 19 the fullscreen translucent theme is used; on 19 and below, the translucent
     * no-title theme.
     */
    private int getDialogStyle() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT
                ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
                : android.R.style.Theme_Translucent_NoTitleBar;
    }

    public void setView(PLVideoTextureView view, MediaController mediaController) {
        this.videoView = view;
        this.mediaController = mediaController;
        this.isAddView = true;
    }

    public VideoPlayer setVideoUri(String uri) {
        videoLayout.setVideoUri(uri);
        isAddView = false;
        return this;
    }

    public VideoPlayer setCoverUri(String uri) {
        videoLayout.setCoverUri(uri);
        return this;
    }

    public VideoPlayer setCoverView(ImageView view) {
        this.coverView = view;
        return this;
    }

    private void fillOriginImages() {
        List<ImageView> hitImageOriginViews = new ArrayList<>();
        hitImageOriginViews.add(coverView);
        transConfig.setOriginImageList(hitImageOriginViews);
    }

    /**
     * Throws when no source image is set; otherwise fills in defaults. A negative thumbnail index
     * becomes 0, an offscreen limit of 0 or less becomes 1, and a duration of 0 or less becomes
     * 300. A missing progress indicator, index indicator or image loader is created. For the
     * config from playVideo, the pie indicator is kept and the rest are filled in.
     */
    private void checkConfig() {
        if (transConfig.isSourceEmpty()) {
            throw new IllegalArgumentException("the parameter sourceImageList can't be empty");
        }

        transConfig.setNowThumbnailIndex(transConfig.getNowThumbnailIndex() < 0
                ? 0 : transConfig.getNowThumbnailIndex());

        transConfig.setOffscreenPageLimit(transConfig.getOffscreenPageLimit() <= 0
                ? 1 : transConfig.getOffscreenPageLimit());

        transConfig.setDuration(transConfig.getDuration() <= 0
                ? 300 : transConfig.getDuration());

        transConfig.setProgressIndicator(transConfig.getProgressIndicator() == null
                ? new ProgressBarIndicator() : transConfig.getProgressIndicator());

        transConfig.setIndexIndicator(transConfig.getIndexIndicator() == null
                ? new CircleIndexIndicator() : transConfig.getIndexIndicator());

        transConfig.setImageLoader(transConfig.getImageLoader() == null
                ? UniversalImageLoader.with(context.getApplicationContext()) : transConfig.getImageLoader());
    }

    /**
     * Ignored while the dialog is shown. The config is stored first because fillOriginImages and
     * checkConfig both read it, and the layout receives it only after defaults are filled.
     */
    public VideoPlayer apply(TransferConfig transConfig) {
        if (!shown) {
            this.transConfig = transConfig;
            fillOriginImages();
            checkConfig();
            videoLayout.apply(transConfig);
        }
        return this;
    }

    public void show() {
        if (shown) {
            return;
        }

        videoDialog.show();

        shown = true;
    }

    /**
     * Doesn't close the dialog window; it passes the current thumbnail index to the layout and
     * clears shown. The window is closed by onReset, not here.
     */
    public void dismiss() {
        if (!shown) {
            return;
        }

        videoLayout.dismiss(transConfig.getNowThumbnailIndex());

        shown = false;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (isAddView) {
            videoLayout.addView(videoView, mediaController);
            videoLayout.show();
        } else {
            videoLayout.createView();
            videoLayout.show();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only a view the layout created itself is stopped here; a view given through setView is
        // not stopped.
        if (!isAddView) {
            videoLayout.stopCurVideoView();
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Reacts only to a back key release that wasn't cancelled, so the press itself and a
        // cancelled release do nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && !event.isCanceled()) {
            dismiss();
        }

        // Returning true consumes every key, so the dialog's own back handling never runs and
        // closing goes through dismiss.
        return true;
    }

    /**
     * Closes the dialog window and clears shown, so show and apply work again on this instance.
     */
    @Override
    public void onReset() {
        videoDialog.dismiss();
        shown = false;
    }

}
