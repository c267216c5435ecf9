package com.cynotor.tv;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * The application. It keeps itself and its context where the session and database classes read
 * them, and hands the app's analytics events and screens to Firebase Analytics.
 */
public class TadoTVApp extends Application {

    private static TadoTVApp instance;
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
    }

    public static TadoTVApp getInstance() {
        return instance;
    }

    /**
     * Logs an event with its parameters as text; params may be null.
     */
    public void setEventTracker(String event, HashMap<String, String> params) {
        Bundle bundle = null;
        if (params != null) {
            bundle = new Bundle();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        FirebaseAnalytics.getInstance(this).logEvent(event, bundle);
    }

    public void setScreenTracker(Activity activity, String screenName) {
        FirebaseAnalytics.getInstance(this).setCurrentScreen(activity, screenName, null);
    }
}
