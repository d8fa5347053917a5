// Stand-in for the Umeng push SDK (com.umeng.message, native code; the statistics part,
// com.umeng.commonsdk/analytics, is the served common AAR): there is no push service here, so the
// agent registers nothing and onAppStart has no channel to report to.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
    }
}
