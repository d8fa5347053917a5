/*
 * Holds the sender profile and text of one chat-room message and turns them into a styled line for
 * display. The three-argument constructor parses a JSON payload. It copies each key of its "user"
 * object only when that key is present, plus the top-level like and view counts. Subclasses
 * instead use the empty constructor and fill room_id, ui_type and their own fields.
 * getSpannableString first builds a plain string of placeholder words, then lays image spans and
 * colour spans over computed offsets in it; the isShow checks decide which placeholders exist. The
 * level image depends on the current room read from RoomController, so the same entity can render
 * differently in another room.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.CenterImageSpan;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.quezhao.huakui.R;

import java.util.List;

/**
 * 包含一些基础信息 头像 昵称等
 */
public class CommonChatEntity implements ChatEntity {

    /**
     * Kind of room the message belongs to; each constructor stores it in ui_type, but no method in
     * this class reads it.
     */
    public enum UIType {
        VIDEO,
        AUDIO
    }

    /**
     * Subclass constructors set this directly; the three-argument constructor leaves it null
     * unless setRoom_id is called.
     */
    protected String room_id;
    protected UIType ui_type = UIType.VIDEO;
    private int wealth_level,live_level;
    /**
     * grpSendName holds the sender nickname behind getSenderName and setSenderName; type holds the
     * message-type key that getLevelImgSpan compares with ROOM_LEVEL_UP.
     */
    private String avatar,grpSendName,content,type;
    private String view_count,like_count;
    private long uid;
    private Vip_data vip_data;
    private Ward_data ward_data;
    private long updated_at;
    private String in_room;
    private String noble_level;
    private String in_club_level;
    private String in_club_name,is_stealth;

    private List<String> in_room_tips,role;

    /**
     * Stays 0 until the payload supplies a gender; only the value 2 makes the gender icon appear.
     */
    private int gender = 0;

    /**
     * Leaves every field at its default; subclasses call this implicitly and then set room_id,
     * ui_type and their own data.
     */
    public CommonChatEntity(){

    }

    /**
     * The type is set before parsing, so it is kept even when msg cannot be parsed.
     */
    public CommonChatEntity(UIType type, String msgType, String msg){
        this.ui_type = type;
        setType(msgType);
        try {
            JSONObject jsonObject = JSONObject.parseObject(msg);
            // Each user key is copied only when present, so a missing key keeps its default. For
            // example, gender stays 0 and vip_data stays null, which hides the vip badge.
            if(jsonObject.getJSONObject("user") != null){
                if(jsonObject.getJSONObject("user").get("id") != null) {
                    setUid(jsonObject.getJSONObject("user").getLong("id"));
                }
                if(jsonObject.getJSONObject("user").get("nickname") != null) {
                    setSenderName(jsonObject.getJSONObject("user").getString("nickname"));
                }
                if(jsonObject.getJSONObject("user").get("avatar") != null) {
                    setAvatar(jsonObject.getJSONObject("user").getString("avatar"));
                }
                if(jsonObject.getJSONObject("user").get("wealth_level") != null) {
                    setWealth_level(jsonObject.getJSONObject("user").getInteger("wealth_level"));
                }
                if(jsonObject.getJSONObject("user").get("live_level") != null) {
                    setLive_level(jsonObject.getJSONObject("user").getInteger("live_level"));
                }
                if(jsonObject.getJSONObject("user").get("gender") != null) {
                    setGender(jsonObject.getJSONObject("user").getIntValue("gender"));
                }
                if(jsonObject.getJSONObject("user").get("vip_data") != null) {
                    // The nested object is turned back into a JSON string and parsed into the
                    // model class; ward_data below is handled the same way.
                    setVip_data(JSONObject.parseObject(jsonObject.getJSONObject("user").getString("vip_data"),Vip_data.class));
                }
                if(jsonObject.getJSONObject("user").get("ward_data") != null) {
                    setWard_data(JSONObject.parseObject(jsonObject.getJSONObject("user").getString("ward_data"),Ward_data.class));
                }
                if(jsonObject.getJSONObject("user").get("role") != null) {
                    setRole(jsonObject.getJSONObject("user").getJSONArray("role").toJavaList(String.class));
                }
                if(jsonObject.getJSONObject("user").get("in_club_name") != null) {
                    setIn_club_name(jsonObject.getJSONObject("user").getString("in_club_name"));
                }
                if(jsonObject.getJSONObject("user").get("in_club_level") != null) {
                    setIn_club_level(jsonObject.getJSONObject("user").getString("in_club_level"));
                }

                if(jsonObject.getJSONObject("user").get("in_room_tips") != null) {
                    setIn_room_tips(jsonObject.getJSONObject("user").getJSONArray("in_room_tips").toJavaList(String.class));
                }
                if(jsonObject.getJSONObject("user").get("noble_level") != null) {
                    setNoble_level(jsonObject.getJSONObject("user").getString("noble_level"));
                }
                if(jsonObject.getJSONObject("user").get("is_stealth") != null) {
                    setIs_stealth(jsonObject.getJSONObject("user").getString("is_stealth"));
                }
            }

            // Counts are read from the top level of the payload, not from the user object, and are
            // kept as strings.
            if(jsonObject.getString("like_count") != null){
                setLike_Count(jsonObject.getString("like_count"));
            }
            if(jsonObject.getString("view_count") != null){
                setView_count(jsonObject.getString("view_count"));
            }
        }catch (Exception e){
            // Any parse or conversion failure is printed and swallowed, so the entity keeps
            // whatever fields were set before the failing step.
            e.printStackTrace();
        }
    }

