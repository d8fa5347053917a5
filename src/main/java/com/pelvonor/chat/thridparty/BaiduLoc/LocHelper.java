/*
 * Location lookup that writes the result into the two static fields and reports it to one
 * callback. start first takes the newest last-known fix; if there is none, it requests one update
 * from an enabled provider and arms a timeout. The update listener field marks a pending request:
 * it is cleared when the update arrives or when the timeout fires, whichever comes first. That way
 * only one of them reports.
 */
package com.pelvonor.chat.thridparty.BaiduLoc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pelvonor.common.log.Log;

/**
 * The device location, kept in LATITUDE / LONGITUDE (0 until known). The location SDK is replaced
 * by the platform's LocationManager: start takes the newest last-known fix of the network or GPS
 * provider, or else waits up to 15 s for one update, and reports the outcome to the callback.
 */
public class LocHelper {
    private static final String TAG = "LocHelper";
    private static final long TIMEOUT_MS = 15 * 1000;

    /**
     * Static, so every instance and caller shares the last fix; a 0/0 pair is taken to mean no fix
     * yet.
     */
    public static double LATITUDE = 0;
    public static double LONGITUDE = 0;

    /** The permissions a fix needs; ask for them before start. */
    public String[] permissionMustNeedManifest = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public interface LocCallBack {
        void locComplete();

        void locFailed();
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocCallBack locCallBack;
    /**
     * Non-null only while a single update request is pending.
     */
    private LocationListener updateListener;

    public LocHelper(Context context) {
        // Holding the application context keeps the helper from keeping an activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * The callback for the running and later fixes; it replaces the one set before. A fix that is
     * already known is reported at once.
     */
    public void setLocCallBack(LocCallBack locCallBack) {
        this.locCallBack = locCallBack;
        // A known fix is reported at once only while no request is pending; otherwise the pending
        // request reports to this callback when it ends.
        if (updateListener == null && (LATITUDE != 0 || LONGITUDE != 0) && locCallBack != null) {
            locCallBack.locComplete();
        }
    }

    @SuppressLint("MissingPermission")
    public void start() {
        final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            failed();
            return;
        }
        try {
            Location best = null;
            // Example: a network fix with time 1000 and a GPS fix with time 2000 gives the GPS
            // fix, because the larger time is newer.
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (!lm.isProviderEnabled(provider)) {
                    continue;
                }
                Location last = lm.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
            if (best != null) {
                complete(best);
                return;
            }
            // When no cached fix exists, the network provider is preferred over GPS.
            final String provider = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                    : lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
            if (provider == null) {
                failed();
                return;
            }
            // A request is already pending; its update or its timeout will report, so a second one
            // is not started.
            if (updateListener != null) {
                return;
            }
            updateListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Clearing the listener before reporting makes the timeout runnable find null
                    // and skip the failure report.
                    stopUpdates(lm);
                    complete(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // Updates arrive on the main looper, the same thread as the timeout, so the two never
            // race on updateListener.
            lm.requestSingleUpdate(provider, updateListener, Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only fires the failure if no update arrived within TIMEOUT_MS.
                    if (updateListener != null) {
                        stopUpdates(lm);
                        failed();
                    }
                }
            }, TIMEOUT_MS);
        } catch (SecurityException e) {
            // Thrown by the LocationManager calls when the location permissions were not granted.
            Log.w(TAG, "start: no location permission");
            failed();
        }
    }

    private void stopUpdates(LocationManager lm) {
        if (updateListener != null) {
            lm.removeUpdates(updateListener);
            updateListener = null;
        }
    }

    private void complete(Location location) {
        LATITUDE = location.getLatitude();
        LONGITUDE = location.getLongitude();
        if (locCallBack != null) {
            locCallBack.locComplete();
        }
    }

    private void failed() {
        if (locCallBack != null) {
            locCallBack.locFailed();
        }
    }
}
