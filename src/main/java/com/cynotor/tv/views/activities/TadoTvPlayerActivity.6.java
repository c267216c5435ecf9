package com.cynotor.tv.views.activities;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.cynotor.tv.R;
import com.cynotor.tv.TadoTVApp;
import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.model.MovieOption;
import com.cynotor.tv.utils.AppsFlyerConst;
import com.cynotor.tv.utils.FirebaseAnalyticsConst;
import com.cynotor.tv.utils.FixedLinearLayoutManager;
import com.cynotor.tv.utils.TextureVideoView;
import com.cynotor.tv.utils.UtilSessionPlayer;
import com.cynotor.tv.utils.UtilTadoTV;
import com.cynotor.tv.views.adapters.MovieOptionAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.tankery.lib.circularseekbar.CircularSeekBar;
import org.json.JSONObject;

public class TadoTvPlayerActivity extends AppCompatActivity {

    private ImageView ivBanner, ivThumbnail, ivBackward, ivPause,
            ivForward, ivReplay, ivLastCheck, ivBack, ivRateMovie, ivShare, ivToolbarSetting, ivToolbarShare, ivNextEpisode;

    private TextView tvTime, tvAdvertisement, tvGenre, tvSmallTitle, tvTitle, tvViews, tvDesc,
            tvForward, tvBackward, tvNextEpisode, tvQuestion, tvChoiceFirst, tvChoiceSecond, tvProgress;

    private ProgressBar progressBar, pbTimer;

    private LinearLayout linDetail, linLastCheck, linReplay, linQuestion, linFinish, linRateMovie,
            linShare, linRetry, linProgressBar, linEpisode, linEpisodeList, linEpisodeNext;

    private RelativeLayout relBanner, relBannerClose, relDetail, relPlayer, relTooltip, relPause, relToolbar,
            relChoiceFirst, relChoiceSecond, relError;

    private View screenView;
    private View mainPlayer;

    private View backwardView, forwardView, playerBackwardView, playerForwardView;

    private CircularSeekBar csbPlayer;

    private PlayerView playerView;

    private Handler playerHandler, errorHandler, expandHandler;
    private Runnable hideRunnable, showRunnable, expandRunnable;

    private BandwidthMeter bandwidthMeter;
    private DataSource.Factory mediaDataSourceFactory;

    private ViewAnimator animator;
    private RecyclerView rvOption;
    private SubtitleView subtitleView;

    private Context context;

    private ArrayList<MovieOption> arrayOption = new ArrayList<>();
    private MovieOptionAdapter adapter;

    private TextureVideoView placeVideo;

    private JSONObject mainJsonData, jsonData;

    long lastPosition = 0;

    private String lastStateMovie = "0";
    private String data, title, id, idPrev, directory;
    /**
     * posAnwer starts at -1 and is set back to -1 for each new intent.
     */
    private int idMovie, posAnwer = -1, ticketForPlay;
    private boolean isQuestionShow, isMovieEnd = false, isPaused =  false;

    private Movie movie;

    private SlidingUpPanelLayout slidingUpPanelLayout;
    private RelativeLayout mainlayout;

    /**
     * Replaced in onCreate by getDeviceLanguage; "ID" is the value for any non-English locale.
     */
    private String language = "ID";

