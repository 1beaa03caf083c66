/*
 * Shared constants: the SQLite column names that DatabaseHandler uses in its where clauses and
 * content values, plus a row-count limit of 7000. The column strings must match the schema of the
 * bundled database file.
 */
package com.ixsadex.android.audios.database;

public class DBColumns
{
    public static final int MAX_ROWS_LIMIT = 7000;

    public static final String COL_ID = "_id";
    public static final String COL_NAME = "name";
    public static final String COL_URL = "url";
    public static final String COL_FAVOURITE = "favourite";
    public static final String COL_DOWNLOADED = "downloaded";
    public static final String COL_ALBUM_ID = "album_id";
    public static final String COL_TRACK_ID = "track_id";
    public static final String COL_ALBUM_NAME = "album_name";
    public static final String COL_CAT_ID = "cat_id";
    public static final String COL_CAT_NAME = "cat_name";
    public static final String COL_CATEGORY = "category";
    public static final String COL_PLAYLIST_ID = "playlist_id";
}
