/*
 * Plays an interactive, branching video story in one activity. The plot JSON is read through
 * UtilSessionPlayer when the activity opens and replaced by callApi after login. It maps entry ids
 * to clips. Each clip becomes one ExoPlayer playlist: the clip, merged with an optional SubRip
 * subtitle, followed by its bridge clip. When playback reaches the bridge, onTracksChanged shows a
 * question with options. When the bridge ends, executeNext loads the clip of the tapped or default
 * option; a clip with no bridge ends on the final screen. Handler timers auto-hide the controls,
 * show the error layer after long buffering, and tick every 500 ms to drive the progress bars and
 * timed banners.
 */
package com.cynotor.tv.views.activities;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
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
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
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
import com.cynotor.tv.api.TadoTVLocalData;
import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.model.MovieOption;
import com.cynotor.tv.api.model.MovieVideo;
import com.cynotor.tv.api.model.VideoMetadata;
import com.cynotor.tv.api.rest.Callback;
import com.cynotor.tv.api.rest.request.BannerTrackRequest;
import com.cynotor.tv.api.rest.request.MoviePlayLastWatchRequest;
import com.cynotor.tv.api.rest.response.MovieRateResponse;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.api.rest.response.ShareLinkResponse;
import com.cynotor.tv.api.session.TadoTVSession;
import com.cynotor.tv.services.CustomTabsBroadcastReceiver;
import com.cynotor.tv.utils.AppsFlyerConst;
import com.cynotor.tv.utils.FirebaseAnalyticsConst;
import com.cynotor.tv.utils.FixedLinearLayoutManager;
import com.cynotor.tv.utils.TextureVideoView;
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

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Three flags set the mode that the listeners check. isQuestionShow marks a bridge with its
 * question on screen, isMovieEnd marks the final screen, and isPaused marks a pause made by the
 * user. Views and listeners are held in fields; initView binds the views and attaches most
 * listeners, and initBanner attaches the banner ones, so the listener fields must be initialised
 * before those calls, which Java's field-initialisation order guarantees.
 */
public class TestPlayMovieActivity extends AppCompatActivity {

    private Context context;
    /**
     * Raw plot JSON text. It is parsed into mainJsonData, and the moviePlot object inside it
     * becomes jsonData.
     */
    private String data;
    /**
     * The moviePlot object. It holds plot entries keyed by their id, plus a key "0" whose id field
     * names the first entry. getVideoObject looks ids up here, so each id passed to it must be a
     * key of this object.
     */
    private JSONObject jsonData;
    /**
     * Whole plot document. Its info object supplies watch_uid for last-watched records, the
     * quality list and subtitle_name.
     */
    private JSONObject mainJsonData;
    /**
     * Server id of the movie, sent with the rating, share-link and player requests. It is 0 when
     * the extra is absent.
     */
    private int idMovie;
    private String title;
    /**
     * Plot entry to resume from. When it is empty, initData starts from the entry named by key
     * "0".
     */
    private String id;
    /**
     * Entry whose question came before the resumed one. initData copies it into lastStateMovie so
     * that backward and the last-check button can return to that question.
     */
    private String idPrev;
    private String directory;
    /**
     * When nonzero and the limit_playing remote flag is on, both back paths ask before leaving.
     * The default is 0.
     */
    private int ticketForPlay;
    /**
     * True while a bridge plays with its question on screen. While it is set, onTracksChanged
     * skips its clip/bridge handling, the tick moves pbTimer instead of csbPlayer, and executeNext
     * treats the end as the moment to apply an answer.
     */
    private boolean isQuestionShow = false;

    private SlidingUpPanelLayout slidingUpPanelLayout;
    private ImageView ivBack;
    private RelativeLayout mainlayout, relToolbar, relError;
    private LinearLayout linRetry;
    private View screenView;
    private View backwardView;
    private View forwardView;
    private PlayerView playerView;


    private ImageView ivThumbnail;

    private ImageView ivBanner;
    private RelativeLayout relBanner;
    private RelativeLayout relBannerClose;
    private ImageView ivToolbarSetting;
    private ImageView ivToolbarShare;

    private RelativeLayout relDetail;
    private TextView tvAdvertisement;
    private TextView tvGenre;
    private TextView tvSmallTitle;
    private TextView tvTitle;
    private TextView tvViews;
    private TextView tvTime;

    private TextView tvDesc;
    private RelativeLayout relPlayer;
    private RelativeLayout relTooltip;
    private CircularSeekBar csbPlayer;

    private ProgressBar progressBar;
    private ViewAnimator animator;

    private LinearLayout linQuestion;
    private LinearLayout linDetail;
    private LinearLayout linFinish;
    private LinearLayout linReplay;
    private LinearLayout linLastCheck;
    private LinearLayout linRateMovie;
    private LinearLayout linShare;
    private ImageView ivReplay;
    private ImageView ivLastCheck;
    private ImageView ivRateMovie;
    private ImageView ivShare;
    private RelativeLayout relPause;
    private ImageView ivPause;
    private ImageView ivBackward;
    private ProgressBar pbTimer;
    private TextView tvQuestion;
    private RelativeLayout relChoiceFirst;
    private RelativeLayout relChoiceSecond;
    private TextView tvChoiceFirst;
    private TextView tvChoiceSecond;
    private RecyclerView rvOption;
    private ImageView ivForward;
    private TextureVideoView placeVideo;
    private SimpleExoPlayer player;
    /**
     * Last playlist built: mergedSource first, then the bridge as a second window when there is
     * one. initData, the option paths, replay, executePrevious and both change methods rebuild it.
     */
    private ConcatenatingMediaSource mediaSource;
    /**
     * The clip video merged with a sideloaded subtitle track when subtitles are on, or the clip
     * alone when they are off.
     */
    private MergingMediaSource mergedSource;
    /**
     * Adaptive selector fed by bandwidthMeter. It is created in initPlayer before the player,
     * which needs it.
     */
    private DefaultTrackSelector trackSelector;
    private boolean playWhenReady;
    private int currentWindow;
    private long playbackPosition;
    private SubtitleView subtitleView;
    private View playerForwardView;
    private View playerBackwardView;

    long lastPosition = 0;
    long lastIndexPosition = 0;
    /**
     * playerHandler runs hideRunnable, the 3-second auto-hide of the controls. errorHandler runs
     * showRunnable, which shows the error layer 10 s into buffering. expandHandler runs
     * expandRunnable, the delayed single-tap action of the seek zones. Each Runnable is removed by
     * reference from its own handler, so every post and removal must use the matching pair.
     */
    private Handler playerHandler;
    private Handler errorHandler;
    private Handler expandHandler;
    private Runnable hideRunnable;
    private Runnable showRunnable;
    private Runnable expandRunnable;
    /**
     * Main-thread handler that carries the progress and banner tick below. It is started by the
     * ready and tracks-changed runnables, and stopped by executeNext, onTracksChanged, the back
     * paths and onDestroy.
     */
    private Handler mSeekbarUpdateHandler = new Handler();
    /**
     * During a question, pbTimer counts through the bridge; otherwise csbPlayer follows the clip.
     * Both have their max set to the window's duration when the window becomes ready, so the
     * progress ranges from 0 up to that max.
     */
    private Runnable mUpdateSeekbar = new Runnable() {
        @Override
        public void run() {
            if (!isQuestionShow) {
                csbPlayer.setProgress(player.getCurrentPosition());
            } else {
                pbTimer.setProgress((int) player.getCurrentPosition());
            }
            if (bannerMetadata != null && bannerMetadata.getMedia() != null) {
                // Each banner appears at most once per clip or bridge. show… sets its Showed flag,
                // and onTracksChanged clears it on entering a bridge, as do the clip-loading paths
                // such as initData, executePrevious and executeNext.
                if (bannerMetadata.getMedia().getBanner().getHorizontal() != null && !isBannerHorizontalShowed) {
                    // The start time is in seconds, and the L suffix makes the product a long.
                    // Example: a start of 12 gives 12000, so the banner appears on the first tick
                    // at or after 12.0 s, at most 500 ms late.
                    long horizontalStart = bannerMetadata.getMedia().getBanner().getHorizontalTime().getStart() * 1000L;
                    if (player.getCurrentPosition() >= horizontalStart) {
                        showBannerHorizontal();
                    }
                }

                if (bannerMetadata.getMedia().getBanner().getVertical() != null && !isBannerVerticalShowed) {
                    long verticalStart = bannerMetadata.getMedia().getBanner().getVerticalTime().getStart() * 1000L;
                    if (player.getCurrentPosition() >= verticalStart) {
                        // Starts BannerActivity over this one. Android then calls onPause, which
                        // pauses the player until this activity comes back.
                        showBannerVertical();
                    }
                }
            }

            // The tick reschedules itself every 500 ms until the activity is destroyed. It is
            // stopped with removeCallbacks. onDestroy removes it before releasing the player
            // because each tick reads the player.
            if (!isDestroyed()) {
                mSeekbarUpdateHandler.postDelayed(this, 500);
            }
        }
    };

    /**
     * Index in arrayOption of the option tapped once, or -1 when none is tapped. A second tap on
     * the same index commits that option. When the bridge ends at -1, executeNext falls back to
     * the entry's default option.
     */
    private int posAnwer = -1;
    /**
     * Options of the current question. showQuestion clears and refills this list, then notifies
     * adapter.
     */
    private ArrayList<MovieOption> arrayOption = new ArrayList<>();
    private MovieOptionAdapter adapter;
    private BandwidthMeter bandwidthMeter;
    /**
     * HTTP data source factory. Its transfers are reported to bandwidthMeter, so adaptive track
     * selection works from the measured download speed.
     */
    private DataSource.Factory mediaDataSourceFactory;

    /**
     * Set by showFinalState. While it is set, auto-hide and panel toggling stay off, onResume does
     * not restart playback, and the login and share paths do not pause. Replay and executePrevious
     * clear it.
     */
    private boolean isMovieEnd = false;
    /**
     * Tracks a pause made by the user. hideRunnable, screenClick, onResume and the two change
     * methods check it, so none of them restarts or hides anything the user paused. It is set by
     * the pause button, the login and share paths and the exit dialog.
     */
    private boolean isPaused = false;
    private boolean isFirstBridge = true;
    private boolean isFirstVideo = true;

    /**
     * Catalogue movie from the intent extras. It supplies the detail panel text, the rating dialog
     * fields and the genre and title used in analytics.
     */
    private Movie movie;
    /**
     * Plot entry now playing. Its bridge and options drive the question, and it is replaced by the
     * chosen option's entry when a branch is taken.
     */
    private MovieVideo nowPlayingVideo;
    /**
     * Player preferences holding the subtitle, the quality and their availability flags. onCreate
     * and onDestroy reset them to the same defaults.
     */
    private SharedPreferences prefPlayer;

    private long startMillis;
    private long startMillisForward;
    private long startMillisBackward;
    /**
     * Time of the last ACTION_UP and the length of the current run for each seek control. The
     * double-tap zones join taps up to 500 ms apart, and the arrow buttons join taps up to 1000 ms
     * apart. Each run count feeds the snackbar total.
     */
    private long startMillisTapForward;
    private long startMillisTapBackward = 0;
    private int countTapBackward = 0;
    private int countTapForward;
    private int countForward;
    private int countBackward;
    private int count;
    /**
     * Rating passed to RateMovieDialog. It stays "7" until getMovieRate succeeds or the dialog
     * returns a new one.
     */
    private String rating = "7";
    /**
     * Empty until getMovieShareLink succeeds. While it is empty, the share listeners fetch the
     * link before sharing.
     */
    private String shareLink = "";
    /**
     * Which bottom dialog is open: one of the DIALOG_BOTTOM codes, or 0 for none. onTracksChanged
     * and executeNext dismiss the dialog it names before the mode changes.
     */
    private int showBottomDialogStatus = 0;

    private SettingBottomDialogFragment settingBottomDialogFragment;
    private SubtitleBottomDialogFragment subtitleBottomDialogFragment;
    private VideoBottomDialogFragment videoBottomDialogFragment;
    private FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
    /**
     * Request codes that onActivityResult matches to tell a rating result from a login result.
     */
    private static int RATE_CODE = 212;
    private static int LOGIN_CODE = 505;

    /**
     * Key into an entry's urlResource and bridgeUrlResource. The code sets it to auto, low, basic,
     * high or ultra, and onPlayerError's retry lowers it step by step.
     */
    private String videoQuality = "auto";
    /**
     * LIMIT_PLAYING is the remote flag that makes the back paths and the error dialog's cancel
     * show the exit confirmation.
     */
    private static final String LIMIT_PLAYING = "limit_playing";
    private static final String LIMIT_POPUP_PLAY = "limit_popup_play";
    /**
     * "off", or "ID" or "EN" as the key into the entry's subtitle URLs.
     */
    private String subtitle = "off";
    /**
     * Language key for the option adapter and for the bridge and clip titles in analytics. It
     * follows the subtitle choice, or the device language when subtitles are off.
     */
    private String language = "ID";

