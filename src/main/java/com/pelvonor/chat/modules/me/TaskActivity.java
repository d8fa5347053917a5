/*
 * Hosts a single TaskFragment under a titled bar whose back button closes the screen.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.modules.me.fragment.TaskFragment;
import com.quezhao.huakui.R;

public class TaskActivity extends BaseActivity implements View.OnClickListener{

    private TaskFragment fragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        initView();
        initFragment();
    }

    private void initView(){

        ((TextView)findViewById(R.id.title)).setText(getResources().getString(R.string.task));
        findViewById(R.id.back_btn).setOnClickListener(this);
    }

    private void initFragment(){
        // When the activity is recreated, the fragment manager has already restored the fragment
        // in the container. It is reused so that a second one is not added on top.
        fragment = (TaskFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragment = new TaskFragment();
        fragmentTransaction.add(R.id.fragment_container, fragment);
        // commitAllowingStateLoss lets the add go through even after state was saved, at the cost
        // of losing this transaction if that saved state is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
        }
    }

}
