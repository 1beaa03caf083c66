/*
 * Lists search results that mix tracks and albums from one cursor. Each row gets a file or album
 * icon from its tableId column, and the row view is tagged with that value so code holding the row
 * can tell which table it came from.
 */
package com.ixsadex.android.audios.adapters;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import com.ixsadex.android.audios.AudiosApplication;
import com.ixsadex.android.audios.R;

public class SearchCursorAdapter extends SimpleCursorAdapter{

    public SearchCursorAdapter(Cursor c, String[] datasets, int[] views) {
        super(AudiosApplication.getAppContext(), R.layout.search_list_item_template, c, datasets, views, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        
        // Set track or album icon
		ImageView imageView = (ImageView) v.findViewById(R.id.icon);
        // The superclass has already moved the cursor to this position, so this reads tableId for
        // the row being drawn; "track" gets the file icon, and any other value, null included,
        // gets the album icon.
        String tableId = getCursor().getString(getCursor().getColumnIndex("tableId"));
        imageView.setImageResource("track".equals(tableId) ?
        		R.drawable.audio_file :
        			R.drawable.audio_album);
        v.setTag(tableId);
        return v;     
    }
}
