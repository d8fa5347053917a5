/*
 * Tests posting from the own-posts screen. `compose` signs in as user 10003, taps the top-bar
 * button, answers the picker with the given files and builds the editor from the intent the
 * own-posts screen then starts. `send` types the text, taps send and waits for the editor to
 * finish with RESULT_OK. The image tests match each uploaded file to its source bytes by name
 * through `served`. The video tests first pass the cover screen's result back to the editor by
 * hand with `receiveResult`. `MyApplication.flag`, `DynamicEditActivity.lastEditContent` and the
 * `ImagePicker` instance are static state that these steps set or read.
 */
package com.pelvonor.chat.modules.dynamic;

import static com.pelvonor.chat.task.UploadTest.pick;
import static com.pelvonor.chat.task.UploadTest.png;
import static com.pelvonor.chat.task.UploadTest.served;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.dynamic.activity.DynamicActivity;
import com.pelvonor.chat.modules.dynamic.activity.DynamicEditActivity;
import com.pelvonor.chat.modules.imagepicker.ImagePicker;
import com.pelvonor.chat.modules.imagepicker.ImagePickerActivity;
import com.pelvonor.chat.modules.imagepicker.filter.model.ImageModel;
import com.pelvonor.chat.modules.me.VideoSetCoverActivity;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTest;
import com.quezhao.huakui.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Posting: the post button opens the picker, the picked files come into the editor, the editor
 * uploads them to the storage stand-in and posts their names; the post then shows in the feed.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicEditTest {
    /**
     * Runs once before any test of the class; `DynamicTest.api` calls the same
     * `AppTestSupport.server()` to get the domain it sends requests to.
     */
    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    /** Taps post on the own posts, answers the system picker with the files and opens the editor. */
    static DynamicEditActivity compose(String type, byte[]... files) {
        // The token follows the "seed-token-<uid>" form that `DynamicTest.api` also builds, so the
        // app and the direct API calls act as the same user.
        AppTestSupport.signIn(10003, "seed-token-10003", 2);
        MyApplication.flag = 0; // the app was started through the splash screen
        // `setup()` takes the activity through create, start and resume, so the top-bar button
        // below is laid out and clickable.
        DynamicActivity mine = Robolectric.buildActivity(DynamicActivity.class).setup().get();
        mine.findViewById(R.id.topBarRightBtn).performClick();
        // The first intent started from the own-posts screen must be the picker; the picker is
        // then built from that exact intent, so it gets the extras the screen put in it.
        Intent toPicker = AppTestSupport.waitForStarted(mine);
        assertEquals(ImagePickerActivity.class.getName(), toPicker.getComponent().getClassName());
        pick(Robolectric.buildActivity(ImagePickerActivity.class, toPicker).setup().get(), type, files);
        // The second wait on the same activity expects the editor, so answering the picker must
        // lead the own-posts screen to start the editor itself.
        Intent toEditor = AppTestSupport.waitForStarted(mine);
        // `HAS_IMG` is expected to be true for video as well as image picks, because both tests go
        // through here.
        assertTrue(toEditor.getBooleanExtra(DynamicEditActivity.HAS_IMG, false));
        return Robolectric.buildActivity(DynamicEditActivity.class, toEditor).setup().get();
    }

    /** Writes the text, sends, and waits for the editor to close after posting. */
    static void send(DynamicEditActivity editor, String text) {
        ((EditText) editor.findViewById(R.id.edit_text)).setText(text);
        // The send control is the right text view of the editor's top bar.
        editor.findViewById(R.id.right_button_text_view).performClick();
        // The wait polls until the editor finishes after posting; only then is its result code set
        // and worth checking.
        AppTestSupport.waitUntil(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(editor).getResultCode());
    }

    @Test
    public void postWithTwoPictures() throws Exception {
        // Two different colours give two different byte arrays, so each uploaded file can be told
        // apart by content.
        byte[][] photos = {png(0xcc3333), png(0x33cc33)};
        DynamicEditActivity editor = compose("image", photos);
        RecyclerView grid = editor.findViewById(R.id.image_grid_view);
        // The grid gets one child per picked picture, 2 here, once the picks are shown.
        AppTestSupport.waitUntil(() -> grid.getChildCount() == 2);
        // Sending before the zone list has arrived would post without it, so the test waits for
        // one zone label to show.
        AppTestSupport.waitUntil(() -> DynamicTest.findText(editor.getWindow().getDecorView(), "才艺") != null); // the zones to post in
        send(editor, "两张新照片");

        // `i` follows the order of `getImageModels`, so the first model must map to the red photo
        // and the second to the green one. Each model's filter path gives, through
        // `getFileName("user", …)`, the name the upload was served under.
        int i = 0;
        for (ImageModel model : ImagePicker.getInstance().getImageModels()) {
            assertArrayEquals(photos[i++], served(UploadFileTask2.getFileName("user", model.getFilterPath())));
        }
        // Opens the feed as the same user and scrolls until the post's text shows.
        DynamicTest.openFeed(10003, 2, "两张新照片");
    }

    @Test
    public void samePictureTwiceMakesTwoPhotos() throws Exception {
        // The count before posting lets the check below work whatever pictures earlier tests left
        // on this user.
        int before = DynamicTest.api(10003, "user/info", "infos=dynamic_pics&uid=10003").getJSONArray("dynamic_pics").size();
        byte[] photo = png(0x3399cc);
        DynamicEditActivity editor = compose("image", photo, photo); // staged under one name, from their content
        RecyclerView grid = editor.findViewById(R.id.image_grid_view);
        AppTestSupport.waitUntil(() -> grid.getChildCount() == 2);
        send(editor, "同一张照片两次");
        // Two picks of one picture must add two entries; for example, 3 before gives 5 after.
        assertEquals(before + 2, DynamicTest.api(10003, "user/info", "infos=dynamic_pics&uid=10003").getJSONArray("dynamic_pics").size());
    }

    @Test
    public void postWithAVideo() throws Exception {
        byte[] video = "a short video of the sea".getBytes();
        DynamicEditActivity.lastEditContent = "海边的"; // a draft kept on an earlier exit
        DynamicEditActivity editor = compose("video", video);
        // The editor starts the cover screen by itself once it holds a video; this picks up that
        // intent.
        Intent toCover = AppTestSupport.waitForStarted(editor);
        UploadTest.decodable(toCover.getStringExtra("local_path"));
        VideoSetCoverActivity cover = UploadTest.setCover(toCover);
        Intent names = Shadows.shadowOf(cover).getResultIntent();
        // Hands the cover screen's result intent back to the editor, which carries the uploaded
        // video name under "filename" and the cover name under "cover_filename".
        Shadows.shadowOf(editor).receiveResult(toCover, Activity.RESULT_OK, names);
        send(editor, "海边的视频");
        assertEquals("", DynamicEditActivity.lastEditContent); // posted, so the next editor opens empty

        assertArrayEquals(video, served(names.getStringExtra("filename")));
        String coverName = names.getStringExtra("cover_filename");
        // The cover is compared with the file of that name in the image cache folder on the
        // device, so the served cover must match what was saved locally byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(AppHelper.getLBImgCachePathDir(), coverName).toPath()), served(coverName));
        DynamicTest.openFeed(10003, 2, "海边的视频");
    }

    @Test
    public void cancelledCoverStepDropsTheVideo() {
        DynamicEditActivity editor = compose("video", "a video left without a cover".getBytes());
        Intent toCover = AppTestSupport.waitForStarted(editor);
        VideoSetCoverActivity cover = Robolectric.buildActivity(VideoSetCoverActivity.class, toCover).setup().get();
        cover.onWindowFocusChanged(true); // no frame can be taken from this file
        AppTestSupport.waitUntil(() -> "获取视频封面图失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // 处理中 leaves the screen free
        cover.findViewById(R.id.backBtn).performClick();
        // The cover screen's own result code and intent are passed on unchanged, so the editor
        // sees exactly what going back produced.
        Shadows.shadowOf(editor).receiveResult(toCover, Shadows.shadowOf(cover).getResultCode(), Shadows.shadowOf(cover).getResultIntent());
        // An empty grid shows the video was dropped after the cover step was left.
        assertEquals(0, ((RecyclerView) editor.findViewById(R.id.image_grid_view)).getAdapter().getItemCount());
        // Posting still succeeds with the text alone, since `send` asserts RESULT_OK.
        send(editor, "没有视频的动态");
    }
}
