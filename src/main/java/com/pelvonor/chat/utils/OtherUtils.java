/*
 * Static helpers for the app's screens, all but one stateless. Size helpers read the application
 * context's display metrics. The URL builders join paths to the ApiUtils hosts. getFileUrl is the
 * entry that every URL-taking image method passes its path through before handing it to the
 * project's image loader, Fresco or Glide. The only shared mutable state is lastClickTime, guarded
 * by the class lock in isFastDoubleClick. Many helpers catch exceptions and return a default such
 * as 0, "" or false instead of throwing.
 */
package com.pelvonor.chat.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.common.util.UriUtil;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.common.image.ImageLoader;
import com.pelvonor.common.image.ImageLoaderUtil;
import com.pelvonor.common.image.ImageSize;
import com.pelvonor.common.image.LoadImgListener;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by every screen: sizes, number and date formats, asset URLs, image
 * loading, soft input, hashing and files.
 */
public class OtherUtils {
    /**
     * Time of the last click that isFastDoubleClick let through; a rejected click does not move
     * it, so taps at 0, 400 and 800 ms give false, true, false.
     */
    private static long lastClickTime = 0;

    //---------------------------------- sizes ----------------------------------

    public static int dpToPx(float dp) {
        DisplayMetrics dm = MyApplication.applicationContext.getResources().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds to nearest instead of truncating: 10 dp at density
        // 2.75 is 27.5, which gives 28.
        return (int) (dp * dm.density + 0.5f);
    }

    public static int sp2px(float sp) {
        DisplayMetrics dm = MyApplication.applicationContext.getResources().getDisplayMetrics();
        // applyDimension also applies the user's font scale; the result is rounded the same way as
        // dpToPx.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, dm) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform dimen by name; getIdentifier returns 0 when it is absent, and 24
        // dp is used instead.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return dpToPx(24);
    }

    /**
     * A display cut-out (notch) is only reported from Android 9 on; older systems count as none.
     */
    public static boolean hasNotchScreen(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        // getRootWindowInsets is null until the decor view is attached, so a call before the
        // window is shown also gives false.
        return decor.getRootWindowInsets() != null && decor.getRootWindowInsets().getDisplayCutout() != null;
    }

    public static int getBitmapSize(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        // This is the pixel memory of the bitmap in bytes, not the size of any encoded file.
        return bitmap.getByteCount();
    }

    //---------------------------------- numbers and dates ----------------------------------

    /**
     * Groups the digits by three: 1234567 gives "1,234,567".
     */
    public static String format3Num(long num) {
        return new DecimalFormat(",###").format(num);
    }

    public static String format3Num(double num) {
        // Up to two decimals with trailing zeros dropped and at least one integer digit: 1234.5
        // gives "1,234.5", 0.123 gives "0.12".
        return new DecimalFormat(",##0.##").format(num);
    }

    public static String format3Num(String num) {
        if (TextUtils.isEmpty(num)) {
            return "0";
        }
        try {
            // Parsing through BigDecimal accepts forms such as " 1e3 ", which gives "1,000"; text
            // that is not a number comes back unchanged.
            return format3Num(new BigDecimal(num.trim()).doubleValue());
        } catch (NumberFormatException e) {
            return num;
        }
    }

    /**
     * Two digits with a leading zero: 3 gives "03".
     */
    public static String format2Num(int num) {
        return String.format(Locale.US, "%02d", num);
    }

    /**
     * Counts of ten thousand and more are shown in 万 with one decimal: 12345 gives "1.2万".
     */
    public static String formatWNum(long num) {
        // Below 10000 the plain count is shown; 15000 gives "1.5万" and 20000 gives "2万" because
        // "0.#" drops a zero decimal.
        if (num < 10000) {
            return String.valueOf(num);
        }
        return new DecimalFormat("0.#").format(num / 10000.0) + "万";
    }

    /**
     * Money with two decimals and grouped digits: "1234.5" gives "1,234.50".
     */
    public static String defaultformatMoney(String money) {
        try {
            // Formatting the BigDecimal directly keeps its exact value; a null or non-numeric
            // input is caught and returned unchanged.
            return new DecimalFormat(",##0.00").format(new BigDecimal(money.trim()));
        } catch (Exception e) {
            return money;
        }
    }

