/*
 * Shows a dynamic's detail screen by hosting a single HomePageDynamicDetailFragment under a titled
 * top bar. The uid from the launching intent is passed to the fragment as an argument. A fragment
 * restored after recreation is reused instead of being added again.
 */
package com.pelvonor.chat.modules.homepage;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.base.BaseActivity;
import com.quezhao.huakui.R;

public class HomePageDynamicDetailActivity extends BaseActivity implements View.OnClickListener{
    private HomePageDynamicDetailFragment fragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_detail);
        initView();
        initFragment();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title))
                .setText(getResources().getString(R.string.dynamic));
        findViewById(R.id.back_btn).setOnClickListener(this);
    }

    private void initFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragment, so it is only
        // re-referenced here. A second copy is never added.
        if (fm.findFragmentById(R.id.fragment_container) instanceof HomePageDynamicDetailFragment) {
            fragment = (HomePageDynamicDetailFragment) fm.findFragmentById(R.id.fragment_container);
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        fragment = new HomePageDynamicDetailFragment();
        Bundle bundle = new Bundle();
        // The extra "uid" is copied into the fragment's arguments, with 0 when the intent lacks
        // it, so the fragment can read it even after being restored.
        bundle.putInt("uid",getIntent().getIntExtra("uid",0));
        fragment.setArguments(bundle);
        ft.add(R.id.fragment_container, fragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_btn:
                finish();
                break;
        }
    }
}
