/*
 * Page load progress and title callbacks, which WebActivity shows in its progress bar and toolbar.
 */
package listener;

import android.webkit.WebView;

public interface ChromeEventListener {

    void onProgressChanged(WebView view, int newProgress);

    void onReceivedTitle(WebView view, String title);
}
