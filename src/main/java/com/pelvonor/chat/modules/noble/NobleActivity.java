/*
 * A screen that shows seven noble tiers as pages of a ViewPager, each with a matching radio button
 * and a sliding indicator line. onCreate sets up the views, sizes the indicator and then fetches
 * the user's noble list. When that reply arrives, setViewPager builds the seven tier fragments and
 * opens the page for the user's level. updateData fills the footer (price text, buy or renew
 * controls, claim button, stealth toggle) from one tier's data bean. The buttons fire create,
 * renew, claim and stealth requests, and each of these sends the current page index plus one as
 * the level. Create, renew and a successful claim call initData again, so the pager is rebuilt
 * from fresh server data.
 */
package com.pelvonor.chat.modules.noble;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.dialog.ReceiveRewardDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Noble;
import com.pelvonor.chat.model.NobleHide;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.model.User_Vip_Gift;
import com.pelvonor.chat.modules.index.adapter.IndexFragmentStatePagerAdapter;
import com.pelvonor.chat.modules.live.widget.RankRuleDialog;
import com.pelvonor.chat.modules.noble.fragment.NobleBaronFragment;
import com.pelvonor.chat.modules.noble.fragment.NobleCountFragment;
import com.pelvonor.chat.modules.noble.fragment.NobleDukeFragment;
import com.pelvonor.chat.modules.noble.fragment.NobleKingFragment;
import com.pelvonor.chat.modules.noble.fragment.NobleKnightFragment;
import com.pelvonor.chat.modules.noble.fragment.NobleMarquisFragment;
import com.pelvonor.chat.modules.noble.fragment.NobleViscountFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The tier order 0..6 (knight to king) is fixed in three places: the fragment list,
 * setCurrnetTitle and the onClick cases. All three must change together.
 */
public class NobleActivity extends BaseActivity implements View.OnClickListener {
    private View mLine;
    private ViewPager mViewPager;
    private RadioButton mKnight;
    private RadioButton mBaron;
    private RadioButton mViscount;
    private RadioButton mCount;
    private RadioButton mMarquis;
    private RadioButton mDuke;
    private RadioButton mKing;
    private TextView mRule;
    private TextView mAction;
    private TextView mCoinMonth;
    private TextView mDescribleFirst;
    private TextView mDescribleSecond;
    private TextView mNobelToBe;
    private View mRenewLayout;
    private ImageView mRenew;
    private TextView mAward;
    private RelativeLayout mNobleHideLayout;
    private ToggleButton mNobleHide;
    /**
     * Holds the last noble_list_data reply; it stays null until the first successful load, and the
     * rule dialog is not shown until then.
     */
    private Noble.NobleListDataBean mDataBean;

