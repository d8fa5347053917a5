/*
 * Routes image requests to one of two BaseImgLoader instances held by the singleton, picked by the
 * request's type. A loader that has not been set up is initialised lazily with the application
 * context on first use. clear always reaches the UIL loader, and reaches the Glide loader only
 * when the view carries a Glide request. getNetWorkType maps the active connection to a coarse
 * level from 0 to 4.
 */
package com.pelvonor.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.bumptech.glide.request.Request;

/**
 * Entry point for image loading. A request of type PIC_GLIDE goes to Glide, every other type to
 * Universal Image Loader.
 */
public class ImageLoaderUtil {
    /**
     * These are values of ImageLoader.getType(). Only PIC_GLIDE is tested, so PIC_UIL and any
     * unknown value both go to the UIL loader.
     */
    public static final int PIC_GLIDE = 1;
    public static final int PIC_UIL = 2;

    /**
     * When true, requests with wifi strategy 1 only use the network on wifi.
     */
    public static boolean wifiFlag = false;

    private static ImageLoaderUtil mInstance;
    /**
     * Both wrappers are created with the singleton, so each library has a single wrapper for the
     * whole app.
     */
    private final BaseImgLoader mUilLoader = new UilImgLoader();
    private final BaseImgLoader mGlideLoader = new GlideImgLoader();

    private ImageLoaderUtil() {
    }

    public static synchronized ImageLoaderUtil getInstance() {
        if (mInstance == null) {
            mInstance = new ImageLoaderUtil();
        }
        return mInstance;
    }

    /**
     * Calling init more than once does no harm, because each loader is initialised only while
     * isInited reports false.
     */
    public void init(Context context) {
        if (!mUilLoader.isInited()) {
            mUilLoader.init(context);
        }
        if (!mGlideLoader.isInited()) {
            mGlideLoader.init(context);
        }
    }

    private BaseImgLoader loaderFor(ImageLoader img) {
        return img.getType() == PIC_GLIDE ? mGlideLoader : mUilLoader;
    }

    public void loadImage(Context context, ImageLoader img) {
        BaseImgLoader loader = loaderFor(img);
        // A lazy start uses the application context, so the library is never initialised with the
        // caller's activity.
        if (!loader.isInited()) {
            loader.init(context.getApplicationContext());
        }
        loader.loadImage(context, img);
    }

    public Bitmap loadImageSync(Context context, ImageLoader img) {
        BaseImgLoader loader = loaderFor(img);
        if (!loader.isInited()) {
            loader.init(context.getApplicationContext());
        }
        return loader.loadImageSync(context, img);
    }

    public void clear(ImageView imageView) {
        mUilLoader.clear(imageView);
        // Glide is asked to clear only views whose tag holds one of its Request objects. Views
        // that Glide never loaded into are left to UIL alone.
        if (imageView != null && imageView.getTag() instanceof Request) {
            mGlideLoader.clear(imageView);
        }
    }

    /**
     * 0 no network, 1 2G, 2 3G, 3 4G or other mobile, 4 wifi.
     */
    public static int getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing ConnectivityManager, no active network, or a network that is not yet connected
        // all count as 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Wifi is checked before the subtype, which is only read for the other connection types.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 4;
        }
        // The subtype is sorted into cellular generations. EDGE gives 1 and HSPAP gives 2, while
        // LTE, an unknown subtype, or any value not listed falls to the default of 3.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 1;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 2;
            default:
                return 3;
        }
    }
}
