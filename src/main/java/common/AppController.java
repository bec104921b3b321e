/*
 * Application subclass that runs first in the process: it publishes itself as instance, fills
 * AppConfig from resources and preferences, restores the signed-in user and starts the Facebook
 * and OneSignal SDKs. Activities put themselves into rootActivity and webActivity, so other
 * classes reach them through instance.
 */
package common;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.FacebookSdk;
import com.onesignal.OneSignal;
import com.syrorex.webapp.R;
import com.syrorex.webapp.activity.WebActivity;

import java.util.UUID;

import login.UserData;

public class AppController extends Application {

    public static AppController instance;

    public Activity rootActivity;
    public WebActivity webActivity;
    /** the signed-in user, kept across restarts by LoginManager */
    public UserData userData;
    public String deviceToken;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppConfig.packageName = getPackageName();
        AppConfig.baseUrl = getString(R.string.base_url);

        SharedPreferences pref = getSharedPreferences(AppConfig.packageName, MODE_PRIVATE);
        // A stored uuid is kept; on the first launch a random one is generated and saved below, so
        // it stays the same across launches.
        AppConfig.uuid = pref.getString("uuid", UUID.randomUUID().toString());
        // firstRun is true only on the launch that finds no flag, because the flag is saved as
        // false right after.
        AppConfig.firstRun = pref.getBoolean("firstrun", true);
        pref.edit().putString("uuid", AppConfig.uuid).putBoolean("firstrun", false).apply();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Any value but "disabled", a missing key included, means notifications are on.
        AppConfig.notificationEnabled = !"disabled".equals(settings.getString("Notification_switch_data", "enabled"));
        // An empty user_id stands for no signed-in user, the same value LoginManager.logout
        // stores.
        userData = new UserData(settings.getString("user_id", ""));

        FacebookSdk.sdkInitialize(this);

        OneSignal.initWithContext(this);
        // Push is switched to match the saved setting before the token is read.
        OneSignal.disablePush(!AppConfig.notificationEnabled);
        deviceToken = OneSignal.getPushToken();
    }
}
