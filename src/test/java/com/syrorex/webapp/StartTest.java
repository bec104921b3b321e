/*
 * Starts the app with start() and checks the first screen: the web view loaded the local home
 * address, it uses the activity's own chrome client, and it holds the bridge module under
 * INTERFACE_NAME, which answers getDeviceUiStyle with light.
 */
package com.syrorex.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.javascript.SwingJavaScriptModule;

import org.junit.Test;

/** The start: Splash hands over to WebActivity, which shows the home page with the bridge registered. */
public class StartTest extends AppTestBase {

    @Test
    public void splashStartsWebActivityWithPageAndBridge() {
        WebActivity activity = start();
        // Taken from the shadow's registry of JavaScript interfaces, so the test calls the same
        // object the page would.
        SwingJavaScriptModule module =
                (SwingJavaScriptModule) shadowOf(activity.webView).getJavascriptInterface(WebActivity.INTERFACE_NAME);
        activity.chromeClient.onReceivedTitle(activity.webView, "Home page");  // as the web engine reports it
        // The printed lines are only for a person reading the run; no assertion depends on them.
        System.out.println("URL shown: " + shadowOf(activity.webView).getLastLoadedUrl());
        System.out.println("interface: " + WebActivity.INTERFACE_NAME);
        System.out.println("toolbar title: " + activity.toolbar.getTitle());

        assertEquals("http://localhost:8089/", shadowOf(activity.webView).getLastLoadedUrl());
        assertSame(activity.chromeClient, shadowOf(activity.webView).getWebChromeClient());
        module.getDeviceUiStyle();
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('getDeviceUiStyle','light')", lastScript(activity));
    }
}
