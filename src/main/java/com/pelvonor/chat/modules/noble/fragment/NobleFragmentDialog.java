/*
 * Shows a bottom-anchored dialog that pages through seven noble ranks and lets the user create,
 * renew, claim rewards for, or toggle stealth on the rank on screen. onCreateView binds the views,
 * sizes the tab indicator and requests the list data. The response to that request builds a
 * ViewPager of seven child fragments and jumps to the user's level. A child page such as
 * NobleKingFragment loads its own level data and hands it back through updateData, which fills the
 * shared bottom bar. Create, renew and award all send the current page's level (page index plus
 * one) and then call initData again, which rebuilds the pager.
 */
package com.pelvonor.chat.modules.noble.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.dialog.ReceiveRewardDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Noble;
import com.pelvonor.chat.model.NobleHide;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.model.User_Vip_Gift;
import com.pelvonor.chat.modules.index.adapter.IndexFragmentStatePagerAdapter;
import com.pelvonor.chat.modules.live.widget.RankRuleDialog;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 贵族Dialog
 */
public class NobleFragmentDialog extends DialogFragment implements View.OnClickListener {

    /**
     * List-level data from the last noble_list_data response; null until the first response
     * arrives, and while it is null the rule click and setViewPager do nothing.
     */
    private Noble.NobleListDataBean mDataBean;
    private ViewPager mViewPager;
    private TextView mRule, mAction, mCoinMonth, mDescribleFirst, mDescribleSecond, mNobelToBe, mAward;
    private RadioButton mKnight, mBaron, mViscount, mCount, mMarquis, mDuke, mKing;
    private View mLine, mRenewLayout;
    private RelativeLayout mNobleHideLayout;
    private ToggleButton mNobleHide;
    private ImageView mRenew;
    /**
     * Width in pixels of one of the seven rank tabs, computed in initLine; -1 means not yet
     * measured, which onPageScrolled checks before it moves the indicator.
     */
    private int mRadioButtonWidth = -1;
    /**
     * Kept so setViewPager can remove the previous listener when initData runs again; otherwise
     * each refresh would add one more listener that moves the line and checks tabs.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_noble, container, false);
        initView(view);
        // initLine runs before initData, so mRadioButtonWidth is set before setViewPager can
        // attach the scroll listener that reads it.
        initLine();
        initData();
        return view;
    }

    @Override
    public void onStart() {
        Window window = getDialog().getWindow();
        // The translucent status flag is only requested from KitKat on, and both blocks skip a
        // dialog that has no window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (window != null) {
            window.setWindowAnimations(R.style.beautyDialogAnim);
            WindowManager.LayoutParams params = window.getAttributes();
            // Anchors the dialog at the bottom of the screen, full width, and as tall as its
            // content.
            params.gravity = Gravity.BOTTOM;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        super.onStart();
    }

    private void initView(View view) {
        if (view == null) return;
        //TITLE
        mLine = view.findViewById(R.id.noble_line);
        mViewPager = (ViewPager) view.findViewById(R.id.noble_viewpager);
        mKnight = (RadioButton) view.findViewById(R.id.noble_knight);
        mBaron = (RadioButton) view.findViewById(R.id.noble_baron);
        mViscount = (RadioButton) view.findViewById(R.id.noble_viscount);
        mCount = (RadioButton) view.findViewById(R.id.noble_count);
        mMarquis = (RadioButton) view.findViewById(R.id.noble_marquis);
        mDuke = (RadioButton) view.findViewById(R.id.noble_duke);
        mKing = (RadioButton) view.findViewById(R.id.noble_king);

        mRule = (TextView) view.findViewById(R.id.noble_rule);//规则
        mAction = (TextView) view.findViewById(R.id.noble_action);//活动
        mCoinMonth = (TextView) view.findViewById(R.id.noble_coin_month);//花费月
        mDescribleFirst = (TextView) view.findViewById(R.id.noble_describle_first);//描述第一行
        mDescribleSecond = (TextView) view.findViewById(R.id.noble_describle_second);//描述第二行
        mNobelToBe = (TextView) view.findViewById(R.id.noble_tobe);//成为贵族
        mRenewLayout = view.findViewById(R.id.noble_renew_layout);
        mRenew = (ImageView) view.findViewById(R.id.noble_renew);//续费
        mAward = (TextView) view.findViewById(R.id.noble_award);//领取

        mNobleHideLayout = (RelativeLayout) view.findViewById(R.id.noble_hide_layout);
        mNobleHide = (ToggleButton) view.findViewById(R.id.noble_hide);//隐身

        // The award button is not wired here; updateData attaches its listener once a rank the
        // user already holds is shown.
        mNobelToBe.setOnClickListener(this);
        mRenew.setOnClickListener(this);
        mRule.setOnClickListener(this);
        mKnight.setOnClickListener(this);
        mBaron.setOnClickListener(this);
        mViscount.setOnClickListener(this);
        mCount.setOnClickListener(this);
        mMarquis.setOnClickListener(this);
        mDuke.setOnClickListener(this);
        mKing.setOnClickListener(this);
        mNobleHide.setOnClickListener(this);
        view.findViewById(R.id.back_btn).setOnClickListener(this);
        // noble_root shares the back button's dismiss branch in onClick.
        view.findViewById(R.id.noble_root).setOnClickListener(this);
    }

    //初始化Line大小
    private void initLine() {
        // One seventh of the screen width minus 10dp: on a 1080px screen where 10dp is 30px, (1080
        // - 30) / 7 = 150px per tab.
        mRadioButtonWidth = (OtherUtils.getScreenWidth(getActivity()) - OtherUtils.dpToPx(10)) / 7;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLine.getLayoutParams();
        // Left margin is 5dp plus half of (tab width - 10dp); with the numbers above that is 15 +
        // (150 - 30) / 2 = 75px, which places the line under the first tab.
        params.setMargins(OtherUtils.dpToPx(5) + (mRadioButtonWidth - OtherUtils.dpToPx(10)) / 2, 0, 0, 0);
        mLine.setLayoutParams(params);
    }

    public void initData() {
        // On success the data goes into mDataBean and the pager is rebuilt. An error code handled
        // by MySingleton.showErrorCode, a parse failure or a network error leaves the dialog
        // unchanged.
        String url = ApiUtils.getApiUserInfo("noble_list_data");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    //报错退出
                    if (MySingleton.showErrorCode(getActivity(), response)) return;
                    Noble data = JSON.parseObject(response.toString(), Noble.class);
                    if (data != null && data.getNoble_list_data() != null) {
                        mDataBean = data.getNoble_list_data();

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
        // 5 second timeout with up to 3 retries, the same policy used by create, renew and award.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void setViewPager() {
        if (mDataBean == null) return;
        // A new adapter and seven new fragments are built on every call, so each refresh after
        // create, renew or award reloads every page.
        IndexFragmentStatePagerAdapter adapter = new IndexFragmentStatePagerAdapter(getChildFragmentManager());
        // The rule tab is hidden when the detail name is empty.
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
        adapter.setFragments(fragmentList);
        mViewPager.setAdapter(adapter);
        // A limit of six keeps all seven pages alive beside the current one, so swiping doesn't
        // destroy and rebuild them.
        mViewPager.setOffscreenPageLimit(fragmentList.size() - 1);
        int index;
        // Level is a 1-based string: level "3" opens page 2 (Viscount), and level "0" or below
        // falls back to page 0. A non-numeric level throws NumberFormatException, which the
        // response handler's catch absorbs before the listener is attached.
        if (Integer.parseInt(mDataBean.getLevel()) - 1 < 0) {
            index = 0;
        } else {
            index = Integer.parseInt(mDataBean.getLevel()) - 1;
        }
        mViewPager.setCurrentItem(index, false);
        // The tab is checked directly here because the listener below is attached only afterwards,
        // so it never sees this jump.
        setCurrnetTitle(index);
        if (mPageChangeListener != null) mViewPager.removeOnPageChangeListener(mPageChangeListener);
        mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mRadioButtonWidth == -1) return;
                // Slides the indicator along with the swipe: with 150px tabs, position 2 at offset
                // 0.5 gives 2*150 + 0.5*150 = 375px.
                mLine.setTranslationX(mRadioButtonWidth * position + mRadioButtonWidth * positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                setCurrnetTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        mViewPager.addOnPageChangeListener(mPageChangeListener);
    }

    /**
     * Checks the tab for a page index from 0 to 6; any other index leaves the tabs unchanged.
     */
    private void setCurrnetTitle(int index) {
        if (index == 0) {
            mKnight.setChecked(true);
        } else if (index == 1) {
            mBaron.setChecked(true);
        } else if (index == 2) {
            mViscount.setChecked(true);
        } else if (index == 3) {
            mCount.setChecked(true);
        } else if (index == 4) {
            mMarquis.setChecked(true);
        } else if (index == 5) {
            mDuke.setChecked(true);
        } else if (index == 6) {
            mKing.setChecked(true);
        }
    }

