/*
 * Track row model and its family of queries, each joining track with its album and category so a
 * row carries names as well as ids. The cursor constructor reads that joined layout by position,
 * getContent writes only the track's own columns, and downloaded holds a three-step state: 0 not
 * downloaded, 1 downloading, 2 downloaded, set and tested by the helper methods.
 */
package com.ixsadex.android.audios.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

public class Track {

	public static final String TRACK_TABLE_NAME = "track";
	public static final String[] TRACK_TABLE_FIELDS = new String[] { 
			BaseColumns._ID, "name", "album_id", "url", "favourite", "downloaded" };
	/**
	 * The array is spread over the six %s slots, giving "t._id, t.name, t.album_id, t.url,
	 * t.favourite, t.downloaded".
	 */
	public static final String TRACK_ALL_COLUMNS = String.format(
			"t.%s, t.%s, t.%s, t.%s, t.%s, t.%s", TRACK_TABLE_FIELDS );

	public static final String GET_ALL_TRACKS = "SELECT " + TRACK_ALL_COLUMNS + ", " + Album.ALBUM_ALL_COLUMNS + ", " + Category.CATEGORY_ALL_COLUMNS
			+ " FROM " 
			+ Track.TRACK_TABLE_NAME + " t, " + Album.ALBUM_TABLE_NAME + ", " + Category.CATEGORY_TABLE_NAME  
			+ " WHERE t.album_id = a._id AND a.cat_id = c._id";

	/**
	 * Shuffled order, capped at 7000 rows.
	 */
	public static final String GET_ALL_RANDOM_TRACKS = GET_ALL_TRACKS + " ORDER BY RANDOM() LIMIT 7000";
	
	public static final String GET_TRACK = GET_ALL_TRACKS
			+ " AND t._id = %d";

	public static final String GET_ALBUM_TRACKS = GET_ALL_TRACKS
			+ " AND t.album_id = %d ORDER BY t.name";

	public static final String GET_FAVOURITE_TRACKS = GET_ALL_TRACKS
			+ " AND t.favourite = 1 ORDER BY t.name";

	public static final String GET_DOWNLOADED_TRACKS = GET_ALL_TRACKS
			+ " AND t.downloaded = 2 ORDER BY t.name";

	/**
	 * Counts tracks in state 1 or 2, so ones still downloading are included.
	 */
	public static final String GET_EXP_DOWNLOADED_TRACKS_COUNT = "SELECT count(*) FROM " + TRACK_TABLE_NAME + " WHERE downloaded = 1 OR downloaded = 2";

	/**
	 * Both %s slots take LIKE patterns; the result is a view named searchView mixing track and
	 * album rows tagged by tableId.
	 */
	public static final String GET_MATCH = "CREATE VIEW searchView AS SELECT _id, name, 'track' tableId FROM track WHERE name LIKE '%s' UNION ALL SELECT _id, name, 'album' tableId FROM album WHERE name LIKE '%s'";

	public long id = -1;
	public String name;
	public long album_id;
	public String url;
	public boolean favourite;
	public int downloaded;
	
	public String album, category;
	
	public Track() {}
	
	public Track(Cursor cursor) {
		this.id = cursor.getLong(0);
		this.name = cursor.getString(1);
		this.album_id = cursor.getLong(2);
		this.url = cursor.getString(3);
		this.favourite = cursor.getInt(4) != 0;
		this.downloaded= cursor.getInt(5);

		// In the joined layout columns 0-5 are the track, 6-8 are album_id, album_name, cat_id,
		// and 9-10 are cat_id, cat_name, so 7 is the album name and 10 the category name.
		this.album = cursor.getString(7);
		this.category = cursor.getString(10);
	}

	public ContentValues getContent() {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("album_id", album_id);
		values.put("url", url);
		values.put("favourite", favourite);
		values.put("downloaded", downloaded);
		return values;
	}

	/**
	 * Two tracks are equal when their ids match, whatever their other fields hold.
	 */
	@Override
	public boolean equals(Object obj) {
	    if (!(obj instanceof Track))
	        return false;
	
	    return ((Track)obj).id == id;
	}
	
	public void setDeleted() {
		this.downloaded = 0;
	}
	
	public void setDownloading() {
		this.downloaded = 1;
	}
	
	public void setDownloaded() {
		this.downloaded = 2;
	}
	
	public boolean isNotDownloaded() {
		return this.downloaded == 0;
	}
	
	public boolean isDownloading() {
		return this.downloaded == 1;
	}
	
	public boolean isDownloaded() {
		return this.downloaded == 2;
	}
	
	/**
	 * Joins name and album id, e.g. "Intro" in album 12 gives "Intro_12".
	 */
	public String getKey() {
		return this.name + "_" + album_id;
	}
	
}
