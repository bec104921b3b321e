/*
 * WebView that exposes itself to page scripts as _VideoEnabledWebView, so an injected script can
 * end fullscreen video, and flags popup instances.
 */
package com.syrorex.lib.ui.control.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class SwingWebView extends WebView {

    /** true for a popup window opened by the page */
    public boolean isSubWindow;

    public SwingWebView(Context context) {
        super(context);
        addJavascriptInterface(this, "_VideoEnabledWebView");
    }

    /** Called by the script that the chrome client injects when a fullscreen video ends. */
    @JavascriptInterface
    public void notifyVideoEnd() {
        // JavascriptInterface calls arrive off the UI thread, so post moves onHideCustomView back
        // onto it.
        post(() -> getWebChromeClient().onHideCustomView());
    }
}
