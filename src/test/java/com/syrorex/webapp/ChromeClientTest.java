/*
 * Drives FileChooserWebChromeClient through its WebActivity host. It covers file and camera
 * uploads, WebView permission prompts, popup windows, fullscreen video, JavaScript dialogs,
 * progress, title and console logging. Each flow is started on the client and finished by handing
 * WebActivity a permission or activity result, as the platform would. It is then checked through
 * the answers list, to which every callback meant for the page appends. Prompts started by the
 * client use request code 303, those started by the page use 9004, and WebActivity routes each
 * result back by that code.
 */
package com.syrorex.webapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;

import app.webview.FileChooserWebChromeClient;

import com.syrorex.lib.ui.control.webview.SwingWebView;
import com.syrorex.webapp.activity.WebActivity;

import common.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The chrome client's flows, finished by WebActivity as its host. */
public class ChromeClientTest extends AppTestBase {

    WebActivity activity;
    FileChooserWebChromeClient client;
    /**
     * Collects every value handed back to the page, in order: upload URI arrays or null,
     * geolocation origin plus decision, grant or deny, and dialog results.
     */
    final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() {
        AppConfig.hideToolbar = false;
        activity = start();
        client = activity.chromeClient;
        // as on a device, the public Pictures folder lies under the external storage (FileProvider's cached roots dropped)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    private void grant(String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    private void upload(boolean capture) {
        // Asks for multiple image files; capture selects the camera path instead of the chooser.
        client.onShowFileChooser(activity.webView, answers::add, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return capture; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
    }

    private Intent answerUpload(int resultCode, Intent data) {
        // Takes the activity the client started for a result and hands the result straight back to
        // WebActivity, which passes it on to the client. The started intent is returned for
        // checks.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, resultCode, data);
        return started;
    }

    @Test
    public void chosenFilesReachThePage() {
        grant(Manifest.permission.CAMERA);
        upload(false);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // With the camera already granted, no prompt is shown and a chooser starts at once.
        assertEquals(Intent.ACTION_CHOOSER, answerUpload(Activity.RESULT_OK, new Intent().setData(picked)).getAction());
        assertArrayEquals(new Uri[]{picked}, (Uri[]) answers.get(0));
        // The pending callback is cleared once answered, so another upload can start.
        assertNull(client.uploadMessageArray);

        upload(false);
        answerUpload(Activity.RESULT_CANCELED, null);
        // A cancelled chooser still answers, with null.
        assertNull(answers.get(1));
    }

    @Test
    public void cameraPictureReachesThePage() {
        grant(Manifest.permission.CAMERA);
        upload(true);
        // Capture starts the camera directly, and a successful result with no data answers with
        // the URI the host created for the picture.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answerUpload(Activity.RESULT_OK, null).getAction());
        assertArrayEquals(new Uri[]{activity.host.cameraImageUri}, (Uri[]) answers.get(0));
        // That URI comes from the app's FileProvider, which is why setUp moves the public Pictures
        // folder under external storage.
        assertTrue(activity.host.cameraImageUri.toString().startsWith("content://com.syrorex.webapp.fileprovider/"));
        // Video files are named video_ followed by 8 digits, an underscore, 6 digits and a
        // trailing underscore, with an .mp4 suffix.
        assertTrue(client.createVideoUri().getPath().matches(".*/video_\\d{8}_\\d{6}_\\.mp4"));
    }

    @Test
    public void uploadAsksForCameraFirst() {
        upload(false);
        // Without the camera grant, the client first asks for it under request code 303 and waits.
        assertEquals(303, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A denial still opens the chooser, titled File Chooser.
        activity.onRequestPermissionsResult(303, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent chooser = answerUpload(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://x/1")));
        assertEquals("File Chooser", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(1, ((Uri[]) answers.get(0)).length);
        upload(false);
        // Empty result arrays, as when the prompt is dismissed, also let the chooser open.
        activity.onRequestPermissionsResult(303, new String[0], new int[0]);
        assertEquals("File Chooser", answerUpload(Activity.RESULT_OK, null).getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void geolocationAndMediaPromptsAreAnswered() {
        // The geolocation callback records the origin followed by the decision.
        client.onGeolocationPermissionsShowPrompt("http://localhost:8089", (origin, allow, retain) -> answers.add(origin + allow));
        // Granting fine location under code 303 answers the pending prompt with allow true.
        activity.onRequestPermissionsResult(303, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("http://localhost:8089true", answers.get(0));

        String[] asked = {PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        PermissionRequest request = new PermissionRequest() {
            public Uri getOrigin() { return null; }
            public String[] getResources() { return asked; }
            public void grant(String[] resources) { answers.add("grant"); }
            public void deny() { answers.add("deny"); }
        };
        // The camera is not yet granted, so the client asks first, and the denial below answers
        // the page with deny.
        client.onPermissionRequest(request);
        activity.onRequestPermissionsResult(303, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("deny", answers.get(1));
        grant(Manifest.permission.CAMERA);
        // Once the camera is granted, the same request is answered at once with grant.
        client.onPermissionRequest(request);
        assertEquals("grant", answers.get(2));
        // Changing the shared array changes what getResources returns, and an unhandled resource
        // is denied.
        asked[0] = PermissionRequest.RESOURCE_MIDI_SYSEX;
        client.onPermissionRequest(request);
        assertEquals("deny", answers.get(3));
    }

    @Test
    public void pagePermissionRequestIsAnswered() {
        // The page's request goes straight to the system prompt, and its result is answered
        // through callbackStore.
        activity.module.requestPermission(Manifest.permission.CAMERA);
        assertEquals(9004, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(9004, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("swingWebViewPlugin.callbackStore['requestPermission']('denied')", lastScript(activity));
    }

    private Message windowMessage() {
        // onCreateWindow fills this transport with the new WebView before the message is sent on
        // the main looper.
        WebView.WebViewTransport transport = activity.webView.new WebViewTransport();
        return Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
    }

    @Test
    public void popupWindowsOpenAndClose() {
        Message msg = windowMessage();
        // Returning true accepts the popup, which is created as a sub window and added to
        // webContainer.
        assertTrue(client.onCreateWindow(activity.webView, false, true, msg));
        SwingWebView popup = activity.subWebView;
        assertTrue(popup.isSubWindow);
        assertSame(popup, ((WebView.WebViewTransport) msg.obj).getWebView());
        assertSame(activity.webContainer, popup.getParent());

        // Only one popup is allowed: a request from the popup is refused, and an alert titled Too
        // many windows is shown.
        assertFalse(client.onCreateWindow(popup, true, true, windowMessage()));
        assertEquals("Too many windows", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // Closing takes effect once the main looper runs, hence the idle before checking that the
        // popup is detached.
        activity.module.doClosePopup();
        idle();
        assertNull(popup.getParent());

        client.onCreateWindow(activity.webView, false, false, windowMessage());
        // onCloseWindow also removes the popup, leaving only the main WebView in the container.
        client.onCloseWindow(activity.subWebView);
        assertEquals(1, activity.webContainer.getChildCount());
    }

    @Test
    public void fullscreenVideoEndsWhenThePageSaysSo() {
        // Entering fullscreen hides the toolbar.
        client.onShowCustomView(new FrameLayout(activity), () -> { });
        assertTrue(client.customViewShowing);
        assertEquals(View.GONE, activity.toolbar.getVisibility());

        // The WebView is registered as its own _VideoEnabledWebView JavaScript interface, so the
        // page's end signal reaches notifyVideoEnd.
        SwingWebView video = (SwingWebView) shadowOf(activity.webView).getJavascriptInterface("_VideoEnabledWebView");
        // The end is handled on the main looper, which restores the toolbar and clears
        // customViewShowing.
        video.notifyVideoEnd();
        idle();
        assertFalse(client.customViewShowing);
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
    }

    @Test
    public void alertAndConfirmAnswerThePage() {
        // JsResult passes the page's answer to the lambda, and confirming the dialog adds true.
        client.onJsConfirm(activity.webView, "", "Delete?", new JsResult(r -> answers.add(r.getResult())));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete?", shadowOf(confirm).getMessage());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // An alert's OK button also confirms, so both answers are true.
        client.onJsAlert(activity.webView, "", "Saved", new JsResult(r -> answers.add(r.getResult())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of(true, true), answers);
    }

    @Test
    public void progressTitleAndConsoleAreShown() {
        // Progress below 100 shows the bar, and 100 hides it.
        client.onProgressChanged(activity.webView, 40);
        assertEquals(40, activity.progressBar.getProgress());
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        client.onProgressChanged(activity.webView, 100);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        client.onReceivedTitle(activity.webView, "Shop");
        assertEquals("Shop", activity.toolbar.getTitle());
        // Console messages are logged under the browser tag at the matching level, as message,
        // source and line number.
        client.onConsoleMessage(new ConsoleMessage("boom", "app.js", 3, ConsoleMessage.MessageLevel.ERROR));
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("browser").get(0);
        assertEquals(Log.ERROR, item.type);
        assertEquals("Console: boom app.js:3", item.msg);
    }
}
