/*
 * Airdrop gift screen: a titled top bar whose right-hand 联系我们 button opens WorkOrderListActivity,
 * with MeAirdropFragment placed in the fragment container.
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
import com.pelvonor.chat.modules.me.fragment.MeAirdropFragment;
import com.pelvonor.chat.modules.workorder.activity.WorkOrderListActivity;
import com.quezhao.huakui.R;

public class AirdropActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airdrop);
        initView();
        initFragment();
    }

    private void initView() {

        ImageView backBtn = (ImageView) findViewById(R.id.top_left_back_img);
        backBtn.setImageResource(R.drawable.icon_back_red);
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);
        findViewById(R.id.topBarRightBtnTxt).setVisibility(View.VISIBLE);
        findViewById(R.id.topBarRightBtn).setOnClickListener(this);
        TextView mSave = (TextView) findViewById(R.id.topBarRightBtnTxt);
        mSave.setText("联系我们");
        //转换字体大小
        mSave.setTextSize(12);
        mSave.setTextColor(ContextCompat.getColor(AirdropActivity.this,R.color.mainColor));

        TextView title = (TextView) findViewById(skin.support.R.id.title);
        title.setText("空投礼物");
        findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);


    }

    private void initFragment() {
        // If the container already holds a fragment, for example after the activity is recreated,
        // nothing is added, so no second fragment stacks on top.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.fragment_container, MeAirdropFragment.getInstance());
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            // The click is handled on the whole topBarRightBtn area, not only its text view,
            // unlike AddressActivity, which listens on topBarRightBtnTxt.
            case R.id.topBarRightBtn:
                Intent intent = new Intent(this, WorkOrderListActivity.class);
                startActivity(intent);
                break;
        }
    }
}
