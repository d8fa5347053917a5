package com.pelvonor.chat.modules.fav;

import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.modules.me.ProfileTest;
import com.pelvonor.chat.modules.me.WalletTest;
import com.quezhao.huakui.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The follow and fan lists of the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {
    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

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
        FansActivity fans = Robolectric.buildActivity(FansActivity.class, ProfileTest.fromMeTab(R.id.ll_fans)).setup().get();
        AppTestSupport.waitUntil(() -> WalletTest.shows(fans, "骑士大人"));
    }
}
