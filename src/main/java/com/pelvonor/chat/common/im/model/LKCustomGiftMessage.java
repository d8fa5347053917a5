/*
 * Wraps a gift message through three paths: adopting a stored LKMessage, building an outgoing one
 * for to_uid, or parsing an incoming packet. Incoming gifts and confirmed outgoing gifts both fill
 * gift_log through parseGift. The first reads the packet's data; the second reads the server
 * reply's msg.data before setSendSuccess. showMessage inflates the gift layout and labels it by
 * side.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.common.im.IInterface.LKMessageType;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;

import org.json.JSONObject;

/**
 * A gift given in private chat, msg_type 2: gift name, picture and number.
 */
public class LKCustomGiftMessage extends Message {

    public LKCustomGiftMessage(LKMessage message) {
        this.message = message;
    }

    /**
     * 发送构造
     */
    public LKCustomGiftMessage(String nickname, String avatar, int to_uid) {
        message = newOutgoing(LKMessageType.gift, nickname, avatar, to_uid);
    }

    /**
     * 接收构造: data holds name, filename and number of the gift.
     */
    public LKCustomGiftMessage(JSONObject json) {
        message = parseMessage(json, LKMessageType.gift);
        message.setGift_log(parseGift(json.optJSONObject("data")));
        save();
    }

    /**
     * Builds a GiftItem that is never null. With no data every field stays at its default, while a
     * data object without number counts as 1 gift.
     */
    private static GiftList.GiftItem parseGift(JSONObject data) {
        GiftList.GiftItem giftItem = new GiftList.GiftItem();
        if (data != null) {
            giftItem.setName(data.optString("name"));
            giftItem.setFilename(data.optString("filename"));
            giftItem.setNumber(data.optInt("number", 1));
        }
        return giftItem;
    }

    public void setLKCustomGiftMessageSuccess(JSONObject result) {
        if (message == null) {
            return;
        }
        // Reads msg.data from the send reply. A reply without msg or data gives null, so parseGift
        // yields an empty item that replaces any earlier gift_log.
        JSONObject data = result.optJSONObject("msg") != null ? result.optJSONObject("msg").optJSONObject("data") : null;
        message.setGift_log(parseGift(data));
        setSendSuccess(result);
    }

    @Override
    public String getSummary() {
        return "[礼物]";
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        android.view.View contentView = LayoutInflater.from(context).inflate(R.layout.nim_message_item_gift, getBubbleView(viewHolder), true);
        ImageView image = (ImageView) contentView.findViewById(R.id.message_item_gift_image);
        TextView name = (TextView) contentView.findViewById(R.id.message_item_gift_name);
        GiftList.GiftItem gift = message.getGift_log();
        if (gift != null) {
            // Example: your own gift named Rose with number 3 reads "送出 Rose x3"; a received one
            // starts with "收到 " instead.
            name.setText((isSelf() ? "送出 " : "收到 ") + gift.getName() + " x" + gift.getNumber());
            if (gift.getFilename() != null && !gift.getFilename().isEmpty()) {
                OtherUtils.displayImage(context, OtherUtils.getFileUrl(gift.getFilename()), image);
            }
        }
        name.setTextColor(isSelf() ? Color.WHITE : Color.BLACK);
        showStatus(viewHolder);
        showPayStatus(viewHolder);
    }
}
