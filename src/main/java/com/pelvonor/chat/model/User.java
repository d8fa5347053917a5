/*
 * Holds one user record as a Serializable data object, along with the lists, settings and nested
 * objects that come with it, such as other users, media lists, level data, payment options and
 * ads. Almost every method is a plain getter or setter that stores or returns the field's
 * reference as it is, with no copy, check or conversion. Identity rests on uid alone: equals and
 * hashCode read nothing else, so two instances with the same uid count as the same user. Several
 * fields hold further User lists, which makes the object a tree or graph of users that
 * serialization writes out whole. Two static nested beans, ClubDataBean and PayTypeListBean, carry
 * club data and payment-type entries.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The class declares no serialVersionUID, so the runtime derives one from the class's shape.
 * Adding, removing or retyping a field changes that value, and instances serialized before the
 * change then fail to deserialize. Every non-transient field is written out, so each object a
 * field refers to must itself be Serializable, or writeObject throws NotSerializableException.
 */
public class User implements Serializable {

    /**
     * This is the only value equals and hashCode look at. If uid changes while the object is a key
     * in a HashMap or an element of a HashSet, it sits in the wrong bucket and later lookups by an
     * equal user miss it.
     */
    private int uid;
    /**
     * The token is a plain, non-transient field, so Java serialization of this object writes it
     * out with everything else.
     */
    private String token;
    /**
     * nickname and now_nickname are separate fields with separate setters. Setting one never
     * updates the other, so callers choose which one they read.
     */
    private String nickname, now_nickname;
    private int gender;
    private int state;
    /**
     * avatar and now_avatar are independent, like the nickname pair above. Nothing in this class
     * falls back from one to the other when one is null.
     */
    private String avatar, now_avatar;

    /**
     * 资料中，宠物的图片
     */
    private String pet_avatar_pic;

    /**
     * 判断房间是否需要展示签到
     */
    private String room_show_check_in;
    /**
     * 我是否加入公会
     */
    private String is_join_club;
    /**
     * 公会数据
     */
    private ClubDataBean club_data;
    /**
     * 支付方式列表
     */
    private List<PayTypeListBean> pay_type_list;
    /**
     * 闪屏广告
     */
    private SplashAd splash_ad;
    private int age;
    private String sign;
    /**
     * roomid and room_id are two distinct fields. Code that sets one and reads the other gets a
     * different value, and the accessors for roomid are named getRoomId and setRoomId, not after
     * the field.
     */
    private String roomid; //主播房间号
    private String room_id;   //hostroom id
    /**
     * coins and money are longs and are stored unchecked, so negative values are accepted.
     * Arithmetic on them elsewhere overflows only beyond Long.MAX_VALUE.
     */
    private long coins;
    private long money;
    private String in_room;
    private String in_room_text;

    private String intro_text;

    private Vip_data vip_data;
    private Ward_data ward_data;

    /**
     * There is no initializer, so getVip_level_data returns null until a setter runs. The media
     * lists below start out empty instead.
     */
    private ArrayList<Vip_level_data> vip_level_data;
    /**
     * photo_list, video_list, dynamic_list, gift_order_list and tag_list start as empty
     * ArrayLists. Their getters therefore return a usable list unless a setter has replaced it
     * with null.
     */
    private ArrayList<Photo> photo_list = new ArrayList<>();
    private ArrayList<Video> video_list = new ArrayList<>();
    private ArrayList<Dynamic> dynamic_list = new ArrayList<>();
    /**
     * dynamic_pics has no initializer and stays null until setDynamic_pics is called. Iterating
     * over it without a null check throws NullPointerException.
     */
    private ArrayList<Dynamic_Pics> dynamic_pics;
    private ArrayList<Airdrop> gift_order_list = new ArrayList<>();
    private ArrayList<Tag> tag_list = new ArrayList<>();
    private ViewNew view_new;

    private int wealth_level;
    private String wealth_next_level_progress;
    private long wealth_next_level_need_coins;

    /**
     * enable_click is declared as List rather than ArrayList, so a setter can install any List
     * implementation, including one that cannot be modified. Its default is null.
     */
    private List<String> enable_click;

