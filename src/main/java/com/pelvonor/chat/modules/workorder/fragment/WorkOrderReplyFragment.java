/*
 * Hosts a WorkOrderQAFragment as a child inside a reply panel with close and reply buttons. The
 * reply button calls the child's send(), which uses the reply endpoint because the child gets the
 * id set through setID. Close asks WorkOrderDetailsActivity to hide the panel. Activity results
 * are forwarded to the child, so its recording and cover steps can finish. setID must run before
 * initView2, because the id is only copied into the child's arguments when the child is first
 * created.
 */
package com.pelvonor.chat.modules.workorder.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.modules.workorder.activity.WorkOrderDetailsActivity;
import com.quezhao.huakui.R;

/**
 * 回复
 */
public class WorkOrderReplyFragment extends BaseFragment implements View.OnClickListener {
    private Activity mActivity;
    private WorkOrderQAFragment workOrderQAFragment;
    private String id;

    /**
     * Must be called before the view is built, because initFragment reads id only when it creates
     * a new child.
     */
    public void setID(String id) {
        this.id = id;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(inflater, R.layout.fragment_work_order_reply);
    }

    @Override
    protected void initView2() {
        super.initView2();
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_reply).setOnClickListener(this);
        initFragment();
    }

    private void initFragment() {
        FragmentManager fm = getChildFragmentManager();
        // A form restored with the screen keeps the id in its arguments
        workOrderQAFragment = (WorkOrderQAFragment) fm.findFragmentById(R.id.fragment_container);
        if (workOrderQAFragment != null) {
            return;
        }
        // commitAllowingStateLoss does not throw when the host's state has already been saved.
        FragmentTransaction transaction = fm.beginTransaction();
        workOrderQAFragment = WorkOrderQAFragment.getInstance(id);
        transaction.add(R.id.fragment_container, workOrderQAFragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                if (mActivity instanceof WorkOrderDetailsActivity) {
                    ((WorkOrderDetailsActivity) mActivity).hideReplyFragment();
                }
                break;
            case R.id.btn_reply:
                // workOrderQAFragment is assigned in initFragment, so this works only after
                // initView2 has run.
                workOrderQAFragment.send();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on; the child acts only on request codes 110 and 111 with
        // RESULT_OK.
        workOrderQAFragment.onActivityResult(requestCode, resultCode, data);
    }
}
