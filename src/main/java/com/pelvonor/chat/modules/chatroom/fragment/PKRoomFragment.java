/*
 * Drives the PK battle panel inside a live room, with two hosts side by side. It shows their
 * scores, a blood bar whose width follows the score ratio, the top four supporters of each side, a
 * countdown, a first-blood banner, crystal balls, the bonus and the win or lose animation. Outside
 * code pushes state in through updateRoomInfo, updatePkLevelAndAvatar, updatePkAward,
 * updateRoomBall, showPkResult and pkEnd, and mPKInfo keeps the last applied PKInfo. Small Volley
 * requests fetch follow state, ball data, ball rules and bonus claims, and their callbacks write
 * to views directly. pkEnd returns all state to idle and also runs from onDestroy, while a static
 * Handler with a weak reference hides the first-blood banner after a delay.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.config.AssetUrl;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.dialog.ReceiveRewardDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PKInfo;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.User_Vip_Gift;
import com.pelvonor.chat.modules.chatroom.helper.WebpHelper;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.MusicManager;
import com.pelvonor.chat.modules.chatroom.widget.PKRoomAwardContainerView;
import com.pelvonor.chat.modules.chatroom.widget.PKRoomGiftContainerView;
import com.pelvonor.chat.modules.chatroom.widget.RoomCrystalBallImageView;
import com.pelvonor.chat.modules.chatroom.widget.RoomPkLevelView;
import com.pelvonor.chat.modules.chatroom.widget.dialog.PkUserListDialog;
import com.pelvonor.chat.modules.chatroom.widget.dialog.RoomCloseDialog;
import com.pelvonor.chat.modules.chatroom.widget.dialog.ShuiJingQiuDialog;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.fragments.BaseRoomFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.view.DiamodImageView;
import com.quezhao.huakui.R;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

/**
 * The left half (fields without Pk) always shows info1 of the PKInfo and the right half (mPk
 * fields) shows info2; results and bonuses treat the left side as the room whose id RoomController
 * reports.
 */
public class PKRoomFragment extends BaseRoomFragment implements View.OnClickListener {
    /**
     * Message code that hides the first-blood banner; pkEnd removes it together with every other
     * pending message.
     */
    private static final int MESSAGE_WHAT_FB_GONE = 0x3E9;
    /**
     * Delay in milliseconds before the first-blood banner is hidden, here 3 seconds.
     */
    private static final int FB_GONE_DELAYED_TIME = 3 * 1000;
    /**
     * Last PKInfo applied by updateRoomInfo or updatePkLevelAndAvatar; null before the first
     * update and after pkEnd, which makes updateRoomInfo redo its one-time setup and makes onClick
     * ignore taps on host views.
     */
    private PKInfo mPKInfo;
    /**
     * Inflated once and kept across view re-creation; see onCreateView.
     */
    private View rootView;
    // 主播信息
    private ImageView mAvatarBg;
    private SimpleDraweeView mAvatar;
    private SimpleDraweeView mInfoBg;
    private TextView mNickName;
    private RoomPkLevelView mLevelLayout;
    private TextView mLevelName;
    private TextView mId;
    private ImageView mFav;
    private ImageView mUserList;
    private ImageView mUser_bg_1;
    private ImageView mUser_bg_2;
    private ImageView mUser_bg_3;
    private ImageView mUser_bg_4;
    private ImageView mUserLevel_1;
    private ImageView mUserLevel_2;
    private ImageView mUserLevel_3;
    private ImageView mUserLevel_4;
    /**
     * Left supporter slots; each one keeps the URL of its last loaded avatar as its tag so
     * stAvatars can skip reloading the same picture.
     */
    private DiamodImageView mUser_1;
    private DiamodImageView mUser_2;
    private DiamodImageView mUser_3;
    private DiamodImageView mUser_4;
    /**
     * Only this bar's width is changed by the blood-bar code; mPkBlood is never resized in this
     * class.
     */
    private ImageView mBlood;
    private TextView mJiFen;
    private ImageView mLiveBg;
    private ImageView mVolumeClose;
    /**
     * Its text is written by the tick listener from setCountDownTimeStart as mm:ss, which replaces
     * the Chronometer's own format.
     */
    private Chronometer mCountDownTime;
    // 违规警示
    private ImageView mPunishTimeImage;
    // 主播血条
    private SimpleDraweeView mBloodWebp;
    // PK对手信息
    private ImageView mPkAvatarBg;
    private SimpleDraweeView mPkAvatar;
    private SimpleDraweeView mPkInfoBg;
    private TextView mPkNickName;
    private RoomPkLevelView mPkLevelLayout;
    private TextView mPkLevelName;
    private TextView mPkId;
    private ImageView mPkFav;
    private ImageView mPkUserList;
    private ImageView mPkUser_bg_1;
    private ImageView mPkUser_bg_2;
    private ImageView mPkUser_bg_3;
    private ImageView mPkUser_bg_4;
    private ImageView mPkUserLevel_1;
    private ImageView mPkUserLevel_2;
    private ImageView mPkUserLevel_3;
    private ImageView mPkUserLevel_4;
    /**
     * Right supporter slots, cached by tag in the same way as mUser_1 to mUser_4.
     */
    private DiamodImageView mPkUser_1;
    private DiamodImageView mPkUser_2;
    private DiamodImageView mPkUser_3;
    private DiamodImageView mPkUser_4;
    private ImageView mPkBlood;
    private TextView mPkJiFen;
    private ImageView mPkLiveBg;
    // 结算
    private SimpleDraweeView mResultWebp;
    private ImageView mResultLeft;
    private ImageView mResultRight;

    private PKRoomGiftContainerView mPKRoomGiftContainerView;
    private PKRoomAwardContainerView mPKRoomAwardContainerView;

    // PK倒计时
    private long mCountDownBase = 0;

    // PK倒计时
    private boolean isFirstCountDown = true;
    /**
     * 最后一次血条的位置（用于血条动画）
     */
    private int mLastBloodith;
    /**
     * Set by setBaseRoomHelper and used to reach the LiveRoomPresenter for user popups and the
     * anchor's user list.
     */
    private BaseRoomHelper mBaseRoomHelper;

    //pk奖励
    private SimpleDraweeView mPkAwardIcon;
    /**
     * Tappable animated bonus shown at stage 2 before bonus text arrives; a tap claims the bonus
     * through clickPkAward.
     */
    private SimpleDraweeView mPkAwardAni;
    private TextView mPkAwardLeft;
    private TextView mPkAwardRight;
    private SimpleDraweeView mPkAwardIconLeft;
    private SimpleDraweeView mPkAwardIconRight;

    //首杀
    private TextView mFirstBloodText;
    private TextView mFirstBloodIntro;
    private ImageView mFirstBloodImage;
    /**
     * Gate for the first-blood banner: an update with first_uid 0 clears it, and only a later
     * update with first_uid above 0 while it is clear shows the banner; restFirstBlood sets it
     * again.
     */
    private boolean isFistBloodVisible = true;
    /**
     * Created in initView; posts the delayed hide of the banner.
     */
    private MyHandler myHandler;

    /**
     * Overlay animation over the PK area, driven by setPkCloseVideo.
     */
    private SimpleDraweeView mPkCloseWebp;
    private ImageView mPkCloseBg;
    /**
     * The left ball is filled from the room state and the right ball from a user-info request for
     * the opponent; tapping either one fetches the ball rules.
     */
    private RoomCrystalBallImageView mLeftBall;
    private RoomCrystalBallImageView mRightBall;

    /**
     * Room state id recorded by initBall; updateRoomInfo compares the PK room id against it to
     * reload both balls when the room changes, and pkEnd resets it to 0.
     */
    private long mFirstLoadRoomId;
    /**
     * 水晶球出现动画
     */
    private Animation mBallAnimation;

    public PKInfo getPKInfo() {
        return mPKInfo;
    }

    /**
     * Replaces the stored info without touching any view, so a non-null value makes the next
     * updateRoomInfo skip its one-time setup.
     */
    public void setPKInfo(PKInfo mPKInfo) {
        this.mPKInfo = mPKInfo;
    }

    /**
     * Links both ways by handing this fragment back to the helper; the argument must not be null
     * because it is dereferenced at once.
     */
    public void setBaseRoomHelper(BaseRoomHelper baseRoomHelper) {
        mBaseRoomHelper = baseRoomHelper;
        mBaseRoomHelper.setPkRoomHelper(this);
    }

