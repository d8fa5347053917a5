/*
 * Shows one user's profile page and lets the viewer act on it. Each load happens from onResume. It
 * requests a fixed field list for `uid` from the user-info API and parses the same JSON into User,
 * GiftWallList and GiftCollectList. It then fills the header, level badges, tags, club badge,
 * live-room banner, dynamic-photo preview and gift wall, in the fixed order setDynamicFragment,
 * setData, setGiftWallData. A scroll listener fades in a white title bar. Every tap goes through
 * one onClick switch. The follow state lives in `isFav`, and back or close returns it to the
 * caller. Comparing `uid` with PreferenceManager's user id decides whether the page is the
 * viewer's own, which changes the bottom bar, the top-right button and which shortcuts react.
 */
package com.pelvonor.chat.modules.homepage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PopLockAccountView;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.customview.PopStopLiveView;
import com.pelvonor.chat.customview.TagView;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.GiftCollectList;
import com.pelvonor.chat.model.GiftWallList;
import com.pelvonor.chat.model.Tag;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.chatroom.widget.RoomPkLevelView;
import com.pelvonor.chat.modules.dynamic.activity.DynamicEditActivity;
import com.pelvonor.chat.modules.fav.FansActivity;
import com.pelvonor.chat.modules.fav.FavActivity;
import com.pelvonor.chat.modules.homepage.adapter.GiftWallAdapter;
import com.pelvonor.chat.modules.homepage.widget.RemarksDialog;
import com.pelvonor.chat.modules.imagepicker.ImagePicker;
import com.pelvonor.chat.modules.imagepicker.filter.model.ImageModel;
import com.pelvonor.chat.modules.invite.InviteDiscipleActivity;
import com.pelvonor.chat.modules.invite.InviteUserActivity;
import com.pelvonor.chat.modules.me.EditInformationActivity;
import com.pelvonor.chat.modules.me.PhotoViewerActivity;
import com.pelvonor.chat.modules.me.ReportActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.thridparty.BaiduLoc.LocHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.image.ImageLoader;
import com.pelvonor.common.image.ImageLoaderUtil;
import com.pelvonor.common.image.LoadImgListener;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Also acts as the gift wall's item callback, so tapping a grid cell opens the same
 * collected-gifts dialog as tapping the gift-wall header.
 */
public class HomepageActivity extends BaseActivity implements View.OnClickListener, GiftWallAdapter.ItemClickBack {
    /**
     * Used both to start HomePageDynamicDetailActivity and to recognise its result in
     * onActivityResult, which reads the follow state back from the "is_fav" extra.
     */
    public static final int REQUEST_CODE = 1111;
    private View mHeadView; // 头部布局
    /**
     * Measured once in initView. Used both to push the header below the status bar and as part of
     * the scroll distance over which the header fades in.
     */
    private int mStatusBarHeight; // 状态栏的高度

    private ImageView mHomepageBack; // 返回
    private ImageView mHomepageEditMore; // 编辑或者更多
    private TextView mHomepageNicknameTop, mHomepageNickname; // 昵称
    private SimpleDraweeView mHomepageAvatar, mHomepageBg; // 头像、背景
    private View mHomepageBgView;
    private ImageView mHomepageSex; // 性别
    private LinearLayout mHomepageSexLayout;
    private TextView mHomepageRemark; // 备注
    private TextView mHomepageId; // 个性ID
    private TextView mHomepageSign; // 签名
    private TextView mHomepageAge; // 年龄
    private TagView mHomepageLabel; // 标签
    private LinearLayout mHomepageLabelLayout;
    private TextView mHomepageDescrible; // 描述
    private RelativeLayout mHomepageClubLayout, mHomepageClubLayoutBg; // 粉丝团等级
    private TextView mHomepageClubName, mHomepageClubLevel;

    private ImageView mHomepageLiveLevel, mHomepageWealthLevel, mHomepageNoble; // 主播等级、财富等级、贵族等级
    private SimpleDraweeView mHomepageRoominAvatar, mHomepageRoominAnim; // 在直播间的头像、动画
    private TextView mHomepageRoominText, mHomepageRoominGo; // 在直播间的文字提示，前往直播间

    private TextView mHomepageFav, mHomepageFans, mHomepageInvite, mHomepageInviteDisciple;// 关注、粉丝、邀请人数、徒弟数量
    private RelativeLayout mHomepageRoominLayout;
    private TextView mHomepageChatLayout, mHomepageRoomLayout, mHomepageFavLayout; // 私信，房间，关注 按钮
    private NestedScrollView mScrollView; // 嵌套滚动View
    private SimpleDraweeView mPet; // 坐骑
    private RoomPkLevelView mPkLevelLayout; // PK等级
    private TextView mPkLevelName; // PK等级名字
    private TextView mLastOnline; // 最后上线

    private RelativeLayout mRelativeAll, mRelativeClick;
    private RecyclerView mRecyclerViewGiftWall;
    private ImageView mImageOneOne;
    private ImageView mImageTwoOne, mImageTwoTwo;
    private LinearLayout mLayoutTwo;
    private ImageView mImageThreeOne, mImageThreeTwo, mImageThreeThree;
    private RelativeLayout mLayoutThree;

    private View homepage_bottom;

