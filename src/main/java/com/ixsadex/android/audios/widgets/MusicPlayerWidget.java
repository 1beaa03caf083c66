/*
 * Binds a player screen's buttons, labels and seek bar to an IMusicPlayerController, and keeps
 * them in step with it. update() pulls the current track from the controller, fills the labels,
 * starts a track load for the favourite button and starts a 100 ms timer on a Handler. The timer
 * re-posts itself and refreshes the time labels and the bar until stopProgressBar() or a seek
 * gesture removes it. Button listeners call the controller and change the play icon, and they rely
 * on queueLength as it was at the last update().
 */
package com.ixsadex.android.audios.widgets;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixsadex.android.audios.AudiosApplication;
import com.ixsadex.android.audios.R;
import com.ixsadex.android.audios.database.DatabaseHandler;
import com.ixsadex.android.audios.database.DatabaseProvider;
import com.ixsadex.android.audios.database.FaviconDataLoader;
import com.ixsadex.android.audios.database.models.Track;
import com.ixsadex.android.audios.interfaces.IMusicPlayerController;
import com.ixsadex.android.audios.utils.StatsUtils;
import com.ixsadex.android.audios.utils.ToastUtil;

public class MusicPlayerWidget implements SeekBar.OnSeekBarChangeListener {
    public static String FAV_UPDATED = "com.ixsadex.android.audios.widgets.musicplayerwidget.FAV_UPDATED";
    /**
     * Fixed loader ID, so each restartLoader call replaces the load for the previous track instead
     * of adding one more.
     */
    private static final int TRACK_LOADER_ID = 2000000;

    private FaviconView favButton;
    private ImageButton prevButton;
    private ImageButton playButton;
    private ImageButton nextButton;
    private TextView categoryTitle;
    private TextView albumTitle;
    private TextView songTitle;
    private TextView currentDurationView;
    private TextView totalDurationView;
    private SeekBar songProgressBar;
    private int mTotalDuration;
    /**
     * Cached from the controller only in update(), and read by the play, next and favourite
     * listeners between updates.
     */
    private int queueLength;

    private IMusicPlayerController controller;

    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * widget, and the timer runs there.
     */
    private final Handler mHandler = new Handler();

    public MusicPlayerWidget(View rootView, IMusicPlayerController player) {
        favButton = (FaviconView) rootView.findViewById(R.id.btnFavourite);
        favButton.setOnClickListener(new FavouriteButtonClickListener());

        prevButton = (ImageButton) rootView.findViewById(R.id.btnPrevious);
        prevButton.setOnClickListener(new PrevButtonClickListener());

        playButton = (ImageButton) rootView.findViewById(R.id.btnPlay);
        playButton.setOnClickListener(new PlayButtonClickListener());

        nextButton = (ImageButton) rootView.findViewById(R.id.btnNext);
        nextButton.setOnClickListener(new NextButtonClickListener());

        currentDurationView = (TextView) rootView.findViewById(R.id.songCurrentDurationLabel);
        totalDurationView = (TextView) rootView.findViewById(R.id.songTotalDurationLabel);

        songProgressBar = (SeekBar) rootView.findViewById(R.id.songProgressBar);
        songProgressBar.setOnSeekBarChangeListener(this);
        // Stays disabled until update() finds a current track.
        songProgressBar.setEnabled(false);

        songTitle = (TextView) rootView.findViewById(R.id.songTitle);
        albumTitle = (TextView) rootView.findViewById(R.id.albumTitle);
        categoryTitle = (TextView) rootView.findViewById(R.id.categoryTitle);

        controller = player;
        queueLength = 0;
        // Runs last, because update() needs the controller and every view found above.
        update();
    }

    public void update() {
        // Get the current track
        final Track track = controller.getCurrentItem();
        // Update the views if we have a valid track
        if (track != null) {
            setCategory(track.category);
            setAlbum(track.album);
            setSong(track.name);
            queueLength = controller.getQueueLength();
            playButton.setImageResource(R.drawable.ic_pause_white);

            // Update and start the progress bar
            songProgressBar.setEnabled(true);
            // Clears any pending timer first, so calling update() again keeps a single
            // self-posting task rather than two running in parallel.
            mHandler.removeCallbacks(mUpdateTimeTask);
            FaviconDataLoader trackLoader = new FaviconDataLoader(favButton);
            Bundle args = new Bundle();
            Uri trackUri = Uri.parse(DatabaseProvider.TRACK_BASE + track.id);
            args.putParcelable("uri", trackUri);
            // The Bundle carries the URI of the track's provider row under "uri", for the
            // FaviconDataLoader bound to the favourite button.
            AudiosApplication.getLoaderManager().restartLoader(TRACK_LOADER_ID, args, trackLoader);
            updateProgressBar();
        }
        // Runs after the track branch, so the pause icon set there is switched back to play
        // whenever the controller is not actually playing, including when there is no track.
        if (!controller.isPlaying()) {
            playButton.setImageResource(R.drawable.ic_play_arrow_white);
        }
    }

    public void setCategory(String category) {
        categoryTitle.setText(trim(category));
    }

    public void setAlbum(String album) {
        albumTitle.setText(trim(album));
    }

    public void setSong(String song) {
        songTitle.setText(trim(song));
    }

    private String trim(String name) {
        // Cuts text to at most 25 characters, and shorter strings pass through unchanged.
        return name.substring(0, Math.min(name.length(), 25));
    }

