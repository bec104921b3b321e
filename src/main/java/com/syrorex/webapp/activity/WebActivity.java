/*
 * Main screen: builds a SwingWebView inside web_container, wires it to a
 * FileChooserWebChromeClient through a BrowserHost and to SwingJavaScriptModule, then loads
 * home_url. It acts as the chrome client's host for popups, fullscreen, progress and title, and
 * receives the chooser's activity result and runtime permission results, answering whichever
 * pending web request they belong to. Toolbar, menu, bookmarks, settings, notifications and share
 * dialogs wrap their work in runOnUiThread so they can be started from any thread. AppConfig flags
 * decide toolbar visibility, colours and whether exit is confirmed.
 */
package com.syrorex.webapp.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toolbar;

import app.webview.BrowserHost;
import app.webview.FileChooserWebChromeClient;
import app.webview.FullscreenController;
import app.webview.IgnoringStringCallback;
import app.webview.SubWindowHost;

import base.BaseActivity;

import com.syrorex.lib.ui.control.webview.SwingWebView;
import com.syrorex.webapp.R;
import com.syrorex.webapp.javascript.SwingJavaScriptModule;

import common.AppConfig;
import common.AppController;

import java.util.Map;

import listener.ChromeEventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the web app's home page, with SwingJavaScriptModule as the page's bridge to the app.
 */
public class WebActivity extends BaseActivity implements SubWindowHost, FullscreenController, ChromeEventListener {

    /** the name under which the page reaches SwingJavaScriptModule */
    public static final String INTERFACE_NAME = "swingAppInterface";

