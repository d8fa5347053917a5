/*
 * Signs in as 10004 and builds the main screen, then advances its looper until it starts
 * FakeChatActivity. The test answers that call and checks that a dialog appears while the call
 * screen stays open.
 */
package com.pelvonor.chat.modules.avchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.avchat.activity.FakeChatActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.quezhao.huakui.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The "ad" video call: the main screen rings it, answering it asks for a recharge. */
@RunWith(RobolectricTestRunner.class)
public class FakeAVChatTest {
    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    @Test
    public void adCallAnsweredAsksForRecharge() {
        AppTestSupport.signIn(10004, "seed-token-10004", 1);
        MyApplication.flag = 0;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent[] started = new Intent[1];
        AppTestSupport.waitUntil(() -> {
            // Each poll moves the main looper forward one second, so posts the main screen delayed
            // come due.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Intent next;
            // Drains every started Intent and keeps only one that targets FakeChatActivity.
            // Intents with no component are skipped before their class name is read.
            while ((next = Shadows.shadowOf(main).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && FakeChatActivity.class.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        FakeChatActivity call = Robolectric.buildActivity(FakeChatActivity.class, started[0]).setup().get();
        // Waits until the call screen shows "100", so it has its data before receive is tapped.
        AppTestSupport.waitForText(call, "100");
        call.findViewById(R.id.receive).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Answering does not close the call screen. The dialog opens over it.
        assertEquals(false, call.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();
    }
}
