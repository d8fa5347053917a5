/*
 * Tests the sign-in routes other than phone login under Robolectric, against the shared test
 * server: the splash ad, the btn_wx, btn_qq and btn_quick buttons, the agreement pages and the
 * update check. Before each test, the app flag is set to 0 and storage and phone-state permissions
 * are granted. Most tests open the login screen through openLogin. It signs out, builds the screen
 * and waits for the server's switches to be stored. Helpers pick shown dialogs out by the views
 * they contain. After each test, still-showing dialogs and the loading popup are closed, so the
 * next test's dialog search finds none of them.
 */
package com.pelvonor.chat.modules.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.modules.WebViewActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.quezhao.huakui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The other ways in: the splash ad, WeChat, QQ and carrier sign-in, the agreement pages, the update check. */
@RunWith(RobolectricTestRunner.class)
public class LoginWaysTest {
    /**
     * Both are set by openLogin. The controller is kept so a test can pause and resume the same
     * screen.
     */
    private LoginActivity2 login;
    private org.robolectric.android.controller.ActivityController<LoginActivity2> screen;

    @BeforeClass
    public static void servers() {
        // Reaches the shared server once, before any test builds an activity that sends it a
        // request.
        AppTestSupport.server();
    }

    @Before
    public void startedBySplash() {
        // Sets the same flag value the other test classes use before building screens.
        MyApplication.flag = 0;
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    /** Leaves no dialog of this test on screen for the next one. */
    @After
    public void closeDialogs() {
        // Dismisses only the dialogs still showing, so ones a test already closed are left alone.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // PopLoading is reached through getInstance, so it is hidden here separately from the
        // dialog loop.
        PopLoading.getInstance().hide();
    }

    /** The login screen, once it has read the server's captcha switches. */
    private void openLogin() {
        // Signing out first makes the screen open in its logged-out state.
        AppTestSupport.signOut();
        screen = Robolectric.buildActivity(LoginActivity2.class).setup();
        login = screen.get();
        // Until this stored switch reads "0", the screen's request for its switches may not have
        // returned, and a tap could run too early.
        AppTestSupport.waitUntil(() -> "0".equals(PreferenceManager.getInstance().getShowCaptchaQq()));
    }

    /** Whether the "正在登录" box is on screen. */
    private static boolean loginBoxShown() {
        // Returns true on the first showing dialog that contains the loading text view. Returns
        // false when there is none.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.pop_loading_text) != null) {
                return true;
            }
        }
        return false;
    }

    /** The web page dialog on screen. */
    private static Dialog shownPage() {
        // Keeps the last match in the shown list, so the newest page dialog wins. Returns null
        // when no page dialog is showing, which the agreement test relies on after tapping back.
        Dialog page = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.webview) != null) {
                page = dialog;
            }
        }
        return page;
    }

    private static String url(Dialog page) {
        // The webview id holds a pull-to-refresh wrapper. Its inner WebView is what loaded the
        // page, and that WebView's shadow records the last URL.
        WebView web = ((PullToRefreshWebView) page.findViewById(R.id.webview)).getRefreshableView();
        return Shadows.shadowOf(web).getLastLoadedUrl();
    }

    /** Waits until the activity starts the given one (skipping others it starts before). */
    private static Intent waitForStarted(Activity activity, Class<?> started) {
        // A one-element array lets the lambda keep the intent it polled. Each poll removes one
        // started intent, so intents for other classes are dropped until the wanted class appears.
        final Intent[] next = new Intent[1];
        AppTestSupport.waitUntil(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(started.getName()));
        return next[0];
    }

    @Test
    public void splashAdCountsDownToMainAndOpensItsPage() {
        // Fetches the user info, then waits for a stored splash ad, so the splash screen has an ad
        // to route to.
        AppTestSupport.signIn(10003, "seed-token-10003", 2);
        UserHelper.getInstance().getUserInfo();
        AppTestSupport.waitUntil(() -> !PreferenceManager.getInstance().getSplashAd().isEmpty());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent toAd = AppTestSupport.waitForStarted(splash);
        assertEquals(AdvertisementActivity.class.getName(), toAd.getComponent().getClassName());

        AdvertisementActivity ad = Robolectric.buildActivity(AdvertisementActivity.class, toAd).setup().get();
        TextView skip = ad.findViewById(R.id.advertise_skip);
        // The skip label starts its countdown at 3 before any time passes.
        assertEquals("跳过 3", skip.getText().toString());
        AppTestSupport.waitUntil(() -> skip.getVisibility() == View.VISIBLE);
        // Tapping the ad area starts the ad's web page with its title passed as the "title" extra.
        ad.findViewById(R.id.advertise_info_rl).performClick();
        Intent toPage = Shadows.shadowOf(ad).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), toPage.getComponent().getClassName());
        assertEquals("新人福利", toPage.getStringExtra("title"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, toPage).setup().get();
        assertEquals("新人福利", ((TextView) page.findViewById(R.id.title)).getText().toString());
        WebView web = ((PullToRefreshWebView) page.findViewById(R.id.webview)).getRefreshableView();
        assertEquals(AppTestSupport.server().domain() + "page/newcomer", Shadows.shadowOf(web).getLastLoadedUrl());
        assertTrue(AppTestSupport.served(Shadows.shadowOf(web).getLastLoadedUrl()).contains("<title>新人福利</title>"));

        // Back from the page, the countdown goes on and ends on the main screen.
        Shadows.shadowOf(ad).receiveResult(toPage, Activity.RESULT_OK, null);
        // Four seconds on the main looper let the countdown that started at 3 run out, which
        // starts the main screen and finishes the ad screen.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Intent toMain = Shadows.shadowOf(ad).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(ad.isFinishing());
    }

    @Test
    public void weChatNotInstalledIsTold() {
        openLogin();
        login.findViewById(R.id.btn_wx).performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming mimics returning to the screen. No loading box may remain
        // afterwards.
        screen.pause().resume(); // back on the login screen, which stays usable
        assertTrue(!loginBoxShown());
    }

    @Test
    public void qqCancelledEndsTheLoginAttempt() {
        openLogin();
        login.findViewById(R.id.btn_qq).performClick();
        // isClick turns true on the tap and back to false once the attempt ends. No loading box is
        // left either.
        assertTrue(login.isClick);
        AppTestSupport.waitUntil(() -> !login.isClick);
        assertTrue(!loginBoxShown());
    }

    @Test
    public void carrierLoginUnavailableFallsBackToPhoneLogin() {
        Context app = RuntimeEnvironment.getApplication();
        // The SIM operator is set before openLogin, so the screen reads it during setup.
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
        openLogin();
        login.findViewById(R.id.btn_quick).performClick();
        // The quick button falls through to the phone login screen, and the quick button is then
        // hidden.
        waitForStarted(login, PhoneLoginActivity2.class);
        assertEquals(View.GONE, login.findViewById(R.id.btn_quick).getVisibility());
    }

    @Test
    public void agreementAndPrivacyPagesLoadTheirUrls() {
        openLogin();
        login.findViewById(R.id.tv_agreement).performClick();
        Dialog agreement = shownPage();
        // Only the prefix is compared, because query parameters follow the "?".
        assertTrue(url(agreement).startsWith(AppTestSupport.server().domain() + "user/agreement?"));
        // The back button closes the page dialog, so no page dialog is found afterwards.
        agreement.findViewById(R.id.backBtn).performClick();
        assertNull(shownPage());
        login.findViewById(R.id.tv_private).performClick();
        assertTrue(url(shownPage()).startsWith(AppTestSupport.server().domain() + "user/privacy-agreement?"));
    }

    @Test
    public void updateCheckShowsTheNewerVersion() {
        openLogin();
        CheckUpdateVersionHelper.checkUpdateManual(login);
        // Both conditions are needed, because the latest dialog may be some other dialog that
        // lacks the update button.
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.gengxin_btn) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        // The notes view id comes from the tablayout library's R class, not the app's R class.
        assertEquals("1.1：新增语音房分区",
                ((TextView) update.findViewById(com.fy.tablayout.R.id.content)).getText().toString());
    }
}
