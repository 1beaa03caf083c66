/*
 * Shows a track's favourite flag as one of two icons taken from XML attributes or built-in
 * defaults. update both writes the flag into the bound Track and swaps the icon. The constructor
 * starts with the unselected icon, and setTrack shows the flag already stored on the track.
 */
package com.ixsadex.android.audios.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixsadex.android.audios.R;
import com.ixsadex.android.audios.database.models.Track;

public class FaviconView extends ImageView {

    private int selectedIcon;
    private int unselectedIcon;

    private Track track;

    public FaviconView(Context context) {
        this(context, null);
    }

    public FaviconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaviconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadStateFromAttrs(attrs);
        update(false);
    }

    private void loadStateFromAttrs(AttributeSet attrs) {
        // Without attributes, both icon fields stay 0.
        if (attrs == null) {
            return;
        }

        TypedArray a = null;
        try {
            a = getContext().obtainStyledAttributes(attrs, R.styleable.FaviconView);
            selectedIcon = a.getResourceId(R.styleable.FaviconView_selected_icon, R.drawable.ic_favorite_black);
            unselectedIcon = a.getResourceId(R.styleable.FaviconView_unselected_icon, R.drawable.ic_favorite_border_black);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    public void setTrack(Track track) {
        this.track = track;
        // A null track shows the unselected icon.
        update(track != null && track.favourite);
    }

    public Track getTrack() {
        return track;
    }

    public void update(boolean favourite) {
        if (track != null) {
            // This changes the Track object itself, so other code holding the same Track sees the
            // new flag; nothing here saves it.
            track.favourite = favourite;
        }

        setImageResource(favourite ? selectedIcon : unselectedIcon);
    }
}
