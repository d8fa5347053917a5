/*
 * Lets the user exchange points for coins by picking one of the server's exchange options. Each
 * onResume runs initData, which fetches the avatar, nickname, coin balance and exchange data,
 * parses the same response both as User and as Money_exchange, and rebuilds mList for the grid.
 * MyAdaptor highlights the selected cell and keeps the money field equal to that option's points
 * amount, both when the cell is drawn and when it is tapped. The confirm button sends money to the
 * exchange API. On success the balance and the whole screen reload; missing verification or bank
 * details lead to AuthNameActivity.
 */
package com.pelvonor.chat.modules.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Money_exchange;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 兑换金币界面
 *
 */
public class ExchargeCoinsActivity extends BaseActivity implements View.OnClickListener {
    private MyAdaptor myAdaptor;
    private SimpleDraweeView sdv_avatar;
    private TextView tv_nickname;
    /**
     * The points amount of the selected option, sent as the money parameter. It stays 0 until a
     * selected cell is drawn or tapped.
     */
    private long money = 0;
    /**
     * The last parsed exchange data. The adapter reads option amounts from its list by grid
     * position, so that list and mList must stay in the same order.
     */
    private Money_exchange money_exchange;
    /**
     * Display labels built from money_exchange's list, one per option and in the same order.
     */
    private ArrayList<PayDataList> mList = new ArrayList<>(); // 金币支付金额列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_excharge_coins_activity);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initView() {
        ((TextView) findViewById(skin.support.R.id.title)).setText("积分兑换金币");
        ((ImageView)findViewById(R.id.top_left_back_img)).setImageResource(R.drawable.icon_back_red);
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        findViewById(R.id.bottom_line).setVisibility(View.GONE);
        findViewById(R.id.btn_sure_charge).setOnClickListener(this);

