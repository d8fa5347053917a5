/*
 * Pages full-screen through a list of photo URLs taken from the intent, starting at the index
 * passed as "id" and titling each page as "position/total". Swiping is allowed only when the
 * viewed uid is the logged-in user's, or the flag is "dynamiclist"; otherwise the pager stays on
 * the starting photo. Photo taps in PhotoViewFragment call setTopTitleVisiable, which slides the
 * top bar in or out only under the "dynamiclist" flag.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoScrollViewPager;
import com.pelvonor.chat.modules.me.adapter.PhotoViewerAdapter;
import com.quezhao.huakui.R;

import java.util.ArrayList;

public class PhotoViewerActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private ArrayList<String> mPhoto_list = new ArrayList<String>();
    private PhotoViewerAdapter mAdapter;
    private int mPosition;
    private String mFlag;
    private TextView mTitle;
    private NoScrollViewPager mViewPager;
    private RelativeLayout mTopFloat;
    private int uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        custom_status_bar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoviewer);
        forbiddenScreenCapture();

        mPosition = getIntent().getIntExtra("id", 0);
        // initView calls size() on this list, so the "photo_list" extra is required.
        mPhoto_list = getIntent().getStringArrayListExtra("photo_list");
        uid = getIntent().getIntExtra("uid", 0);
        mFlag = getIntent().getStringExtra("flag");

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static fragment reference held by PhotoViewFragment once the viewer closes.
        PhotoViewFragment.reset();
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.tv_photoview_photo_location);
        mTopFloat = (RelativeLayout) findViewById(R.id.top_float);
        mViewPager = (NoScrollViewPager) findViewById(R.id.vp_photoviewer);

        // For example, a uid equal to the stored user id enables swiping even without the
        // "dynamiclist" flag.
        if (uid == PreferenceManager.getInstance().getUserId() || TextUtils.equals("dynamiclist", mFlag)) {
            mViewPager.setNoScroll(false);
        } else {
            mViewPager.setNoScroll(true);
        }

        mAdapter = new PhotoViewerAdapter(getSupportFragmentManager(), mPhoto_list);
        mViewPager.setAdapter(mAdapter);
        // The title is 1-based, so index 0 of five photos reads "1/5".
        mTitle.setText((mPosition + 1) + "/" + mPhoto_list.size());

        // The page-change listener is added only after this call, so the title for the starting
        // page comes from the line above rather than from onPageSelected.
        mViewPager.setCurrentItem(mPosition);

        mViewPager.addOnPageChangeListener(this);
        findViewById(R.id.iv_photoviewer_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_photoviewer_back) {
            finish();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


    }

    @Override
    public void onPageSelected(int position) {
        mTitle.setText((position + 1) + "/" + mPhoto_list.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {


    }

    /**
     * Each call flips the bar between shown and hidden, playing top_out or top_in; under any other
     * flag it does nothing.
     */
    public void setTopTitleVisiable(){
        if (TextUtils.equals("dynamiclist", mFlag)) {
            if (mTopFloat.getVisibility() == View.VISIBLE) {
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.top_out);
                mTopFloat.setAnimation(anim);
                mTopFloat.setVisibility(View.GONE);
            } else {
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.top_in);
                mTopFloat.setAnimation(anim);
                mTopFloat.setVisibility(View.VISIBLE);
            }
        }
    }
}
