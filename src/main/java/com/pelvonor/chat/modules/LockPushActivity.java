/*
 * Full-screen notice shown over the lock screen that reports how many new messages arrived and,
 * when tapped, opens the chat screen for the sender carried in the intent. The message count is
 * read from the "count" extra at creation and again on each new intent; onNewIntent also stores
 * the new intent, so a later tap reads its "identify" extra. A bright-screen wake lock is taken in
 * onNewIntent and released in onDestroy.
 */
package com.pelvonor.chat.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.MyApplication;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.ui.ChatActivity;

public class LockPushActivity extends Activity implements View.OnClickListener{
    private ImageView imageView_close;
    private TextView textView_close;
    private PowerManager.WakeLock mWakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the window appear above the keyguard, dismiss it, turn the screen on and
        // keep it on while shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_push);
        imageView_close = (ImageView) findViewById(R.id.iv_close);
        textView_close = (TextView) findViewById(R.id.tv_msg);
        imageView_close.setOnClickListener(this);

        // Without a "count" extra the text keeps whatever the layout defines.
        if (getIntent() != null && getIntent().hasExtra("count")) {
            int count = getIntent().getIntExtra("count", 0);
            String pushMessage = "您收到了"+ count + "条" + getString(R.string.application_name) + "新消息";
            textView_close.setText(pushMessage);
        }
        findViewById(R.id.root).setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes the root tap handler open the conversation named by
        // the newest push rather than the first one.
        setIntent(intent);
        acquireWakeLock();
        if (intent != null && intent.hasExtra("count")) {
            int count = intent.getIntExtra("count", 0);
            String pushMessage = "您收到了"+ count + "条" + getString(R.string.application_name) + "新消息";
            textView_close.setText(pushMessage);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseWakeLock();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;

            case R.id.root:
                // A tap on the root without an "identify" extra does nothing and leaves the screen
                // open.
                if (getIntent() != null && getIntent().hasExtra("identify")) {
                    String identify = getIntent().getStringExtra("identify");
                    Intent intent = new Intent(MyApplication.applicationContext, ChatActivity.class);
                    intent.putExtra("identify", identify);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing ChatActivity in the task
                    // instead of stacking another copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    public void acquireWakeLock() {
        // The null check keeps repeated new intents from acquiring more than one lock;
        // releaseWakeLock sets the field back to null.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "SmsSyncService.sync() wakelock.");
            mWakeLock.acquire();
        }
    }

    public void releaseWakeLock() {
        if (mWakeLock != null)
            mWakeLock.release();
        mWakeLock = null;
    }
}
