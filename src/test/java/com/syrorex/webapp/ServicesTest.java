/*
 * Drives the page bridge's service methods on a started WebActivity and checks the visible effect
 * of each one: ad views and dialogs, spoken text, callback scripts sent back to the page, started
 * intents, Facebook log lines, push preferences and notification manager state. setUp keeps the
 * activity, its bridge module and the system notification manager in fields. Each test then calls
 * module methods and inspects the activity, a Robolectric shadow or the last callback script.
 * Answers to the page have the form swingWebViewPlugin.callBackInterfaceByApp('method', argument),
 * so the tests compare those strings or parse the argument.
 */
package com.syrorex.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.onesignal.OneSignal;
import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.javascript.SwingJavaScriptModule;

import common.AppConfig;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Ads, speech, device token, purchases, review, Facebook events and notification state. */
public class ServicesTest extends AppTestBase {

    WebActivity activity;
    SwingJavaScriptModule module;
    NotificationManager notifications;

    /**
     * Runs before every test, so start() is called again and the three fields always refer to the
     * current test's activity.
     */
    @Before
    public void setUp() {
        activity = start();
        module = activity.module;
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void adsShowAndRewardThePage() {
        module.showBanner("top");
        assertNotNull(activity.banner.getParent());
        // closeBanner must also clear activity.banner itself, as the null check below shows, not
        // just detach the view.
        module.closeBanner();
        assertNull(activity.banner);

        module.showInitAd();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        module.showRewardAd("gold");
        Dialog reward = ShadowDialog.getLatestDialog();
        // Dismissing the dialog stands in for the user closing the ad. The callback checked next
        // carries the reward name as a JSON string, so gold arrives in double quotes.
        reward.dismiss();
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('showRewardAd',\"gold\")", lastScript(activity));
        module.showRewardInterstitial("gems");
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('showRewardInterstitial',\"gems\")", lastScript(activity));
    }

    @Test
    public void speechSpeaksOnceReady() {
        // Marks Locale.KOREA as available in Robolectric's shadow engine, which the success result
        // asserted below needs.
        ShadowTextToSpeech.addLanguageAvailability(Locale.KOREA);
        // The call creates the engine. The test then takes that instance and fires its init
        // listener itself, and checks the result callback and the spoken text only after that.
        module.speakOutViaTTS("annyeong");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);  // the engine is bound
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('speakOutViaTTS','{\"result\":true}')", lastScript(activity));
        assertEquals("annyeong", shadowOf(tts).getLastSpokenText());
        // The second call is read back from the same instance, with no further onInit, so the
        // engine from the first call is kept and reused.
        module.speakOutViaTTS("again");
        assertEquals("again", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void deviceTokenIsThePushRegistration() {
        module.getDeviceToken();
        // The expected token is read from the OneSignal stub, which makes a token once and then
        // keeps it, so this read gives the value the module reported.
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('getDeviceToken','{\"device_token\":\""
                + OneSignal.getPushToken() + "\"}')", lastScript(activity));
    }

    @Test
    public void purchasesAnswerUnavailableWithoutAStore() throws Exception {
        module.buy("coins");
        // awaitScript is given the method's quoted name, so the check does not depend on the
        // answer being in place when the call returns. The code field must be 3 for all three
        // purchase methods.
        assertEquals(3, pageArgument(awaitScript(activity, "'buy'")).getInt("code"));
        module.subscribe("monthly");
        assertEquals(3, pageArgument(awaitScript(activity, "'subscribe'")).getInt("code"));
        // An empty argument still gets an answer with the same code 3.
        module.restorePurchases("");
        assertEquals(3, pageArgument(awaitScript(activity, "'restorePurchases'")).getInt("code"));
    }

    @Test
    public void reviewFallsBackToTheStorePage() throws Exception {
        module.doOpenReview();
        Intent store = null;
        // Polls up to 200 times, calling idle() and sleeping 50 ms before each look, which is
        // about 10 seconds of sleep in all, until some activity has been started.
        for (int i = 0; i < 200 && store == null; i++) {
            idle();
            Thread.sleep(50);
            store = shadowOf(activity).getNextStartedActivity();
        }
        // The fallback is a market: link to the app's own package id.
        assertEquals("market://details?id=com.syrorex.webapp", store.getDataString());
    }

    @Test
    public void facebookEventsReachTheLogger() {
        FacebookSdk.setIsDebugEnabled(true);
        // Debug mode together with the APP_EVENTS behavior makes the Facebook SDK log each event
        // it creates, and ShadowLog captures that log for the search below.
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        module.addFbEvent("opened");
        module.addFbEventWithValue("spent", "2.5");
        module.addFbEventWithParams("bought", "9.99", "sku-1");
        // "free" is not a number; the last assertion expects that no event named broken is created
        // at all.
        module.addFbEventWithValue("broken", "free");
        // Joins every message about a created app event into one string, so each check below is a
        // substring search and also has the whole text as its failure message.
        String log = ShadowLog.getLogs().stream().map(item -> item.msg).filter(m -> m.contains("Created app event"))
                .reduce("", String::concat);
        assertTrue(log, log.contains("\"_eventName\":\"opened\""));
        // "2.5" must come out as the JSON number 2.5, not as a quoted string.
        assertTrue(log, log.contains("\"_valueToSum\":2.5"));
        assertTrue(log, log.contains("\"fb_content_id\":\"sku-1\""));
        assertFalse(log, log.contains("broken"));
    }

    @Test
    public void pushSwitchesAndClearing() {
        // The switch is checked in two places: the app's flag in AppConfig and the disabled flag
        // that the OneSignal stub keeps in its preferences.
        module.inactivePush();
        assertFalse(AppConfig.notificationEnabled);
        assertTrue(OneSignal.isPushDisabled());
        module.activePush();
        assertTrue(AppConfig.notificationEnabled);
        assertFalse(OneSignal.isPushDisabled());

        // Posted straight through the manager rather than through the module, so
        // clearNotificationList has to remove notifications it did not post itself.
        notifications.notify(1, new Notification.Builder(activity, "Miscellaneous")
                .setSmallIcon(android.R.drawable.ic_dialog_info).build());
        module.clearNotificationList();
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    /**
     * Helper for the test below: it reads the last script right after the call, so it relies on
     * the answer being in place by then.
     */
    private String notificationState() {
        module.isNotificationEnabled();
        return lastScript(activity);
    }

    @Test
    public void notificationStateBranches() {
        // With POST_NOTIFICATIONS not yet granted, the answer is off_on_permission.
        assertTrue(notificationState().endsWith("{\"result\":\"off_on_permission\"}')"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // With the permission granted and push switched on, the answer is "1".
        assertTrue(notificationState().endsWith("{\"result\":\"1\"}')"));
        module.inactivePush();
        // Switching push off in the app gives off_on_app.
        assertTrue(notificationState().endsWith("{\"result\":\"off_on_app\"}')"));
        module.activePush();
        // Push is on again, but a channel with IMPORTANCE_NONE makes the answer off_on_system.
        notifications.createNotificationChannel(
                new NotificationChannel("misc", "Miscellaneous", NotificationManager.IMPORTANCE_NONE));
        assertTrue(notificationState().endsWith("{\"result\":\"off_on_system\"}')"));
        // With the channel deleted and notifications disabled for the whole app, the answer is
        // also off_on_system, so both system-level cases give the same result.
        shadowOf(notifications).setNotificationsEnabled(false);
        notifications.deleteNotificationChannel("misc");
        assertTrue(notificationState().endsWith("{\"result\":\"off_on_system\"}')"));
    }

    @Test
    public void systemNotificationSettingsOpen() {
        module.goToNotificationSetting("app");
        // The "app" target must not start an activity from the activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        module.goToNotificationSetting("system");
        Intent settings = shadowOf(activity.getApplication()).getNextStartedActivity();
        // The intent opens the notification settings for this package, com.syrorex.webapp.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("com.syrorex.webapp", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
