/*
 * Shows the "recent visitors" screen as a NoScrollViewPager holding a single SeenMeFragment made
 * with the "viewed" argument. onCreate sets the title and back button, then finds the pager, then
 * builds its adapter; findView must come before initViewPager, or the pager would be null.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoScrollViewPager;
import com.pelvonor.chat.modules.me.fragment.SeenMeFragment;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class VisitorActivity extends BaseActivity implements View.OnClickListener {

    private NoScrollViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor);
        initTitle();
        findView();
        initViewPager();
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(skin.support.R.id.title);
        title.setText("最近访客");
        findViewById(R.id.backBtn).setOnClickListener(this);
    }

    private void findView() {
        mViewPager = (NoScrollViewPager) findViewById(R.id.vp_seen);
    }

    private void initViewPager() {
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(SeenMeFragment.newInstance("viewed"));
        mViewPager.setAdapter(new MyFragmentPageAdapter(getSupportFragmentManager(), fragmentList));
        mViewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backBtn) {
            finish();
        }
    }

    /**
     * Pages come from a fixed list built in initViewPager. Because FragmentStatePagerAdapter is
     * used, pages that leave the screen can be destroyed and their state saved.
     */
    private class MyFragmentPageAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragmentList;

        private MyFragmentPageAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            // With a null or empty list, getCount reports 0, so the pager should not ask for an
            // item and this null is only a guard.
            if (fragmentList == null || fragmentList.size() == 0) {
                return null;
            }
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            if (fragmentList == null || fragmentList.size() == 0) {
                return 0;
            }
            return fragmentList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every page count as changed, so any notifyDataSetChanged
            // rebuilds all fragments instead of reusing the current ones.
            return POSITION_NONE;
        }
    }


}