    private SubtitleLoginBottomDialogFragment subtitleLoginBottomDialogFragment;
    private VideoLoginBottomDialogFragment videoLoginBottomDialogFragment;
    private VideoControlLoginBottomDialogFragment videoControlLoginBottomDialogFragment;
    private static int DIALOG_BOTTOM_SETTING = 1;
    private static int DIALOG_BOTTOM_VIDEO = 2;
    private static int DIALOG_BOTTOM_SUBTITLE = 3;
    private static int DIALOG_BOTTOM_VIDEOLOGIN = 4;
    private static int DIALOG_BOTTOM_SUBTITLELOGIN = 5;
    private static int DIALOG_BOTTOM_VIDEOCONTROLLOGIN = 6;
    /**
     * Banner data for what plays now: the clip's metadata, or the bridge metadata during a
     * question. The tick and both banner listeners read it.
     */
    private VideoMetadata bannerMetadata;
    private boolean hasBannerVertical = false, hasBannerHorizontal = false;
    private boolean isBannerVerticalShowed = false, isBannerHorizontalShowed = false;

    /**
     * The order matters. initView finds the views that initPlayer and initBanner use. initPlayer
     * creates the player that initData prepares. getIntentData needs prefPlayer and the player in
     * place before it parses the plot and loads the first clip.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_play_movie);
        context = this;

        language = getDeviceLanguage();
        // One meter serves both adaptive track selection and the data source factory's transfer
        // reports, so the meter and the selector measure the same downloads.
        bandwidthMeter = new DefaultBandwidthMeter();
        mediaDataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, "mediaPlayerSample"), (TransferListener<? super DataSource>) bandwidthMeter);

        // Player settings shared with UtilSessionPlayer and, through it, with the bottom dialogs.
        prefPlayer = getSharedPreferences("com.cynotor.tv.player", MODE_PRIVATE);
        // Each visit starts from the defaults: subtitle off, quality auto, one quality, and
        // neither the ID nor the EN subtitle available. initBottomDialog then overwrites the last
        // three from the plot's info.
        UtilSessionPlayer.setSubtitle(prefPlayer, "off");
        UtilSessionPlayer.setVideoQuality(prefPlayer, "auto");
        UtilSessionPlayer.setQualityLength(prefPlayer, 1);
        UtilSessionPlayer.setSubtitleId(prefPlayer, false);
        UtilSessionPlayer.setSubtitleEn(prefPlayer, false);

        initView();
        setupRemoteConfig();
        initPlayer();
        initBanner();
        getIntentData();

        // The analytics below read movie, so they rely on the intent carrying extras with a movie
        // parcelable. getIntentData sets movie only when extras exist.
        HashMap<String, String> params = new HashMap<>();
        TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_VIDEO_PLAYER_OPEN, null);
        // A null or empty series title counts as a standalone movie. A non-empty one logs the
        // series content type and the series title.
        if (movie.getSeriesTitle() != null && !movie.getSeriesTitle().equals("")) {
            params.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_SERIES);
            params.put(FirebaseAnalyticsConst.PARAM_SERIES_TITLE, movie.getSeriesTitle());
        } else {
            params.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_MOVIE);
        }
        params.put(FirebaseAnalyticsConst.PARAM_CONTENT_TITLE, movie.getTitle());
        params.put(FirebaseAnalyticsConst.PARAM_DIRECTORY, directory);
        params.put(FirebaseAnalyticsConst.PARAM_GENRE, movie.getGenre());
        TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_PLAY_CONTENT, params);

        Map<String, Object> afValues = new HashMap<>();
        afValues.put(AppsFlyerConst.PARAM_CONTENT_GENRE, movie.getGenre());
        afValues.put(AppsFlyerConst.PARAM_CONTENT_TITLE, movie.getTitle());
        AppsFlyerLib.getInstance().trackEvent(context, AppsFlyerConst.EVENT_MEDIA_PLAY, afValues);

        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, movie.getGenre());
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, movie.getTitle());
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, bundle);
    }

    /**
     * Maps the device locale to the plot's language keys: an English locale gives EN and every
     * other locale gives ID. Example: a French locale yields ID.
     */
    private String getDeviceLanguage() {
        String language = Locale.getDefault().getLanguage();
        if (language.equalsIgnoreCase("en")) {
            return "EN";
        }
        return "ID";
    }

