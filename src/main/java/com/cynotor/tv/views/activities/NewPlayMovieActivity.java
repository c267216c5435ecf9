/*
 * Plays an interactive branching movie, or the app tutorial, from a JSON "moviePlot" object in the
 * intent. The object is keyed by node id, and each node holds a main clip, an optional bridge
 * clip, a question, options and a default option. ExoPlayer's STATE_ENDED drives executeNext,
 * which moves from the main clip to the bridge with its question, and from the bridge to the
 * chosen or default option's main clip; a node with no bridge leads to the end screen. The flags
 * isQuestionShow, isPaused and isMovieEnd, together with posAnwer and lastStateMovie, decide what
 * every listener and delayed runnable does. Quality and subtitle choices from the setting sheets
 * are written to a player SharedPreferences file, then the source is rebuilt at the current
 * position.
 */
package com.cynotor.tv.views.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.cynotor.tv.R;
import com.cynotor.tv.TadoTVApp;
import com.cynotor.tv.api.TadoTV;
import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.model.MovieOption;
import com.cynotor.tv.api.model.MovieVideo;
import com.cynotor.tv.api.rest.Callback;
import com.cynotor.tv.api.rest.request.MoviePlayLastWatchRequest;
import com.cynotor.tv.api.rest.response.MovieRateResponse;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.api.rest.response.ShareLinkResponse;
import com.cynotor.tv.api.session.TadoTVSession;
import com.cynotor.tv.utils.AppsFlyerConst;
import com.cynotor.tv.utils.FirebaseAnalyticsConst;
import com.cynotor.tv.utils.FixedLinearLayoutManager;
import com.cynotor.tv.utils.TextureVideoView;
import com.cynotor.tv.utils.UtilSessionFirstIn;
import com.cynotor.tv.utils.UtilSessionPlayer;
import com.cynotor.tv.utils.UtilTadoTV;
import com.cynotor.tv.views.adapters.MovieOptionAdapter;
import com.cynotor.tv.views.dialogs.LoginDialog;
import com.cynotor.tv.views.dialogs.RateMovieDialog;
import com.cynotor.tv.views.dialogs.SettingBottomDialogFragment;
import com.cynotor.tv.views.dialogs.SubtitleBottomDialogFragment;
import com.cynotor.tv.views.dialogs.SubtitleLoginBottomDialogFragment;
import com.cynotor.tv.views.dialogs.VideoBottomDialogFragment;
import com.cynotor.tv.views.dialogs.VideoControlLoginBottomDialogFragment;
import com.cynotor.tv.views.dialogs.VideoLoginBottomDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All playback state lives in fields rather than being passed between methods, so each Handler
 * runnable posted with a delay acts on whatever the fields hold when it runs, not on what they
 * held when it was posted.
 */
public class NewPlayMovieActivity extends AppCompatActivity {

    /**
     * relPause toggles play and pause, relError is the overlay that showRunnable reveals after
     * long buffering, relTooltip is the first-bridge hint in the tutorial, and relPlayer holds the
     * seek controls that are hidden during a bridge.
     */
    private RelativeLayout relToolbar, relToolbarSkip, relError, mainlayout, relSkip, relDetail, relPlayer, relTooltip,relPause;
    private LinearLayout linRetry, linQuestion, linDetail, linFinish, linReplay, linLastCheck, linRateMovie, linShare;
    /**
     * Two fixed choice buttons, styled by choice1Listener and choice2Listener; the real options of
     * a bridge are listed in rvOption instead.
     */
    private RelativeLayout relChoiceFirst, relChoiceSecond;
    private TextView tvQuestion, tvChoiceFirst, tvChoiceSecond;
    /**
     * forwardView and backwardView lie over the detail panel and playerForwardView and
     * playerBackwardView over the player; each pair shares one double-tap listener, so seeking
     * works from either surface.
     */
    private View screenView, backwardView, forwardView, playerBackwardView, playerForwardView;
    private PlayerView playerView;
    private SubtitleView subtitleView;
    /**
     * Looping placeholder video shown while a clip loads; the READY handling in playerListener
     * stops and hides it.
     */
    private TextureVideoView placeVideo;
    private ImageView ivThumbnail, ivBack, ivToolbarSetting, ivToolbarShare, ivReplay, ivLastCheck, ivRateMovie,
            ivShare, ivPause, ivBackward, ivForward;

    private TextView tvGenre, tvTitle, tvSmallTitle, tvViews, tvTime, tvDesc;
    private SlidingUpPanelLayout slidingUpPanelLayout;
    /**
     * playerHandler runs hideRunnable to auto-hide the controls after 3000 ms, errorHandler runs
     * showRunnable to show the error overlay after 10000 ms of buffering, and expandHandler runs
     * expandRunnable to treat a lone tap as a screen click after 500 ms.
     */
    private Handler playerHandler, errorHandler, expandHandler;
    private Runnable hideRunnable, showRunnable, expandRunnable;
    private Context context;
    private ViewAnimator animator;

    private DefaultTrackSelector trackSelector;
    private SimpleExoPlayer player;

    private CircularSeekBar csbPlayer;
    private int currentWindow;
    private boolean playWhenReady;
    private long playbackPosition;
    /**
     * One factory serves remote clips, HLS streams and subtitle files; it reports transfers to
     * bandwidthMeter so the adaptive track selection can measure throughput.
     */
    private DataSource.Factory mediaDataSourceFactory;
    private BandwidthMeter bandwidthMeter;
    /**
     * The last source built; mergedSource wraps it, with a subtitle track when one is on, and is
     * what the tutorial retry in onPlayerError prepares again.
     */
    private MediaSource mediaSource;
    private MergingMediaSource mergedSource;
    /**
     * The node now in play: its main clip while isQuestionShow is false, its bridge clip while it
     * is true. Each transition replaces it through getVideoObject.
     */
    private MovieVideo nowPlayingVideo;
    /**
     * True from showQuestion until hideQuestion, that is, while a bridge clip plays; it picks the
     * bridge URL in changeVideoQuality, the progress widget in mUpdateSeekbar, and the branch
     * taken in executeNext.
     */
    private boolean isQuestionShow = false;

    private ProgressBar progressBar, pbTimer;
    /**
     * Captured in onPause and reset to 0 on every clip change.
     */
    long lastPosition = 0;

    private Handler mSeekbarUpdateHandler = new Handler();
    /**
     * Every 500 ms the position goes to the circular seekbar during a main clip, or to pbTimer
     * during a bridge. The runnable reposts itself until the activity is destroyed or
     * mSeekbarUpdateHandler's callbacks are removed, which executeNext, the back paths, skip and
     * onDestroy do.
     */
    private Runnable mUpdateSeekbar = new Runnable() {
        public void run() {
            if (!isQuestionShow) {
                csbPlayer.setProgress(player.getCurrentPosition());
            } else {
                pbTimer.setProgress((int) player.getCurrentPosition());
            }
            if (!isDestroyed())
                mSeekbarUpdateHandler.postDelayed(this, 500);
        }
    };


    private RecyclerView rvOption;
    private MovieOptionAdapter adapter;
    private ArrayList<MovieOption> arrayOption;

    /**
     * isFirstBridge makes the tutorial tooltip appear on the first bridge only. isFirstVideo stays
     * true in the tutorial until the first clip ends, and while it does, screen taps are ignored
     * and READY does not expand the panel.
     */
    private boolean isMovieEnd = false, isPaused = false, isTutorial, isFirstBridge = true, isFirstVideo = true;

    /**
     * "0" means there is no earlier node to return to. Any other value is the id of the node whose
     * bridge rewinding replays; executeNext and a confirmed option set it to the node being left.
     */
    private String lastStateMovie = "0";
    /**
     * Index into the current node's option list of the tapped option, or -1 when none has been
     * tapped and executeNext must fall back to the default option.
     */
    private int idMovie, posAnwer = -1;
    /**
     * Codes stored in showBottomDialogStatus so executeNext can dismiss whichever sheet is open
     * when a clip ends; 0 means none.
     */
    private static int DIALOG_BOTTOM_SETTING = 1;
    private static int DIALOG_BOTTOM_VIDEO = 2;
    private static int DIALOG_BOTTOM_SUBTITLE = 3;
    private static int DIALOG_BOTTOM_VIDEOLOGIN = 4;
    private static int DIALOG_BOTTOM_SUBTITLELOGIN = 5;
    private static int DIALOG_BOTTOM_VIDEOCONTROLLOGIN = 6;
    private Movie movie;
    /**
     * A non-empty id makes initData start at that node instead of the first one, and idPrev then
     * becomes lastStateMovie so rewinding works from the start.
     */
    private String title, directory, data, idPrev, id;
    /**
     * Read only by the exit paths: when non-zero and the remote flag LIMIT_PLAYING is on, leaving
     * asks for confirmation instead of finishing at once.
     */
    private int ticketForPlay;
    private static int LOGIN_CODE = 505, RATE_CODE = 212;
    /**
     * mainJsonData is the whole payload, with "moviePlot" and "info"; jsonData is its moviePlot
     * object, which getVideoObject looks node ids up in.
     */
    private JSONObject jsonData, mainJsonData;
    /**
     * State for the double-tap seek areas. A tap counts toward a series only if it comes within
     * 500 ms of the previous tap.
     */
    private long startMillisTapForward = 0, startMillisTapBackward = 0;
    private int countTapForward = 0, countTapBackward = 0;
    /**
     * rating starts at "7" until getMovieRate or the rate dialog returns one; an empty shareLink
     * means the link is not fetched yet, and the share listeners then fetch it on demand.
     */
    private String rating = "7", shareLink = "";
    private int showBottomDialogStatus = 0;

    private SettingBottomDialogFragment settingBottomDialogFragment;
    private VideoLoginBottomDialogFragment videoLoginBottomDialogFragment;
    private SubtitleLoginBottomDialogFragment subtitleLoginBottomDialogFragment;
    private VideoControlLoginBottomDialogFragment videoControlLoginBottomDialogFragment;
    private SubtitleBottomDialogFragment subtitleBottomDialogFragment;
    private VideoBottomDialogFragment videoBottomDialogFragment;
    private SharedPreferences prefPlayer;

