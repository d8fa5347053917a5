/*
 * Shows the list of work orders in a fragment and opens the question screen so a new one can be
 * created. When that screen finishes with RESULT_OK, the list fragment is refreshed.
 */
package com.pelvonor.chat.modules.workorder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.modules.workorder.fragment.WorkOrderListFragment;
import com.quezhao.huakui.R;

@SuppressWarnings("all")
public class WorkOrderListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the question screen; onActivityResult matches it to tell that screen's
     * result apart.
     */
    private static final int REQUEST_CODE = 101;

    private WorkOrderListFragment workOrderListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_work_order_list);

        initView();
        initFragment();
    }

    private void initView() {
        ((ImageView) findViewById(R.id.top_left_back_img)).setImageResource(R.drawable.icon_back_red);
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title)).setText("联系我们");

        findViewById(R.id.btn_question).setOnClickListener(this);

        findViewById(R.id.bottom_line).setVisibility(View.GONE);
    }

    private void initFragment() {
        // After recreation the restored fragment is found in the container and reused, so no
        // duplicate is added.
        workOrderListFragment = (WorkOrderListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (workOrderListFragment != null) {
            return;
        }
        FragmentTransaction fg = getSupportFragmentManager().beginTransaction();
        workOrderListFragment = WorkOrderListFragment.getInstance();
        fg.add(R.id.fragment_container, workOrderListFragment);
        fg.commitAllowingStateLoss();
    }

    /**
     * Refreshes the list so a newly asked question appears.
     */
    public void questionOk() {
        if (workOrderListFragment != null) {
            workOrderListFragment.onRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.btn_question:
                Intent intent = new Intent(this, WorkOrderQuestionActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // WorkOrderQuestionActivity sets RESULT_OK only in close(false); leaving it through back
        // gives no OK result, so the list isn't reloaded.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            questionOk();
        }
    }
}
