/*
 * Asks the module's context, which must be a BaseActivity for the cast to succeed, to close its
 * banner ad; it is posted to the UI thread.
 */
package com.syrorex.webapp.javascript;

import base.BaseActivity;

class CloseBannerRunnable implements Runnable {
    public final SwingJavaScriptModule module;

    public CloseBannerRunnable(SwingJavaScriptModule module) {
        this.module = module;
    }

    @Override
    public void run() {
        ((BaseActivity) module.context).closeBanner();
    }
}
