package com.cynotor.tv.utils;

import android.content.SharedPreferences;

/**
 * A guest's trailer autoplay switch, kept in the session preferences ("com.cynotor.tv.session");
 * a logged-in user's switch lives in the profile. Trailers play until the guest turns them off.
 */
public class UtilsSession {

    private static final String TRAILER_ENABLED = "com.cynotor.tv.session-trailer-enabled";

    public static boolean isTrailerEnabled(SharedPreferences pref) {
        return pref.getBoolean(TRAILER_ENABLED, true);
    }

    public static void setTrailerEnabled(SharedPreferences pref, boolean enabled) {
        pref.edit().putBoolean(TRAILER_ENABLED, enabled).apply();
    }
}
