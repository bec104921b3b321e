/*
 * Completes the lazy start of text-to-speech begun by SwingJavaScriptModule.speakOutViaTTS. When
 * the engine reports its status, this listener sets Korean, speaks the module's pending ttsText,
 * and reports a JSON result to the page's speakOutViaTTS callback. Later speak calls go straight
 * to the engine without passing through here.
 */
package com.syrorex.webapp.javascript;

import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.webkit.WebView;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class TtsInitListener implements TextToSpeech.OnInitListener {
    public final SwingJavaScriptModule module;

    public TtsInitListener(SwingJavaScriptModule module) {
        this.module = module;
    }

    @Override
    public void onInit(int status) {
        JSONObject returnVal = new JSONObject();
        WebView view = module.webView;

        if (status == TextToSpeech.SUCCESS) {
            // Missing language data or an unsupported language speaks nothing. It reports result
            // false together with the reason.
            int result = module.tts.setLanguage(Locale.KOREA);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
                try {
                    returnVal.put("result", false);
                    returnVal.put("reason", "This Language is not supported");
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            } else {
                module.tts.speak(module.ttsText, TextToSpeech.QUEUE_FLUSH, null, "speakOutViaTTS");
                try {
                    returnVal.put("result", true);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        } else {
            Log.e("TTS", "Initialization Failed!");
            try {
                returnVal.put("result", false);
                returnVal.put("reason", "Initialization Failed!");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        // The JSON is placed inside single quotes without escaping. The only reason strings are
        // the fixed messages above, which contain no quote characters.
        final String script = "swingWebViewPlugin.callBackInterfaceByApp('speakOutViaTTS','" + returnVal.toString() + "')";

        // Posted so that evaluateJavascript runs on the WebView's UI thread.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.evaluateJavascript(script, null);
            }
        });
    }
}
