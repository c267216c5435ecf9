/*
 * Plays a branching tutorial on a single ExoPlayer instance whose playlist is rebuilt for every
 * clip: window 0 is the main clip and, when the clip has a bridge URL, window 1 is the bridge.
 * onCreate builds the views, then the player, then parses the plot JSON from the player
 * preferences and prepares the first playlist. The player listener drives everything else: a track
 * change into the bridge window shows the question, and STATE_ENDED calls executeNext. executeNext
 * turns the tapped or default option into the next clip id and re-prepares the player, or ends the
 * tutorial when the clip has no bridge. The flags isQuestionShow, isFirstVideo, isPaused and
 * isMovieEnd, together with posAnwer, are shared by all the handlers and listeners. Three Handlers
 * schedule the panel collapse after 3 s, the error layout after 10 s of buffering, and progress
 * updates every 500 ms.
 */
package com.cynotor.tv.views.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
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
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.cynotor.tv.R;
import com.cynotor.tv.TadoTVApp;
import com.cynotor.tv.api.model.MovieOption;
import com.cynotor.tv.api.model.MovieVideo;
import com.cynotor.tv.utils.FirebaseAnalyticsConst;
import com.cynotor.tv.utils.FixedLinearLayoutManager;
import com.cynotor.tv.utils.TextureVideoView;
import com.cynotor.tv.utils.UtilSessionFirstIn;
import com.cynotor.tv.utils.UtilSessionPlayer;
import com.cynotor.tv.utils.UtilTadoTV;
import com.cynotor.tv.views.adapters.MovieOptionAdapter;

import java.util.ArrayList;
import java.util.Locale;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays the interactive tutorial. Each clip is a main video, optionally followed by a bridge clip.
 * While the bridge plays, a question and its options are shown. The chosen option's id names the
 * next clip in jsonData. A clip with no bridge URL ends the tutorial and returns to
 * SplashActivity.
 */
public class TutorialMovieActivity extends AppCompatActivity {
    /**
     * Raw plot JSON read from the player preferences, not from the intent extras; getIntentData
     * parses it into mainJsonData.
     */
    private String data;
    private String title;
    private int idMovie;
    /**
     * Clip key to start from. An empty value means initData starts at the clip named by entry "0";
     * otherwise idPrev is copied into lastStateMovie.
     */
    private String id;
    private String idPrev;
    private int ticketForPlay;

    /**
     * The whole parsed document; jsonData is its "moviePlot" object, which maps clip ids to clip
     * JSON and is the only map getVideoObject reads.
     */
    private JSONObject mainJsonData;
    private JSONObject jsonData;

    private Context context;
    private DataSource.Factory mediaDataSourceFactory;
    /**
     * Created once in initPlayer and reused for every clip; each branch re-prepares it with a
     * fresh playlist, and it is released only in onDestroy.
     */
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private BandwidthMeter bandwidthMeter;

    /**
     * True while the bridge window plays with the question visible. It chooses which bar
     * mUpdateSeekbar drives and which branch executeNext takes.
     */
    private boolean isQuestionShow = false;
    long lastPosition = 0;
    long lastIndexPosition = 0;
    private MergingMediaSource mergedSource;
    /**
     * The current playlist, kept so the retry in onPlayerError can re-prepare the same main and
     * bridge pair.
     */
    private ConcatenatingMediaSource mediaSource;

    private ImageView ivPause;
    private ImageView ivBackward;
    private ImageView ivForward;
    private ImageView ivThumbnail;
    private ImageView ivReplay;

    /**
     * Created as a field on the UI thread, so this runnable and the ones below run on the main
     * thread and may touch views.
     */
    private Handler mSeekbarUpdateHandler = new Handler();
    private Runnable mUpdateSeekbar = new Runnable() {
        @Override
        public void run() {
            // The circular bar follows the main clip; during the question, pbTimer runs over the
            // bridge clip as a countdown, with the millisecond position narrowed to int.
            if (!isQuestionShow) {
                csbPlayer.setProgress(player.getCurrentPosition());
            } else {
                pbTimer.setProgress((int) player.getCurrentPosition());
            }
            // Reschedules itself every 500 ms until the activity is destroyed. removeCallbacks in
            // executeNext, onTracksChanged, skip, back and onDestroy also stop it.
            if(!isDestroyed()){
                mSeekbarUpdateHandler.postDelayed(this, 500);
            }
        }
    };

    private LinearLayout linQuestion, linFinish;
    private LinearLayout linReplay, linLastCheck;
    private LinearLayout linRateMovie, linShare;

    private RelativeLayout relError;
    private RelativeLayout relPause;
    private RelativeLayout relTooltip;
    private RelativeLayout relToolbarSkip;
    private RelativeLayout relChoiceFirst;
    private RelativeLayout relChoiceSecond;

    private ProgressBar pbTimer;
    private ProgressBar progressBar;

    private TextureVideoView placeVideo;
    private TextView tvQuestion;
    private TextView tvChoiceFirst;
    private TextView tvChoiceSecond;

