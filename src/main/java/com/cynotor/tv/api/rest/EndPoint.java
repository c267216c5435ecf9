/*
 * Holds the relative REST paths and picks the base domain at runtime; RestConnect's Retrofit
 * annotations read these paths. Each path is a compile-time constant made of a version prefix and
 * a resource path. getApiBaseUri chooses the host from the session's active environment name. A
 * request URL is the chosen domain followed by one of these paths, with any placeholder filled in
 * by the interface.
 */
package com.cynotor.tv.api.rest;

import com.cynotor.tv.api.session.TadoTVConst;
import com.cynotor.tv.api.session.TadoTVSession;

public class EndPoint {
    /**
     * Retrofit requires a base URL that ends in a slash, so each domain keeps its trailing slash
     * and the paths below start without one.
     */
    private static final String DEVELOPMENT_DOMAIN = "https://api-dev.service.example/";
    private static final String STAGING_DOMAIN = "https://api-stag.service.example/";
    private static final String PRODUCTION_DOMAIN =  "https://api-prod.service.example/";
    private static final String PRODUCTION_BLUE_DOMAIN = "https://api-prod-blue.service.example/";
    /**
     * Each endpoint picks its own version prefix, so one resource family can span versions: movie/
     * is on v1 but movie/detail/ is on v1.5. Changing a prefix moves every path built from it.
     */
    private static final String VERSION = "v1/";
    private static final String VERSION1_2 = "v1.2/";
    private static final String VERSION1_3 = "v1.3/";
    private static final String VERSION1_4 = "v1.4/";
    private static final String VERSION1_5 = "v1.5/";


    /**
     * Compares the session's active environment name without regard to case, so "Staging" and
     * "staging" both select staging. Any name that matches neither constant falls through to
     * production. The session value must be non-null, because compareToIgnoreCase is called on it.
     */
    public static String getDomain() {
        if(TadoTVSession.getSession(TadoTVSession.SessionName.ACTIVE_ENV).compareToIgnoreCase(TadoTVConst.API_ENV_DEVELOPMENT) == 0)
            return DEVELOPMENT_DOMAIN;
        else if(TadoTVSession.getSession(TadoTVSession.SessionName.ACTIVE_ENV).compareToIgnoreCase(TadoTVConst.API_ENV_STAGING) == 0)
            return STAGING_DOMAIN;
        else
            return PRODUCTION_DOMAIN;
    }


    /**
     * Returns the same value as getDomain. The version segment lives in each endpoint constant,
     * not in the base URI.
     */
    public static String getApiBaseUri() {
        return getDomain();
    }

    // sign
    public static final String signin = VERSION + "auth/signin/";
    public static final String signupFb = VERSION + "auth/signup-fb/";
    public static final String signupGoogle = VERSION + "auth/signup-google/";
    public static final String signupPhone = VERSION + "auth/signup-phone/";
    public static final String signout = VERSION + "auth/signout/";

    // movie
    public static final String movie = VERSION + "movie/";
    public static final String movieAll = VERSION + "movie/all";
    public static final String movieFeatured = VERSION1_5 + "movie/featured";
    public static final String movieComingSoon = VERSION + "movie/comingsoon";
    /**
     * RestConnect appends a placeholder to paths that end in a slash. For example, movieDetail +
     * "{id_movie}" with id 42 becomes v1.5/movie/detail/42 under the chosen domain.
     */
    public static final String movieDetail = VERSION1_5 + "movie/detail/";
    public static final String homeMovies = VERSION + "home/movies";
    public static final String movieSeriesDetail = VERSION1_5 + "movie/series-detail/";
    public static final String movieEpisode = VERSION1_5 + "movie/episode/";
    public static final String movieSegmentMore = VERSION1_5 + "movie/segment/";
    public static final String moviePlayer = VERSION1_5 + "movie/player/";

    public static final String moviePlayLastWatch = VERSION1_4 + "movie/play/";
    public static final String movieShareLink = VERSION + "movie/sharelink/";
    public static final String movieRate = VERSION + "movie/rate/";
    public static final String movieWatched = VERSION1_5 + "movie/watched/";
    public static final String movieTutorial = VERSION1_3 + "movie/tutorial/";
    public static final String movieTimeline = VERSION1_5 + "movie/timeline/";

    // movie banner
    public static final String movieTrackBannerImpression = VERSION1_4 + "movie/track/banner/impression";
    public static final String movieTrackBannerClick = VERSION1_4 + "movie/track/banner/click";
    public static final String movieTrackBannerClose = VERSION1_4 + "movie/track/banner/close";

    //preference
    public static final String preferenceSetTrailer = VERSION + "preference/set-trailer/";
    public static final String preferenceSetVideo = VERSION + "preference/set-video-quality/";
    public static final String preferenceSetSubtitleLang = VERSION + "preference/set-subtitle-lang/";

    //device
    public static final String deviceSave = VERSION + "device/save/";
    public static final String deviceStoreToken = VERSION + "device/store-token/";

    //ticket
    public static final String ticketCheck = VERSION1_3 + "ticket/check/";
    public static final String ticketFirstInstall = VERSION1_3 + "ticket/first-install/";


    //account
    public static final String accountUpdate = VERSION + "account/update/";
    public static final String accountProfile = VERSION1_5 + "account/profile/";

    public static final String activity = VERSION1_5 + "activity/";
    public static final String activityRead = VERSION + "activity/read/";
}
