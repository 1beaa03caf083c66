/*
 * Background service that owns one MediaPlayer and a queue of tracks, plays them in turn and keeps
 * a foreground notification with transport buttons. Queues arrive as broadcasts handled by the
 * inner receiver, loaded through the database handler or the application's shared queued data,
 * while notification buttons come back as start commands carrying a control action. play() is the
 * common path: it resets the player, sets the resolved URL and prepares asynchronously, then
 * onPrepared starts the sound and onCompletion moves through the queue. The current index,
 * duration and playing flag are static, and each change is reported to the listener given to
 * setListener and by TRACK_CHANGED or TRACK_COMPLETED broadcasts. Interstitial ads are tried on
 * every track start and on a five-minute timer when the build is unpaid and ads are turned on.
 */
package com.ixsadex.android.audios.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.belveto.audios.ads.interstitial.AdMobInterstitialAdController;
import com.belveto.audios.ads.interstitial.FacebookInterstitialAdController;
import com.facebook.ads.AudienceNetworkAds;
import com.ixsadex.android.audios.AudiosApplication;
import com.ixsadex.android.audios.R;
import com.ixsadex.android.audios.activities.HomeActivity;
import com.ixsadex.android.audios.database.DatabaseHandler;
import com.ixsadex.android.audios.database.models.Track;
import com.ixsadex.android.audios.interfaces.IMusicPlaybackListener;
import com.ixsadex.android.audios.interfaces.IMusicPlayerControls;
import com.ixsadex.android.audios.utils.StatsUtils;
import com.ixsadex.android.audios.utils.TrackUrlResolver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, IMusicPlayerControls {
    /**
     * Prefix shared by every control action, queue action and broadcast name below, so they all
     * live in one namespace.
     */
    public static final String INTENT_BASE_NAME = "com.ixsadex.android.seerat.musicservice.";
    public static final String PLAY = INTENT_BASE_NAME + "PLAY";
    public static final String PAUSE = INTENT_BASE_NAME + "PAUSE";
    public static final String NEXT = INTENT_BASE_NAME + "NEXT";
    public static final String PREV = INTENT_BASE_NAME + "PREV";
    public static final String STOP = INTENT_BASE_NAME + "STOP";

    // user actions
    public static final String PLAY_TRACK = INTENT_BASE_NAME + "PLAY_TRACK";
    public static final String PLAY_ALBUM = INTENT_BASE_NAME + "PLAY_ALBUM";
    public static final String PLAY_DOWNLOADED = INTENT_BASE_NAME + "PLAT_DOWNLOADED";
    public static final String PLAY_FAVOURITE = INTENT_BASE_NAME + "PLAT_FAVOURITE";
    public static final String SHUFFLE_ALL = INTENT_BASE_NAME + "SHUFFLE_ALL";
    public static final String PLAY_SELECTED_TRACK = INTENT_BASE_NAME + "PLAY_SELECTED_TRACK";

    // broadcasts
    public static final String TRACK_CHANGED = INTENT_BASE_NAME + "TRACK_CHANGED";
    public static final String TRACK_COMPLETED = INTENT_BASE_NAME + "TRACK_COMPLETED";

    /**
     * Fixed id, so each createNotification call replaces the single notification instead of adding
     * another.
     */
    private static final int SONG_NOTIFICATION_ID = 1;

    /**
     * Created on the thread that runs onCreate and used only to schedule the recurring ad task.
     */
    private final Handler mHandler = new Handler();
    public MediaPlayer mediaPlayer;
    private IMusicPlaybackListener mMusicPlaybackListener;
    /**
     * Cached in onPrepared because getDuration returns this value rather than asking the player.
     */
    private static int mCurrentTrackDuration;
    /**
     * Set as soon as play() begins preparing, before the player is actually running; isPlaying()
     * ORs it with the player's own state.
     */
    public static boolean isPlaying;
    /**
     * list of tracks to play
     */
    private List<Track> tracks;
    private AudioPlayerBroadcastReceiver broadcastReceiver;
    private String nowPlayingTrackName;
    private final IBinder audioPlayerBinder = new MusicBinder();
    /**
     * Position in tracks; static, so it outlives the service instance, and play() checks its range
     * before use.
     */
    private static int mCurrentTrackIndex;

    private FacebookInterstitialAdController facebookInterstitialAdController;
    private AdMobInterstitialAdController adMobInterstitialAdController;
    
    /**
     * Returned from onBind so bound clients can call this service's public methods directly.
     */
    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    private DatabaseHandler mDao;
    /**
     * Set on each start command and cleared in onDestroy; a service that has only been bound never
     * sets it.
     */
    public static boolean isRunning;

    @Override
    public IBinder onBind(Intent argIntent) {
        return audioPlayerBinder;
    }

    @Override
    public void onCreate() {
        // The player's listeners are attached here, before any play() call, so the end of
        // preparation and the end of each track always reach this service.
        tracks = new ArrayList<Track>();
        mediaPlayer = new MediaPlayer();
        mDao = DatabaseHandler.getInstance();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        broadcastReceiver = new AudioPlayerBroadcastReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(PLAY_TRACK);
        filter.addAction(PLAY_ALBUM);
        filter.addAction(PLAY_FAVOURITE);
        filter.addAction(PLAY_DOWNLOADED);
        filter.addAction(SHUFFLE_ALL);
        filter.addAction(PLAY_SELECTED_TRACK);

        // Unregistered in onDestroy; the filter lists each queue action the inner receiver
        // handles.
        registerReceiver(broadcastReceiver, filter);

        // The first ad run comes after 300000 ms; the task then reschedules itself, and onDestroy
        // removes it.
        mHandler.postDelayed(adDisplayTimedTask, 300000L);

        // Ads need both an unpaid build and the setting on; any provider other than "admob",
        // matched ignoring case, gets the Audience Network controller.
        if (!AudiosApplication.isPaidVersion() && AudiosApplication.settings.getDisplayAds()) {
            String adProvider = AudiosApplication.settings.getAdProvider();
            if(adProvider.equalsIgnoreCase("admob")){
                adMobInterstitialAdController = new AdMobInterstitialAdController();
                adMobInterstitialAdController.create();
            } else {
                AudienceNetworkAds.initialize(AudiosApplication.getAppContext());
                AudienceNetworkAds.isInAdsProcess(AudiosApplication.getAppContext());
                facebookInterstitialAdController = new FacebookInterstitialAdController();
                facebookInterstitialAdController.create();
            }
        }

    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public int onStartCommand(Intent argIntent, int argFlags, int argStartId) {
        isRunning = true;
        String action = null;
        if (argIntent != null) {
            action = argIntent.getAction();
            int requestCode = -1;
            switch (action) {
                case PLAY:
                    requestCode = 0;
                    break;
                case PAUSE:
                    requestCode = 1;
                    break;
                case NEXT:
                    requestCode = 2;
                    break;
                case PREV:
                    requestCode = 3;
                    break;
                case STOP:
                    requestCode = 4;
                    break;
            }
            switch (requestCode) {
                case 0:
                    startMediaPlayer();
                    break;
                case 1:
                    pauseMediaPlayer();
                    break;
                case 2:
                    playNext();
                    break;
                case 3:
                    playPrevious();
                    break;
                case 4:
                    stopMediaPlayer();
                    break;
                default:
                    break;
            }
        }
        // Returns the base class result, so restart behaviour is the platform default.
        return super.onStartCommand(argIntent, argFlags, argStartId);
    }

    @Override
    public void onDestroy() {
        // Removes the notification, stops listening for queue broadcasts and cancels the ad timer,
        // then releases the player, which cannot be used after this.
        stopForeground(true);
        isRunning = false;
        unregisterReceiver(broadcastReceiver);
        mHandler.removeCallbacks(adDisplayTimedTask);
        mediaPlayer.release();
    }

    public void setListener(IMusicPlaybackListener argListener) {
        mMusicPlaybackListener = argListener;
    }

    /**
     * Replaces the whole queue with this one track and starts it.
     */
    public void play(Track track) {
        tracks.clear();
        tracks.add(track);
        mCurrentTrackIndex = 0;
        play();
    }

    /**
     * Copies the given list into the existing queue, so later changes to the caller's list do not
     * reach it, and starts at the first track.
     */
    public void play(List<Track> tracks) {
        this.tracks.clear();
        this.tracks.addAll(tracks);
        mCurrentTrackIndex = 0;
        play();
    }

    /**
     * Plays an entry already in the queue; an index outside the queue is ignored by play().
     */
    public void play(int trackIndex) {
        mCurrentTrackIndex = trackIndex;
        play();
    }

    /**
     * Plays the track at mCurrentTrackIndex; it returns without effect on an empty queue or an
     * index outside 0 to size - 1.
     */
    public void play() {
        if (tracks.size() == 0
                || mCurrentTrackIndex < 0
                || mCurrentTrackIndex >= tracks.size()) {
            return;
        }

        isPlaying = true;
        Track track = tracks.get(mCurrentTrackIndex);

        // notify controls
        Intent intent = new Intent(TRACK_CHANGED);
        // Sent before loading begins, carrying the new queue position under "trackIndex".
        intent.putExtra("trackIndex", mCurrentTrackIndex);
        AudiosApplication.getAppContext().sendBroadcast(intent);
        try {
            // reset() puts the player back into the idle state that setDataSource requires after
            // an earlier track; prepareAsync returns at once and sound starts in onPrepared.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(TrackUrlResolver.get(track));
            mediaPlayer.prepareAsync();
            nowPlayingTrackName = track.name;

            mMusicPlaybackListener.onTrackChange();
            // Shows a pause button while playing and puts the service in the foreground.
            createNotification(R.drawable.ic_pause_white, "PAUSE", PAUSE);
            // An ad is tried on every track start, on top of the timed task.
            displayInterstitialAd();
        } catch (IOException e) {
            // The flag is cleared so isPlaying() does not report a track that never loaded.
            isPlaying = false;
            Toast.makeText(
                    this,
                    "error trying to play track: " + nowPlayingTrackName + ".\nError: "
                            + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @SuppressLint("NewApi")
    private void createNotification(int icon, String iconTitle, String intentKey) {
        Intent intent = new Intent(this, HomeActivity.class);
        // The request code comes from the current time so each call usually gets its own
        // PendingIntent instead of matching an earlier one, since flags are 0.
        final PendingIntent pIntent = PendingIntent.getActivity(this,
                (int) System.currentTimeMillis(), intent, 0);

        Notification.Builder builder = new Notification.Builder(this);

        builder.setOngoing(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(nowPlayingTrackName)
                .setSmallIcon(R.drawable.audio_track)
                .setContentIntent(pIntent);

        // From Jelly Bean up to, but not including, Lollipop, buttons are added from icon, title
        // and intent; Lollipop and later use MediaStyle with Action objects; older versions get no
        // buttons.
        if (AudiosApplication.getDeviceSDK() >= android.os.Build.VERSION_CODES.JELLY_BEAN
                && AudiosApplication.getDeviceSDK() < android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.addAction(R.drawable.ic_skip_previous_white, "PREV",
                    createPendingIntent(PREV))
                    .addAction(icon, iconTitle, createPendingIntent(intentKey))
                    .addAction(R.drawable.ic_skip_next_white, "NEXT",
                            createPendingIntent(NEXT))
                    .addAction(R.drawable.ic_stop_white, "STOP",
                            createPendingIntent(STOP));
        } else if (AudiosApplication.getDeviceSDK() >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.setStyle(new Notification.MediaStyle())
                    .addAction(createAction(R.drawable.ic_skip_previous_white, "PREV", PREV))
                    .addAction(createAction(icon, iconTitle, intentKey))
                    .addAction(createAction(R.drawable.ic_skip_next_white, "NEXT", NEXT))
                    .addAction(createAction(R.drawable.ic_stop_white, "STOP", STOP));
        }
        // With the fixed id this both shows or updates the notification and keeps the service in
        // the foreground.
        startForeground(SONG_NOTIFICATION_ID, builder.build());
    }

    /**
     * Targets this service, so a tap arrives in onStartCommand with intentKey as the action.
     */
    private PendingIntent createPendingIntent(String intentKey) {
        final Intent intent = new Intent(getApplicationContext(), MusicService.class);
        intent.setAction(intentKey);
        return PendingIntent.getService(getApplicationContext(),
                (int) System.currentTimeMillis(), intent, 0);
    }

    @SuppressLint("NewApi")
    private Notification.Action createAction(int icon, String iconTitle, String intentKey) {
        return new Notification.Action.Builder(icon, iconTitle,
                createPendingIntent(intentKey)).build();
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        StatsUtils.updatePlays(tracks.get(mCurrentTrackIndex));

        mCurrentTrackDuration = player.getDuration();
        player.start();
        mMusicPlaybackListener.onTrackChange();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        isPlaying = false;
        stopForeground(true);

        Intent intent = new Intent(TRACK_COMPLETED);
        AudiosApplication.getAppContext().sendBroadcast(intent);

        mMusicPlaybackListener.onTrackChange();

        if (mCurrentTrackIndex < tracks.size() - 1) {
            mCurrentTrackIndex++;
            play();
        }
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public void playMusic(int argMusicIndex) {

    }

    public void stopMediaPlayer(){
        // Pauses as pauseMediaPlayer does, but removes the notification and leaves the foreground
        // instead of showing a play button.
        stopPlaying();
        stopForeground(true);
    }

    @Override
    public void pauseMediaPlayer() {
        // Keeps the service in the foreground with a play button so the track can be resumed from
        // the notification.
        stopPlaying();
        createNotification(R.drawable.ic_play_arrow_white, "PLAY", PLAY);

    }

    private void stopPlaying() {
        isPlaying = false;
        // Pausing rather than stopping lets startMediaPlayer resume the same track from the same
        // position.
        mediaPlayer.pause();
        mMusicPlaybackListener.onTrackChange();
    }

    @Override
    public void startMediaPlayer() {
        isPlaying = true;
        mediaPlayer.start();
        mMusicPlaybackListener.onTrackChange();
        createNotification(R.drawable.ic_pause_white, "PAUSE", PAUSE);
    }

    @Override
    public void seekTo(int pos) {
        mediaPlayer.seekTo(pos);
    }

    @Override
    public void playNext() {
        mCurrentTrackIndex++;
        if (mCurrentTrackIndex >= tracks.size()) {
            mCurrentTrackIndex = 0;
        }
        play();
    }

    @Override
    public void playPrevious() {
        mCurrentTrackIndex--;
        if (mCurrentTrackIndex < 0) {
            mCurrentTrackIndex = tracks.size() - 1;
        }
        play();
    }

    @Override
    public boolean isPlaying() {
        // True while preparing as well as while sounding, because play() sets the flag before the
        // player starts.
        return mediaPlayer.isPlaying() || isPlaying;
    }

    @Override
    public int getDuration() {
        return mCurrentTrackDuration;
    }

    public Track getCurrentItem() {
        // Returns null on an empty queue, otherwise the track at the current index.
        if(tracks == null || tracks.size() == 0){
            return null;
        }
        return tracks.get(mCurrentTrackIndex);
    }

    public int getQueueLength() {
        return tracks.size();
    }

    public int getPlaylistIndex() {
        return mCurrentTrackIndex;
    }

    private class AudioPlayerBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context argContext, Intent argIntent) {
            String action = argIntent.getAction();
            long id = argIntent.getLongExtra("id", -1);
            boolean updateList = argIntent.getBooleanExtra("updateList", false);

            switch (action) {
                case PLAY_ALBUM:
                    // The album, downloaded and favourite actions all read the same queued cursor
                    // held by the application, so the sender has to set it before broadcasting.
                    playQueueOrUpdateListOnly(
                            DatabaseHandler.getInstance().cursorToTrackList(
                                    AudiosApplication.getQueuedCursor()),
                            updateList);
                    break;
                case PLAY_TRACK:
                    // A single track always starts playing; updateList is not consulted here.
                    List<Track> selectedTrack = mDao
                            .cursorToTrackList(mDao.getTrack(id));
                    play(selectedTrack);
                    break;
                case PLAY_DOWNLOADED:
                    playQueueOrUpdateListOnly(
                            DatabaseHandler.getInstance().cursorToTrackList(
                                    AudiosApplication.getQueuedCursor()),
                            updateList);
                    break;
                case PLAY_FAVOURITE:
                    playQueueOrUpdateListOnly(
                            DatabaseHandler.getInstance().cursorToTrackList(
                                    AudiosApplication.getQueuedCursor()),
                            updateList);
                    break;
                case SHUFFLE_ALL:
                    // Shuffle takes the application's prepared track list instead of a cursor.
                    playQueueOrUpdateListOnly(
                            AudiosApplication.getQueuedTracks(), updateList);
                    break;
                case PLAY_SELECTED_TRACK:
                    int selectedIndex = argIntent.getIntExtra("trackIndex", 0);
                    play(selectedIndex);
                break;

            }

        }
    }

    /**
     * Ignores an empty list. Without isUpdateList the new list replaces the queue and plays from
     * its first track; with it the queue is swapped in place, as the branches below describe.
     */
    private void playQueueOrUpdateListOnly(List<Track> list, boolean isUpdateList) {
        if (list.size() > 0) {
            if (isUpdateList) {
                Track currentItem = getCurrentItem();
                tracks.clear();
                tracks.addAll(list);
                // contains and indexOf depend on Track's equality to find the current track in the
                // new list.
                if (tracks.contains(currentItem)) {
                    // The current track may have moved in the list, so the index follows it.
                    mCurrentTrackIndex = tracks.indexOf(currentItem);
                } else {
                    // The current track was removed, so playback moves to whatever now sits at the
                    // same index, or to the last track if that index is now past the end.
                    mediaPlayer.stop();
                    // Example: at index 4, the queue becomes 3 tracks long without the current
                    // one, so the index is clamped to 2 and track 2 plays.
                    if (mCurrentTrackIndex >= tracks.size()) {
                        mCurrentTrackIndex = tracks.size() - 1;
                    }
                    play(mCurrentTrackIndex);
                }
            } else {
                play(list);
            }
        }
    }

    /**
     * Scheduled from onCreate; each run shows an ad only if the checks in displayInterstitialAd
     * pass.
     */
    private final Runnable adDisplayTimedTask = new Runnable(){

        @Override
        public void run() {
            displayInterstitialAd();
            //repeat the same runnable task every 5 minutes
            mHandler.postDelayed(this, 300000L);
        }
    };

    /*
    * Interstitial Ad
     */
    private void displayInterstitialAd(){
        // onCreate creates only the controller for the provider configured then; one for ads
        // turned on or a provider changed later is created here on first use.
        if (!AudiosApplication.isPaidVersion() && AudiosApplication.settings.getDisplayAds()) {
            // Read on each call, so a provider change in settings applies to the next ad.
            String adProvider = AudiosApplication.settings.getAdProvider();
            if(adProvider.equalsIgnoreCase("admob")){
                if (adMobInterstitialAdController == null) {
                    adMobInterstitialAdController = new AdMobInterstitialAdController();
                    adMobInterstitialAdController.create();
                }
                adMobInterstitialAdController.displayAd();
            } else {
                if (facebookInterstitialAdController == null) {
                    AudienceNetworkAds.initialize(AudiosApplication.getAppContext());
                    facebookInterstitialAdController = new FacebookInterstitialAdController();
                    facebookInterstitialAdController.create();
                }
                facebookInterstitialAdController.displayAd();
            }
        }
    }
}
