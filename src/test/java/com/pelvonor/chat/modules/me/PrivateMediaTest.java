package com.pelvonor.chat.modules.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.task.UploadTest;
import com.pizidea.imagepicker.ui.activity.ImagesGridActivity;
import com.quezhao.huakui.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The private photos and videos of the user: what the app sends once the upload has given the file
 * names (photo/create, video/create) shows in the lists, 上传 adds a photo to the list, and a long
 * press deletes one.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateMediaTest {
    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    @Before
    public void signIn() {
        AppTestSupport.signIn(20001, "seed-token-20001", 1);
        MyApplication.flag = 0; // as after the app's start, else each screen hands over to the main one
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Sends a create request with the uploaded file names, as the upload callbacks do. */
    private static JSONObject create(String path, String params) {
        try (InputStream in = new URL(AppTestSupport.server().domain() + path + "?_uid=20001&token=seed-token-20001"
                + params).openStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int listed(String name) {
        return ProfileTest.info(name).getJSONArray(name).size();
    }

    /** Long-presses the item at position, picks 删除 in the menu and confirms. */
    private static void deleteAt(Activity activity, int list, int position) {
        RecyclerView rv = activity.findViewById(list);
        rv.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        ViewGroup menu = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        menu.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
    }

    /** The item at position, not yet reviewed, shows 审核中 in the window over its cover. */
    private static void showsInReview(RecyclerView rv, int position) {
        AppTestSupport.waitUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        View item = rv.findViewHolderForAdapterPosition(position).itemView;
        View mark = item.findViewById(R.id.check_bg);
        Rect cover = new Rect();
        Rect shown = new Rect();
        item.findViewById(R.id.img).getGlobalVisibleRect(cover);
        assertTrue(AppTestSupport.inWindow(mark) && mark.getGlobalVisibleRect(shown) && cover.contains(shown));
        assertEquals("审核中", AppTestSupport.texts(mark).trim());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void photosListedUploadedAndDeleted() throws Exception {
        assertEquals("ok", create("photo/create", "&photos=" + URLEncoder.encode("user/p1.jpg|user/p2.jpg|", "UTF-8"))
                .getString("status"));
        PhotoListActivity photos = Robolectric.buildActivity(PhotoListActivity.class,
                new Intent().putExtra("uid", 20001)).setup().get();
        RecyclerView rv = photos.findViewById(R.id.photo_list);
        // the upload tile, two photos, the footer
        AppTestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 4 && rv.findViewHolderForAdapterPosition(1) != null);

        // the title bar's 上传, tapped once the list has photos: the picked photo is uploaded and listed first
        AppTestSupport.tap(photos.findViewById(R.id.topBarRightBtnTxt));
        byte[] png = UploadTest.png(0x33cc66);
        UploadTest.pick(Robolectric.buildActivity(ImagesGridActivity.class, AppTestSupport.waitForStarted(photos)).setup().get(), "image", png);
        AppTestSupport.waitUntil(() -> listed("photo_list") == 3 && rv.getAdapter().getItemCount() == 5);
        assertArrayEquals(png, UploadTest.served(ProfileTest.info("photo_list").getJSONArray("photo_list").getJSONObject(0).getString("filename")));
        showsInReview(rv, 1);

        deleteAt(photos, R.id.photo_list, 1);
        AppTestSupport.waitUntil(() -> listed("photo_list") == 2 && rv.getAdapter().getItemCount() == 4);
        assertEquals("user/p2.jpg", ProfileTest.info("photo_list").getJSONArray("photo_list").getJSONObject(0).getString("filename"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void videosListedAndDeleted() {
        assertEquals("ok", create("video/create", "&filename=user/v1.mp4&cover_filename=user/v1.jpg&length=15000")
                .getString("status"));
        VideoListActivity videos = Robolectric.buildActivity(VideoListActivity.class,
                new Intent().putExtra("uid", 20001)).setup().get();
        RecyclerView rv = videos.findViewById(R.id.photo_list);
        AppTestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 3 && rv.findViewHolderForAdapterPosition(1) != null);
        assertEquals("00:15", ((TextView) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.length)).getText().toString());
        showsInReview(rv, 1);

        deleteAt(videos, R.id.photo_list, 1);
        AppTestSupport.waitUntil(() -> listed("video_list") == 0 && rv.getAdapter().getItemCount() == 1);

        // a page and one more loaded: the first video on the list is the one deleted
        for (int i = 1; i <= 21; i++) {
            create("video/create", "&filename=user/w" + i + ".mp4&cover_filename=user/w" + i + ".jpg&length=15000");
        }
        VideoListFragment list = (VideoListFragment) videos.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        list.onRefresh();
        AppTestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 22);
        list.onLoadMore();
        AppTestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 23 && rv.findViewHolderForAdapterPosition(1) != null);
        deleteAt(videos, R.id.photo_list, 1);
        AppTestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 22);
        assertEquals("user/w20.mp4", ProfileTest.info("video_list").getJSONArray("video_list").getJSONObject(0).getString("filename"));
    }
}
