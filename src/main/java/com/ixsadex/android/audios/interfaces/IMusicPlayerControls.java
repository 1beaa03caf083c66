/*
 * Declares the transport and query calls a playback service must offer. Positions and durations
 * are in milliseconds, as the playback tests read them.
 */
package com.ixsadex.android.audios.interfaces;

/**
 * The playback calls the music service takes.
 */
public interface IMusicPlayerControls {
    void startMediaPlayer();
    void pauseMediaPlayer();
    void playMusic(int argMusicIndex);
    void playNext();
    void playPrevious();
    void seekTo(int pos);
    int getCurrentPosition();
    int getDuration();
    boolean isPlaying();
}
