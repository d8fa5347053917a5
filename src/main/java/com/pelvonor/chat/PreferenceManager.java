/*
 * Stores and reads the app's local settings and user data as key/value pairs in one private
 * SharedPreferences file. Callers must call init once with a Context before using getInstance,
 * which returns the single instance. Each setter writes through a shared Editor and calls commit,
 * so the value is on disk before the setter returns. Each getter reads the same store and supplies
 * a fixed default when the key is absent. Some keys are built by joining a fixed prefix with a
 * user id, account, page or message id, so one setter/getter pair can keep a separate value for
 * each of them.
 */
package com.pelvonor.chat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * All persisted data sits behind the two static fields below, so every caller sees the same store
 * no matter which reference it holds.
 */
public class PreferenceManager {

    /**
     * Holds the single instance; it is null until init runs, and getInstance throws while it is
     * null.
     */
    private static PreferenceManager mPreferencemManager;
    /**
     * Name of the preferences file opened in the constructor; it is public, so other code can open
     * the same file by this name and see the same values.
     */
    public static final String PREFERENCE_NAME = "saveInfo";
    /**
     * Assigned only in the constructor, which runs at most once through init; every getter reads
     * from it.
     */
    private static SharedPreferences mSharedPreferences;
    /**
     * One editor shared by almost every setter; each put is followed at once by commit, so no
     * setter leaves edits pending.
     */
    private static SharedPreferences.Editor editor;

    /**
     * The stored key is the string value, not the constant's name; changing a value string leaves
     * data saved under the old string unreachable.
     */
    private static final String SHARED_KEY_USER_NICKNAME = "SHARED_KEY_USER_NICKNAME";
    private static final String SHARED_KEY_USER_NOW_NICKNAME = "SHARED_KEY_USER_NOW_NICKNAME";
    private static final String SHARED_KEY_USER_GENDER = "SHARED_KEY_USER_GENDER";

    private static final String SHARED_KEY_USER_AVATAR = "SHARED_KEY_USER_AVATAR";
    private static final String SHARED_KEY_USER_NOW_AVATAR = "SHARED_KEY_USER_NOW_AVATAR";

    private static final String SHARED_KEY_USER_TOKEN = "SHARED_KEY_USER_TOKEN";
    // IM 服务器地址
    private static final String SHARED_KEY_USER_NODEHOST = "SHARED_KEY_USER_DEFAULT_NODEHOST";
    // TA 的头像
    private static final String SHATED_KEY_USER_TA_AVATAR = "SHATED_KEY_USER_TA_AVATAR";
    private static final String SHARED_KEY_USER_ID_ = "SHARED_KEY_USER_ID_";
    //vip,是否是vip
    private static final String SHARED_KEY_USER_STATE_ = "SHARED_KEY_USER_STATE_";
    //user_auth_time
    private static final String SHARED_KEY_USER_AUTH_TIME = "SHARED_KEY_USER_AUTH_TIME";
    //user_salary_at, 工资条领取 0
    private static final String SHARED_KEY_USER_SALARY_VIEWED_ = "SHARED_KEY_USER_SALARY_VIEWED_";

    private static final String _LOGINUSER_QQTOKEN = "_LOGINUSER_QQTOKEN";
    private static final String _LOGINUSER_EXPIRES_IN = "_LOGINUSER_EXPIRES_IN";
    private static final String _LOGINUSER_OPENID = "_LOGINUSER_OPENID";
    private static final String _LOGINUSER_PAYTOKEN = "_LOGINUSER_PAYTOKEN";
    private static final String _LOGINUSER_PAY_PF = "_LOGINUSER_PAY_PF";
    private static final String _LOGINUSER_PAY_PFKEY = "_LOGINUSER_PAY_PFKEY";

    private static final String _SETTING_VIDEO_ONLINE = "_SETTING_VIDEO_ONLINE";
    private static final String _SETTING_SHOW_SEND_GIFT_LOG = "_SETTING_SHOW_SEND_GIFT_LOG";
    private static final String _SETTING_SHOW_GIFT_LOG = "_SETTING_SHOW_GIFT_LOG";
    /**
     * Key strings need not match their constant's spelling or case, as this lowercase value shows;
     * code elsewhere must use the constant and not rebuild the string.
     */
    private static final String _SETTING_SHOW_LOCATION_ = "_setting_show_location_";
    private static final String _SETTING_SHOW_INCOME_ = "_SETTING_SHOW_INCOME_";
    private static final String _SETTING_VOICE_ONLINE = "_SETTING_VOICE_ONLINE";
    private static final String _SETTING_VOICE_NOTICE = "_SETTING_VOIDE_NOTICE";
    private static final String _SETTING_VIBRATION_NOTICE = "_SETTING_VIBRATION_NOTICE";
    private static final String _ANONYMOUS_SEND_ = "_ANONYMOUS_SEND_";
    private static final String _PHOTO_PROMPT_PAY_ = "_PHOTO_PROMPT_PAY_";
    private static final String _VIDEO_PROMPT_PAY_ = "_VIDEO_PROMPT_PAY_";

    //有qq答题 还是 手机号答题 还是微信答题
    private static final String _SHOW_CAPTCHA_QQ_ = "_SHOW_CAPTCHA_QQ_";
    private static final String _SHOW_CAPTCHA_PHONE_ = "_SHOW_CAPTCHA_PHONE_";
    private static final String _SHOW_CAPTCHA_WX_ = "_SHOW_CAPTCHA_WX_";


