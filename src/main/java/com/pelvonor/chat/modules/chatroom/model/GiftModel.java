/*
 * Holds the data of one gift event in private fields reached through getter and setter pairs, and
 * defines the int codes 1 to 5 used for all_draw_effect. No method derives or checks anything:
 * every setter only stores its argument, so an unset number reads as 0, a boolean as false and an
 * object as null. Because the class is Serializable, an instance can be written only while group,
 * user_vip_data and user_ward_data are null or of Serializable types; otherwise writeObject throws
 * NotSerializableException.
 */
package com.pelvonor.chat.modules.chatroom.model;

import com.pelvonor.chat.model.Group;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;

import java.io.Serializable;
import java.util.List;

/**
 * Fields use snake_case names and their accessors keep the underscores, for example gift_id is
 * read with getGift_id and written with setGift_id.
 */
public class GiftModel implements Serializable {

    /**
     * Codes for all_draw_effect. The comment on that field describes 1 to 3, and 4 and 5 are named
     * only here; the default 0 of an unset field matches none of them.
     */
    public static final int DRAW_EFFECT_AWARD_BANNER = 1;  //打赏飘屏
    public static final int DRAW_EFFECT_LONG_TIME_AWARD_BANNER = 2;  //长时间打赏飘屏
    public static final int DRAW_EFFECT_FULL_SCREEN = 3;  //全屏显示
    public static final int DRAW_EFFECT_SMALL_FULL_SCREEN = 4;  //小全屏
    public static final int DRAW_EFFECT_SMALL_FULL_SCREEN_NO_AUDIO = 5;  //静音小全屏

    /**
     * 当前送出礼物的id
     */
    private long id;
    /**
     * 礼物id
     */
    private int gift_id;
    /**
     * 礼物总个数
     */
    private int number;
    /**
     * 礼物连击数
     */
    private int combo;
    /***
     * 礼物时长
     */
    private long effect_length;

    /**
     * 消息时间
     */
    private long created_at;

    /**
     * 终端类型
     */
    private int type;

    /**
     * 连击序列号
     */
    private int seq;

    /**
     * 特效显示类型,1：打赏飘屏；2：长时间打赏飘屏; 3:全屏显示
     */
    private int all_draw_effect;
    /**
     * 玩家荷包
     */
    private long room_money;

    /**
     * 礼物图片, combo为0就用这个
     */
    private String gift_img;
    /**
     * 礼物图片, combo>0 就用这个
     */
    private String combo_new;
    /**
     * 触发特效的送礼人昵称
     */
    private String from_nickname;
    /**
     * from_roomid is a String while roomid below is a long, and neither is derived from the other.
     */
    private String from_roomid;//来源房间id
    private String pet_avatar_pic;//宠物头像

    /**
     * to_nickname and to_uid are set separately, so whoever fills the model keeps the recipient's
     * name and id consistent.
     */
    private String to_nickname;
    /**
     * like_count is a String, and its accessors are spelled getLike_Count and setLike_Count with a
     * capital C, so tools that derive property names from accessors see Like_Count.
     */
    private String like_count;

    private String from_avatar;

    /**
     * is_group is a String, not a boolean, so callers decide how to read its text; its getter is
     * getIs_group.
     */
    private String is_group;
    /**
     * 玩家等级
     */
    private int level_level;
    /**
     * 触发特效的送礼用户id
     */
    private long from_uid;
    /**
     * 房间id
     */
    private long roomid;
    /**
     * 礼物名称
     */
    private String gift_name;
    /**
     * 潜规则
     */
    private int luxury;
    /**
     * 皇冠
     */
    private int video_effect;
    /**
     * 特效控制台
     */
    private String effect;

    /**
     * These accessors come before the video_effect_name field they use, which Java allows because
     * field order does not matter inside method bodies.
     */
    public String getVideo_effect_name() {
        return video_effect_name;
    }

    public void setVideo_effect_name(String video_effect_name) {
        this.video_effect_name = video_effect_name;
    }

    /**
     * 视频特效名字
     */
    private String video_effect_name;

    /**
     * 接受礼物的用户id
     */
    private long to_uid;
    /**
     * 财富等级
     */
    private int wealth_level;

