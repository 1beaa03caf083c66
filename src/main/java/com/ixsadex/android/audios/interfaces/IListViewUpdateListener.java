package com.ixsadex.android.audios.interfaces;

/**
 * Told the title of each list the home list view shows.
 */
public interface IListViewUpdateListener {
    /**
     * Called with the new list's title each time the shown list changes.
     */
    void onListViewUpdate(String title);
}
