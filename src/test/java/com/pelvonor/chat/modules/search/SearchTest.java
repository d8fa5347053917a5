/*
 * Robolectric tests drive the search and room history screens against the test server that
 * AppTestSupport.server starts once for the class. Before each test a seed user is signed in and
 * that user's Realm store is opened. The rows helper binds every adapter position into a fresh
 * holder and collects its text, so the assertions compare what a user would read and not adapter
 * internals. The paging tests parse one shared JSON row into each model type, add it to an
 * adapter, and let the main looper run before counting what got laid out.
 */
package com.pelvonor.chat.modules.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.modules.index.IndexPagesTest;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.db.Migration;
import com.pelvonor.chat.model.Comment;
import com.pelvonor.chat.model.InviteLogList;
import com.pelvonor.chat.model.Job;
import com.pelvonor.chat.model.Likes_info;
import com.pelvonor.chat.model.LocalMusic;
import com.pelvonor.chat.model.SkillList;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.chatroom.adapter.MyPerformanceAdapter;
import com.pelvonor.chat.modules.chatroom.adapter.PkUserListAdapter;
import com.pelvonor.chat.modules.chatroom.adapter.RoomAddMusicAdapter;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMemberList;
import com.pelvonor.chat.modules.chatroom.widget.dialog.MyPerformanceDialog;
import com.pelvonor.chat.modules.dynamic.adapter.DynamicLikeAdapter;
import com.pelvonor.chat.modules.dynamic.adapter.DynamicRecommentAdapter;
import com.pelvonor.chat.modules.invite.adapter.InviteDiscipleAdapter;
import com.pelvonor.chat.modules.invite.adapter.InviteTodayDetailAdapter;
import com.pelvonor.chat.modules.invite.adapter.InviteUserAdapter;
import com.pelvonor.chat.modules.invite.adapter.InviterLogAdapter;
import com.pelvonor.chat.modules.live.HistoryActivity;
import com.pelvonor.chat.modules.live.adapter.LiveHistoryAdapter;
import com.pelvonor.chat.modules.me.adapter.EditInformationJobAdapter;
import com.pelvonor.common.db.RealmManager;
import com.quezhao.huakui.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Searching users, the search history, the rooms one has recently viewed, and a page added to a paged list. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    /** Signed in as a user of the seed who has viewed rooms, with the store the splash opens. */
    @Before
    public void signedIn() {
        // Resets the shared static flag before every test, so a value left by an earlier test does
        // not carry into this one.
        MyApplication.flag = 0;
        AppTestSupport.signIn(10020, "seed-token-10020", 1);
        // The Realm file name comes from the id just stored by signIn, so for user 10020 it is
        // "chat_10020.realm"; this must run after signIn or the name would use a stale id.
        RealmManager.init(MyApplication.applicationContext, "chat_" + PreferenceManager.getInstance().getUserId() + ".realm",
                AppHelper.getDatabaseCachePathDir(), new Migration());
    }

    /** The rows of a list as the user reads them, once it has some. */
    @SuppressWarnings("unchecked")
    static List<String> rows(RecyclerView list) {
        // Blocks until an adapter is attached and has at least one item, so the loop below never
        // reads a list that is still loading.
        AppTestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a holder of its own view type, parented to a throwaway
            // FrameLayout, so rows are bound even when they are off screen or not laid out.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(list.getContext()), adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.add(IndexPagesTest.texts(holder.itemView));
        }
        return out;
    }

    /**
     * Substring match over the collected rows; an empty list gives false.
     */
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
        // setup takes the activity through create, start and resume, so its views exist and its
        // first requests have been sent.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_content)).setText("糖糖");
        search.findViewById(R.id.btn_search).performClick();
        AppTestSupport.waitUntil(() -> search.findViewById(R.id.lrv_one_to_one_list) != null);
        List<String> found = rows(search.findViewById(R.id.lrv_one_to_one_list));
        // The rows go in as the assertion message, so a failure prints everything the search
        // returned.
        assertTrue(found.toString(), anyContains(found, "糖糖|"));

        ((EditText) search.findViewById(R.id.et_content)).setText("");
        AppTestSupport.waitUntil(() -> search.findViewById(R.id.lv_search_history) != null
                && anyContains(rows(search.findViewById(R.id.lv_search_history)), "糖糖"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void followedLiveUserIsFoundWithWhoHeIs() {
        // Signs in again on top of the user from signedIn; the Realm opened there is not reopened
        // for this user.
        AppTestSupport.signIn(10001, "seed-token-10001", 2); // follows 阿杰, who is in his room
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_content)).setText("阿杰");
        search.findViewById(R.id.btn_search).performClick();
        AppTestSupport.waitUntil(() -> search.findViewById(R.id.lrv_one_to_one_list) != null);
        // The whole decor view and the item view ids go to IndexPagesTest.rowShows for the row
        // that carries 阿杰.
        IndexPagesTest.rowShows(search.getWindow().getDecorView(), R.id.lrv_one_to_one_list, "阿杰",
                R.id.item_click, R.id.item_nickname, R.id.item_age, R.id.item_sign, R.id.item_last_online);
    }

    @Test
    public void recentlyViewedRooms() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        List<String> viewed = rows(search.findViewById(R.id.search_my_view_recycleview));
        // Exactly two viewed rooms, and the order is checked: 糖糖 first, then 小雨.
        assertEquals(2, viewed.size());
        assertTrue(viewed.toString(), viewed.get(0).contains("糖糖") && viewed.get(1).contains("小雨"));

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // The history screen has to list the same two rooms, but here their order is not checked.
        List<String> rooms = rows(history.findViewById(R.id.lv_history_history));
        assertTrue(rooms.toString(), anyContains(rooms, "糖糖") && anyContains(rooms, "小雨"));
    }

    /** A row that each paged list reads its own fields from, as the app parses its pages. */
    private static final String ROW = "{\"uid\":1,\"id\":1,\"nickname\":\"新一页\",\"count\":\"1\",\"gift_price\":\"1\","
            + "\"title\":\"歌\",\"created_by_user\":{\"uid\":1,\"nickname\":\"新一页\"},\"money\":1,\"name\":\"工作\"}";

    private static <T> List<T> page(Class<T> type) {
        // Each call returns two objects parsed from the same ROW, so each add grows a list by two
        // rows. fastjson fills in only the fields the target type has.
        return JSON.parseArray("[" + ROW + "," + ROW + "]", type);
    }

    @Test
    @Config(qualifiers = "w360dp-h300dp")
    public void historyShowsAPageAddedBelowTheScreen() {
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.lv_history_history);
        // The 300dp-high screen holds only part of the list, so the list's end lies below it once
        // at least one child is laid out.
        AppTestSupport.waitUntil(() -> list.getAdapter().getItemCount() > 1 && list.getChildCount() > 0);
        // a further page, as load-more adds it, while the list's end lies below the screen
        ((LiveHistoryAdapter) ((LRecyclerViewAdapter) list.getAdapter()).getInnerAdapter()).addAll(page(User.class));
        // Runs whatever the add posted to the main looper before the scrolling starts.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Ten scrolls of half a list height each move five screens down, which is enough to reach
        // the added rows at the end.
        for (int i = 0; i < 10; i++) {
            list.scrollBy(0, list.getHeight() / 2);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        // The last attached child has to be the adapter's last position, so the added rows were
        // really laid out when scrolled to.
        assertEquals(list.getAdapter().getItemCount() - 1, list.getChildAdapterPosition(last));
        // "新一页" is the nickname from ROW, so seeing it means the added users were bound.
        assertTrue(AppTestSupport.texts(list).contains("新一页"));
    }

    /** The other paged lists, held at a fixed size as their screens hold them: a page added to shown rows shows. */
    @Test
    @Config(qualifiers = "w360dp-h3000dp")
    public void pagedListsShowAnAddedPage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A LinkedHashMap keeps the order of insertion, so the adapters are checked, and fail, in
        // the order listed; each one is paired with a Runnable that adds one page of its own row
        // type.
        Map<RecyclerView.Adapter<?>, Runnable> lists = new LinkedHashMap<>();
        MyPerformanceAdapter performances = new MyPerformanceAdapter((MyPerformanceDialog) null, host);
        lists.put(performances, () -> performances.addAll(page(SkillList.SkillListBean.class)));
        PkUserListAdapter members = new PkUserListAdapter(host);
        lists.put(members, () -> members.addAll(page(ChatRoomMemberList.ChatRoomMember.class)));
        RoomAddMusicAdapter songs = new RoomAddMusicAdapter(host, null);
        lists.put(songs, () -> songs.addAll(page(LocalMusic.class), null));
        DynamicLikeAdapter likes = new DynamicLikeAdapter(host);
        lists.put(likes, () -> likes.addAll(page(Likes_info.class)));
        DynamicRecommentAdapter comments = new DynamicRecommentAdapter(null, host, 1, 1);
        lists.put(comments, () -> comments.addAll(page(Comment.class)));
        InviteDiscipleAdapter disciples = new InviteDiscipleAdapter(host);
        lists.put(disciples, () -> disciples.addAll(page(User.class)));
        InviteUserAdapter invited = new InviteUserAdapter(host);
        lists.put(invited, () -> invited.addAll(page(User.class)));
        InviterLogAdapter log = new InviterLogAdapter();
        lists.put(log, () -> log.addAll(page(InviteLogList.InviterLogBean.class)));
        InviteTodayDetailAdapter today = new InviteTodayDetailAdapter();
        lists.put(today, () -> today.addAll(page(InviteLogList.InviterLogBean.class)));
        EditInformationJobAdapter jobs = new EditInformationJobAdapter(host, "");
        lists.put(jobs, () -> jobs.addAll(page(Job.class)));
        // Each adapter gets a new RecyclerView that replaces the previous one as the host's
        // content.
        for (Map.Entry<RecyclerView.Adapter<?>, Runnable> shown : lists.entrySet()) {
            RecyclerView list = new RecyclerView(host);
            list.setLayoutManager(new LinearLayoutManager(host));
            // Matches the screens' setting: with a fixed size, an insert notification is applied
            // by an update posted to the looper rather than by a full layout request, which is why
            // the looper is idled after each add.
            list.setHasFixedSize(true);
            list.setAdapter(shown.getKey());
            host.setContentView(list);
            shown.getValue().run();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // The second page goes into a list whose first page is already on screen. Two pages of
            // two rows give four children, and the 3000dp height fits them all.
            shown.getValue().run();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // The adapter's class name is the failure message, so a failure names the list that
            // did not show its rows.
            assertEquals(shown.getKey().getClass().getSimpleName(), 4, list.getChildCount());
        }
    }
}
