package com.pelvonor.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * What the tests share: the API server and broker stand-ins, started once per JVM before the
 * application reads its domain setting, and a wait that runs the main looper while the app's
 * requests go over the network.
 */
public final class AppTestSupport {
    private static ApiServer server;

    private AppTestSupport() {
    }

    public static synchronized ApiServer server() {
        if (server == null) {
            try {
                server = new ApiServer().start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent waitForStarted(Activity activity) {
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Signs in as a user of the server's seed, who has granted the storage permission. */
    public static void signIn(long uid, String token, int gender) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferenceManager.getInstance().setUserId((int) uid);
        PreferenceManager.getInstance().setUserToken(token);
        PreferenceManager.getInstance().setUserGender(gender);
    }

    public static void signOut() {
        PreferenceManager.getInstance().setUserId(0);
        PreferenceManager.getInstance().setUserToken("");
        PreferenceManager.getInstance().setUserGender(0);
    }
}
