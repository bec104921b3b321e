/*
 * Holds what a FileChooserWebChromeClient needs from its activity, the web view it serves, and the
 * state that must outlive an open chooser or camera: the capture URIs and the client awaiting an
 * answer. WebActivity.onActivityResult reads these fields and then clears the waiting client.
 */
package app.webview;

import android.app.Activity;
import android.net.Uri;

import com.syrorex.lib.ui.control.webview.SwingWebView;

/**
 * WebBrowserを収納するActivityと、ファイル選択の結果を待つ間の状態を保持します。
 */
public class BrowserHost {

    public Activity sourceActivity;
    public SwingWebView webView;

    /**
     * WebActivity.onActivityResult falls back to this URI when the result intent carries no URI of
     * its own.
     */
    public Uri cameraImageUri;
    public Uri videoCaptureImageUri;
    /**
     * Set while an upload waits; onActivityResult answers only this client and then resets it to
     * null.
     */
    public FileChooserWebChromeClient webChromeClientForResult;

    public BrowserHost(Activity sourceActivity, SwingWebView webView) {
        this.sourceActivity = sourceActivity;
        this.webView = webView;
    }

    public Activity getActivity() {
        return sourceActivity;
    }

    public SwingWebView getCurrentWebView() {
        return webView;
    }

    public void setCameraImageUri(Uri uri) {
        cameraImageUri = uri;
    }

    public void setVideoCaptureImageUri(Uri uri) {
        videoCaptureImageUri = uri;
    }

    public void setCurrentWebChromeClientForResult(FileChooserWebChromeClient client) {
        webChromeClientForResult = client;
    }
}
