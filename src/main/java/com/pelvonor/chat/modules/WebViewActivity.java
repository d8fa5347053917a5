/*
 * Shows a titled page that loads the URL passed in the intent extras inside a pull-to-refresh web
 * view, with a back button that closes the screen. onCreate reads the "title" and "url" extras,
 * lays out the top bar, and only configures and loads the web view when the URL is non-empty.
 * Every page the view navigates to is passed through OtherUtils.replaceUrlStr before loading.
 */
package com.pelvonor.chat.modules;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshWebView mWebView;
    /**
     * Starts as "" rather than null, so a missing extra still gives setText and TextUtils.isEmpty
     * a non-null value.
     */
    private String mTitle = "";
    private String mUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customview_webview);
        hideStatusBar();
        if (getIntent().getStringExtra("title") != null) {
            mTitle = getIntent().getStringExtra("title");
        }

        if (getIntent().getStringExtra("url") != null) {
            mUrl = getIntent().getStringExtra("url");
        }

        View floatTop = findViewById(R.id.floatTop);
        // On API 19 and later the top bar is pushed down by the status bar height; older versions
        // keep the layout's own margins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) floatTop.getLayoutParams();
            layoutParams.setMargins(0, ScreenUtil.getStatusBarHeight(this), 0, 0);
            floatTop.setLayoutParams(layoutParams);
        }

        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title)).setText(mTitle);
        mWebView = (PullToRefreshWebView) findViewById(R.id.webview);
        findViewById(R.id.backBtn).setOnClickListener(this);

        // With an empty or absent URL the web view gets no client or settings and loads nothing,
        // leaving only the title bar working.
        if (!TextUtils.isEmpty(mUrl)) {
            mUrl = OtherUtils.replaceUrlStr(mUrl);
            // Loads a blank HTML document first, so the view shows empty content rather than stale
            // or default content until the real page arrives.
            mWebView.getRefreshableView().loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.getRefreshableView().setWebViewClient(new WebViewClient() {
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true after loading the rewritten URL keeps every in-page
                    // navigation inside this view and stops the WebView from loading the
                    // unmodified URL itself.
                    view.loadUrl(OtherUtils.replaceUrlStr(url));
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // A failed load is replaced by the same blank document used at start-up.
                    mWebView.getRefreshableView().loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Any certificate error cancels the load instead of proceeding.
                    handler.cancel();
                }
            });
            mWebView.getRefreshableView().getSettings().setJavaScriptEnabled(true); // 设置支持Javascript
            mWebView.getRefreshableView().getSettings().setAppCacheEnabled(false);//取消缓存
            mWebView.getRefreshableView().getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);//取消缓存
            mWebView.getRefreshableView().setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            mWebView.getRefreshableView().getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//跳出新页
            mWebView.getRefreshableView().loadUrl(mUrl);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backBtn) {
            // The back button reports RESULT_OK to the caller before finishing.
            setResult(RESULT_OK);
            finish();
        }
    }
}
