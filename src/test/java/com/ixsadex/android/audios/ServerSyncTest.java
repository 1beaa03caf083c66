/*
 * Starts the app with the local HTTP server answering or not and checks the update sync: the
 * applied update is reported back to the server with its numbers, the stored update number follows
 * it, and a failed connection is shown in a message dialog. It also calls the database's batch SQL
 * method directly to check its return value and that one failing statement does not stop the
 * others.
 */
package com.ixsadex.android.audios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.TextView;

import com.ixsadex.android.audios.database.DatabaseHandler;
import com.ixsadex.android.audios.dialogs.MessageDialog;
import com.ixsadex.android.audios.launcher.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Server sync and the batch rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {

    /**
     * Each test builds its own Phone, since the tests differ in whether the server answers.
     */
    private Phone phone;

    @After
    public void stop() {
        phone.stop();
    }

    /**
     * Fails the test unless a message dialog is on top, then returns that dialog's message text.
     */
    private String message() {
        assertTrue(phone.top() instanceof MessageDialog);
        return ((TextView) phone.top().findViewById(R.id.dialog_message)).getText().toString();
    }

    @Test
    public void theUpdateLandsIsReportedAndTheNextStartAsksForTheNext() throws Exception {
        phone = new Phone(true);
        phone.until(() -> phone.server.updateFeedback().size() == 1);
        assertEquals("Updated", message());
        Map<String, String> report = phone.server.updateFeedback().get(0);
        assertEquals("1", report.get("update"));
        assertEquals("1", report.get("lastUpdate"));
        assertEquals("Successfully Updated", report.get("message"));
        assertEquals(1, DatabaseHandler.getInstance().getLastUpdateNumber());
        phone.click("OK");
        phone.drawer("home");
        assertEquals("(audio_category) | Stories", phone.text(3));

        // Setting the update listener is followed by a second sync, which asks for update 2, the
        // number after the stored 1; the report again gives lastUpdate 1 and the stored number
        // stays 1.
        DatabaseHandler.getInstance().setUpdateListener(phone.home());
        phone.until(() -> phone.server.updateFeedback().size() == 2);
        assertTrue(phone.server.requests().contains("GET audios/file/update/2"));
        assertEquals("1", phone.server.updateFeedback().get(1).get("lastUpdate"));
        assertEquals(1, DatabaseHandler.getInstance().getLastUpdateNumber());
    }

    @Test
    public void withNoServerTheFailureIsShown() throws Exception {
        phone = new Phone(false);
        phone.until(() -> phone.top() instanceof MessageDialog);
        assertEquals("Unable to connect to server.", message());
        // With no connection no update was applied, so the stored number is still 0.
        assertEquals(0, DatabaseHandler.getInstance().getLastUpdateNumber());
    }

    @Test
    public void aFailingStatementIsReportedAndTheOthersStillRun() throws Exception {
        phone = new Phone(false);
        DatabaseHandler dao = DatabaseHandler.getInstance();
        assertFalse(dao.executeBatchSql(""));
        assertFalse(dao.executeBatchSql("INSERT INTO category (name) VALUES ('Poems')"));
        // Empty text and a single statement with no semicolon both give false, while three
        // semicolon-separated statements give true even though the middle one names a table that
        // does not exist.
        assertTrue(dao.executeBatchSql("INSERT INTO category (name) VALUES ('Songs');"
                + "INSERT INTO nowhere VALUES (1);INSERT INTO category (name) VALUES ('Tales')"));
        Cursor categories = dao.getAllCategories();
        assertEquals(6, categories.getCount());
        categories.close();
    }
}
