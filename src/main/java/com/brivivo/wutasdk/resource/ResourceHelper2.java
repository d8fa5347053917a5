/*
 * Singleton holding the AssetManager of the Context last passed to resume; pause or a null Context
 * clears it, so getAssets returns null until the next resume.
 */
package com.brivivo.wutasdk.resource;

import android.content.Context;
import android.content.res.AssetManager;

/**
 * 渲染资源（assets:// 路径）的访问入口，随SDK resume/pause
 */
public enum ResourceHelper2 {
    INSTANCE;

    public static final String ASSETS_PREFIX = "assets://";

    private AssetManager assets;

    public void resume(Context context) {
        assets = context == null ? null : context.getAssets();
    }

    public void pause() {
        assets = null;
    }

    public AssetManager getAssets() {
        return assets;
    }
}
