package com.ixsadex.android.audios.utils;

/**
 * Section matching for the list adapters' fast scroll.
 */
public class StringMatcher {

    /**
     * True when value begins with keyword, ignoring case; null matches nothing.
     */
    public static boolean match(String value, String keyword) {
        if (value == null || keyword == null) {
            return false;
        }
        // Compares only keyword.length() characters: an empty keyword matches any value, and a
        // keyword longer than value never matches.
        return value.regionMatches(true, 0, keyword, 0, keyword.length());
    }
}
