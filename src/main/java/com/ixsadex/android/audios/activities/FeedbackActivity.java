/*
 * Inflates the feedback form, registers the OptionalEmail annotation with Saripaar's Validator and
 * hands checking and sending to a FeedbackController added through BaseActivity.
 */
package com.ixsadex.android.audios.activities;

import android.os.Bundle;
import android.view.View;

import com.ixsadex.android.audios.R;
import com.ixsadex.android.audios.annotations.OptionalEmail;
import com.ixsadex.android.audios.controllers.FeedbackController;
import com.mobsandgeeks.saripaar.Validator;

/**
 * The feedback form; FeedbackController checks and sends it.
 */
public class FeedbackActivity extends BaseActivity {

    private FeedbackController mFeedbackController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Registered before the controller is created and added.
        Validator.registerAnnotation(OptionalEmail.class);
        mFeedbackController = new FeedbackController(this);
        addController(mFeedbackController);
    }

    /**
     * Shaped as a view click handler; the view passed in is not used.
     */
    public void sendFeedback(View view) {
        mFeedbackController.sendFeedback();
    }
}
