package com.ixsadex.android.audios.interfaces;

public interface IDatabaseUpdateListener {
    /**
     * Reports whether the sync changed data, along with the message to show.
     */
    void onComplete(boolean hasChanged, String message);
}
