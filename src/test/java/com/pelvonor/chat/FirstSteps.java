/*
 * Walks the app from the splash screen to each main tab. It builds each screen from the Intent
 * that the screen before it started, so any extras carry forward. After each step, show() waits,
 * then prints the class names of the activity and its fragments and the texts of the front window.
 * Under native graphics it also saves that window as a numbered PNG. signOut() must run before the
 * splash is built, because StartTest shows that a signed-out splash leads to the login screen.
 */
package com.pelvonor.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.pelvonor.chat.customview.CustomVerificationCodeEditTextView;
import com.pelvonor.chat.modules.VerificationCodeActivity;
import com.pelvonor.chat.modules.login.LoginActivity2;
import com.pelvonor.chat.modules.login.PhoneLoginActivity2;
import com.pelvonor.chat.modules.login.SplashActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.quezhao.huakui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): launches the app from its launcher activity beside the server
 * stand-ins and walks a new user's first steps, printing each screen's texts and, where the machine
 * draws (native graphics, x86_64), saving it as a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FirstSteps {
    /**
     * The number is typed into the phone field and is also the key for reading the SMS code back
     * from the server, so the two must match.
     */
    private static final String PHONE = "13700001234";
    /**
     * Counts saved pictures and is incremented before each file name is built, so the first
     * picture is 01. Steps that save no picture take no number.
     */
    private int shot;

    @Test
    public void walk() throws Exception {
        // Runs before any screen is built. The same call at the SMS step returns the object that
        // is asked for the code.
        AppTestSupport.server();
        AppTestSupport.signOut();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash, "splash");
        // Built from the Intent the splash started, not from a fresh Intent. The click on the next
        // line likewise only records a start, which the next build turns into a live screen.
        LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class, AppTestSupport.waitForStarted(splash)).setup().get();
        show(login, "login");
        login.findViewById(R.id.btn_phone).performClick();
        PhoneLoginActivity2 phone = Robolectric.buildActivity(PhoneLoginActivity2.class, AppTestSupport.waitForStarted(login)).setup().get();
        ((EditText) phone.findViewById(R.id.et_input_phone)).setText(PHONE);
        show(phone, "phone login");
        phone.findViewById(R.id.btn_get_verification_code).performClick();
        VerificationCodeActivity code = Robolectric.buildActivity(VerificationCodeActivity.class, AppTestSupport.waitForStarted(phone)).setup().get();
        // No SMS arrives here, so the code the server issued for PHONE is read directly and typed
        // in.
        String sms = AppTestSupport.server().smsCode(PHONE);
        System.out.println("[walk] the server's SMS code for " + PHONE + ": " + sms);
        ((CustomVerificationCodeEditTextView) code.findViewById(R.id.et_verification_code)).setText(sms);
        show(code, "code");
        // No button is pressed after the code is entered. Entering it is enough for the code
        // screen to start the main screen, and show() above has already waited.
        Intent toMain = AppTestSupport.waitForStarted(code);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        // tabs and names are parallel arrays, paired by index i. A new tab needs an entry at the
        // same position in both.
        int[] tabs = {R.id.main_tab_index, R.id.main_tab_dynamic, R.id.main_tab_message, R.id.main_tab_rank, R.id.main_tab_me};
        String[] names = {"home tab", "dynamic tab", "message tab", "rank tab", "me tab"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // show() also calls settle() first, so each tab gets 1500 + 1500 = 3000 ms before its
            // texts are read.
            settle();
            show(main, names[i]);
        }
        main.findViewById(R.id.main_tab_plus).performClick();
        settle();
        show(main, "plus sheet");
    }

    /** Gives the screen's requests time to come back. */
    private static void settle() {
        // The deadline is fixed once by the wall clock. The condition turns true only after 1.5 s
        // of real time, however often waitUntil checks it.
        long until = System.currentTimeMillis() + 1500;
        AppTestSupport.waitUntil(() -> System.currentTimeMillis() > until);
    }

    private void show(Activity activity, String step) throws Exception {
        settle();
        StringBuilder what = new StringBuilder(activity.getClass().getSimpleName());
        // Defaults to the activity's window. A showing DialogFragment below replaces it, and if
        // several are showing, the last one in the fragment list wins.
        View decor = activity.getWindow().getDecorView();
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                what.append(" / ").append(f.getClass().getSimpleName());
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                    decor = ((DialogFragment) f).getDialog().getWindow().getDecorView();
                }
            }
        }
        System.out.println("\n[walk] ==== " + step + ": " + what);
        // Every line is trimmed and blank lines are dropped, so only visible texts are printed.
        for (String line : AppTestSupport.texts(decor).split("\n")) {
            if (!line.trim().isEmpty()) {
                System.out.println("[walk]   " + line.trim());
            }
        }
        // Drawing needs native graphics and a laid-out window. A width of 0 would make
        // createBitmap throw.
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode")) && decor.getWidth() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            // Spaces in the step become dashes. For example, the third picture, of step "phone
            // login", is saved as 03-phone-login.png.
            File png = new File(dir, String.format("%02d-%s.png", ++shot, step.replace(' ', '-')));
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[walk]   saved " + png.getPath());
        }
    }
}