    private RecyclerView rvOption;
    private MovieOptionAdapter adapter;
    private ViewAnimator animator;

    private CircularSeekBar csbPlayer;
    private SubtitleView subtitleView;

    /**
     * Id of the clip before the current one; "0" until a bridge or a confirmed answer sets it.
     */
    private String lastStateMovie = "0";
    /**
     * Index into arrayOption of the tapped option; -1 means nothing is tapped, so executeNext
     * falls back to the clip's default option.
     */
    private int posAnwer = -1;
    /**
     * The same list instance is handed to the adapter in initView, so it is edited in place and
     * each change is followed by a notify call.
     */
    private ArrayList<MovieOption> arrayOption = new ArrayList<>();

    /**
     * The clip whose playlist is prepared; getVideoObject returns null for an unknown key.
     */
    private MovieVideo nowPlayingVideo;
    private boolean isMovieEnd = false;
    /**
     * Stays true until the first bridge or the first executeNext. While true, panel expansion and
     * the skip toolbar are held back.
     */
    private boolean isFirstVideo = true;
    /**
     * Makes the tooltip appear on the first question only.
     */
    private boolean isFirstBridge = true;
    private boolean isPaused = false;
    private SharedPreferences prefPlayer;
    private SlidingUpPanelLayout slidingUpPanelLayout;
    private RelativeLayout relPlayer;
    private RelativeLayout relSkip;
    private RelativeLayout mainlayout;
    /**
     * playerHandler only carries hideRunnable and errorHandler only carries showRunnable, so
     * removeCallbacks on each cancels exactly that delay.
     */
    private Handler playerHandler;
    private Handler errorHandler;
    private Runnable hideRunnable;
    private Runnable showRunnable;
    private LinearLayout linRetry;
    private PlayerView playerView;
    private View screenView;

