package com.cynotor.tv.views.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.cynotor.tv.R;
import com.cynotor.tv.TadoTVApp;
import com.cynotor.tv.api.TadoTVLocalData;
import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.model.MovieVideo;
import com.cynotor.tv.api.model.VideoMetadata;
import com.cynotor.tv.api.rest.request.MoviePlayLastWatchRequest;
import com.cynotor.tv.utils.AppsFlyerConst;
import com.cynotor.tv.utils.FirebaseAnalyticsConst;
import com.cynotor.tv.utils.TextureVideoView;
import com.cynotor.tv.utils.UtilSessionPlayer;
import com.cynotor.tv.utils.UtilTadoTV;
import com.cynotor.tv.views.dialogs.SettingBottomDialogFragment;
import com.cynotor.tv.views.dialogs.SubtitleBottomDialogFragment;
import com.cynotor.tv.views.dialogs.SubtitleLoginBottomDialogFragment;
import com.cynotor.tv.views.dialogs.VideoBottomDialogFragment;
import com.cynotor.tv.views.dialogs.VideoControlLoginBottomDialogFragment;
import com.cynotor.tv.views.dialogs.VideoLoginBottomDialogFragment;
import java.util.HashMap;
import java.util.Map;

import me.tankery.lib.circularseekbar.CircularSeekBar;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays a movie as one ExoPlayer playlist of clips alternating with bridges, showing a question
 * during bridges.
 */
public class TadoTvPlayerActivity extends AppCompatActivity {

    private CircularSeekBar csbPlayer;

    private String title;
    private SharedPreferences prefPlayer;
    private boolean isChangeSubVideo = false;

    private RelativeLayout relError, relToolbar;
    private RelativeLayout relBanner;

    // ExoPlayer
    private SimpleExoPlayer player;
    private ConcatenatingMediaSource mediaSource;

    private boolean isMovieEnd = false;

    private LinearLayout linProgressBar;

    private ProgressBar pbTimer;
    private TextView tvProgress;

    private Context context;
    private VideoBottomDialogFragment videoBottomDialogFragment;
    private VideoLoginBottomDialogFragment videoLoginBottomDialogFragment;
    private SubtitleBottomDialogFragment subtitleBottomDialogFragment;
    private SubtitleLoginBottomDialogFragment subtitleLoginBottomDialogFragment;
    private SettingBottomDialogFragment settingBottomDialogFragment;
    private VideoControlLoginBottomDialogFragment videoControlLoginBottomDialogFragment;

    long lastPosition = 0;
    long lastIndexPosition = 0;

    private VideoMetadata bannerMetadata;
    private Handler errorHandler;
    private Runnable showRunnable;
    private boolean isDefaultAnswer;
    private boolean isNextVideoAdded;
    private boolean isPreviousProcess;
    private boolean isQuestionShow;
    private JSONObject mainJsonData;
    private Movie movie;
    private MovieVideo nowPlayingVideo;
    private TextureVideoView placeVideo;
    private SlidingUpPanelLayout slidingUpPanelLayout;
    /**
     * Set to the clip that follows the current question. Read when the next track begins while a
     * question is shown.
     */
    private String idMovieNext = "";
    /**
     * Posts mUpdateSeekbar. Callbacks are removed on every track change so only one update loop
     * runs.
     */
    private Handler mSeekbarUpdateHandler = new Handler();
    private String lastStateMovie = "0";
    private int posAnwer = -1;
    private boolean isPaused = false;

    private int showBottomDialogStatus; // 1. Setting, 2. Video
    private String videoQuality = "auto";
    private String language = "ID";

    /**
     * The values stored in showBottomDialogStatus to say which bottom sheet is open. They must
     * stay distinct.
     */
    private static int DIALOG_BOTTOM_SETTING = 1,
            DIALOG_BOTTOM_VIDEO = 2,
            DIALOG_BOTTOM_SUBTITLE = 3,
            DIALOG_BOTTOM_VIDEOLOGIN = 4,
            DIALOG_BOTTOM_SUBTITLELOGIN = 5,
            DIALOG_BOTTOM_VIDEOCONTROLLOGIN = 6;

    private FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

    private Runnable hideRunnable;
    private Handler playerHandler;

    private boolean isBannerVerticalShowed = false;
    private boolean isBannerHorizontalShowed = false;

    private boolean isFirstPlayerReady = false;