    @Override
    public List<String> getRole() {
        return role;
    }

    public void setRole(List<String> role) {
        this.role = role;
    }

    public String getLike_Count() {
        return like_count;
    }

    public void setLike_Count(String like_Count) {
        this.like_count = like_Count;
    }

    public String getView_count() {
        return view_count;
    }

    public void setView_count(String view_count) {
        this.view_count = view_count;
    }

    @Override
    public String getSenderName(){
        return grpSendName;
    }
    public void setSenderName(String senderName){
        this.grpSendName = senderName;
    }


    @Override
    public String getContent(){
        return content;
    }
    public void setContent(String content){
        this.content = content;
    }


    @Override
    public String getType(){
        return this.type;
    }

    public void setType(String type){
        this.type = type;
    }

    @Override
    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    @Override
    public int getWealth_level() {
        return wealth_level;
    }

    public void setWealth_level(int wealth_level) {
        this.wealth_level = wealth_level;
    }

    @Override
    public int getLive_level() {
        return live_level;
    }

    public void setLive_level(int live_level) {
        this.live_level = live_level;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    @Override
    public Vip_data getVip_data() {
        return vip_data;
    }

    public void setVip_data(Vip_data vip_data) {
        this.vip_data = vip_data;
    }

    @Override
    public Ward_data getWard_data() {
        return ward_data;
    }

    public void setWard_data(Ward_data ward_data) {
        this.ward_data = ward_data;
    }

    public long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }

    public String getIn_room() {
        return in_room;
    }

    public void setIn_room(String in_room) {
        this.in_room = in_room;
    }

    @Override
    public String getRoom_id() {
        return room_id;
    }

    @Override
    public String getNoble_level() {
        return noble_level;
    }

    @Override
    public String getIs_stealth() {
        return is_stealth;
    }

    public void setIs_stealth(String is_stealth) {
        this.is_stealth = is_stealth;
    }

    public void setNoble_level(String noble_level) {
        this.noble_level = noble_level;
    }

    @Override
    public String getIn_club_level() {
        return in_club_level;
    }

    public void setIn_club_level(String in_club_level) {
        this.in_club_level = in_club_level;
    }

    @Override
    public String getIn_club_name() {
        return in_club_name;
    }

    public void setIn_club_name(String in_club_name) {
        this.in_club_name = in_club_name;
    }

    @Override
    public List<String> getIn_room_tips() {
        return in_room_tips;
    }

