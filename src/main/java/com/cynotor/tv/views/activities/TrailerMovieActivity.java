/*
 * Shows one movie or episode with a looping trailer and starts full playback through an optional
 * ticket check. onCreate sets things up in a fixed order: intent data, views, remote config
 * defaults, the ExoPlayer, the autoplay flag, then initData, which reads all of them. A looping
 * raw-resource placeholder plays in placeVideo until the player first reports READY. The play
 * buttons either call moviePlayer directly or first run ticketCheck, depending on a remote-config
 * flag. The returned JSON is then stored in preferences and a portrait or horizontal player
 * activity is launched. The fields movie, from, type, isTrailerActive and mergedSource are shared
 * by initData, the click listeners, onResume and onBackPressed.
 */
package com.cynotor.tv.views.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.JsonObject;
import com.cynotor.tv.R;
import com.cynotor.tv.TadoTVApp;
import com.cynotor.tv.api.TadoTV;
import com.cynotor.tv.api.TadoTVLocalData;
import com.cynotor.tv.api.model.Artwork;
import com.cynotor.tv.api.model.Duration;
import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.model.MyProfile;
import com.cynotor.tv.api.rest.Callback;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.api.rest.response.TicketCheckResponse;
import com.cynotor.tv.api.session.TadoTVSession;
import com.cynotor.tv.utils.FirebaseAnalyticsConst;
import com.cynotor.tv.utils.TextureVideoView;
import com.cynotor.tv.utils.UtilSessionPlayer;
import com.cynotor.tv.utils.UtilTadoTV;
import com.cynotor.tv.utils.UtilsSession;

/**
 * The player is created once in onCreate, paused in onPause and released in onDestroy, so no
 * method may use it after onDestroy.
 */
public class TrailerMovieActivity extends AppCompatActivity {

    /**
     * This is the activity itself, used as the context for dialogs, Glide and preferences.
     */
    private Context context;
    /**
     * This comes from the "type" extra and defaults to 0. The value 1 hides the play-movie and
     * watch-trailer buttons and switches the non-"main" layout to the linComingSoon row.
     */
    private int type;
    /**
     * This is forwarded unchanged as the "directory" extra to the player activity. A deep-link
     * launch overwrites it with the push-notification constant.
     */
    private String directory;
    /**
     * The value "main" selects the always-autoplay branch in initData and the plain close in
     * onBackPressed. Any other value, such as "" from missing extras or "inapp_messaging" from a
     * deep link, takes the other branches.
     */
    private String from;

    /**
     * Taps here bring back the bottom detail panel once it has been auto-hidden.
     */
    private View screenView;

    private RelativeLayout mainLayout;
    /**
     * This is the detail panel that hideRunnable hides 5000 ms after a trailer starts.
     */
    private RelativeLayout relBottom;
    /**
     * This ExoPlayer view shows the real trailer.
     */
    private PlayerView trailerVideo;
    /**
     * This shows the looping loading clip until the trailer is ready, then it is stopped and
     * hidden.
     */
    private TextureVideoView placeVideo;
    private ProgressBar progressBar;
    private ImageView ivClose;
    private ImageView ivThumbnail;

    private RelativeLayout relToolbar;

    private LinearLayout linStart;
    private LinearLayout linPlayTrailer;
    private LinearLayout linPlayMovie;
    private LinearLayout linWatchTrailer;
    private LinearLayout linTime;
    private LinearLayout linComingSoon;
    private TextView tvGenre;
    private TextView tvCaption;
    private TextView tvTitle;
    private TextView tvSmallTitle;
    private TextView tvTime;
    private TextView tvDesc;
    private TextView tvStart;
    private TextView tvPlay;
    private TextView tvTimeComingSoon;

    /**
     * The same Handler must both post and remove hideRunnable, because removeCallbacks only
     * cancels posts made on this handler with this runnable instance.
     */
    private Handler playerHandler;
    private Runnable hideRunnable;

    /**
     * This is built with bandwidthMeter as its transfer listener, so the adaptive track selection
     * in initPlayer sees the measured bandwidth of trailer downloads.
     */
    private DataSource.Factory mediaDataSourceFactory;
    private MediaSource mediaSource;
    /**
     * This is kept in a field so the Retry button in onPlayerError can prepare the same source
     * again.
     */
    private MergingMediaSource mergedSource;
    private BandwidthMeter bandwidthMeter;
    private SimpleExoPlayer player;
    private Movie movie;
    private DefaultTrackSelector trackSelector;

