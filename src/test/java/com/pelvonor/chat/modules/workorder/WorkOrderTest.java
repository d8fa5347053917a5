/*
 * Robolectric tests walk the work order flow: from MainActivity's Me tab into the order list,
 * creating an order on the question form, and reading and replying on the details screen, all
 * against the shared test server. No screen switch happens on its own here. started polls an
 * activity's shadow for the intent it launched, the test builds the next screen from that intent,
 * and results are handed back with receiveResult. view fetches an order's messages straight from
 * the server, so replies and attachments are checked there as well as on screen. Every test signs
 * in as user 20001 on the same server, so orders added by one test appear in the others' lists.
 */
package com.pelvonor.chat.modules.workorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.BeautyCaptureVideoActivity;
import com.pelvonor.chat.modules.me.WalletTest;
import com.pelvonor.chat.modules.workorder.activity.WorkOrderDetailsActivity;
import com.pelvonor.chat.modules.workorder.activity.WorkOrderListActivity;
import com.pelvonor.chat.modules.workorder.activity.WorkOrderQuestionActivity;
import com.pelvonor.chat.task.UploadTest;
import com.pizidea.imagepicker.ui.activity.ImagesGridActivity;
import com.quezhao.huakui.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Work orders, from the Me tab: the list, opening one, reading one, replying. */
@RunWith(RobolectricTestRunner.class)
public class WorkOrderTest {
    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    @Before
    public void signIn() {
        AppTestSupport.signIn(20001, "seed-token-20001", 1);
    }

    /** The work order's messages as the server holds them. */
    private static String view(String id) {
        // The query uses the same user id and token the tests sign in with; for id "1" it ends in
        // "ticket/view?id=1&page=1&_uid=20001&token=seed-token-20001". try-with-resources closes
        // the stream.
        try (InputStream in = new URL(AppTestSupport.server().domain() + "ticket/view?id=" + id
                + "&page=1&_uid=20001&token=seed-token-20001").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure is rethrown unchecked, so view can be called inside the lambdas passed
            // to waitUntil.
            throw new IllegalStateException(e);
        }
    }

    private static Intent started(Activity activity) {
        // A one-element array lets the polling lambda store the intent it found, since a lambda
        // cannot assign a local variable.
        Intent[] next = new Intent[1];
        // Each poll takes the next started intent off the shadow's queue; an intent without a
        // component is taken and dropped, and polling goes on to the next one.
        AppTestSupport.waitUntil(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null
                && next[0].getComponent() != null);
        return next[0];
    }

