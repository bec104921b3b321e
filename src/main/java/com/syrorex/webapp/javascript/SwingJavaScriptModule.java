/*
 * Exposes native Android features to the page loaded in a WebView. Each @JavascriptInterface
 * method can be called from the page's JavaScript and runs on the WebView's background bridge
 * thread, so UI work is moved to the main thread through runOnUiThread or webView.post. Results go
 * back asynchronously by evaluating a script that calls the page's
 * swingWebViewPlugin.callBackInterfaceByApp, a callbackStore entry, or swing2appPluginJs.callback,
 * each with a string payload. Many methods cast context to Activity, BaseActivity or WebActivity,
 * so the module is expected to be built with its hosting activity. Shared app state lives in the
 * static AppConfig and AppController.instance.
 */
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
import android.preference.PreferenceManager;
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

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import base.BaseActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.onesignal.OneSignal;
import com.syrorex.webapp.R;
import com.syrorex.webapp.activity.WebActivity;

import common.AppConfig;
import common.AppController;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import login.LoginManager;
import login.UserData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SwingJavaScriptModule {
    /**
     * The hosting context. The bridge methods cast it as needed, and the ad runnables and
     * TtsInitListener read it through this public field.
     */
    public Context context;
    public WebView webView;
    public LoginManager loginManager;
    /**
     * Null when the Facebook SDK was not yet initialized at construction. The addFbEvent methods
     * then throw inside their try and log nothing.
     */
    public AppEventsLogger facebookLogger;
    /**
     * Null when the helper class cannot be loaded or constructed. buy, subscribe and
     * restorePurchases then do nothing.
     */
    public InAppModuleInterface inAppModule;
    // Made by speakOutViaTTS; read by the TTS init listener, which speaks ttsText once the engine is ready.
    TextToSpeech tts;
    /**
     * Holds only the latest text. If speakOutViaTTS is called twice before the engine reports
     * ready, only the second text is spoken once initialization completes.
     */
    String ttsText;

    /**
     * The Facebook logger is created only if the SDK is already initialized at this point. The
     * in-app helper is looked up by class name and built with this context and WebView, so a build
     * without that class still constructs this module.
     */
    public SwingJavaScriptModule(Context context, WebView webView) {
        this.webView = webView;
        this.context = context;
        this.loginManager = new LoginManager();
        if (FacebookSdk.isInitialized()) {
            facebookLogger = AppEventsLogger.newLogger(context);
        }
        try {
            Class<?> helperClass = Class.forName("com.syrorex.webapp.javascript.InAppModuleHelper");
            Constructor<?> constructor = helperClass.getConstructor(Context.class, WebView.class);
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
        // When the permission is not yet held, the system dialog is requested through webActivity
        // with request code 9004. The user's answer goes to that activity's
        // onRequestPermissionsResult, not to this module. When it is already held, the page is
        // answered at once.
        if (ContextCompat.checkSelfPermission(this.context, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(AppController.instance.webActivity, new String[]{permission}, 9004);
        } else {
            webView.post(() -> notifyPermissionGranted());
        }

    }

    private void notifyPermissionGranted() {
        // Answers the page's stored requestPermission callback with the literal 'granted'; this
        // method never sends any other value.
        webView.evaluateJavascript("swingWebViewPlugin.callbackStore['requestPermission']('granted')", null);
    }

    @JavascriptInterface
    public void checkPermission(String permission) {
        // Reads the current grant state without prompting, and reports 'granted' or 'denied' to
        // the page's checkPermission callback.
        boolean isPermissionGranted = (ContextCompat.checkSelfPermission(this.context, permission) == PackageManager.PERMISSION_GRANTED);

        webView.post(() -> webView.evaluateJavascript("swingWebViewPlugin.callbackStore['checkPermission']('" +
                (isPermissionGranted ? "granted" : "denied") + "')", null));
    }

    public void openCustomTab(Context context, CustomTabsIntent customTabsIntent, Uri uri) {
        // The extras ask the custom tab to enable JavaScript and load as an overlay. setPackage
        // pins the intent to one browser package, so if that package is absent startActivity
        // throws, and openBrowser catches the exception.
        customTabsIntent.intent.putExtra("android.webkit.extra.JAVASCRIPT_ENABLED", true);

        customTabsIntent.intent.putExtra("android.webkit.extra.LOAD_WITH_OVERLAY", true);

        customTabsIntent.intent.setPackage("com.android.chrome");
        customTabsIntent.intent.setData(uri);
        ContextCompat.startActivity(context, customTabsIntent.intent, null);
    }

    @JavascriptInterface
    public void openBrowser(String url) {
        try {
            CustomTabColorSchemeParams.Builder builder = new CustomTabColorSchemeParams.Builder();
            // OR-ing with 0xff000000 sets the alpha byte to fully opaque. For example, a resource
            // colour of 0x00FFFFFF becomes 0xFFFFFFFF.
            builder.setToolbarColor(ContextCompat.getColor(context, R.color.white) | 0xff000000);

            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                    .setDefaultColorSchemeParams(builder.build())
                    .setInstantAppsEnabled(true)
                    .setShareState(CustomTabsIntent.SHARE_STATE_DEFAULT)
                    .build();
            openCustomTab(context, customTabsIntent, Uri.parse(url));
        } catch (Exception e) {
            System.out.print("test");
        }
    }

    @JavascriptInterface
    public void buy(String sku) {
        // The one-argument overload defaults the purchase type to "consume".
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

            int Method = "get".equals(method.toLowerCase()) ? Request.Method.GET : Request.Method.POST;

            // Request a string response from the provided URL.
            Request<String> stringRequest = new StringRequest(Method, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.i("Ret:", response);
                            WebView view = webView;
                            JSONObject returnVal = new JSONObject();

                            try {

                                // On this path the code is always the string "200", whatever
                                // success status the server actually returned.
                                returnVal.put("code", "200");

                                boolean isjson = false;


                                // The body is classified as a JSON object, a JSON array, or plain
                                // text. For example, "[1,2]" is sent as response:[1,2] and "ok" as
                                // response:"ok".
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

                                    // Re-parsing through JSONTokener yields a JSONObject or
                                    // JSONArray, so the body is nested as structure rather than as
                                    // an escaped string.
                                    Object jroot = new JSONTokener(response).nextValue();
                                    returnVal.put("response", jroot);

                                } else {
                                    returnVal.put("response", response);
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The result object is serialized and then passed through
                            // JSONObject.quote, which escapes quotes and backslashes. The page
                            // therefore receives one JS string literal that it must parse itself.
                            final String script = "swingWebViewPlugin.callBackInterfaceByApp('requestCallOnApp'," + JSONObject.quote(returnVal.toString()) + ")";

                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.evaluateJavascript(script, null);
                                }
                            });
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    JSONObject returnVal = new JSONObject();

                    try {
                        // The status code comes from networkResponse, or is 0 when there is none,
                        // as with a timeout or no connection. If getMessage() is null, put removes
                        // the key, so response is absent.
                        returnVal.put("code", String.valueOf(error.networkResponse != null ? error.networkResponse.statusCode : 0));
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
                        key_route = iterator_route.next();
                        try {
                            params_finla.put(key_route, params.getString(key_route));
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
            RequestQueue queue = Volley.newRequestQueue(context);

            // A 2000 ms initial timeout with 2 retries gives three attempts. With the default
            // multiplier of 1, they time out at 2000, 4000 and 8000 ms.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    2000,
                    2,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Add the request to the RequestQueue.
            queue.add(stringRequest);

            // Stops this per-call queue once the request ends, so every requestCallOnApp call
            // releases the threads it started.
            queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener() {
                // This method is called when a request has finished processing
                @Override
                public void onRequestFinished(Request request) {
                    queue.stop();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The ad bridge methods hand work to the small runnables on the UI thread. The context must be
     * a BaseActivity, and the no-argument overloads pass a null event.
     */
    @JavascriptInterface
    public void showInitAd() {
        ((BaseActivity) context).runOnUiThread(new ShowInitAdRunnable(this, null));
    }

    @JavascriptInterface
    public void showInitAd(String event) {
        ((BaseActivity) context).runOnUiThread(new ShowInitAdRunnable(this, event));
    }

    @JavascriptInterface
    public void showBanner() {
        ((BaseActivity) context).runOnUiThread(new ShowBannerRunnable(this, null));
    }

    @JavascriptInterface
    public void showBanner(String event) {
        ((BaseActivity) context).runOnUiThread(new ShowBannerRunnable(this, event));
    }

    @JavascriptInterface
    public void showRewardAd(String event) {
        ((BaseActivity) context).runOnUiThread(new ShowRewardAdsRunnable(this, event));
    }

    @JavascriptInterface
    public void closeBanner() {
        ((BaseActivity) context).runOnUiThread(new CloseBannerRunnable(this));
    }

    @JavascriptInterface
    public void showRewardInterstitial(String event) {
        ((BaseActivity) context).runOnUiThread(new ShowRewardInterstitialRunnable(this, event));
    }

    @JavascriptInterface
    public void doExitApp() {

        try {

            Activity activity = (WebActivity) context;

            activity.finishAffinity();

            System.exit(0);

        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public void doAppLoad(String method) {
        new BuildCodeFetchTask(this).run();
    }

    @JavascriptInterface
    public void doLoginWithGroup(String userId, String passwd, String roleName) {

        try {

            if (this.loginManager != null) {
                UserData currentUserData = AppController.instance.userData;

                if (currentUserData == null || userId.equals(currentUserData.userId)) {
                    SharedPreferences prs = PreferenceManager.getDefaultSharedPreferences(context);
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
                UserData currentUserData = AppController.instance.userData;

                if (currentUserData == null || userId.equals(currentUserData.userId) == false) {
                    this.loginManager.login(context, userId, "@wd", passwd, "YOUR_APP_ID", null);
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
        if (context instanceof WebActivity) {
            webView.post(() -> ((WebActivity) context).onBackPressed());
        }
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
        Context applicationContext = context.getApplicationContext();
        Context reviewContext = applicationContext != null ? applicationContext : context;
        ReviewManager manager = ReviewManagerFactory.create(reviewContext);
        Task<ReviewInfo> request = manager.requestReviewFlow();

        request.addOnCompleteListener(task -> handleReviewResult(manager, task));
    }

    private void handleReviewResult(ReviewManager manager, Task<ReviewInfo> task){
        // On success the review flow is launched in the hosting activity, so the context must be
        // an Activity.
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = task.getResult();
            Activity activity = (Activity) context;

            Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
            flow.addOnCompleteListener(SwingJavaScriptModule::onReviewResult);
        } else {
            // Review flow unavailable: fall back to the store page.
            Activity activity = (Activity) context;

            openPlayStore(activity);
        }
    }

    private static void onReviewResult(Task<Void> result) {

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

            Bundle params = new Bundle();
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, sku);
            facebookLogger.logEvent(event, Double.valueOf(price), params);

        } catch (Exception e) {
            System.out.println(e);
        }
    }


    @JavascriptInterface
    public void addFbEventWithValue(String event, String price) {
        try {

            Double value = Double.valueOf(price);
            facebookLogger.logEvent(event, value);

        } catch (Exception e) {
            System.out.println(e);
        }
    }

    @JavascriptInterface
    public void addFbEvent(String event) {
        try {

            facebookLogger.logEvent(event);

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
        ttsText = text;
        if (tts == null) {
            tts = new TextToSpeech(context, new TtsInitListener(this));
        } else {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "speakOutViaTTS");
        }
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

    /**
     * A null bitmap, for example from undecodable image bytes, returns without touching
     * MediaStore. Otherwise the row is inserted as pending, so other apps do not see a
     * half-written image.
     */
    private void saveBitmapToGallery(Bitmap bitmap) {

        if (bitmap == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();

        // The name includes the current epoch milliseconds, as in webview_capture_<millis>.png, so
        // saves made in different milliseconds get distinct names.
        String filename = "webview_capture_" + System.currentTimeMillis() + ".png";

        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/MyApp");
        contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);

        Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

        try (OutputStream outputStream = resolver.openOutputStream(imageUri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            // Closing before the update makes sure all PNG bytes are written before IS_PENDING is
            // cleared and the image becomes visible.
            outputStream.close();

            contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
            resolver.update(imageUri, contentValues, null, null);

        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure the pending row is deleted, so no empty entry stays in the
            // gallery.
            resolver.delete(imageUri, null, null);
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

            // Success is reported through swing2appPluginJs.callback, not through
            // swingWebViewPlugin like most other methods.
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

            // String.valueOf turns a null message into "null", so quote always gets a non-null
            // string.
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

        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);

        if (managerCompat.areNotificationsEnabled()) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    && ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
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

                            // Channels are matched by their display name, and only the
                            // Miscellaneous channel's importance is checked.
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

            // The JSON sits inside single quotes without escaping. This works because every
            // possible result is a fixed string with no quote characters.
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

            context.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                    .putExtra(Settings.EXTRA_CHANNEL_ID, "Miscellaneous"));

        }

    }

    @JavascriptInterface
    public void inactivePush(){

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        settings.edit().putString("Notification_switch_data", "disabled").apply();

        AppConfig.notificationEnabled = false;
        OneSignal.disablePush(true);
    }

    @JavascriptInterface
    public void activePush(){

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        settings.edit().putString("Notification_switch_data", "enabled").apply();

        AppConfig.notificationEnabled = true;
        OneSignal.disablePush(false);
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
            ((WebActivity) context).goToSetting();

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

                CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {

                    @Override
                    public void onReceiveValue(Boolean value) {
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

            OneSignal.clearOneSignalNotifications();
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

        JSONObject returnVal = new JSONObject();

        try {
            returnVal.put("device_token", AppController.instance.deviceToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebView view = webView;

        final String script = "swingWebViewPlugin.callBackInterfaceByApp('getDeviceToken','" + returnVal.toString() + "')";

        view.post(new Runnable() {
            @Override
            public void run() {
                view.evaluateJavascript(script, null);
            }
        });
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

        byte[] decodedBytes = Base64.decode(base64Image, Base64.DEFAULT);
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
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.reload();
                }
            });
        }

    }

    public interface CallBack {
        void onMessage(HashMap<String, Object> data);
    }
}