    private long lastPosition = 0;
    private boolean isPlayed = false;
    /**
     * This becomes true once a trailer is started from "main" or with the Watch Trailer button.
     * onResume and onBackPressed both read it.
     */
    private boolean isTrailerActive = false;
    /**
     * hideRunnable sets this to true, and screenListener reads it to decide whether a tap should
     * re-show the panel.
     */
    private boolean isDetailHide = false;
    /**
     * This decides whether the trailer autoplays on a non-"main" launch. It is fixed in onCreate
     * from the profile or the session preferences.
     */
    private boolean isNowTrailerEnabled = false;
    /**
     * When this remote-config boolean is true, the play buttons go through callTicketCheck instead
     * of calling moviePlayer directly.
     */
    private static final String LIMIT_PLAYING = "limit_playing";
    /**
     * When this remote-config boolean is true, a confirm dialog is shown before a ticket is spent.
     */
    private static final String LIMIT_POPUP_PLAY = "limit_popup_play";
    private FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trailer_movie);
        this.context = this;

        // The meter is created first because both the data source factory and the track selection
        // factory in initPlayer take it.
        bandwidthMeter = new DefaultBandwidthMeter();
        mediaDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "mediaPlayerSample"),
                (TransferListener<? super DataSource>) bandwidthMeter);

        // This must run before initData, because it fills movie, type, from and directory.
        getIntentData();

        // Views must exist before initPlayer, which attaches the player to trailerVideo, and
        // before initData, which fills them.
        initView();

        // Defaults are set here so getBoolean returns the XML defaults even before the first fetch
        // completes.
        setupRemoteConfig();

        // The player must exist before initData, which may prepare and start it.
        initPlayer();

        // A logged-in user with a stored profile gets trailers only when getTrailerEnabled() is
        // not 0. A logged-in user without a stored profile defaults to enabled. A guest reads the
        // flag from the "com.cynotor.tv.session" preferences.
        if (TadoTVSession.isLoggedIn()){
            MyProfile myProfile = TadoTVLocalData.getLoginData();
            if (myProfile != null){
                if (myProfile.getTrailerEnabled() == 0){
                    isNowTrailerEnabled = false;
                }else {
                    isNowTrailerEnabled = true;
                }
            }else {
                isNowTrailerEnabled = true;
            }
        }else {
            // A guest's trailer setting comes only from this preferences file.
            if (!UtilsSession.isTrailerEnabled(getSharedPreferences("com.cynotor.tv.session", MODE_PRIVATE))){
                isNowTrailerEnabled = false;
            }else {
                isNowTrailerEnabled = true;
            }
        }

        // This runs last because it branches on isNowTrailerEnabled and needs the player and
        // views.
        initData();
    }

    /**
     * With extras present, the fields come from them, and "from" and "directory" default to ""
     * when absent. Without extras, or with extras but no "movie" parcelable, the movie is rebuilt
     * from the intent's data URI instead. In that case from and directory are overwritten.
     */
    private void getIntentData(){
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            movie = extras.getParcelable("movie");
            type = extras.getInt("type", 0);
            from = extras.getString("from", "");
            directory = extras.getString("directory", "");
            if (movie == null){
                handleInAppIntent(getIntent());
            }
        }else {
            handleInAppIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleInAppIntent(intent);
    }

    /**
     * This builds a Movie from the query parameters of a deep-link URI. Any missing parameter
     * becomes null through getQueryParameter. When the intent has no data URI, movie is left
     * unchanged.
     */
    private void handleInAppIntent(Intent intent){
        final Uri data = intent.getData();

        if (data != null){
            System.out.println("Path : "+data.getPath());
            System.out.println("Query : "+data.getQuery());
            System.out.println("Host : "+data.getHost());
            System.out.println("Scheme : "+data.getScheme());
            System.out.println("Last Path Segment : "+data.getLastPathSegment());

            // A missing or non-numeric id makes parseInt throw NumberFormatException, which is not
            // caught here.
            int idMovie = Integer.parseInt(data.getQueryParameter("id"));
            String title = data.getQueryParameter("title");
            String genre = data.getQueryParameter("genre");
            String seriesName = data.getQueryParameter("series_name");
            String captionEpisode = data.getQueryParameter("caption_episode");
            String seriesTitle = data.getQueryParameter("series_title");
            String synopsis = data.getQueryParameter("synopsis");
            String url = data.getQueryParameter("url");
            String artworkSmall = data.getQueryParameter("artwork_small");
            String artworkLarge = data.getQueryParameter("artwork_large");
            String durationShort = data.getQueryParameter("duration_short");
            String durationLong = data.getQueryParameter("duration_long");
            String view = data.getQueryParameter("view");

            // Only the listed fields are set and no latest episode is attached, so initData and
            // callMoviePlay use this object's own url, artwork and id.
            movie = new Movie();
            movie.setId(idMovie);
            movie.setTitle(title);
            movie.setGenre(genre);
            movie.setSeriesName(seriesName);
            movie.setCaptionEpisode(captionEpisode);
            movie.setSeriesTitle(seriesTitle);
            movie.setSynopsis(synopsis);
            movie.setUrl(url);

            // The artwork and duration objects are always created, even with null strings, because
            // initData calls getArtwork().getLarge() and getDuration().getLongStr() without null
            // checks.
            Artwork artwork = new Artwork();
            artwork.setSmall(artworkSmall);
            artwork.setLarge(artworkLarge);
            movie.setArtwork(artwork);

            Duration duration = new Duration();
            duration.setShortStr(durationShort);
            duration.setLongStr(durationLong);
            movie.setDuration(duration);

            movie.setView(view);

            // Because from is set to something other than "main", initData takes the branch that
            // depends on isNowTrailerEnabled.
            from = "inapp_messaging";
            directory = FirebaseAnalyticsConst.PARAM_DIRECTORY_PUSH_NOTIFICATIONS;
        }else {
            System.out.println("Data null");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TadoTVApp.getInstance().setScreenTracker(this, FirebaseAnalyticsConst.SINGLE_TRAILER_SCREEN);

        if (isNowTrailerEnabled || isTrailerActive){
            // With no media prepared, this only sets the flag, and playback begins once a source
            // is prepared.
            player.setPlayWhenReady(true);
        }
        fetchRemoteMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();
        lastPosition = player.getCurrentPosition();
        player.setPlayWhenReady(false);
        placeVideo.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.stop();
        player.release();

        placeVideo.stop();
        placeVideo.release();
    }

    private void setupRemoteConfig(){
        // Developer mode makes fetchRemoteMenu use a cache expiration of 0, and the XML defaults
        // answer getBoolean until a fetch is activated.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true)
                .build();

        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
    }

    /**
     * The cache expiration is 3600 seconds normally and 0 in developer mode. Since
     * setupRemoteConfig enables developer mode, each onResume asks the server again.
     */
    private void fetchRemoteMenu(){
        long cacheExpiration = 3600;
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Fetched values take effect only after activation, so later
                            // getBoolean calls for LIMIT_PLAYING and LIMIT_POPUP_PLAY see them,
                            // while a failed fetch leaves the previous values in force.
                            remoteConfig.activateFetched();
                        }
                    }
                });
    }

    /**
     * This binds the views, wires the four click listeners, creates the auto-hide runnable and
     * loads the placeholder clip without starting it. initData and trailerListener call play on
     * it.
     */
    private void initView() {
        relToolbar = (RelativeLayout) findViewById(R.id.rel_toolbar);

        screenView = findViewById(R.id.screen_view);

        trailerVideo = (PlayerView) findViewById(R.id.vid_trailer);
        placeVideo = (TextureVideoView) findViewById(R.id.vid_placeholder);
        ivThumbnail = (ImageView) findViewById(R.id.iv_thumbnail);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        relBottom = (RelativeLayout) findViewById(R.id.rel_bottom);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        mainLayout = (RelativeLayout) findViewById(R.id.rel_main);

        linStart = (LinearLayout) findViewById(R.id.lin_start);
        linPlayTrailer = (LinearLayout) findViewById(R.id.lin_play_trailer);
        linPlayMovie = (LinearLayout) findViewById(R.id.lin_play_movie);
        linWatchTrailer = (LinearLayout) findViewById(R.id.lin_watch_trailer);
        linTime = (LinearLayout) findViewById(R.id.lin_time);
        linComingSoon = (LinearLayout) findViewById(R.id.lin_comingsoon);

        tvGenre = (TextView) findViewById(R.id.tv_genre);
        tvCaption = (TextView) findViewById(R.id.tv_caption);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvSmallTitle = (TextView) findViewById(R.id.tv_small_title);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvDesc = (TextView) findViewById(R.id.tv_desc);
        tvStart = (TextView) findViewById(R.id.tv_start);
        tvPlay = (TextView) findViewById(R.id.tv_play);
        tvTimeComingSoon = (TextView) findViewById(R.id.tv_time_comingsoon);

        ivClose.setOnClickListener(closeListener);
        linStart.setOnClickListener(playListener);
        linPlayMovie.setOnClickListener(playListener);
        linWatchTrailer.setOnClickListener(trailerListener);
        screenView.setOnClickListener(screenListener);

        // The Handler is created on the main thread in onCreate, so hideRunnable touches views on
        // the thread that owns them.
        playerHandler = new Handler();
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                isDetailHide = true;
                relBottom.setVisibility(View.GONE);
            }
        };

        placeVideo.setVisibility(View.VISIBLE);
        placeVideo.setScaleType(TextureVideoView.ScaleType.CENTER_CROP);
        placeVideo.setDataSource(context,Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.player_loading));
        placeVideo.setLooping(true);
    }

    private void initPlayer() {
        // An adaptive selector driven by bandwidthMeter is built, and its parameters are read and
        // written back unchanged.
        trailerVideo.requestFocus();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        trackSelector.setParameters(parameters);

        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        // REPEAT_MODE_ALL makes the trailer loop until the screen stops it.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        // Captions are drawn as white text with a dark outline on a half-transparent black
        // background in the Nunito font.
        int foregroundColor = Color.parseColor("#FFFFFF");
        int edgeColor = Color.argb(255,43,43,43);
        int backgroundColor = Color.parseColor("#80000000");

        Typeface typeface = ResourcesCompat.getFont(context, R.font.nunito_regular);
        CaptionStyleCompat captionStyle = new CaptionStyleCompat(foregroundColor, backgroundColor, Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_OUTLINE, edgeColor, typeface);
        trailerVideo.getSubtitleView().setStyle(captionStyle);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margins are in pixels and keep captions 50 px from the left and right edges.
        layoutParams.setMargins(50, 0, 50, 0);
        trailerVideo.getSubtitleView().setLayoutParams(layoutParams);
        trailerVideo.setPlayer(player);
        // The listener is added after setPlayer, and it reacts only to READY and to playback
        // errors.
        player.addListener(playerListener);
    }

    private Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState){
                case Player.STATE_BUFFERING:
                    System.out.println("Playback State Buffering");
                    break;
                case Player.STATE_READY:
                    // Hide the loading placeholder shortly after the trailer is ready
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            placeVideo.stop();
                            placeVideo.setVisibility(View.GONE);
                            isPlayed = true;
                        }
                    }, 500);
                    break;
                default:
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
            // The Retry button prepares mergedSource again with the position reset to the start
            // and the state kept, then resumes playback. Cancel only dismisses the dialog, and the
            // player stays stopped.
            UtilTadoTV.selectionFix(context,
                    context.getResources().getString(R.string.text_oops),
                    context.getResources().getString(R.string.error_something_wrong),
                    context.getResources().getString(R.string.text_retry),
                    context.getResources().getString(R.string.text_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            player.prepare(mergedSource, true, false);
                            player.setPlayWhenReady(true);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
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
     * This does nothing when movie is null. For a "main" launch it always tries to autoplay the
     * trailer. For other sources it autoplays only when isNowTrailerEnabled is true, and otherwise
     * shows the artwork with a Watch Trailer button. In every case a missing trailer URL falls
     * back to the artwork.
     */
    private void initData() {
        if (movie != null){
            // A latest episode overrides the movie's own texts. For example, title "X" with
            // episode number 3 shows "X 3" as the small title, and the time, description and main
            // title come from that episode.
            if (movie.getLatestEpisode() != null){
                tvSmallTitle.setVisibility(View.VISIBLE);
                tvSmallTitle.setText(movie.getTitle()+" "+movie.getLatestEpisode().getNumberEpisode());
                tvTime.setText(movie.getLatestEpisode().getDuration().getLongStr());
                tvDesc.setText(movie.getLatestEpisode().getSynopsis());
                tvTitle.setText(movie.getLatestEpisode().getTitle());
            }else {
                // The series name is shown only when it is non-null and non-empty.
                if (movie.getSeriesName() != null && !movie.getSeriesName().equals("")){
                    tvSmallTitle.setVisibility(View.VISIBLE);
                    tvSmallTitle.setText(movie.getSeriesName());
                }else {
                    tvSmallTitle.setVisibility(View.GONE);
                }

                tvTime.setText(movie.getDuration().getLongStr());
                tvDesc.setText(movie.getSynopsis());
                tvTitle.setText(movie.getTitle());
            }

            tvGenre.setText(movie.getGenre());

            if (movie.getCaptionEpisode() != null && !movie.getCaptionEpisode().equals("")){
                tvCaption.setVisibility(View.VISIBLE);
                tvCaption.setText(movie.getCaptionEpisode());
            }else {
                tvCaption.setVisibility(View.GONE);
            }

            // The label reads "play episode" when the movie is a series, has a series name, or has
            // a non-empty sequence number. Both start buttons get the same text.
            if (movie.isSeries() || (movie.getSeriesName() != null && !movie.getSeriesName().equals("")) || (movie.getSequenceNumber() != null && !movie.getSequenceNumber().equals(""))) {
                tvStart.setText(getString(R.string.text_play_episode));
                tvPlay.setText(getString(R.string.text_play_episode));
            }else {
                tvStart.setText(getString(R.string.text_play_movie));
                tvPlay.setText(getString(R.string.text_play_movie));
            }

            if (from.equals("main")){
                isTrailerActive = true;
                String urlTrailer;
                // The trailer URL is taken from the latest episode only for a series that has one.
                // The same rule picks artwork here, in trailerListener and in onBackPressed, and
                // picks the id in callMoviePlay.
                if (movie.isSeries() && movie.getLatestEpisode() != null){
                    urlTrailer = movie.getLatestEpisode().getUrl();
                }else {
                    urlTrailer = movie.getUrl();
                }
                // With a trailer, the start button replaces the play-trailer row, the placeholder
                // runs, and the detail panel hides after 5000 ms.
                if (urlTrailer != null && !urlTrailer.equals("")){
                    ivThumbnail.setVisibility(View.GONE);
                    linStart.setVisibility(View.VISIBLE);
                    linPlayTrailer.setVisibility(View.GONE);
                    placeVideo.setVisibility(View.VISIBLE);
                    placeVideo.play();
                    mediaSource = new ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(urlTrailer));
                    mergedSource = new MergingMediaSource(mediaSource);
                    player.prepare(mergedSource, true, false);
                    player.setPlayWhenReady(true);
                    playerHandler.postDelayed(hideRunnable, 5000);
                }else {
                    String url;
                    if (movie.isSeries() && movie.getLatestEpisode() != null){
                        url = movie.getLatestEpisode().getArtwork().getLarge();
                    }else {
                        url = movie.getArtwork().getLarge();
                    }

                    // Without a trailer, the large artwork is shown with the rect default image as
                    // placeholder and on error, and Watch Trailer stays hidden.
                    Glide.with(context)
                            .load(url)
                            .thumbnail(0.1f)
                            .apply(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .placeholder(R.drawable.ic_default_movie_rect)
                                    .error(R.drawable.ic_default_movie_rect))
                            .transition(GenericTransitionOptions.with(R.anim.fade_in_image))
                            .into(ivThumbnail);
                    ivThumbnail.setVisibility(View.VISIBLE);
                    linStart.setVisibility(View.GONE);
                    linPlayTrailer.setVisibility(View.VISIBLE);
                    // For type 1 the play-movie button is hidden.
                    if (type == 1){
                        linPlayMovie.setVisibility(View.GONE);
                    }else {
                        linPlayMovie.setVisibility(View.VISIBLE);
                    }
                    linWatchTrailer.setVisibility(View.GONE);
                }
            }else {
                // When autoplay is off, the artwork is shown first. Watch Trailer appears only
                // when a non-empty trailer URL exists.
                if (!isNowTrailerEnabled){
                    String url;
                    if (movie.isSeries() && movie.getLatestEpisode() != null){
                        url = movie.getLatestEpisode().getArtwork().getLarge();
                    }else {
                        url = movie.getArtwork().getLarge();
                    }

                    Glide.with(context)
                            .load(url)
                            .thumbnail(0.1f)
                            .apply(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .placeholder(R.drawable.ic_default_movie)
                                    .error(R.drawable.ic_default_movie))
                            .transition(GenericTransitionOptions.with(R.anim.fade_in_image))
                            .into(ivThumbnail);
                    ivThumbnail.setVisibility(View.VISIBLE);
                    linStart.setVisibility(View.GONE);
                    linPlayTrailer.setVisibility(View.VISIBLE);
                    if (type == 1){
                        linPlayMovie.setVisibility(View.GONE);
                    }else {
                        linPlayMovie.setVisibility(View.VISIBLE);
                    }

                    String urlTrailer;
                    if (movie.isSeries() && movie.getLatestEpisode() != null){
                        urlTrailer = movie.getLatestEpisode().getUrl();
                    }else {
                        urlTrailer = movie.getUrl();
                    }
                    if (urlTrailer == null || urlTrailer.equals("")){
                        linWatchTrailer.setVisibility(View.GONE);
                    }else {
                        linWatchTrailer.setVisibility(View.VISIBLE);
                    }
                }else {
                    String urlTrailer;
                    if (movie.isSeries() && movie.getLatestEpisode() != null){
                        urlTrailer = movie.getLatestEpisode().getUrl();
                    }else {
                        urlTrailer = movie.getUrl();
                    }

                    // When autoplay is on and a trailer exists, it starts at once, like the "main"
                    // branch. For type 1 both play-movie and watch-trailer are hidden.
                    if (urlTrailer != null && !urlTrailer.equals("")){
                        ivThumbnail.setVisibility(View.GONE);
                        linStart.setVisibility(View.VISIBLE);
                        linPlayTrailer.setVisibility(View.GONE);
                        if (type == 1){
                            linPlayMovie.setVisibility(View.GONE);
                            linWatchTrailer.setVisibility(View.GONE);
                        }else {
                            linPlayMovie.setVisibility(View.VISIBLE);
                            linWatchTrailer.setVisibility(View.VISIBLE);
                        }
                        placeVideo.setVisibility(View.VISIBLE);
                        placeVideo.play();
                        mediaSource = new ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(urlTrailer));
                        mergedSource = new MergingMediaSource(mediaSource);
                        player.prepare(mergedSource, true, false);
                        player.setPlayWhenReady(true);
                        playerHandler.postDelayed(hideRunnable, 5000);
                    }else {
                        String url;
                        if (movie.isSeries() && movie.getLatestEpisode() != null){
                            url = movie.getLatestEpisode().getArtwork().getLarge();
                        }else {
                            url = movie.getArtwork().getLarge();
                        }

                        Glide.with(context)
                                .load(url)
                                .thumbnail(0.1f)
                                .apply(new RequestOptions()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .placeholder(R.drawable.ic_default_movie)
                                        .error(R.drawable.ic_default_movie))
                                .transition(GenericTransitionOptions.with(R.anim.fade_in_image))
                                .into(ivThumbnail);
                        ivThumbnail.setVisibility(View.VISIBLE);
                        linStart.setVisibility(View.GONE);
                        linPlayTrailer.setVisibility(View.VISIBLE);
                        if (type == 1){
                            linPlayMovie.setVisibility(View.GONE);
                        }else {
                            linPlayMovie.setVisibility(View.VISIBLE);
                        }
                        linWatchTrailer.setVisibility(View.GONE);
                    }

                }

                // For type 1 this overrides the visibility set above even when the trailer is
                // autoplaying. Time and start are hidden, play-trailer is shown, and the episode
                // caption moves into the linComingSoon row. This applies only outside the "main"
                // branch.
                if (type == 1){
                    linTime.setVisibility(View.GONE);
                    linStart.setVisibility(View.GONE);
                    linPlayTrailer.setVisibility(View.VISIBLE);
                    tvCaption.setVisibility(View.GONE);
                    if (movie.getCaptionEpisode() != null && !movie.getCaptionEpisode().equals("")){
                        linComingSoon.setVisibility(View.VISIBLE);
                        tvTimeComingSoon.setText(movie.getCaptionEpisode());
                    }else {
                        linComingSoon.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private View.OnClickListener closeListener = new View.OnClickListener() {
        // Closing goes through onBackPressed, so the first tap may return to the artwork view
        // instead of leaving.
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private View.OnClickListener screenListener = new View.OnClickListener() {
        // A tap always cancels a pending hide, and it re-shows the panel with a new 5000 ms timer
        // only if the panel was already hidden. For example, a tap 3 s after the trailer starts
        // cancels the hide, and the panel stays visible with no timer.
        @Override
        public void onClick(View v) {
            playerHandler.removeCallbacks(hideRunnable);
            if (isDetailHide){
                relBottom.setVisibility(View.VISIBLE);
                playerHandler.postDelayed(hideRunnable, 5000);
            }
        }
    };

    private View.OnClickListener trailerListener = new View.OnClickListener() {
        // The flag is set first so that onResume resumes this trailer and onBackPressed returns to
        // the artwork. In every initData branch that shows this button, the trailer URL is
        // non-empty. Each click builds a new source and replaces mergedSource.
        @Override
        public void onClick(View v) {
            isTrailerActive = true;

            ivThumbnail.setVisibility(View.GONE);
            // For type 1 both button rows are hidden while the trailer plays.
            if (type == 1){
                linStart.setVisibility(View.GONE);
                linPlayTrailer.setVisibility(View.GONE);
            }else {
                linStart.setVisibility(View.VISIBLE);
                linPlayTrailer.setVisibility(View.GONE);
            }

            placeVideo.setVisibility(View.VISIBLE);
            placeVideo.play();

            String urlTrailer;
            if (movie.isSeries() && movie.getLatestEpisode() != null){
                urlTrailer = movie.getLatestEpisode().getUrl();
            }else {
                urlTrailer = movie.getUrl();
            }

            mediaSource = new ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(urlTrailer));
            mergedSource = new MergingMediaSource(mediaSource);
            player.prepare(mergedSource, true, false);
            player.setPlayWhenReady(true);
            playerHandler.postDelayed(hideRunnable, 5000);
        }
    };

    private View.OnClickListener playListener = new View.OnClickListener() {
        // This is attached to both linStart and linPlayMovie. With LIMIT_PLAYING off, the movie is
        // requested with ticket false and 0 tickets.
        @Override
        public void onClick(View v) {
            if (remoteConfig.getBoolean(LIMIT_PLAYING)){
                callTicketCheck();
            }else {
                callMoviePlay(false, 0);
            }
        }
    };

    /**
     * A non-cancelable progress dialog stays up until the ticket check returns. On success, null
     * data shows the server message. A ticketForPlay of 0 plays at once with ticket true, and any
     * other value goes to showTicketDialog. On failure, the message is shown.
     */
    private void callTicketCheck(){
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.text_please_wait));
        pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pd.show();

        TadoTV.getInstance(context).ticketCheck(new Callback<RestResponse<TicketCheckResponse>>() {
            @Override
            public void onSuccess(int statusCode, RestResponse<TicketCheckResponse> body) {
                pd.dismiss();
                if (body.getData() != null){
                    if (body.getData().getTicketForPlay() == 0){
                        callMoviePlay(true, 0);
                    }else {
                        showTicketDialog(body.getData());
                    }
                }else {
                    UtilTadoTV.info(context, statusCode, getString(R.string.error), body.getMessage());
                }
            }

            @Override
            public void onFailed(int statusCode, String message) {
                pd.dismiss();
                UtilTadoTV.info(context, statusCode, getString(R.string.error), message);
            }
        });
    }

    /**
     * When ticketAmount is 0, only the limited dialog with the server caption appears, and nothing
     * is played, even if ticketForPlay is non-zero. Otherwise, with LIMIT_POPUP_PLAY on, amount 5
     * and ticketForPlay 2 show "x 5" and the use-ticket text with 2. Confirming calls
     * callMoviePlay(true, 2). With the flag off, that call happens without a dialog.
     */
    private void showTicketDialog(final TicketCheckResponse ticketCheckResponse){
        if (ticketCheckResponse.getTicketAmount() == 0){
            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.dialog_ticket_limited);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_message);

            tvMessage.setText(ticketCheckResponse.getTicketCaption());
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }else {
            if (remoteConfig.getBoolean(LIMIT_POPUP_PLAY)){
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.dialog_ticket);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TextView tvTotalTicket = (TextView) dialog.findViewById(R.id.tv_total_ticket);
                TextView tvUseTicket = (TextView) dialog.findViewById(R.id.tv_use_ticket);
                LinearLayout linUseTicket = (LinearLayout) dialog.findViewById(R.id.lin_use_ticket);
                LinearLayout linCancel = (LinearLayout) dialog.findViewById(R.id.lin_cancel);

                tvTotalTicket.setText("x "+ticketCheckResponse.getTicketAmount());
                tvUseTicket.setText(context.getResources().getString(R.string.text_use_ticket)+" "+ticketCheckResponse.getTicketForPlay());
                linUseTicket.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        callMoviePlay(true, ticketCheckResponse.getTicketForPlay());
                    }
                });
                linCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }else {
                callMoviePlay(true, ticketCheckResponse.getTicketForPlay());
            }
        }
    }

    /**
     * This requests playback data for the chosen id and opens the player activity. The ticket flag
     * goes to moviePlayer, and ticketForPlay is passed on as the "ticket_for_play" extra. The id
     * is the latest episode's for a series that has one, otherwise the movie's, and 0 when movie
     * is null.
     */
    private void callMoviePlay(boolean ticket, final int ticketForPlay){
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.text_please_wait));
        pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pd.show();

        int idEpisode = 0;
        if (movie != null){
            if (movie.isSeries() && movie.getLatestEpisode() != null){
                idEpisode = movie.getLatestEpisode().getId();
            }else {
                idEpisode = movie.getId();
            }
        }

        TadoTV.getInstance(context).moviePlayer(idEpisode, ticket, new Callback<RestResponse<JsonObject>>() {
            @Override
            public void onSuccess(int statusCode, RestResponse<JsonObject> body) {
                if (body.getData() == null) {
                    // A response without data is treated as a failure, so onFailed dismisses the
                    // progress dialog and shows the message.
                    onFailed(statusCode, body.getMessage());
                    return;
                }
                pd.dismiss();
                Log.d("HomeResponse", body.getData().toString());
                // The response JSON is written to the "com.cynotor.tv.player" preferences before
                // startActivity, so it is stored by the time the next screen is launched.
                UtilSessionPlayer.setJsonTempMovie(getSharedPreferences("com.cynotor.tv.player", MODE_PRIVATE), body.getData().toString());
                Intent intent;
                // The movie's isPortrait flag decides between the portrait and the horizontal
                // player activity.
                if (movie.isPortrait()){
                    intent = new Intent(context, TadoTvPlayerActivity.class);
                }else {
                    intent = new Intent(context, TadoTvHorizontalActivity.class);
                }
                // The player is given what moviePlayer was asked for: a series' latest episode.
                Movie played = movie.isSeries() && movie.getLatestEpisode() != null ? movie.getLatestEpisode() : movie;
                intent.putExtra("movie", played);
                intent.putExtra("title", movie.getTitle());
                intent.putExtra("idMovie", played.getId());
                intent.putExtra("directory", directory);
                intent.putExtra("ticket_for_play", ticketForPlay);
                startActivity(intent);
            }

            @Override
            public void onFailed(int statusCode, String message) {
                pd.dismiss();
                UtilTadoTV.info(context, statusCode, getString(R.string.error), message);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back from "main" always closes the screen. From any other source, when trailers do not
        // autoplay and the user started one with Watch Trailer, the first back returns to the
        // artwork view and stops the player. A second back closes the screen.
        if (from.equals("main")){
            super.onBackPressed();
        }else {
            if (!isNowTrailerEnabled && isTrailerActive){
                // The pending hide is cancelled and the panel shown again, so the artwork view
                // keeps its details.
                playerHandler.removeCallbacks(hideRunnable);
                relBottom.setVisibility(View.VISIBLE);
                String urlCover;
                if (movie.isSeries() && movie.getLatestEpisode() != null){
                    urlCover = movie.getLatestEpisode().getArtwork().getLarge();
                }else {
                    urlCover = movie.getArtwork().getLarge();
                }

                // Clearing the flag stops onResume from restarting this trailer. A new Watch
                // Trailer click sets it again.
                isTrailerActive = false;
                Glide.with(context)
                        .load(urlCover)
                        .thumbnail(0.1f)
                        .apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.ic_default_movie)
                                .error(R.drawable.ic_default_movie))
                        .transition(GenericTransitionOptions.with(R.anim.fade_in_image))
                        .into(ivThumbnail);
                ivThumbnail.setVisibility(View.VISIBLE);
                linStart.setVisibility(View.GONE);
                linPlayTrailer.setVisibility(View.VISIBLE);
                // Stopping keeps mergedSource. The next Watch Trailer click builds and prepares a
                // new source.
                player.stop();
            }else {
                super.onBackPressed();
            }
        }
    }
}