        sdv_avatar = (SimpleDraweeView) findViewById(R.id.sdv_avatar);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);

        myAdaptor = new MyAdaptor(this);
        GridView gridView = ((GridView) findViewById(R.id.gridView_me_excharge_core));
        gridView.setAdapter(myAdaptor);
    }

    private void initData() {
        // Unlike a one-time loader, this popup shows on every resume; both the success and the
        // error handler hide it.
        PopLoading.getInstance().setText("加载中").show(this);
        String api = ApiUtils.getApiUserInfo("avatar|nickname|money|money_exchange_data");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(ExchargeCoinsActivity.this);
                    // The User supplies the avatar, nickname and coin balance. The same JSON is
                    // parsed again below into Money_exchange for the ratio and the option list.
                    User user = JSON.parseObject(response.toString(), User.class);
                    sdv_avatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));

                    tv_nickname.setText(user.getNickname());
                    ((TextView) findViewById(R.id.tv_coins)).setText(OtherUtils.defaultformatMoney(String.valueOf(user.getMoney())));
                    money_exchange = JSON.parseObject(response.toString(), Money_exchange.class);
                    ((TextView) findViewById(R.id.tv_ratio)).setText(money_exchange.getMoney_exchange_data().getRatio());
                    // Cleared before refilling, so a reload does not append the options a second
                    // time.
                    mList.clear();
                    for (Money_exchange.MoneyExchangeDataBean.ListBean listBean : money_exchange.getMoney_exchange_data().getList()) {
                        // Both amounts are parsed as longs and formatted by format3Num, with 金币 or
                        // 积分 appended. A value that is not a number makes parseLong throw into the
                        // catch below, before the adapter is notified.
                        mList.add(new PayDataList(OtherUtils.format3Num(Long.parseLong(listBean.getCoin())) + "金币", OtherUtils.format3Num(Long.parseLong(listBean.getMoney())) + "积分"));
                    }
                    // Redraws the grid; on a fresh load, drawing the selected cell is what sets
                    // money.
                    myAdaptor.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(ExchargeCoinsActivity.this);
                MySingleton.showVolleyError(null, error);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.btn_sure_charge:
                exChargeCoins();
                break;
        }
    }

    private void exChargeCoins() {
        // The selected option's points amount is appended to the exchange API as the money query
        // parameter.
        String api = ApiUtils.getApiPayExchange("&money=" + money);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Success requires status to be exactly "ok". A missing msg field makes
                    // getString throw into the catch.
                    if (response.has("status") && response.getString("status").equals("ok")) {
                        String ok_msg = response.getString("msg");
                        // The success response is also read as a User, so the coin label updates
                        // at once before initData reloads everything.
                        User user = JSON.parseObject(response.toString(), User.class);
                        if (user != null) {
                            TextView textView = (TextView) findViewById(R.id.tv_coins);
                            if (textView != null)
                                textView.setText(OtherUtils.defaultformatMoney(String.valueOf(user.getMoney())));
                        }
                        if (ok_msg != null && !ok_msg.trim().isEmpty()) {
                            ToastUtils.getInstance().showToast(ExchargeCoinsActivity.this, ok_msg, Toast.LENGTH_LONG).show();
                        }
                        initData();
                        return;
                    }

                    // Missing fields become empty strings, so the switch never sees null. An empty
                    // or unknown code falls to the default toast.
                    String err_code = response.has("err_code") ? response.getString("err_code") : "";
                    String err_msg = response.has("err_msg") ? response.getString("err_msg") : "";
                    switch (err_code) {
                        case "no_auth":
                            // Both no_auth and no_bank_id show the server message in a confirm
                            // popup whose yes button opens AuthNameActivity.
                            PopConfirmView.getInstance().setText(err_msg).setTitle(getResources().getString(R.string.auth)).setYesClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(ExchargeCoinsActivity.this, AuthNameActivity.class));
                                }
                            }).setYesText("去设置").show(ExchargeCoinsActivity.this);
                            break;
                        case "no_bank_id":
                            PopConfirmView.getInstance().setText(err_msg).setTitle(getResources().getString(R.string.auth)).setYesClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(ExchargeCoinsActivity.this, AuthNameActivity.class));
                                }
                            }).setYesText("去设置").show(ExchargeCoinsActivity.this);
                            break;
                        default:
                            if (err_msg != null)
                                ToastUtils.getInstance().showToast(ExchargeCoinsActivity.this, err_msg, Toast.LENGTH_LONG).show();
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(null, error);
            }
        });
        // No retries, so a timed-out exchange is not sent twice; the info load above allows 3.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    class MyAdaptor extends BaseAdapter {
        /**
         * Index of the highlighted cell. It starts at 1, so the second option is preselected; with
         * fewer than two options no cell is highlighted and money is left as it was.
         */
        private int selected = 1;
        private Context context;

        MyAdaptor(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public PayDataList getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // A cell is inflated only when no view is recycled; otherwise its holder comes
                // back from the tag.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_excharge_corn_grideview, null);
                holder = new ViewHolder();
                holder.textView_rmb = (TextView) convertView
                        .findViewById(R.id.tv_rmb);
                holder.textView_coin = (TextView) convertView
                        .findViewById(R.id.tv_coin);
                holder.linear_root = (LinearLayout) convertView
                        .findViewById(R.id.ll_root);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                holder.textView_rmb.setText(getItem(position).getCoreMoney());
                holder.textView_coin.setText(getItem(position).getJifen());
                // Both branches set the background and colours, so a reused cell never keeps
                // another position's highlight. The selected branch also copies that option's
                // points amount into money.
                if (position == selected) {
                    holder.linear_root.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.me_excharge_corn_item_bg_pressed));
                    holder.textView_rmb.setTextColor(context.getResources().getColor(R.color.white));
                    holder.textView_coin.setTextColor(context.getResources().getColor(R.color.white));
                    money = Long.parseLong(money_exchange.getMoney_exchange_data().getList().get(position).getMoney());
                } else {
                    holder.linear_root.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.me_excharge_corn_item_bg_normal));
                    holder.textView_rmb.setTextColor(context.getResources().getColor(R.color.black90));
                    holder.textView_coin.setTextColor(context.getResources().getColor(R.color.black50));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The listener is replaced on every draw, so it captures this cell's current position.
            holder.linear_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves the selection, sets money, and then redraws every cell, which clears
                    // the old highlight. For example, tapping position 0 moves the highlight from
                    // 1 to 0 and sets money to the first option's amount.
                    selected = position;
                    if (money_exchange != null) {
                        money = Long.parseLong(money_exchange.getMoney_exchange_data().getList().get(position).getMoney());
                    }
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }


        /**
         * Caches the three child views of a cell, so a reused view skips findViewById.
         */
        class ViewHolder {
            TextView textView_rmb;
            TextView textView_coin;
            LinearLayout linear_root;
        }

    }

    /**
     * Display pair for one grid cell: the coin label shown in tv_rmb and the points label shown in
     * tv_coin.
     */
    class PayDataList {
        public String coreMoney;
        public String jifen;

        public PayDataList(String coreMoney, String jifen) {
            this.coreMoney = coreMoney;
            this.jifen = jifen;
        }

        public String getCoreMoney() {
            return coreMoney;
        }

        public String getJifen() {
            return jifen;
        }
    }

}
