/*
 * UI-thread task that casts the module's context to BaseActivity and shows a banner. It forwards
 * the event string, which may be null.
 */
package com.syrorex.webapp.javascript;

import base.BaseActivity;

class ShowBannerRunnable implements Runnable {
    public final SwingJavaScriptModule module;
    public final String param;

    public ShowBannerRunnable(SwingJavaScriptModule module, String param) {
        this.module = module;
        this.param = param;
    }

    @Override
    public void run() {
        ((BaseActivity) module.context).showBanner(param);
    }
}
