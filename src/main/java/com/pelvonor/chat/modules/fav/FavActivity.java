/*
 * Shows the favourites screen: a title bar whose back button finishes the activity, and a
 * FavFragment in the fragment container that loads the list. Layout is set first because initView
 * and initFragment both look up ids. Activity results are passed to the fragment once it is
 * attached.
 */
package com.pelvonor.chat.modules.fav;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.base.BaseActivity;
import com.quezhao.huakui.R;

public class FavActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept so onActivityResult can forward results to the fragment.
     */
    private FavFragment fragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav);
        initView();
        initFragment();
    }

    private void initView() {
        ((TextView)findViewById(R.id.title)).setText(getResources().getString(R.string.fav));
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);

        findViewById(R.id.bottom_line).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.top_left_back_img)).setImageResource(R.drawable.icon_back_red);

    }

    private void initFragment(){
        // A fragment restored after recreation is reused, so a second FavFragment is not added.
        // The cast expects the container to hold a FavFragment.
        fragment = (FavFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        fragment = new FavFragment();
        transaction.add(R.id.fragment_container, fragment);
        // Lets the add proceed after state is saved, though the transaction may then not survive a
        // restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                FavActivity.this.finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding is skipped until the fragment has actually been added.
        if (fragment != null && fragment.isAdded()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