    /**
     * 贵族等级
     */
    private String noble_level;
    /**
     * 礼物连击数对应的文案
     */
    private String show_text;
    /**
     * 房间排名
     */
    private String room_rank;
    /**
     * room_exp_text, show_room_exp and the rank fields around them are independent strings;
     * setting one never updates another.
     */
    private String room_exp_text;
    /**
     * 房间魅力显示
     */
    private String show_room_rank;
    private String show_room_exp;
    /**
     * 中奖金额
     */
    private long win_coin;
    /**
     * pack is a String stored as given, and the class attaches no format to it.
     */
    private String pack;
    /**
     * 用户礼物总个数
     */
    private String gift_number;
    /**
     * 性别
     */
    private int user_gender;
    /**
     * 互动消息解析, view_ext字段存放美颜值; 互动消息直接显示 预留
     */
    private String extra_msg;
    /**
     * 特效地址
     */
    private String effect_pic;
    /**
     * 特效地址
     */
    private String effect_audio;
    /**
     * 财富等级百分比剩余总值
     */
    private String user_wealth_level_percent;
    /**
     * 主播等级
     */
    private int to_user_live_level;

    /**
     * 主播等级百分比剩余总值
     */
    private String to_user_live_level_percent;

    /**
     * 从彩蛋中摇到了礼物
     */
    private boolean isEgg;

    /**
     * 付费类型礼物
     */
    private String mType;

    /**
     * 是否为盲盒 按钮提示类型
     */
    private boolean isBox;

    /**
     * 守护特权标签
     */
    private List<Group> group;
    /**
     * user_vip_data and user_ward_data are held by reference, so changes made to those objects
     * after set show through get.
     */
    private Vip_data user_vip_data;
    private Ward_data user_ward_data;
    /**
     * 用户存活时间显示
     */
    private String msg_show;
    /**
     * msg_text sits beside msg_show but is set and read on its own.
     */
    private String msg_text;
    /**
     * 主播签约状态
     */
    private String skill_content;
    /**
     * 用户连麦用户等级
     */
    private int user_live_level;
    /**
     * 用户连麦用户财富等级
     */
    private int user_wealth_level;
    /**
     * 判断是连击还是十连击,连击显示true
     */
    private boolean isOnlyUpdateMoney;
    /**
     * 图片链接
     */
    private String ball_pic;
    /**
     * 接受礼物的主播收礼占比，大于100显示不同颜色
     */
    private String ball_percent;

    /**
     * user_wealth_level is separate from wealth_level, and user_live_level is separate from
     * to_user_live_level; nothing is copied between them, so each must be set explicitly.
     */
    public int getUser_wealth_level() {
        return user_wealth_level;
    }

    public void setUser_wealth_level(int user_wealth_level) {
        this.user_wealth_level = user_wealth_level;
    }

    public String getShow_text() {
        return show_text;
    }

    public void setShow_text(String show_text) {
        this.show_text = show_text;
    }

    public String getShow_room_exp() {
        return show_room_exp;
    }

    public void setShow_room_exp(String show_room_exp) {
        this.show_room_exp = show_room_exp;
    }

    public String getShow_room_rank() {
        return show_room_rank;
    }

    public void setShow_room_rank(String show_room_rank) {
        this.show_room_rank = show_room_rank;
    }

    public String getRoom_rank() {
        return room_rank;
    }

    public void setRoom_rank(String room_rank) {
        this.room_rank = room_rank;
    }

    public String getRoom_exp_text() {
        return room_exp_text;
    }

    public void setRoom_exp_text(String room_exp_text) {
        this.room_exp_text = room_exp_text;
    }

    public String getEffect_pic() {
        return effect_pic;
    }

    public void setEffect_pic(String effect_pic) {
        this.effect_pic = effect_pic;
    }

    public String getEffect_audio() {
        return effect_audio;
    }

    public void setEffect_audio(String effect_audio) {
        this.effect_audio = effect_audio;
    }

    /**
     * effect_length is a long with no unit enforced here; it is returned exactly as set.
     */
    public long getEffect_length() {
        return effect_length;
    }

