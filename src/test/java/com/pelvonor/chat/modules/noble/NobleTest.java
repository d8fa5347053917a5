/*
 * Drives the noble screen, reached by tapping through MainActivity's Me tab, for several seeded
 * users. The helper open records the user in the uid field that info later uses to query the
 * server directly. Because of that, info is only valid after open. The helper confirm clicks a
 * button and then the yes of the dialog it raises. Tests compare server coins, levels and settings
 * with what the screen's actions should have produced.
 */
package com.pelvonor.chat.modules.noble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Nobility, from the Me tab: view, buy (refused without the coins), renew, the daily prize, stealth. */
@RunWith(RobolectricTestRunner.class)
public class NobleTest {
    /**
     * Set by open; info reads this user's fields, so it must not be called before open.
     */
    private long uid;

    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    @Before
    public void toasts() {
        ToastUtils.getInstance().cancelToast();
        ToastUtils.getInstance().resumeCancelToast();
    }

    private JSONObject info(String names) {
        // Builds the user/info request by hand with the user's seeded token and the requested
        // field names; any failure becomes an IllegalStateException so the test stops at the call.
        try (InputStream in = new URL(AppTestSupport.server().domain() + "user/info?_uid=" + uid + "&token=seed-token-" + uid
                + "&infos=" + names).openStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The noble screen opened from the Me tab, its first level shown. */
    private NobleActivity open(long uid) {
        this.uid = uid;
        AppTestSupport.signIn(uid, "seed-token-" + uid, 1);
        MyApplication.flag = 0;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_me).performClick();
        // The noble entry existing and a non-empty nickname together mark the Me tab's profile as
        // loaded.
        AppTestSupport.waitUntil(() -> main.findViewById(R.id.ll_noble) != null
                && ((TextView) main.findViewById(R.id.tv_nickname)).getText().length() > 0);
        main.findViewById(R.id.ll_noble).performClick();
        NobleActivity noble = Robolectric.buildActivity(NobleActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        TextView price = noble.findViewById(R.id.noble_coin_month);
        // The first level's price text 1000金币/月 marks the levels as loaded.
        AppTestSupport.waitUntil(() -> price.getText().toString().equals("1000金币/月"));
        return noble;
    }

    private void confirm(NobleActivity noble, int button) {
        noble.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void kingTabOpensTheKingsPage() {
        NobleActivity noble = open(10004);
        View king = noble.findViewById(R.id.noble_king);
        // the code moves its marker line to the middle of the seventh of the strip (5dp in from each side): 国王 lies there
        float dp = noble.getResources().getDisplayMetrics().density;
        // At w360dp and xhdpi, density is 2 and the width 720 px, so slot = (720 - 20) / 7 = 100
        // and middle = 10 + 600 + 50 = 660 px.
        int slot = (int) ((noble.getResources().getDisplayMetrics().widthPixels - 10 * dp) / 7);
        int[] at = new int[2];
        king.getLocationInWindow(at);
        int middle = (int) (5 * dp) + 6 * slot + slot / 2;
        // On failure the message gives the king tab's pixel span.
        assertTrue(at[0] + ".." + (at[0] + king.getWidth()), at[0] <= middle && middle < at[0] + king.getWidth());
        AppTestSupport.tap(king);
        TextView tobe = noble.findViewById(R.id.noble_tobe);
        AppTestSupport.waitUntil(() -> tobe.getText().toString().equals("开通国王"));
        android.support.v4.view.ViewPager pages = noble.findViewById(R.id.noble_viewpager);
        // The seventh page has index 6.
        assertEquals(6, pages.getCurrentItem());
        // the king's privileges (seed-me.json) are rows of his page: the last one, only the king's, lies in the window
        // once his page has slid in, as frames are drawn (computeScroll), which Robolectric's legacy graphics does not do
        AppTestSupport.waitUntil(() -> {
            // Each call moves the pager's scroll a step, and waitUntil repeats the call until the
            // row is in the window.
            pages.computeScroll();
            View row = com.pelvonor.chat.modules.dynamic.DynamicTest.findText(noble.getWindow().getDecorView(), "专属客服");
            return row != null && AppTestSupport.inWindow(row);
        });
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void nonNobleSeesNoRenewPrizeOrStealth() {
        NobleActivity noble = open(10004); // 老王 owns no noble
        assertTrue(AppTestSupport.inWindow(noble.findViewById(R.id.noble_tobe)));
        assertPagerGetsTheRest(noble);
        for (int id : new int[]{R.id.noble_renew, R.id.noble_award, R.id.noble_hide}) {
            // The resource entry name labels whichever control is wrongly shown.
            assertFalse(noble.getResources().getResourceEntryName(id), noble.findViewById(id).isShown());
        }
    }

    @Test
    public void buyNoble() {
        NobleActivity noble = open(20007);
        // User 20007's first level offers 开通骑士; after buying it, 4000 coins must remain.
        assertEquals("开通骑士", ((TextView) noble.findViewById(R.id.noble_tobe)).getText().toString());
        confirm(noble, R.id.noble_tobe);
        AppTestSupport.waitUntil(() -> "开通成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4000, info("coins").getLongValue("coins"));
        // Once the user is noble, the renew layout must become visible.
        AppTestSupport.waitUntil(() -> noble.findViewById(R.id.noble_renew_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void buyNobleWithoutCoinsIsRefused() {
        NobleActivity noble = open(20002);
        confirm(noble, R.id.noble_tobe);
        AppTestSupport.waitUntil(() -> "金币不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, info("coins").getLongValue("coins"));
        assertEquals("0", info("noble_level").getString("noble_level"));
    }

    /** The header lies on its background; the privileges' pager has the rest of the page, more than half of it. */
    private static void assertPagerGetsTheRest(NobleActivity noble) {
        View pager = noble.findViewById(R.id.noble_viewpager);
        // At 640dp and xhdpi the decor view is about 1280 px tall, so the pager needs more than
        // 640 px.
        assertTrue(pager.getHeight() + " px", pager.getHeight() > noble.getWindow().getDecorView().getHeight() / 2);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void renewNoble() {
        NobleActivity noble = open(20008);
        long coins = info("coins").getLongValue("coins");
        assertPagerGetsTheRest(noble);
        AppTestSupport.tap(noble.findViewById(R.id.noble_renew));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        AppTestSupport.waitUntil(() -> "续费成功".equals(ShadowToast.getTextOfLatestToast()));
        // A renewal must cost exactly 800 coins.
        assertEquals(coins - 800, info("coins").getLongValue("coins"));
    }

    @Test
    public void claimDailyPrizeOnce() {
        NobleActivity noble = open(20008);
        long coins = info("coins").getLongValue("coins");
        TextView award = noble.findViewById(R.id.noble_award);
        assertTrue(award.isEnabled());
        award.performClick();
        // The prize adds 50 coins; the button must then be disabled and read 今日已领取.
        AppTestSupport.waitUntil(() -> info("coins").getLongValue("coins") == coins + 50);
        AppTestSupport.waitUntil(() -> !award.isEnabled() && award.getText().toString().equals("今日已领取"));
    }

    @Test
    public void stealth() {
        NobleActivity noble = open(20008);
        ToggleButton hide = noble.findViewById(R.id.noble_hide);
        hide.performClick();
        // The toggle must set stealth to 1 in the server's user settings.
        AppTestSupport.waitUntil(() -> info("user_setting").getJSONObject("user_setting").getIntValue("stealth") == 1);
        assertTrue(hide.isChecked());
    }
}
