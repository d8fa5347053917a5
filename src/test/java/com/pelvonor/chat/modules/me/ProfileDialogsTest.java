package com.pelvonor.chat.modules.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvonor.chat.AppTestSupport;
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

import java.time.LocalDate;
import java.time.Period;
import java.util.List;

/**
 * The pick dialogs of the profile screen: each dialog's own confirm saves the value it shows, the
 * server keeps it and the screen shows it. Only the city wheels are turned; the others' shown value is taken.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileDialogsTest {
    private EditInformationActivity edit;

    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    @Before
    public void open() {
        AppTestSupport.signIn(20001, "seed-token-20001", 1);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        edit = Robolectric.buildActivity(EditInformationActivity.class, ProfileTest.fromMeTab(R.id.ll_edit_self)).setup().get();
        TextView name = edit.findViewById(R.id.edit_information_name);
        long opened = SystemClock.uptimeMillis(); // the screen takes no click in its first half second
        AppTestSupport.waitUntil(() -> SystemClock.uptimeMillis() - opened > 600 && name.getText().length() > 0);
    }

    @After
    public void answered() {
        ProfileTest.waitForAnswers();
    }

    /**
     * Scrolls to the row and taps it, as a finger does, and returns the dialog it opens (not the loading one
     * that dialog may show).
     */
    private Dialog click(int id) {
        SettingsTest.scrollAndTap(edit.findViewById(id));
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; ; i--) {
            if (!(shown.get(i) instanceof AlertDialog)) {
                return shown.get(i);
            }
        }
    }

    private String shown(int view) {
        return ((TextView) edit.findViewById(view)).getText().toString();
    }

    @Test
    public void height() {
        click(R.id.edit_information_height_layout).findViewById(R.id.bottom_dialog_save).performClick();
        String first = edit.getResources().getStringArray(R.array.edit_information_item_height)[0].split("cm")[0];
        AppTestSupport.waitUntil(() -> first.equals(ProfileTest.info("detail_height").getString("detail_height")));
        assertEquals(String.format(edit.getString(R.string.homepage_height_value), first), shown(R.id.edit_information_height));
    }

    @Test
    public void weight() {
        click(R.id.edit_information_weight_layout).findViewById(R.id.bottom_dialog_save).performClick();
        String first = edit.getResources().getStringArray(R.array.edit_information_item_weight)[0].split("kg")[0];
        AppTestSupport.waitUntil(() -> first.equals(ProfileTest.info("detail_weight").getString("detail_weight")));
        assertEquals(String.format(edit.getString(R.string.homepage_weight_value), first), shown(R.id.edit_information_weight));
    }

    @Test
    public void birthday() {
        Dialog dialog = click(R.id.edit_information_birthday_layout);
        dialog.findViewById(R.id.dialog_confirm).performClick();
        AppTestSupport.waitUntil(() -> !dialog.isShowing()); // closed once the server took it
        assertEquals(shown(R.id.edit_information_birthday).replace("-", ""), ProfileTest.info("birthday").getString("birthday"));
        // the age follows it, in whole years up to today
        assertEquals(Period.between(LocalDate.parse(shown(R.id.edit_information_birthday)), LocalDate.now()).getYears(),
                ProfileTest.info("age").getIntValue("age"));
    }

    @Test
    public void job() {
        Dialog dialog = click(R.id.edit_information_job_layout);
        RecyclerView jobs = dialog.findViewById(R.id.dialog_recycleview);
        AppTestSupport.waitUntil(() -> jobs.findViewHolderForAdapterPosition(1) != null);
        TextView second = jobs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_checkbox);
        assertTrue(ProfileTest.dark(second) && ProfileTest.dark(dialog.findViewById(R.id.dialog_confirm)));
        AppTestSupport.tap(second);
        String job = second.getText().toString();
        AppTestSupport.tap(dialog.findViewById(R.id.dialog_confirm));
        AppTestSupport.waitUntil(() -> job.equals(ProfileTest.info("job").getString("job")));
        assertEquals(job, shown(R.id.edit_information_job));
    }

    /** Turns a wheel of the dialog to the row and lets it go, as a finger does. */
    static void turn(Dialog dialog, int wheel, int row) {
        View view = dialog.findViewById(wheel);
        AppTestSupport.waitUntil(() -> view.getHeight() > 0);
        view.scrollTo(0, row * view.getHeight() / 3); // three rows show
        view.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Picks 广东, then its second city, 深圳, in the city dialog and saves. */
    static void pickShenzhen(Dialog dialog) {
        turn(dialog, R.id.wheel_view_wv1, 2);
        turn(dialog, R.id.wheel_view_wv2, 1);
        dialog.findViewById(R.id.bottom_dialog_save).performClick();
    }

    @Test
    public void city() {
        pickShenzhen(click(R.id.edit_information_city_layout));
        AppTestSupport.waitUntil(() -> "深圳".equals(ProfileTest.info("city").getString("city")));
        assertEquals("广东", ProfileTest.info("province").getString("province"));
        assertEquals("广东-深圳", shown(R.id.edit_information_city));
        // reopened on the saved city and saved untouched, the wheels keep the pair
        long saved = SystemClock.uptimeMillis(); // the screen drops a click within half a second of the last
        AppTestSupport.waitUntil(() -> SystemClock.uptimeMillis() - saved > 600);
        click(R.id.edit_information_city_layout).findViewById(R.id.bottom_dialog_save).performClick();
        assertEquals("广东-深圳", shown(R.id.edit_information_city));
    }

    @Test
    public void tags() {
        Dialog dialog = click(R.id.edit_information_label_layout);
        ((EditText) dialog.findViewById(R.id.dialog_editext)).setText("爱旅行");
        dialog.findViewById(R.id.dialog_add).performClick();
        dialog.findViewById(R.id.dialog_confirm).performClick();
        AppTestSupport.waitUntil(() -> !dialog.isShowing()); // closed once the server took it
        assertEquals(View.VISIBLE, edit.findViewById(R.id.edit_information_label_grild).getVisibility());
        assertEquals(true, ProfileTest.info("tag").getString("tag").contains("爱旅行"));
    }
}
