/*
 * Bottom-anchored dialog that switches between two child fragments, a true-love ranking and a
 * true-love list, and can fetch and show the fans-group rule text from the server. Tapping
 * text_rank flips mPos and calls setTabSelection, which reuses fragments already created by hiding
 * and showing them in one transaction. The Context given to the constructor supplies text colours
 * and is used for server error reporting, so it must outlive the dialog. The dialog dismisses
 * itself whenever it is paused.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.FansGroupRule;
import com.pelvonor.chat.modules.live.widget.RankRuleDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class AnchorFansListDialogFragment extends AppCompatDialogFragment implements View.OnClickListener {
    /**
     * Holds 1 while the ranking tab (index 0) is showing and 0 while the list tab (index 1) is
     * showing. It starts at 1 to match the tab chosen in onCreateView.
     */
    private int mPos = 1;
    private FragmentManager fm;
    private TextView mTextRule;
    private TextView mTextRank;
    private TextView mTextList;
    private TrueLoveRankFragment trueLoveRankFragment;
    private TrueLoveListFragment trueLoveListFragment;
    private Context context;

    public AnchorFansListDialogFragment(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NORMAL, R.style.dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        //透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {
            // 状态栏透明
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (window != null) {
            //设置动画
            window.setWindowAnimations(R.style.beautyDialogAnim);
            WindowManager.LayoutParams params = window.getAttributes();
            //设置dialog靠近底部
            params.gravity = Gravity.BOTTOM;
            //设置dialog宽度填满屏幕
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Dims the content behind the dialog by 0.7 on the scale from 0 (no dimming) to 1
            // (fully dark).
            params.dimAmount = 0.7f;
            window.setAttributes(params);
        }

        View view = inflater.inflate(R.layout.dialog_list_fans_group_anchor, container, false);
        mTextRule = view.findViewById(R.id.text_rule);
        mTextRank = view.findViewById(R.id.text_rank);
        mTextList = view.findViewById(R.id.text_list);
        mTextRule.setOnClickListener(this);
        mTextRank.setOnClickListener(this);
        // The child fragment manager ties the tab fragments to this dialog fragment. It must be
        // assigned before setTabSelection runs.
        fm = getChildFragmentManager();
        // The initial state matches mPos = 1: the ranking title is shown and the ranking fragment
        // is added.
        showRankText();
        setTabSelection(0);

        return view;
    }

    @Override
    public void onStart() {
        // Width is set to the full display width in pixels before super.onStart shows the dialog,
        // and bottom gravity is applied again through setGravity.
        getDialog().getWindow().getAttributes().width = getResources().getDisplayMetrics().widthPixels;
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Because the dialog dismisses on every pause, it closes whenever the app goes to the
        // background or another activity covers it.
        dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_rule:
                getFansGroupRule();
                break;
            case R.id.text_rank:
                // With mPos at 1 (ranking shown) a tap switches to the list tab. Any other value
                // switches back to the ranking.
                if (mPos == 1) {
                    mPos = 0;
                    showListText();
                    setTabSelection(1);
                } else {
                    mPos = 1;
                    showRankText();
                    setTabSelection(0);
                }
                break;
        }
    }

    /**
     * mTextList is the large bold title of the current tab. mTextRank is the small label naming
     * the other tab, which the user taps to switch. showListText swaps the two strings.
     */
    private void showRankText() {
        mTextList.setTextColor(context.getResources().getColor(R.color.black90));
        mTextList.setTextSize(16);
        mTextList.setText("真爱排名");
        mTextList.getPaint().setFakeBoldText(true);
        mTextRank.setTextColor(context.getResources().getColor(R.color.black60));
        mTextRank.setTextSize(12);
        mTextRank.setText("真爱列表");
    }

    private void showListText() {
        mTextList.setTextColor(context.getResources().getColor(R.color.black90));
        mTextList.setTextSize(16);
        mTextList.setText("真爱列表");
        mTextList.getPaint().setFakeBoldText(true);
        mTextRank.setTextColor(context.getResources().getColor(R.color.black60));
        mTextRank.setTextSize(12);
        mTextRank.setText("真爱排名");
    }

    private void getFansGroupRule() {
        String url = ApiUtils.getApiUserInfo("club_intro");
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // A true result from showErrorCode is treated as a server error and
                            // hides the rule entry. Otherwise the body is parsed into
                            // FansGroupRule and its intro text is shown in a RankRuleDialog.
                            if (!MySingleton.showErrorCode(context, jsonObject)) {
                                FansGroupRule rule = JSON.parseObject(jsonObject.toString(), FansGroupRule.class);
                                RankRuleDialog rankRuleDialog = new RankRuleDialog(getActivity(),
                                        rule.getClub_intro().getIntro(), "规则");
                                rankRuleDialog.show();
                            } else {
                                mTextRule.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            // Any parse failure, including a missing club_intro object, also hides
                            // the rule entry, so after one failure it stays hidden until the view
                            // is recreated.
                            mTextRule.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network or timeout errors reach here only after the retries set below
                        // are used up, and they also hide the rule entry.
                        mTextRule.setVisibility(View.GONE);
                    }
        });

        // 5 second timeout, 3 retries, and a backoff multiplier of 1, so every retry doubles the
        // timeout: 5, 10, 20, 40 s.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    /**
     * 根据传入的index参数来设置选中的tab页。
     *
     * @param index
     *            每个tab页对应的下标。0表示真爱排名，1表示真爱列表。
     */
    private void setTabSelection(int index) {
        // 开启一个Fragment事务
        FragmentTransaction transaction = fm.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragment(transaction);

        // A fragment is created and added to the container only while its field is null. An
        // existing fragment is shown again and keeps its state.
        switch (index) {
            case 0:
                if (trueLoveRankFragment == null) {
                    trueLoveRankFragment = new TrueLoveRankFragment();
                    transaction.add(com.fy.tablayout.R.id.container, trueLoveRankFragment);
                } else {
                    // 如果trueLoveRankFragment不为空，则直接将它显示出来
                    transaction.show(trueLoveRankFragment);
                }
                break;
            case 1:
                if (trueLoveListFragment == null) {
                    trueLoveListFragment = new TrueLoveListFragment();
                    transaction.add(com.fy.tablayout.R.id.container,
                            trueLoveListFragment);
                }
                transaction.show(trueLoveListFragment);
                break;
            default:
                break;
        }
        // commit is asynchronous, so the hide and show take effect on a later pass of the main
        // loop.
        transaction.commit();
    }

    private void hideFragment(FragmentTransaction transaction) {
        // The null checks let this run before either tab fragment has been created.
        if (trueLoveRankFragment != null) {
            transaction.hide(trueLoveRankFragment);
        }
        if (trueLoveListFragment != null) {
            transaction.hide(trueLoveListFragment);
        }
    }
}
