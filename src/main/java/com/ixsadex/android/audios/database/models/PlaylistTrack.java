/*
 * Link row tying a track to a playlist, plus the query that loads a playlist's tracks joined with
 * their album and category; the two-id constructor builds a new link, and getContent writes both
 * ids.
 */
package com.ixsadex.android.audios.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

public class PlaylistTrack {

	public static final String[] PLAYLIST_TABLE_FIELDS = new String[] { 
			BaseColumns._ID, "playlist_id", "track_id" };
	public static final String PLAYLIST_TRACK_TABLE_NAME = "playlistTrack";
	
	/**
	 * Selects columns in the same order as Track.GET_ALL_TRACKS so Track(Cursor) can read these
	 * rows; fill %d with String.format and the playlist id. Because of IN, a track linked twice to
	 * one playlist is returned once.
	 */
	public static final String GET_PLAYLIST_TRACKS = "SELECT " 
			+ Track.TRACK_ALL_COLUMNS + ", " + Album.ALBUM_ALL_COLUMNS + ", " + Category.CATEGORY_ALL_COLUMNS
			+ " FROM " 
			+ Track.TRACK_TABLE_NAME + " t, " + Album.ALBUM_TABLE_NAME + ", " + Category.CATEGORY_TABLE_NAME
			+ " WHERE t.album_id = a._id AND a.cat_id = c._id "
			+ "AND t._id IN (SELECT track_id FROM "
			+ PLAYLIST_TRACK_TABLE_NAME
			+ " WHERE playlist_id = %d)";

	public long id = -1;
	public long playlist_id;
	public long track_id;
	
	public PlaylistTrack(long playlist_id, long track_id) {
		this.playlist_id = playlist_id;
		this.track_id = track_id;
	}
	
	public PlaylistTrack(Cursor cursor) {
		this.id = cursor.getLong(0);
		this.playlist_id = cursor.getLong(1);
		this.track_id = cursor.getLong(2);
	}

	public ContentValues getContent() {
		ContentValues values = new ContentValues();
		values.put("playlist_id", playlist_id);
		values.put("track_id", track_id);
		return values;
	}

}
