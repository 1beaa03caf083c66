/*
 * Tests of favourites and playlists on the Evening Readings album, opened before each test on the
 * phone from StartedApp. Its rows are Dusk (id 4), Nightfall (id 6) and Twilight (id 5).
 * Favourites are checked in three places: the favourites table count, the heart icons on rows and
 * in the player, and the server's like counts per track id. Playlists are created through the
 * dialog, filled from album rows, played from the playlists screen, and then emptied and deleted.
 */
package com.ixsadex.android.audios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.ixsadex.android.audios.database.DatabaseHandler;
import com.ixsadex.android.audios.dialogs.CreatePlaylistDialog;
import com.ixsadex.android.audios.dialogs.SelectPlaylistDialog;
import com.ixsadex.android.audios.launcher.Phone;

import org.junit.Before;
import org.junit.Test;

/** Favourites and playlists. */
public class FavouritesAndPlaylistsTest extends StartedApp {

    @Before
    public void open() {
        // Category 2 is Recitations, and its album 0 is Evening Readings.
        phone.tap(2);
        phone.tap(0);
    }

    private int favourites() {
        return DatabaseHandler.getInstance().getAllFavourites().getCount();
    }

    private String heart() {
        return Phone.drawableName((ImageView) phone.home().findViewById(R.id.btnFavourite));
    }

    @Test
    public void heartsInRowsAndPlayerAreStoredListedPlayedAndCleared() {
        phone.icon(1, "favicon");
        assertEquals(1, favourites());
        assertTrue(phone.text(1).contains("(ic_favorite_black)"));
        // Row 1 is Nightfall, so its like is counted under id 6.
        phone.until(() -> phone.server.count("likes", 6) == 1);
        assertEquals(1, phone.server.count("likes", 6));

        // Tapping row 0 plays Dusk, so the player's heart refers to it and its like is counted
        // under id 4.
        phone.tap(0);
        phone.click("btnFavourite");
        assertEquals(2, favourites());
        assertEquals("ic_favorite_black", heart());
        phone.until(() -> phone.server.count("likes", 4) == 1);
        assertEquals(1, phone.server.count("likes", 4));

        // Unhearting Nightfall leaves Dusk as the only favourite, and the server count for id 6
        // does not change.
        phone.icon(1, "favicon");
        assertEquals(1, favourites());
        assertEquals(1, phone.server.count("likes", 6));
        // Two clicks on the player heart turn Dusk off and back on.
        phone.click("btnFavourite");
        assertEquals("ic_favorite_border_black", heart());
        phone.click("btnFavourite");
        assertEquals("ic_favorite_black", heart());

        phone.drawer("favourites");
        assertEquals("Favourites", phone.home().getTitle().toString());
        assertEquals(1, phone.list().getCount());
        assertTrue(phone.text(0).contains("Dusk"));
        // The player still holds Dusk, which was started earlier.
        assertEquals("Dusk", phone.service.getCurrentItem().name);

        phone.menu("Clear favourites");
        assertEquals(0, favourites());
        assertEquals(0, phone.list().getCount());
    }

    @Test
    public void playlistsAreCreatedFilledPlayedEmptiedAndDeleted() {
        // With no playlist yet, clicking OK after the add icon leaves no SelectPlaylistDialog on
        // top.
        phone.icon(2, "add_to_playlist");
        phone.click("OK");
        assertFalse(phone.top() instanceof SelectPlaylistDialog);
        phone.drawer("playlists");
        assertEquals("Playlists", phone.home().getTitle().toString());
        phone.menu("New playlist");
        assertTrue(phone.top() instanceof CreatePlaylistDialog);
        assertFalse(phone.top().findViewById(R.id.ok_button).isEnabled());
        // A name made only of spaces keeps OK disabled; only real text enables it.
        phone.type("dialog_input", "   ");
        assertFalse(phone.top().findViewById(R.id.ok_button).isEnabled());
        phone.type("dialog_input", "Evening");
        assertTrue(phone.top().findViewById(R.id.ok_button).isEnabled());
        phone.click("OK");
        assertEquals(1, phone.list().getCount());
        assertTrue(phone.text(0).contains("Evening"));

        phone.back();
        // Now that a playlist exists, the add icon opens the select dialog, and OK adds Twilight
        // and then Dusk to playlist id 1.
        phone.icon(2, "add_to_playlist");
        assertTrue(phone.top() instanceof SelectPlaylistDialog);
        phone.click("OK");
        phone.icon(0, "add_to_playlist");
        phone.click("OK");
        assertEquals(2, DatabaseHandler.getInstance().getPlaylistTracks(1).getCount());

        phone.drawer("playlists");
        // Opening the playlist queues and plays both of its tracks, and Playing playlist from home
        // returns to that playlist.
        phone.tap(0);
        assertEquals("Playlist: Evening", phone.home().getTitle().toString());
        assertEquals(2, phone.list().getCount());
        assertEquals(2, phone.service.getQueueLength());
        assertTrue(phone.service.isPlaying());
        phone.drawer("home");
        phone.menu("Playing playlist");
        assertEquals("Playlist: Evening", phone.home().getTitle().toString());

        // Inside a playlist the same icon removes the row from that playlist.
        phone.icon(0, "add_to_playlist");
        assertEquals(1, phone.list().getCount());
        assertEquals(1, DatabaseHandler.getInstance().getPlaylistTracks(1).getCount());

        phone.drawer("playlists");
        // Deleting the only playlist empties both the screen and the table.
        phone.icon(0, "delete_playlist");
        assertEquals(0, phone.list().getCount());
        assertEquals(0, DatabaseHandler.getInstance().getAllPlaylists().getCount());
    }
}
