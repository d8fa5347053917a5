/*
 * Builds the home screen: a tab strip and a ViewPager of child list pages taken from a menu config
 * stored in preferences, or a fixed five-page set when that config yields no pages. initPager
 * fills three lists in the same order, the pages given to the pager adapter, the category names
 * that choose the right-hand button, and the tab TextViews in mIndexTab, so one index means the
 * same page in all three. menuBeans follows that order and supplies optional tab colours. Tab taps
 * and page swipes both end in setTabColor and setIvRight, and tapping the current tab or calling
 * refreshTop asks that page to refresh.
 */
package com.pelvonor.chat.modules.index;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nineoldandroids.animation.IntEvaluator;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.model.DisplayConfig;
import com.pelvonor.chat.modules.dynamic.activity.DynamicEditActivity;
import com.pelvonor.chat.modules.imagepicker.ImagePicker;
import com.pelvonor.chat.modules.imagepicker.filter.model.ImageModel;
import com.pelvonor.chat.modules.index.adapter.IndexFragmentStatePagerAdapter;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.search.SearchActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class IndexFragment extends BaseFragment {

    /**
     * Category values matched against the menu config in initPager; each known value picks one
     * page class there and one button in setIvRight. Note that "index" opens IndexLiveFragment and
     * "live" opens IndexZoneFragment.
     */
    private static final String INDEX_CATEGORY_INDEX = "index";
    private static final String INDEX_CATEGORY_LIVE = "live";
    private static final String INDEX_CATEGORY_DYNAMIC = "dynamic";
    private static final String INDEX_CATEGORY_NEAR = "near";
    private static final String INDEX_CATEGORY_FAV = "fav";
    private static final String INDEX_CATEGORY_VOICE = "voice";

    /**
     * Inflated once and reused across onCreateView calls, so the tabs and pages are built only
     * once per fragment instance.
     */
    private View rootView;
    private LinearLayout mIndexTab;
    private ViewPager mIndexVp;
    private IndexFragmentStatePagerAdapter mIndexAdapter;
    private AppBarLayout app_bar;
    private ImageView iv_right;
    /**
     * Saved in onAttach; the right-hand button listeners use it to start activities.
     */
    private Context mContext;
    /**
     * Menu entries in tab order once unknown categories are dropped; setTabColor reads each
     * entry's colour by tab index.
     */
    private List<DisplayConfig.IndexBean.MenuBean> menuBeans = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView runs only on first creation, so a recreated view does not get its tabs added
        // twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_index2, null);
            initView();
        }
        // A view can have only one parent, so the cached view is detached from any earlier
        // container before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity fragmentActivity = getActivity();
        if (null != fragmentActivity) {
            ((MainActivity) fragmentActivity).setStatusBarStyle(R.color.white,false,true);
        }
    }

    private void initView() {
        app_bar = (AppBarLayout) rootView.findViewById(R.id.app_bar);
        mIndexTab = (LinearLayout) rootView.findViewById(R.id.tab_index);
        mIndexVp = (ViewPager) rootView.findViewById(R.id.vp_index);
        CollapsingToolbarLayout ctl = (CollapsingToolbarLayout) rootView.findViewById(R.id.ctl);
        iv_right = (ImageView) rootView.findViewById(R.id.iv_right);
        // The status bar height is added only from KitKat on; older versions keep the layout's own
        // size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //CollapsingToolbarLayout的高度增加状态栏的高度
            AppBarLayout.LayoutParams toolbarLayout = (AppBarLayout.LayoutParams) ctl.getLayoutParams();
            toolbarLayout.height = OtherUtils.dpToPx(54) + ScreenUtil.getStatusBarHeight(getActivity());
            ctl.setLayoutParams(toolbarLayout);
            ctl.setMinimumHeight(OtherUtils.dpToPx(54) + ScreenUtil.getStatusBarHeight(getActivity()));
        }

        initPager();
    }

    private void appBarAddOnOffsetChanged() {
        app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            //估值器
            private IntEvaluator intEvaluator = new IntEvaluator();
            private boolean lastOffsetWasZero = false;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (!lastOffsetWasZero) {
                    int scrollRange = appBarLayout.getTotalScrollRange();
                    //计算 滑动的进度
                    float fraction = Math.abs(verticalOffset) * 1.0f / scrollRange;
                    int bottomNav = intEvaluator.evaluate(fraction, OtherUtils.dpToPx(0), -OtherUtils.dpToPx(49));
                    FragmentActivity activity = getActivity();
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).setBottomNav(bottomNav);
                    }
                }
                if (verticalOffset == 0) {
                    lastOffsetWasZero = true;
                } else {
                    lastOffsetWasZero = false;
                }
            }
        });
    }

    private void initPager() {
        mIndexAdapter = new IndexFragmentStatePagerAdapter(getChildFragmentManager());
        List<Fragment> fragments = new ArrayList<>();
        final List<String> categorys = new ArrayList<>();

        // The stored label is JSON for DisplayConfig.IndexBean; an empty label skips parsing and
        // leads to the fallback pages.
        String index_menu_label = PreferenceManager.getInstance().getIndexMenuLabel();
        if (!index_menu_label.isEmpty()) {
            try {
                DisplayConfig.IndexBean indexBean = JSON.parseObject(index_menu_label, DisplayConfig.IndexBean.class);
                // The config is used only when it has at least one menu entry; menuBeans is
                // replaced with it and then filtered by the loop.
                if (indexBean != null && indexBean.getMenu() != null && indexBean.getMenu().size() != 0) {
                    menuBeans.clear();
                    menuBeans.addAll(indexBean.getMenu());
                    // Each known entry adds a page, its category and a tab together, keeping the
                    // lists aligned; an unknown entry adds nothing and is removed from menuBeans
                    // so colours stay aligned with tabs. Example: menu [fav, foo, near] gives two
                    // tabs, fav and near, and menuBeans [fav, near].
                    for (DisplayConfig.IndexBean.MenuBean menu : indexBean.getMenu()) {
                        if (INDEX_CATEGORY_FAV.equals(menu.getCategory())) {
                            fragments.add(new IndexFavFragment());
                            categorys.add(INDEX_CATEGORY_FAV);
                            mIndexTab.addView(newTitle(menu.getLabel()));
                        } else if (INDEX_CATEGORY_INDEX.equals(menu.getCategory())) {
                            IndexLiveFragment fragment = new IndexLiveFragment();
                            Bundle data = new Bundle();
                            // The "index" and "live" entries pass their params string to the page
                            // as the "params" argument.
                            data.putString("params", menu.getParams());
                            fragment.setArguments(data);
                            fragments.add(fragment);
                            categorys.add(INDEX_CATEGORY_INDEX);
                            mIndexTab.addView(newTitle(menu.getLabel()));
                        } else if (INDEX_CATEGORY_LIVE.equals(menu.getCategory())) {
                            IndexZoneFragment fragment = new IndexZoneFragment();
                            Bundle data = new Bundle();
                            data.putString("params", menu.getParams());
                            fragment.setArguments(data);
                            fragments.add(fragment);
                            categorys.add(INDEX_CATEGORY_LIVE);
                            mIndexTab.addView(newTitle(menu.getLabel()));
                        } else if (INDEX_CATEGORY_DYNAMIC.equals(menu.getCategory())) {
                            fragments.add(new IndexDynamicFragment());
                            categorys.add(INDEX_CATEGORY_DYNAMIC);
                            mIndexTab.addView(newTitle(menu.getLabel()));
                        } else if (INDEX_CATEGORY_NEAR.equals(menu.getCategory())) {
                            fragments.add(new IndexNearFragment());
                            categorys.add(INDEX_CATEGORY_NEAR);
                            mIndexTab.addView(newTitle(menu.getLabel()));
                        } else if (INDEX_CATEGORY_VOICE.equals(menu.getCategory())) {
                            fragments.add(new IndexVoiceFragment());
                            categorys.add(INDEX_CATEGORY_VOICE);
                            mIndexTab.addView(newTitle(menu.getLabel()));
                        } else {
                            menuBeans.remove(menu);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Used when the config gave no pages: five fixed pages with labels from string resources.
        // Their categories are fav, live, live, near and dynamic, which only choose the right-hand
        // button, so the second and third pages both show search.
        if (fragments.size() == 0) {
            fragments.add(new IndexFavFragment());
            fragments.add(new IndexHotFragment());
            fragments.add(new IndexNewestFragment());
            fragments.add(new IndexNearFragment());
            fragments.add(new IndexDynamicFragment());

            categorys.clear();
            categorys.add(INDEX_CATEGORY_FAV);
            categorys.add(INDEX_CATEGORY_LIVE);
            categorys.add(INDEX_CATEGORY_LIVE);
            categorys.add(INDEX_CATEGORY_NEAR);
            categorys.add(INDEX_CATEGORY_DYNAMIC);

            mIndexTab.addView(newTitle(getResources().getString(R.string.index_label_first)));
            mIndexTab.addView(newTitle(getResources().getString(R.string.index_label_second)));
            mIndexTab.addView(newTitle(getResources().getString(R.string.index_label_third)));
            mIndexTab.addView(newTitle(getResources().getString(R.string.index_label_near)));
            mIndexTab.addView(newTitle(getResources().getString(R.string.index_label_fifth)));
        }

        mIndexAdapter.setFragments(fragments);
        mIndexVp.setAdapter(mIndexAdapter);
        // Keeps every page alive once created; with five pages the limit is 4. The list is never
        // empty here because of the fallback above.
        mIndexVp.setOffscreenPageLimit(fragments.size() - 1);//设置缓存

        // Saved start page; ViewPager clamps it into range, and the size check keeps an
        // out-of-range index from reaching categorys.get.
        int defaultIndex = PreferenceManager.getInstance().getIndexMenuPosition();
        mIndexVp.setCurrentItem(defaultIndex);
        setTabColor(defaultIndex);
        if (categorys.size() != 0 && defaultIndex < categorys.size()) {
            setIvRight(categorys.get(defaultIndex));
        }

        mIndexVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Re-expands the app bar on each page change, so a header collapsed on the
                // previous page does not carry over.
                app_bar.setExpanded(true, true);

                if (categorys.size() != 0 && position < categorys.size()) {
                    setIvRight(categorys.get(position));
                }
                setTabColor(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Inflates one tab label. Its click handler finds its own index by identity among the tab
     * children, which is also the page index because tabs and pages are added in the same order.
     */
    private TextView newTitle(String title) {
        TextView tvTitle = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.index_textview, null);
        tvTitle.setText(title);
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < mIndexTab.getChildCount(); i++) {
                    if (v == mIndexTab.getChildAt(i)) {
                        // Tapping the tab already shown refreshes that page. setCurrentItem to the
                        // page already shown fires no onPageSelected, so the colour is also set
                        // here.
                        if (mIndexVp.getCurrentItem() == i) {
                            ((BaseLazyFragment) mIndexAdapter.getItem(i)).onFragmentRefresh();
                        }
                        mIndexVp.setCurrentItem(i);
                        setTabColor(i);
                        return;
                    }
                }
            }
        });
        return tvTitle;
    }

    /**
     * The selected tab takes the colour of its menu entry, stored as hex without '#', e.g.
     * "FF4081" becomes "#FF4081", or black when there is no entry or colour; every other tab gets
     * black30.
     */
    private void setTabColor(int position) {
        for (int i = 0; i < mIndexTab.getChildCount(); i++) {
            if (position == i) {
                if (menuBeans.size() > position && menuBeans.get(i).getColor() != null) {
                    ((TextView) mIndexTab.getChildAt(i)).setTextColor(Color.parseColor("#" + menuBeans.get(i).getColor()));
                } else {
                    ((TextView) mIndexTab.getChildAt(i)).setTextColor(getActivity().getResources().getColor(R.color.black));
                }
            } else {
                ((TextView) mIndexTab.getChildAt(i)).setTextColor(getActivity().getResources().getColor(R.color.black30));
            }
        }
    }

    /**
     * The search cases clear the long-click listener that only the dynamic case installs, because
     * one ImageView serves every page; a category not listed leaves the button as it was.
     */
    private void setIvRight(String category) {
        switch (category) {
            case INDEX_CATEGORY_FAV:
            case INDEX_CATEGORY_INDEX:
            case INDEX_CATEGORY_LIVE:
            case INDEX_CATEGORY_NEAR:
            case INDEX_CATEGORY_VOICE:
                iv_right.setImageResource(R.drawable.icon_shouye_search);
                iv_right.setOnLongClickListener(null);
                iv_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mContext.startActivity(new Intent(mContext, SearchActivity.class));
                    }
                });
                break;
            case INDEX_CATEGORY_DYNAMIC:
                iv_right.setImageResource(R.drawable.icon_shouye_fabu);
                iv_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap picks images and then opens the editor with has_img true; the
                        // picker's context is cast to AppCompatActivity so the result returns to
                        // it under DynamicEditActivity.REQUEST_CODE.
                        ImagePicker.getInstance().pickMultiFilter(mContext, new ImagePicker.OnImagePickFilterCompleteListener() {
                            @Override
                            public void onImagePickFilterComplete(final Context context, List<ImageModel> images) {
                                AppCompatActivity activity = (AppCompatActivity) context;
                                Intent intent = new Intent(context, DynamicEditActivity.class);
                                intent.putExtra("has_img", true);
                                activity.startActivityForResult(intent, DynamicEditActivity.REQUEST_CODE);
                            }
                        });
                    }
                });
                iv_right.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // A long press opens the editor with has_img false and no image picking;
                        // returning true consumes the press so no tap follows.
                        Intent intent = new Intent(mContext, DynamicEditActivity.class);
                        intent.putExtra("has_img", false);
                        mContext.startActivity(intent);
                        return true;
                    }
                });
                break;
        }
    }

    /**
     * Does the same refresh as tapping the current tab, but skips pages that are not
     * BaseLazyFragment and does nothing before the pager is built.
     */
    public void refreshTop() {
        if (mIndexVp != null && mIndexAdapter != null) {
            Fragment fragment = mIndexAdapter.getItem(mIndexVp.getCurrentItem());
            if (fragment instanceof BaseLazyFragment) {
                ((BaseLazyFragment) fragment).onFragmentRefresh();
            }
        }
    }
}