    /**
     * -1 means "not measured yet", and onPageScrolled skips moving the line while it holds that
     * value. initLine sets it in onCreate, before any pager exists.
     */
    private int mRadioButtonWidth = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noble);
        hideStatusBar();
        initView();
        initLine();
        initData();
    }

    private void initView() {
        ConstraintLayout.LayoutParams layoutParams = null;

        View mBg = findViewById(R.id.noble_bg);
        View mTop = findViewById(R.id.noble_top);
        // On KitKat and later the header background grows by the status bar height and the top bar
        // is pushed down by the same amount, so its content starts below the status bar area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = OtherUtils.getStatusBarHeight(this);
            layoutParams = (ConstraintLayout.LayoutParams) mBg.getLayoutParams();
            layoutParams.height = OtherUtils.dpToPx(250) + statusBarHeight;
            mBg.setLayoutParams(layoutParams);
            layoutParams = (ConstraintLayout.LayoutParams) mTop.getLayoutParams();
            layoutParams.setMargins(0, statusBarHeight, 0, 0);
            mTop.setLayoutParams(layoutParams);
        }

        mLine = findViewById(R.id.noble_line);
        mViewPager = (ViewPager) findViewById(R.id.noble_viewpager);
        mKnight = (RadioButton) findViewById(R.id.noble_knight);
        mBaron = (RadioButton) findViewById(R.id.noble_baron);
        mViscount = (RadioButton) findViewById(R.id.noble_viscount);
        mCount = (RadioButton) findViewById(R.id.noble_count);
        mMarquis = (RadioButton) findViewById(R.id.noble_marquis);
        mDuke = (RadioButton) findViewById(R.id.noble_duke);
        mKing = (RadioButton) findViewById(R.id.noble_king);
        mRule = (TextView) findViewById(R.id.noble_rule);
        mAction = (TextView) findViewById(R.id.noble_action);
        mCoinMonth = (TextView) findViewById(R.id.noble_coin_month);
        mDescribleFirst = (TextView) findViewById(R.id.noble_describle_first);
        mDescribleSecond = (TextView) findViewById(R.id.noble_describle_second);
        mNobelToBe = (TextView) findViewById(R.id.noble_tobe);
        mRenewLayout = findViewById(R.id.noble_renew_layout);
        mRenew = (ImageView) findViewById(R.id.noble_renew);
        mAward = (TextView) findViewById(R.id.noble_award);
        mNobleHideLayout = (RelativeLayout) findViewById(R.id.noble_hide_layout);
        mNobleHide = (ToggleButton) findViewById(R.id.noble_hide);

        mNobleHide.setOnClickListener(this);
        mNobelToBe.setOnClickListener(this);
        mRenew.setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        mRule.setOnClickListener(this);
        mKnight.setOnClickListener(this);
        mBaron.setOnClickListener(this);
        mViscount.setOnClickListener(this);
        mCount.setOnClickListener(this);
        mMarquis.setOnClickListener(this);
        mDuke.setOnClickListener(this);
        mKing.setOnClickListener(this);
    }

    private void initLine() {
        // The width, minus 5dp padding on each side, is split into seven equal slots. Example:
        // 1080 px wide at 3x density gives (1080 - 30) / 7 = 150 px per slot.
        mRadioButtonWidth = (OtherUtils.getScreenWidth(this) - OtherUtils.dpToPx(10)) / 7;
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mLine.getLayoutParams();
        // The left margin is 5dp plus half of (slot width - 10dp). With the numbers above that is
        // 15 + (150 - 30) / 2 = 75 px, which puts the line in the first slot; scrolling then
        // shifts it with setTranslationX.
        layoutParams.setMargins(OtherUtils.dpToPx(5) + (mRadioButtonWidth - OtherUtils.dpToPx(10)) / 2, 0, 0, 0);
        mLine.setLayoutParams(layoutParams);
    }

    /**
     * Loads the noble_list_data reply and hands it to setViewPager. It is called on create and
     * again after a create, renew or claim succeeds, and each call rebuilds the pager.
     */
    public void initData() {
        String url = ApiUtils.getApiUserInfo("noble_list_data");
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (!MySingleton.showErrorCode(NobleActivity.this, response)) {
                                Noble result = JSON.parseObject(response.toString(), Noble.class);

                                // A null parse result or a missing noble_list_data leaves the
                                // screen as it was.
                                if (result == null || result.getNoble_list_data() == null) {
                                    return;
                                }
                                mDataBean = result.getNoble_list_data();
                                setViewPager();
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

        // 5000 ms timeout with up to 3 retries.
        request.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void setViewPager() {
        if (mDataBean == null) {
            return;
        }

        // The rule label is hidden when detail_name is empty and otherwise shows that text.
        mRule.setVisibility(TextUtils.isEmpty(mDataBean.getDetail_name()) ? View.GONE : View.VISIBLE);
        mRule.setText(mDataBean.getDetail_name());

        ArrayList<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new NobleKnightFragment());
        fragmentList.add(new NobleBaronFragment());
        fragmentList.add(new NobleViscountFragment());
        fragmentList.add(new NobleCountFragment());
        fragmentList.add(new NobleMarquisFragment());
        fragmentList.add(new NobleDukeFragment());
        fragmentList.add(new NobleKingFragment());

        IndexFragmentStatePagerAdapter indexPagerAdapter = new IndexFragmentStatePagerAdapter(getSupportFragmentManager());
        indexPagerAdapter.setFragments(fragmentList);
        mViewPager.setAdapter(indexPagerAdapter);
        // A limit of size - 1 = 6 keeps all seven tier fragments alive at once.
        mViewPager.setOffscreenPageLimit(fragmentList.size() - 1);

        // Level is 1-based and the page index is 0-based. Example: level "3" gives page 2, and "0"
        // or a negative value gives page 0. A level that is null or not a number throws inside
        // onResponse's try, where the exception is printed.
        int position = (Integer.parseInt(mDataBean.getLevel()) - 1) >= 0 ? Integer.parseInt(mDataBean.getLevel()) - 1 : 0;
        mViewPager.setCurrentItem(position);
        setCurrnetTitle(position);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mRadioButtonWidth != -1) {
                    // Offset = slot width × (position + offset fraction). Example: 150 px slots,
                    // halfway from page 2 to 3, gives 150 × 2.5 = 375 px.
                    mLine.setTranslationX(mRadioButtonWidth * position + mRadioButtonWidth * positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                setCurrnetTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Marks the radio button for a page index; an index outside 0..6 leaves all buttons as they
     * are.
     */
    private void setCurrnetTitle(int position) {
        if (position == 0) {
            mKnight.setChecked(true);
        } else if (position == 1) {
            mBaron.setChecked(true);
        } else if (position == 2) {
            mViscount.setChecked(true);
        } else if (position == 3) {
            mCount.setChecked(true);
        } else if (position == 4) {
            mMarquis.setChecked(true);
        } else if (position == 5) {
            mDuke.setChecked(true);
        } else if (position == 6) {
            mKing.setChecked(true);
        }
    }

    /**
     * Fills the footer from one tier's data; a null bean changes nothing.
     */
    public void updateData(Noble.NobleLevelDataBean mNobleLevelDataBean) {
        if (mNobleLevelDataBean == null) {
            return;
        }

        mAction.setVisibility(TextUtils.isEmpty(mNobleLevelDataBean.getTips()) ? View.GONE : View.VISIBLE);
        mAction.setText(mNobleLevelDataBean.getTips());
        mCoinMonth.setText(mNobleLevelDataBean.getText());
        mDescribleFirst.setText(mNobleLevelDataBean.getText2());
        mDescribleSecond.setText(mNobleLevelDataBean.getText3());
        // If "is" equals "0", only the buy button shows, labelled with button_text. Any other
        // value, null included, shows the renew layout with the claim button instead.
        if (mNobleLevelDataBean.getIs() != null && mNobleLevelDataBean.getIs().equals("0")) {
            mNobelToBe.setVisibility(View.VISIBLE);
            mRenewLayout.setVisibility(View.GONE);
            mNobelToBe.setText(mNobleLevelDataBean.getButton_text());
        } else {
            mNobelToBe.setVisibility(View.GONE);
            mRenewLayout.setVisibility(View.VISIBLE);
            mAward.setText(mNobleLevelDataBean.getButton_text());
            mAward.setOnClickListener(this);
            // The claim button is enabled and given its active background only when button_click
            // is exactly "1".
            mAward.setEnabled("1".equals(mNobleLevelDataBean.getButton_click()));
            mAward.setBackgroundResource("1".equals(mNobleLevelDataBean.getButton_click()) ? R.drawable.btn_gradient_noble_award : R.drawable.btn_gradient_noble_no_award);
        }
        // is_stealth "-1" hides the stealth row, and "0" or "1" shows it unchecked or checked. Any
        // other value leaves the row and toggle as they were.
        if ("-1".equals(mNobleLevelDataBean.getIs_stealth())) {
            mNobleHideLayout.setVisibility(View.GONE);
        } else if ("0".equals(mNobleLevelDataBean.getIs_stealth())) {
            mNobleHideLayout.setVisibility(View.VISIBLE);
            mNobleHide.setChecked(false);
        } else if ("1".equals(mNobleLevelDataBean.getIs_stealth())) {
            mNobleHideLayout.setVisibility(View.VISIBLE);
            mNobleHide.setChecked(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause and onResume both use a white status bar but pass opposite flags, so leaving and
        // returning switch the style back and forth.
        setStatusBarStyle(R.color.white, false, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatusBarStyle(R.color.white, true, false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            // Tier buttons only move the pager; the pager's onPageSelected then checks the button
            // through setCurrnetTitle.
            case R.id.noble_knight:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.noble_baron:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.noble_viscount:
                mViewPager.setCurrentItem(2);
                break;
            case R.id.noble_count:
                mViewPager.setCurrentItem(3);
                break;
            case R.id.noble_marquis:
                mViewPager.setCurrentItem(4);
                break;
            case R.id.noble_duke:
                mViewPager.setCurrentItem(5);
                break;
            case R.id.noble_king:
                mViewPager.setCurrentItem(6);
                break;
            case R.id.noble_rule:
                // Tapping the rule label before the first load has arrived does nothing.
                if (mDataBean != null) {
                    RankRuleDialog rankRuleDialog = new RankRuleDialog(NobleActivity.this, mDataBean.getIntro(), mDataBean.getDetail_name());
                    rankRuleDialog.show();
                }

                break;
            case R.id.noble_tobe:
                // Buying and renewing both first ask for confirmation in PopConfirmView, and the
                // request is sent only from its yes button.
                PopConfirmView.getInstance().setTitle(getResources().getString(R.string.noble_creat_title))
                        .setText(getResources().getString(R.string.noble_creat_intro))
                        .setYesClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                creatNoble();
                            }
                        }).show(this);
                break;
            case R.id.noble_renew:
                PopConfirmView.getInstance().setTitle(getResources().getString(R.string.noble_renew_title))
                        .setText(getResources().getString(R.string.noble_renew_intro))
                        .setYesClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                renewNoble();
                            }
                        }).show(this);
                break;
            case R.id.noble_award:
                // Claiming is sent at once, with no confirmation step.
                awardNoble();
                break;
            case R.id.noble_hide:
                // The ToggleButton has already flipped its checked state when this click runs, so
                // setHideData reads the newly requested value.
                setHideData();
                break;
            default:
                break;
        }
    }

    /**
     * Buys the tier currently shown. Example: inside room 42 on page 3 the params are
     * "&created_in=room&created_in_id=42&level=4"; outside a room, or with no room id, they are
     * just "&level=4".
     */
    public void creatNoble() {
        String params = (RoomController.getInstance().isRoomIn() && RoomController.getInstance().getRoomManager() != null &&
                RoomController.getInstance().getRoomManager().getRoomId() != null ? "&created_in=room&created_in_id=" + RoomController.getInstance().getRoomManager().getRoomId() : "") +
                "&level=" + (mViewPager.getCurrentItem() + 1);
        String url = ApiUtils.nobleCreate(params);

        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (!MySingleton.showErrorCode(NobleActivity.this, response)) {
                                // The list is reloaded before the toast, so the footer and pager
                                // show the new tier.
                                initData();
                                ToastUtils.getInstance().showToast(NobleActivity.this, getResources().getString(R.string.noble_creat_tips));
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

        request.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    public void setHideData() {
        // 1 asks the server to turn stealth on and 0 to turn it off, matching the toggle's new
        // state.
        int ishide = mNobleHide.isChecked() ? 1 : 0;
        String url = ApiUtils.getApiUserSettingCreate("&key=stealth&value=" + ishide);

        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (!MySingleton.showErrorCode(NobleActivity.this, response)) {
                                NobleHide result = JSON.parseObject(response.toString(), NobleHide.class);
                                // On success the toggle follows the server's stored value and not
                                // the local click. A null or odd reply throws and goes to the
                                // catch below.
                                mNobleHide.setChecked("1".equals(result.getValue()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On a parse failure or a network error the toggle reverts. Example:
                            // the user switched it on, so ishide is 1 and setChecked(false)
                            // restores the off state.
                            mNobleHide.setChecked(ishide == 0);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mNobleHide.setChecked(ishide == 0);
            }
        });

        // Zero retries, so one tap sends the setting at most once.
        request.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Builds the same room and level params as creatNoble but sends them to the renew endpoint and
     * shows the renew toast on success.
     */
    public void renewNoble() {
        String params = (RoomController.getInstance().isRoomIn() && RoomController.getInstance().getRoomManager() != null &&
                RoomController.getInstance().getRoomManager().getRoomId() != null ? "&created_in=room&created_in_id=" + RoomController.getInstance().getRoomManager().getRoomId() : "") +
                "&level=" + (mViewPager.getCurrentItem() + 1);
        String url = ApiUtils.nobleRenew(params);

        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (!MySingleton.showErrorCode(NobleActivity.this, response)) {
                                initData();
                                ToastUtils.getInstance().showToast(NobleActivity.this, getResources().getString(R.string.noble_renew_tips));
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

        request.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Claims the prize for the tier shown, with the level in the params and no room info.
     */
    public void awardNoble() {
        String params = "&level=" + (mViewPager.getCurrentItem() + 1);
        String url = ApiUtils.nobleGetPrize(params);

        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (!MySingleton.showErrorCode(NobleActivity.this, response)) {
                                User_Vip_Gift user_vip_gift = JSON.parseObject(response.toString(), User_Vip_Gift.class);
                                // The prize dialog opens only for status "ok" (any case) with a
                                // non-empty prize list.
                                if ("ok".equalsIgnoreCase(user_vip_gift.getStatus())) {
                                    List<PrizeBean> prize = user_vip_gift.getPrize();
                                    if (prize != null && !prize.isEmpty()) {
                                        new ReceiveRewardDialog(NobleActivity.this, prize).show();
                                    }
                                }
                                // The data reloads after any reply without an error code, even
                                // when no prize was shown, so the claim button's state is
                                // refreshed.
                                initData();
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

        request.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

}
