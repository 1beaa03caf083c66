/*
 * Collects feedback from a form and posts it as JSON. onCreate binds the three text fields and
 * builds a validator over this object's annotated fields. sendFeedback runs validation, and its
 * result arrives at one of the two listener callbacks. On success, the fields, the spinner choice,
 * the country and the device id are sent, a thank-you toast shows and the activity closes. On
 * failure, each error is shown on the failing view.
 */
package com.ixsadex.android.audios.controllers;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.loopj.android.http.BlackholeHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.ixsadex.android.audios.AudiosApplication;
import com.ixsadex.android.audios.R;
import com.ixsadex.android.audios.activities.FeedbackActivity;
import com.ixsadex.android.audios.annotations.OptionalEmail;
import com.ixsadex.android.audios.utils.HttpUtil;
import com.ixsadex.android.audios.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackController extends BaseController implements Validator.ValidationListener {
    @NotEmpty
    private EditText nameEditText;

    @OptionalEmail
    private EditText emailEditText;

    @NotEmpty
    private EditText messageEditText;

    /**
     * Shadows the inherited mActivity, so the constructor sets this field and not the base one.
     */
    private Activity mActivity;
    private Validator mValidator;

    public FeedbackController(FeedbackActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onCreate() {
        nameEditText = (EditText) mActivity.findViewById(R.id.feedback_name);
        emailEditText = (EditText) mActivity.findViewById(R.id.feedback_email);
        messageEditText = (EditText) mActivity.findViewById(R.id.feedback_message);

        // Must run before sendFeedback, which calls the validator created here.
        mValidator = new Validator(this);
        mValidator.setValidationListener(this);
    }

    public void sendFeedback() {
        mValidator.validate();
    }

    @Override
    public void onValidationSucceeded() {
        Map<String, String> params = new HashMap<String, String>();

        params.put("country", AudiosApplication.getDeviceCountry());
        params.put("device", AudiosApplication.getDevideId());
        params.put("name", nameEditText.getText().toString());
        params.put("email", emailEditText.getText().toString());
        params.put("message", messageEditText.getText().toString());
        // Reads the spinner's current selection on each send, because the spinner is not cached in
        // onCreate.
        params.put("type", ((Spinner) mActivity.findViewById(R.id.feedback_type)).getSelectedItem().toString());

        RequestParams requestParams = new RequestParams();
        // All values go as one JSON string under the single feedback parameter.
        requestParams.add("feedback", new Gson().toJson(params));

        // The response is ignored, so the toast and finish follow without waiting on the outcome.
        HttpUtil.post("audios/feedback", null, requestParams, new BlackholeHttpResponseHandler());

        ToastUtil.show("Thank you for your feedback");

        mActivity.finish();
    }

    @Override
    public void onValidationFailed(List<ValidationError> list) {
        for (ValidationError error : list) {
            View failedView = error.getView();
            String failureMessage = error.getCollatedErrorMessage(mActivity);

            // Text fields show the message inline, and other views get a toast.
            if (failedView instanceof EditText) {
                ((EditText) failedView).setError(failureMessage);
            } else {
                ToastUtil.show(failureMessage);
            }
        }
    }
}
