/*
 * A shared ValueCallback for string results whose onReceiveValue does nothing, for callers that
 * must pass a callback but ignore its result.
 */
package app.webview;

import android.webkit.ValueCallback;

// 受け取った結果を使用しない ValueCallback
public final class IgnoringStringCallback implements ValueCallback<String> {

    public static final IgnoringStringCallback INSTANCE = new IgnoringStringCallback();

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(String value) {
    }
}
