/*
 * Stores the app ID and a key in the app's private shared preferences, keeping the key as Base64
 * text. The lazily created singleton fetches the context from ZegoApiManager on every call. While
 * that context is null, the setters do nothing and the getters return 0 or null.
 */
package com.torvalia.zegolibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.torvalia.zegolibrary.ZegoApiManager;

/**
 * 保存即构SDK的appID和signKey
 */
public class PreferenceUtil {
    private static final String SHARE_PREFERENCE_NAME = "ZEGO_LIVE_ROOM";
    private static final String KEY_APP_ID = "ZEGO_APP_ID";
    private static final String KEY_APP_KEY = "ZEGO_APP_KEY";

    private static PreferenceUtil sInstance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized PreferenceUtil getInstance() {
        if (sInstance == null) {
            sInstance = new PreferenceUtil();
        }
        return sInstance;
    }

    private SharedPreferences getPreferences() {
        Context context = ZegoApiManager.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public void setAppId(long appId) {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            sp.edit().putLong(KEY_APP_ID, appId).apply();
        }
    }

    public long getAppId() {
        SharedPreferences sp = getPreferences();
        // Returns 0 both when nothing was stored and when there is no context.
        return sp == null ? 0 : sp.getLong(KEY_APP_ID, 0);
    }

    public void setAppKey(byte[] appKey) {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            // A null key stores null, which SharedPreferences treats as removing the entry, so
            // getAppKey then returns null.
            sp.edit().putString(KEY_APP_KEY, appKey == null ? null : Base64.encodeToString(appKey, Base64.NO_WRAP)).apply();
        }
    }

    public byte[] getAppKey() {
        SharedPreferences sp = getPreferences();
        String key = sp == null ? null : sp.getString(KEY_APP_KEY, null);
        // NO_WRAP on both sides keeps the text on one line, so the decode returns the bytes that
        // were encoded.
        return key == null ? null : Base64.decode(key, Base64.NO_WRAP);
    }
}
