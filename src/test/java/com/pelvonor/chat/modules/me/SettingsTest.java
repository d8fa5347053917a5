/*
 * Tests the settings screen and the account rows of the Me tab against the shared test server.
 * Before each test, 20001 is signed in and the toast helper is reset, so each test reads only its
 * own toasts. Outcomes are checked on both sides: on the server through ProfileTest.info, and in
 * the app through PreferenceManager, the started screen or the latest toast. meTab, waitForStarted
 * and scrollAndTap are static so that other test classes in the package can share them.
 */
package com.pelvonor.chat.modules.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.CustomVerificationCodeEditTextView;
import com.pelvonor.chat.modules.VerificationCodeActivity;
import com.pelvonor.chat.modules.login.LoginActivity2;
import com.pelvonor.chat.modules.login.PhoneLoginTest;
import com.pelvonor.chat.modules.main.MainActivity;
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

/** The settings screen and the account rows of the Me tab: settings, cache, closing the account, logout, inviter code, help. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    @Before
    public void signIn() {
        AppTestSupport.signIn(20001, "seed-token-20001", 1);
        ToastUtils.getInstance().cancelToast();
        ToastUtils.getInstance().resumeCancelToast();
    }

    /** The Me tab of the main screen, its profile loaded. */
    static MainActivity meTab() {
        // flag is reset before MainActivity is built; the tab and nickname wait below rely on it.
        MyApplication.flag = 0;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_me).performClick();
        // The nickname appears only after the profile request has answered, so callers get a tab
        // whose rows show the user's data.
        AppTestSupport.waitUntil(() -> main.findViewById(R.id.tv_nickname) != null
                && ((TextView) main.findViewById(R.id.tv_nickname)).getText().length() > 0);
        return main;
    }

    /** Waits until the activity starts the given screen, skipping others. */
    static Intent waitForStarted(Activity activity, Class<?> screen) {
        // A one-element array, because a lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        // Each poll takes one intent off the activity's queue. Intents for other screens, or
        // without a component, are consumed and dropped, and polling goes on until the wanted
        // screen's intent turns up.
        AppTestSupport.waitUntil(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(screen.getName()));
        return next[0];
    }

    private static SettingActivity settings() {
        // The screen is also given window focus, as it would have when shown on a device.
        return Robolectric.buildActivity(SettingActivity.class, ProfileTest.fromMeTab(R.id.ll_shezhi)).setup()
                .windowFocusChanged(true).get();
    }

    @Test
    public void notificationSetting() {
        SettingActivity settings = settings();
        ToggleButton voice = settings.findViewById(R.id.voiceNoticeBtn);
        // The toggle starts checked only once the user's settings have loaded; clicking it earlier
        // could be overwritten by that load.
        AppTestSupport.waitUntil(voice::isChecked);
        voice.performClick();
        // The test waits for the server and then checks the local preference, so the switch has to
        // update both of them.
        AppTestSupport.waitUntil(() -> ProfileTest.info("user_setting").getJSONObject("user_setting").getIntValue("voice_notice") == 0);
        assertFalse(PreferenceManager.getInstance().getSettingVoiceNotice());
    }

    @Test
    public void clearCache() {
        settings().findViewById(R.id.ll_clear_cache).performClick();
        AppTestSupport.waitUntil(() -> "清理完成".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void closeAccount() {
        // This test signs in 20003 instead, so closing an account leaves 20001, which the other
        // tests sign in, untouched.
        AppTestSupport.signIn(20003, "seed-token-20003", 2);
        SettingActivity settings = settings();
        settings.findViewById(R.id.close_account).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_uid)).setText("20003");
        dialog.findViewById(R.id.btn_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        waitForStarted(settings, LoginActivity2.class);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, PreferenceManager.getInstance().getUserId());
        // The closed account's token no longer signs in, nor does its phone.
        assertEquals("uid_or_token_err", ProfileTest.info("nickname", 20003, "seed-token-20003").getString("err_code"));
        // The code screen built by askForCode needs the phone-state permission.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        VerificationCodeActivity code = Robolectric.buildActivity(VerificationCodeActivity.class,
                PhoneLoginTest.askForCode("13800020003")).setup().get();
        ((CustomVerificationCodeEditTextView) code.findViewById(R.id.et_verification_code))
                .setText(AppTestSupport.server().smsCode("13800020003"));
        AppTestSupport.waitUntil(() -> "该账号已注销".equals(ShadowToast.getTextOfLatestToast()));
        // A failed login on a closed account must not sign anyone in again.
        assertEquals(0, PreferenceManager.getInstance().getUserId());
    }

    @Test
    public void logout() {
        MainActivity main = meTab();
        main.findViewById(R.id.btn_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        waitForStarted(main, LoginActivity2.class);
        // Logging out both starts the login screen and finishes the main screen.
        assertTrue(main.isFinishing());
        assertEquals(0, PreferenceManager.getInstance().getUserId());
    }

    /** Scrolls the screen until the view is in sight, as a finger would, and taps it. */
    static void scrollAndTap(View view) {
        // Passing true asks every scrolling parent to bring the view's whole rectangle into sight
        // immediately rather than animating there.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        AppTestSupport.waitUntil(() -> AppTestSupport.inWindow(view));
        AppTestSupport.tap(view);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void inviterCode() {
        MainActivity main = meTab();
        scrollAndTap(main.findViewById(R.id.ll_invite_set_layout)); // 填写邀请码
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The null check turns a missing dialog into a failure with this message instead of a
        // NullPointerException.
        assertNotNull("the inviter-code dialog", dialog == null ? null : dialog.findViewById(R.id.invitateEt));
        ((EditText) dialog.findViewById(R.id.invitateEt)).setText("99999");
        dialog.findViewById(R.id.btn_invite_finish).performClick();
        AppTestSupport.waitUntil(() -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected code leaves the server's inviter unset.
        assertNull(ProfileTest.info("inviter").getString("inviter"));

        // A plain click is enough here: the row was already scrolled into sight by the first
        // attempt.
        main.findViewById(R.id.ll_invite_set_layout).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.invitateEt)).setText("10001");
        dialog.findViewById(R.id.btn_invite_finish).performClick();
        AppTestSupport.waitUntil(() -> "10001".equals(ProfileTest.info("inviter").getString("inviter")));
    }

    @Test
    public void helpPage() {
        MainActivity main = meTab();
        main.findViewById(R.id.ll_help).performClick();
        // The reduce keeps the last match, which is the most recently shown dialog that holds a
        // web view; get() fails the test if no such dialog was shown.
        Dialog page = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.webview) != null)
                .reduce((a, b) -> b).get();
        assertEquals("使用帮助", ((TextView) page.findViewById(R.id.title)).getText().toString());
        WebView web = ((PullToRefreshWebView) page.findViewById(R.id.webview)).getRefreshableView();
        // Only the prefix is checked, because the query string after help/index? carries per-user
        // parameters.
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().startsWith(AppTestSupport.server().domain() + "help/index?"));
        assertTrue(AppTestSupport.shownPage().contains("<title>使用帮助</title>"));
    }
}
