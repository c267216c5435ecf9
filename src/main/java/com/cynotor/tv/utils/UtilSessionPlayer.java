/*
 * Static getters and setters over a SharedPreferences the caller passes in, one key per value.
 * Setters use apply(), so the new value can be read at once while the disk write happens later.
 * The story JSON is kept as one string and returned unchanged, or "" when none was saved.
 */
package com.cynotor.tv.utils;

import android.content.SharedPreferences;

/**
 * Player settings and the story JSON handed to the players, kept in the preferences the callers
 * open ("com.cynotor.tv.player"). Unset values read as quality "auto", subtitle "off", one quality,
 * no subtitle languages and an empty story.
 */
public class UtilSessionPlayer {

    private static final String JSON_TEMP_MOVIE = "json_temp_movie";
    /**
     * video_quality and subtitle hold free text: only their defaults are fixed here, and whatever
     * string is saved comes back as given.
     */
    private static final String VIDEO_QUALITY = "video_quality";
    private static final String QUALITY_LENGTH = "quality_length";
    private static final String SUBTITLE = "subtitle";
    private static final String SUBTITLE_EN = "subtitle_en";
    private static final String SUBTITLE_ID = "subtitle_id";

    public static void setJsonTempMovie(SharedPreferences pref, String json) {
        pref.edit().putString(JSON_TEMP_MOVIE, json).apply();
    }

    public static String getJsonTempMovie(SharedPreferences pref) {
        return pref.getString(JSON_TEMP_MOVIE, "");
    }

    public static void setVideoQuality(SharedPreferences pref, String quality) {
        pref.edit().putString(VIDEO_QUALITY, quality).apply();
    }

    public static String getVideoQuality(SharedPreferences pref) {
        return pref.getString(VIDEO_QUALITY, "auto");
    }

    public static void setQualityLength(SharedPreferences pref, int length) {
        pref.edit().putInt(QUALITY_LENGTH, length).apply();
    }

    /**
     * Reads 1 while unset, so a count taken from it is never zero before the setter has run.
     */
    public static int getQualityLength(SharedPreferences pref) {
        return pref.getInt(QUALITY_LENGTH, 1);
    }

    public static void setSubtitle(SharedPreferences pref, String subtitle) {
        pref.edit().putString(SUBTITLE, subtitle).apply();
    }

    public static String getSubtitle(SharedPreferences pref) {
        return pref.getString(SUBTITLE, "off");
    }

    /**
     * Each subtitle language has its own boolean, false until set, so setting one leaves the other
     * as it was.
     */
    public static void setSubtitleEn(SharedPreferences pref, boolean has) {
        pref.edit().putBoolean(SUBTITLE_EN, has).apply();
    }

    public static boolean hasSubtitleEn(SharedPreferences pref) {
        return pref.getBoolean(SUBTITLE_EN, false);
    }

    public static void setSubtitleId(SharedPreferences pref, boolean has) {
        pref.edit().putBoolean(SUBTITLE_ID, has).apply();
    }

    public static boolean hasSubtitleId(SharedPreferences pref) {
        return pref.getBoolean(SUBTITLE_ID, false);
    }
}