    /**
     * A prefix; setP2PTip and getP2PTip append an account to it, so each account gets its own
     * entry.
     */
    private static final String _PRI_TIP_ = "_P2P_TIP_";
    private static final String _PRI_TIP_ID_ = "_P2P_TIP_ID_";
    /**
     * Backs getNeedQueryAvchatInfo and setNeedQueryAvchatInfo; reads default to true.
     */
    private static final String _fake_avchat_require_ = "_fake_avchat_require_";
    private static final String _TLS_SIGN_ = "_TLS_SIGN_";
    //美颜风格
    private static final String _room_beauty_style_ = "_room_beauty_style_";
    //美颜选择项
    private static final String _room_beauty_set_ = "_room_beauty_set_";
    // 充值界面默认选择项
    private static final String _recharge_pre_selected_ = "_recharge_pre_selected_";
    //首页背包的提示
    private static final String _bag_new_tip_ = "_bag_new_tip_";
    //礼物文件信息
    public static final String _ROOM_GIFT_FILE_ = "_ROOM_GIFT_FILE_";
    /**
     * Public so other classes can refer to these keys directly.
     */
    public static final String _USER_IS_NEW_ = "_USER_IS_NEW_";

    public static final String _FIRST_ROOM_ = "first_room";
    public static final String _MI_PUSH_REGID_ = "_MI_PUSH_REGID_";
    public static final String _HUAWEI_REQUESTTOKEN_ = "_HUAWEI_REQUESTTOKEN_";

    //美白等级
    private static final String _room_white_level_ = " _room_white_level_";
    /**
     * Read and written by getRoomBeautyLevel and setRoomBeautyLevel; reads default to 50.
     */
    private static final String _room_beauty_level = "_room_beauty_level";

    //认证页面，附近齐发接口
    public static final String _NEARBY_MASS_SEND_="_nearby_mass_send_";
    // 听我说，推荐同城女生
    public static final String _RECOMMEND_MASS_SEND_="_recommend_mass_send_";
    // 听我说，综合排序女生
    public static final String _NEW_MASS_SEND_="_new_mass_send_";
    //推荐综合列表显示开关
    public static final String _RECOMMEND_LIST_="_recommend_list_";
    //约会流程 下次需要确认还是直接进入
    private static final String _DATING_NEXT_TIME_ = "_dating_next_time_";

    //首次启动广告显示图片
    private static final String _SPLASH_IMAGE_ = "_splash_image_";
    /**
     * Holds an arbitrary string for setSplashAd and getSplashAd; reads default to "".
     */
    private static final String _SPLASH_AD_ = "_SPLASH_AD_";
    //记录启动广告的背景曝光数
    private static final String _SPLASH_AD_BG_SHOW_NUM = "_splash_ad_bg_show_num_";
    /**
     * The two show-count keys hold ints that only the add methods below raise, one step at a time.
     */
    private static final String _SPLASH_AD_STRING_SHOW_NUM = "_splash_ad_string_show_num_";

    //首页菜单
    private static final String _first_menu_ = "_first_menu_";

    //美女可以邀请礼物的等级
    private static final String _SHOW_LIVE_GIRL_LEVEL_ = "_show_live_girl_level_";
    private static final String _SHOW_DATING_GIRL_LEVEL_ = "_show_dating_girl_level_";

    //音频聊天 每一分钟消耗多少钱；视频聊天 每一分钟消耗多少钱
    private static final String _SHOW_CHAT_PRICE_ = "_show_chat_price_";
    private static final String _SHOW_DATING_PRICE_ = "_show_dating_price_";

    /**
     * Backs getBuriedPointUuid; the value is whatever string setBuriedPointUuid was given, and
     * reads default to "".
     */
    private static final String _BURIED_POINT_UUID_ = "_buried_point_uuid_";

    private static final String _DISPLAY_CONFIG_INDEX_MENU_ = "_DISPLAY_CONFIG_INDEX_MENU_";

    //首次需要定位授权
    private static final String _NEED_LOCATE_PERMIT_ = "need_locate_permit";

    //进入房间需要展示的封面
    private static final String _ROOM_ENTER_COVER_ = "_room_enter_cover_";

    /**
     * Holds a string set rather than a single value; see setEnableClick and getEnableClick.
     */
    private static final String _ENABLE_CLICK_ = "_enable_click_";

    /**
     * A prefix; the launcher count and first launcher time methods append a page name to it, so
     * each page is counted separately.
     */
    private static final String _LAUNCHER_COUNT_ = "_launcher_count_";
    private static final String _FIRST_LAUNCHER_TIME_ = "_first_launcher_time_";
    private static final String _INDEX_MENU_POSITION_ = "_INDEX_MENU_POSITION_";
    private static final String _DOMAIN_ = "_DOMAIN_";
    private static final String _WHITE_DOMAIN_ = "_WHITE_DOMAIN_";
    /**
     * Of the domain keys, _WHITE_DOMAIN_ holds a string set; the other two hold single strings.
     */
    private static final String _FILE_DOMAIN_ = "_FILE_DOMAIN_";

