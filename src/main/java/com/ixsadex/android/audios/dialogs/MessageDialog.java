/*
 * Activity shown as a dialog that displays the "message" extra under a title painted in the picked
 * color; its button just closes it.
 */
package com.ixsadex.android.audios.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixsadex.android.audios.R;
import com.ixsadex.android.audios.utils.ColorPicker;

public class MessageDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_dialog);
   		findViewById(R.id.dialog_title).setBackgroundColor(
   				ColorPicker.getInstance().picked());
		Bundle bundle = getIntent().getExtras();
		// Without extras the message view keeps the text from the layout.
		if (bundle != null) {
			String message = bundle.getString("message");
			TextView messageTextView = (TextView) findViewById(R.id.dialog_message);
			messageTextView.setText(message);
		}
	}

	public void onButton(View view) {
		finish();
	}
	
}
