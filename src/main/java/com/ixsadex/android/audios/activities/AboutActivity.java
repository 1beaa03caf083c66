/*
 * Shows the about layout; it has no logic beyond inflating it.
 */
package com.ixsadex.android.audios.activities;

import android.app.Activity;
import android.os.Bundle;

import com.ixsadex.android.audios.R;

/**
 * The app's name and version.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
