/*
 * Holds one app-wide accent color, first chosen at random from the shades resource array; update
 * replaces it and broadcasts COLOR_PICKED so listeners can read the new value through picked.
 */
package com.ixsadex.android.audios.utils;

import android.content.Intent;

import com.ixsadex.android.audios.AudiosApplication;
import com.ixsadex.android.audios.R;

import java.util.Random;

public class ColorPicker {

    public static final String COLOR_PICKED = "com.ixsadex.android.seerat.utils.color.picker.COLOR_PICKED";
    private static final ColorPicker INSTANCE = new ColorPicker();
    /**
     * Static and shared by every caller; the constructor fills it before getInstance can return
     * anything.
     */
    private static int selectedColor;

    private ColorPicker() {
        random();
    }

    public static ColorPicker getInstance() {
        return INSTANCE;
    }

    public int random() {
        int[] colors = AudiosApplication.getAppContext().getResources().getIntArray(R.array.shades);
        // The shades array must not be empty, or nextInt(0) throws; each call builds a new Random
        // seeded with nanoTime.
        selectedColor = colors[new Random(System.nanoTime()).nextInt(colors.length)];
        return selectedColor;
    }

    public int picked() {
        return selectedColor;
    }

    public void update(int externalColor) {
        selectedColor = externalColor;
        AudiosApplication.getAppContext()
                .sendBroadcast(new Intent(COLOR_PICKED));
    }
}
