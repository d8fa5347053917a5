/*
 * Opens when the Umeng push SDK launches the app from a notification. It shows an empty layout and
 * closes itself once the SDK hands over the message intent.
 */
package com.pelvonor.chat.common.im;

import android.content.Intent;
import android.os.Bundle;

import com.quezhao.huakui.R;
import com.umeng.message.UmengNotifyClickActivity;

public class PushActivity extends UmengNotifyClickActivity {

    private static String TAG = PushActivity.class.getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
    }

    // 如果是通过友盟SDK自定义消息的通知打开应用，或者通过友盟通知栏来打开自定义 Activity，都将会调用到此函数， 可在此函数中解析intent获得具体的消息数据
    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        // The intent goes only to the parent class, so this screen reads no push data before it
        // closes.
        finish();
    }
}
