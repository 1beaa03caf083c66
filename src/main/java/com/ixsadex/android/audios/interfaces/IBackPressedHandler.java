package com.ixsadex.android.audios.interfaces;

/**
 * A controller that handles Back itself; false lets the activity handle it.
 */
public interface IBackPressedHandler {
    /**
     * Returns true when the press was consumed here.
     */
    boolean onBackPressed();
}
