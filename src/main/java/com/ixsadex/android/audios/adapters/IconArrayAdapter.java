/*
 * Lists drawable resource ids. Each row inflates the drawer item layout when no recycled view is
 * given, shows the icon for its id and tags the ImageView with that same id, so code holding the
 * view can read which icon it shows.
 */
package com.ixsadex.android.audios.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ixsadex.android.audios.AudiosApplication;
import com.ixsadex.android.audios.R;

import java.util.List;

public class IconArrayAdapter extends ArrayAdapter<Integer>{

	ImageView image;
	List<Integer> items;

	public IconArrayAdapter(int layoutResourceId, List<Integer> items) {
		super(AudiosApplication.getAppContext(), layoutResourceId, items);
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.drawer_list_item_template, parent, false);
		}
		image = (ImageView) convertView.findViewById(R.id.icon);
		image.setImageResource(items.get(position));
		image.setTag(items.get(position));
		return convertView;
	}

}
