/*
 * Binds cursor rows of tracks or playlists into list rows and wires each row's optional buttons:
 * favourite toggle, download/delete/cancel, add to or remove from a playlist, and delete playlist.
 * Each handler rebuilds a Track from the cursor row, changes it and writes it back through
 * DatabaseHandler. A download first asks the server for permission over HTTP, and the reference
 * TrackDownloader returns is kept in the download view's tag so a later click can cancel it. A
 * fast-scroll index over names is also served; its scan and every Track build move the one shared
 * cursor.
 */
package com.ixsadex.android.audios.adapters;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.ixsadex.android.audios.AudiosApplication;
import com.ixsadex.android.audios.R;
import com.ixsadex.android.audios.database.DatabaseHandler;
import com.ixsadex.android.audios.database.models.PlaylistTrack;
import com.ixsadex.android.audios.database.models.Track;
import com.ixsadex.android.audios.dialogs.SelectPlaylistDialog;
import com.ixsadex.android.audios.models.PlaylistIcon;
import com.ixsadex.android.audios.services.TrackDownloader;
import com.ixsadex.android.audios.utils.HttpUtil;
import com.ixsadex.android.audios.utils.StatsUtils;
import com.ixsadex.android.audios.utils.StringMatcher;
import com.ixsadex.android.audios.utils.ToastUtil;
import com.ixsadex.android.audios.widgets.DownloadView;
import com.ixsadex.android.audios.widgets.FaviconView;

import cz.msebera.android.httpclient.Header;

/**
 * The Class CustomCursorAdapter.
 */
public class CustomCursorAdapter extends SimpleCursorAdapter implements SectionIndexer {

    /**
     * Section 0, '#', stands for names starting with a digit, and sections 1 to 26 are the
     * letters, so a section index equals its position in this string.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private int mIconResourceId;
    private PlaylistIcon mPlaylistIcon;
    private TrackDownloader mTrackDownloader = TrackDownloader.getInstance();

    /**
     * Instantiates a new cursor adapter.
     *
     * @param layoutResourceId the item layout
     * @param iconResourceId   the item icon
     * @param c                the c
     * @param datasets         the datasets
     * @param views            the views
     * @param playlistIcon     the playlist icon
     */
    public CustomCursorAdapter(int layoutResourceId, int iconResourceId, Cursor c, String[] datasets, int[] views, PlaylistIcon playlistIcon) {
        // Flags 0 asks CursorAdapter for neither auto-requery nor a content observer on the
        // cursor.
        super(AudiosApplication.getAppContext(), layoutResourceId, c, datasets, views, 0);
        mIconResourceId = iconResourceId;
        mPlaylistIcon = playlistIcon;
    }

