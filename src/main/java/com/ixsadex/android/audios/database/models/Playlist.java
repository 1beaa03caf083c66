/*
 * Playlist row model: a query listing playlists, a constructor from a cursor row or from a bare
 * name, and the ContentValues used to write it.
 */
package com.ixsadex.android.audios.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

public class Playlist {

	public static final String[] PLAYLIST_TABLE_FIELDS = new String[] { 
			BaseColumns._ID, "name" };
	public static final String PLAYLIST_TABLE_NAME = "playlist";

	/**
	 * GROUP BY name returns one row per distinct name, so playlists sharing a name show up once in
	 * the list.
	 */
	public static final String GET_ALL_PLAYLISTS = "SELECT " + BaseColumns._ID + ", name "
			+ "FROM " + Playlist.PLAYLIST_TABLE_NAME
			+ " GROUP BY name";

	public long id = -1;
	public String name;
	
	public Playlist(Cursor cursor) {
		this.id = cursor.getLong(0);
		this.name = cursor.getString(1);
	}
	
	public Playlist(String name) {
		this.name = name;
	}

	public ContentValues getContent() {
		ContentValues values = new ContentValues();
		values.put("name", name);
		return values;
	}

}