    /**
     * Fills the bottom bar from one rank's level data. Child pages call this after their own load,
     * so the bar shows whichever rank reported last.
     */
    public void updateData(Noble.NobleLevelDataBean data) {
        if (data == null) return;
        mAction.setVisibility(TextUtils.isEmpty(data.getTips()) ? View.GONE : View.VISIBLE);
        mAction.setText(data.getTips());
        mCoinMonth.setText(data.getText());
        mDescribleFirst.setText(data.getText2());
        mDescribleSecond.setText(data.getText3());
        //表示未创建
        if (data.getIs() != null && data.getIs().equals("0")) {
            mNobelToBe.setVisibility(View.VISIBLE);
            mRenewLayout.setVisibility(View.GONE);
            mNobelToBe.setText(data.getButton_text());
        } else {//已创建
            mNobelToBe.setVisibility(View.GONE);
            mRenewLayout.setVisibility(View.VISIBLE);
            mAward.setText(data.getButton_text());
            mAward.setOnClickListener(this);
            // The award button is clickable and uses the active background only when button_click
            // is "1".
            mAward.setEnabled("1".equals(data.getButton_click()));
            mAward.setBackgroundResource("1".equals(data.getButton_click()) ? R.drawable.btn_gradient_noble_award : R.drawable.btn_gradient_noble_no_award);
        }
        // is_stealth "-1" hides the stealth row, and "0" or "1" show it unchecked or checked; any
        // other value leaves the row as the last call set it.
        if ("-1".equals(data.getIs_stealth())) {//不是贵族
            mNobleHideLayout.setVisibility(View.GONE);
        } else if ("0".equals(data.getIs_stealth())) {//未开启
            mNobleHideLayout.setVisibility(View.VISIBLE);
            mNobleHide.setChecked(false);
        } else if ("1".equals(data.getIs_stealth())) {//已开启
            mNobleHideLayout.setVisibility(View.VISIBLE);
            mNobleHide.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Tabs 0 to 6 map to pages. Create and renew ask for confirmation first, while award and
        // stealth send their request at once.
        switch (v.getId()) {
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
            case R.id.noble_rule://规则
                if (mDataBean != null) {
                    RankRuleDialog dialog = new RankRuleDialog(getActivity(), mDataBean.getIntro(), mDataBean.getDetail_name());
                    dialog.show();
                }
                break;
            case R.id.noble_tobe://成为贵族 创建贵族
                PopConfirmView.getInstance().setTitle(getResources().getString(R.string.noble_creat_title)).setText(getResources().getString(R.string.noble_creat_intro)).setYesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //创建贵族 然后刷新
                        creatNoble();
                    }
                }).show(getActivity());
                break;
            case R.id.noble_renew://续费
                PopConfirmView.getInstance().setTitle(getResources().getString(R.string.noble_renew_title)).setText(getResources().getString(R.string.noble_renew_intro)).setYesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 续费
                        renewNoble();
                    }
                }).show(getActivity());
                break;
            case R.id.noble_award://领取
                awardNoble();
                break;
            case R.id.back_btn:
            case R.id.noble_root:
                dismiss();
                break;
            // A ToggleButton flips its state before the click listener runs, so setHideData reads
            // the new state as the one requested.
            case R.id.noble_hide:
                setHideData();
                break;
        }
    }

    //创建贵族
    public void creatNoble() {
        // When the user is in a room with a known id, the request also records that room;
        // otherwise only the level is sent.
        String room_params = "";
        if (RoomController.getInstance().isRoomIn() && RoomController.getInstance().getRoomManager() != null && RoomController.getInstance().getRoomManager().getRoomId() != null) {
            room_params = "&created_in=room&created_in_id=" + RoomController.getInstance().getRoomManager().getRoomId();
        }
        // Level is the visible page plus one; for example, the Marquis page (index 4) sends
        // level=5.
        String url = ApiUtils.nobleCreate(room_params + "&level=" + (mViewPager.getCurrentItem() + 1));
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    //报错退出
                    if (MySingleton.showErrorCode(getActivity(), response)) return;
                    // Reloads the list so the pager and bottom bar show the new rank, then shows
                    // the toast.
                    initData();
                    ToastUtils.getInstance().showToast(getActivity(), getActivity().getResources().getString(R.string.noble_creat_tips));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    //隐身
    public void setHideData() {
        // The requested value: 1 turns stealth on, 0 turns it off.
        final int ishide = mNobleHide.isChecked() ? 1 : 0;
        String url = ApiUtils.getApiUserSettingCreate("&key=stealth&value=" + ishide);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    //报错退出
                    if (MySingleton.showErrorCode(getActivity(), response)) return;
                    NobleHide data;
                    data = JSON.parseObject(response.toString(), NobleHide.class);
                    // The switch follows the value the server returns rather than the local tap.
                    mNobleHide.setChecked("1".equals(data.getValue()));
                } catch (Exception e) {
                    e.printStackTrace();
                    // On a parse failure, and in the network error handler below, the switch goes
                    // back to its state before the tap.
                    mNobleHide.setChecked(ishide == 0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mNobleHide.setChecked(ishide == 0);
            }
        });
        // Sent once with no retries, unlike the other requests in this class.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    //续费
    public void renewNoble() {
        String room_params = "";
        if (RoomController.getInstance().isRoomIn() && RoomController.getInstance().getRoomManager() != null && RoomController.getInstance().getRoomManager().getRoomId() != null) {
            room_params = "&created_in=room&created_in_id=" + RoomController.getInstance().getRoomManager().getRoomId();
        }
        // Same room and level parameters as creatNoble, sent to the renew endpoint.
        String url = ApiUtils.nobleRenew(room_params + "&level=" + (mViewPager.getCurrentItem() + 1));
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    //报错退出
                    if (MySingleton.showErrorCode(getActivity(), response)) return;
                    initData();
                    ToastUtils.getInstance().showToast(getActivity(), getActivity().getResources().getString(R.string.noble_renew_tips));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    //领取
    public void awardNoble() {
        // Sends only the current page's level, with no room parameters.
        String url = ApiUtils.nobleGetPrize("&level=" + (mViewPager.getCurrentItem() + 1));
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    //报错退出
                    if (MySingleton.showErrorCode(getActivity(), response)) return;
                    User_Vip_Gift data = JSON.parseObject(response.toString(), User_Vip_Gift.class);
                    // The reward dialog appears only when status is "ok" in any letter case and
                    // the prize list is non-empty; otherwise the list is still reloaded below so
                    // the award button's state refreshes.
                    if ("ok".equalsIgnoreCase(data.getStatus())) {
                        List<PrizeBean> giftReward = data.getPrize();
                        if (giftReward != null && !giftReward.isEmpty()) {
                            ReceiveRewardDialog receiveRewardDialog = new ReceiveRewardDialog(getActivity(), giftReward);
                            receiveRewardDialog.show();
                        }
                    }
                    initData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
