/*
 * Lifecycle contract: start and resume take a Context and int flags, while pause and destroy take
 * nothing.
 */
package com.brivivo.wutasdk;

import android.content.Context;

/**
 * 美颜SDK生命周期
 */
public interface WTSDKLifeCycle {
    void start(Context context, int[] flags);

    void resume(Context context, int[] flags);

    void pause();

    void destroy();
}
