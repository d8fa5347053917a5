/*
 * Hosts the fragment where a new question is written and sent. Both the top back button and the
 * system back key go to the fragment's back(true). The activity leaves only through close, which
 * either performs the normal back or finishes with RESULT_OK for the list screen.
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
import com.pelvonor.chat.modules.workorder.fragment.WorkOrderQAFragment;
import com.quezhao.huakui.R;

@SuppressWarnings("all")
public class WorkOrderQuestionActivity extends BaseActivity implements View.OnClickListener {

    private WorkOrderQAFragment workOrderQAFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_work_order_question);

        initView();
        initFragment();
    }

    private void initView() {
        ((ImageView) findViewById(R.id.top_left_back_img)).setImageResource(R.drawable.icon_back_red);
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title)).setText("提问");

        findViewById(R.id.btn_submit).setOnClickListener(this);

        findViewById(R.id.bottom_line).setVisibility(View.GONE);
    }

    private void initFragment() {
        // After recreation the restored fragment is reused, so no second copy is added to the
        // container.
        workOrderQAFragment = (WorkOrderQAFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (workOrderQAFragment != null) {
            return;
        }
        FragmentTransaction fg = getSupportFragmentManager().beginTransaction();
        workOrderQAFragment = WorkOrderQAFragment.getInstance("");
        fg.add(R.id.fragment_container, workOrderQAFragment);
        fg.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                // The top back button is treated like the system back key.
                workOrderQAFragment.back(true);
                break;
            case R.id.btn_submit:
                workOrderQAFragment.send();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        workOrderQAFragment.back(true);
    }

    /**
     * true gives the default back behaviour with no result set; false sets RESULT_OK so
     * WorkOrderListActivity reloads its list, then finishes.
     */
    public void close(boolean isBackPress) {
        if (isBackPress) {
            super.onBackPressed();
        } else {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the fragment, without filtering on the request code.
        workOrderQAFragment.onActivityResult(requestCode, resultCode, data);
    }
}
