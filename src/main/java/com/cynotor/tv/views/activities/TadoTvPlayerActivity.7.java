package com.cynotor.tv.views.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.cynotor.tv.R;
import com.cynotor.tv.api.TadoTV;
import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.model.MovieVideo;
import com.cynotor.tv.api.model.VideoMetadata;
import com.cynotor.tv.api.rest.Callback;
import com.cynotor.tv.api.rest.response.MovieRateResponse;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.api.rest.response.ShareLinkResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class TadoTvPlayerActivity extends AppCompatActivity {

    private Context context;
    private PlayerView playerView;
    private SimpleExoPlayer player;
    private ConcatenatingMediaSource mediaSource;
    private MergingMediaSource mergedSource;
    private TextView tvBackward, tvForward;
    private DataSource.Factory mediaDataSourceFactory;
    private DefaultTrackSelector trackSelector;
    private BandwidthMeter bandwidthMeter;
    private Movie movie;
    private String id, idPrev;
    /**
     * Sent as-is to the rating and share-link requests. It stays 0 unless set elsewhere.
     */
    private int idMovie = 0;
    private MovieVideo nowPlayingVideo;
    private JSONObject mainJsonData;
    private JSONObject jsonData;
    private VideoMetadata bannerMetadata;
    private boolean isQuestionShow;
    private TrackSelection.Factory videoTrackSelectionFactory;
    long lastPosition = 0L;
    /**
     * Set to idPrev whenever a specific id is played.
     */
    private String lastStateMovie = "0";
    private String rating = "7";
    private String shareLink = "";
    private String videoQuality = "auto";
    private String subtitle = "off", nextEpisode;
    private int fastForward;
    private FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
    private TextView tvTitle, tvTime, tvGenre, tvDesc, tvViews, tvSmallTitle, tvNextEpisode;
    private ImageView ivNextEpisode;
    private LinearLayout linEpisode, linEpisodeNext;

    private void initPlayer() {
        // Gives the player view focus so key events reach it first.
        playerView.requestFocus();

        videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        DefaultTrackSelector.Parameters trackParameters = trackSelector.getParameters();
        // Caps adaptive selection at SD resolution, so higher renditions in an HLS playlist are
        // never chosen, even on a fast connection.
        trackParameters = trackParameters.buildUpon().setMaxVideoSizeSd().build();
        trackSelector.setParameters(trackParameters);

        player = ExoPlayerFactory.newSimpleInstance(
                this, trackSelector);
        // With repeat off, playback stops after the last source in the playlist, the bridge clip
        // when there is one.
        player.setRepeatMode(Player.REPEAT_MODE_OFF);

        int textColor = Color.parseColor("#FFFFFF"); // color white
        int edgeColor = Color.argb(255, 43, 43, 43); // dark grey
        int background = Color.parseColor("#80000000"); // color transparent 50% black
        Typeface typeface = ResourcesCompat.getFont(context, R.font.nunito_regular);
        // White text with a dark grey outline on 50% black stays readable over bright video. The
        // window colour is transparent.
        CaptionStyleCompat captionStyle = new CaptionStyleCompat(textColor, background, Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_OUTLINE, edgeColor, typeface);
        playerView.getSubtitleView().setStyle(captionStyle);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels, not dp, so the subtitle inset varies with screen density.
        lp.setMargins(100, 0, 100, 0);
        playerView.getSubtitleView().setLayoutParams(lp);

        playerView.setPlayer(player);

        // Added last, once the player is attached to the view.
        player.addListener(playerListener);
    }

    private void initData() {

        // Throws NumberFormatException, which nothing here catches, if the remote config value is
        // not a plain integer. The same raw string is shown on both seek labels.
        fastForward = Integer.parseInt(remoteConfig.getString("fast_forward"));
        tvForward.setText(remoteConfig.getString("fast_forward"));
        tvBackward.setText(remoteConfig.getString("fast_forward"));

        try {
            nextEpisode = mainJsonData.getJSONObject("info").getString("next_episode");
            // org.json turns a JSON null into the text "null", so both checks are needed to treat
            // a missing next episode as disabled. A missing "info" or "next_episode" key throws,
            // and the button keeps its previous state.
            if(nextEpisode==null || nextEpisode.equals("null")){
                linEpisodeNext.setEnabled(false);
                // MULTIPLY with a translucent white dims the icon. The enabled branch uses the
                // default filter mode instead.
                ivNextEpisode.setColorFilter(ContextCompat.getColor(context, R.color.white_trans), PorterDuff.Mode.MULTIPLY);
                tvNextEpisode.setTextColor(ContextCompat.getColor(context,R.color.white_trans));
            }
            else {
                linEpisodeNext.setEnabled(true);
                ivNextEpisode.setColorFilter(ContextCompat.getColor(context, R.color.white));
                tvNextEpisode.setTextColor(ContextCompat.getColor(context,R.color.white));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        tvGenre.setText(movie.getGenre());
        // The series name takes precedence over the title plus episode number. Without either, the
        // small title is hidden.
        if (movie.getSeriesName()!=null&&!movie.getSeriesName().equals("")){
            tvSmallTitle.setVisibility(View.VISIBLE);
            tvSmallTitle.setText(movie.getSeriesName());
        }else {
            if (movie.getLatestEpisode()!=null){
                tvSmallTitle.setVisibility(View.VISIBLE);
                tvSmallTitle.setText(movie.getTitle()+" "+movie.getLatestEpisode().getNumberEpisode());
            }else {
                tvSmallTitle.setVisibility(View.GONE);
            }
        }

        // For series, the details come from the latest episode rather than from the series itself.
        if(movie.isSeries() && movie.getLatestEpisode()!=null){
            tvTime.setText(movie.getLatestEpisode().getDuration().getLongStr());
            tvDesc.setText(movie.getLatestEpisode().getSynopsis());
            tvTitle.setText(movie.getLatestEpisode().getTitle());
            tvViews.setText(movie.getLatestEpisode().getView());
        }else{
            tvTime.setText(movie.getDuration().getLongStr());
            tvDesc.setText(movie.getSynopsis());
            tvTitle.setText(movie.getTitle());
            tvViews.setText(movie.getView());
        }
        linDetail.setVisibility(View.VISIBLE);

        try {
            // Resets per-video state so a new video never resumes from, or skips questions of, the
            // previous one.
            lastPosition = 0;
            isQuestionShow = false;
            // An empty id plays the entry under key "0" of jsonData. Any other id plays that video
            // and saves idPrev into lastStateMovie first. A null id throws NullPointerException
            // here.
            if (id.equals("")){
                nowPlayingVideo = getVideoObject(jsonData.getJSONObject("0").getString("id"));
                // Each new video may show its banners again, driven by its own metadata.
                isBannerHorizontalShowed = false;
                isBannerVerticalShowed = false;
                bannerMetadata = nowPlayingVideo.getMetadata();

                BaseMediaSource mediaSourceMovie;
                if(nowPlayingVideo.isLocal()){
                    DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                        @Override
                        public DataSource createDataSource() {
                            return new AssetDataSource(context);
                        }
                    };
                    // Local videos are read from the APK assets, so getUrl must be a path relative
                    // to the assets folder.
                    mediaSourceMovie = new ExtractorMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(Uri.parse("assets:///"+nowPlayingVideo.getUrl()));
                }else{
                    mediaSourceMovie = new HlsMediaSource.Factory(mediaDataSourceFactory)
                            .createMediaSource(Uri.parse(nowPlayingVideo.getUrlResource().get(videoQuality).getAsString()));
                }

                if(!subtitle.equals("off")){
                    // Here the subtitle key itself becomes the track language. The other branch
                    // always labels the track "en" whatever key is selected.
                    Format subtitleFormat = Format.createTextSampleFormat(
                            null, MimeTypes.APPLICATION_SUBRIP, Format.NO_VALUE, subtitle, null);
                    SingleSampleMediaSource singleSampleSourceMovie =
                            new SingleSampleMediaSource(Uri.parse(nowPlayingVideo.getSubtitle().get(subtitle).getAsString()), mediaDataSourceFactory, subtitleFormat, C.TIME_UNSET);

                    // Merging plays the subtitle file as an extra text track alongside the movie.
                    // Both inputs share one timeline.
                    mergedSource =
                            new MergingMediaSource(mediaSourceMovie, singleSampleSourceMovie);
                }else{
                    mergedSource =
                            new MergingMediaSource(mediaSourceMovie);
                }

                if(nowPlayingVideo.isLocal()){
                    DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                        @Override
                        public DataSource createDataSource() {
                            return new AssetDataSource(context);
                        }
                    };
                    if(nowPlayingVideo.getBridgeUrl()!=null){
                        MediaSource mediaSourceBanner = new ExtractorMediaSource.Factory(dataSourceFactory)
                                .createMediaSource(Uri.parse("assets:///"+nowPlayingVideo.getBridgeUrl()));
                        // The bridge clip is queued after the movie, so it plays when the movie
                        // ends. With no bridge URL the playlist holds only the movie.
                        mediaSource =
                                new ConcatenatingMediaSource(mergedSource,
                                        mediaSourceBanner);
                    }else{
                        mediaSource =
                                new ConcatenatingMediaSource(mergedSource);
                    }
                }else{
                    if(nowPlayingVideo.getBridgeUrlResource()!=null){
                        MediaSource mediaSourceBanner = new HlsMediaSource.Factory(mediaDataSourceFactory)
                                .createMediaSource(Uri.parse(nowPlayingVideo.getBridgeUrlResource().get(videoQuality).getAsString()));
                        mediaSource =
                                new ConcatenatingMediaSource(mergedSource,
                                        mediaSourceBanner);
                    }else{
                        mediaSource =
                                new ConcatenatingMediaSource(mergedSource);
                    }
                }
                // resetPosition true starts the new playlist at its default position. resetState
                // false keeps the old timeline and manifest until the new one is ready.
                player.prepare(mediaSource, true, false);
            }else{
                lastStateMovie=idPrev;
                nowPlayingVideo = getVideoObject(id);
                isBannerHorizontalShowed = false;
                isBannerVerticalShowed = false;
                bannerMetadata = nowPlayingVideo.getMetadata();

                BaseMediaSource mediaSourceMovie;
                if(nowPlayingVideo.isLocal()){
                    DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                        @Override
                        public DataSource createDataSource() {
                            return new AssetDataSource(context);
                        }
                    };
                    mediaSourceMovie = new ExtractorMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(Uri.parse("assets:///"+nowPlayingVideo.getUrl()));
                }else{
                    mediaSourceMovie = new HlsMediaSource.Factory(mediaDataSourceFactory)
                            .createMediaSource(Uri.parse(nowPlayingVideo.getUrlResource().get(videoQuality).getAsString()));
                }

                if(!subtitle.equals("off")){
                    Format subtitleFormat = Format.createTextSampleFormat(
                            null, MimeTypes.APPLICATION_SUBRIP, Format.NO_VALUE, "en", null);
                    SingleSampleMediaSource singleSampleSourceMovie =
                            new SingleSampleMediaSource(Uri.parse(nowPlayingVideo.getSubtitle().get(subtitle).getAsString()), mediaDataSourceFactory, subtitleFormat, C.TIME_UNSET);

                    mergedSource =
                            new MergingMediaSource(mediaSourceMovie, singleSampleSourceMovie);
                }else{
                    mergedSource =
                            new MergingMediaSource(mediaSourceMovie);
                }


                if(nowPlayingVideo.isLocal()){
                    DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                        @Override
                        public DataSource createDataSource() {
                            return new AssetDataSource(context);
                        }
                    };
                    if(nowPlayingVideo.getBridgeUrl()!=null){
                        MediaSource mediaSourceBanner = new ExtractorMediaSource.Factory(dataSourceFactory)
                                .createMediaSource(Uri.parse("assets:///"+nowPlayingVideo.getBridgeUrl()));
                        mediaSource =
                                new ConcatenatingMediaSource(mergedSource,
                                        mediaSourceBanner);
                    }else{
                        mediaSource =
                                new ConcatenatingMediaSource(mergedSource);
                    }
                }else{
                    if(nowPlayingVideo.getBridgeUrlResource()!=null){
                        MediaSource mediaSourceBanner = new HlsMediaSource.Factory(mediaDataSourceFactory)
                                .createMediaSource(Uri.parse(nowPlayingVideo.getBridgeUrlResource().get(videoQuality).getAsString()));
                        mediaSource =
                                new ConcatenatingMediaSource(mergedSource,
                                        mediaSourceBanner);
                    }else{
                        mediaSource =
                                new ConcatenatingMediaSource(mergedSource);
                    }
                }
                player.prepare(mediaSource, true, false);
            }

            if (nowPlayingVideo.getSeriesTitle()!=null&&!nowPlayingVideo.getSeriesTitle().equals("")){
                linEpisode.setVisibility(View.VISIBLE);
            }else {
                linEpisode.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both requests are asynchronous. On failure rating keeps "7" and shareLink keeps "", and
        // those defaults may still be read before the responses arrive.
        TadoTV.getInstance(context).getMovieRate(idMovie,new Callback<RestResponse<MovieRateResponse>>() {
            @Override
            public void onSuccess(int code, RestResponse<MovieRateResponse> response) {
                rating = response.getData().getRating();
            }

            @Override
            public void onFailed(int code, String message) {

            }
        });
        TadoTV.getInstance(context).getMovieShareLink(idMovie,new Callback<RestResponse<ShareLinkResponse>>() {
            @Override
            public void onSuccess(int code, RestResponse<ShareLinkResponse> response) {
                shareLink = response.getData().getLink();
            }

            @Override
            public void onFailed(int code, String message) {

            }
        });
    }

    private void initBanner() {
        // Posted so it runs after layout; read earlier, getWidth would still be 0.
        relBanner.post(new Runnable() {
            @Override
            public void run() {
                int width = relBanner.getWidth();
                // Keeps a 3.8:1 banner ratio. For example, a width of 1920 px gives a height of
                // 505 px.
                int height = (int) (width / 3.8f);
                System.out.println("banner width : " + width);
                System.out.println("banner height : " + height);
                ViewGroup.LayoutParams params = relBanner.getLayoutParams();
                params.height = height;
                // The banner stays hidden until it is shown. The height set above applies when it
                // becomes visible.
                relBanner.setVisibility(View.GONE);
            }
        });
        relBanner.setOnClickListener(bannerListener);
        relBannerClose.setOnClickListener(bannerCloseListener);
    }

    private boolean isBannerVerticalShowed = false, isBannerHorizontalShowed = false;
    private RelativeLayout relBanner, relBannerClose;
    private LinearLayout linDetail;
}
