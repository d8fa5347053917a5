/*
 * Supplies a text span that draws in a given color without underline and, on tap, performs one app
 * action chosen by its ClickType. onClick compares the type's integer value against each known
 * type in turn: it opens a web page (adding room query parameters when tapped inside a room
 * activity), starts one of several activities with optional extras, shows a dialog, launches the
 * image picker, or enters a voice room. Types that need an id or link read it from the JSON params
 * and do nothing when params or that key is null.
 */
package com.pelvonor.chat.modules.avchat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.webview.LKJSObject;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.modules.chatroom.widget.dialog.RoomTeacherRewardDialog;
import com.pelvonor.chat.modules.dynamic.activity.DynamicEditActivity;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.imagepicker.ImagePicker;
import com.pelvonor.chat.modules.imagepicker.filter.model.ImageModel;
import com.pelvonor.chat.modules.me.AddressActivity;
import com.pelvonor.chat.modules.me.AirdropActivity;
import com.pelvonor.chat.modules.me.AuthNameActivity;
import com.pelvonor.chat.modules.me.DiamondRankActivity;
import com.pelvonor.chat.modules.me.EditInformationActivity;
import com.pelvonor.chat.modules.me.ExchargeActivity;
import com.pelvonor.chat.modules.me.PhotoListActivity;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.me.VideoListActivity;
import com.pelvonor.chat.modules.noble.NobleActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.List;

/**
 * 可以进行点击的ClickableSpan
 */
public class Clickable extends ClickableSpan {
    private String title;
    /**
     * May be null; only the branches that read "link" or "id" check it, and they return without
     * acting when it or the key is absent.
     */
    private JSONObject params;
    private Context context;
    /**
     * A color resource id, not an ARGB value, because updateDrawState resolves it through
     * getResources().getColor.
     */
    private int textColor;
    private ClickType type;

