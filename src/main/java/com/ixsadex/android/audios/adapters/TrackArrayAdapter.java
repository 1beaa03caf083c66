/*
 * Shows an in-memory list of Track objects with favourite, download/delete/cancel and
 * add-to-playlist buttons, plus a fast-scroll index over track names. Handlers change the Track
 * held in the list itself, store it through DatabaseHandler and call notifyDataSetChanged so rows
 * redraw. A broadcast receiver registered in the constructor also redraws on favourite-updated and
 * download-finished broadcasts. unregisterDataSetObserver removes that receiver, so building an
 * adapter and detaching it from a list go in pairs.
 */
package com.ixsadex.android.audios.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.ixsadex.android.audios.AudiosApplication;
import com.ixsadex.android.audios.R;
import com.ixsadex.android.audios.database.DatabaseHandler;
import com.ixsadex.android.audios.database.models.Track;
import com.ixsadex.android.audios.dialogs.SelectPlaylistDialog;
import com.ixsadex.android.audios.services.TrackDownloader;
import com.ixsadex.android.audios.utils.HttpUtil;
import com.ixsadex.android.audios.utils.StatsUtils;
import com.ixsadex.android.audios.utils.StringMatcher;
import com.ixsadex.android.audios.utils.ToastUtil;
import com.ixsadex.android.audios.widgets.DownloadView;
import com.ixsadex.android.audios.widgets.FaviconView;
import com.ixsadex.android.audios.widgets.MusicPlayerWidget;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class TrackArrayAdapter extends ArrayAdapter<Track> implements SectionIndexer {
    /**
     * Index 0, '#', covers names starting with a digit; indices 1 to 26 are A to Z.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private int mIconResourceId;
    private TrackDownloader mTrackDownloader = TrackDownloader.getInstance();
    /**
     * Held so that the same receiver instance can be unregistered later.
     */
    private BroadcastReceiver mRefreshReceiver;

    public TrackArrayAdapter(List<Track> items, @LayoutRes int textViewResourceId, int iconResourceId) {
        // android.R.id.text1 tells ArrayAdapter which TextView gets each item's toString();
        // getView then overwrites it with the track name.
        super(AudiosApplication.getAppContext(), textViewResourceId, android.R.id.text1, items);
        this.mIconResourceId = iconResourceId;
        IntentFilter filter = new IntentFilter(MusicPlayerWidget.FAV_UPDATED);
        filter.addAction(TrackDownloader.TRACK_DOWNLOAD_FINISH);
        // Registered on the application context; unregistered when the list lets go of this adapter.
        AudiosApplication.getAppContext().registerReceiver(mRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Redraws every visible row, so the favourite and download icons follow changes
                // made outside this list.
                notifyDataSetChanged();
            }
        }, filter);
    }


    /**
     * @param items  the items
     * @param iconResourceId  the item icon
     */
    public TrackArrayAdapter(List<Track> items, int iconResourceId) {
        // Defaults to the now-playing item layout.
        this(items, R.layout.now_playing_list_item_template, iconResourceId);
    }

    /**
     * A list lets go of its adapter when it takes another one or leaves the window.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        // Removes the receiver registered in the constructor, so broadcasts stop redrawing this
        // adapter once it is detached.
        AudiosApplication.getAppContext().unregisterReceiver(mRefreshReceiver);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        // Set track icon
        final Track track = getItem(position);
        ImageView imageView = (ImageView) v.findViewById(R.id.icon);
        imageView.setImageResource(mIconResourceId);

        // Set track name
        TextView textView = (TextView) v.findViewById(android.R.id.text1);
        textView.setText(track.name);

        // Set album and category underneath
        TextView textAlbum = (TextView) v.findViewById(android.R.id.text2);
        if (textAlbum != null) {
            textAlbum.setText(track.album + "\n" + track.category);
        }
        final FaviconView fav = (FaviconView) v.findViewById(R.id.favicon);
        fav.setTrack(track);
        fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is redrawn directly with setTrack instead of a full
                // notifyDataSetChanged; a like is counted only when the favourite is turned on.
                track.favourite = !track.favourite;
                fav.setTrack(track);
                DatabaseHandler.getInstance().putTrack(track);
                if (track.favourite){
                    StatsUtils.updateLikes(track);
                }
            }
        });
        DownloadView downloadView = (DownloadView) v.findViewById(R.id.download);
        // A row reused for another track drops the download reference of the track it showed.
        if (downloadView.getTrack() != null && downloadView.getTrack().id != track.id) {
            downloadView.setTag(R.id.download_reference, null);
        }
        downloadView.setTrack(track);
        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the item at the bound position again; it is the same object as the outer
                // track unless the list changed since binding.
                Track track = getItem(position);
                // Not downloaded asks the server first, downloaded deletes through
                // TrackDownloader, and downloading cancels. Each path stores the track and
                // redraws; a new download's downloading state is written later, in onSuccess.
                if (track.isNotDownloaded()) {
                    downloadTrack(v, track);
                } else if (track.isDownloaded()) {
                    track.setDeleted();
                    mTrackDownloader.delete(track);
                } else if (track.isDownloading()) {
                    track.setDeleted();
                    // The cancel reference lives on this view's tag. A rebuilt view, or one reused
                    // from another track, has no tag, so only the stored state changes.
                    Object obj = v.getTag(R.id.download_reference);
                    if (obj != null) {
                        mTrackDownloader.cancel((Long) obj);
                    }
                }
                DatabaseHandler.getInstance().putTrack(track);
                notifyDataSetChanged();
            }
        });

        ImageView addToPlaylistView = (ImageView) v.findViewById(R.id.add_to_playlist);
        if (addToPlaylistView != null) {

            // Rows here offer only adding, so the add drawable is set unconditionally and no mode
            // tag is needed.
            addToPlaylistView.setImageResource(R.drawable.ic_playlist_add_black_24dp);
            addToPlaylistView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final Track track = getItem(position);

                    Intent intent = new Intent(AudiosApplication.getAppContext(), SelectPlaylistDialog.class);
                    // Started from the application context, so Android requires
                    // FLAG_ACTIVITY_NEW_TASK; the dialog receives the track id under track_id.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("track_id", track.id);
                    AudiosApplication.getAppContext().startActivity(intent);
                }
            });
        }

        return v;
    }

    private void downloadTrack(final View view, final Track track) {
        // The path carries getExpDownloadedTracksCount, for example audios/download/request/3, and
        // the plain-text reply decides below.
        HttpUtil.get(
                "audios/download/request/" + DatabaseHandler.getInstance().getExpDownloadedTracksCount(),
                null,
                null,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        ToastUtil.show("Something went wrong. Are you connected to internet?");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // Paid builds ignore the reply but still need a successful request;
                        // otherwise the trimmed body must read true, ignoring case.
                        if (AudiosApplication.isPaidVersion() || Boolean.valueOf(responseString.trim())) {
                            StatsUtils.updateDownloads(track);
                            track.setDownloading();
                            long ref = mTrackDownloader.download(track);
                            // The reference goes on the clicked view, where the cancel branch of
                            // the click handler reads it back.
                            view.setTag(R.id.download_reference, ref);
                            DatabaseHandler.getInstance().putTrack(track);
                            // Redraws so the row shows the downloading state.
                            notifyDataSetChanged();
                        } else {
                            ToastUtil.show("To download update to paid version");
                        }
                    }
                }
        );
    }

    @Override
    public int getPositionForSection(int section) {
        // Falls back section by section: for 'C' (3) with no C names, 'B' is tried, then 'A', then
        // '#'. Each pass scans every row.
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                // Empty names are skipped so that charAt(0) cannot throw.
                if (getItem(j).name.length() == 0) {
                    continue;
                }
                // The '#' section matches a leading digit from 0 to 9.
                if (i == 0) {
                    for (int k = 0; k <= 9; k++) {
                        if (StringMatcher.match(String.valueOf(getItem(j).name.charAt(0)), String.valueOf(k)))
                            return j;
                    }
                } else if (StringMatcher.match(String.valueOf(getItem(j).name.charAt(0)), String.valueOf(mSections.charAt(i))))
                    return j;
            }
        }
        // No row matched any section up to the requested one.
        return 0;
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++) {
            sections[i] = String.valueOf(mSections.charAt(i));
        }
        return sections;
    }

    @Override
    public int getSectionForPosition(int i) {
        // Every position reports section 0, '#'.
        return 0;
    }
}
