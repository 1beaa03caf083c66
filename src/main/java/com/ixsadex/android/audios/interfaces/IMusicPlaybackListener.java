package com.ixsadex.android.audios.interfaces;

/**
 * Told when the music service starts, pauses, changes or ends a track.
 */
public interface IMusicPlaybackListener {
    /**
     * Carries no track; a listener reads the current state back from the service.
     */
    void onTrackChange();
}
