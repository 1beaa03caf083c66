/*
 * Reuses the feedback form and, after the parent has built it, preselects the feedback-type
 * spinner entry whose text equals the on_demand string.
 */
package com.ixsadex.android.audios.activities;

import android.os.Bundle;
import android.widget.Spinner;

import com.ixsadex.android.audios.R;

import java.util.Arrays;

/**
 * The feedback form, sent as an on-demand request.
 */
public class OnDemandActivity extends FeedbackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Spinner type = (Spinner) findViewById(R.id.feedback_type);
        // The position comes from matching the on_demand string against the feedback_types array,
        // so both resources must hold the same text.
        type.setSelection(Arrays.asList(getResources().getStringArray(R.array.feedback_types))
                .indexOf(getString(R.string.on_demand)));
    }
}
