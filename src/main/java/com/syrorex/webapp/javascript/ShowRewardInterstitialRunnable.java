/*
 * UI-thread task that casts the module's context to BaseActivity and shows a rewarded interstitial
 * ad. It passes the event string through unchanged.
 */
package com.syrorex.webapp.javascript;

import base.BaseActivity;

class ShowRewardInterstitialRunnable implements Runnable {
    public final SwingJavaScriptModule module;
    public final String param;

    public ShowRewardInterstitialRunnable(SwingJavaScriptModule module, String param) {
        this.module = module;
        this.param = param;
    }

    @Override
    public void run() {
        ((BaseActivity) module.context).showRewardInterstitial(param);
    }
}
