/*
 * Builds the control strip of a live chat room: the top three fan avatars, up to four shortcut
 * icons plus a foldable overflow menu, income and live-level progress, the fan club box, the
 * sign-in, PK, task, performance and crystal-ball buttons, and the playing-music label. Each piece
 * reads and writes the shared RoomStateInfo held by RoomController, so other room code and this
 * view see the same income, level, club and ball values. After inflation, initView binds views,
 * then init() fills them from the state info and fires Volley requests whose callbacks update the
 * views. Later pushes from the room (gift totals, room updates, music, task and PK flags) arrive
 * through the public update methods and patch both the views and the state info. Clicks are
 * dispatched by view id in onClick, and several of them first fetch fresh server data before
 * choosing which dialog to open.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.config.AssetUrl;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.ThinTextView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.AnchorStatusData;
import com.pelvonor.chat.model.JoinStatusData;
import com.pelvonor.chat.model.RankReceiveVip;
import com.pelvonor.chat.model.RoomIcon;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.RoomUpdate;
import com.pelvonor.chat.model.SignSuccessBean;
import com.pelvonor.chat.model.SkillList;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.captcha.CaptchaListener;
import com.pelvonor.chat.modules.chatroom.fragment.EditFansGroupNameDialogFragment;
import com.pelvonor.chat.modules.chatroom.fragment.JoinTrueLoveDialogFragment;
import com.pelvonor.chat.modules.chatroom.fragment.RoomRankDialog;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.GiftEffectMusicManager;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMemberList;
import com.pelvonor.chat.modules.chatroom.module.MenuItemLayout;
import com.pelvonor.chat.modules.chatroom.widget.dialog.AnchorPerformanceDialog;
import com.pelvonor.chat.modules.chatroom.widget.dialog.DebugDialog;
import com.pelvonor.chat.modules.chatroom.widget.dialog.MyPerformanceDialog;
import com.pelvonor.chat.modules.chatroom.widget.dialog.RoomSignInDialog;
import com.pelvonor.chat.modules.chatroom.widget.dialog.RoomTaskFragmentDialog;
import com.pelvonor.chat.modules.chatroom.widget.dialog.RoomTeacherRewardDialog;
import com.pelvonor.chat.modules.chatroom.widget.dialog.SettingPerformanceDialog;
import com.pelvonor.chat.modules.chatroom.widget.dialog.ShuiJingQiuDialog;
import com.pelvonor.chat.modules.chatroom.widget.dialog.WebViewDialog;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.DiamondRankActivity;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.PkRoomHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.animation.SpringAnimation;
import com.pelvonor.common.animation.ZoomAnimation;
import com.pelvonor.common.animation.menu.control.ShrinkLinearLayout;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every visible widget is bound in initView, so no public method may be called before the base
 * class has inflated getLayoutId and run initView. The class also acts as the shared click
 * listener for most fixed buttons, while the shortcut icons and overflow items get their own
 * anonymous listeners.
 */
public class RoomActionList extends CustomBaseViewRelative implements View.OnClickListener{
    /**
     * Tag passed to the project logger when the sign-in request fails at the network level.
     */
    private final static String  TAG = "RoomActionList";
    private ImageView avator_first;
    private ImageView avator_second;
    private ImageView avator_third;
    private RelativeLayout avator_first_layout;
    private RelativeLayout avator_second_layout;
    private RelativeLayout avator_third_layout;

    private SimpleDraweeView mAction_1;
    private SimpleDraweeView mAction_2;
    private SimpleDraweeView mAction_3;
    private SimpleDraweeView mAction_4;
    private ImageView mActionMore;
    private ImageView mActionFold;
    private LinearLayout mLinearClub;
    private TextView mTextClubName;
    private TextView mTextClubNum;
     private ShrinkLinearLayout mShrinkLinearLayout;
    private SimpleDraweeView mAddClub;
    private TextView mLiveLevelFrom;
    private TextView mLiveLevelTo;
    private TextView mLiveLevelPercent;
    private ProgressBar mLiveLevelProgress;
    private ImageView mTask;
    private RoomUserJoinClubView mJoinClubView;
    private LinearLayout mJiFenLayout;
    private ThinTextView mJiFen;
    private LinearLayout mMusicLayout;
    private TextView mMusicName;
    private TextView mDebug;
    private ImageView mPerformance;
    private RoomPerformanceVerticalScrollTextView mScrollPerformance;

    private RoomCrystalBallImageView mCrystalBall;
    private LiveRoomPresenter liveRoomPresenter;
    private DebugDialog mDebugDialog;
    private WebViewDialog webViewDialog;
    /**
     * Needed only by the overflow "more" click, which folds the microphone list through this
     * presenter when the menu opens; if it was never set, that fold throws inside a try block and
     * is only printed.
     */
    public void setLiveRoomPresenter(LiveRoomPresenter liveRoomPresenter) {
        this.liveRoomPresenter = liveRoomPresenter;
    }
    /**
     * Shortcut icons from the room state, filled once on the first init() call. Its size decides
     * the layout: the first four go into fixed slots, and any beyond four go into the overflow
     * menu and make the "more" button usable.
     */
    private List<RoomIcon> iconList = new ArrayList<>();
    /**
     * True until the first init() call. Later calls skip reloading the icons, so iconList is never
     * appended to twice and the overflow menu never gets duplicate entries.
     */
    private boolean isFirst = true;
    /**
     * Set when the room state says the club box is shown, and cleared when a review update reports
     * state "-1"; showClubText reads it to decide whether a viewer's club box is hidden.
     */
    private boolean room_show_club;
    private SimpleDraweeView mUserSignIn;
    private ImageView mPk;
    /**
     * Performance items from the last skill_list response; empty means none loaded yet or none
     * exist. onClick casts it to ArrayList for a Bundle, so it must keep the ArrayList instance
     * created here.
     */
    private List<SkillList.SkillListBean> mSkillList=new ArrayList<>();

    /**
     * Club review states as the server sends them, as strings. They match the literals compared in
     * initClub and showClubText: "0" means under review, "1" means approved and "-1" means
     * rejected.
     */
    public static final String REVIEWING = "0";
    public static final String REVIEW_PASS = "1";
    public static final String REVIEW_FAIL = "-1";

    public RoomActionList(Context context) {
        super(context);
    }

