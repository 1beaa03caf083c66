/*
 * Opens a prebuilt SQLite file kept in the app's external music folder, copying it from the assets
 * on first use. It serves that file to DatabaseProvider as cursors and to other callers as insert,
 * update and delete helpers. One instance is shared through getInstance, and every synchronized
 * method works on the single connection myDataBase opened in the constructor. Writes add content
 * URIs to a static set and notify all of them, so loaders whose cursors the provider registered
 * reload. When setUpdateListener is called and update_database is enabled, it fetches the next
 * numbered SQL batch from the server, runs it and posts feedback.
 */
package com.ixsadex.android.audios.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Environment;

import com.loopj.android.http.BlackholeHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixsadex.android.audios.AudiosApplication;
import com.ixsadex.android.audios.R;
import com.ixsadex.android.audios.database.models.Playlist;
import com.ixsadex.android.audios.database.models.PlaylistTrack;
import com.ixsadex.android.audios.database.models.Track;
import com.ixsadex.android.audios.interfaces.IDatabaseUpdateListener;
import com.ixsadex.android.audios.utils.HttpUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class DatabaseHandler extends SQLiteOpenHelper
{
    /**
     * Both static path parts are filled by the constructor before createDataBase runs.
     * createDataBase and copyDataBase join them as DB_PATH + DATABASE_NAME, so DB_PATH keeps its
     * trailing separator.
     */
    private static String DB_PATH;
    private static String DATABASE_NAME;

    private static final int DATABASE_VERSION = 1;
    /**
     * Content URIs notified after every write. The set starts with the track, favourite and
     * downloaded lists, and it is static. Album and playlist URIs added by writes stay in it for
     * the life of the process, so each later write notifies them again.
     */
    private static final Set<Uri> uriToNotify = new HashSet<Uri>();

    private final Context context;
    /**
     * Created lazily by getInstance with the application context.
     */
    private static DatabaseHandler singleton;
    /**
     * The one connection every query and write here uses. getReadableDatabase is overridden to
     * return it instead of a helper-managed database.
     */
    private SQLiteDatabase myDataBase;
    /**
     * Every response callback in updateDataBase calls this listener, so it has to be set before
     * that method runs.
     */
    private IDatabaseUpdateListener updateListener;

    static
    {
        uriToNotify.add(DatabaseProvider.URI_TRACKS);
        uriToNotify.add(DatabaseProvider.URI_FAVOURITES);
        uriToNotify.add(DatabaseProvider.URI_DOWNLOADED);
    }

    /**
     * The database name comes from a string resource and is also passed to the superclass. The
     * static path fields are assigned before createDataBase, because it needs them to find the
     * file.
     */
    public DatabaseHandler(Context context)
    {
        super(context, context.getString(R.string.db_name), null, DATABASE_VERSION);
        this.context = context;

        DATABASE_NAME = context.getString(R.string.db_name);
        DB_PATH = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC)
                .getAbsolutePath() + File.separator;

        createDataBase();
    }

    /**
     * Returns the shared handler. On the first call it builds the handler from the application
     * context, so callers such as DatabaseProvider need no Context of their own.
     */
    public static DatabaseHandler getInstance()
    {
        if(singleton == null)
        {
            singleton = new DatabaseHandler(AudiosApplication.getAppContext());
        }

        return singleton;
    }

    /**
     * Stores the listener first, then starts the asynchronous server update that reports back to
     * it. The update runs only if the update_database boolean resource is true.
     */
    public void setUpdateListener(IDatabaseUpdateListener listener)
    {
        updateListener = listener;
        if(context.getResources().getBoolean(R.bool.update_database))
        {
            updateDataBase();
        }
    }

    /**
     * Opens the file read-write. If SQLite cannot open it, the asset copy is written and the open
     * is tried once more. A failure of that second open propagates to the caller and so out of the
     * constructor, and so does a failed copy, as IllegalStateException.
     */
    public void createDataBase()
    {
        String path = DB_PATH + DATABASE_NAME;
        try
        {
            myDataBase = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        }
        catch (SQLiteException e)
        {
            // database missing: copy the bundled one from assets, then open it
            copyDataBase();
            myDataBase = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        }
    }

    /**
     * Asks the server for the update one past the highest number stored in the upgrade table, for
     * example 8 when the table's maximum is 7. Each outcome reports to the listener and then posts
     * feedback for that same requested number, with -1 as lastUpdate on every failure path.
     */
    private void updateDataBase()
    {
        final int requestedUpdate = getLastUpdateNumber()+1;
        HttpUtil.get("audios/file/update/" + requestedUpdate, null, null, new JsonHttpResponseHandler()
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                updateListener.onComplete(false, "Unable to connect to server.");
                sendUpdateFeedback(requestedUpdate, -1, "Unable to connect to server.");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String throwable, Throwable errorResponse)
            {
                updateListener.onComplete(false, errorResponse.getMessage());
                sendUpdateFeedback(requestedUpdate, -1, errorResponse.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                try
                {
                    // The return value is true when some statement failed, yet the listener is
                    // still told success; only the feedback message tells the two cases apart. If
                    // the sql key is absent, the JSONException lands in the catch below. If only
                    // lastUpdate is absent, onComplete has already been called with true and is
                    // then called again with false.
                    boolean isError = executeBatchSql(response.getString("sql"));
                    updateListener.onComplete(true, "Updated");

                    String msg = isError?"Updated with Errors":"Successfully Updated";
                    sendUpdateFeedback(requestedUpdate, response.getInt("lastUpdate"), msg);
                }
                catch (Exception e)
                {
                    updateListener.onComplete(false, e.getMessage());
                    sendUpdateFeedback(requestedUpdate, -1, e.getMessage());
                }
            }
        });
    }

    /**
     * Fire-and-forget report: BlackholeHttpResponseHandler discards the response, so the outcome
     * of the post is never seen here.
     */
    private void sendUpdateFeedback(int updateNumber, int lastUpdate, String msg)
    {
        RequestParams params = new RequestParams();
        params.add("lastUpdate", String.valueOf(lastUpdate));
        params.add("message", msg);

        HttpUtil.post("audios/file/update/" + updateNumber + "/feedback", null, params, new BlackholeHttpResponseHandler());
    }

    /**
     * Streams the bundled asset of the same name into DB_PATH in 1 KB chunks, overwriting any file
     * already there. The loop stops as soon as read returns 0 or -1, and try-with-resources closes
     * both streams. An IOException is rethrown as IllegalStateException, so createDataBase does
     * not have to declare it.
     */
    private void copyDataBase()
    {
        try (InputStream myInput = context.getAssets().open(DATABASE_NAME);
             OutputStream myOutput = new FileOutputStream(DB_PATH + DATABASE_NAME))
        {

            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0)
            {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();

        }
        catch(IOException ex)
        {
            throw new IllegalStateException("Error copying database", ex);
        }
    }

    /**
     * Empty: the schema comes with the copied asset file, and tables change only through the SQL
     * batches executed by executeBatchSql.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

    /**
     * Returns the connection opened by createDataBase rather than one managed by SQLiteOpenHelper.
     * getWritableDatabase is not overridden, so it still goes to the helper's own file.
     */
    @Override
    public SQLiteDatabase getReadableDatabase()
    {
        return myDataBase;
    }

    /**
     * Appends a row instead of replacing one. getLastUpdateNumber takes the MAX, so the highest
     * number recorded wins whatever order the rows were inserted in.
     */
    public synchronized void updateLastUpdateNumber(int update)
    {
        myDataBase.execSQL(String.format("INSERT INTO upgrade (last_update) VALUES (%d)", update));
    }

    /**
     * Reads the highest recorded update number as a single long and casts it to int.
     */
    public synchronized int getLastUpdateNumber()
    {
        String query="SELECT MAX(last_update) from upgrade";
        SQLiteStatement statement = myDataBase.compileStatement(query);
        int lastUpdate = (int) statement.simpleQueryForLong();
        statement.close();
        return lastUpdate;
    }

    // CATEGORY ====================================================================================
    public synchronized Cursor getAllCategories()
    {
        String query = "SELECT * FROM category c ORDER BY name";

        return myDataBase.rawQuery(query, null);
    }

    // ALBUM =======================================================================================
    public synchronized Cursor getCategoryAlbums(long cat_id)
    {
        String query = String.format("SELECT * FROM album a WHERE cat_id = %d ORDER BY name", cat_id);

        return myDataBase.rawQuery(query, null);
    }

    public synchronized Cursor getAlbumTracks(long album_id)
    {
        String query = String.format(Track.GET_ALBUM_TRACKS, album_id);

        return myDataBase.rawQuery(query, null);
    }

    // PLAYLIST ====================================================================================
    public synchronized Cursor getAllPlaylists()
    {
        // GROUP BY name returns one row per distinct playlist name. Playlists that share a name
        // therefore show up as a single entry carrying one of their ids.
        String query = "SELECT _id, name FROM playlist GROUP BY name";

        return myDataBase.rawQuery(query, null);
    }

    public synchronized Cursor getPlaylistTracks(long list_id)
    {
        String query = String.format(PlaylistTrack.GET_PLAYLIST_TRACKS, list_id);

        return myDataBase.rawQuery(query, null);
    }

    // FAVOURITES ==================================================================================
    public synchronized Cursor getAllFavourites()
    {
        return myDataBase.rawQuery(Track.GET_FAVOURITE_TRACKS, null);
    }

    // TRACKS ======================================================================================
    public synchronized Cursor getAllRandomTracks()
    {
        return myDataBase.rawQuery(Track.GET_ALL_RANDOM_TRACKS, null);
    }

    public synchronized Cursor getAllDownloadedTracks()
    {
        return myDataBase.rawQuery(Track.GET_DOWNLOADED_TRACKS, null);
    }

    /**
     * Counts tracks whose downloaded value is 1 or 2; rows with any other value, such as 0, are
     * not counted.
     */
    public synchronized int getExpDownloadedTracksCount()
    {
        Cursor cursor = myDataBase.rawQuery("SELECT count(*) FROM track WHERE downloaded = 1 OR downloaded = 2", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    public synchronized Cursor getTrack(long track_id)
    {
        String query = String.format(Track.GET_TRACK, track_id);
        return myDataBase.rawQuery(query, null);
    }

    /**
     * The pattern goes into LIKE unchanged apart from doubling its quotes, so callers supply their
     * own wildcards. For example, %rain% matches any track or album name containing rain, ignoring
     * ASCII case, and rock 'n' is written as rock ''n'' inside the literal. A null pattern is
     * written by String.format as the word null.
     */
    public synchronized Cursor getMatchingResult(String pattern)	{
        // views cannot take bound parameters, so quotes are escaped instead
        String escaped = pattern == null ? null : pattern.replace("'", "''");
        // The view is dropped and rebuilt for each pattern. The tableId column, track or album,
        // tells callers which table each returned _id belongs to.
        myDataBase.execSQL("DROP VIEW IF EXISTS searchView;");
        myDataBase.execSQL(String.format(
                "CREATE VIEW searchView AS " +
                        "SELECT _id, name, 'track' tableId FROM track WHERE name LIKE '%s' " +
                        "UNION ALL " +
                        "SELECT _id, name, 'album' tableId FROM album WHERE name LIKE '%s'",
                escaped, escaped));

        String query = "SELECT * FROM searchView ORDER BY name;";

        return myDataBase.rawQuery(query, null);
    }

    /**
     * Runs each statement on its own with no transaction, so statements before and after a failing
     * one still take effect. Returns true if any statement threw and false otherwise; an empty
     * string returns false at once.
     */
    public boolean executeBatchSql(String sql)
    {
        if(sql.length() == 0)
            return false;

        boolean isError = false;
        // Splits at each semicolon outside a quoted string.
        String[] queries = sql.split(";(?=(?:[^']*+'[^']*+')*+[^']*+$)");

        // For INSERT INTO t VALUES ('a;b');DELETE FROM u, the quoted semicolon is kept because an
        // odd number of quotes follows it, and the split happens at the second semicolon, giving
        // two statements. split drops trailing empty pieces, so a final semicolon adds no
        // statement.
        for(String query: queries)
        {
            try
            {
                myDataBase.execSQL(query);
            }
            catch (Exception e)
            {
                isError = true;
            }
        }

        return isError;
    }

    /**
     * Rewinds to before the first row whatever the cursor's current position, reads every row into
     * a Track, then rewinds again so the caller can iterate the cursor afresh. A null cursor, an
     * empty one (isAfterLast is true on an empty cursor) or one already past its last row gives an
     * empty list.
     */
    public List<Track> cursorToTrackList(Cursor cursor)
    {
        List<Track> tracks = new ArrayList<Track>();

        if (cursor == null || cursor.isAfterLast())
            return tracks;

        cursor.moveToPosition(-1);
        while(cursor.moveToNext())
        {
            tracks.add(new Track(cursor));
        }
        cursor.moveToPosition(-1);

        return tracks;
    }

    /**
     * Same walk as cursorToTrackList, producing Playlist objects.
     */
    public List<Playlist> cursorToPlaylistList(Cursor cursor)
    {
        List<Playlist> playlists = new ArrayList<Playlist>();

        if (cursor == null || cursor.isAfterLast())
            return playlists;

        cursor.moveToPosition(-1);
        while(cursor.moveToNext())
        {
            playlists.add(new Playlist(cursor));
        }
        cursor.moveToPosition(-1);

        return playlists;
    }

    /**
     * Upserts by id. With an id above -1 it first updates that row; if nothing was touched, or the
     * id is -1, it inserts and writes the new row id back into track.id. It returns false only
     * when the insert fails, and then nothing is notified. On a change, the track's album URI
     * joins the notify set, e.g. ALBUM_BASE + 12, so an open list of album 12 reloads.
     */
    public synchronized boolean putTrack(Track track)
    {
        boolean isChanged = false;
        long rows = 0;

        if(track.id > -1)
        {
            rows += myDataBase.update("track", track.getContent(),
                    DBColumns.COL_ID + " = ?", new String[] { String.valueOf(track.id) });
        }

        if(rows <= 0)
        {
            long row = myDataBase.insert("track", null, track.getContent());
            if(row > -1)
            {
                track.id = row;
                isChanged = true;
            }
        }
        else
        {
            isChanged = true;
        }

        if(isChanged)
        {
            uriToNotify.add(Uri.parse(DatabaseProvider.ALBUM_BASE + track.album_id));

            notifyAllUri();
        }

        return isChanged;
    }

    /**
     * Deletes by id and returns the number of rows removed, 0 when the id is absent. Only when a
     * row went is the track's album URI added and the set notified.
     */
    public synchronized int removeTrackModel(Track track)
    {
        int rows = myDataBase.delete("track", DBColumns.COL_ID + " IS ?",
                new String[] { Long.toString(track.id) });

        if(rows>0)
        {
            uriToNotify.add(Uri.parse(DatabaseProvider.ALBUM_BASE + track.album_id));

            notifyAllUri();
        }

        return rows;
    }

    /**
     * Clears the favourite flag on every track where it is 1. It then notifies the existing set,
     * which already holds the favourites URI.
     */
    public synchronized int removeFavourites()
    {
        ContentValues cv = new ContentValues();
        cv.put(DBColumns.COL_FAVOURITE, 0);

        int rows = 0;
        rows += myDataBase.update("track", cv, DBColumns.COL_FAVOURITE+" = ?",
                new String[] { "1" });

        if(rows>0)
        {
            notifyAllUri();
        }

        return rows;
    }

    /**
     * Same upsert rule as putTrack, against the playlist table. A new id is written back into
     * playlist.id, and the playlist list URI is notified.
     */
    public synchronized boolean putPlaylist(Playlist playlist)
    {
        boolean isChanged = false;
        long rows = 0;

        if(playlist.id > -1)
        {
            rows += myDataBase.update("playlist", playlist.getContent(),
                    DBColumns.COL_ID + " = ?", new String[] { String.valueOf(playlist.id) });
        }

        if(rows <= 0)
        {
            long row = myDataBase.insert("playlist", null, playlist.getContent());
            if(row > -1)
            {
                playlist.id = row;
                isChanged = true;
            }
        }
        else
        {
            isChanged = true;
        }

        if(isChanged)
        {
            uriToNotify.add(DatabaseProvider.URI_PLAYLISTS);

            notifyAllUri();
        }

        return isChanged;
    }

    /**
     * Removes the playlist's entries from playlistTrack before the playlist row itself.
     * Notification depends only on the playlist row count, so a call for an absent playlist
     * notifies nothing even if orphan entries were deleted.
     */
    public synchronized int removePlaylist(long playlistId)
    {
        myDataBase.delete("playlistTrack", DBColumns.COL_PLAYLIST_ID + " IS ?",
                new String[] { Long.toString(playlistId) });

        int rows = myDataBase.delete("playlist", DBColumns.COL_ID + " IS ?",
                new String[] { Long.toString(playlistId) });

        if(rows>0)
        {
            uriToNotify.add(DatabaseProvider.URI_PLAYLISTS);

            notifyAllUri();
        }

        return rows;
    }

    /**
     * Same upsert rule as putTrack for one playlist entry. It notifies with the playlist list URI
     * rather than the URI of the single playlist.
     */
    public synchronized boolean putPlaylistTrack(PlaylistTrack track)
    {
        boolean isChanged = false;
        long rows = 0;

        if(track.id > -1)
        {
            rows += myDataBase.update("playlistTrack", track.getContent(),
                    DBColumns.COL_ID + " = ?", new String[] { String.valueOf(track.id) });
        }

        if(rows <= 0)
        {
            long row = myDataBase.insert("playlistTrack", null, track.getContent());
            if(row > -1)
            {
                track.id = row;
                isChanged = true;
            }
        }
        else
        {
            isChanged = true;
        }

        if(isChanged)
        {
            uriToNotify.add(DatabaseProvider.URI_PLAYLISTS);

            notifyAllUri();
        }

        return isChanged;
    }

    /**
     * Matches on the pair of playlist id and track id, not on the entry's own id, so every entry
     * of that track in that playlist is removed. On success the single playlist's URI,
     * PLAYLIST_BASE + playlist_id, joins the notify set.
     */
    public synchronized int removePlaylistTrack(PlaylistTrack track)
    {
        String whereClause = DBColumns.COL_PLAYLIST_ID + " IS ? AND " +
                DBColumns.COL_TRACK_ID + " IS ?";

        int rows = myDataBase.delete("playlistTrack", whereClause,
                new String[] { Long.toString(track.playlist_id), Long.toString(track.track_id) });

        if(rows>0)
        {
            uriToNotify.add(Uri.parse(DatabaseProvider.PLAYLIST_BASE + track.playlist_id));

            notifyAllUri();
        }

        return rows;
    }

    /**
     * Notifies every URI collected so far, with syncToNetwork false. Observers of each URI,
     * including cursors returned by DatabaseProvider.query, are told to reload.
     */
    private void notifyAllUri()
    {
        for(Uri uri : uriToNotify)
        {
            context.getContentResolver().notifyChange(uri, null, false);
        }
    }

}