    /**
     * Defaults to the album item layout and category icon; the add-to-playlist drawable puts the
     * playlist button in add mode rather than remove mode.
     */
    public CustomCursorAdapter(Cursor c, String[] datasets, int[] views) {
        this(R.layout.album_list_item_template,
                R.drawable.audio_category,
                c,
                datasets,
                views,
                new PlaylistIcon(R.drawable.ic_playlist_add_black_24dp));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The superclass moves the cursor to position and binds the mapped columns before the
        // extra views below are set.
        View v = super.getView(position, convertView, parent);

        // Set item icon
        ImageView imageView = (ImageView) v.findViewById(R.id.icon);
        imageView.setImageResource(mIconResourceId);

        // Set name text color
        TextView textName = (TextView) v.findViewById(android.R.id.text1);
        textName.setTextColor(v.getResources().getColor(R.color.content_text));

        // Set album and category underneath
        TextView albumTextView = (TextView) v.findViewById(android.R.id.text2);
        if (albumTextView != null) {
            // Each block builds its own Track from the row, so a listener changes only the copy it
            // captured, not the cursor.
            final Track track = getCursorTrack(position);
            String text = track.album + "\n" + track.category;
            albumTextView.setText(text);
        }
        FaviconView faviconView = (FaviconView) v.findViewById(R.id.favicon);
        if (faviconView != null) {
            final Track track = getCursorTrack(position);
            faviconView.setTrack(track);
            faviconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole track is stored after the flip; a like is counted only when the
                    // track becomes a favourite, not when it is un-favourited.
                    track.favourite = !track.favourite;
                    DatabaseHandler.getInstance().putTrack(track);
                    if (track.favourite){
                        StatsUtils.updateLikes(track);
                    }
                }
            });
        }
        DownloadView downloadView = (DownloadView) v.findViewById(R.id.download);
        if (downloadView != null) {

            final Track track = getCursorTrack(position);
            // A row reused for another track drops the download reference of the track it showed.
            if (downloadView.getTrack() != null && downloadView.getTrack().id != track.id) {
                downloadView.setTag(R.id.download_reference, null);
            }
            downloadView.setTrack(track);
            downloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Not downloaded starts the permission request, downloaded asks
                    // TrackDownloader to delete it, and downloading cancels with the reference
                    // left in the tag. The track is stored after each branch; for a new download
                    // the downloading state is written later, in onSuccess.
                    if (track.isNotDownloaded()) {
                        downloadTrack(v, track);
                    } else if (track.isDownloaded()) {
                        track.setDeleted();
                        mTrackDownloader.delete(track);
                    } else if (track.isDownloading()) {
                        track.setDeleted();
                        Object obj = v.getTag(R.id.download_reference);
                        if (obj != null) {
                            mTrackDownloader.cancel((Long) obj);
                        }
                    }
                    DatabaseHandler.getInstance().putTrack(track);
                }
            });
        }
        ImageView addToPlaylistView = (ImageView) v.findViewById(R.id.add_to_playlist);
        if (addToPlaylistView != null) {
            addToPlaylistView.setImageResource(mPlaylistIcon.drawableId);
            // The drawable id doubles as the mode flag that the click handler below reads back.
            addToPlaylistView.setTag(mPlaylistIcon.drawableId);
            addToPlaylistView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Track track = getCursorTrack(position);
                    // Add mode opens the playlist picker with the track id, and because it starts
                    // from the application context rather than an activity, Android requires
                    // FLAG_ACTIVITY_NEW_TASK. Any other icon means the row belongs to playlist
                    // mPlaylistIcon.playlistId, and the click removes the track from it.
                    if ((int)v.getTag() == R.drawable.ic_playlist_add_black_24dp) {
                        Intent intent = new Intent(AudiosApplication.getAppContext(), SelectPlaylistDialog.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra("track_id", track.id);
                        AudiosApplication.getAppContext().startActivity(intent);
                    } else {
                        // remove track from playlist
                        DatabaseHandler.getInstance().removePlaylistTrack(new PlaylistTrack(mPlaylistIcon.playlistId, track.id));
                    }
                }
            });
        }
        ImageView deletePlaylistView = (ImageView) v.findViewById(R.id.delete_playlist);
        if (deletePlaylistView != null) {
            deletePlaylistView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured when the row was bound; Long.parseLong throws
                    // NumberFormatException if the id column is not numeric.
                    getCursor().moveToPosition(position);
                    // column 0 holds the playlist id
                    DatabaseHandler.getInstance().removePlaylist(Long.parseLong(getCursor().getString(0)));
                }
            });
        }
        return v;
    }

    private void downloadTrack(final View view, final Track track) {
        // The path ends with the count from getExpDownloadedTracksCount, for example
        // audios/download/request/3, and the server's plain-text reply decides below.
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
                        // A paid build ignores the reply but still needs the request to succeed.
                        // Otherwise the trimmed body must parse as true, ignoring case: "true\n"
                        // allows, while "false" or any other text shows the upgrade toast.
                        if (AudiosApplication.isPaidVersion() || Boolean.valueOf(responseString.trim())) {
                            StatsUtils.updateDownloads(track);
                            track.setDownloading();
                            long ref = mTrackDownloader.download(track);
                            // Kept on the clicked view so that a later click in the downloading
                            // state can cancel this download.
                            view.setTag(R.id.download_reference, ref);
                            DatabaseHandler.getInstance().putTrack(track);
                        } else {
                            ToastUtil.show("To download update to paid version");
                        }
                    }
                }
        );
    }

    @Override
    public int getPositionForSection(int section) {
        // Walks back from the requested section until some row matches: asking for 'C' (3) with no
        // C names but a B name at row 5 returns 5. Each pass scans every row, so the cost grows
        // with sections times rows.
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                // Empty names are skipped because charAt(0) would throw on them.
                if (getItemString(j).length() == 0) {
                    continue;
                }
                String currentSearchString = String.valueOf(getItemString(j).charAt(0));
                // Section '#' has no letter to match, so a name counts when its first character
                // matches any digit from 0 to 9.
                if (i == 0) {
                    for (int k = 0; k <= 9; k++) {
                        if (StringMatcher.match(currentSearchString, String.valueOf(k)))
                            return j;
                    }
                } else if (StringMatcher.match(currentSearchString, String.valueOf(mSections.charAt(i))))
                    return j;
            }
        }
        // Reached when no row matches any section at or before the requested one.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Produces 27 one-character labels, '#' followed by A to Z.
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

    private String getItemString(int pos) {
        // This leaves the shared cursor at pos, so code that relies on its earlier position must
        // move it again, as getCursorTrack does.
        getCursor().moveToPosition(pos);
        // column 1 holds the item name
        return getCursor().getString(1);

    }

    private Track getCursorTrack(int position) {
        getCursor().moveToPosition(position);
        // Track reads its fields from the cursor's current row, so the move above must come first.
        return new Track(getCursor());
    }
}
