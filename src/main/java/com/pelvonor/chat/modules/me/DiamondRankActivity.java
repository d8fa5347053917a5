/*
 * Shows the diamond ranking: a list of ranked entries, the current user's own rank card, and a
 * button to claim a ranking prize. While the screen is resumed, a Handler re-runs initView and
 * initData every 5 seconds; onResume starts that cycle and onPause cancels it. initData fetches
 * the ranking, fills the own-rank card through setMyDiamondData and replaces the adapter's rows.
 * Claiming goes through getDiamondGift, whose successful reply opens a dialog, built on first use,
 * that lists up to four prizes; closing it with its button reloads the ranking. The view fields
 * bound in initTitle are set in onCreate, before onResume can send the first request.
 */
package com.pelvonor.chat.modules.me;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.DiamondRankList;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.model.User_Vip_Gift;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.adapter.DiamondRankAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.util.List;

import org.json.JSONObject;

public class DiamondRankActivity extends BaseActivity {

    private ImageView iv_diamond_rank;
    private ImageView iv_diamond_rank_avator;
    private TextView tv_diamond_rank;
    private TextView tv_diamond_rank_nickname;
    private TextView tv_encourage_coins_num;
    private TextView tv_diamond_money;
    private TextView tv_get_coins;
    private TextView tv_no_coins;
    private TextView tv_diamond_rank_bottom;
    private TextView tv_diamond_my_rank;
    private LinearLayout ll_diamond_rank_hasCoins;
    private LinearLayout ll_diamond_rank_me;
    private RecyclerView rv_diamond_rank_list;
    private DiamondRankAdapter diamondRankAdapter;
    private DiamondRankList diamondRankList;
    /**
     * Guards the loading popup, so only the first ranking load of this activity shows it; later
     * polls refresh silently.
     */
    private boolean isFirstIn = true;
    /**
     * Created while the activity is constructed on the main thread, so its messages run there.
     * Each message 0 first removes any other pending 0 and then queues the next one 5 s out,
     * leaving one tick queued, before it reloads the images and the ranking.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, 1000*5);

            initView();
            initData();
        }
    };
    /**
     * Loads the banner and bottom images from app resource URLs. It is called only from the
     * Handler tick, so the images first appear about 5 s after onResume and are reloaded on every
     * tick.
     */
    private void initView() {

        OtherUtils.displayImage(this, OtherUtils.getAppResImg("img/diamondranking_bottom.png"), (ImageView) findViewById(R.id.diamondranking_bottom));
        OtherUtils.displayImage(this, OtherUtils.getAppResImg("img/diamondranking_banner.png"), (ImageView) findViewById(R.id.diamondranking_banner));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diamond_rank);
        rv_diamond_rank_list = findViewById(R.id.rv_diamond_rank_list);

