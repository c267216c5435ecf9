/*
 * String constants with no behaviour: event names first, then parameter keys mixed with the fixed
 * values some keys take, then screen names. It is the string value that callers hand to the
 * trackers, so renaming a Java constant changes nothing that is recorded, while editing a string
 * makes later data appear under a new name beside the old one. Event and parameter strings are
 * lowercase snake_case, and screen names are capitalised words with spaces.
 */
package com.cynotor.tv.utils;

/**
 * Names of the analytics events, their parameters and values, and the screen names that the
 * screens hand to TadoTVApp's trackers.
 */
public class FirebaseAnalyticsConst {

    // Events
    public static final String EVENT_CONTENT_BACKWARD = "content_backward";
    public static final String EVENT_CONTENT_DOUBLE_TAP = "content_double_tap";
    public static final String EVENT_CONTENT_END_BACKWARD = "content_end_backward";
    /**
     * The four content_end_ strings share a prefix that content_backward and content_exit lack, so
     * filtering on content_end_ selects only these four.
     */
    public static final String EVENT_CONTENT_END_EXIT = "content_end_exit";
    public static final String EVENT_CONTENT_END_RATE = "content_end_rate";
    public static final String EVENT_CONTENT_END_REPLAY = "content_end_replay";
    public static final String EVENT_CONTENT_EXIT = "content_exit";
    public static final String EVENT_CONTENT_PAUSE = "content_pause";
    public static final String EVENT_CONTENT_SINGLE_TAP = "content_single_tap";
    /**
     * These two are the only event constants whose names shorten their strings, NOTIF standing for
     * notification.
     */
    public static final String EVENT_NOTIF_PAGE_EXIT = "notification_page_exit";
    public static final String EVENT_NOTIF_PAGE_OPEN = "notification_page_open";
    public static final String EVENT_PLAY_CONTENT = "play_content";
    public static final String EVENT_SELECT_CONTENT = "select_content";
    public static final String EVENT_SHARE_CONTENT = "share_content";
    public static final String EVENT_STORYLINE = "storyline";
    /**
     * subtitle has the separate events subtitle_on and subtitle_off beside it, as video_quality
     * has video_quality_automatic and video_quality_manual; each is its own event name, not a
     * parameter value.
     */
    public static final String EVENT_SUBTITLE = "subtitle";
    public static final String EVENT_SUBTITLE_OFF = "subtitle_off";
    public static final String EVENT_SUBTITLE_ON = "subtitle_on";
    public static final String EVENT_TUTORIAL_BEGIN = "tutorial_begin";
    public static final String EVENT_TUTORIAL_COMPLETE = "tutorial_complete";
    public static final String EVENT_TUTORIAL_EXIT = "tutorial_exit";
    public static final String EVENT_VIDEO_PLAYER_OPEN = "video_player_open";
    public static final String EVENT_VIDEO_QUALITY = "video_quality";
    public static final String EVENT_VIDEO_QUALITY_AUTOMATIC = "video_quality_automatic";
    public static final String EVENT_VIDEO_QUALITY_MANUAL = "video_quality_manual";
    public static final String EVENT_WATCHED_CONTENT_EXIT = "watched_content_exit";
    public static final String EVENT_WATCHED_CONTENT_OPEN = "watched_content_open";
    public static final String EVENT_WATCHED_CONTENT_SELECT = "watched_content_select";

    // Parameters and their values
    public static final String PARAM_BRIDGE_TITLE = "bridge_title";
    public static final String PARAM_CLIP_TITLE = "clip_title";
    public static final String PARAM_CONTENT_TITLE = "content_title";
    public static final String PARAM_CONTENT_TYPE = "content_type";
    /**
     * movie and series are values to put under the content_type key, not keys themselves.
     */
    public static final String PARAM_CONTENT_TYPE_MOVIE = "movie";
    public static final String PARAM_CONTENT_TYPE_SERIES = "series";
    /**
     * content_title and default are the same strings as the AppsFlyerConst constants of the same
     * names, so both sets of events use identical keys.
     */
    public static final String PARAM_DEFAULT = "default";
    public static final String PARAM_DIRECTORY = "directory";
    public static final String PARAM_DIRECTORY_ALLCONTENT = "all_content";
    public static final String PARAM_DIRECTORY_NOTIFICATIONS = "notifications";
    public static final String PARAM_DIRECTORY_PUSH_NOTIFICATIONS = "push_notifications";
    public static final String PARAM_DIRECTORY_WATCHEDCONTENTS = "watched_contents";
    public static final String PARAM_GENRE = "genre";
    public static final String PARAM_LANGUAGE = "language";
    public static final String PARAM_QUALITY = "quality";
    public static final String PARAM_RATE_SCORE = "rate_score";
    public static final String PARAM_SERIES_TITLE = "series_title";
    public static final String PARAM_SHARE_METHOD = "share_method";
    public static final String PARAM_SIGNUP_METHOD_FB = "facebook";
    public static final String PARAM_SIGNUP_METHOD_GOOGLE = "google";
    public static final String PARAM_SIGNUP_METHOD_PHONE = "phone";
    public static final String PARAM_SUBTITLE_LANGUAGE = "subtitle_language";
    public static final String PARAM_VIDEO_QUALITY_RESOLUTION = "video_quality_resolution";

    // Screens
    public static final String NOTIFICATION_SCREEN = "Notification";
    /**
     * Screen names keep spaces and capitals, e.g. Watched Movies, unlike the watched_content_
     * event strings.
     */
    public static final String SINGLE_TRAILER_SCREEN = "Single Trailer";
    public static final String SUBTITLE_SCREEN = "Subtitle";
    public static final String VIDEO_QUALITY_SCREEN = "Video Quality";
    public static final String WATCHED_MOVIES_SCREEN = "Watched Movies";
}
