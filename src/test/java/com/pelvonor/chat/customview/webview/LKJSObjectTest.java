/*
 * Has a background thread hand the bridge a share action as JSON, as a page would. It then runs
 * the main looper and checks that a dialog holding the share row is showing.
 */
package com.pelvonor.chat.customview.webview;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.pelvonor.chat.AppTestSupport;
import com.quezhao.huakui.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A web page's script asks the app, through the APPJs bridge, to share a link. */
@RunWith(RobolectricTestRunner.class)
public class LKJSObjectTest {
    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    @Test
    public void shareFromThePageShowsTheShareBox() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LKJSObject bridge = new LKJSObject(activity);
        // A WebView calls the bridge on a thread of its own.
        Thread page = new Thread(() -> bridge.createAction("{\"action\":\"user/share\",\"title\":\"分享\",\"params\":"
                + "{\"link\":\"https://example.com/invite\",\"title\":\"来玩\",\"intro\":\"一起聊天\",\"image\":\"img/a.png\"}}"));
        page.start();
        // join() makes sure createAction has returned, so anything it posted to the main thread is
        // already queued.
        page.join();
        // Runs the queued main-thread work, which is what shows the dialog. Without this step,
        // getLatestDialog could still be null.
        ShadowLooper.idleMainLooper();
        Dialog share = ShadowDialog.getLatestDialog();
        assertNotNull(share);
        // Requiring both that the dialog is showing and that it holds ll_share_wechat rejects any
        // other dialog that is up.
        assertTrue(share.isShowing() && share.findViewById(R.id.ll_share_wechat) != null);
    }
}
