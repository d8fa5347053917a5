package com.pelvonor.chat.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.quezhao.huakui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** The lock-screen push box: a tap opens the chat of the push it shows and closes the box. */
@RunWith(RobolectricTestRunner.class)
public class LockPushActivityTest {
    @Test
    public void tapAfterASecondPushOpensItsChatAndCloses() {
        ActivityController<LockPushActivity> lock = Robolectric.buildActivity(LockPushActivity.class,
                new Intent().putExtra("count", 1).putExtra("identify", "10004")).setup();
        lock.newIntent(new Intent().putExtra("count", 2).putExtra("identify", "10005"));
        lock.get().findViewById(R.id.root).performClick();
        assertEquals("10005", Shadows.shadowOf(lock.get()).getNextStartedActivity().getStringExtra("identify"));
        assertTrue(lock.get().isFinishing()); // else its screen wake lock, taken for the second push, stays held
    }
}
