package com.cynotor.tv.views.activities;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.cynotor.tv.R;
import com.cynotor.tv.TadoTVApp;
import com.cynotor.tv.api.TadoTVLocalData;
import com.cynotor.tv.api.model.MovieOption;
import com.cynotor.tv.api.model.MovieVideo;
import com.cynotor.tv.api.model.VideoMetadata;
import com.cynotor.tv.api.rest.request.BannerTrackRequest;
import com.cynotor.tv.api.rest.request.MoviePlayLastWatchRequest;
import com.cynotor.tv.utils.FirebaseAnalyticsConst;
import com.cynotor.tv.utils.TextureVideoView;
import com.cynotor.tv.utils.UtilSessionPlayer;
import com.cynotor.tv.views.adapters.MovieOptionAdapter;
import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import me.tankery.lib.circularseekbar.CircularSeekBar;
import org.json.JSONException;
import org.json.JSONObject;

public class TadoTvPlayerActivity extends AppCompatActivity {

    /**
     * Child View
     */

    private ImageView ivPause, ivBanner;

    private RelativeLayout relToolbar;

    private TextView tvQuestion;
    private TextView tvAdvertisement;
    private TextureVideoView placeVideo;
    private RelativeLayout relTooltip;
    private ProgressBar pbTimer;
    private RelativeLayout relDetail;
    private CircularSeekBar csbPlayer;

    /**
     * Variable View
     */

    private RelativeLayout relPlayer, relBanner;

    private LinearLayout linQuestion;
    private LinearLayout linFinish;
    private LinearLayout linLastCheck;

    private LinearLayout linEpisode;

    private View forwardView, backwardView;
    private View playerForwardView, playerBackwardView;

    private boolean isQuestionShow;

    private MovieVideo nowPlayingVideo;

    private boolean isPreviousProcess;

    private ConcatenatingMediaSource mediaSource;
    private DataSource.Factory mediaDataSourceFactory;
    private MergingMediaSource mergedSource;
    private SlidingUpPanelLayout slidingUpPanelLayout;
    private Context context;
    private Handler playerHandler;

    private SimpleExoPlayer player;

    private boolean isChangeSubVideo = false;
    long lastPosition = 0;

    private SharedPreferences prefPlayer;

    private Handler mSeekbarUpdateHandler = new Handler();

    // json data original
    private JSONObject jsonData;

    // json data main
    private JSONObject mainJsonData;

    // last watched state movie
    private String lastStateMovie = "0";

    private MovieOptionAdapter adapter;

    /**
     * -1 means no answer chosen. executePrevious resets it to this.
     */
    private int posAnwer = -1;

    private ArrayList<MovieOption> arrayOption = new ArrayList<>();

    private boolean isMovieEnd = false;

    private boolean isPaused = false;

    /**
     * These are keys into the video's URL and subtitle maps. "auto" and "off" are the defaults
     * restored in onDestroy.
     */
    private String videoQuality = "auto";
    private String subtitle = "off";

    private FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

    private boolean isBannerVerticalShowed = false;
    private boolean isBannerHorizontalShowed = false;

    private VideoMetadata bannerMetadata;

    private Runnable hideRunnable;


    /**
     * Rebuilds the playing window with the current subtitle and resumes where playback was.
     */
    private void changeSubtitle() {
        HashMap<String, String> map = new HashMap<>();
        map.put(FirebaseAnalyticsConst.PARAM_LANGUAGE, subtitle);
        TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_SUBTITLE, map);
        // Only a playing, unfinished movie is rebuilt. When paused or ended, just the analytics
        // event is sent and the playlist keeps its old sources.
        if (!isPaused && !isMovieEnd) {

            player.setPlayWhenReady(false);

            // get last position
            final long lastPosition = player.getCurrentPosition();
            // The position read just above is a local that shadows the lastPosition field. The
            // field saved in onPause is left unchanged here.
            isChangeSubVideo = true;


            // The stream URL is looked up by the current quality key ("auto" by default).
            HlsMediaSource hlsMediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory)
                    .createMediaSource(Uri.parse(nowPlayingVideo.getUrlResource()
                            .get(videoQuality)
                            .getAsString()));

