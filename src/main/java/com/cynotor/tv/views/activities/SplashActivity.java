/*
 * Shows a wait screen, waits two seconds, then picks how the app starts. A device with no stored
 * session token first registers itself to get one; a device that has one goes on straight away.
 * After that, the code either downloads tutorial data and opens TutorialMovieActivity, or it
 * uploads the push and advertising token and any queued play and banner events, may ask for a
 * first-install ticket reward, and finally loads the movie timeline for MainActivity. Launch
 * fields taken from the intent or a push payload, and the ticket fields set by the first-install
 * call, travel in that final intent. Remote Config defaults are set in onCreate and fresh values
 * are fetched on each resume, so a flag read after the delay may still hold its default if that
 * fetch is slow.
 */
package com.cynotor.tv.views.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.JsonObject;
import com.cynotor.tv.R;
import com.cynotor.tv.api.TadoTV;
import com.cynotor.tv.api.TadoTVLocalData;
import com.cynotor.tv.api.database.LocalData;
import com.cynotor.tv.api.model.Artwork;
import com.cynotor.tv.api.model.Duration;
import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.model.MovieLite;
import com.cynotor.tv.api.model.Notification;
import com.cynotor.tv.api.rest.Callback;
import com.cynotor.tv.api.rest.request.BannerTrackRequest;
import com.cynotor.tv.api.rest.request.DeviceSaveRequest;
import com.cynotor.tv.api.rest.request.DeviceStoreToken;
import com.cynotor.tv.api.rest.request.MoviePlayLastWatchRequest;
import com.cynotor.tv.api.rest.response.MovieTimelineResponse;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.api.rest.response.TicketFirstInstallResponse;
import com.cynotor.tv.api.rest.response.TokenData;
import com.cynotor.tv.api.session.TadoTVSession;
import com.cynotor.tv.utils.UtilSessionFirstIn;
import com.cynotor.tv.utils.UtilSessionPlayer;
import com.cynotor.tv.utils.UtilTadoTV;

import java.io.IOException;
import java.util.ArrayList;

public class SplashActivity extends AppCompatActivity {

    /**
     * Set only by callFirstInstall and sent to MainActivity as show_first_dialog, ticket_earned
     * and ticket_caption; when that call is skipped they keep false, 0 and the empty string.
     */
    private boolean isFirstDialogShow = false;
    private int ticketEarned = 0;
    private String ticketCaption = "";

    private Context context;
    /**
     * type and id come from int extras in getIntentData; a push payload with a title replaces them
     * in initData, and they are not forwarded to MainActivity.
     */
    private int type;
    private int id;
    /**
     * The Parcelable movie from the launch extras, or one built from push extras for trailers; it
     * may be null and is forwarded to MainActivity unchanged.
     */
    private Movie movie;
    private String from = "";
    private ProgressBar progressBar;
    private TextView tvInfo;

    /**
     * Shared Remote Config instance; its boolean under LIMIT_PLAYING, together with the
     * first-install preference flag, decides whether callFirstInstall runs before the timeline.
     */
    private FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
    private static final String LIMIT_POPUP_PLAY = "limit_popup_play";
    private static final String LIMIT_PLAYING = "limit_playing";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        context = this;

        // disable firebase analytics debug mode
        debugMode(false);

