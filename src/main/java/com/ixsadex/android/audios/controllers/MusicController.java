/*
 * Singleton between the player widget and MusicService. onCreate starts and binds the service
 * through the application context, and the connection stores the bound service and registers this
 * controller as its playback listener. Every control call is then forwarded to the service. Until
 * the binding arrives, or after onDestroy, commands do nothing and queries return 0, false or
 * null, so the widget can draw before a service exists. Track changes reach the widget through
 * onTrackChange, but only once addMusicControllerWidget has set one.
 */
package com.ixsadex.android.audios.controllers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

import com.ixsadex.android.audios.AudiosApplication;
import com.ixsadex.android.audios.database.models.Track;
import com.ixsadex.android.audios.interfaces.IMusicPlaybackListener;
import com.ixsadex.android.audios.interfaces.IMusicPlayerController;
import com.ixsadex.android.audios.services.MusicService;
import com.ixsadex.android.audios.widgets.MusicPlayerWidget;

/**
 * Joins the player widget to MusicService: it starts and binds the service, passes the widget's
 * controls on to it and updates the widget on each track change. Until the service is bound it
 * reports an empty queue.
 */
public class MusicController extends BaseController implements IMusicPlayerController, IMusicPlaybackListener {

    /**
     * Created on the first getInstance call and kept from then on.
     */
    private static MusicController sInstance;

    /**
     * Null until onServiceConnected runs, and null again after onDestroy or onServiceDisconnected;
     * every forwarding method checks it.
     */
    private MusicService mService;
    private MusicPlayerWidget mWidget;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mService = ((MusicService.MusicBinder) binder).getService();
            mService.setListener(MusicController.this);
            // Refreshes the widget at once, so a widget attached before the binding shows the
            // service's current track.
            onTrackChange();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    public static MusicController getInstance() {
        if (sInstance == null) {
            sInstance = new MusicController();
        }
        return sInstance;
    }

    @Override
    public void onCreate() {
        // Skips starting and binding again while a bound service is already held.
        if (mService == null) {
            Context context = AudiosApplication.getAppContext();
            Intent intent = new Intent(context, MusicService.class);
            // Starting the service before binding keeps it running after unbindService, so
            // playback outlives this controller's onDestroy.
            context.startService(intent);
            context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onDestroy() {
        if (mWidget != null) {
            // Stops the widget's progress bar first, because once mService is cleared
            // getCurrentPosition reports 0.
            mWidget.stopProgressBar();
        }
        if (mService != null) {
            AudiosApplication.getAppContext().unbindService(mConnection);
            // Cleared by hand because Android calls onServiceDisconnected only when the service's
            // process is lost, not on an unbind.
            mService = null;
        }
    }

    public void addMusicControllerWidget(View view) {
        // Replaces any earlier widget. The setters below dereference mWidget, so this must be
        // called before them.
        mWidget = new MusicPlayerWidget(view, this);
    }

    public void setCategory(String category) {
        mWidget.setCategory(category);
    }

    public void setAlbum(String album) {
        mWidget.setAlbum(album);
    }

    public void setSong(String song) {
        mWidget.setSong(song);
    }

    @Override
    public void onTrackChange() {
        if (mWidget != null) {
            mWidget.update();
        }
    }

    @Override
    public void start() {
        if (mService != null) {
            mService.startMediaPlayer();
        }
    }

    @Override
    public void pause() {
        if (mService != null) {
            mService.pauseMediaPlayer();
        }
    }

    @Override
    public int getDuration() {
        // Each query has a fallback for the unbound state: 0 for durations, positions, indexes and
        // queue length.
        return mService == null ? 0 : mService.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mService == null ? 0 : mService.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        if (mService != null) {
            mService.seekTo(pos);
        }
    }

    @Override
    public boolean isPlaying() {
        return mService != null && mService.isPlaying();
    }

    @Override
    public Track getCurrentItem() {
        return mService == null ? null : mService.getCurrentItem();
    }

    @Override
    public int getQueueLength() {
        return mService == null ? 0 : mService.getQueueLength();
    }

    @Override
    public int getPlaylistIndex() {
        return mService == null ? 0 : mService.getPlaylistIndex();
    }

    @Override
    public void playNext() {
        if (mService != null) {
            mService.playNext();
        }
    }

    @Override
    public void playPrevious() {
        if (mService != null) {
            mService.playPrevious();
        }
    }
}