            // "off" means no subtitle. Any other value must be a key present in the video's
            // subtitle map.
            if (!subtitle.equals("off")) {

                // The subtitle key doubles as the text track language. C.TIME_UNSET below leaves
                // the subtitle duration unknown to the player.
                Format format = Format.createTextSampleFormat(null, MimeTypes.APPLICATION_SUBRIP, Format.NO_VALUE, subtitle, null);

                SingleSampleMediaSource subtitleSource = new SingleSampleMediaSource(Uri.parse(nowPlayingVideo.getSubtitle()
                        .get(subtitle)
                        .getAsString()), mediaDataSourceFactory, format, C.TIME_UNSET);

                mergedSource = new MergingMediaSource(hlsMediaSource, subtitleSource);

            } else {
                mergedSource = new MergingMediaSource(hlsMediaSource);

            }


            // add video to mediasource
            System.out.println("Mediasource size : " + mediaSource.getSize());
            System.out.println("Current index : " + player.getCurrentWindowIndex());
            System.out.println("Next index : " + player.getNextWindowIndex());

            // Both indices are read before any removal. The next window is removed first so that
            // it cannot shift the current index. A next index of C.INDEX_UNSET (-1) or 0 skips
            // that removal.
            final int nextWindowIndex = player.getNextWindowIndex();
            final int currentIndex = player.getCurrentWindowIndex();

            // remove next index as soon as possible
            if (nextWindowIndex > 0) {
                mediaSource.removeMediaSource(nextWindowIndex);
            }

            mediaSource.removeMediaSource(currentIndex);

            // set bridge if available
            if (nowPlayingVideo.getBridgeUrlResource() != null) {

                HlsMediaSource bridgeMediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(Uri.parse(nowPlayingVideo.getBridgeUrlResource()
                                .get(videoQuality)
                                .getAsString()));

                // The seek runs in the completion callback, after the insertion is applied. That
                // way it lands on the rebuilt source at the captured position, not on the source
                // being replaced.
                mediaSource.addMediaSource(currentIndex, mergedSource, new Runnable() {
                    @Override
                    public void run() {
                        player.seekTo(currentIndex, lastPosition);
                    }
                });

                // The bridge goes back at the captured next index, so the playlist keeps its
                // order: merged video first, then bridge.
                mediaSource.addMediaSource(nextWindowIndex, bridgeMediaSource);
            } else {
                mediaSource.addMediaSource(currentIndex, mergedSource, new Runnable() {
                    @Override
                    public void run() {
                        player.seekTo(currentIndex, lastPosition);
                    }
                });
            }

            System.out.println("Mediasource second size : " + mediaSource.getSize());

