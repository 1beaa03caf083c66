/*
 * Plain holder pairing a drawable resource id with an optional playlist id and name; fields not
 * set by a constructor keep Java's defaults of 0 and null.
 */
package com.ixsadex.android.audios.models;

public class PlaylistIcon {

    public int drawableId;
    public long playlistId;
    public String playlistName;

    public PlaylistIcon(int drawableId) {
        this.drawableId = drawableId;
    }

    public PlaylistIcon(int drawableId, long playlistId) {
        this.drawableId = drawableId;
        this.playlistId = playlistId;
    }
}
