/*
 * Hosts two child list fragments in a ViewPager with left and right text tabs, plus a rule label
 * loaded from the server. initView builds the pager with the active list at index 0 and the full
 * list at index 1. It keeps tab styling in step with swipes through onPageSelected and starts the
 * rule request. Tapping a tab switches the page, restyles the tabs and calls onFragmentRefresh on
 * that child, while back asks a parent RoomRankDialog to hide this fragment.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.BaseLazyFragmentForDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.FansGroupRule;
import com.pelvonor.chat.modules.index.adapter.IndexFragmentStatePagerAdapter;
import com.pelvonor.chat.modules.live.widget.RankRuleDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class RoomTrueLoveListFragment extends BaseLazyFragment implements View.OnClickListener {
    private ViewPager mViewPager;
    private TextView textLeft,textRight;
    private IndexFragmentStatePagerAdapter mIndexAdapter;
    /**
     * Stays null until the rule request succeeds; the rule click checks it, so taps before then do
     * nothing.
     */
    private FansGroupRule fansGroupRule;
    private TextView mTextRule;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_room_true_love_list, inflater, container, savedInstanceState);
        return rootView;
    }



    /**
     * Empty, so this container does no visibility-driven loading; its only request starts from
     * initView.
     */
    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void initView() {
        super.initView();
        mTextRule = (TextView) rootView.findViewById(R.id.rule);

        textLeft = (TextView) rootView.findViewById(R.id.text_left);
        textRight = (TextView) rootView.findViewById(R.id.text_right);
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        mIndexAdapter = new IndexFragmentStatePagerAdapter(getChildFragmentManager());
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        ArrayList<String> titleList = new ArrayList<>();

        fragmentList.add(new SeeActiveTrueLoveListFragment());
        fragmentList.add(new SeeAllTrueLoveListFragment());

        titleList.add("活跃列表");
        titleList.add("全部列表");

        mIndexAdapter.setTitles(titleList);
        mIndexAdapter.setFragments(fragmentList);
        mViewPager.setAdapter(mIndexAdapter);
        // With two pages the limit is 1, which keeps both children alive, so switching tabs does
        // not destroy the other list.
        mViewPager.setOffscreenPageLimit(fragmentList.size() - 1);
        mViewPager.setCurrentItem(0);

        textLeft.setOnClickListener(this);
        textRight.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 styles the left tab as selected; any other page styles the right one.
                if(position==0){
                    choseLeft();
                }else{
                    choseRight();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        rootView.findViewById(R.id.back).setOnClickListener(this);
        mTextRule.setOnClickListener(this);
        getFansGroupRule();
    }

    private void getFansGroupRule() {
        String apiUrl = ApiUtils.getApiUserInfo("club_intro");
        JsonObjectRequest request = new JsonObjectRequest(apiUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // An error code stops here, leaving fansGroupRule null and the label
                    // unchanged.
                    if (MySingleton.showErrorCode(getActivity(), jsonObject))
                        return;
                    fansGroupRule = JSON.parseObject(jsonObject.toString(), FansGroupRule.class);
                    if (fansGroupRule != null) {
                        mTextRule.setText(fansGroupRule.getClub_intro().getDetail_name());
                        // The label is hidden when the detail name is empty and shown otherwise.
                        mTextRule.setVisibility(TextUtils.isEmpty(fansGroupRule.getClub_intro().getDetail_name()) ? View.GONE : View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Failures are ignored: the label keeps its layout state and rule taps do nothing
            // because fansGroupRule stays null.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // 5000 ms timeout with 3 retries.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rule:
                if (fansGroupRule != null) {
                    // The dialog receives the intro text and the detail name from the loaded rule.
                    new RankRuleDialog(getActivity(), fansGroupRule.getClub_intro().getIntro(), fansGroupRule.getClub_intro().getDetail_name()).show();
                }
                break;
            case R.id.back:
                // Only a RoomRankDialog parent is told to hide this fragment; any other parent
                // makes back a no-op.
                if (getParentFragment() instanceof RoomRankDialog) {
                    ((RoomRankDialog) getParentFragment()).hideTrueLoveListFragment();
                }
                break;
            case R.id.text_left:
                choseLeft();
                // If the page actually changes, onPageSelected restyles the tabs as well; the
                // child is refreshed even when it was already showing.
                mViewPager.setCurrentItem(0);
                ((BaseLazyFragmentForDialog) mIndexAdapter.getItem(0)).onFragmentRefresh();

                break;
            case R.id.text_right:
                // Same flow as the left tab with the calls in the other order; the result is the
                // same styling and a refresh of page 1.
                mViewPager.setCurrentItem(1);
                choseRight();
                ((BaseLazyFragmentForDialog) mIndexAdapter.getItem(1)).onFragmentRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * choseLeft and choseRight mirror each other: the selected tab gets white text and its choose
     * shape, the other gets the main color and its normal shape.
     */
    private void choseLeft(){
        textLeft.setTextColor(getResources().getColor(R.color.white));
        textLeft.setBackgroundResource(R.drawable.shape_left_choose);
        textRight.setTextColor(getResources().getColor(R.color.mainColor));
        textRight.setBackgroundResource(R.drawable.shape_right_normal);
    }

    private void choseRight(){
        textRight.setTextColor(getResources().getColor(R.color.white));
        textRight.setBackgroundResource(R.drawable.shape_right_choose);
        textLeft.setTextColor(getResources().getColor(R.color.mainColor));
        textLeft.setBackgroundResource(R.drawable.shape_left_normal);
    }
}
