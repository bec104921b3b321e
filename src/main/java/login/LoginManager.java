/*
 * Signs in and out by posting form parameters to the back end with Volley, then stores or clears
 * user_id and role_name in the default preferences and replaces AppController's userData. send
 * builds the request with its headers and runs it on a new one-shot queue; every answer, success
 * or failure, reaches the page as JSON via swingWebViewPlugin.callBackInterfaceByApp in the web
 * activity's view. AppController.instance.webActivity must be set before a response arrives.
 */
package login;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import common.AppConfig;
import common.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the page's user in and out at the back end; the signed-in user is kept in the default preferences.
 */
public class LoginManager {

    public void login(final Context context, final String userId, final String loginType, final String passwd,
                      final String appId, final String roleName) {
        // A role name selects the group login, e.g. roleName "admin" reports as doLoginWithGroup
        // and adds role_name to the form.
        final String method = roleName == null ? "doLogin" : "doLoginWithGroup";
        final Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("login_type", loginType);
        params.put("passwd", passwd);
        params.put("app_id", appId);
        if (roleName != null) {
            params.put("role_name", roleName);
        }
        send(context, "app_base/login", params, method, response -> {
            // The response must be a JSON object with user_id; a non-JSON body or a missing
            // user_id throws JSONException before apply, so nothing is saved and send reports
            // result false.
            JSONObject user = new JSONObject(response);
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString("user_id", user.getString("user_id"));
            // A role_name missing from the response falls back to the one sent, which is null for
            // a plain login.
            editor.putString("role_name", user.optString("role_name", roleName));
            editor.apply();
            AppController.instance.userData = new UserData(user.getString("user_id"));
            return user;
        });
    }

    public void logout(final Context context) {
        final Map<String, String> params = new HashMap<>();
        // userData is never null here, since AppController creates it at startup.
        params.put("user_id", AppController.instance.userData.userId);
        send(context, "app_base/logout", params, "doLogout", response -> {
            // The local sign-out happens only after the back end answers; on a network error the
            // user stays signed in.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .remove("user_id").remove("role_name").apply();
            AppController.instance.userData = new UserData("");
            // Logout reports an empty data object.
            return new JSONObject();
        });
    }

    /**
     * Turns the raw response into the data reported to the page; throwing JSONException marks the
     * result as failed.
     */
    interface Answer {
        JSONObject accept(String response) throws JSONException;
    }

    /** Posts params to the back end; the page is told the result under the bridge method's name. */
    private void send(Context context, String path, final Map<String, String> params, final String method,
                      final Answer answer) {
        // POSTs to baseUrl plus path; Volley sends the map from getParams as a form body.
        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.getBaseURL(path),
                response -> {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("data", answer.accept(response));
                        // On success the page gets data plus result true; when accept throws, no
                        // data is put, only result false.
                        result.put("result", true);
                    } catch (JSONException e) {
                        putQuietly(result, "result", false);
                    }
                    tellPage(method, result);
                },
                error -> {
                    JSONObject result = new JSONObject();
                    putQuietly(result, "result", false);
                    // On a network or HTTP error, message is the response body when one came back,
                    // else the error's text.
                    putQuietly(result, "message", message(error));
                    tellPage(method, result);
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                final Map<String, String> headers = new HashMap<>();
                headers.put("app-id", "YOUR_APP_ID");
                // The device uuid and package name from AppConfig identify the install to the back
                // end.
                headers.put("uuid", AppConfig.uuid);
                headers.put("package_name", AppConfig.packageName);
                return headers;
            }
        };
        RequestQueue queue = Volley.newRequestQueue(context);
        // Each call gets its own queue, stopped as soon as its single request finishes.
        queue.addRequestFinishedListener(finished -> queue.stop());
        queue.add(request);
    }

    private static String message(VolleyError error) {
        // The body bytes are decoded with the platform's default charset.
        return error.networkResponse != null ? new String(error.networkResponse.data) : String.valueOf(error);
    }

    private static void putQuietly(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void tellPage(String method, JSONObject result) {
        // Volley delivers responses on the main thread by default, so evaluateJavascript can be
        // called here directly.
        AppController.instance.webActivity.webView.evaluateJavascript("swingWebViewPlugin.callBackInterfaceByApp('"
                + method + "'," + JSONObject.quote(result.toString()) + ")", null);
    }
}