    //首页 菜单名 活动图标
    private static final String _INDEX_MENU_LABEL_ = "_INDEX_MENU_LABEL_";
    private static final String _INDEX_ACT_ICON_ = "_INDEX_ACT_ICON_";
    /**
     * A prefix combined with a message id, so each message has its own error flag.
     */
    private static final String _CHAT_LIST_MESSAGE_ERROR_ = "_chat_list_message_error_";

    /**
     * A prefix combined with a user id; the visibility key below also adds a second number.
     */
    private static final String _MSG_TOP_NOTIFY = "_MSG_TOP_NOTIFY";
    private static final String _MSG_TOP_NOTIFY_VISIBILITY = "_MSG_TOP_NOTIFY_VISIBILITY";

    private static final String _INDEX_RANK_MENU_ = "_INDEX_RANK_MENU_";

    /**
     * Its getter falls back to a fixed parameter string when nothing is stored.
     */
    private static final String _ZEGO_DATA_AUDIO_PARAM_ = "_ZEGO_DATA_AUDIO_PARAM_";
    /**
     * Private so that instances come only from init; it fills the static store and shared editor
     * that all other methods use.
     */
    private PreferenceManager(Context context) {
        // MODE_PRIVATE limits the file to this app; the same name always opens the same file.
        mSharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
    }

    /**
     * Synchronized, and a no-op once an instance exists, so only the Context from the first call
     * is used and later calls change nothing.
     */
    public synchronized static void init(Context context) {
        if (mPreferencemManager == null) {
            mPreferencemManager = new PreferenceManager(context);
        }
    }

    /**
     * Throws a RuntimeException if init has not run, so calls made too early fail at once and do
     * not hit a null store.
     */
    public static synchronized PreferenceManager getInstance() {
        if (mPreferencemManager == null) {
            throw new RuntimeException("please init first!");
        }
        return mPreferencemManager;
    }

    private void saveString(String key, String value) {
        SharedPreferences.Editor sharedPreferencesEditor = mSharedPreferences.edit();
        sharedPreferencesEditor.putString(key, value);
        sharedPreferencesEditor.commit();
    }

    private String getString(String key) {

        return mSharedPreferences.getString(key, null);
    }

    /**
     * Reads the current count through the getter, then stores count + 1 with a new editor; with
     * nothing stored the count is 0, so the first call saves 1.
     */
    public void addSplashAdBgShowNum() {
        SharedPreferences.Editor sharedPreferencesEditor = mSharedPreferences.edit();
        int num=getSplashAdBgShowNum();
        sharedPreferencesEditor.putInt(_SPLASH_AD_BG_SHOW_NUM, num + 1);
        sharedPreferencesEditor.commit();
    }

    /**
     * Returns 0 until addSplashAdBgShowNum has run at least once.
     */
    public int getSplashAdBgShowNum() {
        return  mSharedPreferences.getInt(_SPLASH_AD_BG_SHOW_NUM,0);
    }

    /**
     * Works like addSplashAdBgShowNum but on its own key, so the two counts rise independently;
     * e.g. a stored 4 becomes 5.
     */
    public void addSplashAdStringShowNum() {
        SharedPreferences.Editor sharedPreferencesEditor = mSharedPreferences.edit();
        int num=getSplashAdStringShowNum();
        sharedPreferencesEditor.putInt(_SPLASH_AD_STRING_SHOW_NUM, num + 1);
        sharedPreferencesEditor.commit();
    }

    public int getSplashAdStringShowNum() {
        return  mSharedPreferences.getInt(_SPLASH_AD_STRING_SHOW_NUM,0);
    }
    /**
     * 保存和获取用户id
     */
    public void setUserId(int userid) {
        // commit writes synchronously, so a getUserId call right after this sees the new value.
        editor.putInt(SHARED_KEY_USER_ID_, userid).commit();
    }


    public int getUserId() {
        // Returns 0 when no id was ever saved, so 0 means "no user id stored".
        return mSharedPreferences.getInt(SHARED_KEY_USER_ID_,0);
    }

    /**
     * The key is the prefix, then userid, then mt, joined as text; userid 12 and mt 3 give
     * "_MSG_TOP_NOTIFY_VISIBILITY123".
     */
    public void setMsgTopNotifyVisibility(int userid, int mt,boolean visibility) {
        editor.putBoolean(_MSG_TOP_NOTIFY_VISIBILITY+userid + mt, visibility).commit();
    }


    public boolean getMsgTopNotifyVisibility(int userid, int mt) {
        // Defaults to true, so a user/type pair that was never set counts as visible.
        return mSharedPreferences.getBoolean(_MSG_TOP_NOTIFY_VISIBILITY+userid + mt,true);
    }

    public void setMsgTopNotifyId(int userid, int mid) {
        // One id per user, kept under the prefix followed by the user id, e.g. "_MSG_TOP_NOTIFY7"
        // for user 7.
        editor.putInt(_MSG_TOP_NOTIFY + userid, mid).commit();
    }


    public int getMsgTopNotifyId(int userid) {
        // Returns 0 for a user whose id was never stored.
        return mSharedPreferences.getInt(_MSG_TOP_NOTIFY + userid,0);
    }