    /**
     * Drives the clip/bridge/question flow, the progress UI, last-watch saving and error recovery
     * from ExoPlayer events.
     */
    private Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            System.out.println("tracks changed");
            System.out.println("size mediasource : " + mediaSource.getSize());
            System.out.println("period : " + player.getCurrentPeriodIndex() + " , window : " + player.getCurrentWindowIndex());
            // Stop pending seekbar updates and the toolbar auto-hide from the previous track
            // before the new one is set up.
            mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
            playerHandler.removeCallbacks(hideRunnable);
            // Any bottom sheet left open is dismissed on a track change. Only the one matching
            // showBottomDialogStatus is touched.
            if (showBottomDialogStatus == DIALOG_BOTTOM_SETTING) {
                settingBottomDialogFragment.dismiss();
            } else if (showBottomDialogStatus == DIALOG_BOTTOM_VIDEO) {
                videoBottomDialogFragment.dismiss();
            } else if (showBottomDialogStatus == DIALOG_BOTTOM_SUBTITLE) {
                subtitleBottomDialogFragment.dismiss();
            } else if (showBottomDialogStatus == DIALOG_BOTTOM_VIDEOLOGIN) {
                videoLoginBottomDialogFragment.dismiss();
            } else if (showBottomDialogStatus == DIALOG_BOTTOM_SUBTITLELOGIN) {
                subtitleLoginBottomDialogFragment.dismiss();
            } else if (showBottomDialogStatus == DIALOG_BOTTOM_VIDEOCONTROLLOGIN) {
                videoControlLoginBottomDialogFragment.dismiss();
            }

