/*
 * Builds a store screen whose tabs come from the server's mall_data response and lets those pages
 * preview a car as a full-screen animated WebP with its sound. onCreate reads the intent extras,
 * then initView wires the views and an empty pager adapter, and initData fetches the tab list with
 * Volley. On success setData filters the entries and initPager binds the adapter, ViewPager and
 * tab strip in that order. The preview path mirrors MyCarActivity: setAnimation downloads the
 * file, Fresco plays it, and a delayed LkHandler message hides it after the car's animation time.
 * Back cancels a running preview before it closes the screen, and the top-bar back button finishes
 * with RESULT_OK.
 */
package com.pelvonor.chat.modules.me.store;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.fy.tablayout.SlidingTabLayout;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.NoScrollViewPager;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MallData;
import com.pelvonor.chat.model.RoomDriveCar;
import com.pelvonor.chat.modules.chatroom.helper.WebpHelper;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.MusicManager;
import com.pelvonor.chat.modules.index.adapter.IndexFragmentStatePagerAdapter;
import com.pelvonor.chat.modules.me.fragment.SeatDriveFragment;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.annotation.Nullable;

import org.json.JSONObject;

public class StoreActivity extends BaseActivity implements View.OnClickListener{

    private SlidingTabLayout mSlideTab;
    private NoScrollViewPager mViewPager;
    /**
     * Tab titles; setData appends to this list and initPager hands it to the adapter alongside
     * fragmentList, so both must keep the same length and order.
     */
    private ArrayList<String> pageTitle = new ArrayList<>();
    private IndexFragmentStatePagerAdapter myFragmentPageAdapter;
    private String user_id;
    private ArrayList<Fragment> fragmentList;
    /**
     * Car currently being previewed; stopSound reads it, and back clears it so late download
     * callbacks return early.
     */
    private RoomDriveCar mRoomDriveCar;
    /**
     * Intent extra key whose value onCreate stores in current_item.
     */
    public static final String CURRENT_ITEM = "current_item";
    private String current_item;
    private String mType;
    /**
     * True from setAnimation until the preview ends, fails or is dismissed; decides what the back
     * key does.
     */
    private boolean mIsPreviewing;
    private LkHandler mHandler;
    private final int WHAT_REMOVE_ANIMATION = 101;
    private SimpleDraweeView mPreviewAnimation;
    private ImageView mPreviewLoading;
    private RelativeLayout mLoadingLayout;
    private RelativeLayout mPreviewLayout;
    private Animatable mAnimatable;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        hideStatusBar();
        current_item = getIntent().getStringExtra(CURRENT_ITEM);
        user_id = getIntent().getStringExtra("user_id");
        mType = getIntent().getStringExtra("type");
        initView();
        initData();
    }

    private void initView(){
        View floatTop = findViewById(R.id.floatTop);
        // On API 19 and up, offsets the top bar by the status bar height so it sits below the
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 19
            LinearLayout.LayoutParams floatTopLayoutParams = (LinearLayout.LayoutParams) floatTop.getLayoutParams();
            floatTopLayoutParams.setMargins(0, ScreenUtil.getStatusBarHeight(this), 0, 0);
            floatTop.setLayoutParams(floatTopLayoutParams);
        }
        TextView title = (TextView) findViewById(skin.support.R.id.title);
        title.setText("商城");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        findViewById(R.id.bottom_line).setVisibility(View.GONE);               //下边线
        mPreviewAnimation = (SimpleDraweeView) findViewById(R.id.fragment_animation);
        mPreviewLoading = (ImageView) findViewById(R.id.fragment_animation_loading);
        mLoadingLayout = (RelativeLayout) findViewById(R.id.fragment_animation_loading_rl);
        mPreviewLayout = (RelativeLayout) findViewById(R.id.fragment_animation_rl);

        mSlideTab = (SlidingTabLayout) findViewById(R.id.store_index_tab);
        mViewPager = (NoScrollViewPager) findViewById(R.id.store_index_viewpager);
        // The adapter starts with no pages and only receives them in initPager once the mall data
        // has arrived.
        myFragmentPageAdapter = new IndexFragmentStatePagerAdapter(getSupportFragmentManager());
    }

    //获取商品信息
    private void initData(){
        String url = ApiUtils.getApiUserInfo("mall_data");

        // A null request body makes Volley send this as a GET.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The loading popup is hidden on success here and in the error
                            // listener as well, so it is dismissed on both outcomes.
                            PopLoading.getInstance().hide(StoreActivity.this);      //Loading 消失
                            MallData MallData = JSON.parseObject(response.toString(), MallData.class);
                            setData(MallData);
                        } catch (Exception e) {
                            // A parse failure is only printed; setData is not reached and the
                            // pager keeps no pages.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        PopLoading.getInstance().hide(StoreActivity.this);
                    }
                });
        // Each attempt times out after 5000 ms; up to 3 retries follow, each with a longer timeout
        // set by the default backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void setData(MallData mallData){
        // A null response or an empty entry list leaves the pager without an adapter and no tabs
        // shown.
        if (mallData == null || mallData.getMall_data() == null ||mallData.getMall_data().isEmpty()){
            return;
        }
        fragmentList = new ArrayList<>();
        // One page of cars for sale per car entry, titled by its label, as ShopActivity does for
        // its own actions.
        for (MallData.MallDataBean mallDataBean : mallData.getMall_data()) {
            // The match ignores case: for entries with actions "LIMO/LIST" labelled "Cars" and
            // "gift/list" labelled "Gifts", only one page titled "Cars" is built.
            if ("limo/list".equalsIgnoreCase(mallDataBean.getAction())) {
                fragmentList.add(new SeatDriveFragment());
                pageTitle.add(mallDataBean.getLabel());
            }
        }
        initPager();
    }
    private void initPager() {
        // Titles and fragments reach the adapter before it is attached, and the tab strip is bound
        // last, after the ViewPager holds the adapter whose pages and titles it shows.
        myFragmentPageAdapter.setTitles(pageTitle);
        myFragmentPageAdapter.setFragments(fragmentList);
        mViewPager.setAdapter(myFragmentPageAdapter);
        mSlideTab.setViewPager(mViewPager);
        // Keeps up to three pages on each side of the current one alive instead of recreating them
        // on each swipe.
        mViewPager.setOffscreenPageLimit(3);
        // Always opens on the first tab.
        mViewPager.setCurrentItem(0);
    }
    /**
     * Public entry point for previewing a car; a null car or one without an Android animation URL
     * is ignored. mHandler is created here, before mIsPreviewing turns true, which lets
     * onBackPressed use it whenever it takes the preview branch.
     */
    public void setAnimation(RoomDriveCar seatBean) {
        if (seatBean == null)
            return;
        if (null == seatBean.getAnimation_android())
            return;
        if (mHandler == null)
            mHandler = new LkHandler(StoreActivity.this);
        mRoomDriveCar = seatBean;
        mIsPreviewing = true;
        startLoadAnimation();
        WebpHelper.getInstance().downLoadWebp(seatBean.getAnimation_android(), new WebpHelper.OnDownLoadWebpListener() {
            @Override
            public void downloadSuccess(final String path) {
                // mRoomDriveCar is cleared when back cancels the preview, so a download finishing
                // afterwards is ignored.
                if (mRoomDriveCar == null || mRoomDriveCar.getAnimation_android() == null)
                    return;

                // The file path must contain the MD5 of the current car's URL; a download started
                // for a car picked earlier does not match and is dropped. If no hash is produced
                // the check is skipped.
                String md5_code = OtherUtils.md5_code(mRoomDriveCar.getAnimation_android());
                if (md5_code != null && !path.contains(md5_code)) {
                    return;
                }

                mPreviewLayout.setVisibility(View.VISIBLE);
                Uri uri = Uri.parse("file://" + path);

                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).build();

                // The view's previous controller is passed in so the builder can reuse it for the
                // new request.
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request)
                        .setControllerListener(new BaseControllerListener<ImageInfo>()
                        {
                            @Override
                            public void onFinalImageSet(String id , @Nullable ImageInfo imageInfo , @Nullable Animatable animatable)
                            {
                                // No Animatable means the file decoded as a still image; this is
                                // handled like a load failure, hiding the preview and the spinner.
                                if (animatable == null){
                                    mAnimatable = null;
                                    mIsPreviewing = false;
                                    mPreviewLayout.setVisibility(View.INVISIBLE);
                                    stopLoadAnimation();
                                }else {
                                    mLoadingLayout.setVisibility(View.GONE);
                                    animatable.start();
                                    mIsPreviewing = true;
                                    mAnimatable = animatable;
                                    // Sound and play time are read from the car passed to this
                                    // call, captured by the callback, not from mRoomDriveCar.
                                    if (seatBean.getSound() != null && !seatBean.getSound().isEmpty()) {
                                        MusicManager.getInstance().StartMusic(ApiUtils.getAssetHost() + seatBean.getSound(), 0);
                                    }
                                    // The delay is in milliseconds: an animation time of 4000
                                    // hides the preview four seconds after playback starts.
                                    mHandler.sendEmptyMessageDelayed(WHAT_REMOVE_ANIMATION, seatBean.getAnimation_android_time()); //播放完后清空动画
                                }
                            }
                            public void onFailure(String id, Throwable throwable){
                                super.onFailure(id,throwable);
                                mAnimatable = null;
                                mIsPreviewing = false;
                                mPreviewLayout.setVisibility(View.INVISIBLE);
                                stopLoadAnimation();
                            }
                        }).setOldController(mPreviewAnimation.getController()).build();
                mPreviewAnimation.setController(controller);
            }

            @Override
            public void fail() {
                mAnimatable = null;
                mIsPreviewing = false;
                mPreviewLayout.setVisibility(View.INVISIBLE);
                stopLoadAnimation();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatusBarStyle(R.color.white, true, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                // Sets RESULT_OK for the caller before closing; the system back key path leaves
                // the default canceled result.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While a preview runs, back ends it and stays on the screen; only when no preview is
        // running does it close the activity.
        if (mIsPreviewing) {
            stopAnimationView();
            // Runs before mRoomDriveCar is cleared, since it reads the sound path from that car.
            stopSound();
            // The spinner is stopped too because back can arrive while the file is still
            // downloading; its drawable is already set, as startLoadAnimation always runs before
            // mIsPreviewing turns true.
            stopLoadAnimation();
            mRoomDriveCar = null;
            // Drops the queued hide message so it cannot fire against a later preview.
            mHandler.removeMessages(WHAT_REMOVE_ANIMATION);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the current car's sound by its URL, then everything the music manager is still
        // playing.
        stopSound();
        MusicManager.getInstance().stopAll();
    }
    /**
     * Stops and forgets the playing animation if there is one, marks the preview over and hides
     * the layer while keeping its space in the layout.
     */
    private void stopAnimationView() {
        if (mAnimatable != null) {
            mAnimatable.stop();
            mAnimatable = null;
        }
        mIsPreviewing = false;
        mPreviewLayout.setVisibility(View.INVISIBLE);
    }

    private void stopSound(){
        // Builds the same URL the preview started, asset host plus the car's sound path, so the
        // matching track is stopped.
        if (mRoomDriveCar != null && mRoomDriveCar.getSound() != null && !mRoomDriveCar.getSound().isEmpty()) {
            MusicManager.getInstance().StopMusic(ApiUtils.getAssetHost() + mRoomDriveCar.getSound());
        }
    }
    private void startLoadAnimation(){
        mLoadingLayout.setVisibility(View.VISIBLE);

        mPreviewLoading.setImageDrawable(getResources().getDrawable(R.drawable.loading_anim));
        AnimationDrawable animationDrawable = (AnimationDrawable) mPreviewLoading.getDrawable();
        animationDrawable.start();
    }
    /**
     * Casts the drawable that startLoadAnimation set, so it relies on loading_anim being an
     * AnimationDrawable.
     */
    private void stopLoadAnimation(){
        mLoadingLayout.setVisibility(View.GONE);
        AnimationDrawable animationDrawable = (AnimationDrawable) mPreviewLoading.getDrawable();
        animationDrawable.stop();
    }
    /**
     * Carries the delayed hide message; it holds the activity weakly and ignores the message once
     * that activity is no longer available.
     */
    private class LkHandler extends Handler {
        WeakReference<StoreActivity> storeActivity;

        LkHandler(StoreActivity activity) {
            storeActivity = new WeakReference<StoreActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final StoreActivity activity = actiity();

            if (activity == null) {
                return;
            }
            int what = msg.what;
            switch (what) {
                case WHAT_REMOVE_ANIMATION:
                    stopAnimationView();
                    // Also stops the spinner, which the success path had already hidden.
                    stopLoadAnimation();
                    break;
            }
        }

        public StoreActivity actiity() {
            return storeActivity.get();
        }
    }
}