    private static WorkOrderListActivity list() {
        MyApplication.flag = 0;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_me).performClick();
        // Waits until the Me page has filled in the nickname before tapping the work order entry,
        // so the tap lands on a loaded page.
        AppTestSupport.waitUntil(() -> main.findViewById(R.id.tv_nickname) != null
                && ((TextView) main.findViewById(R.id.tv_nickname)).getText().length() > 0);
        main.findViewById(R.id.ll_gongdan).performClick();
        WorkOrderListActivity list = Robolectric.buildActivity(WorkOrderListActivity.class, started(main)).setup().get();
        // Either status text showing means the list has loaded at least one order.
        AppTestSupport.waitUntil(() -> WalletTest.shows(list, "已回复") || WalletTest.shows(list, "待回复"));
        return list;
    }

    @Test
    public void openWorkOrder() {
        WorkOrderListActivity list = list();
        list.findViewById(R.id.btn_question).performClick();
        Intent toQuestion = started(list);
        WorkOrderQuestionActivity question = Robolectric.buildActivity(WorkOrderQuestionActivity.class, toQuestion).setup().get();
        EditText content = question.findViewById(com.fy.tablayout.R.id.content);
        // new char[198] is filled with '\0', so the replace gives 198 'a' characters.
        content.setText(new String(new char[198]).replace('\0', 'a'));
        content.setSelection(198);
        content.getText().insert(198, "12345"); // a paste past 200: its excess is cut, the cursor stays after it
        // 198 characters plus the 5 pasted ones would make 203, and the field keeps 200.
        assertEquals(200, content.length());
        assertEquals(200, content.getSelectionStart());
        content.setText("充值没到账");
        ((EditText) question.findViewById(R.id.phone)).setText("13800138000");
        question.findViewById(R.id.btn_submit).performClick();
        AppTestSupport.waitUntil(question::isFinishing);
        // The form finishes with RESULT_OK on its own; the list then only gets that result through
        // the receiveResult call below.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(question).getResultCode());
        Shadows.shadowOf(list).receiveResult(toQuestion, Activity.RESULT_OK, null);
        AppTestSupport.waitUntil(() -> WalletTest.shows(list, "充值没到账"));
    }

    @Test
    public void readAndReply() {
        WorkOrderListActivity list = list();
        RecyclerView rows = list.findViewById(R.id.lrv_one_to_one_list);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1); // the oldest, below those the other tests add
        AppTestSupport.waitUntil(() -> WalletTest.shows(list, "积分怎么提现？"));
        View row = WalletTest.find(list.getWindow().getDecorView(), "积分怎么提现？");
        // Climbs from the matched text view up to the row, the direct child of the RecyclerView,
        // whose click opens the order.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The controller is kept so the screen can be recreated later in this test.
        ActivityController<WorkOrderDetailsActivity> screen = Robolectric.buildActivity(WorkOrderDetailsActivity.class, started(list)).setup();
        WorkOrderDetailsActivity details = screen.get();
        AppTestSupport.waitUntil(() -> WalletTest.shows(details, "问题描述：积分怎么提现？"));

        // The reply is checked on the server under order id "1".
        reply(details, "1", "好的，谢谢");
        // the screen turns with the reply panel open: the restored panel still answers this order
        details.findViewById(R.id.btn_reply).performClick();
        AppTestSupport.waitUntil(() -> details.findViewById(R.id.dialog_fragment_container).findViewById(R.id.btn_reply) != null);
        // recreate rebuilds the activity as a configuration change would, and the panel is looked
        // up in the new instance's container.
        View panel = screen.recreate().get().findViewById(R.id.dialog_fragment_container);
        ((EditText) panel.findViewById(com.fy.tablayout.R.id.content)).setText("转屏后再问");
        panel.findViewById(R.id.btn_reply).performClick();
        // After recreation the reply is checked only on the server, by way of order 1's messages.
        AppTestSupport.waitUntil(() -> view("1").contains("转屏后再问"));
    }

    /** Replies in the opened work order; the panel closes and the reloaded order shows the reply. */
    private static void reply(WorkOrderDetailsActivity details, String id, String text) {
        details.findViewById(R.id.btn_reply).performClick();
        // The reply panel loads into dialog_fragment_container, so its button is looked up inside
        // that container.
        AppTestSupport.waitUntil(() -> details.findViewById(R.id.dialog_fragment_container).findViewById(R.id.btn_reply) != null);
        View reply = details.findViewById(R.id.dialog_fragment_container);
        ((EditText) reply.findViewById(com.fy.tablayout.R.id.content)).setText(text);
        reply.findViewById(R.id.btn_reply).performClick();
        // Waits for the server to hold the reply first, then for the screen to reload and show it.
        AppTestSupport.waitUntil(() -> view(id).contains(text));
        AppTestSupport.waitUntil(() -> WalletTest.shows(details, text));
    }

    /** From the list, a new work order's form with 添加照片/视频 tapped and the menu's item picked; returns what that item opened. */
    private static Intent newWorkOrderAdding(WorkOrderListActivity list, WorkOrderQuestionActivity[] question, String item) {
        list.findViewById(R.id.btn_question).performClick();
        // The form is returned through the question array, because the method's return value is
        // the intent the menu item started.
        question[0] = Robolectric.buildActivity(WorkOrderQuestionActivity.class, started(list)).setup().get();
        // isShown is false for a view that is not visible or whose ancestors are not.
        assertFalse(question[0].findViewById(R.id.rl_video).isShown()); // no video picked: no video tile
        AppTestSupport.tap(WalletTest.find(question[0].getWindow().getDecorView(), "添加照片/视频"));
        // The latest dialog is the menu opened by the tap, and the item is picked by its text.
        WalletTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item).performClick();
        return started(question[0]);
    }

    /** Submits the form with the text; the reloaded list shows it, and it opens. */
    private static WorkOrderDetailsActivity submitAndOpen(WorkOrderListActivity list, WorkOrderQuestionActivity question, String text) {
        ((EditText) question.findViewById(com.fy.tablayout.R.id.content)).setText(text);
        question.findViewById(R.id.btn_submit).performClick();
        AppTestSupport.waitUntil(question::isFinishing);
        // The form's own intent is passed as the request, and the list handles RESULT_OK by
        // reloading its rows.
        Shadows.shadowOf(list).receiveResult(question.getIntent(), Activity.RESULT_OK, null);
        AppTestSupport.waitUntil(() -> WalletTest.shows(list, text));
        View row = WalletTest.find(list.getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        return Robolectric.buildActivity(WorkOrderDetailsActivity.class, started(list)).setup().get();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen: the photo takes its width in height
    public void pictureInANewWorkOrder() throws Exception {
        WorkOrderListActivity list = list();
        WorkOrderQuestionActivity[] question = new WorkOrderQuestionActivity[1];
        Intent toPicker = newWorkOrderAdding(list, question, "添加照片");
        byte[] picture = UploadTest.png(0x9933cc);
        // Hands the picked PNG bytes to the image picker as the chosen image.
        UploadTest.pick(Robolectric.buildActivity(ImagesGridActivity.class, toPicker).setup().get(), "image", picture);
        WorkOrderDetailsActivity details = submitAndOpen(list, question[0], "截图在这里");
        AppTestSupport.waitUntil(() -> details.findViewById(R.id.work_order_photo_layout) != null
                && details.findViewById(R.id.work_order_photo_layout).isShown());
        String id = details.getIntent().getStringExtra(WorkOrderDetailsActivity.ID);
        // The first path under user/20001/ in the order's server JSON names the uploaded file.
        Matcher name = Pattern.compile("user/20001/[^\"]+").matcher(view(id));
        assertTrue(name.find());
        // The bytes the server serves at that path must equal the picked PNG.
        assertArrayEquals(picture, UploadTest.served(name.group()));
        reply(details, id, "图已收到"); // below the photo
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void videoInANewWorkOrder() throws Exception {
        // Grants the permissions the capture screen needs before it is built.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WAKE_LOCK);
        WorkOrderListActivity list = list();
        WorkOrderQuestionActivity[] question = new WorkOrderQuestionActivity[1];
        Intent toCapture = newWorkOrderAdding(list, question, "添加视频");
        BeautyCaptureVideoActivity capture = Robolectric.buildActivity(BeautyCaptureVideoActivity.class, toCapture).setup().get();
        byte[] video = "a video of the screen going blank".getBytes();
        UploadTest.pickSavedVideo(capture, "ticket.mp4", video);
        // The capture screen's result goes back to the form by hand; the form answers by starting
        // the cover step.
        Shadows.shadowOf(question[0]).receiveResult(toCapture, Activity.RESULT_OK, Shadows.shadowOf(capture).getResultIntent());
        Intent toCover = started(question[0]);
        // The cover screen's result is delivered too, and only then is the video tile shown.
        Shadows.shadowOf(question[0]).receiveResult(toCover, Activity.RESULT_OK, Shadows.shadowOf(UploadTest.setCover(toCover)).getResultIntent());
        assertTrue(question[0].findViewById(R.id.rl_video).isShown());

        WorkOrderDetailsActivity details = submitAndOpen(list, question[0], "录屏在这里");
        // the server keeps the video as the work order's: the order shows it
        AppTestSupport.waitUntil(() -> details.findViewById(R.id.work_order_video_layout) != null
                && details.findViewById(R.id.work_order_video_layout).isShown());
        // Group 1 is the value of the first "url" field in the order's server JSON.
        Matcher name = Pattern.compile("\"url\":\"([^\"]+)").matcher(view(details.getIntent().getStringExtra(WorkOrderDetailsActivity.ID)));
        assertTrue(name.find());
        assertArrayEquals(video, UploadTest.served(name.group(1)));
    }
}
