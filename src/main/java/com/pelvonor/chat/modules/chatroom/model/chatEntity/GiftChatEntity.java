/*
 * Turns a gift message's JSON into a chat entity backed by a single GiftModel, with one
 * constructor for single gifts (gift_log plus coin_log) and one for group or all-mic gifts
 * (gift_log, room, user and a group array). Both constructors fill the model in order, and when
 * the sender is the logged-in user they also copy wealth level, live level and coins into the
 * shared UserHelper user. The CommonChatEntity overrides and the display helpers then read only
 * from that model. Together, getContent and getSenderToName build the "送给 names" or "购买" wording,
 * and getGiftContent supplies the gift name and count.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.model.Group;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.quezhao.huakui.R;

public class GiftChatEntity extends CommonChatEntity {

    /**
     * Holds every parsed gift field; all getters below read from it, so it stays null if parsing
     * throws before the model is assigned.
     */
    private GiftModel giftModel;
    /**
     * Stays -1 when the message carries no coin value; the single-gift constructor fills it from
     * coin_log.to_uid_has_coins, the group constructor from user.coins.
     */
    private long to_uid_has_coins = -1;
    private boolean isAllMic;//是否全麦礼物

    /**
     * Single-gift constructor: marks the entity as ROOM_GIFT_MSG, always sets isAllMic false, and
     * reads nearly every field from gift_log, with rank, experience and coin values taken from
     * coin_log.
     */
    public GiftChatEntity(UIType type, String roomId, String data) {
        this.ui_type = type;
        this.isAllMic = false;
        this.room_id = roomId;
        this.setType(MsgTypeEnum.ROOM_GIFT_MSG.getKey());
        try {
            JSONObject json = JSONObject.parseObject(data);
            JSONObject gift_log = json.getJSONObject("gift_log");
            JSONObject coin_log = json.getJSONObject("coin_log");

            // The model is built in a local and assigned to the field only after all gift fields
            // are read, so an exception partway through leaves giftModel null rather than half
            // filled.
            GiftModel giftModel = new GiftModel();
            giftModel.setType(0);
            giftModel.setRoomid(gift_log.getLong("roomid"));
            giftModel.setFrom_roomid(roomId);
            giftModel.setPet_avatar_pic(gift_log.getString("pet_avatar_pic"));
            giftModel.setBall_percent(gift_log.getString("ball_percent"));
            giftModel.setBall_pic(gift_log.getString("ball_pic"));
            giftModel.setCombo(gift_log.getInteger("combo"));
            // combo_number goes into seq and combo_change_number into number; getGiftContent picks
            // seq when combo is 1 and number otherwise.
            giftModel.setSeq(gift_log.getInteger("combo_number"));
            giftModel.setNumber(gift_log.getInteger("combo_change_number"));
            giftModel.setGift_id(gift_log.getInteger("gift_id"));
            giftModel.setGift_name(gift_log.getString("name"));
            giftModel.setGift_img(gift_log.getString("filename"));
            giftModel.setExtra_msg(gift_log.getString("extra_msg"));
            giftModel.setTo_uid(gift_log.getLong("to_uid"));
            giftModel.setId(gift_log.getLong("id"));
            giftModel.setFrom_uid(gift_log.getLong("created_by"));
            giftModel.setFrom_nickname(gift_log.getString("user_nickname"));
            giftModel.setTo_nickname(gift_log.getString("to_nickname"));
            giftModel.setCreated_at(gift_log.getLong("created_at"));
            giftModel.setLuxury(gift_log.getInteger("luxury"));
            giftModel.setVideo_effect(gift_log.getInteger("video_effect"));
            giftModel.setVideo_effect_name(gift_log.getString("video_effect_name"));
            giftModel.setCombo_new(gift_log.getString("combo_new"));
            giftModel.setIs_group(gift_log.getString("is_group"));
            giftModel.setLike_Count(gift_log.getString("like_count"));
            giftModel.setEffect_pic(gift_log.getString("effect_pic"));
            giftModel.setEffect_audio(gift_log.getString("effect_audio"));
            giftModel.setEffect_length(gift_log.getLong("effect_length"));
            giftModel.setTo_user_live_level(gift_log.getInteger("to_user_live_level"));
            giftModel.setTo_user_live_level_percent(gift_log.getString("to_user_live_level_percent"));
            giftModel.setRoom_rank(coin_log.getString("room_rank"));
            giftModel.setRoom_exp_text(coin_log.getString("room_exp_text"));
            giftModel.setSkill_content(gift_log.getString("skill_content"));

            // Optional keys are checked with get() first, so a missing key leaves the GiftModel or
            // field value untouched instead of writing null over it.
            if (coin_log.get("to_uid_income") != null) {
                giftModel.setRoom_money(coin_log.getLong("to_uid_income"));
            }
            if (coin_log.get("to_uid_has_coins") != null) {
                this.to_uid_has_coins = coin_log.getLong("to_uid_has_coins");
            }
            if (gift_log.get("effect") != null) {
                giftModel.setEffect(gift_log.getString("effect"));
            }
            if (gift_log.get("user_gender") != null) {
                giftModel.setUser_gender(gift_log.getIntValue("user_gender"));
            }
            if (gift_log.get("user_vip_data") != null) {
                giftModel.setUser_vip_data(JSONObject.parseObject(gift_log.getString("user_vip_data"), Vip_data.class));
            }
            if (gift_log.get("user_ward_data") != null) {
                giftModel.setUser_ward_data(JSONObject.parseObject(gift_log.getString("user_ward_data"), Ward_data.class));
            }
            if (gift_log.get("user_wealth_level_percent") != null) {
                giftModel.setUser_wealth_level_percent(gift_log.getString("user_wealth_level_percent"));
            }
            // The same user_wealth_level key is stored twice: wealth_level feeds the current-user
            // sync below, and user_wealth_level is what the getWealth_level override returns.
            giftModel.setWealth_level(gift_log.getInteger("user_wealth_level"));
            giftModel.setFrom_avatar(gift_log.getString("user_avatar"));
            if (gift_log.get("user_live_level") != null) {
                giftModel.setUser_live_level(gift_log.getInteger("user_live_level"));
            }
            giftModel.setUser_wealth_level(gift_log.getInteger("user_wealth_level"));
            // When the sender's uid equals the logged-in user's uid, the shared user object is
            // updated as a side effect of parsing: wealth level every time, live level and coins
            // only when the message has them.
            if (giftModel.getFrom_uid() == UserHelper.getInstance().getUser().getUid()) {
                UserHelper.getInstance().getUser().setWealth_level(giftModel.getWealth_level());
                if (gift_log.get("user_live_level") != null) {
                    UserHelper.getInstance().getUser().setLive_level(giftModel.getUser_live_level());
                }
                if (coin_log.getLong("has_coins") != null) {
                    UserHelper.getInstance().getUser().setCoins(coin_log.getLong("has_coins"));
                }
            }
            if (gift_log.get("noble_level") != null) {
                giftModel.setNoble_level(gift_log.getString("noble_level"));
            }
            if (gift_log.get("msg_show") != null) {
                giftModel.setMsg_show(gift_log.getString("msg_show"));
            }
            if (gift_log.get("pack") != null) {
                giftModel.setPack(gift_log.getString("pack"));
            }
            this.giftModel = giftModel;

            // The entity's timestamp comes from coin_log.updated_at here, and from gift_log.at in
            // the group constructor.
            if (coin_log.get("updated_at") != null) {
                this.setUpdated_at(coin_log.getLong("updated_at"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Group or all-mic constructor: marks the entity as ROOM_GROUP_GIFT_MSG and reads sender data
     * from user, room data from room, and recipients from the group array.
     */
    public GiftChatEntity(UIType type, String roomId, String data, boolean isAllMic) {
        this.ui_type = type;
        this.isAllMic = isAllMic;
        this.room_id = roomId;
        this.setType(MsgTypeEnum.ROOM_GROUP_GIFT_MSG.getKey());
        try {
            JSONObject json = JSONObject.parseObject(data);
            JSONObject gift_log = json.getJSONObject("gift_log");
            JSONObject room = json.getJSONObject("room");
            JSONObject user = json.getJSONObject("user");

            GiftModel giftModel = new GiftModel();
            giftModel.setType(0);
            // Here the room id comes from room.id, not from gift_log as in the single-gift
            // constructor.
            giftModel.setRoomid(room.getLong("id"));
            giftModel.setCombo(gift_log.getInteger("combo"));
            giftModel.setSeq(gift_log.getInteger("combo_number"));
            // The count comes from gift_log.number; this payload has no combo_change_number.
            giftModel.setNumber(gift_log.getInteger("number"));
            giftModel.setGift_id(gift_log.getInteger("gift_id"));
            giftModel.setCombo_new(gift_log.getString("combo_new"));
            giftModel.setIs_group(gift_log.getString("is_group"));
            giftModel.setGift_name(gift_log.getString("name"));
            giftModel.setGift_img(gift_log.getString("filename"));
            // The recipients are parsed into a Group list, which getSenderToName joins when
            // isAllMic is set; if the group array is absent, this throws and the catch below
            // leaves giftModel null.
            JSONArray group = json.getJSONArray("group");
            giftModel.setGroup(JSON.parseArray(group.toString(), Group.class));
            giftModel.setFrom_uid(user.getLong("id"));
            giftModel.setFrom_nickname(user.getString("nickname"));
            giftModel.setTo_nickname(gift_log.getString("nickname"));
            giftModel.setLike_Count(room.getString("like_count"));
            giftModel.setRoom_rank(room.getString("room_rank"));
            giftModel.setRoom_exp_text(room.getString("room_exp_text"));
            giftModel.setEffect_pic(gift_log.getString("effect_pic"));
            // In this layout to_uid_has_coins receives the sender's own user.coins value.
            if (user.get("coins") != null) {
                this.to_uid_has_coins = user.getLong("coins");
            }
            if (user.get("gender") != null) {
                giftModel.setUser_gender(user.getIntValue("gender"));
            }
            if (user.get("vip_data") != null) {
                giftModel.setUser_vip_data(JSONObject.parseObject(user.getString("vip_data"), Vip_data.class));
            }
            giftModel.setWealth_level(user.getInteger("wealth_level"));
            giftModel.setFrom_avatar(user.getString("avatar"));
            if (user.get("live_level") != null) {
                giftModel.setUser_live_level(user.getInteger("live_level"));
            }
            giftModel.setUser_wealth_level(user.getInteger("wealth_level"));
            // Same current-user sync as the single-gift constructor, but the values come from the
            // user object, and coins come from user.coins.
            if (giftModel.getFrom_uid() == UserHelper.getInstance().getUser().getUid()) {
                UserHelper.getInstance().getUser().setWealth_level(giftModel.getWealth_level());
                if (user.get("live_level") != null) {
                    UserHelper.getInstance().getUser().setLive_level(giftModel.getUser_live_level());
                }
                if (user.getLong("coins") != null) {
                    UserHelper.getInstance().getUser().setCoins(user.getLong("coins"));
                }
            }
            if (room.get("msg_show") != null) {
                giftModel.setMsg_show(room.getString("msg_show"));
            }
            this.giftModel = giftModel;
            if (gift_log.get("at") != null) {
                this.setUpdated_at(gift_log.getLong("at"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public GiftModel getGiftModel() {
        return giftModel;
    }

    /**
     * Returns the recipient text shown after getContent's verb: for all-mic gifts the group
     * nicknames joined by commas with no trailing comma (for example "A,B,C", or "" for an empty
     * group); otherwise the single to_nickname.
     */
    public String getSenderToName() {
        String result = "";
        if (isAllMic) {
            for (int i = 0; i < giftModel.getGroup().size(); i++) {
                result += giftModel.getGroup().get(i).getNickname();
                if (i != giftModel.getGroup().size() - 1) {
                    result += ",";
                }
            }
            return result;
        }
        // Any pack other than "0" returns an empty name, matching the "购买" wording getContent
        // returns for the same case; a null pack also counts as not "0".
        if (!"0".equalsIgnoreCase(giftModel.getPack())) {
            return result;
        }
        return giftModel.getTo_nickname();
    }

    /**
     * Builds name plus "x" plus count; for example, gift "Rose" with combo 0 and number 3 gives
     * "Rosex3", while combo 1 with seq 5 gives "Rosex5". An open-box message returns extra_msg
     * instead.
     */
    public String getGiftContent() {
        if (isOpenBox()) {
            return giftModel.getExtra_msg();
        }
        int size = giftModel.getNumber();
        String sizeStr = "" + (getGiftModel().getCombo() == 1 ? giftModel.getSeq() : size);
        return giftModel.getGift_name() + "x" + sizeStr;
    }

    /**
     * An open-box message requires msg_show to be exactly "hide" and a non-empty extra_msg; both
     * conditions are needed.
     */
    public boolean isOpenBox() {
        return "hide".equals(giftModel.getMsg_show()) && !TextUtils.isEmpty(giftModel.getExtra_msg());
    }


    @Override
    public long getUid() {
        return giftModel.getFrom_uid();
    }

    @Override
    public String getSenderName() {
        return giftModel.getFrom_nickname();
    }

    /**
     * Returns "送给 " for all-mic gifts and for pack "0", and "购买 " for any other pack value,
     * including null.
     */
    @Override
    public String getContent() {
        String result = "送给 ";
        if (isAllMic) {
            return result;
        }
        if (!"0".equalsIgnoreCase(giftModel.getPack())) {
            return "购买 ";
        }
        return result;
    }

    /**
     * No spannable text is built for gifts; this always returns null.
     */
    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        return null;
    }

    @Override
    public int getWealth_level() {
        return giftModel.getUser_wealth_level();
    }

    @Override
    public int getLive_level() {
        return giftModel.getUser_live_level();
    }

    @Override
    public int getTextColor() {
        return R.color.mainColor;
    }

    @Override
    public int getGender() {
        return giftModel.getUser_gender();
    }

    @Override
    public Vip_data getVip_data() {
        return giftModel.getUser_vip_data();
    }

    @Override
    public Ward_data getWard_data() {
        return giftModel.getUser_ward_data();
    }

    public long getTo_uid_has_coins() {
        return to_uid_has_coins;
    }

    /**
     * True only when the recipient uid equals the numeric id of the room currently held by
     * RoomController; for example, room id "1234" and to_uid 1234 gives true.
     */
    public boolean isSendToHost() {
        return getRoomId() == giftModel.getTo_uid();
    }

    /**
     * Parses the room manager's room id string as a long; a non-numeric id makes Long.valueOf
     * throw NumberFormatException.
     */
    private long getRoomId() {
        return Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId());
    }
}