    /**
     * rootView is inflated only once, so view fields and tags outlive view re-creation. The
     * status-bar placeholder gets the status-bar height and, on API 21 and above, is hidden unless
     * the screen has a notch, which lets the content fill the top.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_pk_room, container, false);
            // 改变状态栏空view高度
            View statusView = rootView.findViewById(R.id.status_view);
            ViewGroup.LayoutParams layoutParams = statusView.getLayoutParams();
            layoutParams.height = OtherUtils.getStatusBarHeight(getContext());
            statusView.setLayoutParams(layoutParams);
            // Below API 21 the placeholder always keeps the status-bar height.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //假如是21及以上，有折口屏幕就把状态栏显示出来，其它的不显示
                if (OtherUtils.hasNotchScreen(getActivity())){
                    //是折口屏幕
                }else {
                    //非折口屏幕 设置不显示状态栏 这样就把状态栏占位置的view设置不显示，让view填满屏幕
                    statusView.setVisibility(View.GONE);
                }
            }
        }
        // A reused rootView may still hang on the old container; adding a child that already has a
        // parent throws IllegalStateException, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * initView and initWebp run here, not in onCreateView, so they repeat on each activity
     * creation against the cached rootView, and each run replaces myHandler with a new one.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initWebp();
    }

    /**
     * Binds every view and sends all clicks to onClick. It sizes the live backgrounds and
     * supporter slots from the screen width, starts the result animation downloads and sets the
     * blood bar to an even split.
     */
    private void initView() {
        // Handler() binds to the looper of the calling thread, here the main thread, so the
        // delayed banner hide runs there.
        myHandler = new MyHandler(this);
        mAvatarBg = rootView.findViewById(R.id.fragment_avatar_bg);
        mAvatar = rootView.findViewById(R.id.fragment_avatar);
        mInfoBg = rootView.findViewById(R.id.fragment_info_bg);
        mNickName = rootView.findViewById(R.id.fragment_nickname);
        mLevelLayout = rootView.findViewById(R.id.fragment_level_layout);
        mLevelName = rootView.findViewById(R.id.fragment_level_name);
        mId = rootView.findViewById(R.id.fragment_id);
        mFav = rootView.findViewById(R.id.fragment_fav);
        mUserList = rootView.findViewById(R.id.fragment_user_list);
        mUser_bg_1 = rootView.findViewById(R.id.fragment_send_gift_bg_1);
        mUser_bg_2 = rootView.findViewById(R.id.fragment_send_gift_bg_2);
        mUser_bg_3 = rootView.findViewById(R.id.fragment_send_gift_bg_3);
        mUser_bg_4 = rootView.findViewById(R.id.fragment_send_gift_bg_4);
        mUserLevel_1 = rootView.findViewById(R.id.fragment_send_gift_level_1);
        mUserLevel_2 = rootView.findViewById(R.id.fragment_send_gift_level_2);
        mUserLevel_3 = rootView.findViewById(R.id.fragment_send_gift_level_3);
        mUserLevel_4 = rootView.findViewById(R.id.fragment_send_gift_level_4);
        mUser_1 = rootView.findViewById(R.id.fragment_send_gift_1);
        mUser_2 = rootView.findViewById(R.id.fragment_send_gift_2);
        mUser_3 = rootView.findViewById(R.id.fragment_send_gift_3);
        mUser_4 = rootView.findViewById(R.id.fragment_send_gift_4);
        mBlood = rootView.findViewById(R.id.fragment_blood);
        mJiFen = rootView.findViewById(R.id.fragment_jifen);
        mLiveBg = rootView.findViewById(R.id.fragment_live_bg);

        mVolumeClose = rootView.findViewById(R.id.fragment_volume_close);

        mPkAvatarBg = rootView.findViewById(R.id.fragment_pk_avatar_bg);
        mPkAvatar = rootView.findViewById(R.id.fragment_pk_avatar);
        mPkInfoBg = rootView.findViewById(R.id.fragment_pk_info_bg);
        mPkNickName = rootView.findViewById(R.id.fragment_pk_nickname);
        mPkLevelLayout = rootView.findViewById(R.id.fragment_pk_level_layout);
        mPkLevelName = rootView.findViewById(R.id.fragment_pk_level_name);
        mPkId = rootView.findViewById(R.id.fragment_pk_id);
        mPkFav = rootView.findViewById(R.id.fragment_pk_fav);
        mPkUserList = rootView.findViewById(R.id.fragment_pk_user_list);
        mPkUser_bg_1 = rootView.findViewById(R.id.fragment_pk_send_gift_bg_1);
        mPkUser_bg_2 = rootView.findViewById(R.id.fragment_pk_send_gift_bg_2);
        mPkUser_bg_3 = rootView.findViewById(R.id.fragment_pk_send_gift_bg_3);
        mPkUser_bg_4 = rootView.findViewById(R.id.fragment_pk_send_gift_bg_4);
        mPkUserLevel_1 = rootView.findViewById(R.id.fragment_pk_send_gift_level_1);
        mPkUserLevel_2 = rootView.findViewById(R.id.fragment_pk_send_gift_level_2);
        mPkUserLevel_3 = rootView.findViewById(R.id.fragment_pk_send_gift_level_3);
        mPkUserLevel_4 = rootView.findViewById(R.id.fragment_pk_send_gift_level_4);
        mPkUser_1 = rootView.findViewById(R.id.fragment_pk_send_gift_1);
        mPkUser_2 = rootView.findViewById(R.id.fragment_pk_send_gift_2);
        mPkUser_3 = rootView.findViewById(R.id.fragment_pk_send_gift_3);
        mPkUser_4 = rootView.findViewById(R.id.fragment_pk_send_gift_4);
        mPkBlood = rootView.findViewById(R.id.fragment_pk_blood);
        mPkJiFen = rootView.findViewById(R.id.fragment_pk_jifen);
        mPkLiveBg = rootView.findViewById(R.id.fragment_pk_live_bg);

        mResultWebp = rootView.findViewById(R.id.fragment_result_webp);
        mResultLeft = rootView.findViewById(R.id.fragment_result_left);
        mResultRight = rootView.findViewById(R.id.fragment_result_right);

        mCountDownTime = rootView.findViewById(R.id.fragment_count_down_time);

        mPKRoomGiftContainerView = rootView.findViewById(R.id.fragment_gift_container);
        mPKRoomAwardContainerView = rootView.findViewById(R.id.fragment_award_container);

        mPunishTimeImage = rootView.findViewById(R.id.fragment_punish_time);
        mBloodWebp = rootView.findViewById(R.id.fragment_blood_webp);

        mPkAwardIcon = rootView.findViewById(R.id.fragment_award);
        mPkAwardAni = rootView.findViewById(R.id.fragement_award_ani);
        mPkAwardLeft = rootView.findViewById(R.id.fragment_award_left);
        mPkAwardRight = rootView.findViewById(R.id.fragment_award_right);
        mPkAwardIconLeft = rootView.findViewById(R.id.fragment_award_left_icon);
        mPkAwardIconRight = rootView.findViewById(R.id.fragment_award_right_icon);

        mFirstBloodImage = rootView.findViewById(R.id.fragment_first_blood);
        mFirstBloodText = rootView.findViewById(R.id.fragment_first_blood_text);
        mFirstBloodIntro = rootView.findViewById(R.id.fragment_first_blood_intro);

        mPkCloseBg = rootView.findViewById(R.id.fragment_close_bg);
        mPkCloseWebp = rootView.findViewById(R.id.fragment_close_webp);

        mLeftBall = rootView.findViewById(R.id.fragment_ball_left);
        mRightBall = rootView.findViewById(R.id.fragment_ball_right);
        mPkAwardAni.setOnClickListener(this);

        mUserList.setOnClickListener(this);
        mPkUserList.setOnClickListener(this);
        mPkFav.setOnClickListener(this);
        mFav.setOnClickListener(this);
        mAvatar.setOnClickListener(this);
        mPkAvatar.setOnClickListener(this);
        mLiveBg.setOnClickListener(this);
        mPkLiveBg.setOnClickListener(this);
        mUser_1.setOnClickListener(this);
        mUser_2.setOnClickListener(this);
        mUser_3.setOnClickListener(this);
        mUser_4.setOnClickListener(this);
        mPkUser_1.setOnClickListener(this);
        mPkUser_2.setOnClickListener(this);
        mPkUser_3.setOnClickListener(this);
        mPkUser_4.setOnClickListener(this);

        rootView.findViewById(R.id.fragment_close).setOnClickListener(this);

        mLeftBall.setOnClickListener(this);
        mRightBall.setOnClickListener(this);

        // These sizes come from getActivity(), so they must run while the fragment is attached.
        setViewBgHeight(mLiveBg);
        setViewBgHeight(mPkLiveBg);
        setUserFirstHeight(mUser_bg_1);
        setUserBgHeight(mUser_bg_2);
        setUserBgHeight(mUser_bg_3);
        setUserBgHeight(mUser_bg_4);
        setUserFirstHeight(mPkUser_bg_1);
        setUserBgHeight(mPkUser_bg_2);
        setUserBgHeight(mPkUser_bg_3);
        setUserBgHeight(mPkUser_bg_4);
        // Prefetches the win animation and then the lose animation, so that showPkResult can play
        // them from the downloaded files.
        loadResultWinwebp();
        restBlood();
    }

