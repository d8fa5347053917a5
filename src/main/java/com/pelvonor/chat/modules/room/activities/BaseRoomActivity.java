/*
 * Runs a room screen. On create it takes the shared BaseRoomHelper from RoomController and
 * finishes at once if there is none. It then builds the PK, live and voice fragments around that
 * helper, adds all three hidden, and reads the intent's start_type either to report an
 * already-entered room or to join with the stored password. Callers then choose which fragment is
 * visible through the show and hide methods. Neighbouring rooms are fetched from the server: their
 * covers go into views parked one screen height above and below, and RoomController.startVoiceRoom
 * switches to them. QQ and WeChat share callbacks report shares to the server, and a double tap on
 * the big view adds the room to favourites.
 */
package com.pelvonor.chat.modules.room.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.DoubleClickListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomSlideBean;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.fragment.PKRoomFragment;
import com.pelvonor.chat.modules.chatroom.fragment.RoomCommunicateFragment;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.widget.RoomMicList;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.WidgetsHelper;
import com.pelvonor.chat.modules.room.fragments.LiveRoomFragment;
import com.pelvonor.chat.modules.room.fragments.VoiceRoomFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.thridparty.openqq.QQLoginHelper;
import com.pelvonor.chat.thridparty.shareHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.image.LoadImgListener;
import com.quezhao.huakui.R;
import com.quezhao.huakui.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 房间基类Activity
 */
public class BaseRoomActivity extends BaseActivity {

    /**
     * Public request code for callers. onActivityResult here does not check it and passes every
     * result on to the QQ helper.
     */
    public static final int REQUEST_CODE_REFRESH_HOST_INFO = 100;

    /**
     * Set once in onCreate and handed to the three room fragments and the cover listeners;
     * onBackPressed and the double-tap handler read RoomController again instead of this field.
     */
    private BaseRoomHelper baseRoomHelper;

    /**
     * The PK and live fragments share the tab-layout container and the voice fragment has its own.
     * The communicate fragment is only put into its container by toggleRoomMessageView.
     */
    private PKRoomFragment pkRoomFragment;
    private LiveRoomFragment liveRoomFragment;
    private VoiceRoomFragment voiceRoomFragment;
    private RoomCommunicateFragment roomCommunicateFragment;

    /**
     * Stays null when onCreate finishes early for lack of a helper, so the show and hide methods
     * below then do nothing.
     */
    private FragmentManager fm;


    private RelativeLayout rootView;

    /**
     * The slide layout holds two cover images: resetCovers keeps the top one a screen height above
     * and the bottom one a screen height below the visible area.
     */
    private FrameLayout mSlideLayout;
    private SimpleDraweeView mTopCover;
    private SimpleDraweeView mBottomCover;
    /**
     * The neighbouring rooms returned by the positional initNextRoom: position 0 fills the last
     * bean and any other position fills the next bean.
     */
    private RoomSlideBean mRoomLastBean;
    private RoomSlideBean mRoomNextBean;
    /**
     * Measured height of the slide layout, or the device screen height when the layout has not
     * been measured yet (see getScreenHeight).
     */
    private int screenHeight;

