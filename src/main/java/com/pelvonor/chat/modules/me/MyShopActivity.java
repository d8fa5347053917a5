/*
 * Shop screen that sets the title and the back button, then adds a MyShopFragment to its
 * container. The "params" and "action" string extras from the launching intent are passed to it as
 * fragment arguments.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.modules.me.fragment.MyShopFragment;
import com.quezhao.huakui.R;

public class MyShopActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_shop);

        ((TextView) findViewById(skin.support.R.id.title)).setText(getResources().getString(R.string.shop_my_pet));
        findViewById(R.id.back_btn).setOnClickListener(this);

        // 初始化fragment
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null) {
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        MyShopFragment fragment = new MyShopFragment();
        if (getIntent() != null) {
            Bundle bundle = new Bundle();
            // A missing extra is stored as a null value under the same key.
            bundle.putString("params", getIntent().getStringExtra("params"));
            bundle.putString("action", getIntent().getStringExtra("action"));
            fragment.setArguments(bundle);
        }
        fragmentTransaction.add(R.id.fragment_container, fragment);
        // Commits even after the state is saved, accepting that this add may be lost.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }
}
