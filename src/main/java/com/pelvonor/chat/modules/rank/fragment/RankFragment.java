/*
 * Builds the ranking screen's tab strip and pager from a menu config. initMenu first tries a menu
 * JSON cached in PreferenceManager. When that is missing or fails, initTable fetches
 * display_config, caches its rank section and builds from it. setRankData makes one
 * RankItemFragment for each menu entry and one tab for each, adding them in the same order so tab
 * i matches page i. Taps and swipes then select each other, and setTabColor marks the current tab.
 * The search icon opens SearchActivity.
 */
package com.pelvonor.chat.modules.rank.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RankMenu;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.index.adapter.IndexFragmentStatePagerAdapter;
import com.pelvonor.chat.modules.search.SearchActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class RankFragment extends BaseLazyFragment implements View.OnClickListener {

    private LinearLayout mTabLayout;
    private ViewPager mViewPager;
    private IndexFragmentStatePagerAdapter mIndexAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = createView(R.layout.rank_fragment, inflater, container, savedInstanceState);

        return rootView;
    }

    /**
     * 初始化
     */
    @Override
    protected void initView() {
        super.initView();

        View title = rootView.findViewById(R.id.fl_title);

        mTabLayout = (LinearLayout) rootView.findViewById(R.id.fragement_tab);

        View searchIcon = rootView.findViewById(R.id.rank_search);

        // From KitKat on, the title bar is made 54 dp plus the status-bar height. For example, if
        // dpToPx(54) is 162 and the status bar is 72 px, the title becomes 234 px tall.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = OtherUtils.getStatusBarHeight(getActivity());
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) title.getLayoutParams();
            params.height = OtherUtils.dpToPx(54) + statusBarHeight;
            title.setLayoutParams(params);

        }

        searchIcon.setOnClickListener(this);

        mViewPager = (ViewPager) rootView.findViewById(R.id.fragement_viewpager);
        // The child fragment manager is used because the pages are nested inside this fragment.
        mIndexAdapter = new IndexFragmentStatePagerAdapter(getChildFragmentManager());

        initMenu();

    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * 获取排行榜菜单
     */
    private void initMenu() {
        // initTable is the only code here that writes this cache, and it runs only when the cache
        // is empty or fails to parse. So once a menu is cached, it is reused without any request.
        String data = PreferenceManager.getInstance().getRankMenu();

        if (!TextUtils.isEmpty(data)) {
            try {
                RankMenu menu = JSON.parseObject(data, RankMenu.class);
                setRankData(menu);
            } catch (Exception e) {
                initTable();
            }
        } else {
            initTable();
        }


    }

    private void initTable() {
        showLoadingView();
        String url = ApiUtils.getApiUserInfo("display_config");
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loading view is hidden before the error check, so the retry view
                        // below replaces it.
                        hideLoadingView();

                        if (MySingleton.showErrorCode(getActivity(), response)) {
                            showNewNoNetWorkView(false, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    initTable();
                                }
                            });
                            return;
                        }

                        User user = JSON.parseObject(response.toString(), User.class);

                        try {
                            if (user.getDisplay_config() != null) {
                                if (user.getDisplay_config().getRank() != null) {
                                    // Only the "rank" sub-object is stored, the same shape
                                    // initMenu later parses as a RankMenu.
                                    PreferenceManager.getInstance().setRankMenu(response.getJSONObject("display_config").get("rank").toString());
                                    setRankData(user.getDisplay_config().getRank());
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showNewNoNetWorkView(false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                initTable();
                            }
                        });
                    }
                }
        );

        // 5000 ms timeout with 3 retries and the default backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);


    }

    /**
     * Builds the pages and tabs. A null menu leaves the pager without an adapter.
     */
    private void setRankData(RankMenu menu) {
        if (menu == null) {
            return;
        }

        ArrayList<Fragment> fragments = new ArrayList<>();
        for (RankMenu.MenuBean menuBean : menu.getMenu()) {
            RankItemFragment itemFragment = new RankItemFragment();
            Bundle bundle = new Bundle();
            // Each page gets its entry's type under the key "type".
            bundle.putString("type", menuBean.getType());
            itemFragment.setArguments(bundle);
            fragments.add(itemFragment);

            // Added in the same loop as its page, so child index i of mTabLayout matches pager
            // page i.
            mTabLayout.addView(newTitle(menuBean.getLabel()));
        }


        mIndexAdapter.setFragments(fragments);
        mViewPager.setAdapter(mIndexAdapter);
        // Keeps one page on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(1);
        // Swiping to a page recolours the tabs the same way a tap does.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setTabColor(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // "first" is a string index. For example, "2" opens the third tab, and a non-numeric value
        // throws to the caller's catch.
        if (menu.getFirst() != null) {
            mViewPager.setCurrentItem(Integer.parseInt(menu.getFirst()));
        }

    }

    private TextView newTitle(String title) {
        TextView tv = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.index_textview, null);
        tv.setText(title);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab's index is found by matching the view itself against mTabLayout's
                // children, because the tab holds no index of its own.
                for (int i = 0; i < mTabLayout.getChildCount(); i++) {
                    if (v == mTabLayout.getChildAt(i)) {
                        // tapping the already selected tab refreshes its page
                        if (mViewPager.getCurrentItem() == i) {
                            ((BaseLazyFragment) mIndexAdapter.getItem(i)).onFragmentRefresh();
                        }
                        mViewPager.setCurrentItem(i);
                        setTabColor(i);
                        break;
                    }
                }
            }
        });
        return tv;
    }

    /**
     * The selected tab is black and all others are black30, so this must run after each selection
     * change.
     */
    private void setTabColor(int index) {
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            if (index == i) {
                ((TextView) mTabLayout.getChildAt(i)).setTextColor(getActivity().getResources().getColor(R.color.black));
            } else {
                ((TextView) mTabLayout.getChildAt(i)).setTextColor(getActivity().getResources().getColor(R.color.black30));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the search icon is handled; any other view id is ignored.
        switch (v.getId()) {
            case R.id.rank_search:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            default:
                break;
        }
    }
}
