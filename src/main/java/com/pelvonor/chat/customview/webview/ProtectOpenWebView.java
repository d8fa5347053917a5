/*
 * Builds a view tree showing a web page loaded from one of two API URLs, with an error panel that
 * replaces the web view when loading fails and a button that reloads it. A shared instance is made
 * on the application context; initView inflates a fresh layout on each call, wires the page client
 * and a JS bridge named APPJs, and returns the root for the caller to attach. The loading popup
 * appears only until the first page finishes or fails. onDestory detaches the inner WebView from
 * its parent before destroying it, so it needs the layout still in place, and afterwards drops
 * every held view.
 */
package com.pelvonor.chat.customview.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.pelvonor.chat.common.util.NetworkUtil;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

/**
 * What appears on screen is the root returned by initView, not this View.
 */
public class ProtectOpenWebView extends View {
    private PullToRefreshWebView mWebView;
    private View mRootView;
    private View mErrorView;
    private TextView mRefresh;
    private LKJSObject jsObect;
    private boolean showLoading = true;
    /**
     * Built on the application context, so holding it statically does not keep an Activity alive;
     * initView uses the context passed to it.
     */
    private static ProtectOpenWebView ourInstance;

    public ProtectOpenWebView(Context context) {
        super(context);
    }

    public ProtectOpenWebView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public static ProtectOpenWebView getInstance(Context context) {
        if (ourInstance == null)
            ourInstance = new ProtectOpenWebView(context.getApplicationContext());

        return ourInstance;
    }

    /**
     * touid "0" becomes empty; for touid "0" and created_in "room" the params are
     * "&to_uid=&created_in=room". type "me" picks the create URL and "other" the index URL; any
     * other type leaves url null when it is loaded.
     */
    public View initView(final Context context, String created_in, String touid, String type) {
        String url = null;
        showLoading = true;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        mRootView = layoutInflater.inflate(R.layout.fragment_webview_protect, null);
        mWebView = (PullToRefreshWebView) mRootView.findViewById(R.id.webview_protect);
        mErrorView = mRootView.findViewById(R.id.webview_protect_error);
        mErrorView.setVisibility(GONE);
        mRefresh = (TextView) mRootView.findViewById(R.id.protect_open_webview_error_btn);
        mRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mWebView != null) {
                    // Reloads the current page; onPageFinished then swaps the error panel back
                    // out.
                    mWebView.getRefreshableView().reload();
                }
            }
        });
        mWebView.getRefreshableView().loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        mWebView.getRefreshableView().setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            // 开始加载网页时回调
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (showLoading) {
                    PopLoading.getInstance().setText(context.getString(R.string.pop_loading)).show(context);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                PopLoading.getInstance().hide(context);
                showLoading = false;
                if (mErrorView != null && mWebView != null) {//网页加载完成，隐藏errorView，显示webView
                    // The panel is hidden only while it is showing and the network is reachable,
                    // so a load finishing offline keeps it on screen.
                    if (mErrorView.getVisibility() == VISIBLE && NetworkUtil.isNetAvailable(context)) {
                        mErrorView.setVisibility(GONE);
                        mWebView.setVisibility(VISIBLE);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {//网页加载失败时回调
                super.onReceivedError(view, errorCode, description, failingUrl);
                showErrorPage();//加载错误页面
                PopLoading.getInstance().hide(context);
                showLoading = false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Cancelling stops any page with a certificate error from loading.
                handler.cancel();
            }
        });
        mWebView.getRefreshableView().getSettings().setJavaScriptEnabled(true);
        mWebView.getRefreshableView().getSettings().setAppCacheEnabled(false);
        mWebView.getRefreshableView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getRefreshableView().setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getRefreshableView().getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        jsObect = new LKJSObject(context);
        mWebView.getRefreshableView().addJavascriptInterface(jsObect, "APPJs");

        touid = touid.equals("0") ? "" : touid;
        String params = "" + "&to_uid=" + touid + "&created_in=" + created_in;
        if (type.equals("me")) {
            url = ApiUtils.getApiWardCreateWebView(params);
        } else if (type.equals("other")) {
            url = ApiUtils.getApiWardIndex(params);
        }
        mWebView.getRefreshableView().loadUrl(url);
        return mRootView;
    }

    public PullToRefreshWebView getWebView() {
        return mWebView;
    }

    private void showErrorPage() {
        if (mWebView != null)
            mWebView.setVisibility(GONE);//隐藏webView
        if (mErrorView != null)
            mErrorView.setVisibility(VISIBLE);//显示错误页面
    }

    /**
     * Does nothing once mWebView is null, so a second call is a no-op.
     */
    public void onDestory() {
        if (mWebView != null) {
            if (mWebView.getRefreshableView() != null) {
                // 加载空白页
                mWebView.getRefreshableView().loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                mWebView.getRefreshableView().clearHistory();
                ((ViewGroup) mWebView.getRefreshableView().getParent()).removeView(mWebView.getRefreshableView());
                mWebView.getRefreshableView().destroy();
                mRefresh.setOnClickListener(null);

                mWebView = null;
                mRootView = null;
                mErrorView = null;
                mRefresh = null;
                jsObect = null;
            }
        }
    }
}
