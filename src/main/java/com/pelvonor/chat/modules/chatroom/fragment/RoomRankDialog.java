/*
 * Shows a bottom-anchored dialog with paged room ranking lists: a fans page, a sign page and, only
 * when the "club" argument is true, a third true-love page. The header radio buttons and the
 * ViewPager are kept in step both ways: clicking a button moves the pager, and selecting a page
 * checks the matching button through setTopView. The uid argument is compared with the logged-in
 * user to decide whether the true-love list link appears, and that link opens an overlay fragment
 * in a child FrameLayout. setRuleStatus, getPrize and hideTrueLoveListFragment are public entry
 * points; getPrize sends a Volley request, shows any returned prizes, then reloads the page it was
 * given.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.dialog.ReceiveRewardDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.FansGroupRule;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.model.User_Vip_Gift;
import com.pelvonor.chat.modules.index.adapter.IndexFragmentStatePagerAdapter;
import com.pelvonor.chat.modules.live.widget.RankRuleDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RoomRankDialog extends DialogFragment implements View.OnClickListener {

    private RadioButton mFansTitle;
    private RadioButton mSignTitle;
    private RadioButton mTrueLoveTitle;
    private ViewPager mViewPager;
    /**
     * Read from the "uid" argument and left at 0 when there are no arguments; isSelf compares it
     * with the logged-in user id.
     */
    private long uid;
    private IndexFragmentStatePagerAdapter mIndexAdapter;
    private TextView mRule;
    private TextView mTrueLoveList;
    private FrameLayout mContainer;

    /**
     * Created on the first showTrueLoveListFragment call and reused after that; it is hidden and
     * shown again rather than removed.
     */
    private RoomTrueLoveListFragment mRoomTrueLoveListFragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog is built, so the custom theme is applied to it.
        setStyle(STYLE_NORMAL, R.style.dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_room_fanslist, container, false);
        int position = 0;
        boolean isShowTrueLove = false;
        // With no arguments the dialog starts on page 0 with only two pages. Index 2 only points
        // at a real page when "club" is true.
        if (getArguments() != null) {
            uid = getArguments().getLong("uid", 0);
            isShowTrueLove = getArguments().getBoolean("club", false);
            position = getArguments().getInt("index", 0);
        }

        mFansTitle = (RadioButton) rootView.findViewById(R.id.rank_fans_title);
        mSignTitle = (RadioButton) rootView.findViewById(R.id.rank_sign_title);
        mTrueLoveTitle = (RadioButton) rootView.findViewById(R.id.rank_true_love_title);
        mViewPager = (ViewPager) rootView.findViewById(R.id.room_rank_view_pager);
        mRule = (TextView) rootView.findViewById(R.id.rank_rule);
        mTrueLoveList = (TextView) rootView.findViewById(R.id.rank_true_love_list);
        mContainer = (FrameLayout) rootView.findViewById(R.id.container);

        // Uses the child fragment manager so the pages are owned by this dialog rather than by the
        // hosting activity.
        mIndexAdapter = new IndexFragmentStatePagerAdapter(getChildFragmentManager());
        List<Fragment> list = new ArrayList<>();
        list.add(new RoomFansRankFragment());
        list.add(new RoomSignRankFragment());
        if (isShowTrueLove) {
            list.add(new RoomTrueLoveRankFragment());
            mTrueLoveTitle.setVisibility(View.VISIBLE);
        }
        mIndexAdapter.setFragments(list);
        mViewPager.setAdapter(mIndexAdapter);
        // Keeps one neighbouring page alive on each side; with three pages and page 1 current, all
        // three stay built.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setCurrentItem(position);
        // Called directly because the page listener is attached only below, so this first
        // setCurrentItem cannot sync the header.
        setTopView(position);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setTopView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mRule.setOnClickListener(this);
        mFansTitle.setOnClickListener(this);
        mSignTitle.setOnClickListener(this);
        mTrueLoveTitle.setOnClickListener(this);
        mTrueLoveList.setOnClickListener(this);
        rootView.findViewById(R.id.rank_root).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onStart() {
        Window window = getDialog().getWindow();
        // The translucent status flag is added only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (window != null) {
            window.setWindowAnimations(R.style.beautyDialogAnim);
            WindowManager.LayoutParams wlp = window.getAttributes();
            // Bottom gravity, full width and content height make the dialog sit as a sheet along
            // the bottom of the screen.
            wlp.gravity = Gravity.BOTTOM;
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);
        }
        // The window attributes are set before super.onStart, which is where DialogFragment shows
        // the dialog.
        super.onStart();
    }

    /**
     * Pages 0 and 1 hide both the rule and the true-love list links. Page 2 leaves mRule as it is,
     * so its visibility there depends on setRuleStatus, and it shows the list link only for the
     * owner. Any other position changes nothing.
     */
    private void setTopView(int position) {

        switch (position) {
            case 0:
                mRule.setVisibility(View.GONE);
                mTrueLoveList.setVisibility(View.GONE);
                mFansTitle.setChecked(true);
                break;
            case 1:
                mRule.setVisibility(View.GONE);
                mTrueLoveList.setVisibility(View.GONE);
                mSignTitle.setChecked(true);
                break;
            case 2:
                if (isSelf()) {
                    mTrueLoveList.setVisibility(View.VISIBLE);
                }
                mTrueLoveTitle.setChecked(true);
                break;
        }
    }

    public long getUid() {
        return uid;
    }

    @Override
    public void onClick(View v) {
        // A title click hides the links and moves the pager; the move then fires onPageSelected,
        // which runs setTopView for the new page.
        switch (v.getId()) {
            case R.id.rank_rule:
                initRule();
                break;
            case R.id.rank_fans_title:
                mRule.setVisibility(View.GONE);
                mTrueLoveList.setVisibility(View.GONE);
                mViewPager.setCurrentItem(0);
                break;
            case R.id.rank_sign_title:
                mRule.setVisibility(View.GONE);
                mTrueLoveList.setVisibility(View.GONE);
                mViewPager.setCurrentItem(1);
                break;
            case R.id.rank_true_love_title:
                if (isSelf()) {
                    mTrueLoveList.setVisibility(View.VISIBLE);
                }
                mViewPager.setCurrentItem(2);
                break;

            case R.id.rank_true_love_list:
                showTrueLoveListFragment();
                break;

            // A tap on the root layout closes the dialog. Child views with their own listeners
            // consume their taps, so they do not close it.
            case R.id.rank_root:
                dismiss();
                break;
        }
    }

    private boolean isSelf() {
        // With no arguments uid is 0, so this is true only if the stored user id is also 0.
        return PreferenceManager.getInstance().getUserId() == uid;
    }

    public void setRuleStatus(String intro) {
        // A null or empty intro hides the rule link; the text is still set either way.
        mRule.setVisibility(TextUtils.isEmpty(intro) ? View.GONE : View.VISIBLE);
        mRule.setText(intro);
    }

    /**
     * Does nothing if url or rank is null. Otherwise rank is passed to ApiUtils.getApiMiddle as
     * the "&rank=" query part.
     */
    public void getPrize(String url, String rank, final BaseLazyFragment fragment) {
        if (url == null || rank == null) {
            return;
        }
        String apiUrl = ApiUtils.getApiMiddle(url, "&rank=" + rank);
        JsonObjectRequest request = new JsonObjectRequest(apiUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // When showErrorCode reports an error the handler stops here, so the page is
                    // not reloaded.
                    if (MySingleton.showErrorCode(getActivity(), response)) {
                        return;
                    }
                    User_Vip_Gift userVipGift = JSON.parseObject(response.toString(), User_Vip_Gift.class);
                    String status = userVipGift.getStatus();
                    // Prizes are shown only when the status equals "ok", ignoring case, and the
                    // prize list is non-empty. The page reload below runs whatever the status.
                    if ("ok".equalsIgnoreCase(status)) {
                        List<PrizeBean> list = userVipGift.getPrize();
                        if (list != null && !list.isEmpty()) {
                            showPopupWindow(list);
                        }
                    }
                    // Only fans and sign rank fragments are reloaded; a null fragment or any other
                    // type is skipped.
                    if (fragment != null && fragment instanceof RoomFansRankFragment) {
                        ((RoomFansRankFragment) fragment).initData();
                    } else if (fragment != null && fragment instanceof RoomSignRankFragment) {
                        ((RoomSignRankFragment) fragment).initData();
                    }
                } catch (Exception e) {
                    // A parse or cast exception is printed and swallowed, so neither the prize
                    // dialog nor the reload happens.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
            }
        });
        // A 5000 ms timeout with 0 retries, so the prize request is sent at most once.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void initRule() {
        String url = ApiUtils.getApiUserInfo("club_intro");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    if (MySingleton.showErrorCode(getActivity(), response)) {
                        return;
                    }

                    FansGroupRule fansGroupRule = JSON.parseObject(response.toString(), FansGroupRule.class);
                    // Any exception here, including one from a null club_intro, is caught below,
                    // and then no rule dialog appears.
                    RankRuleDialog rankRuleDialog = new RankRuleDialog(getActivity(), fansGroupRule.getClub_intro().getIntro(), fansGroupRule.getClub_intro().getDetail_name());
                    rankRuleDialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Unlike getPrize, the rule request may be sent up to 3 more times, starting with a 5000
        // ms timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void showPopupWindow(List<PrizeBean> list) {
        ReceiveRewardDialog rewardDialog = new ReceiveRewardDialog(getActivity(), list);
        rewardDialog.show();
    }

    /**
     * The first call creates the fragment and replaces the container's content with it; later
     * calls only show the existing instance. commitAllowingStateLoss lets the commit run even
     * after the state has been saved, where commit would throw.
     */
    private void showTrueLoveListFragment() {
        mContainer.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (mRoomTrueLoveListFragment == null) {
            mRoomTrueLoveListFragment = new RoomTrueLoveListFragment();
            transaction.replace(R.id.container, mRoomTrueLoveListFragment);
            transaction.commitAllowingStateLoss();
        } else {
            transaction.show(mRoomTrueLoveListFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Always hides the container, but touches the fragment only if showTrueLoveListFragment
     * created it.
     */
    public void hideTrueLoveListFragment() {
        mContainer.setVisibility(View.GONE);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (mRoomTrueLoveListFragment != null) {
            transaction.hide(mRoomTrueLoveListFragment);
            transaction.commitAllowingStateLoss();
        }
    }

}
