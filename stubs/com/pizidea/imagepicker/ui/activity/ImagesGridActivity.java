// Stand-in for the image picker library (com.pizidea.imagepicker): the picking screen. It opens
// the system's document picker for the asked type, copies the chosen files into the app's cache
// and hands their paths to AndroidImagePicker.
package com.pizidea.imagepicker.ui.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pizidea.imagepicker.AndroidImagePicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagesGridActivity extends Activity {

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_MULTIPLE = "multiple";
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            String type = getIntent().getStringExtra(EXTRA_TYPE);
            pick.setType(type == null ? "image/*" : type);
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            // The system picker sets no count limit, unlike the library's grid, which stops
            // selection at the limit, so extra picks are accepted here and cut only later by
            // AndroidImagePicker.onPicked.
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getBooleanExtra(EXTRA_MULTIPLE, false));
            try {
                startActivityForResult(pick, REQUEST_PICK);
            } catch (Exception e) {
                AndroidImagePicker.getInstance().onPicked(new ArrayList<String>());
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<String> paths = new ArrayList<>();
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null) {
            List<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            for (Uri uri : uris) {
                String path = uri == null ? null : copyToCache(uri);
                if (path != null) {
                    paths.add(path);
                }
            }
        }
        AndroidImagePicker.getInstance().onPicked(paths);
        finish();
    }

    private String copyToCache(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = uri.getLastPathSegment() == null ? "picked" : new File(uri.getLastPathSegment()).getName();
        File out = new File(getCacheDir(), System.currentTimeMillis() + "_" + name);
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
