/*
 * Tests of the feedback and on-demand forms on the phone from StartedApp. Field errors are read
 * back from each EditText. The sent form is taken from the fake server's feedback list and decoded
 * from JSON into a map of its fields.
 */
package com.ixsadex.android.audios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.Gson;
import com.ixsadex.android.audios.activities.FeedbackActivity;
import com.ixsadex.android.audios.activities.HomeActivity;
import com.ixsadex.android.audios.activities.OnDemandActivity;

import org.junit.Test;

import java.util.Map;

/** Feedback and on demand. */
public class FeedbackTest extends StartedApp {

    private CharSequence error(int id) {
        return ((EditText) phone.top().findViewById(id)).getError();
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> sent() {
        // Expects exactly one submission to reach the server before decoding it.
        phone.until(() -> phone.server.feedback().size() == 1);
        // Gson returns a raw Map that is used as string values, hence the suppressed unchecked
        // warning.
        return new Gson().fromJson(phone.server.feedback().get(0), Map.class);
    }

    @Test
    public void blankOrBadFieldsShowErrorsAndAValidFormIsSent() {
        phone.drawer("feedback");
        assertTrue(phone.top() instanceof FeedbackActivity);
        // An empty form flags name and message but not email, which may be left empty.
        phone.click("Send");
        assertNotNull(error(R.id.feedback_name));
        assertNotNull(error(R.id.feedback_message));
        assertNull(error(R.id.feedback_email));

        phone.type("feedback_name", "Amina");
        // A non-empty but malformed email fails with the Invalid email message, and nothing is
        // sent.
        phone.type("feedback_email", "amina@");
        phone.type("feedback_message", "More lectures please");
        phone.click("Send");
        assertEquals("Invalid email", error(R.id.feedback_email).toString());
        assertTrue(phone.server.feedback().isEmpty());

        // Clearing the email makes the form valid again; type index 1 is Suggestion.
        phone.type("feedback_email", "");
        phone.select("feedback_type", 1);
        phone.click("Send");
        Map<String, String> form = sent();
        assertEquals("Amina", form.get("name"));
        assertEquals("", form.get("email"));
        assertEquals("More lectures please", form.get("message"));
        assertEquals("Suggestion", form.get("type"));
        // Country and device come from the application, not from the form's fields.
        assertEquals(AudiosApplication.getDeviceCountry(), form.get("country"));
        assertEquals(AudiosApplication.getDevideId(), form.get("device"));
        assertEquals("Thank you for your feedback", phone.toast());
        // A successful send thanks the user and returns to the home activity.
        assertTrue(phone.top() instanceof HomeActivity);
    }

    @Test
    public void onDemandSendsTheFormAsAnOnDemandRequest() {
        // OnDemandActivity preselects the On demand type, so this test makes no spinner choice.
        phone.drawer("demand");
        assertTrue(phone.top() instanceof OnDemandActivity);
        phone.type("feedback_name", "Yusuf");
        phone.type("feedback_email", "yusuf@mail.example.com");
        phone.type("feedback_message", "The evening readings in full");
        phone.click("Send");
        Map<String, String> form = sent();
        assertEquals("On demand", form.get("type"));
        assertEquals("yusuf@mail.example.com", form.get("email"));
        assertTrue(phone.top() instanceof HomeActivity);
    }
}
