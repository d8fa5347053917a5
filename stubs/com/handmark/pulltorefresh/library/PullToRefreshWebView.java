// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): a WebView in a
// container; pulling down at the top of the page reloads it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;

public class PullToRefreshWebView extends SwipeRefreshLayout {

    private final WebView webView;

    public PullToRefreshWebView(Context context) {
        this(context, null);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
                // Ends the refresh at once, where the library ends it only when the page finishes
                // loading.
                setRefreshing(false);
            }
        });
    }

    public WebView getRefreshableView() {
        return webView;
    }
}
