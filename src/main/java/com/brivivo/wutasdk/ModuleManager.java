/*
 * Singleton holding one Context: attach keeps the application context when there is one, else the
 * given context, and ignores null.
 */
package com.brivivo.wutasdk;

import android.content.Context;

/**
 * 持有SDK当前使用的 Application Context
 */
enum ModuleManager {
    INSTANCE;

    private Context appContext;

    void attach(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    Context getContext() {
        return appContext;
    }
}
