package com.pelvonor.chat.modules.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.CustomVerificationCodeEditTextView;
import com.pelvonor.chat.modules.VerificationCodeActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.utils.ToastUtils;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The profile rows of the Me tab: edit the profile, bind a phone, real-name verification. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    @Before
    public void signIn() {
        AppTestSupport.signIn(20001, "seed-token-20001", 1);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ToastUtils.getInstance().cancelToast();
        ToastUtils.getInstance().resumeCancelToast();
    }

    /**
     * Waits until the screens' loading boxes have closed, so that each save's answer has reached the app and not
     * only the server: an answer that came later would land in the next test's start, before its application.
     */
    @After
    public void answered() {
        waitForAnswers();
    }

    static void waitForAnswers() {
        AppTestSupport.waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof AlertDialog && d.isShowing()));
    }

    /** What the server holds for the signed-in user, read through user/info. */
    static JSONObject info(String names) {
        return info(names, 20001, "seed-token-20001");
    }

    public static JSONObject info(String names, long uid, String token) {
        try (InputStream in = new URL(AppTestSupport.server().domain() + "user/info?_uid=" + uid + "&token=" + token
                + "&infos=" + names).openStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the Me tab of the main screen, clicks one of its rows and returns the screen it starts. */
    public static Intent fromMeTab(int row) {
        MyApplication.flag = 0;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_me).performClick();
        AppTestSupport.waitUntil(() -> main.findViewById(R.id.tv_nickname) != null
                && ((TextView) main.findViewById(R.id.tv_nickname)).getText().length() > 0);
        main.findViewById(row).performClick();
        return AppTestSupport.waitForStarted(main);
    }

    /**
     * The edit screen takes no click within half a second of the last one, on its own clock: under
     * Robolectric the app's System.currentTimeMillis is SystemClock.uptimeMillis, which the looper's idling moves.
     */
    private static void afterHalfSecond() {
        long start = SystemClock.uptimeMillis();
        AppTestSupport.waitUntil(() -> SystemClock.uptimeMillis() - start > 600);
    }

    /** Whether the text is dark, as it must be to read on the dialogs' white. */
    static boolean dark(TextView text) {
        return Color.luminance(text.getCurrentTextColor()) < 0.5f;
    }

    /** Types into the dialog's box, readable and at least half the screen wide, and taps its confirm. */
    private static void confirmInLatestDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText box = dialog.findViewById(R.id.dialog_edittext);
        AppTestSupport.waitUntil(() -> box.getWidth() > 0);
        assertTrue(dark(box) && dark(dialog.findViewById(R.id.dialog_confirm)));
        assertTrue(2 * box.getWidth() > box.getResources().getDisplayMetrics().widthPixels);
        box.setText(text);
        AppTestSupport.tap(dialog.findViewById(R.id.dialog_confirm));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void editProfile() {
        EditInformationActivity edit = Robolectric.buildActivity(EditInformationActivity.class, fromMeTab(R.id.ll_edit_self)).setup().get();
        TextView name = edit.findViewById(R.id.edit_information_name);
        long opened = SystemClock.uptimeMillis(); // the screen takes no click in its first half second
        AppTestSupport.waitUntil(() -> SystemClock.uptimeMillis() - opened > 600
                && name.getText().toString().equals(info("nickname").getString("nickname")));

        AppTestSupport.tap(edit.findViewById(R.id.edit_information_name_layout));
        confirmInLatestDialog("新昵称");
        AppTestSupport.waitUntil(() -> "新昵称".equals(info("nickname").getString("nickname")));

        afterHalfSecond();
        AppTestSupport.tap(edit.findViewById(R.id.edit_information_sign_layout));
        confirmInLatestDialog("新的签名");
        AppTestSupport.waitUntil(() -> "新的签名".equals(info("sign").getString("sign")));
    }

    @Test
    public void seedUsersCityShowsWithItsProvince() {
        AppTestSupport.signIn(10003, "seed-token-10003", 2);
        EditInformationActivity edit = Robolectric.buildActivity(EditInformationActivity.class, fromMeTab(R.id.ll_edit_self)).setup().get();
        TextView city = edit.findViewById(R.id.edit_information_city);
        long opened = SystemClock.uptimeMillis(); // the screen takes no click in its first half second
        AppTestSupport.waitUntil(() -> SystemClock.uptimeMillis() - opened > 600 && city.getText().toString().equals("浙江-杭州"));
        // the wheels open on the user's own city: saved untouched, it stays
        edit.findViewById(R.id.edit_information_city_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_dialog_save).performClick();
        assertEquals("浙江-杭州", city.getText().toString());
    }

    @Test
    public void bindPhone() {
        PreferenceManager.getInstance().setShowCaptchaPhone("0"); // as the login screen set it from show_captcha
        PhoneBandActivity band = Robolectric.buildActivity(PhoneBandActivity.class, fromMeTab(R.id.ll_shouji)).setup().get();
        ((EditText) band.findViewById(R.id.et_input_phone)).setText("13911112222");
        band.findViewById(R.id.btn_get_verification_code).performClick();
        Intent toCode = AppTestSupport.waitForStarted(band);
        assertEquals(VerificationCodeActivity.class.getName(), toCode.getComponent().getClassName());

        VerificationCodeActivity code = Robolectric.buildActivity(VerificationCodeActivity.class, toCode).setup().get();
        ((CustomVerificationCodeEditTextView) code.findViewById(R.id.et_verification_code))
                .setText(AppTestSupport.server().smsCode("13911112222"));
        AppTestSupport.waitUntil(code::isFinishing);
        assertEquals("13911112222", info("phone").getString("phone"));
    }

    @Test
    public void realNameVerification() {
        AuthNameActivity auth = Robolectric.buildActivity(AuthNameActivity.class, fromMeTab(R.id.ll_shiming)).setup().get();
        ((EditText) auth.findViewById(R.id.edit_name)).setText("张三");
        ((EditText) auth.findViewById(R.id.edit_cardID)).setText("11010519491231002X");
        auth.findViewById(R.id.btn_sure).performClick();
        AppTestSupport.waitUntil(auth::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, info("is_auth").getIntValue("is_auth"));
    }
}