        // The order matters: launch extras are read first, the views must exist before the delayed
        // callback and the REST callbacks touch progressBar and tvInfo, and Remote Config defaults
        // must be set before LIMIT_PLAYING is read.
        getIntentData();
        initView();
        setupRemoteConfig();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first one right after onCreate, so the fetch runs
        // during the two-second splash delay.
        fetchRemoteMenu();
    }

    /**
     * Reads the typed launch extras; a missing id or type becomes 0, a missing from becomes the
     * empty string, and a missing movie stays null.
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            from = bundle.getString("from", "");
            id = bundle.getInt("id", 0);
            type = bundle.getInt("type", 0);
            movie = bundle.getParcelable("movie");
        }
    }

    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        tvInfo = (TextView) findViewById(R.id.tv_info);

        progressBar.setVisibility(View.INVISIBLE);
        tvInfo.setText(R.string.text_please_wait);
    }

    private void initData() {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String title = extras.getString("title");

            if (title != null) {
                // Push payloads carry id and type as strings, unlike the int extras in
                // getIntentData; a missing key gives "0", which parses to 0, while non-numeric
                // text makes parseInt throw NumberFormatException.
                int movie_id = Integer.parseInt(extras.getString("id", "0"));
                int movie_type = Integer.parseInt(extras.getString("type", "0"));

                // Tags the launch as "pn" and overwrites the values read by getIntentData, so a
                // push payload takes precedence over plain extras.
                from = "pn";
                id = movie_id;
                type = movie_type;

                // Only trailer notifications get a Movie rebuilt from the flat string extras;
                // other types keep whatever movie getIntentData read.
                if (movie_type == Notification.TYPE_TRAILER) {
                    Movie movie = new Movie();

                    movie.setId(movie_id);
                    movie.setTitle(title);
                    movie.setSeriesTitle(extras.getString("series_title", ""));
                    movie.setSeriesName(extras.getString("series_name"));
                    movie.setCaptionEpisode(extras.getString("caption_episode"));
                    movie.setGenre(extras.getString("genre"));
                    movie.setSynopsis(extras.getString("synopsis"));
                    movie.setUrl(extras.getString("url"));

                    Duration duration = new Duration();
                    duration.setShortStr(extras.getString("duration_short"));
                    duration.setLongStr(extras.getString("duration_long"));
                    movie.setDuration(duration);

                    movie.setView(extras.getString("view"));

                    Artwork artwork = new Artwork();
                    artwork.setSmall(extras.getString("artwork_small"));
                    artwork.setLarge(extras.getString("artwork_large"));
                    movie.setArtwork(artwork);

                    this.movie = movie;
                }
            }
        }

        Handler handler = new Handler();
        // After 2000 ms: with a token, either the tutorial or the normal path; without one,
        // callApiDevice registers the device first, and its success handler repeats this same
        // choice.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TadoTVSession.isHasToken()) {
                    SharedPreferences preferences = getSharedPreferences("com.cynotor.tv.firstin", MODE_PRIVATE);
                    if (UtilSessionFirstIn.isShowTutorial(preferences)) {
                        callApiTutorial();
                    } else {
                        callStoreToken();
                        callQueuedEvents();
                        // Example: if the first-install flag is true and LIMIT_PLAYING is true,
                        // the ticket call runs and then the timeline; if either is false, the
                        // timeline loads directly.
                        if (UtilSessionFirstIn.isCallFirstInstall(preferences) &&
                                remoteConfig.getBoolean(LIMIT_PLAYING)) {
                            callFirstInstall();
                        } else {
                            callApiHome();
                        }
                    }
                } else {
                    callApiDevice();
                }
            }
        }, 2000);
    }

    /**
     * Both outcomes clear the first-install flag and go on to callApiHome, so a failure only drops
     * the reward dialog and does not block startup.
     */
    private void callFirstInstall() {
        progressBar.setVisibility(View.VISIBLE);
        tvInfo.setText(R.string.text_get_data);

        TadoTV.getInstance(context).ticketFirstInstall(new Callback<RestResponse<TicketFirstInstallResponse>>() {
            @Override
            public void onSuccess(int code, RestResponse<TicketFirstInstallResponse> response) {
                // Null data means no reward, so the fields go back to their defaults and
                // MainActivity gets show_first_dialog false.
                if (response.getData() != null) {
                    isFirstDialogShow = true;
                    ticketEarned = response.getData().getTicketEarned();
                    ticketCaption = response.getData().getTicketCaption();
                } else {
                    isFirstDialogShow = false;
                    ticketEarned = 0;
                    ticketCaption = "";
                }

                SharedPreferences preferences = getSharedPreferences("com.cynotor.tv.firstin", MODE_PRIVATE);
                UtilSessionFirstIn.setCallFirstInstall(preferences, false);

                callApiHome();
            }

            @Override
            public void onFailed(int code, String message) {
                isFirstDialogShow = false;
                ticketEarned = 0;
                ticketCaption = "";

                SharedPreferences preferences = getSharedPreferences("com.cynotor.tv.firstin", MODE_PRIVATE);
                UtilSessionFirstIn.setCallFirstInstall(preferences, false);

                callApiHome();
            }

        });
    }

    /**
     * Registers the device with an empty push token and an empty advertising ID; callStoreToken
     * sends both after a token exists. If reading ANDROID_ID throws, deviceID stays empty.
     */
    private void callApiDevice() {
        progressBar.setVisibility(View.VISIBLE);
        tvInfo.setText("Sending data...");

        String deviceID = "";
        try {
            deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        DeviceSaveRequest request = new DeviceSaveRequest();
        request.setId(deviceID);
        request.setModel(Build.MODEL);
        request.setManufacture(Build.MANUFACTURER);
        request.setToken("");
        request.setVersion("1.5.0");
        request.setAdvertisingId("");
        TadoTV.getInstance(context).deviceSave(request, new Callback<RestResponse<TokenData>>() {

            @Override
            public void onSuccess(int code, RestResponse<TokenData> response) {
                progressBar.setVisibility(View.INVISIBLE);
                tvInfo.setText("Sending data complete");
                // The returned token is saved both as the active token and as the device token,
                // and the token type is marked as device; the next launch then takes the token
                // branch in initData.
                TadoTVSession.setSession(TadoTVSession.SessionName.TOKEN, response.getData().getToken());
                TadoTVSession.setSession(TadoTVSession.SessionName.TOKEN_DEVICE, response.getData().getToken());
                TadoTVSession.setSession(TadoTVSession.SessionName.TYPE_TOKEN, TadoTVSession.TYPE_TOKEN_DEVICE);

                SharedPreferences preferences = getSharedPreferences("com.cynotor.tv.firstin", MODE_PRIVATE);
                if (UtilSessionFirstIn.isShowTutorial(preferences)) {
                    callApiTutorial();
                } else {
                    callStoreToken();
                    callQueuedEvents();
                    if (UtilSessionFirstIn.isCallFirstInstall(preferences) &&
                            remoteConfig.getBoolean(LIMIT_PLAYING)) {
                        callFirstInstall();
                    } else {
                        callApiHome();
                    }
                }
            }

            @Override
            public void onFailed(int code, String message) {
                progressBar.setVisibility(View.INVISIBLE);
                tvInfo.setText(R.string.text_send_data_failed);

                // The logout button closes the activity; the retry button calls callApiDevice
                // again and repeats the whole registration request.
                UtilTadoTV.selectionFix(context, getString(R.string.error), message, getString(R.string.text_logout), getString(R.string.text_retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        callApiDevice();
                    }
                });
            }

        });
    }

    /**
     * On success with data, packs the featured and segment lists, the ticket fields and the launch
     * fields into an intent for MainActivity and closes the splash. Null data only shows the
     * failure text with no retry dialog, which leaves the user on this screen.
     */
    private void callApiHome() {
        progressBar.setVisibility(View.VISIBLE);
        tvInfo.setText(R.string.text_get_data);

        TadoTV.getInstance(context).movieTimeline(new Callback<RestResponse<MovieTimelineResponse>>() {

            @Override
            public void onSuccess(int code, RestResponse<MovieTimelineResponse> response) {
                progressBar.setVisibility(View.INVISIBLE);

                if (response.getData() != null) {
                    tvInfo.setText(R.string.text_get_data_complete);
                    // featured
                    ArrayList<MovieLite> featuredLoop = response.getData().getFeatured().getMovieList();
                    ArrayList<MovieLite> mFeaturedMovies = new ArrayList<MovieLite>();
                    // Pads the carousel so its last movie comes first and its first movie comes
                    // last, e.g. [A, B, C] becomes [C, A, B, C, A]. An empty list stays empty.
                    if (!featuredLoop.isEmpty()) {
                        mFeaturedMovies.add(featuredLoop.get(featuredLoop.size() - 1));
                        for (int i = 0; i < response.getData().getFeatured().getMovieList().size(); i++) {
                            mFeaturedMovies.add(response.getData().getFeatured().getMovieList().get(i));
                        }
                        mFeaturedMovies.add(featuredLoop.get(0));
                    }

                    // movie timeline
                    ArrayList mSegmentMovies = new ArrayList();
                    for (int i = 0; i < response.getData().getSegmentMovie().size(); i++) {
                        mSegmentMovies.add(response.getData().getSegmentMovie().get(i));
                    }

                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // put data segment movies to main activity
                    intent.putParcelableArrayListExtra("segment_movies", mSegmentMovies);
                    // put data featured movies to main activity
                    intent.putParcelableArrayListExtra("featured_movies", mFeaturedMovies);
                    // put data to main activity (for the first install use)
                    intent.putExtra("show_first_dialog", isFirstDialogShow);
                    intent.putExtra("ticket_earned", ticketEarned);
                    intent.putExtra("ticket_caption", ticketCaption);
                    intent.putExtra("from", from);
                    intent.putExtra("movie", movie);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // Finishing removes the splash, so pressing Back in MainActivity does not
                    // return here.
                    finish();
                } else {
                    tvInfo.setText(R.string.text_get_data_failed);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                progressBar.setVisibility(View.INVISIBLE);
                tvInfo.setText(R.string.text_get_data_failed);

                UtilTadoTV.selectionFix(context, getString(R.string.error), message, getString(R.string.text_logout), getString(R.string.text_retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Retry repeats only the timeline request; the token upload, queued events
                        // and first-install call are not sent again.
                        callApiHome();
                    }
                });
            }

        });
    }

    /**
     * Runs on an AsyncTask because AdvertisingIdClient.getAdvertisingIdInfo blocks and cannot be
     * called on the main thread. Any failure gives an empty ID: if the first lookup throws, idInfo
     * stays null, and the NullPointerException from getId is caught at the second try.
     */
    private void callStoreToken() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                AdvertisingIdClient.Info idInfo = null;
                try {
                    idInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String advertisingId = "";
                try {
                    advertisingId = idInfo.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return advertisingId;
            }

            @Override
            protected void onPostExecute(String advertisingId) {
                if(!advertisingId.equals("")) {
                    System.out.println("Advertising ID : " + advertisingId);
                } else {
                    System.out.println("Advertising ID : ''");
                }

                final DeviceStoreToken deviceStoreToken = new DeviceStoreToken();
                // FirebaseInstanceId.getToken returns null while no token has been generated yet,
                // so the request may carry a null token.
                deviceStoreToken.setToken(FirebaseInstanceId.getInstance().getToken());
                deviceStoreToken.setSandbox(0);
                deviceStoreToken.setAdvertisingId(advertisingId);

                // The callback ignores both outcomes, so a failed upload is not retried until a
                // later launch takes this path again.
                TadoTV.getInstance(getApplicationContext()).deviceStoreToken(deviceStoreToken, new Callback<RestResponse<String>>() {
                    @Override
                    public void onSuccess(int code, RestResponse<String> response) {
                    }

                    @Override
                    public void onFailed(int code, String message) {
                    }
                });
            }
        }.execute();
    }

    /**
     * Sends the last-watch and banner events that the players saved while playing; each list is
     * cleared once the server took it, and kept for the next launch otherwise.
     */
    private void callQueuedEvents() {
        // A list that comes back null is not sent; an empty list that is not null is still sent.
        ArrayList<MoviePlayLastWatchRequest> lastWatched = TadoTVLocalData.getPlayLastwatched();
        ArrayList<BannerTrackRequest> impressions = TadoTVLocalData.getBannerImpression();
        ArrayList<BannerTrackRequest> clicks = TadoTVLocalData.getBannerClick();
        ArrayList<BannerTrackRequest> closes = TadoTVLocalData.getBannerClose();
        if (lastWatched != null)
            TadoTV.getInstance(context).moviePlayLastWatch(lastWatched, clearOnSuccess(LocalData.Type.PLAY_LASTWATCH));
        if (impressions != null)
            TadoTV.getInstance(context).movieTrackBannerImpression(impressions, clearOnSuccess(LocalData.Type.BANNER_IMPRESSION));
        if (clicks != null)
            TadoTV.getInstance(context).movieTrackBannerClick(clicks, clearOnSuccess(LocalData.Type.BANNER_CLICK));
        if (closes != null)
            TadoTV.getInstance(context).movieTrackBannerClose(closes, clearOnSuccess(LocalData.Type.BANNER_CLOSE));
    }

    /**
     * Builds a callback that clears the given local cache key only on success; the key must match
     * the list the request sent, for example BANNER_CLICK for the clicks list, or the wrong queue
     * would be emptied.
     */
    private Callback<RestResponse<String>> clearOnSuccess(final String key) {
        return new Callback<RestResponse<String>>() {
            @Override
            public void onSuccess(int code, RestResponse<String> response) {
                TadoTVLocalData.clearCache(key);
            }

            @Override
            public void onFailed(int code, String message) {
            }
        };
    }

    /**
     * Used instead of the normal path while the tutorial preference is set, so the token upload,
     * queued events and first-install call are skipped on that launch. The tutorial JSON is stored
     * as a string in the player preferences before TutorialMovieActivity opens with is_tutorial
     * true.
     */
    private void callApiTutorial() {
        progressBar.setVisibility(View.VISIBLE);
        tvInfo.setText(R.string.text_get_data);

        TadoTV.getInstance(context).movieTutorial(new Callback<RestResponse<JsonObject>>() {

            @Override
            public void onSuccess(int code, RestResponse<JsonObject> response) {
                progressBar.setVisibility(View.INVISIBLE);
                tvInfo.setText(R.string.text_get_data_complete);

                SharedPreferences preferences = getSharedPreferences("com.cynotor.tv.player", MODE_PRIVATE);
                // response.getData() is turned into a string with toString and stored as the
                // temporary movie JSON.
                UtilSessionPlayer.setJsonTempMovie(preferences, response.getData().toString());

                Intent intent = new Intent(getApplicationContext(), TutorialMovieActivity.class);
                intent.putExtra("is_tutorial", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailed(int code, String message) {
                progressBar.setVisibility(View.INVISIBLE);
                tvInfo.setText(R.string.text_get_data_failed);

                UtilTadoTV.selectionFix(context, getString(R.string.error), message, getString(R.string.text_logout), getString(R.string.text_retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        callApiTutorial();
                    }
                });
            }

        });
    }

    /**
     * Developer mode is switched on here, so the check in fetchRemoteMenu sets the cache
     * expiration to 0 on every resume.
     */
    private void setupRemoteConfig() {
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true)
                .build();
        remoteConfig.setConfigSettings(configSettings);
        // Defaults come from an XML resource, so getBoolean(LIMIT_PLAYING) has a value even before
        // any fetch has been activated.
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
    }

    private void fetchRemoteMenu() {
        // Worked case: with developer mode on, 3600 becomes 0, and each resume fetches from the
        // service instead of using a cached result up to an hour old.
        long cacheExpiration = 3600; // 1 hour in seconds.
        // If your app is using developer mode, cacheExpiration is set to 0, so each fetch will
        // retrieve values from the service.
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // fetched config data must be activated before its values are used
                            remoteConfig.activateFetched();
                        }
                    }
                });
    }

    /**
     * Runs a shell command through Runtime.exec to set the analytics debug property for this
     * package (mode true) or to ".none." (mode false); an IOException from starting the process is
     * only logged. onCreate calls it with false.
     */
    private void debugMode(boolean mode) {
        if (mode) {
            try {
                Runtime.getRuntime().exec("adb shell setprop debug.firebase.analytics.app com.cynotor.tv");
            } catch (IOException e) {
                Log.e("debugMode", e.toString());
            }
        } else {
            try {
                Runtime.getRuntime().exec("adb shell setprop debug.firebase.analytics.app .none.");
            } catch (IOException e) {
                Log.e("debugMode", e.toString());
            }
        }
    }
}
