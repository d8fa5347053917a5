/*
 * Shows a tabbed shop screen whose tabs come from the server. onCreate lays out the views, places
 * the sliding indicator under the first tab, then requests the mall data. The response drives
 * setViewPager, which builds one fragment, one radio-button title and one mMallDataBeans entry for
 * each supported item, so page, title and bean indexes line up. Page-change callbacks move the
 * indicator, check the matching title, and show or hide the top-right button from the current
 * page's button label. Clicking that button opens MyShopActivity with that button's params and
 * action.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MallData;
import com.pelvonor.chat.modules.index.adapter.IndexFragmentStatePagerAdapter;
import com.pelvonor.chat.modules.me.fragment.ShopPetsFragment;
import com.pelvonor.chat.modules.me.fragment.ShopPropFragment;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShopActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Indicator under the tabs; it is moved horizontally with translationX rather than by
     * re-laying it out.
     */
    private View mLine;
    private ViewPager mViewPager;
    private RadioGroup mRadioGroup;
    private TextView mShopRight;
    /**
     * Width of one tab in px. It stays -1 until initLine runs, and the scroll listener does not
     * move the indicator while it is -1.
     */
    private int mRadioButtonWidth = -1;
    /**
     * Beans of the pages actually shown, in page order. It is null until the first successful
     * response, and the shop_right click checks for that.
     */
    private List<MallData.MallDataBean> mMallDataBeans;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        initView();
        // initLine must follow initView because it reads mLine's layout params.
        initLine();
        initData();
    }

    private void initView(){
        mLine = findViewById(R.id.shop_line);
        mViewPager = (ViewPager) findViewById(R.id.shop_viewpager);
        mRadioGroup = (RadioGroup) findViewById(R.id.shop_radiogroup);
        mShopRight = findViewById(R.id.shop_right);
        findViewById(R.id.back_btn).setOnClickListener(this);
        mShopRight.setOnClickListener(this);
    }

    private void initLine() {
        // Two tabs are assumed to share the screen width, so on a 1080 px screen each tab is 540
        // px.
        mRadioButtonWidth = OtherUtils.getScreenWidth(this) / 2;
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mLine.getLayoutParams();
        // Centers a 20 dp indicator under the first tab. If dpToPx(20) gave 60 px, the left margin
        // would be (540 - 60) / 2 = 240 px. Later tabs are reached through translationX, not
        // through this margin.
        params.setMargins((mRadioButtonWidth - OtherUtils.dpToPx(20)) / 2, 0, 0, 0);//左边距    单位 px
        mLine.setLayoutParams(params);
    }

    public void initData(){
        String url = ApiUtils.getApiUserInfo("mall_data");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        try {
                            // The payload is parsed with fastjson into MallData only when
                            // MySingleton.showErrorCode does not flag the response. Any parse or
                            // view exception is caught and printed, and the screen stays empty.
                            if (!MySingleton.showErrorCode(ShopActivity.this, obj)) {
                                MallData mallData = JSON.parseObject(obj.toString(), MallData.class);
                                if(mallData != null && mallData.getMall_data() != null)
                                setViewPager(mallData.getMall_data());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // 5000 ms timeout, up to 3 retries, with Volley's default backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);

    }

    /**
     * A null or empty list returns at once and leaves the screen untouched.
     */
    private void setViewPager(final List<MallData.MallDataBean> mall_data) {
        if (mall_data == null || mall_data.size() == 0)
            return;
        final ArrayList<MallData.MallDataBean> pageBeans = new ArrayList<>();
        // mMallDataBeans and pageBeans are the same list, so the click handler and the page
        // listener see the entries added below.
        mMallDataBeans = pageBeans;
        ArrayList<Fragment> items = new ArrayList();
        // An entry whose action is neither pet list nor prop list gets no page, no title and no
        // bean, which keeps the three lists index-aligned. Both fragment kinds receive the entry's
        // params and action as arguments.
        for(int i=0; i< mall_data.size(); i++){
            MallData.MallDataBean mallDataBean = mall_data.get(i);
            if("mall/pet-list".equalsIgnoreCase(mallDataBean.getAction())){
                ShopPetsFragment shopPetsFragment = new ShopPetsFragment();
                Bundle bundle = new Bundle();
                bundle.putString("params", mallDataBean.getParams());
                bundle.putString("action", mallDataBean.getAction());
                shopPetsFragment.setArguments(bundle);
                items.add(shopPetsFragment);
                pageBeans.add(mallDataBean);
                addTitle( mallDataBean.getLabel());
            }else if("mall/prop-list".equalsIgnoreCase(mallDataBean.getAction())){
                ShopPropFragment shopPropFragment = new ShopPropFragment();
                Bundle bundle = new Bundle();
                bundle.putString("params", mallDataBean.getParams());
                bundle.putString("action", mallDataBean.getAction());
                shopPropFragment.setArguments(bundle);
                items.add(shopPropFragment);
                pageBeans.add(mallDataBean);
                addTitle(mallDataBean.getLabel());
            }
        }
        IndexFragmentStatePagerAdapter adapter = new IndexFragmentStatePagerAdapter(this.getSupportFragmentManager());
        adapter.setFragments(items);
        mViewPager.setAdapter(adapter);
        // Keeps every other page alive: with 3 pages the limit is 2, so no page is destroyed while
        // swiping.
        mViewPager.setOffscreenPageLimit(items.size() - 1);
        mViewPager.setCurrentItem(0);
        // The page listener fires only on page changes, so the button for the initial page 0 is
        // set here.
        if(!pageBeans.isEmpty() && pageBeans.get(0).getButton() != null && !TextUtils.isEmpty(pageBeans.get(0).getButton().getLabel())){
            mShopRight.setVisibility(View.VISIBLE);
            mShopRight.setText(pageBeans.get(0).getButton().getLabel());
        }else{
            mShopRight.setVisibility(View.GONE);
        }
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                if (mRadioButtonWidth != -1) {
                    // The indicator offset follows the swipe. With 540 px tabs, position 0 at
                    // offset 0.5 gives 270 px, and position 1 at offset 0 gives 540 px.
                    mLine.setTranslationX(mRadioButtonWidth * position + mRadioButtonWidth * positionOffset);//滚动
                }
            }

            @Override
            public void onPageSelected(int position) {
                setCurrnetTitle(position);
                // position indexes pageBeans, which holds one entry per page.
                if(pageBeans.get(position).getButton() != null && !TextUtils.isEmpty(pageBeans.get(position).getButton().getLabel())){
                    mShopRight.setVisibility(View.VISIBLE);
                    mShopRight.setText(pageBeans.get(position).getButton().getLabel());
                }else{
                    mShopRight.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The button is inflated without being attached (attach is false) and then added to the group.
     * The first title added is checked.
     */
    private void addTitle(String view) {
        RadioButton radioButton = (RadioButton) LayoutInflater.from(this).inflate(R.layout.item_radiobutton, mRadioGroup, false);
        radioButton.setText(view);
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab index is the button's position among the group's children. This matches
                // the page order because titles are added in the same loop as the pages.
                for (int i = 0; i<mRadioGroup.getChildCount(); i++){
                    if(v == mRadioGroup.getChildAt(i)){
                        mViewPager.setCurrentItem(i);
                        if(v instanceof RadioButton){
                            ((RadioButton)v).setChecked(true);
                        }
                        break;
                    }
                }
            }
        });
        mRadioGroup.addView(radioButton);
        if(mRadioGroup.getChildCount() == 1)
            radioButton.setChecked(true);
    }

    private void setCurrnetTitle(int position){
        // The bounds check stops a page index beyond the title count from throwing.
        if(mRadioGroup != null && mRadioGroup.getChildCount() > position){
            RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(position);
            radioButton.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.shop_right:
                // Checks that the bean list exists, covers the current page, and that page has a
                // button before its params and action are read.
                if(mMallDataBeans != null && mViewPager != null && mMallDataBeans.size() > mViewPager.getCurrentItem() && mMallDataBeans.get(mViewPager.getCurrentItem()).getButton() != null
                        ) {
                    Intent intent = new Intent(ShopActivity.this, MyShopActivity.class);
                    intent.putExtra("params", mMallDataBeans.get(mViewPager.getCurrentItem()).getButton().getParams());
                    intent.putExtra("action", mMallDataBeans.get(mViewPager.getCurrentItem()).getButton().getAction());
                    startActivity(intent);
                }
                break;
        }

    }
}
