/*
 * Drives the app's launch path under Robolectric and reads back what the native side tells the
 * page. start builds Splash, takes the intent Splash started and builds WebActivity from it. idle,
 * lastScript and awaitScript flush the main looper and read the last JavaScript evaluated on
 * activity.webView. pageArgument turns that script back into JSON.
 */
package com.syrorex.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.syrorex.webapp.activity.Splash;
import com.syrorex.webapp.activity.WebActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the host does: Splash, then the WebActivity it hands over to. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected WebActivity start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
    }

    protected WebActivity start(Intent launch) {
        Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Fails the test if Splash handed over to any other screen.
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(WebActivity.class, next).setup().get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String lastScript(WebActivity activity) {
        // Idles first, so scripts posted to the main looper have been evaluated before the last
        // one is read.
        idle();
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    /** Waits for an answer from another thread (Volley, billing, the review library) to reach the page. */
    protected static String awaitScript(WebActivity activity, String contains) {
        // Polls up to 200 times at 50 ms, about ten seconds in all, and returns the first script
        // that contains the given text.
        for (int i = 0; i < 200; i++) {
            String script = lastScript(activity);
            if (script != null && script.contains(contains)) {
                return script;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("the page was not told: " + contains);
        // Never reached, since fail throws.
        return null;
    }

    /** The JSON that callBackInterfaceByApp('method', "<quoted JSON>") hands the page. */
    protected static JSONObject pageArgument(String script) throws JSONException {
        // Keeps the text between the first comma and the final ')'. For
        // ('doLogin',"{\"result\":false}") that is "{\"result\":false}", which the tokener
        // unquotes to {"result":false} before it is parsed.
        String quoted = script.substring(script.indexOf(',') + 1, script.length() - 1);
        return new JSONObject((String) new JSONTokener(quoted).nextValue());
    }
}
