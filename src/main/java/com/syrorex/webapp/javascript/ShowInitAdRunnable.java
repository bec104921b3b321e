/*
 * UI-thread task that casts the module's context to BaseActivity and shows the initial ad. It
 * forwards the event, which may be null.
 */
package com.syrorex.webapp.javascript;

import base.BaseActivity;

class ShowInitAdRunnable implements Runnable {
    public final SwingJavaScriptModule module;
    public final String param;

    public ShowInitAdRunnable(SwingJavaScriptModule module, String param) {
        this.module = module;
        this.param = param;
    }

    @Override
    public void run() {
        ((BaseActivity) module.context).showInitAd(param);
    }
}
