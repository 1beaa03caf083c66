/*
 * Category row model with its query text, its join column list, a cursor-row constructor and a
 * ContentValues builder; CATEGORY_TABLE_NAME carries the alias "c" that other queries rely on.
 */
package com.ixsadex.android.audios.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

public class Category {

	public static final String CATEGORY_TABLE_NAME = "category" + " c";
	/**
	 * Yields "c._id cat_id, c.name cat_name", placed last in the track joins so the category name
	 * lands at column 10.
	 */
	public static final String CATEGORY_ALL_COLUMNS = String.format(
			"c.%s %s, c.%s %s",
			BaseColumns._ID, "cat_id", 
			"name", "cat_name");

	public static final String GET_ALL_CATEGORIES = "SELECT * "
			+ "FROM " + Category.CATEGORY_TABLE_NAME
			+ " ORDER BY name";
	
	public long id = -1;
	public String name;
	
	public Category() {}
	
	public Category(Cursor cursor) {
		this.id = cursor.getLong(0);
		this.name = cursor.getString(1);
	}

	public ContentValues getContent() {
		ContentValues values = new ContentValues();
		values.put("name", name);
		return values;
	}

}
