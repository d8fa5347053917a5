/*
 * Shows a full ranking screen: it lays out a header below the status bar, reads two link extras
 * from the launching intent, and hosts one RankAllFragment in its container. The rule link and the
 * title start blank and are filled through the public setters. A tap on the rule link opens
 * RankRuleDialog with the text given to setContent and the name given to setRuleName, and a tap on
 * the back view finishes the activity. The link getters return the intent values to any caller.
 */
package com.pelvonor.chat.modules.rank.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.modules.live.widget.RankRuleDialog;
import com.pelvonor.chat.modules.rank.fragment.RankAllFragment;
import com.quezhao.huakui.R;

/**
 * Description:全部排行榜界面
 */

public class RankAllActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The container view of the rank fragment.
     */
    private FrameLayout mFragment;
    /**
     * Rule link in the header; setContent hides it whenever the rule text is empty.
     */
    private TextView mRule;
    private TextView mTitle;
    private ImageView mBack;
    /**
     * Rule text for RankRuleDialog; while it is null or empty, a tap on the rule link does
     * nothing.
     */
    private String mContent;
    private String mRuleName;
    /**
     * Filled from the "click_link" and "link" extras that RankListAdapter puts on the intent; both
     * stay null when the extras are absent.
     */
    private String mIntentClickLink;
    private String mIntentLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_all);
        hideStatusBar();
        // From KitKat on, the header gets a top margin equal to the status bar height so it starts
        // below the bar; the cast requires the header's parent to be a LinearLayout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View mHead = findViewById(R.id.rank_all_head_layout);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mHead.getLayoutParams();
            layoutParams.setMargins(0, ScreenUtil.getStatusBarHeight(this), 0, 0);
            mHead.setLayoutParams(layoutParams);
        }

        if (getIntent()!=null){
            mIntentClickLink = getIntent().getStringExtra("click_link");
            mIntentLink = getIntent().getStringExtra("link");
        }

        mFragment = (FrameLayout) findViewById(R.id.rank_all_fragment);
        mRule = (TextView) findViewById(R.id.rank_all_rule);
        mTitle = (TextView) findViewById(R.id.rank_all_title);
        mBack = (ImageView) findViewById(R.id.rank_all_back);

        findViewById(R.id.rank_all_back).setOnClickListener(this);
        mRule.setOnClickListener(this);

        initFragment();
    }

    private void initFragment() {
        // After recreation the fragment manager restores the earlier fragment into this container,
        // so adding again would stack a second copy on top of it.
        if (getSupportFragmentManager().findFragmentById(R.id.rank_all_fragment) != null) {
            return;
        }
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        RankAllFragment fragment = new RankAllFragment();
        trans.add(R.id.rank_all_fragment, fragment);
        // commitAllowingStateLoss lets the add go through even after state has been saved.
        trans.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rank_all_back:
                finish();
                break;
            case R.id.rank_all_rule:
                if (!TextUtils.isEmpty(mContent)) {
                    new RankRuleDialog(this, mContent, mRuleName).show();
                }
                break;
        }
    }

    /**
     * The text is stored and the rule link's visibility is set in the same call, so the link shows
     * only when a tap can open the dialog.
     */
    public void setContent(String mContent) {
        this.mContent = mContent;
        mRule.setVisibility(TextUtils.isEmpty(mContent) ? View.GONE : View.VISIBLE);
    }

    /**
     * The rule name becomes the link text and is passed to RankRuleDialog.
     */
    public void setRuleName(String ruleName) {
        this.mRuleName = ruleName;
        mRule.setText(ruleName);
    }

    public void setRankTitle(String mRankTitle) {
        mTitle.setText(mRankTitle);
    }

    public String getmIntentClickLink() {
        return mIntentClickLink;
    }

    public String getmIntentLink() {
        return mIntentLink;
    }
}
