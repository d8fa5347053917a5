/*
 * Exercises the coin and point screens: recharge, coin history, withdrawal, exchange and earnings.
 * Each test signs in, opens a screen from the Me tab's intent and reaches further screens by
 * building the intents that waitForStarted returns. Results are checked through toast texts and
 * through server values read with held. The public find and shows helpers search a screen's view
 * tree for an exact text; ShopTest uses them too.
 */
package com.pelvonor.chat.modules.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Coins and points: recharge (never paid here), coin history, withdraw, exchange, earnings. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    @Before
    public void toasts() {
        ToastUtils.getInstance().cancelToast();
        ToastUtils.getInstance().resumeCancelToast();
    }

    private static void signIn(long uid) {
        AppTestSupport.signIn(uid, "seed-token-" + uid, 1);
    }

    private static long held(long uid, String name) {
        // Reads any numeric info field of the user; the tests use it for "coins" and "money".
        return ProfileTest.info(name, uid, "seed-token-" + uid).getLongValue(name);
    }

    /** The view under root that shows the text (not as typed input), or null. */
    public static View find(View root, String text) {
        // EditText is excluded because it is a TextView too, and typed input matching the text
        // would otherwise count as shown; the match is exact, not a substring.
        if (root instanceof TextView && !(root instanceof EditText) && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        // Depth-first in child order, so the first match in tree order wins; for a view that is
        // not a group, the condition fails at once and the search returns null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static boolean shows(Activity activity, String text) {
        // Searches only the activity's own window; text inside a dialog, which has a window of its
        // own, is not found.
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup drives the activity through its lifecycle up to visible, so views are attached
        // before any lookup.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static RechargeActivity recharge() {
        RechargeActivity recharge = open(RechargeActivity.class, ProfileTest.fromMeTab(R.id.ll_jinbi));
        // The recharge types' grid getting an adapter marks the recharge options as loaded.
        AppTestSupport.waitUntil(() -> recharge.findViewById(R.id.gridView_type) != null
                && ((GridView) recharge.findViewById(R.id.gridView_type)).getAdapter() != null);
        return recharge;
    }

    @Test
    public void rechargeStaysUnpaid() {
        signIn(20001);
        long coins = held(20001, "coins");
        RechargeActivity recharge = recharge();
        GridView tiers = recharge.findViewById(R.id.gridView_recharge);
        // With a null view, performItemClick calls the grid's item click listener directly for
        // position 1, the second tier.
        tiers.performItemClick(null, 1, 1);
        recharge.findViewById(R.id.btn_pay).performClick();
        // Payment must fail here, and the coin balance must stay what it was before.
        AppTestSupport.waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(coins, held(20001, "coins"));
    }

    @Test
    public void rechargeAgreementPage() {
        signIn(20001);
        recharge().findViewById(R.id.tv_agreement).performClick();
        assertTrue(AppTestSupport.shownPage().contains("<title>用户充值协议</title>"));
        // a WeChat pay link, with WeChat not installed, is handed off without a crash and not loaded in the page
        WebView web = null;
        // The agreement page shows in a dialog; the showing dialog that holds the webview yields
        // the WebView inside the pull-to-refresh wrapper.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.webview) != null) {
                web = ((PullToRefreshWebView) dialog.findViewById(R.id.webview)).getRefreshableView();
            }
        }
        // With activity checking on, starting an intent that nothing resolves fails, so returning
        // true proves the pay link was handled without loading it or crashing.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void coinHistory() {
        signIn(20001);
        RechargeActivity recharge = recharge();
        AppTestSupport.tap(recharge.findViewById(R.id.rl_head)); // the avatar, name and balance
        Activity history = open(CoinsDetailActivity.class, SettingsTest.waitForStarted(recharge, CoinsDetailActivity.class));
        // User 20001's history must list a 送出礼物 entry of -200.
        AppTestSupport.waitUntil(() -> shows(history, "送出礼物") && shows(history, "-200"));
    }

    @Test
    public void withdraw() {
        signIn(20004);
        ExchargeActivity excharge = open(ExchargeActivity.class, ProfileTest.fromMeTab(R.id.ll_jifen));
        TextView amount = excharge.findViewById(R.id.tv_money_num);
        // User 20004 starts with 50 withdrawable; after withdrawing, both the screen and the
        // server's money must read 0.
        AppTestSupport.waitUntil(() -> amount.getText().toString().equals("50"));
        excharge.findViewById(R.id.getsmsBtn).performClick();
        AppTestSupport.waitUntil(() -> amount.getText().toString().equals("0"));
        assertEquals(0, held(20004, "money"));
    }

    @Test
    public void earningsDetailAndDailyEarnings() {
        signIn(20004);
        ExchargeActivity excharge = open(ExchargeActivity.class, ProfileTest.fromMeTab(R.id.ll_jifen));
        // The right button opens a popup window whose earnings-detail entry starts the detail
        // screen.
        excharge.findViewById(R.id.rightBtn).performClick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.jifen_detail).performClick();
        MoneyDetailActivity detail = open(MoneyDetailActivity.class, SettingsTest.waitForStarted(excharge, MoneyDetailActivity.class));
        AppTestSupport.waitUntil(() -> shows(detail, "+300"));

        detail.findViewById(R.id.money_statistic).performClick();
        IntegralCountActivity count = open(IntegralCountActivity.class, SettingsTest.waitForStarted(detail, IntegralCountActivity.class));
        // Today's row sums today's income; it opens that day's entries.
        AppTestSupport.waitUntil(() -> shows(count, "+300"));
        View row = find(count.getWindow().getDecorView(), "+300");
        // Climbs to the list's row, since the row, not its text, carries the click that opens the
        // day.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent toDay = SettingsTest.waitForStarted(count, DayEarnDetaillActivity.class);
        DayEarnDetaillActivity day = open(DayEarnDetaillActivity.class, toDay);
        AppTestSupport.waitUntil(() -> shows(day, "收到礼物"));
        assertFalse(shows(day, "+200")); // yesterday's income is not on today's page
    }

    @Test
    public void exchangePointsForCoins() {
        signIn(20005);
        ExchargeActivity excharge = open(ExchargeActivity.class, ProfileTest.fromMeTab(R.id.ll_jifen));
        excharge.findViewById(R.id.exchargeCoinsBtn).performClick();
        ExchargeCoinsActivity exchange = open(ExchargeCoinsActivity.class, SettingsTest.waitForStarted(excharge, ExchargeCoinsActivity.class));
        GridView tiers = exchange.findViewById(R.id.gridView_me_excharge_core);
        AppTestSupport.waitUntil(() -> tiers.getChildCount() == 3);
        // Picks the third tier; afterwards user 20005 must hold 0 points and 200 coins.
        tiers.getChildAt(2).findViewById(R.id.ll_root).performClick();
        exchange.findViewById(R.id.btn_sure_charge).performClick();
        AppTestSupport.waitUntil(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, held(20005, "money"));
        assertEquals(200, held(20005, "coins"));
    }

    @Test
    public void exchangeWithoutPointsIsRefused() {
        signIn(20002);
        ExchargeActivity excharge = open(ExchargeActivity.class, ProfileTest.fromMeTab(R.id.ll_jifen));
        excharge.findViewById(R.id.exchargeCoinsBtn).performClick();
        ExchargeCoinsActivity exchange = open(ExchargeCoinsActivity.class, SettingsTest.waitForStarted(excharge, ExchargeCoinsActivity.class));
        GridView tiers = exchange.findViewById(R.id.gridView_me_excharge_core);
        AppTestSupport.waitUntil(() -> tiers.getChildCount() == 3);
        // No tier is picked, and user 20002 lacks points, so the exchange is refused and the coins
        // stay 10.
        exchange.findViewById(R.id.btn_sure_charge).performClick();
        AppTestSupport.waitUntil(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, held(20002, "coins"));
    }
}
