/*
 * Cover transition for a cover the image loader already holds in its cache. Each direction builds
 * the image, asks the loader to fill it from the source URL, and starts the move straight away.
 */
package com.pelvonor.chat.modules.video;

import com.hitomi.tilibrary.loader.ImageLoader;
import com.hitomi.tilibrary.view.image.TransferImage;

/**
 * No thumbnails, but the cover is in the loader's cache: it is shown from there at once and the
 * move runs.
 */
class VideoLocalThumState extends VideoTransferState {

    VideoLocalThumState(VideoLayout videoLayout) {
        super(videoLayout);
    }

    /**
     * The origin drawable is passed as the placeholder; the callback does nothing because no step
     * waits on the load.
     */
    private TransferImage createCached(int position) {
        TransferImage transImage = createTransferImage(position);
        videoLayout.getTransConfig().getImageLoader().showImage(getSourceUrl(position), transImage,
                transImage.getDrawable(), new ImageLoader.Callback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish(boolean success) {
                    }
                });
        return transImage;
    }

    @Override
    TransferImage createTransferIn(int position) {
        TransferImage transImage = createCached(position);
        // Unlike VideoEmptyThumState, the move starts without waiting for onFinish.
        transImage.transferIn();
        return transImage;
    }

    @Override
    TransferImage transferOut(int position) {
        TransferImage transImage = createCached(position);
        transImage.transferOut();
        return transImage;
    }
}
