/*
 * Contract for UI code to drive playback and read its state: start, pause and seek, position and
 * duration, and the current track's place in the play queue.
 */
package com.ixsadex.android.audios.interfaces;

import com.ixsadex.android.audios.database.models.Track;

public interface IMusicPlayerController {
    void start();
    void pause();
    int getDuration();
    int getCurrentPosition();
    void seekTo(int pos);
    boolean isPlaying();

    Track getCurrentItem();
    int getQueueLength();
    int getPlaylistIndex();
    void playNext();
    void playPrevious();
}