    public SwingJavaScriptModule module;
    public FileChooserWebChromeClient chromeClient;
    public BrowserHost host;
    public Toolbar toolbar;
    public ProgressBar progressBar;
    public FrameLayout webContainer;
    /**
     * Holds the most recently created popup; a new popup replaces this reference, and
     * closeSubWebView nulls it when that popup is removed.
     */
    public SwingWebView subWebView;
    public String homeUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first, so code that reaches AppController.instance.webActivity, such as
        // LoginManager.tellPage, finds this activity.
        AppController.instance.webActivity = this;
        setContentView(R.layout.activity_web);
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progress);
        webContainer = findViewById(R.id.web_container);
        // The navigation icon exists only while the history allows going back, so this click
        // always has an entry to return to.
        toolbar.setNavigationOnClickListener(v -> goBack());

        // Built in code rather than the layout and stored in BaseActivity.webView, which tellPage
        // relies on.
        webView = new SwingWebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Multiple-window support lets page scripts ask for a new window instead of navigating in
        // place; popups are built in createPopupWindow.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // Runs on every history change, including back, forward and reloads, keeping the
                // back icon in step with canGoBack.
                RebuildToolbar();
            }
        });
        // host, chromeClient and module all hold this same webView, so it must exist before any of
        // them is built.
        host = new BrowserHost(this, webView);
        chromeClient = new FileChooserWebChromeClient(host, this);
        // This activity receives the custom-view show and hide events as the FullscreenController.
        chromeClient.customViewListener = this;
        webView.setWebChromeClient(chromeClient);
        module = new SwingJavaScriptModule(this, webView);
        webView.addJavascriptInterface(module, INTERFACE_NAME);
        webView.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
            // With autoHide on and the toolbar not hidden outright, scrolling down hides it and
            // scrolling up shows it, e.g. oldY 100 to y 140 hides, 140 to 120 shows.
            if (AppConfig.autoHide && !AppConfig.hideToolbar) {
                toolbar.setVisibility(y > oldY ? View.GONE : View.VISIBLE);
            }
        });
        webContainer.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // AppConfig is applied before the first load so the toolbar starts in its configured
        // state.
        updateAppForUi();
        homeUrl = getString(R.string.home_url);
        webView.loadUrl(homeUrl);
        // No history exists yet, so canGoBack is false and the back icon starts hidden.
        RebuildToolbar();
    }

    /** The toolbar shown or hidden, and coloured, as AppConfig says. */
    public void updateAppForUi() {
        toolbar.setVisibility(AppConfig.hideToolbar ? View.GONE : View.VISIBLE);
        // An empty string keeps the layout's colour; a non-empty value must be a form
        // Color.parseColor accepts, such as #RRGGBB, or it throws IllegalArgumentException.
        if (!AppConfig.toolbarBackgroundColor.isEmpty()) {
            toolbar.setBackgroundColor(Color.parseColor(AppConfig.toolbarBackgroundColor));
        }
    }

    /** The back control shown only while the page can go back. */
    public void RebuildToolbar() {
        // A null icon removes the navigation button entirely.
        toolbar.setNavigationIcon(webView.canGoBack() ? getDrawable(android.R.drawable.ic_media_previous) : null);
    }

    public void goBack() {
        webView.goBack();
        // Refreshed here and again from doUpdateVisitedHistory once the history changes.
        RebuildToolbar();
    }

    public void goForward() {
        webView.goForward();
        RebuildToolbar();
    }

    public void goHome() {
        // Loads home as a new history entry, so back still reaches the page that was open.
        webView.loadUrl(homeUrl);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first; only with nothing left does it leave, asking first
        // when AppConfig.askExit is set.
        if (webView.canGoBack()) {
            goBack();
        } else if (AppConfig.askExit) {
            // Yes finishes the activity; No has a null listener and only dismisses the dialog.
            new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                    .setMessage(R.string.ask_exit)
                    .setPositiveButton(R.string.yes, (dialog, which) -> finish())
                    .setNegativeButton(R.string.no, null)
                    .show();
        } else {
            finish();
        }
    }

    public void finishActivity() {
        finish();
    }

    //******************************************************************
    // Bookmarks, menu, settings, notifications, share
    //******************************************************************

    private SharedPreferences bookmarks() {
        // All bookmarks are stored as one JSON array string under the key list in the private
        // bookmarks file.
        return getSharedPreferences("bookmarks", MODE_PRIVATE);
    }

    private JSONArray bookmarkList() {
        try {
            // A missing key reads as an empty array; a stored value that fails to parse also
            // counts as no bookmarks, and the next doBookmark then overwrites it with a fresh
            // array.
            return new JSONArray(bookmarks().getString("list", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public void doBookmark() {
        JSONArray list = bookmarkList();
        try {
            // Duplicates are not checked, so bookmarking a page twice stores two entries; a null
            // title or URL is left out of the entry, since JSONObject.put with null removes the
            // key.
            list.put(new JSONObject().put("title", webView.getTitle()).put("url", webView.getUrl()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole list is rewritten on each bookmark; apply saves it asynchronously.
        bookmarks().edit().putString("list", list.toString()).apply();
    }

    public void goToBookmarkList() {
        runOnUiThread(() -> {
            JSONArray list = bookmarkList();
            String[] titles = new String[list.length()];
            for (int i = 0; i < titles.length; i++) {
                JSONObject bookmark = list.optJSONObject(i);
                // An entry without a title is listed by its URL.
                titles[i] = bookmark.optString("title", bookmark.optString("url"));
            }
            showList(R.string.bookmarks, titles, R.string.no_bookmarks,
                    (dialog, which) -> webView.loadUrl(list.optJSONObject(which).optString("url")));
        });
    }

    private void showList(int title, CharSequence[] items, int emptyMessage, DialogInterface.OnClickListener onPick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle).setTitle(title);
        // An empty list shows emptyMessage instead of rows, so the dialog still opens with only
        // the confirm button.
        if (items.length == 0) {
            builder.setMessage(emptyMessage);
        } else {
            builder.setItems(items, onPick);
        }
        // Confirm has a null listener and only dismisses.
        builder.setPositiveButton(R.string.confirm, null).show();
    }

    public void showMenu() {
        runOnUiThread(() -> {
            // The order here must match the switch below: 0 home, 1 bookmarks, 2 notifications, 3
            // settings, any other index share.
            String[] items = {getString(R.string.home), getString(R.string.bookmarks),
                    getString(R.string.notifications), getString(R.string.settings), getString(R.string.share)};
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // simple_list_item_1 is a TextView, so the cast holds; each colour is applied
                    // only when its AppConfig string is non-empty.
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    if (!AppConfig.menuTextColor.isEmpty()) {
                        view.setTextColor(Color.parseColor(AppConfig.menuTextColor));
                    }
                    if (!AppConfig.menuBackgroundColor.isEmpty()) {
                        view.setBackgroundColor(Color.parseColor(AppConfig.menuBackgroundColor));
                    }
                    return view;
                }
            };
            new AlertDialog.Builder(this, R.style.MyAlertDialogStyle).setAdapter(adapter, (dialog, which) -> {
                switch (which) {
                    case 0: goHome(); break;
                    // These helpers call runOnUiThread themselves; on the UI thread that runs
                    // their body immediately.
                    case 1: goToBookmarkList(); break;
                    case 2: goToNotificationList(); break;
                    case 3: goToSetting(); break;
                    default: doShare();
                }
            }).show();
        });
    }

    /** The push-notification switch; its state is the "Notification_switch_data" preference. */
    public void goToSetting() {
        runOnUiThread(() -> new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .setTitle(R.string.settings)
                .setMultiChoiceItems(new String[]{getString(R.string.push_notifications)},
                        new boolean[]{AppConfig.notificationEnabled}, (dialog, which, checked) -> {
                            if (checked) {
                                module.activePush();
                            } else {
                                module.inactivePush();
                            }
                        })
                .setPositiveButton(R.string.confirm, null)
                .show());
    }

    public void goToNotificationList() {
        runOnUiThread(() -> {
            StatusBarNotification[] active =
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).getActiveNotifications();
            String[] items = new String[active.length];
            for (int i = 0; i < items.length; i++) {
                Bundle extras = active[i].getNotification().extras;
                // A missing title or text appears as the word null, since string concatenation
                // turns a null CharSequence into "null".
                items[i] = extras.getCharSequence(Notification.EXTRA_TITLE) + "\n"
                        + extras.getCharSequence(Notification.EXTRA_TEXT);
            }
            // With a null listener the rows are display-only; tapping one just closes the dialog.
            showList(R.string.notifications, items, R.string.no_notifications, null);
        });
    }

    public void doShare() {
        // getUrl is read on the UI thread, where WebView calls must be made.
        runOnUiThread(() -> doShareWithUrl(webView.getUrl()));
    }

    public void doShareWithUrl(String url) {
        // Sends the URL as plain text through the system chooser.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    //******************************************************************
    // Chrome client's host: popups, fullscreen, progress, title, uploads, permissions
    //******************************************************************

    @Override
    public void createPopupWindow(WebView view, boolean isDialog, Message resultMsg) {
        // Each popup is a fresh SwingWebView flagged isSubWindow and sharing the main chrome
        // client, so its events reach the same handlers.
        subWebView = new SwingWebView(this);
        subWebView.isSubWindow = true;
        subWebView.getSettings().setJavaScriptEnabled(true);
        subWebView.getSettings().setSupportMultipleWindows(true);
        // A plain WebViewClient keeps link loads inside the popup rather than handing them to
        // another app.
        subWebView.setWebViewClient(new WebViewClient());
        subWebView.setWebChromeClient(chromeClient);
        // Added over the main web view in the same FrameLayout and filling it, so the popup covers
        // the page until closed.
        webContainer.addView(subWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(subWebView);
        // Putting the new view into the WebViewTransport and then sending resultMsg is what makes
        // WebView load the requested window into the popup; setWebView must come before
        // sendToTarget.
        resultMsg.sendToTarget();
    }

    /** Removes the given popup, or the open one when window is null. */
    @Override
    public void closeSubWebView(WebView window) {
        WebView popup = window != null ? window : subWebView;
        // The main webView is never removed, so passing it, or passing null with no popup open,
        // does nothing.
        if (popup == null || popup == webView) {
            return;
        }
        webContainer.removeView(popup);
        // The popup is destroyed after leaving the layout and must not be used afterwards.
        popup.destroy();
        // Only the tracked reference is cleared; closing an older popup passed in explicitly
        // leaves subWebView unchanged.
        if (popup == subWebView) {
            subWebView = null;
        }
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            toolbar.setVisibility(View.GONE);
        } else {
            // Leaving fullscreen reapplies AppConfig rather than simply showing the toolbar, so a
            // toolbar configured hidden stays hidden.
            updateAppForUi();
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        progressBar.setProgress(newProgress);
        // At 100 the bar hides; any lower value, e.g. 45, shows it with that progress.
        progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        toolbar.setTitle(title);
    }

    /** The chooser's or the camera's answer (request code 2) handed to the page's upload. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, no waiting client, or a client with no pending callback leaves
        // the result unanswered here.
        FileChooserWebChromeClient client = host.webChromeClientForResult;
        if (requestCode != 2 || client == null || client.uploadMessageArray == null) {
            return;
        }
        // results stays null on cancel or when nothing came back, which the file-chooser callback
        // treats as no files chosen.
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            ClipData clip = data == null ? null : data.getClipData();
            // Multiple picks arrive as ClipData, one URI per item, e.g. three files give a
            // three-element array; ClipData wins over getData.
            if (clip != null) {
                results = new Uri[clip.getItemCount()];
                for (int i = 0; i < results.length; i++) {
                    results[i] = clip.getItemAt(i).getUri();
                }
            } else if (data != null && data.getData() != null) {
                results = new Uri[]{data.getData()};
            } else if (host.cameraImageUri != null) {
                results = new Uri[]{host.cameraImageUri};
            }
        }
        // The callback is answered once and then dropped together with the host's reference, so a
        // later result cannot reach a finished request.
        client.uploadMessageArray.onReceiveValue(results);
        client.uploadMessageArray = null;
        host.setCurrentWebChromeClientForResult(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // granted is true only when at least one result arrived and all are PERMISSION_GRANTED; an
        // empty array, as after a cancelled request, counts as denied, and {GRANTED, DENIED} gives
        // false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (requestCode == 9004) {
            // Request code 9004 answers the page's own permission request through its stored
            // requestPermission callback with granted or denied.
            webView.evaluateJavascript("swingWebViewPlugin.callbackStore['requestPermission']('"
                    + (granted ? "granted" : "denied") + "')", IgnoringStringCallback.INSTANCE);
        } else if (requestCode == 303) {
            Object pending = FileChooserWebChromeClient.pendingPermissionData;
            // Request code 303 answers whatever the chrome client parked; it is cleared first so a
            // repeated result cannot answer the same request twice.
            FileChooserWebChromeClient.pendingPermissionData = null;
            if (pending instanceof PermissionRequest) {
                PermissionRequest request = (PermissionRequest) pending;
                if (granted) {
                    // Grants every resource the page asked for, or none.
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            } else if (pending instanceof Map) {
                // Geolocation requests are parked as a map with callback and origin; the final
                // false means the decision is not remembered.
                Map<?, ?> data = (Map<?, ?>) pending;
                ((GeolocationPermissions.Callback) data.get("callback")).invoke((String) data.get("origin"), granted, false);
            } else if (FileChooserWebChromeClient.permissionResultCallback != null) {
                // With nothing parked, the chrome client's own permissionResultCallback, if set,
                // gets the raw results once and is cleared.
                FileChooserWebChromeClient.permissionResultCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
                FileChooserWebChromeClient.permissionResultCallback = null;
            }
        }
    }
}
