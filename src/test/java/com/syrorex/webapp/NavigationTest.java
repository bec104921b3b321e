/*
 * Calls WebActivity's navigation features through SwingJavaScriptModule. It checks the result on
 * the toolbar, the shadow WebView's history, dialogs and started intents. setUp fixes the static
 * AppConfig flags before start, so each test begins with a visible toolbar, no auto-hide and no
 * exit question. visit seeds the shadow history with the root page and then the given pages,
 * leaving the last one current. url idles before reading, so navigation posted to the main thread
 * has run.
 */
package com.syrorex.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.javascript.SwingJavaScriptModule;

import common.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** WebActivity's toolbar, history, bookmarks, screens, share and exit, as the page calls them through the bridge. */
public class NavigationTest extends AppTestBase {

    WebActivity activity;
    SwingJavaScriptModule module;

    @Before
    public void setUp() {
        // AppConfig fields are static, so each is set here before start rather than left over from
        // an earlier test.
        AppConfig.hideToolbar = false;
        AppConfig.autoHide = false;
        AppConfig.askExit = false;
        AppConfig.toolbarBackgroundColor = "";
        activity = start();
        module = activity.module;
    }

    private void visit(String... urls) {
        shadowOf(activity.webView).pushEntryToHistory("http://localhost:8089/");
        for (String url : urls) {
            shadowOf(activity.webView).pushEntryToHistory(url);
        }
    }

    private String url() {
        idle();
        return activity.webView.getUrl();
    }

    @Test
    public void toolbarFollowsThePage() {
        // 'N' hides the toolbar; the change is posted, so the test idles before checking.
        module.updateAppForToolbar("N", "");
        idle();
        assertEquals(View.GONE, activity.toolbar.getVisibility());

        // 'Y' for both arguments shows the toolbar and turns on auto-hide.
        module.updateAppForToolbar("Y", "Y");
        idle();
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
        assertTrue(AppConfig.autoHide);
        // Scrolling down hides the toolbar, and scrolling back up shows it again.
        activity.webView.scrollTo(0, 300);
        assertEquals(View.GONE, activity.toolbar.getVisibility());
        activity.webView.scrollTo(0, 100);
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
    }

    @Test
    public void historyMovesOneStepEachWay() {
        // History is root, a, b, with b current.
        visit("http://localhost:8089/a", "http://localhost:8089/b");
        module.back();
        assertEquals("http://localhost:8089/a", url());
        // Goes back to root, then forward returns to a, one step each way.
        module.back();
        module.forward();
        assertEquals("http://localhost:8089/a", url());
        // Refresh reloads the current page once without moving in history.
        module.refresh();
        assertEquals("http://localhost:8089/a", url());
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
        // goHome returns to the root page.
        module.goHome();
        assertEquals("http://localhost:8089/", url());
    }

    @Test
    public void canBackAndForwardAreTold() {
        module.isCanBack();
        // The answer's result is the string "false", not a JSON boolean.
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('isCanBack','{\"result\":\"false\"}')", lastScript(activity));
        visit("http://localhost:8089/a");
        // Going back from a leaves a forward entry.
        activity.goBack();
        module.isCanForward();
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('isCanForward','{\"result\":\"true\"}')", lastScript(activity));
    }

    @Test
    public void clearedHistoryHidesTheBackControl() {
        visit("http://localhost:8089/a");
        // With a page to go back to, the rebuilt toolbar shows a navigation icon.
        activity.RebuildToolbar();
        assertNotNull(activity.toolbar.getNavigationIcon());
        // Clearing the route history also takes the icon away, once the main looper has run.
        module.clearWebViewRouteHistory();
        idle();
        assertTrue(shadowOf(activity.webView).wasClearHistoryCalled());
        assertNull(activity.toolbar.getNavigationIcon());
    }

    @Test
    public void navigateBackGoesBackThenAsksBeforeLeaving() {
        visit("http://localhost:8089/a");
        // With history, navigateBack just goes back and the activity stays open.
        module.navigateBack();
        assertEquals("http://localhost:8089/", url());
        assertFalse(activity.isFinishing());

        // At the root with askExit set, it asks first, and only the positive button finishes the
        // activity.
        AppConfig.askExit = true;
        module.navigateBack();
        idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(activity.isFinishing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bookmarksAreKeptAndOpened() {
        // An empty list is shown as a message, not as an empty item list.
        module.goToBookmarkList();
        assertEquals("No bookmarks yet.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        visit("http://localhost:8089/saved");
        // doBookmark saves the current page; the later visit moves away, so the list cannot just
        // echo the current URL.
        module.doBookmark();
        idle();
        visit("http://localhost:8089/other");
        // A fresh activity still lists the bookmark, so it outlives the activity that saved it.
        WebActivity restarted = start();
        restarted.module.goToBookmarkList();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("http://localhost:8089/saved", shadowOf(list).getItems()[0].toString());
        // Choosing the item loads it in the new activity's WebView.
        shadowOf(list).clickOnItem(0);
        assertEquals("http://localhost:8089/saved", restarted.webView.getUrl());
    }

    @Test
    public void menuOpensTheSettingsSwitch() {
        // Notifications are switched off first, so the settings item turns them on.
        module.inactivePush();
        module.showMenu();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Menu item 3 opens the settings dialog, whose item 0 is the notification switch.
        shadowOf(menu).clickOnItem(3);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(settings).clickOnItem(0);
        idle();
        assertTrue(AppConfig.notificationEnabled);
        // The switch is stored as "enabled" under Notification_switch_data as well as in
        // AppConfig.
        assertEquals("enabled", android.preference.PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("Notification_switch_data", null));
    }

    @Test
    public void notificationListShowsStatusBar() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // A posted notification is listed as its title and text joined by a newline.
        manager.notify(1, new Notification.Builder(activity, "Miscellaneous").setContentTitle("Sale")
                .setContentText("today").setSmallIcon(android.R.drawable.ic_dialog_info).build());
        module.goToNotificationList();
        assertEquals("Sale\ntoday", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
    }

    @Test
    public void shareSendsTheUrl() {
        module.doShare();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing wraps an ACTION_SEND intent in a chooser, with the current URL as its text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://localhost:8089/", send.getStringExtra(Intent.EXTRA_TEXT));
        // doShareWithUrl shares the given URL instead.
        module.doShareWithUrl("http://localhost:8089/x");
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://localhost:8089/x", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void exitClosesTheApp() {
        SecurityManager previous = System.getSecurityManager();
        // Turns any System.exit into a SecurityException so the test JVM keeps running;
        // checkPermission is emptied so nothing else is refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            module.doExitApp();
        } finally {
            // Restored in finally, so later tests run without this manager.
            System.setSecurityManager(previous);
        }
        // The activity is finished as part of exiting.
        assertTrue(activity.isFinishing());
    }
}
