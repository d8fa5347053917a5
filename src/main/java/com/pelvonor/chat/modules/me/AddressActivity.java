/*
 * Address management screen: a top bar with an 添加地址 button and a container holding
 * AddressFragment. The button starts AddAddressActivity for result, and this activity passes the
 * returned result on to the fragment.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.modules.me.fragment.AddressFragment;
import com.quezhao.huakui.R;

public class AddressActivity extends BaseActivity implements View.OnClickListener {

    private AddressFragment addressFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        initView();
        initFragment();

    }

    private void initView() {
        ImageView backBtn = (ImageView) findViewById(R.id.top_left_back_img);
        backBtn.setImageResource(R.drawable.icon_back_red);
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);
        findViewById(R.id.topBarRightBtnTxt).setVisibility(View.VISIBLE);
        findViewById(R.id.bottom_line).setVisibility(View.GONE);
        TextView mSave = (TextView) findViewById(R.id.topBarRightBtnTxt);
        mSave.setOnClickListener(this);
        mSave.setText("添加地址");
        mSave.setTextColor(ContextCompat.getColor(AddressActivity.this,R.color.mainColor));

        TextView title = (TextView) findViewById(skin.support.R.id.title);
        title.setText("地址管理");
        findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);


    }

    private void initFragment() {
        // After a recreation the fragment manager has already restored the fragment into the
        // container, so that instance is reused and no second copy is added.
        addressFragment = (AddressFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (addressFragment != null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        addressFragment = new AddressFragment();
        transaction.add(R.id.fragment_container, addressFragment);
        // commitAllowingStateLoss lets the add run even after state has been saved, though the
        // transaction is then missing from that saved state.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backBtn:
                finish();
                break;
            case R.id.topBarRightBtnTxt:
                Intent intent = new Intent(AddressActivity.this,AddAddressActivity.class);
                intent.putExtra("title","添加地址");
                // Request code 2 marks the add-address flow. The activity started it, so the
                // result comes back to the activity and not to the fragment.
                startActivityForResult(intent,2);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This forward is how AddressFragment sees the add result; the isAdded check skips it when
        // the fragment is not attached.
        if (addressFragment != null && addressFragment.isAdded()) {
            addressFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
