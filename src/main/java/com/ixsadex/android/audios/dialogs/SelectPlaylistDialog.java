/*
 * Activity shown as a dialog that adds one track to an existing playlist: the spinner lists
 * playlist names from a cursor, the track id arrives as the "track_id" intent extra, and OK stores
 * a PlaylistTrack link for the chosen playlist. The cursor belongs to this activity and is closed
 * when it is destroyed.
 */
package com.ixsadex.android.audios.dialogs;

import android.app.Activity;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import com.ixsadex.android.audios.AudiosApplication;
import com.ixsadex.android.audios.R;
import com.ixsadex.android.audios.database.DatabaseHandler;
import com.ixsadex.android.audios.database.models.PlaylistTrack;
import com.ixsadex.android.audios.utils.ColorPicker;

public class SelectPlaylistDialog extends Activity {

	private long track_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_playlist_dialog);
   		findViewById(R.id.dialog_title).setBackgroundColor(
   				ColorPicker.getInstance().picked());
   		
        Spinner spinner = (Spinner) findViewById(R.id.plalist_spinner);
        // Shows each row's "name" column in text1; a cursor adapter also needs an _id column in
        // the cursor.
        SimpleCursorAdapter spinnerAdapter = new SimpleCursorAdapter(
                AudiosApplication.getAppContext(), R.layout.spinner_item,
                DatabaseHandler.getInstance().getAllPlaylists(),
                new String[] { "name" }, new int[] { android.R.id.text1 }, 0);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        
		// Defaults to -1 when the caller gives no track id.
		track_id = getIntent().getLongExtra("track_id", -1);
        
	}

	public void onButton(View view) {
		if (view.getId() == R.id.select_ok_button) {
			Spinner playlists = (Spinner) findViewById(R.id.plalist_spinner);
			// With no playlists there is nothing selected, and OK only closes the dialog.
			if (playlists.getSelectedItem() != null) {
				// The selected item is the adapter's cursor moved to the chosen row, and its
				// column 0 is read as the playlist id.
				long playlist_id = ((SQLiteCursor)playlists.getSelectedItem()).getLong(0);
				DatabaseHandler.getInstance().putPlaylistTrack(
						new PlaylistTrack(playlist_id, track_id));
			}
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		((SimpleCursorAdapter) ((Spinner) findViewById(R.id.plalist_spinner)).getAdapter()).getCursor().close();
		super.onDestroy();
	}
	
}
