package com.pelvonor.chat.modules.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.dynamic.activity.DynamicDetailActivity;
import com.pelvonor.chat.modules.dynamic.fragment.DynamicFragment;
import com.pelvonor.chat.modules.dynamic.fragment.DynamicListFragment;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.common.http.HttpDns;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.quezhao.huakui.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The dynamics tab: browse the feed, like a post, comment on it and delete the comment, its pages, delete a post, read one. */
@RunWith(RobolectricTestRunner.class)
public class DynamicTest {
    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    /** A request to the API server as a seed user, the way another phone would send it. */
    public static JSONObject api(long uid, String path, String query) throws Exception {
        URL url = new URL(AppTestSupport.server().domain() + path + "?_uid=" + uid + "&token=seed-token-" + uid + "&" + query);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The shown text view whose text contains text. */
    public static View findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The feed row (its outer view) that shows the text. */
    static View row(View root, String text) {
        View v = findText(root, text);
        while (v.findViewById(R.id.homepage_dynamic_fav) == null) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static ActivityController<MainActivity> screen;
    private static MainActivity main;

    /** Signs in as uid and opens the dynamics tab with the post that shows text. */
    static View openFeed(long uid, int gender, String text) {
        AppTestSupport.signIn(uid, "seed-token-" + uid, gender);
        MyApplication.flag = 0; // the app was started through the splash screen
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        main.findViewById(R.id.main_tab_dynamic).performClick();
        View root = main.getWindow().getDecorView();
        scrollTo(root, text);
        return root;
    }

    /** Scrolls the screen's list down until a row shows text. */
    public static void scrollTo(View root, String text) {
        AppTestSupport.waitUntil(() -> {
            RecyclerView list = root.findViewById(R.id.lrv_one_to_one_list);
            list.scrollBy(0, 100);
            return findText(root, text) != null;
        });
    }

    @Test
    public void likeAPostInTheFeed() throws Exception {
        View root = openFeed(10005, 2, "新买的吉他");
        // the post above is deleted on its detail screen, which answers the feed with its place
        findText(root, "新买的吉他").performClick();
        Intent toDetail = AppTestSupport.waitForStarted(main);
        scrollTo(root, "电台今晚十点见");
        Shadows.shadowOf(main).receiveResult(toDetail, 2000, new Intent().putExtra("pos", toDetail.getIntExtra("pos", -1)));
        AppTestSupport.waitUntil(() -> findText(root, "新买的吉他") == null);
        row(root, "电台今晚十点见").findViewById(R.id.homepage_dynamic_fav).performClick();
        AppTestSupport.waitUntil(() -> findText(row(root, "电台今晚十点见"), "Lily") != null);
        assertTrue(api(10005, "dynamic/view", "id=3").getJSONArray("likes").toString().contains("Lily"));
    }

    @Test
    public void commentOnAPostThenDeleteIt() throws Exception {
        View root = openFeed(10007, 1, "新买的吉他");
        row(root, "新买的吉他").findViewById(R.id.homepage_dynamic_msg).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.dialog_input_edit)).setText("弹一首 & 唱一首");
        input.findViewById(R.id.dialog_input_send).performClick();
        AppTestSupport.waitUntil(() -> findText(root, "弹一首 & 唱一首") != null);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertTrue(api(10007, "dynamic/view", "id=4").getJSONArray("comment_list").toString().contains("弹一首 & 唱一首"));

        findText(root, "弹一首 & 唱一首").performLongClick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete).performClick();
        AppTestSupport.waitUntil(() -> findText(root, "弹一首 & 唱一首") == null);
        assertTrue(!api(10007, "dynamic/view", "id=4").getJSONArray("comment_list").toString().contains("弹一首 & 唱一首"));
    }

    @Test
    public void playAVideoPost() throws Exception {
        assertEquals("ok", api(10006, "dynamic/create", "content=" + URLEncoder.encode("练琴视频", "UTF-8")
                + "&video_cover=img/video_cover_1.png&video_url=video/guitar_1.mp4&video_length=65000").getString("status"));
        View root = openFeed(10002, 1, "练琴视频");
        assertEquals("01:05", ((TextView) row(root, "练琴视频").findViewById(R.id.homepage_dynamic_video_length)).getText().toString());
        row(root, "练琴视频").findViewById(R.id.homepage_dynamic_video_layout).performClick();
        View player = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppTestSupport.waitUntil(() -> playing(player) != null);
    }

    /** The video view in the player that is playing, or null. */
    static PLVideoTextureView playing(View v) {
        if (v instanceof PLVideoTextureView && ((PLVideoTextureView) v).isPlaying()) {
            return (PLVideoTextureView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            PLVideoTextureView found = playing(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void readOneDynamicWithItsCommentsAndComment() throws Exception {
        findText(openFeed(10003, 2, "今天的晚霞好美"), "今天的晚霞好美").performClick();
        Intent toDetail = AppTestSupport.waitForStarted(main);
        assertEquals(1, toDetail.getIntExtra("id", 0));
        DynamicDetailActivity detail = Robolectric.buildActivity(DynamicDetailActivity.class, toDetail).setup().get();
        View root = detail.getWindow().getDecorView();
        AppTestSupport.waitUntil(() -> findText(root, "今天的晚霞好美") != null);
        scrollTo(root, "真好看");

        detail.findViewById(R.id.rl_comment).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.dialog_input_edit)).setText("收音机 & 耳机");
        input.findViewById(R.id.dialog_input_send).performClick();
        AppTestSupport.waitUntil(() -> findText(root, "收音机 & 耳机") != null);
        assertTrue(api(10003, "dynamic/view", "id=1").getJSONArray("comment_list").toString().contains("收音机 & 耳机"));
    }

    @Test
    public void fansPageSaysWhenNoFanPosted() {
        openFeed(10005, 2, "电台今晚十点见");
        main.findViewById(R.id.fansNav).performClick();
        AppTestSupport.waitUntil(() -> findText(main.getWindow().getDecorView(), "没有粉丝动态") != null);
    }

    @Test
    public void deleteOwnPostFromTheFeed() throws Exception {
        long id = api(10008, "dynamic/create", "content=" + URLEncoder.encode("今晚不开播", "UTF-8")).getLongValue("id");
        View root = openFeed(10008, 2, "今晚不开播");
        row(root, "今晚不开播").findViewById(R.id.homepage_dynamic_more).performClick();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
        AppTestSupport.waitUntil(() -> findText(root, "今晚不开播") == null);
        assertTrue(!"ok".equals(api(10008, "dynamic/view", "id=" + id).getString("status")));
    }

    /** The posts that a test made, by uid and id, which go again after it so the feed's first page stays as seeded. */
    private static final List<long[]> posted = new ArrayList<>();

    @After
    public void deletePosted() throws Exception {
        for (long[] post : posted) {
            api(post[0], "dynamic/delete", "id=" + post[1]);
        }
        posted.clear();
    }

    /** Signs in as uid with 21 posts of their own and opens the 我的 tab, whose first page lists the newest 20. */
    static DynamicListFragment ownPosts(long uid, int gender) throws Exception {
        for (int i = 1; i <= 21; i++) {
            posted.add(new long[]{uid, api(uid, "dynamic/create", "content=" + URLEncoder.encode("第" + i + "条", "UTF-8")).getLongValue("id")});
        }
        openFeed(uid, gender, "第21条");
        List<String> answered = Collections.synchronizedList(new ArrayList<>());
        RequestQueue.RequestEventListener heard = AppTestSupport.hear(answered);
        main.findViewById(R.id.myNav).performClick();
        AppTestSupport.waitUntil(() -> answered.toString().contains("type=default"));
        MySingleton.getInstance().getRequestQueue().removeRequestEventListener(heard);
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof DynamicFragment) {
                return (DynamicListFragment) tab.getChildFragmentManager().findFragmentById(R.id.fragment_container);
            }
        }
        return null;
    }

    /** The posts the feed holds. */
    static int rows(DynamicListFragment feed) {
        return ((LRecyclerViewAdapter) ((RecyclerView) feed.getView().findViewById(R.id.lrv_one_to_one_list)).getAdapter()).getInnerAdapter().getItemCount();
    }

    // The list calls onLoadMore when it is scrolled to its end; the stand-in list does so only once its last row shows, and
    // this one's last row is the footer, hidden while nothing loads. So the tests call it as the list does.

    /** 大熊 loads the second page of his posts, leaves the app and comes back: each post is listed once. */
    @Test
    public void returningKeepsEachLoadedPostOnce() throws Exception {
        DynamicListFragment feed = ownPosts(10007, 1);
        feed.onLoadMore();
        AppTestSupport.waitUntil(() -> rows(feed) == 21);
        // Once what the screen asks on its return is answered, the list holds what it held.
        AppTestSupport.leaveAndReturn(screen);
        assertEquals(21, rows(feed));
    }

    /** The server answers 老王's load-more with an error code: the footer stops, and the next load-more brings the page he missed. */
    @Test
    public void loadMoreAfterAnErrorCodeAsksForTheSamePage() throws Exception {
        DynamicListFragment feed = ownPosts(10004, 1);
        RecyclerView list = feed.getView().findViewById(R.id.lrv_one_to_one_list);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1); // at the end, where the loading footer shows
        List<String> answered = Collections.synchronizedList(new ArrayList<>());
        RequestQueue.RequestEventListener heard = AppTestSupport.hear(answered);
        String domain = HttpDns.DOMAIN;
        HttpDns.DOMAIN = domain + "gone/"; // the server answers an unknown path with an error code
        try {
            feed.onLoadMore();
            AppTestSupport.waitUntil(() -> answered.toString().contains("dynamic_list"));
        } finally {
            HttpDns.DOMAIN = domain;
            MySingleton.getInstance().getRequestQueue().removeRequestEventListener(heard);
        }
        assertNull(findText(list, "正在加载..."));
        feed.onLoadMore();
        AppTestSupport.waitUntil(() -> rows(feed) == 21);
    }
}
