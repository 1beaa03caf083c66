/*
 * Robolectric tests of downloading tracks from an album list. Each test starts a simulated phone,
 * with or without its fake server, opens Evening Readings and drives the rows' download icons. A
 * row's state is read from the drawable names in its text: ic_stop while downloading, ic_delete
 * once stored, and ic_file_download when idle. Results are checked against the server's per-track
 * download counts, the DownloadManager shadow's request count, the table of downloaded tracks and
 * the file in the app's external Music directory.
 */
package com.ixsadex.android.audios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;

import com.ixsadex.android.audios.database.DatabaseHandler;
import com.ixsadex.android.audios.launcher.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** Downloads. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /**
     * Built fresh by each start call and stopped after every test by stop.
     */
    private Phone phone;

    /** Opens Recitations, Evening Readings: Dusk (4), Nightfall (6), Twilight (5). */
    private void start(boolean withServer) throws Exception {
        phone = new Phone(withServer);
        phone.click("OK");
        // Category 2 is Recitations and its album 0 is Evening Readings, so row 0 is Dusk, id 4.
        phone.tap(2);
        phone.tap(0);
    }

    @After
    public void stop() {
        phone.stop();
    }

    private int downloaded() {
        return DatabaseHandler.getInstance().getAllDownloadedTracks().getCount();
    }

    private static File file(String key) {
        // The stored file is named by the key plus .mp3, for example Dusk_2.mp3 for row 0.
        return new File(AudiosApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC), key + ".mp3");
    }

    @Test
    public void aDownloadIsCountedFinishedListedPlayedFromItsFileAndDeleted() throws Exception {
        start(true);
        phone.icon(0, "download");
        // The stop icon shows the download was accepted; the server then counts it under id 4,
        // Dusk.
        phone.until(() -> phone.text(0).contains("(ic_stop_black_24dp)"));
        assertTrue(phone.text(0).contains("(ic_stop_black_24dp)"));
        phone.until(() -> phone.server.count("downloads", 4) == 1);
        assertEquals(1, phone.server.count("downloads", 4));

        // A successful finish turns the row's icon to delete, stores one track and writes the
        // file.
        phone.finishDownload(true);
        assertTrue(phone.text(0).contains("(ic_delete_black_24dp)"));
        assertEquals(1, downloaded());
        assertTrue(file("Dusk_2").exists());

        phone.drawer("downloads");
        assertEquals("Downloads", phone.home().getTitle().toString());
        assertEquals(1, phone.list().getCount());
        // The Downloads list plays from the stored file: the player's data source is the local
        // file URI.
        assertEquals(DataSource.toDataSource("file://" + file("Dusk_2").getAbsolutePath()),
                shadowOf(phone.service.mediaPlayer).getDataSource());

        // The same icon on a stored row deletes it, removing the file, the table row and the list
        // entry.
        phone.icon(0, "download");
        assertFalse(file("Dusk_2").exists());
        assertEquals(0, downloaded());
        assertEquals(0, phone.list().getCount());
    }

    @Test
    public void aFailedDownloadIsResetAndAStoppedOneCancelled() throws Exception {
        start(true);
        phone.icon(0, "download");
        phone.until(() -> phone.text(0).contains("(ic_stop_black_24dp)"));
        // A failed download shows a toast and returns row 0 to its idle icon.
        phone.finishDownload(false);
        assertEquals("Download failed", phone.toast());
        assertTrue(phone.text(0).contains("(ic_file_download_black_24dp)"));

        phone.icon(1, "download");
        phone.until(() -> phone.text(1).contains("(ic_stop_black_24dp)"));
        assertTrue(phone.text(1).contains("(ic_stop_black_24dp)"));
        DownloadManager manager = (DownloadManager) AudiosApplication.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE);
        // Row 0's failed request is still counted, so starting row 1 makes two requests; stopping
        // row 1 removes its request and leaves one.
        assertEquals(2, shadowOf(manager).getRequestCount());
        phone.icon(1, "download");
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertTrue(phone.text(1).contains("(ic_file_download_black_24dp)"));
    }

    @Test
    public void theServerRefusesPastTheFreeDownloads() throws Exception {
        start(true);
        // Starts downloads on all three album rows, waiting for each to be accepted.
        for (int row = 0; row < 3; row++) {
            phone.icon(row, "download");
            // A copy is needed because the lambda can capture only an effectively final variable.
            int downloading = row;
            phone.until(() -> phone.text(downloading).contains("(ic_stop_black_24dp)"));
        }
        phone.back();
        // Back to Recitations and into its second album, Morning Readings. Its first download is
        // the fourth one, which the server refuses with the paid-version toast, and the row stays
        // idle.
        phone.tap(1);
        phone.icon(0, "download");
        String refused = "To download update to paid version";
        phone.until(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertTrue(phone.text(0).contains("(ic_file_download_black_24dp)"));
    }

    @Test
    public void withNoServerTheUserIsAskedAboutTheConnection() throws Exception {
        // No server, so the request fails, the connection toast appears and the row stays idle.
        start(false);
        phone.icon(0, "download");
        String noServer = "Something went wrong. Are you connected to internet?";
        phone.until(() -> noServer.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(noServer, ShadowToast.getTextOfLatestToast());
        assertTrue(phone.text(0).contains("(ic_file_download_black_24dp)"));
    }
}
