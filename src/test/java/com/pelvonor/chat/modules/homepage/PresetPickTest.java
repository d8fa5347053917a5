/*
 * Each test picks an image for the signed-in user and then reads the user record through `api` to
 * check that the choice was stored. For the cover, `coverMenu` signs in as 10006, opens that
 * user's own homepage, taps the cover and picks a dialog entry by its text, then returns the
 * intent the page started. `pickSecond` drives the screen built from that intent, or the avatar
 * presets screen. `MyApplication.flag` is set to 0 before any screen is built. The album test
 * feeds a generated PNG through the picker and compares the cached copy with what is served for
 * the stored path.
 */
package com.pelvonor.chat.modules.homepage;

import static com.pelvonor.chat.modules.dynamic.DynamicTest.api;
import static com.pelvonor.chat.modules.dynamic.DynamicTest.findText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.task.UploadTest;
import com.pizidea.imagepicker.ui.activity.ImagesGridActivity;
import com.quezhao.huakui.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Picking a preset: the homepage cover from the own homepage, the avatar from the presets screen. */
@RunWith(RobolectricTestRunner.class)
public class PresetPickTest {
    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    /** Waits for the screen's grid and clicks the image of its second preset. */
    static void pickSecond(Activity screen) {
        // The grid fills in asynchronously, so this waits until it has at least two children and
        // the second has bound its `img` view; clicking earlier would hit null.
        AppTestSupport.waitUntil(() -> {
            RecyclerView list = screen.findViewById(R.id.lrv_one_to_one_list);
            return list != null && list.getChildCount() > 1 && list.getChildAt(1).findViewById(R.id.img) != null;
        });
        RecyclerView list = screen.findViewById(R.id.lrv_one_to_one_list);
        // Child 1 is the second preset, which is why the tests expect names ending in `_2`.
        list.getChildAt(1).findViewById(R.id.img).performClick();
        // The result code is read only after the screen finishes, so the click's handling is
        // complete when it is checked.
        AppTestSupport.waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
    }

    /** Opens the own homepage, taps the cover and picks the menu entry; returns what it starts. */
    static Intent coverMenu(String entry) {
        AppTestSupport.signIn(10006, "seed-token-10006", 2);
        MyApplication.flag = 0; // the app was started through the splash screen
        // The `uid` extra equals the signed-in user, so the page shows the own homepage with its
        // editable cover.
        HomepageActivity page = Robolectric.buildActivity(HomepageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomepageActivity.class).putExtra("uid", 10006)).setup().get();
        page.findViewById(R.id.homepage_bg).performClick();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), entry).performClick();
        // Returns the intent the homepage started, so the caller can build the next screen with
        // the same extras.
        return AppTestSupport.waitForStarted(page);
    }

    @Test
    public void coverFromThePresets() throws Exception {
        Intent started = coverMenu("选择推荐封面");
        // The preset screen is built from the started intent itself, so whatever extras the
        // homepage put in reach it.
        pickSecond(Robolectric.buildActivity(HomepageConverActivity.class, started).setup().get());
        assertEquals("img/bg_2.png", api(10006, "user/info", "infos=background").getString("background"));
    }

    @Test
    public void avatarFromThePresets() throws Exception {
        AppTestSupport.signIn(10008, "seed-token-10008", 2);
        MyApplication.flag = 0;
        pickSecond(Robolectric.buildActivity(HomePageAvatarActivity.class).setup().get());
        assertEquals("img/preset_avatar_2.png", api(10008, "user/info", "infos=avatar").getString("avatar"));
    }

    /** The album entry opens the crop picker; the cropped cover goes to the storage stand-in and shows. */
    @Test
    public void coverFromTheAlbum() throws Exception {
        Intent started = coverMenu("从手机相册选择");
        assertEquals(ImagesGridActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("image/*", started.getStringExtra(ImagesGridActivity.EXTRA_TYPE));
        // Hands the picker a generated PNG as the chosen "image"; the crop and upload then run on
        // their own.
        UploadTest.pick(Robolectric.buildActivity(ImagesGridActivity.class, started).setup().get(), "image", UploadTest.png(0x336699));
        // The stored background changes to a path under `user/10006/` only once the upload has
        // been recorded, so this waits for that.
        AppTestSupport.waitUntil(() -> background().startsWith("user/10006/"));
        // The file cached under the stored relative path must be byte for byte what the server
        // serves for that path.
        assertArrayEquals(Files.readAllBytes(new File(AppHelper.getLBImgCachePathDir(), background()).toPath()),
                UploadTest.served(background()));
    }

    /**
     * Wraps the checked exception from `api` so this can be called inside the `waitUntil` lambda.
     * `String.valueOf` turns a missing value into "null", so `startsWith` does not throw while
     * waiting.
     */
    private static String background() {
        try {
            return String.valueOf(api(10006, "user/info", "infos=background").getString("background"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
