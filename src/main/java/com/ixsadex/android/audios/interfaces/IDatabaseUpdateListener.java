package com.ixsadex.android.audios.interfaces;

public interface IDatabaseUpdateListener {
    /**
     * Reports whether the sync changed data, along with the new last-sync date.
     */
    void onComplete(boolean hasChanged, String newLastSynchDate);
}
