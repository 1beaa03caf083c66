/*
 * Picks where a track plays from: its local file once it is downloaded, otherwise its remote url.
 */
package com.ixsadex.android.audios.utils;

import android.os.Environment;

import com.ixsadex.android.audios.AudiosApplication;
import com.ixsadex.android.audios.database.models.Track;

import java.io.File;

public class TrackUrlResolver {

    public static String get(Track track) {
        return track.isDownloaded() ? getLocalPath(track.getKey()) : track.url;
    }

    private static String getLocalPath(String key) {
        File musicDir = AudiosApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        return "file://" + new File(musicDir + File.separator + key + ".mp3").getAbsolutePath();
    }
}
