/*
 * Starts track downloads through the system DownloadManager and records each result in the
 * database. download() enqueues a request and stores the track under the returned id in a static
 * map; when the system broadcasts a finished download, onReceive looks the id up, checks its
 * status, marks the track downloaded or deleted, saves it and broadcasts TRACK_DOWNLOAD_FINISH.
 * The shared instance from getInstance registers itself for those broadcasts when constructed.
 */
package com.ixsadex.android.audios.services;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.ixsadex.android.audios.AudiosApplication;
import com.ixsadex.android.audios.R;
import com.ixsadex.android.audios.database.DatabaseHandler;
import com.ixsadex.android.audios.database.models.Track;
import com.ixsadex.android.audios.utils.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TrackDownloader extends BroadcastReceiver {

    private static TrackDownloader INSTANCE;
    public static final String TRACK_DOWNLOAD_FINISH = "com.ixsadex.android.audios.track.downloader.FINISH";
    /**
     * Read once, when the class is loaded, so the application context must exist before this class
     * is first used.
     */
    private static Context mContext = AudiosApplication.getAppContext();
    private static DownloadManager mManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    private static Map<Long, Track> downloadRefMap;

    public TrackDownloader() {
        // Each construction replaces the static map, dropping ids recorded by any earlier
        // instance.
        downloadRefMap = new HashMap<Long, Track>();
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        AudiosApplication.getAppContext().registerReceiver(this, filter);
    }

    public static TrackDownloader getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TrackDownloader();
        }
        return INSTANCE;
    }

    public long download(Track track) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(track.url));
        request.setTitle(track.name);
        request.setDescription(track.album);
        String path = Environment.DIRECTORY_MUSIC;
        // The file is named after the track key plus ".mp3" in the app's external music folder;
        // delete() rebuilds the same path.
        request.setDestinationInExternalFilesDir(mContext, path, track.getKey()+".mp3");

        long id = mManager.enqueue(request);
        downloadRefMap.put(id, track);
        return id;
    }

    public void cancel(long id) {
        // Drops the map entry as well, so a later completion broadcast for this id is ignored.
        mManager.remove(id);
        removeTrack(id);
    }

    public void delete(Track track) {
        File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        File file = new File(dir + File.separator + track.getKey() + ".mp3");
        file.getAbsoluteFile().delete();
    }

    /**
     * Returns the DownloadManager status column for the id, or 1000 when the query has no row; the
     * cursor is closed on either path.
     */
    public int getStatus(long id) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor c = mManager.query(query);
        try {
            if (c.moveToFirst()) {
                return checkStatus(c);
            }
            return 1000;
        } finally {
            c.close();
        }
    }

    private int checkStatus(Cursor c) {
        return c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
    }

    public Track getTrack(long id) {
        return downloadRefMap.get(id);
    }

    public void removeTrack(long id){
        if(downloadRefMap.containsKey(id)) {
            downloadRefMap.remove(id);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // Ids this object did not enqueue, or that were cancelled, give null and are ignored.
        Track track = getTrack(id);
        if (track == null) {
            return;
        }

        // Any status other than successful, including a missing row, counts as a failure: the map
        // entry is dropped and the track marked deleted. On success the map entry stays.
        if (DownloadManager.STATUS_SUCCESSFUL != getStatus(id)) {
            removeTrack(id);
            ToastUtil.show(AudiosApplication.getAppContext().getString(R.string.download_failed));
            track.setDeleted();
        } else {
            track.setDownloaded();
        }
        DatabaseHandler.getInstance().putTrack(track);
        mContext.sendBroadcast(new Intent(TRACK_DOWNLOAD_FINISH));
    }
}
