/*
 * Builds a preview bitmap for filter thumbnails from a picked image or video, either by decoding
 * the file or by grabbing a video frame. It then scales the result to twice the cover width,
 * keeping the aspect ratio. setSourcePath must be called before getSrcBitmap.
 */
package com.pelvonor.chat.modules.imagepicker.filter.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.quezhao.huakui.R;

public class GPUImageCoverUtil {

    private Context mContext;
    private String mSourcePath;
    private boolean mImage;

    public GPUImageCoverUtil(Context context){
        mContext = context;
    }

    /**
     * image true means a still image file that is decoded directly; false means a video that is
     * read through MediaMetadataRetriever.
     */
    public void setSourcePath(boolean image, String sourcePath){
        mImage = image;
        mSourcePath = sourcePath;
    }

    public Bitmap getSrcBitmap(){
        int filterWidth = mContext.getResources().getDimensionPixelSize(R.dimen.width_filter_cover);
        int filterHeight = mContext.getResources().getDimensionPixelSize(R.dimen.height_filter_cover);
        Bitmap bitmap;
        if(mImage){
            bitmap = BitmapFactory.decodeFile(mSourcePath);
        }else{
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(mSourcePath);
                bitmap = mmr.getFrameAtTime();
            } finally {
                try {
                    mmr.release();
                } catch (Exception e) {
                    // release failure does not affect the decoded frame
                }
            }
        }
        // The width is fixed and the height follows the source ratio with integer division: a
        // cover width of 60 px and a 1000x800 source give 120x96.
        int dstWidth = filterWidth * 2;
        int dstHeight = dstWidth * bitmap.getHeight() / bitmap.getWidth();
        bitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
        return bitmap;
    }
}