    public void setEffect_length(long effect_length) {
        this.effect_length = effect_length;
    }

    public String getLike_Count() {
        return like_count;
    }

    public void setLike_Count(String like_count) {
        this.like_count = like_count;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The field comments tie the picture to combo: gift_img when combo is 0 and combo_new when it
     * is above 0. The model does not choose, so a reader checks getCombo first; for example, combo
     * 3 means getCombo_new applies.
     */
    public int getCombo() {
        return combo;
    }

    public void setCombo(int combo) {
        this.combo = combo;
    }

    public String getFrom_nickname() {
        return from_nickname;
    }

    public void setFrom_nickname(String from_nickname) {
        this.from_nickname = from_nickname;
    }

    public long getFrom_uid() {
        return from_uid;
    }

    public void setFrom_uid(long from_uid) {
        this.from_uid = from_uid;
    }

    public int getGift_id() {
        return gift_id;
    }

    public void setGift_id(int gift_id) {
        this.gift_id = gift_id;
    }

    public String getGift_img() {
        return gift_img;
    }

    public void setGift_img(String gift_img) {
        this.gift_img = gift_img;
    }

    public String getGift_name() {
        return gift_name;
    }

    public void setGift_name(String gift_name) {
        this.gift_name = gift_name;
    }

    public long getRoom_money() {
        return room_money;
    }

    public void setRoom_money(long room_money) {
        this.room_money = room_money;
    }

    /**
     * number is an int and gift_number is a String, and both are described as totals. They are
     * never synchronised, so setNumber(10) leaves getGift_number unchanged.
     */
    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getTo_nickname() {
        return to_nickname;
    }

    public void setTo_nickname(String to_nickname) {
        this.to_nickname = to_nickname;
    }

    public long getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(long to_uid) {
        this.to_uid = to_uid;
    }

    /**
     * By their field comments, id is a long for this sending and gift_id is an int for the gift
     * itself; nothing links the two.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getWealth_level() {
        return wealth_level;
    }

    public void setWealth_level(int wealth_level) {
        this.wealth_level = wealth_level;
    }

    public String getFrom_avatar() {
        return from_avatar;
    }

    public void setFrom_avatar(String from_avatar) {
        this.from_avatar = from_avatar;
    }

    /**
     * win_coin and room_money are longs stored and returned without range checks, so negative
     * values pass through unchanged.
     */
    public long getWin_coin() {
        return win_coin;
    }

    public void setWin_coin(long win_coin) {
        this.win_coin = win_coin;
    }

    public int getUser_live_level() {
        return user_live_level;
    }

    public void setUser_live_level(int user_live_level) {
        this.user_live_level = user_live_level;
    }

    public int getUser_gender() {
        return user_gender;
    }

    public void setUser_gender(int user_gender) {
        this.user_gender = user_gender;
    }

    public int getLevel_level() {
        return level_level;
    }

    public void setLevel_level(int level_level) {
        this.level_level = level_level;
    }

    /**
     * created_at is a long returned exactly as set; the class does not convert it to or from any
     * time format.
     */
    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public String getEffect() {
        return effect;
    }

    public void setEffect(String effect) {
        this.effect = effect;
    }

    public Vip_data getUser_vip_data() {
        return user_vip_data;
    }

    public void setUser_vip_data(Vip_data user_vip_data) {
        this.user_vip_data = user_vip_data;
    }

    public Ward_data getUser_ward_data() {
        return user_ward_data;
    }

    public void setUser_ward_data(Ward_data user_ward_data) {
        this.user_ward_data = user_ward_data;
    }

    public String getMsg_show() {
        return msg_show;
    }

    public void setMsg_show(String msg_show) {
        this.msg_show = msg_show;
    }

    /**
     * The field comment says extra_msg carries a view_ext value; the class keeps the whole string
     * and does not parse it.
     */
    public String getExtra_msg() {
        return extra_msg;
    }

    public void setExtra_msg(String extra_msg) {
        this.extra_msg = extra_msg;
    }

    public String getPack() {
        return pack;
    }

    public void setPack(String pack) {
        this.pack = pack;
    }

    public int getLuxury() {
        return luxury;
    }

    public void setLuxury(int luxury) {
        this.luxury = luxury;
    }

    public int getVideo_effect() {
        return video_effect;
    }

    public void setVideo_effect(int video_effect) {
        this.video_effect = video_effect;
    }

    public long getRoomid() {
        return roomid;
    }

    public void setRoomid(long roomid) {
        this.roomid = roomid;
    }

    /**
     * Compare the result with the DRAW_EFFECT_ constants: 3 matches DRAW_EFFECT_FULL_SCREEN, and 0
     * means the field was never set or was set to 0.
     */
    public int getAll_draw_effect() {
        return all_draw_effect;
    }

    public void setAll_draw_effect(int all_draw_effect) {
        this.all_draw_effect = all_draw_effect;
    }

    public List<Group> getGroup() {
        return group;
    }

    /**
     * The list reference is stored without a copy, so later additions or removals on the caller's
     * list appear through getGroup, and null is accepted.
     */
    public void setGroup(List<Group> group) {
        this.group = group;
    }

    public String getCombo_new() {
        return combo_new;
    }

    public void setCombo_new(String combo_new) {
        this.combo_new = combo_new;
    }

    public String getIs_group() {
        return is_group;
    }

    public void setIs_group(String is_group) {
        this.is_group = is_group;
    }

    public String getUser_wealth_level_percent() {
        return user_wealth_level_percent;
    }

    public void setUser_wealth_level_percent(String user_wealth_level_percent) {
        this.user_wealth_level_percent = user_wealth_level_percent;
    }

    public int getTo_user_live_level() {
        return to_user_live_level;
    }

    public void setTo_user_live_level(int to_user_live_level) {
        this.to_user_live_level = to_user_live_level;
    }

    public String getTo_user_live_level_percent() {
        return to_user_live_level_percent;
    }

    public void setTo_user_live_level_percent(String to_user_live_level_percent) {
        this.to_user_live_level_percent = to_user_live_level_percent;
    }

    public String getNoble_level() {
        return noble_level;
    }

    public void setNoble_level(String noble_level) {
        this.noble_level = noble_level;
    }

    public String getFrom_roomid() {
        return from_roomid;
    }

    public void setFrom_roomid(String from_roomid) {
        this.from_roomid = from_roomid;
    }

    public String getPet_avatar_pic() {
        return pet_avatar_pic;
    }

    public void setPet_avatar_pic(String pet_avatar_pic) {
        this.pet_avatar_pic = pet_avatar_pic;
    }

    /**
     * Boolean fields named isX use the accessors isX() and setX(), so isOnlyUpdateMoney is written
     * through setOnlyUpdateMoney, isEgg through setEgg and isBox through setBox.
     */
    public boolean isOnlyUpdateMoney() {
        return isOnlyUpdateMoney;
    }

    public void setOnlyUpdateMoney(boolean onlyUpdateMoney) {
        isOnlyUpdateMoney = onlyUpdateMoney;
    }

    /**
     * ball_percent is a String, so comparing it with 100 as its field comment describes means
     * parsing it first; the class does no parsing.
     */
    public String getBall_percent() {
        return ball_percent;
    }

    public void setBall_percent(String ball_percent) {
        this.ball_percent = ball_percent;
    }

    public String getBall_pic() {
        return ball_pic;
    }

    public void setBall_pic(String ball_pic) {
        this.ball_pic = ball_pic;
    }

    public String getMsg_text() {
        return msg_text;
    }

    public void setMsg_text(String msg_text) {
        this.msg_text = msg_text;
    }

    public String getSkill_content() {
        return skill_content;
    }

    public void setSkill_content(String skill_content) {
        this.skill_content = skill_content;
    }

    public boolean isEgg() {
        return isEgg;
    }

    public void setEgg(boolean egg) {
        isEgg = egg;
    }

    /**
     * The field mType gives accessors spelled getmType and setmType with a lower-case m; it is a
     * String and separate from the int type field.
     */
    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public boolean isBox() {
        return isBox;
    }

    public void setBox(boolean box) {
        isBox = box;
    }

    public String getGift_number() {
        return gift_number;
    }

    public void setGift_number(String gift_number) {
        this.gift_number = gift_number;
    }
}
