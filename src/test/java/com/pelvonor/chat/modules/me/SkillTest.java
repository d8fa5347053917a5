/*
 * Checks the talents screens against the test server. The talents test opens one's list from the
 * Me tab and follows its add button to the setting screen. There it types a new talent and
 * finishes, then finds that talent in the server's skill_list. The second test drives the
 * recommendation adapter alone in a bare activity, to check that a second batch of items is laid
 * out.
 */
package com.pelvonor.chat.modules.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.modules.chatroom.adapter.PreformRecommendAdapter;
import com.quezhao.huakui.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;

/** Talents: one's list, a new one priced in a gift, and the recommended ones. */
@RunWith(RobolectricTestRunner.class)
public class SkillTest {
    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    @Test
    public void talents() {
        AppTestSupport.signIn(20001, "seed-token-20001", 1);
        // fromMeTab supplies the intent that the Me tab's performance entry starts.
        MyPerformanceActivity mine = Robolectric.buildActivity(MyPerformanceActivity.class,
                ProfileTest.fromMeTab(R.id.ll_performance)).setup().get();
        // 唱一首歌 must already be in user 20001's list, so its showing means the list has loaded.
        AppTestSupport.waitUntil(() -> WalletTest.shows(mine, "唱一首歌"));

        mine.findViewById(R.id.dialog_add).performClick();
        // The add button starts the setting screen; its intent is taken and built by hand.
        Intent toSet = SettingsTest.waitForStarted(mine, SettingPerformanceActivity.class);
        SettingPerformanceActivity set = Robolectric.buildActivity(SettingPerformanceActivity.class, toSet).setup().get();
        EditText content = set.findViewById(R.id.dialog_editext);
        AppTestSupport.waitUntil(() -> content != null);
        // Below the gift pages, a dot a page: the first page's is picked.
        LinearLayout dots = set.findViewById(R.id.layout_scr_bottom);
        AppTestSupport.waitUntil(() -> dots.getChildCount() > 0 && dots.getChildAt(0).isSelected());
        assertTrue(dots.getChildAt(0) instanceof ImageView && dots.getChildAt(0).isShown());
        content.setText("跳一支舞");
        set.findViewById(R.id.dialog_finish).performClick();
        // The screen finishing after the finish button marks the save as done, and only then is
        // the server read.
        AppTestSupport.waitUntil(set::isFinishing);
        // The array is compared as JSON text, so a match anywhere in it counts.
        assertTrue(ProfileTest.info("skill_list").getJSONArray("skill_list").toJSONString().contains("跳一支舞"));
    }

    /** The recommended talents, in a list held at its size: ones added to shown ones show. */
    @Test
    public void recommendationsShowAddedOnes() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PreformRecommendAdapter recommended = new PreformRecommendAdapter(host);
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new GridLayoutManager(host, 2));
        // With a fixed size, the list handles item insertions by a posted update instead of a full
        // layout, which is why the main looper is idled after each addAll.
        list.setHasFixedSize(true);
        list.setAdapter(recommended);
        host.setContentView(list);
        recommended.addAll(Arrays.asList("唱一首歌", "讲个笑话"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        recommended.addAll(Arrays.asList("跳一支舞", "猜个谜语"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Two rows from each addAll make four laid-out children in the two-column grid.
        assertEquals(4, list.getChildCount());
    }
}