    /**
     * Order matters: initView finds playerView, initPlayer attaches the player to it, and
     * getIntentData calls initData, which prepares that player. Playback itself starts in
     * onResume.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_movie);
        context = this;
        bandwidthMeter = new DefaultBandwidthMeter();
        // The bandwidth meter is passed as the transfer listener so downloads from this factory
        // feed the estimates used by the adaptive track selection in initPlayer.
        mediaDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "mediaPlayerSample"), (TransferListener) bandwidthMeter);
        prefPlayer = getSharedPreferences("com.cynotor.tv.player", MODE_PRIVATE);
        initView();
        initPlayer();
        getIntentData();

        // Records the tutorial-begin event before any clip is prepared.
        TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_TUTORIAL_BEGIN, null);
    }

    /**
     * Maps the device language to one of two title keys: "en" in any case gives "EN", and every
     * other language, for example "fr", gives "ID".
     */
    private String getDeviceLanguage() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("en") ? "EN" : "ID";
    }

    /**
     * Loads the plot and starts the first clip. Without extras nothing is prepared and only the
     * looping placeholder plays.
     */
    private void getIntentData() {
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // The extras only gate this step; the JSON itself comes from the player preferences.
            data = UtilSessionPlayer.getJsonTempMovie(prefPlayer);
            title = extra.getString("title", "");
            idMovie = extra.getInt("idMovie", 0);
            id = extra.getString("id", "");
            idPrev = extra.getString("id_prev", "");
            ticketForPlay = extra.getInt("ticket_for_play", 0);

            // Any failure here shows a dialog whose button finishes the activity. This includes
            // bad JSON, a missing "moviePlot" key, or a runtime exception thrown out of initData.
            try {
                mainJsonData = new JSONObject(data);
                jsonData = mainJsonData.getJSONObject("moviePlot");
                initData();
            } catch (Exception e) {
                e.printStackTrace();
                UtilTadoTV.info(context, context.getString(R.string.text_oops),
                        context.getString(R.string.error_something_wrong),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
            }
        }
    }

    /**
     * Binds the views, wires the click listeners, prepares the two delayed runnables, and starts
     * the placeholder video that covers the screen until the player is ready.
     */
    private void initView() {
        slidingUpPanelLayout = findViewById(R.id.sliding_layout);
        mainlayout = findViewById(R.id.main_layout);
        relToolbarSkip = findViewById(R.id.rel_toolbar_skip);
        relSkip = findViewById(R.id.rel_skip);
        relError = findViewById(R.id.rel_error);
        linRetry = findViewById(R.id.lin_retry);
        screenView = findViewById(R.id.screen_view);
        playerView = findViewById(R.id.player_view);
        placeVideo  = findViewById(R.id.vid_placeholder);

        ivThumbnail = findViewById(R.id.iv_thumbnail);

        // Retry only hides the error layout; recovery from a player error goes through the dialog
        // in onPlayerError.
        linRetry.setOnClickListener(retryListener);

        relPlayer = findViewById(R.id.rel_player);
        relTooltip = findViewById(R.id.rel_tooltip);
        csbPlayer = findViewById(R.id.csb_player);
        linQuestion = findViewById(R.id.lin_question);
        linFinish = findViewById(R.id.lin_finish);

        linReplay = findViewById(R.id.lin_replay);
        linLastCheck = findViewById(R.id.lin_last_check);
        linRateMovie = findViewById(R.id.lin_rate_movie);
        linShare = findViewById(R.id.lin_share_movie);
        ivReplay = findViewById(R.id.iv_replay);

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
        subtitleView =
                findViewById(R.id.exo_subtitles);
        subtitleView.setFixedTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        // Both the thumbnail and the full-screen view route taps to screenClick.
        ivThumbnail.setOnClickListener(thumbnailListener);
        screenView.setOnClickListener(thumbnailListener);
        relChoiceFirst.setOnClickListener(choice1Listener);
        relChoiceSecond.setOnClickListener(choice2Listener);
        relSkip.setOnClickListener(skipListener);
        // The skip toolbar stays hidden until the first branch has been taken.
        relToolbarSkip.setVisibility(View.GONE);
        // With touch disabled, the panel moves only through setPanelState calls in this class.
        slidingUpPanelLayout.setTouchEnabled(false);
        playerHandler = new Handler();
        errorHandler = new Handler();
        // Collapses the control panel unless the user has paused or the tutorial has ended. Every
        // path that expands the panel reschedules this 3 s after expanding.
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isPaused && !isMovieEnd) {
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        };

        // Posted 10 s after each buffering start and removed when playback becomes ready, so the
        // error layout shows only for long stalls.
        showRunnable = new Runnable() {
            @Override
            public void run() {
                relError.setVisibility(View.VISIBLE);
            }
        };

        // First auto-collapse; at this point isPaused and isMovieEnd are both still false.
        playerHandler.postDelayed(hideRunnable, 3000);

        animator.setDisplayedChild(1);
        FixedLinearLayoutManager layoutManager = new FixedLinearLayoutManager(context);
        // The adapter reports taps back through itemClickListener, which records posAnwer.
        adapter = new MovieOptionAdapter(context, arrayOption);
        adapter.setOnItemClickListener(itemClickListener);
        rvOption.setLayoutManager(layoutManager);
        rvOption.setAdapter(adapter);

        relPause.setOnClickListener(playPauseListener);

        linReplay.setOnClickListener(replayListener);

        // The placeholder loops from a raw resource until the STATE_READY handler stops and hides
        // it.
        placeVideo.setVisibility(View.VISIBLE);
        placeVideo.setScaleType(TextureVideoView.ScaleType.CENTER_CROP);
        placeVideo.setDataSource(context, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.placeholder));
        placeVideo.setLooping(true);
        placeVideo.play();
    }

    /**
     * Builds the player with adaptive track selection capped at SD video size, styles the
     * subtitles, and attaches the player and its listener to playerView.
     */
    private void initPlayer() {
        playerView.requestFocus();

        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);


        trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        DefaultTrackSelector.Parameters trackSelectorParameters = trackSelector.getParameters();
        DefaultTrackSelector.Parameters.Builder trackSelectorParametersBuilder =
                trackSelectorParameters.buildUpon();

        // Limits track selection to SD resolutions regardless of the bandwidth estimate.
        trackSelectorParametersBuilder.setMaxVideoSizeSd();
        trackSelector.setParameters(trackSelectorParametersBuilder.build());
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        player.setRepeatMode(Player.REPEAT_MODE_OFF);

        // Captions use white text on a half-transparent black background, with a dark grey outline
        // and no window colour.
        int foregroundColor = Color.parseColor("#FFFFFF");
        int edgeColor = android.graphics.Color.argb(0xFF, 0x2B, 0x2B, 0x2B);
        int backgroundColor = android.graphics.Color.parseColor("#80000000");
        Typeface font = ResourcesCompat.getFont(context, R.font.nunito_regular);

        CaptionStyleCompat captionStyle = new CaptionStyleCompat(foregroundColor, backgroundColor, Color.TRANSPARENT,
                CaptionStyleCompat.EDGE_TYPE_OUTLINE,
                edgeColor, font);

        playerView.getSubtitleView().setStyle(captionStyle);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels, 100 on each side, keeping captions away from the screen edges.
        params.setMargins(100, 0, 100, 0);
        playerView.getSubtitleView().setLayoutParams(params);

        playerView.setPlayer(player);
        // The listener is added before any media is prepared, so the first track change and state
        // changes reach it.
        player.addListener(playerListener);
    }

    /**
     * Prepares the starting clip. With an empty id it starts at the first clip; otherwise it
     * starts at the clip passed in the extras. In both cases it builds a one- or two-window
     * playlist.
     */
    private void initData() {
        try {
            lastPosition = 0;
            isQuestionShow = false;
            // Entry "0" only points at the first clip. With jsonData {"0": {"id": "a1"}, "a1":
            // {...}}, the clip played is "a1".
            if (id.equals("")) {
                nowPlayingVideo = getVideoObject(jsonData.getJSONObject("0").getString("id"));

                MediaSource mainSource = null;
                // Local clips are read from the APK assets through AssetDataSource; remote ones go
                // through the network data source factory built in onCreate.
                if (nowPlayingVideo.isLocal()) {
                    DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                        @Override
                        public DataSource createDataSource() {
                            return new AssetDataSource(context);
                        }
                    };

                    mainSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getUrl()));
                } else {
                    mainSource = new ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(nowPlayingVideo.getUrl()));
                }

                // A merging source with a single child, window 0 of the playlist below.
                mergedSource = new MergingMediaSource(mainSource);

                if (nowPlayingVideo.isLocal()) {
                    DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                        @Override
                        public DataSource createDataSource() {
                            return new AssetDataSource(context);
                        }
                    };

                    // With a bridge the playlist has two windows, main then bridge. Without one
                    // there is a single window, and its STATE_ENDED leads straight to
                    // showFinalState.
                    if (nowPlayingVideo.getBridgeUrl() != null) {
                        ExtractorMediaSource bridgeMediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getBridgeUrl()));

                        mediaSource = new ConcatenatingMediaSource(mergedSource, bridgeMediaSource);
                    } else {
                        mediaSource = new ConcatenatingMediaSource(mergedSource);
                    }
                } else {
                    if (nowPlayingVideo.getBridgeUrl() != null) {
                        ExtractorMediaSource bridgeMediaSource = new ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(nowPlayingVideo.getBridgeUrl()));

                        mediaSource = new ConcatenatingMediaSource(mergedSource, bridgeMediaSource);
                    } else {
                        mediaSource = new ConcatenatingMediaSource(mergedSource);
                    }
                }

                // resetPosition true starts at window 0, time 0. playWhenReady is not set here;
                // onResume sets it after onCreate returns.
                player.prepare(mediaSource, true, false);
            } else {
                // When the tutorial is entered at a given clip, the previous clip id comes from
                // the extras.
                lastStateMovie = idPrev;
                nowPlayingVideo = getVideoObject(id);

                MediaSource mainSource = null;
                if (nowPlayingVideo.isLocal()) {
                    DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                        @Override
                        public DataSource createDataSource() {
                            return new AssetDataSource(context);
                        }
                    };

                    mainSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getUrl()));
                } else {
                    mainSource = new ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(nowPlayingVideo.getUrl()));
                }

                mergedSource = new MergingMediaSource(mainSource);

                if (nowPlayingVideo.isLocal()) {
                    DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                        @Override
                        public DataSource createDataSource() {
                            return new AssetDataSource(context);
                        }
                    };

                    if (nowPlayingVideo.getBridgeUrl() != null) {
                        ExtractorMediaSource bridgeMediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getBridgeUrl()));

                        mediaSource = new ConcatenatingMediaSource(mergedSource, bridgeMediaSource);
                    } else {
                        mediaSource = new ConcatenatingMediaSource(mergedSource);
                    }
                } else {
                    if (nowPlayingVideo.getBridgeUrl() != null) {
                        ExtractorMediaSource bridgeMediaSource = new ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(nowPlayingVideo.getBridgeUrl()));

                        mediaSource = new ConcatenatingMediaSource(mergedSource, bridgeMediaSource);
                    } else {
                        mediaSource = new ConcatenatingMediaSource(mergedSource);
                    }
                }

                player.prepare(mediaSource, true, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Seeking controls are hidden and disabled whenever a new clip is prepared or the question
        // is hidden.
        ivBackward.setEnabled(false);
        ivBackward.setVisibility(View.INVISIBLE);

        ivForward.setEnabled(false);
        ivForward.setVisibility(View.INVISIBLE);
    }

    /**
     * Looks up movieKey in jsonData and maps that object to MovieVideo through its JSON text. It
     * returns null on any exception, for example when the key is absent.
     */
    private MovieVideo getVideoObject(String movieKey) {
        System.out.println("Get Video Object : " + movieKey);
        Gson gson = new Gson();

        try {
            return gson.fromJson(jsonData.getJSONObject(movieKey).toString(), MovieVideo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Resumes only if the user had not paused and the tutorial has not ended; isPaused survives
     * going to the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isMovieEnd && !isPaused) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Pauses both the player and the placeholder when the activity leaves the foreground; the
     * position is saved into lastPosition.
     */
    @Override
    protected void onPause() {
        super.onPause();
        lastPosition = player.getCurrentPosition();
        player.setPlayWhenReady(false);
        placeVideo.pause();
    }

    /**
     * Pending progress updates are removed before the player is released; the updater also stops
     * rescheduling itself once isDestroyed is true.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
        player.stop(true);
        player.release();

        placeVideo.stop();
        placeVideo.release();
    }

    /**
     * Switches the panel into question mode for the bridge window. It cancels the auto-collapse,
     * expands the panel, and fills the question text and the option list from nowPlayingVideo.
     */
    private void showQuestion() {
        // The panel must stay expanded for the whole bridge, so the pending collapse is dropped
        // and not rescheduled.
        playerHandler.removeCallbacks(hideRunnable);
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

        if(isFirstBridge){
            relTooltip.setVisibility(View.VISIBLE);
            isFirstBridge = false;
        }

        // From here on mUpdateSeekbar drives pbTimer, starting at 0.
        pbTimer.setProgress(0);
        isQuestionShow = true;

        relPlayer.setVisibility(View.GONE);
        linQuestion.setVisibility(View.VISIBLE);
        linFinish.setVisibility(View.GONE);

        tvQuestion.setText("");
        tvQuestion.setVisibility(View.GONE);
        if (nowPlayingVideo != null && nowPlayingVideo.getTitle() != null) {
            tvQuestion.setVisibility(View.VISIBLE);
            // The preferred language is the clip's primary language when it is non-empty, else
            // "ID".
            String language = nowPlayingVideo.getPrimaryLang() != null && !nowPlayingVideo.getPrimaryLang().equals("") ? nowPlayingVideo.getPrimaryLang() : "ID";

            // Falls back from the preferred language to the device language, then to "ID". With
            // primaryLang null, a device in "en" and a title holding only "EN", "ID" misses and
            // "EN" is used. If no key matches, the text stays empty.
            if (nowPlayingVideo.getTitle().has(language)) {
                tvQuestion.setText(nowPlayingVideo.getTitle().get(language).getAsString());
            } else if (nowPlayingVideo.getTitle().has(getDeviceLanguage())) {
                tvQuestion.setText(nowPlayingVideo.getTitle().get(getDeviceLanguage()).getAsString());
            } else if (nowPlayingVideo.getTitle().has("ID")) {
                tvQuestion.setText(nowPlayingVideo.getTitle().get("ID").getAsString());
            }

            // The adapter gets the preferred language, even when the question text came from a
            // fallback key.
            adapter.setSelectedLanguage(language);
        }
        // The option list is replaced for every bridge; a clip without options shows an empty
        // list.
        arrayOption.clear();
        if (nowPlayingVideo != null && nowPlayingVideo.getOption() != null)
            arrayOption.addAll(nowPlayingVideo.getOption());

        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the panel to player mode: tooltip hidden, circular bar reset, question cleared.
     * mUpdateSeekbar goes back to driving csbPlayer.
     */
    private void hideQuestion() {
        relTooltip.setVisibility(View.GONE);
        csbPlayer.setProgress(0);
        isQuestionShow = false;

        relPlayer.setVisibility(View.VISIBLE);
        linQuestion.setVisibility(View.GONE);
        linFinish.setVisibility(View.GONE);

        tvQuestion.setText("");

        ivBackward.setEnabled(false);
        ivBackward.setVisibility(View.INVISIBLE);

        ivForward.setEnabled(false);
        ivForward.setVisibility(View.INVISIBLE);
    }

    /**
     * Ends the tutorial. It records the completion event, stores false for the show-tutorial flag
     * in the first-in preferences, and opens SplashActivity before finishing.
     */
    private void showFinalState() {
        // isMovieEnd stops hideRunnable and onResume from acting during the short time before
        // finish takes effect.
        isMovieEnd = true;
        isQuestionShow = false;

        TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_TUTORIAL_COMPLETE, null);
        UtilSessionFirstIn.setShowTutorial(getSharedPreferences("com.cynotor.tv.firstin", MODE_PRIVATE), false);
        startActivity(new Intent(context, SplashActivity.class));
        finish();
    }

    /**
     * Runs when the whole playlist ends. It seeks to the bridge if the question has not been shown
     * yet, branches to the chosen clip if it has, and finishes the tutorial when the clip has no
     * bridge.
     */
    private void executeNext() {
        if (isFirstVideo)
            isFirstVideo = false;

        // Progress updates and the auto-collapse are stopped until the next ready or track-change
        // handler restarts them.
        mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
        playerHandler.removeCallbacks(hideRunnable);

        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }

        // No bridge URL means this is the last clip, so the tutorial is finished instead of
        // branching.
        if (nowPlayingVideo.getBridgeUrl() != null) {
            if (!isQuestionShow) {
                // Window 1 is the bridge; replaying it from 0 lets the track change show the
                // question and its timer.
                player.seekTo(1, 0);
            } else {
                String idMovie = "";

                // No option was tapped during the bridge, so the clip's default option is used and
                // highlighted in the list for the delay below.
                if (posAnwer == -1) {
                    idMovie = nowPlayingVideo.getDefaultOption();


                    for (int i = 0; i < arrayOption.size(); i++) {
                        if (arrayOption.get(i).getId().equals(idMovie)) {
                            arrayOption.get(i).setSelected(true);
                            adapter.notifyItemChanged(i);
                        }
                    }
                } else {
                    // posAnwer indexes both lists alike, because arrayOption was filled from
                    // getOption in the same order.
                    idMovie = nowPlayingVideo.getOption().get(posAnwer).getId();
                }

                //-------Auto Answer Block Code----------------//
                final String idMovieFnl = idMovie;
                // The one-second delay keeps the highlighted answer on screen before the next
                // clip's playlist replaces the current one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideQuestion();
                        nowPlayingVideo = getVideoObject(idMovieFnl);

                        // The answer index is cleared before the new clip so its bridge starts
                        // with nothing selected.
                        posAnwer = -1;
                        lastPosition = 0;
                        progressBar.setVisibility(View.VISIBLE);

                        // The old playlist is stopped and then replaced by prepare with the next
                        // clip's one or two windows; resetPosition starts it at window 0.
                        player.stop(false);
                        MediaSource mainSource = null;

                        if (nowPlayingVideo.isLocal()) {
                            DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                                @Override
                                public DataSource createDataSource() {
                                    return new AssetDataSource(context);
                                }
                            };

                            mainSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getUrl()));
                        } else {
                            mainSource = new ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(nowPlayingVideo.getUrl()));
                        }

                        mergedSource = new MergingMediaSource(mainSource);

                        if (nowPlayingVideo.isLocal()) {
                            DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                                @Override
                                public DataSource createDataSource() {
                                    return new AssetDataSource(context);
                                }
                            };

                            if (nowPlayingVideo.getBridgeUrl() != null) {
                                ExtractorMediaSource bridgeMediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getBridgeUrl()));

                                mediaSource = new ConcatenatingMediaSource(mergedSource, bridgeMediaSource);
                            } else {
                                mediaSource = new ConcatenatingMediaSource(mergedSource);
                            }
                        } else {
                            if (nowPlayingVideo.getBridgeUrl() != null) {
                                ExtractorMediaSource bridgeMediaSource = new ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(nowPlayingVideo.getBridgeUrl()));

                                mediaSource = new ConcatenatingMediaSource(mergedSource, bridgeMediaSource);
                            } else {
                                mediaSource = new ConcatenatingMediaSource(mergedSource);
                            }
                        }

                        player.prepare(mediaSource, true, false);
                        player.setPlayWhenReady(true);

                        // From the first branch onward the skip toolbar stays visible.
                        relToolbarSkip.setVisibility(View.VISIBLE);
                    }
                }, 1000);
            }
        } else {
            showFinalState();
        }
    }

    /**
     * Toggles the control panel on a screen tap. It only acts after the first video, while not
     * paused, and never while a question is showing or after the end. Expanding schedules the next
     * collapse 3 s later.
     */
    private void screenClick() {
        playerHandler.removeCallbacks(hideRunnable);
        if (!isFirstVideo && !isPaused) {
            if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                if (!isMovieEnd && !isQuestionShow)
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else {
                if (!isMovieEnd && !isQuestionShow) {
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    playerHandler.postDelayed(hideRunnable, 3000);
                }
            }
        }
    }

    /**
     * Hides the error layout only; playback is not touched.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            relError.setVisibility(View.GONE);
        }
    };

    /**
     * The first tap on an option selects it. A second tap on the same option confirms it at once,
     * stopping the bridge and branching after the same one-second delay that executeNext uses.
     */
    private MovieOptionAdapter.OnItemClickListener itemClickListener = new MovieOptionAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, MovieOption option, int position) {
            // A tap on a different option moves the selection: the old one is cleared and the new
            // index is stored for executeNext to use when the bridge ends.
            if (posAnwer != position) {
                TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_CONTENT_SINGLE_TAP, null);
                //single tap
                if (posAnwer != -1)
                    arrayOption.get(posAnwer).setSelected(false);

                posAnwer = position;
                arrayOption.get(posAnwer).setSelected(true);
                adapter.notifyDataSetChanged();
            } else {
                // Confirming stops and resets the player right away, so STATE_ENDED of the bridge
                // cannot also start executeNext's branch.
                TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_CONTENT_DOUBLE_TAP, null);
                player.stop(true);
                // The clip being left becomes the previous clip before nowPlayingVideo is
                // replaced.
                lastStateMovie = nowPlayingVideo.getId();

                String idMovie = "";

                if (posAnwer == -1) {
                    idMovie = nowPlayingVideo.getDefaultOption();

                    for (int i = 0; i < arrayOption.size(); i++) {
                        if (arrayOption.get(i).getId().equals(idMovie)) {
                            arrayOption.get(i).setSelected(true);
                            adapter.notifyItemChanged(i);
                        }
                    }
                } else {
                    idMovie = nowPlayingVideo.getOption().get(posAnwer).getId();
                }

                // The id is copied into a final local so the delayed runnable can read it.
                final String idMovieFnl = idMovie;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideQuestion();
                        nowPlayingVideo = getVideoObject(idMovieFnl);

                        posAnwer = -1;
                        lastPosition = 0;
                        progressBar.setVisibility(View.VISIBLE);

                        player.stop(true);
                        MediaSource mainSource = null;

                        if (nowPlayingVideo.isLocal()) {
                            DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                                @Override
                                public DataSource createDataSource() {
                                    return new AssetDataSource(context);
                                }
                            };

                            mainSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getUrl()));
                        } else {
                            mainSource = new ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(nowPlayingVideo.getUrl()));
                        }

                        mergedSource = new MergingMediaSource(mainSource);

                        if (nowPlayingVideo.isLocal()) {
                            DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                                @Override
                                public DataSource createDataSource() {
                                    return new AssetDataSource(context);
                                }
                            };

                            if (nowPlayingVideo.getBridgeUrl() != null) {
                                ExtractorMediaSource bridgeMediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getBridgeUrl()));

                                mediaSource = new ConcatenatingMediaSource(mergedSource, bridgeMediaSource);
                            } else {
                                mediaSource = new ConcatenatingMediaSource(mergedSource);
                            }
                        } else {
                            if (nowPlayingVideo.getBridgeUrl() != null) {
                                ExtractorMediaSource bridgeMediaSource = new ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(nowPlayingVideo.getBridgeUrl()));

                                mediaSource = new ConcatenatingMediaSource(mergedSource, bridgeMediaSource);
                            } else {
                                mediaSource = new ConcatenatingMediaSource(mergedSource);
                            }
                        }

                        player.prepare(mediaSource, true, false);
                        player.setPlayWhenReady(true);

                        relToolbarSkip.setVisibility(View.VISIBLE);
                    }
                }, 1000);
            }
        }
    };

    /**
     * Reacts to playlist changes and state changes. Track changes switch between player and
     * question mode; READY clears the loading UI and starts the progress updates; ENDED branches;
     * errors offer retry or skip.
     */
    private Player.EventListener playerListener = new Player.EventListener() {
        // Remembers the previous state so a repeated state report can be told apart from a real
        // transition.
        private int lastPlaybackState = Player.STATE_IDLE;

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // Updates and the auto-collapse are cancelled here and restarted by the delayed setup
            // below, once the new window's duration is available.
            mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
            playerHandler.removeCallbacks(hideRunnable);

            if (!isFirstVideo && slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED)
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

            // The period index is shifted by one so parity marks the window: index 0 gives 1, odd,
            // the main clip; index 1 gives 2, even, the bridge. The main clip is a single-child
            // merging source, so each window has one period.
            int currentIndex = player.getCurrentPeriodIndex();
            currentIndex = currentIndex + 1;

            if (!isQuestionShow) {
                if ((currentIndex % 2) == 0) {
                    // bridge clip ( question )
                    if (isFirstVideo)
                        isFirstVideo = false;

                    showQuestion();

                    lastPosition = 0;
                    // The bridge window index is recorded when the question appears.
                    lastIndexPosition = player.getCurrentPeriodIndex();
                    lastStateMovie = nowPlayingVideo.getId();
                } else {
                    // Returning to a main clip hides the question after one second and shows the
                    // skip toolbar unless this is still the first video.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideQuestion();

                            if (!isFirstVideo)
                                relToolbarSkip.setVisibility(View.VISIBLE);
                        }
                    }, 1000);
                }
            }

            // Same setup as the STATE_READY handler, run 500 ms after a track change. Both bars
            // are set to the duration of the window that is now current, and updates restart from
            // zero.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // removeCallbacks drops every pending post of showRunnable, including those
                    // queued by repeated buffering states.
                    errorHandler.removeCallbacks(showRunnable);

                    relError.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    placeVideo.stop();
                    placeVideo.setVisibility(View.GONE);
                    Log.d("HomeTime", "Prepared Duration " + player.getDuration());
                    csbPlayer.setProgress(0);
                    pbTimer.setProgress(0);

                    // The circular bar takes the duration in milliseconds as a long; pbTimer needs
                    // an int, so the value is narrowed.
                    csbPlayer.setMax(player.getDuration());
                    pbTimer.setMax((int) player.getDuration());

                    playerHandler.removeCallbacks(hideRunnable);
                    if (!isFirstVideo)
                        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

                    // A zero delay queues the first update now, and the runnable then repeats
                    // every 500 ms.
                    mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);

                    // During a question the panel stays expanded, so the collapse is scheduled
                    // only for the main clip.
                    if (!isQuestionShow)
                        playerHandler.postDelayed(hideRunnable, 3000);

                }
            }, 500);
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            System.out.println("Loading changed : " + isLoading);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // A playWhenReady change reports the same state again; repeated marks that case.
            boolean repeated = playbackState == lastPlaybackState;
            lastPlaybackState = playbackState;
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    System.out.println("Playback State Buffering");
                    progressBar.setVisibility(View.VISIBLE);
                    // Each buffering start queues the error layout for 10 s later; a READY within
                    // that time removes it.
                    errorHandler.postDelayed(showRunnable, 10000);

                    break;
                case Player.STATE_ENDED:
                    // The end of the whole concatenated source, not of each window, drives
                    // branching or completion, once: a playWhenReady change repeats the state.
                    if (!repeated)
                        executeNext();
                    break;
                case Player.STATE_IDLE:
                    break;
                // Half a second after READY, the placeholder and spinner are hidden, the pending
                // error layout is cancelled, and both bars are reset to the new window's duration.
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
                            if (!isFirstVideo)
                                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

                            mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);

                            if (!isQuestionShow)
                                playerHandler.postDelayed(hideRunnable, 3000);

                        }
                    }, 500);
                    break;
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

        // Every error is logged. The dialog appears only when the error layout is hidden, and it
        // offers retry or skip.
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Crashlytics.logException(error);
            if (relError.getVisibility() == View.GONE) {
                Crashlytics.logException(new Exception("Error play video tutorial" + error.getLocalizedMessage()));

                UtilTadoTV.selectionFix(context, context.getResources().getString(R.string.text_oops),
                        context.getResources().getString(R.string.text_error_video),
                        context.getResources().getString(R.string.text_error_video_retry),
                        context.getResources().getString(R.string.text_error_video_skip),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry re-prepares the whole playlist, the main clip and its
                                // bridge, and plays the window that failed from its start.
                                dialog.dismiss();

                                //retry play video
                                int window = player.getCurrentWindowIndex();
                                // The window index is read just above, before this prepare,
                                // because prepare with resetPosition true moves playback back to
                                // window 0.
                                player.prepare(mediaSource, true, false);
                                player.seekTo(window, 0);
                                player.setPlayWhenReady(true);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog is dismissed first; skipListener is then reused with
                                // a throwaway View, since it never reads its argument.
                                dialog.dismiss();

                                // skip the tutorial
                                skipListener.onClick(new View(context));
                            }
                        });
            }
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }
    };

    /**
     * Toggles playback from the player's own playWhenReady. A pause also sets isPaused, which
     * blocks auto-collapse, screen taps and onResume from restarting; resuming schedules the
     * collapse again.
     */
    private View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (player.getPlayWhenReady()) {
                //pause
                UtilTadoTV.showSnackBarCenter(context, mainlayout, context.getResources().getString(R.string.text_video_paused), Snackbar.LENGTH_SHORT);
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
     * Restarts the tutorial from the first clip. It resets the answer, the position, the question
     * and end flags, shows the placeholder again, and prepares the first clip's playlist.
     */
    private View.OnClickListener replayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ivReplay.performClick();

            try {
                lastStateMovie = "0";
                posAnwer = -1;
                lastPosition = 0;
                isQuestionShow = false;
                isMovieEnd = false;
                // Entry "0" gives the first clip's id, the same lookup initData uses for an empty
                // id.
                String movieFirstPlay = jsonData.getJSONObject("0").getString("id");

                nowPlayingVideo = getVideoObject(movieFirstPlay);

                hideQuestion();
                // The placeholder covers the screen again until the next READY handler hides it.
                placeVideo.play();
                placeVideo.setVisibility(View.VISIBLE);

                // The old playlist is stopped and then replaced by prepare; playback starts at
                // window 0 straight away.
                player.stop(false);
                MediaSource mainSource = null;

                if (nowPlayingVideo.isLocal()) {
                    DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                        @Override
                        public DataSource createDataSource() {
                            return new AssetDataSource(context);
                        }
                    };

                    mainSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getUrl()));
                } else {
                    mainSource = new ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(nowPlayingVideo.getUrl()));
                }

                mergedSource = new MergingMediaSource(mainSource);


                if (nowPlayingVideo.isLocal()) {
                    DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                        @Override
                        public DataSource createDataSource() {
                            return new AssetDataSource(context);
                        }
                    };

                    if (nowPlayingVideo.getBridgeUrl() != null) {
                        ExtractorMediaSource bridgeMediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getBridgeUrl()));

                        mediaSource = new ConcatenatingMediaSource(mergedSource, bridgeMediaSource);
                    } else {
                        mediaSource = new ConcatenatingMediaSource(mergedSource);
                    }
                } else {
                    if (nowPlayingVideo.getBridgeUrl() != null) {
                        ExtractorMediaSource bridgeMediaSource = new ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(nowPlayingVideo.getBridgeUrl()));

                        mediaSource = new ConcatenatingMediaSource(mergedSource, bridgeMediaSource);
                    } else {
                        mediaSource = new ConcatenatingMediaSource(mergedSource);
                    }
                }

                player.prepare(mediaSource, true, false);
                player.setPlayWhenReady(true);

                ivBackward.setEnabled(false);
                ivBackward.setVisibility(View.INVISIBLE);

                ivForward.setEnabled(false);
                ivForward.setVisibility(View.INVISIBLE);

            } catch (JSONException e) {
                e.printStackTrace();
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
     * Only restyles the two choice buttons, filling the first and outlining the second; the branch
     * taken still comes from the option list and posAnwer.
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

    /**
     * Mirror of choice1Listener: the second button is filled and the first outlined.
     */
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
     * Leaves the tutorial from any point. It stops progress updates, stores false for the
     * show-tutorial flag, and opens SplashActivity; the player is released in onDestroy after
     * finish.
     */
    private View.OnClickListener skipListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
            UtilSessionFirstIn.setShowTutorial(getSharedPreferences("com.cynotor.tv.firstin", MODE_PRIVATE), false);
            Intent intent = new Intent(context, SplashActivity.class);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Back on a collapsed panel outside a question shows the panel again for 3 s instead of
     * leaving. Back on an expanded panel finishes the activity without opening SplashActivity. Any
     * other panel state ignores the key.
     */
    @Override
    public void onBackPressed() {
        if(slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED && !isQuestionShow){
            playerHandler.removeCallbacks(hideRunnable);
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            playerHandler.postDelayed(hideRunnable, 3000);
        } else if(slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
            finish();
        }
    }
}
