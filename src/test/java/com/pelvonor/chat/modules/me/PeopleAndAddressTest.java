/*
 * Signs in as user 20001 and opens the lists of the me tab from intents that ProfileTest.fromMeTab
 * builds per entry. Each check waits until a text the server returned is shown. The address test
 * adds, edits and deletes one address. Each editor's result is fed back to the list through
 * receiveResult, and the list must then show the change. The report tests send a report for a
 * user, and add two pictures to the report grid and clear them.
 */
package com.pelvonor.chat.modules.me;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.me.adapter.ReportAdapter;
import com.pelvonor.chat.task.UploadTest;
import com.pelvonor.chat.utils.ToastUtils;
import com.pizidea.imagepicker.ui.activity.ImagesGridActivity;
import com.quezhao.huakui.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The blacklist, fan groups, airdrop orders, the visitors, the delivery addresses (add, edit, delete), and reporting a user, with pictures. */
@RunWith(RobolectricTestRunner.class)
public class PeopleAndAddressTest {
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

    /**
     * Finds the view showing the text, then climbs parents to the RecyclerView's direct child.
     * That child is the whole row, so buttons found in it belong to that address.
     */
    private static View row(Activity activity, String text) {
        View row = WalletTest.find(activity.getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    @Test
    public void blacklist() {
        BlackListActivity black = Robolectric.buildActivity(BlackListActivity.class, ProfileTest.fromMeTab(R.id.ll_blacklist)).setup().get();
        AppTestSupport.waitUntil(() -> WalletTest.shows(black, "老王"));
    }

    @Test
    public void fanGroupsJoined() {
        FansGroupListActivity groups = Robolectric.buildActivity(FansGroupListActivity.class, ProfileTest.fromMeTab(R.id.ll_fans_group)).setup().get();
        AppTestSupport.waitUntil(() -> WalletTest.shows(groups, "小雨的粉丝团") && WalletTest.shows(groups, "雨滴 Lv3"));
    }

    @Test
    public void airdropGiftOrders() {
        AirdropActivity orders = Robolectric.buildActivity(AirdropActivity.class, ProfileTest.fromMeTab(R.id.ll_airdrop)).setup().get();
        AppTestSupport.waitUntil(() -> WalletTest.shows(orders, "空投礼盒") && WalletTest.shows(orders, "老王"));
    }

    @Test
    public void visitors() {
        VisitorActivity visitors = Robolectric.buildActivity(VisitorActivity.class, ProfileTest.fromMeTab(R.id.ll_kanguowode)).setup().get();
        AppTestSupport.waitUntil(() -> WalletTest.shows(visitors, "阿杰"));
    }

    @Test
    public void addEditDeleteAddress() {
        AddressActivity list = Robolectric.buildActivity(AddressActivity.class, ProfileTest.fromMeTab(R.id.ll_dizhi)).setup().get();
        // A seeded address. List rows join province, city and details with two spaces.
        AppTestSupport.waitUntil(() -> WalletTest.shows(list, "上海  上海  南京路1号"));

        list.findViewById(R.id.topBarRightBtnTxt).performClick();
        Intent toAdd = SettingsTest.waitForStarted(list, AddAddressActivity.class);
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, toAdd).setup().get();
        // A new address starts with default turned off.
        assertEquals("设为默认：关", ((TextView) add.findViewById(R.id.voiceNoticeBtn)).getText().toString());
        ((EditText) add.findViewById(R.id.edit_shouhuoren)).setText("小明");
        ((EditText) add.findViewById(R.id.edit_phone)).setText("13911110000");
        ((EditText) add.findViewById(R.id.edit_details)).setText("人民路8号");
        add.findViewById(R.id.ll_area).performClick();
        // The area dialog's choice shows in edit_area with one space between the parts, unlike the
        // list rows.
        ProfileDialogsTest.pickShenzhen(ShadowDialog.getLatestDialog());
        assertEquals("广东 深圳", ((TextView) add.findViewById(R.id.edit_area)).getText().toString());
        add.findViewById(R.id.topBarRightBtn).performClick();
        AppTestSupport.waitUntil(add::isFinishing);
        // Passes the editor's result back so the list shows the new address.
        Shadows.shadowOf(list).receiveResult(toAdd, Activity.RESULT_OK, null);
        AppTestSupport.waitUntil(() -> WalletTest.shows(list, "广东  深圳  人民路8号"));

        // Takes the edit button from the new address's own row, not from the seeded one.
        row(list, "广东  深圳  人民路8号").findViewById(R.id.tv_edit).performClick();
        Intent toEdit = SettingsTest.waitForStarted(list, AddAddressActivity.class);
        AddAddressActivity edit = Robolectric.buildActivity(AddAddressActivity.class, toEdit).setup().get();
        ((EditText) edit.findViewById(R.id.edit_details)).setText("人民路9号");
        edit.findViewById(R.id.topBarRightBtn).performClick();
        AppTestSupport.waitUntil(edit::isFinishing);
        Shadows.shadowOf(list).receiveResult(toEdit, Activity.RESULT_OK, null);
        AppTestSupport.waitUntil(() -> WalletTest.shows(list, "广东  深圳  人民路9号"));

        row(list, "广东  深圳  人民路9号").findViewById(R.id.tv_cancal).performClick();
        // Confirms the deletion in the dialog that the delete button opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        AppTestSupport.waitUntil(() -> !WalletTest.shows(list, "广东  深圳  人民路9号"));
        // Only the deleted address is gone. The seeded one is still listed.
        assertEquals(true, WalletTest.shows(list, "上海  上海  南京路1号"));
    }

    @Test
    public void reportUser() {
        // As a user's page or a call screen opens it for that user.
        MyApplication.flag = 0; // the app was started through the splash screen
        // intentToReport is called from a bare Activity, and the report screen is built from the
        // intent it starts.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ReportActivity.intentToReport(page, "user", 10004, "10004");
        Intent toReport = Shadows.shadowOf(page).getNextStartedActivity();
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, toReport).setup().get();
        ((EditText) report.findViewById(R.id.report_edit)).setText("发布广告");
        report.findViewById(R.id.report_commit).performClick();
        AppTestSupport.waitUntil(report::isFinishing);
        // The server's info for the signed-in user now counts one report.
        assertEquals(1, ProfileTest.info("report_count").getIntValue("report_count"));
        AppTestSupport.waitUntil(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reportPictures() throws Exception {
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
        RecyclerView grid = report.findViewById(R.id.report_recycleview);
        // An empty grid holds only the add tile, at child 0.
        grid.getChildAt(0).performClick(); // the add tile
        UploadTest.pick(Robolectric.buildActivity(ImagesGridActivity.class, AppTestSupport.waitForStarted(report)).setup().get(),
                "image", UploadTest.png(0x336699), UploadTest.png(0x993366));
        // Two pictures plus the add tile make three cells. The wait also needs the grid's
        // animations to have ended.
        AppTestSupport.waitUntil(() -> grid.getChildCount() == 3 && !grid.isAnimating());
        ((ReportAdapter) grid.getAdapter()).clear(); // a cell that showed a picture becomes the add tile
        // After clearing, only the add tile remains, and its add image must be visible again.
        AppTestSupport.waitUntil(() -> grid.getChildCount() == 1 && !grid.isAnimating());
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.imageView_photo_add).getVisibility());
    }
}
