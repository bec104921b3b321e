/*
 * Launcher activity: records itself as AppController's rootActivity, starts WebActivity and
 * finishes, so back from WebActivity does not return here.
 */
package com.syrorex.webapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import common.AppController;

/**
 * The launcher: hands over to WebActivity.
 */
public class Splash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.instance.rootActivity = this;
        startActivity(new Intent(this, WebActivity.class));
        finish();
    }
}