    public RoomActionList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_action_list;
    }

    private List<User> mFansRank;
    /**
     * Binds every child view, wires the shared click listener, and sets the first club and task
     * visibility. An anchor sees the club box right away with an empty member count. A viewer
     * starts with both the box and the add-club icon hidden until initClub decides from the room
     * state. The task button starts hidden while the room helper reports a refresh in progress.
     */
    @Override
    protected void initView() {
        //头像
        mFansRank = new ArrayList<>();
        // The three avatar images sit inside three clickable layouts; clicks land on the layouts
        // and open the matching entry of the fans rank list.
        avator_first = (ImageView)findViewById(R.id.room_user_fans_first_avator);
        avator_second = (ImageView)findViewById(R.id.room_user_fans_second_avator);
        avator_third = (ImageView)findViewById(R.id.room_user_fans_third_avator);
        avator_first_layout = (RelativeLayout)findViewById(R.id.room_user_fans_first);
        avator_second_layout = (RelativeLayout)findViewById(R.id.room_user_fans_second);
        avator_third_layout = (RelativeLayout)findViewById(R.id.room_user_fans_third);
        avator_first_layout.setOnClickListener(this);
        avator_second_layout.setOnClickListener(this);
        avator_third_layout.setOnClickListener(this);
        // Fixed shortcut slots. They stay in whatever state the layout gives them until
        // showImageButton loads an icon and makes one visible.
        mAction_1 = (SimpleDraweeView) findViewById(R.id.room_action_1);
        mAction_2 = (SimpleDraweeView)findViewById(R.id.room_action_2);
        mAction_3 = (SimpleDraweeView)findViewById(R.id.room_action_3);
        mAction_4 = (SimpleDraweeView)findViewById(R.id.room_action_4);
        mShrinkLinearLayout = (ShrinkLinearLayout) findViewById(R.id.room_action_shrink);
        mActionFold = (ImageView)findViewById(R.id.room_action_fold);
        mActionMore = (ImageView)findViewById(R.id.room_action_more);
        mTask = (ImageView)findViewById(R.id.room_anchor_task);
        mUserSignIn = (SimpleDraweeView)findViewById(R.id.room_sign_in);
        mJiFenLayout = (LinearLayout) findViewById(R.id.room_jifen_layout);
        mJiFen = (ThinTextView) findViewById(R.id.textView_jifen);
        mMusicLayout = (LinearLayout) findViewById(R.id.room_music_layout);
        mMusicName = (TextView) findViewById(R.id.room_music_name);
        mTextClubName = (TextView) findViewById(R.id.text_fans_group_name);
        mTextClubNum = (TextView) findViewById(R.id.text_fans);
        mJoinClubView = (RoomUserJoinClubView) findViewById(R.id.view_join_club);
        mLiveLevelFrom = (TextView) findViewById(R.id.room_live_level_from);
        mLiveLevelTo = (TextView) findViewById(R.id.room_live_level_to);
        mLiveLevelPercent = (TextView) findViewById(R.id.room_live_level_percent);
        mLiveLevelProgress = (ProgressBar) findViewById(R.id.room_live_level_progress);
        mDebug = (TextView) findViewById(R.id.debug_window);
        // These lookups use the generic findViewById, so they need no cast.
        mPk=findViewById(R.id.room_pk);
        mPerformance=findViewById(R.id.setting_performance);
        mScrollPerformance=findViewById(R.id.setting_performance_scroll);
        mCrystalBall=findViewById(R.id.crystal_ball);
        // The crystal ball, performance, more, fold, task, income and PK buttons all route to
        // onClick below, which tells them apart by view id.
        mCrystalBall.setOnClickListener(this);
        mPerformance.setOnClickListener(this);
        mActionMore.setOnClickListener(this);
        mActionFold.setOnClickListener(this);
        mTask.setOnClickListener(this);

        mJiFenLayout.setOnClickListener(this);
        mPk.setOnClickListener(this);

        // The add-club icon is an animated drawable loaded through Fresco by initClubAnimation,
        // not a static image.
        mAddClub = (SimpleDraweeView) findViewById(R.id.fans_group_name_add);
        mLinearClub = (LinearLayout) findViewById(R.id.linearLayout_fans_group);
        mLinearClub.setOnClickListener(this);
        // This is only the first state. initClub, showClubText and updateRoomMoney may change the
        // club box again once the room state is known.
        if (RoomController.getInstance().isAnchor()) {
            mLinearClub.setVisibility(VISIBLE);
            mTextClubNum.setText("");
        } else {
            mAddClub.setVisibility(GONE);
            mLinearClub.setVisibility(GONE);
        }
        // Starts the add-club animation once. Visibility changes later do not rebuild its
        // controller.
        initClubAnimation();

        // While the room helper is refreshing, the task button stays hidden; initTask and
        // setTaskStatus can change it later.
        if (RoomController.getInstance().getBaseRoomHelper().isRefreshing()) {
            mTask.setVisibility(GONE);
        } else {
            mTask.setVisibility(VISIBLE);
        }
    }

    /**
     * Refreshes the room data on every call. Only the first call loads the shortcut icons. Later
     * calls collapse the overflow menu and clear the avatar cache and ball animation, so a reused
     * view does not keep the last room's expanded menu or images.
     */
    public void init() {
        // Runs before the first-call check, so income, level, club, sign-in, ball and fan avatars
        // are re-read from the state info on every init().
        setRoomInfo();
        if (!isFirst) {
            fold();
            clearCache();
            return;
        }
        isFirst = false;
        // Copies the icon list from the room state once. Later changes to that list are not picked
        // up, because init() returns before reaching this line.
        iconList.addAll(getRoomStateInfo().getRoom_icon_list());
        initAction();
    }

    /**
     * Builds a "res" scheme URI whose path is the drawable id, so Fresco loads the local resource.
     * It autoplays it as an animation and reuses the old controller of the view.
     */
    private void initClubAnimation() {
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(R.drawable.add_club))
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).setOldController(mAddClub.getController()).build();
        mAddClub.setController(controller);
    }

    /**
     * 设置房间用户信息
     */
    private void setRoomInfo() {
        // Nothing is shown until the room manager has state info. With null state info, this
        // method leaves every view as it was.
        if (getRoomStateInfo() != null) {
            mJiFen.setText(String.valueOf(getRoomStateInfo().getIncome()));
            // The income box is shown only when show_income is above zero; updateRoomMoney applies
            // the same rule to later values.
            mJiFenLayout.setVisibility(getRoomStateInfo().getShow_income() > 0 ? VISIBLE : GONE);
            // The "from" and "to" labels format the same level string with level and level+1, for
            // example level 7 gives labels for 7 and 8.
            mLiveLevelFrom.setText(String.format(getContext().getResources().getString(R.string.homepage_level), getRoomStateInfo().getLive_level()));
            mLiveLevelTo.setText(String.format(getContext().getResources().getString(R.string.homepage_level), getRoomStateInfo().getLive_level() + 1));
            initFansData(getRoomStateInfo().getId());
            // The progress is a string percentage. For example "42.7" sets the label to "42.7%"
            // and the bar to 42, because the parsed double is cut by the int cast. A non-numeric
            // string throws out of this method, because this block has no try.
            if (getRoomStateInfo().getLive_next_level_progress() != null) {
                mLiveLevelPercent.setText(getRoomStateInfo().getLive_next_level_progress() + "%");
                double percent = Double.parseDouble(getRoomStateInfo().getLive_next_level_progress());
                mLiveLevelProgress.setProgress((int) percent);
            }

            // For an anchor, the performance button shows the setting drawable unless the helper
            // is refreshing. initPerformance may later swap it for the list drawable once skills
            // arrive.
            if(RoomController.getInstance().isAnchor()){
                if(RoomController.getInstance().getBaseRoomHelper().isRefreshing()){
                    mPerformance.setVisibility(GONE);
                }else {
                    mPerformance.setVisibility(VISIBLE);
                    mPerformance.setImageResource(R.drawable.icon_shezhicaiyi);
                }

                // The PK button is only turned on here, never off. Hiding it is left to
                // updateRoomInfo when show_pk changes.
                if(getRoomStateInfo().getShow_pk()==1){
                    mPk.setVisibility(VISIBLE);
                }
            }

            // These calls run in order on the same state info. The ball view is set first, then
            // sign-in and club visibility, and last the network fetch of the performance list,
            // whose result arrives later.
            updateBall(getRoomStateInfo().getBall_percent(),getRoomStateInfo().getBall_pic());
            initSignIn();
            initClub();
            initPerformance();
        }
    }

    /**
     * 加载功能
     */
    private void initAction() {
        // Maps icon index to place. Indexes 0 to 3 fill the fixed slots in order. Each later icon
        // is inserted at position 0 of the overflow layout, so the overflow shows them in reverse.
        // For example, with six icons, icon 5 ends up above icon 4.
        for (int i = 0; i < iconList.size(); i++) {
            final RoomIcon roomIcon = iconList.get(i);
            if (i == 0) {
                showImageButton(mAction_1,roomIcon);
            } else if (i == 1) {
                showImageButton(mAction_2,roomIcon);
            } else if (i == 2) {
                showImageButton(mAction_3,roomIcon);
            } else if (i == 3) {
                showImageButton(mAction_4,roomIcon);
            } else {
               // Overflow items are built by MenuItemLayout from the RoomIcon, and their click
               // runs the same imageBtn handling as the fixed slots, but without the fast
               // double-click check.
               MenuItemLayout menuItemLayout = new MenuItemLayout(getContext(), roomIcon);
                mShrinkLinearLayout.addView(menuItemLayout.getView(), 0);
                menuItemLayout.getView().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RoomActionList.this.imageBtn(roomIcon);
                    }
                });
            }
        }
        // The "more" button is only useful when there is at least one overflow item. With exactly
        // four icons, it stays hidden and the overflow layout is never filled.
        mActionMore.setVisibility(iconList.size() > 4 ? VISIBLE : GONE);
    }

    /**
     * Shows the sign-in button only when the room state flag is the string "1". Any other value,
     * including null, leaves the button as it was. Exceptions from building the controller or
     * reading the state are printed and swallowed.
     */
    private void initSignIn(){
        try {
            if("1".equals(getRoomStateInfo().getRoom_show_check_in())){
                mUserSignIn.setVisibility(View.VISIBLE);
                // The animated sign-in image is loaded from the asset host joined with the
                // check-in asset path, and autoplays like the other Fresco icons here.
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(ApiUtils.getAssetHost()+AssetUrl.User.Room.check_in())).setAutoPlayAnimations(true).setOldController(mUserSignIn.getController()).build();
                mUserSignIn.setController(controller);
                // The 300 passed to NoDoubleClickListener limits repeated taps before the
                // confirmation popup opens. The popup's yes button starts the actual request.
                mUserSignIn.setOnClickListener(new NoDoubleClickListener(300) {
                    @Override
                    public void onNoDoubleClick(View v) {
                        PopConfirmView.getInstance().setTitle("签到").setText("是否给Ta签到？").setYesClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The empty first argument selects the branch of initSign that
                                // sends no captcha parameters. The other empty values are then
                                // unused.
                                initSign("","","","","");
                            }
                        }).show(context);
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Decides club box and add-club icon from room state. A viewer whose is_join_club is null or
     * "0" sees the add icon; an anchor never does. Only when the room flag is "1" does the branch
     * chain run, checking the review state in order: approved first, then the anchor-only cases
     * "0" with the default name, empty state, "0", "-1", and otherwise hidden.
     */
    private void initClub() {
        // This compares by calling equals on the value from the state info, so the club flag, club
        // data and its state must be non-null here. No try block catches a null in this method.
        if (getRoomStateInfo().getRoom_show_club().equals("1")) {
            room_show_club = true;
            // The anchor check comes first, so the anchor's own is_join_club value is never read.
            if(RoomController.getInstance().isAnchor()||(getRoomStateInfo().getUser().getIs_join_club() !=null&&!"0".equals(getRoomStateInfo().getUser().getIs_join_club()))){
                mAddClub.setVisibility(GONE);
            }else {
                mAddClub.setVisibility(VISIBLE);
            }
            mLinearClub.setVisibility(VISIBLE);

            if (getRoomStateInfo().getClub_data().getState().equals("1")) {
                // Approved club: shows the club name, falling back to the default club name
                // literal when empty, and the member count, or an empty count when missing.
                mTextClubName.setText(!TextUtils.isEmpty(getRoomStateInfo().getClub_data().getName()) ? getRoomStateInfo().getClub_data().getName() : "真爱团");
                mTextClubNum.setText(!TextUtils.isEmpty(getRoomStateInfo().getClub_data().getNumber()) ? getRoomStateInfo().getClub_data().getNumber() : "");
                mLinearClub.setBackgroundResource(R.drawable.icon_zhenaituan_zhibojian);
            } else if (RoomController.getInstance().isAnchor() && getRoomStateInfo().getClub_data().getState().equals("0") && getRoomStateInfo().getClub_data().getName().equals("真爱团")){
                // An anchor whose club is in state "0" and still has the default name has not
                // named it yet, so the "open club" background is shown instead of the reviewing
                // one. The name check runs before the plain "0" case below, which is why that case
                // is reached only for custom names.
                mTextClubNum.setText("");
                mLinearClub.setBackgroundResource(R.drawable.icon_kaitongzhenaituan_zhibojian);
            }else if (RoomController.getInstance().isAnchor() && TextUtils.isEmpty(getRoomStateInfo().getClub_data().getState())) {
                mTextClubNum.setText("");
                mLinearClub.setBackgroundResource(R.drawable.icon_kaitongzhenaituan_zhibojian);
            }  else if (RoomController.getInstance().isAnchor() && getRoomStateInfo().getClub_data().getState().equals("0")) {
                mTextClubNum.setText("");
                // State "0" with a custom name means the anchor's name is under review.
                mLinearClub.setBackgroundResource(R.drawable.icon_zhenaituan_shenhezhong);
            }  else if (RoomController.getInstance().isAnchor() && getRoomStateInfo().getClub_data().getState().equals("-1")) {
                // A rejected club clears the name text and shows the rejection background. A
                // viewer never reaches this branch and falls to the hidden case.
                mTextClubName.setText("");
                mLinearClub.setBackgroundResource(R.drawable.icon_zhenaituan_shenheshibai);
            } else {
                mLinearClub.setVisibility(GONE);
                mAddClub.setVisibility(GONE);
            }
        } else {
            mAddClub.setVisibility(GONE);
            mLinearClub.setVisibility(GONE);
        }
    }
    /**
     * Fetches the room's performance list and refreshes the performance button and scrolling text.
     * mSkillList is cleared before each parse, so a response with items replaces the old list and
     * an empty one empties it. Error codes are shown by MySingleton.showErrorCode and end the
     * callback. Network errors are ignored and leave the old list and views.
     */
    private void initPerformance(){
        // The room id is passed as the uid of the skill_list query.
        String url = ApiUtils.getApiUserInfo("skill_list&uid=" + getRoomId());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(context, response)) {
                        return;
                    }
                    SkillList skillList= JSON.parseObject(response.toString(), SkillList.class);

                    mSkillList.clear();
                    // A non-empty list shows the list-style drawable and starts the scroll
                    // animation for anchor and viewer alike, unless the helper is refreshing.
                    if(skillList!=null&&!skillList.getSkill_list().isEmpty()){
                        mSkillList.addAll(skillList.getSkill_list());

                        if(RoomController.getInstance().getBaseRoomHelper().isRefreshing()){
                            mPerformance.setVisibility(GONE);
                            mScrollPerformance.setVisibility(GONE);
                        }else {
                            mPerformance.setVisibility(VISIBLE);
                            mPerformance.setImageResource(R.drawable.icon_zhubocaiyi);
                            mScrollPerformance.setVisibility(VISIBLE);
                            mScrollPerformance.startAnimationList(skillList.getSkill_list());
                        }
                    }else {
                        // With no items, only an anchor keeps a button, using the setting drawable
                        // so the list can be created. A viewer loses both the button and the
                        // scroll line.
                        if(RoomController.getInstance().isAnchor()){
                            if(RoomController.getInstance().getBaseRoomHelper().isRefreshing()){
                                mPerformance.setVisibility(GONE);
                            }else {
                                mPerformance.setVisibility(VISIBLE);
                                mPerformance.setImageResource(R.drawable.icon_shezhicaiyi);
                            }
                        }else {
                            mPerformance.setVisibility(GONE);
                        }
                        mScrollPerformance.setVisibility(GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // Volley timeout policy shared by most requests in this file: 5000 ms for the first try
        // and up to three retries. With the default backoff multiplier each retry doubles the
        // timeout, so the waits run 5, 10, 20 and 40 seconds.
        int socketTimeout = 5000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
    /**
     * Used when the performance button is tapped while mSkillList is empty. It fetches the list
     * again and opens the list dialog if items now exist, or the setting dialog otherwise. Neither
     * dialog receives the fetched list from here, and nothing opens unless the view's context is a
     * BaseActivity.
     */
    private void anchorPerformance(){
        String url = ApiUtils.getApiUserInfo("skill_list&uid=" + getRoomId());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(context, response)) {
                        return;
                    }
                    SkillList skillList= JSON.parseObject(response.toString(), SkillList.class);
                    if (getContext() instanceof BaseActivity) {
                        if(skillList!=null&&!skillList.getSkill_list().isEmpty()){
                            MyPerformanceDialog myPerformanceDialog=new MyPerformanceDialog();
                            myPerformanceDialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "");
                        }else {
                            SettingPerformanceDialog settingPerformanceDialog=new SettingPerformanceDialog();
                            settingPerformanceDialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "");
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        int socketTimeout = 5000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
    /**
     * Loads one shortcut icon from the asset host and makes the slot visible. The listener keeps
     * the given RoomIcon, so a later call for the same slot replaces both image and action.
     */
    private void showImageButton(SimpleDraweeView mAction,final RoomIcon roomIcon){
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(ApiUtils.getAssetHost() + roomIcon.getIcon())).setAutoPlayAnimations(true).setOldController(mAction.getController()).build();
        mAction.setController(controller);
        mAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that OtherUtils counts as a fast double click are dropped before any dialog
                // or activity opens.
                if (OtherUtils.isFastDoubleClick()){
                    return;
                }
                RoomActionList.this.imageBtn(roomIcon);
            }
        });
        mAction.setVisibility(VISIBLE);
    }
    /**
     * Routes a shortcut tap. An icon with a custom part is handled in the app by its action
     * string, compared case-insensitively. An empty or unknown action does nothing. An icon
     * without a custom part plays its audio and opens its URL in a WebViewDialog.
     */
    private void imageBtn(RoomIcon roomIcon) {
        String audio = "";
        if(roomIcon.getCustom()!=null){
            if(roomIcon.getCustom().getAction()==null||roomIcon.getCustom().getAction().isEmpty()){

            }else if("rank/diamond".equalsIgnoreCase(roomIcon.getCustom().getAction())){
                // The room view's context starts the activity directly, so a plain activity
                // context is expected here.
                getContext().startActivity(new Intent(getContext(),DiamondRankActivity.class));
            }else if("rank/invite-winner".equalsIgnoreCase(roomIcon.getCustom().getAction())){
                new RoomTeacherRewardDialog(getContext()).show();
            }
        }else {
            // A missing audio value leaves audio as the empty string, which is still passed
            // through getFileDomainUrl and StartMusic.
            if (!TextUtils.isEmpty(roomIcon.getAudio())) {
                audio = roomIcon.getAudio();
            }
            // The music passed here runs while the web page is open; the dismiss listener below
            // stops it, so closing the dialog by any path also ends the sound.
            GiftEffectMusicManager.getInstance().StartMusic(OtherUtils.getFileDomainUrl(audio), 10);
            webViewDialog=new WebViewDialog(getContext(), roomIcon.getUrl());
            webViewDialog.show();
            webViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    GiftEffectMusicManager.getInstance().stop();
                }
            });
        }
    }
    /**
     * 签到
     */
    private void initSign(String c_id, String c_ticket, String c_rand, final String route, final String key){
        // Sends the room check-in request. It is first called with no captcha data; if the server
        // asks for a captcha, the verification dialog calls this method again with its id, ticket
        // and random value plus the route and key from the error. The sm_id comes from
        // MyApplication for the current user id and is added in both branches.
        String url ="&id="+getRoomId();
        String sm_id = MyApplication.getSMID(String.valueOf(PreferenceManager.getInstance().getUserId()));
        // With a captcha id, the query carries c_id, c_route, c_key, c_ticket and c_rand before
        // sm_id. Otherwise only the room id and sm_id are sent.
        if(!TextUtils.isEmpty(c_id)){
            url+="&c_id="+c_id+"&c_route="+route+"&c_key="+key+"&c_ticket="+c_ticket+"&c_rand="+c_rand+"&sm_id="+sm_id;
        }else {
            url+="&sm_id="+sm_id;
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(ApiUtils.getApiRoomCheckIn(url), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only a response with a status other than "ok" and with an err_code is
                    // handled as a failure. Other responses are parsed as a successful sign-in.
                    if (response.has("status") && !response.getString("status").equals("ok") && response.has("err_code")) {
                        // A need_captcha error carries its own id, route and key in
                        // err_msg_detail. Route and key are kept final so the captcha callback can
                        // pass them into the retry.
                        if ("need_captcha".equalsIgnoreCase(response.getString("err_code"))) {
                            JSONObject err_msg_detail = response.getJSONObject("err_msg_detail");
                            String id = err_msg_detail.getString("id");
                            final String route = err_msg_detail.getString("route");
                            final String key = err_msg_detail.getString("key");
                            MySingleton.getInstance().showTCaptchaDialog(context, id, route, key, new CaptchaListener() {
                                @Override
                                public void onSuccess(String c_id, String c_ticket, String c_rand) {
                                    // This retry runs the whole method again, so a second
                                    // need_captcha reply would open another captcha dialog in the
                                    // same way.
                                    RoomActionList.this.initSign(c_id,c_ticket,c_rand,route,key);
                                }
                            });
                        } else {
                            MySingleton.showErrorCode(context, response);
                        }
                    } else {
                        // On success, a dialog shows the parsed result, and the room flag is set
                        // to "0" so a later setRoomInfo/initSignIn does not show the button again
                        // for this room state.
                        SignSuccessBean signSuccessBean = JSON.parseObject(response.toString(), SignSuccessBean.class);
                        RoomSignInDialog roomSignInDialog = new RoomSignInDialog(context,signSuccessBean);
                        roomSignInDialog.show();
                        getRoomStateInfo().setRoom_show_check_in("0");
                        mUserSignIn.setVisibility(GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.w(TAG, "initSign : onErrorResponse: ");
                error.printStackTrace();
            }
        });

        // No retries here: the check-in is sent at most once per call, with a 5000 ms timeout. Any
        // further attempt comes only from the captcha path.
        RetryPolicy policy = new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Applies gift totals pushed for this room. A room_money of 0 is read as "no change" and
     * leaves income alone. A null level percent skips the level update. Both the views and the
     * shared state info are updated, so a later setRoomInfo shows the same values.
     */
    public void updateRoomMoney(GiftModel giftModel) {
        if(giftModel==null){
            return;
        }
        // Non-zero money overwrites both the state info and the label, for example 1200 sets
        // income to 1200 and shows "1200".
        if (giftModel.getRoom_money() != 0) {
            getRoomStateInfo().setIncome(giftModel.getRoom_money());
            mJiFen.setText(String.valueOf(giftModel.getRoom_money()));
        }
        if (giftModel.getTo_user_live_level_percent() != null) {
            mLiveLevelFrom.setText(String.format(getContext().getResources().getString(R.string.homepage_level), giftModel.getTo_user_live_level()));
            mLiveLevelTo.setText(String.format(getContext().getResources().getString(R.string.homepage_level), giftModel.getTo_user_live_level() + 1));
            mLiveLevelPercent.setText(giftModel.getTo_user_live_level_percent() + "%");
            // Same parsing as setRoomInfo: a percent like "99.9" shows "99.9%" and sets the bar to
            // 99. A non-numeric value throws to the caller, because there is no try block here.
            double percent = Double.parseDouble(giftModel.getTo_user_live_level_percent());
            mLiveLevelProgress.setProgress((int) percent);

            // At level 5 and above, an anchor's club box is made visible. The inner viewer check
            // cannot pass inside this anchor-only branch, so the add-club icon is not changed
            // here.
            if (giftModel.getTo_user_live_level() >= 5 && RoomController.getInstance().isAnchor()) {
                mLinearClub.setVisibility(VISIBLE);
                if (!RoomController.getInstance().isAnchor()) {
                    mAddClub.setVisibility(VISIBLE);
                }
            }
            getRoomStateInfo().setLive_level(giftModel.getTo_user_live_level());
            getRoomStateInfo().setLive_next_level_progress(giftModel.getTo_user_live_level_percent());
        }

        // The income box visibility is re-checked after every gift, with a null guard on the state
        // info, using the same show_income rule as setRoomInfo.
        mJiFenLayout.setVisibility(getRoomStateInfo() == null || getRoomStateInfo().getShow_income() <= 0 ? GONE : VISIBLE);

    }

    /**
     * Direct show or hide from the caller, without the refresh check used by initTask.
     */
    public void setTaskStatus(boolean show){
        mTask.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Shows or hides the button and the scrolling line together, without checking whether
     * mSkillList has items.
     */
    public void setPerformanceStatus(boolean show){
        mPerformance.setVisibility(show ? VISIBLE : GONE);
        mScrollPerformance.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Applies a room update only when its room_id string equals this room's id as a string, so
     * updates for other rooms are ignored. Each field group is applied only when its values are
     * present: income, level, club, PK flag for anchors, and skill flag. Numeric fields arrive as
     * strings and go through Integer.valueOf, so a non-numeric value throws to the caller.
     */
    public void updateRoomInfo(RoomUpdate roomUpdate) {
        if (roomUpdate != null && roomUpdate.getData() != null && String.valueOf(getRoomId()).equals(roomUpdate.getRoom_id())) {
            if (roomUpdate.getData().getIncome() != null) {
                // The income string is parsed into the state info but shown as received, for
                // example "350" sets 350 and shows "350".
                getRoomStateInfo().setIncome(Integer.valueOf(roomUpdate.getData().getIncome()));
                mJiFen.setText(roomUpdate.getData().getIncome());
            }
            // Level and percent must both be present; either alone is ignored. The label and bar
            // math matches setRoomInfo.
            if (roomUpdate.getData().getLive_level_percent() != null && roomUpdate.getData().getLive_level() != null) {
                mLiveLevelFrom.setText(String.format(getContext().getResources().getString(R.string.homepage_level), Integer.valueOf(roomUpdate.getData().getLive_level())));
                mLiveLevelTo.setText(String.format(getContext().getResources().getString(R.string.homepage_level), Integer.valueOf(roomUpdate.getData().getLive_level()) + 1));
                mLiveLevelPercent.setText(roomUpdate.getData().getLive_level_percent() + "%");
                double percent = Double.parseDouble(roomUpdate.getData().getLive_level_percent());
                mLiveLevelProgress.setProgress((int) percent);

                getRoomStateInfo().setLive_level(Integer.valueOf(roomUpdate.getData().getLive_level()));
                getRoomStateInfo().setLive_next_level_progress(roomUpdate.getData().getLive_level_percent());
            }
            if (roomUpdate.getData().getRoom_show_club() != null && roomUpdate.getData().getClub_data() != null) {
                String state = roomUpdate.getData().getClub_data().getState();
                // A viewer stores the new club flag only for an approved club, while an anchor
                // stores it for any state. The text refresh below runs in both cases.
                if (!RoomController.getInstance().isAnchor() && state.equals("1")) {
                    getRoomStateInfo().setRoom_show_club(roomUpdate.getData().getRoom_show_club());
                } else if (RoomController.getInstance().isAnchor()) {
                    getRoomStateInfo().setRoom_show_club(roomUpdate.getData().getRoom_show_club());
                }
                // showClubText also writes name, state and number back into the state info, so the
                // club data there follows this update.
                refreshReviewClubNotice(roomUpdate.getData().getClub_data().getName(), roomUpdate.getData().getClub_data().getState(), roomUpdate.getData().getClub_data().getNumber());
            }
            // Only an anchor reacts to show_pk. "1" shows the PK button and any other number hides
            // it; the parsed value is stored for later setRoomInfo calls.
            if (RoomController.getInstance().isAnchor()) {
                if (roomUpdate.getData().getShow_pk() != null && !roomUpdate.getData().getShow_pk().isEmpty()) {
                    if(Integer.valueOf(roomUpdate.getData().getShow_pk())==1){
                        mPk.setVisibility(VISIBLE);
                    }else {
                        mPk.setVisibility(GONE);
                    }
                    getRoomStateInfo().setShow_pk(Integer.valueOf(roomUpdate.getData().getShow_pk()));
                }
            }
            // A skill flag of "1" re-fetches the list. Any other value clears the local list and
            // the scroll line: an anchor keeps the setting-style button unless the helper is
            // refreshing, and a viewer loses it.
            if (roomUpdate.getData().getRoom_skill() != null) {
                if("1".equals(roomUpdate.getData().getRoom_skill())){
                    initPerformance();
                }else {
                    mSkillList.clear();
                    mScrollPerformance.setVisibility(GONE);
                    if(RoomController.getInstance().isAnchor()){
                       if(RoomController.getInstance().getBaseRoomHelper().isRefreshing()){
                           mPerformance.setVisibility(GONE);
                       }else {
                           mPerformance.setVisibility(VISIBLE);
                           mPerformance.setImageResource(R.drawable.icon_shezhicaiyi);
                       }
                    }else {
                        mPerformance.setVisibility(GONE);
                        mScrollPerformance.startAnimationList(null);
                    }
                }
            }
        }
    }

    /**
     * Only for an anchor: conclusion 2 shows the start drawable and 1 the matching drawable. Any
     * other value leaves the current image.
     */
    public void updatePkImage(int pk_conclusion){
        if(RoomController.getInstance().isAnchor()){
        if(pk_conclusion==2){
            mPk.setImageResource(R.drawable.icon_pk_kaishi);
        }else if(pk_conclusion==1){
            mPk.setImageResource(R.drawable.icon_pk_pipeizhong);
        }
        }
    }

    /**
     * Hides the sign-in button without changing the room flag, unlike the success path of
     * initSign.
     */
    public void updateSignIn() {
        mUserSignIn.setVisibility(GONE);
    }

    /**
     * Parses a member-list payload only for its room_music value. An empty value hides the label
     * and stops the marquee. A new name restarts the marquee. A null parse result hides the label.
     */
    public void updateMusic(String data) {
        ChatRoomMemberList chatRoomMemberList = JSON.parseObject(data, ChatRoomMemberList.class);
        if (chatRoomMemberList != null) {
            if (TextUtils.isEmpty(chatRoomMemberList.getRoom_music())) {
                mMusicLayout.setVisibility(GONE);
                mMusicName.setText("");
                // Dropping ellipsize and selection stops the marquee, which only runs while the
                // TextView is selected.
                if(mMusicName.getEllipsize()!=null){
                    mMusicName.setEllipsize(null);
                    mMusicName.setSelected(false);
                }
            } else {
                mMusicLayout.setVisibility(VISIBLE);
                // The marquee is restarted only when the name differs from the shown text, so
                // repeated pushes of the same song do not reset its scroll.
                if (!chatRoomMemberList.getRoom_music().equals(mMusicName.getText())) {
                    mMusicName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    mMusicName.setSelected(true);
                    mMusicName.setText(chatRoomMemberList.getRoom_music());
                }
            }
        } else {
            mMusicLayout.setVisibility(GONE);
        }
    }

    /**
     * Sets the task button from a pushed JSON flag: "1" shows it and anything else hides it. A
     * missing show_task key throws a JSONException that is only printed, leaving the button as it
     * was.
     */
    public void initTask(JSONObject jsonObject) {
        try {
            // During a refresh the pushed flag is ignored and the button stays hidden.
            if (RoomController.getInstance().getBaseRoomHelper().isRefreshing()) {
                if (mTask.getVisibility() != View.GONE) {
                    mTask.setVisibility(View.GONE);
                }
            } else {
                mTask.setVisibility("1".equals(jsonObject.getString("show_task")) ? View.VISIBLE : View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches every click wired to this listener by view id. Some branches play
     * OtherUtils.clickAnimation before acting. The club, income, performance and crystal ball
     * branches first drop clicks that OtherUtils counts as fast double taps.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.room_pk:
                // The PK invite dialog needs both the room helper and its PK helper; if either is
                // missing, the tap only plays the click animation.
                OtherUtils.clickAnimation(mPk);
                BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                if (baseRoomHelper != null) {
                   PkRoomHelper pkRoomHelper = baseRoomHelper.getPkRoomHelper();
                    if (pkRoomHelper != null) {
                        pkRoomHelper.showInvitePKDialog();
                    }
                }
                break;
            // Each avatar opens its fan's homepage only when the rank list has that many entries.
            // For example, with two fans, tapping the third avatar does nothing.
            case R.id.room_user_fans_first:
                if(getFansRankList().size()>0){
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", getFansRankList().get(0).getUid());
                    getContext().startActivity(intent);
                }
                break;
            case R.id.room_user_fans_second:
                if(getFansRankList().size()>1){
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", getFansRankList().get(1).getUid());
                    getContext().startActivity(intent);
                }
                break;
            case R.id.room_user_fans_third:
                if(getFansRankList().size()>2){
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", getFansRankList().get(2).getUid());
                    getContext().startActivity(intent);
                }
                break;
            // Opening the overflow hides the "more" button, shows the menu with a vertical spring
            // animation, and folds the microphone list so the two do not stay open together.
            case R.id.room_action_more:
                if(iconList.size() > 4){
                    mActionMore.setVisibility(GONE);
                    mShrinkLinearLayout.setVisibility(VISIBLE);
                    SpringAnimation.startAnimations(mShrinkLinearLayout, ZoomAnimation.Direction.SHOW, ZoomAnimation.ShapeOritention.VERTICAL);
                    try {
                        liveRoomPresenter.getWidgetsHelper().getRoomMicList().fold();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.room_action_fold:
                fold();
                break;
            // The task dialog is shown only when the view's context is an AppCompatActivity.
            case R.id.room_anchor_task:
                OtherUtils.clickAnimation(mTask);
                if (getContext() instanceof AppCompatActivity) {
                    RoomTaskFragmentDialog dialog = new RoomTaskFragmentDialog();
                    dialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "");
                }
                break;
            // The club box asks the server first, and the response picks the dialog: anchors go
            // through getAnchorJoinCondition and viewers through getJoinCondition.
            case R.id.linearLayout_fans_group:
                if (OtherUtils.isFastDoubleClick()) {
                    return;
                }
                OtherUtils.clickAnimation(mLinearClub);
                if (RoomController.getInstance().isAnchor()) {
                    getAnchorJoinCondition();
                } else {
                    getJoinCondition();
                }
                break;
            // Opens the room rank dialog for this room. It passes club=true only when the room
            // flag is "1" and the stored club state is approved, and does nothing unless the
            // context is a BaseActivity.
            case R.id.room_jifen_layout:
                if (OtherUtils.isFastDoubleClick()) {
                    return;
                }
                if (getContext() instanceof BaseActivity) {
                    OtherUtils.clickAnimation(mJiFenLayout);
                    RoomRankDialog roomRankDialog = new RoomRankDialog();
                    Bundle args = new Bundle();
                    args.putLong("uid", getRoomId());
                    if ("1".equals(getRoomStateInfo().getRoom_show_club()) && getRoomStateInfo().getClub_data() != null && "1".equals(getRoomStateInfo().getClub_data().getState())) {
                        args.putBoolean("club", true);
                    }
                    roomRankDialog.setArguments(args);
                    roomRankDialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "");
                }
                break;
            // With an empty local list, the tap fetches the list first; with items, the list goes
            // straight into the dialog. An anchor gets their own list dialog, while a viewer gets
            // the anchor's list with the room id and nickname.
            case R.id.setting_performance:
                if (OtherUtils.isFastDoubleClick()) {
                    return;
                }
                OtherUtils.clickAnimation(mPerformance);
                if (mSkillList.isEmpty()) {
                    anchorPerformance();
                }else{
                    if (getContext() instanceof BaseActivity) {
                        if(RoomController.getInstance().isAnchor()){
                            MyPerformanceDialog myPerformanceDialog=new MyPerformanceDialog();
                            Bundle b=new Bundle();
                            // This cast relies on mSkillList being the ArrayList created for the
                            // field; a list of another type would throw here.
                            b.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) mSkillList);
                            myPerformanceDialog.setArguments(b);
                            myPerformanceDialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "");
                        }else {
                            AnchorPerformanceDialog anchorPerformanceDialog=new AnchorPerformanceDialog();
                            Bundle b=new Bundle();
                            b.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) mSkillList);
                            b.putLong("uid",getRoomId());
                            b.putString("name",getRoomStateInfo().getNickname());
                            anchorPerformanceDialog.setArguments(b);
                            anchorPerformanceDialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "");
                        }
                    }
                }

                break;
            // The debug dialog is stored in a field so addDebugList can append lines while it is
            // open.
            case R.id.debug_window:
                mDebugDialog = new DebugDialog(context);
                mDebugDialog.show();
                break;
            // Unlike the other guarded branches, the click animation plays before the fast double
            // click check, so even dropped taps animate.
            case R.id.crystal_ball:
                OtherUtils.clickAnimation(mCrystalBall);
                if (OtherUtils.isFastDoubleClick()) {
                    return;
                }
                getBullRule();
                break;
            default:
                break;

        }
    }

    /**
     * Loads the ball rules text and shows it in ShuiJingQiuDialog. Server error codes stop the
     * flow after showErrorCode, and network errors are ignored.
     */
    private void getBullRule() {
        String url = ApiUtils.getApiUserInfo("ball_rules");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (MySingleton.showErrorCode(context, jsonObject)) {
                        return;
                    }
                    new ShuiJingQiuDialog(context, jsonObject.getString("ball_rules")).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        int socketTimeout = 5000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Viewer path of the club box tap. The request asks for join data and button text about the
     * host. An empty button text for a viewer opens the rank dialog at index 2. Otherwise the
     * choice moves to getRoomFansGroupData, which reads only the local state info.
     */
    private void getJoinCondition() {
        // The two fields are joined with "|" in one request, and the host uid comes from the room
        // manager rather than the room id used elsewhere.
        String url = ApiUtils.getApiUserInfo("join_club_data|join_club_button_text&uid=" + RoomController.getInstance().getRoomManager().getHostUid());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (MySingleton.showErrorCode(context, jsonObject)) {
                        return;
                    }
                    JoinStatusData joinStatusData = JSON.parseObject(jsonObject.toString(), JoinStatusData.class);
                    // Index 2 asks the rank dialog to open on a particular page. The club flag is
                    // added under the same approved-club condition as the income click.
                    if (TextUtils.isEmpty(joinStatusData.getJoin_club_button_text()) && !RoomController.getInstance().isAnchor()) {
                        if (getContext() instanceof BaseActivity) {
                            RoomRankDialog roomRankDialog = new RoomRankDialog();
                            Bundle args = new Bundle();
                            args.putLong("uid", getRoomId());
                            if ("1".equals(getRoomStateInfo().getRoom_show_club()) && getRoomStateInfo().getClub_data() != null && "1".equals(getRoomStateInfo().getClub_data().getState())) {
                                args.putBoolean("club", true);
                            }
                            args.putInt("index", 2);
                            roomRankDialog.setArguments(args);
                            roomRankDialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "");
                        }
                    } else {
                        getRoomFansGroupData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        int socketTimeout = 5000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Anchor path of the club box tap. It fetches the anchor's own club data and opens the name
     * editor unless the club has a name and state "1"; an approved club opens the rank dialog
     * instead.
     */
    private void getAnchorJoinCondition() {
        String url = ApiUtils.getApiUserInfo("club_data");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (MySingleton.showErrorCode(context, jsonObject)) {
                        return;
                    }
                    AnchorStatusData anchorStatusData = JSON.parseObject(jsonObject.toString(), AnchorStatusData.class);
                    // An empty name, empty state or any state other than "1" all lead to the
                    // editor, which is given the current state and name so it can show review
                    // progress.
                    if (TextUtils.isEmpty(anchorStatusData.getClub_data().getName()) || TextUtils.isEmpty(anchorStatusData.getClub_data().getState()) || !anchorStatusData.getClub_data().getState().equals("1")) {
                        EditFansGroupNameDialogFragment editFansGroupNameDialogFragment = new EditFansGroupNameDialogFragment(context);
                        editFansGroupNameDialogFragment.setFansGroupStatus(anchorStatusData.getClub_data().getState());
                        editFansGroupNameDialogFragment.setFansGroupName(anchorStatusData.getClub_data().getName());
                        editFansGroupNameDialogFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), context.getClass().getCanonicalName());
                    } else if (getContext() instanceof BaseActivity) {
                        RoomRankDialog roomRankDialog = new RoomRankDialog();
                        Bundle args = new Bundle();
                        args.putLong("uid", getRoomId());
                        // Unlike the viewer paths, index 2 is set only together with club=true, so
                        // without an approved local club the rank dialog opens on its default
                        // page.
                        if ("1".equals(getRoomStateInfo().getRoom_show_club()) && getRoomStateInfo().getClub_data() != null && "1".equals(getRoomStateInfo().getClub_data().getState())) {
                            args.putBoolean("club", true);
                            args.putInt("index", 2);
                        }
                        roomRankDialog.setArguments(args);
                        roomRankDialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        int socketTimeout = 5000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Chooses the club dialog from local state info after getJoinCondition. An unapproved or
     * unnamed club sends an anchor to the name editor and a viewer to the join dialog. An approved
     * club sends an anchor to the rank dialog and a viewer to the join dialog. Club data in the
     * state info must be non-null here.
     */
    private void getRoomFansGroupData() {
        if (TextUtils.isEmpty(getRoomStateInfo().getClub_data().getName()) || TextUtils.isEmpty(getRoomStateInfo().getClub_data().getState()) || !getRoomStateInfo().getClub_data().getState().equals("1")) {
            JoinTrueLoveDialogFragment joinTrueLoveDialogFragment;
            // The anchor branch requires an AppCompatActivity context. The viewer branch below
            // casts the context to AppCompatActivity without checking it.
            if (RoomController.getInstance().isAnchor() && context instanceof AppCompatActivity) {
                EditFansGroupNameDialogFragment editFansGroupNameDialogFragment = new EditFansGroupNameDialogFragment(context);
                editFansGroupNameDialogFragment.setFansGroupStatus(getRoomStateInfo().getClub_data().getState());
                editFansGroupNameDialogFragment.setFansGroupName(getRoomStateInfo().getClub_data().getName());
                editFansGroupNameDialogFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), context.getClass().getCanonicalName());
            } else {
                joinTrueLoveDialogFragment = new JoinTrueLoveDialogFragment(context);
                Bundle args = new Bundle();
                args.putLong("uid", getRoomId());
                joinTrueLoveDialogFragment.setArguments(args);
                joinTrueLoveDialogFragment.setIsAnchor(false);
                joinTrueLoveDialogFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), context.getClass().getCanonicalName());
            }
        } else if (context instanceof AppCompatActivity && RoomController.getInstance().isAnchor()) {
            // Rank dialog for an anchor with an approved club, opened at index 2, and only when
            // the context is also a BaseActivity.
            if (getContext() instanceof BaseActivity) {
                RoomRankDialog roomRankDialog = new RoomRankDialog();
                Bundle args = new Bundle();
                args.putLong("uid", getRoomId());
                if ("1".equals(getRoomStateInfo().getRoom_show_club()) && getRoomStateInfo().getClub_data() != null && "1".equals(getRoomStateInfo().getClub_data().getState())) {
                    args.putBoolean("club", true);
                }
                args.putInt("index", 2);
                roomRankDialog.setArguments(args);
                roomRankDialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "");
            }
        } else {
            // A viewer with an approved club is offered the join dialog for this room, marked as
            // non-anchor.
            JoinTrueLoveDialogFragment joinTrueLoveDialogFragment;
            joinTrueLoveDialogFragment = new JoinTrueLoveDialogFragment(context);
            Bundle args = new Bundle();
            args.putLong("uid", getRoomId());
            joinTrueLoveDialogFragment.setArguments(args);
            joinTrueLoveDialogFragment.setIsAnchor(false);
            joinTrueLoveDialogFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), context.getClass().getCanonicalName());
        }
    }

    /**
     * Collapses the overflow menu. It does nothing with four or fewer icons, or while the fold
     * button is not visible. It shows the "more" button again, starts the hide animation, and then
     * sets the menu to GONE.
     */
    public void fold() {
        if (iconList.size() <= 4 || mActionFold.getVisibility() != VISIBLE) return;
        mActionMore.setVisibility(VISIBLE);
        SpringAnimation.startAnimations(mShrinkLinearLayout, ZoomAnimation.Direction.HIDE, ZoomAnimation.ShapeOritention.VERTICAL);
        mShrinkLinearLayout.setVisibility(GONE);
    }

    /**
     * Every read goes through the RoomController singleton, so the value can be null before the
     * room manager has state info. Several methods here use it without a null check.
     */
    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    /**
     * Converts the room manager's id to a long for request parameters and Bundle extras.
     */
    private long getRoomId() {
        return Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId());
    }

    /**
     * Debug lines are forwarded only while the debug dialog is open; lines arriving when it is
     * closed or never opened are dropped.
     */
    public void addDebugList(String str) {
        if (mDebugDialog != null && mDebugDialog.isShowing()) {
            mDebugDialog.addList(str);
        }
    }

    /**
     * Shows who just joined, updates the member count, and keeps the state info count in sync so
     * later club text shows the same number.
     */
    public void refreshJoinClubNotice(String userName, String number) {
        mJoinClubView.setJoinUserName(userName);
        mTextClubNum.setText(number);
        getRoomStateInfo().getClub_data().setNumber(number);
    }

    public void refreshReviewClubNotice(String club_name, String state, String fansClubNumner) {
        // A rejected club clears room_show_club, so a viewer falls into the hidden branch of
        // showClubText.
        if (state.equals("-1")) {
            room_show_club = false;
        }
        showClubText(club_name, state, fansClubNumner);
    }

    /**
     * Redraws the club box for a pushed club state and then stores name, state and number in the
     * state info. State "1" shows the name and count for everyone and the add icon for viewers.
     * Anchors get the rejected, not-yet-named and reviewing looks for "-1" and "0". A viewer
     * without room_show_club gets everything hidden. Any other case changes no view. The state
     * must be non-null.
     */
    public void showClubText(String club_name, String state, String fansClubNumner) {
        if (state.equals("1")) {
            mTextClubName.setText(club_name);
            mTextClubNum.setText(fansClubNumner);
            mLinearClub.setBackgroundResource(R.drawable.icon_zhenaituan_zhibojian);
            mLinearClub.setVisibility(VISIBLE);
            if (!RoomController.getInstance().isAnchor()) {
                mAddClub.setVisibility(VISIBLE);
            }
        } else if (RoomController.getInstance().isAnchor() && state.equals("-1")) {
            // A rejection clears both texts, unlike initClub, which clears only the name.
            mTextClubNum.setText("");
            mTextClubName.setText("");
            mLinearClub.setBackgroundResource(R.drawable.icon_zhenaituan_shenheshibai);
        } else if (RoomController.getInstance().isAnchor() && state.equals("0") && (TextUtils.isEmpty(club_name)|| club_name.equals("真爱团"))){
            mTextClubNum.setText("");
            mTextClubName.setText("");
            mLinearClub.setBackgroundResource(R.drawable.icon_kaitongzhenaituan_zhibojian);
        } else if(RoomController.getInstance().isAnchor() && state.equals("0")) {
            mTextClubNum.setText("");
            mTextClubName.setText("");
            mLinearClub.setBackgroundResource(R.drawable.icon_zhenaituan_shenhezhong);
        } else if (!room_show_club && !RoomController.getInstance().isAnchor()) {
            // Reached only by viewers after a rejection or when the club flag was never set, and
            // hides both the box and the add icon.
            mTextClubNum.setText("");
            mTextClubName.setText("");
            mLinearClub.setVisibility(GONE);
            mAddClub.setVisibility(GONE);
        }
        // These writes run for every state, so the state info always keeps the last pushed club
        // values even when no branch changed the views.
        getRoomStateInfo().getClub_data().setNumber(fansClubNumner);
        getRoomStateInfo().getClub_data().setState(state);
        getRoomStateInfo().getClub_data().setName(club_name);
    }


    /**
     * Shows crystal ball progress and image. Both values must be non-null, or the call changes
     * nothing. They are stored in the state info first, so a later setRoomInfo replays them. The
     * percent must be an integer string; for example "35" shows the ball at 35 without the pulse,
     * and "0" hides it.
     */
    public void updateBall(String ball_percent, String ball_pic){
        if(ball_percent==null||ball_pic==null){
            return;
        }
        RoomStateInfo bean= getRoomStateInfo();

        if(bean!=null){
            bean.setBall_percent(ball_percent);
            bean.setBall_pic(ball_pic);
        }

        // Integer.parseInt rejects decimals, so a value like "35.5" throws to the caller, after
        // the state info has already been updated.
        int p=Integer.parseInt(ball_percent);
        mCrystalBall.setVisibility(p>0?VISIBLE:GONE);
        mCrystalBall.setProgress(p,0);
        mCrystalBall.setImage(ball_pic);
        // At exactly 100, the pulse animation is loaded once into mBallAnimation and started only
        // if the ball has no animation, so repeated 100 pushes do not restart it.
        if(p==100){
            if (mBallAnimation== null) {
                mBallAnimation=AnimationUtils.loadAnimation(getContext(), R.anim.anim_ball_show);
            }
            if(mCrystalBall.getAnimation()==null){
                mCrystalBall.startAnimation(mBallAnimation);
            }

        }else {
            // Any other percent cancels and clears a running animation, so a ball that drops from
            // 100 stops pulsing.
            if(mCrystalBall.getAnimation()!=null){
                mCrystalBall.getAnimation().cancel();
                mCrystalBall.clearAnimation();
                mCrystalBall.setAnimation(null);
            }
        }
    }

    /**
     * Loaded on the first 100% update and reused after that; clearCache detaches it from the view
     * but keeps the loaded Animation.
     */
    private Animation mBallAnimation;

    /**
     * 进入粉丝团
     */
    public void addClubScuess() {
        // Marks the current user as joined in the state info, so a later initClub hides the add
        // icon; for a viewer it is hidden right away.
        getRoomStateInfo().getUser().setIs_join_club("1");
        if (!RoomController.getInstance().isAnchor()) {
            mAddClub.setVisibility(GONE);
        }
    }

    /**
     * On detach, the marquee is stopped and the avatar and ball state cleared, so the view holds
     * no running animation after leaving the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mMusicName != null && mMusicName.getEllipsize() != null) {
            mMusicName.setEllipsize(null);
            mMusicName.setSelected(false);
        }
        clearCache();
    }

    /**
     * Clears both the plain tag and the keyed avatar tag, along with the image. Because the key is
     * cleared, the next setFansRank call reloads every avatar instead of skipping a matching URL.
     */
    private void clearCache() {
        if(avator_first!=null){
            avator_first.setTag(null);
            avator_first.setTag(R.id.fans_rank_avatar, null);
            avator_first.setImageDrawable(null);
        }
        if(avator_second!=null){
            avator_second.setTag(null);
            avator_second.setTag(R.id.fans_rank_avatar, null);
            avator_second.setImageDrawable(null);
        }
        if(avator_third!=null){
            avator_third.setTag(null);
            avator_third.setTag(R.id.fans_rank_avatar, null);
            avator_third.setImageDrawable(null);
        }
        // The ball's animation is cancelled and detached, while mBallAnimation is kept for reuse.
        if(mCrystalBall!=null&&mCrystalBall.getAnimation()!=null){
            mCrystalBall.getAnimation().cancel();
            mCrystalBall.clearAnimation();
            mCrystalBall.setAnimation(null);

        }



    }

    /**
     * Requests the top three fans for the given uid and passes the list to setFansRank. A uid of 0
     * sends no request. Parse errors are printed and network errors ignored, which leaves the
     * current avatars.
     */
    public void initFansData(long uid) {
        if (uid == 0) return;
        // The uid and a limit of 3 are added to the rank URL, and setFansRank reads at most three
        // entries anyway.
        String url = ApiUtils.getApiRankLast("&uid=" + uid + "&limit=3");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The response is parsed without an error-code check, so any failure shows up
                    // as a parse exception or a null list. A null list is ignored by setFansRank.
                    RankReceiveVip rankReceiveVip = JSON.parseObject(response.toString(), RankReceiveVip.class);
                    RoomActionList.this.setFansRank(rankReceiveVip.getList());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        int socketTimeout = 5000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }


    // Glide keeps its request in an avatar's plain tag, so the avatar shown is kept under its own key.
    public void setFansRank(List<User> datalist){
        // A null list leaves the current rank list and avatars unchanged; a non-null list, even an
        // empty one, clears the stored rank list first.
        if(datalist==null)
            return;
        // The rank list is rebuilt from scratch, so indexes used by the avatar clicks always match
        // the latest response, up to three entries.
        getFansRankList().clear();
        for(int i=0;i<datalist.size();i++){
            if(i==0){
                mFansRank.add(datalist.get(i));
                // A reload is skipped when the stored URL matches. For example, if the first fan's
                // avatar URL is the same as last time, the image stays and no load starts. A
                // changed URL loads the new image and stores it under the key.
                if(avator_first.getTag(R.id.fans_rank_avatar)!=null&&avator_first.getTag(R.id.fans_rank_avatar).equals(datalist.get(i).getAvatar())){

                }else {
                    OtherUtils.glideLoadCircleImage(datalist.get(i).getAvatar(),avator_first,getContext());
                    avator_first.setTag(R.id.fans_rank_avatar, datalist.get(i).getAvatar());
                }

            }else if(i==1){
                mFansRank.add(datalist.get(i));
                if(avator_second.getTag(R.id.fans_rank_avatar)!=null&&avator_second.getTag(R.id.fans_rank_avatar).equals(datalist.get(i).getAvatar())){

                }else {
                    OtherUtils.glideLoadCircleImage(datalist.get(i).getAvatar(),avator_second,getContext());
                    avator_second.setTag(R.id.fans_rank_avatar, datalist.get(i).getAvatar());
                }

            }else if(i==2){
                mFansRank.add(datalist.get(i));
                if(avator_third.getTag(R.id.fans_rank_avatar)!=null&&avator_third.getTag(R.id.fans_rank_avatar).equals(datalist.get(i).getAvatar())){

                }else {
                    OtherUtils.glideLoadCircleImage(datalist.get(i).getAvatar(),avator_third,getContext());
                    avator_third.setTag(R.id.fans_rank_avatar, datalist.get(i).getAvatar());
                }
            }else {
                // Entries after the third are never read, so the rank list holds at most three
                // users.
                break;
            }
        }
    }

    /**
     * Recreates the rank list if it is null, so click handlers can call size() even before
     * initView has created it.
     */
    private List<User> getFansRankList(){
        if(mFansRank==null){
            mFansRank=new ArrayList<>();
        }
        return mFansRank;
    }

}