    /**
     * Each live background spans half the screen width and is 1.7 times as tall as that half; on a
     * 1080 px screen the half is 540 and the height is (int)(540 * 1.7) = 918.
     */
    private void setViewBgHeight(View view) {
        int width = OtherUtils.getScreenWidth(getActivity()) / 2;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = (int) (width * 1.7);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Square slot: half the screen minus 30 dp, divided by four, minus 2 dp; on a 1080 px screen,
     * with dpToPx giving 90 for 30 and 6 for 2, (540 - 90) / 4 = 112 and 112 - 6 = 106 px.
     */
    private void setUserBgHeight(View view) {
        int width = (OtherUtils.getScreenWidth(getActivity()) / 2 - OtherUtils.dpToPx(30)) / 4 - OtherUtils.dpToPx(2);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        view.setLayoutParams(layoutParams);
    }

    /**
     * The first slot uses the same quarter plus 6 dp instead of minus 2 dp; with the numbers above
     * and dpToPx(6) giving 18, the slot is 112 + 18 = 130 px.
     */
    private void setUserFirstHeight(View view) {
        int width = (OtherUtils.getScreenWidth(getActivity()) / 2 - OtherUtils.dpToPx(30)) / 4 + OtherUtils.dpToPx(6);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Loads the local animated backgrounds for both info panels and for the blood bar.
     */
    private void initWebp() {
        OtherUtils.setLoactionWeb(mInfoBg, R.drawable.pk_info_bg);
        OtherUtils.setLoactionWeb(mPkInfoBg, R.drawable.pk_enemy_info_bg);
        OtherUtils.setLoactionWeb(mBloodWebp, R.drawable.blood_webp);
    }

    /**
     * Hides the banner, clears its text and sets the gate again; it runs from the delayed handler
     * message and from pkEnd.
     */
    private void restFirstBlood() {
        isFistBloodVisible = true;
        mFirstBloodImage.setVisibility(View.GONE);
        mFirstBloodText.setVisibility(View.GONE);
        mFirstBloodText.setText("");
    }

    /**
     * Full refresh from a PK push, done only when the room id is set and RoomController has a room
     * manager. The first call after pkEnd also loads follow state, level stars, the closed-video
     * overlay and the balls. Every call refreshes the bonus, banner, names, ids, scores,
     * supporters and blood bar, stores pkInfo and restarts the countdown. info1, info2 and their
     * users must be non-null.
     */
    public void updateRoomInfo(final PKInfo pkInfo) {
        if (pkInfo == null) {
            return;
        }
        if (pkInfo.getRoomid() != null && RoomController.getInstance().getRoomManager() != null) {
            // One-time setup for each PK; later calls with mPKInfo set skip it.
            if (mPKInfo == null) {
                initFav(pkInfo.getInfo1().getUser().getUid(), true);
                initFav(pkInfo.getInfo2().getUser().getUid(), false);
                mLevelLayout.setData(pkInfo.getInfo1().getUser().getPk_level(), pkInfo.getInfo1().getUser().getPk_level_star(), 10, 10);
                mPkLevelLayout.setData(pkInfo.getInfo2().getUser().getPk_level(), pkInfo.getInfo2().getUser().getPk_level_star(), 10, 10);

                if (RoomController.getInstance().isCloseVideo()){
                    setPkCloseVideo(true);
                }else {
                    setPkCloseVideo(false);
                }
                // initBall also records the room state id in mFirstLoadRoomId, which the
                // comparison below uses.
                initBall(pkInfo.getInfo2().getUser().getUid());
            }
            // When the PK room id differs from the id initBall last recorded, both balls are
            // loaded again; without room state, initBall does nothing and the recorded id stays as
            // it was.
            if (!TextUtils.equals(pkInfo.getRoomid() ,String.valueOf(mFirstLoadRoomId))){
                initBall(pkInfo.getInfo2().getUser().getUid());
            }
            updatePkAward(pkInfo);

            // first_uid must be numeric. Example: an update with "0" clears the gate, then a later
            // one with "123" shows the banner naming the left side if 123 is info1's uid, else the
            // right side, and posts its hide 3 s later. If the first update already carries a
            // non-zero first_uid, the gate is still set and no banner appears.
            if (!TextUtils.isEmpty(pkInfo.getFirst_uid())) {
                int firstUid = Integer.valueOf(pkInfo.getFirst_uid());
                if (firstUid == 0) {
                    isFistBloodVisible = false;
                }
                if (!isFistBloodVisible && firstUid > 0) {
                    mFirstBloodImage.setVisibility(View.VISIBLE);
                    mFirstBloodText.setVisibility(View.VISIBLE);
                    mFirstBloodText.setText(getResources().getString(pkInfo.getFirst_uid().equals(pkInfo.getInfo1().getUser().getUid()) ? R.string.pk_fb_left : R.string.pk_fb_right));
                    myHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_FB_GONE, FB_GONE_DELAYED_TIME);
                }
            }
            mFirstBloodIntro.setText(pkInfo.getIntro());

            mAvatar.setImageURI(OtherUtils.getFileUrl(pkInfo.getInfo1().getUser().getAvatar()));
            mNickName.setText(pkInfo.getInfo1().getUser().getNickname());
            mId.setText(String.format(getResources().getString(R.string.pk_id), pkInfo.getInfo1().getUser().getUid()));
            mJiFen.setText(String.valueOf(pkInfo.getInfo1().getScore()));
            // 设置左边header
            stAvatars(pkInfo.getInfo1().getAvatars());

            // 血条宽度
            int width = OtherUtils.getScreenWidth(getActivity()) - OtherUtils.dpToPx(12);
            // Bar width is the screen width less 12 dp. When the left host leads, weight = left /
            // (left + right), and the bar grows past the middle by (width - 30 dp) * (weight -
            // 0.5). With width 1044 and dpToPx(30) = 90, scores 300 and 100 give 0.75, and the bar
            // is 522 + (int)(954 * 0.25) = 522 + 238 = 760 px.
            if (pkInfo.getInfo1().getScore() > pkInfo.getInfo2().getScore()) {
                // 胜利者占比
                double weight = calcuateWinerWeight(pkInfo.getInfo1().getScore(), pkInfo.getInfo2().getScore());
                int winner = width / 2 + (int) ((width - OtherUtils.dpToPx(30)) * (weight - 0.5));
                ViewGroup.LayoutParams layoutParams = mBlood.getLayoutParams();
                layoutParams.width = winner;
                mBlood.setLayoutParams(layoutParams);
                setBloodAnimate(winner);
            } else if (pkInfo.getInfo1().getScore() < pkInfo.getInfo2().getScore()) {
                // 输者占比
                double loce = calcuateLoseWeight(pkInfo.getInfo2().getScore(), pkInfo.getInfo1().getScore());
                // When the left host trails, calcuateLoseWeight(right, left) returns left / right,
                // so the bar runs from 30 dp up to half the width; with the numbers above, scores
                // 150 and 300 give 0.5 and 90 + (int)(432 * 0.5) = 306 px, while a left score of 0
                // leaves exactly 30 dp.
                int loser = OtherUtils.dpToPx(30) + (int) ((width / 2 - OtherUtils.dpToPx(30)) * loce);
                ViewGroup.LayoutParams layoutParams = mBlood.getLayoutParams();
                layoutParams.width = loser;
                mBlood.setLayoutParams(layoutParams);
                setBloodAnimate(loser);
            } else {
                // Equal scores, 0 to 0 included, take the even split: (int)(1044 * 0.5f) = 522 px.
                int loser = (int) (width * 0.5f);
                ViewGroup.LayoutParams layoutParams = mBlood.getLayoutParams();
                layoutParams.width = loser;
                mBlood.setLayoutParams(layoutParams);
                setBloodAnimate(loser);
            }

            mLevelName.setText(pkInfo.getInfo1().getUser().getPk_level_name());
            // 设置右边主播
            mPkAvatar.setImageURI(OtherUtils.getFileUrl(pkInfo.getInfo2().getUser().getAvatar()));
            mPkNickName.setText(pkInfo.getInfo2().getUser().getNickname());
            mPkId.setText(String.format(getResources().getString(R.string.pk_id), pkInfo.getInfo2().getUser().getUid()));
            mPkJiFen.setText(String.valueOf(pkInfo.getInfo2().getScore()));
            // 设置右边header
            stPkAvatars(pkInfo.getInfo2().getAvatars());
            // 设置右边等级
            mPkLevelName.setText(pkInfo.getInfo2().getUser().getPk_level_name());
            // Stored before the countdown starts, so setCountDownTimeStart reads this update's
            // pk_time.
            mPKInfo = pkInfo;

            // pk_time is taken as the seconds left from now, so each push restarts the count from
            // its own value.
            setCountDownTimeStart(mPKInfo.getPk_time());
        }
    }

    /**
     * Fills the left ball from RoomStateInfo and requests the right ball for uid; does nothing
     * when uid is empty or no room state exists.
     */
    private void initBall(String uid){
        if (TextUtils.isEmpty(uid)) return;
        RoomStateInfo roomStateInfo = getRoomStateInfo();
        if (roomStateInfo != null) {
            mFirstLoadRoomId = roomStateInfo.getId();
            updateRoomBall(true, roomStateInfo.getBall_percent(), roomStateInfo.getBall_pic());
            initPkBall(uid);
        }
    }

    /**
     * Share of the total held by win, computed in double, so 300 and 100 give 0.75; the caller
     * reaches it only when win is the larger score.
     */
    private double calcuateWinerWeight(long win, long lose) {
        double winer = win;
        double total = win + lose;
        return winer / total;
    }

    /**
     * Ratio lose / win in double, so 300 and 150 give 0.5; the caller passes the larger score as
     * win, which keeps the result below 1 for positive scores.
     */
    private double calcuateLoseWeight(long win, long lose) {
        double loser = lose;
        double winer = win;
        return loser / winer;
    }

    /**
     * Sets mBlood to half the bar width and records that width in mLastBloodith. Activity, view
     * and layout params are null-checked because pkEnd calls this and also runs from onDestroy,
     * possibly before initView.
     */
    private void restBlood() {
        if (getActivity() != null) {
            int width = (int) ((OtherUtils.getScreenWidth(getActivity()) - OtherUtils.dpToPx(12)) * 0.5f);
            if (mBlood != null) {
                ViewGroup.LayoutParams layoutParams = mBlood.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.width = width;
                    mBlood.setLayoutParams(layoutParams);
                }
            }
            mLastBloodith = width;
        }
    }

