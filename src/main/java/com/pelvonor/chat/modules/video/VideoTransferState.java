package com.pelvonor.chat.modules.video;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.view.image.TransferImage;

/**
 * How the video layout moves its cover in and out: each state puts a TransferImage over the
 * layout, fills it with the cover it can get, and runs the move; the layout's transfer listener
 * reacts when the move is done.
 */
abstract class VideoTransferState {

    protected VideoLayout videoLayout;

    VideoTransferState(VideoLayout videoLayout) {
        this.videoLayout = videoLayout;
    }

    /**
     * A TransferImage showing the cover of the origin view at position (if that view is known),
     * added on top of the layout and wired to its transfer listener.
     */
    protected TransferImage createTransferImage(int position) {
        TransferImage transImage = new TransferImage(videoLayout.getContext());
        transImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Drawable cover = getOriginDrawable(position);
        if (cover != null) {
            transImage.setImageDrawable(cover);
        }
        transImage.setOnTransferListener(videoLayout.getTransListener());
        videoLayout.addView(transImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return transImage;
    }

    protected Drawable getOriginDrawable(int position) {
        TransferConfig config = videoLayout.getTransConfig();
        if (config.getOriginImageList() == null || position >= config.getOriginImageList().size()) {
            return null;
        }
        ImageView originImage = config.getOriginImageList().get(position);
        return originImage == null ? null : originImage.getDrawable();
    }

    protected String getSourceUrl(int position) {
        return videoLayout.getTransConfig().getSourceImageList().get(position);
    }

    /**
     * Moves the cover in; returns the image that moves.
     */
    abstract TransferImage createTransferIn(int position);

    /**
     * Moves the cover out; returns the image that moves.
     */
    abstract TransferImage transferOut(int position);
}
