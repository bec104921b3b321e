/*
 * Stand-in for the OneSignal push SDK, which no package registry serves. It holds only the members that the app
 * calls: registration at start (a push token made once and kept on the device), the push switch, and clearing the
 * app's notifications. No push server is reached.
 */
package com.onesignal;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OneSignal {

    private static Context appContext;

    public static void initWithContext(Context context) {
        appContext = context.getApplicationContext();
    }

    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences("OneSignal", Context.MODE_PRIVATE);
    }

    /** The token this device registered with; made at the first registration. */
    public static String getPushToken() {
        String token = prefs().getString("push_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs().edit().putString("push_token", token).apply();
        }
        return token;
    }

    public static void disablePush(boolean disable) {
        prefs().edit().putBoolean("push_disabled", disable).apply();
    }

    public static boolean isPushDisabled() {
        return prefs().getBoolean("push_disabled", false);
    }

    /**
     * This stub cancels every notification the app has posted, while OneSignal's own call removes
     * only the notifications that OneSignal displayed.
     */
    public static void clearOneSignalNotifications() {
        ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