    private String button_click;

    private String button_text;

    private String view_count;

    private String view_at_text;

    private ShowCaptcha show_captcha;

    /**
     * white_domain is null until set. Any membership check through getWhite_domain must handle
     * that case, and its behaviour depends on whichever Set implementation the setter was given.
     */
    private Set<String> white_domain;

    /**
     * app广告
     */
    private List<Ad_list.AdListBean> ad_list;

    private String domain;
    private String file_domain;
    /**
     * birthday and birthday_type are stored as raw ints with no interpretation or range check in
     * this class.
     */
    private int birthday;
    private int birthday_type;
    private String phone;
    /**
     * job_list starts as null, while job is a separate String. The two are not linked, so setting
     * one does not change the other.
     */
    private ArrayList<Job> job_list;
    private String job;
    private int is_auth;
    private PayConfig pay_config;

    /**
     * 直播等级值
     */
    private int live_level;

    /**
     * 员工的uid
     */
    private String staff_uid;

    /**
     * The progress string is stored as given and never parsed here. Nothing ties it to
     * live_next_level_need_money or live_level, so all three can disagree.
     */
    private String live_next_level_progress; //直播升级等级进度，20/200
    private long live_next_level_need_money; //直播升级当前等级需要魅力
    private int is_pk;

    private String room_notice; //房间是否有公告
    private String room_notice_content; //房间公告内容

    private long end_at; //禁麦结束时间
    private long start_at; //禁麦开始时间
    private String room_cover;
    private String room_enter_cover;

    /**
     * These User lists start empty. Because equals and hashCode read only uid, comparing or
     * hashing a user never walks into these nested lists, however deep they go.
     */
    private ArrayList<User> live_list = new ArrayList<>();
    private ArrayList<User> zone_live_top_list = new ArrayList<>();
    private ArrayList<User> zone_live_list = new ArrayList<>();
    private ArrayList<User> live_list_history = new ArrayList<>();
    private User_setting user_setting;
    /**
     * auth is the only object field that starts non-null, so getAuth on a new User returns a fresh
     * Auth rather than null. Calling setAuth with null removes that guarantee.
     */
    private Auth auth = new Auth();
    /**
     * The explicit 0 is the same as Java's default for int, so can_lock and can_stop_live behave
     * exactly like the unset int flags around them.
     */
    private int can_lock = 0; //是否可锁麦
    private int can_stop_live = 0; //是否可下麦关播
    private int fav_count;
    private int follow_count;
    private int is_fav;

    /**
     * is_new starts at 0, like the other int flags such as is_fav, is_black and is_auth, which
     * have no initializer.
     */
    private int is_new = 0;

    /**
     * fav_list, follow_list and near start empty. The counts in fav_count and follow_count are
     * separate ints and are not derived from these lists' sizes.
     */
    private ArrayList<User> fav_list = new ArrayList<>();
    private ArrayList<User> follow_list = new ArrayList<>();
    private ArrayList<User> near = new ArrayList<>();

    private int live_start_at;
    private String distance_text;
    private String created_at_text;
    private String last_online_at_text;
    private Msg_top_ann msg_top_ann;
    private String tls_sign;


    private int relation_score;

    private WithdrawInfo withdraw_info;
    /**
     * rmb is a long stored as given, with no unit conversion between it, coins and money.
     */
    private long rmb;

    private String status;

    private SysConfig sys_config;

    private RoomAnnounce ann;

    private String background, chat_background; // 壁纸
    private int is_black;

    /**
     * salary_at is an int, while end_at and start_at are longs. Values are stored without any
     * conversion between the two widths.
     */
    private int salary_at;
    private String remark_name;
    private DisplayConfig display_config;
    private ZegoData zego_data;
    private String income;
    private String room_chat_server;
    private String exp;
    private Rate_Data rate_data;
    private String inviter_number;
    private String now_rate_text;
    private String show_rate_up;
    private String room_rate_text;
    private String show_room_rate_up;
    private String show_ticket_notice;

