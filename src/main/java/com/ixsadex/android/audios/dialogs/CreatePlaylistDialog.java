/*
 * Activity shown as a dialog that asks for a playlist name: its title takes the currently picked
 * color, the OK button follows whether the input holds any non-blank text, and on OK the typed
 * name is broadcast under CREATE_PLAYLIST with the extra "playlist_name" for a receiver to act on.
 */
package com.ixsadex.android.audios.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsadex.android.audios.R;
import com.ixsadex.android.audios.utils.ColorPicker;

public class CreatePlaylistDialog extends Activity {

	/**
	 * Naming the other constant through the class lets this forward reference compile, and since
	 * it is a compile-time constant its full value is used.
	 */
	public static final String CREATE_PLAYLIST = CreatePlaylistDialog.INTENT_BASE_NAME
			+ ".CREATE_PLAYLIST";
	private static final String INTENT_BASE_NAME = "com.ixsadex.android.audios.dialog.playlist.";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_playlist_dialog);
   		findViewById(R.id.dialog_title).setBackgroundColor(
   				ColorPicker.getInstance().picked());
		((EditText)findViewById(R.id.dialog_input)).addTextChangedListener(textWatcher);
	}

	public void onButton(View view) {
		if (view.getId() == R.id.ok_button) {
			String name = ((TextView) findViewById(R.id.dialog_input))
					.getText().toString();
			Intent intent = new Intent(CREATE_PLAYLIST);
			intent.putExtra("playlist_name", name);
			sendBroadcast(intent);
		}
		finish();
	}
	
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) 
        {
        	// A name of only spaces disables OK, but the name is sent untrimmed.
        	boolean enabled = !s.toString().trim().isEmpty(); 
        	findViewById(R.id.ok_button).setEnabled(enabled);        	
        }

        @Override
        public void afterTextChanged(Editable s) { }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }                  
    };	

}
