package com.pelvonor.chat.modules.me;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.modules.me.fragment.SystemNoticeActivity;
import com.quezhao.huakui.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The system announcements: a further page loaded, another screen and back, the list stays as it was. */
@RunWith(RobolectricTestRunner.class)
public class SystemNoticeTest {
    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    private static int rows(RecyclerView list) {
        return ((LRecyclerViewAdapter) list.getAdapter()).getInnerAdapter().getItemCount();
    }

    @Test
    public void returningKeepsTheLoadedPages() {
        AppTestSupport.signIn(20001, "seed-token-20001", 1);
        ActivityController<SystemNoticeActivity> screen = Robolectric.buildActivity(SystemNoticeActivity.class).setup();
        RecyclerView list = screen.get().findViewById(R.id.lrv_system_notice);
        AppTestSupport.waitUntil(() -> rows(list) == 2);
        // The scroll settles at the end: the next page loads (the stand-in serves its announcements on every page).
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        AppTestSupport.waitUntil(() -> rows(list) == 4);

        // Another screen and back: once what the screen asks meanwhile is answered, the list holds what it held.
        AppTestSupport.leaveAndReturn(screen);
        assertEquals(4, rows(list));
    }
}
