package com.pelvonor.chat.modules.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.dynamic.DynamicTest;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.quezhao.huakui.R;
import com.torvalia.roomlibrary.entity.ZegoPlayerState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Gifts to everyone on the mic, the owner's mic and motions, background music and the awards of draws. */
@RunWith(RobolectricTestRunner.class)
public class RoomMicGiftsTest extends RoomScreen {
    /** Enters as the other room tests do, then waits until the room has subscribed to its topic, which its messages come on. */
    @Override
    BaseRoomActivity enter(long uid, String roomId) {
        super.enter(uid, roomId);
        com.pelvonor.chat.modules.chatroom.RoomChatTest.waitForRoomTopic();
        return room;
    }

    /** With two users seated, one gift goes to everyone on the mic from the 全麦 box of the send-to list; it flies down over the room. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void giftToEveryoneOnTheMic() throws Exception {
        enter(10004, "10002");
        assertEquals("ok", DynamicTest.api(10001, "room/start-talk", "id=10002&seat=1").getString("status"));
        assertEquals("ok", DynamicTest.api(10003, "room/start-talk", "id=10002&seat=2").getString("status"));
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        AppTestSupport.waitUntil(() -> helper.getMicList() != null && helper.getMicList().getTalk_user().size() == 2);
        long[] charm = {field(10002, "charm"), field(10001, "charm"), field(10003, "charm")};
        long coins = field(10004, "coins");
        Dialog panel = giftPanel();
        panel.findViewById(R.id.textView_nickname).performClick();
        CheckBox all = panel.findViewById(R.id.gift_layout_send_all);
        assertTrue(all.isShown());
        all.performClick();
        ViewGroup flights = (ViewGroup) shown(R.id.gift_rl);
        boolean[] flew = new boolean[1];
        // It drops from the top to the middle of the room and on to the seats: each frame is looked at for it.
        flights.getViewTreeObserver().addOnPreDrawListener(() -> {
            View gift = flights.getChildCount() == 0 ? null : flights.getChildAt(0);
            flew[0] |= gift != null && gift.getTranslationY() > gift.getHeight() && AppTestSupport.inWindow(gift);
            return true;
        });
        send(panel, R.id.gift_layout_radio_gift, "玫瑰");
        AppTestSupport.waitUntil(() -> flew[0] && shows("阿杰,小雨,糖糖"));
        assertEquals(charm[0] + 10, field(10002, "charm"));
        assertEquals(charm[1] + 10, field(10001, "charm"));
        assertEquals(charm[2] + 10, field(10003, "charm"));
        assertEquals(coins - 30, field(10004, "coins"));
    }

    /** The owner turns her mic off and on again in her own voice room and sends a motion, which the room shows. */
    @Test
    public void ownerMicAndMotion() {
        enter(10008, null);
        Shadows.shadowOf(room.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        shown(R.id.room_mic).performClick();
        shown(R.id.room_mic).performClick();
        assertTrue(helper.isMicOn());
        shown(R.id.room_motion_voice).performClick();
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.motion_grid_view) != null
                && ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.motion_grid_view)).getAdapter().getCount() > 0);
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.motion_grid_view);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        SimpleDraweeView motion = helper.getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView()
                .findViewById(R.id.voice_host_motion).findViewById(R.id.sdv_motion_webp);
        AppTestSupport.waitUntil(() -> motion.getController() != null);
    }

    /** The device's music, as the system's media store lists it: one song file. */
    public static class DeviceMusic extends AppTestSupport.DeviceProvider {
        static File song;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.IS_MUSIC, MediaStore.Audio.Media.DISPLAY_NAME});
            c.addRow(new Object[]{7, "月亮代表我的心", "歌手", 180000, song.length(), song.getPath(), "专辑", 1, 1, "moon.mp3"});
            return c;
        }
    }

    /** The owner adds a song of the device to the music panel and plays it; the room is told the song. */
    @Test
    public void ownerPlaysBackgroundMusic() throws Exception {
        DeviceMusic.song = File.createTempFile("moon", ".mp3");
        Files.write(DeviceMusic.song.toPath(), new byte[1024]);
        Robolectric.setupContentProvider(DeviceMusic.class, MediaStore.AUTHORITY);
        enter(10000, null);
        shown(R.id.room_more_voice).performClick();
        Shadows.shadowOf(room.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_music).performClick();
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_add) != null);
        Dialog panel = ShadowDialog.getLatestDialog();
        panel.findViewById(R.id.dialog_add).performClick();
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.local_recycleview) != null);
        Dialog add = ShadowDialog.getLatestDialog();
        RecyclerView songs = add.findViewById(R.id.local_recycleview);
        AppTestSupport.waitUntil(() -> songs.getChildCount() > 0);
        songs.getChildAt(0).performClick();
        add.findViewById(R.id.local_select_all_commit).performClick();
        RecyclerView list = panel.findViewById(R.id.dialog_recycleview);
        AppTestSupport.waitUntil(() -> list.getChildCount() > 0);
        // With a song the list shows no "no songs" line; the panel has its own background.
        assertFalse(panel.findViewById(R.id.dialog_music_nodata).isShown());
        assertNotNull(((ViewGroup) panel.findViewById(android.R.id.content)).getChildAt(0).getBackground());
        list.getChildAt(0).performClick();
        AppTestSupport.waitUntil(() -> shown(R.id.room_music_name) != null
                && "月亮代表我的心".equals(((TextView) shown(R.id.room_music_name)).getText().toString()));
        assertEquals(ZegoPlayerState.ZGPlayerState_Playing, RoomController.getInstance().getRoomMusicManager().getPlayState());
        assertEquals("月亮代表我的心", DynamicTest.api(10000, "user/info", "uid=10000&infos=room_music").getString("room_music"));
        // A finger on the row's delete, once confirmed, takes the song off the panel.
        AppTestSupport.tap(list.getChildAt(0).findViewById(R.id.item_music_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        AppTestSupport.waitUntil(() -> panel.findViewById(R.id.dialog_music_nodata).isShown());
    }

    /** 糖糖 plays a song in her live room (from her app): 老王's room shows it, and his audience list takes the rows that come with it. */
    @Test
    public void anchorPlaysMusicInALiveRoom() throws Exception {
        enter(10004, "10003");
        // A while after the audience list last moved: until then it keeps its rows.
        pause(5000);
        assertEquals("ok", DynamicTest.api(10003, "room/set-music", "name=月亮代表我的心").getString("status"));
        AppTestSupport.waitUntil(() -> shown(R.id.room_music_name) != null
                && "月亮代表我的心".equals(((TextView) shown(R.id.room_music_name)).getText().toString()));
        pause(200);
        // The audience strip shows its rows.
        RecyclerView rows = (RecyclerView) shown(R.id.listView_audience);
        AppTestSupport.waitUntil(() -> rows.getAdapter().getItemCount() > 0 && rows.getChildCount() > 0);
    }

    /** An egg smashed in a room draws a prize into the bag, and the room shows the award. */
    @Test
    public void eggDrawShowsItsAward() throws Exception {
        enter(10004, "10006");
        int before = bagCount(10004, "1");
        send(giftPanel(), R.id.gift_layout_radio_egg, "金蛋");
        // The award banner of the room shows for a while, the award's line stays in the messages.
        View[] banner = new View[1];
        TextView[] award = new TextView[1];
        AppTestSupport.waitUntil(() -> (banner[0] != null || (banner[0] = shown(R.id.common_award_view)) != null) && shows("从金蛋中获得玫瑰x")
                && (award[0] = (TextView) DynamicTest.findText(room.getWindow().getDecorView(), "从金蛋中获得玫瑰x")) != null);
        // The banner is one row, not a stack printed down the room.
        assertTrue(banner[0].getHeight() > 0 && banner[0].getHeight() <= 48 * banner[0].getResources().getDisplayMetrics().density);
        Matcher won = Pattern.compile("玫瑰x(\\d+)").matcher(award[0].getText());
        assertTrue(won.find());
        assertEquals(before + Integer.parseInt(won.group(1)), bagCount(10004, "1"));
    }

    /** A box that wins coins in a live room shows the award's banner and line, and fills the room's crystal ball. */
    @Test
    public void winningDrawShowsTheBannerAndFillsTheBall() {
        enter(10004, "10007");
        winCoins();
        AppTestSupport.waitUntil(() -> shown(R.id.common_award_view) != null && shown(R.id.crystal_ball) != null);
        assertTrue(shown(R.id.crystal_ball).findViewById(R.id.image_tianchong).getLayoutParams().height > 0);
    }

    /** Ten eggs that win roses (no coins) in a live room fill its crystal ball, from the draws' gift log. */
    @Test
    public void eggDrawsFillTheBall() throws Exception {
        enter(10004, "10003");
        RoomStateInfo state = RoomController.getInstance().getRoomManager().getRoomStateInfo();
        String before = state.getBall_percent();
        assertEquals("ok", DynamicTest.api(10007, "gift-log/create", "gift_id=101&to_uid=10003&roomid=10003&number=10").getString("status"));
        AppTestSupport.waitUntil(() -> !before.equals(state.getBall_percent()) && shown(R.id.crystal_ball) != null
                && shown(R.id.crystal_ball).findViewById(R.id.image_tianchong).getLayoutParams().height > 0);
    }

    /** 大熊's eggs in 小雨's live room put some into its crystal ball: 老王, entering after them, sees it so. */
    @Test
    public void enteringAfterDrawsShowsTheBall() throws Exception {
        assertEquals("ok", DynamicTest.api(10007, "room/in", "id=10001").getString("status"));
        String percent;
        do {
            // Ten eggs at a time, until the ball holds some (a full ball starts again at 0).
            percent = DynamicTest.api(10007, "gift-log/create", "gift_id=101&to_uid=10001&roomid=10001&number=10").getJSONObject("gift_log").getString("ball_percent");
        } while ("0".equals(percent));
        DynamicTest.api(10007, "room/out", "id=10001");
        enter(10004, "10001");
        AppTestSupport.waitUntil(() -> shown(R.id.crystal_ball) != null
                && shown(R.id.crystal_ball).findViewById(R.id.image_tianchong).getLayoutParams().height > 0);
    }

    /** No island shows in a room until a prize worth ten times its box comes; then the big island plays it, with the winner's name. */
    @Test
    public void bigPrizePlaysTheIsland() throws Exception {
        enter(10004, "10003");
        assertNull(shown(R.id.island_big_view));
        assertNull(shown(R.id.island_small_view));
        // One box in ten draws the car (worth twenty boxes): a few rounds of another viewer's ten boxes bring one.
        for (int i = 0; i < 10 && shown(R.id.island_big_view) == null; i++) {
            assertEquals("ok", DynamicTest.api(10007, "gift-log/create", "gift_id=201&to_uid=10003&roomid=10003&number=10").getString("status"));
            pause(2000);
        }
        AppTestSupport.waitUntil(() -> shown(R.id.island_big_view) != null);
        assertEquals("大熊", ((TextView) shown(R.id.island_big_view).findViewById(R.id.island_nickname)).getText().toString());
    }

    /** The draws that fill a room's crystal ball win its gravity ball, which the room shows with the coins won. */
    @Test
    public void fillingTheBallWinsTheGravityBall() throws Exception {
        enter(10004, "10006");
        // Another viewer's twenty boxes put a whole ball's worth into it, whatever it held before.
        for (int i = 0; i < 2; i++) {
            assertEquals("ok", DynamicTest.api(10007, "gift-log/create", "gift_id=201&to_uid=10006&roomid=10006&number=10").getString("status"));
        }
        AppTestSupport.waitUntil(() -> shown(R.id.ball_view) != null);
        assertEquals("大熊", ((TextView) shown(R.id.ball_view).findViewById(R.id.ball_nickname)).getText().toString());
        assertEquals("100金币", ((TextView) shown(R.id.ball_view).findViewById(R.id.ball_coins)).getText().toString().trim());
    }

    /** Two awards in a row in a live room both show in its banner, the second after the first has played. */
    @Test
    public void twoAwardsInARowBothShow() throws Exception {
        enter(10004, "10001");
        winCoins();
        AppTestSupport.waitUntil(() -> "老王".equals(bannerName()));
        // The banner stays three seconds, then fades; another viewer's boxes win meanwhile.
        pause(3500);
        assertEquals("ok", DynamicTest.api(10007, "gift-log/create", "gift_id=201&to_uid=10001&roomid=10001&number=10").getString("status"));
        AppTestSupport.waitUntil(() -> "大熊".equals(bannerName()));
    }

    /** Sends boxes from the gift panel, one at a time, until one wins coins, which the room's messages tell. */
    void winCoins() {
        for (int i = 0; i < 15 && !shows("喜获"); i++) {
            send(giftPanel(), R.id.gift_layout_radio_box, "宝箱");
            pause(1500);
        }
        AppTestSupport.waitUntil(() -> shows("喜获"));
    }

    /** The winner's name on the room's award banner, or null while it is hidden. */
    String bannerName() {
        View banner = shown(R.id.common_award_view);
        return banner == null ? null : ((TextView) banner.findViewById(R.id.award_name)).getText().toString();
    }

    /** Lily goes live from her voice room (her app's requests): 老王's app in it turns to the live room, whose chat tells it with her line. */
    @Test
    public void goingLiveTellsTheRoom() throws Exception {
        assertEquals("ok", DynamicTest.api(10005, "room/in", "id=10005").getString("status"));
        enter(10004, "10005");
        assertEquals("ok", DynamicTest.api(10005, "room/start-live", "").getString("status"));
        AppTestSupport.waitUntil(() -> shows("开始直播了"));
        assertNull(DynamicTest.findText(room.getWindow().getDecorView(), "null"));
    }

    /** After the owner switches her voice room to live and back, the texts sent meanwhile come back from the history. */
    @Test
    public void historyComesBackAfterASwitch() throws Exception {
        enter(10005, null);
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        helper.changeToLive();
        ((CheckBox) room.findViewById(R.id.checkbox_agreement)).setChecked(true);
        room.findViewById(R.id.button_start).performClick();
        AppTestSupport.waitUntil(() -> "live".equals(RoomController.getInstance().getRoomManager().getRoomType()));
        // Once live, the anchor has her PK icon, as when she goes live from the "+" sheet.
        AppTestSupport.waitUntil(() -> shown(R.id.room_pk) != null && AppTestSupport.inWindow(shown(R.id.room_pk)));
        assertEquals("ok", DynamicTest.api(10004, "room/send", "id=10005&content=hello1").getString("status"));
        assertEquals("ok", DynamicTest.api(10004, "room/send", "id=10005&content=hello2").getString("status"));
        // The owner stays live for a moment, as a user would, before going back to voice.
        pause(1000);
        helper.changeToVoice();
        AppTestSupport.waitUntil(() -> "voice".equals(RoomController.getInstance().getRoomManager().getRoomType()));
        // The list ends on the latest text, which only the history can have brought to the voice room.
        AppTestSupport.waitUntil(() -> shows("hello2"));
    }
}