    /**
     * Set in onStop and read in onResume, so roomManager.onResume runs only when the screen comes
     * back from a stop, not on the first resume or after a mere pause.
     */
    private boolean isStop = false;
    private QQLoginHelper qqLoginHelper;
    /**
     * Fetched rooms in slide order: a previous room is inserted at index 0 and a next room is
     * appended. mRoomPosition is the index of the current room, so it must rise whenever an entry
     * is inserted in front. Example: [A] at position 0, previous room B arrives, giving [B, A] at
     * position 1.
     */
    private List<RoomSlideBean> mRoomBeanList = new ArrayList<>();
    private int mRoomPosition = 0;
    private float downY=0;
    private boolean isUp=true;
    /**
     * Compared with 0 (previous) and 1 (next) when a neighbour arrives, to start that room at
     * once. The initial -1 matches neither, so a fetched neighbour then only fills its cover.
     */
    private int isAnimationEnd=-1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new instance always has a null helper, so the helper lookup and fragment creation run
        // once per activity.
        if (baseRoomHelper == null) {
            baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
            // Without a helper RoomController has no room set up, so the screen closes; the return
            // skips setContentView and all later setup, which needs the helper.
            if (baseRoomHelper == null) {
                finish();
                return;
            }

            // The helper keeps a back-reference to this screen; onBackPressed clears it once the
            // room is closed.
            baseRoomHelper.setActivity(this);
            pkRoomFragment=new PKRoomFragment();
            pkRoomFragment.setBaseRoomHelper(baseRoomHelper);
            liveRoomFragment=new LiveRoomFragment();
            liveRoomFragment.setBaseRoomHelper(baseRoomHelper);
            voiceRoomFragment=new VoiceRoomFragment();
            voiceRoomFragment.setBaseRoomHelper(baseRoomHelper);
            roomCommunicateFragment = new RoomCommunicateFragment();
        }
        setSwipeBackEnable(false);
        hideStatusBar();
        // The extra status-bar hiding is applied only on screens without a notch.
        if (!OtherUtils.hasNotchScreen(this)) {
            statusBarHide();
        }
        setContentView(R.layout.activity_base_room);

        // Must follow setContentView, because it looks up views. It runs before the first layout,
        // so screenHeight comes from the device height.
        initViews();

        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        roomManager.setActivity(this);

        fm = getSupportFragmentManager();
        // All three fragments are added hidden in one transaction. commitAllowingStateLoss lets it
        // commit even after the state has been saved, at the cost of that change not being
        // restored.
        FragmentTransaction fragmentTransaction=fm.beginTransaction();
        fragmentTransaction.add(com.fy.tablayout.R.id.container,pkRoomFragment,"PKRoomFragment");
        fragmentTransaction.hide(pkRoomFragment);
        fragmentTransaction.add(com.fy.tablayout.R.id.container,liveRoomFragment,"LiveRoomFragment");
        fragmentTransaction.hide(liveRoomFragment);
        fragmentTransaction.add(R.id.voice_container, voiceRoomFragment,"VoiceRoomFragment");
        fragmentTransaction.hide(voiceRoomFragment);
        fragmentTransaction.commitAllowingStateLoss();

        // The room id is held as a string and parsed to a long for the gifts manager; a
        // non-numeric id throws NumberFormatException here.
        RoomGiftsManager.getInstance().setRoomId(Long.valueOf(roomManager.getRoomId()));

        // Cover loading falls back in two steps: room_cover first, then on failure
        // room_enter_cover from RoomController, then the cover saved in preferences.
        ImageView ivRoomEnterCover = baseRoomHelper.getBaseRoomPresenter().getWidgetsHelper().getIvRoomEnterCover();
        if (ivRoomEnterCover != null) {
            String room_cover = RoomController.getInstance().getRoom_cover();
            if (room_cover != null && !room_cover.isEmpty()) {
                OtherUtils.loadImage2(this, room_cover, ivRoomEnterCover, R.color.black, loadRoomCoverListener);
            }
        }

