package com.cynotor.tv.views.activities;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.cynotor.tv.R;
import com.cynotor.tv.api.TadoTVLocalData;
import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.model.MovieOption;
import com.cynotor.tv.api.model.MovieVideo;
import com.cynotor.tv.api.model.VideoMetadata;
import com.cynotor.tv.api.rest.request.BannerTrackRequest;
import com.cynotor.tv.services.CustomTabsBroadcastReceiver;
import com.cynotor.tv.utils.TextureVideoView;
import com.cynotor.tv.utils.UtilTadoTV;
import com.cynotor.tv.views.adapters.MovieOptionAdapter;
import com.cynotor.tv.views.dialogs.SettingBottomDialogFragment;
import com.cynotor.tv.views.dialogs.SubtitleBottomDialogFragment;
import com.cynotor.tv.views.dialogs.SubtitleLoginBottomDialogFragment;
import com.cynotor.tv.views.dialogs.VideoBottomDialogFragment;
import com.cynotor.tv.views.dialogs.VideoControlLoginBottomDialogFragment;
import com.cynotor.tv.views.dialogs.VideoLoginBottomDialogFragment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import me.tankery.lib.circularseekbar.CircularSeekBar;
import org.json.JSONObject;

public class TadoTvPlayerActivity extends AppCompatActivity {
    private static final String FAST_FORWARD = "fast_forward";
    private static int LOGIN_CODE = 505;
    private static final String LIMIT_PLAYING = "limit_playing";
    private static final String LIMIT_POPUP_PLAY = "limit_popup_play";
    private static int DIALOG_BOTTOM_SETTING = 1;
    private static int DIALOG_BOTTOM_VIDEO = 2;
    private static int DIALOG_BOTTOM_SUBTITLE = 3;
    private static int DIALOG_BOTTOM_VIDEOLOGIN = 4;
    private static int DIALOG_BOTTOM_SUBTITLELOGIN = 5;
    private static int DIALOG_BOTTOM_VIDEOCONTROLLOGIN = 6;
    private static int RATE_CODE = 212;
    private Handler playerHandler;
    private Handler expandHandler;
    private Runnable expandRunnable;
    private Runnable showRunnable;
    private Runnable hideRunnable;
    private Handler errorHandler;
    private Context context;
    private long startMillis;
    private long startMillisTapForward;
    private long startMillisTapBackward = 0L;
    private int countTapForward;
    private int countTapBackward = 0;
    private int countForward;
    private int countBackward;
    private long startMillisForward;
    private long startMillisBackward;
    private int fastForward;
    private String id;
    private String idPrev;
    private String data;
    private int count;
    private SlidingUpPanelLayout slidingUpPanelLayout;
    private JSONObject jsonData;
    private ViewAnimator animator;
    private RelativeLayout relPause;
    private RelativeLayout relError;
    private RelativeLayout mainlayout;
    private RelativeLayout relBanner;
    private RelativeLayout relToolbar;
    private RelativeLayout relChoiceFirst;
    private RelativeLayout relChoiceSecond;
    private RelativeLayout relTooltip;
    private LinearLayout linQuestion;
    private TextView tvQuestion;
    private TextView tvChoiceFirst;
    private TextView tvChoiceSecond;
    private RecyclerView rvOption;
    private PlayerView playerView;
    private RelativeLayout relPlayer;
    private ProgressBar progressBar;
    private LinearLayout linProgressBar;
    private LinearLayout linFinish;
    private LinearLayout linReplay;
    private LinearLayout linEpisodeNext;
    private LinearLayout linDetail;
    private LinearLayout linEpisode;
    private LinearLayout linEpisodeList;
    private ImageView ivNextEpisode;
    private TextView tvNextEpisode;
    private RelativeLayout relDetail;
    private LinearLayout linShare;
    private LinearLayout linRateMovie;
    private ImageView ivRateMovie;
    private ImageView ivPause;
    private ImageView ivBackward;
    private ImageView ivForward;
    private ImageView ivThumbnail;
    private TextView tvTitle;
    private TextView tvSmallTitle;
    private TextView tvTime;
    private ImageView ivShare;
    private ImageView ivReplay;
    private CircularSeekBar csbPlayer;
    private ProgressBar pbTimer;
    private SubtitleView subtitleView;
    private String title;
    private LinearLayout linLastCheck;
    private TextView tvProgress;
    private LinearLayout linRetry;
    private ImageView ivLastCheck;
    private boolean isChangeSubVideo = false;
    private TextView tvViews;
    private TextView tvDesc;
    private TextView tvGenre;
    private TextView tvForward;
    private TextView tvBackward;
    private SimpleExoPlayer player;
    private ConcatenatingMediaSource mediaSource;
    private View forwardView;
    private View backwardView;
    private View mainPlayer;
    long lastPosition = 0L;
    long lastIndexPosition = 0L;
    private View playerForwardView;
    private View playerBackwardView;
    private String nextEpisode;
    private DataSource.Factory mediaDataSourceFactory;
    private Movie movie;
    private MovieVideo nowPlayingVideo;
    private ImageView ivBack;
    private ImageView ivToolbarSetting;
    private ImageView ivToolbarShare;
    private String directory;
    private BandwidthMeter bandwidthMeter;
    private TrackSelection.Factory videoTrackSelectionFactory;
    private MergingMediaSource mergedSource;
    private int idMovie;
    private DefaultTrackSelector trackSelector;
    private String idMovieNext = "";
    private RelativeLayout relBannerClose;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the activity, so seekbar
     * updates run on that thread.
     */
    private Handler mSeekbarUpdateHandler = new Handler();
    // Updates the seekbar, the question timer and the banners every 100 ms
    // during playback.
    private Runnable mUpdateSeekbar = new Runnable() {
        @Override
        public void run() {
            System.out.println("Update seekbar run");
            if (isQuestionShow) {
                // The question timer bar follows the player position in ms, cast to int for the
                // progress API.
                UtilTadoTV.setProgressAnimate(pbTimer, (int) player.getCurrentPosition());
                // getDuration() is only known and above 2 s here; an unknown or very short
                // duration would put every position inside the final 2 s window and start the
                // append at once.
                if (player.getDuration() > 2000)
                    if (player.getCurrentPosition() >= player.getDuration() - 2000 && !isNextVideoAdded
                            && nowPlayingVideo.getBridgeUrlResource() != null) {
                        //append next option; without an answer the default option is used
                        if (posAnwer == -1) {
                            isDefaultAnswer = true;
                            idMovieNext = nowPlayingVideo.getDefaultOption();
                            for (int i = 0; i < arrayOption.size(); i++) {
                                if (arrayOption.get(i).getId().equals(idMovieNext)) {
                                    arrayOption.get(i).setSelected(true);
                                    adapter.notifyItemChanged(i);
                                }
                            }
                        } else {
                            isDefaultAnswer = false;

                            // posAnwer indexes nowPlayingVideo's option list, so it must stay
                            // within that list's range.
                            idMovieNext = nowPlayingVideo.getOption().get(posAnwer).getId();
                        }
                        for (int i = 0; i < arrayOption.size(); i++) {
                            arrayOption.get(i).setAnimation(true);
                        }
                        adapter.notifyDataSetChanged();

                        System.out.println("id movie next : " + idMovieNext);
                        // The runnable captures a final copy, so a later change to idMovieNext
                        // cannot alter which segment gets appended.
                        final String idMovieFnl = idMovieNext;
                        // The next segment is built and appended 500 ms later, while the bridge
                        // clip still has about 1.5 s left to play.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MovieVideo currentVideo = getVideoObject(idMovieFnl);

                                BaseMediaSource videoSource;
                                if (currentVideo.isLocal()) {
                                    DataSource.Factory mediaDataSourceFactory = new DataSource.Factory() {
                                        @Override
                                        public DataSource createDataSource() {
                                            return new AssetDataSource(context);
                                        }
                                    };
                                    videoSource = new ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse("assets:///" + currentVideo.getUrl()));

                                } else {
                                    // videoQuality is a key into the URL map, "auto" by default; a
                                    // missing key makes get return null and the call then throws.
                                    videoSource = new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(currentVideo.getUrlResource().get(videoQuality).getAsString()));
                                }


                                // Any value other than "off" is used as a key into the subtitle
                                // map for the SubRip side track.
                                if (!subtitle.equals("off")) {
                                    Format textFormat = Format.createTextSampleFormat(null,
                                            MimeTypes.APPLICATION_SUBRIP,
                                            -1, "en", null);
                                    // C.TIME_UNSET leaves the subtitle duration unknown, so the
                                    // merged item takes its length from the video.
                                    SingleSampleMediaSource textMediaSource = new SingleSampleMediaSource(Uri.parse(currentVideo.getSubtitle().get(subtitle).getAsString()),
                                            mediaDataSourceFactory, textFormat, C.TIME_UNSET);


                                    // Merging plays the video and subtitle track as one playlist
                                    // item with a shared timeline.
                                    mergedSource = new MergingMediaSource(videoSource, textMediaSource);
                                } else {
                                    mergedSource = new MergingMediaSource(videoSource);
                                }

                                // This local factory shadows the mediaDataSourceFactory field; in
                                // local branches the name means the asset reader, elsewhere the
                                // shared network factory.
                                if (currentVideo.isLocal()) {
                                    DataSource.Factory mediaDataSourceFactory = new DataSource.Factory() {
                                        @Override
                                        public DataSource createDataSource() {
                                            return new AssetDataSource(context);
                                        }
                                    };

                                    if (currentVideo.getBridgeUrl() != null) {
                                        ExtractorMediaSource bridgeMediaSource = new ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse("assets:///" + currentVideo.getBridgeUrl()));

                                        // The merged segment goes in before its bridge clip, so
                                        // the playlist plays the segment and then its bridge, in
                                        // that order.
                                        mediaSource.addMediaSource(mergedSource);
                                        mediaSource.addMediaSource(bridgeMediaSource);
                                    } else {
                                        mediaSource.addMediaSource(mergedSource);
                                    }
                                } else {
                                    if (currentVideo.getBridgeUrlResource() != null) {
                                        HlsMediaSource bridgeMediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(currentVideo.getBridgeUrlResource().get(videoQuality).getAsString()));
                                        mediaSource.addMediaSource(mergedSource);
                                        mediaSource.addMediaSource(bridgeMediaSource);
                                    } else {
                                        mediaSource.addMediaSource(mergedSource);
                                    }
                                }
                            }
                        }, 500);

                        // Set right away, not inside the delayed runnable, so the 100 ms ticks
                        // during the 500 ms delay cannot queue the same next segment again.
                        isNextVideoAdded = true;
                    }
            } else {
                // Outside a question the circular seekbar shows the playback position instead.
                csbPlayer.setProgress(player.getCurrentPosition());
                // This runs on every 100 ms tick in the last 2 s, so about 20 hide runnables get
                // posted; the blocker stays up until 2.5 s after the last tick in that window.
                if (player.getCurrentPosition() >= player.getDuration() - 2000 && !isPaused) {
                    System.out.println("Panel State : " + slidingUpPanelLayout.getPanelState());
                    blocker.setVisibility(View.VISIBLE);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            blocker.setVisibility(View.GONE);
                        }
                    }, 2500);
                }
            }

            //handle banner
            if (bannerMetadata != null) {
                if (bannerMetadata.getMedia() != null) {
                    if (bannerMetadata.getMedia().getBanner().getHorizontal() != null) {
                        // Each banner orientation is shown at most once per load; the flag keeps
                        // later ticks from showing it again.
                        if (!isBannerHorizontalShowed) {
                            // Banner start times arrive in seconds and are compared with the
                            // player position in ms, e.g. 15 s becomes 15000 ms.
                            long bannerTime = bannerMetadata.getMedia().getBanner().getHorizontalTime().getStart();
                            bannerTime = bannerTime * 1000;
                            if (player.getCurrentPosition() >= bannerTime)
                                showBannerHorizontal();
                        }


                    }
                    if (bannerMetadata.getMedia().getBanner().getVertical() != null) {
                        if (!isBannerVerticalShowed) {
                            long bannerTime = bannerMetadata.getMedia().getBanner().getVerticalTime().getStart();
                            bannerTime = bannerTime * 1000;
                            if (player.getCurrentPosition() >= bannerTime)
                                showBannerVertical();
                        }
                    }
                }
            }


            // The loop re-posts itself every 100 ms and stops for good once context is null or the
            // movie has ended.
            if (context != null && !isMovieEnd)
                mSeekbarUpdateHandler.postDelayed(this, 100);
        }
    };
    private boolean isQuestionShow;
    private String lastStateMovie = "0";
    /**
     * Stays -1 until the viewer picks an option in the current question.
     */
    private int posAnwer = -1;
    private ArrayList<MovieOption> arrayOption = new ArrayList<>();
    private MovieOptionAdapter adapter;
    private boolean isMovieEnd = false;
    private boolean isPaused = false;
    private int ticketForPlay;
    private boolean isDefaultAnswer;
    private String rating = "7";
    private String shareLink = "";
    private int showBottomDialogStatus = 0;
    /**
     * "auto" and "off" are map keys or sentinels that the append code checks when building
     * sources.
     */
    private String videoQuality = "auto";
    private String subtitle = "off";
    private VideoBottomDialogFragment videoBottomDialogFragment;
    private SettingBottomDialogFragment settingBottomDialogFragment;
    private SubtitleBottomDialogFragment subtitleBottomDialogFragment;
    private VideoLoginBottomDialogFragment videoLoginBottomDialogFragment;
    private SubtitleLoginBottomDialogFragment subtitleLoginBottomDialogFragment;
    private VideoControlLoginBottomDialogFragment videoControlLoginBottomDialogFragment;
    private String language = "ID";
    private JSONObject mainJsonData;
    private SharedPreferences prefPlayer;
    /**
     * Allows only one next-segment append per question.
     */
    private boolean isNextVideoAdded;
    private boolean isPreviousProcess;
    private FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
    private VideoMetadata bannerMetadata;

    private boolean hasBannerVertical = false;
    private boolean hasBannerHorizontal = false;
    private boolean isBannerVerticalShowed = false;
    private boolean isBannerHorizontalShowed = false;
    private boolean isFirstPlayerReady = false;
    private View blocker;

    private View screenView;


    private View.OnClickListener nextEpisodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When the remote flag is on, the next episode is reached through the ticket check
            // rather than opened directly.
            if (remoteConfig.getBoolean(LIMIT_PLAYING)) {

                callTicketCheck(movie);
            } else {
                // nextEpisode must hold a numeric id; parseInt throws NumberFormatException
                // otherwise.
                int movieTarget = Integer.parseInt(nextEpisode);
                callMovieDetail(movieTarget);
            }


        }
    };
    private View.OnClickListener listEpisodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // A snapshot of the current screen goes to the episode list as PNG bytes; PNG is
            // lossless, so the quality value 100 has no effect.
            Bitmap bitmapRaw = UtilTadoTV.loadBitmapFromView(mainlayout);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmapRaw.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            Intent intent = new Intent(context, EpisodeListActivity.class);
            intent.putExtra("id_movie", idMovie);
            intent.putExtra("byte_array", byteArray);
            startActivity(intent);
        }
    };
    private View.OnClickListener bannerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // During a question the click is tracked against the bridge clip, otherwise against
            // the playing video; src "1" and "2" tell these cases apart.
            String plotId;
            if (isQuestionShow)
                plotId = nowPlayingVideo.getBridgeId();
            else
                plotId = nowPlayingVideo.getId();

            BannerTrackRequest bannerTrackRequest = new BannerTrackRequest();
            bannerTrackRequest.setId(bannerMetadata.getMedia().getId());

            if (isQuestionShow)
                bannerTrackRequest.setSrc("1");
            else
                bannerTrackRequest.setSrc("2");

            bannerTrackRequest.setType("hr");
            bannerTrackRequest.setPlotId(plotId);
            // Event time is sent in whole seconds since the epoch.
            bannerTrackRequest.setEventTime(String.valueOf(System.currentTimeMillis() / 1000));
            TadoTVLocalData.saveBannerClick(bannerTrackRequest);

            // The banner is hidden and the click saved before the link opens, so both happen even
            // when the launch fails.
            relBanner.setVisibility(View.GONE);

            // With Chrome installed the link opens in a Custom Tab pinned to Chrome, whose "Copy
            // link" item fires a broadcast; otherwise it opens in the in-app WebActivity.
            if (UtilTadoTV.isPackageAvailable(context, "com.android.chrome")) {
                Intent actionIntent = new Intent(context, CustomTabsBroadcastReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(getResources().getColor(R.color.white));
                builder.addDefaultShareMenuItem();
                builder.addMenuItem("Copy link", pendingIntent);
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.intent.setData(Uri.parse(bannerMetadata.getMedia().getLink()));
                customTabsIntent.intent.setPackage("com.android.chrome");


                try {
                    // A launch failure is caught and dropped, so the player stays open with the
                    // banner already gone.
                    customTabsIntent.launchUrl(context, customTabsIntent.intent.getData());
                } catch (Exception e) {
                    //unhandled exception
                }
            } else {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("url", bannerMetadata.getMedia().getLink());
                startActivity(intent);
            }

        }
    };
    private View.OnClickListener bannerCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String plotId;
            if (isQuestionShow)
                plotId = nowPlayingVideo.getBridgeId();
            else
                plotId = nowPlayingVideo.getId();

            BannerTrackRequest bannerTrackRequest = new BannerTrackRequest();
            bannerTrackRequest.setId(bannerMetadata.getMedia().getId());

            if (isQuestionShow)
                bannerTrackRequest.setSrc("1");
            else
                bannerTrackRequest.setSrc("2");
            bannerTrackRequest.setType("hr");
            bannerTrackRequest.setPlotId(plotId);
            bannerTrackRequest.setEventTime(String.valueOf(System.currentTimeMillis() / 1000));
            // Closing records a separate close event with the same fields a click would carry.
            TadoTVLocalData.saveBannerClose(bannerTrackRequest);

            relBanner.setVisibility(View.GONE);
        }
    };
    private ImageView ivBanner;
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            relError.setVisibility(View.GONE);
        }
    };
    private TextureVideoView placeVideo;
    private TextView tvAdvertisement;
    private View.OnClickListener settingListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The pending hide is cancelled so the controls stay visible while the dialog is open.
            playerHandler.removeCallbacks(hideRunnable);
            // show() runs only for a fragment not yet added; the status field then records which
            // bottom dialog is showing.
            if (!settingBottomDialogFragment.isAdded()) {
                settingBottomDialogFragment.show(getSupportFragmentManager(), "setting_dialog_fragment");
                showBottomDialogStatus = DIALOG_BOTTOM_SETTING;
            }
        }
    };
}
