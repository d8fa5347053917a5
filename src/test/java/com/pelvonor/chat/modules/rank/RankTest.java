/*
 * Checks the charm ranking for user 10006, who is in third place, hosted as a RankItemFragment of
 * type "charm" on a fresh MainActivity built before each test. Rows are checked by binding view
 * holders straight from the adapter through row and reused, so the checks do not depend on which
 * rows are laid out. After each test, closeDialogs dismisses every dialog still showing. The
 * helpers row, reused, outside and names are package-visible.
 */
package com.pelvonor.chat.modules.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.customview.dialog.ReceiveRewardDialog;
import com.pelvonor.chat.model.RankListBean;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.rank.activity.RankAllActivity;
import com.pelvonor.chat.modules.rank.adapter.RankAllAdapter;
import com.pelvonor.chat.modules.rank.adapter.RankListItemAdapter;
import com.pelvonor.chat.modules.rank.fragment.RankItemFragment;
import com.quezhao.huakui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The charm ranking of a user in third place: its full list, and the reward of the place. */
@RunWith(RobolectricTestRunner.class)
public class RankTest {
    /**
     * Both are rebuilt before each test, so no fragment or activity state carries over.
     */
    private MainActivity main;
    private RankItemFragment charm;

    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    @Before
    public void charmRanking() {
        MyApplication.flag = 0;
        AppTestSupport.signIn(10006, "seed-token-10006", 2);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        charm = new RankItemFragment();
        Bundle args = new Bundle();
        args.putString("type", "charm");
        charm.setArguments(args);
        // commitNow adds the fragment synchronously, so getView is ready when section runs.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, charm).commitNow();
    }

    /** Leaves no dialog of this test on screen for the next one. */
    @After
    public void closeDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /** A row of a list, bound as the list binds it. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // The throwaway FrameLayout only serves as the parent for inflation; the holder is never
        // attached to the list, so the list's own children are untouched.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(list.getContext()), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** One row's views bound to the rows at the positions in turn, as a scrolling list reuses them. */
    @SuppressWarnings("unchecked")
    static View reused(RecyclerView list, int... positions) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // The view type is taken from the first position, so all positions given must share it.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(list.getContext()), adapter.getItemViewType(positions[0]));
        for (int position : positions) {
            // Each bind reuses the same views, so whatever a later bind fails to reset from an
            // earlier one stays visible, which is what the visibility checks look for.
            adapter.bindViewHolder(holder, position);
        }
        return holder.itemView;
    }

    /** The charm section (the row after the list's header), once loaded. */
    private View section() {
        RecyclerView sections = charm.getView().findViewById(R.id.fragment_ranking_recyclerview);
        // More than one item means the header plus the charm section, which sits at position 1.
        AppTestSupport.waitUntil(() -> sections.getAdapter().getItemCount() > 1);
        return row(sections, 1);
    }

    /** The view with the id under root that is not inside skip (the own-place bar beside the list). */
    static View outside(View root, int id, View skip) {
        // Returning null for the skipped subtree keeps any matching id inside it from being found;
        // otherwise the search is depth-first and the first match wins.
        if (root == skip) {
            return null;
        }
        if (root.getId() == id) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = outside(((ViewGroup) root).getChildAt(i), id, skip);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is freshly bound, so the names follow adapter order, not screen order.
            names.add(((TextView) row(list, i).findViewById(R.id.rank_list_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void viewAllOpensTheFullRankingWithOwnPlace() {
        // The section's view-all link must start RankAllActivity.
        section().findViewById(R.id.item_rank_all_view).performClick();
        Intent toAll = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(RankAllActivity.class.getName(), toAll.getComponent().getClassName());
        RankAllActivity all = Robolectric.buildActivity(RankAllActivity.class, toAll).setup().get();
        AppTestSupport.waitUntil(() -> "魅力榜".equals(((TextView) all.findViewById(R.id.rank_all_title)).getText().toString()));
        RecyclerView list = all.findViewById(R.id.fragment_ranking_recyclerview);
        AppTestSupport.waitUntil(() -> list.getAdapter().getItemCount() > 0);
        // containsAll checks membership only; order is checked in the section test.
        assertTrue(names(list).toString(), names(list).containsAll(Arrays.asList("小雨", "Lily", "小鹿", "糖糖")));
        // Position 2's views rebound to position 0 must lose the claim image; the next check does
        // the reverse for the follow button.
        assertEquals(View.GONE, reused(list, 2, 0).findViewById(R.id.rank_list_btn_image).getVisibility());
        assertEquals(View.GONE, reused(list, 0, 2).findViewById(R.id.rank_list_fav).getVisibility());
        // The list is skipped so that the number read is the own-place bar's, which must be 3.
        assertEquals("3", ((TextView) outside(all.findViewById(R.id.rank_all_fragment), R.id.rank_list_number, list)).getText().toString());
    }

    @Test
    public void thirdPlaceClaimsItsRewardOnce() {
        RecyclerView rows = section().findViewById(R.id.item_rank_recyclerview);
        // The first three names must come in rank order.
        assertEquals(Arrays.asList("小雨", "Lily", "小鹿"), names(rows).subList(0, 3));
        // Reused row views keep no claim image of the third place, nor a follow button of the first.
        assertEquals(View.GONE, reused(rows, 2, 0).findViewById(R.id.rank_list_btn_image).getVisibility());
        assertEquals(View.GONE, reused(rows, 0, 2).findViewById(R.id.rank_list_fav).getVisibility());
        // Position 2 is the signed-in user's own place, whose claim image must be clickable.
        View mine = row(rows, 2).findViewById(R.id.rank_list_btn_image);
        assertTrue(mine.isEnabled());
        mine.performClick();
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ReceiveRewardDialog);
        Dialog reward = ShadowDialog.getLatestDialog();
        // The reward dialog must list exactly one reward.
        assertEquals(1, ((RecyclerView) reward.findViewById(R.id.dialog_receive_reward_list)).getAdapter().getItemCount());

        // The list reloads: the reward is taken, and the server refuses a second claim.
        AppTestSupport.waitUntil(() -> !row(section().<RecyclerView>findViewById(R.id.item_rank_recyclerview), 2)
                .findViewById(R.id.rank_list_btn_image).isEnabled());
        // Calls the fragment's claim directly, as the disabled button cannot be clicked, to have
        // the server refuse a second claim of place 3.
        charm.getPrize("3", "rank/prize/charm");
        AppTestSupport.waitUntil(() -> "奖励已经领取过了".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal must show only a toast; the latest dialog must still be the reward dialog.
        assertFalse(ShadowDialog.getLatestDialog() != reward);
    }

    @Test
    public void rowOutOfTheRankingShowsItsRewardText() {
        // A row ranked ∞ carries the button text 未上榜 and no place.
        List<RankListBean.RankBean.ListBean> out = JSON.parseArray("[{\"rank\":\"∞\",\"button_text\":\"未上榜\"}]", RankListBean.RankBean.ListBean.class);
        RankListItemAdapter adapter = new RankListItemAdapter(main, "rank/prize/charm", charm);
        adapter.addAll(out);
        RankAllAdapter all = new RankAllAdapter(main, charm);
        all.addAll(out);
        // Both adapters must show that button text and keep the button visible.
        for (RecyclerView.Adapter shown : new RecyclerView.Adapter[] {adapter, all}) {
            RecyclerView rows = new RecyclerView(main);
            rows.setAdapter(shown);
            TextView button = row(rows, 0).findViewById(R.id.rank_list_btn);
            assertEquals("未上榜", button.getText().toString());
            assertEquals(View.VISIBLE, button.getVisibility());
        }
    }
}
