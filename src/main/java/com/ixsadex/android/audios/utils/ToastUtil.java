/*
 * Shows short toast messages through the application context.
 */
package com.ixsadex.android.audios.utils;

import android.content.Context;
import android.widget.Toast;

import com.ixsadex.android.audios.AudiosApplication;

public class ToastUtil {

    /**
     * Fetched once when the class loads and reused for every toast.
     */
    private static final Context context = AudiosApplication.getAppContext();

    public static void show(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
