package com.pelvonor.chat.modules.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.im.other.LKMessageSend;
import com.pelvonor.chat.modules.FakeAVChat;
import com.pelvonor.chat.modules.dynamic.fragment.DynamicFragment;
import com.pelvonor.chat.modules.index.IndexFragment;
import com.pelvonor.chat.modules.login.SplashActivity;
import com.pelvonor.chat.modules.main.plus.PlusDialogFragment;
import com.pelvonor.chat.modules.me.MeFragment;
import com.pelvonor.chat.modules.rank.fragment.RankFragment;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.tencent.qcloud.timchat.ui.ConversationFragment;

/**
 * Main screen: five bottom tabs (home, dynamics, messages, ranking, me) and the "+" button that
 * opens PlusDialogFragment. Each tab fragment is added once and then detached and attached, so it
 * keeps its state and root view and is paused while another tab is shown.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    public static final int TAB_INDEX = 0;
    public static final int TAB_DYNAMIC = 1;
    public static final int TAB_MESSAGE = 2;
    public static final int TAB_RANK = 3;
    public static final int TAB_ME = 4;

    private final Fragment[] fragments = new Fragment[5];
    private TextView[] tabs;
    private LinearLayout mBottomNav;
    private TextView mMsgUnread;
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyApplication.flag == -1) {
            // BaseActivity has already sent a restored process back to the splash screen.
            return;
        }
        setContentView(R.layout.activity_main);
        setSwipeBackEnable(false);

        mBottomNav = (LinearLayout) findViewById(R.id.main_bottom_nav);
        mMsgUnread = (TextView) findViewById(R.id.main_msg_unread);
        tabs = new TextView[]{
                (TextView) findViewById(R.id.main_tab_index),
                (TextView) findViewById(R.id.main_tab_dynamic),
                (TextView) findViewById(R.id.main_tab_message),
                (TextView) findViewById(R.id.main_tab_rank),
                (TextView) findViewById(R.id.main_tab_me)
        };
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        findViewById(R.id.main_tab_plus).setOnClickListener(this);

        fragments[TAB_INDEX] = new IndexFragment();
        fragments[TAB_DYNAMIC] = new DynamicFragment();
        fragments[TAB_MESSAGE] = new ConversationFragment();
        fragments[TAB_RANK] = new RankFragment();
        fragments[TAB_ME] = new MeFragment();

        // sys_config's first_menu names the tab to open first. Splash clears the display flag on
        // every start, so it is applied once per launch; later MainActivity instances open home.
        int first = TAB_INDEX;
        if (!PreferenceManager.getInstance().getDisplayConfigIndexMenu()) {
            try {
                first = Integer.parseInt(PreferenceManager.getInstance().getFirstMenu());
            } catch (Exception e) {
                first = TAB_INDEX;
            }
            if (first < 0 || first >= fragments.length) {
                first = TAB_INDEX;
            }
            PreferenceManager.getInstance().setDisplayConfigIndexMenu(true);
        }
        selectTab(first);

        // The login screens load the profile themselves before coming here with from=login.
        if (!"login".equals(getIntent().getStringExtra("from"))) {
            UserHelper.getInstance().setOnLoginListener(null);
            UserHelper.getInstance().getUserInfo();
            UserHelper.getInstance().getQueryID();
        }
        // The chat list sync reports back through the load-finish broadcast (see loadFinish).
        LKMessageSend.getInstance().updateChatMessage(this);
        // The "ad" video call (ad/sys-video-chat) is asked for and rung from the main screen.
        new FakeAVChat(this).start();
        setMsgUnread(LKMessageSend.getInstance().getUnreadCount());

        openChat(getIntent());
    }

    /**
     * The process was restarted without the splash screen (flag is still -1), so the app is
     * started again from the splash screen instead of showing the tabs without their data. The
     * extras go along, so that the splash hands a push's "identify" on to the new main screen.
     */
    @Override
    protected void protectApp() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtras(getIntent());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openChat(intent);
    }

    /**
     * An "identify" extra (a user id, from a push or the splash) opens the chat with that user.
     */
    private void openChat(Intent intent) {
        if (intent != null && intent.hasExtra("identify")) {
            String identify = intent.getStringExtra("identify");
            intent.removeExtra("identify");
            if (identify != null && !identify.isEmpty()) {
                ChatActivity.navToChat(this, identify);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_tab_plus) {
            new PlusDialogFragment().show(getSupportFragmentManager(), "plus");
            return;
        }
        for (int i = 0; i < tabs.length; i++) {
            if (v == tabs[i]) {
                if (i == currentTab && fragments[i] instanceof IndexFragment) {
                    ((IndexFragment) fragments[i]).refreshTop();
                }
                selectTab(i);
                return;
            }
        }
    }

    private void selectTab(int tab) {
        if (tab == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            transaction.detach(fragments[currentTab]);
        }
        currentTab = tab;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == tab);
        }
        // The me tab hides the status bar strip in its onCreateView; every other tab shows it.
        if (tab != TAB_ME) {
            showStatusBar();
        }
        // The bottom bar may have been pushed down by the home tab's collapsing header.
        setBottomNav(0);
        // A fragment has its manager from the first add on; after that it is only re-attached.
        if (fragments[tab].getFragmentManager() == null) {
            transaction.add(R.id.main_container, fragments[tab]);
        } else {
            transaction.attach(fragments[tab]);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Moves the bottom bar by its bottom margin: 0 shows it fully, -49dp hides it below the
     * screen edge.
     */
    public void setBottomNav(int bottomNav) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBottomNav.getLayoutParams();
        if (params.bottomMargin != bottomNav) {
            params.bottomMargin = bottomNav;
            mBottomNav.setLayoutParams(params);
        }
    }

    /**
     * Shows the unread count on the message tab; 0 or less hides the badge.
     */
    public void setMsgUnread(int count) {
        if (count > 0) {
            mMsgUnread.setText(count > 99 ? "99+" : String.valueOf(count));
            mMsgUnread.setVisibility(View.VISIBLE);
        } else {
            mMsgUnread.setVisibility(View.GONE);
        }
    }

    @Override
    protected void refreshUnread(Intent intent) {
        // A chat that was read (see ChatActivity.readMessage) clears its row's count too.
        Fragment fragment = fragments[TAB_MESSAGE];
        if (intent.getBooleanExtra("read", false) && fragment.isAdded()) {
            ((ConversationFragment) fragment).updateMessageInfo(new String[]{String.valueOf(intent.getLongExtra("uid", 0)), "unread", ""});
        }
        setMsgUnread(LKMessageSend.getInstance().getUnreadCount());
    }

    @Override
    protected void readAllMessage() {
        setMsgUnread(LKMessageSend.getInstance().getUnreadCount());
    }

    @Override
    protected void loadFinish() {
        Fragment fragment = fragments[TAB_MESSAGE];
        if (fragment.isAdded()) {
            ((ConversationFragment) fragment).loadFinish();
        }
        setMsgUnread(LKMessageSend.getInstance().getUnreadCount());
    }

}
