/*
 * Adds a fullscreen switch to the chrome client's custom-view listener.
 */
package app.webview;

/**
 * フルスクリーン動画の表示・非表示に合わせて画面を切り替えます。
 */
public interface FullscreenController extends FileChooserWebChromeClient.CustomViewListener {

    void setFullscreen(boolean fullscreen);
}