        // The anchor of a live room sees the start-live layout instead of the room content, so
        // both containers and the enter cover are hidden.
        if ("live".equals(roomManager.getRoomType()) && "anchor".equals(roomManager.getRoomRole())) {
            baseRoomHelper.getBaseRoomPresenter().getWidgetsHelper().getContainer().setVisibility(View.INVISIBLE);
            baseRoomHelper.getBaseRoomPresenter().getWidgetsHelper().getContainerVoice().setVisibility(View.INVISIBLE);
            baseRoomHelper.getBaseRoomPresenter().getWidgetsHelper().getStartLiveLayout().setVisibility(View.VISIBLE);
            if (ivRoomEnterCover != null) {
                ivRoomEnterCover.setVisibility(View.GONE);
            }
        }
        // A QQ share reports the type QQ passes back. The WeChat listener is static on
        // WXEntryActivity, so each new room screen replaces it and reports shareHelper.type.
        qqLoginHelper = new QQLoginHelper(this);
        qqLoginHelper.setQqShareListener(new QQLoginHelper.QQShareListener() {
            @Override
            public void shareQQSuccess(String type) {
                reportShareInfo(type);
            }
        });
        WXEntryActivity.setWXShareListener(new WXEntryActivity.WXShareListener() {
            @Override
            public void shareWXSuccess() {
                reportShareInfo(shareHelper.type);
            }
        });
        // Runs last because the join paths use the helper and fragments created above.
        onParseIntent();
    }

    /**
     * start_type "1" or "2" skips joining and passes that type to roomInSuc 200 ms later, posted
     * on the main-thread handler so it runs after this call returns. Any other value, or no value,
     * joins through roomIn.
     */
    private void onParseIntent() {

        String roomType=getIntent().getStringExtra("start_type");
        if (roomType != null && "1".equalsIgnoreCase(roomType)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    baseRoomHelper.roomInSuc("1");
                }
            }, 200);
        } else if (roomType != null && "2".equalsIgnoreCase(roomType)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only type "2" turns the close-video and close-audio flags off before
                    // roomInSuc; type "1" leaves them as they were.
                    RoomController.getInstance().setCloseVideo(false);
                    RoomController.getInstance().setCloseAudio(false);
                    baseRoomHelper.roomInSuc("2");
                }
            }, 200);
        } else {
            RoomController.getInstance().setCloseVideo(false);
            RoomController.getInstance().setCloseAudio(false);
            // The stored password is used for one join only: clearing it stops a later join from
            // reusing it.
            baseRoomHelper.roomIn(RoomController.getInstance().getRoomInPassword());
            RoomController.getInstance().setRoomInPassword(null);
        }
    }

    private void initViews() {

        rootView = findViewById(R.id.rootView);
        mSlideLayout = findViewById(R.id.slide_layout);
        mTopCover = findViewById(R.id.iv_top_cover);
        mBottomCover = findViewById(R.id.iv_bottom_cover);
        // Read here before the first layout, so it is normally the device height.
        screenHeight = getScreenHeight();
        resetCovers();

        baseRoomHelper.getBaseRoomPresenter().getWidgetsHelper().initViews();

        // Two taps within 500 ms add the room to favourites. Nothing happens in PK mode, when the
        // room is already a favourite, or when the manager or room state is missing.
        findViewById(R.id.ll_big_view_group).setOnClickListener(new DoubleClickListener(500) {
            @Override
            public void onDoubleClick(View view) {
                BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                if (baseRoomHelper != null && baseRoomHelper.getPkRoomHelper().isPKMode()) {
                    return;
                }
                RoomManager roomManager = RoomController.getInstance().getRoomManager();
                if (roomManager != null) {
                    RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
                    if (roomStateInfo != null) {
                        if (!roomStateInfo.is_fav()) {
                            doFav();
                        }
                    }
                }
            }
        });
    }

    private void resetRootViewMargin() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        rootView.setLayoutParams(layoutParams);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that onParseIntent reads the new extras, repeating the
        // join logic on this same screen.
        setIntent(intent);
        onParseIntent();
    }

    protected void onResume() {
        super.onResume();
        // Paired with releaseWakeLock in onDestroy. The camera is resumed on every resume, whether
        // or not a stop came before.
        acquireWakeLock();
        RoomController.getInstance().getRoomManager().resumeCamera();
        if (isStop) {
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                roomManager.onResume();
            }
        }
        isStop = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStop = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the wake lock taken in onResume.
        releaseWakeLock();
        // A room screen opened before this one is destroyed has set its own listener: keep it.
        if (!MyApplication.getInstance().hasActivity(BaseRoomActivity.class.getSimpleName())) {
            WXEntryActivity.setWXShareListener(null);
        }
    }

    /**
     * True from onStop until the next onResume.
     */
    public boolean isStop() {
        return isStop;
    }

    /**
     * Swaps live for voice only; the PK fragment keeps whatever visibility it had.
     */
    public void showLiveRoom(){
        if (fm!=null) {
            FragmentTransaction fragmentTransaction=fm.beginTransaction();
            fragmentTransaction.hide(voiceRoomFragment);
            fragmentTransaction.show(liveRoomFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    public void showVoiceRoom(){
        if (fm!=null){
            FragmentTransaction fragmentTransaction=fm.beginTransaction();
            fragmentTransaction.hide(liveRoomFragment);
            fragmentTransaction.show(voiceRoomFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Shows PK over the current room fragment without hiding live or voice; hidePKRoomFragment
     * undoes only this.
     */
    public void showPKRoomFragment(){
        if (fm!=null){
            FragmentTransaction fragmentTransaction=fm.beginTransaction();
            fragmentTransaction.show(pkRoomFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    public void hidePKRoomFragment(){
        if (fm!=null){
            FragmentTransaction fragmentTransaction=fm.beginTransaction();
            fragmentTransaction.hide(pkRoomFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Both positions request the same endpoint with the current room id; position only decides
     * where the result goes (0 means previous room, top cover, front of the list, otherwise next
     * room, bottom cover, end of the list).
     */
    public void initNextRoom(final int position) {
        String url = ApiUtils.getApiRoomNext("&id=" + RoomController.getInstance().getRoomManager().getRoomStateInfo().getId());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // When showErrorCode reports an error in the response, the covers are parked
                    // again instead.
                    if (!MySingleton.showErrorCode(BaseRoomActivity.this, response)) {
                        if (position == 0) {
                            mRoomLastBean = JSON.parseObject(response.toString(), RoomSlideBean.class);
                            mTopCover.setImageURI(OtherUtils.getFileUrl(mRoomLastBean.getRoom_enter_cover()));
                            // Inserting at the front shifts the current room one place right, so
                            // the position follows it.
                            mRoomBeanList.add(0,mRoomLastBean);
                            mRoomPosition++;
                            // When the previous-direction slide has ended, the new room starts at
                            // once and the position moves back to the front entry. Example:
                            // position 1 becomes 0; the guard keeps it from going below 0.
                            if (isAnimationEnd == 0) {
                                RoomController.getInstance().startVoiceRoom(BaseRoomActivity.this, mRoomLastBean.getId());
                                if (mRoomPosition > 0) {
                                    mRoomPosition--;
                                }
                            }
                        } else {
                            mRoomNextBean = JSON.parseObject(response.toString(), RoomSlideBean.class);
                            mBottomCover.setImageURI(OtherUtils.getFileUrl(mRoomNextBean.getRoom_enter_cover()));
                            // Appending leaves earlier indices unchanged, so the position only
                            // advances when the screen really switches to this room.
                            mRoomBeanList.add(mRoomNextBean);
                            if (isAnimationEnd == 1) {
                                RoomController.getInstance().startVoiceRoom(BaseRoomActivity.this, mRoomNextBean.getId());
                                mRoomPosition++;
                            }
                        }
                    }else{
                        resetCovers();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse or view failure goes to onViewStreamLoadSuccess, whose body here is
                    // empty.
                    onViewStreamLoadSuccess();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(BaseRoomActivity.this, error);
                // On a network failure the error is shown and the covers go back to their parked
                // places.
                resetCovers();
            }
        });
        // 5000 ms timeout, 3 retries, backoff multiplier 1.0, so each retry doubles the
        // timeout: at most 4 attempts (5, 10, 20, 40 s), about 75 s in all.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Fetches the next room and switches to it straight away, without covers, the slide list or
     * the position.
     */
    public void initNextRoom() {

        String url = ApiUtils.getApiRoomNext("&id=" + RoomController.getInstance().getRoomManager().getRoomStateInfo().getId());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    RoomSlideBean slideBean = JSON.parseObject(response.toString(), RoomSlideBean.class);
                    // A response without a room id is dropped without any message.
                    if (slideBean == null || slideBean.getId() == null) {
                        return;
                    }
                    RoomManager roomManager = RoomController.getInstance().getRoomManager();
                    // If the server returns the room already open, a toast is shown instead of
                    // restarting that room.
                    if (roomManager != null && slideBean.getId().equals(roomManager.getRoomId())) {
                        ToastUtils.getInstance().showToast(BaseRoomActivity.this, getResources().getString(R.string.room_in_room));
                    } else {
                        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                        if (baseRoomHelper != null) {
                            LiveRoomPresenter liveRoomPresenter = baseRoomHelper.getLiveRoomPresenter();
                            if (liveRoomPresenter != null) {
                                WidgetsHelper widgetsHelper = liveRoomPresenter.getWidgetsHelper();
                                if (widgetsHelper != null) {
                                    RoomMicList roomMicList = widgetsHelper.getRoomMicList();
                                    if (roomMicList != null) {
                                        // is_fav "1" hides the favourite button on the mic list;
                                        // any other value shows it.
                                        roomMicList.updateFavFormNext(TextUtils.equals(slideBean.getIs_fav(), "1") ? View.GONE : View.VISIBLE);
                                    }
                                }
                            }
                        }
                        RoomController.getInstance().startVoiceRoom(BaseRoomActivity.this, slideBean.getId());
                    }
                } catch (Exception e) {
                    // Any parse or view failure is only logged, so the user stays in the current
                    // room.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(BaseRoomActivity.this, error);
            }
        });
        // Same retry policy as the positional request above.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private int getScreenHeight() {
        // A measured height of 0 means no layout pass has happened yet, so the device screen
        // height is used instead.
        return mSlideLayout.getMeasuredHeight() == 0 ? OtherUtils.getScreenHeight(this) : mSlideLayout.getMeasuredHeight();
    }

    public void onViewStreamLoadSuccess() {

    }

    /**
     * Running animations are cancelled first so that they cannot overwrite the translations set
     * here. Example with a height of 1920: root at 0, top cover at -1920, bottom cover at 1920.
     */
    private void resetCovers() {
        rootView.animate().cancel();
        mTopCover.animate().cancel();
        mBottomCover.animate().cancel();
        rootView.setTranslationY(0);
        mTopCover.setTranslationY(-screenHeight);
        mBottomCover.setTranslationY(screenHeight);
    }

    /**
     * The helper handles back first. Only when it returns false is the room closed, the screen
     * finished and the helper's back-reference cleared; without a helper the screen just finishes.
     */
    public void onBackPressed() {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            if (!baseRoomHelper.onBackPressed()) {
                baseRoomHelper.onClose();
                finish();
                baseRoomHelper.setActivity(null);
            }
        } else {
            finish();
        }
    }

    public QQLoginHelper getQqLoginHelper() {
        return qqLoginHelper;
    }

    @Override
    protected void loadFinish() {
        super.loadFinish();
        // Passes the load-finished signal on to the message panel as well.
        if (roomCommunicateFragment != null) {
            roomCommunicateFragment.loadFinish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (qqLoginHelper != null) {
            // QQ needs the activity result to fire its share callback, which in turn leads to
            // reportShareInfo.
            qqLoginHelper.onActivityResultShare(requestCode, resultCode, data);
        }
    }

    /**
     * Replace is repeated on each toggle so that the fragment is always in the message container.
     * Showing it refreshes its data and slides it down; hiding it has no exit animation.
     */
    public void toggleRoomMessageView() {

        if (roomCommunicateFragment == null) {
            return;
        }

        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.setCustomAnimations(R.anim.anim_sild_down, 0, R.anim.anim_sild_down, 0);
        tx.replace(R.id.room_message_fragment_container, roomCommunicateFragment);
        if (roomCommunicateFragment.isVisible()) {
            tx.hide(roomCommunicateFragment).commitAllowingStateLoss();
        } else {
            roomCommunicateFragment.refreshData();
            tx.show(roomCommunicateFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Returns true only when a visible panel was hidden, so a caller can treat true as handled.
     */
    public boolean hideRoomMessageView() {
        if (roomCommunicateFragment == null) {
            return false;
        } else {
            if (roomCommunicateFragment.isVisible()) {
                getSupportFragmentManager().beginTransaction().hide(roomCommunicateFragment).commitAllowingStateLoss();
                return true;
            }
            return false;
        }
    }

    public void saveSlideCover() {

    }

    /**
     * Last step of the cover fallback: on failure it shows the cover saved in preferences through
     * displayImage, with no further listener, so the chain ends here.
     */
    private LoadImgListener loadRoomEnterCoverListener = new LoadImgListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view) {
            ImageView ivRoomEnterCover = baseRoomHelper.getBaseRoomPresenter().getWidgetsHelper().getIvRoomEnterCover();
            if (ivRoomEnterCover != null) {
                String room_enter_cover = PreferenceManager.getInstance().getRoomEnterCover();
                if (room_enter_cover != null && !room_enter_cover.isEmpty()) {
                    OtherUtils.displayImage(BaseRoomActivity.this, room_enter_cover, ivRoomEnterCover, R.color.black);
                }
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The bitmap is set by hand on the view passed in, which is expected to be an
            // ImageView.
            if (view != null) {
                ((ImageView) view).setImageBitmap(loadedImage);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * First step of the cover fallback: if room_cover fails, it loads room_enter_cover with
     * loadRoomEnterCoverListener as the next step.
     */
    private LoadImgListener loadRoomCoverListener = new LoadImgListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view) {
            ImageView ivRoomEnterCover = baseRoomHelper.getBaseRoomPresenter().getWidgetsHelper().getIvRoomEnterCover();
            if (ivRoomEnterCover != null) {
                String room_enter_cover = RoomController.getInstance().getRoom_enter_cover();
                if (room_enter_cover != null) {
                    OtherUtils.loadImage2(BaseRoomActivity.this, room_enter_cover, ivRoomEnterCover, R.color.black, loadRoomEnterCoverListener);
                }
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (view != null) {
                ((ImageView) view).setImageBitmap(loadedImage);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * Sends the current room id and the share type to the server. A response is only checked for
     * an error code to show, and a failure only shows the network error.
     */
    private void reportShareInfo(String type) {
        String url = ApiUtils.getApiRoomShared("&id=" + RoomController.getInstance().getRoomManager().getRoomId() + "&type=" + type);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    MySingleton.showErrorCode(BaseRoomActivity.this, response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(BaseRoomActivity.this,error);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * The room id is sent both as the followed user and as the room, with created_in taken from
     * CreateInType.ROOM. A null or empty id sends nothing, success shows a toast, and a network
     * error is ignored.
     */
    public void doFav() {
        final String roomId = getRoomId();
        if (TextUtils.isEmpty(roomId)) {
            return;
        }

        String url = ApiUtils.getApiUserFavCreate("&fuid=" + roomId + "&roomid=" + roomId + "&created_in=" + CreateInType.ROOM.getValue());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!MySingleton.showErrorCode(BaseRoomActivity.this, response)) {
                    ToastUtils.getInstance().showToast(BaseRoomActivity.this, getResources().getString(R.string.do_fav_tips_ok), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Same retry policy as the other requests; the request goes straight into the singleton's
        // queue.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Returns null when no room manager exists, which doFav treats like an empty id.
     */
    private String getRoomId() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            return roomManager.getRoomId();
        }
        return null;
    }

}
