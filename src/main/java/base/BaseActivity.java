/*
 * Base for the app's activities: shows full-screen ads and a bottom banner through Ads, and
 * reports reward completions to the page by running swingWebViewPlugin.callBackInterfaceByApp in
 * the web view. A subclass must assign webView before any reward callback runs, since tellPage
 * uses it.
 */
package base;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ads.Ads;
import app.webview.IgnoringStringCallback;

import com.syrorex.lib.ui.control.webview.SwingWebView;

import org.json.JSONObject;

/**
 * The app's activities: the page's web view and the ads shown over it.
 */
public class BaseActivity extends Activity {

    public SwingWebView webView;
    public View banner;

    public void showInitAd(String event) {
        Ads.showFullScreen(this, null);
    }

    public void showBanner(String event) {
        // Removing any earlier banner first keeps at most one banner attached.
        closeBanner();
        banner = Ads.banner(this);
        // addContentView layers the banner over the existing content, full width and pinned to the
        // bottom.
        addContentView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void closeBanner() {
        if (banner != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
            banner = null;
        }
    }

    public void showRewardAds(String event) {
        // The callback given to Ads reports to the page, with the event string as the value.
        Ads.showFullScreen(this, () -> tellPage("showRewardAd", event));
    }

    public void showRewardInterstitial(String event) {
        Ads.showFullScreen(this, () -> tellPage("showRewardInterstitial", event));
    }

    public void tellPage(String method, String value) {
        // JSONObject.quote turns value into a JavaScript string literal, e.g. ab"c becomes
        // "ab\"c"; method is placed between single quotes as given.
        webView.evaluateJavascript("swingWebViewPlugin.callBackInterfaceByApp('" + method + "',"
                + JSONObject.quote(value) + ")", IgnoringStringCallback.INSTANCE);
    }
}
