/*
 * Runs the invite screen. It sizes a container to the screen height that is left over and places
 * an InviteFragment2 in it, then swaps detail or rank fragments into a second container when
 * asked. Each show call creates a fresh fragment and keeps it in a field, so the matching hide
 * method and onBackPressed act only on the latest instance. Back first hides a visible detail
 * fragment, then a visible rank fragment, and only then leaves the screen. The right-hand rules
 * button stays hidden until showIntro receives non-empty text, which the rules dialog then
 * displays.
 */
package com.pelvonor.chat.modules.invite;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopInfoView;
import com.pelvonor.chat.modules.chatroom.widget.dialog.VoiceRoomShareDialog;
import com.pelvonor.chat.modules.live.widget.RankRuleDialog;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

public class InviteActivity extends BaseActivity implements View.OnClickListener {
    private View ll_root;
    private InviteDetailFragment inviteDetailFragment;
    private InviteRankFragment inviteRankFragment;
    private View topBarRightBtn;
    private TextView topBarRightBtnTxt;
    /**
     * Rules text shown by the top-bar dialog. It stays null until showIntro runs, and the button
     * that opens the dialog is hidden until then.
     */
    private String inviteIntro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite);

        initView();
        initFragment();
    }

    private void initView() {
        ll_root = findViewById(R.id.ll_root);

        topBarRightBtn = findViewById(R.id.topBarRightBtn);
        // Starts hidden. Only showIntro with non-empty text makes this button visible.
        topBarRightBtn.setVisibility(View.GONE);
        topBarRightBtn.setOnClickListener(this);
        findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);
        topBarRightBtnTxt = (TextView) findViewById(R.id.topBarRightBtnTxt);
        topBarRightBtnTxt.setTextColor(getResources().getColor(R.color.mainColor));
        // Label reads "rules". The same label is passed as the title of the rules dialog in
        // onClick.
        topBarRightBtnTxt.setText("规则");
        ((ImageView) findViewById(R.id.top_left_back_img)).setImageResource(R.drawable.icon_back_red);
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle(getString(R.string.invite));

        findViewById(R.id.btn_send_invite).setOnClickListener(this);
    }

    private void initFragment() {
        FrameLayout fl_container = (FrameLayout) findViewById(R.id.fragment_container);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fl_container.getLayoutParams();
        // Subtracts the status bar height and two fixed dp amounts from the screen height. For
        // example, a 1920 px screen with a 72 px status bar at density 3 gives 1920 - 72 - 144 -
        // 132 = 1572 px. The cast requires the container's parent to be a LinearLayout.
        layoutParams.height = OtherUtils.getScreenHeight(this) - OtherUtils.getStatusBarHeight(this) - OtherUtils.dpToPx(48) - OtherUtils.dpToPx(44);
        fl_container.setLayoutParams(layoutParams);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        InviteFragment2 inviteFragment = new InviteFragment2();
        fragmentTransaction.replace(R.id.fragment_container, inviteFragment);
        // Allowing state loss lets the commit go through even after the activity state is saved,
        // at the cost of the change not being restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void setTitle(String title) {
        // The title view id comes from the skin support library's resources, so the layout must
        // contain a view with that id.
        TextView tvTitle = (TextView) findViewById(skin.support.R.id.title);
        tvTitle.setText(title);
    }

    /**
     * Every call builds a new fragment and replaces whatever sits in dialog_fragment_container,
     * including a rank fragment, so only the latest instance is tracked.
     */
    public void showDetailFragment(int type) {
        inviteDetailFragment = new InviteDetailFragment();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.dialog_fragment_container, inviteDetailFragment);

        // The fragment was just created and is not yet added, so isVisible is false here and the
        // branch runs on each call.
        if (!inviteDetailFragment.isVisible()) {
            // Called before the commit. The fragment stores the index and applies it once its
            // pager exists.
            inviteDetailFragment.setType(type);
            fragmentTransaction.show(inviteDetailFragment).commitAllowingStateLoss();
        }

    }

    /**
     * Returns true only when it actually hid a visible fragment. onBackPressed relies on this to
     * decide whether the back press was consumed. Hiding leaves the fragment in the container
     * until the next show replaces it.
     */
    public boolean hideDetailFragment() {
        if (inviteDetailFragment == null) {
            return false;
        } else {
            if (inviteDetailFragment.isVisible()) {
                getSupportFragmentManager().beginTransaction().hide(inviteDetailFragment).commitAllowingStateLoss();

                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Same pattern as showDetailFragment, but for the rank fragment in the shared dialog
     * container.
     */
    public void showRankFragment(int type) {
        inviteRankFragment = new InviteRankFragment();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.dialog_fragment_container, inviteRankFragment);

        if (!inviteRankFragment.isVisible()) {
            inviteRankFragment.setType(type);
            fragmentTransaction.show(inviteRankFragment).commitAllowingStateLoss();
        }

    }

    /**
     * Returns true only when a visible rank fragment was hidden. It returns false if none was ever
     * shown.
     */
    public boolean hideRankFragment() {
        if (inviteRankFragment == null) {
            return false;
        } else {
            if (inviteRankFragment.isVisible()) {
                getSupportFragmentManager().beginTransaction().hide(inviteRankFragment).commitAllowingStateLoss();

                return true;
            } else {
                return false;
            }
        }
    }

    public void showRuleDetailDialog(String detail) {
        // The popup is titled "detailed rules" and shows the given text through the shared
        // PopInfoView instance.
        PopInfoView.getInstance().setTitle("详细规则").setText(detail).show(this);
    }

    @Override
    public void onBackPressed() {
        // Order matters. The detail panel closes first, then the rank panel, and only with neither
        // visible does the activity handle back normally.
        if (hideDetailFragment()) {
            return;
        }

        if (hideRankFragment()) {
            return;
        }

        super.onBackPressed();
    }

    public void showSharePopWindow() {
        VoiceRoomShareDialog voiceRoomShareDialog = new VoiceRoomShareDialog();

        // The share dialog receives an empty argument bundle.
        Bundle bundle = new Bundle();
        voiceRoomShareDialog.setArguments(bundle);
        voiceRoomShareDialog.show(getSupportFragmentManager(), "VoiceRoomShareDialog");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send_invite:
                showSharePopWindow();
                break;
            case R.id.topBarRightBtn:
                new RankRuleDialog(this, inviteIntro, "规则").show();
                break;
        }
    }

    public void showIntro(String introText) {
        inviteIntro = introText;
        boolean isEmpty = TextUtils.isEmpty(inviteIntro);

        // An empty or null intro hides both the button and its label. Any other text shows them.
        topBarRightBtn.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        topBarRightBtnTxt.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

}
