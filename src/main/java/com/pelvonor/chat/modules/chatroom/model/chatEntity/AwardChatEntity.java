/*
 * Turns a JSON award or draw announcement into a chat-list entry backed by a GiftModel. The
 * constructor picks the message type from the egg and box flags and parses the JSON into the
 * model. It also copies the room, sender nickname, wealth level and uid into the inherited fields,
 * and the getters then render a one-line system message from that model. The model is assigned
 * only after every required field has been read, so a null award model means parsing failed, and
 * ChatEntityFactory checks for that before keeping the entity.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

public class AwardChatEntity extends CommonChatEntity {
    /**
     * Stays null unless the constructor gets past the assignment without an exception. While it is
     * null, getContent returns an empty string.
     */
    private GiftModel giftModel;

    public AwardChatEntity(UIType ui_type, String room_id, String messageContent, boolean isWithEgg, boolean isWithBox) {
        this.ui_type = ui_type;
        this.room_id = room_id;
        // Egg takes precedence over box, so if both flags are true the type is EGG_DRAW_LOG. With
        // neither flag set it is ROOM_GIFT_AWARD.
        if (isWithEgg) {
            setType(MsgTypeEnum.EGG_DRAW_LOG.getKey());
        } else if (isWithBox) {
            setType(MsgTypeEnum.BOX_DRAW_LOG.getKey());
        } else {
            setType(MsgTypeEnum.ROOM_GIFT_AWARD.getKey());
        }
        // Any exception in here, including one from a null or malformed messageContent, is only
        // printed. giftModel then stays null, but the entity is still constructed.
        try {
            JSONObject jso = JSONObject.parseObject(messageContent);
            GiftModel gift = new GiftModel();
            // Banner is set first as the default, so it stays in place when draw_effect is absent.
            gift.setType(GiftModel.DRAW_EFFECT_AWARD_BANNER);
            // This is a separate try so a bad draw_effect cannot abort the rest of the parse.
            // Matching trims and ignores case: " Full_Screen " selects the full-screen effect, and
            // any unknown text falls back to the banner.
            try {
                String drawAction = jso.getString("draw_effect");
                if (drawAction != null) {
                    if (drawAction.trim().equalsIgnoreCase("long_time_award_banner")) {
                        gift.setType(GiftModel.DRAW_EFFECT_LONG_TIME_AWARD_BANNER);
                    } else if (drawAction.trim().equalsIgnoreCase("full_screen")) {
                        gift.setType(GiftModel.DRAW_EFFECT_FULL_SCREEN);
                    } else {
                        gift.setType(GiftModel.DRAW_EFFECT_AWARD_BANNER);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Unlike draw_effect, a missing all_draw_effect leaves the model's field untouched
                // instead of setting a default.
                String all_draw_effect = jso.getString("all_draw_effect");
                if (all_draw_effect != null) {
                    if (all_draw_effect.trim().equalsIgnoreCase("small_full_screen_no_audio")) {
                        gift.setAll_draw_effect(GiftModel.DRAW_EFFECT_SMALL_FULL_SCREEN_NO_AUDIO);
                    } else if (all_draw_effect.trim().equalsIgnoreCase("small_full_screen")) {
                        gift.setAll_draw_effect(GiftModel.DRAW_EFFECT_SMALL_FULL_SCREEN);
                    } else if (all_draw_effect.trim().equalsIgnoreCase("full_screen")) {
                        gift.setAll_draw_effect(GiftModel.DRAW_EFFECT_FULL_SCREEN);
                    } else if (all_draw_effect.trim().equalsIgnoreCase("long_time_award_banner")) {
                        gift.setAll_draw_effect(GiftModel.DRAW_EFFECT_LONG_TIME_AWARD_BANNER);
                    } else {
                        gift.setAll_draw_effect(GiftModel.DRAW_EFFECT_AWARD_BANNER);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            gift.setFrom_roomid(room_id);
            gift.setTo_uid(jso.getLong("to_uid"));
            gift.setFrom_uid(jso.getLong("uid"));
            gift.setGift_img(jso.getString("gift_filename"));
            gift.setGift_name(jso.getString("gift_name"));
            gift.setFrom_avatar(jso.getString("user_avatar"));
            gift.setFrom_nickname(jso.getString("user_nickname"));
            gift.setUser_wealth_level(jso.getInteger("user_wealth_level"));
            gift.setTo_nickname(jso.getString("to_user_nickname"));
            Vip_data vip_data = JSONObject.parseObject(jso.getString("user_vip_data"), Vip_data.class);
            gift.setUser_vip_data(vip_data);
            gift.setLike_Count(jso.getString("like_count"));
            gift.setShow_text(jso.getString("show_text"));
            gift.setBall_percent(jso.getString("ball_percent"));
            gift.setMsg_text(jso.getString("msg_text"));
            gift.setmType(jso.getString("type"));
            Long roomid = jso.getLong("roomid");
            gift.setRoomid(roomid);
            setIn_room(String.valueOf(roomid));
            // The nickname stored here lives in the base class, but this class's own getSenderName
            // override ignores it.
            setSenderName(gift.getFrom_nickname());
            setWealth_level(gift.getUser_wealth_level());
            setUid(gift.getFrom_uid());
            gift.setEgg(isWithEgg);
            gift.setBox(isWithBox);
            // Optional fields are set only when present, so the model otherwise keeps whatever
            // values it already holds.
            if (jso.get("win_coin") != null) {
                gift.setWin_coin(jso.getLong("win_coin"));
            }
            if (jso.getString("gift_number") != null) {
                gift.setGift_number(jso.getString("gift_number"));
            }
            // Assigned only after every field above has been read. A failure while reading
            // updated_at below is caught but leaves the model in place.
            giftModel = gift;
            if (jso.get("updated_at") != null) {
                setUpdated_at(jso.getLong("updated_at"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getUid() {
        return super.getUid();
    }

    @Override
    public String getSenderName() {
        // Returns the fixed "system message" label, so award lines show as system notices rather
        // than under the sender's nickname.
        return "系统消息";
    }

    @Override
    public String getContent() {
        // A non-empty msg_text from the payload is used as is. Otherwise the text reads "<sender>
        // gave <receiver> the <gift>, won <coins> coins!", with win_coin passed through
        // OtherUtils.format3Num.
        if (getAwardModel() != null) {
            if (TextUtils.isEmpty(getAwardModel().getMsg_text())) {
                return String.format("%s送%s的%s,喜获%s金币!",
                        getAwardModel().getFrom_nickname(),
                        getAwardModel().getTo_nickname(),
                        getAwardModel().getGift_name(),
                        OtherUtils.format3Num(getAwardModel().getWin_coin())
                );
            } else {
                return getAwardModel().getMsg_text();
            }
        }
        return "";
    }

    public GiftModel getAwardModel() {
        return giftModel;
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        // Plain text with no styling spans: the fixed label, then ": ", then the content.
        String name = getSenderName() + ": " + getContent();
        SpannableString spanString = new SpannableString(name);
        return new SpannableStringBuilder(spanString);
    }

    @Override
    public int getTextColor() {
        // This is a color resource id that callers must resolve, not an ARGB value.
        return R.color.mainColor;
    }
}