    public Clickable(Context context, ClickType type, String title, JSONObject params, int textColor) {
        super();
        this.context = context;
        this.type = type;
        this.title = title;
        this.params = params;
        this.textColor = textColor;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Runs each time the span is drawn, so the color is looked up from resources on every
        // redraw.
        ds.setColor(context.getResources().getColor(textColor));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        // Types are matched by their int value; a type with no matching branch, or one whose
        // branch is empty, makes the tap do nothing.
        if (type.getValue() == ClickType.OPEN_URL.getValue()) {
            if (params == null || params.get("link") == null) {
                return;
            }
            Activity activity = OtherUtils.scanForActivity(context);
            String query = "";
            String link = params.getString("link");
            // Only when the context resolves to a room activity is a separator chosen and the
            // token query added; elsewhere the link is opened unchanged.
            if (activity instanceof BaseRoomActivity) {
                // Picks the separator by whether a query already exists: "page" becomes "page?…",
                // while "page?a=1" becomes "page?a=1&…".
                if (link.contains("?")) {
                    link += "&";
                } else {
                    link += "?";
                }
                RoomManager roomManager = RoomController.getInstance().getRoomManager();
                String roomId = "";
                if (null != roomManager) {
                    roomId = roomManager.getRoomId();
                }
                // With token T and room 42 the appended text is
                // "token=T&created_in=room&&created_in_id=42"; if no room manager exists the id
                // after the last "=" is empty.
                query = "token=" + PreferenceManager.getInstance().getUserToken() + "&created_in=room&&created_in_id=" + roomId;
            } else {
                query = "";
            }
            link += query;
            MyWebView.getInstance()
                    .setTitle(title)
                    .setUrl(link)
                    .setJSObj(new LKJSObject(OtherUtils.scanForActivity(context)))
                    .show(context);
        } else if (type.getValue() == ClickType.OPEN_PAY.getValue()) {
            Intent intent = new Intent(context, RechargeActivity.class);
            intent.putExtra("from", CreateInType.CHAT_ACTIVITY.getValue());
            context.startActivity(intent);
        } else if (type.getValue() == ClickType.OPEN_SOFT_UPGRADE.getValue()) {
            PopLoading.getInstance().setText(context.getString(R.string.check_tips)).show(context);
            // Casts the context directly, so this type requires the span's context to be an
            // Activity itself, not a wrapper.
            CheckUpdateVersionHelper.checkUpdateManual((Activity) context);
        } else if (type.getValue() == ClickType.OPEN_KF.getValue()) {
            if (params == null || params.get("id") == null) {
                return;
            }
            OtherUtils.openQQ(context, params.getString("id"));
        } else if (type.getValue() == ClickType.OPEN_HOMEPAGE.getValue()) {
            if (params == null || params.get("id") == null) {
                return;
            }
            Intent intent = new Intent(context, HomepageActivity.class);
            // getIntValue reads the id as an int, while the dynamic-view branch below parses it
            // from a string.
            intent.putExtra("uid", params.getIntValue("id"));
            context.startActivity(intent);
        } else if (type.getValue() == ClickType.OPEN_LIVE.getValue()) {
            if (params == null || params.get("id") == null) {
                return;
            }
            // The id is read as a long and passed to the room controller as its decimal string,
            // with the Activity found by unwrapping the context.
            RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(context), String.valueOf(params.getLong("id")));
        } else if (type.getValue() == ClickType.OPEN_EXCHARGE.getValue()) {
            context.startActivity(new Intent(context, ExchargeActivity.class));
        } else if (type.getValue() == ClickType.OPEN_EDIT_PROFILE.getValue()) { //完善资料
            context.startActivity(new Intent(context, EditInformationActivity.class));
        } else if (type.getValue() == ClickType.OPEN_IDENTIFY_AUTH.getValue()) { //身份认证
            context.startActivity(new Intent(context, AuthNameActivity.class));
        } else if (type.getValue() == ClickType.OPEN_PHOTO_CREATE.getValue()) { //个人相册管理
            Intent intent = new Intent(context, PhotoListActivity.class);
            intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
            context.startActivity(intent);
        } else if (type.getValue() == ClickType.OPEN_VIDEO_CREATE.getValue()) { //个人视频管理
            Intent intent = new Intent(context, VideoListActivity.class);
            intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
            context.startActivity(intent);
        } else if (type.getValue() == ClickType.OPEN_DYNAMIC_CREATE.getValue()) { //发布动态
            // The chosen images are not passed in the intent; the editor receives only the has_img
            // flag, and the picker callback's context must be an AppCompatActivity for the result
            // to return to it.
            ImagePicker.getInstance().pickMultiFilter(context, new ImagePicker.OnImagePickFilterCompleteListener() {
                @Override
                public void onImagePickFilterComplete(Context context1, List<ImageModel> images) {
                    AppCompatActivity activity = (AppCompatActivity) context1;
                    Intent intent = new Intent(context1, DynamicEditActivity.class);
                    intent.putExtra("has_img", true);
                    activity.startActivityForResult(intent, DynamicEditActivity.REQUEST_CODE);
                }
            });
        } else if (type.getValue() == ClickType.OPEN_RANK_DIAMOND.getValue()) { //打开钻石排行榜
            context.startActivity(new Intent(context, DiamondRankActivity.class));
        } else if (type.getValue() == ClickType.OPEN_PAY_VIP.getValue()) { //打开 VIP 购买页
            Intent intent = new Intent(context, RechargeActivity.class);
            // Opens the recharge screen at pager position 1, whereas the plain pay type sends a
            // "from" extra and no position.
            intent.putExtra("pagerPosition", 1);
            context.startActivity(intent);
        } else if (type.getValue() == ClickType.OPEN_DYNAMIC_VIEW.getValue()) { //打开用户主页
            if (params == null || params.get("id") == null) {
                return;
            }
            Intent intent = new Intent(context, HomepageActivity.class);
            // Integer.valueOf throws NumberFormatException if the id is not a decimal integer
            // string.
            intent.putExtra("uid", Integer.valueOf(params.getString("id")));
            context.startActivity(intent);
        } else if (type.getValue() == ClickType.OPEN_SHOUHU.getValue() || type.getValue() == ClickType.OPEN_SHOUHU_OPEN.getValue()) {
            // 不处理
        } else if (type.getValue() == ClickType.OPEN_USER_SHARE.getValue()) {
            // 不处理
        } else if (type.getValue() == ClickType.OPEN_RANK_INVITE_WINNER.getValue()) {
            new RoomTeacherRewardDialog(context).show();
        } else if (type.getValue() == ClickType.OPEN_USER_ADDRESS.getValue()) { // 打开收货地址单页
            context.startActivity(new Intent(context, AddressActivity.class));
        } else if (type.getValue() == ClickType.OPEN_USER_AIRDROP_LIST.getValue()) {
            context.startActivity(new Intent(context, AirdropActivity.class));
        } else if (type.getValue() == ClickType.OPEN_USER_NOBLE.getValue()) {
            context.startActivity(new Intent(context, NobleActivity.class));
        }
    }

    /**
     * Each constant pairs an int value, which onClick matches on, with a path-like key exposed
     * through getKey; values run 0 to 24 with 8 absent.
     */
    public enum ClickType {
        OPEN_URL(0, "url"),
        OPEN_PAY(1, "pay"),
        OPEN_SOFT_UPGRADE(2, "update"),
        OPEN_KF(3, "kf"),
        OPEN_HOMEPAGE(4, "user/homepage"),
        OPEN_LIVE(5, "live/room"),
        OPEN_EXCHARGE(6, "withdraw"),
        OPEN_EDIT_PROFILE(7, "user/profile/edit"),
        OPEN_IDENTIFY_AUTH(9, "user/auth/card"),
        OPEN_PHOTO_CREATE(10, "photo/create"),
        OPEN_VIDEO_CREATE(11, "video/create"),
        OPEN_DYNAMIC_CREATE(12, "dynamic/create"),
        IMAGE_SPAN(13, "image"),
        OPEN_GAME_FRUIT(14, "game/fruit"),
        OPEN_RANK_DIAMOND(15, "rank/diamond"),
        OPEN_PAY_VIP(16, "pay/vip"),
        OPEN_DYNAMIC_VIEW(17, "dynamic/view"),
        OPEN_SHOUHU(18, "ward/user"),
        OPEN_SHOUHU_OPEN(19, "ward/create"),
        OPEN_USER_SHARE(20, "user/share"),
        OPEN_RANK_INVITE_WINNER(21, "rank/invite-winner"),
        OPEN_USER_ADDRESS(22, "user/address"),
        OPEN_USER_AIRDROP_LIST(23, "user/airdrop_list"),
        OPEN_USER_NOBLE(24, "user/noble");

        private final int value;
        private final String key;

        ClickType(int value, String key) {
            this.value = value;
            this.key = key;
        }

        /**
         * Final, so the value onClick compares cannot be changed by an override.
         */
        public final int getValue() {
            return value;
        }

        public String getKey() {
            return key;
        }
    }
}
