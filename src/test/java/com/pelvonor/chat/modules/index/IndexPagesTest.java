package com.pelvonor.chat.modules.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.main.MainActivity;
import com.quezhao.huakui.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The home tab's pages, each as the home tab adds it, with what the server's lists hold. */
@RunWith(RobolectricTestRunner.class)
public class IndexPagesTest {
    private MainActivity main;

    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    @Before
    public void signedIn() {
        MyApplication.flag = 0;
        AppTestSupport.signIn(10001, "seed-token-10001", 2);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private <F extends Fragment> F show(F page, String params) {
        if (params != null) {
            Bundle args = new Bundle();
            args.putString("params", params);
            args.putString("type", params);
            page.setArguments(args);
        }
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    /** All texts under a view, joined by "|". */
    public static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The rows of a page's list (its header rows too) as the user reads them. */
    @SuppressWarnings("unchecked")
    static List<String> rows(View root, int listId) {
        RecyclerView.Adapter adapter = ((RecyclerView) root.findViewById(listId)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(root.getContext()), adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.add(texts(holder.itemView));
        }
        return out;
    }

    /** The nicknames among the rows, in the order they are read. */
    static List<String> names(List<String> rows, String... candidates) {
        List<String> out = new ArrayList<>();
        String all = "|" + String.join("", rows);
        for (int at = 0; at < all.length(); at++) {
            for (String name : candidates) {
                if (all.startsWith("|" + name + "|", at)) {
                    out.add(name);
                }
            }
        }
        return out;
    }

    private static final String[] SEED = {"官方客服", "小雨", "阿杰", "糖糖", "老王", "Lily", "小鹿", "大熊", "安安"};

    private static final String[] MEN = {"阿杰", "老王", "大熊"};
    private static final String[] VOICE_ROOMS = {"深夜电台", "K歌房", "哄睡电台"};

    /** Waits until the list shows exactly these users (or voice rooms), in this order. */
    static void assertShows(View root, int listId, String... expected) {
        String[] candidates = Arrays.asList(VOICE_ROOMS).contains(expected[0]) ? VOICE_ROOMS : SEED;
        try {
            AppTestSupport.waitUntil(() -> names(rows(root, listId), candidates).equals(Arrays.asList(expected)));
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(expected), rows(root, listId));
        }
    }

    @Test
    public void hotRoomsByViewersAndNewestRoomsByStart() {
        IndexHotFragment hot = show(new IndexHotFragment(), "hot");
        assertShows(hot.getView(), R.id.lrv_one_to_one_list, "小雨", "小鹿", "糖糖", "大熊");
        IndexNewestFragment newest = show(new IndexNewestFragment(), "new");
        assertShows(newest.getView(), R.id.lrv_one_to_one_list, "大熊", "糖糖", "小鹿", "小雨");
    }

    /** Taps a zone of a page's zone strip. */
    static void tapZone(View root, int stripId, int position) {
        RecyclerView strip = root.findViewById(stripId);
        AppTestSupport.waitUntil(() -> strip.getAdapter().getItemCount() > position);
        RecyclerView.ViewHolder holder = strip.getAdapter().createViewHolder(strip, strip.getAdapter().getItemViewType(position));
        strip.getAdapter().bindViewHolder(holder, position);
        holder.itemView.performClick();
    }

    /** The view of a header row of the list. */
    static View header(View root, int listId, int id) {
        LRecyclerViewAdapter outer = (LRecyclerViewAdapter) ((RecyclerView) root.findViewById(listId)).getAdapter();
        View found = null;
        for (int i = 0; found == null && i < outer.getHeaderViewsCount(); i++) {
            found = outer.createViewHolder((ViewGroup) root, outer.getItemViewType(i)).itemView.findViewById(id);
        }
        return found;
    }

    @Test
    public void recommendedRoomsWithBannerAndZoneStrip() {
        IndexLiveFragment index = show(new IndexLiveFragment(), "type=index");
        View root = index.getView();
        assertShows(root, R.id.lrv_one_to_one_list, "小雨", "小鹿", "糖糖", "大熊");
        View strip = header(root, R.id.lrv_one_to_one_list, R.id.zone_recycle);
        // The busiest rooms first: the seed's four; rooms with fewer viewers may follow.
        assertEquals(Arrays.asList("唱歌|", "唱歌|", "聊天|", "聊天|"), rows((View) strip.getParent(), R.id.zone_recycle).subList(0, 4));
        assertEquals(View.VISIBLE, header(root, R.id.lrv_one_to_one_list, R.id.item_index_banner_layout).getVisibility());
    }

    @Test
    public void bannerEntersItsVoiceRoom() {
        IndexLiveFragment index = show(new IndexLiveFragment(), "type=index");
        ViewGroup banner = (ViewGroup) header(index.getView(), R.id.lrv_one_to_one_list, R.id.item_index_banner);
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) banner.getChildAt(0);
        AppTestSupport.waitUntil(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 3);
        pages.setCurrentItem(2, false);
        pages.getChildAt(pages.getChildCount() - 1).performClick(); // the third banner, the page made last
        assertEquals(com.pelvonor.chat.modules.room.activities.BaseRoomActivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("10002", com.pelvonor.chat.modules.room.manager.RoomController.getInstance().getRoomManager().getRoomId());
    }

    @Test
    public void roomsByZone() {
        IndexZoneFragment zones = show(new IndexZoneFragment(), "type=zone");
        tapZone(zones.getView(), R.id.dialog_recyclerview, 1);
        android.support.v4.view.ViewPager pager = zones.getView().findViewById(R.id.index_viewpager);
        AppTestSupport.waitUntil(() -> pager.getCurrentItem() == 1);
        Fragment singing = ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(1);
        assertShows(singing.getView(), R.id.lrv_one_to_one_list, "小雨", "小鹿");
    }

    @Test
    public void voiceRoomsByZoneAndOwnVoiceRoom() {
        IndexVoiceFragment voice = show(new IndexVoiceFragment(), null);
        AppTestSupport.waitUntil(() -> !voice.getChildFragmentManager().getFragments().isEmpty());
        View list = voice.getChildFragmentManager().getFragments().get(0).getView();
        assertShows(list, R.id.lrv_list, "深夜电台", "哄睡电台", "K歌房");
        tapZone(voice.getView(), R.id.dialog_recyclerview, 1);
        assertShows(list, R.id.lrv_list, "深夜电台", "哄睡电台");

        voice.getView().findViewById(R.id.head_mine).performClick();
        assertEquals(com.pelvonor.chat.modules.room.activities.BaseRoomActivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("10001", com.pelvonor.chat.modules.room.manager.RoomController.getInstance().getRoomManager().getRoomId());
        assertTrue(com.pelvonor.chat.modules.room.manager.RoomController.getInstance().getRoomManager().isVoiceRoom());
    }

    @Test
    public void followedUsersWhoAreLive() {
        IndexFavFragment fav = show(new IndexFavFragment(), null);
        assertShows(fav.getView(), R.id.lrv_list, "阿杰", "老王");
    }

    @Test
    public void nearbyWomenThenMen() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setTime(System.currentTimeMillis());
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(lm).simulateLocation(here);

        // Who is online changes as other users sign in: the women near here come first, nearest
        // first, and no man is listed; the men's filter lists men only.
        IndexNearFragment near = show(new IndexNearFragment(), null);
        AppTestSupport.waitUntil(() -> names(rows(near.getView(), R.id.lrv_list), SEED).containsAll(Arrays.asList("安安", "小鹿")));
        List<String> women = names(rows(near.getView(), R.id.lrv_list), SEED);
        assertEquals(Arrays.asList("安安", "小鹿"), women.subList(0, 2));
        assertTrue(women.toString(), Collections.disjoint(women, Arrays.asList(MEN)));
        header(near.getView(), R.id.lrv_list, R.id.layout_sex).performClick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.nan_layout).performClick();
        AppTestSupport.waitUntil(() -> names(rows(near.getView(), R.id.lrv_list), SEED).contains("阿杰"));
        List<String> men = names(rows(near.getView(), R.id.lrv_list), SEED);
        assertTrue(men.toString(), Arrays.asList(MEN).containsAll(men));
    }

    @Test
    public void postsByZone() {
        IndexDynamicFragment posts = show(new IndexDynamicFragment(), null);
        AppTestSupport.waitUntil(() -> !posts.getChildFragmentManager().getFragments().isEmpty());
        View list = posts.getChildFragmentManager().getFragments().get(0).getView();
        assertShows(list, R.id.lrv_one_to_one_list, "小鹿", "阿杰", "糖糖", "小雨");
        tapZone(posts.getView(), R.id.dialog_recyclerview, 2);
        assertShows(list, R.id.lrv_one_to_one_list, "小鹿", "糖糖");
    }
}
