package com.cynotor.tv.views.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.cynotor.tv.R;
import com.cynotor.tv.TadoTVApp;
import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.model.MovieOption;
import com.cynotor.tv.api.model.MovieVideo;
import com.cynotor.tv.api.model.VideoMetadata;
import com.cynotor.tv.utils.AppsFlyerConst;
import com.cynotor.tv.utils.FirebaseAnalyticsConst;
import com.cynotor.tv.utils.UtilTadoTV;
import com.cynotor.tv.views.adapters.MovieOptionAdapter;
import com.cynotor.tv.views.dialogs.SettingBottomDialogFragment;
import com.cynotor.tv.views.dialogs.SubtitleBottomDialogFragment;
import com.cynotor.tv.views.dialogs.SubtitleLoginBottomDialogFragment;
import com.cynotor.tv.views.dialogs.VideoBottomDialogFragment;
import com.cynotor.tv.views.dialogs.VideoControlLoginBottomDialogFragment;
import com.cynotor.tv.views.dialogs.VideoLoginBottomDialogFragment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Full-screen player for an interactive movie. It plays a clip, optionally a bridge, then a
 * question whose answer picks the next clip. Playback runs on ExoPlayer, and the controls sit in a
 * SlidingUpPanelLayout.
 */
public class TadoTvPlayerActivity extends AppCompatActivity {
    private Context context;
    private MovieVideo nowPlayingVideo;
    private Movie movie;
    private String id;
    private String title;
    long lastPosition = 0;

    private ArrayList<MovieOption> arrayOption = new ArrayList<>();

    private SettingBottomDialogFragment settingBottomDialogFragment;
    private VideoBottomDialogFragment videoBottomDialogFragment;
    private SubtitleBottomDialogFragment subtitleBottomDialogFragment;
    private VideoLoginBottomDialogFragment videoLoginBottomDialogFragment;
    private SubtitleLoginBottomDialogFragment subtitleLoginBottomDialogFragment;
    private VideoControlLoginBottomDialogFragment videoControlLoginBottomDialogFragment;
    /**
     * These are the values of showBottomDialogStatus that tell executeNext which bottom dialog to
     * dismiss. 0 means none is open.
     */
    private static int DIALOG_BOTTOM_SETTING = 1;
    private static int DIALOG_BOTTOM_VIDEO = 2;
    private static int DIALOG_BOTTOM_SUBTITLE = 3;
    private static int DIALOG_BOTTOM_VIDEOLOGIN = 4;
    private static int DIALOG_BOTTOM_SUBTITLELOGIN = 5;
    private static int DIALOG_BOTTOM_VIDEOCONTROLLOGIN = 6;
    private static int LOGIN_CODE = 505;
    private static int RATE_CODE = 212;

    private String language = "ID";
    private String rating = "7";
    private String subtitle = "off";
    private String videoQuality = "auto";
    private boolean isQuestionShow;

    private SlidingUpPanelLayout slidingUpPanelLayout;
    private RelativeLayout relToolbar, mainlayout, relBanner;
    private View blocker;

    private SimpleExoPlayer player;

    private DataSource.Factory mediaDataSourceFactory;
    private ConcatenatingMediaSource mediaSource;
    private MergingMediaSource mergedSource;
    private ImageView ivPause;
    private LinearLayout linProgressBar;

    private Handler mSeekbarUpdateHandler = new Handler();
    /**
     * -1 means no option has been picked yet. Otherwise this is an index into
     * nowPlayingVideo.getOption().
     */
    private int posAnwer = -1;

    private MovieOptionAdapter adapter;
    private Handler playerHandler;
    private Runnable hideRunnable;
    private int showBottomDialogStatus = 0;
    private boolean isMovieEnd = false;
    private boolean isPaused = false;

    private FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

    private int ticketForPlay;

    private VideoMetadata bannerMetadata;
    private boolean isBannerVerticalShowed = false, isBannerHorizontalShowed = false;

