/*
 * Exposes the DatabaseHandler queries through a content provider. query matches the request URI
 * against the constants below and returns the handler cursor for it, registered for change
 * notification on that same URI. DatabaseHandler performs writes directly on its connection and
 * calls notifyChange on these URIs, which makes loaders holding those cursors reload. The URI
 * strings are built once, when the class loads, from an authority string resource.
 */
package com.ixsadex.android.audios.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.ixsadex.android.audios.AudiosApplication;
import com.ixsadex.android.audios.R;

public class DatabaseProvider extends ContentProvider
{
    /**
     * Read from the application context when the class loads, so AudiosApplication.getAppContext
     * must already return a context by then. Every URI below is built from this value.
     */
    public static final String AUTHORITY = AudiosApplication.getAppContext().getString(R.string.dp_auth);

    public static final String SCHEME = "content://";

    public static final String CATEGORIES = SCHEME + AUTHORITY + "/category";
    public static final Uri URI_CATEGORIES = Uri.parse(CATEGORIES);
    /**
     * The _BASE forms end in a slash and are matched as prefixes, with the numeric id as the last
     * path segment.
     */
    public static final String CATEGORY_BASE = CATEGORIES + "/";

    public static final String ALBUMS = SCHEME + AUTHORITY + "/album";
    public static final String ALBUM_BASE = ALBUMS + "/";

    public static final String TRACKS = SCHEME + AUTHORITY + "/track";
    public static final Uri URI_TRACKS = Uri.parse(TRACKS);
    public static final String TRACK_BASE = TRACKS + "/";

    public static final String FAVOURITES = SCHEME + AUTHORITY + "/favourite";
    public static final Uri URI_FAVOURITES = Uri.parse(FAVOURITES);

    public static final String DOWNLOADED = SCHEME + AUTHORITY + "/downloaded";
    public static final Uri URI_DOWNLOADED = Uri.parse(DOWNLOADED);

    public static final String PLAYLISTS = SCHEME + AUTHORITY + "/playlist";
    public static final Uri URI_PLAYLISTS = Uri.parse(PLAYLISTS);
    public static final String PLAYLIST_BASE = PLAYLISTS + "/";

    @Override
    public int delete(Uri uri, String arg1, String[] arg2)
    {
        // TODO Implement an action for this event
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String getType(Uri uri)
    {
        // TODO Implement this to handle requests for the MIME type of the data
        // at the given URI
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        // TODO Implement an action for this event
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
    		String sortOrder)
    {
        Cursor cursor;

        if(URI_CATEGORIES.equals(uri))
        {
            cursor = DatabaseHandler.getInstance().getAllCategories();
        }
        else if(uri.toString().startsWith(CATEGORY_BASE))
        {
            // A non-numeric last segment makes parseLong throw NumberFormatException.
            long cat_id = Long.parseLong(uri.getLastPathSegment());

            cursor = DatabaseHandler.getInstance().getCategoryAlbums(cat_id);
        }
        else if(uri.toString().startsWith(ALBUM_BASE))
        {
            long album_id = Long.parseLong(uri.getLastPathSegment());

            cursor = DatabaseHandler.getInstance().getAlbumTracks(album_id);
        }
        else if(uri.toString().startsWith(TRACK_BASE))
        {
            long track_id = Long.parseLong(uri.getLastPathSegment());

            cursor = DatabaseHandler.getInstance().getTrack(track_id);
        }
        else if(URI_FAVOURITES.equals(uri))
        {
            cursor = DatabaseHandler.getInstance().getAllFavourites();
        }
        else if(URI_TRACKS.equals(uri))
        {
            cursor = DatabaseHandler.getInstance().getAllRandomTracks();
        }
        else if(URI_DOWNLOADED.equals(uri))
        {
            cursor = DatabaseHandler.getInstance().getAllDownloadedTracks();
        }
        else if(URI_PLAYLISTS.equals(uri))
        {
            cursor = DatabaseHandler.getInstance().getAllPlaylists();
        }
        else if(uri.toString().startsWith(PLAYLIST_BASE))
        {
            long list_id = Long.parseLong(uri.getLastPathSegment());

            cursor = DatabaseHandler.getInstance().getPlaylistTracks(list_id);
        }
        else
        {
            // Every other URI, including the bare album list, ends here.
            throw new UnsupportedOperationException("Not yet implemented");
        }

        // The cursor is registered for the request URI and its descendants. A notifyChange on
        // .../track from DatabaseHandler therefore also marks a .../track/42 cursor stale.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
    		String[] selectionArgs)
    {
        // TODO Implement an action for this event
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Nothing to set up here; the handler is created lazily by getInstance on the first query.
     */
    @Override
    public boolean onCreate()
    {
        return true;
    }

}
