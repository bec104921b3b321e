/*
 * UI-thread task that casts the module's context to BaseActivity and shows a rewarded ad. It
 * forwards the page's event string unchanged.
 */
package com.syrorex.webapp.javascript;

import base.BaseActivity;

class ShowRewardAdsRunnable implements Runnable {
    public final SwingJavaScriptModule module;
    public final String param;

    public ShowRewardAdsRunnable(SwingJavaScriptModule module, String param) {
        this.module = module;
        this.param = param;
    }

    @Override
    public void run() {
        ((BaseActivity) module.context).showRewardAds(param);
    }
}