    public static String dateToDateHour(Date date) {
        // The pattern is purely numeric and is applied in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }

    /**
     * Seconds as "HH:mm:ss".
     */
    public static String getTimeStr(long seconds) {
        // Hours are not wrapped at 24: 90061 seconds gives "25:01:01".
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
    }

    /**
     * Seconds as "mm:ss", with hours in front when there are any.
     */
    public static String getTimeStr2(long seconds) {
        // At 3600 and above the hour form is used; below it minutes stay under 60, e.g. 754 gives
        // "12:34".
        if (seconds >= 3600) {
            return getTimeStr(seconds);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * True from 6:00 until 18:00 local time.
     */
    public static boolean getTimeState() {
        // Uses the default time zone; 18:00 itself already counts as false.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= 6 && hour < 18;
    }

    /**
     * Synchronized so that two threads cannot both pass the 500 ms check against the same
     * lastClickTime.
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    //---------------------------------- urls ----------------------------------

    /**
     * A full URL or an existing local file is returned as it is; a server path is put behind the
     * asset host.
     */
    public static String getFileUrl(String path) {
        // Null or empty gives "" rather than a bare host.
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // A leading slash alone is not enough: "/upload/a.png" that does not exist on the device
        // still goes to the asset host.
        if (path.contains("://") || (path.startsWith("/") && new File(path).exists())) {
            return path;
        }
        return joinUrl(ApiUtils.getAssetHost(), path);
    }

    /**
     * Like getFileUrl, but always on the file domain and never through a resolved address.
     */
    public static String getFileDomainUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // Only http and https prefixes count here and no local-file check is made, so
        // "/sdcard/a.png" is joined to the file domain.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return joinUrl(ApiUtils.getFileDomain(), path);
    }

    /**
     * Images the app keeps on the asset server, e.g. "img/diamondranking_banner.png".
     */
    public static String getAppResImg(String path) {
        return getFileUrl(path);
    }

    /**
     * The image of an ad's content.
     */
    public static String getIv(String content) {
        return getFileUrl(content);
    }

    /**
     * "https://host/a/b.png" gives "a/b.png"; a string without scheme and host is returned as is.
     */
    public static String getUrlAfterHostName(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        int slash = url.indexOf('/', scheme + 3);
        return slash < 0 ? "" : url.substring(slash + 1);
    }

    /**
     * Fills the {uid} and {token} place holders of a page URL with the signed-in user's.
     */
    public static String replaceUrlStr(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // PreferenceManager is read on each call; String.replace swaps every occurrence of each
        // place holder, and no other text is touched.
        return url.replace("{uid}", String.valueOf(PreferenceManager.getInstance().getUserId()))
                .replace("{token}", String.valueOf(PreferenceManager.getInstance().getUserToken()));
    }

    /**
     * Leaves exactly one slash at the join: "h/" and "/p" lose one, "h" and "p" gain one, and
     * mixed cases are concatenated as they are; an empty host returns path alone.
     */
    private static String joinUrl(String host, String path) {
        if (TextUtils.isEmpty(host)) {
            return path;
        }
        if (host.endsWith("/") && path.startsWith("/")) {
            return host + path.substring(1);
        }
        if (!host.endsWith("/") && !path.startsWith("/")) {
            return host + "/" + path;
        }
        return host + path;
    }

    //---------------------------------- images ----------------------------------

    public static void displayImage(Context context, String url, ImageView imageView) {
        // Uses the app's default placeholder colour resource.
        displayImage(context, url, imageView, com.quezhao.huakui.R.color.default_place_holder_color);
    }

    public static void displayImage(Context context, String url, ImageView imageView, int placeHolder) {
        if (imageView == null) {
            return;
        }
        // Drawee views load through Fresco and ignore placeHolder; any other ImageView goes
        // through ImageLoaderUtil with the placeholder.
        if (imageView instanceof SimpleDraweeView) {
            ((SimpleDraweeView) imageView).setImageURI(getFileUrl(url));
            return;
        }
        ImageLoader.Builder builder = new ImageLoader.Builder().url(getFileUrl(url)).imgView(imageView).placeHolder(placeHolder);
        ImageLoaderUtil.getInstance().loadImage(context, builder.build());
    }

    public static void displayDrawable(Context context, ImageView imageView, int resId) {
        if (imageView == null) {
            return;
        }
        if (imageView instanceof SimpleDraweeView) {
            // A drawee view gets the resource through Fresco, so animated drawables play; plain
            // views just show it.
            setLoactionWeb((SimpleDraweeView) imageView, resId);
        } else {
            imageView.setImageResource(resId);
        }
    }

    public static void loadImage(Context context, String url, ImageView imageView, LoadImgListener listener) {
        ImageLoader img = new ImageLoader.Builder().url(getFileUrl(url)).imgView(imageView).loadImgListener(listener).build();
        ImageLoaderUtil.getInstance().loadImage(context, img);
    }

    public static void loadImage2(Context context, String url, ImageView imageView, int placeHolder, LoadImgListener listener) {
        ImageLoader img = new ImageLoader.Builder().url(getFileUrl(url)).imgView(imageView).placeHolder(placeHolder).loadImgListener(listener).build();
        ImageLoaderUtil.getInstance().loadImage(context, img);
    }

    /**
     * Blocks until the bitmap is decoded at size; call it off the main thread.
     */
    public static Bitmap loadImageThumbSync(Context context, String url, ImageSize size, int placeHolder) {
        // No target view is set; the loader returns the bitmap itself, decoded at size.
        ImageLoader img = new ImageLoader.Builder().url(getFileUrl(url)).imageSize(size).placeHolder(placeHolder).build();
        return ImageLoaderUtil.getInstance().loadImageSync(context, img);
    }

    /**
     * Plays a local (animated) drawable in a drawee view.
     */
    public static void setLoactionWeb(SimpleDraweeView view, int resId) {
        if (view == null) {
            return;
        }
        // The URI carries the numeric resource id as its path under Fresco's local-resource
        // scheme. setOldController lets the new controller take over from the view's previous one.
        Uri uri = new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(String.valueOf(resId)).build();
        DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri)
                .setAutoPlayAnimations(true).setOldController(view.getController()).build();
        view.setController(controller);
    }

    public static void glideLoadImage(String url, ImageView imageView, Context context) {
        if (!canLoad(context)) {
            return;
        }
        // centerCrop scales the image to fill the view and cuts off what overflows.
        Glide.with(context).load(getFileUrl(url)).centerCrop().into(imageView);
    }

    public static void glideLoadCircleImage(String url, ImageView imageView, Context context) {
        if (!canLoad(context)) {
            return;
        }
        // asBitmap is needed because CornersTransformation works on bitmaps. CenterCrop runs
        // first, so the circle (radius -1) is cut from a crop that already fills the view.
        Glide.with(context).load(getFileUrl(url)).asBitmap()
                .transform(new CenterCrop(context), new CornersTransformation(context, -1, true, true, true, true))
                .into(imageView);
    }

    public static void glideLoadRoundRadiusImage(String url, ImageView imageView, Context context, int radiusPx) {
        if (!canLoad(context)) {
            return;
        }
        // radiusPx is in pixels, unlike glideLoadRadiusImage, which takes dp.
        Glide.with(context).load(getFileUrl(url)).asBitmap()
                .transform(new CenterCrop(context), new CornersTransformation(context, radiusPx, true, true, true, true))
                .into(imageView);
    }

    /**
     * Rounds only the chosen corners, radius in dp.
     */
    public static void glideLoadRadiusImage(String url, ImageView imageView, Context context, int radiusDp,
                                            boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom) {
        if (!canLoad(context)) {
            return;
        }
        Glide.with(context).load(getFileUrl(url)).asBitmap()
                .transform(new CenterCrop(context), new CornersTransformation(context, dpToPx(radiusDp), leftTop, rightTop, leftBottom, rightBottom))
                .into(imageView);
    }

    private static boolean canLoad(Context context) {
        if (context == null) {
            return false;
        }
        // Loading into a finishing activity is skipped; a context with no activity behind it, such
        // as the application context, is allowed.
        Activity activity = scanForActivity(context);
        return activity == null || !activity.isFinishing();
    }

    /**
     * Rounds the chosen corners of a bitmap; a negative radius makes a circle.
     */
    private static class CornersTransformation extends BitmapTransformation {
        /**
         * A negative value selects circle mode, in which the four corner flags are ignored.
         */
        private final int radius;
        private final boolean leftTop, rightTop, leftBottom, rightBottom;

        CornersTransformation(Context context, int radius, boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom) {
            super(context);
            this.radius = radius;
            this.leftTop = leftTop;
            this.rightTop = rightTop;
            this.leftBottom = leftBottom;
            this.rightBottom = rightBottom;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            int w = toTransform.getWidth();
            int h = toTransform.getHeight();
            // Reuses a pooled ARGB_8888 bitmap of the source size when one is free; the output
            // keeps the source size and ignores outWidth and outHeight.
            Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The shader paints the source pixels through whatever shape is drawn, so only the
            // circle or rounded rect is filled.
            paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            if (radius < 0) {
                // The circle takes the shorter side as diameter, centred: a 200x100 bitmap gives
                // radius 50 at (100, 50).
                float r = Math.min(w, h) / 2f;
                canvas.drawCircle(w / 2f, h / 2f, r, paint);
                return result;
            }
            float r = radius;
            // addRoundRect takes x/y radius pairs in the order top-left, top-right, bottom-right,
            // bottom-left; a false flag leaves that corner square.
            float[] radii = new float[]{
                    leftTop ? r : 0, leftTop ? r : 0,
                    rightTop ? r : 0, rightTop ? r : 0,
                    rightBottom ? r : 0, rightBottom ? r : 0,
                    leftBottom ? r : 0, leftBottom ? r : 0};
            Path path = new Path();
            path.addRoundRect(new RectF(0, 0, w, h), radii, Path.Direction.CW);
            canvas.drawPath(path, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide keys cached results by this id, so radius and all four flags are part of it;
            // equal values share the same cache entries.
            return "CornersTransformation" + radius + leftTop + rightTop + leftBottom + rightBottom;
        }
    }

    /**
     * Saves bitmap as a JPEG in the pictures folder and registers it with the gallery.
     */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        try {
            // Writes to the Pictures folder of external storage; the file name is the current time
            // in milliseconds.
            File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, System.currentTimeMillis() + ".jpg");
            FileOutputStream fos = new FileOutputStream(file);
            boolean ok;
            try {
                ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            try {
                // A failure to register with MediaStore is only logged; the scan broadcast and the
                // return still follow.
                MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            // The result reflects only the JPEG write, not whether the gallery registration
            // worked.
            return ok;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //---------------------------------- views ----------------------------------

    /**
     * A short press bounce: the view shrinks to 90% and comes back.
     */
    public static void clickAnimation(View view) {
        if (view == null) {
            return;
        }
        AnimatorSet set = new AnimatorSet();
        // Both axes run the same 1, 0.9, 1 keyframes together over 200 ms.
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.9f, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.9f, 1f));
        set.setDuration(200);
        set.start();
    }

    /**
     * Walks the ContextWrapper chain to the activity; null when there is none.
     */
    public static Activity scanForActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            // Unwraps base contexts until an Activity is found or a context that is not a wrapper
            // ends the chain.
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    public static void showSoftInputFromWindow(EditText editText) {
        if (editText == null) {
            return;
        }
        // The field is made focusable first so that requestFocus can take effect before the
        // keyboard is asked for.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftInputFromWindow(EditText editText) {
        if (editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * A toast with an icon above the text.
     */
    public static void showToastwithPic(Context context, int resId, String text) {
        // The toast itself is built on the application context, while its views use the passed
        // context; 0xCC000000 is black at about 80% opacity.
        Toast toast = new Toast(context.getApplicationContext());
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(0xCC000000);
        int pad = dpToPx(16);
        layout.setPadding(pad, pad, pad, pad);
        ImageView image = new ImageView(context);
        image.setImageResource(resId);
        layout.addView(image);
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(0xFFFFFFFF);
        layout.addView(textView);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    //---------------------------------- system ----------------------------------

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only the active network counts; one that exists but is not connected gives false.
        return info != null && info.isConnected();
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Any failure, including a missing package, gives 0.
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isWXAppInstalled(Context context) {
        return isAppInstalled(context, "com.tencent.mm");
    }

    private static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent; that is the
            // only exception turned into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens a QQ chat with the given number; without QQ a toast says so.
     */
    public static void openQQ(Context context, String qq) {
        try {
            // The number goes into the uin query parameter as given; when no app handles this URI,
            // startActivity throws and the toast is shown.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
            // NEW_TASK lets the call work from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.getInstance().showToast(context, "请先安装QQ");
        }
    }

    public static void openQQ(Context context, long qq) {
        openQQ(context, String.valueOf(qq));
    }

    /**
     * Hands a downloaded file (an update package) to the system installer.
     */
    public static void openFile(Context context, File file) {
        if (file == null || !file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The file is passed as a file URI with the package-archive type; any failure to start the
        // installer is only logged.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the launcher alias (activity-alias) is switched off.
     */
    public static boolean isComponentDisEnabled(String componentName) {
        PackageManager pm = MyApplication.applicationContext.getPackageManager();
        ComponentName cn = new ComponentName(MyApplication.applicationContext, componentName);
        try {
            // Only the explicit DISABLED state counts; the DEFAULT state, meaning the manifest
            // setting, gives false.
            return pm.getComponentEnabledSetting(cn) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Switches the launcher icon from one alias to the other.
     */
    public static void changeIcon(String disable, String enable) {
        PackageManager pm = MyApplication.applicationContext.getPackageManager();
        try {
            // Disables first and then enables; DONT_KILL_APP keeps the process running, and if the
            // first call throws the second is skipped.
            pm.setComponentEnabledSetting(new ComponentName(MyApplication.applicationContext, disable),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(new ComponentName(MyApplication.applicationContext, enable),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the screen on top is the private chat with uid.
     */
    public static boolean getTopActivityIsChating(Object uid) {
        Activity top = MyApplication.getInstance().getTopActivityStance();
        if (!(top instanceof ChatActivity) || top.isFinishing()) {
            return false;
        }
        // uid is compared by its String.valueOf text, so a Long 42 and a String "42" match the
        // same chat.
        return String.valueOf(uid).equals(((ChatActivity) top).getIdentify());
    }

    //---------------------------------- hashing and files ----------------------------------

    public static String md5_code(String str) {
        try {
            // Hashes the UTF-8 bytes and returns 32 lowercase hex digits; any failure, including a
            // null str, gives "".
            return hex(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * MD5 of the first 100 KB of a file.
     */
    public static String md5_file_100KB(File file) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            // left caps the read at 102400 bytes: each read asks for at most what remains, so the
            // digest covers exactly the first 100 KB, or the whole file if it is shorter.
            int left = 100 * 1024;
            int read;
            while (left > 0 && (read = in.read(buffer, 0, Math.min(buffer.length, left))) != -1) {
                md.update(buffer, 0, read);
                left -= read;
            }
            return hex(md.digest());
        } catch (Exception e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * MD5 of the first 100 * 1024 characters of a string.
     */
    public static String md5_string_100KB(String str) {
        // The cut counts chars, not bytes, so the hashed UTF-8 data can be longer than 100 KB; str
        // must not be null.
        if (str.length() > 100 * 1024) {
            str = str.substring(0, 100 * 1024);
        }
        return md5_code(str);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff maps the signed byte to 0-255 so every byte prints as two digits, e.g. -1
            // gives "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Only regular files are deleted; a directory path gives false.
        return file.isFile() && file.delete();
    }

    public static boolean deleteDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory()) {
            return false;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    // Recurses so each sub folder is emptied before it is deleted; results of the
                    // inner deletes are ignored, and only the final dir.delete decides the return
                    // value.
                    deleteDirectory(f.getAbsolutePath());
                } else {
                    f.delete();
                }
            }
        }
        return dir.delete();
    }
}
