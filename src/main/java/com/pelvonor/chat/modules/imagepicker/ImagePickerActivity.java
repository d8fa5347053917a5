/*
 * Runs the system pick step for ImagePicker and has no layout of its own. onCreate opens a chooser
 * for images and videos with multiple selection, and adds the camera as an extra entry.
 * onActivityResult copies each returned URI into the filter cache folder on a worker thread, or
 * saves the camera's thumbnail bitmap when no URI came back. It then reports to
 * ImagePicker.onPickComplete on the UI thread and finishes. Cancelling, or a chooser that fails to
 * start, also calls onPickComplete with an empty list, which clears the picker's stored listener.
 */
package com.pelvonor.chat.modules.imagepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.pelvonor.chat.modules.imagepicker.filter.model.ImageModel;
import com.pelvonor.chat.modules.imagepicker.filter.model.VideoModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Invisible step of ImagePicker: asks the system for images or a video (or a camera photo), copies
 * each picked file into the filter cache folder and hands the models back to ImagePicker.
 */
public class ImagePickerActivity extends Activity {
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a recreation the chooser is already open or its result is pending, so it is not
        // launched a second time; the result still arrives in onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType("*/*");
        pick.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        Intent chooser = Intent.createChooser(pick, null);
        // Without an output URI the camera returns only a small bitmap in the "data" extra, which
        // onActivityResult handles.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        try {
            startActivityForResult(chooser, REQUEST_PICK);
        } catch (Exception e) {
            e.printStackTrace();
            ImagePicker.getInstance().onPickComplete(new ArrayList<ImageModel>(), null);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        // On a cancel or missing data, the picker is told that nothing was picked, and this
        // activity closes.
        if (resultCode != RESULT_OK || data == null) {
            ImagePicker.getInstance().onPickComplete(new ArrayList<ImageModel>(), null);
            finish();
            return;
        }
        // Copying may take a while for a video, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ImageModel> models = new ArrayList<>();
                ImageModel photo = null;
                List<Uri> uris = new ArrayList<>();
                // Multiple selections arrive in ClipData, while a single one may come only through
                // getData, so both places are checked.
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        uris.add(clipData.getItemAt(i).getUri());
                    }
                } else if (data.getData() != null) {
                    uris.add(data.getData());
                }
                for (int i = 0; i < uris.size(); i++) {
                    // The index keeps names unique within one batch copied in the same
                    // millisecond; e.g. the third item gets the suffix "_2".
                    ImageModel model = copy(uris.get(i), i);
                    // A URI that fails to copy is skipped, so the list can be shorter than the
                    // selection.
                    if (model != null) {
                        models.add(model);
                    }
                }
                Object thumbnail = data.getExtras() != null ? data.getExtras().get("data") : null;
                // The thumbnail is used only when no URI came back, as happens with the camera
                // when no output URI is given.
                if (uris.isEmpty() && thumbnail instanceof Bitmap) {
                    photo = savePhoto((Bitmap) thumbnail);
                }
                final ImageModel takenPhoto = photo;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Handed back on the UI thread before finishing. If models is empty and
                        // takenPhoto is null, ImagePicker calls no listener.
                        ImagePicker.getInstance().onPickComplete(models, takenPhoto);
                        finish();
                    }
                });
            }
        }).start();
    }

    private ImageModel copy(Uri uri, int index) {
        String type = getContentResolver().getType(uri);
        // The content resolver's MIME type picks the extension: video types get ".mp4", and
        // anything else, including an unknown type, gets ".jpg".
        boolean isVideo = type != null && type.startsWith("video/");
        String name = System.currentTimeMillis() + "_" + index + (isVideo ? ".mp4" : ".jpg");
        File file = new File(ImagePicker.getImageFilterCachePathDir(), name);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            // openInputStream can return null; then no output file is created and the item is
            // skipped.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // Both streams are closed whatever happened, and a close failure is only logged.
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (isVideo) {
            // Video files become a VideoModel carrying their duration; all other files become a
            // plain ImageModel.
            return new VideoModel(file.getAbsolutePath(), name, readDuration(file.getAbsolutePath()));
        }
        return new ImageModel(file.getAbsolutePath(), name);
    }

    private long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is a string of milliseconds; a missing value or a parse
            // failure gives 0.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                // Released in finally, so the retriever is freed whether reading the metadata
                // succeeds or throws.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private ImageModel savePhoto(Bitmap bitmap) {
        String name = System.currentTimeMillis() + "_photo.jpg";
        File file = new File(ImagePicker.getImageFilterCachePathDir(), name);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The camera thumbnail is stored as a JPEG at quality 90; if writing fails, no photo
            // model is returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ImageModel(file.getAbsolutePath(), name);
    }
}
