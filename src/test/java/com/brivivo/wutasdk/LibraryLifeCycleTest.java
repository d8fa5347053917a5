package com.brivivo.wutasdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;

import com.brivivo.wutasdk.jni.NativeBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The beauty SDK's start when its native library cannot be loaded (none is packaged here). */
@RunWith(RobolectricTestRunner.class)
public class LibraryLifeCycleTest {
    @Test
    public void failedLoadIsTriedAgainAndNothingRunsWithoutIt() {
        Context context = RuntimeEnvironment.getApplication();
        int[] flags = {FlagHolder.getFlag()};
        for (int i = 0; i < 2; i++) {
            try {
                WTSDK.INSTANCE.start(context, flags);
                fail("start " + (i + 1) + " did not try to load the library");
            } catch (Exception expected) {
                // the load failed, as it must without the library
            }
        }
        WTSDK.INSTANCE.resume(context, flags);
        assertFalse(NativeBridge.isRunning());
        WTSDK.INSTANCE.pause();
        WTSDK.INSTANCE.destroy();
    }
}