    /**
     * 保存和获取用户认证时间
     */
    public void setUserAuthTime(int auth_time) {
        // Stores the int exactly as given; the class applies no unit or range to it.
        editor.putInt(SHARED_KEY_USER_AUTH_TIME, auth_time).commit();
    }


    public int getUserAuthTime() {
        return mSharedPreferences.getInt(SHARED_KEY_USER_AUTH_TIME,0);
    }
    /**
     * 保存和获取用户工资条领取时间
     */
    public int getUserSalaryAt() {

        // Returns 0 until setUserSalaryAt stores a value.
        return mSharedPreferences.getInt(SHARED_KEY_USER_SALARY_VIEWED_,0);
    }

    public void setUserSalaryAt(int user_salary_at) {
        editor.putInt(SHARED_KEY_USER_SALARY_VIEWED_, user_salary_at).commit();
    }
    /**
     * 保存和获取用户 用户是否是认证/vip
     */
    public void setUserState(int user_vip) {
        editor.putInt(SHARED_KEY_USER_STATE_, user_vip).commit();
    }


    public int getUserState() {
        // Returns 0 when no state has been stored.
        return mSharedPreferences.getInt(SHARED_KEY_USER_STATE_,0);
    }

    /**
     * 保存和获取用户性别
     */
    public void setUserGender(int gender) {
        editor.putInt(SHARED_KEY_USER_GENDER, gender).commit();
    }


    public int getUserGender() {
        // Returns 0 when no gender has been stored.
        return mSharedPreferences.getInt(SHARED_KEY_USER_GENDER,0);
    }

    /**
     * 保存和获取用户昵称
     */
    public void setUserNickName(String nickName) {
        editor.putString(SHARED_KEY_USER_NICKNAME, nickName).commit();
    }


    public String getUserNickName() {
        // Both a missing value and an empty string come back as null, so callers test only for
        // null.
        String name = mSharedPreferences.getString(SHARED_KEY_USER_NICKNAME, null);
        return ((name != null) && !name.isEmpty()) ? mSharedPreferences.getString(SHARED_KEY_USER_NICKNAME, null) : null;
    }

    /**
     * 保存和获取房间用户昵称
     */
    public void setUserNowNickName(String nickName) {
        editor.putString(SHARED_KEY_USER_NOW_NICKNAME, nickName).commit();
    }


    public String getUserNowNickName() {
        // Same rule as getUserNickName on its own key: missing or empty gives null.
        String name = mSharedPreferences.getString(SHARED_KEY_USER_NOW_NICKNAME, null);
        return ((name != null) && !name.isEmpty()) ? mSharedPreferences.getString(SHARED_KEY_USER_NOW_NICKNAME, null) : null;
    }

    /**
     * 保存和获取用户头像
     */
    public void setUserAvatar(String avatarPath) {
        editor.putString(SHARED_KEY_USER_AVATAR, avatarPath).commit();
    }


    public String getUserAvatar() {
        String name = mSharedPreferences.getString(SHARED_KEY_USER_AVATAR, null);
        // Returns null for a missing value, an empty string, or the text "null" in any case with
        // any surrounding whitespace, e.g. " NULL ".
        if ((name != null) && !name.isEmpty() && !name.trim().equalsIgnoreCase("null")) {
            return mSharedPreferences.getString(SHARED_KEY_USER_AVATAR, null);
        } else {
            return null;
        }
    }

    /**
     * 保存和获取用户头像
     */
    public void setUserNowAvatar(String avatarPath) {
        editor.putString(SHARED_KEY_USER_NOW_AVATAR, avatarPath).commit();
    }


    public String getUserNowAvatar() {
        String name = mSharedPreferences.getString(SHARED_KEY_USER_NOW_AVATAR, null);
        // Uses the same three-way test as getUserAvatar, but on the key for the room avatar.
        if ((name != null) && !name.isEmpty() && !name.trim().equalsIgnoreCase("null")) {
            return mSharedPreferences.getString(SHARED_KEY_USER_NOW_AVATAR, null);
        } else {
            return null;
        }
    }

    /**
     * 保存和获取用户token
     */
    public String getUserToken() {
        // Defaults to "" and not null, so callers can use the result without a null check but
        // should test for empty.
        return mSharedPreferences.getString(SHARED_KEY_USER_TOKEN, "");
    }


    public void setUserToken(String userToken) {
        // A null token is stored as given; reads then fall back to "".
        editor.putString(SHARED_KEY_USER_TOKEN, userToken).commit();
    }

    /**
     * 用户的默认短连接服务地址
     */
    public String getUserNodeHost() {
        String name = mSharedPreferences.getString(SHARED_KEY_USER_NODEHOST, null);
        // Filters missing, empty and "null" text the same way as getUserAvatar, so callers get
        // either a usable string or null.
        if ((name != null) && !name.isEmpty() && !name.trim().equalsIgnoreCase("null")) {
            return mSharedPreferences.getString(SHARED_KEY_USER_NODEHOST, null);
        } else {
            return null;
        }
    }


    public void setUserNodeHost(String userNodeHost) {
        // Stores the host as given; getUserNodeHost does the filtering on read.
        editor.putString(SHARED_KEY_USER_NODEHOST, userNodeHost).commit();
    }

    public void setTaAvatar(String taAvatar) {
        // Writes under its own key with the shared editor, like the other setters.
        editor.putString(SHATED_KEY_USER_TA_AVATAR, taAvatar).commit();
    }