    /**
     * Read from the "uid" extra, which defaults to 0 when absent. Compared throughout with
     * PreferenceManager's user id to choose own-page or other-user behaviour.
     */
    protected int uid;
    /**
     * Becomes true only at the end of initView. initData returns early before that, so response
     * handlers never touch views that have not been looked up yet.
     */
    private boolean isPrepared = false;
    /**
     * Mirrors user.is_fav as a boolean. It is set after each load, flipped by fav(), overwritten
     * by the detail page's result, and put into the "is_fav" result extra on back or close.
     */
    private boolean isFav = false;
    /**
     * True until a load is sent from onResume, and set again when that load fails.
     */
    private boolean needRefresh = true;
    /**
     * Read from the "created_in" extra. Only the value "room" changes the request, by appending
     * &created_in=room.
     */
    private String created_in;
    /**
     * Collected-gift list from the last response that contained one. It stays null until such a
     * response arrives and keeps its old value when a later response lacks it.
     */
    private List<GiftCollectList.GiftWallBean> mGiftWallData;
    /**
     * Set just before the gallery picker opens. The next onResume, when the picker returns, then
     * skips one reload, so the freshly uploaded cover is not replaced while the upload is still
     * running. onResume clears it again.
     */
    private boolean changeCover = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_homepage);
        hideStatusBar();
        // The extras are read before initView because initView already uses uid to decide
        // visibility and which listeners to attach.
        uid = getIntent().getIntExtra("uid", 0);
        created_in = getIntent().getStringExtra("created_in");
        initView();
    }

    /**
     * Looks up every view, attaches click listeners and offsets the header for the status bar. It
     * finishes by setting isPrepared, which unlocks initData.
     */
    private void initView() {
        mHeadView = findViewById(R.id.homepage_top_layout);

        mStatusBarHeight = OtherUtils.getStatusBarHeight(this);

        View seizeSeat = findViewById(R.id.seize_seat);
        // From KitKat on, the placeholder gets a top margin equal to the status-bar height, and
        // the header becomes status bar + 44dp tall with that height as top padding. Example: with
        // a 72px status bar and 44dp = 132px, the header is 204px high and its icons start 72px
        // down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) seizeSeat.getLayoutParams();
            layoutParams.setMargins(0, mStatusBarHeight, 0, 0);
            seizeSeat.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams mToobarParams = (RelativeLayout.LayoutParams) mHeadView.getLayoutParams();
            mToobarParams.height = mStatusBarHeight + OtherUtils.dpToPx(44);
            mHeadView.setLayoutParams(mToobarParams);
            mHeadView.setPadding(0, mStatusBarHeight, 0, 0);
        }
        mRelativeAll = (RelativeLayout) findViewById(R.id.homepage_gift_layout);
        mRelativeClick = (RelativeLayout) findViewById(R.id.relative_gift_wall);
        mRecyclerViewGiftWall = (RecyclerView) findViewById(R.id.recyclerView_gift_wall);
        mImageOneOne = (ImageView) findViewById(R.id.image_one);
        mImageTwoOne = (ImageView) findViewById(R.id.image_two_one);
        mImageTwoTwo = (ImageView) findViewById(R.id.image_two_two);
        mImageThreeOne = (ImageView) findViewById(R.id.image_three_one);
        mImageThreeTwo = (ImageView) findViewById(R.id.image_three_two);
        mImageThreeThree = (ImageView) findViewById(R.id.image_three_three);
        mLayoutThree = (RelativeLayout) findViewById(R.id.relative_three);
        mLayoutTwo = (LinearLayout) findViewById(R.id.linear_two);

        mImageOneOne.setOnClickListener(this);
        mLayoutTwo.setOnClickListener(this);
        mLayoutThree.setOnClickListener(this);
        mHomepageNoble = (ImageView) findViewById(R.id.homepage_noble);
        mScrollView = (NestedScrollView) findViewById(R.id.homepage_scrollView);
        mHomepageBg = (SimpleDraweeView) findViewById(R.id.homepage_bg);
        mHomepageNicknameTop = (TextView) findViewById(R.id.homepage_nickname_top);
        mHomepageBgView = findViewById(R.id.homepage_bg_view);
        mHomepageEditMore = (ImageView) findViewById(R.id.homepage_edit_more);
        mHomepageBack = (ImageView) findViewById(R.id.homepage_back);
        mHomepageAvatar = (SimpleDraweeView) findViewById(R.id.homepage_avatar);
        mHomepageLiveLevel = (ImageView) findViewById(R.id.homepage_live_level);
        mHomepageWealthLevel = (ImageView) findViewById(R.id.homepage_wealth_level);
        mHomepageNickname = (TextView) findViewById(R.id.homepage_nickname);
        mHomepageSex = (ImageView) findViewById(R.id.homepage_sex);
        mHomepageAge = (TextView) findViewById(R.id.homepage_age);
        mHomepageSexLayout = (LinearLayout) findViewById(R.id.homepage_sex_layout);
        mHomepageRemark = (TextView) findViewById(R.id.homepage_remark);
        mHomepageId = (TextView) findViewById(R.id.homepage_id);
        mHomepageSign = (TextView) findViewById(R.id.homepage_sign);
        mHomepageDescrible = (TextView) findViewById(R.id.homepage_describle);

        mHomepageFav = (TextView) findViewById(R.id.homepage_fav);
        mHomepageFans = (TextView) findViewById(R.id.homepage_fans);
        mHomepageInvite = (TextView) findViewById(R.id.homepage_invite);
        mHomepageInviteDisciple = (TextView) findViewById(R.id.homepage_invite_disciple);

        mHomepageRoominLayout = (RelativeLayout) findViewById(R.id.homepage_in_room_layout);
        mHomepageRoominAvatar = (SimpleDraweeView) findViewById(R.id.homepage_in_room_avatar);
        mHomepageRoominText = (TextView) findViewById(R.id.homepage_in_room_text);
        mHomepageRoominAnim = (SimpleDraweeView) findViewById(R.id.homepage_in_room_anim);
        mHomepageRoominGo = (TextView) findViewById(R.id.homepage_to_room_text);

        mHomepageChatLayout = (TextView) findViewById(R.id.homepage_chat_layout);
        mHomepageRoomLayout = (TextView) findViewById(R.id.homepage_room_layout);
        mHomepageFavLayout = (TextView) findViewById(R.id.homepage_fav_layout);

        mHomepageLabel = (TagView) findViewById(R.id.homepage_label);
        mHomepageLabelLayout = (LinearLayout) findViewById(R.id.homepage_label_layout);
        mHomepageClubLayout = (RelativeLayout) findViewById(R.id.homepage_club_level_layout);
        mHomepageClubLayoutBg = (RelativeLayout) findViewById(R.id.homepage_club_level_bg);
        mHomepageClubName = (TextView) findViewById(R.id.homepage_club_level_name);
        mHomepageClubLevel = (TextView) findViewById(R.id.homepage_club_level);

        mLastOnline = (TextView) findViewById(R.id.homepage_last_online);
        mPkLevelLayout = (RoomPkLevelView) findViewById(R.id.homepage_level_layout);
        mPkLevelName = (TextView) findViewById(R.id.homepage_pk_level_name);

        mPet = (SimpleDraweeView) findViewById(R.id.pet);

        homepage_bottom = findViewById(R.id.homepage_bottom);

        // The bottom bar holding the chat, room and follow buttons makes no sense on one's own
        // page, so it is hidden there.
        if (uid == PreferenceManager.getInstance().getUserId()) {
            homepage_bottom.setVisibility(View.GONE);
        } else {
            homepage_bottom.setVisibility(View.VISIBLE);
        }


        // This is the icon before any scroll event. setScroll swaps it to the white dots at scroll
        // 0 and the grey dots once scrolled. The own page always starts with the edit icon.
        mHomepageEditMore.setImageResource(uid == PreferenceManager.getInstance().getUserId() ? R.drawable.icon_wode_bianji : R.drawable.icon_diandiandian_hui);
        mRelativeClick.setOnClickListener(this);
        mHomepageEditMore.setOnClickListener(this);
        findViewById(R.id.relative_new).setOnClickListener(this);
        mHomepageAvatar.setOnClickListener(this);
        mHomepageBgView.setOnClickListener(this);
        mHomepageBg.setOnClickListener(this);
        mHomepageChatLayout.setOnClickListener(this);
        mHomepageRoomLayout.setOnClickListener(this);
        mHomepageFavLayout.setOnClickListener(this);
        mHomepageRoominLayout.setOnClickListener(this);

        // These four count cells open the viewer's own follow, fan, invite and disciple lists, so
        // they only get a listener on the own page. On other pages, taps on them do nothing.
        if (uid == PreferenceManager.getInstance().getUserId()) {
            findViewById(R.id.homepage_fav_list_layout).setOnClickListener(this);
            findViewById(R.id.homepage_fans_layout).setOnClickListener(this);
            findViewById(R.id.homepage_invite_layout).setOnClickListener(this);
            findViewById(R.id.homepage_invite_disciple_layout).setOnClickListener(this);
        }
        mHomepageBack.setOnClickListener(this);

        setScroll();

        isPrepared = true;
    }


    /**
     * Shows the gift wall only when gift_wall is non-empty, as a 4-column grid. A new adapter is
     * created on every call, so a reload replaces the grid instead of adding to it. Otherwise the
     * whole block is hidden.
     */
    private void setGiftWallData(GiftWallList giftWallList, GiftCollectList giftCollectList) {
        if (giftWallList != null && giftWallList.getGift_wall() != null && giftWallList.getGift_wall().size() > 0) {
            mRelativeAll.setVisibility(View.VISIBLE);
            // linear_gift_wall is hidden when neither the dynamic-photo title nor the label row is
            // visible. Nothing here ever shows it again.
            if (findViewById(R.id.homepage_dynamic_title_layout).getVisibility() == View.GONE && mHomepageLabelLayout.getVisibility() == View.GONE) {
                findViewById(R.id.linear_gift_wall).setVisibility(View.GONE);
            }
            mRecyclerViewGiftWall.setHasFixedSize(true);
            GiftWallAdapter giftWallAdapter = new GiftWallAdapter();
            GridLayoutManager mLayoutManager = new GridLayoutManager(this, 4);
            mRecyclerViewGiftWall.setLayoutManager(mLayoutManager);
            mRecyclerViewGiftWall.setAdapter(giftWallAdapter);
            giftWallAdapter.setItemClickBack(this);
            // mGiftWallData is only replaced when the collect list parsed. When it did not, the
            // dialog keeps showing the list from an earlier load.
            if (giftCollectList != null) {
                mGiftWallData = giftCollectList.getGift_collect();
            }
            giftWallAdapter.setData(giftWallList.getGift_wall());

        } else {
            mRelativeAll.setVisibility(View.GONE);
        }
        showLineStatus();
    }

    /**
     * Keeps the separator in step with the blocks around it. homepage_dynamic_line2 is visible
     * exactly when the gift wall or the label row is visible. Example: gift wall GONE and labels
     * VISIBLE shows the line; both GONE hides it.
     */
    private void showLineStatus() {
        if (mRelativeAll.getVisibility() == View.GONE && mHomepageLabelLayout.getVisibility() == View.GONE) {
            findViewById(R.id.homepage_dynamic_line2).setVisibility(View.GONE);
        } else {
            findViewById(R.id.homepage_dynamic_line2).setVisibility(View.VISIBLE);
        }
        // This repeats the rule from setGiftWallData. It only ever hides linear_gift_wall and
        // never restores it.
        if (findViewById(R.id.homepage_dynamic_title_layout).getVisibility() == View.GONE && mHomepageLabelLayout.getVisibility() == View.GONE) {
            findViewById(R.id.linear_gift_wall).setVisibility(View.GONE);
        }
    }

    private void setScroll() {
        mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The fade runs over one header height. Example: with a 204px header, scrollY 102
                // gives alpha 0.5, and scrollY 300 gives 1.47, which falls outside 0..1 and is
                // clamped to 1 below.
                float alph = scrollY * 1.0f / (mStatusBarHeight + OtherUtils.dpToPx(44));
                if (alph >= 0 && alph <= 1) {
                    mHeadView.setAlpha(alph);
                } else {
                    mHeadView.setAlpha(1);
                }
                // At the very top the header is transparent but forced back to full alpha, because
                // alpha 0 from the formula would otherwise hide the back and menu icons drawn over
                // the cover. Any other position gets a white background, dark icons and the
                // nickname title.
                if (scrollY == 0) {
                    mHeadView.setBackgroundColor(getResources().getColor(R.color.transparent));
                    mHeadView.setAlpha(1);
                    mHomepageBack.setImageResource(R.drawable.icon_back_bai);
                    mHomepageNicknameTop.setVisibility(View.GONE);
                    mHomepageEditMore.setImageResource(uid == PreferenceManager.getInstance().getUserId() ? R.drawable.icon_wode_bianji : R.drawable.icon_diandiandian_bai);
                } else {
                    mHomepageNicknameTop.setVisibility(View.VISIBLE);
                    mHomepageBack.setImageResource(R.drawable.icon_back_red);
                    mHomepageEditMore.setImageResource(uid == PreferenceManager.getInstance().getUserId() ? R.drawable.icon_wode_bianji_hui : R.drawable.icon_diandiandian_hui);
                    mHeadView.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }
        });
    }

    /**
     * Chooses between the empty-state block (homepage_dynamic_title_layout2) and the photo preview
     * by whether dynamic_pics is null or empty. In onResponse it runs before setData and
     * setGiftWallData, so its checks of the gift-wall and label visibility see what the previous
     * load or the layout left. showLineStatus re-applies the line rule afterwards.
     */
    private void setDynamicFragment() {
        // dynamic_data ends up true when there are no dynamic photos, which selects the empty
        // state.
        boolean dynamic_data = false;
        if (user.getDynamic_pics() != null && user.getDynamic_pics().size() != 0) {
            dynamic_data = false;
        } else {
            dynamic_data = true;
        }
        if (dynamic_data) {
            findViewById(R.id.homepage_dynamic_title_layout2).setVisibility(View.VISIBLE);
            findViewById(R.id.homepage_dynamic_title_layout).setVisibility(View.GONE);
            if (mRelativeAll.getVisibility() == View.GONE && mHomepageLabelLayout.getVisibility() == View.GONE) {
                findViewById(R.id.homepage_dynamic_line2).setVisibility(View.GONE);
            }
            if (findViewById(R.id.homepage_dynamic_title_layout).getVisibility() == View.GONE && mHomepageLabelLayout.getVisibility() == View.GONE) {
                findViewById(R.id.linear_gift_wall).setVisibility(View.GONE);
            }
            setErrorFData();
        } else {
            findViewById(R.id.homepage_dynamic_title_layout2).setVisibility(View.GONE);
            findViewById(R.id.homepage_dynamic_title_layout).setVisibility(View.VISIBLE);
            setDynamicData();
        }
    }


    /**
     * Builds the user-info query and sends it through the shared Volley queue. JsonObjectRequest
     * with a null body is sent as GET. The response repopulates `user` and redraws the whole page.
     * It can run again after a remark change or a lock/unlock.
     */
    public void initData() {
        if (!isPrepared) return;
        // A pipe-separated list of the profile fields the server should return. Any field read
        // from `user` in setData must appear here, or the model will hold its default value.
        String apiParams = "nickname|avatar|background|uid|sign|wealth_level|live_level|live_start_at|tag_list|fav_count|follow_count|inviter_number|state|in_room|in_room_text|noble_level|gift_collect|wealth_level|live_level|remark_name|is_fav|can_lock|can_stop_live|is_black|intro_text|pet_avatar_pic|inviter_number2|age|gender|dynamic_pics|gift_wall|in_club_level|in_club_name|last_online_at_text|pk_level|pk_level_star|pk_level_name";
        if (uid > 0) {
            apiParams += "&uid=" + uid;
        }
        // The location is sent only when at least one coordinate is positive; LATITUDE goes out as
        // x and LONGITUDE as y. Example: lat 0 and long 0 adds nothing.
        if (LocHelper.LATITUDE > 0 || LocHelper.LONGITUDE > 0) {
            apiParams += "&x=" + LocHelper.LATITUDE + "&y=" + LocHelper.LONGITUDE;
        }

        if (created_in != null && created_in.equals("room")) {
            apiParams += "&created_in=room";
        }
        apiParams += "&view_in=homepage";
        final String api = ApiUtils.getApiUserInfo(apiParams);
        final JsonObjectRequest request = new JsonObjectRequest(
                api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // When showErrorCode returns true, the handler stops before parsing, so the
                    // page keeps whatever it showed before.
                    if (MySingleton.showErrorCode(HomepageActivity.this, response)) {
                        return;
                    }
                    // The same JSON text is parsed three times. Each model class picks up only its
                    // own fields: the gift wall, the collected gifts and the profile.
                    GiftWallList giftWallList = JSON.parseObject(response.toString(), GiftWallList.class);
                    GiftCollectList giftCollectList = JSON.parseObject(response.toString(), GiftCollectList.class);
                    user = JSON.parseObject(response.toString(), User.class);
                    isFav = (user.getIs_fav() == 1);
                    // The order matters. setData's tag branch reads the dynamic-title visibility
                    // that setDynamicFragment has just set. setGiftWallData then reads the label
                    // visibility that setData set.
                    setDynamicFragment();
                    setData();
                    setGiftWallData(giftWallList, giftCollectList);

                    showLineStatus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                needRefresh = true;
            }
        });
        // Volley times out after 5 s and retries up to 3 times. With the default backoff
        // multiplier of 1, each timeout doubles: 5 s, 10 s, 20 s, then 40 s.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void setData() {
        // Guards against a tap-triggered call before any load has produced a user.
        if (user == null) return;
        if (user.getDynamic_pics() != null && user.getDynamic_pics().size() > 0) {
            findViewById(R.id.image_go).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.image_go).setVisibility(View.GONE);
        }

        // For state -1 (the same value that turns the top-right lock entry into its unlock entry),
        // the avatar shows an asset image instead of the user's picture. The avatar is also
        // disabled, so tapping it does not open the photo viewer.
        if (user.getState() == -1) {
            mHomepageAvatar.setImageURI(ApiUtils.getAssetHost() + "img/title_mark.png");
            mHomepageAvatar.setEnabled(false);
        } else {
            mHomepageAvatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
            mHomepageAvatar.setEnabled(true);
        }

        // Once a remark exists, it takes the main nickname slot and the real nickname moves into
        // the homepage_nick format string underneath. With no remark, the second line is hidden.
        if (TextUtils.isEmpty(user.getRemark_name())) {
            mHomepageNickname.setText(user.getNickname());
            mHomepageRemark.setVisibility(View.GONE);
        } else {
            mHomepageNickname.setText(user.getRemark_name());
            mHomepageRemark.setText(String.format(getResources().getString(R.string.homepage_nick), user.getNickname()));
            mHomepageRemark.setVisibility(View.VISIBLE);
        }

        // The tag objects are flattened to their names for TagView. An empty or null list hides
        // the whole label row.
        ArrayList<Tag> tag_list = user.getTag_list();
        if (tag_list != null && !tag_list.isEmpty()) {
            ArrayList<String> tags = new ArrayList<String>();
            for (int i = 0; i < tag_list.size(); i++) {
                tags.add(tag_list.get(i).getName());
            }
            mHomepageLabel.setTags(tags);
            mHomepageLabelLayout.setVisibility(View.VISIBLE);
        } else {
            mHomepageLabelLayout.setVisibility(View.GONE);
            // When there are no tags but the photo preview is shown, the line between them is
            // hidden too.
            if (findViewById(R.id.homepage_dynamic_title_layout).getVisibility() == View.VISIBLE) {
                findViewById(R.id.homepage_dynamic_line).setVisibility(View.GONE);
            }
        }

        // Fresco plays animated images automatically. Passing the old controller lets Fresco reuse
        // it across reloads. When the field is empty, mPet is left as it was.
        if (!TextUtils.isEmpty(user.getPet_avatar_pic())) {
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(true)
                    .setUri(Uri.parse(OtherUtils.getFileUrl(user.getPet_avatar_pic())))
                    .setOldController(mPet.getController())
                    .build();
            mPet.setController(controller);
        }

        mLastOnline.setText(user.getLast_online_at_text());

        mPkLevelName.setText(user.getPk_level_name());
        mPkLevelLayout.setData(user.getPk_level(), user.getPk_level_star(), 10, 10);

        mHomepageNicknameTop.setText(user.getNickname());
        mHomepageId.setText(String.format(getResources().getString(R.string.homepage_id), user.getUid()));
        mHomepageSign.setText(user.getSign());
        mHomepageDescrible.setText(user.getIntro_text());

        // fav_count goes into the follow count and follow_count into the fan count, as the view
        // names show.
        mHomepageFav.setText(String.valueOf(user.getFav_count()));
        mHomepageFans.setText(String.valueOf(user.getFollow_count()));
        mHomepageInvite.setText(user.getInviter_number());
        mHomepageInviteDisciple.setText(user.getInviter_number2());

        // The club level arrives as a string. "∞" uses the leader background with no number. Any
        // other non-empty value that parses to a non-zero integer gets its level-specific
        // background and number, e.g. "5" shows ImageRes.getClubLevelRes("5") with text "5". An
        // empty value or "0" hides the badge.
        String level = user.getIn_club_level();
        if ("∞".equals(level)) {
            mHomepageClubLayout.setVisibility(View.VISIBLE);
            mHomepageClubLayoutBg.setBackgroundResource(R.drawable.fensituan_tuanzhang);
            mHomepageClubLevel.setText("");

            mHomepageClubName.setText(user.getIn_club_name());
        } else if (!TextUtils.isEmpty(level) && Integer.valueOf(level) != 0) {
            mHomepageClubLayout.setVisibility(View.VISIBLE);
            mHomepageClubLayoutBg.setBackgroundResource(ImageRes.getClubLevelRes(level));
            mHomepageClubLevel.setText(level);

            mHomepageClubName.setText(user.getIn_club_name());
        } else {
            mHomepageClubLayout.setVisibility(View.GONE);
        }

        int live_level = user.getLive_level();
        int wealth_level = user.getWealth_level();
        // The level is clamped to the last entry of the image table, so levels past the table all
        // show the top image. Example: with a 30-entry table, level 45 uses index 29.
        int liveRes = ImageRes.imageLiveLevelRes[Math.min(live_level, ImageRes.imageLiveLevelRes.length - 1)];
        int wealthRes = ImageRes.imageWealthRes[Math.min(wealth_level, ImageRes.imageWealthRes.length - 1)];

        mHomepageLiveLevel.setImageResource(liveRes);
        mHomepageWealthLevel.setImageResource(wealthRes);
        // Only gender 2 selects the nv drawables. Every other value, including 0, uses the nan
        // drawables.
        if (user.getGender() == 2) {
            mHomepageSexLayout.setBackgroundResource(R.drawable.nv_bg);
            mHomepageSex.setBackgroundResource(R.drawable.nv);
        } else {
            mHomepageSexLayout.setBackgroundResource(R.drawable.nan_bg);
            mHomepageSex.setBackgroundResource(R.drawable.nan);
        }
        mHomepageAge.setText(String.valueOf(user.getAge()));
        setFavState(user.getIs_fav() == 1); // 关注

        // A positive noble level N shows imageNoble[N - 1]. Example: "3" shows index 2. Empty or
        // non-positive values hide the badge.
        if (!TextUtils.isEmpty(user.getNoble_level()) && Integer.valueOf(user.getNoble_level()) > 0) { // 贵族
            mHomepageNoble.setVisibility(View.VISIBLE);
            mHomepageNoble.setImageResource(ImageRes.imageNoble[Integer.valueOf(user.getNoble_level()) - 1]);
        } else {
            mHomepageNoble.setVisibility(View.GONE);
        }

        // in_room holds a room id as a string, with "0" for no room. The banner appears only when
        // the profile user is in a room and that room is not the viewer's own.
        if (!"0".equalsIgnoreCase(user.getIn_room()) && !String.valueOf(PreferenceManager.getInstance().getUserId()).equals(user.getIn_room())) {
            mHomepageRoominLayout.setVisibility(View.VISIBLE);//前往直播间（正在直播）
            mHomepageRoominAvatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
            // When the room id equals the profile user's own uid, they are hosting. In that case
            // the animated drawable plays and the "go" text is shown. Otherwise they are in
            // someone else's room and the follow text is shown without animation.
            if (String.valueOf(user.getUid()).equals(user.getIn_room())) {//在自己的直播间
                mHomepageRoominText.setText(user.getIn_room_text());
                mHomepageRoominAnim.setVisibility(View.VISIBLE);
                // A res: URI with the drawable id as its path lets Fresco load and animate a local
                // resource the same way it loads a remote image.
                Uri uri = new Uri.Builder().scheme("res")
                        .path(String.valueOf(R.drawable.online))
                        .build();
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(uri)
                        .setAutoPlayAnimations(true)
                        .setOldController(mHomepageRoominAnim.getController())
                        .build();
                mHomepageRoominAnim.setController(controller);

                mHomepageRoominGo.setText(getResources().getString(R.string.homepage_live_go));
            } else {//关注中按钮
                mHomepageRoominText.setText(user.getIn_room_text());
                mHomepageRoominAnim.setVisibility(View.GONE);
                mHomepageRoominGo.setText(getResources().getString(R.string.homepage_live_follow));
            }
        } else {//休息中按钮
            mHomepageRoominLayout.setVisibility(View.GONE);
        }

        // The cover only changes when the response has a background. Otherwise the previous cover,
        // or the layout default, stays.
        if (!TextUtils.isEmpty(user.getBackground())) { // 背景图
            mHomepageBg.setImageURI(OtherUtils.getFileUrl(user.getBackground()));
        }
    }

    /**
     * Only restyles the follow button (text, colour, background). Callers are responsible for
     * keeping isFav and user.is_fav in step.
     */
    private void setFavState(boolean isChecked) {
        if (isChecked) {
            mHomepageFavLayout.setText(getResources().getString(R.string.rank_item_faved));
            mHomepageFavLayout.setTextColor(getResources().getColor(R.color.white50));
            mHomepageFavLayout.setBackground(getResources().getDrawable(R.drawable.shape_4_gradient_light_greeen));
        } else {
            mHomepageFavLayout.setText(getResources().getString(R.string.index_label_first));
            mHomepageFavLayout.setTextColor(getResources().getColor(R.color.white));
            mHomepageFavLayout.setBackground(getResources().getDrawable(R.drawable.shape_4_gradient_greeen));
        }
    }

    /**
     * The cover menu is offered only when uid is 0 or the viewer's own id. The first entry opens
     * HomepageConverActivity with request code 0, which onActivityResult does not handle; the own
     * page picks up that change on its next onResume reload.
     */
    private void setBackgroundBg() {
        if (uid != 0 && uid != PreferenceManager.getInstance().getUserId()) {
            return;
        }

        PopMenuView.getInstance()
                .addMenu("选择推荐封面", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HomepageActivity.this, HomepageConverActivity.class);
                        startActivityForResult(intent, 0);
                    }
                })
                .addMenu("从手机相册选择", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is set before the picker opens, because returning from the
                        // picker triggers onResume.
                        changeCover = true;
                        pickAndCrop();
                    }
                })
                .show(this);
    }

    private void pickAndCrop() {
        AndroidImagePicker.getInstance().pickAndCrop(this, true, 1024, onImageCropCompleteListener);
    }

    /**
     * The crop result is uploaded as a bitmap. The first uploaded file name is then registered
     * through the background-create API, and the cover is set from the "filename" the server
     * returns. The loading popup shown here is hidden on every success, failure and error path.
     */
    private AndroidImagePicker.OnImageCropCompleteListener onImageCropCompleteListener = new AndroidImagePicker.OnImageCropCompleteListener() {
        @Override
        public void onImageCropComplete(Bitmap bmp, float ratio) {
            PopLoading.getInstance().setText("正在保存").show(HomepageActivity.this);

            UploadTaskManager.getInstance().addTask(new UploadFileTask2(bmp), new IUploadCallback() {
                @Override
                public void onSuccess(int successCount, ArrayList<UploadFile> uploadFiles) {
                    // Upload counts as failed unless there is a first file with a non-empty name,
                    // since that name is the only input to the background-create call.
                    if (uploadFiles == null || uploadFiles.isEmpty() || uploadFiles.get(0) == null || uploadFiles.get(0).getFile_name() == null || uploadFiles.get(0).getFile_name().isEmpty()) {
                        PopLoading.getInstance().hide(HomepageActivity.this);

                        ToastUtils.getInstance().showToast(HomepageActivity.this, "上传文件失败");
                        return;
                    }

                    String api = ApiUtils.getApiBackgroundCreate("&filename=" + uploadFiles.get(0).getFile_name());
                    JsonObjectRequest req = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                PopLoading.getInstance().hide(HomepageActivity.this);

                                // The cover is updated only from the server's returned filename,
                                // not from the local bitmap, so it shows what the server stored.
                                if (response != null && response.has("filename")) {
                                    mHomepageBg.setImageURI(OtherUtils.getFileUrl(response.getString("filename")));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            PopLoading.getInstance().hide(HomepageActivity.this);
                        }
                    });
                    req.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    MySingleton.getInstance().getRequestQueue().add(req);
                }

                @Override
                public void onFailure(int errorCount, int totalCount, int type) {
                    PopLoading.getInstance().hide(HomepageActivity.this);

                    ToastUtils.getInstance().showToast(HomepageActivity.this, "未知错误，保存失败");
                }
            });

        }
    };

    @Override
    public void onPause() {
        super.onPause();
        setStatusBarStyle(R.color.white, false, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatusBarStyle(R.color.white, true, false);

        // Other users' pages load once, plus again after a failed load. The own page reloads on
        // every resume, so changes made in EditInformationActivity or other own-page screens
        // appear on return.
        if (needRefresh || uid == PreferenceManager.getInstance().getUserId()) {
            // This skip is spent only on the resume right after the gallery picker; the following
            // resume reloads normally.
            if(changeCover){
                changeCover = false;
            } else {
                initData();
                // needRefresh is cleared when the request is sent, not when it succeeds. A failed
                // load sets it again, so the next resume retries.
                needRefresh = false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // The follow state goes back as RESULT_OK so the calling screen can update its own
            // follow marker. The close button in onClick does the same.
            Intent intent = new Intent();
            intent.putExtra("is_fav", isFav);
            setResult(RESULT_OK, intent);

            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homepage_back: // 回退
                Intent intent = new Intent();
                intent.putExtra("is_fav", isFav);
                setResult(RESULT_OK, intent);

                finish();
                break;
            case R.id.homepage_edit_more: // 编辑或者更多
                setTopRightButton();
                break;
            case R.id.homepage_avatar: // 头像
                // Opens the photo viewer with a one-element list containing the raw avatar value.
                // The uid extra is the viewer's id, not the profile's.
                if (user.getAvatar() != null && !user.getAvatar().isEmpty()) {
                    Intent intent2 = new Intent(this, PhotoViewerActivity.class);
                    List<String> avatarList = new ArrayList<>();
                    avatarList.add(user.getAvatar());
                    intent2.putStringArrayListExtra("photo_list", (ArrayList<String>) avatarList);
                    intent2.putExtra("id", 0);
                    intent2.putExtra("uid", Integer.valueOf(PreferenceManager.getInstance().getUserId()));
                    startActivity(intent2);
                }
                break;
            case R.id.homepage_bg:
            case R.id.homepage_bg_view:
                setBackgroundBg();
                break;
            case R.id.homepage_chat_layout://私信
                ChatActivity.navToChat(this, String.valueOf(uid), user.getNickname(), user.getAvatar());
                break;
            case R.id.homepage_room_layout: // 房间
                // On another user's page the button enters that user's room by uid. This is
                // refused with a toast while RoomController reports the viewer is already live.
                // The room cover and entry cover are handed over first. On the own page, push
                // permissions must pass before the viewer's own voice room starts.
                if (uid != 0 && uid != PreferenceManager.getInstance().getUserId()) {//他人的直播间
                    if (RoomController.getInstance().isLiving()) {
                        ToastUtils.getInstance().showToast(this, "您当前在直播/语聊中, 结束了再去跑骚吧！", 1).show();
                        return;
                    } else {
                        RoomController.getInstance().setRoom_cover(user.getRoom_cover());
                        RoomController.getInstance().setRoom_enter_cover(user.getRoom_enter_cover());
                        RoomController.getInstance().startVoiceRoom(this, String.valueOf(uid));
                    }
                } else {//自己的直播间
                    if (RoomController.checkPushVoicePermissions(this)) {
                        RoomController.getInstance().startVoiceRoom(this);
                    }
                }
                // With the "close" extra, the MyWebView overlay is also hidden. The early return
                // in the refused branch skips this, so the overlay stays when entry is refused.
                if (getIntent().getBooleanExtra("close", false)) {
                    MyWebView.getInstance().hide(this);
                }
                break;
            case R.id.homepage_fav_layout: // 关注
                if (user != null) {
                    fav();
                }
                break;
            case R.id.homepage_fav_list_layout: // 我的关注列表
                startActivity(new Intent(this, FavActivity.class));
                break;
            case R.id.homepage_fans_layout: // 我的粉丝
                startActivity(new Intent(this, FansActivity.class));
                break;
            case R.id.homepage_invite_layout: // 邀请
                startActivity(new Intent(this, InviteUserActivity.class));
                break;
            case R.id.homepage_invite_disciple_layout://我的徒弟
                startActivity(new Intent(this, InviteDiscipleActivity.class));
                break;
            case R.id.homepage_in_room_layout: // 直播间
                // The banner enters the room id from in_room rather than the profile uid, since
                // the profile user may be in another user's room. The viewer's own room id goes to
                // the no-argument overload.
                if (!"0".equalsIgnoreCase(user.getIn_room())) {
                    if (String.valueOf(PreferenceManager.getInstance().getUserId()).equals(user.getIn_room())) {
                        RoomController.getInstance().startVoiceRoom(this);
                    } else {
                        if (RoomController.getInstance().isLiving()) {
                            ToastUtils.getInstance().showToast(this, getResources().getString(R.string.homepage_live_tips), 1).show();
                            return;
                        } else {
                            RoomController.getInstance().setRoom_cover(user.getRoom_cover());
                            RoomController.getInstance().setRoom_enter_cover(user.getRoom_enter_cover());
                            RoomController.getInstance().startVoiceRoom(this, user.getIn_room());
                        }
                    }
                }
                if (getIntent().getBooleanExtra("close", false)) {
                    MyWebView.getInstance().hide(this);
                }
                break;
            case R.id.new_error_image:
            case R.id.relative_new2:
                // Only the owner can start a new post from the empty state. After images are
                // picked, DynamicEditActivity opens with has_img set, using the picker's context
                // as the launching activity.
                if (PreferenceManager.getInstance().getUserId() == uid) {
                    ImagePicker.getInstance().pickMultiFilter(HomepageActivity.this, new ImagePicker.OnImagePickFilterCompleteListener() {
                        @Override
                        public void onImagePickFilterComplete(Context context, List<ImageModel> images) {
                            AppCompatActivity activity = (AppCompatActivity) context;
                            Intent intent = new Intent(context, DynamicEditActivity.class);
                            intent.putExtra("has_img", true);
                            activity.startActivityForResult(intent, DynamicEditActivity.REQUEST_CODE);
                        }
                    });
                }
                break;
            case R.id.image_one:
            case R.id.relative_new:
            case R.id.linear_two:
            case R.id.relative_three:
                // Any tap on the preview opens the full dynamic list for this uid. It is started
                // with REQUEST_CODE so a follow change made there comes back through
                // onActivityResult.
                Intent intent2 = new Intent(this, HomePageDynamicDetailActivity.class);
                intent2.putExtra("uid", uid);
                startActivityForResult(intent2, REQUEST_CODE);
                break;
            case R.id.relative_gift_wall:
                // The header opens the dialog only for a non-empty collected list, unlike
                // itemClick, which accepts an empty one.
                if (mGiftWallData != null && !mGiftWallData.isEmpty()) {
                    GiftWallDialogFragment giftWallDialogFragment = new GiftWallDialogFragment(this);
                    giftWallDialogFragment.setData(mGiftWallData);
                    giftWallDialogFragment.show(getSupportFragmentManager(), getClass().getCanonicalName());
                }
                break;
        }
    }

    /**
     * On the own page, the top-right button opens profile editing. On other pages it builds a
     * popup from the user's current flags: remark, follow, blacklist and report. Lock or unlock is
     * added when can_lock is 1. Stop-live is added when can_stop_live is 1 and gender is 2.
     */
    private void setTopRightButton() {
        //自己的时候
        if (uid == PreferenceManager.getInstance().getUserId()) {
            Intent intent = new Intent(this, EditInformationActivity.class);
            intent.putExtra("uid", uid);
            startActivity(intent);
        } else {
            PopMenuView instance = PopMenuView.getInstance();
            // A remark made only of spaces counts as absent, so the menu offers "add" and the
            // dialog starts empty.
            final boolean has_remarks = user.getRemark_name() != null && !user.getRemark_name().trim().isEmpty();
            instance.addMenu(has_remarks ? getResources().getString(R.string.remarks_modify) : getResources().getString(R.string.remarks_add), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String nickname = has_remarks ? user.getRemark_name() : "";
                            // This local long shadows the int field `uid` inside the click
                            // handler. The dialog receives the uid from the loaded user.
                            long uid = user.getUid();
                            RemarksDialog remarksDialog = new RemarksDialog(HomepageActivity.this, nickname, uid);
                            remarksDialog.setOnRemarksSuccessListener(new RemarksDialog.RemarksSuccessListener() {
                                @Override
                                public void remarksResult() {
                                    // A successful remark change triggers a full reload so the
                                    // nickname and remark lines are redrawn from the server.
                                    initData();
                                }
                            });
                        }
                    });
            instance.addMenu(user.getIs_fav() == 0 ? getResources().getString(R.string.fav_add) : getResources().getString(R.string.fav_delete), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fav();
                        }
                    })
                    .addMenu(user.getIs_black() == 0 ? getResources().getString(R.string.blacklist_add) : getResources().getString(R.string.blacklist_delete), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopLoading.getInstance().setText("处理中").show(HomepageActivity.this);
                            String api = "&uid=" + uid;
                            String url;
                            if (user.getIs_black() == 0) {
                                url = ApiUtils.getApiUserBlacklistCreate(api);
                            } else {
                                url = ApiUtils.getApiUserBlacklistDelete(api);
                            }
                            JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        PopLoading.getInstance().hide(HomepageActivity.this);
                                        if (response.has("status") && response.getString("status").equals("ok")) {
                                            // is_black is treated as 0 or 1 and flipped with 1 -
                                            // x. The toast is chosen after the flip. Example: 0
                                            // calls the create API, becomes 1, and shows
                                            // blacklist_add_success.
                                            user.setIs_black(1 - user.getIs_black());
                                            ToastUtils.getInstance().showToast(HomepageActivity.this, getResources().getString(user.getIs_black() == 0 ? R.string.blacklist_delete_success : R.string.blacklist_add_success));
                                        } else if (response.has("err_msg") && response.getString("err_msg") != null) {
                                            ToastUtils.getInstance().showToast(HomepageActivity.this, response.getString("err_msg"));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    PopLoading.getInstance().hide(HomepageActivity.this);
                                }
                            });
                            request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            MySingleton.getInstance().getRequestQueue().add(request);
                        }
                    })
                    .addMenu("举报", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ReportActivity.intentToReport(HomepageActivity.this, "homepage", uid, String.valueOf(uid));
                        }
                    });
            if (user.getCan_lock() == 1) {
                // state -1 offers unlock, which calls unLockRequest directly; any other state
                // offers lock, which opens the lock popup. Both reload the profile through the
                // callback once done.
                if (user.getState() == -1) {
                    instance.addMenu("解封帐号", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopLockAccountView.getInstance().setUid(user.getUid()).setCallback(new Runnable() {
                                @Override
                                public void run() {
                                    initData();
                                }
                            }).unLockRequest(HomepageActivity.this);
                        }
                    });
                } else {
                    instance.addMenu("封停帐号", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopLockAccountView.getInstance().setUid(user.getUid()).setCallback(new Runnable() {
                                @Override
                                public void run() {
                                    initData();
                                }
                            }).show(HomepageActivity.this);
                        }
                    });
                }
            }
            if (user.getCan_stop_live() == 1 && user.getGender() == 2) {
                instance.addMenu("停播", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopStopLiveView.getInstance().setRoomId(user.getUid()).show(HomepageActivity.this);
                    }
                });
            }
            instance.show(this);
        }
    }

    /**
     * Follow or unfollow by the current is_fav: 0 calls the create API, anything else calls
     * delete, with this page's uid as fuid. Only an "ok" status flips is_fav and isFav and
     * restyles the button. Example: is_fav 1 calls delete, becomes 0, and shows the unfollow
     * toast.
     */
    public void fav() {
        PopLoading.getInstance().setText("处理中").show(this);
        String api = "&fuid=" + uid;
        String url;
        if (user.getIs_fav() == 0) {
            url = ApiUtils.getApiUserFavCreate(api);
        } else {
            url = ApiUtils.getApiUserFavDelete(api);
        }
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(HomepageActivity.this);
                    if (response.has("status") && response.getString("status").equals("ok")) {
                        user.setIs_fav(1 - user.getIs_fav());
                        isFav = (user.getIs_fav() == 1);
                        setFavState(isFav);
                        ToastUtils.getInstance().showToast(HomepageActivity.this, user.getIs_fav() > 0 ? "关注成功" : "取消关注成功");
                    } else if (response.has("err_msg") && response.getString("err_msg") != null) {
                        ToastUtils.getInstance().showToast(HomepageActivity.this, response.getString("err_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(HomepageActivity.this);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Only the dynamic-detail result with RESULT_OK is used. It copies the returned follow state
     * into isFav and, when loaded, into user.is_fav. That keeps a later fav() call choosing the
     * right create or delete API.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                isFav = data.getBooleanExtra("is_fav", false);
                if (user != null) {
                    user.setIs_fav(isFav ? 1 : 0);
                }
                setFavState(isFav);
            }
        }
    }


    /**
     * Fills the empty-state block, with one message for the owner and another for visitors. The
     * click listener sends taps to the new_error_image case of onClick, which only acts for the
     * owner.
     */
    private void setErrorFData() {
        ((ImageView) findViewById(R.id.new_error_image)).setImageResource(R.drawable.wudongtai_bg);
        TextView textView = (TextView) findViewById(R.id.new_error_tv);
        textView.setText(PreferenceManager.getInstance().getUserId() == uid ? "还没有动态,赶紧发一条吧~" : "TA还没有发布动态～");
        findViewById(R.id.new_error_image).setOnClickListener(this);
    }


    /**
     * Only called when dynamic_pics is non-empty. One photo uses the single layout and two use the
     * pair. Any larger count uses the three-slot layout with the first three photos. Example: five
     * photos show photos 0, 1 and 2.
     */
    private void setDynamicData() {
        if (user.getDynamic_pics().size() == 1) {
            mImageOneOne.setVisibility(View.VISIBLE);
            mLayoutTwo.setVisibility(View.GONE);
            mLayoutThree.setVisibility(View.GONE);
            loadImage(mImageOneOne, user.getDynamic_pics().get(0).getPhoto());
        } else if (user.getDynamic_pics().size() == 2) {
            mImageOneOne.setVisibility(View.GONE);
            mLayoutTwo.setVisibility(View.VISIBLE);
            mLayoutThree.setVisibility(View.GONE);
            loadImage(mImageTwoOne, user.getDynamic_pics().get(0).getPhoto());
            loadImage(mImageTwoTwo, user.getDynamic_pics().get(1).getPhoto());
        } else {
            mImageOneOne.setVisibility(View.GONE);
            mLayoutTwo.setVisibility(View.GONE);
            mLayoutThree.setVisibility(View.VISIBLE);
            loadImage(mImageThreeOne, user.getDynamic_pics().get(0).getPhoto());
            loadImage(mImageThreeTwo, user.getDynamic_pics().get(1).getPhoto());
            loadImage(mImageThreeThree, user.getDynamic_pics().get(2).getPhoto());
        }
    }

    /**
     * Loads a photo through ImageLoaderUtil and makes the view visible only when the bitmap
     * arrives. The start, failure and cancel callbacks do nothing, so on failure the view keeps
     * whatever visibility the layout gave it.
     */
    private void loadImage(final ImageView imageView, String photo) {
        String url = OtherUtils.getFileUrl(photo);
        ImageLoader imageLoader = new ImageLoader.Builder().url(url).loadImgListener(new LoadImgListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        }).imgView(imageView).build();
        ImageLoaderUtil.getInstance().loadImage(this, imageLoader);
    }

    /**
     * Called by the gift-wall adapter on a cell tap. It opens the collected-gifts dialog for any
     * non-null list, including an empty one.
     */
    @Override
    public void itemClick() {
        if (mGiftWallData != null) {
            GiftWallDialogFragment giftWallDialogFragment = new GiftWallDialogFragment(this);
            giftWallDialogFragment.setData(mGiftWallData);
            giftWallDialogFragment.show(getSupportFragmentManager(), getClass().getCanonicalName());
        }
    }
}
