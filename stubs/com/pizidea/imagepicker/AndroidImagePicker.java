// Stand-in for the image picker library (com.pizidea.imagepicker): picks through the system's
// document picker (via ImagesGridActivity) and hands the files back to the listeners; a crop
// returns the picked image cut to a centred square.
package com.pizidea.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelvonor.chat.model.Photo;
import com.pizidea.imagepicker.bean.ImageItem;
import com.pizidea.imagepicker.ui.activity.ImagesGridActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AndroidImagePicker {

    public interface OnImagePickCompleteListener {
        void onImagePickComplete(List<ImageItem> items, List<Photo> photos);
    }

    public interface OnImageCropCompleteListener {
        void onImageCropComplete(Bitmap bmp, float ratio);
    }

    private static AndroidImagePicker sInstance;

    private OnImagePickCompleteListener pickListener;
    private OnImageCropCompleteListener cropListener;
    private int cropSize;
    private int limit = 1;

    public static synchronized AndroidImagePicker getInstance() {
        if (sInstance == null) {
            sInstance = new AndroidImagePicker();
        }
        return sInstance;
    }

    /** Picks up to limit images. */
    public void pickMulti(Activity activity, boolean showCamera, int limit, OnImagePickCompleteListener listener) {
        // showCamera is not used in this stub, so no camera choice is offered, unlike the
        // library's own grid, which can take a new photo.
        this.pickListener = listener;
        this.cropListener = null;
        this.limit = Math.max(1, limit);
        start(activity, "image/*");
    }

    /** Picks one image and returns it cut to a centred square of at most cropSize pixels. */
    public void pickAndCrop(Activity activity, boolean showCamera, int cropSize, OnImageCropCompleteListener listener) {
        this.cropListener = listener;
        this.pickListener = null;
        this.cropSize = cropSize;
        this.limit = 1;
        start(activity, "image/*");
    }

    /** Picks one video file. */
    public void pickSingleVideo(Activity activity, OnImagePickCompleteListener listener) {
        this.pickListener = listener;
        this.cropListener = null;
        this.limit = 1;
        start(activity, "video/*");
    }

    private void start(Activity activity, String type) {
        Intent intent = new Intent(activity, ImagesGridActivity.class);
        intent.putExtra(ImagesGridActivity.EXTRA_TYPE, type);
        intent.putExtra(ImagesGridActivity.EXTRA_MULTIPLE, limit > 1);
        activity.startActivity(intent);
    }

    /** Called by ImagesGridActivity with the picked files (empty when cancelled). */
    public void onPicked(List<String> paths) {
        OnImagePickCompleteListener pick = pickListener;
        OnImageCropCompleteListener crop = cropListener;
        pickListener = null;
        cropListener = null;
        if (paths.isEmpty()) {
            return;
        }
        if (crop != null) {
            // The crop takes no user input here: the centred square is cut and scaled
            // automatically, where the library opens a crop screen for the user, and the ratio
            // passed back is always 1.
            Bitmap bmp = cropSquare(paths.get(0), cropSize);
            if (bmp != null) {
                crop.onImageCropComplete(bmp, 1f);
            }
        } else if (pick != null) {
            List<ImageItem> items = new ArrayList<>();
            for (String path : paths.subList(0, Math.min(limit, paths.size()))) {
                File file = new File(path);
                items.add(new ImageItem(path, file.getName(), file.lastModified()));
            }
            // Only files from the device are picked here; no album photos of the user's.
            pick.onImagePickComplete(items, new ArrayList<Photo>());
        }
    }

    private static Bitmap cropSquare(String path, int size) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int side = Math.min(bounds.outWidth, bounds.outHeight);
        if (side <= 0) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (size > 0 && side / (opts.inSampleSize * 2) >= size) {
            opts.inSampleSize *= 2;
        }
        Bitmap src = BitmapFactory.decodeFile(path, opts);
        if (src == null) {
            return null;
        }
        int s = Math.min(src.getWidth(), src.getHeight());
        Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - s) / 2, (src.getHeight() - s) / 2, s, s);
        if (size > 0 && s > size) {
            square = Bitmap.createScaledBitmap(square, size, size, true);
        }
        return square;
    }
}
