package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.common.im.IInterface.IMessage;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;

import java.util.Random;

import org.json.JSONObject;

/**
 * Base of every chat bubble: it holds the raw LKMessage, picks the left (peer) or right (own) side
 * of a ChatAdapter row and shows the send and pay state.
 */
public abstract class Message implements IMessage {

    protected LKMessage message;

    @Override
    public LKMessage getMessage() {
        return message;
    }

    /**
     * True when the current user sent the message.
     */
    public boolean isSelf() {
        return message.getFrom_uid() == PreferenceManager.getInstance().getUserId();
    }

    /**
     * The sender's uid as text.
     */
    public String getSender() {
        return String.valueOf(message.getFrom_uid());
    }

    public abstract void showMessage(ChatAdapter.ViewHolder viewHolder, Context context);

    /**
     * Sends a failed message again; the types that can be resent override this.
     */
    public void repeat(Context context) {
    }

    @Override
    public void save() {
        ChatRepository.getInstance().insertMessages(message);
    }

    /**
     * Empties both bubbles of a recycled row and hides its system line.
     */
    protected void clearView(ChatAdapter.ViewHolder viewHolder) {
        viewHolder.leftMessage.removeAllViews();
        viewHolder.rightMessage.removeAllViews();
        viewHolder.leftMessage.setOnClickListener(null);
        viewHolder.rightMessage.setOnClickListener(null);
        viewHolder.leftMessage.setOnLongClickListener(null);
        viewHolder.rightMessage.setOnLongClickListener(null);
        viewHolder.systemMessage.setVisibility(View.GONE);
    }