    public void setLoginuserExpiresIn(Long expires_in) {
        // Takes a boxed Long, so passing null throws a NullPointerException when it is unboxed for
        // putLong.
        editor.putLong(_LOGINUSER_EXPIRES_IN, expires_in).commit();
    }

    public String getLoginuserExpiresIn() {
        // The stored value is counted in seconds: it is multiplied by 1000 and added to the
        // current time in milliseconds. A stored 7200 yields now + 7,200,000 as a decimal string;
        // with nothing stored the result is the current time.
        long expiresIn = mSharedPreferences.getLong(_LOGINUSER_EXPIRES_IN, 0);
        return String.valueOf(System.currentTimeMillis() + expiresIn * 1000);
    }

    public void setLoginuserQqtoken(String qq_token) {
        editor.putString(_LOGINUSER_QQTOKEN, qq_token).commit();
    }

    public String getLoginuserQqtoken() {
        // The login and pay getters below all default to "" when nothing has been saved.
        return mSharedPreferences.getString(_LOGINUSER_QQTOKEN, "");
    }

    public void setLoginuserOpenid(String openid) {
        editor.putString(_LOGINUSER_OPENID, openid).commit();
    }

    public String getLoginuserOpenid() {
        return mSharedPreferences.getString(_LOGINUSER_OPENID, "");
    }

    public void setLoginuserPaytoken(String paytoken) {
        editor.putString(_LOGINUSER_PAYTOKEN, paytoken).commit();
    }

    public String getLoginuserPaytoken() {
        return mSharedPreferences.getString(_LOGINUSER_PAYTOKEN, "");
    }

    public void setLoginuserPayPf(String pf) {
        editor.putString(_LOGINUSER_PAY_PF, pf).commit();
    }

    public String getLoginuserPayPf() {
        return mSharedPreferences.getString(_LOGINUSER_PAY_PF, "");
    }

    public void setLoginuserPayPfkey(String pfkey) {
        editor.putString(_LOGINUSER_PAY_PFKEY, pfkey).commit();
    }

    public String getLoginuserPayPfkey() {
        return mSharedPreferences.getString(_LOGINUSER_PAY_PFKEY, "");
    }

    // 允许视频报名排行中隐身
    public void setSettingVideoOnline(boolean videoOnline) {
        editor.putBoolean(_SETTING_VIDEO_ONLINE, videoOnline).commit();
    }

    public boolean getSettingVideoOnline() {
        // Defaults to true, so a never-changed setting reads as enabled.
        return mSharedPreferences.getBoolean(_SETTING_VIDEO_ONLINE, true);
    }

    public void setSettingShowSendGiftLog(boolean showSendGiftLog) {
        editor.putBoolean(_SETTING_SHOW_SEND_GIFT_LOG, showSendGiftLog).commit();
    }

    public boolean getSettingShowSendGiftLog() {
        // The show settings default to true, so each stays on until set to false.
        return mSharedPreferences.getBoolean(_SETTING_SHOW_SEND_GIFT_LOG, true);
    }

    public void setSettingShowGiftLog(boolean showSendGiftLog) {
        editor.putBoolean(_SETTING_SHOW_GIFT_LOG, showSendGiftLog).commit();
    }

    public boolean getSettingShowGiftLog() {
        return mSharedPreferences.getBoolean(_SETTING_SHOW_GIFT_LOG, true);
    }

    public void setSettingShowLocation(boolean showLocation) {
        editor.putBoolean(_SETTING_SHOW_LOCATION_, showLocation).commit();
    }

    public boolean getSettingShowLocation() {
        return mSharedPreferences.getBoolean(_SETTING_SHOW_LOCATION_, true);
    }

    public void setSettingShowIncome(boolean showIncome) {
        editor.putBoolean(_SETTING_SHOW_INCOME_, showIncome).commit();
    }

    public boolean getSettingShowIncome() {
        return mSharedPreferences.getBoolean(_SETTING_SHOW_INCOME_, true);
    }

    // 允许语音报名排行中隐身
    public void setSettingVoiceOnline(boolean voiceOnline) {
        editor.putBoolean(_SETTING_VOICE_ONLINE, voiceOnline).commit();
    }

    public boolean getSettingVoiceOnline() {
        return mSharedPreferences.getBoolean(_SETTING_VOICE_ONLINE, true);
    }

    // 关闭语音来电通知
    public void setSettingVoideNotice(boolean turnOff) {
        // Stores the flag as given; the stored value is true when the notice is turned off.
        editor.putBoolean(_SETTING_VOICE_NOTICE, turnOff).commit();
    }

    public boolean getSettingVoiceNotice() {
        // Defaults to false, so with nothing stored the notice is not turned off.
        return mSharedPreferences.getBoolean(_SETTING_VOICE_NOTICE, false);
    }

    // 关闭声音振动来电通知
    public void setSettingVibrationNotice(boolean turnOff) {
        editor.putBoolean(_SETTING_VIBRATION_NOTICE, turnOff).commit();
    }

    public boolean getSettingVibrationNotice() {
        // Defaults to false, like the voice notice flag.
        return mSharedPreferences.getBoolean(_SETTING_VIBRATION_NOTICE, false);
    }

