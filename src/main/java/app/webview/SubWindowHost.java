/*
 * Implemented by WebActivity, which stacks popup web views over its page and removes them.
 */
package app.webview;

import android.os.Message;
import android.webkit.WebView;

/**
 * ポップアップ（サブウィンドウ）を表示できるActivity。
 */
public interface SubWindowHost {

    void createPopupWindow(WebView view, boolean isDialog, Message resultMsg);

    void closeSubWebView(WebView window);
}
