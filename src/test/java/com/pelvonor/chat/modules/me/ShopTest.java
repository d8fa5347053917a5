/*
 * Runs the shop screens under Robolectric against the test server, signing in as seeded users and
 * reading their balances back through the profile info endpoint. The buy helper opens the shop
 * from the Me tab, switches to a tab and clicks a row's buy button, and buyFirstTerm then confirms
 * in the detail dialog that follows. For cars, garage clicks the empty garage's state view, which
 * starts the car mall. buyCar builds the mall from that intent and confirms a purchase there. Each
 * test waits for a toast text and then compares the server balance with its value before or a
 * fixed figure.
 */
package com.pelvonor.chat.modules.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.modules.index.IndexPagesTest;
import com.pelvonor.chat.modules.me.store.MyCarActivity;
import com.pelvonor.chat.modules.me.store.StoreActivity;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shop of the Me tab: pets and props bought with coins, and one's own items; the car mall and one's cars. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    @BeforeClass
    public static void servers() {
        // The app's requests and the balance checks below all go to the server this call provides,
        // so it must be in place before any test signs in.
        AppTestSupport.server();
    }

    @Before
    public void toasts() {
        // Cancel, then resume, leaves the app's toast helper able to show toasts again before each
        // test, whatever state an earlier test left it in.
        ToastUtils.getInstance().cancelToast();
        ToastUtils.getInstance().resumeCancelToast();
    }

    private static long coins(long uid) {
        // Asks the server, with the user's token, for the "coins" field, so the value is what the
        // server recorded rather than what a screen shows.
        return ProfileTest.info("coins", uid, "seed-token-" + uid).getLongValue("coins");
    }

    /** Opens the shop as the user, then the tab, and clicks the buy button of the row that shows the item. */
    private static ShopActivity buy(long uid, int tab, String item) {
        AppTestSupport.signIn(uid, "seed-token-" + uid, 1);
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, ProfileTest.fromMeTab(R.id.ll_shop)).setup().get();
        ViewGroup tabs = shop.findViewById(R.id.shop_radiogroup);
        // Waits for the radio group to hold its two tabs (index 0 holds pets, index 1 props);
        // clicking earlier would hit a missing child.
        AppTestSupport.waitUntil(() -> tabs.getChildCount() == 2);
        tabs.getChildAt(tab).performClick();
        // The list loads asynchronously; until the item's text is on screen, find returns null and
        // the climb below would throw.
        AppTestSupport.waitUntil(() -> WalletTest.shows(shop, item));
        View row = WalletTest.find(shop.getWindow().getDecorView(), item);
        // Climbs from the matching text view to the RecyclerView's direct child, the whole row,
        // because the buy button is a sibling the text view cannot reach.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.shop_text_btn).performClick();
        return shop;
    }

    /** Buys the pet's first term in its detail dialog. */
    private static void buyFirstTerm() {
        // Clicking a pet's buy button opens this detail dialog, taken as the latest one shown.
        Dialog detail = ShadowDialog.getLatestDialog();
        RecyclerView terms = detail.findViewById(R.id.shop_recycle);
        // Both terms must be loaded before the dialog's buy button is pressed; the first term is
        // the one selected by default.
        AppTestSupport.waitUntil(() -> terms.getAdapter() != null && terms.getAdapter().getItemCount() == 2);
        detail.findViewById(R.id.shop_btn).performClick();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void buyPetAndSeeItInMyItems() {
        ShopActivity shop = buy(20006, 0, "小狐狸");
        RecyclerView terms = ShadowDialog.getLatestDialog().findViewById(R.id.shop_recycle);
        // Counts laid-out rows, not adapter items, so the first term's views exist before they are
        // checked.
        AppTestSupport.waitUntil(() -> terms.getChildCount() == 2);
        for (int id : new int[]{R.id.item_coin, R.id.item_price, R.id.item_time}) { // the first term, picked at first
            IndexPagesTest.assertReadable(terms.getChildAt(0).findViewById(id));
        }
        buyFirstTerm();
        AppTestSupport.waitUntil(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
        // After buying the first term, user 20006 must hold exactly 700 coins on the server.
        assertEquals(700, coins(20006));

        // The header's right button leads to one's own items; waitForStarted hands back the
        // started intent, which is built by hand because Robolectric does not start activities
        // itself.
        shop.findViewById(R.id.shop_right).performClick();
        MyShopActivity mine = Robolectric.buildActivity(MyShopActivity.class,
                SettingsTest.waitForStarted(shop, MyShopActivity.class)).setup().get();
        // The bought pet must show with 剩余7天 left, which ties the first term to seven days.
        AppTestSupport.waitUntil(() -> WalletTest.shows(mine, "小狐狸") && WalletTest.shows(mine, "剩余7天"));
    }

    @Test
    public void buyPetWithoutCoinsIsRefused() {
        // User 20002 cannot afford the pet, so the refusal must leave the balance at 10.
        buy(20002, 0, "小狐狸");
        buyFirstTerm();
        AppTestSupport.waitUntil(() -> "金币不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, coins(20002));
    }

    @Test
    public void buyRenameCard() {
        // Buying the rename card from the props tab opens a dialog with a text field.
        ShopActivity shop = buy(20006, 1, "改名卡");
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edittext) != null);
        android.os.Bundle state = new android.os.Bundle(); // the phone turns: the shop and its dialog are made again
        // Saves the shop's state as Android does before a rotation, then builds a new shop from
        // the same intent and that state, so the latest dialog is the recreated one.
        new android.app.Instrumentation().callActivityOnSaveInstanceState(shop, state);
        Robolectric.buildActivity(ShopActivity.class, shop.getIntent()).setup(state);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edittext)).setText("改过的名字");
        dialog.findViewById(R.id.dialog_btn).performClick();
        // The rename is proved on the server through the nickname field, not on screen.
        AppTestSupport.waitUntil(() -> "改过的名字".equals(ProfileTest.info("nickname", 20006, "seed-token-20006").getString("nickname")));
    }

    /** The row of a list on the screen that shows the text. */
    private static View row(Activity screen, String text) {
        View row = WalletTest.find(screen.getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The user's garage, empty, whose empty view opens the car mall (nothing in the app starts the garage). */
    private static MyCarActivity garage(long uid) {
        AppTestSupport.signIn(uid, "seed-token-" + uid, 1);
        MyCarActivity garage = Robolectric.buildActivity(MyCarActivity.class).setup().get();
        AppTestSupport.waitUntil(() -> WalletTest.shows(garage, "暂无座驾"));
        assertFalse(garage.findViewById(R.id.fragment_animation_loading_rl).isShown()); // only while a car's animation loads
        // The empty state's view is clickable and starts the car mall; callers take that intent
        // with waitForStarted.
        garage.findViewById(R.id.base_state_error).performClick();
        return garage;
    }

    /** The car mall the garage started, on its car page, where the car's buy button is clicked and confirmed. */
    private static StoreActivity buyCar(Intent toMall, String car) {
        // Built from the garage's intent, so the mall gets whatever extras the garage passed.
        StoreActivity mall = Robolectric.buildActivity(StoreActivity.class, toMall).setup().get();
        // Waits for both the car tab's label and the car's own row before clicking inside it.
        AppTestSupport.waitUntil(() -> WalletTest.shows(mall, "座驾") && WalletTest.shows(mall, car));
        assertFalse(mall.findViewById(R.id.fragment_animation_loading_rl).isShown());
        row(mall, car).findViewById(R.id.seat_drive_buy).performClick();
        // The purchase goes through only after the confirmation dialog's button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_seat_drive_confirm).performClick();
        return mall;
    }

    @Test
    public void buyACarAndRideIt() {
        MyCarActivity garage = garage(20008);
        Intent toMall = SettingsTest.waitForStarted(garage, StoreActivity.class);
        // The balance is read first so the price appears as a difference: 5000 coins before would
        // have to be 3800 after.
        long coins = coins(20008);
        StoreActivity mall = buyCar(toMall, "红色跑车");
        AppTestSupport.waitUntil(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(coins - 1200, coins(20008));

        mall.findViewById(R.id.backBtn).performClick();
        // Robolectric does not deliver results, so the mall's result code is passed to the garage
        // by hand; that is what makes the garage reload and list the car.
        Shadows.shadowOf(garage).receiveResult(toMall, Shadows.shadowOf(mall).getResultCode(), null);
        AppTestSupport.waitUntil(() -> WalletTest.shows(garage, "红色跑车"));
        // Using the bought car must mark it 使用中 on screen.
        row(garage, "红色跑车").findViewById(R.id.seat_drive_use).performClick();
        AppTestSupport.waitUntil(() -> WalletTest.shows(garage, "使用中"));
        // The server must record the first limo entry as the default, with is_default "1".
        assertEquals("1", ProfileTest.info("limo", 20008, "seed-token-20008").getJSONArray("limo").getJSONObject(0).getString("is_default"));
    }

    @Test
    public void buyACarWithoutCoinsIsRefused() {
        // User 20002 cannot afford the yacht, so the garage-to-mall path ends in a refusal and an
        // unchanged balance of 10.
        buyCar(SettingsTest.waitForStarted(garage(20002), StoreActivity.class), "白色游艇");
        AppTestSupport.waitUntil(() -> "金币不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, coins(20002));
    }
}
