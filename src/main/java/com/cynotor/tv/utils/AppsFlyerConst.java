package com.cynotor.tv.utils;

/**
 * Names of the AppsFlyer in-app events and their parameters that the players send.
 */
public class AppsFlyerConst {

    public static final String EVENT_MEDIA_PLAY = "media_play";
    public static final String EVENT_OPTIONS_CLICK = "options_click";

    public static final String PARAM_CONTENT_TITLE = "content_title";
    public static final String PARAM_CONTENT_GENRE = "content_genre";
    public static final String PARAM_DEFAULT = "default";
}
