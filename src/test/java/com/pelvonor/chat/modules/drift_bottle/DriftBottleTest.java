/*
 * Robolectric tests of the drift-bottle screens, checked against the shared server through
 * DynamicTest.api. open signs in a user, builds the sea activity and waits until its throw counter
 * shows a value, which the throw test then expects to drop by one. The reply test fetches a found
 * bottle straight from the API and opens its dialog by hand, then signs in as the thrower in the
 * same process to see and clear the reply. The last test records the URL of every queued request
 * to show that leaving during the pick-up animation sends no find request.
 */
package com.pelvonor.chat.modules.drift_bottle;

import static com.pelvonor.chat.modules.dynamic.DynamicTest.api;
import static com.pelvonor.chat.modules.dynamic.DynamicTest.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.DriftBottle;
import com.pelvonor.chat.modules.drift_bottle.widget.DriftBottleOpenBottleDialog;
import com.quezhao.huakui.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Drift bottles: throw one, open a found one and reply, and the reply in the thrower's bottles. */
@RunWith(RobolectricTestRunner.class)
public class DriftBottleTest {
    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    /**
     * Returns only once the throw counter has text, so callers read a loaded count.
     */
    static DriftBottleActivity open(long uid) {
        AppTestSupport.signIn(uid, "seed-token-" + uid, 1);
        MyApplication.flag = 0; // the app was started through the splash screen
        DriftBottleActivity sea = Robolectric.buildActivity(DriftBottleActivity.class).setup().get();
        AppTestSupport.waitUntil(() -> !((TextView) sea.findViewById(R.id.throw_number)).getText().toString().isEmpty());
        return sea;
    }

    @Test
    public void throwABottleUsesAChance() {
        DriftBottleActivity sea = open(10004);
        String before = ((TextView) sea.findViewById(R.id.throw_number)).getText().toString();
        // Opens the throw dialog; the latest dialog below is taken to be it.
        sea.findViewById(R.id.throw_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_content)).setText("海的那边是什么");
        dialog.findViewById(R.id.throw_btn).performClick();
        AppTestSupport.waitUntil(() -> !dialog.isShowing());
        // parseInt throws if the counter ever shows non-numeric text, which ends the wait with an
        // error.
        AppTestSupport.waitUntil(() -> Integer.parseInt(((TextView) sea.findViewById(R.id.throw_number)).getText().toString())
                == Integer.parseInt(before) - 1);
    }

    @Test
    public void replyToAFoundBottleReachesTheThrower() throws Exception {
        DriftBottleActivity sea = open(10005);
        // The find itself follows the fishing animation, which needs a decoded animated image.
        DriftBottle found = JSON.parseObject(api(10005, "bottle/find", "").toJSONString(), DriftBottle.class);
        // The bottle's uid is the thrower, whose own screens are checked below.
        long thrower = found.getData().getUid();
        // The arguments true and null are passed as they stand.
        new DriftBottleOpenBottleDialog(sea, true, found, null).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(found.getData().getContent(), ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edit_reply)).setText("我也睡不着");
        dialog.findViewById(R.id.reply_btn).performClick();
        AppTestSupport.waitUntil(() -> !dialog.isShowing());
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());

        // Signing in as the thrower switches the whole process to that user.
        DriftBottleActivity theirs = open(thrower);
        theirs.findViewById(R.id.rightBtn).performClick();
        DriftBottleMyBottleActivity box = Robolectric.buildActivity(DriftBottleMyBottleActivity.class,
                AppTestSupport.waitForStarted(theirs)).setup().get();
        AppTestSupport.waitUntil(() -> findText(box.getWindow().getDecorView(), "我也睡不着") != null);
        box.findViewById(R.id.top_right_text).performClick();
        // After top_right_text is pressed the reply must leave both the screen and the server's
        // list.
        AppTestSupport.waitUntil(() -> findText(box.getWindow().getDecorView(), "我也睡不着") == null);
        assertFalse(api(thrower, "bottle/list", "").getJSONArray("data").toString().contains("我也睡不着"));
    }

    @Test
    public void leavingDuringThePickUpAnimationFetchesNoBottle() {
        AppTestSupport.signIn(10004, "seed-token-10004", 1);
        MyApplication.flag = 0;
        ActivityController<DriftBottleActivity> sea = Robolectric.buildActivity(DriftBottleActivity.class).setup();
        List<String> asked = new ArrayList<>();
        // Records the URL of every request event so the assertion can scan what was sent.
        RequestQueue.RequestEventListener ear = (request, event) -> asked.add(request.getUrl());
        MySingleton.getInstance().getRequestQueue().addRequestEventListener(ear);
        // The fishing animation has loaded and started; the user leaves before its 3 s are up.
        ReflectionHelpers.<ControllerListener<ImageInfo>>getField(sea.get(), "pickUpListener")
                .onFinalImageSet("fishing", null, new AnimationDrawable());
        // The activity is destroyed before that wait ends.
        sea.pause().stop().destroy();
        // 3500 ms runs the clock past the 3 s wait, so any pending find would have fired.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        // Removed so requests from later tests are not recorded.
        MySingleton.getInstance().getRequestQueue().removeRequestEventListener(ear);
        assertFalse(asked.toString(), asked.toString().contains("bottle/find"));
    }
}
