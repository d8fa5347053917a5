package com.pelvonor.chat.modules.me;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shop of the Me tab: pets and props bought with coins, and one's own items. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    @Before
    public void toasts() {
        ToastUtils.getInstance().cancelToast();
        ToastUtils.getInstance().resumeCancelToast();
    }

    private static long coins(long uid) {
        return ProfileTest.info("coins", uid, "seed-token-" + uid).getLongValue("coins");
    }

    /** Opens the shop as the user, then the tab, and clicks the buy button of the row that shows the item. */
    private static ShopActivity buy(long uid, int tab, String item) {
        AppTestSupport.signIn(uid, "seed-token-" + uid, 1);
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, ProfileTest.fromMeTab(R.id.ll_shop)).setup().get();
        ViewGroup tabs = shop.findViewById(R.id.shop_radiogroup);
        AppTestSupport.waitUntil(() -> tabs.getChildCount() == 2);
        tabs.getChildAt(tab).performClick();
        AppTestSupport.waitUntil(() -> WalletTest.shows(shop, item));
        View row = WalletTest.find(shop.getWindow().getDecorView(), item);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.shop_text_btn).performClick();
        return shop;
    }

    /** Buys the pet's first term in its detail dialog. */
    private static void buyFirstTerm() {
        Dialog detail = ShadowDialog.getLatestDialog();
        RecyclerView terms = detail.findViewById(R.id.shop_recycle);
        AppTestSupport.waitUntil(() -> terms.getAdapter() != null && terms.getAdapter().getItemCount() == 2);
        detail.findViewById(R.id.shop_btn).performClick();
    }

    @Test
    public void buyPetAndSeeItInMyItems() {
        ShopActivity shop = buy(20006, 0, "小狐狸");
        buyFirstTerm();
        AppTestSupport.waitUntil(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(700, coins(20006));

        shop.findViewById(R.id.shop_right).performClick();
        MyShopActivity mine = Robolectric.buildActivity(MyShopActivity.class,
                SettingsTest.waitForStarted(shop, MyShopActivity.class)).setup().get();
        AppTestSupport.waitUntil(() -> WalletTest.shows(mine, "小狐狸") && WalletTest.shows(mine, "剩余7天"));
    }

    @Test
    public void buyPetWithoutCoinsIsRefused() {
        buy(20002, 0, "小狐狸");
        buyFirstTerm();
        AppTestSupport.waitUntil(() -> "金币不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, coins(20002));
    }

    @Test
    public void buyRenameCard() {
        ShopActivity shop = buy(20006, 1, "改名卡");
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edittext) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edittext)).setText("改过的名字");
        dialog.findViewById(R.id.dialog_btn).performClick();
        AppTestSupport.waitUntil(() -> "改过的名字".equals(ProfileTest.info("nickname", 20006, "seed-token-20006").getString("nickname")));
    }
}
