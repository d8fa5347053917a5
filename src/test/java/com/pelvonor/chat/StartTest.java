/*
 * Builds the splash under each sign-in state and checks which activity it starts next, by the
 * class name in the Intent it sends. Each test sets its own state first, so the result does not
 * depend on test order.
 */
package com.pelvonor.chat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.pelvonor.chat.modules.login.LoginActivity2;
import com.pelvonor.chat.modules.login.SplashActivity;
import com.pelvonor.chat.modules.main.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the splash routes a logged-out user to the login screen and a logged-in one to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    @Test
    public void loggedOutGoesToLogin() {
        AppTestSupport.signOut();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = AppTestSupport.waitForStarted(splash);
        // Only the Intent's target class is compared, so the next activity is never built.
        assertEquals(LoginActivity2.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loggedInGoesToMain() {
        AppTestSupport.signIn(10001, "seed-token-10001", 2);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = AppTestSupport.waitForStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
