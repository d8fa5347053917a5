package com.pelvonor.chat.modules.imagepicker;

import android.content.Context;
import android.content.Intent;

import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.modules.imagepicker.filter.model.ImageModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks images (or one video) for a new dynamic. pickMultiFilter opens ImagePickerActivity, which
 * copies the picked files into the filter cache folder; the models are kept here for the edit
 * screen and handed to the listener with the context the pick was started from.
 */
public class ImagePicker {

    public interface OnImagePickFilterCompleteListener {
        void onImagePickFilterComplete(Context context, List<ImageModel> list);
    }

    private static ImagePicker instance;

    private List<ImageModel> imageModels = new ArrayList<>();
    /**
     * A single photo taken with the camera for the post; it wins over the picked list.
     */
    private ImageModel currentPhotoImageModel;
    private Context pickContext;
    private OnImagePickFilterCompleteListener pickListener;

    public static ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public static String getImageFilterCachePathDir() {
        File dir = new File(AppHelper.getLBRootCachePathDir(), "filter");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public void pickMultiFilter(Context context, OnImagePickFilterCompleteListener listener) {
        this.pickContext = context;
        this.pickListener = listener;
        Intent intent = new Intent(context, ImagePickerActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Called by ImagePickerActivity with the copied files, or with the photo the camera took
     * (then models is empty); nothing picked (cancelled) calls no one.
     */
    void onPickComplete(List<ImageModel> models, ImageModel photo) {
        Context context = pickContext;
        OnImagePickFilterCompleteListener listener = pickListener;
        pickContext = null;
        pickListener = null;
        if (models.isEmpty() && photo == null) {
            return;
        }
        currentPhotoImageModel = photo;
        imageModels.clear();
        if (photo != null) {
            imageModels.add(photo);
        }
        imageModels.addAll(models);
        if (listener != null) {
            listener.onImagePickFilterComplete(context, imageModels);
        }
    }

    public ImageModel getCurrentPhotoImageModel() {
        return currentPhotoImageModel;
    }

    public List<ImageModel> getImageModels() {
        return imageModels;
    }
}
