package com.syrorex.webapp.javascript;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.appcompat.widget.b0_2;

import base.BaseActivity;

import com.facebook.d_2;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.onesignal.g3_2;
import com.syrorex.webapp.R;
import com.syrorex.webapp.activity.WebActivity;

import common.AppConfig;
import common.AppController;

import j2.c_2;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import l2.u_2;

import login.LoginManager;

import m2.k_2;

import o6.i_2;
import o6.j_2;
import o6.l_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import q3.n_2;
import q3.o_2;

import s7.f_2;
import s7.g_2;
import s7.h_2;

import t7.p_2;

import u.t_2;

import u0.a_2;

public class SwingJavaScriptModule {
    public Context context;
    public WebView webView;
    public LoginManager loginManager;
    public b0_2 facebookLogger;
    public InAppModuleInterface inAppModule;
    // Never assigned in this module; read by the TTS init listener.
    TextToSpeech tts;

    public SwingJavaScriptModule(Context context, WebView webView) {
        this.webView = webView;
        this.context = context;
        this.loginManager = new LoginManager();
        if (d_2.i()) {
            facebookLogger = new b0_2(context);
        }
        try {
            Class<?> superClass = Class.forName("com.syrorex.webapp.javascript.InAppModuleHelper");
            Constructor<?> constructor = superClass.getConstructor(Context.class, WebView.class);
            inAppModule = (InAppModuleInterface) constructor.newInstance(context, webView);
        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public void updateAppForToolbar(final String key, final String value){
        AppController.instance.webActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if ("Y".equals(key)) {
                    AppConfig.hideToolbar = false;
                    AppConfig.autoHide = "Y".equals(value);
                } else {
                    AppConfig.hideToolbar = true;
                    AppConfig.autoHide = false;
                }

                AppController.instance.webActivity.updateAppForUi();
            }
        });
    }

    @JavascriptInterface
    public void doBookmark(){

        if(context instanceof WebActivity){
            ((BaseActivity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ((WebActivity) context).doBookmark();
                }
            });
        }
    }

    @JavascriptInterface
    public void doOpenPlayStore() {
        Activity activity = (Activity) context;
        openPlayStore(activity);
    }


    /* UI Function */


    /* Permission */
    @JavascriptInterface
    public void requestPermission(String permission) {
        if (v.a_2.a(this.context, permission) != PackageManager.PERMISSION_GRANTED) {
            u.a_2.c(AppController.instance.webActivity, new String[]{permission}, 9004);
        } else {
            webView.post(() -> notifyPermissionGranted());
        }

    }

    private void notifyPermissionGranted() {
        webView.evaluateJavascript("swingWebViewPlugin.callbackStore['requestPermission']('granted')", null);
    }

    @JavascriptInterface
    public void checkPermission(String permission) {
        boolean isPermissionGranted = (v.a_2.a(this.context, permission) == android.content.pm.PackageManager.PERMISSION_GRANTED);

        webView.post(() -> webView.evaluateJavascript("swingWebViewPlugin.callbackStore['checkPermission']('" +
                (isPermissionGranted ? "granted" : "denied") + "')", null));
    }

    public void openCustomTab(Context context, p.e_2 customTabsIntent, Uri uri) {
        customTabsIntent.a.putExtra("android.webkit.extra.JAVASCRIPT_ENABLED", true);

        customTabsIntent.a.putExtra("android.webkit.extra.LOAD_WITH_OVERLAY", true);

        customTabsIntent.a.setPackage("com.android.chrome");
        customTabsIntent.a.setData(uri);
        v.a_2.a_3.b(context, customTabsIntent.a, null);
    }

    @JavascriptInterface
    public void openBrowser(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            p.a_2 builder = new p.a_2();
            builder.a = v.a_2.b(context, R.color.white) | 0xff000000 ;

            p.a_2 mBuilder = builder;
            Context mContext = context;
            if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
                Bundle bundle = new Bundle();
                bundle.putBinder("android.support.customtabs.extra.SESSION", null);
                intent.putExtras(bundle);
            }
            intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);

            Integer toolbarColor = mBuilder.a;
            Bundle customTabBundle = new Bundle();
            if (toolbarColor != null) {
                customTabBundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", toolbarColor);
            }
            intent.putExtras(customTabBundle);

            intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0);
            p.e_2 customTabsIntent = new p.e_2(intent, null);
            openCustomTab(mContext, customTabsIntent, Uri.parse(url));
        } catch (Exception e) {
            System.out.print("test");
        }
    }

    @JavascriptInterface
    public void buy(String sku) {
        this.buy(sku, "consume");
    }

    @JavascriptInterface
    public  void buy(String sku, String type) {
        if (this.inAppModule != null) {
            this.inAppModule.buy(sku, type);
        }
    }

    @JavascriptInterface
    public  void subscribe(String sku) {
        if (this.inAppModule != null) {
            this.inAppModule.subscribe(sku);
        }
    }


    @JavascriptInterface
    public void requestCallOnApp(final String param) {

        String url = "";
        String method = "";
        JSONObject param_json = null;

        try {
            JSONObject json = new JSONObject(param);

            url = json.get("url").toString();
            method = json.get("method").toString();
            param_json = json.getJSONObject("parameter");
            final JSONObject params = param_json;

            // Volley request method: 0 = GET, 1 = POST
            int Method = "get".equals(method.toLowerCase()) ? 0 : 1;

            // Request a string response from the provided URL.
            l2.n_2<String> stringRequest = new m2.i_2(Method, url,
                    new l2.p_2.b_2<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.i("Ret:", response);
                            WebView view = webView;
                            JSONObject returnVal = new JSONObject();

                            try {

                                returnVal.put("code", "200");

                                boolean isjson = false;


                                try {
                                    JSONObject jroot = new JSONObject(response);
                                    isjson = true;
                                } catch (JSONException e) {
                                    isjson = false;
                                }
                                if (!isjson) {
                                    try {
                                        JSONArray jroot2 = new JSONArray(response);
                                        isjson = true;
                                    } catch (JSONException e) {
                                        isjson = false;
                                    }

                                }
                                if (isjson) {

                                    JSONObject jroot = new JSONObject(response);
                                    returnVal.put("response", jroot);

                                } else {
                                    returnVal.put("response", response);
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            final String script = "swingWebViewPlugin.callBackInterfaceByApp('requestCallOnApp'," + JSONObject.quote(returnVal.toString()) + ")";

                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.evaluateJavascript(script, null);
                                }
                            });
                        }
                    }, new l2.p_2.a_2() {
                @Override
                public void onErrorResponse(u_2 error) {

                    JSONObject returnVal = new JSONObject();

                    try {
                        returnVal.put("code", String.valueOf(error.k.a));
                        returnVal.put("response", error.getMessage());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    WebView view = webView;
                    final String script = "swingWebViewPlugin.callBackInterfaceByApp('requestCallOnApp'," + JSONObject.quote(returnVal.toString()) + ")";

                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.evaluateJavascript(script, null);
                        }
                    });


                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params_finla = new HashMap<String, String>();

                    Iterator<String> iterator_route = params.keys();
                    String key_route = null;
                    while (iterator_route.hasNext()) {
                        key_route = (String) iterator_route.next();
                        try {
                            params_finla.put(key_route, (String) params.get(key_route));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    return params_finla;
                }

                @Override
                public Map<String, String> getHeaders() {
                    final Map<String, String> headers = new HashMap<>();
                    headers.put("app-id", "YOUR_APP_ID");
                    headers.put("uuid", AppConfig.uuid);
                    headers.put("package_name", AppConfig.packageName);
                    return headers;
                }



            };

            // Instantiate the RequestQueue.
            l2.o_2 queue = k_2.a(context);

            stringRequest.setRetryPolicy(new l2.f_2(
                    2000,
                    2,
                    1f));

            // Add the request to the RequestQueue.
            queue.a(stringRequest);

            queue.b(new l2.o_2.b_2() {
                // This method is called when a request has finished processing
                @Override
                public void onRequestFinished(l2.n_2 request) {

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void showInitAd() {
    }

    @JavascriptInterface
    public void showInitAd(String event) {
    }

    @JavascriptInterface
    public void showBanner() {
    }

    @JavascriptInterface
    public void showBanner(String event) {
    }

    @JavascriptInterface
    public void showRewardAd(String event) {
    }

    @JavascriptInterface
    public void closeBanner() {
    }

    @JavascriptInterface
    public void showRewardInterstitial(String event) {
    }

    @JavascriptInterface
    public void doExitApp() {

        try {

            Activity activity = (WebActivity) context;

            int ignored = u.a_2.c;
            activity.finishAffinity();

            System.runFinalizersOnExit(true);
            System.exit(0);

        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public void doAppLoad(String method) {
    }

    @JavascriptInterface
    public void doLoginWithGroup(String userId, String passwd, String roleName) {

        try {

            if (this.loginManager != null) {
                Context context = this.context;
                c_2 currentUserData = AppController.instance.userData;

                if (currentUserData == null || userId.equals(currentUserData.b)) {
                    SharedPreferences prs = a_2.a(context);
                    String userRoleName = prs.getString("role_name", null);

                    if (userRoleName != null && !userRoleName.equals(roleName)) {
                        return;
                    }
                }

                this.loginManager.login(context, userId, "@wd", passwd, "YOUR_APP_ID", roleName);
            }

        } catch (Exception e) {

        }

    }

    @JavascriptInterface
    public void doLogin(String userId, String passwd) {

        try {

            if (this.loginManager != null) {
                Context context = this.context;
                c_2 currentUserData = AppController.instance.userData;

                if (currentUserData != null) {
                    if (userId.equals(currentUserData.b) == false) {
                        this.loginManager.login(context, userId, "@wd", passwd, "YOUR_APP_ID", null);
                    }
                }

            }

        } catch (Exception e) {

        }

    }

    @JavascriptInterface
    public void doClosePopup() {

        try {

            AppController.instance.webActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((WebActivity)context).closeSubWebView(null);
                }
            });

        } catch (Exception e) {
            System.out.println(e);
        }

    }

    @JavascriptInterface
    public void doLogout() {

        try {

            if (this.loginManager != null) {
                this.loginManager.logout(this.context);
            }

        } catch (Exception e) {

        }

    }

    @JavascriptInterface
    public void goToBookmarkList() {

        if (context instanceof WebActivity) {
            ((WebActivity) context).goToBookmarkList();
        }


    }

    @JavascriptInterface
    public void goHome() {
        if(context instanceof WebActivity){
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (context instanceof WebActivity) {
                        ((WebActivity) context).goHome();
                    }
                }
            });
        }

    }

    @JavascriptInterface
    public void navigateBack() {
        boolean isWebActivity = context instanceof WebActivity;
    }

    @JavascriptInterface
    public void back() {
        if(context instanceof WebActivity){
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (context instanceof WebActivity) {
                        ((WebActivity) context).goBack();
                    }
                }
            });
        }

    }

    @JavascriptInterface
    public void doOpenReview() {

        // Requests the in-app review flow through the Play Core review service.
        Context context = this.context;
        Context applicationContext = context.getApplicationContext();
        Context reviewContext = applicationContext != null ? applicationContext : context;
        g_2 manager = new g_2(new s7.j_2(reviewContext));
        s7.j_2 reviewService = manager.a;
        t7.g_2 logger = s7.j_2.c;
        logger.b("requestInAppReview (%s)", reviewService.b);
        i_2 request;
        if (reviewService.a == null) {
            Object[] args = new Object[0];
            if (Log.isLoggable("PlayCore", Log.ERROR)) {
                Log.e("PlayCore",
                        t7.g_2.c(logger.a, "Play Store app is either not installed or not the official version", args));
            }
            request = l_2.d(new s7.a_2(-1));
        } else {
            j_2 taskSource = new j_2<>();
            p_2 serviceConnection = reviewService.a;
            h_2 requestTask = new h_2(reviewService, taskSource, taskSource);
            synchronized (serviceConnection.f) {
                serviceConnection.e.add(taskSource);
                taskSource.a.b(new s2.s_2(serviceConnection, taskSource, 5));
            }
            synchronized (serviceConnection.f) {
                if (serviceConnection.k.getAndIncrement() > 0) {
                    t7.g_2 connectionLogger = serviceConnection.b;
                    Object[] args = new Object[0];
                    if (Log.isLoggable("PlayCore", Log.DEBUG)) {
                        Log.d("PlayCore", t7.g_2.c(connectionLogger.a, "Already connected to the service.", args));
                    }
                }
            }
            t7.j_2 connectTask = new t7.j_2(serviceConnection, taskSource, requestTask);
            serviceConnection.a().post(connectTask);
            request = taskSource.a;
        }

        request.b(task -> handleReviewResult(manager, task));
    }

    private void handleReviewResult(s7.c_2 manager, i_2 task){
        if (task.n()) {
            s7.b_2 reviewInfo = (s7.b_2) task.j();
            Activity activity = (Activity) context;
            g_2 reviewManager = (g_2) manager;

            i_2 flow;
            if (reviewInfo.b()) {
                flow = l_2.e(null);
            } else {
                Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
                intent.putExtra("confirmation_intent", reviewInfo.a());
                intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
                j_2 taskSource = new j_2<>();
                intent.putExtra("result_receiver", new f_2(reviewManager.b, taskSource));
                activity.startActivity(intent);
                flow = taskSource.a;
            }
            flow.b(SwingJavaScriptModule::onReviewResult);
        } else {
            // Review flow unavailable: fall back to the store page.
            Activity activity = (Activity) context;

            openPlayStore(activity);
        }
    }

    private static void onReviewResult(i_2 result) {

    }

    private static void openPlayStore(Activity activity) {

        final String appPackageName = activity.getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setData(Uri.parse("market://details?id="+appPackageName));
            activity.startActivity(intent );
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @JavascriptInterface
    public void addFbEventWithParams(String event, String price, String sku) {
        try {

            facebookLogger.c(event, Double.valueOf(price),sku);

        } catch (Exception e) {
            System.out.println(e);
        }
    }


    @JavascriptInterface
    public void addFbEventWithValue(String event, String price) {
        try {

            b0_2 logger = facebookLogger;
            Double value = Double.valueOf(price);
            n_2 loggerHolder = (n_2) logger.l;
            double valueToSum = value;
            o_2 eventsLogger = loggerHolder.a;
            // Crash-shielded event logging.
            if (!n4.a_2.b(eventsLogger)) {
                try {
                    eventsLogger.d(event, valueToSum, null);
                } catch (Throwable t) {
                    n4.a_2.a(t, eventsLogger);
                }
            }

        } catch (Exception e) {
            System.out.println(e);
        }
    }

    @JavascriptInterface
    public void addFbEvent(String event) {
        try {

            o_2 eventsLogger = ((n_2) facebookLogger.l).a;
            // Crash-shielded event logging.
            if (!n4.a_2.b(eventsLogger)) {
                try {
                    eventsLogger.e(event, null);
                } catch (Throwable t) {
                    n4.a_2.a(t, eventsLogger);
                }
            }

        } catch (Exception e) {
            System.out.println(e);
        }
    }

    @JavascriptInterface
    public void copyToClipboard(String str) {


        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", str);
        clipboard.setPrimaryClip(clip);

    }

    @JavascriptInterface
    public void speakOutViaTTS(String text) {
    }

    @JavascriptInterface
    public void loadVariable(String key) {

        try {

            SharedPreferences prefs = context.getSharedPreferences("MySharedPref",
                    Context.MODE_PRIVATE);
            String returnKeyVal = prefs.getString(key, "");


            WebView view = webView;

            final String script = "swingWebViewPlugin.callBackInterfaceByApp('loadVariable'," + JSONObject.quote(returnKeyVal) + ")";

            view.post(new Runnable() {
                @Override
                public void run() {
                    view.evaluateJavascript(script, null);
                }
            });

        } catch (Exception e) {
            System.out.print("test");
        }
    }

    @JavascriptInterface
    public void getVariable(String key) {
        try {

            SharedPreferences prefs = context.getSharedPreferences("MySharedPref",
                    Context.MODE_PRIVATE);

            String returnKeyVal = prefs.getString(key, "");

            WebView view = webView;

            JSONObject returnVal = new JSONObject();

            try {
                returnVal.put("value", returnKeyVal);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final String script = "swingWebViewPlugin.callBackInterfaceByApp('getVariable'," + JSONObject.quote(returnVal.toString()) + ")";

            view.post(new Runnable() {
                @Override
                public void run() {
                    view.evaluateJavascript(script, null);
                }
            });

        } catch (Exception e) {
            System.out.print("test");
        }
    }

    @JavascriptInterface
    public void setVariable(String key, String value) {

        try {

            SharedPreferences prefs = this.context.getSharedPreferences(
                    "MySharedPref", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.apply();

        } catch (Exception e) {
        }
    }

    private void saveBitmapToGallery(Bitmap bitmap) {

        ContentResolver resolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();

        String filename = "webview_capture_" + System.currentTimeMillis() + ".png";

        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/MyApp");
        contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);

        Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

        try {
            OutputStream outputStream = resolver.openOutputStream(imageUri);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();

            contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
            resolver.update(imageUri, contentValues, null, null);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void saveContact(String firstName, String lastName, String phoneNumber) {

        try {

            ContentValues values = new ContentValues();
            values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, (String) null);
            values.put(ContactsContract.RawContacts.ACCOUNT_NAME, (String) null);
            Uri rawContactUri = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
            long rawContactId = ContentUris.parseId(rawContactUri);
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName);
            values.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastName);
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber);
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);


            WebView view = webView;

            final String script = "swing2appPluginJs.callback('saveContact',true, null)";

            view.post(new Runnable() {
                @Override
                public void run() {
                    view.evaluateJavascript(script, null);
                }
            });
        } catch (Exception e) {
            System.out.print("test");
            WebView view = webView;

            final String script = "swing2appPluginJs.callback('saveContact',false, " + JSONObject.quote(String.valueOf(e.getMessage())) + ")";

            view.post(new Runnable() {
                @Override
                public void run() {
                    view.evaluateJavascript(script, null);
                }
            });
        }

    }

    @JavascriptInterface
    public  void doExternalOpen(String url) {
        try {

            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            context.startActivity(browserIntent);
        } catch (Exception e) {
            System.out.print("test");
        }
    }

    @JavascriptInterface
    public void isNotificationEnabled() {

        String returnVal = "off_on_system";

        t_2 managerCompat = new t_2(context);

        if (managerCompat.a()) {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU
                    && v.a_2.a(context, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                returnVal = "off_on_permission";
            } else if (AppConfig.notificationEnabled == false) {
                returnVal = "off_on_app";
            } else {

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                boolean channelDisabled = false;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    List<NotificationChannel> list = notificationManager.getNotificationChannels();
                    for (int i = 0; i < list.size(); i++) {

                        NotificationChannel notificationChannel = list.get(i);

                        if (notificationChannel != null) {

                            if (notificationChannel.getName().equals("Miscellaneous") && notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                                channelDisabled = true;
                                break;
                            }


                        }

                    }
                }

                if (channelDisabled == false) {
                    returnVal = "1";
                }
            }

        }


        if (context instanceof WebActivity) {

            WebView view = webView;

            JSONObject returnVal2 = new JSONObject();

            try {
                returnVal2.put("result", returnVal);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final String script = "swingWebViewPlugin.callBackInterfaceByApp('isNotificationEnabled','" + returnVal2.toString() + "')";

            view.post(new Runnable() {
                @Override
                public void run() {
                    view.evaluateJavascript(script, null);
                }
            });

        }
    }

    @JavascriptInterface
    public void goToNotificationSetting(String type){

        if ("system".equals(type)) {

            Context context = this.context;

            context.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                    .putExtra(Settings.EXTRA_CHANNEL_ID, "Miscellaneous"));

        }

    }

    @JavascriptInterface
    public void inactivePush(){

        SharedPreferences settings = a_2.a(context);
        settings.edit().putString("Notification_switch_data", "disabled").apply();

        AppConfig.notificationEnabled = false;
        g3_2.i(true);
    }

    @JavascriptInterface
    public void activePush(){

        SharedPreferences settings = a_2.a(context);
        settings.edit().putString("Notification_switch_data", "enabled").apply();

        AppConfig.notificationEnabled = true;
        g3_2.i(false);
    }

    @JavascriptInterface
    public void isFirstRun(){

        boolean firstRun = false;

        SharedPreferences pref = context.getSharedPreferences(AppConfig.packageName, Context.MODE_PRIVATE);
        firstRun = AppConfig.firstRun || pref.getBoolean("firstrun", true);

        JSONObject returnVal2 = new JSONObject();

        try {
            returnVal2.put("result", firstRun);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebView view = webView;

        final String script = "swingWebViewPlugin.callBackInterfaceByApp('isFirstRun','" + returnVal2.toString() + "')";

        view.post(new Runnable() {
            @Override
            public void run() {
                view.evaluateJavascript(script, null);
            }
        });
    }

    @JavascriptInterface
    public void forward() {

        if(context instanceof WebActivity){
            (((WebActivity) context)).goForward();
        }

        if(context instanceof WebActivity){
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (context instanceof WebActivity) {
                        ((WebActivity) context).goForward();
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void goToSetting() {

        if(context instanceof WebActivity){
            (((WebActivity) context)).goToSetting();

        }
    }

    @JavascriptInterface
    public void isCanForward() {

        if(context instanceof WebActivity){

            WebView view = webView;

            String t = String.valueOf(webView.canGoForward());

            JSONObject returnVal = new JSONObject();

            try {
                returnVal.put("result", t);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final String script = "swingWebViewPlugin.callBackInterfaceByApp('isCanForward','" + returnVal.toString() + "')";

            view.post(new Runnable() {
                @Override
                public void run() {
                    view.evaluateJavascript(script, null);
                }
            });

        }

    }

    @JavascriptInterface
    public void isCanBack() {

        if(context instanceof WebActivity){

            String t = String.valueOf(webView.canGoBack());
            WebView view = webView;
            JSONObject returnVal = new JSONObject();

            try {
                returnVal.put("result", t);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final String script = "swingWebViewPlugin.callBackInterfaceByApp('isCanBack','" + returnVal.toString() + "')";

            view.post(new Runnable() {
                @Override
                public void run() {
                    view.evaluateJavascript(script, null);
                }
            });

        }

    }

    @JavascriptInterface
    public void clearCache(){


        WebView view = webView;
        view.post(new Runnable() {
            @Override
            public void run() {

                view.clearCache(true);
                view.clearFormData();
                view.clearSslPreferences();

                CookieManager.getInstance().removeAllCookies(new ValueCallback() {

                    @Override
                    public void onReceiveValue(Object value) {
                        Log.d("onReceiveValue", value.toString());
                    }
                });

                CookieManager.getInstance().flush();

            }
        });
    }

    @JavascriptInterface
    public void showMenu(){

        if(context instanceof WebActivity){
            ((WebActivity) context).showMenu();
        }

    }

    @JavascriptInterface
    public void doShare(){

        if(context instanceof WebActivity){
            ((WebActivity) context).doShare();
        }
    }

    @JavascriptInterface
    public void doShareWithUrl(String url){
        if(context instanceof WebActivity){
            ((WebActivity) context).doShareWithUrl(url);
        }
    }

    @JavascriptInterface
    public void clearNotificationList() {
        try {

            g3_2.h();
            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();

        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void goToNotificationList() {

        if(context instanceof WebActivity){
            ((WebActivity) context).goToNotificationList();
        }
    }

    @JavascriptInterface
    public void clearWebViewRouteHistory(){

        WebView view = webView;

        view.post(new Runnable() {
            @Override
            public void run() {

                view.clearHistory();

                if (context instanceof WebActivity) {
                    ((WebActivity) context).RebuildToolbar();
                }

            }
        });
    }

    @JavascriptInterface
    public void getDeviceUiStyle(){

        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        String deviceUiStyle = "light";
        int currentNightMode = context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                deviceUiStyle = "dark";
                break;
        }
        WebView view = webView;
        final String script = "swingWebViewPlugin.callBackInterfaceByApp('getDeviceUiStyle','" + deviceUiStyle + "')";

        view.post(new Runnable() {
            @Override
            public void run() {
                view.evaluateJavascript(script, null);
            }
        });
    }

    @JavascriptInterface
    public void getDeviceToken(){
    }

    @JavascriptInterface
    public void restorePurchases(String param){

        if (this.inAppModule != null) {
            this.inAppModule.restorePurchases(param);
        }

    }

    @JavascriptInterface
    public void getAppVersion(){

        try {

            String MANUFACTURER = Build.MANUFACTURER;
            String MODEL = Build.MODEL;
            int SDK_INT = Build.VERSION.SDK_INT;
            String RELEASE = Build.VERSION.RELEASE;
            String RADIO = Build.getRadioVersion();
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = pInfo.versionName;

            JSONObject returnVal = new JSONObject();

            try {
                returnVal.put("model", MODEL);
                returnVal.put("sdk_version", SDK_INT);
                returnVal.put("version_release", RELEASE);
                returnVal.put("manufacturer", MANUFACTURER);
                returnVal.put("app_version", versionName);
                returnVal.put("radio_version", RADIO);
                returnVal.put("package_name", pInfo.packageName);
                returnVal.put("uuid", AppConfig.uuid);
                returnVal.put("device_token", AppController.instance.deviceToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            WebView view = webView;

            final String script = "swingWebViewPlugin.callBackInterfaceByApp('getAppVersion','" + returnVal.toString() + "')";

            view.post(new Runnable() {
                @Override
                public void run() {
                    view.evaluateJavascript(script, null);
                }
            });

            System.out.println("next post");

        } catch (Exception e) {
            e.printStackTrace();
        }

        System.out.println("end");
    }

    @JavascriptInterface
    public void saveBase64ImageToGallery(String base64Image){

        byte[] decodedBytes = Base64.decode(base64Image, 0);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

        saveBitmapToGallery(bitmap);
    }

    @JavascriptInterface
    public void printPage() {

        ((BaseActivity) context).runOnUiThread(new Runnable() {
            public void run() {
                PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
                String jobName = "Document Print";

                PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter("Document");
                printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
            }
        });

    }

    @JavascriptInterface
    public void refresh() {

        if(context instanceof WebActivity){
            (((WebActivity) context)).goForward();
        }

        if(context instanceof WebActivity){
            webView.reload();
        }

    }

    public interface CallBack {
        void onMessage(HashMap<String, Object> data);
    }
}
