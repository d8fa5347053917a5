/*
 * Shows a web page in a full-screen dialog, driven by one shared instance whose chained setters
 * store the URL, a Referer value, title text and colours, back label and image, background audio,
 * a script snippet and a JS bridge object before show is called. show builds the dialog once,
 * applies the stored look, starts any audio, and loads the URL through a WebViewClient that hands
 * payment and non-http links to other apps as ACTION_VIEW intents and runs the snippet after pages
 * finish. A loading popup runs alongside the page. hide, the back button or dismissing the dialog
 * stops the audio and the popup, and dismissal also clears the shared instance, so the next
 * getInstance starts with empty settings.
 */
package com.pelvonor.chat.customview.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.GiftEffectMusicManager;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class MyWebView {
    /**
     * Shared instance; the dialog's dismiss listener sets it back to null, so stored settings last
     * only for one shown dialog.
     */
    private static MyWebView _instance;
    /**
     * Created on the first show and reused by later show calls until hide sets it to null.
     */
    private Dialog popupWindow;
    private String url;
    /**
     * Sent as the Referer header value; an empty string means the URL loads with no extra headers.
     * setUrl and setGoVUrl reset it to empty, so setAdditionalHttpHeaders must be called after
     * them.
     */
    private String additionalHttpHeaders;
    private String title;
    /**
     * Colour and drawable resource ids here and below; 0 means keep the layout's default, because
     * show skips each one that is 0.
     */
    private int top_color;
    private String audio;
    private int title_color;
    private int back_img;
    private String back_text;
    private String mJs;
    private LKJSObject jsObect;
    /**
     * True until a page finishes or fails, so onPageStarted shows the loading popup for the first
     * load but not for later navigation inside the page.
     */
    boolean showLoading = true;

    /**
     * Setters return this field rather than this, so a chain must start from getInstance.
     */
    public static MyWebView getInstance() {
        if (_instance == null)
            _instance = new MyWebView();

        return _instance;
    }

    public MyWebView setUrl(String url) {
        additionalHttpHeaders = "";
        // The URL is rewritten by OtherUtils.replaceUrlStr before it is stored; setGoVUrl stores
        // it unchanged.
        this.url = OtherUtils.replaceUrlStr(url);
        return _instance;
    }

    public MyWebView setGoVUrl(String url) {
        additionalHttpHeaders = "";
        this.url = url;
        return _instance;
    }

    public MyWebView setAdditionalHttpHeaders(String additionalHttpHeaders) {
        this.additionalHttpHeaders = additionalHttpHeaders;
        return _instance;
    }

    public MyWebView setTitle(String title) {
        this.title = title;
        return _instance;
    }

    public MyWebView setTop_color(int color) {
        this.top_color = color;
        return _instance;
    }

    public MyWebView setAudio(String audio) {
        this.audio = audio;
        return _instance;
    }

    public MyWebView setTitle_color(int color) {
        this.title_color = color;
        return _instance;
    }

    public MyWebView setBack_img(int img) {
        this.back_img = img;
        return _instance;
    }

    public MyWebView setBack_text(String back_text) {
        this.back_text = back_text;
        return _instance;
    }

    public MyWebView setJSObj(LKJSObject object) {
        this.jsObect = object;

        return _instance;
    }

    /**
     * The snippet is run as a javascript: URL in onPageFinished, so it runs again after every
     * finished page, not once.
     */
    public MyWebView addJs(String mJs) {
        this.mJs = mJs;

        return _instance;
    }

    //支持MIUI沉浸式状态栏
    public void setStatusBarStyle(Window window, boolean isTranslucent, boolean isBlack) {
        // Does nothing below API 23. The standard flags choose dark or light status-bar icons,
        // then two reflective steps set vendor-specific dark-icon flags; each step ignores any
        // exception, so on devices without those classes or fields only the standard flags take
        // effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            if (isBlack)
                //设置状态栏字体颜色为黑色
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            else
                //设置状态栏字体颜色为白色
                window.getDecorView().setSystemUiVisibility(0);

            //4.4透明状态栏
            if (isTranslucent)
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //修改miUi的状态栏模式
            Class<? extends Window> clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // setExtraFlags takes a value and a mask; with the dark-mode bit as mask, passing
                // the bit sets it and passing 0 clears it while other extra flags stay.
                extraFlagField.invoke(window, isBlack ? darkModeFlag : 0, darkModeFlag);
            } catch (Exception e) {
            }

            //修改Meizu的状态栏模式
            try {
                //获取lp
                WindowManager.LayoutParams lp = window.getAttributes();
                Field flag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field  trueOrfalse = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");//有些方法不暴露的可以通过这种方式来拿到
                flag.setAccessible(true);
                trueOrfalse.setAccessible(true);

                // The flag field is static, so it is read with a null receiver; the window's
                // bitmask then has that bit set or cleared and is written back through
                // setAttributes.
                int value = flag.getInt(null);
                int bit = trueOrfalse.getInt(lp);
                if (isBlack) {
                    bit |= value;
                } else {
                    bit &= ~value;
                }
                trueOrfalse.setInt(lp, bit);
                window.setAttributes(lp);
            } catch(Exception e){
            }
        }
    }

    /**
     * The dialog is reused when it exists, so the back label and dismiss listener come from the
     * settings at first show, while audio, colours, image, URL and title are applied on every
     * call.
     */
    public void show(final Context activity) {
        showLoading = true;
        if (popupWindow == null) {
            View contentView = LayoutInflater.from(activity).inflate(R.layout.customview_webview, null);
            popupWindow = new Dialog(activity, R.style.Dialog_Fullscreen);

            popupWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);

            Window config = popupWindow.getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                config.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            // On API 21 and up the translucent flag added just before is cleared again, and the
            // status bar is drawn transparent with layout-fullscreen; fitsSystemWindows on the
            // root then pads content below the bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                config.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                config.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                config.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                config.setStatusBarColor(Color.TRANSPARENT);
            }
            contentView.setFitsSystemWindows(true);

            // Opaque, with dark status-bar icons.
            setStatusBarStyle(config, false, true);

            popupWindow.setContentView(contentView);
            popupWindow.getWindow().setWindowAnimations(R.style.AppBaseTheme);

            //关闭
            popupWindow.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide(activity);
                }
            });

            if (back_text != null) {
                TextView goBack = (TextView) popupWindow.findViewById(R.id.top_left_back_txt);
                goBack.setText(back_text);
            }

            //右侧按钮隐藏
            popupWindow.findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);

            popupWindow.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    PopLoading.getInstance().hide(activity);
                    if (GiftEffectMusicManager.getInstance() != null)
                        GiftEffectMusicManager.getInstance().stop();
                    // Clearing the shared instance drops every stored setting, including the JS
                    // bridge.
                    _instance = null;
                }
            });

        }

        // The audio path is turned into a full URL by OtherUtils.getFileDomainUrl before playback
        // starts.
        if (!TextUtils.isEmpty(audio)) {
            GiftEffectMusicManager.getInstance().StartMusic(OtherUtils.getFileDomainUrl(audio),10);
        }

        if (title_color != 0) {
            ((TextView) popupWindow.findViewById(skin.support.R.id.title)).setTextColor(activity.getResources().getColor(title_color));
        }

        if (top_color != 0) {
            popupWindow.findViewById(R.id.floatTop).setBackgroundColor(activity.getResources().getColor(top_color));
        }

        if (back_img != 0) {
            ((ImageView) popupWindow.findViewById(R.id.topBarRightBtnImg)).setImageDrawable(activity.getResources().getDrawable(back_img));
        }

        if (url != null && !url.isEmpty()) {

            //webview
            final PullToRefreshWebView webView = (PullToRefreshWebView) popupWindow.findViewById(R.id.webview);
            // Blanks the view first, so the page from an earlier show is not visible while the new
            // URL loads.
            webView.getRefreshableView().loadDataWithBaseURL(null, "", "text/html", "utf-8", null);

            webView.getRefreshableView().setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // The weixin pay scheme opens an external activity and hides the dialog later;
                    // the mqqapi scheme only opens one; other non-http links go to toLoadInnerApp.
                    if (url.startsWith("weixin://wap/pay?")) {
                        final Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                        }
                        // hide runs 5000 ms later whether or not an activity was found, because
                        // ActivityNotFoundException is ignored above.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hide(activity);
                            }
                        }, 5000);
                        return true;
                    }

                    if (url.startsWith("mqqapi://forward/url?")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                        }
                        return true;

                    }

                    if (url.startsWith("http") || url.startsWith("https")) {
                        if (url.contains("wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?")) {
                            if (url.startsWith("https://")) {
                                url = url.substring(8);
                            } else if (url.startsWith("http://")) {
                                url = url.substring(7);
                            }
                            //打开微信 wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb
                            toLoadInnerApp(activity, url);
                            return false;
                        }
                        // The link is loaded again after replaceUrlStr, and the return false below
                        // also leaves the original request to the WebView.
                        view.loadUrl(OtherUtils.replaceUrlStr(url));
                    } else {
                        toLoadInnerApp(activity, url);
                        return true;
                    }
                    return false;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    if (showLoading) {
                        PopLoading.getInstance().setText(activity.getString(R.string.pop_loading)).show(activity);
                    }

                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // Runs after each finished page, including reloads and followed links.
                    if (!TextUtils.isEmpty(mJs)) {
                        webView.getRefreshableView().loadUrl("javascript:" + mJs);
                    }

                    PopLoading.getInstance().hide(activity);
                    showLoading = false;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Clearing showLoading here keeps later page starts from reopening the popup.
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // 加载空白页
                    webView.getRefreshableView().loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                    PopLoading.getInstance().hide(activity);
                    showLoading = false;
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                               SslError error) {
                    // Cancelling stops any page with a certificate error from loading.
                    handler.cancel();
                }
            });

            webView.getRefreshableView().getSettings().setJavaScriptEnabled(true);
            webView.getRefreshableView().getSettings().setAppCacheEnabled(false);
            webView.getRefreshableView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getRefreshableView().setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            webView.getRefreshableView().getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            // A bridge given to setJSObj is used as is; otherwise one bound to this context is
            // created and stored, so later shows on the same instance reuse it.
            if (jsObect == null) {
                jsObect = new LKJSObject(activity);

            }


            // Page scripts reach the bridge under the global name APPJs.
            webView.getRefreshableView().addJavascriptInterface(jsObect, "APPJs");

            // The Referer header applies only to this first request, not to links followed
            // afterwards.
            if (!additionalHttpHeaders.isEmpty()) {
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", additionalHttpHeaders);
                webView.getRefreshableView().loadUrl(url, extraHeaders);
            } else {
                webView.getRefreshableView().loadUrl(url);
            }
        }

        if (title != null) {
            ((TextView) popupWindow.findViewById(skin.support.R.id.title)).setText(title);
        }

        popupWindow.show();

        // The popup with this fixed text is shown on every call, even with no URL; onPageFinished,
        // onReceivedError, hide and dismissal are what close it.
        PopLoading.getInstance().setText("加载中").show(activity);

    }

    /**
     * Any exception from parsing the URL or starting the activity is ignored, so a link nothing
     * can handle does nothing.
     */
    private void toLoadInnerApp(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * The dialog is dismissed only for an Activity that is not finishing; the reference is cleared
     * in every case, so the next show builds a new dialog.
     */
    public void hide(Context activity) {

        if (popupWindow != null) {
            if (GiftEffectMusicManager.getInstance() != null)
                GiftEffectMusicManager.getInstance().stop();

            PopLoading.getInstance().hide(activity);

            if (popupWindow.getContext() != null) {
                if (activity instanceof Activity) {
                    if (!((Activity) activity).isFinishing()) {
                        popupWindow.dismiss();
                    }
                }
            }

            popupWindow = null;
        }
    }


}
