/*
 * Keeps session values as strings in the app's private SharedPreferences file named by TAG,
 * reached through the TadoTVApp singleton's application context. Callers write with setSession,
 * read with getSession and delete with removeSession or clearSession, while isHasToken and
 * isLoggedIn derive login state from keys in SessionName. Edits use apply, so the in-memory values
 * change at once and the disk write happens in the background.
 */
package com.cynotor.tv.api.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynotor.tv.TadoTVApp;

public class TadoTVSession {

    public static final String TAG = "com.cynotor.tv.session";

    // Token type
    public static final String TYPE_TOKEN_DEVICE = "device";
    public static final String TYPE_TOKEN_LOGIN = "login";

    /**
     * Set session.
     */
    public static void setSession(String key, String value) {
        SharedPreferences sharedPreferences = TadoTVApp.getInstance().getApplicationContext()
                .getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Get session.
     */
    public static String getSession(String key) {
        // A missing key comes back as an empty string, which lets isHasToken call isEmpty without
        // a null check.
        return TadoTVApp.getInstance().getApplicationContext()
                .getSharedPreferences(TAG, Context.MODE_PRIVATE)
                .getString(key, "");
    }

    /**
     * Removes only the language, device and version keys. Both tokens, the token type and the
     * active environment survive the call.
     */
    public static void clearSession() {
        SharedPreferences sharedPreferences = TadoTVApp.getInstance()
                .getApplicationContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(SessionName.LANG);
        editor.remove(SessionName.DEVICE);
        editor.remove(SessionName.VERSION);
        editor.apply();
    }

    public static void removeSession(String key) {
        SharedPreferences sharedPreferences = TadoTVApp.getInstance().getApplicationContext()
                .getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    public static boolean isHasToken() {
        return !getSession(SessionName.TOKEN_DEVICE).isEmpty();
    }

    /**
     * Being logged in needs both a nonempty device token and a token type equal to "login". A
     * device token stored with type "device" returns false.
     */
    public static boolean isLoggedIn() {
        return isHasToken() && getSession(SessionName.TYPE_TOKEN).equals(TYPE_TOKEN_LOGIN);
    }

    public static class SessionName {
        // session name
        public static String LANG = TAG + "-lang";
        public static String TOKEN = TAG + "-token";
        public static String TOKEN_DEVICE = TAG + "-token-device";
        public static String TYPE_TOKEN = TAG + "-type-token";
        public static String DEVICE = TAG + "-device";
        public static String VERSION = TAG + "-version";
        public static String ACTIVE_ENV = TAG + "-ENV";
    }
}
