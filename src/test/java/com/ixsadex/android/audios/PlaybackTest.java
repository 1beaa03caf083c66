/*
 * Robolectric tests of playback on the phone from StartedApp. They cover tapping tracks, the
 * player and notification controls, the seek bar and time labels, album play, shuffle, queue
 * changes from favourites, and service teardown. MusicService is read directly for queue index,
 * length and state; the player's labels and icons show what the user sees; and the fake server
 * counts plays. Time is advanced with waitFor, so the three-minute track length decides when
 * tracks end.
 */
package com.ixsadex.android.audios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.ixsadex.android.audios.launcher.Phone;
import com.ixsadex.android.audios.services.MusicService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Playing a track, the player controls, play album, shuffle, and the queue rules. */
public class PlaybackTest extends StartedApp {

    private String icon(int id) {
        // Names the drawable shown by an ImageView in the home activity, for example
        // ic_pause_white while playing.
        return Phone.drawableName((ImageView) phone.home().findViewById(id));
    }

    /** Recitations, Evening Readings: Dusk (4), Nightfall (6), Twilight (5). */
    private void openEveningReadings() {
        phone.tap(2);
        phone.tap(0);
    }

    @Test
    public void tappingATrackPlaysItShowsItAndCountsThePlay() {
        openEveningReadings();
        phone.tap(0);
        assertTrue(phone.service.isPlaying());
        assertEquals("Dusk", text(R.id.songTitle));
        assertEquals("Evening Readings", text(R.id.albumTitle));
        assertEquals("Recitations", text(R.id.categoryTitle));
        assertEquals("ic_pause_white", icon(R.id.btnPlay));
        // Plays are counted per track id, and Dusk is id 4.
        phone.until(() -> phone.server.count("plays", 4) == 1);
        assertEquals(1, phone.server.count("plays", 4));
        List<String> actions = new ArrayList<String>();
        for (Notification.Action action : shadowOf(phone.service).getLastForegroundNotification().actions) {
            actions.add(action.title.toString());
        }
        // While a track plays, the foreground notification offers exactly these four actions in
        // this order.
        assertEquals(List.of("PREV", "PAUSE", "NEXT", "STOP"), actions);
    }

    @Test
    public void playerButtonsAndNotificationActionsDriveTheServiceAndWrap() {
        openEveningReadings();
        phone.menu("Play album");
        assertEquals("Dusk", text(R.id.songTitle));
        // Previous from index 0 wraps to the last track, index 2 (Twilight), and next from 2 wraps
        // back to 0.
        phone.click("btnPrevious");
        assertEquals(2, phone.service.getPlaylistIndex());
        assertEquals("Twilight", text(R.id.songTitle));
        phone.click("btnNext");
        assertEquals(0, phone.service.getPlaylistIndex());
        phone.click("btnPlay");
        assertFalse(phone.service.isPlaying());
        assertEquals("ic_play_arrow_white", icon(R.id.btnPlay));
        phone.click("btnPlay");
        assertTrue(phone.service.isPlaying());

        // Notification actions drive the same service, and the player icon follows them; STOP
        // pauses playback and takes the service out of the foreground.
        phone.notification("PAUSE");
        assertFalse(phone.service.isPlaying());
        assertEquals("ic_play_arrow_white", icon(R.id.btnPlay));
        phone.notification("PLAY");
        assertTrue(phone.service.isPlaying());
        phone.notification("NEXT");
        assertEquals("Nightfall", text(R.id.songTitle));
        phone.notification("PREV");
        assertEquals("Dusk", text(R.id.songTitle));
        phone.notification("STOP");
        assertFalse(phone.service.isPlaying());
        assertTrue(shadowOf(phone.service).isForegroundStopped());
    }

    @Test
    public void seekBarAndTimeLabelsFollowThePlayer() {
        openEveningReadings();
        phone.tap(0);
        // At 90 s into a 3:00 track the bar is near half, 90/180 = 50 of 100, with up to 52
        // allowed for time spent playing.
        phone.waitFor(Duration.ofSeconds(90));
        SeekBar bar = (SeekBar) phone.home().findViewById(R.id.songProgressBar);
        assertEquals("3:00", text(R.id.songTotalDurationLabel));
        assertTrue(text(R.id.songCurrentDurationLabel).startsWith("1:3"));
        assertTrue(bar.getProgress() >= 50 && bar.getProgress() <= 52);
        // Seeking to 25 of 100 gives 0.25 × 180000 = 45000 ms, so the position falls between 45000
        // and 47000 and the label reads 0:4x.
        phone.seek(25);
        assertTrue(phone.service.getCurrentPosition() >= 45000 && phone.service.getCurrentPosition() < 47000);
        assertTrue(text(R.id.songCurrentDurationLabel).startsWith("0:4"));
    }

