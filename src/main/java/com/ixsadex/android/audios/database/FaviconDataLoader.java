/*
 * Loads a single track for a FaviconView. The loader queries the content URI passed under the
 * "uri" key of its arguments, hands the first row to the view as a Track, and clears the view when
 * the loader resets. CursorLoader watches the returned cursor, so a provider notification for that
 * URI reruns the load.
 */
package com.ixsadex.android.audios.database;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.ixsadex.android.audios.AudiosApplication;
import com.ixsadex.android.audios.database.models.Track;
import com.ixsadex.android.audios.widgets.FaviconView;

public class FaviconDataLoader implements LoaderManager.LoaderCallbacks<Cursor>
{

    private FaviconView fav;

    public FaviconDataLoader(FaviconView fav)
    {
        this.fav = fav;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        Uri uri = null;
        if(args!=null)
        {
            uri = args.getParcelable("uri");
        }
        return new CursorLoader(AudiosApplication.getAppContext(), uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        // An empty cursor yields null, which the view receives just as it does on reset.
        Track track = cursor.moveToPosition(0) ? new Track(cursor) : null;

        fav.setTrack(track);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        fav.setTrack(null);
    }

}