    public void setAnonymous(boolean anon) {
        editor.putBoolean(_ANONYMOUS_SEND_, anon).commit();
    }

    public boolean getAnonymous() {
        // Defaults to true, so anonymous sending is on until set to false.
        return mSharedPreferences.getBoolean(_ANONYMOUS_SEND_, true);
    }

    public void setPhotoPromptPay(boolean isChecked) {
        editor.putBoolean(_PHOTO_PROMPT_PAY_, isChecked).commit();
    }

    public boolean getPhotoPromptPay() {
        // Both prompt-pay flags default to false until the user checks them.
        return mSharedPreferences.getBoolean(_PHOTO_PROMPT_PAY_, false);
    }

    public void setVideoPromptPay(boolean isChecked) {
        editor.putBoolean(_VIDEO_PROMPT_PAY_, isChecked).commit();
    }

    public boolean getVideoPromptPay() {
        return mSharedPreferences.getBoolean(_VIDEO_PROMPT_PAY_, false);
    }


    public void setP2PTip(String account, String isChecked) {
        // Each account has its own key, e.g. account "abc" stores under "_P2P_TIP_abc".
        editor.putString(_PRI_TIP_ + account, isChecked).commit();
    }

    public String getP2PTip(String account) {
        // Returns "VISIBLE" for an account that was never set.
        return mSharedPreferences.getString(_PRI_TIP_ + account, "VISIBLE");
    }

    //私聊 上一条tip通知 id
    public void setP2PTipId(String account, int id) {
        // The id is kept per account under the _P2P_TIP_ID_ prefix, so it stays apart from the tip
        // string for the same account.
        editor.putInt(_PRI_TIP_ID_ + account, id).commit();
    }

    public int getP2PTipId(String account) {
        // Returns 0 when no tip id has been stored for the account.
        return mSharedPreferences.getInt(_PRI_TIP_ID_ + account, 0);
    }

    public boolean getNeedQueryAvchatInfo() {
        // Defaults to true, so a query is needed until setNeedQueryAvchatInfo(false) is called.
        return mSharedPreferences.getBoolean(_fake_avchat_require_, true);
    }

    public void setNeedQueryAvchatInfo(boolean needQuery) {
        editor.putBoolean(_fake_avchat_require_, needQuery).commit();
    }

    public void setTlsSign(String sign) {
        editor.putString(_TLS_SIGN_, sign).commit();
    }

    public String getTlsSign() {
        // Defaults to "" when no sign has been saved.
        return mSharedPreferences.getString(_TLS_SIGN_, "");
    }

    public int getRoomBeautyStyle(){
        // Defaults to style 1 when none has been saved.
        return mSharedPreferences.getInt(_room_beauty_style_,1);
    }

    public void setRoomBeautyStyle(int style){
        editor.putInt(_room_beauty_style_,style).commit();
    }

    public Set<String> getRoomBeautySet(){
        // The empty set is the default for a missing key.
        Set<String> beautySet = new HashSet<>();
        beautySet = mSharedPreferences.getStringSet(_room_beauty_set_,beautySet);
        // Returns a new HashSet, so callers may change the result without touching the set the
        // preferences store returned.
        return new HashSet<>(beautySet);
    }

    public void setRoomBeautySet(Set<String> beautySet){
        // The given set is handed to putStringSet and committed; to change the stored set, build
        // the full new set and call this again.
        editor.putStringSet(_room_beauty_set_,beautySet).commit();
    }

    public int getRechargePreSelect(){
        // -1 means no pre-selection has been saved.
        return mSharedPreferences.getInt(_recharge_pre_selected_,-1);
    }

    public void setRechargePreSelected(int preSelected){
        editor.putInt(_recharge_pre_selected_,preSelected).commit();
    }

    public String getBagNewTip(){
        return mSharedPreferences.getString(_bag_new_tip_,"");
    }

    public void setBagNewTip(String tip){
        editor.putString(_bag_new_tip_,tip).commit();
    }

    public void setGiftFileInfo(String fileInfo){
        editor.putString(_ROOM_GIFT_FILE_,fileInfo).commit();
    }

    public String getGiftFileInfo(){
        return mSharedPreferences.getString(_ROOM_GIFT_FILE_,"");
    }

    public void setUserIsNew(int isNew){
        editor.putInt(_USER_IS_NEW_,isNew).commit();
    }

    public int getUserIsNew(){
        return mSharedPreferences.getInt(_USER_IS_NEW_,0);
    }

    public void setFirstRoom(String rid){
        editor.putString(_FIRST_ROOM_,rid).commit();
    }
    public String getFirstRoom(){
        // Returns the text "0" when no room id has been stored.
        return mSharedPreferences.getString(_FIRST_ROOM_,"0");
    }

    public void setMiPushRegid(String regid){
        editor.putString(_MI_PUSH_REGID_,regid).commit();
    }

    public String getMiPushRegid(){
        // Both push-token getters return null, not "", when nothing is stored.
        return mSharedPreferences.getString(_MI_PUSH_REGID_,null);
    }

    public void setHuaweiRequesttoken(String token){
        editor.putString(_HUAWEI_REQUESTTOKEN_,token).commit();
    }

    public String getHuaweiRequesttoken(){
        return mSharedPreferences.getString(_HUAWEI_REQUESTTOKEN_,null);
    }

