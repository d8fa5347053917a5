/*
 * Runs phone sign-in end to end under Robolectric. Each screen is built from the intent the
 * previous one started: splash, login, phone entry, then the code screen. The shared server makes
 * an SMS code per number. Tests read it back with smsCode and type it into the code view. The
 * right code reaches the main screen and stores a token and user id. A wrong code, or the code for
 * a locked account, is refused with a toast. Every test starts signed out, with storage and
 * phone-state permissions granted.
 */
package com.pelvonor.chat.modules.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.CustomVerificationCodeEditTextView;
import com.pelvonor.chat.modules.VerificationCodeActivity;
import com.pelvonor.chat.modules.dynamic.DynamicTest;
import com.pelvonor.chat.modules.main.MainActivity;
import com.quezhao.huakui.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Phone login: the login screen, the phone screen asks the server for a code, the code screen signs in. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
    private static final String PHONE = "13912345678";

    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    @Before
    public void loggedOut() {
        // Signing out makes the splash lead to the login screen and leaves the stored user id at
        // 0, which the refusal tests assert.
        AppTestSupport.signOut();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    /** From the start to the code screen, with the code the server made for the phone number. */
    public static Intent askForCode(String number) {
        // Each following waitForStarted returns the intent that screen started next, and that
        // intent builds the next activity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent toLogin = AppTestSupport.waitForStarted(splash);
        LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class, toLogin).setup().get();
        login.findViewById(R.id.btn_phone).performClick();
        Intent toPhone = AppTestSupport.waitForStarted(login);
        assertEquals(PhoneLoginActivity2.class.getName(), toPhone.getComponent().getClassName());

        PhoneLoginActivity2 phone = Robolectric.buildActivity(PhoneLoginActivity2.class, toPhone).setup().get();
        ((EditText) phone.findViewById(R.id.et_input_phone)).setText(number);
        // The tap sends the request for a code. The smsCode check below shows the server made one
        // for this number.
        phone.findViewById(R.id.btn_get_verification_code).performClick();
        Intent toCode = AppTestSupport.waitForStarted(phone);
        assertEquals(VerificationCodeActivity.class.getName(), toCode.getComponent().getClassName());
        // The code screen receives the number as the "phone_num" extra.
        assertEquals(number, toCode.getStringExtra("phone_num"));
        assertNotNull(AppTestSupport.server().smsCode(number));
        return toCode;
    }

    @Test
    public void theServersCodeSignsInToMain() {
        Intent toCode = askForCode(PHONE);
        // No button is tapped after the code is set, so filling the code view is what submits it.
        VerificationCodeActivity code = Robolectric.buildActivity(VerificationCodeActivity.class, toCode).setup().get();
        ((CustomVerificationCodeEditTextView) code.findViewById(R.id.et_verification_code))
                .setText(AppTestSupport.server().smsCode(PHONE));
        Intent toMain = AppTestSupport.waitForStarted(code);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // The main screen is started with "from" set to "login".
        assertEquals("login", toMain.getStringExtra("from"));
        assertFalse(PreferenceManager.getInstance().getUserToken().isEmpty());
        // The token is stored right away, but the user id is filled in later, so the test waits
        // for it.
        AppTestSupport.waitUntil(() -> PreferenceManager.getInstance().getUserId() > 0);
    }

    @Test
    public void aWrongCodeIsRefusedOnTheCodeScreen() {
        Intent toCode = askForCode(PHONE);
        String right = AppTestSupport.server().smsCode(PHONE);
        // Chooses a six-digit code that cannot match: "000000", or "111111" if "000000" is the
        // right code.
        String wrong = right.equals("000000") ? "111111" : "000000";
        VerificationCodeActivity code = Robolectric.buildActivity(VerificationCodeActivity.class, toCode).setup().get();
        ((CustomVerificationCodeEditTextView) code.findViewById(R.id.et_verification_code)).setText(wrong);
        AppTestSupport.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal leaves everything in place. Nothing is started, the screen stays open, and
        // the user id stays 0.
        assertNull(Shadows.shadowOf(code).getNextStartedActivity());
        assertFalse(code.isFinishing());
        assertEquals(0, PreferenceManager.getInstance().getUserId());
    }

    /** The staff locked 徒弟二's account: his right code is refused on the code screen with the reason. */
    @Test
    public void aLockedAccountIsRefusedOnTheCodeScreen() throws Exception {
        // Acting as user 10000 through the API, this locks uid 30007 before the code is asked for.
        assertEquals("ok", DynamicTest.api(10000, "user/lock", "uid=30007").getString("status"));
        Intent toCode = askForCode("13900030007");
        VerificationCodeActivity code = Robolectric.buildActivity(VerificationCodeActivity.class, toCode).setup().get();
        ((CustomVerificationCodeEditTextView) code.findViewById(R.id.et_verification_code)).setText(AppTestSupport.server().smsCode("13900030007"));
        AppTestSupport.waitUntil(() -> "该帐号已被封停".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Shadows.shadowOf(code).getNextStartedActivity());
        assertEquals(0, PreferenceManager.getInstance().getUserId());
        // Unlocks the account so later tests can use it again.
        assertEquals("ok", DynamicTest.api(10000, "user/unlock", "uid=30007").getString("status"));
    }
}
