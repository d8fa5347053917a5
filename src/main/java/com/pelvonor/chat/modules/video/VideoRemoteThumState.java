package com.pelvonor.chat.modules.video;

import com.hitomi.tilibrary.view.image.TransferImage;

/**
 * The config has thumbnails: the origin view already shows the thumbnail, so the move uses it
 * as it is.
 */
class VideoRemoteThumState extends VideoTransferState {

    VideoRemoteThumState(VideoLayout videoLayout) {
        super(videoLayout);
    }

    @Override
    TransferImage createTransferIn(int position) {
        TransferImage transImage = createTransferImage(position);
        transImage.transferIn();
        return transImage;
    }

    @Override
    TransferImage transferOut(int position) {
        TransferImage transImage = createTransferImage(position);
        transImage.transferOut();
        return transImage;
    }
}