    private SharedPreferences prefPlayer;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tadotv_player);
        context = TadoTvPlayerActivity.this;


        language= getDeviceLanguage();

        bandwidthMeter = new DefaultBandwidthMeter();
        // The bandwidth meter is also passed as the transfer listener, so it sees the data loaded
        // through this factory.
        mediaDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "mediaPlayerSample"), (TransferListener<? super DataSource>) bandwidthMeter);

        // Mode 0 is Context.MODE_PRIVATE.
        prefPlayer = getSharedPreferences("com.cynotor.tv.player", 0);

        // Player settings are reset to their defaults each time the activity is created: subtitles
        // off, quality auto with length 1, both subtitle languages off. Choices from an earlier
        // session are not carried over.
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

        // Firebase: video player open
        TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_VIDEO_PLAYER_OPEN, null);

        // Firebase: play content
        HashMap<String, String> eventMap = new HashMap<>();
        // movie is only assigned in getIntentData when the intent has extras; this block and the
        // tracking below rely on it being set. A null or empty series title counts as a movie,
        // anything else as a series.
        if (movie.getSeriesTitle() != null && !movie.getSeriesTitle().equals("")) {
            eventMap.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_SERIES);
            eventMap.put(FirebaseAnalyticsConst.PARAM_SERIES_TITLE, movie.getSeriesTitle());
        } else {
            eventMap.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_MOVIE);
        }

        eventMap.put(FirebaseAnalyticsConst.PARAM_CONTENT_TITLE, movie.getTitle());
        eventMap.put(FirebaseAnalyticsConst.PARAM_DIRECTORY, directory);
        eventMap.put(FirebaseAnalyticsConst.PARAM_GENRE, movie.getGenre());
        TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_PLAY_CONTENT, eventMap);

        // AppsFlyer: media play
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(AppsFlyerConst.PARAM_CONTENT_GENRE, movie.getGenre());
        eventValue.put(AppsFlyerConst.PARAM_CONTENT_TITLE, movie.getTitle());
        AppsFlyerLib.getInstance().trackEvent(context, AppsFlyerConst.EVENT_MEDIA_PLAY, eventValue);

        // Facebook: content view
        Bundle facebookParams = new Bundle();
        // The Facebook event sends the genre as the content type and the title as the content id.
        facebookParams.putString("fb_content_type", movie.getGenre());
        facebookParams.putString("fb_content_id", movie.getTitle());
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logEvent("fb_mobile_content_view", facebookParams);

    }

    /**
     * Only a device language of "en", in any case, gives "EN"; every other locale falls back to
     * "ID".
     */
    private String getDeviceLanguage() {
        Locale loc = Locale.getDefault();
        final String lang = loc.getLanguage();
        if(lang.equalsIgnoreCase("en")) {
            return "EN";
        }else {
            return "ID";
        }
    }

    private void getIntentData() {
        Bundle bundleIntent = getIntent().getExtras();

        // Without extras nothing is loaded and all fields keep their defaults.
        if (null != bundleIntent) {

            // The plot JSON comes from shared preferences, not from the intent, so the caller must
            // store it before starting this activity.
            data = UtilSessionPlayer.getJsonTempMovie(prefPlayer);
            movie = bundleIntent.getParcelable("movie");
            title = bundleIntent.getString("title", "");
            idMovie = bundleIntent.getInt("idMovie", 0);
            id = bundleIntent.getString("id", "");
            idPrev = bundleIntent.getString("id_prev", "");
            directory = bundleIntent.getString("directory", "");
            ticketForPlay = bundleIntent.getInt("ticket_for_play", 0);

            try {

                // A malformed string, a missing "moviePlot" object, or any exception from
                // initBottomDialog or initData ends up in the catch below. The error dialog then
                // finishes the activity when dismissed.
                mainJsonData = new JSONObject(data);
                jsonData = mainJsonData.getJSONObject("moviePlot");

                initBottomDialog();
                initData();

            } catch (Exception e) {
                e.printStackTrace();

                UtilTadoTV.info(context, context.getString(R.string.text_oops), context.getString(R.string.error_something_wrong),

                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }
                );

            }
        }
    }

    /**
     * Runs when this activity receives a new intent instead of being recreated. The views,
     * handlers and player from onCreate are kept, so every per-movie field is reset here before
     * the new plot is loaded. Otherwise a replayed answer, position or end flag from the previous
     * movie would leak into the next one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Bundle bundleIntent = intent.getExtras();
        if (null != bundleIntent) {

            data = UtilSessionPlayer.getJsonTempMovie(prefPlayer);
            movie = bundleIntent.getParcelable("movie");
            title = bundleIntent.getString("title", "");
            idMovie = bundleIntent.getInt("idMovie", 0);
            id = bundleIntent.getString("id", "");
            idPrev = bundleIntent.getString("id_prev", "");
            directory = bundleIntent.getString("directory", "");
            ticketForPlay = bundleIntent.getInt("ticket_for_play", 0);

            lastStateMovie = "0";
            posAnwer = -1;
            lastPosition = 0;

            isQuestionShow = false;
            isMovieEnd = false;
            isPaused =  false;

            // isPaused is reset to false just above, so the icon must show the pause state to
            // match.
            ivPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause));

            relBanner.setVisibility(View.GONE);

            hideFinalState();

            // Restarts the 3000 ms auto-hide for the new movie; hideRunnable itself skips the
            // collapse if the player is paused or finished.
            playerHandler.postDelayed(hideRunnable, 3000);

            try {
                mainJsonData = new JSONObject(data);
                jsonData = mainJsonData.getJSONObject("moviePlot");

                initBottomDialog();
                initData();

            } catch (Exception e) {
                e.printStackTrace();

                UtilTadoTV.info(context, context.getString(R.string.text_oops), context.getString(R.string.error_something_wrong),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }
                );

            }
        }
    }

    private void initView() {

        // Set Sliding Layout
        slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        mainlayout = (RelativeLayout) findViewById(R.id.main_layout);
        relToolbar = (RelativeLayout) findViewById(R.id.rel_toolbar);
        relError = (RelativeLayout) findViewById(R.id.rel_error);
        relBanner = (RelativeLayout) findViewById(R.id.rel_banner);
        relBannerClose = (RelativeLayout) findViewById(R.id.rel_banner_close);
        linRetry = (LinearLayout) findViewById(R.id.lin_retry);

        //Touch View initialized
        screenView = findViewById(R.id.screen_view);
        backwardView = findViewById(R.id.backward_view);
        forwardView = findViewById(R.id.forward_view);

        playerView = (PlayerView) findViewById(R.id.player_view);
        placeVideo = (TextureVideoView) findViewById(R.id.vid_placeholder);

        ivThumbnail = (ImageView) findViewById(R.id.iv_thumbnail);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBanner = (ImageView) findViewById(R.id.iv_banner);
        ivToolbarSetting = (ImageView) findViewById(R.id.iv_toolbar_setting);
        ivToolbarShare = (ImageView) findViewById(R.id.iv_toolbar_share);

        relDetail = (RelativeLayout) findViewById(R.id.rel_detail);
        tvAdvertisement = (TextView) findViewById(R.id.tv_advertisement);
        tvGenre = (TextView) findViewById(R.id.tv_genre);
        tvSmallTitle = (TextView) findViewById(R.id.tv_small_title);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvViews = (TextView) findViewById(R.id.tv_views);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvDesc = (TextView) findViewById(R.id.tv_desc);

        // retryListener and the other listener fields are instance initializers, which run before
        // onCreate, so they are already non-null here even though they are declared further down.
        linRetry.setOnClickListener(retryListener);

        blocker = findViewById(R.id.blocker);

        mainPlayer = findViewById(R.id.main_player);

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
        ivNextEpisode = (ImageView) findViewById(R.id.iv_next_episode);
        tvNextEpisode = (TextView) findViewById(R.id.tv_next_episode);
        tvForward = (TextView) findViewById(R.id.tv_forward);
        tvBackward = (TextView) findViewById(R.id.tv_backward);
        pbTimer = (ProgressBar) findViewById(R.id.pb_timer);


        tvQuestion = (TextView) findViewById(R.id.tv_question);
        relChoiceFirst = (RelativeLayout) findViewById(R.id.rel_choice_first);
        relChoiceSecond = (RelativeLayout) findViewById(R.id.rel_choice_second);
        tvChoiceFirst = (TextView) findViewById(R.id.tv_choice_first);
        tvChoiceSecond = (TextView) findViewById(R.id.tv_choice_second);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        linProgressBar = (LinearLayout) findViewById(R.id.lin_progress);
        tvProgress = (TextView) findViewById(R.id.tv_progress);

        playerView = (PlayerView) findViewById(R.id.player_view);
        animator = (ViewAnimator) findViewById(R.id.animator);
        rvOption = (RecyclerView) findViewById(R.id.rv_options);
        ivForward = (ImageView) findViewById(R.id.iv_forward);
        subtitleView = (SubtitleView) findViewById(R.id.exo_subtitles);
        // Subtitles use a fixed 18 dp size regardless of the system caption size.
        subtitleView.setFixedTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        playerBackwardView = (View) findViewById(R.id.player_backward_view);
        playerForwardView = (View) findViewById(R.id.player_forward_view);

        linEpisode = (LinearLayout) findViewById(R.id.lin_episode);
        linEpisodeList = (LinearLayout) findViewById(R.id.lin_episode_list);
        linEpisodeNext = (LinearLayout) findViewById(R.id.lin_episode_next);

        blocker.setVisibility(View.GONE);
        ivBack.setOnClickListener(backListener);
        ivToolbarSetting.setOnClickListener(settingListener);
        ivToolbarShare.setOnClickListener(toolbarShareListener);
        ivThumbnail.setOnClickListener(thumbnailListener);
        screenView.setOnTouchListener(screenTouchListener);
        mainPlayer.setOnClickListener(mainPlayerListener);
        relChoiceFirst.setOnClickListener(choice1Listener);
        relChoiceSecond.setOnClickListener(choice2Listener);
        relToolbar.setVisibility(View.VISIBLE);

        // The panel starts expanded and cannot be dragged by the user; only code changes its
        // state.
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        slidingUpPanelLayout.setTouchEnabled(false);

        // Runnables
        playerHandler = new Handler();
        errorHandler = new Handler();
        expandHandler = new Handler();

        // Collapses the panel and hides the toolbar after the delay. It does nothing while paused
        // or after the movie ends, so the controls stay visible in those states.
        hideRunnable = new Runnable() {
            public void run() {
                if(!isPaused && !isMovieEnd) {
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    relToolbar.setVisibility(View.GONE);
                }
            }
        };

        // Shows the error layout; retryListener hides it again.
        showRunnable = new Runnable() {
            public void run() {
                relError.setVisibility(View.VISIBLE);
            }
        };

        expandRunnable = new Runnable() {
            @Override
            public void run() {
                screenClick();
            }
        };

        //start visible fade timer
        playerHandler.postDelayed(hideRunnable, 3000);

        animator.setDisplayedChild(1);

        FixedLinearLayoutManager layoutManager = new FixedLinearLayoutManager(context);
        adapter = new MovieOptionAdapter(context, arrayOption);
        adapter.setOnItemClickListener(itemClickListener);
        rvOption.setLayoutManager(layoutManager);
        rvOption.setAdapter(adapter);

        relPause.setOnClickListener(playPauseListener);

        // Seeking is handled by the touch listener; the click listener only logs. Android calls it
        // only when the touch listener leaves the event unconsumed.
        ivBackward.setOnTouchListener(backwardListener);
        ivBackward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("backward onclick");
            }
        });

        tvBackward.setOnTouchListener(backwardListener);
        tvBackward.setOnClickListener(new View.OnClickListener() {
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

        tvForward.setOnTouchListener(forwardListener);
        tvForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("forward onclick");
            }
        });

        // The tap zones over the screen and over the player share one listener per direction, so
        // both behave the same.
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

        //[START] SHOW LAYOUT
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                placeVideo.setVisibility(View.VISIBLE);
                placeVideo.setScaleType(TextureVideoView.ScaleType.CENTER_CROP);
                placeVideo.setDataSource(context, Uri.parse("android.resource://"+getPackageName()+"/"+ R.raw.movie_opening));
                placeVideo.setLooping(true);
                placeVideo.play();
            }
        }, 300);

        //[END] SHOW LAYOUT
        relDetail.setVisibility(View.GONE);
        linEpisodeNext.setOnClickListener(nextEpisodeListener);
        linEpisodeList.setOnClickListener(listEpisodeListener);

    }

    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            relError.setVisibility(View.GONE);
        }
    };

    /**
     * Called when the player's view is clicked.
     */
    private View.OnClickListener mainPlayerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            collapseView();
        }
    };

    /**
     * Assigned in initView and hidden there at start.
     */
    private View blocker;
}
