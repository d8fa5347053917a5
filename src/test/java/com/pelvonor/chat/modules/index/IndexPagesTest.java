/*
 * Adds each home-tab page fragment to a fresh `MainActivity` and checks what its lists show
 * against the server's seed users and voice rooms. `rows` binds every adapter position into a new
 * holder, header rows included, and `texts` flattens each into "|"-joined strings. `names` then
 * pulls known nicknames out in reading order, and `assertShows` waits on that. `colourBehind` and
 * `drawnAt` find the colour painted under a text, for `assertReadable`. `tapZone` and `header`
 * reach zone-strip cells and list headers through their adapters rather than the laid-out
 * children. Every test starts signed in as 10001 with `MyApplication.flag` at 0.
 */
package com.pelvonor.chat.modules.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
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
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The home tab's pages, each as the home tab adds it, with what the server's lists hold. */
@RunWith(RobolectricTestRunner.class)
public class IndexPagesTest {
    /**
     * Rebuilt before each test, so fragments added by one test never carry over to the next.
     */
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

    /**
     * With non-null `params`, the same string is stored under both "params" and "type".
     * `commitNow` makes the fragment's view exist by the time it is returned.
     */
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
        // A view that is not VISIBLE gives an empty string and its children are not visited, so
        // hidden parts of a row never reach the text.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        // A TextView gives its text plus "|", e.g. "小雨" gives "小雨|"; it is treated as a leaf.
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
        // The adapter is raw-typed, hence the unchecked suppression. Binding by position covers
        // rows that are not on screen.
        RecyclerView.Adapter adapter = ((RecyclerView) root.findViewById(listId)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a new holder under a throwaway FrameLayout, so the result does
            // not depend on scrolling or recycling.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(root.getContext()), adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.add(texts(holder.itemView));
        }
        return out;
    }

    /** The nicknames among the rows, in the order they are read. */
    static List<String> names(List<String> rows, String... candidates) {
        List<String> out = new ArrayList<>();
        // The leading "|" lets each name be matched with a separator on both sides. For rows
        // ["小雨|20|", "小鹿|"] the text is "|小雨|20|小鹿|", which yields [小雨, 小鹿]. A name that only
        // appears inside a longer text is not matched, and one appearing twice is listed twice.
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

    /**
     * The seed's nicknames; only these are recognised when reading user lists.
     */
    private static final String[] SEED = {"官方客服", "小雨", "阿杰", "糖糖", "老王", "Lily", "小鹿", "大熊", "安安"};

    private static final String[] MEN = {"阿杰", "老王", "大熊"};
    private static final String[] VOICE_ROOMS = {"深夜电台", "K歌房", "哄睡电台"};

    /** Waits until the list shows exactly these users (or voice rooms), in this order. */
    static void assertShows(View root, int listId, String... expected) {
        // The first expected value picks the candidate set: voice-room titles if it is one,
        // otherwise user nicknames. `expected` must therefore hold at least one value.
        String[] candidates = Arrays.asList(VOICE_ROOMS).contains(expected[0]) ? VOICE_ROOMS : SEED;
        try {
            AppTestSupport.waitUntil(() -> names(rows(root, listId), candidates).equals(Arrays.asList(expected)));
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(expected), rows(root, listId));
        }
    }

    @Test
    public void hotRoomsByViewersAndNewestRoomsByStart() {
        // Each page is told its list kind through `show`'s params. The same four users come back
        // in a different order for the hot and newest pages.
        IndexHotFragment hot = show(new IndexHotFragment(), "hot");
        assertShows(hot.getView(), R.id.lrv_one_to_one_list, "小雨", "小鹿", "糖糖", "大熊");
        IndexNewestFragment newest = show(new IndexNewestFragment(), "new");
        assertShows(newest.getView(), R.id.lrv_one_to_one_list, "大熊", "糖糖", "小鹿", "小雨");
    }

    /** The background drawn nearest behind a point of the screen among the view and what lies inside it, or null. */
    private static Drawable drawnAt(View v, int x, int y) {
        // Returns null if the view is not shown or the point lies outside its visible screen
        // rectangle.
        Rect r = new Rect();
        if (!v.isShown() || !v.getGlobalVisibleRect(r) || !r.contains(x, y)) {
            return null;
        }
        // Children are tried from the last to the first, because later children are drawn on top.
        // For a plain View the loop starts at -1 and does not run.
        for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
            Drawable d = drawnAt(((ViewGroup) v).getChildAt(i), x, y);
            if (d != null) {
                return d;
            }
        }
        // With no child hit, the view's own background counts, which may itself be null.
        return v.getBackground();
    }

    /** The colour that is drawn behind the middle of the text (under the text itself), 0 if none is. */
    static int colourBehind(TextView text) {
        // Uses the middle of the text's visible rectangle on screen as the sample point.
        Rect r = new Rect();
        text.getGlobalVisibleRect(r);
        Drawable found = null;
        // Climbs from the text upward. At each level it tries the earlier siblings, which are
        // drawn beneath, from nearest down, then the parent's background, and it stops at the
        // first drawable found. The text's own background is not considered.
        for (View child = text; found == null && child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
            ViewGroup parent = (ViewGroup) child.getParent();
            for (int i = parent.indexOfChild(child) - 1; found == null && i >= 0; i--) {
                found = drawnAt(parent.getChildAt(i), r.centerX(), r.centerY());
            }
            found = found != null ? found : parent.getBackground();
        }
        // `getCurrent` resolves state-dependent drawables to the one drawn in the current state.
        found = found == null ? null : found.getCurrent();
        if (found instanceof ColorDrawable) {
            return ((ColorDrawable) found).getColor();
        }
        // A GradientDrawable counts only if it has a solid colour set; its default colour is used.
        if (found instanceof GradientDrawable && ((GradientDrawable) found).getColor() != null) {
            return ((GradientDrawable) found).getColor().getDefaultColor();
        }
        if (found instanceof BitmapDrawable) {
            android.graphics.Bitmap b = ((BitmapDrawable) found).getBitmap();
            // A bitmap background is sampled at its own middle pixel.
            return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        }
        return 0;
    }

    /** Checks that the text is shown in the window in a colour other than the one drawn behind it. */
    public static void assertReadable(TextView text) {
        assertTrue(text.getText() + " not in the window", AppTestSupport.inWindow(text));
        int behind = colourBehind(text);
        // Only the RGB parts are compared. For example, 0xFF000000 behind text of 0x80000000 masks
        // to 0 against 0, which fails, as does finding no colour at all (0).
        assertTrue(text.getText() + " on " + Integer.toHexString(behind), behind != 0
                && (behind & 0xFFFFFF) != (text.getCurrentTextColor() & 0xFFFFFF));
    }

    /** Taps a zone of a page's zone strip. */
    static void tapZone(View root, int stripId, int position) {
        RecyclerView strip = root.findViewById(stripId);
        // Waits until the strip's adapter has more than `position` items.
        AppTestSupport.waitUntil(() -> strip.getAdapter().getItemCount() > position);
        // A new holder is bound at `position` and clicked, so the tap works whether or not that
        // cell is laid out.
        RecyclerView.ViewHolder holder = strip.getAdapter().createViewHolder(strip, strip.getAdapter().getItemViewType(position));
        strip.getAdapter().bindViewHolder(holder, position);
        holder.itemView.performClick();
    }

    /** The view of a header row of the list. */
    static View header(View root, int listId, int id) {
        // The list's adapter is an LRecyclerViewAdapter whose first positions are the header rows.
        // A holder is created for each header's view type until one contains `id`; if none does,
        // the result is null.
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
        // The banner header sits in the same list as the rooms and must be visible.
        assertEquals(View.VISIBLE, header(root, R.id.lrv_one_to_one_list, R.id.item_index_banner_layout).getVisibility());
    }

    @Test
    public void bannerEntersItsVoiceRoom() {
        IndexLiveFragment index = show(new IndexLiveFragment(), "type=index");
        ViewGroup banner = (ViewGroup) header(index.getView(), R.id.lrv_one_to_one_list, R.id.item_index_banner);
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) banner.getChildAt(0);
        // Waits for the banner pager to hold its three pages before jumping to the third without
        // animation.
        AppTestSupport.waitUntil(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 3);
        pages.setCurrentItem(2, false);
        pages.getChildAt(pages.getChildCount() - 1).performClick(); // the third banner, the page made last
        assertEquals(com.pelvonor.chat.modules.room.activities.BaseRoomActivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Tapping the third banner starts the room screen and sets up room 10002 in the shared
        // RoomController.
        assertEquals("10002", com.pelvonor.chat.modules.room.manager.RoomController.getInstance().getRoomManager().getRoomId());
    }

    /**
     * The qualifiers give a 360×640 dp xhdpi screen, so position and colour checks run on a
     * real-sized layout.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void roomsByZone() {
        IndexZoneFragment zones = show(new IndexZoneFragment(), "type=zone");
        RecyclerView strip = zones.getView().findViewById(R.id.dialog_recyclerview);
        // Waits for at least two zone cells to be laid out, so that cell 0 can be checked on
        // screen.
        AppTestSupport.waitUntil(() -> strip.getChildCount() > 1);
        assertReadable(strip.getChildAt(0).findViewById(R.id.item_content)); // 全部, picked at first
        tapZone(zones.getView(), R.id.dialog_recyclerview, 1);
        android.support.v4.view.ViewPager pager = zones.getView().findViewById(R.id.index_viewpager);
        // Tapping zone 1 moves the page pager to page 1; its fragment lists only that zone's
        // rooms.
        AppTestSupport.waitUntil(() -> pager.getCurrentItem() == 1);
        Fragment singing = ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(1);
        assertShows(singing.getView(), R.id.lrv_one_to_one_list, "小雨", "小鹿");
    }

    @Test
    public void voiceRoomsByZoneAndOwnVoiceRoom() {
        // No arguments are set for this page.
        IndexVoiceFragment voice = show(new IndexVoiceFragment(), null);
        // The voice page adds its list fragment as a child asynchronously; the first child holds
        // the list.
        AppTestSupport.waitUntil(() -> !voice.getChildFragmentManager().getFragments().isEmpty());
        View list = voice.getChildFragmentManager().getFragments().get(0).getView();
        assertShows(list, R.id.lrv_list, "深夜电台", "哄睡电台", "K歌房");
        tapZone(voice.getView(), R.id.dialog_recyclerview, 1);
        assertShows(list, R.id.lrv_list, "深夜电台", "哄睡电台");

        // The own-room button opens the signed-in user's room, 10001, as a voice room.
        voice.getView().findViewById(R.id.head_mine).performClick();
        assertEquals(com.pelvonor.chat.modules.room.activities.BaseRoomActivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("10001", com.pelvonor.chat.modules.room.manager.RoomController.getInstance().getRoomManager().getRoomId());
        assertTrue(com.pelvonor.chat.modules.room.manager.RoomController.getInstance().getRoomManager().isVoiceRoom());
    }

    /** Waits for the user's row on screen and checks that each of its views is shown inside the window. */
    public static void rowShows(View root, int listId, String name, int... ids) {
        RecyclerView list = root.findViewById(listId);
        // A one-element array lets the wait lambda hand the found row out.
        View[] row = new View[1];
        AppTestSupport.waitUntil(() -> {
            // Only laid-out children are searched, so the row must be on screen. The search stops
            // at the first row whose nickname equals `name` exactly.
            for (int i = 0; row[0] == null && i < list.getChildCount(); i++) {
                TextView nickname = list.getChildAt(i).findViewById(R.id.item_nickname);
                row[0] = nickname != null && nickname.getText().toString().equals(name) ? list.getChildAt(i) : null;
            }
            return row[0] != null;
        });
        for (int id : ids) {
            // The message names the resource entry of the view that is not inside the window.
            assertTrue(name + ": " + root.getResources().getResourceEntryName(id), AppTestSupport.inWindow(row[0].findViewById(id)));
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void followedUsersWhoAreLive() {
        IndexFavFragment fav = show(new IndexFavFragment(), null);
        // Only followed users who are live are listed.
        assertShows(fav.getView(), R.id.lrv_list, "阿杰", "老王");
        // a live user's row: the way into the room, and beside it who he is
        rowShows(fav.getView(), R.id.lrv_list, "阿杰", R.id.item_click, R.id.item_nickname, R.id.item_age, R.id.item_sign, R.id.item_last_online);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void nearbyWomenThenMen() {
        // With both location permissions granted and an enabled GPS provider reporting this fix,
        // the near page can query by position.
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
        // Waits until both nearest women have been read, since the online list changes while other
        // users sign in.
        AppTestSupport.waitUntil(() -> names(rows(near.getView(), R.id.lrv_list), SEED).containsAll(Arrays.asList("安安", "小鹿")));
        List<String> women = names(rows(near.getView(), R.id.lrv_list), SEED);
        assertEquals(Arrays.asList("安安", "小鹿"), women.subList(0, 2));
        // The default listing holds no man from the seed.
        assertTrue(women.toString(), Collections.disjoint(women, Arrays.asList(MEN)));
        rowShows(near.getView(), R.id.lrv_list, "小鹿", R.id.item_click, R.id.item_nickname, R.id.text_age, R.id.item_sign, R.id.item_last_online);
        // The sex filter in the list header opens a popup whose `nan_layout` entry switches the
        // list to men.
        header(near.getView(), R.id.lrv_list, R.id.layout_sex).performClick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.nan_layout).performClick();
        // Waiting for 阿杰 ensures the men's list is not empty before checking that every name read
        // is a seed man.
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
        // Zone 2 of the strip narrows the posts to two of the four authors.
        tapZone(posts.getView(), R.id.dialog_recyclerview, 2);
        assertShows(list, R.id.lrv_one_to_one_list, "小鹿", "糖糖");

        // without a stored menu the home's fifth page is the posts, whose right button posts
        com.pelvonor.chat.PreferenceManager.getInstance().setIndexMenuLabel("");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.support.v4.view.ViewPager pages = home.findViewById(R.id.vp_index);
        assertEquals(5, pages.getAdapter().getCount());
        // Page index 4 is the fifth page, the posts.
        pages.setCurrentItem(4);
        home.findViewById(R.id.iv_right).performClick();
        assertEquals(com.pelvonor.chat.modules.imagepicker.ImagePickerActivity.class.getName(),
                AppTestSupport.waitForStarted(home).getComponent().getClassName());
    }
}
