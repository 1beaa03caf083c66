/*
 * Base for controllers that an activity drives: setActivity stores the activity, and the
 * lifecycle, intent and menu hooks do nothing unless a subclass overrides them.
 */
package com.ixsadex.android.audios.controllers;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

public abstract class BaseController {
    protected Activity mActivity;

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void onCreate() {

    }

    public void onDestroy() {

    }

    public void onStart() {

    }

    public void onStop() {

    }

    public void onNewIntent(Intent intent) {

    }

    public void onCreateOptionsMenu(Menu menu) {

    }
}