            // Period indices are 0-based, so index is 1-based. Odd values (1, 3, 5…) are handled
            // as clips and even values (2, 4…) as bridges. For example, period 1 gives index 2,
            // which is a bridge.
            int index = player.getCurrentPeriodIndex() + 1;
            if (!isQuestionShow) {
                System.out.println("bukan questionshow");
                if (index % 2 == 0) {
                    System.out.println("genap (bridge)");
                    relToolbar.setVisibility(View.GONE);
                    relBanner.setVisibility(View.GONE);

                    // Bridges take their banner data from the bridge metadata, and the position is
                    // reset to the bridge's start.
                    bannerMetadata = nowPlayingVideo.getBridgeMetadata();
                    showQuestion();
                    lastPosition = 0;
                    // Remembers which period holds the bridge now showing.
                    lastIndexPosition = player.getCurrentPeriodIndex();
                    lastStateMovie = nowPlayingVideo.getId();

                    isBannerHorizontalShowed = false;
                    isBannerVerticalShowed = false;

                    // Save last watch
                    MoviePlayLastWatchRequest mplwr = new MoviePlayLastWatchRequest();
                    // A bridge is saved under its bridge id and is never flagged as an end plot.
                    mplwr.setId(nowPlayingVideo.getBridgeId());
                    String uid = "";
                    try {
                        // If "info" or "watch_uid" is missing, the request is still saved with an
                        // empty uid.
                        uid = mainJsonData.getJSONObject("info").getString("watch_uid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mplwr.setWatchUid(uid);
                    mplwr.setEndPlot(false);
                    System.out.println("Save last watched : onTracksChanged 1 : index " + index);
                    TadoTVLocalData.savePlayLastWatched(mplwr);
                } else {
                    System.out.println("ganjil, index period : " + index);

                    relBanner.setVisibility(View.GONE);

                    bannerMetadata = nowPlayingVideo.getMetadata();

                    isBannerHorizontalShowed = false;
                    isBannerVerticalShowed = false;

                    // The first clip (index 1) never calls hideQuestion(), and neither does a clip
                    // reached while paused.
                    if (index != 1 && !isPaused) {
                        hideQuestion();
                    }

                    // Save last watch
                    MoviePlayLastWatchRequest mplwr = new MoviePlayLastWatchRequest();
                    mplwr.setId(nowPlayingVideo.getId());
                    String uid = "";
                    try {
                        uid = mainJsonData.getJSONObject("info").getString("watch_uid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mplwr.setWatchUid(uid);
                    mplwr.setEndPlot(nowPlayingVideo.getMetadata().isEndplot());
                    TadoTVLocalData.savePlayLastWatched(mplwr);
                }
            } else {
                System.out.println("questionshow");
                // isPreviousProcess is a one-shot flag. It skips the answer handling for exactly
                // one track change and is then cleared.
                if (!isPreviousProcess) {
                    System.out.println("bukan previous process");

                    relBanner.setVisibility(View.GONE);

                    isBannerHorizontalShowed = false;
                    isBannerVerticalShowed = false;

                    String nowMovie = idMovieNext;
                    String defaultString;

                    if (isDefaultAnswer) {
                        defaultString = "true";
                    } else {
                        defaultString = "false";
                    }

                    hideQuestion();
                    // Collapse the sliding panel so it does not stay expanded over the next clip.
                    if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED){
                        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }

                    HashMap<String, String> eventStory = new HashMap<>();
                    if (nowPlayingVideo.getSeriesTitle() != null && !nowPlayingVideo.getSeriesTitle().equals("")) {
                        eventStory.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_SERIES);
                        eventStory.put(FirebaseAnalyticsConst.PARAM_SERIES_TITLE, nowPlayingVideo.getSeriesTitle());
                    } else {
                        eventStory.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_MOVIE);
                    }
                    eventStory.put(FirebaseAnalyticsConst.PARAM_CONTENT_TITLE, title);
                    // The bridge title is read from the outgoing video before nowPlayingVideo is
                    // replaced below. Moving this after that line would log the next clip's title
                    // instead.
                    if (nowPlayingVideo.getTitle() != null && nowPlayingVideo.getTitle().has(language)) {
                        eventStory.put(FirebaseAnalyticsConst.PARAM_BRIDGE_TITLE, nowPlayingVideo.getTitle().get(language).getAsString());
                    } else {
                        eventStory.put(FirebaseAnalyticsConst.PARAM_BRIDGE_TITLE, "");
                    }
                    // From here on nowPlayingVideo is the clip chosen by the answer. The clip
                    // title and the last-watch request below depend on this order.
                    nowPlayingVideo = getVideoObject(nowMovie);
                    bannerMetadata = nowPlayingVideo.getMetadata();
                    // Resets the answer position to -1 and the position to 0 for the new clip.
                    posAnwer = -1;
                    lastPosition = 0;
                    // Cleared so the next clip's follow-up can be queued afresh.
                    isNextVideoAdded = false;

                    if (nowPlayingVideo.getClipTitle() != null && nowPlayingVideo.getClipTitle().has(language)) {
                        eventStory.put(FirebaseAnalyticsConst.PARAM_CLIP_TITLE, nowPlayingVideo.getClipTitle().get(language).getAsString());
                    } else {
                        eventStory.put(FirebaseAnalyticsConst.PARAM_CLIP_TITLE, "");
                    }

                    // Records whether the default answer was taken, as "true" or "false", in all
                    // three trackers.
                    eventStory.put(FirebaseAnalyticsConst.PARAM_DEFAULT, defaultString);
                    TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_STORYLINE, eventStory);

                    Map<String, Object> eventFlyer = new HashMap<>();
                    eventFlyer.put(AppsFlyerConst.PARAM_CONTENT_GENRE, movie.getGenre());
                    eventFlyer.put(AppsFlyerConst.PARAM_CONTENT_TITLE, movie.getTitle());
                    eventFlyer.put(AppsFlyerConst.PARAM_DEFAULT, defaultString);
                    AppsFlyerLib.getInstance().trackEvent(context, AppsFlyerConst.EVENT_OPTIONS_CLICK, eventFlyer);

                    Bundle params = new Bundle();
                    params.putString("fb_content_type", movie.getGenre());
                    params.putString("fb_content_id", movie.getTitle());
                    params.putString("default", defaultString);

                    AppEventsLogger logger = AppEventsLogger.newLogger(context);
                    logger.logEvent("fb_mobile_level_achieved", params);


                    // Save last watch
                    MoviePlayLastWatchRequest mplwr = new MoviePlayLastWatchRequest();
                    mplwr.setId(nowPlayingVideo.getId());
                    String uid = "";
                    try {
                        uid = mainJsonData.getJSONObject("info").getString("watch_uid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mplwr.setWatchUid(uid);
                    mplwr.setEndPlot(nowPlayingVideo.getMetadata().isEndplot());
                    TadoTVLocalData.savePlayLastWatched(mplwr);
                } else {
                    isPreviousProcess = false;
                    System.out.println("previous process");

                }
            }

            // Deferred 500 ms, so the duration read below belongs to whatever is current at that
            // moment, not at the track change. It runs on a new Handler, so removing callbacks
            // elsewhere never cancels it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    errorHandler.removeCallbacks(showRunnable);
                    relError.setVisibility(View.GONE);
                    linProgressBar.setVisibility(View.GONE);
                    placeVideo.stop();
                    placeVideo.setVisibility(View.GONE);
                    Log.d("HomeTime", "Prepared Duration " + player.getDuration());
                    csbPlayer.setProgress(0);
                    pbTimer.setProgress(0);

                    if (!isQuestionShow) {
                        // On clips the progress max is 2 s shorter than the media. A 60,000 ms
                        // clip gives a max of 58,000, so the bar is full 2 s before the clip ends.
                        // The (int) cast truncates durations above Integer.MAX_VALUE ms.
                        csbPlayer.setMax(player.getDuration() - 2000);
                        UtilTadoTV.setProgressMax(pbTimer, (int) player.getDuration() - 2000);
                    } else {
                        csbPlayer.setMax(player.getDuration());
                        UtilTadoTV.setProgressMax(pbTimer, (int) player.getDuration());
                    }

                    playerHandler.removeCallbacks(hideRunnable);
                    // Once the movie has ended, seekbar updates are not restarted.
                    if (!isMovieEnd) {
                        mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);
                    }

                    // On clips the toolbar hides after 3 s. While a question shows it is hidden at
                    // once and not scheduled.
                    if (!isQuestionShow) {
                        playerHandler.postDelayed(hideRunnable, 3000);
                    } else {
                        relToolbar.setVisibility(View.GONE);
                    }
                }
            }, 500);
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            System.out.println("Loading changed : " + isLoading);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    System.out.println("Playback State Buffering");
                    // An unknown duration is reported as a large negative value, so it also
                    // selects the first message.
                    if (player.getDuration() <= 500) {
                        tvProgress.setText(context.getResources().getString(R.string.text_nice_idea));
                    } else {
                        tvProgress.setText(context.getResources().getString(R.string.text_cooking_somethingup));
                    }
                    linProgressBar.setVisibility(View.VISIBLE);
                    // Shows the error view if buffering lasts 10 s. The READY and track-change
                    // runnables remove it, so it only fires if neither runs first.
                    errorHandler.postDelayed(showRunnable, 10000);
                    break;
                case Player.STATE_ENDED:
                    System.out.println("Playback State Ended");
                    // isChangeSubVideo suppresses executeNext() for one ENDED event only, then
                    // resets itself.
                    if (!isChangeSubVideo) {
                        executeNext();
                    } else {
                        isChangeSubVideo = false;
                    }
                    break;
                case Player.STATE_READY:
                    System.out.println("Playback State Ready");
                    // Set on every READY state, not only the first one.
                    isFirstPlayerReady = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            errorHandler.removeCallbacks(showRunnable);
                            relError.setVisibility(View.GONE);
                            linProgressBar.setVisibility(View.GONE);
                            placeVideo.stop();
                            placeVideo.setVisibility(View.GONE);
                            Log.d("HomeTime", "Prepared Duration " + player.getDuration());
                            csbPlayer.setProgress(0);
                            pbTimer.setProgress(0);
                            // Unlike the track-change runnable, this uses the full duration even
                            // on clips. Whichever of the two runnables runs last decides the max.
                            csbPlayer.setMax(player.getDuration());
                            UtilTadoTV.setProgressMax(pbTimer, (int) player.getDuration());
                            mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);

                            if (isQuestionShow) {
                                relToolbar.setVisibility(View.GONE);
                            }
                        }
                    }, 500);
                    break;
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Crashlytics.logException(error);
            // Source errors are only logged to Crashlytics, with no dialog. No dialog is shown
            // either while the error layout is already visible.
            if (relError.getVisibility() == View.GONE && error.type != ExoPlaybackException.TYPE_SOURCE) {
                UtilTadoTV.selectionFix(context, context.getResources().getString(R.string.text_oops), context.getResources().getString(R.string.error_something_wrong),
                        context.getResources().getString(R.string.text_retry), context.getResources().getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Retry steps quality down one level: auto, ultra or high go to
                                // basic, and basic goes to low. At low, or any other value, the
                                // dialog is dismissed and nothing is retried.
                                if (videoQuality.equals("auto") || videoQuality.equals("ultra") || videoQuality.equals("high")) {
                                    videoQuality = "basic";
                                    UtilSessionPlayer.setVideoQuality(prefPlayer, videoQuality);
                                    changeVideoQuality();
                                } else if (videoQuality.equals("basic")) {
                                    videoQuality = "low";
                                    UtilSessionPlayer.setVideoQuality(prefPlayer, videoQuality);
                                    changeVideoQuality();
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // With the remote flag limit_playing set, cancel shows the exit
                                // dialog and does not dismiss this one or finish.
                                if (remoteConfig.getBoolean("limit_playing")) {
                                    showDialogExit();
                                } else {
                                    dialog.dismiss();
                                    finish();
                                }

                            }
                        });
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters parameter) {

        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }
    };
}
