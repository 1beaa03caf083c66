/*
 * Shows a track's download state as an icon: download before a download, stop while one runs, and
 * delete after. The icons come from XML attributes or built-in defaults. setTrack stores the track
 * and redraws it, but the view does not watch the track, so update must be called again whenever
 * its state changes.
 */
package com.ixsadex.android.audios.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixsadex.android.audios.R;
import com.ixsadex.android.audios.database.models.Track;

public class DownloadView extends ImageView {

    private int downloadIcon;
    private int deleteIcon;
    private int stopIcon;

    private Track track;

    public DownloadView(Context context) {
        this(context, null);
    }

    public DownloadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadStateFromAttrs(attrs);
        update();
    }

    private void loadStateFromAttrs(AttributeSet attrs) {
        // When the view is built from code with no attributes, all three icon fields stay 0.
        if (attrs == null) {
            return;
        }

        TypedArray a = null;
        try {
            a = getContext().obtainStyledAttributes(attrs, R.styleable.DownloadView);
            downloadIcon = a.getResourceId(R.styleable.DownloadView_download_icon, R.drawable.ic_file_download_black_24dp);
            stopIcon = a.getResourceId(R.styleable.DownloadView_stop_icon, R.drawable.ic_stop_black_24dp);
            deleteIcon = a.getResourceId(R.styleable.DownloadView_delete_icon, R.drawable.ic_delete_black_24dp);
        } finally {
            if (a != null) {
                // Recycled in finally so the typed array is released even if a lookup throws.
                a.recycle();
            }
        }
    }

    public void setTrack(Track track) {
        this.track = track;
        update();
    }

    public Track getTrack() {
        return track;
    }

    public void update() {
        // The track is null until setTrack is called, so the call from the constructor draws
        // nothing.
        if (track == null) {
            return;
        }

        if (track.isNotDownloaded()) {
            setImageResource(downloadIcon);
        } else if (track.isDownloading()) {
            setImageResource(stopIcon);
        } else {
            setImageResource(deleteIcon);
        }
    }
}
