package com.ixsadex.android.audios;

import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.ixsadex.android.audios.launcher.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each test starts the app with the server stand-in answering and closes the update message. */
@RunWith(RobolectricTestRunner.class)
public abstract class StartedApp {

    protected Phone phone;

    @Before
    public void start() throws Exception {
        phone = new Phone(true);
        // Closes the "Updated" message that the first start shows, so tests begin on the home
        // screen.
        phone.click("OK");
    }

    @After
    public void stop() {
        phone.stop();
    }

    /** The text of a view of the home screen. */
    protected String text(int id) {
        return ((TextView) phone.home().findViewById(id)).getText().toString();
    }

    /** How many broadcast receivers are registered. */
    protected static int receivers() {
        // Read from Robolectric's shadow of the application.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
    }
}
