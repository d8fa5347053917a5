package com.pelvonor.chat;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.os.Looper;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.quezhao.huakui.R;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * What the tests share: the API server and broker stand-ins, started once per JVM before the
 * application reads its domain setting, and a wait that runs the main looper while the app's
 * requests go over the network.
 */
public final class AppTestSupport {
    private static ApiServer server;
    /** The MqttServices that the tests bound, whose clients waitUntil keeps alive, and when it last did. */
    private static final List<MqttService> services = new ArrayList<>();
    private static long pinged;

    private AppTestSupport() {
    }

    public static synchronized ApiServer server() {
        // Android always has a system handler for uncaught exceptions, which the app's
        // DefaultExceptionHandler hands over to; a plain JVM has none, and the app would exit.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        }
        if (server == null) {
            try {
                server = new ApiServer().start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Runs the main looper until the condition holds, for at most a minute (slow machines). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Robolectric fires no alarms, so Paho's AlarmPingSender never pings and the broker drops each MQTT
            // client 30 s after its last packet; the shared connectionLost then reconnects the app's client, and a
            // room message sent meanwhile is lost. So every few seconds do what the ping alarm does, for every client
            // that the tests' services hold: earlier tests' clients linger too, as the app's close() of a connected
            // client is refused, and their alarms sit in an earlier application. Paho pings only once one is due.
            if (System.currentTimeMillis() - pinged > 3000) {
                pinged = System.currentTimeMillis();
                for (MqttService service : services) {
                    for (Object connection : ReflectionHelpers.<Map<String, ?>>getField(service, "connections").values()) {
                        MqttAsyncClient client = ReflectionHelpers.getField(connection, "myClient");
                        try {
                            if (client != null && client.isConnected()) {
                                client.checkPing(null, null);
                            }
                        } catch (MqttException e) {
                            // lost meanwhile: Paho tells the app's connectionLost
                        }
                    }
                }
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Every text that the views under root show, one per line. */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        if (root instanceof TextView && root.isShown()) {
            sb.append(((TextView) root).getText()).append('\n');
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Adds the url of each of the app's requests that finishes from now on to answered; the listener, to remove once heard. */
    public static com.android.volley.RequestQueue.RequestEventListener hear(List<String> answered) {
        com.android.volley.RequestQueue.RequestEventListener heard = (request, event) -> {
            if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_FINISHED) {
                answered.add(request.getUrl());
            }
        };
        com.pelvonor.chat.http.MySingleton.getInstance().getRequestQueue().addRequestEventListener(heard);
        return heard;
    }

    /** The screen goes to another one and comes back; returns once what it asked meanwhile is answered. */
    public static void leaveAndReturn(org.robolectric.android.controller.ActivityController<?> screen) {
        List<com.android.volley.Request<?>> open = java.util.Collections.synchronizedList(new ArrayList<>());
        com.android.volley.RequestQueue.RequestEventListener asked = (request, event) -> {
            if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_QUEUED) {
                open.add(request);
            } else if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_FINISHED) {
                open.remove(request);
            }
        };
        com.pelvonor.chat.http.MySingleton.getInstance().getRequestQueue().addRequestEventListener(asked);
        screen.pause().stop().restart().start().resume();
        waitUntil(open::isEmpty);
        com.pelvonor.chat.http.MySingleton.getInstance().getRequestQueue().removeRequestEventListener(asked);
    }

    /** Whether the view is shown, has a size and has its middle inside its window, where a finger can reach it. */
    public static boolean inWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        Rect shown = new Rect();
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(shown)
                && shown.contains(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
    }

    /**
     * Taps the view as a finger would: a touch at its middle goes to its window's root, so a view that lies
     * over it there takes the tap instead. The view must be in the window (inWindow).
     */
    public static void tap(View view) {
        if (!inWindow(view)) {
            throw new AssertionError(view + " is not shown inside its window");
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent touch = MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
            view.getRootView().dispatchTouchEvent(touch);
            touch.recycle();
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the activity's window shows the text. */
    public static void waitForText(Activity activity, String text) {
        waitUntil(() -> texts(activity.getWindow().getDecorView()).contains(text));
    }

    /** The page that the server serves at the url, as a browser would get it. */
    public static String served(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The page that the web page dialog on screen (MyWebView) loads, as the server serves it. */
    public static String shownPage() {
        Dialog page = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.webview) != null) {
                page = dialog;
            }
        }
        WebView web = ((PullToRefreshWebView) page.findViewById(R.id.webview)).getRefreshableView();
        return served(Shadows.shadowOf(web).getLastLoadedUrl());
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent waitForStarted(Activity activity) {
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Does what Android does for a bindService call: hands the app the binder of Paho's MqttService,
     * which MqttReceiver binds to reach the broker.
     */
    public static void bindMqttService() {
        Application app = RuntimeEnvironment.getApplication();
        MqttService service = Robolectric.setupService(MqttService.class);
        services.add(service);
        IBinder binder = service.onBind(new Intent(app, MqttService.class));
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), binder);
    }

    /** Signs in as a user of the server's seed, who has granted the storage permission. */
    public static void signIn(long uid, String token, int gender) {
        bindMqttService();
        // A connect that an earlier test started answers that test's application, which is gone; the
        // receiver would wait for that answer and start no other connect.
        ReflectionHelpers.setField(com.pelvonor.chat.thridparty.LMQ.MqttReceiver.getInstance(), "isStartConnect", false);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferenceManager.getInstance().setUserId((int) uid);
        PreferenceManager.getInstance().setUserToken(token);
        PreferenceManager.getInstance().setUserGender(gender);
    }

    public static void signOut() {
        bindMqttService();
        PreferenceManager.getInstance().setUserId(0);
        PreferenceManager.getInstance().setUserToken("");
        PreferenceManager.getInstance().setUserGender(0);
    }

    /** A device content provider that keeps nothing; a test's provider answers just what the app asks of it. */
    public abstract static class DeviceProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
