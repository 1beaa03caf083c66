/*
 * Shows the shades resource as a list of colour swatches built in code, with no layout file.
 * Tapping a swatch passes its colour to the ColorPicker instance and closes the screen.
 */
package com.ixsadex.android.audios.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsadex.android.audios.R;
import com.ixsadex.android.audios.utils.ColorPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * The shades to colour the player with; a pick is handed to ColorPicker.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Boxed into a list because ArrayAdapter holds objects, not an int array. It is final so
        // that the adapter and the click listener can both read it.
        final List<Integer> shades = new ArrayList<Integer>();
        for (int shade : getResources().getIntArray(R.array.shades)) {
            shades.add(shade);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<Integer>(this, android.R.layout.simple_list_item_1, shades) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // The mask drops the alpha byte so the label always has six hex digits; for
                // example 0xFF336699 & 0xFFFFFF is 0x336699, shown as #336699.
                view.setText(String.format("#%06X", shades.get(position) & 0xFFFFFF));
                // Every row uses the same text colour, because the row's background is the shade
                // itself.
                view.setTextColor(getResources().getColor(R.color.player_text));
                view.setBackgroundColor(shades.get(position));
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes shades directly, because the adapter shows the shades in
                // the same order.
                ColorPicker.getInstance().update(shades.get(position));
                finish();
            }
        });
        setContentView(list);
    }
}
