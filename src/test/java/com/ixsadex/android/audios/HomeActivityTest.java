package com.ixsadex.android.audios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsadex.android.audios.launcher.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1 start and J2 browse. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private Phone phone;

    @Before
    public void start() throws Exception {
        phone = new Phone(true);
        phone.click("OK");
    }

    @After
    public void stop() {
        phone.stop();
    }

    private String text(int id) {
        return ((TextView) phone.home().findViewById(id)).getText().toString();
    }

    @Test
    public void opensOnTheCategoriesWithTheEmptyPlayerAndABanner() {
        assertEquals("Audios", phone.home().getTitle().toString());
        assertEquals(3, phone.list().getCount());
        assertEquals("(audio_category) | Lectures", phone.text(0));
        assertEquals("(audio_category) | Nasheeds", phone.text(1));
        assertEquals("(audio_category) | Recitations", phone.text(2));
        assertEquals("Select a song", text(R.id.songTitle));
        assertEquals(1, ((ViewGroup) phone.home().findViewById(R.id.bottomAd)).getChildCount());
        assertEquals(9, ((android.widget.ListView) phone.home().findViewById(R.id.drawer)).getCount());
    }

    @Test
    public void browsesCategoryAlbumTracksAndBackUp() {
        phone.tap(2);
        assertEquals("Recitations", phone.home().getTitle().toString());
        assertEquals("(audio_album) | Evening Readings", phone.text(0));
        assertEquals("Recitations", text(R.id.categoryTitle));
        phone.tap(1);
        assertEquals("Morning Readings", phone.home().getTitle().toString());
        assertEquals(3, phone.list().getCount());
        assertEquals("(ic_pbuh) | Dawn | Morning Readings Recitations | (ic_favorite_border_black)"
                + " | (ic_file_download_black_24dp) | (ic_playlist_add_black_24dp)", phone.text(0));
        assertTrue(phone.text(2).contains("Sunrise's Call"));
        phone.back();
        assertEquals("Recitations", phone.home().getTitle().toString());
        assertEquals("Select an album", text(R.id.albumTitle));
        phone.back();
        assertEquals("Audios", phone.home().getTitle().toString());
        assertEquals("Select a category", text(R.id.categoryTitle));
        assertEquals("(audio_category) | Stories", phone.text(3));
    }
}
