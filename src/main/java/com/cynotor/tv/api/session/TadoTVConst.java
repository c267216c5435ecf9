/*
 * Shared constants with no state: names for API environments, two preference names, a
 * token-expired broadcast action with its extra name, push event names and notification ids.
 */
package com.cynotor.tv.api.session;

public class TadoTVConst {

    public static final String API_ENV_PRODUCTION = "PRODUCTION";
    public static final String API_ENV_PRODUCTION_BLUE = "PRODUCTION_BLUE";
    public static final String API_ENV_STAGING = "STAGING";
    public static final String API_ENV_DEVELOPMENT = "DEVELOPMENT";

    public static final String KEY_PREF = "com.cynotor.tv.key";
    public static final String SIGNIN_PREF = "com.cynotor.tv.signin";

    public static final String TOKEN_EXPIRED_INTENT_ACTION = "com.cynotor.tv.TOKEN_EXPIRED";
    public static final String TOKEN_EXPIRED_INTENT_NAME = "com.cynotor.tv.TOKEN_EXPIRED.message";

    // push notification
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";
    // notification ID
    public static final int NOTIFICATION_ID = 100;

    /**
     * The two notification ids differ, so notifications posted under each can stand side by side
     * in the notification manager instead of replacing each other.
     */
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;
}