    /**
     * videoQuality is the key into a node's URL-resource maps, subtitle is "off", "ID" or "EN" and
     * keys getSubtitle, and language selects option labels and the titles sent with analytics.
     */
    private String videoQuality = "auto", subtitle = "off", language = "ID";
    /**
     * State for the forward and backward icons, whose window between presses is 1000 ms instead of
     * the 500 ms used for screen taps.
     */
    private int countForward, countBackward;
    private long startMillisForward, startMillisBackward;
    /**
     * Used only by touchListener, whose window runs for 5000 ms from the first tap of a series.
     */
    private int count;
    private long startMillis;
    /**
     * Supplies the LIMIT_PLAYING flag read by the exit paths; setupRemoteConfig and
     * fetchRemoteMenu configure and refresh it.
     */
    private FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_play_movie);

        context = this;
        // The device language seeds both the option labels and the analytics titles until the user
        // picks a subtitle.
        language = getDeviceLanguage();
        // The same meter goes to the data source factory as transfer listener and to the adaptive
        // track selection in initPlayer, so measured throughput steers which HLS variant plays.
        bandwidthMeter = new DefaultBandwidthMeter();
        mediaDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "mediaPlayerSample"), (TransferListener) bandwidthMeter);

        // The player preferences that the setting sheets read. Player settings are
        // reset to the field defaults here and again in onDestroy, so each session starts at
        // "auto" quality with subtitles off.
        prefPlayer = getSharedPreferences("com.cynotor.tv.player", MODE_PRIVATE);

        UtilSessionPlayer.setSubtitle(prefPlayer,subtitle);
        UtilSessionPlayer.setVideoQuality(prefPlayer,videoQuality);
        // Treated as a single quality level until initBottomDialog reads the real count from the
        // payload's "info" object.
        UtilSessionPlayer.setQualityLength(prefPlayer,1);
        UtilSessionPlayer.setSubtitleId(prefPlayer,false);
        UtilSessionPlayer.setSubtitleEn(prefPlayer,false);


        // Order matters: initView creates the views and handlers, initBottomDialog reads
        // mainJsonData set by getIntentData, and initData prepares the player that initPlayer
        // created.
        getIntentData();
        initView();
        setupRemoteConfig();
        initBottomDialog();
        initPlayer();
        initData();

        // Analytics for a real movie go to Firebase, AppsFlyer and Facebook app events; the
        // tutorial logs only a begin event. Outside the tutorial the movie extra must be present,
        // since its fields are read here.
        if (!isTutorial) {
            TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_VIDEO_PLAYER_OPEN, null);

            HashMap<String, String> mapCategory = new HashMap<>();
            // A non-empty series title tags the event as series content with that title; a null or
            // empty one tags it as a movie.
            if (movie.getSeriesTitle() != null && !movie.getSeriesTitle().equals("")) {
                mapCategory.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_SERIES);
                mapCategory.put(FirebaseAnalyticsConst.PARAM_SERIES_TITLE, movie.getSeriesTitle());
            } else {
                mapCategory.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_MOVIE);
            }
            mapCategory.put(FirebaseAnalyticsConst.PARAM_CONTENT_TITLE, movie.getTitle());
            mapCategory.put(FirebaseAnalyticsConst.PARAM_DIRECTORY, directory);
            mapCategory.put(FirebaseAnalyticsConst.PARAM_GENRE, movie.getGenre());
            TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_PLAY_CONTENT, mapCategory);

            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put(AppsFlyerConst.PARAM_CONTENT_GENRE, movie.getGenre());
            eventValue.put(AppsFlyerConst.PARAM_CONTENT_TITLE, movie.getTitle());
            AppsFlyerLib.getInstance().trackEvent(context, AppsFlyerConst.EVENT_MEDIA_PLAY, eventValue);

            Bundle params = new Bundle();
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, movie.getGenre());
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, movie.getTitle());
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, params);
        } else {
            TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_TUTORIAL_BEGIN, null);
        }


    }

    /**
     * Returns "EN" only for an English locale; every other language falls back to "ID", so a
     * French device, for example, gets "ID".
     */
    private String getDeviceLanguage() {
        String langCode = "ID";
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
            langCode = "EN";
        }
        return langCode;
    }

    /**
     * With no extras every field keeps its default and jsonData stays null. Later steps read
     * jsonData, so the "data" extra must be JSON holding a "moviePlot" object.
     */
    private void getIntentData() {
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            data = bundle.getString("data");
            isTutorial = bundle.getBoolean("is_tutorial", false);
            movie = bundle.getParcelable("movie");
            title = bundle.getString("title", "");
            idMovie = bundle.getInt("idMovie", 0);
            id = bundle.getString("id", "");
            idPrev = bundle.getString("id_prev", "");
            directory = bundle.getString("directory", "");
            ticketForPlay = bundle.getInt("ticket_for_play", 0);

            // A parse failure is printed and left at that, so mainJsonData and jsonData keep their
            // earlier values.
            try {
                mainJsonData = new JSONObject(data);
                jsonData = mainJsonData.getJSONObject("moviePlot");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        mainlayout = (RelativeLayout) findViewById(R.id.main_layout);
        relToolbar = (RelativeLayout) findViewById(R.id.rel_toolbar);
        relToolbarSkip = (RelativeLayout) findViewById(R.id.rel_toolbar_skip);
        relSkip = (RelativeLayout) findViewById(R.id.rel_skip);
        relError = (RelativeLayout) findViewById(R.id.rel_error);
        linRetry = (LinearLayout) findViewById(R.id.lin_retry);
        screenView = findViewById(R.id.screen_view);
        backwardView = findViewById(R.id.backward_view);
        forwardView = findViewById(R.id.forward_view);
        playerView = (PlayerView) findViewById(R.id.player_view);
        placeVideo = (TextureVideoView) findViewById(R.id.vid_placeholder);
        ivThumbnail = (ImageView) findViewById(R.id.iv_thumbnail);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivToolbarSetting = (ImageView) findViewById(R.id.iv_toolbar_setting);
        ivToolbarShare = (ImageView) findViewById(R.id.iv_toolbar_share);
        relDetail = (RelativeLayout) findViewById(R.id.rel_detail);
        tvGenre = (TextView) findViewById(R.id.tv_genre);
        tvSmallTitle = (TextView) findViewById(R.id.tv_small_title);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvViews = (TextView) findViewById(R.id.tv_views);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvDesc = (TextView) findViewById(R.id.tv_desc);
        linRetry.setOnClickListener(retryListener);
        relPlayer = (RelativeLayout) findViewById(R.id.rel_player);
        relTooltip = (RelativeLayout) findViewById(R.id.rel_tooltip);
        csbPlayer = (CircularSeekBar) findViewById(R.id.csb_player);
        linQuestion = (LinearLayout) findViewById(R.id.lin_question);
        linDetail = (LinearLayout) findViewById(R.id.lin_detail);
        linFinish = (LinearLayout) findViewById(R.id.lin_finish);
        linReplay = (LinearLayout) findViewById(R.id.lin_replay);
        linLastCheck = (LinearLayout) findViewById(R.id.lin_last_check);
        linRateMovie = (LinearLayout) findViewById(R.id.lin_rate_movie);
        linShare = (LinearLayout) findViewById(R.id.lin_share_movie);
        ivReplay = (ImageView) findViewById(R.id.iv_replay);
        ivLastCheck = (ImageView) findViewById(R.id.iv_last_check);
        ivRateMovie = (ImageView) findViewById(R.id.iv_rate_movie);
        ivShare = (ImageView) findViewById(R.id.iv_share_movie);
        relPause = (RelativeLayout) findViewById(R.id.rel_pause);
        ivPause = (ImageView) findViewById(R.id.iv_pause);
        ivBackward = (ImageView) findViewById(R.id.iv_backward);
        pbTimer = (ProgressBar) findViewById(R.id.pb_timer);
        tvQuestion = (TextView) findViewById(R.id.tv_question);
        relChoiceFirst = (RelativeLayout) findViewById(R.id.rel_choice_first);
        relChoiceSecond = (RelativeLayout) findViewById(R.id.rel_choice_second);
        tvChoiceFirst = (TextView) findViewById(R.id.tv_choice_first);
        tvChoiceSecond = (TextView) findViewById(R.id.tv_choice_second);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        playerView = (PlayerView) findViewById(R.id.player_view);
        animator = (ViewAnimator) findViewById(R.id.animator);
        rvOption = (RecyclerView) findViewById(R.id.rv_options);
        ivForward = (ImageView) findViewById(R.id.iv_forward);
        subtitleView = (SubtitleView) findViewById(R.id.exo_subtitles);
        // Fixed 18 dip subtitle text, so caption size does not follow the user's system caption
        // scale.
        subtitleView.setFixedTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        playerBackwardView = findViewById(R.id.player_backward_view);
        playerForwardView = findViewById(R.id.player_forward_view);

        ivBack.setOnClickListener(backListener);
        ivToolbarSetting.setOnClickListener(settingListener);
        ivToolbarShare.setOnClickListener(toolbarShareListener);
        // The thumbnail and the transparent screen view share one listener, so a tap on either
        // toggles the controls through screenClick.
        ivThumbnail.setOnClickListener(thumbnailListener);
        screenView.setOnClickListener(thumbnailListener);

        relChoiceFirst.setOnClickListener(choice1Listener);
        relChoiceSecond.setOnClickListener(choice2Listener);
        relSkip.setOnClickListener(skipListener);

        // The tutorial shows neither toolbar; its skip toolbar appears only after the first option
        // clip starts, in executeNext or itemClickListener.
        if (isTutorial) {
            relToolbar.setVisibility(View.GONE);
            relToolbarSkip.setVisibility(View.GONE);
        } else {
            relToolbar.setVisibility(View.VISIBLE);
            relToolbarSkip.setVisibility(View.GONE);
        }

        if (!isTutorial) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
        // With touch disabled the panel moves only when code sets its state, for example through
        // hideRunnable, screenClick or onBackPressed.
        slidingUpPanelLayout.setTouchEnabled(false);
        playerHandler = new Handler();
        errorHandler = new Handler();
        expandHandler = new Handler();
        // Collapses the panel and hides the toolbar unless the user has paused or the movie has
        // ended. Each path that shows the controls removes this runnable and posts it again 3000
        // ms later, so the delay restarts on every interaction.
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isPaused && !isMovieEnd) {
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    relToolbar.setVisibility(View.GONE);
                }
            }
        };

        showRunnable = new Runnable() {
            @Override
            public void run() {
                relError.setVisibility(View.VISIBLE);
            }
        };

        // Posted 500 ms after a lone tap on a double-tap area; a second tap within that time
        // removes it, so a double tap seeks without also toggling the controls.
        expandRunnable = new Runnable() {
            @Override
            public void run() {
                screenClick();
            }
        };
        // The controls first hide 3000 ms after start, unless the user pauses first.
        playerHandler.postDelayed(hideRunnable, 3000);

        animator.setDisplayedChild(1);
        arrayOption = new ArrayList<>();

        // The adapter shows arrayOption, which showQuestion clears and refills for each bridge, so
        // the list is one shared instance that is never replaced.
        FixedLinearLayoutManager manager = new FixedLinearLayoutManager(context);
        adapter = new MovieOptionAdapter(context, arrayOption);
        adapter.setOnItemClickListener(itemClickListener);
        rvOption.setLayoutManager(manager);
        rvOption.setAdapter(adapter);

        relPause.setOnClickListener(playPauseListener);

        // The touch listener does the seeking on ACTION_UP and marks the icon pressed by hand
        // between down and up.
        ivBackward.setOnTouchListener(backwardListener);
        ivBackward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("backward onclick");
            }
        });
        linLastCheck.setOnClickListener(rewindListener);
        linReplay.setOnClickListener(replayListener);
        linRateMovie.setOnClickListener(rateListener);
        linShare.setOnClickListener(shareListener);

        ivForward.setOnTouchListener(forwardListener);
        ivForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("forward onclick");

            }
        });

        // Both tap surfaces share tapforwardListener, so a tap series counts the same on either.
        forwardView.setOnTouchListener(tapforwardListener);
        forwardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("forward tap");
            }
        });
        playerForwardView.setOnTouchListener(tapforwardListener);
        playerForwardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("forward tap");
            }
        });
        backwardView.setOnTouchListener(tapBackwardListener);
        backwardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("backward tap");

            }
        });
        playerBackwardView.setOnTouchListener(tapBackwardListener);
        playerBackwardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("backward tap");
            }
        });

        // The looping placeholder plays from a raw resource while the first clip loads; READY
        // stops and hides it.
        placeVideo.setVisibility(View.VISIBLE);
        placeVideo.setScaleType(TextureVideoView.ScaleType.CENTER_CROP);
        placeVideo.setDataSource(context, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.flower_petal_vid));
        placeVideo.setLooping(true);
        placeVideo.play();

        relDetail.setVisibility(View.GONE);

    }

    private void initPlayer() {
        playerView.requestFocus();
        // Lets ExoPlayer switch HLS variants from the bandwidth the shared meter measures.
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);

        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        parameters.buildUpon().setMaxVideoSizeSd().build();
        trackSelector.setParameters(parameters);

        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        // Repeat off means each clip reaches STATE_ENDED, which playerListener turns into
        // executeNext; with repeat on, the branching would never advance.
        player.setRepeatMode(Player.REPEAT_MODE_OFF);

        // Captions are white on 50% black with a dark gray outline, in the app's regular font.
        int edgeColor = Color.argb(255, 43, 43, 43);
        int bgColor = Color.parseColor("#80000000");
        int fgColor = Color.parseColor("#FFFFFF");

        Typeface typeface = ResourcesCompat.getFont(context, R.font.nunito_regular);


        CaptionStyleCompat captionStyleCompat = new CaptionStyleCompat(fgColor, bgColor, Color.TRANSPARENT,
                CaptionStyleCompat.EDGE_TYPE_OUTLINE, edgeColor, typeface);

        playerView.getSubtitleView().setStyle(captionStyleCompat);

        // The caption view wraps its content and keeps 100 px on each side, since setMargins takes
        // pixels.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        int marginLeftRight = 100;
        params.setMargins(marginLeftRight, 0, marginLeftRight, 0);
        playerView.getSubtitleView().setLayoutParams(params);


        playerView.setPlayer(player);
        // This listener drives the whole flow, from hiding the placeholder on READY to calling
        // executeNext on STATE_ENDED.
        player.addListener(playerListener);
    }

    private void initData() {
        if (!isTutorial) {
            // The small title shows the series name if there is one, otherwise the movie title
            // plus the latest episode number, for example "Title 3", otherwise nothing.
            tvGenre.setText(movie.getGenre());
            if (movie.getSeriesName() != null && !movie.getSeriesName().equals("")) {
                tvSmallTitle.setVisibility(View.VISIBLE);
                tvSmallTitle.setText(movie.getSeriesName());
            } else if (movie.getLatestEpisode() != null) {
                tvSmallTitle.setVisibility(View.VISIBLE);
                tvSmallTitle.setText(movie.getTitle() + " " + movie.getLatestEpisode().getNumberEpisode());
            } else {
                tvSmallTitle.setVisibility(View.GONE);
            }

            // A series with a latest episode shows that episode's duration, synopsis, title and
            // views; anything else shows the movie's own.
            if (movie.isSeries() && movie.getLatestEpisode() != null) {
                tvTime.setText(movie.getLatestEpisode().getDuration().getLongStr());
                tvDesc.setText(movie.getLatestEpisode().getSynopsis());
                tvTitle.setText(movie.getLatestEpisode().getTitle());
                tvViews.setText(movie.getLatestEpisode().getView());
            } else {
                tvTime.setText(movie.getDuration().getLongStr());
                tvDesc.setText(movie.getSynopsis());
                tvTitle.setText(movie.getTitle());
                tvViews.setText(movie.getView());
            }

            linDetail.setVisibility(View.VISIBLE);
        } else {
            tvGenre.setText("");
            tvTitle.setText("");
            tvSmallTitle.setVisibility(View.GONE);
            tvViews.setText("");
            tvTime.setText("");
            tvDesc.setText("");

            linDetail.setVisibility(View.GONE);
        }

        // Builds the first source. An empty id starts at the node stored under key "0" of
        // moviePlot; otherwise it starts at id, and idPrev becomes the rewind target.
        try {
            lastPosition = 0;
            isQuestionShow = false;
            if (id.equals("")) {
                nowPlayingVideo = getVideoObject(jsonData.getJSONObject("0").getString("id"));
                if (!isTutorial) {
                    MoviePlayLastWatchRequest moviePlayLastWatchRequest = new MoviePlayLastWatchRequest();
                    moviePlayLastWatchRequest.setId(nowPlayingVideo.getId());
                }
                if (nowPlayingVideo.isLocal()) {
                    DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                        @Override
                        public DataSource createDataSource() {
                            return new AssetDataSource(context);
                        }
                    };
                    mediaSource = new ExtractorMediaSource
                            .Factory(dataSourceFactory)
                            .createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getUrl()));
                } else {
                    if (isTutorial) {
                        mediaSource = new ExtractorMediaSource.Factory(mediaDataSourceFactory)
                                .createMediaSource(Uri.parse(nowPlayingVideo.getUrl()));
                    } else {
                        mediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory)
                                .createMediaSource(Uri.parse(nowPlayingVideo.getUrlResource().get(videoQuality).getAsString()));
                    }
                }

                // A subtitle other than "off" is a SubRip file fetched from the node's subtitle
                // map by that key and merged with the video as a separate text track.
                if (!subtitle.equals("off")) {
                    Format subtitleFormat = Format.createTextSampleFormat(
                            null, MimeTypes.APPLICATION_SUBRIP, Format.NO_VALUE, subtitle, null);
                    SingleSampleMediaSource subtitleSource =
                            new SingleSampleMediaSource(Uri.parse(nowPlayingVideo.getSubtitle().get(subtitle).getAsString()), mediaDataSourceFactory, subtitleFormat, C.TIME_UNSET);
                    mergedSource = new MergingMediaSource(mediaSource, subtitleSource);
                } else {
                    mergedSource = new MergingMediaSource(mediaSource);
                }

                // prepare with resetPosition true starts the clip from its beginning; resetState
                // false keeps player state not tied to the source.
                player.prepare(mergedSource, true, false);
            } else {
                lastStateMovie = idPrev;
                nowPlayingVideo = getVideoObject(id);
                MoviePlayLastWatchRequest moviePlayLastWatchRequest = new MoviePlayLastWatchRequest();
                moviePlayLastWatchRequest.setId(nowPlayingVideo.getId());

                if (nowPlayingVideo.isLocal()) {
                    DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                        @Override
                        public DataSource createDataSource() {
                            return new AssetDataSource(context);
                        }
                    };
                    mediaSource = new ExtractorMediaSource
                            .Factory(dataSourceFactory)
                            .createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getUrl()));
                } else {
                    if (isTutorial) {
                        mediaSource = new ExtractorMediaSource.Factory(mediaDataSourceFactory)
                                .createMediaSource(Uri.parse(nowPlayingVideo.getUrl()));
                    } else {
                        mediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory)
                                .createMediaSource(Uri.parse(nowPlayingVideo.getUrlResource().get(videoQuality).getAsString()));
                    }
                }


                if (!subtitle.equals("off")) {
                    Format subtitleFormat = Format.createTextSampleFormat(
                            null, MimeTypes.APPLICATION_SUBRIP, Format.NO_VALUE, "en", null);
                    SingleSampleMediaSource subtitleSource =
                            new SingleSampleMediaSource(Uri.parse(nowPlayingVideo.getSubtitle().get(subtitle).getAsString()), mediaDataSourceFactory, subtitleFormat, C.TIME_UNSET);
                    mergedSource = new MergingMediaSource(mediaSource, subtitleSource);
                } else {
                    mergedSource = new MergingMediaSource(mediaSource);
                }

                player.prepare(mergedSource, true, false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Rating and share link load in the background. On failure the defaults stay ("7" and ""),
        // and the share listeners fetch the link again on demand.
        if (!isTutorial) {
            TadoTV.getInstance(context).getMovieRate(idMovie, new Callback<RestResponse<MovieRateResponse>>() {
                @Override
                public void onSuccess(int code, RestResponse<MovieRateResponse> response) {
                    rating = response.getData().getRating();
                }

                @Override
                public void onFailed(int code, String message) {
                }
            });

            TadoTV.getInstance(context).getMovieShareLink(idMovie, new Callback<RestResponse<ShareLinkResponse>>() {
                @Override
                public void onSuccess(int code, RestResponse<ShareLinkResponse> response) {
                    shareLink = response.getData().getLink();
                }

                @Override
                public void onFailed(int code, String message) {

                }
            });
        } else {
            // The tutorial cannot seek: the icons are made invisible and the tap areas removed.
            ivBackward.setEnabled(false);
            ivBackward.setVisibility(View.INVISIBLE);

            ivForward.setEnabled(false);
            ivForward.setVisibility(View.INVISIBLE);

            backwardView.setVisibility(View.GONE);
            forwardView.setVisibility(View.GONE);
            playerBackwardView.setVisibility(View.GONE);
            playerForwardView.setVisibility(View.GONE);

        }
    }

    /**
     * The six sheets are created once and reused; each handler records which sheet it opened in
     * showBottomDialogStatus so executeNext can close it when a clip ends.
     */
    private void initBottomDialog() {
        settingBottomDialogFragment = SettingBottomDialogFragment.newInstance();
        subtitleLoginBottomDialogFragment = SubtitleLoginBottomDialogFragment.newInstance();
        videoLoginBottomDialogFragment = VideoLoginBottomDialogFragment.newInstance();
        videoControlLoginBottomDialogFragment = VideoControlLoginBottomDialogFragment.newInstance();
        videoBottomDialogFragment = VideoBottomDialogFragment.newInstance();
        subtitleBottomDialogFragment = SubtitleBottomDialogFragment.newInstance();

        // Stores how many quality levels the payload offers and whether EN and ID subtitle files
        // exist, so the sheets can offer only those. For example, a four-item quality array stores
        // 4.
        try {
            JSONArray jsonArray = mainJsonData.getJSONObject("info").getJSONArray("quality");
            UtilSessionPlayer.setQualityLength(prefPlayer, jsonArray.length());
            JSONObject jsonObject = mainJsonData.getJSONObject("info").getJSONObject("subtitle_name");
            UtilSessionPlayer.setSubtitleEn(prefPlayer, jsonObject.has("EN"));
            UtilSessionPlayer.setSubtitleId(prefPlayer, jsonObject.has("ID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Logged-in users get the subtitle sheet; others get a login prompt sheet. isAdded
        // prevents showing the same fragment twice.
        settingBottomDialogFragment.setOnSubtitleClickListener(new SettingBottomDialogFragment.OnSubtitleClickListener() {
            @Override
            public void onItemClick(View view) {
                if (TadoTVSession.isLoggedIn()) {
                    if (subtitleBottomDialogFragment != null) {
                        if (!subtitleBottomDialogFragment.isAdded()) {
                            subtitleBottomDialogFragment.show(getSupportFragmentManager(), "subtitle_dialog_fragment");
                        }
                    }
                    showBottomDialogStatus = DIALOG_BOTTOM_SUBTITLE;
                } else {
                    if (subtitleLoginBottomDialogFragment != null) {
                        if (!subtitleLoginBottomDialogFragment.isAdded()) {
                            subtitleLoginBottomDialogFragment.show(getSupportFragmentManager(), "subtitle_login_dialog_fragment");
                        }
                    }
                    showBottomDialogStatus = DIALOG_BOTTOM_SUBTITLELOGIN;
                }
            }
        });

        settingBottomDialogFragment.setOnVideoQualityClickListener(new SettingBottomDialogFragment.OnVideoQualityClickListener() {
            @Override
            public void onItemClick(View view) {
                if (TadoTVSession.isLoggedIn()) {
                    if (videoBottomDialogFragment != null) {
                        if (!videoBottomDialogFragment.isAdded()) {
                            videoBottomDialogFragment.show(getSupportFragmentManager(), "video_dialog_fragment");
                        }
                    }
                    showBottomDialogStatus = DIALOG_BOTTOM_VIDEO;
                } else {
                    if (videoLoginBottomDialogFragment != null) {
                        if (!videoLoginBottomDialogFragment.isAdded()) {
                            videoLoginBottomDialogFragment.show(getSupportFragmentManager(), "video_login_dialog_fragment");
                        }
                    }
                    showBottomDialogStatus = DIALOG_BOTTOM_VIDEOLOGIN;
                }
            }
        });

        // Closing the setting sheet restarts the 3000 ms auto-hide that settingListener cancelled.
        settingBottomDialogFragment.setOnDismissListener(new SettingBottomDialogFragment.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                playerHandler.postDelayed(hideRunnable, 3000);
            }
        });

        // Pauses playback (unless the movie has ended), stops the auto-hide and opens the login
        // screen. A successful login comes back through onActivityResult to callApi, which reloads
        // the plot.
        subtitleLoginBottomDialogFragment.setOnSignUpLoginClickListener(new SubtitleLoginBottomDialogFragment.OnSignUpLoginClickListener() {
            @Override
            public void onItemClick(View view) {
                if (subtitleLoginBottomDialogFragment != null) {
                    subtitleLoginBottomDialogFragment.dismiss();
                }
                showBottomDialogStatus = 0;
                if (!isMovieEnd) {
                    UtilTadoTV.showSnackBarCenter(context, mainlayout, context.getResources().getString(R.string.text_video_paused), Snackbar.LENGTH_SHORT);
                    isPaused = true;
                    player.setPlayWhenReady(false);
                    ivPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play));
                }
                playerHandler.removeCallbacks(hideRunnable);
                Intent login = new Intent(context, LoginDialog.class);
                startActivityForResult(login, LOGIN_CODE);
            }
        });

        // Closing the login prompt also closes the setting sheet it was opened from, so the user
        // lands back on the player.
        subtitleLoginBottomDialogFragment.setOnDismissListener(new SubtitleLoginBottomDialogFragment.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (settingBottomDialogFragment != null) {
                    settingBottomDialogFragment.dismiss();
                }
                showBottomDialogStatus = 0;
            }
        });

        videoLoginBottomDialogFragment.setOnSignUpLoginClickListener(new VideoLoginBottomDialogFragment.OnSignUpLoginClickListener() {
            @Override
            public void onItemClick(View view) {
                if (videoLoginBottomDialogFragment != null) {
                    videoLoginBottomDialogFragment.dismiss();
                }
                showBottomDialogStatus = 0;
                if (!isMovieEnd) {
                    UtilTadoTV.showSnackBarCenter(context, mainlayout, context.getResources().getString(R.string.text_video_paused), Snackbar.LENGTH_SHORT);
                    isPaused = true;
                    player.setPlayWhenReady(false);
                    ivPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play));
                }
                playerHandler.removeCallbacks(hideRunnable);
                Intent login = new Intent(context, LoginDialog.class);
                startActivityForResult(login, LOGIN_CODE);
            }
        });

        videoLoginBottomDialogFragment.setOnDismissListener(new VideoLoginBottomDialogFragment.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (settingBottomDialogFragment != null) {
                    settingBottomDialogFragment.dismiss();
                }
                showBottomDialogStatus = 0;
            }
        });

        videoControlLoginBottomDialogFragment.setOnSignUpLoginClickListener(new VideoControlLoginBottomDialogFragment.OnSignUpLoginClickListener() {
            @Override
            public void onItemClick(View view) {
                if (videoControlLoginBottomDialogFragment != null) {
                    videoControlLoginBottomDialogFragment.dismiss();
                }
                showBottomDialogStatus = 0;
                if (!isMovieEnd) {
                    UtilTadoTV.showSnackBarCenter(context, mainlayout, context.getResources().getString(R.string.text_video_paused), Snackbar.LENGTH_SHORT);
                    isPaused = true;
                    player.setPlayWhenReady(false);
                    ivPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play));
                }
                playerHandler.removeCallbacks(hideRunnable);
                Intent login = new Intent(context, LoginDialog.class);
                startActivityForResult(login, LOGIN_CODE);
            }
        });

        videoControlLoginBottomDialogFragment.setOnDismissListener(new VideoControlLoginBottomDialogFragment.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (videoControlLoginBottomDialogFragment != null) {
                    videoControlLoginBottomDialogFragment.dismiss();
                }
                showBottomDialogStatus = 0;
            }
        });

        // Each quality choice sets the key that getUrlResource and getBridgeUrlResource are read
        // with, saves it for the sheets, and rebuilds the current clip at the same position
        // through changeVideoQuality.
        videoBottomDialogFragment.setOnAutomaticClickListener(new VideoBottomDialogFragment.OnAutomaticClickListener() {
            @Override
            public void onItemClick(View view) {
                videoQuality = "auto";
                UtilSessionPlayer.setVideoQuality(prefPlayer,videoQuality);
                changeVideoQuality();
                videoBottomDialogFragment.dismiss();
                showBottomDialogStatus = 0;
            }
        });

        videoBottomDialogFragment.setOnLowClickListener(new VideoBottomDialogFragment.OnLowClickListener() {
            @Override
            public void onItemClick(View view) {
                videoQuality = "low";
                UtilSessionPlayer.setVideoQuality(prefPlayer,videoQuality);
                changeVideoQuality();
                if (videoBottomDialogFragment != null) {
                    videoBottomDialogFragment.dismiss();
                }
                showBottomDialogStatus = 0;
            }
        });

        videoBottomDialogFragment.setOnBasicClickListener(new VideoBottomDialogFragment.OnBasicClickListener() {
            @Override
            public void onItemClick(View view) {
                videoQuality = "basic";
                UtilSessionPlayer.setVideoQuality(prefPlayer,videoQuality);
                changeVideoQuality();
                videoBottomDialogFragment.dismiss();
                showBottomDialogStatus = 0;
            }
        });

        videoBottomDialogFragment.setOnHighClickListener(new VideoBottomDialogFragment.OnHighClickListener() {
            @Override
            public void onItemClick(View view) {
                videoQuality = "high";
                UtilSessionPlayer.setVideoQuality(prefPlayer,videoQuality);
                changeVideoQuality();
                if (videoBottomDialogFragment != null) {
                    videoBottomDialogFragment.dismiss();
                }
                showBottomDialogStatus = 0;
            }
        });

        videoBottomDialogFragment.setOnUltraClickListener(new VideoBottomDialogFragment.OnUltraClickListener() {
            @Override
            public void onItemClick(View view) {
                videoQuality = "ultra";
                UtilSessionPlayer.setVideoQuality(prefPlayer,videoQuality);
                changeVideoQuality();
                if (videoBottomDialogFragment != null) {
                    videoBottomDialogFragment.dismiss();
                }
                showBottomDialogStatus = 0;
            }
        });

        videoBottomDialogFragment.setOnDismissListener(new VideoBottomDialogFragment.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (settingBottomDialogFragment != null) {
                    settingBottomDialogFragment.dismiss();
                }
                showBottomDialogStatus = 0;
            }
        });

        // Turning subtitles off returns option labels to the device language; choosing ID or EN
        // sets both the subtitle key and the label language to that code.
        subtitleBottomDialogFragment.setOnOffClickListener(new SubtitleBottomDialogFragment.OnOffClickListener() {
            @Override
            public void onItemClick(View view) {
                subtitle = "off";
                language = getDeviceLanguage();
                adapter.setLanguage(language);
                UtilSessionPlayer.setSubtitle(prefPlayer, subtitle);
                changeSubtitle();
                if (subtitleBottomDialogFragment != null) {
                    subtitleBottomDialogFragment.dismiss();
                }
                showBottomDialogStatus = 0;

            }
        });

        subtitleBottomDialogFragment.setOnBahasaClickListener(new SubtitleBottomDialogFragment.OnBahasaClickListener() {
            @Override
            public void onItemClick(View view) {
                subtitle = "ID";
                language = "ID";
                adapter.setLanguage(language);
                UtilSessionPlayer.setSubtitle(prefPlayer, subtitle);
                changeSubtitle();
                if (subtitleBottomDialogFragment != null) {
                    subtitleBottomDialogFragment.dismiss();
                }
                showBottomDialogStatus = 0;
            }
        });

        subtitleBottomDialogFragment.setOnEnglishClickListener(new SubtitleBottomDialogFragment.OnEnglishClickListener() {
            @Override
            public void onItemClick(View view) {
                subtitle = "EN";
                language = "EN";
                adapter.setLanguage(language);
                UtilSessionPlayer.setSubtitle(prefPlayer, subtitle);
                changeSubtitle();
                if (subtitleBottomDialogFragment != null) {
                    subtitleBottomDialogFragment.dismiss();
                }
                showBottomDialogStatus = 0;
            }
        });

        subtitleBottomDialogFragment.setOnDismissListener(new SubtitleBottomDialogFragment.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (settingBottomDialogFragment != null) {
                    settingBottomDialogFragment.dismiss();
                }
                showBottomDialogStatus = 0;
            }
        });
    }

    /**
     * This rebuilds the source (HLS, or an asset for a local clip) with or without the chosen
     * subtitle. The position is read before prepare and restored after it, because prepare starts
     * from 0. Playback resumes only if the user had not paused.
     */
    private void changeSubtitle() {
        HashMap<String, String> mapSubtitle = new HashMap<>();
        mapSubtitle.put(FirebaseAnalyticsConst.PARAM_LANGUAGE, subtitle);
        TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_SUBTITLE, mapSubtitle);

        // Pausing first keeps the position from moving between reading it and seeking back after
        // prepare.
        player.setPlayWhenReady(false);
        long currPos = player.getContentPosition();

        DataSource.Factory dataSourceFactory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return new AssetDataSource(context);
            }
        };
        // The main clip URL is always used here, whatever phase is playing. A local clip's URL
        // is an asset.
        mediaSource = nowPlayingVideo.isLocal()
                ? new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getUrl()))
                : new HlsMediaSource.Factory(mediaDataSourceFactory)
                .createMediaSource(Uri.parse(nowPlayingVideo.getUrlResource().get(videoQuality).getAsString()));

        if (!subtitle.equals("off")) {
            Format subtitleFormat = Format.createTextSampleFormat(
                    null, MimeTypes.APPLICATION_SUBRIP, Format.NO_VALUE, subtitle, null);
            SingleSampleMediaSource subtitleSource =
                    new SingleSampleMediaSource(Uri.parse(nowPlayingVideo.getSubtitle().get(subtitle).getAsString()), mediaDataSourceFactory, subtitleFormat, C.TIME_UNSET);
            mergedSource = new MergingMediaSource(mediaSource, subtitleSource);
        } else {
            mergedSource = new MergingMediaSource(mediaSource);
        }

        player.prepare(mergedSource, true, false);
        // Restores the position captured before prepare, which had reset it to 0.
        player.seekTo(currPos);

        if (!isPaused) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Rebuilds the clip now playing at the new quality and restores its position. During a bridge
     * it rebuilds the bridge, otherwise the main clip. The error dialog's retry also calls it
     * after stepping the quality down.
     */
    private void changeVideoQuality() {
        HashMap<String, String> mapQuality = new HashMap<>();
        mapQuality.put(FirebaseAnalyticsConst.PARAM_QUALITY, videoQuality);
        TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_VIDEO_QUALITY, mapQuality);

        player.setPlayWhenReady(false);
        long currPos = player.getContentPosition();
        DataSource.Factory dataSourceFactory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return new AssetDataSource(context);
            }
        };
        // The phase picks the URL: main clip while no question shows, bridge while one does. Local
        // clips of either kind come from assets, so the quality key does not affect them.
        if (!isQuestionShow) {
            mediaSource = nowPlayingVideo.isLocal()
                    ? new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getUrl()))
                    : new HlsMediaSource.Factory(mediaDataSourceFactory)
                    .createMediaSource(Uri.parse(nowPlayingVideo.getUrlResource().get(videoQuality).getAsString()));
        } else {
            mediaSource = nowPlayingVideo.isLocalBridge()
                    ? new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getBridgeUrl()))
                    : new HlsMediaSource.Factory(mediaDataSourceFactory)
                    .createMediaSource(Uri.parse(nowPlayingVideo.getBridgeUrlResource().get(videoQuality).getAsString()));
        }

        if (!subtitle.equals("off")) {
            Format subtitleFormat = Format.createTextSampleFormat(
                    null, MimeTypes.APPLICATION_SUBRIP, Format.NO_VALUE, subtitle, null);
            SingleSampleMediaSource subtitleSource =
                    new SingleSampleMediaSource(Uri.parse(nowPlayingVideo.getSubtitle().get(subtitle).getAsString()), mediaDataSourceFactory, subtitleFormat, C.TIME_UNSET);
            mergedSource = new MergingMediaSource(mediaSource, subtitleSource);
        } else {
            mergedSource = new MergingMediaSource(mediaSource);
        }

        player.prepare(mergedSource, true, false);
        player.seekTo(currPos);

        // Resumes only if the user had not paused and the movie has not reached its end screen.
        if (!isPaused && !isMovieEnd) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Looks the id up as a key of moviePlot and maps that node with Gson. Any failure, such as a
     * missing key, is printed and yields null, and callers use the result directly, so the id must
     * exist.
     */
    private MovieVideo getVideoObject(String id) {
        System.out.println("Get Video Object : " + id);
        Gson gson = new Gson();
        try {
            return gson.fromJson(jsonData.getJSONObject(id).toString(), MovieVideo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resumes after the activity returns unless the user paused or the end screen is up, so a
        // paused video stays paused.
        if (!isMovieEnd && !isPaused) {
            player.setPlayWhenReady(true);
        }
        // Refreshes remote config on every resume so the LIMIT_PLAYING flag stays current.
        fetchRemoteMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only pauses; the player keeps its source and position, and onResume restarts it.
        lastPosition = player.getCurrentPosition();
        player.setPlayWhenReady(false);
        placeVideo.pause();
    }

    /**
     * The seekbar loop stops, the player and placeholder are released, and the shared player prefs
     * go back to defaults for the next session.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
        player.stop(true);
        player.release();
        placeVideo.stop();
        placeVideo.release();
        UtilSessionPlayer.setSubtitle(prefPlayer,"off");
        UtilSessionPlayer.setVideoQuality(prefPlayer,"auto");
        UtilSessionPlayer.setQualityLength(prefPlayer,1);
        UtilSessionPlayer.setSubtitleId(prefPlayer,false);
        UtilSessionPlayer.setSubtitleEn(prefPlayer,false);
    }


    /**
     * Developer mode is on, so fetchRemoteMenu fetches with no cache; until a fetch succeeds,
     * values come from the XML defaults.
     */
    private void setupRemoteConfig() {
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true)
                .build();

        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
    }

    /**
     * The cache lasts 3600 seconds, or 0 in developer mode; fetched values take effect only after
     * a successful fetch, through activateFetched.
     */
    private void fetchRemoteMenu() {
        long cacheExpiration = 3600;
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        remoteConfig.fetch(cacheExpiration).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    remoteConfig.activateFetched();
                }
            }
        });
    }

    /**
     * Switches to the bridge phase: cancels auto-hide and expands the panel so the question stays
     * visible, sets isQuestionShow so the seekbar loop feeds pbTimer, and fills the option list
     * from the current node.
     */
    private void showQuestion() {
        playerHandler.removeCallbacks(hideRunnable);
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        if (isTutorial && isFirstBridge) {
            relTooltip.setVisibility(View.VISIBLE);
            isFirstBridge = false;
        }

        // pbTimer shows how far the bridge clip has played; READY later sets its maximum to the
        // bridge duration.
        pbTimer.setProgress(0);
        isQuestionShow = true;

        // Seek controls and tap areas are hidden during a bridge, so the bridge cannot be skipped
        // by seeking.
        relPlayer.setVisibility(View.GONE);
        forwardView.setVisibility(View.GONE);
        backwardView.setVisibility(View.GONE);
        playerForwardView.setVisibility(View.GONE);
        playerBackwardView.setVisibility(View.GONE);
        linQuestion.setVisibility(View.VISIBLE);
        linFinish.setVisibility(View.GONE);

        tvQuestion.setText("");
        tvQuestion.setVisibility(View.GONE);
        if (nowPlayingVideo != null) {
            if (nowPlayingVideo.getTitle() != null) {
                tvQuestion.setVisibility(View.VISIBLE);

                // The question language starts as the node's primary language, or "ID"; an active
                // subtitle overrides it. If the title lacks that key, the device language is
                // tried, then "ID". For example, subtitle "EN" on a title with only "ID", on an
                // Indonesian device, shows the "ID" text.
                String language = "ID";
                if(nowPlayingVideo.getPrimaryLang() != null && !nowPlayingVideo.getPrimaryLang().equals("")) {
                    language = nowPlayingVideo.getPrimaryLang();
                }
                if (!subtitle.equals("off")) {
                    language = subtitle;
                }
                if (nowPlayingVideo.getTitle().has(language)) {
                    tvQuestion.setText(nowPlayingVideo.getTitle().get(language).getAsString());
                } else if (nowPlayingVideo.getTitle().has(getDeviceLanguage())) {
                    tvQuestion.setText(nowPlayingVideo.getTitle().get(getDeviceLanguage()).getAsString());
                } else if (nowPlayingVideo.getTitle().has("ID")) {
                    tvQuestion.setText(nowPlayingVideo.getTitle().get("ID").getAsString());
                }

                // The adapter labels options in the same language chosen for the question.
                adapter.setSelectedLanguage(language);
            }
        }

        // Options are replaced with the node's options; a node with none leaves an empty list.
        arrayOption.clear();
        if (nowPlayingVideo != null) {
            if (nowPlayingVideo.getOption() != null) {
                arrayOption.addAll(nowPlayingVideo.getOption());
            }
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * Leaves the bridge phase: clears the tooltip, resets the circular progress and brings back
     * the seek controls. The tutorial hides them again, since seeking stays off there.
     */
    private void hideQuestion() {
        relTooltip.setVisibility(View.GONE);
        csbPlayer.setProgress(0);
        isQuestionShow = false;

        relPlayer.setVisibility(View.VISIBLE);
        forwardView.setVisibility(View.VISIBLE);
        backwardView.setVisibility(View.VISIBLE);
        playerForwardView.setVisibility(View.VISIBLE);
        playerBackwardView.setVisibility(View.VISIBLE);
        linQuestion.setVisibility(View.GONE);
        linFinish.setVisibility(View.GONE);
        tvQuestion.setText("");

        if (isTutorial) {
            ivBackward.setEnabled(false);
            ivBackward.setVisibility(View.INVISIBLE);

            ivForward.setEnabled(false);
            ivForward.setVisibility(View.INVISIBLE);

            backwardView.setVisibility(View.GONE);
            forwardView.setVisibility(View.GONE);
            playerBackwardView.setVisibility(View.GONE);
            playerForwardView.setVisibility(View.GONE);
        }
    }

    /**
     * End of the story. The tutorial marks itself seen in the first-run preferences and returns to
     * SplashActivity. A movie shows the end screen, whose "last check" button appears only when
     * lastStateMovie names a node to go back to.
     */
    private void showFinalState() {
        isMovieEnd = true;
        isQuestionShow = false;
        if (isTutorial) {
            TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_TUTORIAL_COMPLETE, null);
            UtilSessionFirstIn.setShowTutorial(getSharedPreferences("com.cynotor.tv.firstin", MODE_PRIVATE), false);
            Intent intent = new Intent(context, SplashActivity.class);
            startActivity(intent);
            finish();
        } else {
            relPlayer.setVisibility(View.GONE);
            forwardView.setVisibility(View.GONE);
            backwardView.setVisibility(View.GONE);
            playerForwardView.setVisibility(View.GONE);
            playerBackwardView.setVisibility(View.GONE);

            linQuestion.setVisibility(View.GONE);
            linFinish.setVisibility(View.VISIBLE);

            if (lastStateMovie.equals("0")) {
                linLastCheck.setVisibility(View.GONE);
            } else {
                linLastCheck.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Goes back to the bridge of node lastStateMovie and asks its question again. lastStateMovie
     * stays the same, and posAnwer is reset, so no option starts out selected.
     */
    private void executePrevious() {
        // Set before showQuestion so that, if the bridge fails to load, the phase is still the
        // question phase.
        isQuestionShow = true;
        isMovieEnd = false;
        nowPlayingVideo = getVideoObject(lastStateMovie);
        posAnwer = -1;

        relToolbar.setVisibility(View.GONE);
        showQuestion();

        lastPosition = 0;
        // The placeholder covers the screen until the bridge reaches READY.
        placeVideo.play();
        placeVideo.setVisibility(View.VISIBLE);
        // stop with reset clears the old clip and its position before the bridge is prepared.
        player.stop(true);

        MoviePlayLastWatchRequest moviePlayLastWatchRequest = new MoviePlayLastWatchRequest();
        moviePlayLastWatchRequest.setId(nowPlayingVideo.getId());

        if (nowPlayingVideo.isLocalBridge()) {
            DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    return new AssetDataSource(context);
                }
            };
            mediaSource = new ExtractorMediaSource
                    .Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getBridgeUrl()));
        } else {
            if (isTutorial) {
                mediaSource = new ExtractorMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(Uri.parse(nowPlayingVideo.getBridgeUrl()));
            } else {
                mediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(Uri.parse(nowPlayingVideo.getBridgeUrlResource().get(videoQuality).getAsString()));
            }
        }

        // Bridge clips are merged without a subtitle track, unlike main clips.
        mergedSource = new MergingMediaSource(mediaSource);
        player.prepare(mergedSource, true, false);
        player.setPlayWhenReady(true);
        ivPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause));
        isPaused = false;

        relDetail.setVisibility(View.GONE);
        playerHandler.postDelayed(hideRunnable, 3000);


    }

    /**
     * Called when a clip ends, or when a forward seek would pass the end. After a main clip it
     * plays the bridge or shows the end screen; after a bridge it loads the chosen or default
     * option's main clip following a 1000 ms pause.
     */
    private void executeNext() {

        // The first clip of the tutorial has now ended, so screenClick and READY may expand the
        // panel from here on.
        if (isTutorial && isFirstVideo) {
            isFirstVideo = false;
        }

        // The seekbar loop stops until the next READY starts it again, so the widgets do not read
        // a player that is being reset.
        mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
        playerHandler.removeCallbacks(hideRunnable);
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }

        // An open setting or login sheet is closed so the question or next clip is not hidden
        // behind it.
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

        // A main clip ended.
        if (!isQuestionShow) {

            // The toolbar is hidden here; when no bridge exists, the end-screen branch shows it
            // again outside the tutorial.
            relToolbar.setVisibility(View.GONE);

            // A node with no bridge is the last one, and the end screen is shown. A local bridge
            // is its asset URL; the others, a tutorial URL too, are looked up by
            // getBridgeUrlResource, so such nodes still need that field set.
            if (nowPlayingVideo.isLocalBridge() ? nowPlayingVideo.getBridgeUrl() != null : nowPlayingVideo.getBridgeUrlResource() != null) {
                showQuestion();

                lastPosition = 0;
                // The spinner shows until READY hides it.
                progressBar.setVisibility(View.VISIBLE);
                player.stop(true);

                if (nowPlayingVideo.isLocalBridge()) {
                    DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                        @Override
                        public DataSource createDataSource() {
                            return new AssetDataSource(context);
                        }
                    };
                    mediaSource = new ExtractorMediaSource
                            .Factory(dataSourceFactory)
                            .createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getBridgeUrl()));
                } else {
                    if (isTutorial) {
                        mediaSource = new ExtractorMediaSource.Factory(mediaDataSourceFactory)
                                .createMediaSource(Uri.parse(nowPlayingVideo.getBridgeUrl()));
                    } else {
                        mediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory)
                                .createMediaSource(Uri.parse(nowPlayingVideo.getBridgeUrlResource().get(videoQuality).getAsString()));
                    }
                }

                mergedSource = new MergingMediaSource(mediaSource);
                player.prepare(mergedSource, true, false);
                player.setPlayWhenReady(true);
            } else {
                if (!isTutorial) {
                    relToolbar.setVisibility(View.VISIBLE);
                }
                showFinalState();
            }

        } else {

            if (!isTutorial) {
                relToolbar.setVisibility(View.VISIBLE);
            }

            String idMovieFnl;
            boolean isDefaultOption = false;
            // The node being left becomes the rewind target, so "last check" and backward seeking
            // at position 0 replay this bridge.
            lastStateMovie = nowPlayingVideo.getId();
            if (posAnwer == -1) {
                idMovieFnl = nowPlayingVideo.getDefaultOption();
                for (int i = 0; i < arrayOption.size(); i++) {
                    if (arrayOption.get(i).getId().equals(idMovieFnl)) {
                        // Highlights the default option so the user sees which branch was taken
                        // during the 1000 ms before the next clip loads.
                        arrayOption.get(i).setSelected(true);
                        adapter.notifyItemChanged(i);
                    }
                }
                // no option was picked, so the default one plays
                isDefaultOption = true;
            } else {
                idMovieFnl = nowPlayingVideo.getOption().get(posAnwer).getId();
            }
            // Analytics receive "true" or "false" as a string to say whether the default branch
            // was taken.
            String defaultOpt = "false";
            if(isDefaultOption) {
                defaultOpt = "true";
            }
            final String finalIdMovieFnl = idMovieFnl;
            final String finalDefaultOpt = defaultOpt;
            // The 1000 ms delay lets the highlighted option stay on screen before the bridge is
            // replaced.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideQuestion();

                    if (!isTutorial) {
                        HashMap<String, String> mapOption = new HashMap<>();
                        // The bridge title is read while nowPlayingVideo is still the old node;
                        // the clip title is read after it is replaced, so the event carries both
                        // names.
                        if (nowPlayingVideo.getSeriesTitle() != null && !nowPlayingVideo.getSeriesTitle().equals("")) {
                            mapOption.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_SERIES);
                            mapOption.put(FirebaseAnalyticsConst.PARAM_SERIES_TITLE, nowPlayingVideo.getSeriesTitle());
                        } else {
                            mapOption.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_MOVIE);
                        }
                        mapOption.put(FirebaseAnalyticsConst.PARAM_CONTENT_TITLE, title);
                        if (nowPlayingVideo.getTitle() != null && nowPlayingVideo.getTitle().has(language)) {
                            mapOption.put(FirebaseAnalyticsConst.PARAM_BRIDGE_TITLE, nowPlayingVideo.getTitle().get(language).getAsString());
                        } else {
                            mapOption.put(FirebaseAnalyticsConst.PARAM_BRIDGE_TITLE, "");
                        }

                        // The chosen option's id becomes the new node, and posAnwer goes back to
                        // -1 for its bridge.
                        nowPlayingVideo = getVideoObject(finalIdMovieFnl);
                        posAnwer = -1;
                        lastPosition = 0;
                        progressBar.setVisibility(View.VISIBLE);

                        if (nowPlayingVideo.getClipTitle() != null && nowPlayingVideo.getClipTitle().has(language)) {
                            mapOption.put(FirebaseAnalyticsConst.PARAM_CLIP_TITLE, nowPlayingVideo.getClipTitle().get(language).getAsString());
                        } else {
                            mapOption.put(FirebaseAnalyticsConst.PARAM_CLIP_TITLE, "");
                        }
                        mapOption.put(FirebaseAnalyticsConst.PARAM_DEFAULT,finalDefaultOpt);
                        TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_STORYLINE, mapOption);


                        Map<String, Object> eventValue = new HashMap<>();
                        eventValue.put(AppsFlyerConst.PARAM_CONTENT_GENRE, movie.getGenre());
                        eventValue.put(AppsFlyerConst.PARAM_CONTENT_TITLE, movie.getTitle());
                        eventValue.put(AppsFlyerConst.PARAM_DEFAULT,finalDefaultOpt);
                        AppsFlyerLib.getInstance().trackEvent(context,AppsFlyerConst.EVENT_OPTIONS_CLICK, eventValue);

                        Bundle params = new Bundle();
                        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, movie.getGenre());
                        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, movie.getTitle());
                        params.putString("default", finalDefaultOpt);
                        AppEventsLogger logger = AppEventsLogger.newLogger(context);
                        logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL,params);
                    } else {
                        nowPlayingVideo = getVideoObject(finalIdMovieFnl);
                        posAnwer = -1;
                        lastPosition = 0;
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    // Stops and resets the bridge before the option's main clip is prepared.
                    player.stop(true);
                    if (!isTutorial) {
                        MoviePlayLastWatchRequest moviePlayLastWatchRequest = new MoviePlayLastWatchRequest();
                        moviePlayLastWatchRequest.setId(nowPlayingVideo.getId());
                    }
                    if (nowPlayingVideo.isLocal()) {
                        DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                            @Override
                            public DataSource createDataSource() {
                                return new AssetDataSource(context);
                            }
                        };
                        mediaSource = new ExtractorMediaSource
                                .Factory(dataSourceFactory)
                                .createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getUrl()));
                    } else {
                        if (isTutorial) {
                            mediaSource = new ExtractorMediaSource.Factory(mediaDataSourceFactory)
                                    .createMediaSource(Uri.parse(nowPlayingVideo.getUrl()));
                        } else {
                            mediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory)
                                    .createMediaSource(Uri.parse(nowPlayingVideo.getUrlResource().get(videoQuality).getAsString()));
                        }
                    }


                    // Main clips carry the subtitle track when one is on; the id is looked up in
                    // the new node's subtitle map by the same key.
                    if (!subtitle.equals("off")) {
                        Format subtitleFormat = Format.createTextSampleFormat(
                                null, MimeTypes.APPLICATION_SUBRIP, Format.NO_VALUE, "en", null);
                        SingleSampleMediaSource subtitleSource =
                                new SingleSampleMediaSource(Uri.parse(nowPlayingVideo.getSubtitle().get(subtitle).getAsString()), mediaDataSourceFactory, subtitleFormat, C.TIME_UNSET);
                        mergedSource = new MergingMediaSource(mediaSource, subtitleSource);
                    } else {

                        mergedSource = new MergingMediaSource(mediaSource);
                    }

                    player.prepare(mergedSource, true, false);
                    player.setPlayWhenReady(true);
                    // The tutorial's skip toolbar appears once the user is past the first choice.
                    if (isTutorial) {
                        relToolbarSkip.setVisibility(View.VISIBLE);
                    }

                }
            }, 1000);
        }
    }

    /**
     * Toggles the controls: if expanded it collapses them, otherwise it expands them and restarts
     * the 3000 ms auto-hide. Nothing changes while paused, during a bridge or at the end. The
     * tutorial ignores taps until its first clip has ended.
     */
    private void screenClick() {
        playerHandler.removeCallbacks(hideRunnable);
        if (!isTutorial) {
            if (!isPaused) {
                if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    if (!isMovieEnd && !isQuestionShow) {
                        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        relToolbar.setVisibility(View.GONE);
                    }
                } else {
                    if (!isMovieEnd && !isQuestionShow) {
                        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                        if (!isTutorial) {
                            relToolbar.setVisibility(View.VISIBLE);
                        }
                        playerHandler.postDelayed(hideRunnable, 3000);
                    }
                }
            }
        } else {
            if (!isFirstVideo) {
                if (!isPaused) {
                    if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        if (!isMovieEnd && !isQuestionShow) {
                            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            relToolbar.setVisibility(View.GONE);
                        }
                    } else {
                        if (!isMovieEnd && !isQuestionShow) {
                            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                            if (!isTutorial) {
                                relToolbar.setVisibility(View.VISIBLE);
                            }
                            playerHandler.postDelayed(hideRunnable, 3000);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A first back press with the controls hidden only shows them; during a bridge a collapsed
        // panel is left alone.
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED && !isQuestionShow) {
            playerHandler.removeCallbacks(hideRunnable);
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            if (!isTutorial) {
                relToolbar.setVisibility(View.VISIBLE);
            }
            playerHandler.postDelayed(hideRunnable, 3000);
        } else if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            if (!isTutorial) {
                // Exit is logged as an end exit on the end screen and as a mid-content exit
                // otherwise.
                if (isMovieEnd) {
                    HashMap<String, String> mapExit = new HashMap<>();
                    if (nowPlayingVideo.getSeriesTitle() != null && !nowPlayingVideo.getSeriesTitle().equals("")) {
                        mapExit.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_SERIES);
                        mapExit.put(FirebaseAnalyticsConst.PARAM_SERIES_TITLE, nowPlayingVideo.getSeriesTitle());
                    } else {
                        mapExit.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_MOVIE);
                    }
                    mapExit.put(FirebaseAnalyticsConst.PARAM_CONTENT_TITLE, title);
                    TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_CONTENT_END_EXIT, mapExit);
                } else {
                    HashMap<String, String> mapExit = new HashMap<>();
                    if (nowPlayingVideo.getSeriesTitle() != null && !nowPlayingVideo.getSeriesTitle().equals("")) {
                        mapExit.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_SERIES);
                        mapExit.put(FirebaseAnalyticsConst.PARAM_SERIES_TITLE, nowPlayingVideo.getSeriesTitle());
                    } else {
                        mapExit.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_MOVIE);
                    }
                    mapExit.put(FirebaseAnalyticsConst.PARAM_CONTENT_TITLE, title);
                    TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_CONTENT_EXIT, mapExit);
                }

                // With the remote flag on and a non-zero ticket count, leaving needs confirmation,
                // and while a bridge plays nothing happens. Otherwise the seekbar loop is stopped
                // and the activity finishes.
                if (remoteConfig.getBoolean(LIMIT_PLAYING) && ticketForPlay != 0) {
                    if(!isQuestionShow) {
                        mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
                        showDialogExit();
                    }

                } else {
                    mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
                    finish();
                }
            } else {
                mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
                finish();
            }
        }
    }

    /**
     * Pauses playback unless at the end, then shows a dialog: yes finishes the activity, while
     * cancel and tapping outside only close it, leaving playback paused.
     */
    private void showDialogExit() {
        if (!isMovieEnd) {
            UtilTadoTV.showSnackBarCenter(context, mainlayout, context.getResources().getString(R.string.text_video_paused), Snackbar.LENGTH_SHORT);
            isPaused = true;
            player.setPlayWhenReady(false);
            ivPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play));
        }

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_quit_movie);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout yesLayout = (LinearLayout) dialog.findViewById(R.id.lin_yes);
        LinearLayout cancelLayout = (LinearLayout) dialog.findViewById(R.id.lin_cancel);

        yesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    /**
     * The first tap on an option selects it and clears the previous selection. A second tap on the
     * same option confirms it and plays it at once, without waiting for the bridge to end. For
     * example, taps on 0, 1, 1 select 0, move to 1, then play option 1.
     */
    private MovieOptionAdapter.OnItemClickListener itemClickListener = new MovieOptionAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, final MovieOption option, int position) {
            if (posAnwer != position) {
                TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_CONTENT_SINGLE_TAP, null);
                if (posAnwer != -1) {
                    arrayOption.get(posAnwer).setSelected(false);
                }
                posAnwer = position;
                arrayOption.get(position).setSelected(true);
                adapter.notifyDataSetChanged();
            } else {
                TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_CONTENT_DOUBLE_TAP, null);
                // Stopping at once keeps the bridge from reaching STATE_ENDED and running
                // executeNext during the 1000 ms wait.
                player.stop(true);
                if (!isTutorial) {
                    relToolbar.setVisibility(View.VISIBLE);
                }
                // The node being left becomes the rewind target, as in executeNext.
                lastStateMovie = nowPlayingVideo.getId();
                String idMovieFnl;
                if (posAnwer == -1) {
                    idMovieFnl = nowPlayingVideo.getDefaultOption();
                    for (int i = 0; i < arrayOption.size(); i++) {
                        if (arrayOption.get(i).getId().equals(idMovieFnl)) {
                            arrayOption.get(i).setSelected(true);
                            adapter.notifyItemChanged(i);
                        }
                    }
                } else {
                    idMovieFnl = nowPlayingVideo.getOption().get(posAnwer).getId();
                }
                // After 1000 ms the chosen node's main clip loads, as in executeNext, and
                // analytics record the choice as not the default.
                final String finalIdMovieFnl = idMovieFnl;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideQuestion();
                        if (!isTutorial) {
                            HashMap<String, String> mapOption = new HashMap<>();
                            if (nowPlayingVideo.getSeriesTitle() != null && !nowPlayingVideo.getSeriesTitle().equals("")) {
                                mapOption.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_SERIES);
                                mapOption.put(FirebaseAnalyticsConst.PARAM_SERIES_TITLE, nowPlayingVideo.getSeriesTitle());
                            } else {
                                mapOption.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_MOVIE);
                            }
                            mapOption.put(FirebaseAnalyticsConst.PARAM_CONTENT_TITLE, title);

                            if (nowPlayingVideo.getTitle() != null && nowPlayingVideo.getTitle().has(language)) {
                                mapOption.put(FirebaseAnalyticsConst.PARAM_BRIDGE_TITLE, nowPlayingVideo.getTitle().get(language).getAsString());
                            } else {
                                mapOption.put(FirebaseAnalyticsConst.PARAM_BRIDGE_TITLE, "");
                            }

                            nowPlayingVideo = getVideoObject(finalIdMovieFnl);
                            posAnwer = -1;
                            lastPosition = 0;
                            progressBar.setVisibility(View.VISIBLE);

                            if (nowPlayingVideo.getClipTitle() != null && nowPlayingVideo.getClipTitle().has(language)) {
                                mapOption.put(FirebaseAnalyticsConst.PARAM_CLIP_TITLE, nowPlayingVideo.getClipTitle().get(language).getAsString());
                            } else {
                                mapOption.put(FirebaseAnalyticsConst.PARAM_CLIP_TITLE, "");
                            }
                            mapOption.put(FirebaseAnalyticsConst.PARAM_DEFAULT,"false");
                            TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_STORYLINE, mapOption);

                            Map<String, Object> eventValue = new HashMap<>();
                            eventValue.put(AppsFlyerConst.PARAM_CONTENT_GENRE, movie.getGenre());
                            eventValue.put(AppsFlyerConst.PARAM_CONTENT_TITLE, movie.getTitle());
                            eventValue.put(AppsFlyerConst.PARAM_DEFAULT,"false");
                            AppsFlyerLib.getInstance().trackEvent(context,AppsFlyerConst.EVENT_OPTIONS_CLICK, eventValue);

                            Bundle params = new Bundle();
                            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, movie.getGenre());
                            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, movie.getTitle());
                            params.putString("default", "false");
                            AppEventsLogger logger = AppEventsLogger.newLogger(context);
                            logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL,params);
                        } else {
                            nowPlayingVideo = getVideoObject(finalIdMovieFnl);
                            posAnwer = -1;
                            lastPosition = 0;
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        player.stop(true);
                        MoviePlayLastWatchRequest moviePlayLastWatchRequest = new MoviePlayLastWatchRequest();
                        moviePlayLastWatchRequest.setId(nowPlayingVideo.getId());

                        if (nowPlayingVideo.isLocal()) {
                            DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                                @Override
                                public DataSource createDataSource() {
                                    return new AssetDataSource(context);
                                }
                            };
                            mediaSource = new ExtractorMediaSource
                                    .Factory(dataSourceFactory)
                                    .createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getUrl()));
                        } else {
                            if (isTutorial) {
                                mediaSource = new ExtractorMediaSource.Factory(mediaDataSourceFactory)
                                        .createMediaSource(Uri.parse(nowPlayingVideo.getUrl()));
                            } else {
                                mediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory)
                                        .createMediaSource(Uri.parse(nowPlayingVideo.getUrlResource().get(videoQuality).getAsString()));
                            }
                        }


                        if (!subtitle.equals("off")) {
                            Format subtitleFormat = Format.createTextSampleFormat(
                                    null, MimeTypes.APPLICATION_SUBRIP, Format.NO_VALUE, subtitle, null);
                            SingleSampleMediaSource subtitleSource =
                                    new SingleSampleMediaSource(Uri.parse(nowPlayingVideo.getSubtitle().get(subtitle).getAsString()), mediaDataSourceFactory, subtitleFormat, C.TIME_UNSET);
                            mergedSource = new MergingMediaSource(mediaSource, subtitleSource);
                        } else {
                            mergedSource = new MergingMediaSource(mediaSource);
                        }

                        player.prepare(mergedSource, true, false);
                        player.setPlayWhenReady(true);
                        if (isTutorial) {
                            relToolbarSkip.setVisibility(View.VISIBLE);
                        }

                    }
                }, 1000);
            }
        }
    };

    /**
     * Only hides the error overlay; the player keeps buffering, and READY hides the overlay too.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            relError.setVisibility(View.GONE);
        }
    };

    /**
     * Marks the first fixed choice as selected with a white fill and black text, and styles the
     * second as unselected; choice2Listener does the reverse.
     */
    private View.OnClickListener choice1Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            relChoiceFirst.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_extra_white));
            relChoiceSecond.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_extra_stroke_white));
            tvChoiceFirst.setTextColor(ContextCompat.getColor(context, R.color.black));
            tvChoiceSecond.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
    };

    private View.OnClickListener choice2Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            relChoiceFirst.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_extra_stroke_white));
            relChoiceSecond.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_extra_white));
            tvChoiceFirst.setTextColor(ContextCompat.getColor(context, R.color.white));
            tvChoiceSecond.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
    };

    /**
     * Remote config keys. LIMIT_PLAYING gates the exit confirmation dialog.
     */
    private static final String LIMIT_PLAYING = "limit_playing";
    private static final String LIMIT_POPUP_PLAY = "limit_popup_play";

    private Player.EventListener playerListener = new Player.EventListener() {
        // The previous playback state, kept so a repeated report of the same state can be told
        // apart from a real change.
        private int lastPlaybackState = Player.STATE_IDLE;

        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            System.out.println("Loading changed : " + isLoading);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // ExoPlayer reports the state again when only playWhenReady changes, so comparing with
            // the last state separates a new state from a repeat.
            boolean repeated = playbackState == lastPlaybackState;
            lastPlaybackState = playbackState;
            switch (playbackState) {
                case Player.STATE_READY:
                    System.out.println("Playback State Ready");
                    // After 500 ms the clip is treated as loaded: pending error display is
                    // cancelled, the spinner and placeholder go away, both progress widgets are
                    // reset with their maximum set to the clip duration, and the seekbar loop
                    // starts.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            errorHandler.removeCallbacks(showRunnable);
                            relError.setVisibility(View.GONE);

                            progressBar.setVisibility(View.GONE);
                            placeVideo.stop();
                            placeVideo.setVisibility(View.GONE);
                            Log.d("HomeTime", "Prepared Duration " + player.getDuration());
                            csbPlayer.setProgress(0);
                            pbTimer.setProgress(0);
                            csbPlayer.setMax(player.getDuration());
                            pbTimer.setMax((int) player.getDuration());

                            // Auto-hide restarts only for a main clip; during a bridge the toolbar
                            // stays hidden and the panel stays expanded for the question.
                            playerHandler.removeCallbacks(hideRunnable);
                            if (!isTutorial) {
                                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                            } else {
                                if (!isFirstVideo) {
                                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                                }
                            }
                            mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);

                            if (!isQuestionShow) {
                                if (!isTutorial) {
                                    relToolbar.setVisibility(View.VISIBLE);
                                }
                                playerHandler.postDelayed(hideRunnable, 3000);
                            } else {
                                relToolbar.setVisibility(View.GONE);
                            }

                        }
                    }, 500);

                    break;
                case Player.STATE_BUFFERING:
                    System.out.println("Playback State Buffering");
                    // If buffering lasts 10000 ms without READY, showRunnable reveals the error
                    // overlay.
                    progressBar.setVisibility(View.VISIBLE);
                    errorHandler.postDelayed(showRunnable, 10000);
                    break;
                case Player.STATE_IDLE:
                    break;
                // A clip finished.
                case Player.STATE_ENDED:
                    // Once: a playWhenReady change repeats the state.
                    if (!repeated)
                        executeNext();
                    break;
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        // Errors are always sent to Crashlytics, but a dialog appears only while the error overlay
        // is hidden. The tutorial offers retry, which prepares the same mergedSource again, or
        // skip. A movie shows a dialog for non-source errors only.
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Crashlytics.logException(error);
            if (relError.getVisibility() == View.GONE) {
                if (isTutorial) {
                    Crashlytics.logException(new Exception("Error play video tutorial"+error.getLocalizedMessage()));
                    UtilTadoTV.selectionFix(context,
                            context.getResources().getString(R.string.text_oops),
                            context.getResources().getString(R.string.text_error_video),
                            context.getResources().getString(R.string.text_error_video_retry),
                            context.getResources().getString(R.string.text_error_video_skip), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    player.prepare(mergedSource, true, false);
                                    player.setPlayWhenReady(true);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    skipListener.onClick(new View(context));
                                }
                            });
                } else if (error.type != ExoPlaybackException.TYPE_SOURCE) {
                    UtilTadoTV.selectionFix(context,
                            context.getResources().getString(R.string.text_oops),
                            context.getResources().getString(R.string.error_something_wrong),
                            context.getResources().getString(R.string.text_retry),
                            context.getResources().getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Retry steps the quality down one level and rebuilds: auto,
                                    // ultra or high become basic, and basic becomes low. At low
                                    // nothing is rebuilt, so the dialog just closes.
                                    if (videoQuality.equals("auto") || videoQuality.equals("ultra") || videoQuality.equals("high")) {
                                        videoQuality = "basic";
                                        UtilSessionPlayer.setVideoQuality(prefPlayer,videoQuality);
                                        changeVideoQuality();
                                    } else if (videoQuality.equals("basic")) {
                                        videoQuality = "low";
                                        UtilSessionPlayer.setVideoQuality(prefPlayer,videoQuality);
                                        changeVideoQuality();
                                    }
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Cancel asks for exit confirmation when the remote flag is
                                    // on; otherwise it finishes at once.
                                    if (remoteConfig.getBoolean(LIMIT_PLAYING)) {
                                        showDialogExit();
                                    } else {
                                        dialog.dismiss();
                                        finish();
                                    }
                                }
                            });
                }
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {

        }
    };
    /**
     * Opens the rate screen with the current rating; its result updates rating in
     * onActivityResult. The tutorial does not open it.
     */
    private View.OnClickListener rateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ivRateMovie.performClick();
            if (!isTutorial) {
                Intent rate = new Intent(context, RateMovieDialog.class);
                rate.putExtra("idMovie", String.valueOf(idMovie));
                rate.putExtra("rating", rating);
                rate.putExtra("title", movie.getTitle());
                rate.putExtra("genre", movie.getGenre());
                startActivityForResult(rate, RATE_CODE);
            }
        }
    };
    private View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ivShare.performClick();
            if (!isTutorial) {
                // With no link cached, it is fetched behind a blocking progress dialog and then
                // shared; a failure shows the server message. A cached link is shared at once,
                // with a share event logged.
                if (shareLink.equals("")) {
                    final ProgressDialog pd = new ProgressDialog(context);
                    pd.setCancelable(false);
                    pd.setMessage(getString(R.string.text_please_wait));
                    pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                    pd.show();
                    TadoTV.getInstance(context).getMovieShareLink(idMovie, new Callback<RestResponse<ShareLinkResponse>>() {
                        @Override
                        public void onSuccess(int code, RestResponse<ShareLinkResponse> response) {
                            pd.dismiss();
                            shareLink = response.getData().getLink();
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_TEXT, shareLink);
                            context.startActivity(Intent.createChooser(share, "Share Tado TV to"));
                        }

                        @Override
                        public void onFailed(int code, String message) {
                            pd.dismiss();
                            UtilTadoTV.info(context, code, getString(R.string.error), message);
                        }
                    });

                } else {

                    HashMap<String, String> mapShare = new HashMap<>();
                    if (nowPlayingVideo.getSeriesTitle() != null && !nowPlayingVideo.getSeriesTitle().equals("")) {
                        mapShare.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_SERIES);
                        mapShare.put(FirebaseAnalyticsConst.PARAM_SERIES_TITLE, nowPlayingVideo.getSeriesTitle());
                    } else {
                        mapShare.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_MOVIE);
                    }
                    mapShare.put(FirebaseAnalyticsConst.PARAM_CONTENT_TITLE, title);
                    mapShare.put(FirebaseAnalyticsConst.PARAM_SHARE_METHOD, "");
                    TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_SHARE_CONTENT, mapShare);

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, shareLink);
                    context.startActivity(Intent.createChooser(share, "Share Tado TV to"));
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A rate result brings the new rating, or "7" if the extra is missing; a login result
        // reloads the plot through callApi.
        if (requestCode == RATE_CODE && resultCode == RESULT_OK) {
            rating = data.getExtras().getString("rating", "7");
        } else if (requestCode == LOGIN_CODE && resultCode == RESULT_OK) {
            callApi();
        }
    }

    /**
     * Reloads the movie payload after login, since a logged-in user may receive different data. It
     * refreshes quality and subtitle availability in prefs and re-reads the current node from the
     * new plot, but the clip already playing is not rebuilt.
     */
    private void callApi() {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.text_please_wait));
        pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pd.show();
        TadoTV.getInstance(context).moviePlayer(idMovie, false, new Callback<RestResponse<JsonObject>>() {
            @Override
            public void onSuccess(int code, RestResponse<JsonObject> response) {
                // A response without data is handled as a failure, which dismisses the dialog and
                // shows the message.
                if (response.getData() == null) {
                    onFailed(code, response.getMessage());
                    return;
                }
                pd.dismiss();
                Log.d("HomeResponse", response.getData().toString());
                data = response.getData().toString();
                try {
                    mainJsonData = new JSONObject(data);
                    jsonData = mainJsonData.getJSONObject("moviePlot");
                    JSONArray jsonArray = mainJsonData.getJSONObject("info").getJSONArray("quality");
                    UtilSessionPlayer.setQualityLength(prefPlayer, jsonArray.length());

                    JSONObject jsonObject = mainJsonData.getJSONObject("info").getJSONObject("subtitle_name");
                    UtilSessionPlayer.setSubtitleEn(prefPlayer, jsonObject.has("EN"));
                    UtilSessionPlayer.setSubtitleId(prefPlayer, jsonObject.has("ID"));
                    nowPlayingVideo = getVideoObject(nowPlayingVideo.getId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int code, String message) {
                pd.dismiss();
                UtilTadoTV.info(context, code, getString(R.string.error), message);
            }
        });

    }

    private View.OnClickListener settingListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Auto-hide stops while the setting sheet is open; its dismiss listener restarts it.
            playerHandler.removeCallbacks(hideRunnable);
            if (!settingBottomDialogFragment.isAdded()) {
                settingBottomDialogFragment.show(getSupportFragmentManager(), "setting_dialog_fragment");
                showBottomDialogStatus = DIALOG_BOTTOM_SETTING;
            }
        }
    };
    private View.OnClickListener toolbarShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Sharing pauses playback first, unless at the end, and cancels auto-hide so the
            // controls stay visible after the chooser closes.
            if (!isMovieEnd) {
                UtilTadoTV.showSnackBarCenter(context, mainlayout, context.getResources().getString(R.string.text_video_paused), Snackbar.LENGTH_SHORT);
                isPaused = true;
                player.setPlayWhenReady(false);
                ivPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play));
                playerHandler.removeCallbacks(hideRunnable);
            }
            if (shareLink.equals("")) {
                final ProgressDialog pd = new ProgressDialog(context);
                pd.setCancelable(false);
                pd.setMessage(getString(R.string.text_please_wait));
                pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                pd.show();
                TadoTV.getInstance(context).getMovieShareLink(idMovie, new Callback<RestResponse<ShareLinkResponse>>() {
                    @Override
                    public void onSuccess(int code, RestResponse<ShareLinkResponse> response) {
                        pd.dismiss();
                        shareLink = response.getData().getLink();
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT, shareLink);
                        context.startActivity(Intent.createChooser(share, "Share Tado TV to"));
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        pd.dismiss();
                        UtilTadoTV.info(context, code, getString(R.string.error), message);
                    }
                });

            } else {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, shareLink);
                context.startActivity(Intent.createChooser(share, "Share Tado TV to"));
            }
        }
    };
    /**
     * Counts taps whose ACTION_UP lands within 5000 ms of the first tap of a series and shows the
     * count. For example, taps at 0, 2000 and 6000 ms show 1, 2, then 1, because the start time
     * moves only when a new series starts.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    System.out.println("Count up");
                    long currTime = System.currentTimeMillis();
                    if (startMillis != 0 && (currTime - startMillis <= 5000)) {
                        System.out.println("Count nambah");
                        count++;
                        UtilTadoTV.showSnackBarCenter(context, mainlayout, "count " + count, Snackbar.LENGTH_SHORT);
                    } else {
                        startMillis = currTime;
                        count = 1;
                        System.out.println("Count satu");
                        UtilTadoTV.showSnackBarCenter(context, mainlayout, "count " + count, Snackbar.LENGTH_SHORT);
                    }
                    return true;
            }
            return false;
        }
    };
    private View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The player's own playWhenReady decides the direction, and isPaused mirrors it so
            // onResume, hideRunnable and the quality rebuild respect the user's pause.
            if (player.getPlayWhenReady()) {
                UtilTadoTV.showSnackBarCenter(context, mainlayout, context.getResources().getString(R.string.text_video_paused), Snackbar.LENGTH_SHORT);
                if (!isTutorial) {

                    HashMap<String, String> mapPause = new HashMap<>();
                    if (nowPlayingVideo.getSeriesTitle() != null && !nowPlayingVideo.getSeriesTitle().equals("")) {
                        mapPause.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_SERIES);
                        mapPause.put(FirebaseAnalyticsConst.PARAM_SERIES_TITLE, nowPlayingVideo.getSeriesTitle());
                    } else {
                        mapPause.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_MOVIE);
                    }
                    mapPause.put(FirebaseAnalyticsConst.PARAM_CONTENT_TITLE, title);
                    if (nowPlayingVideo.getClipTitle() != null && nowPlayingVideo.getClipTitle().has(language)) {
                        mapPause.put(FirebaseAnalyticsConst.PARAM_CLIP_TITLE, nowPlayingVideo.getClipTitle().get(language).getAsString());
                    } else {
                        mapPause.put(FirebaseAnalyticsConst.PARAM_CLIP_TITLE, "");
                    }
                    TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_CONTENT_PAUSE, mapPause);
                }
                isPaused = true;
                player.setPlayWhenReady(false);
                ivPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play));
                playerHandler.removeCallbacks(hideRunnable);
            } else {
                UtilTadoTV.showSnackBarCenter(context, mainlayout, context.getResources().getString(R.string.text_video_play), Snackbar.LENGTH_SHORT);
                isPaused = false;
                player.setPlayWhenReady(true);
                ivPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause));
                playerHandler.postDelayed(hideRunnable, 3000);
            }
        }
    };
    /**
     * Each icon press seeks 5000 ms back, and presses within 1000 ms of the last one raise the
     * count in the label only. For example, three presses 400 ms apart show -5, -10 and -15
     * seconds but move 15 seconds in all.
     */
    private View.OnTouchListener backwardListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    playerHandler.removeCallbacks(hideRunnable);
                    System.out.println("Count up");
                    long currTime = System.currentTimeMillis();
                    if (startMillisBackward != 0 && (currTime - startMillisBackward <= 1000)) {
                        startMillisBackward = currTime;
                        countBackward++;
                    } else {
                        startMillisBackward = currTime;
                        countBackward = 1;
                    }
                    if (TadoTVSession.isLoggedIn()) {
                        UtilTadoTV.showSnackBarCenter(context, mainlayout, "-" + (countBackward) * 5 + " " + context.getResources().getString(R.string.text_seconds), Snackbar.LENGTH_SHORT);
                        playerHandler.postDelayed(hideRunnable, 3000);
                        // Less than 5000 ms into the clip, it restarts the clip at the first node,
                        // and elsewhere goes back to the previous bridge.
                        if (player.getCurrentPosition() - 5000 < 0) {
                            if (lastStateMovie.equals("0")) {
                                player.seekTo(0);
                            } else {
                                executePrevious();
                            }
                        } else {
                            player.seekTo(player.getCurrentPosition() - 5000);
                        }

                    } else if (!videoControlLoginBottomDialogFragment.isAdded()) {
                        videoControlLoginBottomDialogFragment.show(getSupportFragmentManager(), "videocontrol_login_dialog_fragment");
                        showBottomDialogStatus = DIALOG_BOTTOM_VIDEOCONTROLLOGIN;
                    }
                    v.setPressed(false);
                    break;

                case MotionEvent.ACTION_DOWN:
                    v.setPressed(true);
                    break;
            }
            // Returning true consumes every event of the icon, so the pressed state is set by hand
            // on down and up.
            return true;
        }
    };
    /**
     * Restarts the story from the node under key "0": every branching field is reset, the
     * placeholder shows until READY, and the first main clip is built as in initData with the
     * current quality and subtitle.
     */
    private View.OnClickListener replayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ivReplay.performClick();
            try {
                if (!isTutorial) {
                    HashMap<String, String> mapReplay = new HashMap<>();
                    if (nowPlayingVideo.getSeriesTitle() != null && !nowPlayingVideo.getSeriesTitle().equals("")) {
                        mapReplay.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_SERIES);
                        mapReplay.put(FirebaseAnalyticsConst.PARAM_SERIES_TITLE, nowPlayingVideo.getSeriesTitle());
                    } else {
                        mapReplay.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_MOVIE);
                    }
                    mapReplay.put(FirebaseAnalyticsConst.PARAM_CONTENT_TITLE, title);
                    TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_CONTENT_END_REPLAY, mapReplay);
                }
                lastStateMovie = "0";
                posAnwer = -1;
                lastPosition = 0;
                isQuestionShow = false;
                isMovieEnd = false;
                String id = jsonData.getJSONObject("0").getString("id");
                nowPlayingVideo = getVideoObject(id);
                if (!isTutorial) {
                    relToolbar.setVisibility(View.VISIBLE);
                }

                hideQuestion();

                placeVideo.play();
                placeVideo.setVisibility(View.VISIBLE);
                player.stop(true);

                MoviePlayLastWatchRequest moviePlayLastWatchRequest = new MoviePlayLastWatchRequest();
                moviePlayLastWatchRequest.setId(nowPlayingVideo.getId());
                if (nowPlayingVideo.isLocal()) {
                    DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                        @Override
                        public DataSource createDataSource() {
                            return new AssetDataSource(context);
                        }
                    };
                    mediaSource = new ExtractorMediaSource
                            .Factory(dataSourceFactory)
                            .createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getUrl()));
                } else {
                    if (isTutorial) {
                        mediaSource = new ExtractorMediaSource.Factory(mediaDataSourceFactory)
                                .createMediaSource(Uri.parse(nowPlayingVideo.getUrl()));
                    } else {
                        mediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory)
                                .createMediaSource(Uri.parse(nowPlayingVideo.getUrlResource().get(videoQuality).getAsString()));
                    }
                }

                if (!subtitle.equals("off")) {
                    Format subtitleFormat = Format.createTextSampleFormat(
                            null, MimeTypes.APPLICATION_SUBRIP, Format.NO_VALUE, subtitle, null);
                    SingleSampleMediaSource subtitleSource =
                            new SingleSampleMediaSource(Uri.parse(nowPlayingVideo.getSubtitle().get(subtitle).getAsString()), mediaDataSourceFactory, subtitleFormat, C.TIME_UNSET);
                    mergedSource = new MergingMediaSource(mediaSource, subtitleSource);
                } else {
                    mergedSource = new MergingMediaSource(mediaSource);
                }

                player.prepare(mergedSource, true, false);
                player.setPlayWhenReady(true);
                if (isTutorial) {
                    ivBackward.setEnabled(false);
                    ivBackward.setVisibility(View.INVISIBLE);

                    ivForward.setEnabled(false);
                    ivForward.setVisibility(View.INVISIBLE);

                    backwardView.setVisibility(View.GONE);
                    forwardView.setVisibility(View.GONE);
                    playerBackwardView.setVisibility(View.GONE);
                    playerForwardView.setVisibility(View.GONE);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Logs a rewind, from the end screen or mid-story, with the bridge title in the current label
     * language, then replays the previous bridge through executePrevious.
     */
    private View.OnClickListener rewindListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ivLastCheck.performClick();
            if (!isTutorial) {
                if (isMovieEnd) {
                    HashMap<String, String> mapRewindFin = new HashMap<>();
                    if (nowPlayingVideo.getSeriesTitle() != null && !nowPlayingVideo.getSeriesTitle().equals("")) {
                        mapRewindFin.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_SERIES);
                        mapRewindFin.put(FirebaseAnalyticsConst.PARAM_SERIES_TITLE, nowPlayingVideo.getSeriesTitle());
                    } else {
                        mapRewindFin.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_MOVIE);
                    }
                    mapRewindFin.put(FirebaseAnalyticsConst.PARAM_CONTENT_TITLE, title);
                    if (nowPlayingVideo.getTitle() != null && nowPlayingVideo.getTitle().has(language)) {
                        mapRewindFin.put(FirebaseAnalyticsConst.PARAM_BRIDGE_TITLE, nowPlayingVideo.getTitle().get(language).getAsString());
                    } else {
                        mapRewindFin.put(FirebaseAnalyticsConst.PARAM_BRIDGE_TITLE, "");
                    }
                    TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_CONTENT_END_BACKWARD, mapRewindFin);
                } else {
                    HashMap<String, String> mapRewind = new HashMap<>();
                    if (nowPlayingVideo.getSeriesTitle() != null && !nowPlayingVideo.getSeriesTitle().equals("")) {
                        mapRewind.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_SERIES);
                        mapRewind.put(FirebaseAnalyticsConst.PARAM_SERIES_TITLE, nowPlayingVideo.getSeriesTitle());
                    } else {
                        mapRewind.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_MOVIE);
                    }
                    mapRewind.put(FirebaseAnalyticsConst.PARAM_CONTENT_TITLE, title);
                    if (nowPlayingVideo.getTitle() != null && nowPlayingVideo.getTitle().has(language)) {
                        mapRewind.put(FirebaseAnalyticsConst.PARAM_BRIDGE_TITLE, nowPlayingVideo.getTitle().get(language).getAsString());
                    } else {
                        mapRewind.put(FirebaseAnalyticsConst.PARAM_BRIDGE_TITLE, "");
                    }
                    TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_CONTENT_BACKWARD, mapRewind);
                }
            }
            executePrevious();
        }
    };
    private View.OnClickListener thumbnailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            screenClick();
        }
    };

    /**
     * The toolbar back arrow follows the same exit rule as onBackPressed but does not check for a
     * bridge, so it can ask for confirmation during a question too.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
            if (!isTutorial && remoteConfig.getBoolean(LIMIT_PLAYING) && ticketForPlay != 0) {
                showDialogExit();
            } else {
                finish();
            }
        }
    };

    /**
     * A lone tap waits 500 ms and then toggles the controls. A second tap within 500 ms of the
     * last cancels that and seeks 5000 ms forward, and each later tap adds 5000 ms more. The label
     * shows (count - 1) * 5, for example taps at 0, 300 and 600 ms show +5 and +10.
     */
    private View.OnTouchListener tapforwardListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    playerHandler.removeCallbacks(hideRunnable);
                    System.out.println("Count up");
                    long currTime = System.currentTimeMillis();
                    if (startMillisTapForward != 0 && (currTime - startMillisTapForward <= 500)) {
                        startMillisTapForward = currTime;
                        countTapForward++;
                    } else {
                        startMillisTapForward = currTime;
                        countTapForward = 1;
                    }
                    if (countTapForward > 1) {
                        if (TadoTVSession.isLoggedIn()) {
                            UtilTadoTV.showSnackBarCenter(context, mainlayout, "+" + (countTapForward - 1) * 5 + " " + context.getResources().getString(R.string.text_seconds), Snackbar.LENGTH_SHORT);
                            expandHandler.removeCallbacks(expandRunnable);
                            playerHandler.postDelayed(hideRunnable, 3000);
                            // A seek past the clip's duration ends the clip early through
                            // executeNext instead of seeking.
                            if (player.getCurrentPosition() + 5000 > player.getDuration()) {
                                executeNext();
                            } else {
                                player.seekTo(player.getCurrentPosition() + 5000);
                            }
                        } else if (!videoControlLoginBottomDialogFragment.isAdded()) {
                            videoControlLoginBottomDialogFragment.show(getSupportFragmentManager(), "videocontrol_login_dialog_fragment");
                            showBottomDialogStatus = DIALOG_BOTTOM_VIDEOCONTROLLOGIN;
                        }
                    } else {
                        expandHandler.postDelayed(expandRunnable, 500);
                    }
                    return true;
            }
            return false;
        }
    };

    /**
     * Same as backwardListener but forward: each press moves 5000 ms, and a press that would pass
     * the duration goes to executeNext.
     */
    private View.OnTouchListener forwardListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    playerHandler.removeCallbacks(hideRunnable);
                    System.out.println("Count up");
                    long currTime = System.currentTimeMillis();
                    if (startMillisForward != 0 && (currTime - startMillisForward <= 1000)) {
                        startMillisForward = currTime;
                        countForward++;
                    } else {
                        startMillisForward = currTime;
                        countForward = 1;
                    }
                    if (TadoTVSession.isLoggedIn()) {
                        UtilTadoTV.showSnackBarCenter(context, mainlayout, "+" + (countForward) * 5 + " " + context.getResources().getString(R.string.text_seconds), Snackbar.LENGTH_SHORT);
                        playerHandler.postDelayed(hideRunnable, 3000);
                        if (player.getCurrentPosition() + 5000 > player.getDuration()) {
                            executeNext();
                        } else {
                            player.seekTo(player.getCurrentPosition() + 5000);
                        }

                    } else if (!videoControlLoginBottomDialogFragment.isAdded()) {
                        videoControlLoginBottomDialogFragment.show(getSupportFragmentManager(), "videocontrol_login_dialog_fragment");
                        showBottomDialogStatus = DIALOG_BOTTOM_VIDEOCONTROLLOGIN;
                    }
                    v.setPressed(false);
                    break;

                case MotionEvent.ACTION_DOWN:
                    v.setPressed(true);
                    break;

            }
            return true;
        }
    };

    /**
     * Mirror of tapforwardListener, seeking 5000 ms back per extra tap; near the start it restarts
     * the first clip or returns to the previous bridge, as backwardListener does.
     */
    private View.OnTouchListener tapBackwardListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    playerHandler.removeCallbacks(hideRunnable);
                    System.out.println("Count up");
                    long currTime = System.currentTimeMillis();
                    if (startMillisTapBackward != 0 && (currTime - startMillisTapBackward <= 500)) {
                        startMillisTapBackward = currTime;
                        countTapBackward++;
                    } else {
                        startMillisTapBackward = currTime;
                        countTapBackward = 1;
                    }
                    if (countTapBackward > 1) {
                        if (TadoTVSession.isLoggedIn()) {
                            UtilTadoTV.showSnackBarCenter(context, mainlayout, "-" + (countTapBackward - 1) * 5 + " " + context.getResources().getString(R.string.text_seconds), Snackbar.LENGTH_SHORT);
                            expandHandler.removeCallbacks(expandRunnable);
                            playerHandler.postDelayed(hideRunnable, 3000);
                            if (player.getCurrentPosition() - 5000 < 0) {
                                if (lastStateMovie.equals("0")) {
                                    player.seekTo(0);
                                } else {
                                    executePrevious();
                                }
                            } else {
                                player.seekTo(player.getCurrentPosition() - 5000);
                            }

                        } else if (!videoControlLoginBottomDialogFragment.isAdded()) {
                            videoControlLoginBottomDialogFragment.show(getSupportFragmentManager(), "videocontrol_login_dialog_fragment");
                            showBottomDialogStatus = DIALOG_BOTTOM_VIDEOCONTROLLOGIN;
                        }
                    } else {
                        expandHandler.postDelayed(expandRunnable, 500);
                    }

                    return true;

            }

            return false;
        }
    };

    /**
     * Leaves the tutorial. The event carries the clip title during a main clip, or the bridge
     * title during a bridge. The tutorial is then marked seen so it does not start again, and the
     * app returns to SplashActivity.
     */
    private View.OnClickListener skipListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);

            HashMap<String, String> mapSkip = new HashMap<>();
            if (!isQuestionShow) {
                if (nowPlayingVideo.getClipTitle() != null && nowPlayingVideo.getClipTitle().has(language)) {
                    mapSkip.put(FirebaseAnalyticsConst.PARAM_CLIP_TITLE, nowPlayingVideo.getClipTitle().get(language).getAsString());
                } else {
                    mapSkip.put(FirebaseAnalyticsConst.PARAM_CLIP_TITLE, "");
                }
            } else {
                if (nowPlayingVideo.getTitle() != null && nowPlayingVideo.getTitle().has(language)) {
                    mapSkip.put(FirebaseAnalyticsConst.PARAM_BRIDGE_TITLE, nowPlayingVideo.getTitle().get(language).getAsString());
                } else {
                    mapSkip.put(FirebaseAnalyticsConst.PARAM_BRIDGE_TITLE, "");
                }
            }
            TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_TUTORIAL_EXIT, mapSkip);

            UtilSessionFirstIn.setShowTutorial(getSharedPreferences("com.cynotor.tv.firstin", MODE_PRIVATE), false);
            Intent skip = new Intent(context, SplashActivity.class);
            startActivity(skip);
            finish();
        }
    };
}