    /**
     * When user starts moving the progress handler
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the timer while the user drags, so its setProgress calls don't move the thumb out
        // from under the finger.
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * When user stops moving the progress hanlder
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = controller.getDuration();
        // The bar's progress is read as a percentage of the track, and the timer is restarted only
        // after the seek is sent.
        int currentPosition = progressToTimer(seekBar.getProgress(), totalDuration);

        // forward or backward to certain seconds
        controller.seekTo(currentPosition);
        // update timer progress again
        updateProgressBar();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) { }

    /**
     * Track previous button click event
     */
    private class PrevButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            controller.playPrevious();
            // The pause icon is shown only if the index after playPrevious() is above zero.
            if (controller.getPlaylistIndex() > 0) {
                playButton.setImageResource(R.drawable.ic_pause_white);
            }
        }
    };

    /**
     * Track next button click event
     */
    private class NextButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            controller.playNext();
            // Mirrors the previous button: the icon changes only when the new index is before the
            // last queue entry, using the queueLength cached at the last update().
            if (controller.getPlaylistIndex() < queueLength - 1) {
                playButton.setImageResource(R.drawable.ic_pause_white);
            }
        }
    };

    /**
     * Track play button click event
     */
    private class PlayButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (controller.isPlaying()) {
                controller.pause();
                playButton.setImageResource(R.drawable.ic_play_arrow_white);
            } else {
                // With an empty queue as of the last update() there is nothing to resume, so the
                // user is asked to pick a song instead.
                if (queueLength == 0) {
                    ToastUtil.show(AudiosApplication.getAppContext().getString(R.string.player_select_song));
                } else {
                    // Resume song
                    controller.start();
                    playButton.setImageResource(R.drawable.ic_pause_white);
                }
            }
        }
    };

    /**
     * Favourite button event
     */
    private class FavouriteButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (queueLength != 0) {
                Track track = controller.getCurrentItem();
                // Update database
                track.favourite = !track.favourite;
                // The flag is flipped in memory first, then shown on the button, then written to
                // the database. Likes stats are sent only when a track becomes a favourite, not
                // when it is unmarked.
                favButton.setTrack(track);
                DatabaseHandler.getInstance().putTrack(track);
                if (track.favourite) {
                    StatsUtils.updateLikes(track);
                }
                // Notify controller and others
                AudiosApplication.getAppContext().sendBroadcast(new Intent(FAV_UPDATED));
            } else {
                ToastUtil.show(AudiosApplication.getAppContext().getString(R.string.player_select_song));
            }
        }
    };

    /**
     * Update timer on seekbar
     */
    public void updateProgressBar() {
        // Only posts the first run, and the runnable re-posts itself from then on.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Stops the timer updates, for when the screen hosting the widget is destroyed.
     */
    public void stopProgressBar() {
        // Without this call the task keeps re-posting itself every 100 ms and keeps touching the
        // controller and views.
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * Periodically refreshes the duration labels and the progress bar
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            long totalDuration = controller.getDuration();
            String totalDurationString = milliSecondsToTimer(totalDuration);
            // A duration under one second formats to "0:00", and in that case the total label
            // keeps its previous text.
            if (!"0:00".equals(totalDurationString)) {
                totalDurationView.setText(totalDurationString);
            }
            long currentDuration = controller.getCurrentPosition();
            currentDurationView.setText(milliSecondsToTimer(currentDuration));

            // Updating progress bar
            int progress = getProgressPercentage(currentDuration, totalDuration);
            songProgressBar.setProgress(progress);
            // Running this task again after 100 milliseconds
            mHandler.postDelayed(this, 100);
        }
    };

    /**
     * Function to get Progress percentage
     *
     * @param currentDuration
     * @param totalDuration
     */
    private int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage;
        long currentSeconds = currentDuration / 1000;
        // Both values are cut to whole seconds before dividing. For example, 90,500 ms of 180,900
        // ms gives 90/180, which is 50. With a total under one second the double division gives
        // NaN or infinity, which intValue turns into 0 or Integer.MAX_VALUE.
        long totalSeconds = totalDuration / 1000;
        // calculating percentage
        percentage = (((double) currentSeconds) / totalSeconds) * 100;
        return percentage.intValue();
    }

    /**
     * Function to change progress to timer
     *
     * @param progress
     * @param totalDuration
     * */
    private int progressToTimer(int progress, int totalDuration) {
        totalDuration = totalDuration / 1000;
        // This is the inverse of getProgressPercentage at whole-second precision. For example,
        // progress 50 with a total of 180,900 ms gives 180 s, then 90 s, and returns 90,000 ms.
        int currentDuration = (int)((((double)progress) / 100) * totalDuration);
        return currentDuration * 1000;
    }

    /**
     * Function to convert milliseconds time to Timer Format
     * Hours:Minutes:Seconds
     */
    private String milliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString;
        // Convert total duration into time
        int hours = (int)(milliseconds / (1000 * 60 * 60));
        int minutes = (int)(milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        // Hours are taken off before minutes and seconds. For example, 3,725,000 ms gives 1 h, 2
        // min and 5 s.
        int seconds = (int)((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        // Add hours if there
        if (hours > 0) {
            // The hours part appears only when it is non-zero, and minutes are never padded. So
            // 3,725,000 ms prints as "1:2:05" and 65,000 ms prints as "1:05".
            finalTimerString = hours + ":";
        }
        // Prepending '0' to seconds if it is one digit
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }
        finalTimerString = finalTimerString + minutes + ":" + secondsString;
        // Return timer string
        return finalTimerString;
    }
}
