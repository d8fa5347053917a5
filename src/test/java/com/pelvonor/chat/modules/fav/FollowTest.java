/*
 * Tests the Me tab's follow and fan lists, with each test starting as user 20001, using
 * `ProfileTest.fromMeTab` for the opening intent and `WalletTest.shows` to wait for a name. The
 * reuse test follows eight users as 10004 through the API and opens that list. It scrolls the list
 * a third of a screen at a time until the offset stops changing and checks that no row of a plain
 * user shows the badge or the live sign. It also records whether such a row's view had shown
 * either one before, and undoes the follows in the end.
 */
package com.pelvonor.chat.modules.fav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.modules.dynamic.DynamicTest;
import com.pelvonor.chat.modules.me.ProfileTest;
import com.pelvonor.chat.modules.me.WalletTest;
import com.quezhao.huakui.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The follow and fan lists of the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {
    /**
     * Runs once for the class, before any request reaches the server.
     */
    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    /**
     * Runs before each test, so each one starts as user 20001; the reuse test then signs in again
     * as 10004.
     */
    @Before
    public void signIn() {
        AppTestSupport.signIn(20001, "seed-token-20001", 1);
    }

    @Test
    public void follows() {
        FavActivity favs = Robolectric.buildActivity(FavActivity.class, ProfileTest.fromMeTab(R.id.ll_fav)).setup().get();
        AppTestSupport.waitUntil(() -> WalletTest.shows(favs, "小雨"));
    }

    @Test
    public void fans() {
        ActivityController<FansActivity> fans = Robolectric.buildActivity(FansActivity.class, ProfileTest.fromMeTab(R.id.ll_fans)).setup();
        AppTestSupport.waitUntil(() -> WalletTest.shows(fans.get(), "骑士大人"));
        // `recreate()` destroys and rebuilds the activity; a count of exactly one fragment shows
        // the list was restored and not added a second time.
        fans.recreate(); // the phone is turned: the restored list is the only one
        AppTestSupport.waitUntil(() -> WalletTest.shows(fans.get(), "骑士大人"));
        assertEquals(1, fans.get().getSupportFragmentManager().getFragments().size());
    }

    /**
     * 老王's 关注 list, scrolled down as a finger would: 小雨 and 糖糖 are live, 阿木 wears 草草团's badge, and the
     * rows of 阿明, Lily and the others, in no club and not live, show neither the badge nor 直播中, also where
     * they reuse the rows that showed them.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void reusedRowsShowNoOldBadgeOrLiveSign() throws Exception {
        // User 30003 joins the club of 30002, so that followed user's row carries the club badge
        // text.
        DynamicTest.api(30003, "club/join", "to_uid=30002");
        long[] followed = {30003, 20001, 10005, 30005, 10020, 30006, 30007, 30009};
        for (long uid : followed) {
            // Each call follows one uid as 10004; the `finally` block below unfollows the same
            // uids.
            DynamicTest.api(10004, "user-fav/create", "fuid=" + uid);
        }
        try {
            AppTestSupport.signIn(10004, "seed-token-10004", 1);
            FavActivity favs = Robolectric.buildActivity(FavActivity.class, ProfileTest.fromMeTab(R.id.ll_fav)).setup().get();
            RecyclerView list = favs.findViewById(R.id.lrv_one_to_one_list);
            // The load must bring more than `followed.length + 2`, that is more than 10 items,
            // before scrolling starts.
            AppTestSupport.waitUntil(() -> WalletTest.shows(favs, "小雨") && list.getAdapter().getItemCount() > followed.length + 2);
            Set<String> plain = new HashSet<>(Arrays.asList("阿明", "Lily", "阿山", "小北", "徒弟一", "徒弟二", "徒弟三"));
            Set<View> hadBadge = new HashSet<>();
            Set<View> hadLive = new HashSet<>();
            Set<String> reused = new HashSet<>();
            int before;
            // The fixed screen size keeps only part of the list on screen, so scrolling recycles
            // row views. The loop ends when a scroll no longer moves the offset, which is the end
            // of the list.
            do {
                before = list.computeVerticalScrollOffset();
                for (int i = 0; i < list.getChildCount(); i++) {
                    View row = list.getChildAt(i);
                    TextView name = row.findViewById(R.id.item_nickname);
                    String shown = AppTestSupport.texts(row);
                    if (name != null && plain.contains(name.getText().toString())) {
                        assertFalse(shown, shown.contains("草草团") || shown.contains("直播中"));
                        // Row `View` objects are recycled, so a plain row seen in a view that
                        // earlier showed the badge or the live sign counts as a reuse of that
                        // kind.
                        reused.add(hadBadge.contains(row) ? "badge" : hadLive.contains(row) ? "live" : "new");
                    }
                    if (shown.contains("草草团")) {
                        hadBadge.add(row);
                    }
                    if (shown.contains("直播中")) {
                        hadLive.add(row);
                    }
                }
                list.scrollBy(0, list.getHeight() / 3);
                // Idling the main looper lets the scroll's layout pass run, so the next round
                // reads the rows now on screen.
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            } while (list.computeVerticalScrollOffset() != before);
            // The test only proves something about reuse if at least one badge row and one live
            // row were reused for plain users.
            assertTrue(reused.toString(), reused.contains("badge") && reused.contains("live"));
        } finally {
            // Unfollowing restores 10004's list for the other tests that sign in as that user.
            for (long uid : followed) {
                DynamicTest.api(10004, "user-fav/delete", "fuid=" + uid);
            }
        }
    }
}
