/*
 * Exercises sign-in, group sign-in, settings reload and the page's HTTP bridge against a local
 * HTTP server. BackendStandIn starts that server from two TSV files, and setUp adds a /text route
 * to it. setUp starts the server, launches the app, then points AppConfig.baseUrl at the server.
 * Each test calls the module and waits for the answer to appear as JavaScript on the page. The
 * server is stopped after every test, and pageHttpCalls also stops it itself to see how a refused
 * connection is reported.
 */
package com.syrorex.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;

import backend.BackendStandIn;

import com.android.volley.NetworkDispatcher;
import com.sun.net.httpserver.HttpServer;
import com.syrorex.webapp.activity.Splash;
import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.javascript.SwingJavaScriptModule;

import common.AppConfig;
import common.AppController;

import login.LoginManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Sign-in, app-settings reload and the page's HTTP calls, against the back-end stand-in on this machine. */
public class BackendTest extends AppTestBase {

    HttpServer server;
    String base;
    WebActivity activity;
    SwingJavaScriptModule module;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and base reads the actual port back.
        server = BackendStandIn.start(0, "stubs/backend/settings.tsv", "stubs/backend/users.tsv");
        server.createContext("/text", exchange -> {
            // The declared length of 5 matches the five bytes written, so the client reads exactly
            // "hello".
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("hello".getBytes());
            exchange.close();
        });
        base = "http://localhost:" + server.getAddress().getPort() + "/";
        // Reset before start, so the toolbar colour and visibility checked after the reload can
        // only have come from the served settings.
        AppConfig.hideToolbar = false;
        AppConfig.toolbarBackgroundColor = "";
        activity = start();
        // Set after start, so only calls made from here on read the local address.
        AppConfig.baseUrl = base;
        module = activity.module;
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void appLoadRestartsWithTheSettings() {
        module.doAppLoad("reload");
        Intent restart = null;
        // Polls up to 200 rounds of about 50 ms for the reload to start a new activity from the
        // root activity.
        for (int i = 0; i < 200 && restart == null; i++) {
            awaitIdle();
            restart = shadowOf(AppController.instance.rootActivity).getNextStartedActivity();
        }
        assertEquals(Splash.class.getName(), restart.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The restart goes through Splash again, as a cold launch would.
        WebActivity restarted = start(restart);
        assertEquals(Color.parseColor("#3366FF"), ((ColorDrawable) restarted.toolbar.getBackground()).getColor());
        assertEquals(View.GONE, restarted.toolbar.getVisibility());
        assertTrue(AppConfig.askExit);
    }

    private static void awaitIdle() {
        // Runs the main looper, then sleeps 50 ms so network threads can make progress before the
        // next check.
        idle();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void signInAndOut() throws Exception {
        module.doLogin("alice", "wrong");
        // The refused sign-in is waited for by its method name, and no user becomes current.
        assertFalse(pageArgument(awaitScript(activity, "'doLogin'")).getBoolean("result"));
        assertEquals("", AppController.instance.userData.userId);

        module.doLogin("alice", "secret");
        // Waits for "true" rather than the method name, because the earlier false answer to
        // doLogin stays the last script until the new one arrives.
        JSONObject answer = pageArgument(awaitScript(activity, "true"));
        assertEquals("Alice", answer.getJSONObject("data").getString("name"));
        assertEquals("alice", AppController.instance.userData.userId);
        assertEquals("member", PreferenceManager.getDefaultSharedPreferences(activity).getString("role_name", null));

        // Signing out clears both the current user and the stored role_name preference.
        module.doLogout();
        awaitScript(activity, "'doLogout'");
        assertEquals("", AppController.instance.userData.userId);
        assertEquals(null, PreferenceManager.getDefaultSharedPreferences(activity).getString("role_name", null));
    }

    @Test
    public void groupSignInChecksTheRole() throws Exception {
        // The sign-in is refused with "member" and accepted with "admin", so the requested group
        // is checked against the user's role.
        module.doLoginWithGroup("bob", "hunter2", "member");
        assertFalse(pageArgument(awaitScript(activity, "'doLoginWithGroup'")).getBoolean("result"));
        module.doLoginWithGroup("bob", "hunter2", "admin");
        awaitScript(activity, "true");
        assertEquals("bob", AppController.instance.userData.userId);

        // Any further login call fails the test, so the last call proves a signed-in user is not
        // signed in again, even for another group.
        module.loginManager = new LoginManager() {
            @Override
            public void login(Context c, String id, String type, String pw, String app, String role) {
                fail("signed in again as " + role);
            }
        };
        module.doLoginWithGroup("bob", "hunter2", "member");
    }

    private JSONObject call(String method, String path, String parameter) throws Exception {
        // Evaluating an empty script resets the last evaluated script. Without it, awaitScript
        // could match the previous call's answer, which also contains 'requestCallOnApp'.
        activity.webView.evaluateJavascript("", null);
        module.requestCallOnApp(new JSONObject().put("url", base + path).put("method", method)
                .put("parameter", new JSONObject(parameter)).toString());
        return pageArgument(awaitScript(activity, "'requestCallOnApp'"));
    }

    /**
     * Counts Volley's network dispatcher threads, which stay alive until their request queue is
     * stopped.
     */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void pageHttpCalls() throws Exception {
        long threads = volleyThreads();
        // The answer's code is a string, and its response is the parsed JSON body.
        JSONObject json = call("GET", "app_base/app-preview-build-code?app_id=YOUR_APP_ID", "{}");
        assertEquals("200", json.getString("code"));
        assertEquals("#3366FF", json.getJSONArray("response").getJSONObject(1).getString("build_value"));

        // Lower-case method names are accepted too.
        json = call("post", "app_base/login", "{\"user_id\":\"bob\",\"passwd\":\"hunter2\",\"n\":1}");
        assertEquals("admin", json.getJSONObject("response").getString("role_name"));

        // A body that is not JSON is handed over as plain text.
        assertEquals("hello", call("get", "text", "{}").getString("response"));
        assertEquals("404", call("get", "missing", "{}").getString("code"));
        // Waits up to about 40 rounds for each call's dispatcher threads to end, showing that no
        // queue is left running.
        for (int i = 0; i < 40 && volleyThreads() > threads; i++) {
            awaitIdle();
        }
        assertEquals(threads, volleyThreads());
        server.stop(0);
        // With the server stopped there is no HTTP status, and the answer reports code "0".
        assertEquals("0", call("get", "text", "{}").getString("code"));
    }
}
