/*
 * Fetches the app's build codes from the server, copies them into static AppConfig fields, and
 * then restarts the app at the Splash activity so the new settings take effect. The response
 * listener makes two passes over the returned JSON array. The first pass picks the prototype from
 * the APP_PROTOTYPE entry. The second applies colours and flags, and the prototype chosen in the
 * first pass decides whether the PUSH_ or the WEBVIEW_ family of flags is read. Each run builds
 * its own Volley queue and stops it once its single request finishes.
 */
package com.syrorex.webapp.javascript;

import android.content.Intent;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syrorex.webapp.activity.Splash;

import common.AppConfig;
import common.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SwingJavaScriptModule.doAppLoad calls run() directly, so run() only builds and queues the
 * request on the caller's thread. Parsing and the restart happen later, in the Volley callbacks,
 * which Volley delivers on the main thread.
 */
class BuildCodeFetchTask implements Runnable {
    /**
     * Supplies the Context for the request queue, and the Context that starts Splash when no root
     * activity is registered.
     */
    public final SwingJavaScriptModule module;

    public BuildCodeFetchTask(SwingJavaScriptModule module) {
        this.module = module;
    }

    @Override
    public void run() {
        // The endpoint is a fixed relative path and query resolved against AppConfig.getBaseURL,
        // so it changes only through that base URL.
        String URL = AppConfig.getBaseURL("app_base/app-preview-build-code?app_id=YOUR_APP_ID");
        Request<String> stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Ret:", response);
                        // Cleared before parsing starts, so it stays false even if the body later
                        // fails to parse.
                        AppConfig.hideViews = false;
                        try {
                            JSONArray jroot = new JSONArray(response);
                            String key = "";
                            String value = "";
                            JSONObject cur = null;

                            // This pass must finish before the second one, because the second
                            // reads AppConfig.webViewPrototype to choose which flags to apply.
                            // Suppose the array lists WEBVIEW_BASIC_YN first and APP_PROTOTYPE
                            // "pt_v3_pushOnly" last. A single pass would apply the WEBVIEW_ key
                            // under the old prototype. With two passes it is ignored.
                            for(int i = 0; i < jroot.length(); i++){

                                cur = jroot.getJSONObject(i);
                                // An entry without build_code becomes "", which matches no known
                                // key, so it is skipped. Any element that is not an object makes
                                // getJSONObject throw and jumps to the catch.
                                key = cur.has("build_code")? cur.getString("build_code") : "";
                                if("APP_PROTOTYPE".equals(key)){

                                    value = cur.has("build_value")? cur.getString("build_value") : "";
                                    // Any other value, including a missing build_value (read as
                                    // ""), selects the webview prototype. If the array has no
                                    // APP_PROTOTYPE entry, prototypeCode and webViewPrototype keep
                                    // whatever values they held before this run.
                                    if("pt_v3_pushOnly".equals(value)){

                                        AppConfig.prototypeCode = "M_pt_v3_pushOnly";
                                        AppConfig.webViewPrototype = false;
                                    }else{
                                        AppConfig.prototypeCode = "M_pt_v3_webview";
                                        AppConfig.webViewPrototype = true;
                                    }
                                }
                            }
                            for(int i=0; i<jroot.length(); i++){

                                cur = jroot.getJSONObject(i);
                                key = cur.has("build_code")? cur.getString("build_code") : "";
                                // Colour entries apply in both prototypes, and a missing
                                // build_value stores "". When a key appears more than once, the
                                // later entry overwrites the earlier one.
                                if("ADV_BACKGROUND_COLOR_MENU".equals(key)){
                                    AppConfig.menuBackgroundColor = cur.has("build_value")? cur.getString("build_value") : "";
                                }else if ("ADV_BACKGROUND_COLOR_TOOLBAR".equals(key)) {
                                    AppConfig.toolbarBackgroundColor = cur.has("build_value")? cur.getString("build_value") : "";
                                }else if ("ADV_TEXT_COLOR_MENU".equals(key)) {
                                    AppConfig.menuTextColor = cur.has("build_value")? cur.getString("build_value") : "";
                                }

                                // Every flag here is true only for exactly "Y", so "y", "yes" or a
                                // missing value all give false. PUSH_USE_TOOLBAR_YN is the
                                // inverse: only "N" hides the toolbar, and any other value shows
                                // it.
                                if(AppConfig.webViewPrototype == false){
                                    if("PUSH_USE_SYS_FONT_SIZE_YN".equals(key)){
                                        value = cur.has("build_value")? cur.getString("build_value") : "";
                                        AppConfig.useSystemFontSize = "Y".equals(value);
                                    }else if("PUSH_TOP_MOVE_BTN_YN".equals(key)) {
                                        value = cur.has("build_value")? cur.getString("build_value") : "";
                                        AppConfig.topMoveButton = "Y".equals(value);
                                    }else if("PUSH_AUTO_HIDE_YN".equals(key)) {
                                        value = cur.has("build_value")? cur.getString("build_value") : "";
                                        AppConfig.autoHide = "Y".equals(value);
                                    }else if("PUSH_BASIC_YN".equals(key)) {
                                        value = cur.has("build_value")? cur.getString("build_value") : "";
                                        AppConfig.basicMode = "Y".equals(value);
                                    }else if("PUSH_USE_TOOLBAR_YN".equals(key)) {
                                        value = cur.has("build_value")? cur.getString("build_value") : "";
                                        AppConfig.hideToolbar = "N".equals(value);
                                    }
                                }

                                // In the webview prototype, hideToolbar is forced to true on every
                                // element, whatever its key, so the toolbar is always hidden
                                // there. With an empty array neither loop body runs, and no flag
                                // is touched.
                                if(AppConfig.webViewPrototype){
                                    if("WEBVIEW_BASIC_YN".equals(key)){
                                        value = cur.has("build_value")? cur.getString("build_value") : "";
                                        AppConfig.basicMode = "Y".equals(value);
                                    }else if("WEBVIEW_IS_ASK_EXIT".equals(key)) {
                                        value = cur.has("build_value")? cur.getString("build_value") : "";
                                        AppConfig.askExit = "Y".equals(value);
                                    }else if("WEBVIEW_TOP_MOVE_BTN_YN".equals(key)) {
                                        value = cur.has("build_value")? cur.getString("build_value") : "";
                                        AppConfig.topMoveButton = "Y".equals(value);
                                    }else if("WEBVIEW_USE_SYS_FONT_SIZE_YN".equals(key)) {
                                        value = cur.has("build_value")? cur.getString("build_value") : "";
                                        AppConfig.useSystemFontSize = "Y".equals(value);
                                    }
                                    AppConfig.hideToolbar = true;
                                }
                            }

                        } catch (JSONException e) {
                            // Returning here skips the restart, but AppConfig fields assigned from
                            // elements before the failing one keep their new values.
                            Log.e("BuildCodeFetchTask", "Build codes not read, app not restarted", e);
                            return;
                        }

                        Log.d("Activity", "Push - Splash Activity Start");

                        // Restart the app from the splash screen.
                        AppController controller = AppController.instance;
                        // With a registered root activity, the web activity and the root activity
                        // are both finished, and Splash is launched from the root activity.
                        // webActivity is cleared, so later readers of AppController do not reach
                        // the finished activity.
                        if (controller.rootActivity != null) {
                            controller.webActivity.finishActivity();
                            controller.webActivity = null;
                            controller.rootActivity.finish();
                            Intent intent = new Intent(controller.rootActivity, Splash.class);
                            // NEW_TASK with CLEAR_TASK replaces the whole task with the new
                            // Splash, so no earlier activity remains on the back stack.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            controller.rootActivity.startActivity(intent);
                        } else {
                            // Without a root activity, the module's context launches Splash.
                            // NEW_TASK is what allows this when that context is not an Activity.
                            Intent intent = new Intent(module.context, Splash.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            module.context.startActivity(intent);
                        }

                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure only prints. Nothing is parsed or restarted, and
                // AppConfig is left as it was.
                System.out.println("error");
                error.printStackTrace();
            }
        }){
            @Override
            public Map<String, String> getHeaders(){
                final Map<String, String>  headers = new HashMap<>();
                headers.put("app-id", "YOUR_APP_ID");
                headers.put("uuid", AppConfig.uuid);
                headers.put("package_name", AppConfig.packageName);
                return headers;
            }
        };

        // Creating a new queue starts its own dispatcher threads for this one request. The
        // finished listener below stops them.
        RequestQueue queue = Volley.newRequestQueue(module.context);

        // Initial timeout of 2000 ms with up to 3 retries. DefaultRetryPolicy adds timeout ×
        // multiplier on each retry, and the default multiplier is 1, so the attempts time out at
        // 2000, 4000, 8000 and 16000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                2000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);

        // Fires once the request ends, whether by success, error or cancel, and stops the per-run
        // queue so its threads do not linger.
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener() {
            @Override
            public void onRequestFinished(Request request) {
                queue.stop();
            }
        });


    }

}
