package com.pelvonor.chat.modules.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.modules.index.IndexPagesTest;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.db.Migration;
import com.pelvonor.chat.modules.live.HistoryActivity;
import com.pelvonor.common.db.RealmManager;
import com.quezhao.huakui.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Searching users, the search history, and the rooms one has recently viewed. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    /** Signed in as a user of the seed who has viewed rooms, with the store the splash opens. */
    @Before
    public void signedIn() {
        MyApplication.flag = 0;
        AppTestSupport.signIn(10020, "seed-token-10020", 1);
        RealmManager.init(MyApplication.applicationContext, "chat_" + PreferenceManager.getInstance().getUserId() + ".realm",
                AppHelper.getDatabaseCachePathDir(), new Migration());
    }

    /** The rows of a list as the user reads them, once it has some. */
    @SuppressWarnings("unchecked")
    static List<String> rows(RecyclerView list) {
        AppTestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(list.getContext()), adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.add(IndexPagesTest.texts(holder.itemView));
        }
        return out;
    }

    static boolean anyContains(List<String> rows, String text) {
        for (String row : rows) {
            if (row.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void searchFindsUserAndIsKeptInHistory() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_content)).setText("糖糖");
        search.findViewById(R.id.btn_search).performClick();
        AppTestSupport.waitUntil(() -> search.findViewById(R.id.lrv_one_to_one_list) != null);
        List<String> found = rows(search.findViewById(R.id.lrv_one_to_one_list));
        assertTrue(found.toString(), anyContains(found, "糖糖|"));

        ((EditText) search.findViewById(R.id.et_content)).setText("");
        AppTestSupport.waitUntil(() -> search.findViewById(R.id.lv_search_history) != null
                && anyContains(rows(search.findViewById(R.id.lv_search_history)), "糖糖"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void followedLiveUserIsFoundWithWhoHeIs() {
        AppTestSupport.signIn(10001, "seed-token-10001", 2); // follows 阿杰, who is in his room
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_content)).setText("阿杰");
        search.findViewById(R.id.btn_search).performClick();
        AppTestSupport.waitUntil(() -> search.findViewById(R.id.lrv_one_to_one_list) != null);
        IndexPagesTest.rowShows(search.getWindow().getDecorView(), R.id.lrv_one_to_one_list, "阿杰",
                R.id.item_click, R.id.item_nickname, R.id.item_age, R.id.item_sign, R.id.item_last_online);
    }

    @Test
    public void recentlyViewedRooms() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        List<String> viewed = rows(search.findViewById(R.id.search_my_view_recycleview));
        assertEquals(2, viewed.size());
        assertTrue(viewed.toString(), viewed.get(0).contains("糖糖") && viewed.get(1).contains("小雨"));

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        List<String> rooms = rows(history.findViewById(R.id.lv_history_history));
        assertTrue(rooms.toString(), anyContains(rooms, "糖糖") && anyContains(rooms, "小雨"));
    }
}
