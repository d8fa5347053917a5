/*
 * Shows one work order, whose id comes from the launching intent, in a details fragment. The user
 * replies through a second fragment placed in a separate dialog container. The reply button opens
 * that fragment, and replyOk hides it and refreshes the details. Activity results are forwarded to
 * the reply fragment once one exists.
 */
package com.pelvonor.chat.modules.workorder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.modules.workorder.fragment.WorkOrderDetailsFragment;
import com.pelvonor.chat.modules.workorder.fragment.WorkOrderReplyFragment;
import com.quezhao.huakui.R;

@SuppressWarnings("all")
public class WorkOrderDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key under which callers pass the work order id.
     */
    public static final String ID = "id";

    private String id;

    private WorkOrderDetailsFragment workOrderDetailsFragment;
    private WorkOrderReplyFragment workOrderReplyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_work_order_details);

        onParseIntent();
        initView();
        initFragment();
    }

    private void onParseIntent() {
        // Null when the extra is absent; the value is used as is in the title and is passed to the
        // details fragment.
        id = getIntent().getStringExtra(ID);
    }

    private void initView() {
        ((ImageView) findViewById(R.id.top_left_back_img)).setImageResource(R.drawable.icon_back_red);
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title)).setText("工单" + id);

        findViewById(R.id.btn_reply).setOnClickListener(this);

        findViewById(R.id.bottom_line).setVisibility(View.GONE);
    }

    private void initFragment() {
        // After recreation the fragment manager has already restored the fragment in the
        // container, so it is reused and no second copy is added.
        workOrderDetailsFragment = (WorkOrderDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (workOrderDetailsFragment != null) {
            return;
        }
        FragmentTransaction fg = getSupportFragmentManager().beginTransaction();
        workOrderDetailsFragment = WorkOrderDetailsFragment.getInstance(id);
        fg.add(R.id.fragment_container, workOrderDetailsFragment);
        fg.commitAllowingStateLoss();
    }

    public void showReplyFragment(String id) {
        // A new reply fragment is built on each call and replaces whatever is in the dialog
        // container; the id is set on it before the commit.
        workOrderReplyFragment = new WorkOrderReplyFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.dialog_fragment_container, workOrderReplyFragment);
        if (!workOrderReplyFragment.isVisible()) {
            workOrderReplyFragment.setID(id);
            ft.show(workOrderReplyFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Returns true only when a reply fragment exists, was visible and has been hidden, so callers
     * can tell whether anything was closed.
     */
    public boolean hideReplyFragment() {
        if (workOrderReplyFragment == null) {
            return false;
        }
        if (workOrderReplyFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().hide(workOrderReplyFragment).commitAllowingStateLoss();
            return true;
        }
        return false;
    }

    public void replyOk() {
        hideReplyFragment();
        if (workOrderDetailsFragment != null) {
            // Reloads the details so the new reply shows up.
            workOrderDetailsFragment.onRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.btn_reply:
                showReplyFragment(id);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are routed to the reply fragment by hand; the field stays null until the first
        // reply is opened.
        if(workOrderReplyFragment != null) {
            workOrderReplyFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