    public int getRoomWhiteLevel(){
        // Defaults to 50 when no level has been saved.
        return mSharedPreferences.getInt(_room_white_level_,50);
    }
    public void setRoomWhiteLevel(int level){
        editor.putInt(_room_white_level_,level).commit();
    }

    public int getRoomBeautyLevel(){
        return mSharedPreferences.getInt(_room_beauty_level,50);
    }
    public void setRoomBeautyLevel(int level){
        editor.putInt(_room_beauty_level,level).commit();
    }

    public int getNearbyMassSend(){
        // The mass-send and recommend-list ints all default to 0.
        return mSharedPreferences.getInt(_NEARBY_MASS_SEND_, 0);
    }

    public void setNearbyMassSend(int nearby_mass_send){
        editor.putInt(_NEARBY_MASS_SEND_,nearby_mass_send).commit();
    }

    //听我说  推荐女生
    public int getRecommendMassSend(){
        return mSharedPreferences.getInt(_RECOMMEND_MASS_SEND_, 0);
    }
    public void setRecommendMassSend(int recommend_mass_send){
        editor.putInt(_RECOMMEND_MASS_SEND_,recommend_mass_send).commit();
    }

    //听我说  综合排序的女生
    public int getNewMassSend(){
        return mSharedPreferences.getInt(_NEW_MASS_SEND_, 0);
    }
    public void setNewMassSend(int new_mass_send){
        editor.putInt(_NEW_MASS_SEND_,new_mass_send).commit();
    }


    public int getRecommendList(){
        return mSharedPreferences.getInt(_RECOMMEND_LIST_, 0);
    }
    public void setRecommendList(int recommend_list){
        editor.putInt(_RECOMMEND_LIST_,recommend_list).commit();
    }

    public int getDatingNextTime() {
        // Defaults to 10 until a value is stored.
        return mSharedPreferences.getInt(_DATING_NEXT_TIME_,10);
    }
    public void setDatingNextTime(int next_time){
        editor.putInt(_DATING_NEXT_TIME_,next_time).commit();
    }

    public String getSplashImage(){
        // Returns null until a non-blank url has been saved.
        return mSharedPreferences.getString(_SPLASH_IMAGE_,null);
    }
    public void setSplashImage(String url){
        // A null, empty or whitespace-only url is ignored, so the image saved earlier stays in
        // place.
        if(url!=null&&!url.trim().isEmpty()){
            editor.putString(_SPLASH_IMAGE_,url).commit();
        }
    }

    public void setFirstMenu(String menu){
        editor.putString(_first_menu_,menu).commit();
    }
    public String getFirstMenu() {
        // The menu, level and price strings below default to the text "0".
        return mSharedPreferences.getString(_first_menu_,"0");
    }

    public void setShowLiveGirlLevel(String level){
        editor.putString(_SHOW_LIVE_GIRL_LEVEL_,level).commit();
    }
    public String getShowLiveGirlLevel(){
        return mSharedPreferences.getString(_SHOW_LIVE_GIRL_LEVEL_,"0");
    }


    public void setShowDatingGirlLevel(String level){
        editor.putString(_SHOW_DATING_GIRL_LEVEL_,level).commit();
    }
    public String getShowDatingGirlLevel(){
        return mSharedPreferences.getString(_SHOW_DATING_GIRL_LEVEL_,"0");
    }

    public void setShowChatPrice(String price){
        editor.putString(_SHOW_CHAT_PRICE_,price).commit();
    }
    public String getShowChatPrice(){
        return mSharedPreferences.getString(_SHOW_CHAT_PRICE_,"0");
    }
    public void setShowDatingPrice(String price){
        editor.putString(_SHOW_DATING_PRICE_,price).commit();
    }
    public String getShowDatingPrice(){
        return mSharedPreferences.getString(_SHOW_DATING_PRICE_,"0");
    }

    public String getBuriedPointUuid(){
        // Returns "" until a uuid is stored.
        return mSharedPreferences.getString(_BURIED_POINT_UUID_,"");
    }
    public void setBuriedPointUuid(String uuid){
        editor.putString(_BURIED_POINT_UUID_,uuid).commit();
    }

    public boolean getDisplayConfigIndexMenu(){
        // Defaults to false when nothing has been stored.
        return mSharedPreferences.getBoolean(_DISPLAY_CONFIG_INDEX_MENU_,false);
    }
    public void setDisplayConfigIndexMenu(boolean display_config_index_menu){
        editor.putBoolean(_DISPLAY_CONFIG_INDEX_MENU_,display_config_index_menu).commit();
    }

    public boolean getNeedLocatePermit() {
        // Defaults to true, so permission counts as needed until set otherwise.
        return mSharedPreferences.getBoolean(_NEED_LOCATE_PERMIT_, true);
    }
    public void setNeedLocatePermit(int need_locate_permit) {
        // Only 1 is stored as true; 0, 2 or any other int is stored as false.
        editor.putBoolean(_NEED_LOCATE_PERMIT_, need_locate_permit==1).commit();
    }

    public String getRoomEnterCover(){
        // Returns "" when no cover has been stored.
        return mSharedPreferences.getString(_ROOM_ENTER_COVER_,"");
    }
    public void setRoomEnterCover(String display_config_index_menu){
        editor.putString(_ROOM_ENTER_COVER_,display_config_index_menu).commit();
    }

