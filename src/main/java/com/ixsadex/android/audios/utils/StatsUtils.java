/*
 * Reports a download, like or play of a track to the server as a POST with no parameters, and
 * discards the response, so callers neither wait nor learn of failures.
 */
package com.ixsadex.android.audios.utils;

import com.loopj.android.http.BlackholeHttpResponseHandler;
import com.ixsadex.android.audios.database.models.Track;

public class StatsUtils {

    public static void updateDownloads(Track track) {
        HttpUtil.post("audios/tracks/downloads/" + track.id, null, null, new BlackholeHttpResponseHandler());
    }

    public static void updateLikes(Track track) {
        // A track with id 42 posts to "audios/tracks/likes/42".
        HttpUtil.post("audios/tracks/likes/" + track.id, null, null, new BlackholeHttpResponseHandler());
    }

    public static void updatePlays(Track track) {
        HttpUtil.post("audios/tracks/plays/" + track.id, null, null, new BlackholeHttpResponseHandler());
    }
}
