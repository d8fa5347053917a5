package com.pelvonor.chat.modules.chatroom;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.dynamic.DynamicTest;
import com.pelvonor.chat.modules.room.Helper.WidgetsHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.quezhao.huakui.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** In 糖糖's live room 10003 as 阿杰 (10002), who does not follow her yet. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {
    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    private static WidgetsHelper enterLiveRoom() {
        AppTestSupport.signIn(10002, "seed-token-10002", 1);
        MyApplication.flag = 0;
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RoomController.getInstance().startVoiceRoom(from, "10003");
        Intent started = Shadows.shadowOf(from).getNextStartedActivity();
        Robolectric.buildActivity(BaseRoomActivity.class, started).setup();
        AppTestSupport.waitUntil(() -> RoomController.getInstance().isRoomIn() && RoomController.getInstance().getBaseRoomHelper().getARoomPresenter() != null);
        return (WidgetsHelper) RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper();
    }

    @Test
    public void followAnchor() throws Exception {
        WidgetsHelper widgets = enterLiveRoom();
        widgets.getRoomUserList().findViewById(R.id.button_fav).performClick();
        AppTestSupport.waitUntil(() -> RuntimeEnvironment.getApplication().getString(R.string.do_fav_tips_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, DynamicTest.api(10002, "user/info", "infos=is_fav&uid=10003").getIntValue("is_fav"));
    }
}
