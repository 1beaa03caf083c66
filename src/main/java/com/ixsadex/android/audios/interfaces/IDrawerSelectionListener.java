/*
 * Callback set for a navigation drawer, with one method per drawer entry; the implementer carries
 * out the chosen entry's action.
 */
package com.ixsadex.android.audios.interfaces;

public interface IDrawerSelectionListener {
    void onHomeSelection();
    void onDownloadedSelection();
    void onDemandSelection();
    void onPlaylistSelection();
    void onFavouriteSelection();
    void onShuffleSelection();
    void onSettingsSelection();
    void onFeedbackSelection();
    void onAboutSelection();
}
