/*
 * Covers the plus sheet of the main screen. Setup signs in as user 10003, grants camera, audio and
 * wake-lock permissions, builds the main screen directly, and waits until the user is loaded. Each
 * test opens the sheet through tap, taps one entry, and checks the activity it started. The room
 * tests also check the room state RoomController holds after the tap.
 */
package com.pelvonor.chat.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.modules.imagepicker.ImagePickerActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.quezhao.huakui.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The "+" sheet of the main screen: start a live room, start a voice room, post a dynamic. */
@RunWith(RobolectricTestRunner.class)
public class PlusSheetTest {
    private MainActivity main;

    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    @Before
    public void signedIn() {
        // Sets the same flag value the other test classes use before building screens directly.
        MyApplication.flag = 0;
        AppTestSupport.signIn(10003, "seed-token-10003", 2);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WAKE_LOCK);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The live room test expects the room id to be this user's id, so the user must be loaded
        // first.
        AppTestSupport.waitUntil(() -> UserHelper.getInstance().getUser() != null);
    }

    /** Opens the sheet, taps an entry, and returns what it started. */
    private Intent tap(int entry) {
        main.findViewById(R.id.main_tab_plus).performClick();
        // Commits the sheet's transaction now, so findFragmentByTag finds it.
        main.getSupportFragmentManager().executePendingTransactions();
        DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("plus");
        sheet.getDialog().findViewById(entry).performClick();
        // Commits the dismissal the tap caused, so the sheet is no longer added.
        main.getSupportFragmentManager().executePendingTransactions();
        assertFalse(sheet.isAdded());
        // The main screen was built directly, so the next started intent is the one the entry
        // started.
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void startLiveRoomOpensOwnLiveRoom() {
        assertEquals(BaseRoomActivity.class.getName(), tap(R.id.rl_start_Live).getComponent().getClassName());
        // The room is the signed-in user's own room, with the id as a string, the live type and
        // the anchor role.
        assertEquals("10003", RoomController.getInstance().getRoomManager().getRoomId());
        assertEquals("live", RoomController.getInstance().getRoomManager().getRoomType());
        assertEquals("anchor", RoomController.getInstance().getRoomManager().getRoomRole());
    }

    @Test
    public void voiceRoomOpensOwnVoiceRoom() {
        assertEquals(BaseRoomActivity.class.getName(), tap(R.id.rl_voice_room).getComponent().getClassName());
        assertEquals("voice", RoomController.getInstance().getRoomManager().getRoomType());
    }

    @Test
    public void postDynamicPicksImages() {
        assertEquals(ImagePickerActivity.class.getName(), tap(R.id.rl_publish_dynamics).getComponent().getClassName());
    }
}
