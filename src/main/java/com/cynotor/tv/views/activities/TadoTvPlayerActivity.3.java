package com.cynotor.tv.views.activities;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.cynotor.tv.TadoTVApp;
import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.model.MovieOption;
import com.cynotor.tv.api.model.MovieVideo;
import com.cynotor.tv.api.model.VideoMetadata;
import com.cynotor.tv.utils.AppsFlyerConst;
import com.cynotor.tv.utils.FirebaseAnalyticsConst;
import com.cynotor.tv.views.adapters.MovieOptionAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TadoTvPlayerActivity extends AppCompatActivity{
    private SimpleExoPlayer player;
    private DataSource.Factory mediaDataSourceFactory;
    private ConcatenatingMediaSource mediaSource;
    private MergingMediaSource mergedSource;

    private RelativeLayout relBanner;
    private LinearLayout linProgressBar;


    private String title;

    private MovieVideo nowPlayingVideo;

    private boolean isQuestionShow;
    long lastPosition = 0;
    private String idMovieNext = "";
    private String lastStateMovie = "0";
    private Context context;


    private Movie movie;
    private int idMovie;

    private int posAnwer = -1;
    private ArrayList<MovieOption> arrayOption = new ArrayList<>();
    private MovieOptionAdapter adapter;


    private String videoQuality = "auto";
    private String subtitle = "off";
    private String language = "ID";


    private boolean isBannerVerticalShowed = false;
    private boolean isBannerHorizontalShowed = false;
    private VideoMetadata bannerMetadata;


    // First tap on an option selects it; tapping the selected option again confirms it and plays the next clip.
    private MovieOptionAdapter.OnItemClickListener itemClickListener = new MovieOptionAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, MovieOption option, int pos) {
            // Only one option is selected at a time, so the previously selected one is cleared
            // before the new position is marked.
            if (posAnwer != pos) {
                TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_CONTENT_SINGLE_TAP, null);
                if (posAnwer != -1) {
                    arrayOption.get(posAnwer).setSelected(false);

                }
                posAnwer = pos;
                arrayOption.get(posAnwer).setSelected(true);
                adapter.notifyDataSetChanged();

            } else {
                TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_CONTENT_DOUBLE_TAP, null);
                isQuestionShow = false;

                // This is saved before nowPlayingVideo is replaced below, so it holds the id of
                // the clip the choice was made in.
                lastStateMovie = nowPlayingVideo.getId();
                // When pos is -1 and nothing is selected, the clip's default option decides the
                // next clip.
                if (posAnwer == -1) {
                    idMovieNext = nowPlayingVideo.getDefaultOption();
                    for (int j = 0; j < arrayOption.size(); j++) {
                        if (arrayOption.get(j).getId().equals(idMovie)) {
                            arrayOption.get(j).setSelected(true);
                            adapter.notifyItemChanged(j);
                        }
                    }
                } else {
                    idMovieNext = nowPlayingVideo.getOption().get(posAnwer).getId();
                }
                String movieNext = idMovieNext;

                hideQuestion();

                HashMap<String, String> params = new HashMap<>();
                if (nowPlayingVideo.getSeriesTitle() != null && !nowPlayingVideo.getSeriesTitle().equals("")) {
                    params.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_SERIES);
                    params.put(FirebaseAnalyticsConst.PARAM_SERIES_TITLE, nowPlayingVideo.getSeriesTitle());
                } else {
                    params.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_MOVIE);
                }
                params.put(FirebaseAnalyticsConst.PARAM_CONTENT_TITLE, title);

                // The bridge title is read from the clip being left, so this must run before
                // nowPlayingVideo is reassigned; the clip title further down is read from the new
                // clip.
                if (nowPlayingVideo.getTitle() != null && nowPlayingVideo.getTitle().has(language)) {
                    params.put(FirebaseAnalyticsConst.PARAM_BRIDGE_TITLE, nowPlayingVideo.getTitle().get(language).getAsString());
                } else {
                    params.put(FirebaseAnalyticsConst.PARAM_BRIDGE_TITLE, "");
                }

                // Resetting posAnwer means the next question starts with nothing selected, and
                // lastPosition 0 makes the new clip start from its beginning.
                nowPlayingVideo = getVideoObject(movieNext);
                posAnwer = -1;
                lastPosition = 0;
                linProgressBar.setVisibility(View.VISIBLE);
                if (nowPlayingVideo.getClipTitle() != null && nowPlayingVideo.getClipTitle().has(language)) {
                    params.put(FirebaseAnalyticsConst.PARAM_CLIP_TITLE, nowPlayingVideo.getClipTitle().get(language).getAsString());
                } else {
                    params.put(FirebaseAnalyticsConst.PARAM_CLIP_TITLE, "");
                }

                params.put(FirebaseAnalyticsConst.PARAM_DEFAULT, "false");
                TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_STORYLINE, params);


                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put(AppsFlyerConst.PARAM_CONTENT_GENRE, movie.getGenre());
                eventValue.put(AppsFlyerConst.PARAM_CONTENT_TITLE, movie.getTitle());
                eventValue.put(AppsFlyerConst.PARAM_DEFAULT, "false");
                AppsFlyerLib.getInstance().trackEvent(context, AppsFlyerConst.EVENT_OPTIONS_CLICK, eventValue);


                Bundle parameters = new Bundle();
                parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, movie.getGenre());
                parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, movie.getTitle());
                parameters.putString("default", "false");
                AppEventsLogger logger = AppEventsLogger.newLogger(context);
                logger.logEvent(AppEventsConstants.EVENT_NAME_LEVEL_ACHIEVED, parameters);


                // Banner flags are cleared so the new clip's banners can be shown again.
                relBanner.setVisibility(View.GONE);
                isBannerHorizontalShowed = false;
                isBannerVerticalShowed = false;
                bannerMetadata = nowPlayingVideo.getMetadata();

                HlsMediaSource mediaSource2 = new HlsMediaSource.Factory(mediaDataSourceFactory).
                        createMediaSource(Uri.parse(nowPlayingVideo.getUrlResource().get(videoQuality).getAsString()));
                // "off" means no subtitle track. Any other value is used both as the subtitle map
                // key and as the text track language, and its SubRip file is merged with the HLS
                // video.
                if (subtitle.equals("off")) {
                    mergedSource = new MergingMediaSource(mediaSource2);
                } else {
                    Format textFormat = Format.createTextSampleFormat(null, MimeTypes.APPLICATION_SUBRIP,
                            Format.NO_VALUE, subtitle, null);
                    MediaSource subtitleSource =
                            new SingleSampleMediaSource(Uri.parse(nowPlayingVideo.getSubtitle().get(subtitle).getAsString()), mediaDataSourceFactory, textFormat, C.TIME_UNSET);
                    mergedSource = new MergingMediaSource(mediaSource2, subtitleSource);
                }

                // The bridge clip, if any, is queued right after the chosen clip.
                if (nowPlayingVideo.getBridgeUrlResource() != null) {
                    HlsMediaSource mediaSource1 = new HlsMediaSource.Factory(mediaDataSourceFactory).
                            createMediaSource(Uri.parse(nowPlayingVideo.getBridgeUrlResource().get(videoQuality).getAsString()));
                    // Sources are appended to the existing concatenation instead of replacing it,
                    // so the player keeps its current queue. The chosen clip therefore becomes the
                    // window after the current one.
                    mediaSource.addMediaSource(mergedSource);
                    mediaSource.addMediaSource(mediaSource1);
                } else {
                    mediaSource.addMediaSource(mergedSource);
                }

                // Appending to a ConcatenatingMediaSource reaches the player asynchronously. The
                // 500 ms delay gives the timeline time to include the new windows before seeking.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This jumps to the start of the newly appended clip rather than waiting
                        // for the current window to finish.
                        player.seekTo(player.getNextWindowIndex(), 0);
                    }
                }, 500);
            }

        }
    };
}
