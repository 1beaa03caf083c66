/*
 * Types queries into the home screen's search box of the started app and checks which tracks and
 * albums the result list holds, that tapping a track plays it, and that tapping an album opens it
 * until back is pressed.
 */
package com.ixsadex.android.audios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Search. */
public class SearchTest extends StartedApp {

    @Test
    public void typedTextFindsTracksAndAlbumsThatPlayOrOpen() {
        phone.type("search", "ight");
        assertEquals(3, phone.list().getCount());
        assertEquals("(audio_file) | First Light", phone.text(0));
        assertEquals("(audio_file) | Nightfall", phone.text(1));
        assertEquals("(audio_file) | Twilight", phone.text(2));

        // A query holding an apostrophe still matches exactly one track.
        phone.type("search", "'s");
        assertEquals(1, phone.list().getCount());
        assertEquals("(audio_file) | Sunrise's Call", phone.text(0));
        phone.tap(0);
        assertEquals("Sunrise's Call", phone.service.getCurrentItem().name);

        phone.type("search", "reading");
        assertEquals(2, phone.list().getCount());
        assertEquals("(audio_album) | Evening Readings", phone.text(0));
        // Tapping an album, unlike a track, opens it in place: the title becomes the album's name
        // and the list shows its three tracks.
        phone.tap(0);
        assertEquals("Evening Readings", phone.home().getTitle().toString());
        assertEquals(3, phone.list().getCount());
        assertTrue(phone.text(0).contains("Dusk"));
        phone.back();
        assertEquals("Audios", phone.home().getTitle().toString());
    }
}
