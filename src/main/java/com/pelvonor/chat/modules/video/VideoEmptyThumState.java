package com.pelvonor.chat.modules.video;

import com.hitomi.tilibrary.loader.ImageLoader;
import com.hitomi.tilibrary.view.image.TransferImage;

/**
 * No thumbnails and the cover is not cached: the origin view's picture stands in while the cover
 * loads, and the move in starts once loading has finished. Moving out needs no load.
 */
class VideoEmptyThumState extends VideoTransferState {

    VideoEmptyThumState(VideoLayout videoLayout) {
        super(videoLayout);
    }

    @Override
    TransferImage createTransferIn(int position) {
        final TransferImage transImage = createTransferImage(position);
        videoLayout.getTransConfig().getImageLoader().showImage(getSourceUrl(position), transImage,
                transImage.getDrawable(), new ImageLoader.Callback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish(boolean success) {
                        transImage.transferIn();
                    }
                });
        return transImage;
    }

    @Override
    TransferImage transferOut(int position) {
        TransferImage transImage = createTransferImage(position);
        transImage.transferOut();
        return transImage;
    }
}
