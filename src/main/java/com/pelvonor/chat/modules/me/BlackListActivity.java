/*
 * Screen that shows the block list by hosting BlackListFragment in a container, with a back button
 * and a title, and forwards activity results to that fragment.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.modules.me.fragment.BlackListFragment;
import com.quezhao.huakui.R;

public class BlackListActivity extends BaseActivity implements View.OnClickListener {

    private BlackListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        initView();
        initFragment();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.me_black_list));
        findViewById(R.id.backBtn).setOnClickListener(this);
    }

    private void initFragment() {
        // After recreation the fragment manager already holds the fragment, so it is reused
        // instead of adding a duplicate.
        fragment = (BlackListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = new BlackListFragment();
        transaction.add(R.id.fragment_container, fragment);
        // Commit is allowed after state is saved, accepting that the add may be lost then.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                BlackListActivity.this.finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on only while the fragment is attached, so a detached fragment never
        // receives them.
        if(fragment!=null&&fragment.isAdded())
            fragment.onActivityResult(requestCode,resultCode,data);
    }
}
