/*
 * Loads one url into a WebView inside a full-width bottom dialog, with JavaScript and DOM storage
 * switched on for the page. Navigation stays in the same view, and closing by the button, by an
 * outside touch or by dismiss stops any load still in progress.
 */
package com.pelvonor.chat.modules.chatroom.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quezhao.huakui.R;

/**
 * Shows a web page (a room activity icon's url) in a bottom dialog; links open inside it.
 */
public class WebViewDialog extends Dialog {

    /**
     * May be null, in which case nothing is loaded and the view stays blank.
     */
    private String mUrl;
    private WebView mWebView;

    public WebViewDialog(Context context, String url) {
        super(context, R.style.BottomDialog);
        mUrl = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_web_view);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        mWebView = (WebView) findViewById(R.id.dialog_web_view);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside the dialog
                // instead of passing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        if (mUrl != null) {
            mWebView.loadUrl(mUrl);
        }
        findViewById(R.id.dialog_web_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // Null only if dismiss runs before onCreate has built the view.
        if (mWebView != null) {
            // Stops any page load still running before the dialog closes.
            mWebView.stopLoading();
        }
        super.dismiss();
    }
}