    public void setEnableClick(Set<String> values){
        editor.putStringSet(_ENABLE_CLICK_,values).commit();
    }
    public Set<String> getEnableClick(){
        Set<String> enable_click=new HashSet<>();
        // An empty set is the default when nothing is stored.
        enable_click=mSharedPreferences.getStringSet(_ENABLE_CLICK_,enable_click);
        // Returns a copy, as getRoomBeautySet does, so callers can change the result freely.
        return new HashSet<>(enable_click);
    }

    public void setLauncherCount(String page,int count){
        // The count is kept per page, e.g. page "home" stores under "_launcher_count_home";
        // callers supply the new total.
        editor.putInt(_LAUNCHER_COUNT_+page,count).commit();
    }

    public int getLauncherCount(String page){
        // Returns 0 for a page that has no count yet.
        return mSharedPreferences.getInt(_LAUNCHER_COUNT_+page,0);
    }

    public void setFirstLauncherTime(String page,long time){
        editor.putLong(_FIRST_LAUNCHER_TIME_+page,time).commit();
    }

    public long getFirstLauncherTime(String page){
        // Returns 0 for a page whose first launcher time was never stored.
        return mSharedPreferences.getLong(_FIRST_LAUNCHER_TIME_+page,0);
    }

    public void setShowCaptchaPhone(String show){
        editor.putString(_SHOW_CAPTCHA_PHONE_,show).commit();
    }

    public String getShowCaptchaPhone(){
        // The three captcha getters default to the text "1" when nothing is stored.
        return mSharedPreferences.getString(_SHOW_CAPTCHA_PHONE_,"1");
    }

    public void setShowCaptchaQq(String show){
        editor.putString(_SHOW_CAPTCHA_QQ_,show).commit();
    }

    public String getShowCaptchaQq(){
        return mSharedPreferences.getString(_SHOW_CAPTCHA_QQ_,"1");
    }

    public void setShowCaptchaWx(String show){
        editor.putString(_SHOW_CAPTCHA_WX_,show).commit();
    }

    public String getShowCaptchaWx(){
        return mSharedPreferences.getString(_SHOW_CAPTCHA_WX_,"1");
    }

    public void setFileDomain(String domain){
        editor.putString(_FILE_DOMAIN_,domain).commit();
    }

    public String getFileDomain(){
        // Both single-string domain getters default to "".
        return mSharedPreferences.getString(_FILE_DOMAIN_,"");
    }

    public void setDomain(String url){
        editor.putString(_DOMAIN_,url).commit();
    }

    public String getDomain(){
        return mSharedPreferences.getString(_DOMAIN_,"");
    }

    public void setIndexMenuPosition(int position){
        editor.putInt(_INDEX_MENU_POSITION_,position).commit();
    }

    public int getIndexMenuPosition(){
        // Defaults to position 1 when none has been stored.
        return mSharedPreferences.getInt(_INDEX_MENU_POSITION_,1);
    }

    public void setWhiteDomain(Set<String> domain){
        editor.putStringSet(_WHITE_DOMAIN_,domain).commit();
    }

    public Set<String> getWhiteDomain(){
        // Falls back to a new empty set when the key is missing.
        return mSharedPreferences.getStringSet(_WHITE_DOMAIN_,new HashSet<String>());
    }

    public void setIndexMenuLabel(String label){
        editor.putString(_INDEX_MENU_LABEL_,label).commit();
    }

    public String getIndexMenuLabel(){
        // The label, icon and rank menu getters default to "".
        return mSharedPreferences.getString(_INDEX_MENU_LABEL_,"");
    }

    public void setIndexActIcon(String url){
        editor.putString(_INDEX_ACT_ICON_,url).commit();
    }

    public String getIndexActIcon(){
        return mSharedPreferences.getString(_INDEX_ACT_ICON_,"");
    }

    public void setChatListMessageError(int last_msg_id, boolean error){
        // Each message id gets its own flag, e.g. id 42 is stored under
        // "_chat_list_message_error_42".
        editor.putBoolean(_CHAT_LIST_MESSAGE_ERROR_+last_msg_id,error).commit();
    }

    public boolean getChatListMessageError(int last_msg_id) {
        // Returns false for a message id that has no stored flag.
        return mSharedPreferences.getBoolean(_CHAT_LIST_MESSAGE_ERROR_+last_msg_id,false);
    }

    public void setSplashAd(String value){
        editor.putString(_SPLASH_AD_,value).commit();
    }

    public String getSplashAd(){
        // Returns "" when no splash ad string has been stored.
        return mSharedPreferences.getString(_SPLASH_AD_,"");
    }

    public void setRankMenu(String url){
        editor.putString(_INDEX_RANK_MENU_,url).commit();
    }

    public String getRankMenu(){
        return mSharedPreferences.getString(_INDEX_RANK_MENU_,"");
    }

    public void setZegoDataAudioParam(String data){
        editor.putString(_ZEGO_DATA_AUDIO_PARAM_,data).commit();
    }

    public String getZegoDataAudioParam(){
        // Returns the fixed string "only-audio=1" when nothing has been stored.
        return mSharedPreferences.getString(_ZEGO_DATA_AUDIO_PARAM_,"only-audio=1");
    }
}
