/*
 * Album row model: SQL text that lists a category's albums or exposes album columns under aliases
 * for joins, a constructor reading a cursor row, and a ContentValues builder for writes.
 */
package com.ixsadex.android.audios.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

public class Album {

	public static final String ALBUM_TABLE_NAME = "album" + " a";
	/**
	 * Expands to "a._id album_id, a.name album_name, a.cat_id cat_id"; the "a" prefix matches the
	 * alias carried in ALBUM_TABLE_NAME.
	 */
	public static final String ALBUM_ALL_COLUMNS = String.format(
			"a.%s %s, a.%s %s, a.%s %s",
			BaseColumns._ID, "album_id", 
			"name", "album_name",
			"cat_id", "cat_id");

	public static final String GET_CATEGORY_ALBUMS = "SELECT * "
			+ "FROM " + Album.ALBUM_TABLE_NAME
			+ " WHERE cat_id = %d"
			+ " ORDER BY name";
	

	public long id = -1;
	public String name;
	public long cat_id;
	
	public Album() {}
	
	/**
	 * Reads by position, so the row must hold id, name and category id in columns 0 to 2.
	 */
	public Album(Cursor cursor) {
		this.id = cursor.getLong(0);
		this.name = cursor.getString(1);
		this.cat_id = cursor.getLong(2);
	}

	public ContentValues getContent() {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("cat_id", cat_id);
		return values;
	}

}
