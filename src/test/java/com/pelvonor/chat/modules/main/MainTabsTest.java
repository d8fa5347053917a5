/*
 * Signs in as user 10005, follows the splash screen to the main screen, and taps bottom tabs.
 * After each tap it waits for a text the server returns for that tab. One test returns to the home
 * tab between the others to check its rows load again. The other tests check the message tab's
 * notice and the sheet the plus tab adds.
 */
package com.pelvonor.chat.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.modules.login.SplashActivity;
import com.pelvonor.chat.modules.main.plus.PlusDialogFragment;
import com.quezhao.huakui.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen reached from the start: each bottom tab opens and shows what the server returned. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    private MainActivity main;

    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    @Before
    public void signedInAtMain() {
        // Because the user is signed in, the splash screen starts the main screen directly, which
        // the test asserts.
        AppTestSupport.signIn(10005, "seed-token-10005", 2);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent toMain = AppTestSupport.waitForStarted(splash);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
    }

    @Test
    public void eachTabShowsItsRowsAgainWhenReturnedTo() {
        // home → Me → home → 动态 → 排行 → home
        int[] tabs = {R.id.main_tab_index, R.id.main_tab_me, R.id.main_tab_index, R.id.main_tab_dynamic, R.id.main_tab_rank, R.id.main_tab_index};
        // rows[i] is the text expected after tapping tabs[i], so both arrays must keep the same
        // length and order.
        String[] rows = {"小雨", "Lily", "小雨", "新买的吉他", "老王", "小雨"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            AppTestSupport.waitForText(main, rows[i]);
        }
    }

    @Test
    public void messageTabShowsTheTopNotice() {
        main.findViewById(R.id.main_tab_message).performClick();
        AppTestSupport.waitForText(main, "请文明聊天，谨防诈骗");
    }

    @Test
    public void plusOpensTheStartSheet() {
        main.findViewById(R.id.main_tab_plus).performClick();
        // The sheet is added by a fragment transaction that runs later, so the test waits for the
        // "plus" tag before checking isAdded.
        AppTestSupport.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("plus") instanceof PlusDialogFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("plus").isAdded());
    }
}