        initTitle();
        initAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the 5-second polling cycle; the immediate initData below gives a first result
        // without waiting for a tick.
        mHandler.sendEmptyMessageDelayed(0, 1000*5);
        initData();

    }

    @Override
    protected void onPause() {
        // Removing message 0 stops polling while the screen is not in front; onResume restarts it.
        mHandler.removeMessages(0);
        super.onPause();
    }

    public void initData() {
        if (isFirstIn) {
            PopLoading.getInstance().setText("加载中").show(this);
            isFirstIn =false;
        }
        String url = ApiUtils.getApiRankDiamond();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Called on every reply, including later polls where the popup was never
                    // shown.
                    PopLoading.getInstance().hide(DiamondRankActivity.this);

                    // This response is not passed through showErrorCode. If setMyDiamondData
                    // throws, the list refresh below still runs.
                    diamondRankList = JSON.parseObject(response.toString(), DiamondRankList.class);
                    try {
                        setMyDiamondData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Cleared even when the new list is empty or missing, so an empty ranking
                    // shows no rows instead of the previous ones.
                    diamondRankAdapter.clear();
                    if (diamondRankList != null && diamondRankList.getList() != null  && diamondRankList.getList().size() != 0) {
                        diamondRankAdapter.addAll(diamondRankList.getList());
                    }

                    diamondRankAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the previous rows and card stay as they are.
                PopLoading.getInstance().hide(DiamondRankActivity.this);
            }
        });

        // Same policy as the claim request: 5 s first timeout and up to 3 retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void setMyDiamondData() {
        // The intro text is set for every user, before the gender check.
        tv_diamond_rank_bottom.setText(diamondRankList.getIntro());

        DiamondRankList.MyDataBean myDataBean = diamondRankList.getMyData();
        // Only a myData gender of "2" fills the rest of the card. Any other value, null included,
        // returns with the rank, avatar, amount and button views unchanged.
        if (!"2".equalsIgnoreCase(myDataBean.getGender())){
            return;
        }
        int diamondRank = -1;//1-5
        String rankNumber = myDataBean.getRank_number();
        // Maps ranks "1" to "3" to medal indices 0 to 2; every other value, "4" and "5" included,
        // gets -1 here and is shown as text. A null rank_number throws at this switch and ends the
        // method, and initData's inner catch absorbs that.
        switch (rankNumber) {
            case "1":
                diamondRank = 0;
                break;
            case "2":
                diamondRank = 1;
                break;
            case "3":
                diamondRank = 2;
                break;
            default:
                diamondRank = -1;
                break;
        }

        //根據等級判斷顯示排名圖片還是文字
        switch (diamondRank) {
            case 0:
                iv_diamond_rank.setVisibility(View.VISIBLE);
                tv_diamond_rank.setVisibility(View.GONE);
                iv_diamond_rank.setImageResource(R.drawable.diamondranking_first);
                break;
            case 1:
                iv_diamond_rank.setVisibility(View.VISIBLE);
                tv_diamond_rank.setVisibility(View.GONE);
                iv_diamond_rank.setImageResource(R.drawable.diamondranking_second);
                break;
            case 2:
                iv_diamond_rank.setVisibility(View.VISIBLE);
                tv_diamond_rank.setVisibility(View.GONE);
                iv_diamond_rank.setImageResource(R.drawable.diamondranking_third);
                break;
            default:
                iv_diamond_rank.setVisibility(View.GONE);
                tv_diamond_rank.setVisibility(View.VISIBLE);
                // An empty rank is shown as "~". That "~" then matches no case in the second
                // switch, so the card takes the no-reward layout.
                if (rankNumber.isEmpty()) {
                    rankNumber = "~";
                }
                tv_diamond_rank.setText(rankNumber);
        }
        OtherUtils.displayImage(this,myDataBean.getAvatar(),iv_diamond_rank_avator);
        tv_diamond_rank_nickname.setText(myDataBean.getNickname());
        if (myDataBean.getScore() != null && !"".equals(myDataBean.getScore())) {
            // Long.parseLong throws on a non-numeric score, which ends the method before the
            // button is set up.
            tv_diamond_money.setText(OtherUtils.format3Num(Long.parseLong(myDataBean.getScore())));
        }
        // The second mapping widens the reward range to ranks 1 to 5. For example, rank "4" got -1
        // above and is shown as the text "4", but here it becomes 3 and takes the reward branch.
        // Values outside 1 to 5 keep the -1 from the first switch.
        switch (rankNumber) {
            case "1":
                diamondRank = 0;
                break;
            case "2":
                diamondRank = 1;
                break;
            case "3":
                diamondRank = 2;
                break;
            case "4":
                diamondRank = 3;
                break;
            case "5":
                diamondRank = 4;
                break;
        }

        //按钮显示有奖励还是无奖励
        switch (diamondRank) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                // The prize amount is formatted only when present; otherwise the view keeps its
                // earlier text.
                if (myDataBean.getPrize_money() != null && !"".equals(myDataBean.getPrize_money())) {
                    tv_encourage_coins_num.setText(OtherUtils.format3Num(Long.parseLong(myDataBean.getPrize_money())));
                }
                // Reward layout: the prize row and the enabled claim button are shown, and the
                // no-reward label is hidden.
                ll_diamond_rank_hasCoins.setVisibility(View.VISIBLE);
                tv_get_coins.setVisibility(View.VISIBLE);
                tv_no_coins.setVisibility(View.GONE);
                tv_get_coins.setEnabled(true);
                tv_get_coins.setText(myDataBean.getButton_text());
                tv_get_coins.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDiamondGift();
                    }
                });
                break;
            default:
                // The no-reward layout still wires its label to getDiamondGift, so tapping it also
                // sends a claim request.
                ll_diamond_rank_hasCoins.setVisibility(View.GONE);
                tv_get_coins.setVisibility(View.GONE);
                tv_no_coins.setVisibility(View.VISIBLE);
                tv_no_coins.setText(myDataBean.getButton_text());
                tv_no_coins.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDiamondGift();
                    }
                });
                break;
        }

        // A button_click of "0" disables the claim button after either branch and keeps the
        // server's button_text as its label; in the no-reward branch that button is already
        // hidden.
        if ("0".equals(myDataBean.getButton_click())){
            tv_get_coins.setEnabled(false);
            tv_get_coins.setText(myDataBean.getButton_text());
        }
    }
    private void initAdapter() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setAutoMeasureEnabled(true);
        rv_diamond_rank_list.setLayoutManager(manager);
        rv_diamond_rank_list.setHasFixedSize(true);
        diamondRankAdapter = new DiamondRankAdapter(this);
        rv_diamond_rank_list.setAdapter(diamondRankAdapter);
    }

    private void initTitle() {
        TextView viewById = (TextView) findViewById(R.id.title);
        viewById.setText("钻石排行榜");

        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);

        // These bindings happen in onCreate, before any ranking reply, and setMyDiamondData writes
        // to them without null checks.
        iv_diamond_rank = findViewById(R.id.iv_diamond_rank);
        iv_diamond_rank_avator = findViewById(R.id.iv_diamond_rank_avator);
        tv_diamond_rank = findViewById(R.id.tv_diamond_rank);
        tv_diamond_rank_nickname = findViewById(R.id.tv_diamond_rank_nickname);
        tv_encourage_coins_num = findViewById(R.id.tv_encourage_coins_num);
        tv_diamond_money = findViewById(R.id.tv_diamond_money);
        tv_get_coins = findViewById(R.id.tv_get_coins);
        tv_no_coins = findViewById(R.id.tv_no_coins);
        tv_diamond_rank_bottom = findViewById(R.id.tv_diamond_rank_bottom);
        tv_diamond_my_rank = findViewById(R.id.tv_diamond_my_rank);
        ll_diamond_rank_hasCoins = findViewById(R.id.ll_diamond_rank_hasCoins);
        ll_diamond_rank_me = findViewById(R.id.ll_diamond_rank_me);

        //監聽頭像點擊
        iv_diamond_rank_avator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An avatar tap opens the homepage of the signed-in user, taking the stored user
                // id rather than anything from the ranking reply.
                Intent intent = new Intent(DiamondRankActivity.this, HomepageActivity.class);
                intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                DiamondRankActivity.this.startActivity(intent);
            }
        });

        // 性别为1时隱藏我的排名
        if (UserHelper.getInstance().getUser()!= null && UserHelper.getInstance().getUser().getGender() == 1){
            // Hides the own-rank section when the local user's gender is 1; setMyDiamondData
            // separately checks for the server gender "2".
            ll_diamond_rank_me.setVisibility(View.GONE);
            tv_diamond_my_rank.setVisibility(View.GONE);
        }
    }

    /**
     * 领取钻石排行榜奖励
     */
    private void getDiamondGift() {
        // Sends the claim request; the reply decides between showing the prize dialog and
        // reloading the ranking.
        String url = ApiUtils.getApiRankGetDiamondPrize();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // When showErrorCode reports an error, the ranking is reloaded, which
                    // refreshes the card and its button.
                    if (!MySingleton.showErrorCode(DiamondRankActivity.this, response)) {
                        User_Vip_Gift user_vip_gift = JSON.parseObject(response.toString(), User_Vip_Gift.class);
                        // Any status other than "ok", compared ignoring case, leaves the screen as
                        // it is.
                        if ("ok".equalsIgnoreCase(user_vip_gift.getStatus())){
                            showPopupWindow(user_vip_gift.getPrize());
                        }

                    }else{
                        initData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only shows a toast; the card is not reloaded.
                ToastUtils.getInstance().showToast(DiamondRankActivity.this, getString(R.string.task_accept_award_faild), Toast.LENGTH_SHORT).show();
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * 弹出礼物的提示框
     */
    private Dialog popupWindow;
    /**
     * Four fixed slots, one per prize row. Their views are looked up once, when the dialog is
     * first built, and reused afterwards.
     */
    private LinearLayout linear1;
    private LinearLayout linear2;
    private LinearLayout linear3;
    private LinearLayout linear4;
    private ImageView imageView_gift1;
    private ImageView imageView_gift2;
    private ImageView imageView_gift3;
    private ImageView imageView_gift4;
    private TextView textView_num1;
    private TextView textView_num2;
    private TextView textView_num3;
    private TextView textView_num4;
    private TextView textView_gift1;
    private TextView textView_gift2;
    private TextView textView_gift3;
    private TextView textView_gift4;
    private void showPopupWindow(List<PrizeBean> prizeBeans) {
        // The dialog and its views are created on the first call only; later calls reuse them and
        // update only the slots.
        if(popupWindow == null ){
            View popRoot = LayoutInflater.from(this).inflate(R.layout.popupwindow_get_wealth_gift, null); //加载布局
            linear1 = (LinearLayout) popRoot.findViewById(R.id.linear1);
            linear2 = (LinearLayout) popRoot.findViewById(R.id.linear2);
            linear3 = (LinearLayout) popRoot.findViewById(R.id.linear3);
            linear4 = (LinearLayout) popRoot.findViewById(R.id.linear4);
            imageView_gift1 = (ImageView) popRoot.findViewById(R.id.imageView_gift1);
            imageView_gift2 = (ImageView) popRoot.findViewById(R.id.imageView_gift2);
            imageView_gift3 = (ImageView) popRoot.findViewById(R.id.imageView_gift3);
            imageView_gift4 = (ImageView) popRoot.findViewById(R.id.imageView_gift4);
            textView_gift1 = (TextView) popRoot.findViewById(R.id.textView_gift1);
            textView_gift2 = (TextView) popRoot.findViewById(R.id.textView_gift2);
            textView_gift3 = (TextView) popRoot.findViewById(R.id.textView_gift3);
            textView_gift4 = (TextView) popRoot.findViewById(R.id.textView_gift4);
            textView_num1 = (TextView) popRoot.findViewById(R.id.textView_num1);
            textView_num2 = (TextView) popRoot.findViewById(R.id.textView_num2);
            textView_num3 = (TextView) popRoot.findViewById(R.id.textView_num3);
            textView_num4 = (TextView) popRoot.findViewById(R.id.textView_num4);
            textView_num1 = (TextView) popRoot.findViewById(R.id.textView_num1);
            textView_num2 = (TextView) popRoot.findViewById(R.id.textView_num2);
            textView_num3 = (TextView) popRoot.findViewById(R.id.textView_num3);
            textView_num4 = (TextView) popRoot.findViewById(R.id.textView_num4);
            popRoot.findViewById(R.id.button_get).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toast and the reload happen only on this button; the claim itself was
                    // already made by getDiamondGift.
                    Toast.makeText(DiamondRankActivity.this, "领取成功", Toast.LENGTH_SHORT).show();
                    popupWindow.dismiss();
                    // Reloading after the dialog closes refreshes the card and its button.
                    initData();
                }
            });
            popupWindow = new Dialog(this, R.style.Dialog_Fullscreen);//创建Dialog实例
            popupWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popupWindow.setContentView(popRoot); //设置弹出窗口的布局界面
            popupWindow.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            popupWindow.getWindow().setBackgroundDrawable(this.getResources().getDrawable(R.color.black30));
        }
        // All four rows are hidden first, so a shorter list does not leave rows from an earlier
        // dialog visible.
        linear1.setVisibility(View.GONE);
        linear2.setVisibility(View.GONE);
        linear3.setVisibility(View.GONE);
        linear4.setVisibility(View.GONE);
        // Slots fill in list order, up to four. For example, with 2 prizes rows 1 and 2 show each
        // name with "X" plus its number, and a fifth or later prize is not shown.
        if (prizeBeans.size() >= 1) {
            linear1.setVisibility(View.VISIBLE);
            OtherUtils.displayImage(this,prizeBeans.get(0).getPic(),imageView_gift1);
            textView_gift1.setText(prizeBeans.get(0).getName());
            textView_num1.setText("X"+prizeBeans.get(0).getNumber());
        }
        if (prizeBeans.size() >= 2) {
            linear2.setVisibility(View.VISIBLE);
            OtherUtils.displayImage(this,prizeBeans.get(1).getPic(),imageView_gift2);
            textView_gift2.setText(prizeBeans.get(1).getName());
            textView_num2.setText("X"+prizeBeans.get(1).getNumber());
        }
        if (prizeBeans.size() >= 3) {
            linear3.setVisibility(View.VISIBLE);
            OtherUtils.displayImage(this,prizeBeans.get(2).getPic(),imageView_gift3);
            textView_gift3.setText(prizeBeans.get(2).getName());
            textView_num3.setText("X"+prizeBeans.get(2).getNumber());
        }
        if (prizeBeans.size() >= 4) {
            linear4.setVisibility(View.VISIBLE);
            OtherUtils.displayImage(this,prizeBeans.get(3).getPic(),imageView_gift4);
            textView_gift4.setText(prizeBeans.get(3).getName());
            textView_num4.setText("X"+prizeBeans.get(3).getNumber());
        }
        popupWindow.show();
    }
}