    /**
     * Only records the width last given to mBlood; the caller's setLayoutParams has already
     * applied it.
     */
    private void setBloodAnimate(int width) {
        if (mLastBloodith != width) {
            mLastBloodith = width;
        }
    }

    /**
     * Shows the mute indicator when isEnable is true and removes it otherwise; does nothing before
     * initView has bound the view.
     */
    public void updateHostVolume(boolean isEnable) {
        if (mVolumeClose != null) {
            mVolumeClose.setVisibility(isEnable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Downloads the win animation through WebpHelper and then starts the lose download; a failed
     * download calls this method again at once, so the chain repeats until the win file arrives.
     */
    private void loadResultWinwebp() {
        WebpHelper.getInstance().downLoadWebp(AssetUrl.User.Room.win(), new WebpHelper.OnDownLoadWebpListener() {
            @Override
            public void downloadSuccess(String path) {
                loadResultLosewebp();
            }

            @Override
            public void fail() {
                loadResultWinwebp();
            }
        });
    }

    /**
     * Same pattern for the lose animation; a success needs no action here, because
     * showPkLoseResultWebp asks WebpHelper for the same URL again.
     */
    private void loadResultLosewebp() {
        WebpHelper.getInstance().downLoadWebp(AssetUrl.User.Room.lose(), new WebpHelper.OnDownLoadWebpListener() {
            @Override
            public void downloadSuccess(String path) {
            }

            @Override
            public void fail() {
                loadResultLosewebp();
            }
        });
    }

    /**
     * Fills the four left slots from users in order. A null or empty list puts the default avatar
     * in all four, clears the tags and hides the badges. Slots past the end of the list fall back
     * to the default, and a filled slot reloads only when its avatar URL differs from the tag.
     */
    private void stAvatars(List<PKInfo.InfoBean.UserBean> users) {
        if (users == null || users.isEmpty()) {
            mUser_1.setImageResource(R.drawable.touxiang_nan);
            mUser_2.setImageResource(R.drawable.touxiang_nan);
            mUser_3.setImageResource(R.drawable.touxiang_nan);
            mUser_4.setImageResource(R.drawable.touxiang_nan);
            mUser_1.setTag("");
            mUser_2.setTag("");
            mUser_3.setTag("");
            mUser_4.setTag("");
            mUserLevel_1.setVisibility(View.GONE);
            mUserLevel_2.setVisibility(View.GONE);
            mUserLevel_3.setVisibility(View.GONE);
            mUserLevel_4.setVisibility(View.GONE);
            return;
        }

        if (users.size() > 0) {
            // Comparing with the tag skips reloading an unchanged avatar on every push, and the
            // wealth badge changes only together with a new avatar; getAvatar must not return null
            // here.
            if (!users.get(0).getAvatar().equals(mUser_1.getTag())) {
                OtherUtils.displayImage(getActivity(), users.get(0).getAvatar(), mUser_1);
                mUser_1.setTag(users.get(0).getAvatar());
                mUserLevel_1.setVisibility(View.VISIBLE);
                // Math.min caps the badge index at the last drawable, so if the array held 10
                // entries, wealth level 15 would show entry 9.
                mUserLevel_1.setImageResource(ImageRes.imageWealthRes[Math.min(users.get(0).getWealth_level(), ImageRes.imageWealthRes.length - 1)]);
            }
        } else {
            // A slot beyond the list gets the default image and an empty tag, so a later entry
            // always reloads.
            mUser_1.setImageResource(R.drawable.touxiang_nan);
            mUser_1.setTag("");
            mUserLevel_1.setVisibility(View.GONE);
        }

        if (users.size() > 1) {
            if (!users.get(1).getAvatar().equals(mUser_2.getTag())) {
                OtherUtils.displayImage(getActivity(), users.get(1).getAvatar(), mUser_2);
                mUser_2.setTag(users.get(1).getAvatar());
                mUserLevel_2.setVisibility(View.VISIBLE);
                mUserLevel_2.setImageResource(ImageRes.imageWealthRes[Math.min(users.get(1).getWealth_level(), ImageRes.imageWealthRes.length - 1)]);
            }
        } else {
            mUser_2.setImageResource(R.drawable.touxiang_nan);
            mUser_2.setTag("");
            mUserLevel_2.setVisibility(View.GONE);
        }

        if (users.size() > 2) {
            if (!users.get(2).getAvatar().equals(mUser_3.getTag())) {
                OtherUtils.displayImage(getActivity(), users.get(2).getAvatar(), mUser_3);
                mUser_3.setTag(users.get(2).getAvatar());
                mUserLevel_3.setVisibility(View.VISIBLE);
                mUserLevel_3.setImageResource(ImageRes.imageWealthRes[Math.min(users.get(2).getWealth_level(), ImageRes.imageWealthRes.length - 1)]);
            }
        } else {
            mUser_3.setImageResource(R.drawable.touxiang_nan);
            mUser_3.setTag("");
            mUserLevel_3.setVisibility(View.GONE);
        }

        if (users.size() > 3) {
            if (!users.get(3).getAvatar().equals(mUser_4.getTag())) {
                OtherUtils.displayImage(getActivity(), users.get(3).getAvatar(), mUser_4);
                mUser_4.setTag(users.get(3).getAvatar());
                mUserLevel_4.setVisibility(View.VISIBLE);
                mUserLevel_4.setImageResource(ImageRes.imageWealthRes[Math.min(users.get(3).getWealth_level(), ImageRes.imageWealthRes.length - 1)]);
            }
        } else {
            mUser_4.setImageResource(R.drawable.touxiang_nan);
            mUser_4.setTag("");
            mUserLevel_4.setVisibility(View.GONE);
        }
    }

    /**
     * Same logic as stAvatars, applied to the right host's slots and badges.
     */
    private void stPkAvatars(List<PKInfo.InfoBean.UserBean> users) {
        if (users == null || users.isEmpty()) {
            mPkUser_1.setImageResource(R.drawable.touxiang_nan);
            mPkUser_2.setImageResource(R.drawable.touxiang_nan);
            mPkUser_3.setImageResource(R.drawable.touxiang_nan);
            mPkUser_4.setImageResource(R.drawable.touxiang_nan);
            mPkUser_1.setTag("");
            mPkUser_2.setTag("");
            mPkUser_3.setTag("");
            mPkUser_4.setTag("");
            mPkUserLevel_1.setVisibility(View.GONE);
            mPkUserLevel_2.setVisibility(View.GONE);
            mPkUserLevel_3.setVisibility(View.GONE);
            mPkUserLevel_4.setVisibility(View.GONE);
            return;
        }

        if (users.size() > 0) {
            if (!users.get(0).getAvatar().equals(mPkUser_1.getTag())) {
                OtherUtils.displayImage(getActivity(), users.get(0).getAvatar(), mPkUser_1);
                mPkUser_1.setTag(users.get(0).getAvatar());
                mPkUserLevel_1.setVisibility(View.VISIBLE);
                mPkUserLevel_1.setImageResource(ImageRes.imageWealthRes[Math.min(users.get(0).getWealth_level(), ImageRes.imageWealthRes.length - 1)]);
            }
        } else {
            mPkUser_1.setImageResource(R.drawable.touxiang_nan);
            mPkUser_1.setTag("");
            mPkUserLevel_1.setVisibility(View.GONE);
        }

        if (users.size() > 1) {
            if (!users.get(1).getAvatar().equals(mPkUser_2.getTag())) {
                OtherUtils.displayImage(getActivity(), users.get(1).getAvatar(), mPkUser_2);
                mPkUser_2.setTag(users.get(1).getAvatar());
                mPkUserLevel_2.setVisibility(View.VISIBLE);
                mPkUserLevel_2.setImageResource(ImageRes.imageWealthRes[Math.min(users.get(1).getWealth_level(), ImageRes.imageWealthRes.length - 1)]);
            }
        } else {
            mPkUser_2.setImageResource(R.drawable.touxiang_nan);
            mPkUser_2.setTag("");
            mPkUserLevel_2.setVisibility(View.GONE);
        }

        if (users.size() > 2) {
            if (!users.get(2).getAvatar().equals(mPkUser_3.getTag())) {
                OtherUtils.displayImage(getActivity(), users.get(2).getAvatar(), mPkUser_3);
                mPkUser_3.setTag(users.get(2).getAvatar());
                mPkUserLevel_3.setVisibility(View.VISIBLE);
                mPkUserLevel_3.setImageResource(ImageRes.imageWealthRes[Math.min(users.get(2).getWealth_level(), ImageRes.imageWealthRes.length - 1)]);
            }
        } else {
            mPkUser_3.setImageResource(R.drawable.touxiang_nan);
            mPkUser_3.setTag("");
            mPkUserLevel_3.setVisibility(View.GONE);
        }

        if (users.size() > 3) {
            if (!users.get(3).getAvatar().equals(mPkUser_4.getTag())) {
                OtherUtils.displayImage(getActivity(), users.get(3).getAvatar(), mPkUser_4);
                mPkUser_4.setTag(users.get(3).getAvatar());
                mPkUserLevel_4.setVisibility(View.VISIBLE);
                mPkUserLevel_4.setImageResource(ImageRes.imageWealthRes[Math.min(users.get(3).getWealth_level(), ImageRes.imageWealthRes.length - 1)]);
            }
        } else {
            mPkUser_4.setImageResource(R.drawable.touxiang_nan);
            mPkUser_4.setTag("");
            mPkUserLevel_4.setVisibility(View.GONE);
        }
    }

    /**
     * isLeft selects the ball. Null arguments or unbound views return early, and ball_percent must
     * be an integer string because parseInt throws otherwise. A percent of 0 or below hides the
     * ball, exactly 100 starts the show animation once, and any other value cancels and detaches
     * it.
     */
    public void updateRoomBall(boolean isLeft, String ball_percent, String ball_pic) {
        if (ball_percent == null || ball_pic == null || mLeftBall == null || mRightBall == null) {
            return;
        }

        int percent = Integer.parseInt(ball_percent);
        if (isLeft) {
            mLeftBall.setVisibility(percent <= 0 ? View.GONE : View.VISIBLE);
            mLeftBall.setProgress(percent, 1);
            mLeftBall.setImage(ball_pic);
            if (percent == 100) {
                // The animation is loaded once and shared by both balls.
                if (mBallAnimation == null){
                    mBallAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_ball_show);
                }
                // A ball that already carries an animation is left alone, so repeated 100% updates
                // do not restart it.
                if (mLeftBall.getAnimation() == null) {
                    mLeftBall.startAnimation(mBallAnimation);
                }
            } else {
                // Detaching the animation here is what lets the null check above start it again
                // when 100 arrives later.
                if (mLeftBall.getAnimation() != null) {
                    mLeftBall.getAnimation().cancel();
                    mLeftBall.clearAnimation();
                    mLeftBall.setAnimation(null);
                }
            }

        } else {
            mRightBall.setVisibility(percent <= 0 ? View.GONE : View.VISIBLE);
            mRightBall.setProgress(percent, 1);
            mRightBall.setImage(ball_pic);

            if (percent == 100) {
                if (mBallAnimation == null){
                    mBallAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_ball_show);
                }
                if (mRightBall.getAnimation() == null) {
                    mRightBall.startAnimation(mBallAnimation);
                }
            } else {
                if (mRightBall.getAnimation() != null) {
                    mRightBall.getAnimation().cancel();
                    mRightBall.clearAnimation();
                    mRightBall.setAnimation(null);
                }
            }
        }
    }

    /**
     * Returns the panel to idle. It stops the countdown, drops mPKInfo, resets the bar and the
     * stored ids, and hides the result, bonus and punish views. It also clears supporter tags,
     * cancels pending messages, closes an open user popup and resets both balls. Each view is
     * null-checked because this also runs from onDestroy.
     */
    public void pkEnd() {
        if (mCountDownTime != null) {
            mCountDownTime.stop();
        }
        mPKInfo = null;
        isFirstCountDown = true;
        updatePunishInfo(false);
        //初始化血条
        restBlood();
        mCountDownBase = 0;
        mFirstLoadRoomId = 0;
        if (mResultWebp != null) mResultWebp.setVisibility(View.GONE);
        if (mResultLeft != null) mResultLeft.setVisibility(View.GONE);
        if (mResultRight != null) mResultRight.setVisibility(View.GONE);
        if (mUser_1 != null) mUser_1.setTag("");
        if (mUser_2 != null) mUser_2.setTag("");
        if (mUser_3 != null) mUser_3.setTag("");
        if (mUser_4 != null) mUser_4.setTag("");
        if (mPkUser_1 != null) mPkUser_1.setTag("");
        if (mPkUser_2 != null) mPkUser_2.setTag("");
        if (mPkUser_3 != null) mPkUser_3.setTag("");
        if (mPkUser_4 != null) mPkUser_4.setTag("");

        if (mPkAwardLeft != null) mPkAwardLeft.setVisibility(View.GONE);
        if (mPkAwardRight != null) mPkAwardRight.setVisibility(View.GONE);
        if (mPkAwardIconLeft != null) mPkAwardIconLeft.setVisibility(View.GONE);
        if (mPkAwardIconRight != null) mPkAwardIconRight.setVisibility(View.GONE);
        if (mPkAwardIcon != null) mPkAwardIcon.setVisibility(View.GONE);
        if (mPkAwardAni != null) mPkAwardAni.setVisibility(View.GONE);

        if (mFirstBloodImage != null) {
            restFirstBlood();
        }
        // Removes every pending message, so a banner hide queued during a finished PK does not
        // fire later.
        if (myHandler != null) myHandler.removeCallbacksAndMessages(null);
        if (mBaseRoomHelper != null){
            if (mBaseRoomHelper.getLiveRoomPresenter() != null){
                mBaseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().hideUserInfoPopWindow();
            }
        }

        // Each ball is stopped and detached the same way as in updateRoomBall before restImage
        // resets its picture.
        if (mLeftBall != null) {
            if (mLeftBall.getAnimation() != null) {
                mLeftBall.getAnimation().cancel();
                mLeftBall.clearAnimation();
                mLeftBall.setAnimation(null);
            }
            mLeftBall.restImage();
        }

        if (mRightBall != null) {
            if (mRightBall.getAnimation() != null) {
                mRightBall.getAnimation().cancel();
                mRightBall.clearAnimation();
                mRightBall.setAnimation(null);
            }
            mRightBall.restImage();
        }
    }

    /**
     * rewardTime is the number of seconds left. Each call resets mCountDownBase to now and
     * installs a new tick listener, so the display restarts from rewardTime. The Chronometer base
     * moves only while isFirstCountDown is true, that is, before any tick has shown time left or
     * after the timer ran out.
     */
    public void setCountDownTimeStart(final long rewardTime) {
        if (isFirstCountDown) {
            mCountDownBase = SystemClock.elapsedRealtime();
            mCountDownTime.setBase(mCountDownBase);
        } else {
            mCountDownBase = SystemClock.elapsedRealtime();
        }
        mCountDownTime.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Seconds left = rewardTime minus the whole seconds passed since mCountDownBase.
                // For example, rewardTime 300 at 65 s after the start gives 235, which splits into
                // 0 h, 3 min and 55 s and shows as 03:55; hours are computed but never displayed.
                long time = (rewardTime - (SystemClock.elapsedRealtime() / 1000 - mCountDownBase / 1000));
                int hours = (int) (time / 3600);
                time -= hours * 3600;
                int minutes = (int) (time / 60);
                time -= minutes * 60;
                int seconds = (int) time;
                String timeString = (minutes < 10 ? "0" + minutes : minutes + "") + ":" + (seconds < 10 ? "0" + seconds : seconds + "");
                mCountDownTime.setText(timeString);
                // The timer stops at zero or when any part goes negative; 5 s past the end, time
                // is -5, so minutes is 0 and seconds -5, and the display stays at 00:00 with
                // isFirstCountDown set again.
                if ((hours == 0 && minutes == 0 && seconds == 0) || hours < 0 || minutes < 0 || seconds < 0) {
                    mCountDownTime.setText("00:00");
                    mCountDownTime.stop();
                    isFirstCountDown = true;
                } else {
                    isFirstCountDown = false;
                }
            }
        });
        mCountDownTime.start();
    }

    /**
     * Shows or hides the violation warning image; pkEnd hides it.
     */
    public void updatePunishInfo(boolean visible) {
        if (mPunishTimeImage != null) mPunishTimeImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * msg is the winning room id, or "0" for a draw, and must not be null. A draw shows fail on
     * both sides with the lose animation and the defeat sound. A match with the current room id
     * gives the left side victory, the win animation for 2520 ms and the victory sound; otherwise
     * the right side wins and the lose animation plays for 3850 ms.
     */
    public void showPkResult(String msg) {
        // Clears the previous image so that the last result does not show while the new animation
        // loads.
        mResultWebp.setImageDrawable(null);
        mResultLeft.setVisibility(View.VISIBLE);
        mResultRight.setVisibility(View.VISIBLE);
        mResultWebp.setVisibility(View.VISIBLE);
        if (msg.equals("0")) {
            showPkLoseResultWebp(mResultWebp, AssetUrl.User.Room.lose() ,3850);
            mResultLeft.setImageResource(R.drawable.fail);
            mResultRight.setImageResource(R.drawable.fail);
            playDefeatSound();
        } else if (msg.equals(RoomController.getInstance().getRoomManager().getRoomId())) {
            showPkWinResultWebp(mResultWebp,AssetUrl.User.Room.win(), 2520);
            mResultLeft.setImageResource(R.drawable.victory);
            mResultRight.setImageResource(R.drawable.fail);
            playVictorySound();
        } else {
            showPkLoseResultWebp(mResultWebp,AssetUrl.User.Room.lose() ,3850);
            mResultLeft.setImageResource(R.drawable.fail);
            mResultRight.setImageResource(R.drawable.victory);
            playDefeatSound();
        }
    }

    /**
     * Sets only the two badges, using the same three cases as showPkResult, with no animation or
     * sound; a null msg counts as a win for the right side.
     */
    public void showPkResultView(String msg) {
        mResultLeft.setVisibility(View.VISIBLE);
        mResultRight.setVisibility(View.VISIBLE);
        if ("0".equals(msg)) {
            mResultLeft.setImageResource(R.drawable.fail);
            mResultRight.setImageResource(R.drawable.fail);
        } else if (msg != null && msg.equals(RoomController.getInstance().getRoomManager().getRoomId())) {
            mResultLeft.setImageResource(R.drawable.victory);
            mResultRight.setImageResource(R.drawable.fail);
        } else {
            mResultLeft.setImageResource(R.drawable.fail);
            mResultRight.setImageResource(R.drawable.victory);
        }
    }

    /**
     * Stage "1" with a picture shows the bonus icon. Stage "2" hides the icon; a picture without
     * text shows the tappable award animation, and a picture with text shows text and picture on
     * the side whose room id equals win_uid. win_uid "0" shows neither side. Other stages, and
     * stage 2 without a picture, change nothing.
     */
    public void updatePkAward(PKInfo pkInfo) {
        if (pkInfo == null) {
            return;
        }

        if ("1".equals(pkInfo.getStage()) && !TextUtils.isEmpty(pkInfo.getBonus_pic())) {
            mPkAwardIcon.setVisibility(View.VISIBLE);
            mPkAwardIcon.setImageURI(OtherUtils.getFileUrl(pkInfo.getBonus_pic()));
        } else if ("2".equals(pkInfo.getStage())) {
            mPkAwardIcon.setVisibility(View.GONE);
            //pk结束,显示动画
            if (!TextUtils.isEmpty(pkInfo.getBonus_pic()) && TextUtils.isEmpty(pkInfo.getBonus_text())) {
                // The animation is set up only when it is not yet visible, so repeated stage-2
                // pushes do not restart it.
                if (mPkAwardAni.getVisibility() != View.VISIBLE) {
                    mPkAwardAni.setVisibility(View.VISIBLE);
                    mPkAwardAni.setImageURI(OtherUtils.getFileUrl(pkInfo.getBonus_pic()));
                    // This controller replaces the URI set just above with one built from the
                    // asset host that auto-plays; passing the old controller lets Fresco reuse it.
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(Uri.parse(ApiUtils.getAssetHost() + pkInfo.getBonus_pic()))
                            .setAutoPlayAnimations(true)
                            .setOldController(mPkAwardAni.getController())
                            .build();
                    mPkAwardAni.setController(controller);
                }
            } else if (!TextUtils.isEmpty(pkInfo.getBonus_pic()) && !TextUtils.isEmpty(pkInfo.getBonus_text())) {
                mPkAwardAni.setVisibility(View.GONE);
                String uid = pkInfo.getWin_uid();
                if ("0".equals(uid)) {
                    mPkAwardLeft.setVisibility(View.GONE);
                    mPkAwardIconLeft.setVisibility(View.GONE);
                    mPkAwardRight.setVisibility(View.GONE);
                    mPkAwardIconRight.setVisibility(View.GONE);
                } else if (uid != null && uid.equals(RoomController.getInstance().getRoomManager().getRoomId())) {
                    mPkAwardLeft.setText(pkInfo.getBonus_text());
                    mPkAwardIconLeft.setImageURI(OtherUtils.getFileUrl(pkInfo.getBonus_pic()));
                    mPkAwardLeft.setVisibility(View.VISIBLE);
                    mPkAwardIconLeft.setVisibility(View.VISIBLE);

                    mPkAwardRight.setVisibility(View.GONE);
                    mPkAwardIconRight.setVisibility(View.GONE);
                } else {
                    mPkAwardRight.setText(pkInfo.getBonus_text());
                    mPkAwardIconRight.setImageURI(OtherUtils.getFileUrl(pkInfo.getBonus_pic()));
                    mPkAwardLeft.setVisibility(View.GONE);
                    mPkAwardIconLeft.setVisibility(View.GONE);

                    mPkAwardRight.setVisibility(View.VISIBLE);
                    mPkAwardIconRight.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * Lighter update that returns unless both sides and their users are present. With a previous
     * mPKInfo, level names and stars are redrawn only when they changed, and a new left level name
     * also updates the room user list, so mBaseRoomHelper must be set then. Scores and supporters
     * are always refreshed; the bar, countdown and bonus are left alone.
     */
    public void updatePkLevelAndAvatar(PKInfo pkInfo) {
        if (pkInfo == null || pkInfo.getInfo1() == null || pkInfo.getInfo1().getUser() == null || pkInfo.getInfo2() == null || pkInfo.getInfo2().getUser() == null) {
            return;
        }
        if (mPKInfo != null && mPKInfo.getInfo1() != null && mPKInfo.getInfo1().getUser() != null && mPKInfo.getInfo2() != null && mPKInfo.getInfo2().getUser() != null) {
            // Level names and stars must be non-null for these equals calls.
            if (!pkInfo.getInfo1().getUser().getPk_level_name().equals(mPKInfo.getInfo1().getUser().getPk_level_name())) {
                mLevelName.setText(pkInfo.getInfo1().getUser().getPk_level_name());
                mBaseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().updateAnchorPkLevel(pkInfo.getInfo1().getUser().getPk_level());
            }
            if (!pkInfo.getInfo2().getUser().getPk_level_name().equals(mPKInfo.getInfo2().getUser().getPk_level_name())) {
                mPkLevelName.setText(pkInfo.getInfo2().getUser().getPk_level_name());
            }
            if (!pkInfo.getInfo1().getUser().getPk_level_star().equals(mPKInfo.getInfo1().getUser().getPk_level_star())) {
                mLevelLayout.setData(pkInfo.getInfo1().getUser().getPk_level(), pkInfo.getInfo1().getUser().getPk_level_star(), 10, 10);
            }
            if (!pkInfo.getInfo2().getUser().getPk_level_star().equals(mPKInfo.getInfo2().getUser().getPk_level_star())) {
                mPkLevelLayout.setData(pkInfo.getInfo2().getUser().getPk_level(), pkInfo.getInfo2().getUser().getPk_level_star(), 10, 10);
            }
        }

        mJiFen.setText(String.valueOf(pkInfo.getInfo1().getScore()));
        mPkJiFen.setText(String.valueOf(pkInfo.getInfo2().getScore()));
        stAvatars(pkInfo.getInfo1().getAvatars());
        stPkAvatars(pkInfo.getInfo2().getAvatars());

        mPKInfo = pkInfo;
    }

    /**
     * Plays the bundled victory sound through MusicManager under the key "victory".
     */
    private void playVictorySound() {
        MusicManager.getInstance().startLocalMusic(getContext(), "victory", R.raw.victory, 0);
    }

    private void playDefeatSound() {
        MusicManager.getInstance().startLocalMusic(getContext(), "defeat", R.raw.defeat, 0);
    }

    /**
     * Downloads url through WebpHelper and loads the local file into simpleDraweeView. The
     * animation starts when Fresco sets the final image and, time ms later, stops and the view is
     * hidden. A failed download or image load hides the view at once.
     */
    private void showPkWinResultWebp(final SimpleDraweeView simpleDraweeView, String url, final long time) {
        WebpHelper.getInstance().downLoadWebp(url, new WebpHelper.OnDownLoadWebpListener() {
            @Override
            public void downloadSuccess(String path) {
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + path)).build();

                BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable final Animatable animatable) {
                        if (animatable != null) {
                            animatable.start();
                        }
                        // The delayed stop is posted through a new Handler on the thread that
                        // delivered the callback; the view is hidden only when an Animatable was
                        // delivered.
                        new android.os.Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (animatable != null) {
                                    animatable.stop();
                                    simpleDraweeView.setVisibility(View.GONE);
                                }
                            }
                        }, time);
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        simpleDraweeView.setVisibility(View.GONE);
                    }
                };

                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setControllerListener(controllerListener)
                        .setImageRequest(imageRequest)
                        .setOldController(simpleDraweeView.getController())
                        .build();
                simpleDraweeView.setController(controller);
            }

            @Override
            public void fail() {
                simpleDraweeView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same flow as showPkWinResultWebp; showPkResult passes the lose URL and 3850 ms.
     */
    private void showPkLoseResultWebp(final SimpleDraweeView simpleDraweeView, String url, final long time) {
        WebpHelper.getInstance().downLoadWebp(url, new WebpHelper.OnDownLoadWebpListener() {
            @Override
            public void downloadSuccess(String path) {
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + path)).build();

                BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable final Animatable animatable) {
                        if (animatable != null) {
                            animatable.start();
                        }
                        new android.os.Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (animatable != null) {
                                    animatable.stop();
                                    simpleDraweeView.setVisibility(View.GONE);
                                }
                            }
                        }, time);
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        simpleDraweeView.setVisibility(View.GONE);
                    }
                };

                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setControllerListener(controllerListener)
                        .setImageRequest(imageRequest)
                        .setOldController(simpleDraweeView.getController())
                        .build();
                simpleDraweeView.setController(controller);
            }

            @Override
            public void fail() {
                simpleDraweeView.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Fetches ball_percent and ball_pic for uid and fills the right ball. A response flagged by
     * showErrorCode, or one missing either key, leaves the ball as it is; parse errors, such as a
     * non-numeric percent, are caught and printed, and network errors are ignored.
     */
    public void initPkBall(String uid) {
        if (uid == null) {
            return;
        }
        String url = ApiUtils.getApiUserInfo("ball_percent|ball_pic&uid=" + uid);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(getActivity(), response)) {
                        return;
                    }
                    if (response.has("ball_percent") && response.has("ball_pic")) {
                        updateRoomBall(false, response.getString("ball_percent"), response.getString("ball_pic"));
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
        // 5 s timeout, up to 3 retries, doubling each retry (5, 10, 20, 40 s).
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Asks whether the current user follows uid. The follow button of that side, the left one when
     * isMe is true, is shown unless is_fav is 1; a missing is_fav makes get throw, and the catch
     * absorbs that.
     */
    public void initFav(String uid, final boolean isMe) {
        if (uid == null) {
            return;
        }
        String url = ApiUtils.getApiUserInfo("is_fav&uid=" + uid);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(getActivity(), response)) {
                        return;
                    }
                    if (response.get("is_fav") != null) {
                        int isFav = response.getInt("is_fav");
                        if (isMe) {
                            mFav.setVisibility(isFav == 1 ? View.GONE : View.VISIBLE);
                        } else {
                            mPkFav.setVisibility(isFav == 1 ? View.GONE : View.VISIBLE);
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
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Sends the follow request for uid with the room as its origin; on success the left or right
     * follow button is hidden, and on a network error it stays as it is.
     */
    private void fav(String uid, final boolean isMe) {
        String url = ApiUtils.getApiUserFavCreate("&fuid=" + uid + "&roomid=" + uid + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + uid);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(getActivity(), response)) {
                        return;
                    }
                    if (isMe) {
                        mFav.setVisibility(View.GONE);
                    } else {
                        mPkFav.setVisibility(View.GONE);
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
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
    /**
     * Claims the PK bonus; fastjson parses the response into User_Vip_Gift, and a status of "ok"
     * with a non-empty prize list opens ReceiveRewardDialog.
     */
    private void clickPkAward() {
        String url = ApiUtils.getApiPkGetBonus();
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(getActivity(), response)) {
                        return;
                    }
                    User_Vip_Gift user_vip_info = JSON.parseObject(response.toString(), User_Vip_Gift.class);
                    if ("ok".equalsIgnoreCase(user_vip_info.getStatus())) {
                        List<PrizeBean> prize = user_vip_info.getPrize();
                        if (prize != null && !prize.isEmpty()){
                            new ReceiveRewardDialog(getActivity(), prize).show();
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
        // Zero retries, so Volley does not resend a claim that timed out.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Fetches the crystal ball rules text and shows it in ShuiJingQiuDialog; this runs again on
     * every tap of either ball.
     */
    private void initBullRule() {
        String url = ApiUtils.getApiUserInfo("ball_rules");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(getActivity(), response)) {
                        return;
                    }
                    new ShuiJingQiuDialog(getActivity(), response.getString("ball_rules")).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Same timeout and retry policy as initPkBall.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * true shows the background and an auto-playing animation from the asset host over the PK
     * area, and false hides both; updateRoomInfo calls it once per PK from
     * RoomController.isCloseVideo().
     */
    public void setPkCloseVideo(boolean open){
        if (open){
            mPkCloseBg.setVisibility(View.VISIBLE);
            mPkCloseWebp.setVisibility(View.VISIBLE);
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(ApiUtils.getAssetHost() + AssetUrl.User.Room.cat()))
                    .setAutoPlayAnimations(true)
                    .setOldController(mPkCloseWebp.getController()).build();
            mPkCloseWebp.setController(controller);
        }else {
            mPkCloseBg.setVisibility(View.GONE);
            mPkCloseWebp.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the left follow button from the cached room state instead of a request; it does nothing
     * before initView or without room state.
     */
    public void setFavStatus(){
        if (mFav != null){
            RoomStateInfo roomStateInfo = getRoomStateInfo();
            if (roomStateInfo != null){
                mFav.setVisibility(roomStateInfo.is_fav() ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Opens PkUserListDialog with the host uid in its arguments; getActivity() is dereferenced, so
     * an attached FragmentActivity is needed.
     */
    private void showUserListDialiog(String uid){
        PkUserListDialog pkUserListDialog = new PkUserListDialog();
        Bundle bundle = new Bundle();
        bundle.putString("uid" ,uid);
        pkUserListDialog.setArguments(bundle);
        pkUserListDialog.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Opens the user popup for the supporter at postion in the stored left list, so taps on empty
     * slots are ignored; the uid must be numeric for Integer.valueOf.
     */
    private void setAvatarClick(int postion){
        if (mPKInfo == null || mPKInfo.getInfo1() == null || mPKInfo.getInfo1().getAvatars() == null || mPKInfo.getInfo1().getAvatars().size() <= postion){
            return;
        }
        if (mBaseRoomHelper != null && mBaseRoomHelper.getLiveRoomPresenter() != null){
            mBaseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().showUserInfoPopWindow(Integer.valueOf(mPKInfo.getInfo1().getAvatars().get(postion).getUid()));
        }
    }

    /**
     * Right-side counterpart of setAvatarClick.
     */
    private void setPkAvatarClick(int position){
        if (mPKInfo == null || mPKInfo.getInfo2() == null || mPKInfo.getInfo2().getAvatars() == null || mPKInfo.getInfo2().getAvatars().size() <= position){
            return;
        }
        if (mBaseRoomHelper != null && mBaseRoomHelper.getLiveRoomPresenter() != null){
            mBaseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().showUserInfoPopWindow(Integer.valueOf(mPKInfo.getInfo2().getAvatars().get(position).getUid()));
        }
    }


    /**
     * The container views are exposed for other classes; nothing in this class adds to them.
     */
    public PKRoomGiftContainerView getPKRoomGiftContainerView() {
        return mPKRoomGiftContainerView;
    }

    public PKRoomAwardContainerView getPKRoomAwardContainerView() {
        return mPKRoomAwardContainerView;
    }

    /**
     * RoomController must have a room manager when this runs, because it is dereferenced without a
     * check.
     */
    private RoomStateInfo getRoomStateInfo(){
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    /**
     * Closes through the helper held by RoomController, not mBaseRoomHelper; it does nothing when
     * that helper or its presenter is missing.
     */
    private void closeRoom() {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            LiveRoomPresenter mLiveRoomPresenter = baseRoomHelper.getLiveRoomPresenter();
            if (mLiveRoomPresenter != null) {
                mLiveRoomPresenter.onClose();
            }
        }
    }

    /**
     * Runs pkEnd so timers, pending messages and ball animations stop with the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        pkEnd();
    }

    /**
     * Taps on host views act on the stored mPKInfo and are ignored while it is null; uids go
     * through Integer.valueOf and must be numeric.
     */
    @Override
    public void onClick(View v) {
        PKInfo.InfoBean.UserBean user;
        switch (v.getId()) {
            case R.id.fragment_user_list:
                if (mPKInfo != null && mPKInfo.getInfo1() != null && mPKInfo.getInfo1().getUser() != null){
                    showUserListDialiog(mPKInfo.getInfo1().getUser().getUid());
                }
                break;
            // The avatar and the live background open the same host popup.
            case R.id.fragment_avatar:
                if (mPKInfo != null && mPKInfo.getInfo1() != null && mPKInfo.getInfo1().getUser() != null){
                    if (mBaseRoomHelper != null && mBaseRoomHelper.getLiveRoomPresenter() != null){
                        user = mPKInfo.getInfo1().getUser();
                        mBaseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().showUserInfoPopWindow(Integer.valueOf(user.getUid()));
                    }
                }
                break;
            case R.id.fragment_live_bg:
                if (mPKInfo != null && mPKInfo.getInfo1() != null && mPKInfo.getInfo1().getUser() != null){
                    if (mBaseRoomHelper != null && mBaseRoomHelper.getLiveRoomPresenter() != null){
                        user = mPKInfo.getInfo1().getUser();
                        mBaseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().showUserInfoPopWindow(Integer.valueOf(user.getUid()));
                    }
                }
                break;
            case R.id.fragment_fav:
                if (mPKInfo != null && mPKInfo.getInfo1() != null && mPKInfo.getInfo1().getUser() != null){
                    fav(mPKInfo.getInfo1().getUser().getUid(), true);
                }
                break;
            // Supporter slots map to list positions 0 to 3, and setAvatarClick checks the index
            // against the list size.
            case R.id.fragment_send_gift_1:
                setAvatarClick(0);
                break;
            case R.id.fragment_send_gift_2:
                setAvatarClick(1);
                break;
            case R.id.fragment_send_gift_3:
                setAvatarClick(2);
                break;
            case R.id.fragment_send_gift_4:
                setAvatarClick(3);
                break;

            case R.id.fragment_pk_user_list:
                if (mPKInfo != null && mPKInfo.getInfo2() != null && mPKInfo.getInfo2().getUser() != null){
                    showUserListDialiog(mPKInfo.getInfo2().getUser().getUid());
                }
                break;
            case R.id.fragment_pk_avatar:
                if (mPKInfo != null && mPKInfo.getInfo2() != null && mPKInfo.getInfo2().getUser() != null){
                    if (mBaseRoomHelper != null && mBaseRoomHelper.getLiveRoomPresenter() != null){
                        user = mPKInfo.getInfo2().getUser();
                        mBaseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().showUserInfoPopWindow(Integer.valueOf(user.getUid()));
                    }
                }
                break;
            case R.id.fragment_pk_live_bg:
                if (mPKInfo != null && mPKInfo.getInfo2() != null && mPKInfo.getInfo2().getUser() != null){
                    if (mBaseRoomHelper != null && mBaseRoomHelper.getLiveRoomPresenter() != null){
                        user = mPKInfo.getInfo2().getUser();
                        mBaseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().showUserInfoPopWindow(Integer.valueOf(user.getUid()));
                    }
                }
                break;
            case R.id.fragment_pk_fav:
                if (mPKInfo != null && mPKInfo.getInfo2() != null && mPKInfo.getInfo2().getUser() != null){
                    fav(mPKInfo.getInfo2().getUser().getUid(), false);
                }
                break;
            case R.id.fragment_pk_send_gift_1:
                setPkAvatarClick(0);
                break;
            case R.id.fragment_pk_send_gift_2:
                setPkAvatarClick(1);
                break;
            case R.id.fragment_pk_send_gift_3:
                setPkAvatarClick(2);
                break;
            case R.id.fragment_pk_send_gift_4:
                setPkAvatarClick(3);
                break;
            // The award animation is the only view that claims the bonus.
            case R.id.fragement_award_ani:
                clickPkAward();
                break;
            // The anchor closes the room at once; a viewer gets RoomCloseDialog unless
            // MyApplication reports that the room should close, in which case it closes directly.
            case R.id.fragment_close:
                if (RoomController.getInstance().isAnchor()) {
                    closeRoom();
                } else {
                    if (!MyApplication.getInstance().isNeedCloseRoom()) {
                        new RoomCloseDialog(getActivity()).show();
                    } else {
                        closeRoom();
                    }
                }
                break;
            // Both balls open the same rules dialog.
            case R.id.fragment_ball_left:
            case R.id.fragment_ball_right:
                initBullRule();
                break;
        }
    }

    /**
     * Holds the fragment weakly so a queued message does not keep a destroyed fragment alive; a
     * message that arrives after the fragment is collected is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<PKRoomFragment> mPKRoomFragment;

        public MyHandler(PKRoomFragment fragment) {
            mPKRoomFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            PKRoomFragment fragment = mPKRoomFragment.get();
            if (fragment == null) {
                return;
            }
            // MESSAGE_WHAT_FB_GONE is the only message code handled; any other code is ignored.
            switch (message.what) {
                case MESSAGE_WHAT_FB_GONE:
                    // 隐藏首杀提示
                    fragment.restFirstBlood();
                    break;
            }
        }
    }
}
