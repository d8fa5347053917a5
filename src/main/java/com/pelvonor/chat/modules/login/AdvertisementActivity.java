/*
 * Splash ad screen. It reads a cached ad as JSON, shows its image and a skip label that LkHandler
 * counts down each second. It moves to MainActivity when the count runs out, when skip is tapped,
 * or when setting up the ad throws. Tapping the info area opens the ad's page and pauses the
 * countdown until that page returns. Meanwhile UserHelper fetches user info, and its completion
 * callback records launch statistics, may start location updates and then shows the skip button.
 */
package com.pelvonor.chat.modules.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.common.util.string.StringUtil;
import com.pelvonor.chat.model.SplashAd;
import com.pelvonor.chat.modules.WebViewActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.thridparty.ilive.OnLoginListener;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.lang.ref.WeakReference;

public class AdvertisementActivity extends BaseActivity implements View.OnClickListener {

    private TextView mAdvertiseSkip;
    private SimpleDraweeView mAdvertiseImage;
    private View mAdvertiseInfo;
    private SplashAd mSplashAds;
    private LkHandler mHandler;
    /**
     * Remaining countdown in milliseconds.
     */
    private long mSkipTime = 0;
    private final int WHAT_COUNT_DOWN = 101;
    private final int REQUEST_CODE_WEB = 201;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement_layout);
        //隐藏状态栏
        hideStatusBar();
        // The views are bound first because both the login callback and the countdown write to
        // mAdvertiseSkip.
        initView();
        updateUserInfo();
        initData();
    }

    private void initView() {
        mAdvertiseImage = (SimpleDraweeView) findViewById(R.id.advertise_bg);
        mAdvertiseSkip = (TextView) findViewById(R.id.advertise_skip);
        mAdvertiseInfo = findViewById(R.id.advertise_info_rl);
        /*全面屏设配*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAdvertiseSkip.getLayoutParams();
            params.setMargins(0, ScreenUtil.getStatusBarHeight(this), 0, 0);
            mAdvertiseSkip.setLayoutParams(params);
        }
        mAdvertiseSkip.setOnClickListener(this);
        mAdvertiseInfo.setOnClickListener(this);
    }

    private void initData() {
        mHandler = new LkHandler(this);
        String splashAdJson = PreferenceManager.getInstance().getSplashAd();
        // Any exception while parsing or applying the ad is caught below and goes straight to
        // MainActivity. With an empty cached string no tick is scheduled, so the screen is left
        // only by tapping skip.
        try {
            if (!splashAdJson.isEmpty()) {
                SplashAd splashAd = JSON.parseObject(splashAdJson, SplashAd.class);
                // An ad with no image is not kept in mSplashAds, so tapping the info area later
                // does nothing.
                if (splashAd != null) {
                    if (splashAd.getImage() != null) {
                        mSplashAds = splashAd;
                        mAdvertiseImage.setImageURI(OtherUtils.getFileUrl(splashAd.getImage()));
                    }

                }
                mSkipTime = splashAd.getTime();
                // Example: a time of 2500 first shows 2. The ticks then show 1 (1500 left) and 0
                // (500 left, still above zero, so another tick follows). A last tick shows 0 again
                // (-500, since division truncates toward zero) and then navigates.
                mAdvertiseSkip.setText(String.format(getResources().getString(R.string.advertise_skip), mSkipTime / 1000) );
                mHandler.sendEmptyMessageDelayed(WHAT_COUNT_DOWN, 1000);

                mAdvertiseInfo.setVisibility(((splashAd.getUrl() == null) || (splashAd.getUrl().isEmpty())) ? View.GONE : View.VISIBLE);
            }
        } catch (Exception e) {
            startMainActivity();
        }
    }

    /**
     * Called once per tick. It shortens mSkipTime and returns the whole seconds left.
     */
    private long getCount() {
        mSkipTime -= 1000;
        return mSkipTime / 1000;
    }

    private void updateUserInfo() {
        setOnLoginListener();
        UserHelper.getInstance().getUserInfo();
        UserHelper.getInstance().getQueryID();
    }

    private void setOnLoginListener() {
        UserHelper.getInstance().setOnLoginListener(new OnLoginListener() {
            @Override
            public void onComplete() {
                launcherCountAndTime();
                if (PreferenceManager.getInstance().getNeedLocatePermit()
                        && permissionCheck(MyApplication.locHelper.permissionMustNeedManifest, PERMISSION_REQUEST_CODE_LOCATE)) {
                    MyApplication.locHelper.start();
                }

                mAdvertiseSkip.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Counts launches and records the first launch time per application name. This only happens
     * when that name differs from the skin library's app_name and the first alias component is not
     * reported as disabled. From the third launch, once the first launch is at least 86,400,000 ms
     * (24 hours) in the past, the launcher icon switches from the first alias to the second.
     */
    private void launcherCountAndTime() {
        if (!getResources().getString(R.string.application_name).equals(getResources().getString(skin.support.R.string.app_name))
                && !OtherUtils.isComponentDisEnabled("com.pelvonor.chat.AliasSplashActivity1")) {
            String flavor = MyApplication.applicationContext.getString(R.string.application_name);
            PreferenceManager.getInstance().setLauncherCount(flavor, PreferenceManager.getInstance().getLauncherCount(flavor) + 1);
            if (PreferenceManager.getInstance().getFirstLauncherTime(flavor) == 0) {
                PreferenceManager.getInstance().setFirstLauncherTime(flavor, System.currentTimeMillis());
            }
            if (PreferenceManager.getInstance().getLauncherCount(flavor) >= 3 &&
                    PreferenceManager.getInstance().getFirstLauncherTime(flavor) <= System.currentTimeMillis() - 24 * 60 * 60 * 1000) {
                OtherUtils.changeIcon("com.pelvonor.chat.AliasSplashActivity1", "com.pelvonor.chat.AliasSplashActivity2");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.advertise_skip:
                startMainActivity();
                break;
            case R.id.advertise_info_rl:
                // Needs a non-empty url and a non-null title. Only then is the pending tick
                // removed, which pauses the countdown at the current mSkipTime.
                if (mSplashAds != null && mSplashAds.getUrl() != null
                        && !StringUtil.isEmpty(mSplashAds.getUrl()) && mSplashAds.getTitle() != null) {
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("title", mSplashAds.getTitle());
                    intent.putExtra("url", mSplashAds.getUrl());
                    startActivityForResult(intent, REQUEST_CODE_WEB);
                    if (mHandler != null) {
                        mHandler.removeMessages(WHAT_COUNT_DOWN);
                    }
                }
                break;
        }
    }

    /**
     * Holds the activity weakly and stops once the activity has been collected. Otherwise each
     * tick updates the label and either navigates or schedules the next tick a second later.
     */
    private class LkHandler extends Handler {
        WeakReference<AdvertisementActivity> activityRef;

        LkHandler(AdvertisementActivity advertisementActivity) {
            this.activityRef = new WeakReference<>(advertisementActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AdvertisementActivity activity = activityRef.get();
            if (activity == null)
                return;
            if (msg.what == WHAT_COUNT_DOWN) {
                mAdvertiseSkip.setText(String.format(getResources().getString(R.string.advertise_skip), getCount()));
                if (mSkipTime <= 0) {
                    startMainActivity();
                } else {
                    mHandler.sendEmptyMessageDelayed(WHAT_COUNT_DOWN, 1000);
                }
            }
        }
    }

    private void startMainActivity() {
        if (mHandler != null) {
            // Removing the pending tick keeps the handler from navigating a second time.
            mHandler.removeMessages(WHAT_COUNT_DOWN);
        }
        Intent intent = new Intent(this, MainActivity.class);
        if (getIntent() != null) {
            if (getIntent().hasExtra("identify")) {
                intent.putExtra("identify", getIntent().getStringExtra("identify"));
                intent.putExtra("type", getIntent().getSerializableExtra("type"));
            }
        }
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task instead of stacking
        // a new one, and finish drops this screen from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_COUNT_DOWN);
        }
    }

    /**
     * Back is ignored.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resumes the countdown from the remaining time, whatever result the page returns.
        if (requestCode == REQUEST_CODE_WEB) {
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(WHAT_COUNT_DOWN, 1000);
            }
        }
    }
}
