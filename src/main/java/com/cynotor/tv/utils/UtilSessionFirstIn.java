package com.cynotor.tv.utils;

import android.content.SharedPreferences;

/**
 * First-run flags, kept in the preferences the callers open ("com.cynotor.tv.firstin"). Both start
 * true: the tutorial is shown and the first-install tickets are asked for until each is set false.
 */
public class UtilSessionFirstIn {

    private static final String SHOW_TUTORIAL = "show_tutorial";
    private static final String CALL_FIRST_INSTALL = "call_first_install";

    public static boolean isShowTutorial(SharedPreferences pref) {
        return pref.getBoolean(SHOW_TUTORIAL, true);
    }

    public static void setShowTutorial(SharedPreferences pref, boolean show) {
        pref.edit().putBoolean(SHOW_TUTORIAL, show).apply();
    }

    public static boolean isCallFirstInstall(SharedPreferences pref) {
        return pref.getBoolean(CALL_FIRST_INSTALL, true);
    }

    public static void setCallFirstInstall(SharedPreferences pref, boolean call) {
        pref.edit().putBoolean(CALL_FIRST_INSTALL, call).apply();
    }
}