    /**
     * Reads the plot JSON and the intent extras, then builds the dialogs and starts playback. An
     * exception from the parse, from initBottomDialog or from initData lands in the catch below
     * and shows an error dialog whose button closes the activity. With no extras, nothing is read
     * or loaded.
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            data = UtilSessionPlayer.getJsonTempMovie(prefPlayer);
            movie = bundle.getParcelable("movie");
            title = bundle.getString("title", "");
            idMovie = bundle.getInt("idMovie", 0);
            id = bundle.getString("id", "");
            idPrev = bundle.getString("id_prev", "");
            directory = bundle.getString("directory", "");
            // ticket_for_play defaults to 0, which turns off the exit confirmation even when
            // limit_playing is on.
            ticketForPlay = bundle.getInt("ticket_for_play", 0);
            try {
                mainJsonData = new JSONObject(data);
                jsonData = mainJsonData.getJSONObject("moviePlot");
                // Both calls read mainJsonData and jsonData, so they must follow the two parses
                // above. If either parse throws, neither runs.
                initBottomDialog();
                initData();
            } catch (Exception e) {
                e.printStackTrace();
                UtilTadoTV.info(context, context.getString(R.string.text_oops),
                        context.getString(R.string.error_something_wrong), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
            }
        }
    }

    /**
     * Binds the views, attaches listeners and sets the starting panel state and timers. It also
     * starts the looping placeholder video, which covers the screen until the player is ready.
     */
    private void initView() {
        slidingUpPanelLayout = findViewById(R.id.sliding_layout);
        mainlayout = findViewById(R.id.main_layout);
        relToolbar = findViewById(R.id.rel_toolbar);
        relError = findViewById(R.id.rel_error);
        relBanner = findViewById(R.id.rel_banner);
        relBannerClose = findViewById(R.id.rel_banner_close);
        linRetry = findViewById(R.id.lin_retry);
        screenView = findViewById(R.id.screen_view);
        backwardView = findViewById(R.id.backward_view);
        forwardView = findViewById(R.id.forward_view);
        playerView = findViewById(R.id.player_view);
        placeVideo = findViewById(R.id.vid_placeholder);
        ivThumbnail = findViewById(R.id.iv_thumbnail);
        ivBack = findViewById(R.id.iv_back);

        ivBanner = findViewById(R.id.iv_banner);

        ivToolbarSetting = findViewById(R.id.iv_toolbar_setting);
        ivToolbarShare = findViewById(R.id.iv_toolbar_share);
        relDetail = findViewById(R.id.rel_detail);
        tvAdvertisement = findViewById(R.id.tv_advertisement);
        tvGenre = findViewById(R.id.tv_genre);
        tvSmallTitle = findViewById(R.id.tv_small_title);
        tvTitle = findViewById(R.id.tv_title);
        tvViews = findViewById(R.id.tv_views);
        tvTime = findViewById(R.id.tv_time);
        tvDesc = findViewById(R.id.tv_desc);
        linRetry.setOnClickListener(retryListener);

        ivBack.setOnClickListener(backListener);
        ivToolbarSetting.setOnClickListener(settingListener);
        ivToolbarShare.setOnClickListener(toolbarShareListener);

        relPlayer = findViewById(R.id.rel_player);
        relTooltip = findViewById(R.id.rel_tooltip);
        csbPlayer = findViewById(R.id.csb_player);
        linQuestion = findViewById(R.id.lin_question);
        linDetail = findViewById(R.id.lin_detail);
        linFinish = findViewById(R.id.lin_finish);
        linReplay = findViewById(R.id.lin_replay);
        linLastCheck = findViewById(R.id.lin_last_check);
        linRateMovie = findViewById(R.id.lin_rate_movie);
        linShare = findViewById(R.id.lin_share_movie);
        ivReplay = findViewById(R.id.iv_replay);
        ivLastCheck = findViewById(R.id.iv_last_check);
        ivRateMovie = findViewById(R.id.iv_rate_movie);
        ivShare = findViewById(R.id.iv_share_movie);
        relPause = findViewById(R.id.rel_pause);
        ivPause = findViewById(R.id.iv_pause);
        ivBackward = findViewById(R.id.iv_backward);
        pbTimer = findViewById(R.id.pb_timer);
        tvQuestion = findViewById(R.id.tv_question);
        relChoiceFirst = findViewById(R.id.rel_choice_first);
        relChoiceSecond = findViewById(R.id.rel_choice_second);
        tvChoiceFirst = findViewById(R.id.tv_choice_first);
        tvChoiceSecond = findViewById(R.id.tv_choice_second);
        progressBar = findViewById(R.id.progress_bar);
        playerView = findViewById(R.id.player_view);
        animator = findViewById(R.id.animator);
        rvOption = findViewById(R.id.rv_options);
        ivForward = findViewById(R.id.iv_forward);
        subtitleView = findViewById(R.id.exo_subtitles);
        subtitleView.setFixedTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
        playerBackwardView = findViewById(R.id.player_backward_view);
        playerForwardView = findViewById(R.id.player_forward_view);

        screenView.setOnClickListener(thumbnailListener);
        ivThumbnail.setOnClickListener(thumbnailListener);
        relChoiceFirst.setOnClickListener(choice1Listener);
        relChoiceSecond.setOnClickListener(choice2Listener);

        // Controls start visible with the panel expanded. Touch dragging is off, so the panel
        // moves only through setPanelState calls.
        relToolbar.setVisibility(View.VISIBLE);
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        slidingUpPanelLayout.setTouchEnabled(false);

        playerHandler = new Handler();
        errorHandler = new Handler();
        expandHandler = new Handler();

        // Collapses the controls and hides the toolbar, but never while the user has paused or the
        // final screen is showing, so those states keep their controls.
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isPaused && !isMovieEnd) {
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    relToolbar.setVisibility(View.GONE);
                }
            }
        };

        // Shows the error layer. It is posted 10 s into buffering and removed by the runnables
        // that run half a second after the player is ready or the tracks change.
        showRunnable = new Runnable() {
            @Override
            public void run() {
                relError.setVisibility(View.VISIBLE);
            }
        };

        // Single-tap action for the seek zones. It runs 500 ms after a first tap unless a second
        // tap removes it first, so a double tap seeks without toggling the panel.
        expandRunnable = new Runnable() {
            @Override
            public void run() {
                screenClick();
            }
        };

        // First auto-hide, 3 s after the activity opens.
        playerHandler.postDelayed(hideRunnable, 3000);
        animator.setDisplayedChild(1);

        RecyclerView.LayoutManager mLayoutManager = new FixedLinearLayoutManager(context);
        adapter = new MovieOptionAdapter(context, arrayOption);
        adapter.setOnItemClickListener(itemClickListener);
        rvOption.setLayoutManager(mLayoutManager);
        rvOption.setAdapter(adapter);

        relPause.setOnClickListener(playPauseListener);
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

        // The seek zones respond through their touch listeners. Setting a click listener makes
        // each view clickable, so the view's own touch handling claims ACTION_DOWN when the
        // listener returns false. The view then keeps receiving the gesture until ACTION_UP, which
        // the listener consumes.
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

        // The looping placeholder plays from the raw resource. The ready and tracks-changed
        // runnables stop and hide it; replay and executePrevious start it again while the next
        // source loads.
        placeVideo.setVisibility(View.VISIBLE);
        placeVideo.setScaleType(TextureVideoView.ScaleType.CENTER_CROP);
        placeVideo.setDataSource(this,
                Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.video_placeholder));
        placeVideo.setLooping(true);
        placeVideo.play();

        relDetail.setVisibility(View.GONE);
    }

    /**
     * Creates the player and styles its subtitles. Repeat is off, so STATE_ENDED is reported after
     * the playlist's last window.
     */
    private void initPlayer() {
        playerView.requestFocus();
        // Adaptive selection chooses among HLS variants using the bandwidth that bandwidthMeter
        // has measured.
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        parameters.buildUpon()
                .setMaxVideoSizeSd()
                .build();
        trackSelector.setParameters(parameters);

        // Captions use white text with a dark outline on a semi-transparent black box, in the
        // bundled Nunito font.
        int fontColor = Color.parseColor("#FFFFFF");
        int edgeColor = Color.argb(255, 43, 43, 43);
        int backColor = Color.parseColor("#80000000");
        Typeface typeface = ResourcesCompat.getFont(context, R.font.nunito_regular);
        CaptionStyleCompat captionStyleCompat = new CaptionStyleCompat(fontColor, backColor, Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_OUTLINE, edgeColor, typeface);

        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
        playerView.getSubtitleView().setStyle(captionStyleCompat);
        // Side margins of 100 px keep the captions away from the screen edges.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(100, 0, 100, 0);
        playerView.getSubtitleView().setLayoutParams(params);
        playerView.setPlayer(player);
        // playerListener drives the plot flow from player events: track changes, readiness, the
        // end of the playlist and errors.
        player.addListener(playerListener);
    }

    /**
     * Fills the detail panel, then prepares the starting playlist. With an empty id it starts at
     * the entry named by key "0". Otherwise it resumes at id, keeps idPrev as the question to
     * return to, and saves a last-watched record. The rating and the share link load in the
     * background.
     */
    private void initData() {
        tvGenre.setText(movie.getGenre());
        // Small title: the series name when there is one; otherwise the movie title plus the
        // latest episode number; otherwise hidden. Example: a title "Rain" with episode 3 shows
        // "Rain 3".
        if (movie.getSeriesName() != null && !movie.getSeriesName().equals("")) {
            tvSmallTitle.setVisibility(View.VISIBLE);
            tvSmallTitle.setText(movie.getSeriesName());
        } else {
            if (movie.getLatestEpisode() != null) {
                tvSmallTitle.setVisibility(View.VISIBLE);
                tvSmallTitle.setText(movie.getTitle() + " " + movie.getLatestEpisode().getNumberEpisode());
            } else {
                tvSmallTitle.setVisibility(View.GONE);
            }
        }

        // A series with a latest episode shows that episode's duration, synopsis, title and views.
        // Every other movie shows its own fields.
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

        try {
            lastPosition = 0;
            isQuestionShow = false;
            // An empty id means a fresh start. Key "0" holds the id of the first plot entry, which
            // is then looked up as a key in its own right.
            if (id.equals("")) {
                nowPlayingVideo = getVideoObject(jsonData.getJSONObject("0").getString("id"));
                // The banner flags are reset so the new clip's banners can each appear once.
                isBannerHorizontalShowed = false;
                isBannerVerticalShowed = false;
                bannerMetadata = nowPlayingVideo.getMetadata();

                MediaSource extractorMediaSource;
                if (nowPlayingVideo.isLocal()) {
                    DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                        @Override
                        public DataSource createDataSource() {
                            return new AssetDataSource(context);
                        }
                    };
                    extractorMediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getUrl()));
                } else {
                    extractorMediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory)
                            .createMediaSource(Uri.parse(nowPlayingVideo.getUrlResource().get(videoQuality).getAsString()));
                }

                // With subtitles on, the SubRip file under the subtitle key is merged as a
                // sideloaded text track whose duration is left unset.
                if (!subtitle.equals("off")) {
                    Format textFormat = Format.createTextSampleFormat(null, MimeTypes.APPLICATION_SUBRIP, Format.NO_VALUE, subtitle, null);
                    MediaSource subtitleMediaSource = new SingleSampleMediaSource(Uri.parse(nowPlayingVideo.getSubtitle().get(subtitle).getAsString()), mediaDataSourceFactory, textFormat, C.TIME_UNSET);
                    mergedSource = new MergingMediaSource(extractorMediaSource, subtitleMediaSource);
                } else {
                    mergedSource = new MergingMediaSource(extractorMediaSource);

                }

                // The bridge is appended as the playlist's second window. Without a bridge the
                // playlist holds the clip alone, so its end reaches executeNext and the final
                // screen.
                if (nowPlayingVideo.isLocal()) {
                    DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                        @Override
                        public DataSource createDataSource() {
                            return new AssetDataSource(context);
                        }
                    };
                    if (nowPlayingVideo.getBridgeUrl() != null) {
                        MediaSource extractorBridgeMediaSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                                .createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getBridgeUrl()));
                        mediaSource = new ConcatenatingMediaSource(mergedSource, extractorBridgeMediaSource);
                    } else {
                        mediaSource = new ConcatenatingMediaSource(mergedSource);
                    }
                } else {
                    if (nowPlayingVideo.getBridgeUrlResource() != null) {
                        HlsMediaSource hlsMediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(
                                Uri.parse(nowPlayingVideo.getBridgeUrlResource().get(videoQuality).getAsString()));
                        mediaSource = new ConcatenatingMediaSource(mergedSource, hlsMediaSource);
                    } else {
                        mediaSource = new ConcatenatingMediaSource(mergedSource);
                    }

                }

                // resetPosition is true, so playback begins at the start of the first window,
                // which is the clip.
                player.prepare(mediaSource, true, false);
            } else {
                // Resuming: idPrev becomes the question that backward and the last-check button go
                // back to.
                lastStateMovie = idPrev;
                nowPlayingVideo = getVideoObject(id);
                isBannerHorizontalShowed = false;
                isBannerVerticalShowed = false;
                bannerMetadata = nowPlayingVideo.getMetadata();

                // Records the resumed entry as last watched, tagged with the plot's watch_uid and
                // its endplot flag, which marks whether this clip ends the plot.
                MoviePlayLastWatchRequest request = new MoviePlayLastWatchRequest();
                request.setId(nowPlayingVideo.getId());
                request.setWatchUid(mainJsonData.getJSONObject("info").getString("watch_uid"));
                request.setEndPlot(nowPlayingVideo.getMetadata().isEndplot());
                System.out.println("Save last watched : initData() 2");
                TadoTVLocalData.savePlayLastWatched(request);

                MediaSource extractorMediaSource;
                if (nowPlayingVideo.isLocal()) {
                    DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                        @Override
                        public DataSource createDataSource() {
                            return new AssetDataSource(context);
                        }
                    };

                    extractorMediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getUrl()));
                } else {
                    extractorMediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory)
                            .createMediaSource(Uri.parse(nowPlayingVideo.getUrlResource().get(videoQuality).getAsString()));
                }

                if (!subtitle.equals("off")) {
                    Format textFormat = Format.createTextSampleFormat(null, MimeTypes.APPLICATION_SUBRIP, Format.NO_VALUE, "en", null);
                    MediaSource subtitleMediaSource = new SingleSampleMediaSource(Uri.parse(nowPlayingVideo.getSubtitle().get(subtitle).getAsString()), mediaDataSourceFactory, textFormat, C.TIME_UNSET);
                    mergedSource = new MergingMediaSource(extractorMediaSource, subtitleMediaSource);
                } else {
                    mergedSource = new MergingMediaSource(extractorMediaSource);

                }

                if (nowPlayingVideo.isLocal()) {
                    DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                        @Override
                        public DataSource createDataSource() {
                            return new AssetDataSource(context);
                        }
                    };
                    if (nowPlayingVideo.getBridgeUrl() != null) {
                        MediaSource extractorBridgeMediaSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                                .createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getBridgeUrl()));
                        mediaSource = new ConcatenatingMediaSource(mergedSource, extractorBridgeMediaSource);
                    } else {
                        mediaSource = new ConcatenatingMediaSource(mergedSource);
                    }
                } else {
                    if (nowPlayingVideo.getBridgeUrlResource() != null) {
                        HlsMediaSource hlsMediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(
                                Uri.parse(nowPlayingVideo.getBridgeUrlResource().get(videoQuality).getAsString()));
                        mediaSource = new ConcatenatingMediaSource(mergedSource, hlsMediaSource);
                    } else {
                        mediaSource = new ConcatenatingMediaSource(mergedSource);
                    }
                }

                player.prepare(mediaSource, true, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A failure leaves rating at its default of 7.
        TadoTV.getInstance(context).getMovieRate(idMovie, new Callback<RestResponse<MovieRateResponse>>() {
            @Override
            public void onSuccess(int code, RestResponse<MovieRateResponse> response) {
                rating = response.getData().getRating();
            }

            @Override
            public void onFailed(int status, String error) {

            }
        });
        // A failure leaves shareLink empty, so the share buttons fetch it again when tapped.
        TadoTV.getInstance(context).getMovieShareLink(idMovie, new Callback<RestResponse<ShareLinkResponse>>() {
            @Override
            public void onSuccess(int code, RestResponse<ShareLinkResponse> response) {
                shareLink = response.getData().getLink();
            }

            @Override
            public void onFailed(int status, String error) {

            }
        });
    }

    /**
     * Sizes the banner after layout, when its width is known. The height is the width divided by
     * 3.8, truncated; example: 760 px wide gives 200 px high. The banner then stays hidden until
     * showBannerHorizontal.
     */
    private void initBanner() {
        relBanner.post(new Runnable() {
            @Override
            public void run() {
                int bannerWidth = relBanner.getWidth();
                int bannerHeight = (int) (bannerWidth / 3.8f);
                System.out.println("banner width : " + bannerWidth);
                System.out.println("banner height : " + bannerHeight);

                ViewGroup.LayoutParams bannerLayoutParams = relBanner.getLayoutParams();
                bannerLayoutParams.height = bannerHeight;

                relBanner.setVisibility(View.GONE);
            }
        });
        relBanner.setOnClickListener(bannerListener);
        relBannerClose.setOnClickListener(bannerCloseListener);
    }

    /**
     * Creates the six bottom dialogs and wires their listeners. From settings, a logged-in user
     * opens the subtitle or quality chooser and a guest gets a login prompt. A chooser's selection
     * takes effect at once through changeSubtitle or changeVideoQuality.
     */
    private void initBottomDialog() {
        settingBottomDialogFragment = SettingBottomDialogFragment.newInstance();
        subtitleLoginBottomDialogFragment = SubtitleLoginBottomDialogFragment.newInstance();
        videoLoginBottomDialogFragment = VideoLoginBottomDialogFragment.newInstance();
        videoControlLoginBottomDialogFragment = VideoControlLoginBottomDialogFragment.newInstance();
        videoBottomDialogFragment = VideoBottomDialogFragment.newInstance();
        subtitleBottomDialogFragment = SubtitleBottomDialogFragment.newInstance();

        try {
            // The quality count and the available subtitle languages are copied into prefPlayer. A
            // missing key stops the copying at that point and leaves the onCreate defaults for the
            // rest.
            JSONArray quality = mainJsonData.getJSONObject("info").getJSONArray("quality");
            UtilSessionPlayer.setQualityLength(prefPlayer, quality.length());

            JSONObject subtitle = mainJsonData.getJSONObject("info").getJSONObject("subtitle_name");
            UtilSessionPlayer.setSubtitleEn(prefPlayer, subtitle.has("EN"));
            UtilSessionPlayer.setSubtitleId(prefPlayer, subtitle.has("ID"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Choosing subtitles requires login. The status code is recorded so that a track change or
        // executeNext can close whichever dialog is open.
        settingBottomDialogFragment.setOnSubtitleClickListener(new SettingBottomDialogFragment.OnSubtitleClickListener() {
            @Override
            public void onItemClick(View v) {
                if (TadoTVSession.isLoggedIn()) {
                    if (subtitleBottomDialogFragment != null && !subtitleBottomDialogFragment.isAdded()) {
                        subtitleBottomDialogFragment.show(getSupportFragmentManager(), "subtitle_dialog_fragment");
                    }
                    showBottomDialogStatus = DIALOG_BOTTOM_SUBTITLE;
                } else {
                    if (subtitleLoginBottomDialogFragment != null && !subtitleLoginBottomDialogFragment.isAdded()) {
                        subtitleLoginBottomDialogFragment.show(getSupportFragmentManager(), "subtitle_login_dialog_fragment");
                    }
                    showBottomDialogStatus = DIALOG_BOTTOM_SUBTITLELOGIN;
                }
            }
        });
        settingBottomDialogFragment.setOnVideoQualityClickListener(new SettingBottomDialogFragment.OnVideoQualityClickListener() {
            @Override
            public void onItemClick(View v) {
                if (TadoTVSession.isLoggedIn()) {
                    if (videoBottomDialogFragment != null && !videoBottomDialogFragment.isAdded()) {
                        videoBottomDialogFragment.show(getSupportFragmentManager(), "video_dialog_fragment");

                    }
                    showBottomDialogStatus = DIALOG_BOTTOM_VIDEO;
                } else {
                    if (videoLoginBottomDialogFragment != null && !videoLoginBottomDialogFragment.isAdded()) {
                        videoLoginBottomDialogFragment.show(getSupportFragmentManager(), "video_login_dialog_fragment");
                    }
                    showBottomDialogStatus = DIALOG_BOTTOM_VIDEOLOGIN;

                }
            }
        });
        // Closing settings restarts the 3-second auto-hide that settingListener stopped. The
        // chooser and login dismiss listeners also close settings, so closing them restarts it
        // too.
        settingBottomDialogFragment.setOnDismissListener(new SettingBottomDialogFragment.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                playerHandler.postDelayed(hideRunnable, 3000);
            }
        });

        // The login prompt pauses playback unless the final screen is showing, stops auto-hide,
        // and opens LoginDialog. A RESULT_OK returns to onActivityResult as LOGIN_CODE, which
        // reloads the plot through callApi.
        subtitleLoginBottomDialogFragment.setOnSignUpLoginClickListener(new SubtitleLoginBottomDialogFragment.OnSignUpLoginClickListener() {
            @Override
            public void onItemClick(View v) {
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
                Intent intent = new Intent(context, LoginDialog.class);
                startActivityForResult(intent, LOGIN_CODE);
            }
        });
        // Closing a login prompt or a chooser also closes the settings sheet beneath it and clears
        // the status.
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
            public void onItemClick(View v) {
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
                Intent intent = new Intent(context, LoginDialog.class);
                startActivityForResult(intent, LOGIN_CODE);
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

        // This prompt is opened by the seek controls for guests, not by settings. Its sign-up
        // button follows the same pause-and-login flow as the other prompts.
        videoControlLoginBottomDialogFragment.setOnSignUpLoginClickListener(new VideoControlLoginBottomDialogFragment.OnSignUpLoginClickListener() {
            @Override
            public void onItemClick(View v) {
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
                Intent intent = new Intent(context, LoginDialog.class);
                startActivityForResult(intent, LOGIN_CODE);
            }
        });
        // Since this prompt was not opened from settings, its dismiss listener leaves the settings
        // sheet alone and only clears the status.
        videoControlLoginBottomDialogFragment.setOnDismissListener(new VideoControlLoginBottomDialogFragment.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (videoControlLoginBottomDialogFragment != null) {
                    videoControlLoginBottomDialogFragment.dismiss();
                }
                showBottomDialogStatus = 0;
            }
        });

        // Each quality choice stores the key, saves it to prefPlayer and rebuilds the playlist at
        // the same window and position.
        videoBottomDialogFragment.setOnAutomaticClickListener(new VideoBottomDialogFragment.OnAutomaticClickListener() {
            @Override
            public void onItemClick(View v) {
                videoQuality = "auto";
                UtilSessionPlayer.setVideoQuality(prefPlayer, videoQuality);
                changeVideoQuality();
                videoBottomDialogFragment.dismiss();
                showBottomDialogStatus = 0;
            }
        });
        videoBottomDialogFragment.setOnLowClickListener(new VideoBottomDialogFragment.OnLowClickListener() {
            @Override
            public void onItemClick(View v) {
                videoQuality = "low";
                UtilSessionPlayer.setVideoQuality(prefPlayer, videoQuality);
                changeVideoQuality();
                if (videoBottomDialogFragment != null) {
                    videoBottomDialogFragment.dismiss();
                }
                showBottomDialogStatus = 0;
            }
        });
        videoBottomDialogFragment.setOnBasicClickListener(new VideoBottomDialogFragment.OnBasicClickListener() {
            @Override
            public void onItemClick(View v) {
                videoQuality = "basic";
                UtilSessionPlayer.setVideoQuality(prefPlayer, videoQuality);
                changeVideoQuality();
                videoBottomDialogFragment.dismiss();
                showBottomDialogStatus = 0;
            }
        });
        videoBottomDialogFragment.setOnHighClickListener(new VideoBottomDialogFragment.OnHighClickListener() {
            @Override
            public void onItemClick(View v) {
                videoQuality = "high";
                UtilSessionPlayer.setVideoQuality(prefPlayer, videoQuality);
                changeVideoQuality();
                if (videoBottomDialogFragment != null) {
                    videoBottomDialogFragment.dismiss();
                }
                showBottomDialogStatus = 0;
            }
        });
        videoBottomDialogFragment.setOnUltraClickListener(new VideoBottomDialogFragment.OnUltraClickListener() {
            @Override
            public void onItemClick(View v) {
                videoQuality = "ultra";
                UtilSessionPlayer.setVideoQuality(prefPlayer, videoQuality);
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

        // Subtitles off returns the text language to the device language. ID and EN also set the
        // language, so the option adapter, question text and analytics titles follow the subtitle.
        subtitleBottomDialogFragment.setOnOffClickListener(new SubtitleBottomDialogFragment.OnOffClickListener() {
            @Override
            public void onItemClick(View v) {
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
            public void onItemClick(View v) {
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
            public void onItemClick(View v) {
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
     * Rebuilds the current source with the new subtitle track at the same position, from the
     * assets for a local plot and from the HLS URLs otherwise.
     */
    private void changeSubtitle() {
        HashMap<String, String> params = new HashMap<>();
        params.put(FirebaseAnalyticsConst.PARAM_LANGUAGE, subtitle);
        TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_SUBTITLE, params);

        // Pause first and read the position, because stop(true) resets the player and clears its
        // position.
        player.setPlayWhenReady(false);
        long currentPosition = player.getCurrentPosition();
        player.stop(true);

        DataSource.Factory dataSourceFactory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return new AssetDataSource(context);
            }
        };
        MediaSource extractorMediaSource = nowPlayingVideo.isLocal()
                ? new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getUrl()))
                : new HlsMediaSource.Factory(mediaDataSourceFactory)
                .createMediaSource(Uri.parse(nowPlayingVideo.getUrlResource().get(videoQuality).getAsString()));
        if (!subtitle.equals("off")) {
            Format textFormat = Format.createTextSampleFormat(null, MimeTypes.APPLICATION_SUBRIP, Format.NO_VALUE, subtitle, null);
            MediaSource subtitleMediaSource = new SingleSampleMediaSource(Uri.parse(nowPlayingVideo.getSubtitle().get(subtitle).getAsString()), mediaDataSourceFactory, textFormat, C.TIME_UNSET);
            mergedSource = new MergingMediaSource(extractorMediaSource, subtitleMediaSource);
        } else {
            mergedSource = new MergingMediaSource(extractorMediaSource);
        }

        // Same bridge test as in executeNext.
        if (nowPlayingVideo.isLocal() ? nowPlayingVideo.getBridgeUrl() != null : nowPlayingVideo.getBridgeUrlResource() != null) {
            MediaSource secondVideoSource = nowPlayingVideo.isLocal()
                    ? new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getBridgeUrl()))
                    : new HlsMediaSource.Factory(mediaDataSourceFactory)
                    .createMediaSource(Uri.parse(nowPlayingVideo.getBridgeUrlResource().get(videoQuality).getAsString()));
            mediaSource = new ConcatenatingMediaSource(mergedSource, secondVideoSource);
        } else {
            mediaSource = new ConcatenatingMediaSource(mergedSource);
        }
        // prepare goes back to the start of window 0, and seekTo then restores the saved position.
        // Playback resumes only when the user had not paused.
        player.prepare(mediaSource, true, false);
        player.seekTo(currentPosition);
        if (!isPaused) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Same rebuild as changeSubtitle, but it goes back to the window that was playing, the bridge
     * during a question, and it also stays paused once the movie has ended.
     */
    private void changeVideoQuality() {
        HashMap<String, String> params = new HashMap<>();
        params.put(FirebaseAnalyticsConst.PARAM_QUALITY, videoQuality);
        TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_VIDEO_QUALITY, params);

        player.setPlayWhenReady(false);
        // The window index is saved too, so a change during the bridge returns to the bridge.
        // Example: window 1 at 4000 ms comes back as window 1 at 4000 ms.
        int currentWindow = player.getCurrentWindowIndex();
        long currentPosition = player.getCurrentPosition();
        player.stop(true);

        DataSource.Factory dataSourceFactory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return new AssetDataSource(context);
            }
        };
        MediaSource extractorMediaSource = nowPlayingVideo.isLocal()
                ? new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getUrl()))
                : new HlsMediaSource.Factory(mediaDataSourceFactory)
                .createMediaSource(Uri.parse(nowPlayingVideo.getUrlResource().get(videoQuality).getAsString()));
        if (!subtitle.equals("off")) {
            Format textFormat = Format.createTextSampleFormat(null, MimeTypes.APPLICATION_SUBRIP, Format.NO_VALUE, subtitle, null);
            MediaSource subtitleMediaSource = new SingleSampleMediaSource(Uri.parse(nowPlayingVideo.getSubtitle().get(subtitle).getAsString()), mediaDataSourceFactory, textFormat, C.TIME_UNSET);
            mergedSource = new MergingMediaSource(extractorMediaSource, subtitleMediaSource);
        } else {
            mergedSource = new MergingMediaSource(extractorMediaSource);
        }

        if (nowPlayingVideo.isLocal() ? nowPlayingVideo.getBridgeUrl() != null : nowPlayingVideo.getBridgeUrlResource() != null) {
            MediaSource secondVideoSource = nowPlayingVideo.isLocal()
                    ? new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getBridgeUrl()))
                    : new HlsMediaSource.Factory(mediaDataSourceFactory)
                    .createMediaSource(Uri.parse(nowPlayingVideo.getBridgeUrlResource().get(videoQuality).getAsString()));
            mediaSource = new ConcatenatingMediaSource(mergedSource, secondVideoSource);
        } else {
            mediaSource = new ConcatenatingMediaSource(mergedSource);
        }
        player.prepare(mediaSource, true, false);
        player.seekTo(currentWindow, currentPosition);
        if (!isPaused && !isMovieEnd) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Deserializes the plot entry under key id into a MovieVideo with Gson. A missing key or a
     * parse error is logged and yields null.
     */
    private MovieVideo getVideoObject(String id) {
        System.out.println("Get Video Object : " + id);
        MovieVideo video = null;
        Gson gson = new Gson();
        try {
            video = gson.fromJson(jsonData.getJSONObject(id).toString(), MovieVideo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return video;
    }

    /**
     * Restarts playback unless the user paused or the final screen is showing, then refreshes
     * remote config, whose limit_playing flag decides whether the back paths ask before leaving.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isMovieEnd && !isPaused) {
            player.setPlayWhenReady(true);
        }
        fetchRemoteMenu();
    }

    /**
     * Saves the position, then pauses the player and the placeholder whenever another activity
     * covers this one, such as a banner, login or rating screen. isPaused is left unchanged, so
     * onResume restarts playback unless the user had paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        lastPosition = player.getCurrentPosition();
        player.setPlayWhenReady(false);
        placeVideo.pause();
    }

    /**
     * After the player and the placeholder are released, the player preferences go back to the
     * same defaults that onCreate writes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
        player.stop(true);
        player.release();
        placeVideo.stop();
        placeVideo.release();
        UtilSessionPlayer.setSubtitle(prefPlayer, "off");
        UtilSessionPlayer.setVideoQuality(prefPlayer, "auto");
        UtilSessionPlayer.setQualityLength(prefPlayer, 1);
        UtilSessionPlayer.setSubtitleId(prefPlayer, false);
        UtilSessionPlayer.setSubtitleEn(prefPlayer, false);
    }


    /**
     * Turns player events into plot steps. Track changes tell the clip from the bridge, readiness
     * restores the interface, the end of the playlist advances the plot, and errors offer a lower
     * quality.
     */
    private Player.EventListener playerListener = new Player.EventListener() {
        // Previous playback state. It starts at STATE_IDLE, so the first state reported is never
        // treated as a repeat.
        private int lastPlaybackState = Player.STATE_IDLE;

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        // Called when the tracks change; this is how the switch from the clip window to the bridge
        // window is detected. It also runs after each prepare.
        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // Stop the tick and auto-hide, expand the panel and close any open bottom dialog
            // before the mode changes.
            mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
            playerHandler.removeCallbacks(hideRunnable);
            if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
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

            // index counts from 1. The clip is period 0, so index 1 (odd); the bridge is period 1,
            // so index 2 (even).
            final int index = player.getCurrentPeriodIndex() + 1;

            // executePrevious sets isQuestionShow before loading a playlist that holds only the
            // bridge. Without this check, that bridge's window 0 would be taken for a clip here.
            if (!isQuestionShow) {
                // Entering the bridge: hide the toolbar and banner, switch banner data to the
                // bridge metadata, and show the question.
                if (index % 2 == 0) {
                    relToolbar.setVisibility(View.GONE);
                    relBanner.setVisibility(View.GONE);
                    bannerMetadata = nowPlayingVideo.getBridgeMetadata();
                    showQuestion();

                    lastPosition = 0;
                    lastIndexPosition = player.getCurrentPeriodIndex();
                    // The clip whose question is now showing becomes the target of backward and of
                    // the final screen's last-check button.
                    lastStateMovie = nowPlayingVideo.getId();
                    isBannerHorizontalShowed = false;
                    isBannerVerticalShowed = false;

                    // Saves the bridge id as last watched, with the end-of-plot flag set to false.
                    MoviePlayLastWatchRequest request = new MoviePlayLastWatchRequest();
                    request.setId(nowPlayingVideo.getBridgeId());
                    String watchUid = "";
                    try {
                        watchUid = mainJsonData.getJSONObject("info").getString("watch_uid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    request.setWatchUid(watchUid);
                    request.setEndPlot(false);
                    System.out.println("Save last watched : onTracksChanged 1 : index " + index);
                    TadoTVLocalData.savePlayLastWatched(request);
                } else {
                    // Clip window: after 1 s, leave any question mode and save the clip as last
                    // watched with its endplot flag.
                    relToolbar.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideQuestion();

                            MoviePlayLastWatchRequest request = new MoviePlayLastWatchRequest();
                            request.setId(nowPlayingVideo.getId());
                            String watchUid = "";
                            try {
                                watchUid = mainJsonData.getJSONObject("info").getString("watch_uid");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            request.setWatchUid(watchUid);
                            request.setEndPlot(nowPlayingVideo.getMetadata().isEndplot());
                            System.out.println("Save last watched : onTracksChanged 2 : index " + index);
                            TadoTVLocalData.savePlayLastWatched(request);
                        }
                    }, 1000);
                }
            }

            // Half a second later the interface is reset for the new window. The error layer and
            // spinner hide, the placeholder stops, both progress bars reset to 0 with the window's
            // duration as max, the tick restarts and the panel expands. Auto-hide is rescheduled
            // only outside a question.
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

                    playerHandler.removeCallbacks(hideRunnable);
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);

                    if (!isQuestionShow) {
                        relToolbar.setVisibility(View.VISIBLE);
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
            boolean repeated = playbackState == lastPlaybackState;
            lastPlaybackState = playbackState;
            switch (playbackState) {
                case Player.STATE_IDLE:
                    break;
                // Buffering shows the spinner and starts the 10 s error timer. That timer is
                // removed only by the runnables that follow readiness or a track change.
                case Player.STATE_BUFFERING:
                    System.out.println("Playback State Buffering");
                    progressBar.setVisibility(View.VISIBLE);
                    errorHandler.postDelayed(showRunnable, 10000);
                    break;
                // Half a second after each return to READY, including after seeks and resumes, the
                // same interface reset as in onTracksChanged runs. The panel therefore expands
                // each time the player becomes ready.
                case Player.STATE_READY:
                    System.out.println("Playback State Ready");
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

                            playerHandler.removeCallbacks(hideRunnable);
                            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                            mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);

                            if (!isQuestionShow) {
                                relToolbar.setVisibility(View.VISIBLE);
                                playerHandler.postDelayed(hideRunnable, 3000);
                            } else {
                                relToolbar.setVisibility(View.GONE);
                            }
                        }
                    }, 500);
                    break;
                // With repeat off, this fires only after the last window. executeNext decides
                // between question, next clip and final screen, once: a playWhenReady change
                // repeats the state.
                case Player.STATE_ENDED:
                    if (!repeated)
                        executeNext();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            // Do nothing.
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            // Do nothing.
        }


        // Logs the error. A dialog appears only while the error layer is hidden and only for
        // errors that are not source errors.
        @Override
        public void onPlayerError(ExoPlaybackException e) {
            Crashlytics.logException(e);
            if (relError.getVisibility() == View.GONE) {
                if (e.type != ExoPlaybackException.TYPE_SOURCE) {
                    UtilTadoTV.selectionFix(context, context.getResources().getString(R.string.text_oops)
                            , context.getResources().getString(R.string.error_something_wrong)
                            , context.getResources().getString(R.string.text_retry)
                            , context.getResources().getString(R.string.text_cancel)
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    // Retry lowers the quality one level and rebuilds the
                                    // playlist. Example: high goes to basic and basic to low; at
                                    // low, retry only closes the dialog.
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
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // With limit_playing on, cancel asks through the exit dialog;
                                    // otherwise it closes the activity.
                                    if (remoteConfig.getBoolean(LIMIT_PLAYING)) {
                                        showDialogExit();
                                    } else {
                                        dialogInterface.dismiss();
                                        finish();
                                    }
                                }
                            });
                }
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // Do nothing.
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            // Do nothing.
        }

        @Override
        public void onSeekProcessed() {
            // Do nothing.
        }

    };

    /**
     * Turns on developer mode and registers the bundled defaults. fetchRemoteMenu reads the mode
     * to choose the cache expiry.
     */
    private void setupRemoteConfig() {
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true)
                .build();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
    }

    /**
     * Fetches remote config and activates it only on success, so a failed fetch keeps the values
     * already active. The cache expiry is 3600 s, or 0 in developer mode, which setupRemoteConfig
     * turns on.
     */
    private void fetchRemoteMenu() {
        long cacheExpiration = 3600;
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        // The listener is tied to this activity, so the Tasks API drops it once the activity
        // stops.
        remoteConfig.fetch(cacheExpiration).addOnCompleteListener(TestPlayMovieActivity.this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    remoteConfig.activateFetched();
                }
            }
        });
    }

    /**
     * Opens the full-screen vertical banner with the media id and link, button text and colours,
     * both vertical images, and the current plot id: the bridge id during a question, the clip id
     * otherwise.
     */
    private void showBannerVertical() {
        // The flag is set first, so the next tick does not launch the banner again.
        isBannerVerticalShowed = true;
        String plotId = (isQuestionShow) ? nowPlayingVideo.getBridgeId() : nowPlayingVideo.getId();
        Intent intent = new Intent(context, BannerActivity.class);
        intent.putExtra("id", bannerMetadata.getMedia().getId());
        intent.putExtra("url_banner", bannerMetadata.getMedia().getLink());
        intent.putExtra("text_button", bannerMetadata.getMedia().getButton().getText());
        intent.putExtra("text_color_button", bannerMetadata.getMedia().getButton().getTextColor());
        intent.putExtra("text_background_button", bannerMetadata.getMedia().getButton().getColor());
        intent.putExtra("image_banner", bannerMetadata.getMedia().getBanner().getVertical());
        intent.putExtra("image_banner_long", bannerMetadata.getMedia().getBanner().getVerticalLong());
        intent.putExtra("plot_id", plotId);
        startActivity(intent);
    }

    /**
     * Shows the inline banner at once, with the advertisement label visible while the image loads.
     * Glide centre-crops the image, rounds its corners with radius 6 and margin 0, caches source
     * and result on disk and fades it in. On success the label hides and an impression is saved;
     * on failure the label stays.
     */
    private void showBannerHorizontal() {
        System.out.println("show banner horizontal");
        System.out.println("second : " + player.getCurrentPosition());
        isBannerHorizontalShowed = true;
        tvAdvertisement.setVisibility(View.VISIBLE);
        Glide.with(context)
                .asBitmap()
                .load(bannerMetadata.getMedia().getBanner().getHorizontal())
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.color.default_banner)
                        .error(R.color.default_banner)
                        .transforms(new CenterCrop(), new RoundedCornersTransformation(6, 0)))
                .transition(GenericTransitionOptions.with(R.anim.fade_in_image))
                .into(new BitmapImageViewTarget(ivBanner) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        super.onResourceReady(resource, transition);
                        System.out.println("banner on resource ready");
                        tvAdvertisement.setVisibility(View.GONE);

                        String plotId = (isQuestionShow) ? nowPlayingVideo.getBridgeId() : nowPlayingVideo.getId();
                        BannerTrackRequest request = new BannerTrackRequest();
                        request.setId(bannerMetadata.getMedia().getId());
                        if (isQuestionShow) request.setSrc("1");
                        else request.setSrc("2");
                        request.setType("hr");
                        request.setPlotId(plotId);
                        // Unix time in seconds, by integer division. Example: 12345678 ms becomes
                        // "12345".
                        request.setEventTime(String.valueOf((System.currentTimeMillis() / 1000L)));
                        TadoTVLocalData.saveBannerImpression(request);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        tvAdvertisement.setVisibility(View.VISIBLE);
                    }
                });
        relBanner.setVisibility(View.VISIBLE);
    }

    /**
     * Enters question mode. It keeps the panel open, hides the player controls and seek zones, and
     * fills the question text and options from the current entry.
     */
    private void showQuestion() {
        playerHandler.removeCallbacks(hideRunnable);
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

        pbTimer.setProgress(0);
        isQuestionShow = true;
        relPlayer.setVisibility(View.GONE);
        forwardView.setVisibility(View.GONE);
        backwardView.setVisibility(View.GONE);
        playerForwardView.setVisibility(View.GONE);
        playerBackwardView.setVisibility(View.GONE);
        linQuestion.setVisibility(View.VISIBLE);
        linFinish.setVisibility(View.GONE);
        tvQuestion.setText("");
        tvQuestion.setVisibility(View.GONE);

        // A local variable, so the language field used by analytics is left unchanged. The entry's
        // primary language is used first, and the subtitle language replaces it when subtitles are
        // on. Example: primary EN with subtitle ID shows the ID title.
        String language = "ID";
        if (nowPlayingVideo != null && nowPlayingVideo.getTitle() != null) {
            tvQuestion.setVisibility(View.VISIBLE);
            if (nowPlayingVideo.getPrimaryLang() != null && !nowPlayingVideo.getPrimaryLang().equals(""))
                language = nowPlayingVideo.getPrimaryLang();
            if (!subtitle.equals("off")) language = subtitle;

            // If the chosen key is missing, the device language is tried, then ID. When none of
            // them exists, the question text stays empty.
            if (nowPlayingVideo.getTitle().has(language)) {
                tvQuestion.setText(nowPlayingVideo.getTitle().get(language).getAsString());
            } else {
                if (nowPlayingVideo.getTitle().has(getDeviceLanguage())) {
                    tvQuestion.setText(nowPlayingVideo.getTitle().get(getDeviceLanguage()).getAsString());
                } else {
                    if (nowPlayingVideo.getTitle().has("ID")) {
                        tvQuestion.setText(nowPlayingVideo.getTitle().get("ID").getAsString());
                    }
                }
            }
            adapter.setSelectedLanguage(language);
        }

        // Options are replaced, not appended. An entry without options leaves the list empty.
        arrayOption.clear();
        if (nowPlayingVideo != null && nowPlayingVideo.getOption() != null) {
            arrayOption.addAll(nowPlayingVideo.getOption());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Leaves question mode. It restores the player controls and seek zones, hides the tooltip and
     * resets the circular progress. The option list is not touched; showQuestion refills it next
     * time.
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
    }

    /**
     * Final screen after a clip with no bridge: the controls hide and the finish panel shows. The
     * last-check button appears only when a question has been reached, meaning lastStateMovie is
     * not "0".
     */
    private void showFinalState() {
        isMovieEnd = true;
        isQuestionShow = false;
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

    /**
     * Id of the entry whose question was reached most recently; executePrevious replays that
     * question. "0" means no question yet. It is set on entering a bridge, on an option commit and
     * from id_prev, and replay resets it to "0".
     */
    private String lastStateMovie = "0";

    /**
     * Records the click with the same fields as an impression and hides the banner. It then opens
     * the media link in a custom tab of the browser package named below, or in WebActivity when
     * that package is absent. An exception while launching the tab is caught and ignored.
     */
    private View.OnClickListener bannerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String plotId = (isQuestionShow) ? nowPlayingVideo.getBridgeId() : nowPlayingVideo.getId();

            BannerTrackRequest request = new BannerTrackRequest();
            request.setId(bannerMetadata.getMedia().getId());
            if (isQuestionShow) request.setSrc("1");
            else request.setSrc("2");
            request.setType("hr");
            request.setPlotId(plotId);
            request.setEventTime(String.valueOf((System.currentTimeMillis() / 1000L)));
            TadoTVLocalData.saveBannerClick(request);

            relBanner.setVisibility(View.GONE);
            if (UtilTadoTV.isPackageAvailable(context, "com.android.chrome")) {

                Intent actionIntent = new Intent(context, CustomTabsBroadcastReceiver.class);
                // Broadcast for the tab's "Copy link" menu item. FLAG_UPDATE_CURRENT reuses any
                // existing PendingIntent for this receiver and updates it.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                CustomTabsIntent.Builder customTabsIntent = new CustomTabsIntent.Builder();
                customTabsIntent.setToolbarColor(getResources().getColor(R.color.white));
                customTabsIntent.addDefaultShareMenuItem();
                customTabsIntent.addMenuItem("Copy link", pendingIntent);

                CustomTabsIntent tabsIntent = customTabsIntent.build();
                tabsIntent.intent.setData(Uri.parse(bannerMetadata.getMedia().getLink()));
                tabsIntent.intent.setPackage("com.android.chrome");
                try {
                    tabsIntent.launchUrl(context, tabsIntent.intent.getData());
                } catch (Exception e) {

                }
            } else {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("url", bannerMetadata.getMedia().getLink());
                startActivity(intent);
            }
        }
    };


    /**
     * Records the close and hides the banner. Its Showed flag stays set, so the tick does not
     * bring it back for this clip.
     */
    private View.OnClickListener bannerCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String plotId = (isQuestionShow) ? nowPlayingVideo.getBridgeId() : nowPlayingVideo.getId();

            BannerTrackRequest request = new BannerTrackRequest();
            request.setId(bannerMetadata.getMedia().getId());
            if (isQuestionShow)
                request.setSrc("1");
            else request.setSrc("2");
            request.setType("hr");
            request.setPlotId(plotId);
            request.setEventTime(String.valueOf((System.currentTimeMillis() / 1000L)));
            TadoTVLocalData.saveBannerClose(request);

            relBanner.setVisibility(View.GONE);
        }
    };

    /**
     * Only hides the error layer; the player's state is left as it is.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            relError.setVisibility(View.GONE);
        }
    };

    /**
     * Stops auto-hide while settings are open; the settings dismiss listener restarts it. The
     * isAdded check keeps the same fragment from being shown twice.
     */
    private View.OnClickListener settingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            playerHandler.removeCallbacks(hideRunnable);
            if (!settingBottomDialogFragment.isAdded()) {
                settingBottomDialogFragment.show(getSupportFragmentManager(), "setting_dialog_fragment");
                showBottomDialogStatus = DIALOG_BOTTOM_SETTING;
            }
        }
    };

    /**
     * Pauses playback unless the final screen is showing, then opens the share chooser with
     * shareLink. While the link is empty it is fetched first behind a progress dialog that cannot
     * be cancelled; a failed fetch shows an error instead of the chooser.
     */
    private View.OnClickListener toolbarShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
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
                        // When data is null, shareLink keeps its previous value and the chooser
                        // still opens with it.
                        if (response.getData() != null) {
                            shareLink = response.getData().getLink();
                        }
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
                        context.startActivity(Intent.createChooser(sendIntent, "Share Tado TV to"));
                    }

                    @Override
                    public void onFailed(int status, String error) {
                        pd.dismiss();
                        UtilTadoTV.info(context, status, getString(R.string.error), error);
                    }
                });
            } else {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
                context.startActivity(Intent.createChooser(sendIntent, "Share Tado TV to"));

            }
        }
    };

    /**
     * Double-tap seek zone; only ACTION_UP counts. An up within 500 ms of the previous one
     * continues the run, and a slower one starts a new run at 1. The first tap schedules the
     * single-tap action for 500 ms later; each further tap removes it and seeks 5 s.
     */
    private View.OnTouchListener tapforwardListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    playerHandler.removeCallbacks(hideRunnable);

                    System.out.println("Count up");
                    final long currentMillis = System.currentTimeMillis();

                    // Example: ups at 0, 300 and 700 ms give counts 1, 2 and 3. The first tap does
                    // not seek; the next two each seek +5 s, with snackbars showing +5 and then
                    // +10.
                    if (startMillisTapForward == 0 || currentMillis - startMillisTapForward > 500) {
                        startMillisTapForward = currentMillis;
                        countTapForward = 1;
                    } else {
                        startMillisTapForward = currentMillis;
                        countTapForward++;
                    }

                    if (countTapForward > 1) {
                        if (TadoTVSession.isLoggedIn()) {
                            UtilTadoTV.showSnackBarCenter(context, mainlayout, "+" + ((countTapForward - 1) * 5) + " " + context.getResources().getString(R.string.text_seconds), Snackbar.LENGTH_SHORT);

                            expandHandler.removeCallbacks(expandRunnable);
                            playerHandler.postDelayed(hideRunnable, 3000);
                            // A seek that would pass the end moves on at once through executeNext,
                            // as if the playlist had ended.
                            if (player.getCurrentPosition() + 5000 > player.getDuration()) {
                                executeNext();
                            } else {
                                player.seekTo(player.getCurrentPosition() + 5000);
                            }
                        } else {
                            // Guests get the login prompt instead of a seek.
                            if (!videoControlLoginBottomDialogFragment.isAdded()) {
                                videoControlLoginBottomDialogFragment.show(getSupportFragmentManager(), "videocontrol_login_dialog_fragment");
                                showBottomDialogStatus = DIALOG_BOTTOM_VIDEOCONTROLLOGIN;
                            }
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
     * Forward arrow button: every tap seeks 5 s, and taps within 1000 ms of each other add up in
     * the snackbar total. Example: taps at 0, 800 and 1500 ms show +5, +10 and +15. The pressed
     * state is set by hand because the listener consumes every event.
     */
    private View.OnTouchListener forwardListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.setPressed(true);
                    break;
                case MotionEvent.ACTION_UP:
                    playerHandler.removeCallbacks(hideRunnable);

                    System.out.println("Count up");
                    final long currentMillis = System.currentTimeMillis();
                    if (startMillisForward == 0 || currentMillis - startMillisForward > 1000) {
                        startMillisForward = currentMillis;
                        countForward = 1;
                    } else {
                        startMillisForward = currentMillis;
                        countForward++;
                    }

                    if (TadoTVSession.isLoggedIn()) {
                        UtilTadoTV.showSnackBarCenter(context, mainlayout, "+" + (countForward * 5) + " " + context.getResources().getString(R.string.text_seconds), Snackbar.LENGTH_SHORT);

                        playerHandler.postDelayed(hideRunnable, 3000);
                        if (player.getCurrentPosition() + 5000 > player.getDuration()) {
                            executeNext();
                        } else {
                            player.seekTo(player.getCurrentPosition() + 5000);
                        }
                    } else {
                        if (!videoControlLoginBottomDialogFragment.isAdded()) {
                            videoControlLoginBottomDialogFragment.show(getSupportFragmentManager(), "videocontrol_login_dialog_fragment");
                            showBottomDialogStatus = DIALOG_BOTTOM_VIDEOCONTROLLOGIN;
                        }
                    }

                    view.setPressed(false);
                    break;
            }
            return true;
        }
    };

    /**
     * Backward counterpart of tapforwardListener, with the same 500 ms rule; each tap after the
     * first seeks back 5 s.
     */
    private View.OnTouchListener tapBackwardListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    playerHandler.removeCallbacks(hideRunnable);

                    System.out.println("Count up");
                    final long currentMillis = System.currentTimeMillis();

                    if (startMillisTapBackward == 0 || currentMillis - startMillisTapBackward > 500) {
                        startMillisTapBackward = currentMillis;
                        countTapBackward = 1;
                    } else {
                        startMillisTapBackward = currentMillis;
                        countTapBackward++;
                    }

                    if (countTapBackward > 1) {
                        if (TadoTVSession.isLoggedIn()) {
                            UtilTadoTV.showSnackBarCenter(context, mainlayout, "-" + ((countTapBackward - 1) * 5) + " " + context.getResources().getString(R.string.text_seconds), Snackbar.LENGTH_SHORT);

                            expandHandler.removeCallbacks(expandRunnable);

                            playerHandler.postDelayed(hideRunnable, 3000);
                            // Within the first 5 s of the clip: with no earlier question the clip
                            // restarts, otherwise the previous question plays again. Example: at
                            // 3000 ms, 3000 - 5000 is below 0, which selects this branch.
                            if (player.getCurrentPosition() - 5000 < 0) {
                                if (lastStateMovie.equals("0")) {
                                    player.seekTo(0);
                                } else {
                                    executePrevious();
                                }
                            } else {
                                player.seekTo(player.getCurrentPosition() - 5000);
                            }

                        } else {
                            if (!videoControlLoginBottomDialogFragment.isAdded()) {
                                videoControlLoginBottomDialogFragment.show(getSupportFragmentManager(), "videocontrol_login_dialog_fragment");
                                showBottomDialogStatus = DIALOG_BOTTOM_VIDEOCONTROLLOGIN;
                            }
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
     * Backward counterpart of forwardListener: every tap seeks back 5 s, with a 1000 ms window for
     * adding up the total.
     */
    private View.OnTouchListener backwardListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.setPressed(true);
                    break;
                case MotionEvent.ACTION_UP:
                    playerHandler.removeCallbacks(hideRunnable);

                    System.out.println("Count up");
                    final long currentMillis = System.currentTimeMillis();
                    if (startMillisBackward == 0 || currentMillis - startMillisBackward > 1000) {
                        startMillisBackward = currentMillis;
                        countBackward = 1;
                    } else {
                        startMillisBackward = currentMillis;
                        countBackward++;
                    }

                    if (TadoTVSession.isLoggedIn()) {
                        UtilTadoTV.showSnackBarCenter(context, mainlayout, "-" + (countBackward * 5) + " " + context.getResources().getString(R.string.text_seconds), Snackbar.LENGTH_SHORT);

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
                    } else {
                        if (!videoControlLoginBottomDialogFragment.isAdded()) {
                            videoControlLoginBottomDialogFragment.show(getSupportFragmentManager(), "videocontrol_login_dialog_fragment");
                            showBottomDialogStatus = DIALOG_BOTTOM_VIDEOCONTROLLOGIN;
                        }
                    }

                    view.setPressed(false);
                    break;
            }
            return true;
        }
    };

    /**
     * The first tap on an option selects it and clears the previous selection. A second tap on the
     * same option commits it at once, without waiting for the bridge to end.
     */
    private MovieOptionAdapter.OnItemClickListener itemClickListener = new MovieOptionAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, final MovieOption option, final int position) {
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
                // Commit: stop the bridge and keep this entry as the target for backward.
                player.stop(true);
                relToolbar.setVisibility(View.VISIBLE);

                lastStateMovie = nowPlayingVideo.getId();
                String idMovieFnl = (posAnwer == -1) ? nowPlayingVideo.getDefaultOption() : nowPlayingVideo.getOption().get(posAnwer).getId();
                if (posAnwer == -1) {

                    for (int i = 0; i < arrayOption.size(); i++) {
                        if (arrayOption.get(i).getId().equals(idMovieFnl)) {
                            arrayOption.get(i).setSelected(true);
                            adapter.notifyItemChanged(i);
                        }
                    }

                }
                // After 1 s, leave question mode and load the chosen entry. hideQuestion runs
                // before prepare, so onTracksChanged takes the clip branch and saves the new clip
                // as last watched.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideQuestion();

                        HashMap<String, String> params = new HashMap<>();
                        if (nowPlayingVideo.getSeriesTitle() != null && !nowPlayingVideo.getSeriesTitle().equals("")) {
                            params.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_SERIES);
                            params.put(FirebaseAnalyticsConst.PARAM_SERIES_TITLE, nowPlayingVideo.getSeriesTitle());
                        } else {
                            params.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_MOVIE);
                        }
                        params.put(FirebaseAnalyticsConst.PARAM_CONTENT_TITLE, title);
                        if (nowPlayingVideo.getTitle() != null && nowPlayingVideo.getTitle().has(language)) {
                            params.put(FirebaseAnalyticsConst.PARAM_BRIDGE_TITLE, nowPlayingVideo.getTitle().get(language).getAsString());
                        } else {
                            params.put(FirebaseAnalyticsConst.PARAM_BRIDGE_TITLE, "");
                        }

                        // nowPlayingVideo switches here. The titles read above belong to the
                        // question's entry; those read below belong to the chosen clip.
                        nowPlayingVideo = getVideoObject(idMovieFnl);
                        posAnwer = -1;
                        lastPosition = 0;
                        progressBar.setVisibility(View.VISIBLE);
                        if (nowPlayingVideo.getClipTitle() != null && nowPlayingVideo.getClipTitle().has(language)) {
                            params.put(FirebaseAnalyticsConst.PARAM_CLIP_TITLE, nowPlayingVideo.getClipTitle().get(language).getAsString());
                        } else {
                            params.put(FirebaseAnalyticsConst.PARAM_CLIP_TITLE, "");
                        }
                        // "false" because a commit is an explicit choice; executeNext sends "true"
                        // when it falls back to the default option.
                        params.put(FirebaseAnalyticsConst.PARAM_DEFAULT, "false");
                        TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_STORYLINE, params);

                        Map<String, Object> afValues = new HashMap<>();
                        afValues.put(AppsFlyerConst.PARAM_CONTENT_GENRE, movie.getGenre());
                        afValues.put(AppsFlyerConst.PARAM_CONTENT_TITLE, movie.getTitle());
                        afValues.put(AppsFlyerConst.PARAM_DEFAULT, "false");
                        AppsFlyerLib.getInstance().trackEvent(context, AppsFlyerConst.EVENT_OPTIONS_CLICK, afValues);

                        Bundle bundle = new Bundle();
                        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, movie.getGenre());
                        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, movie.getTitle());
                        bundle.putString("default", "false");
                        AppEventsLogger logger = AppEventsLogger.newLogger(context);
                        logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, bundle);

                        player.stop(true);
                        relBanner.setVisibility(View.GONE);
                        isBannerHorizontalShowed = false;
                        isBannerVerticalShowed = false;
                        bannerMetadata = nowPlayingVideo.getMetadata();

                        MediaSource extractorMediaSource;
                        if (nowPlayingVideo.isLocal()) {
                            DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                                @Override
                                public DataSource createDataSource() {
                                    return new AssetDataSource(context);
                                }
                            };

                            extractorMediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getUrl()));
                        } else {
                            extractorMediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory)
                                    .createMediaSource(Uri.parse(nowPlayingVideo.getUrlResource().get(videoQuality).getAsString()));
                        }

                        if (!subtitle.equals("off")) {
                            Format textFormat = Format.createTextSampleFormat(null, MimeTypes.APPLICATION_SUBRIP, Format.NO_VALUE, subtitle, null);
                            MediaSource subtitleMediaSource = new SingleSampleMediaSource(Uri.parse(nowPlayingVideo.getSubtitle().get(subtitle).getAsString()), mediaDataSourceFactory, textFormat, C.TIME_UNSET);
                            mergedSource = new MergingMediaSource(extractorMediaSource, subtitleMediaSource);
                        } else {
                            mergedSource = new MergingMediaSource(extractorMediaSource);
                        }

                        if (nowPlayingVideo.isLocal()) {
                            DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                                @Override
                                public DataSource createDataSource() {
                                    return new AssetDataSource(context);
                                }
                            };
                            if (nowPlayingVideo.getBridgeUrl() != null) {
                                MediaSource extractorBridgeMediaSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                                        .createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getBridgeUrl()));
                                mediaSource = new ConcatenatingMediaSource(mergedSource, extractorBridgeMediaSource);
                            } else {
                                mediaSource = new ConcatenatingMediaSource(mergedSource);
                            }
                        } else {
                            if (nowPlayingVideo.getBridgeUrlResource() != null) {
                                HlsMediaSource hlsMediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(
                                        Uri.parse(nowPlayingVideo.getBridgeUrlResource().get(videoQuality).getAsString()));
                                mediaSource = new ConcatenatingMediaSource(mergedSource, hlsMediaSource);
                            } else {
                                mediaSource = new ConcatenatingMediaSource(mergedSource);
                            }

                        }

                        player.prepare(mediaSource, true, false);
                        player.setPlayWhenReady(true);
                    }
                }, 1000);
            }
        }
    };

    /**
     * Toggles on getPlayWhenReady. isPaused follows the toggle, so hideRunnable, onResume and the
     * rebuilds respect it. Pausing stops auto-hide and logs a pause event; resuming restarts
     * auto-hide.
     */
    private View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (player.getPlayWhenReady()) {
                UtilTadoTV.showSnackBarCenter(context, mainlayout, context.getResources().getString(R.string.text_video_paused), Snackbar.LENGTH_SHORT);
                HashMap<String, String> params = new HashMap<>();
                if (nowPlayingVideo.getSeriesTitle() != null && !nowPlayingVideo.getSeriesTitle().equals("")) {
                    params.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_SERIES);
                    params.put(FirebaseAnalyticsConst.PARAM_SERIES_TITLE, nowPlayingVideo.getSeriesTitle());
                } else {
                    params.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_MOVIE);
                }
                params.put(FirebaseAnalyticsConst.PARAM_CONTENT_TITLE, title);
                if (nowPlayingVideo.getClipTitle() != null && nowPlayingVideo.getClipTitle().has(language)) {
                    params.put(FirebaseAnalyticsConst.PARAM_CLIP_TITLE, nowPlayingVideo.getClipTitle().get(language).getAsString());
                } else {
                    params.put(FirebaseAnalyticsConst.PARAM_CLIP_TITLE, "");
                }
                TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_CONTENT_PAUSE, params);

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
     * Restarts the plot from the entry named by key "0". It clears the answer, the backward target
     * and the end flag, shows the placeholder until the player is ready, and prepares the first
     * clip with its bridge.
     */
    private View.OnClickListener replayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ivReplay.performClick();
            try {
                HashMap<String, String> params = new HashMap<>();
                if (nowPlayingVideo.getSeriesTitle() != null && !nowPlayingVideo.getSeriesTitle().equals("")) {
                    params.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_SERIES);
                    params.put(FirebaseAnalyticsConst.PARAM_SERIES_TITLE, nowPlayingVideo.getSeriesTitle());
                } else {
                    params.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_MOVIE);
                }
                params.put(FirebaseAnalyticsConst.PARAM_CONTENT_TITLE, title);
                TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_CONTENT_END_REPLAY, params);
                // With "0", the final screen hides last-check, and backward within the first 5 s
                // restarts the clip instead of replaying a question.
                lastStateMovie = "0";
                posAnwer = -1;
                lastPosition = 0;
                isQuestionShow = false;
                isMovieEnd = false;

                String firstId = jsonData.getJSONObject("0").getString("id");
                nowPlayingVideo = getVideoObject(firstId);

                relToolbar.setVisibility(View.VISIBLE);
                hideQuestion();
                placeVideo.play();
                placeVideo.setVisibility(View.VISIBLE);
                // stop(false) keeps the player's state; prepare below then replaces the playlist.
                player.stop(false);
                relBanner.setVisibility(View.GONE);
                bannerMetadata = nowPlayingVideo.getMetadata();

                MediaSource extractorMediaSource;
                if (nowPlayingVideo.isLocal()) {
                    DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                        @Override
                        public DataSource createDataSource() {
                            return new AssetDataSource(context);
                        }
                    };

                    extractorMediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getUrl()));
                } else {
                    extractorMediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory)
                            .createMediaSource(Uri.parse(nowPlayingVideo.getUrlResource().get(videoQuality).getAsString()));
                }

                if (!subtitle.equals("off")) {
                    Format textFormat = Format.createTextSampleFormat(null, MimeTypes.APPLICATION_SUBRIP, Format.NO_VALUE, subtitle, null);
                    MediaSource subtitleMediaSource = new SingleSampleMediaSource(Uri.parse(nowPlayingVideo.getSubtitle().get(subtitle).getAsString()), mediaDataSourceFactory, textFormat, C.TIME_UNSET);
                    mergedSource = new MergingMediaSource(extractorMediaSource, subtitleMediaSource);
                } else {
                    mergedSource = new MergingMediaSource(extractorMediaSource);
                }

                if (nowPlayingVideo.isLocal()) {
                    DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                        @Override
                        public DataSource createDataSource() {
                            return new AssetDataSource(context);
                        }
                    };
                    if (nowPlayingVideo.getBridgeUrl() != null) {
                        MediaSource extractorBridgeMediaSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                                .createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getBridgeUrl()));
                        mediaSource = new ConcatenatingMediaSource(mergedSource, extractorBridgeMediaSource);
                    } else {
                        mediaSource = new ConcatenatingMediaSource(mergedSource);
                    }
                } else {
                    if (nowPlayingVideo.getBridgeUrlResource() != null) {
                        HlsMediaSource hlsMediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(
                                Uri.parse(nowPlayingVideo.getBridgeUrlResource().get(videoQuality).getAsString()));
                        mediaSource = new ConcatenatingMediaSource(mergedSource, hlsMediaSource);
                    } else {
                        mediaSource = new ConcatenatingMediaSource(mergedSource);
                    }

                }

                player.prepare(mediaSource, true, false);
                player.setPlayWhenReady(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Logs an end-backward event when the final screen is showing and a backward event otherwise,
     * then returns to the last question through executePrevious.
     */
    private View.OnClickListener rewindListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ivLastCheck.performClick();
            if (isMovieEnd) {
                HashMap<String, String> params = new HashMap<>();
                if (nowPlayingVideo.getSeriesTitle() != null && !nowPlayingVideo.getSeriesTitle().equals("")) {
                    params.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_SERIES);
                    params.put(FirebaseAnalyticsConst.PARAM_SERIES_TITLE, nowPlayingVideo.getSeriesTitle());
                } else {
                    params.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_MOVIE);
                }
                params.put(FirebaseAnalyticsConst.PARAM_CONTENT_TITLE, title);
                if (nowPlayingVideo.getTitle() != null && nowPlayingVideo.getTitle().has(language)) {
                    params.put(FirebaseAnalyticsConst.PARAM_BRIDGE_TITLE, nowPlayingVideo.getTitle().get(language).getAsString());
                } else {
                    params.put(FirebaseAnalyticsConst.PARAM_BRIDGE_TITLE, "");
                }
                TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_CONTENT_END_BACKWARD, params);
            } else {
                HashMap<String, String> params = new HashMap<>();
                if (nowPlayingVideo.getSeriesTitle() != null && !nowPlayingVideo.getSeriesTitle().equals("")) {
                    params.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_SERIES);
                    params.put(FirebaseAnalyticsConst.PARAM_SERIES_TITLE, nowPlayingVideo.getSeriesTitle());
                } else {
                    params.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_MOVIE);
                }
                params.put(FirebaseAnalyticsConst.PARAM_CONTENT_TITLE, title);
                if (nowPlayingVideo.getTitle() != null && nowPlayingVideo.getTitle().has(language)) {
                    params.put(FirebaseAnalyticsConst.PARAM_BRIDGE_TITLE, nowPlayingVideo.getTitle().get(language).getAsString());
                } else {
                    params.put(FirebaseAnalyticsConst.PARAM_BRIDGE_TITLE, "");
                }
                TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_CONTENT_BACKWARD, params);
            }
            executePrevious();
        }
    };

    /**
     * Returns to the question of lastStateMovie. It loads that entry, shows its question and plays
     * only its bridge, so the end of the bridge reaches executeNext with the question showing and
     * an answer is then applied.
     */
    private void executePrevious() {
        // Set before loading, so onTracksChanged leaves the single bridge window alone.
        isQuestionShow = true;
        isMovieEnd = false;
        nowPlayingVideo = getVideoObject(lastStateMovie);
        relBanner.setVisibility(View.GONE);
        isBannerHorizontalShowed = false;
        isBannerVerticalShowed = false;
        bannerMetadata = nowPlayingVideo.getBridgeMetadata();

        posAnwer = -1;
        relToolbar.setVisibility(View.GONE);
        showQuestion();
        lastPosition = 0;

        placeVideo.play();
        placeVideo.setVisibility(View.VISIBLE);
        player.stop(true);

        // The bridge is saved as last watched, marked as not ending the plot.
        MoviePlayLastWatchRequest request = new MoviePlayLastWatchRequest();
        request.setId(nowPlayingVideo.getBridgeId());
        String watchUid = "";
        try {
            watchUid = mainJsonData.getJSONObject("info").getString("watch_uid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.setWatchUid(watchUid);
        request.setEndPlot(false);
        System.out.println("Save last watched : executePrevious()");
        TadoTVLocalData.savePlayLastWatched(request);

        if (nowPlayingVideo.isLocal()) {
            DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    return new AssetDataSource(context);
                }
            };
            if (nowPlayingVideo.getBridgeUrl() != null) {
                MediaSource extractorBridgeMediaSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getBridgeUrl()));
                mediaSource = new ConcatenatingMediaSource(extractorBridgeMediaSource);
            }
        } else {
            if (nowPlayingVideo.getBridgeUrlResource() != null) {
                HlsMediaSource hlsMediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(
                        Uri.parse(nowPlayingVideo.getBridgeUrlResource().get(videoQuality).getAsString()));
                mediaSource = new ConcatenatingMediaSource(hlsMediaSource);
            }

        }
        player.prepare(mediaSource, true, false);
        // Playback starts and the pause flag is cleared, whatever their previous state.
        player.setPlayWhenReady(true);
        ivPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause));
        isPaused = false;
        relDetail.setVisibility(View.GONE);
        playerHandler.postDelayed(hideRunnable, 3000);
    }

    /**
     * Opens RateMovieDialog with the current rating, movie title and genre. A RESULT_OK updates
     * rating in onActivityResult.
     */
    private View.OnClickListener rateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ivRateMovie.performClick();
            Intent intent = new Intent(context, RateMovieDialog.class);
            intent.putExtra("idMovie", String.valueOf(idMovie));
            intent.putExtra("rating", rating);
            intent.putExtra("title", movie.getTitle());
            intent.putExtra("genre", movie.getGenre());
            startActivityForResult(intent, RATE_CODE);
        }
    };

    /**
     * Same fetch-then-share flow as the toolbar share, but without pausing. The share analytics
     * event is sent only when the link was already loaded.
     */
    private View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ivShare.performClick();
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
                        if (response.getData() != null) {
                            shareLink = response.getData().getLink();
                        }
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
                        context.startActivity(Intent.createChooser(sendIntent, "Share Tado TV to"));
                    }

                    @Override
                    public void onFailed(int status, String error) {
                        pd.dismiss();
                        UtilTadoTV.info(context, status, getString(R.string.error), error);
                    }
                });
            } else {
                HashMap<String, String> params = new HashMap<>();
                if (nowPlayingVideo.getSeriesTitle() != null && !nowPlayingVideo.getSeriesTitle().equals("")) {
                    params.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_SERIES);
                    params.put(FirebaseAnalyticsConst.PARAM_SERIES_TITLE, nowPlayingVideo.getSeriesTitle());
                } else {
                    params.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_MOVIE);
                }
                params.put(FirebaseAnalyticsConst.PARAM_CONTENT_TITLE, title);
                params.put(FirebaseAnalyticsConst.PARAM_SHARE_METHOD, "");
                TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_SHARE_CONTENT, params);

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
                context.startActivity(Intent.createChooser(sendIntent, "Share Tado TV to"));
            }
        }
    };

    private View.OnClickListener thumbnailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            screenClick();
        }
    };

    /**
     * Highlights the first choice with a filled background and dark text and outlines the second;
     * choice2Listener does the reverse. Only the appearance changes.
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
     * Moves the plot forward when the playlist ends or a forward seek would pass the end. From a
     * clip it jumps to the bridge; from a question it loads the picked or default option after 1
     * s. First it stops the tick and auto-hide, expands the panel and closes any open dialog.
     */
    private void executeNext() {
        mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
        playerHandler.removeCallbacks(hideRunnable);
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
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

        // A local plot's bridge is its asset URL, another's its URL resource. When it is null,
        // this plot has no question after it, and the final screen is shown.
        if (nowPlayingVideo.isLocal() ? nowPlayingVideo.getBridgeUrl() != null : nowPlayingVideo.getBridgeUrlResource() != null) {
            if (!isQuestionShow) {
                // Window 1 is the bridge; the resulting track change shows its question.
                player.seekTo(1, 0);
            } else {
                relToolbar.setVisibility(View.VISIBLE);
                String idMovieFnl;

                // true when no option was picked and the default option is used
                boolean isDefault = false;
                // posAnwer -1 means no option was tapped. The default option is marked selected so
                // the list shows which branch will play. isDefault sets the analytics "default" value
                // to "true".
                if (posAnwer == -1) {
                    idMovieFnl = nowPlayingVideo.getDefaultOption();
                    for (int i = 0; i < arrayOption.size(); i++) {
                        if (arrayOption.get(i).getId().equals(idMovieFnl)) {
                            arrayOption.get(i).setSelected(true);
                            adapter.notifyItemChanged(i);
                        }
                    }
                    isDefault = true;
                } else {
                    idMovieFnl = nowPlayingVideo.getOption().get(posAnwer).getId();
                }
                final String finalIdMovieFnl = idMovieFnl;
                final String defaultOpt = (isDefault) ? "true" : "false";
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideQuestion();

                        HashMap<String, String> params = new HashMap<>();
                        if (nowPlayingVideo.getSeriesTitle() != null && !nowPlayingVideo.getSeriesTitle().equals("")) {
                            params.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_SERIES);
                            params.put(FirebaseAnalyticsConst.PARAM_SERIES_TITLE, nowPlayingVideo.getSeriesTitle());
                        } else {
                            params.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_MOVIE);
                        }
                        params.put(FirebaseAnalyticsConst.PARAM_CONTENT_TITLE, title);
                        if (nowPlayingVideo.getTitle() != null && nowPlayingVideo.getTitle().has(language)) {
                            params.put(FirebaseAnalyticsConst.PARAM_BRIDGE_TITLE, nowPlayingVideo.getTitle().get(language).getAsString());
                        } else {
                            params.put(FirebaseAnalyticsConst.PARAM_BRIDGE_TITLE, "");
                        }

                        // getVideoObject returns null when finalIdMovieFnl is not a key of moviePlot, and
                        // the lines below dereference the result.
                        nowPlayingVideo = getVideoObject(finalIdMovieFnl);
                        posAnwer = -1;
                        lastPosition = 0;
                        progressBar.setVisibility(View.VISIBLE);
                        if (nowPlayingVideo.getClipTitle() != null && nowPlayingVideo.getClipTitle().has(language)) {
                            params.put(FirebaseAnalyticsConst.PARAM_CLIP_TITLE, nowPlayingVideo.getClipTitle().get(language).getAsString());
                        } else {
                            params.put(FirebaseAnalyticsConst.PARAM_CLIP_TITLE, "");
                        }
                        params.put(FirebaseAnalyticsConst.PARAM_DEFAULT, defaultOpt);
                        TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_STORYLINE, params);

                        Map<String, Object> afValues = new HashMap<>();
                        afValues.put(AppsFlyerConst.PARAM_CONTENT_GENRE, movie.getGenre());
                        afValues.put(AppsFlyerConst.PARAM_CONTENT_TITLE, movie.getTitle());
                        afValues.put(AppsFlyerConst.PARAM_DEFAULT, defaultOpt);
                        AppsFlyerLib.getInstance().trackEvent(context, AppsFlyerConst.EVENT_OPTIONS_CLICK, afValues);

                        Bundle bundle = new Bundle();
                        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, movie.getGenre());
                        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, movie.getTitle());
                        bundle.putString("default", defaultOpt);
                        AppEventsLogger logger = AppEventsLogger.newLogger(context);
                        logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, bundle);


                        // stop(false) keeps the player's state; the new playlist replaces the old
                        // one in prepare.
                        player.stop(false);
                        relBanner.setVisibility(View.GONE);
                        isBannerHorizontalShowed = false;
                        isBannerVerticalShowed = false;
                        bannerMetadata = nowPlayingVideo.getMetadata();

                        MediaSource extractorMediaSource;
                        if (nowPlayingVideo.isLocal()) {
                            DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                                @Override
                                public DataSource createDataSource() {
                                    return new AssetDataSource(context);
                                }
                            };

                            extractorMediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getUrl()));
                        } else {
                            extractorMediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory)
                                    .createMediaSource(Uri.parse(nowPlayingVideo.getUrlResource().get(videoQuality).getAsString()));
                        }

                        if (!subtitle.equals("off")) {
                            Format textFormat = Format.createTextSampleFormat(null, MimeTypes.APPLICATION_SUBRIP, Format.NO_VALUE, "en", null);
                            MediaSource subtitleMediaSource = new SingleSampleMediaSource(Uri.parse(nowPlayingVideo.getSubtitle().get(subtitle).getAsString()), mediaDataSourceFactory, textFormat, C.TIME_UNSET);
                            mergedSource = new MergingMediaSource(extractorMediaSource, subtitleMediaSource);
                        } else {
                            mergedSource = new MergingMediaSource(extractorMediaSource);
                        }

                        if (nowPlayingVideo.isLocal()) {
                            DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                                @Override
                                public DataSource createDataSource() {
                                    return new AssetDataSource(context);
                                }
                            };
                            if (nowPlayingVideo.getBridgeUrl() != null) {
                                MediaSource extractorBridgeMediaSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                                        .createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getBridgeUrl()));
                                mediaSource = new ConcatenatingMediaSource(mergedSource, extractorBridgeMediaSource);
                            } else {
                                mediaSource = new ConcatenatingMediaSource(mergedSource);
                            }
                        } else {
                            if (nowPlayingVideo.getBridgeUrlResource() != null) {
                                HlsMediaSource hlsMediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(
                                        Uri.parse(nowPlayingVideo.getBridgeUrlResource().get(videoQuality).getAsString()));
                                mediaSource = new ConcatenatingMediaSource(mergedSource, hlsMediaSource);
                            } else {
                                mediaSource = new ConcatenatingMediaSource(mergedSource);
                            }

                        }


                        player.prepare(mediaSource, true, false);
                        player.setPlayWhenReady(true);
                    }
                }, 1000);
            }
        } else {
            relToolbar.setVisibility(View.VISIBLE);
            showFinalState();
        }
    }

    /**
     * Toggles the control panel on a tap. Nothing changes while paused, at the final screen or
     * during a question. Expanding shows the toolbar and restarts the 3 s auto-hide.
     */
    private void screenClick() {
        playerHandler.removeCallbacks(hideRunnable);
        if (!isPaused) {
            if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                if (!isMovieEnd && !isQuestionShow) {
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    relToolbar.setVisibility(View.GONE);
                }
            } else {
                if (!isMovieEnd && !isQuestionShow) {
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    relToolbar.setVisibility(View.VISIBLE);
                    playerHandler.postDelayed(hideRunnable, 3000);
                }
            }
        }
    }

    /**
     * Toolbar back: stops the tick, then asks first when limit_playing is on and ticketForPlay is
     * nonzero; otherwise it closes the activity.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
            if (remoteConfig.getBoolean(LIMIT_PLAYING) && ticketForPlay != 0) {
                showDialogExit();
            } else {
                finish();
            }
        }
    };

    /**
     * Back on collapsed controls outside a question only expands them. With the panel expanded it
     * logs an exit event, an end-exit at the final screen, then leaves or asks first as
     * backListener does. Other panel states, including collapsed during a question, ignore back.
     */
    @Override
    public void onBackPressed() {
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED && !isQuestionShow) {
            playerHandler.removeCallbacks(hideRunnable);
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            relToolbar.setVisibility(View.VISIBLE);
            playerHandler.postDelayed(hideRunnable, 3000);
        } else if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            if (isMovieEnd) {
                HashMap<String, String> params = new HashMap<>();
                if (nowPlayingVideo.getSeriesTitle() != null && !nowPlayingVideo.getSeriesTitle().equals("")) {
                    params.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_SERIES);
                    params.put(FirebaseAnalyticsConst.PARAM_SERIES_TITLE, nowPlayingVideo.getSeriesTitle());
                } else {
                    params.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_MOVIE);
                }
                params.put(FirebaseAnalyticsConst.PARAM_CONTENT_TITLE, title);
                TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_CONTENT_END_EXIT, params);
            } else {
                HashMap<String, String> params = new HashMap<>();
                if (nowPlayingVideo.getSeriesTitle() != null && !nowPlayingVideo.getSeriesTitle().equals("")) {
                    params.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_SERIES);
                    params.put(FirebaseAnalyticsConst.PARAM_SERIES_TITLE, nowPlayingVideo.getSeriesTitle());
                } else {
                    params.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_MOVIE);
                }
                params.put(FirebaseAnalyticsConst.PARAM_CONTENT_TITLE, title);
                TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_CONTENT_EXIT, params);
            }
            // With the limit on during a question, back does nothing, because the exit dialog is
            // offered only outside a question.
            if (remoteConfig.getBoolean(LIMIT_PLAYING) && ticketForPlay != 0) {
                if (!isQuestionShow) {
                    mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
                    showDialogExit();
                }
            } else {
                mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
                finish();
            }
        }
    }

    /**
     * Pauses playback unless the final screen is showing, then asks whether to quit. Yes closes
     * the activity. Cancel, back or a tap outside closes only the dialog, and playback stays
     * paused.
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
        LinearLayout linYes = dialog.findViewById(R.id.lin_yes);
        LinearLayout linCancel = dialog.findViewById(R.id.lin_cancel);

        linYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });

        linCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * RATE_CODE returns the new rating, with "7" when the extra is absent. LOGIN_CODE reloads the
     * plot for the now logged-in user. Other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RATE_CODE && resultCode == RESULT_OK) {
            rating = data.getExtras().getString("rating", "7");
        } else if (requestCode == LOGIN_CODE && resultCode == RESULT_OK) {
            callApi();
        }
    }

    /**
     * Reloads the plot after login behind a progress dialog that cannot be cancelled. On success
     * it replaces the JSON, the quality count and the subtitle flags, and reads nowPlayingVideo
     * again by id. The playlist is not rebuilt, so the current window keeps playing.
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
                // Null data is sent to this callback's own onFailed, which closes the progress
                // dialog and shows the message.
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

                    JSONArray quality = mainJsonData.getJSONObject("info").getJSONArray("quality");
                    UtilSessionPlayer.setQualityLength(prefPlayer, quality.length());

                    JSONObject subtitle = mainJsonData.getJSONObject("info").getJSONObject("subtitle_name");
                    UtilSessionPlayer.setSubtitleEn(prefPlayer, subtitle.has("EN"));
                    UtilSessionPlayer.setSubtitleId(prefPlayer, subtitle.has("ID"));

                    // Reads the same entry again from the new plot; the result is null if that id
                    // is not a key there.
                    nowPlayingVideo = getVideoObject(nowPlayingVideo.getId());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int status, String error) {
                pd.dismiss();
                UtilTadoTV.info(context, status, getString(R.string.error), error);
            }
        });
    }
}