    public void setIn_room_tips(List<String> in_room_tips) {
        this.in_room_tips = in_room_tips;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context mContext) {

        // Each shown badge adds a placeholder word plus one space. The vip and gender words are
        // later covered by image spans, and the trailing space stays as a gap.
        String ward = isShowWardLevel() ? "ward " : "";
        String vip = isShowVipLevel() ? "vip " : "";
        String gender = isShowGender() ? "gender " : "";

        String name = getSenderName() + ": ";
        String mContent =  getContent();
        // Example with only a vip badge, sender Tom and content hi: str is "lv vip Tom: hi". The
        // level span covers 0 to 2 (end exclusive), the vip span 3 to 6 and the nickname colour 7
        // to 11 ("Tom:"). start ends at 12, where the content begins.
        String str = "lv "+ward+vip+gender+name+mContent;

        // Emoji codes in the text are handled first, with ALIGN_BASELINE and factor 0.35f. The
        // badge and colour spans are then laid over the same SpannableString.
        SpannableString sb = MoonUtil.identifyFaceExpression(MyApplication.applicationContext, str,  DynamicDrawableSpan.ALIGN_BASELINE, 0.35f);
        int start = 0;
        // The level image covers the two letters of "lv"; adding 3 then skips them and the space
        // after them.
        sb.setSpan(getLevelImgSpan(mContext), start, start + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = start + 3;

        // The ward placeholder is only stepped over; this method puts no span on it.
        if(isShowWardLevel()){
            start = start + ward.length();
        }

        if (isShowVipLevel()) {
            // The span end is one short of the placeholder length, so the trailing space is left
            // uncovered; the gender span below does the same.
            sb.setSpan(getVipLevelImgSpan(mContext), start, start + vip.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = start + vip.length();
        }

        if (isShowGender()) {
            sb.setSpan(getGenderImgSpan(mContext), start, start + gender.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = start + gender.length();
        }

        // Colours the nickname and its colon; subtracting one leaves the trailing space out.
        sb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.room_msg_text_nickname_new)), start, start + name.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = start + name.length();

        // The content gets getTextColor's colour only when a ward badge is shown; otherwise no
        // colour span is added to it.
        if(isShowWardLevel()){
            sb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(getTextColor())), start, start + mContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return new SpannableStringBuilder(sb);
    }

    /**
     * Picks the level badge: the live-level image when the sender's uid equals the current room
     * id, otherwise the wealth image. ROOM_LEVEL_UP messages always get the live-level image. A
     * level above the table is clamped to its last entry; with a 50-entry table, level 60 uses
     * index 49.
     */
    protected CenterImageSpan getLevelImgSpan(Context mContext) {

        Drawable drawable;
        int wealth_index = getWealth_level();
        int live_level = getLive_level();
        //发送者是当前直播间房主时显示主播等级，否则显示财富等级
        long mCurrentRoomId = getRoomId();
        // When no room manager exists, getRoomId gives 0, so only a uid of 0 matches.
        if(uid == mCurrentRoomId){
            drawable = getLevelDrawable(mContext.getResources().getDrawable(ImageRes.imageLiveLevelRes[live_level > ImageRes.imageLiveLevelRes.length - 1 ? ImageRes.imageLiveLevelRes.length - 1 : live_level]));
        }else{
            drawable = getLevelDrawable(mContext.getResources().getDrawable(ImageRes.imageWealthRes[wealth_index > ImageRes.imageWealthRes.length - 1 ? ImageRes.imageWealthRes.length - 1 : wealth_index]));
        }
        //如果主播升级了，则直接显示主播Level等级
        if(getType().equalsIgnoreCase(MsgTypeEnum.ROOM_LEVEL_UP.getKey())) {
            // This check runs after the first choice and overrides it. It calls equalsIgnoreCase
            // on getType(), so the type must be set before rendering.
            drawable = getLevelDrawable(mContext.getResources().getDrawable(ImageRes.imageLiveLevelRes[live_level > ImageRes.imageLiveLevelRes.length - 1 ? ImageRes.imageLiveLevelRes.length - 1 : live_level]));
        }

        return new CenterImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
    }

    protected CenterImageSpan getGenderImgSpan(Context mContext){
        Drawable drawable = getGenderDrawable(mContext.getResources().getDrawable(R.drawable.user_home_zhuye_woman_icon));
        return new CenterImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
    }

    /**
     * Scales the drawable to height scale_height while keeping its aspect ratio. For example, an
     * intrinsic size of 40 by 20 with scale_height 16 gives scale 0.8 and bounds 32 by 16. A null
     * drawable is returned unchanged.
     */
    protected Drawable getLevelDrawable(Drawable drawable){
        if (null == drawable) {
            return drawable;
        }
        int bitmapHeight = drawable.getIntrinsicHeight();
        float scale = (scale_height * 1.0f) / bitmapHeight;
        int bitmapWidth = (int) (drawable.getIntrinsicWidth() * scale);
        drawable.setBounds(0, 0, bitmapWidth, scale_height);
        return drawable;
    }

    /**
     * True only when vip_data and its level exist and the level is not "0". The same result
     * decides both the "vip " placeholder and its span, so the offsets stay in step.
     */
    protected boolean isShowVipLevel(){
        if(getVip_data() == null){
            return false;
        }
        if(getVip_data().getLevel()==null){
            return false;
        }
        if("0".equalsIgnoreCase(getVip_data().getLevel())){
            return false;
        }

        return true;
    }

    /**
     * Only gender 2 shows an icon, and getGenderImgSpan always uses the same drawable for it.
     */
    protected boolean isShowGender(){
        if(getGender() != 2){
            return false;
        }

        return true;
    }

    /**
     * Reads getVip_data().getLevel() without a null check, so it relies on isShowVipLevel having
     * returned true. ImageRes.getVipLevel turns that level string into the resource passed to
     * getDrawable.
     */
    protected CenterImageSpan getVipLevelImgSpan(Context mContext) {
        Drawable drawable = getVipLevelDrawable(mContext.getResources().getDrawable(ImageRes.getVipLevel(getVip_data().getLevel())));
        return new CenterImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
    }

    /**
     * Sets square bounds of vip_height on each side; null is returned unchanged.
     */
    protected Drawable getVipLevelDrawable(Drawable drawable) {
        if (null == drawable) {
            return drawable;
        }
        drawable.setBounds(0, 0, vip_height, vip_height);
        return drawable;
    }

    /**
     * Uses gender_height as the right bound and gender_width as the bottom bound; null is returned
     * unchanged.
     */
    protected Drawable getGenderDrawable(Drawable drawable){
        if (null == drawable) {
            return drawable;
        }
        drawable.setBounds(0, 0, gender_height, gender_width);
        return drawable;
    }

    /**
     * Same rule as isShowVipLevel, applied to ward_data: false on null data, a null level or level
     * "0".
     */
    protected boolean isShowWardLevel(){
        if(getWard_data() == null){
            return false;
        }
        if(getWard_data().getLevel()==null){
            return false;
        }
        if("0".equalsIgnoreCase(getWard_data().getLevel())){
            return false;
        }

        return true;
    }

    /**
     * Sets bounds to ward_width by ward_height; null is returned unchanged.
     */
    protected Drawable getWardLevelDrawable(Drawable drawable) {
        if (null == drawable) {
            return drawable;
        }
        drawable.setBounds(0, 0, ward_width, ward_height);
        return drawable;
    }



    /**
     * Sets bounds to the drawable's own intrinsic size, so it draws unscaled.
     */
    public Drawable getSizeDrawable(Drawable drawable) {
        if (null == drawable) {
            return drawable;
        }
        int bitmapHeight = drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), bitmapHeight);
        return drawable;
    }

    /**
     * Current room id from the shared RoomController, or 0 when it has no room manager.
     */
    private long getRoomId() {
        RoomManager manager = RoomController.getInstance().getRoomManager();
        if(manager != null)
            return Long.valueOf(manager.getRoomId());
        return 0;
    }

    /**
     * Colour resource that getSpannableString gives the content when a ward badge is shown;
     * subclasses return their own colour.
     */
    @Override
    public int getTextColor(){
        return R.color.white;
    }

}
