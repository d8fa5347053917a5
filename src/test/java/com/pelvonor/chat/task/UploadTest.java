package com.pelvonor.chat.task;

import static com.pelvonor.chat.modules.dynamic.DynamicTest.api;
import static com.pelvonor.chat.modules.dynamic.DynamicTest.findText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.Intent;
import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.me.EditInformationActivity;
import com.pizidea.imagepicker.ui.activity.ImagesGridActivity;
import com.quezhao.huakui.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Uploads through the storage stand-in: the app signs each file through file/sign, puts it with
 * the OSS SDK, and then shows what it uploaded from the file domain.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    /** A small PNG, as a photo on the device would be. */
    public static byte[] png(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 30; y++) {
            for (int x = 0; x < 40; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** What the file domain serves under name. */
    public static byte[] served(String name) throws Exception {
        try (InputStream in = new URL(AppTestSupport.server().domain() + name).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Answers the system picker that the screen's picker opened with a file of the given type. */
    public static void pick(Activity picker, String type, byte[]... files) {
        ShadowContentResolver.registerProviderInternal("com.android.providers.media.documents", new MediaProvider());
        Intent chooser = AppTestSupport.waitForStarted(picker);
        Intent result = new Intent();
        for (int i = 0; i < files.length; i++) {
            Uri uri = Uri.parse("content://com.android.providers.media.documents/document/" + type + "%3A" + (100 + i));
            Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                    .registerInputStream(uri, new ByteArrayInputStream(files[i]));
            if (i == 0) {
                result.setData(uri);
            } else {
                if (result.getClipData() == null) {
                    result.setClipData(android.content.ClipData.newRawUri(null, result.getData()));
                }
                result.getClipData().addItem(new android.content.ClipData.Item(uri));
            }
        }
        Shadows.shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, result);
    }

    /** The device's media documents, which tell the picked file's type. */
    static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return uri.getLastPathSegment().startsWith("video") ? "video/mp4" : "image/png";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void avatarFromTheAlbum() throws Exception {
        AppTestSupport.signIn(10005, "seed-token-10005", 1);
        MyApplication.flag = 0; // the app was started through the splash screen
        EditInformationActivity edit = Robolectric.buildActivity(EditInformationActivity.class).setup().get();
        edit.findViewById(R.id.edit_information_avatar).performClick();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从手机相册选择").performClick();
        pick(Robolectric.buildActivity(ImagesGridActivity.class, AppTestSupport.waitForStarted(edit)).setup().get(),
                "image", png(0x3366cc));

        AppTestSupport.waitUntil(() -> !api10005avatar().isEmpty() && !api10005avatar().startsWith("img/"));
        String name = api10005avatar();
        assertArrayEquals(Files.readAllBytes(new File(AppHelper.getLBImgCachePathDir(), name).toPath()), served(name));
        SimpleDraweeView avatar = edit.findViewById(R.id.edit_information_avatar);
        AppTestSupport.waitUntil(() -> String.valueOf(avatar.getController()).contains(name));
    }

    private static String api10005avatar() {
        try {
            return String.valueOf(api(10005, "user/info", "infos=avatar").getString("avatar"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
