/*
 * Tests of the home screen on the phone from StartedApp: the first screen's four categories, the
 * empty player and the banner ad; browsing down and back up; and cleanup after lists and a
 * rotation. Row text shows images as drawable names in parentheses, with parts joined by " | ".
 */
package com.ixsadex.android.audios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;

/** Start and browse. */
public class HomeActivityTest extends StartedApp {

    @Test
    public void opensOnTheCategoriesWithTheEmptyPlayerAndABanner() {
        assertEquals("Audios", phone.home().getTitle().toString());
        assertEquals(4, phone.list().getCount());
        assertEquals("(audio_category) | Lectures", phone.text(0));
        assertEquals("(audio_category) | Nasheeds", phone.text(1));
        assertEquals("(audio_category) | Recitations", phone.text(2));
        assertEquals("(audio_category) | Stories", phone.text(3));
        assertEquals("Select a song", text(R.id.songTitle));
        ViewGroup bottomAd = (ViewGroup) phone.home().findViewById(R.id.bottomAd);
        // Waits until the banner holds one child view before checking it.
        phone.until(() -> bottomAd.getChildCount() == 1);
        assertEquals(1, bottomAd.getChildCount());
        assertEquals(9, ((android.widget.ListView) phone.home().findViewById(R.id.drawer)).getCount());
    }

    @Test
    public void browsesCategoryAlbumTracksAndBackUp() {
        phone.tap(2);
        assertEquals("Recitations", phone.home().getTitle().toString());
        assertEquals("(audio_album) | Evening Readings", phone.text(0));
        assertEquals("Recitations", text(R.id.categoryTitle));
        // Album 1 of Recitations is Morning Readings, which has three tracks.
        phone.tap(1);
        assertEquals("Morning Readings", phone.home().getTitle().toString());
        assertEquals(3, phone.list().getCount());
        assertEquals("(ic_pbuh) | Dawn | Morning Readings Recitations | (ic_favorite_border_black)"
                + " | (ic_file_download_black_24dp) | (ic_playlist_add_black_24dp)", phone.text(0));
        assertTrue(phone.text(2).contains("Sunrise's Call"));
        phone.back();
        assertEquals("Recitations", phone.home().getTitle().toString());
        // Going back up resets the album and category labels to their prompts.
        assertEquals("Select an album", text(R.id.albumTitle));
        phone.back();
        assertEquals("Audios", phone.home().getTitle().toString());
        assertEquals("Select a category", text(R.id.categoryTitle));
    }

    @Test
    public void listsLeftAndARotationLeaveNoReceiverOrTimerBehind() {
        // The receiver count from before any browsing is compared after the rotation to show that
        // none were left registered.
        int receivers = receivers();
        phone.tap(2);
        phone.tap(0);
        // Playing a track and then shuffling starts the player and its time updates before the
        // rotation.
        phone.tap(0);
        phone.drawer("shuffle");
        phone.drawer("home");
        TextView oldTime = (TextView) phone.home().findViewById(R.id.songCurrentDurationLabel);
        phone.rotate();
        phone.click("OK");
        assertEquals(receivers, receivers());
        // Overwrites the old activity's label; if its timer were still running, the label would
        // change within the one-second wait.
        oldTime.setText("old");
        phone.waitFor(Duration.ofSeconds(1));
        assertEquals("old", oldTime.getText().toString());
        // The recreated activity opens on the four categories.
        assertEquals(4, phone.list().getCount());
    }
}