    private String first_room;
    /**
     * task_list is null until set, whereas the User lists after it start as empty ArrayLists.
     */
    private List<RoomTask> task_list;
    /**
     * inviter_user and inviter_user2 are independent lists, each paired by name with
     * inviter_number and inviter_number2. Nothing checks that a count matches the size of its
     * list.
     */
    private ArrayList<User> inviter_user = new ArrayList<>();
    private ArrayList<User> inviter_user2 = new ArrayList<>();
    private String inviter_number2;
    private String is_live; //返回类型字符串
    private List<String> tips;

    private LevelListData live_level_list_data;
    private LevelListData wealth_level_list_data;

    private String in_club_level;
    private String in_club_name;
    private String noble_level;
    /**
     * voice_room_list starts empty, unlike the nullable List fields nearby.
     */
    private ArrayList<VoiceRoom> voice_room_list = new ArrayList<>();

    private String pk_level_star;
    /**
     * pk_level is an int, while pk_level_star and pk_level_name are Strings. Each pk_level field
     * is set on its own and none is computed from another.
     */
    private int pk_level;
    private String pk_level_name;

    private String can_send_pic_text;
    private String can_send_audio_text;
    private String card_intro_text;

    /**
     * default_skill_list has no initializer and is null until setDefault_skill_list runs.
     */
    private List<String> default_skill_list;

    private String detail_height;
    private String detail_weight;
    private String province;
    private String city;

    private Zoneinfo zone_info;

    /**
     * Two users are equal exactly when both are Users with the same uid, whatever their other
     * fields hold. For example, uid 42 with nickname A equals uid 42 with nickname B. Because
     * instanceof is used, a subclass instance with the same uid also compares equal.
     */
    @Override
    public boolean equals(Object obj) {
        // The instanceof test returns false for null before the cast runs, so equals(null) is
        // false instead of throwing.
        return obj instanceof User && this.uid == ((User) obj).getUid();
    }

