/*
 * Shows a bottom popup for choosing and sending a gift to another user, with a coin balance, a
 * gift count row, an intro line and an anonymous checkbox. show() builds the popup only when none
 * exists, loads the gift pages through AvchatGiftView, starts a Volley request for the balance and
 * displays the window. dismiss() drops the window, so the next show() rebuilds it. The send button
 * posts the gift through LkMessageUtil, takes the new balance from the reply and raises message
 * events. Outside ChatActivity it also shows a success popup that a Handler message closes after
 * three seconds.
 */
package com.pelvonor.chat.modules.avchat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKCustomGiftMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.im.other.LKMessageSave;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.session.gift.AvchatGiftNumberAdapter;
import com.pelvonor.chat.modules.session.gift.AvchatGiftView;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftPopwindow implements View.OnClickListener {
    private static final String TAG = "GiftPopwindow";
    private Activity context;
    private TextView tv_gift_pop_coins;   //金币数量
    private LinearLayout ll_gift_pop_recharge;  //充值
    private TextView tv_gift_pop_present; //赠送
    private ViewPager vp_gift_pop;//礼物viewpager
    private LinearLayout pageNumberLayout;
    private AvchatGiftView avchatGiftView;

    private User user;
    private PopupWindow popupWindow;
    private PopupWindow msgPop;
    private View view;

    //弹出成功消息
    private TextView tv_title;
    private ImageView gift_info_image;
    private TextView gift_info_name;
    private TextView gift_info_coins;

    /**
     * Balance last passed to setData. It only changes once the coin TextView exists, that is after
     * the first show().
     */
    private long has_coins;
    /**
     * Built with the no-argument constructor, so it runs on the thread that creates this object.
     * It only handles DISMISS_LOCAL_MSG, which showLocalMsg posts to close the success popup.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DISMISS_LOCAL_MSG)
                dismissLocalMsg();
        }
    };
    private static final int DISMISS_LOCAL_MSG = 101;
    private TextView mNumberText;
    private View mGiftNumLayout;
    private RecyclerView mGiftRecycler;
    /**
     * Starts empty and is cleared and handed to the count adapter each time the popup is built.
     */
    private List<Integer> mGiftNumberList;
    private AvchatGiftNumberAdapter mChatGiftNumberAdapter;
    /**
     * This is sent as hidden=1 or 0. It follows the saved preference and the checkbox, and it
     * starts as true.
     */
    private boolean anonymous = true;
    private TextView mTextViewIntro;

    /**
     * Nothing is inflated here. view is the anchor both popups are shown against, and has_coins is
     * only the starting balance.
     */
    public GiftPopwindow(Activity context, View view, long has_coins) {
        this.context = context;
        this.view = view;
        this.has_coins = has_coins;
        mGiftNumberList = new ArrayList<>();
    }

    /**
     * Every call sets the recipient, re-reads the anonymous preference, re-fetches coins and shows
     * the window. The layout, adapters and gift pages are built only when popupWindow is null,
     * which means on the first call or after dismiss().
     */
    public void show(User to_user) {
        user = to_user;
        if (popupWindow == null) {
            ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.avchat_gift_popwindow_layout, null);
            tv_gift_pop_coins = (TextView) layout.findViewById(R.id.tv_gift_pop_coins);
            ll_gift_pop_recharge = (LinearLayout) layout.findViewById(R.id.linearlayout_recharge);
            vp_gift_pop = (ViewPager) layout.findViewById(R.id.vp_gift_pop);
            tv_gift_pop_present = (TextView) layout.findViewById(R.id.tv_gift_pop_present);
            mTextViewIntro = (TextView) layout.findViewById(R.id.textView_intro);
            mGiftNumLayout = layout.findViewById(R.id.gift_layout_ll);
            pageNumberLayout = (LinearLayout) layout.findViewById(R.id.gift_layout_pugin_ll);
            mNumberText = (TextView) layout.findViewById(R.id.gift_layout_number_text);
            mGiftRecycler = (RecyclerView) layout.findViewById(R.id.gift_layout_recycler);
            mGiftNumberList.clear();
            mChatGiftNumberAdapter = new AvchatGiftNumberAdapter(context, mGiftNumberList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mGiftRecycler.setLayoutManager(layoutManager);
            mGiftRecycler.setAdapter(mChatGiftNumberAdapter);

            // The final true makes the window focusable. Together with the background drawable and
            // outside touch, this lets a tap outside the window close it.
            popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.anim.bottom_in);
            popupWindow.setOutsideTouchable(true);

            ll_gift_pop_recharge.setOnClickListener(this);
            tv_gift_pop_present.setOnClickListener(this);
            layout.findViewById(R.id.ll_gift_pop_root).setOnClickListener(this);
            // Forces a new AvchatGiftView so it binds to this layout's ViewPager and page
            // indicator rather than those of a dismissed popup.
            avchatGiftView = null;
            showAvchatGiftView();
        }
        // The field and the checkbox are both loaded from the saved preference, and the listener
        // writes each toggle back to both, so the three stay equal.
        anonymous = PreferenceManager.getInstance().getAnonymous();
        ((CheckBox) popupWindow.getContentView().findViewById(R.id.cb_anonymous)).setChecked(PreferenceManager.getInstance().getAnonymous());
        ((CheckBox) popupWindow.getContentView().findViewById(R.id.cb_anonymous)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                anonymous = isChecked;
                PreferenceManager.getInstance().setAnonymous(isChecked);
            }
        });
        initData();
    }

    private void showAvchatGiftView() {
        // Clears any intro text left from an earlier gift before the pages are shown again.
        mTextViewIntro.setText("");
        if (avchatGiftView == null)
            avchatGiftView = new AvchatGiftView(context, vp_gift_pop, pageNumberLayout, this);
        avchatGiftView.showGifts();
    }

    /**
     * Before the first show() the coin view is null, so the whole call is ignored, including the
     * update to the has_coins field.
     */
    public void setData(long has_coins) {
        //设置数据
        if (tv_gift_pop_coins != null) {
            this.has_coins = has_coins;
            tv_gift_pop_coins.setText(has_coins + "");
        }
    }

    /**
     * A null list is ignored. An empty list hides both the count text and the count row. It needs
     * show() to have run first, since the adapter is created there.
     */
    public void setGiftViewReset(List<Integer> mGiftNumberList) {
        if (mGiftNumberList != null) {
            mChatGiftNumberAdapter.setData(mGiftNumberList);
            mChatGiftNumberAdapter.notifyDataSetChanged();
            mNumberText.setVisibility(mGiftNumberList.size() == 0 ? View.GONE : View.VISIBLE);
            setGiftNumVisibility(mGiftNumberList.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    private void setGiftNumVisibility(int visibility) {
        if (mGiftNumLayout != null)
            mGiftNumLayout.setVisibility(visibility);
    }

    /**
     * Null, empty or whitespace-only text hides the intro line; for example "  " trims to "" and
     * is hidden.
     */
    public void setGiftIntro(String intro) {
        if (intro == null || intro.trim().isEmpty()) {
            mTextViewIntro.setVisibility(View.GONE);
        } else {
            mTextViewIntro.setVisibility(View.VISIBLE);
            mTextViewIntro.setText(intro);
        }
    }

    private void initData() {
        // The request is asynchronous, so the popup appears at once with the old balance and
        // setData replaces it when the reply arrives.
        refreshData();
        show();
    }

    private void refreshData() {
        String url = ApiUtils.getApiUserInfo("coins");
        // A null body makes this a GET. A reply that showErrorCode does not flag counts as
        // success. Parse errors are only logged and leave the shown balance as it was.
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(context, response)) {

                        // This local user shadows the recipient field, so the recipient chosen in
                        // show() is not replaced.
                        User user = JSON.parseObject(response.toString(), User.class);
                        long has_coins = user.getCoins();
                        setData(has_coins);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        // Each attempt waits up to 5000 ms, with up to 3 retries using Volley's default backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }


    private void show() {
        // Skips showing while the activity is finishing, since adding a window to a closing
        // activity can fail.
        if (context.isFinishing()) {
            return;
        }
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);//显示位置
    }

    /**
     * The reference is cleared even when the window was already hidden, so the next show()
     * re-inflates the whole layout.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
        popupWindow = null;
    }

    //gift_id=xx&to_uid=xx&roomid=xx&number=xx&created_in=xx&created_in_id=xx&hidden=xx
    private void sendGift() {
        // A count of 0 means no count is chosen. The toast stops the send before the gift
        // selection is checked.
        if (mChatGiftNumberAdapter.getGiftNumber() == 0) {
            ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.error_number));
            return;
        }
        final GiftList.GiftItem giftItem = avchatGiftView.getSelectedGift();
        final String gift_id = avchatGiftView.getSelectedGiftId();
        // The gift view reports "-1" when no gift is selected, and that case only shows a toast.
        if (!"-1".equals(gift_id)) {
            final int numbers = mChatGiftNumberAdapter.getGiftNumber();
            // With gift 12, recipient 345, count 2 and anonymous on, the query reads
            // &gift_id=12&to_uid=345&roomid=0&number=2&created_in= followed by the UNKNOWN value,
            // then &created_in_id=0&hidden=1.
            String url = ApiUtils.getApiGiftLogCreate("&gift_id=" + gift_id + "&to_uid=" + user.getUid() + "&roomid=0&number=" + numbers + "&created_in=" + CreateInType.UNKNOWN.getValue() + "&created_in_id=0&hidden=" + (anonymous ? 1 : 0));
            // A recipient uid of 0 shows the network tip and returns after the URL is built, so no
            // request is sent.
            if (user.getUid() == 0) {
                ToastUtils.getInstance().showToast(context, context.getString(R.string.no_network_tips));
                return;
            }
            final LKCustomGiftMessage giftMessage = new LKCustomGiftMessage(user.getNickname(), user.getAvatar(), user.getUid());
            final LKMessage message = giftMessage.getMessage();
            // The message starts in the Sending state and is published only from the success
            // callback below.
            message.setState(LKMessageStatus.Sending);
            LkMessageUtil.sendLKMessage(context, url, new LKCallBack<JSONObject>() {
                @Override
                public void onError(int code, String msg) {
                    // Code 4 shows the network toast, code 6 shows nothing, and any other code
                    // shows the server error toast.
                    if (code == 4) {
                        ToastUtils.getInstance().showToast(context, context.getString(R.string.network_is_not_available));
                    } else if (code == 6) {

                    } else {
                        ToastUtils.getInstance().showToast(context, context.getString(R.string.server_error_tips));
                    }

                }

                @Override
                public void onSuccess(JSONObject object) {
                    try {
                        // org.json getJSONObject throws instead of returning null when a key is
                        // missing. A reply without msg, data, coin_log or an entry keyed by the
                        // current user's id therefore jumps to the catch, and every later step is
                        // skipped, including the message events and the success popup.
                        JSONObject coin_log = object.getJSONObject("msg").getJSONObject("data").getJSONObject("coin_log");
                        if (coin_log != null && coin_log.getJSONObject(String.valueOf(PreferenceManager.getInstance().getUserId())).get("has_coins") != null) {
                            long has_coins = coin_log.getJSONObject(String.valueOf(PreferenceManager.getInstance().getUserId())).getLong("has_coins");

                            setData(has_coins);
                            // The call screen keeps its own coin count, so it gets the new balance
                            // as well.
                            if (context instanceof AVChatActivity) {
                                ((AVChatActivity) context).setCoin(has_coins);
                            }

                        }

                        // In ChatActivity the picker closes after a send. Elsewhere it stays open
                        // and the success popup is shown instead.
                        if (context instanceof ChatActivity) {
                            dismiss();
                        }
                        LKMessageEvent.getInstance().onNewMessage(message);//通知"正在发送"状态的消息
                        giftMessage.setLKCustomGiftMessageSuccess(object);
                        LKMessageEvent.getInstance().onNewMessage(null);
                        // The message is wrapped for the chat list only after
                        // setLKCustomGiftMessageSuccess has been given the reply.
                        LKMessageSave lkMessageSave = new LKMessageSave(message);
                        LKChatMessageEvent.getInstance().onNewMessage(lkMessageSave.getLKChatMessage());//刷新当前聊天界面
                        if (!(context instanceof ChatActivity)) {
                            showLocalMsg(numbers, giftItem);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {
            ToastUtils.getInstance().showToast(context, "请选择礼物");
        }
    }

    /**
     * One success popup is reused for every send. Because it is built non-touchable, touches pass
     * to the screen beneath it.
     */
    private void showLocalMsg(int numbers, GiftList.GiftItem giftItem) {
        if (msgPop == null) {
            ViewGroup giftPopLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.avchat_gift_present_success_pop, null);
            tv_title = (TextView) giftPopLayout.findViewById(R.id.tv_title);
            gift_info_image = (ImageView) giftPopLayout.findViewById(R.id.gift_info_image);
            gift_info_name = (TextView) giftPopLayout.findViewById(R.id.gift_info_name);
            gift_info_coins = (TextView) giftPopLayout.findViewById(R.id.gift_info_coins);
            msgPop = new PopupWindow(giftPopLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            msgPop.setTouchable(false);
            // A dismissal by any path also cancels the pending timer, so a stale timer cannot fire
            // on a later showing.
            msgPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mHandler.removeMessages(DISMISS_LOCAL_MSG);
                }
            });
        }
        tv_title.setText("成功送出");
        OtherUtils.displayImage(context, giftItem.getFilename(), gift_info_image);
        gift_info_name.setText(giftItem.getName());
        // Multiplication is done before the strings are joined, so a price of 20 and a count of 3
        // give "-60金币".
        gift_info_coins.setText("-" + giftItem.getPrice() * numbers + "金币");
        if (!msgPop.isShowing()) {
            msgPop.showAtLocation(view, Gravity.CENTER, 0, 0);
        }
        // This clears the timer from an earlier send, so the 3000 ms count restarts now; sends at
        // 0 s and 2 s close the popup at 5 s.
        if (msgPop.isShowing()) {
            mHandler.removeMessages(DISMISS_LOCAL_MSG);
        }
        mHandler.sendEmptyMessageDelayed(DISMISS_LOCAL_MSG, 3000);
    }

    /**
     * Does nothing when the success popup was never built or is already hidden.
     */
    public void dismissLocalMsg() {
        if (msgPop != null && msgPop.isShowing()) {
            msgPop.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the root layout closes the picker. Recharge opens RechargeActivity tagged with
        // GIFT_CHAT as its source. Present runs sendGift.
        switch (v.getId()) {
            case R.id.ll_gift_pop_root:  //根目录点击空白处
                dismiss();
                break;
            case R.id.linearlayout_recharge:   //充值
                Intent intent = new Intent(context, RechargeActivity.class);
                intent.putExtra("from", CreateInType.GIFT_CHAT.getValue());
                context.startActivity(intent);
                break;
            case R.id.tv_gift_pop_present:    //送出
                sendGift();

                break;
        }
    }
}