            player.setPlayWhenReady(true);
        }
    }

    /**
     * Same rebuild as changeSubtitle, run on a quality change. The current subtitle choice is kept
     * in the merged source.
     */
    private void changeVideoQuality() {
        HashMap<String, String> map = new HashMap<>();
        map.put(FirebaseAnalyticsConst.PARAM_QUALITY, videoQuality);
        TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_VIDEO_QUALITY, map);
        if (!isPaused && !isMovieEnd) {

            player.setPlayWhenReady(false);

            // get last position
            final long lastPosition = player.getCurrentPosition();
            isChangeSubVideo = true;


            HlsMediaSource hlsMediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory)
                    .createMediaSource(Uri.parse(nowPlayingVideo.getUrlResource()
                            .get(videoQuality)
                            .getAsString()));

            if (!subtitle.equals("off")) {

                Format format = Format.createTextSampleFormat(null, MimeTypes.APPLICATION_SUBRIP, Format.NO_VALUE, subtitle, null);

                SingleSampleMediaSource subtitleSource = new SingleSampleMediaSource(Uri.parse(nowPlayingVideo.getSubtitle()
                        .get(subtitle)
                        .getAsString()), mediaDataSourceFactory, format, C.TIME_UNSET);

                mergedSource = new MergingMediaSource(hlsMediaSource, subtitleSource);

            } else {
                mergedSource = new MergingMediaSource(hlsMediaSource);

            }


            // add video to mediasource
            System.out.println("Mediasource size : " + mediaSource.getSize());
            System.out.println("Current index : " + player.getCurrentWindowIndex());
            System.out.println("Next index : " + player.getNextWindowIndex());

            final int nextWindowIndex = player.getNextWindowIndex();
            final int currentIndex = player.getCurrentWindowIndex();

            // remove next index as soon as possible
            if (nextWindowIndex > 0) {
                mediaSource.removeMediaSource(nextWindowIndex);
            }

            mediaSource.removeMediaSource(currentIndex);

            // set bridge if available
            if (nowPlayingVideo.getBridgeUrlResource() != null) {

                HlsMediaSource bridgeMediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(Uri.parse(nowPlayingVideo.getBridgeUrlResource()
                                .get(videoQuality)
                                .getAsString()));

                // The insertion index is read from the player again after the removals. The seek
                // below still uses the index captured before them.
                mediaSource.addMediaSource(player.getCurrentWindowIndex(), mergedSource, new Runnable() {
                    @Override
                    public void run() {
                        player.seekTo(currentIndex, lastPosition);
                    }
                });

                mediaSource.addMediaSource(player.getNextWindowIndex(), bridgeMediaSource);
            } else {
                mediaSource.addMediaSource(player.getCurrentWindowIndex(), mergedSource, new Runnable() {
                    @Override
                    public void run() {
                        player.seekTo(currentIndex, lastPosition);
                    }
                });
            }

            System.out.println("Mediasource second size : " + mediaSource.getSize());

            player.setPlayWhenReady(true);
        }
    }

    /**
     * Returns null when the key is absent or the JSON cannot be mapped to MovieVideo. The error is
     * only printed.
     */
    private MovieVideo getVideoObject(String key) {
        System.out.println("Get Video Object : " + key);
        Gson gson = new Gson();
        try {
            return gson.fromJson(jsonData.getJSONObject(key).toString(), MovieVideo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A movie the user paused, or one that has ended, stays stopped on return.
        if (!isMovieEnd && !isPaused) {
            player.setPlayWhenReady(true);
        }

        fetchRemoteMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();


        // The position is stored in the field before pausing, so it reflects the moment the
        // activity left the foreground.
        lastPosition = player.getCurrentPosition();
        player.setPlayWhenReady(false);
        placeVideo.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pending seekbar updates are dropped before the player is released, so none runs after
        // it.
        mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);

        player.stop(false);
        player.release();
        placeVideo.stop();
        placeVideo.release();

        // Session player preferences go back to their defaults (subtitle off, auto quality,
        // quality length 1, both subtitle flags off), so the next player starts from them.
        UtilSessionPlayer.setSubtitle(prefPlayer, "off");
        UtilSessionPlayer.setVideoQuality(prefPlayer, "auto");
        UtilSessionPlayer.setQualityLength(prefPlayer, 1);
        UtilSessionPlayer.setSubtitleId(prefPlayer, false);
        UtilSessionPlayer.setSubtitleEn(prefPlayer, false);
    }

    private void setupRemoteConfig() {
        // Developer mode is always on here, which makes fetchRemoteMenu fetch with a zero cache
        // expiration.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true)
                .build();

        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
    }

    private void fetchRemoteMenu() {

        // Cache expiration is in seconds: 3600 is one hour. 0 forces a server fetch on every
        // resume.
        long cacheExpiration = 3600;

        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;

        }


        remoteConfig.fetch(cacheExpiration).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

                if (task.isSuccessful()) {
                    // Fetched values are activated only on success. A failed fetch keeps the
                    // active values or the XML defaults.
                    remoteConfig.activateFetched();

                }
            }
        });
    }

    private void showBannerVertical() {


        // The flag is set before the activity starts, and executePrevious resets it.
        isBannerVerticalShowed = true;

        String plotId;

        // While a question is shown, the bridge id stands for the plot. Otherwise the video's own
        // id is sent.
        if (isQuestionShow) {
            plotId = nowPlayingVideo.getBridgeId();
        } else {
            plotId = nowPlayingVideo.getId();
        }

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

    private void showBannerHorizontal() {

        System.out.println("show banner horizontal");
        System.out.println("second : " + player.getCurrentPosition());

        isBannerHorizontalShowed = true;

        // The advertisement label shows while the image loads. It is hidden on success and shown
        // again on failure.
        tvAdvertisement.setVisibility(View.VISIBLE);

        // CenterCrop runs before the 6-pixel corner rounding (margin 0), so the corners are cut
        // from the cropped image.
        Glide.with(context)
                .asBitmap()
                .load(bannerMetadata.getMedia().getBanner().getHorizontal())
                .apply(
                        new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.color.default_banner)
                                .error(R.color.default_banner)
                                .transforms(new CenterCrop(), new RoundedCornersTransformation(6, 0))
                )
                .transition(GenericTransitionOptions.with(R.anim.fade_in_image))
                .into(new BitmapImageViewTarget(ivBanner) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        super.onResourceReady(resource, transition);
                        System.out.println("banner on resource ready");
                        tvAdvertisement.setVisibility(View.GONE);

                        String plotId;

                        if (isQuestionShow) {
                            plotId = nowPlayingVideo.getBridgeId();
                        } else {
                            plotId = nowPlayingVideo.getId();
                        }

                        // An impression is recorded only once the image is ready, never on a
                        // failed load.
                        BannerTrackRequest request = new BannerTrackRequest();
                        request.setId(bannerMetadata.getMedia().getId());

                        // Source "1" marks a banner shown during a question, "2" one shown during
                        // playback.
                        if (isQuestionShow) {
                            request.setSrc("1");
                        } else {
                            request.setSrc("2");
                        }

                        request.setType("hr");
                        request.setPlotId(plotId);
                        // Event time is in Unix seconds: 1700000000123 ms becomes "1700000000".
                        request.setEventTime(String.valueOf(System.currentTimeMillis() / 1000));

                        TadoTVLocalData.saveBannerImpression(request);

                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        tvAdvertisement.setVisibility(View.VISIBLE);

                    }
                });


        // The banner container appears at once, with the placeholder colour, before the image
        // arrives.
        relBanner.setVisibility(View.VISIBLE);


    }

    private void showQuestion() {

        // The pending hideRunnable is cancelled so it cannot fire while the question is on screen.
        playerHandler.removeCallbacks(hideRunnable);

        // expand bottom layout
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

        pbTimer.setProgress(0);
        isQuestionShow = true;
        relPlayer.setVisibility(View.GONE);
        linEpisode.setVisibility(View.GONE);
        forwardView.setVisibility(View.GONE);
        backwardView.setVisibility(View.GONE);
        playerForwardView.setVisibility(View.GONE);
        playerBackwardView.setVisibility(View.GONE);
        linQuestion.setVisibility(View.VISIBLE);
        linFinish.setVisibility(View.GONE);
        tvQuestion.setText("");
        tvQuestion.setVisibility(View.GONE);
        if (nowPlayingVideo != null && nowPlayingVideo.getTitle() != null) {

            tvQuestion.setVisibility(View.VISIBLE);


            // Language order: the video's primary language ("ID" when null or empty), replaced by
            // the subtitle language unless subtitles are off.
            String primaryLang;

            if (nowPlayingVideo.getPrimaryLang() != null && !nowPlayingVideo.getPrimaryLang()
                    .equals("")) {
                primaryLang = nowPlayingVideo.getPrimaryLang();
            } else {
                primaryLang = "ID";
            }

            if (!subtitle.equals("off")) {
                primaryLang = subtitle;
            }


            // The title falls back to the device language, then "ID". When none match, the
            // question text stays empty though visible.
            if (nowPlayingVideo.getTitle().has(primaryLang)) {
                tvQuestion.setText(nowPlayingVideo.getTitle().get(primaryLang).getAsString());
            } else if (nowPlayingVideo.getTitle().has(getDeviceLanguage())) {
                tvQuestion.setText(nowPlayingVideo.getTitle().get(getDeviceLanguage()).getAsString());
            } else if (nowPlayingVideo.getTitle().has("ID")) {
                tvQuestion.setText(nowPlayingVideo.getTitle().get("ID").getAsString());
            }

            // The adapter gets the chosen language even when the title lacked it.
            adapter.setSelectedLanguage(primaryLang);

        }

        // Options are cleared even when the video has none, so earlier options never linger.
        arrayOption.clear();
        if (nowPlayingVideo != null && nowPlayingVideo.getOption() != null) {
            arrayOption.addAll(nowPlayingVideo.getOption());
        }

        adapter.notifyDataSetChanged();

    }

    private void hideQuestion() {
        relTooltip.setVisibility(View.GONE);
        csbPlayer.setProgress(0);
        isQuestionShow = false;
        relPlayer.setVisibility(View.VISIBLE);

        // The episode row shows only for a non-empty series title.
        if (nowPlayingVideo.getSeriesTitle() != null && !nowPlayingVideo.getSeriesTitle()
                .equals("")) {
            linEpisode.setVisibility(View.VISIBLE);
        } else {
            linEpisode.setVisibility(View.GONE);
        }

        forwardView.setVisibility(View.VISIBLE);
        backwardView.setVisibility(View.VISIBLE);
        playerForwardView.setVisibility(View.VISIBLE);
        playerBackwardView.setVisibility(View.VISIBLE);
        linQuestion.setVisibility(View.GONE);
        linFinish.setVisibility(View.GONE);
        tvQuestion.setText("");
        // The panel is collapsed only when expanded. Other panel states are left as they are.
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {

            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

        }
    }

    private void showFinalState() {
        isMovieEnd = true;
        isQuestionShow = false;

        slidingUpPanelLayout.clearFocus();

        relPlayer.setVisibility(View.GONE);

        if (nowPlayingVideo.getSeriesTitle() != null && !nowPlayingVideo.getSeriesTitle()
                .equals("")) {
            linEpisode.setVisibility(View.VISIBLE);
        } else {
            linEpisode.setVisibility(View.GONE);
        }

        forwardView.setVisibility(View.GONE);
        backwardView.setVisibility(View.GONE);
        playerForwardView.setVisibility(View.GONE);
        playerBackwardView.setVisibility(View.GONE);
        linQuestion.setVisibility(View.GONE);
        linFinish.setVisibility(View.VISIBLE);

        // "0" is the default and means no last watched plot, so the last-check row stays hidden.
        if (lastStateMovie.equals("0")) {
            linLastCheck.setVisibility(View.GONE);
        } else {
            linLastCheck.setVisibility(View.VISIBLE);
        }
    }

    private void hideFinalState() {
        csbPlayer.setProgress(0);
        isQuestionShow = false;
        relPlayer.setVisibility(View.VISIBLE);

        if (nowPlayingVideo.getSeriesTitle() != null && !nowPlayingVideo.getSeriesTitle()
                .equals("")) {
            linEpisode.setVisibility(View.VISIBLE);
        } else {
            linEpisode.setVisibility(View.GONE);
        }

        forwardView.setVisibility(View.VISIBLE);
        backwardView.setVisibility(View.VISIBLE);
        playerForwardView.setVisibility(View.VISIBLE);
        playerBackwardView.setVisibility(View.VISIBLE);
        linQuestion.setVisibility(View.GONE);
        linFinish.setVisibility(View.GONE);
    }

    private void executePrevious() {


        // Flags are set first: the question screen is shown for the restored plot, and the movie
        // no longer counts as ended.
        isPreviousProcess = true;
        isQuestionShow = true;
        isMovieEnd = false;

        // set last known playing index
        nowPlayingVideo = getVideoObject(lastStateMovie);

        relBanner.setVisibility(View.GONE);
        isBannerHorizontalShowed = false;
        isBannerVerticalShowed = false;
        // Both banner flags are cleared so the banners can show again, driven by the bridge
        // metadata.
        bannerMetadata = nowPlayingVideo.getBridgeMetadata();
        posAnwer = -1;
        relToolbar.setVisibility(View.GONE);
        showQuestion();
        lastPosition = 0;
        placeVideo.play();
        placeVideo.setVisibility(View.VISIBLE);


        // save last watched
        MoviePlayLastWatchRequest moviePlayLastWatchRequest = new MoviePlayLastWatchRequest();
        moviePlayLastWatchRequest.setId(nowPlayingVideo.getBridgeId());
        String watchUid = "";
        // A missing info.watch_uid leaves the uid empty instead of stopping the save.
        try {
            watchUid = mainJsonData.getJSONObject("info")
                    .getString("watch_uid");
        } catch (JSONException e) {
            e.printStackTrace();
            watchUid = "";
        }
        moviePlayLastWatchRequest.setWatchUid(watchUid);
        // The plot is saved as not ended.
        moviePlayLastWatchRequest.setEndPlot(false);

        System.out.println("Save last watched : executePrevious()");
        TadoTVLocalData.savePlayLastWatched(moviePlayLastWatchRequest);

        // go to last playing video
        // remove current index
        int nextWindowIndex = player.getNextWindowIndex();
        // Same order as the subtitle rebuild: the next window is removed before the current one so
        // the current index is not shifted. Playback then restarts at 0 in the previous window.
        int currentWindowIndex = player.getCurrentWindowIndex();

        // remove next index as soon as possible
        if (nextWindowIndex > 0) {
            mediaSource.removeMediaSource(nextWindowIndex);
        }

        mediaSource.removeMediaSource(currentWindowIndex);
        // go to previous index
        player.seekTo(player.getPreviousWindowIndex(), 0);
        player.setPlayWhenReady(true);
        ivPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause));
        isPaused = false;
        relDetail.setVisibility(View.GONE);
        // Controls hide again after 3000 ms (3 s).
        playerHandler.postDelayed(hideRunnable, 3000);

    }

}