    /**
     * Shows the side of the row that belongs to the sender, with its avatar, and returns its
     * bubble.
     */
    protected RelativeLayout getBubbleView(final ChatAdapter.ViewHolder viewHolder) {
        if (isSelf()) {
            viewHolder.leftPanel.setVisibility(View.GONE);
            viewHolder.rightPanel.setVisibility(View.VISIBLE);
            viewHolder.rightAvatar.setImageURI(OtherUtils.getFileUrl(PreferenceManager.getInstance().getUserAvatar()));
            return viewHolder.rightMessage;
        } else {
            viewHolder.leftPanel.setVisibility(View.VISIBLE);
            viewHolder.rightPanel.setVisibility(View.GONE);
            if (message.getMsg_uid() == 0) {
                viewHolder.leftAvatar.setImageResource(R.drawable.system_message);
                viewHolder.leftAvatar.setOnClickListener(null);
            } else {
                viewHolder.leftAvatar.setImageURI(OtherUtils.getFileUrl(message.getAvatar()));
                viewHolder.leftAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), HomepageActivity.class);
                        intent.putExtra("uid", (int) message.getFrom_uid());
                        v.getContext().startActivity(intent);
                    }
                });
            }
            return viewHolder.leftMessage;
        }
    }

    /**
     * Spinner while sending, error mark after a failure, nothing once sent.
     */
    protected void showStatus(ChatAdapter.ViewHolder viewHolder) {
        LKMessageStatus state = message.getState();
        viewHolder.sending.setVisibility(state == LKMessageStatus.Sending ? View.VISIBLE : View.GONE);
        viewHolder.error.setVisibility(state == LKMessageStatus.SendFail ? View.VISIBLE : View.GONE);
    }

    /**
     * Under the bubble: the coins the sender paid, or the points the receiver earned.
     */
    protected void showPayStatus(ChatAdapter.ViewHolder viewHolder) {
        Coin_log coin_log = message.getCoin_log();
        viewHolder.leftPay.setVisibility(View.GONE);
        viewHolder.rightPay.setVisibility(View.GONE);
        if (coin_log == null) {
            return;
        }
        if (isSelf()) {
            if (coin_log.getCoins() != 0) {
                viewHolder.rightPay.setVisibility(View.VISIBLE);
                viewHolder.rightPay.setText("-" + Math.abs(coin_log.getCoins()) + "金币");
            }
        } else {
            if (coin_log.getMoney() != 0) {
                viewHolder.leftPay.setVisibility(View.VISIBLE);
                viewHolder.leftPay.setText("+" + coin_log.getMoney() + "积分");
            } else if (coin_log.getCoins() != 0) {
                viewHolder.leftPay.setVisibility(View.VISIBLE);
                viewHolder.leftPay.setText("-" + Math.abs(coin_log.getCoins()) + "金币");
            }
        }
    }

    /**
     * A local id for a message the server never numbered: time plus random digits.
     */
    protected String genRanmdomStr() {
        return "local_" + System.currentTimeMillis() + "_" + (100000 + new Random().nextInt(900000));
    }

    /**
     * Writes the message's coin log to its stored row.
     */
    protected void updateMoneyByDb() {
        Coin_log coin_log = message.getCoin_log();
        if (coin_log != null) {
            ChatRepository.getInstance().updateMessageById(message.getChat_text_id(), coin_log.getMoney(), coin_log.getCoins());
        }
    }

    /**
     * Tells the app the user's new coin balance after a payment.
     */
    protected void updateMoney(Coin_log coin_log) {
        if (coin_log != null && coin_log.getHas_coins() > 0) {
            UserHelper.getInstance().sendRefreshCoinsMsgReceive(PreferenceManager.getInstance().getUserId(), coin_log.getHas_coins());
        }
    }

    /**
     * Fills the fields every pushed or stored message shares: ids, time, sides (msg_uid is the
     * peer), sender name and avatar, and the current user's entry of data.coin_log.
     */
    protected static LKMessage parseMessage(JSONObject json, int type) {
        LKMessage lkMessage = new LKMessage();
        lkMessage.setState(LKMessageStatus.SendSucc);
        lkMessage.setMsg_type(type);
        lkMessage.setTimestamp(json.optLong("created_at_ms", System.currentTimeMillis()));
        String msgId = json.optString("msg_id", json.optString("chat_text_id"));
        lkMessage.setServer_msg_id(msgId);
        lkMessage.setChat_text_id(json.optString("chat_text_id", msgId));
        long from = json.optLong("uid");
        long to = json.optLong("to_uid");
        lkMessage.setFrom_uid(from);
        lkMessage.setTo_uid(to);
        lkMessage.setMsg_uid(from == PreferenceManager.getInstance().getUserId() ? to : from);
        lkMessage.setNickname(json.optString("nickname", null));
        lkMessage.setAvatar(json.optString("avatar", null));
        lkMessage.setCoin_log(parseCoinLog(json.optJSONObject("data")));
        return lkMessage;
    }

    /**
     * The current user's entry of data.coin_log, or null when there is none.
     */
    protected static Coin_log parseCoinLog(JSONObject data) {
        if (data == null || data.optJSONObject("coin_log") == null) {
            return null;
        }
        JSONObject own = data.optJSONObject("coin_log").optJSONObject(String.valueOf(PreferenceManager.getInstance().getUserId()));
        if (own == null) {
            return null;
        }
        Coin_log coin_log = new Coin_log();
        coin_log.setCoins(own.optLong("coins"));
        coin_log.setMoney(own.optLong("money"));
        coin_log.setHas_coins(own.optLong("has_coins"));
        return coin_log;
    }

    /**
     * Applies a send reply ({"msg": {msg_id, chat_text_id, created_at_ms, data}}) and saves the
     * message; returns the reply's msg.data (may be null).
     */
    protected JSONObject setSendSuccess(JSONObject result) {
        JSONObject msg = result.optJSONObject("msg");
        message.setState(LKMessageStatus.SendSucc);
        if (msg == null) {
            message.setTimestamp(System.currentTimeMillis());
            String id = genRanmdomStr();
            message.setServer_msg_id(id);
            message.setChat_text_id(id);
            save();
            return null;
        }
        message.setTimestamp(msg.optLong("created_at_ms", System.currentTimeMillis()));
        String msgId = msg.optString("msg_id", msg.optString("chat_text_id"));
        message.setServer_msg_id(msgId);
        message.setChat_text_id(msg.optString("chat_text_id", msgId));
        JSONObject data = msg.optJSONObject("data");
        Coin_log coin_log = parseCoinLog(data);
        if (coin_log != null) {
            message.setCoin_log(coin_log);
            updateMoney(coin_log);
        }
        return data;
    }

    /**
     * Marks the message failed under a local id and saves it, so it can be shown and resent.
     */
    protected void setSendFail() {
        String id = genRanmdomStr();
        message.setState(LKMessageStatus.SendFail);
        message.setTimestamp(System.currentTimeMillis());
        message.setServer_msg_id(id);
        message.setChat_text_id(id);
        save();
    }

    /**
     * A new outgoing message of the given type to the peer.
     */
    protected static LKMessage newOutgoing(int type, String nickname, String avatar, long to_uid) {
        LKMessage lkMessage = new LKMessage();
        lkMessage.setMsg_type(type);
        lkMessage.setMsg_uid(to_uid);
        lkMessage.setTo_uid(to_uid);
        lkMessage.setFrom_uid(PreferenceManager.getInstance().getUserId());
        lkMessage.setNickname(nickname);
        lkMessage.setAvatar(avatar);
        lkMessage.setTimestamp(System.currentTimeMillis());
        lkMessage.setState(LKMessageStatus.Sending);
        return lkMessage;
    }
}