    @Test
    public void aTrackThatEndsGivesWayToTheNextOfTheAlbum() {
        openEveningReadings();
        phone.menu("Play album");
        // 181 s is just past the 3:00 length, so the finished track gives way to index 1, and the
        // list marks that row.
        phone.waitFor(Duration.ofSeconds(181));
        assertEquals(1, phone.service.getPlaylistIndex());
        assertEquals("Nightfall", text(R.id.songTitle));
        assertTrue(phone.list().isItemChecked(1));
    }

    @Test
    public void playAlbumQueuesItAndNowPlayingBringsTheListBack() {
        openEveningReadings();
        phone.menu("Play album");
        // Play album titles the list Now playing and queues the album's three tracks from Dusk.
        assertEquals("Now playing", phone.home().getTitle().toString());
        assertEquals(3, phone.service.getQueueLength());
        assertEquals("Dusk", phone.service.getCurrentItem().name);
        assertTrue(phone.toast().contains("Playing album"));
        // Back returns to the category. Now playing from the menu reopens the queue with the
        // current row checked, and tapping a row plays it.
        phone.back();
        assertEquals("Recitations", phone.home().getTitle().toString());
        phone.menu("Now playing");
        assertEquals("Now playing", phone.home().getTitle().toString());
        assertEquals(3, phone.list().getCount());
        assertTrue(phone.text(2).contains("Twilight"));
        assertTrue(phone.list().isItemChecked(0));
        phone.tap(2);
        assertEquals("Twilight", text(R.id.songTitle));
    }

    @Test
    public void shufflePlaysAllTracksInRandomOrder() {
        phone.drawer("shuffle");
        assertEquals("Random", phone.home().getTitle().toString());
        // Shuffle queues all 19 tracks and lists them in queue order, so row 0 is the current
        // track.
        assertEquals(19, phone.list().getCount());
        assertEquals(19, phone.service.getQueueLength());
        assertTrue(phone.service.isPlaying());
        assertTrue(phone.text(0).contains(phone.service.getCurrentItem().name));
        phone.back();
        phone.menu("Now playing");
        assertEquals("Random", phone.home().getTitle().toString());
        assertEquals(19, phone.list().getCount());
    }

    @Test
    public void replacingTheQueueKeepsTheCurrentTrackOrMovesToItsPlace() {
        openEveningReadings();
        // All three album tracks become favourites, so the favourites list is Dusk, Nightfall,
        // Twilight, and row 2 plays Twilight.
        for (int row = 0; row < 3; row++) {
            phone.icon(row, "favicon");
        }
        phone.drawer("favourites");
        phone.tap(2);
        assertEquals("Twilight", phone.service.getCurrentItem().name);
        // Unhearting Dusk in the favourites list rebuilds the queue to two tracks; Twilight keeps
        // playing, now at index 1.
        phone.icon(0, "favicon");
        assertEquals(2, phone.service.getQueueLength());
        assertEquals(1, phone.service.getPlaylistIndex());
        assertEquals("Twilight", phone.service.getCurrentItem().name);
        // Unhearting the playing Twilight moves playback to Nightfall, the one track left, and
        // playback goes on.
        phone.icon(1, "favicon");
        assertEquals(1, phone.service.getQueueLength());
        assertEquals("Nightfall", phone.service.getCurrentItem().name);
        assertTrue(phone.service.isPlaying());
        phone.back();
        // Hearting Dusk again from the previous screen puts it back before Nightfall, so Nightfall
        // stays current but its index becomes 1.
        phone.icon(0, "favicon");
        phone.menu("Now playing");
        assertEquals(1, phone.service.getPlaylistIndex());
        assertEquals("Nightfall", phone.service.getCurrentItem().name);
    }

    @Test
    public void aDestroyedServiceLetsGoOfItsReceiverAndPlayer() {
        int receivers = receivers();
        // A separate service instance is built and destroyed; afterwards the receiver count must
        // match and its player must be released, which puts it in the END state.
        ServiceController<MusicService> other = Robolectric.buildService(MusicService.class).create();
        other.destroy();
        assertEquals(receivers, receivers());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(other.get().mediaPlayer).getState());
    }
}
