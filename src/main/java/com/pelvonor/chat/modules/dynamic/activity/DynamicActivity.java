/*
 * Hosts the dynamic list screen. The activity puts a DynamicFragment into its container, wires the
 * title bar and opens the image picker from the right button. When picking completes,
 * DynamicEditActivity is started for result. Every result that reaches this activity is passed on
 * to the fragment so it can react to a finished post.
 */
package com.pelvonor.chat.modules.dynamic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.modules.dynamic.fragment.DynamicFragment;
import com.pelvonor.chat.modules.imagepicker.ImagePicker;
import com.pelvonor.chat.modules.imagepicker.filter.model.ImageModel;
import com.quezhao.huakui.R;

import java.util.List;

public class DynamicActivity extends BaseActivity implements View.OnClickListener {

    public static final int REQUEST_CODE_DETAIL = 1000;
    private DynamicFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_activity);
        // After a configuration change the fragment manager restores the fragment, so it is looked
        // up first and a new one is added only when none exists.
        fragment = (DynamicFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = new DynamicFragment();
            // The fragment's static flags are reset only when a fresh fragment is created, never
            // for a restored one.
            DynamicFragment.backToMenu1 = false;
            DynamicFragment.isFirstLoad = true;
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
        initView();
    }

    private void initView() {
        ((TextView) findViewById(skin.support.R.id.title)).setText("动态");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                //返回
                finish();
                break;
            // The picked list is not handed on; DynamicEditActivity reads the selection back from
            // the ImagePicker singleton.
            case R.id.topBarRightBtn:
                //发布动态
                ImagePicker.getInstance().pickMultiFilter(DynamicActivity.this, new ImagePicker.OnImagePickFilterCompleteListener() {
                    @Override
                    public void onImagePickFilterComplete(Context context, List<ImageModel> list) {
                        // The picker's context is cast so the edit screen is started for result
                        // from it, with DynamicEditActivity.REQUEST_CODE.
                        AppCompatActivity activity = (AppCompatActivity) context;
                        Intent intent = new Intent(context, DynamicEditActivity.class);
                        intent.putExtra(DynamicEditActivity.HAS_IMG, true);
                        activity.startActivityForResult(intent, DynamicEditActivity.REQUEST_CODE);
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only while the fragment is attached; otherwise they are dropped.
        if (fragment != null && fragment.isAdded()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
