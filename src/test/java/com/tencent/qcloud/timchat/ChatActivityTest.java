/*
 * Drives the chat screen and the screens around it under Robolectric, checking coins, message
 * history and started intents through the API. open signs in a seeded user and opens the chat with
 * a peer, send types and presses send, and coins and history read a user's balance and messages
 * with a peer. Private videos go through capture, then a recorded or picked file, then
 * coverAndReceived, which reuses UploadTest's decodable and setCover and waits until the peer's
 * history ends with a private_video. clickReceived sets up a received photo or video and taps it,
 * and confirmUntil accepts any unlock prompt while it polls a condition.
 */
package com.tencent.qcloud.timchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.pelvonor.chat.AppTestSupport;
import com.alibaba.fastjson.JSONArray;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.me.BeautyCaptureVideoActivity;
import com.pelvonor.chat.modules.me.PhotoListActivity;
import com.pelvonor.chat.modules.me.PhotoViewerActivity;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.login.SplashActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.receiver.XGMessageReceiver;
import com.pelvonor.chat.task.UploadTest;
import com.quezhao.huakui.R;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.tencent.qcloud.timchat.ui.ChatBackgroundActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The chat screen: a paid text takes the price from the sender's coins; too few coins are refused. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * Runs once before any test of the class, as UploadTest does.
     */
    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    /**
     * Signs in uid with its seeded token, sets flag to 0 as UploadTest does, and builds the chat
     * with peer as the identify extra.
     */
    static ChatActivity open(long uid, long peer) {
        AppTestSupport.signIn(uid, "seed-token-" + uid, 1);
        MyApplication.flag = 0;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("identify", String.valueOf(peer));
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /**
     * Types the text into the input and presses send; callers check the outcome through the view
     * or the API.
     */
    static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_input)).setText(text);
        chat.findViewById(R.id.chat_send).performClick();
    }

    /**
     * Reads the user's current coins from user/info as a long.
     */
    static long coins(long uid) throws Exception {
        return ConversationTest.api(uid, "user/info", "infos=coins").getLongValue("coins");
    }

    @Test
    public void paidTextTakesCoins() throws Exception {
        // The balance before sending lets the price be checked, e.g. 500 before gives 480 after a
        // 20-coin text.
        long before = coins(10002);
        ChatActivity chat = open(10002, 10001);
        send(chat, "你好呀");
        // Waits for the price label in the chat before reading coins again.
        AppTestSupport.waitUntil(() -> ConversationTest.findText(chat.getWindow().getDecorView(), "-20金币") != null);
        assertEquals(before - 20, coins(10002));
        assertNotNull(ConversationTest.findText(chat.getWindow().getDecorView(), "你好呀"));
        // an & in the text reaches the peer as part of it
        int sent = history(10002, 10001).size();
        send(chat, "茶&咖啡");
        AppTestSupport.waitUntil(() -> {
            try {
                return history(10002, 10001).size() > sent;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        JSONArray list = history(10002, 10001);
        // The newest message's content must keep the & as written and not be cut at it.
        assertEquals("茶&咖啡", list.getJSONObject(list.size() - 1).getJSONObject("data").getString("content"));
        // a message of yesterday noon is labelled so in the chat
        java.util.Calendar noon = java.util.Calendar.getInstance();
        noon.add(java.util.Calendar.DAY_OF_YEAR, -1);
        noon.set(java.util.Calendar.HOUR_OF_DAY, 12);
        noon.set(java.util.Calendar.MINUTE, 0);
        assertEquals("昨天 12:00", com.tencent.qcloud.timchat.utils.TimeUtil.getChatTimeStr(noon.getTimeInMillis()));
    }

    @Test
    public void tooFewCoinsRefused() throws Exception {
        // User 10000 is checked below to end with 0 coins and no message to 10001.
        ChatActivity chat = open(10000, 10001);
        send(chat, "在吗");
        // Waits for a dialog to show instead of a sent message.
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The history with 10001 must stay empty.
        assertTrue(ConversationTest.api(10000, "user/info", "infos=msg_list&all=1&uid=10001")
                .getJSONObject("msg_list").getJSONArray("list").isEmpty());
        assertEquals(0, coins(10000));
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void giftSentUnderOwnNameWhenNotAnonymous() throws Exception {
        ChatActivity chat = open(10002, 10001);
        // Anonymous sending is switched off before the gift panel opens.
        PreferenceManager.getInstance().setAnonymous(false);
        List<String> heard = new CopyOnWriteArrayList<>();
        // Collects each request URL the queue reports while this listener is attached.
        RequestQueue.RequestEventListener ear = AppTestSupport.hear(heard);
        chat.findViewById(R.id.chat_gift).performClick();
        View panel = Shadows.shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView();
        // Waits for the gift list request before pressing present.
        AppTestSupport.waitUntil(() -> heard.stream().anyMatch(url -> url.contains("gift_list")));
        panel.findViewById(R.id.tv_gift_pop_present).performClick();
        AppTestSupport.waitUntil(() -> heard.stream().anyMatch(url -> url.contains("gift-log/create")));
        // The listener is removed so it stops collecting once the gift request has been heard.
        MySingleton.getInstance().getRequestQueue().removeRequestEventListener(ear);
        // anonymous sending is saved off and the box shows it, so the gift goes out under the sender's name
        assertTrue(heard.stream().anyMatch(url -> url.contains("gift-log/create") && url.contains("&hidden=0")));
    }

    /**
     * Reads every message uid has with peer (all=1); the tests take the last element as the
     * newest.
     */
    static JSONArray history(long uid, long peer) throws Exception {
        return ConversationTest.api(uid, "user/info", "infos=msg_list&all=1&uid=" + peer).getJSONObject("msg_list").getJSONArray("list");
    }

    @Test
    public void sendPrivatePhotoPickedFromOwnList() throws Exception {
        ChatActivity chat = open(10001, 10002);
        chat.findViewById(R.id.chat_private_photo).performClick();
        // The private photo button starts the photo list in select mode.
        Intent pick = Shadows.shadowOf(chat).getNextStartedActivity();
        assertEquals("select", pick.getStringExtra("type"));
        // the user's own list: the upload tile, then the reviewed photo, which is tapped
        PhotoListActivity photos = Robolectric.buildActivity(PhotoListActivity.class, pick).setup().get();
        RecyclerView rv = photos.findViewById(R.id.photo_list);
        // Position 0 is the upload tile, so position 1 is the first photo; it is awaited because
        // the list fills as it loads.
        AppTestSupport.waitUntil(() -> rv.findViewHolderForAdapterPosition(1) != null);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Tapping a photo in select mode finishes the list straight away.
        assertTrue(photos.isFinishing());
        // The list's own result code and intent go back to the chat under the pick intent.
        Shadows.shadowOf(chat).receiveResult(pick, Shadows.shadowOf(photos).getResultCode(), Shadows.shadowOf(photos).getResultIntent());
        // Done once 10002, the receiver, sees a private_photo as its newest message with 10001.
        AppTestSupport.waitUntil(() -> {
            try {
                JSONArray list = history(10002, 10001);
                return !list.isEmpty() && "private_photo".equals(list.getJSONObject(list.size() - 1).getJSONObject("data").getString("data_type"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** 私密视频 → 拍摄 in the chat; returns the capture screen that opens, its intent put in toCapture[0]. */
    static BeautyCaptureVideoActivity capture(ChatActivity chat, Intent[] toCapture) {
        // Grants what the capture screen asks for and marks external storage as mounted.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WAKE_LOCK);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a card with room for the video
        // Registers 1 << 20 blocks with 1 << 19 of them free and available, i.e. 1048576 and
        // 524288.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        chat.findViewById(R.id.chat_private_video).performClick();
        // Chooses the shooting entry in the dialog; the started intent is kept in toCapture[0]
        // because the capture result must go back under it.
        ConversationTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍摄").performClick();
        toCapture[0] = AppTestSupport.waitForStarted(chat);
        return Robolectric.buildActivity(BeautyCaptureVideoActivity.class, toCapture[0]).setup().get();
    }

    /** Hands the closed capture screen's result to the chat, saves the cover step it opens, and waits for peer to get the video. */
    static void coverAndReceived(ChatActivity chat, Intent toCapture, BeautyCaptureVideoActivity capture, String video, long uid, long peer) {
        // The capture screen's own code and intent go back to the chat, which then starts the
        // cover step.
        Shadows.shadowOf(chat).receiveResult(toCapture, Shadows.shadowOf(capture).getResultCode(), Shadows.shadowOf(capture).getResultIntent());
        Intent toCover = AppTestSupport.waitForStarted(chat);
        // The video path must be decodable before setCover waits for its ten frames.
        UploadTest.decodable(video);
        Shadows.shadowOf(chat).receiveResult(toCover, Activity.RESULT_OK, Shadows.shadowOf(UploadTest.setCover(toCover)).getResultIntent());
        // Polls the peer's side, history(peer, uid), until a private_video is the newest message.
        AppTestSupport.waitUntil(() -> {
            try {
                JSONArray list = history(peer, uid);
                return !list.isEmpty() && "private_video".equals(list.getJSONObject(list.size() - 1).getJSONObject("data").getString("data_type"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void sendRecordedPrivateVideo() throws Exception {
        ChatActivity chat = open(10004, 10005);
        Intent[] toCapture = new Intent[1];
        BeautyCaptureVideoActivity capture = capture(chat, toCapture);
        // The first click starts recording.
        capture.findViewById(R.id.record_btn).performClick();
        Thread.sleep(6500); // the screen times the recording by the wall clock and stops it after 6 s
        // Advances the main looper by one second so tasks posted during the wall-clock wait run
        // before the next click.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second click, then yes, ends the recording and accepts it, closing the screen.
        capture.findViewById(R.id.record_btn).performClick();
        capture.findViewById(R.id.yes_btn).performClick();
        assertTrue(capture.isFinishing());
        // Robolectric's encoder writes nothing: the recording is put where it writes
        String video = toCapture[0].getStringExtra("EXTRA_DATA_FILE_NAME");
        Files.write(new File(video).toPath(), "a recorded video".getBytes());
        coverAndReceived(chat, toCapture[0], capture, video, 10004, 10005);
    }

    @Test
    public void sendSavedPrivateVideo() throws Exception {
        ChatActivity chat = open(10004, 10006);
        Intent[] toCapture = new Intent[1];
        BeautyCaptureVideoActivity capture = capture(chat, toCapture);
        // The saved video comes from UploadTest.pickSavedVideo, and coverAndReceived makes its
        // path decodable again before the cover step.
        File saved = UploadTest.pickSavedVideo(capture, "sea.mp4", "a saved video of the sea".getBytes());
        coverAndReceived(chat, toCapture[0], capture, saved.getPath(), 10004, 10006);
    }

    /** Opens the chat of uid with 10001 after 10001 sent its private photo (or video) 1, and clicks it. */
    static ChatActivity clickReceived(long uid, String kind) throws Exception {
        // 10001 sends its item 1 of the given kind to uid through the API first, so the chat opens
        // with it.
        ConversationTest.api(10001, kind + "/send", "id=1&to_uid=" + uid);
        ChatActivity chat = open(uid, 10001);
        // the newest message is the last row, scrolled to as a user would (the local store may hold older ones of this peer)
        android.widget.ListView list = chat.findViewById(R.id.chat_list);
        AppTestSupport.waitUntil(() -> {
            // Scrolls to the last row on each poll, since rows keep appearing while messages load.
            list.setSelection(list.getCount() - 1);
            // Done when the last visible row holds a thumbnail.
            return list.getChildCount() > 0 && list.getChildAt(list.getChildCount() - 1).findViewById(R.id.message_item_thumb_thumbnail) != null;
        });
        View bubble = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.message_item_thumb_thumbnail);
        // Walks up from the thumbnail to the nearest view with a click listener, since the
        // thumbnail itself may not take clicks.
        while (!bubble.hasOnClickListeners()) {
            bubble = (View) bubble.getParent();
        }
        bubble.performClick();
        return chat;
    }

    /** Confirms the unlock prompt when it shows (it is skipped once the user chose so) until the condition holds. */
    static void confirmUntil(java.util.function.BooleanSupplier done) {
        AppTestSupport.waitUntil(() -> {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            // Each poll presses OK on a shown dialog whose texts include the unlock word, then
            // checks done; when the prompt is skipped, done alone ends the wait.
            if (d != null && d.isShowing() && AppTestSupport.texts(d.getWindow().getDecorView()).contains("解锁")) {
                d.findViewById(R.id.btn_ok).performClick();
            }
            return done.getAsBoolean();
        });
    }

    @Test
    public void payToViewReceivedPhoto() throws Exception {
        long before = coins(10005);
        ChatActivity chat = clickReceived(10005, "photo");
        Intent[] viewer = new Intent[1];
        // getNextStartedActivity is taken on each poll and kept in viewer[0] once it is non-null.
        confirmUntil(() -> (viewer[0] = Shadows.shadowOf(chat).getNextStartedActivity()) != null);
        assertEquals(PhotoViewerActivity.class.getName(), viewer[0].getComponent().getClassName());
        // The photo costs 30 coins, e.g. 200 before gives 170 after.
        assertEquals(before - 30, coins(10005));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void declineThePhotoUnlock() throws Exception {
        long before = coins(10003);
        PreferenceManager.getInstance().setPhotoPromptPay(false); // the prompt shows, as before any 不再提示 (another test may have ticked it)
        ChatActivity chat = clickReceived(10003, "photo");
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("解锁"));
        android.app.Dialog prompt = ShadowDialog.getLatestDialog();
        View decline = prompt.findViewById(R.id.btn_close);
        // At xhdpi the density is 2, so the decline button must be at least 80 px high.
        assertTrue(decline.getHeight() + " px", decline.getHeight() >= 40 * chat.getResources().getDisplayMetrics().density); // a finger's size
        AppTestSupport.tap(decline);
        assertFalse(prompt.isShowing());
        // Declining starts no screen and spends no coins.
        assertNull(Shadows.shadowOf(chat).getNextStartedActivity());
        assertEquals(before, coins(10003));
    }

    @Test
    public void photoNotShownWithoutCoins() throws Exception {
        ChatActivity chat = clickReceived(10000, "photo");
        // the recharge sheet comes up instead of the photo
        confirmUntil(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView_coins) != null);
        assertNull(Shadows.shadowOf(chat).getNextStartedActivity());
        assertEquals(0, coins(10000));
        // Closes the dialog the test brought up.
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void chooseChatBackground() throws Exception {
        ChatActivity chat = open(10006, 10001);
        chat.findViewById(R.id.chat_menu).performClick();
        // Chooses the background entry in the menu dialog by its string resource.
        ConversationTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), chat.getString(R.string.chat_menu_background)).performClick();
        Intent pick = Shadows.shadowOf(chat).getNextStartedActivity();
        ChatBackgroundActivity backgrounds = Robolectric.buildActivity(ChatBackgroundActivity.class, pick).setup().get();
        AppTestSupport.waitUntil(() -> backgrounds.findViewById(R.id.background_image) != null);
        ((View) backgrounds.findViewById(R.id.background_image).getParent()).performClick();
        AppTestSupport.waitUntil(backgrounds::isFinishing);
        // The server must then hold a non-empty chat background for 10006.
        String chosen = ConversationTest.api(10006, "user/info", "infos=chat_background").getString("chat_background");
        assertTrue(chosen != null && !chosen.isEmpty());
    }

    @Test
    public void openChatFromProfile() {
        AppTestSupport.signIn(10002, "seed-token-10002", 1);
        MyApplication.flag = 0;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomepageActivity.class).putExtra("uid", 10001);
        HomepageActivity profile = Robolectric.buildActivity(HomepageActivity.class, intent).setup().get();
        // Waiting for a name on the profile makes sure it loaded before the chat button is tapped.
        AppTestSupport.waitForText(profile, "小雨");
        profile.findViewById(R.id.homepage_chat_layout).performClick();
        Intent chat = Shadows.shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat must be started with 10001 in its identify extra.
        assertEquals("10001", chat.getStringExtra("identify"));
    }

    @Test
    public void openChatFromNotification() {
        AppTestSupport.signIn(10002, "seed-token-10002", 1);
        MyApplication.flag = -1; // a new process: the main screen starts the app again through the splash
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("identify", "10003");
        // Main is built with the peer in identify after the restart; it starts the splash, which
        // starts main again.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, AppTestSupport.waitForStarted(restarted)).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppTestSupport.waitForStarted(splash)).setup().get();
        Intent open = AppTestSupport.waitForStarted(main);
        // Reads started intents until one targets ChatActivity, passing over any other screens
        // main starts first.
        while (open.getComponent() == null || !ChatActivity.class.getName().equals(open.getComponent().getClassName())) {
            open = AppTestSupport.waitForStarted(main);
        }
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        // Waiting for a name in the chat shows that the chat started for 10003 has loaded.
        AppTestSupport.waitForText(chat, "糖糖");
    }

    @Test
    public void pushTapOpensChat() {
        AppTestSupport.signIn(10002, "seed-token-10002", 1);
        MyApplication.flag = 0;
        Robolectric.buildActivity(MainActivity.class).setup();
        // as the push SDK hands a tapped notification to the app's receiver
        new XGMessageReceiver().onNotifactionClickedResult(RuntimeEnvironment.getApplication(),
                new XGPushClickedResult("{\"from_uid\":10003}"));
        Intent[] open = new Intent[1];
        // Polls the application's started intents until one targets ChatActivity.
        AppTestSupport.waitUntil(() -> (open[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && open[0].getComponent() != null && ChatActivity.class.getName().equals(open[0].getComponent().getClassName()));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open[0]).setup().get();
        AppTestSupport.waitForText(chat, "糖糖");
    }

    @Test
    public void payToPlayReceivedVideo() throws Exception {
        // A video costs 50 coins, e.g. 200 before gives 150; the wait ends only when the balance
        // is exactly that.
        long before = coins(10008);
        clickReceived(10008, "video");
        confirmUntil(() -> {
            try {
                return coins(10008) == before - 50;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
