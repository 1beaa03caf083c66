/*
 * Wraps one shared asynchronous HTTP client for server calls. When the class loads, it stamps
 * device id, country, app name, SDK level and app version headers on the client. The get and post
 * methods then add any caller headers, resolve the relative path against the base URL and pass the
 * response to the caller's handler.
 */
package com.ixsadex.android.audios.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixsadex.android.audios.AudiosApplication;
import com.ixsadex.android.audios.R;

import java.util.Map;

public class HttpUtil {

    private static final String BASE_URL = "http://api.example/audios-server/";
    /**
     * The setting that points the app at another server, such as a stand-in on this machine.
     */
    public static final String BASE_URL_SETTING = "audios.server.url";
    /**
     * One client serves the whole app, so every header added to it is sent with all later
     * requests, not just the current one.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    static {
        client.addHeader("Device-Id", AudiosApplication.getDevideId());
        client.addHeader("Country", AudiosApplication.getDeviceCountry());
        client.addHeader("App-Name", AudiosApplication.getAppName());
        client.addHeader("Device-Sdk", String.valueOf(AudiosApplication.getDeviceSDK()));
        client.addHeader("App-Version", AudiosApplication.getAppContext().getString(R.string.app_version));
    }

    /**
     * Relative paths are appended to the base URL, BASE_URL unless the BASE_URL_SETTING system
     * property names another; "audios/tracks/plays/7" becomes BASE_URL + "audios/tracks/plays/7".
     */
    public static void get(String url, Map<String, String> headers, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        addHeaders(headers);
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(String url, Map<String, String> headers, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        addHeaders(headers);
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    private static String getAbsoluteUrl(String path) {
        // The system property is read on every call, so setting it redirects later requests
        // without rebuilding the client.
        return System.getProperty(BASE_URL_SETTING, BASE_URL) + path;
    }

    private static void addHeaders(Map<String, String> headers) {
        // A null map is skipped, so callers that need only the default headers pass null.
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                client.addHeader(header.getKey(), header.getValue());
            }
        }
    }
}