    /**
     * Returning uid keeps hashCode consistent with equals: equal users share a uid and so share a
     * hash. A HashSet therefore keeps only the first of several users with the same uid.
     */
    @Override
    public int hashCode() {
        return uid;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNow_nickname() {
        return now_nickname;
    }

    public void setNow_nickname(String now_nickname) {
        this.now_nickname = now_nickname;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNow_avatar() {
        return now_avatar;
    }

    public void setNow_avatar(String now_avatar) {
        this.now_avatar = now_avatar;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * The bean property named by this getter is roomId, which differs from the field name roomid
     * and from room_id. Tools that map by property name see roomId.
     */
    public String getRoomId() {
        return roomid;
    }

    public void setRoomId(String roomid) {
        this.roomid = roomid;
    }

    /**
     * This reads room_id, not the roomid field behind getRoomId.
     */
    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public long getCoins() {
        return coins;
    }

    public void setCoins(long coins) {
        this.coins = coins;
    }

    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    public String getIn_room() {
        return in_room;
    }

    public void setIn_room(String in_room) {
        this.in_room = in_room;
    }

    public String getIn_room_text() {
        return in_room_text;
    }

    public void setIn_room_text(String in_room_text) {
        this.in_room_text = in_room_text;
    }

    public Vip_data getVip_data() {
        return vip_data;
    }

    public void setVip_data(Vip_data vip_data) {
        this.vip_data = vip_data;
    }

    public Ward_data getWard_data() {
        return ward_data;
    }

    public void setWard_data(Ward_data ward_data) {
        this.ward_data = ward_data;
    }

    public ArrayList<com.pelvonor.chat.model.Vip_level_data> getVip_level_data() {
        return vip_level_data;
    }

    public void setVip_level_data(ArrayList<com.pelvonor.chat.model.Vip_level_data> vip_level_data) {
        this.vip_level_data = vip_level_data;
    }

    public ArrayList<Dynamic_Pics> getDynamic_pics() {
        return dynamic_pics;
    }

    public void setDynamic_pics(ArrayList<Dynamic_Pics> dynamic_pics) {
        this.dynamic_pics = dynamic_pics;
    }

    public ArrayList<Airdrop> getGift_order_list() {
        return gift_order_list;
    }

    public void setGift_order_list(ArrayList<Airdrop> gift_order_list) {
        this.gift_order_list = gift_order_list;
    }

    public ViewNew getView_new() {
        return view_new;
    }

    public void setView_new(ViewNew view_new) {
        this.view_new = view_new;
    }

    public int getWealth_level() {
        return wealth_level;
    }

    public void setWealth_level(int wealth_level) {
        this.wealth_level = wealth_level;
    }

    public String getWealth_next_level_progress() {
        return wealth_next_level_progress;
    }

    public void setWealth_next_level_progress(String wealth_next_level_progress) {
        this.wealth_next_level_progress = wealth_next_level_progress;
    }

    public long getWealth_next_level_need_coins() {
        return wealth_next_level_need_coins;
    }

    public void setWealth_next_level_need_coins(long wealth_next_level_need_coins) {
        this.wealth_next_level_need_coins = wealth_next_level_need_coins;
    }

    /**
     * The live list is returned with no copy, so adding to or clearing the result changes this
     * user's own photo_list.
     */
    public ArrayList<Photo> getPhoto_list() {
        return photo_list;
    }

    /**
     * The passed list is stored by reference, and null is accepted. Later changes the caller makes
     * to that list show through getPhoto_list.
     */
    public void setPhoto_list(ArrayList<Photo> photo_list) {
        this.photo_list = photo_list;
    }

    public ArrayList<Video> getVideo_list() {
        return video_list;
    }

    public void setVideo_list(ArrayList<Video> video_list) {
        this.video_list = video_list;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getFile_domain() {
        return file_domain;
    }

    public void setFile_domain(String file_domain) {
        this.file_domain = file_domain;
    }

    public int getBirthday() {
        return birthday;
    }

    public void setBirthday(int birthday) {
        this.birthday = birthday;
    }

    public int getBirthday_type() {
        return birthday_type;
    }

    public void setBirthday_type(int birthday_type) {
        this.birthday_type = birthday_type;
    }

    /**
     * The setter comes before the getter here, but as with every pair in this class, it only
     * assigns the field.
     */
    public void setIs_auth(int is_auth) {
        this.is_auth = is_auth;
    }

    public int getIs_auth() {
        return is_auth;
    }

    public void setIs_fav(int is_fav) {
        this.is_fav = is_fav;
    }

    public int getIs_fav() {
        return is_fav;
    }

    public ArrayList<com.pelvonor.chat.model.Tag> getTag_list() {
        return tag_list;
    }

    public void setTag_list(ArrayList<com.pelvonor.chat.model.Tag> tag_list) {
        this.tag_list = tag_list;
    }

    public String getDetail_height() {
        return detail_height;
    }

    public void setDetail_height(String detail_height) {
        this.detail_height = detail_height;
    }

    public String getDetail_weight() {
        return detail_weight;
    }

    public void setDetail_weight(String detail_weight) {
        this.detail_weight = detail_weight;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getProvince() {
        return province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setDynamic_list(ArrayList<Dynamic> dynamic_list) {
        this.dynamic_list = dynamic_list;
    }

    public ArrayList<Dynamic> getDynamic_list() {
        return dynamic_list;
    }

    public ArrayList<com.pelvonor.chat.model.Job> getJob_list() {
        return job_list;
    }

    public void setJob_list(ArrayList<com.pelvonor.chat.model.Job> job_list) {
        this.job_list = job_list;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * This returns the Auth created at construction unless setAuth has replaced it.
     */
    public Auth getAuth() {
        return auth;
    }

    public void setAuth(Auth auth) {
        this.auth = auth;
    }

    public User_setting getUser_setting() {
        return user_setting;
    }

    public void setUser_setting(User_setting user_setting) {
        this.user_setting = user_setting;
    }

    public int getLive_level() {
        return live_level;
    }

    public void setLive_level(int live_level) {
        this.live_level = live_level;
    }

    public String getStaff_uid() {
        return staff_uid;
    }

    public void setStaff_uid(String staff_uid) {
        this.staff_uid = staff_uid;
    }

    public String getLive_next_level_progress() {
        return live_next_level_progress;
    }

    public void setLive_next_level_progress(String live_next_level_progress) {
        this.live_next_level_progress = live_next_level_progress;
    }

    public long getLive_next_level_need_money() {
        return live_next_level_need_money;
    }

    public void setLive_next_level_need_money(long live_next_level_need_money) {
        this.live_next_level_need_money = live_next_level_need_money;
    }

    public String getRoom_notice() {
        return room_notice;
    }

    public void setRoom_notice(String room_notice) {
        this.room_notice = room_notice;
    }

    public String getRoom_notice_content() {
        return room_notice_content;
    }

    public void setRoom_notice_content(String room_notice_content) {
        this.room_notice_content = room_notice_content;
    }

    public long getEnd_at() {
        return end_at;
    }

    public void setEnd_at(long end_at) {
        this.end_at = end_at;
    }

    public long getStart_at() {
        return start_at;
    }

    public void setStart_at(long start_at) {
        this.start_at = start_at;
    }

    public String getRoom_cover() {
        return room_cover;
    }

    public void setRoom_cover(String room_cover) {
        this.room_cover = room_cover;
    }

    public String getRoom_enter_cover() {
        return room_enter_cover;
    }

    public void setRoom_enter_cover(String room_enter_cover) {
        this.room_enter_cover = room_enter_cover;
    }

    /**
     * The returned list is the internal one. Calling contains or remove on it matches entries by
     * uid, through equals.
     */
    public ArrayList<User> getLive_list() {
        return live_list;
    }

    public void setLive_list(ArrayList<User> live_list) {
        this.live_list = live_list;
    }

    public ArrayList<User> getZone_live_top_list() {
        return zone_live_top_list;
    }

    public void setZone_live_top_list(ArrayList<User> zone_live_top_list) {
        this.zone_live_top_list = zone_live_top_list;
    }

    public ArrayList<User> getZone_live_list() {
        return zone_live_list;
    }

    public void setZone_live_list(ArrayList<User> zone_live_list) {
        this.zone_live_list = zone_live_list;
    }

    public ArrayList<User> getLive_list_history() {
        return live_list_history;
    }

    public void setLive_list_history(ArrayList<User> live_list_history) {
        this.live_list_history = live_list_history;
    }

    public ArrayList<User> getNear() {
        return near;
    }

    public void setNear(ArrayList<User> near) {
        this.near = near;
    }

    public String getDistance_text() {
        return distance_text;
    }

    public void setDistance_text(String distance_text) {
        this.distance_text = distance_text;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getSalary_at() {
        return salary_at;
    }

    public void setSalary_at(int salary_at) {
        this.salary_at = salary_at;
    }

    public int getIs_black() {
        return is_black;
    }

    public void setIs_black(int is_black) {
        this.is_black = is_black;
    }

    public RoomAnnounce getAnn() {
        return ann;
    }

    public void setAnn(RoomAnnounce ann) {
        this.ann = ann;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getRmb() {
        return rmb;
    }

    public void setRmb(long rmb) {
        this.rmb = rmb;
    }

    public WithdrawInfo getWithdraw_info() {
        return withdraw_info;
    }

    public void setWithdraw_info(WithdrawInfo withdraw_info) {
        this.withdraw_info = withdraw_info;
    }

    public int getRelation_score() {
        return relation_score;
    }

    public void setRelation_score(int relation_score) {
        this.relation_score = relation_score;
    }

    public String getTls_sign() {
        return tls_sign;
    }

    public void setTls_sign(String tls_sign) {
        this.tls_sign = tls_sign;
    }

    public Msg_top_ann getMsg_top_ann() {
        return msg_top_ann;
    }

    public void setMsg_top_ann(Msg_top_ann msg_top_ann) {
        this.msg_top_ann = msg_top_ann;
    }

    public String getLast_online_at_text() {
        return last_online_at_text;
    }

    public void setLast_online_at_text(String last_online_at_text) {
        this.last_online_at_text = last_online_at_text;
    }

    public String getCreated_at_text() {
        return created_at_text;
    }

    public void setCreated_at_text(String created_at_text) {
        this.created_at_text = created_at_text;
    }

    public int getFav_count() {
        return fav_count;
    }

    public void setFav_count(int fav_count) {
        this.fav_count = fav_count;
    }

    public int getFollow_count() {
        return follow_count;
    }

    public void setFollow_count(int follow_count) {
        this.follow_count = follow_count;
    }

    public int getLive_start_at() {
        return live_start_at;
    }

    public void setLive_start_at(int live_start_at) {
        this.live_start_at = live_start_at;
    }

    /**
     * fav_list is returned by reference, so editing it does not update fav_count.
     */
    public ArrayList<User> getFav_list() {
        return fav_list;
    }

    public void setFav_list(ArrayList<User> fav_list) {
        this.fav_list = fav_list;
    }

    public ArrayList<User> getFollow_list() {
        return follow_list;
    }

    public void setFollow_list(ArrayList<User> follow_list) {
        this.follow_list = follow_list;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getChat_background() {
        return chat_background;
    }

    public void setChat_background(String chat_background) {
        this.chat_background = chat_background;
    }

    public PayConfig getPay_config() {
        return pay_config;
    }

    public void setPay_config(PayConfig pay_config) {
        this.pay_config = pay_config;
    }

    public int getCan_lock() {
        return can_lock;
    }

    public void setCan_lock(int can_lock) {
        this.can_lock = can_lock;
    }

    public int getCan_stop_live() {
        return can_stop_live;
    }

    public void setCan_stop_live(int can_stop_live) {
        this.can_stop_live = can_stop_live;
    }

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public String getRemark_name() {
        return remark_name;
    }

    public void setRemark_name(String remark_name) {
        this.remark_name = remark_name;
    }

    public DisplayConfig getDisplay_config() {
        return display_config;
    }

    public void setDisplay_config(DisplayConfig display_config) {
        this.display_config = display_config;
    }

    public SysConfig getSys_config() {
        return sys_config;
    }

    public void setSys_config(SysConfig sys_config) {
        this.sys_config = sys_config;
    }

    public String getRoom_chat_server() {
        return room_chat_server;
    }

    public void setRoom_chat_server(String room_chat_server) {
        this.room_chat_server = room_chat_server;
    }

    /**
     * This may return null, since enable_click has no default.
     */
    public List<String> getEnable_click() {
        return enable_click;
    }

    public void setEnable_click(List<String> enable_click) {
        this.enable_click = enable_click;
    }

    public String getButton_click() {
        return button_click;
    }

    public void setButton_click(String button_click) {
        this.button_click = button_click;
    }

    public String getButton_text() {
        return button_text;
    }

    public void setButton_text(String button_text) {
        this.button_text = button_text;
    }

    public String getView_count() {
        return view_count;
    }

    public void setView_count(String view_count) {
        this.view_count = view_count;
    }

    public ShowCaptcha getShow_captcha() {
        return show_captcha;
    }

    public void setShow_captcha(ShowCaptcha show_captcha) {
        this.show_captcha = show_captcha;
    }

    /**
     * This returns null unless setWhite_domain has been called, so a caller testing membership
     * must check for null first.
     */
    public Set<String> getWhite_domain() {
        return white_domain;
    }

    public void setWhite_domain(Set<String> white_domain) {
        this.white_domain = white_domain;
    }

    /**
     * ad_list is null until set. Its element type is the nested AdListBean of Ad_list.
     */
    public List<Ad_list.AdListBean> getAd_list() {
        return ad_list;
    }

    public void setAd_list(List<Ad_list.AdListBean> ad_list) {
        this.ad_list = ad_list;
    }

    /**
     * The accessor is named getZegoData, while the field is zego_data, so the bean property seen
     * by name-based tools is zegoData.
     */
    public ZegoData getZegoData() {
        return zego_data;
    }

    public void setZegoData(ZegoData zego_data) {
        this.zego_data = zego_data;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getExp() {
        return exp;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public String getIntro_text() {
        return intro_text;
    }

    public void setIntro_text(String intro_text) {
        this.intro_text = intro_text;
    }

    public Rate_Data getRate_data() {
        return rate_data;
    }

    public void setRate_data(Rate_Data rate_data) {
        this.rate_data = rate_data;
    }

    public String getInviter_number() {
        return inviter_number;
    }

    public void setInviter_number(String inviter_number) {
        this.inviter_number = inviter_number;
    }

    public String getNow_rate_text() {
        return now_rate_text;
    }

    public void setNow_rate_text(String now_rate_text) {
        this.now_rate_text = now_rate_text;
    }

    public String getShow_rate_up() {
        return show_rate_up;
    }

    public void setShow_rate_up(String show_rate_up) {
        this.show_rate_up = show_rate_up;
    }

    public String getRoom_rate_text() {
        return room_rate_text;
    }

    public void setRoom_rate_text(String room_rate_text) {
        this.room_rate_text = room_rate_text;
    }

    public String getShow_room_rate_up() {
        return show_room_rate_up;
    }

    public void setShow_room_rate_up(String show_room_rate_up) {
        this.show_room_rate_up = show_room_rate_up;
    }

    public String getShow_ticket_notice() {
        return show_ticket_notice;
    }

    public void setShow_ticket_notice(String show_ticket_notice) {
        this.show_ticket_notice = show_ticket_notice;
    }

    public String getFirst_room() {
        return first_room;
    }

    public void setFirst_room(String first_room) {
        this.first_room = first_room;
    }

    public List<RoomTask> getTask_list() {
        return task_list;
    }

    public void setTask_list(List<RoomTask> task_list) {
        this.task_list = task_list;
    }

    public ArrayList<User> getInviter_user() {
        return inviter_user;
    }

    public void setInviter_user(ArrayList<User> inviter_user) {
        this.inviter_user = inviter_user;
    }

    public ArrayList<User> getInviter_user2() {
        return inviter_user2;
    }

    public void setInviter_user2(ArrayList<User> inviter_user2) {
        this.inviter_user2 = inviter_user2;
    }

    public String getInviter_number2() {
        return inviter_number2;
    }

    public void setInviter_number2(String inviter_number2) {
        this.inviter_number2 = inviter_number2;
    }

    public List<String> getTips() {
        return tips;
    }

    public void setTips(List<String> tips) {
        this.tips = tips;
    }

    /**
     * is_live is a String, so callers compare it as text rather than testing it as an int like the
     * is_* int flags.
     */
    public String getIs_live() {
        return is_live;
    }

    public void setIs_live(String is_live) {
        this.is_live = is_live;
    }

    public LevelListData getLive_level_list_data() {
        return live_level_list_data;
    }

    public void setLive_level_list_data(LevelListData live_level_list_data) {
        this.live_level_list_data = live_level_list_data;
    }

    public LevelListData getWealth_level_list_data() {
        return wealth_level_list_data;
    }

    public void setWealth_level_list_data(LevelListData wealth_level_list_data) {
        this.wealth_level_list_data = wealth_level_list_data;
    }

    public String getIn_club_level() {
        return in_club_level;
    }

    public void setIn_club_level(String in_club_level) {
        this.in_club_level = in_club_level;
    }

    public String getIn_club_name() {
        return in_club_name;
    }

    public void setIn_club_name(String in_club_name) {
        this.in_club_name = in_club_name;
    }

    public String getNoble_level() {
        return noble_level;
    }

    public void setNoble_level(String noble_level) {
        this.noble_level = noble_level;
    }

    public ArrayList<com.pelvonor.chat.model.VoiceRoom> getVoice_room_list() {
        return voice_room_list;
    }

    public void setVoice_room_list(ArrayList<com.pelvonor.chat.model.VoiceRoom> voice_room_list) {
        this.voice_room_list = voice_room_list;
    }

    public String getPk_level_star() {
        return pk_level_star;
    }

    public void setPk_level_star(String pk_level_star) {
        this.pk_level_star = pk_level_star;
    }

    public int getPk_level() {
        return pk_level;
    }

    public void setPk_level(int pk_level) {
        this.pk_level = pk_level;
    }

    public int getIs_pk() {
        return is_pk;
    }

    public void setIs_pk(int is_pk) {
        this.is_pk = is_pk;
    }

    public String getPk_level_name() {
        return pk_level_name;
    }

    public void setPk_level_name(String pk_level_name) {
        this.pk_level_name = pk_level_name;
    }

    public String getView_at_text() {
        return view_at_text;
    }

    public void setView_at_text(String view_at_text) {
        this.view_at_text = view_at_text;
    }

    public String getCan_send_pic_text() {
        return can_send_pic_text;
    }

    public void setCan_send_pic_text(String can_send_pic_text) {
        this.can_send_pic_text = can_send_pic_text;
    }

    public String getCan_send_audio_text() {
        return can_send_audio_text;
    }

    public void setCan_send_audio_text(String can_send_audio_text) {
        this.can_send_audio_text = can_send_audio_text;
    }

    public String getCard_intro_text() {
        return card_intro_text;
    }

    public void setCard_intro_text(String card_intro_text) {
        this.card_intro_text = card_intro_text;
    }

    /**
     * club_data is null until set, and is_join_club is kept as a separate String. Neither is
     * derived from the other.
     */
    public ClubDataBean getClub_data() {
        return club_data;
    }

    public void setClub_data(ClubDataBean club_data) {
        this.club_data = club_data;
    }

    public String getRoom_show_check_in() {
        return room_show_check_in;
    }

    public void setRoom_show_check_in(String room_show_check_in) {
        this.room_show_check_in = room_show_check_in;
    }

    public String getIs_join_club() {
        return is_join_club;
    }

    public void setIs_join_club(String is_join_club) {
        this.is_join_club = is_join_club;
    }

    public String getPet_avatar_pic() {
        return pet_avatar_pic;
    }

    public void setPet_avatar_pic(String pet_avatar_pic) {
        this.pet_avatar_pic = pet_avatar_pic;
    }

    public Zoneinfo getZone_info() {
        return zone_info;
    }

    public void setZone_info(Zoneinfo zone_info) {
        this.zone_info = zone_info;
    }

    public List<String> getDefault_skill_list() {
        return default_skill_list;
    }

    public void setDefault_skill_list(List<String> default_skill_list) {
        this.default_skill_list = default_skill_list;
    }

    /**
     * This returns null until setPay_type_list is called. The list holds PayTypeListBean entries.
     */
    public List<PayTypeListBean> getPay_type_list() {
        return pay_type_list;
    }

    public void setPay_type_list(List<PayTypeListBean> pay_type_list) {
        this.pay_type_list = pay_type_list;
    }

    /**
     * splash_ad is null until set.
     */
    public SplashAd getSplash_ad() {
        return splash_ad;
    }

    public void setSplash_ad(SplashAd splash_ad) {
        this.splash_ad = splash_ad;
    }

    /**
     * This is a static nested class, so it keeps no reference to an enclosing User and serializes
     * on its own. It does not override equals, so two instances are equal only when they are the
     * same object.
     */
    public static class ClubDataBean implements Serializable {

        private String number;
        private String name;
        /**
         * state here is a String, unlike the int state of the enclosing User, and the two are not
         * linked.
         */
        private String state;

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }
    }

    /**
     * This is a static nested Serializable class with String fields only. Like ClubDataBean, it
     * uses identity equality, so list lookups that rely on equals do not match on field values.
     */
    public static class PayTypeListBean implements Serializable {

        /**
         * Each field is stored unvalidated and may be null. No field here is parsed into a number
         * or a URL object.
         */
        private String code;
        private String client;
        private String url;
        private String system;
        private String app_id;
        private String channel_id;
        private String referer;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getClient() {
            return client;
        }

        public void setClient(String client) {
            this.client = client;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getSystem() {
            return system;
        }

        public void setSystem(String system) {
            this.system = system;
        }

        public String getApp_id() {
            return app_id;
        }

        public void setApp_id(String app_id) {
            this.app_id = app_id;
        }

        public String getChannel_id() {
            return channel_id;
        }

        public void setChannel_id(String channel_id) {
            this.channel_id = channel_id;
        }

        public String getReferer() {
            return referer;
        }

        public void setReferer(String referer) {
            this.referer = referer;
        }
    }
}