    /**
     * Moves playback on. When a question is shown it loads the clip for the chosen or default
     * option. When no question is shown it skips to the bridge. When the video has no bridge
     * resource it shows the final state.
     */
    private void executeNext() {
        System.out.println("Execute Next");
        // Stops seekbar updates and the pending auto-hide, so neither fires while the next step is
        // set up.
        mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
        playerHandler.removeCallbacks(hideRunnable);
        // The blocker stays up for 1 s, the same delay used before the chosen clip is loaded
        // below.
        blocker.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                blocker.setVisibility(View.GONE);
            }
        }, 1000);
        slidingUpPanelLayout.clearFocus();
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        // showBottomDialogStatus names the open bottom dialog, with 0 for none. That dialog is
        // dismissed so it does not stay over the question or the final state.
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

        if (nowPlayingVideo.getBridgeUrlResource() != null) {
            if (isQuestionShow) {
                relToolbar.setVisibility(View.VISIBLE);
                final String idMovieFnl;
                boolean isDefault = false;

                // No answer picked: fall back to the default option and mark it selected
                if (posAnwer == -1) {
                    idMovieFnl = nowPlayingVideo.getDefaultOption();
                    // If no option id matches the default, nothing is marked selected, but the
                    // default id is still used to pick the next video.
                    for (int i = 0; i < arrayOption.size(); i++) {
                        if (arrayOption.get(i).getId().equals(idMovieFnl)) {
                            arrayOption.get(i).setSelected(true);
                            adapter.notifyItemChanged(i);
                        }
                    }
                    isDefault = true;
                } else {
                    // The answer is fixed here, before the 1 s delay, so a tap during the delay
                    // does not change which video loads.
                    idMovieFnl = ((MovieOption) nowPlayingVideo.getOption().get(posAnwer)).getId();
                }

                final String defaultOpt = isDefault ? "true" : "false";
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
                        // The storyline event takes the bridge title from the video that just
                        // played, before this line swaps in the chosen one, and the clip title
                        // after it. Moving this reassignment changes which video each title comes
                        // from.
                        nowPlayingVideo = getVideoObject(idMovieFnl);
                        // This resets the answer so the next question starts with none picked, and
                        // zeroes the stored position for the new clip.
                        posAnwer = -1;
                        lastPosition = 0;
                        linProgressBar.setVisibility(View.VISIBLE);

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

                        Bundle fbParams = new Bundle();
                        fbParams.putString("fb_content_type", movie.getGenre());
                        fbParams.putString("fb_content_id", movie.getTitle());
                        fbParams.putString("default", defaultOpt);

                        AppEventsLogger.newLogger(context).logEvent("fb_mobile_level_achieved", fbParams);

                        // stop(false) keeps the player instance. prepare below passes
                        // resetPosition true, so the new clip starts from its default position
                        // rather than where the previous source stopped.
                        player.stop(false);
                        relBanner.setVisibility(View.GONE);
                        // Banner flags and metadata are reset for each clip, so the new clip's
                        // banners can be shown again.
                        isBannerHorizontalShowed = false;
                        isBannerVerticalShowed = false;

                        bannerMetadata = nowPlayingVideo.getMetadata();

                        BaseMediaSource videoSource;
                        if (nowPlayingVideo.isLocal()) {
                            DataSource.Factory factory = new DataSource.Factory() {
                                @Override
                                public DataSource createDataSource() {
                                    return new AssetDataSource(context);
                                }
                            };
                            videoSource = new ExtractorMediaSource.Factory(factory).createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getUrl()));
                        } else {
                            // Remote clips are HLS, picked from getUrlResource by the videoQuality
                            // key, which defaults to "auto".
                            videoSource = new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(nowPlayingVideo.getUrlResource().get(videoQuality).getAsString()));
                        }

                        if (!subtitle.equals("off")) {
                            // The side-loaded subtitle is always tagged SubRip with language "en",
                            // whatever key subtitle holds. The key only selects the URL.
                            Format textFormat = Format.createTextSampleFormat(null, MimeTypes.APPLICATION_SUBRIP, Format.NO_VALUE, "en", null);
                            SingleSampleMediaSource textMediaSource = new SingleSampleMediaSource(Uri.parse(nowPlayingVideo.getSubtitle().get(subtitle).getAsString()), mediaDataSourceFactory, textFormat, C.TIME_UNSET);
                            mergedSource = new MergingMediaSource(videoSource, textMediaSource);
                        } else {
                            mergedSource = new MergingMediaSource(videoSource);
                        }

                        if (nowPlayingVideo.isLocal()) {
                            DataSource.Factory factory = new DataSource.Factory() {
                                @Override
                                public DataSource createDataSource() {
                                    return new AssetDataSource(context);
                                }
                            };
                            if (nowPlayingVideo.getBridgeUrl() != null) {
                                ExtractorMediaSource bridgeMediaSource = new ExtractorMediaSource.Factory(factory).createMediaSource(Uri.parse("assets:///" + nowPlayingVideo.getBridgeUrl()));
                                // The clip plays first and the bridge is queued as the next
                                // window. The no-question path of executeNext reaches it by
                                // seeking to getNextWindowIndex.
                                mediaSource = new ConcatenatingMediaSource(mergedSource, bridgeMediaSource);
                            } else {
                                mediaSource = new ConcatenatingMediaSource(mergedSource);
                            }
                        } else {
                            if (nowPlayingVideo.getBridgeUrlResource() != null) {
                                HlsMediaSource bridgeMediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(nowPlayingVideo.getBridgeUrlResource().get(videoQuality).getAsString()));
                                mediaSource = new ConcatenatingMediaSource(mergedSource, bridgeMediaSource);
                            } else {
                                mediaSource = new ConcatenatingMediaSource(mergedSource);
                            }
                        }
                        player.prepare(mediaSource, true, false);
                        player.setPlayWhenReady(true);
                    }
                }, 1000);
            } else {
                Context context = TadoTvPlayerActivity.this.context;
                UtilTadoTV.showSnackBarCenter(context, mainlayout, context.getResources().getString(R.string.text_video_play), -1);
                isPaused = false;
                player.setPlayWhenReady(true);
                ivPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause));
                // Without a question, playback jumps to the start of the next window in the
                // concatenated source, which is the queued bridge when one was added.
                player.seekTo(player.getNextWindowIndex(), 0);
            }
        } else {
            relToolbar.setVisibility(View.VISIBLE);
            showFinalState();
        }
    }

    private void screenClick() {
        System.out.println("Screen click");
        playerHandler.removeCallbacks(hideRunnable);
        if (!isPaused) {
            if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                // While a question is shown or the movie has ended, taps leave the panel as it is.
                // While paused, taps do nothing at all.
                if (!isMovieEnd && !isQuestionShow) {
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    relToolbar.setVisibility(View.GONE);
                }
            } else {
                if (!isMovieEnd && !isQuestionShow) {
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    relToolbar.setVisibility(View.VISIBLE);
                    // Expanded controls auto-collapse after 3 s. The removeCallbacks at the top
                    // keeps only one hideRunnable pending.
                    playerHandler.postDelayed(hideRunnable, 3000);
                }
            }
        }
    }

    private void collapseView() {
        // Collapsing is skipped whenever the controls must stay up: a question is shown, the movie
        // has ended, or playback is paused.
        if (!isQuestionShow && !isMovieEnd && !isPaused) {
            playerHandler.removeCallbacks(hideRunnable);
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            relToolbar.setVisibility(View.GONE);
        }
    }

    private void expandView() {
        // The opposite guard to collapseView: this only acts in the paused, question or ended
        // states, where the controls must stay visible.
        if (isQuestionShow || isMovieEnd || isPaused) {
            playerHandler.removeCallbacks(hideRunnable);
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            relToolbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == RATE_CODE && resultCode == Activity.RESULT_OK) {
            Bundle extrak = intent.getExtras();
            // Falls back to "7", the same as the field's initial rating, when the result carries
            // no rating extra.
            rating = extrak.getString("rating", "7");
        } else if (requestCode == LOGIN_CODE && resultCode == Activity.RESULT_OK) {
            // A successful login reloads data through callApi.
            callApi();
        }
    }

    @Override
    public void onBackPressed() {
        // A back press with the controls hidden only reveals them for 3 s and does not leave. With
        // a question shown and the panel collapsed, back does nothing.
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED && !isQuestionShow) {
            playerHandler.removeCallbacks(hideRunnable);
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            relToolbar.setVisibility(View.VISIBLE);
            playerHandler.postDelayed(hideRunnable, 3000);
        } else if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            // Exits after the movie has ended and exits mid-movie are logged as different events.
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

            // Leaves at once unless the limit_playing remote flag is on and ticketForPlay is
            // non-zero. In that case a confirmation is shown, except while a question is up, when
            // back is ignored.
            if (!remoteConfig.getBoolean("limit_playing") || ticketForPlay == 0) {
                mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
                finish();
            } else {
                if (!isQuestionShow) {
                    mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
                    showDialogExit();
                }
            }
        }

    }

    private void showDialogExit() {
        // Playback is paused behind the dialog unless the movie has already ended.
        if (!isMovieEnd) {
            Context context = TadoTvPlayerActivity.this.context;
            UtilTadoTV.showSnackBarCenter(context, mainlayout, context.getResources().getString(R.string.text_video_paused), -1);
            isPaused = true;
            player.setPlayWhenReady(false);
            ivPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play));
        }
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_quit_movie);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout yesBtn = (LinearLayout) dialog.findViewById(R.id.lin_yes);
        LinearLayout noBtn = (LinearLayout) dialog.findViewById(R.id.lin_cancel);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No only closes the dialog. Playback stays paused, and the seekbar updates
                // stopped in onBackPressed are not restarted here.
                dialog.dismiss();
            }
        });

        // Back or an outside tap cancels the dialog the same way as No.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
