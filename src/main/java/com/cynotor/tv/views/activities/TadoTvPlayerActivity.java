package com.cynotor.tv.views.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import com.google.android.exoplayer2.source.BaseMediaSource;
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
import com.cynotor.tv.api.rest.response.TicketCheckResponse;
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

import java.io.ByteArrayOutputStream;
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
 * All playback state lives in instance fields that the anonymous listeners below read and write on
 * the main thread; subclasses can point the episode list and vertical banner at other screens by
 * overriding getEpisodeListActivityClass and getBannerActivityClass, and callMoviePlay restarts
 * whatever class is running.
 */
public class TadoTvPlayerActivity extends AppCompatActivity {
    /**
     * Remote config key whose string value initData parses with Integer.parseInt as the number of
     * seconds per seek step and also shows on the forward and backward labels; a value that is not
     * a whole number makes that parse throw.
     */
    private static final String FAST_FORWARD = "fast_forward";
    /**
     * Request code for LoginDialog; onActivityResult reloads the player data through callApi when
     * it comes back with RESULT_OK and this code, and ignores any other result.
     */
    private static int LOGIN_CODE = 505;
    /**
     * Remote config key for the ticket-limited mode: when true, the next episode goes through the
     * ticket check and leaving the screen after spending a ticket asks for confirmation; several
     * places read the same key through the literal "limit_playing".
     */
    private static final String LIMIT_PLAYING = "limit_playing";
    /**
     * Remote config key that, when true, makes showTicketDialog ask before spending tickets;
     * showTicketDialog reads it through the literal "limit_popup_play".
     */
    private static final String LIMIT_POPUP_PLAY = "limit_popup_play";
    /**
     * Values stored in showBottomDialogStatus so onTracksChanged and executeNext can dismiss
     * whichever bottom sheet is open before the screen changes segment; 0 means no sheet, and each
     * sheet's listeners set the value when it opens and reset it to 0 when it closes.
     */
    private static int DIALOG_BOTTOM_SETTING = 1;
    private static int DIALOG_BOTTOM_VIDEO = 2;
    private static int DIALOG_BOTTOM_SUBTITLE = 3;
    private static int DIALOG_BOTTOM_VIDEOLOGIN = 4;
    private static int DIALOG_BOTTOM_SUBTITLELOGIN = 5;
    private static int DIALOG_BOTTOM_VIDEOCONTROLLOGIN = 6;
    /**
     * Request code for RateMovieDialog; a RESULT_OK result with this code carries the new rating
     * in its "rating" extra, which onActivityResult stores.
     */
    private static int RATE_CODE = 212;
    /**
     * Runs hideRunnable, the 3000 ms auto-hide of the controls; most handlers remove pending
     * callbacks before posting again, so usually just one hide is queued and every interaction
     * restarts the countdown.
     */
    private Handler playerHandler;
    /**
     * Delays the single-tap action of the tap seek areas by 500 ms, so a second tap inside that
     * window can remove expandRunnable and seek instead of toggling the controls.
     */
    private Handler expandHandler;
    private Runnable expandRunnable;
    private Runnable showRunnable;
    private Runnable hideRunnable;
    /**
     * Posts showRunnable 10 seconds after buffering starts; the ready handler and onTracksChanged
     * remove it, so the error panel appears only when buffering lasts longer than that.
     */
    private Handler errorHandler;
    private Context context;
    private long startMillis;
    /**
     * Time of the last tap on each seek area or button; the next tap compares against it to decide
     * whether it continues the current multi-tap run or starts a new one.
     */
    private long startMillisTapForward;
    private long startMillisTapBackward = 0L;
    /**
     * Number of taps in the current run of each gesture; it only changes the seconds shown in the
     * snackbar, while each tap seeks by a single step.
     */
    private int countTapForward;
    private int countTapBackward = 0;
    private int countForward;
    private int countBackward;
    private long startMillisForward;
    private long startMillisBackward;
    /**
     * Seconds moved per seek step, parsed from the FAST_FORWARD remote value in initData; the seek
     * code multiplies it by 1000 to get milliseconds, so 10 moves 10000 ms.
     */
    private int fastForward;
    /**
     * Plot key to start playback from, taken from the intent; an empty value makes initData start
     * at the plot's first entry, key "0".
     */
    private String id;
    /**
     * Plot key of the clip played before id; initData copies it into lastStateMovie so backward
     * seeking and rewind can go back when playback starts mid-story.
     */
    private String idPrev;
    /**
     * Raw player JSON string, read from preferences in getIntentData and onNewIntent or taken from
     * the callApi response; mainJsonData and jsonData are parsed from it.
     */
    private String data;
    private int count;
    private SlidingUpPanelLayout slidingUpPanelLayout;
    // json data original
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
    // ExoPlayer
    private SimpleExoPlayer player;
    /**
     * Playlist the player runs; windows are added clip then bridge, so the order is clip, bridge,
     * clip, bridge for as long as every queued clip has a bridge, which is what onTracksChanged
     * reads through period parity. initData and executeNext replace it whole, while
     * mUpdateSeekbar, the option click, the subtitle and quality swaps, replay and executePrevious
     * add or remove windows in place.
     */
    private ConcatenatingMediaSource mediaSource;
    private View forwardView;
    private View backwardView;
    private View mainPlayer;
    /**
     * Playback position saved in onPause and set back to 0 whenever a new clip or bridge starts;
     * the swap methods keep their own local copy of the position instead.
     */
    long lastPosition = 0L;
    long lastIndexPosition = 0L;
    private View playerForwardView;
    private View playerBackwardView;
    private String nextEpisode;
    /**
     * Network data source factory used by every HLS stream and side-loaded subtitle; it reports
     * transfers to bandwidthMeter, which the adaptive track selection built in initPlayer reads.
     * Local clips use an asset data source instead.
     */
    private DataSource.Factory mediaDataSourceFactory;
    private Movie movie;
    private MovieVideo nowPlayingVideo;
    private ImageView ivBack;
    private ImageView ivToolbarSetting;
    private ImageView ivToolbarShare;
    private String directory;
    private BandwidthMeter bandwidthMeter;
    private TrackSelection.Factory videoTrackSelectionFactory;
    /**
     * The clip source most recently built, the video merged with a SubRip track when a subtitle is
     * on or the video alone when it is off; rebuilt each time a clip is queued, started or
     * swapped.
     */
    private MergingMediaSource mergedSource;
    private int idMovie;
    private DefaultTrackSelector trackSelector;
    /**
     * Plot key of the clip that follows the current bridge, set when the answer or the default is
     * settled; onTracksChanged reads it to switch nowPlayingVideo when that clip starts.
     */
    private String idMovieNext = "";
    private RelativeLayout relBannerClose;
    /**
     * Runs mUpdateSeekbar, which posts itself again every 100 ms; removing its callbacks here is
     * the way the polling is paused, and posting it again restarts it.
     */
    private Handler mSeekbarUpdateHandler = new Handler();
    // Updates the seekbar, the question timer and the banners every 100 ms
    // during playback.
    private Runnable mUpdateSeekbar = new Runnable() {
        @Override
        public void run() {
            System.out.println("Update seekbar run");
            // During a bridge the linear question timer follows the position; during a clip the
            // circular seek bar does, and only the bridge branch can queue the next clip.
            if (isQuestionShow) {
                UtilTadoTV.setProgressAnimate(pbTimer, (int) player.getCurrentPosition());
                // The next clip is queued once per bridge, in its last 2000 ms, so it is already
                // in the playlist when the bridge ends; for a 15000 ms bridge this happens from
                // position 13000. Bridges of 2000 ms or less never reach it, and nothing is queued
                // when the current clip has no bridge resource.
                if (player.getDuration() > 2000)
                    if (player.getCurrentPosition() >= player.getDuration() - 2000 && !isNextVideoAdded
                            && nowPlayingVideo.getBridgeUrlResource() != null) {
                        //append next option; without an answer the default option is used
                        if (posAnwer == -1) {
                            // isDefaultAnswer is read later by onTracksChanged so the storyline
                            // events sent when the next clip starts say whether the viewer chose
                            // or the default applied.
                            isDefaultAnswer = true;
                            idMovieNext = nowPlayingVideo.getDefaultOption();
                            // The default option is marked selected in the list so the viewer sees
                            // which branch will play.
                            for (int i = 0; i < arrayOption.size(); i++) {
                                if (arrayOption.get(i).getId().equals(idMovieNext)) {
                                    arrayOption.get(i).setSelected(true);
                                    adapter.notifyItemChanged(i);
                                }
                            }
                        } else {
                            isDefaultAnswer = false;

                            idMovieNext = nowPlayingVideo.getOption().get(posAnwer).getId();
                        }
                        // Every option gets its animation flag before the list redraws once with
                        // notifyDataSetChanged.
                        for (int i = 0; i < arrayOption.size(); i++) {
                            arrayOption.get(i).setAnimation(true);
                        }
                        adapter.notifyDataSetChanged();

                        System.out.println("id movie next : " + idMovieNext);
                        // Copied into a final local because the runnable below runs 500 ms later
                        // and captures the value at this moment rather than whatever idMovieNext
                        // holds then.
                        final String idMovieFnl = idMovieNext;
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
                                    videoSource = new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(currentVideo.getUrlResource().get(videoQuality).getAsString()));
                                }


                                if (!subtitle.equals("off")) {
                                    Format textFormat = Format.createTextSampleFormat(null,
                                            MimeTypes.APPLICATION_SUBRIP,
                                            Format.NO_VALUE, "en", null);
                                    SingleSampleMediaSource textMediaSource = new SingleSampleMediaSource(Uri.parse(currentVideo.getSubtitle().get(subtitle).getAsString()),
                                            mediaDataSourceFactory, textFormat, C.TIME_UNSET);


                                    mergedSource = new MergingMediaSource(videoSource, textMediaSource);
                                } else {
                                    mergedSource = new MergingMediaSource(videoSource);
                                }

                                if (currentVideo.isLocal()) {
                                    DataSource.Factory mediaDataSourceFactory = new DataSource.Factory() {
                                        @Override
                                        public DataSource createDataSource() {
                                            return new AssetDataSource(context);
                                        }
                                    };

                                    // Appending the clip first and then its bridge keeps the clip,
                                    // bridge alternation, so the new clip plays as the next odd
                                    // position and its bridge as the even one after it.
                                    if (currentVideo.getBridgeUrl() != null) {
                                        ExtractorMediaSource bridgeMediaSource = new ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse("assets:///" + currentVideo.getBridgeUrl()));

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

                        // Set at once rather than inside the delayed runnable, so the 100 ms
                        // polling does not queue the same clip again during the 500 ms wait;
                        // onTracksChanged clears it when that clip starts playing.
                        isNextVideoAdded = true;
                    }
            } else {
                // csbPlayer's maximum is set to the duration minus 2000 ms when a clip starts, so
                // the ring is full when the clip enters its last two seconds.
                csbPlayer.setProgress(player.getCurrentPosition());
                // In the last 2000 ms of a playing clip the blocker view is made visible and a
                // hide is posted 2500 ms out; this repeats on each 100 ms poll inside that window,
                // so the blocker stays up until 2500 ms after the last poll there.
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
                // Each banner kind shows once per segment: its start time in seconds is scaled to
                // milliseconds and compared with the position, so a start of 12 shows the banner
                // from 12000 ms on. The Showed flags are cleared whenever a new clip or bridge
                // starts, and bannerMetadata switches between clip and bridge metadata at the same
                // time.
                if (bannerMetadata.getMedia() != null) {
                    if (bannerMetadata.getMedia().getBanner().getHorizontal() != null) {
                        if (!isBannerHorizontalShowed) {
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


            // Polling stops once isMovieEnd is set or when context is null; otherwise the runnable
            // repeats itself every 100 ms until something removes it.
            if (context != null && !isMovieEnd)
                mSeekbarUpdateHandler.postDelayed(this, 100);
        }
    };
    /**
     * True while a bridge plays and its question is shown; it decides what the timers, the seek
     * gestures, the banners' plot id and onTracksChanged do, and it is set by showQuestion and
     * executePrevious and cleared by hideQuestion.
     */
    private boolean isQuestionShow;
    /**
     * Plot key of the clip that led to the current question or clip, or "0" when there is none;
     * with "0", backward seeking past the start restarts the clip and showFinalState hides the
     * rewind button, otherwise executePrevious returns to this clip's question.
     */
    private String lastStateMovie = "0";
    /**
     * Index into arrayOption of the selected option, or -1 when nothing is selected; every path
     * that starts a new clip resets it to -1, and -1 makes the next-clip logic fall back to the
     * default option.
     */
    private int posAnwer = -1;
    /**
     * Options of the current question; the adapter holds this same list, so it is cleared and
     * refilled in place by showQuestion and each change is followed by a notify call.
     */
    private ArrayList<MovieOption> arrayOption = new ArrayList<>();
    private MovieOptionAdapter adapter;
    /**
     * Set by showFinalState; it stops mUpdateSeekbar from posting itself again, makes hideRunnable
     * leave the controls up, and blocks the quality and subtitle swaps.
     */
    private boolean isMovieEnd = false;
    /**
     * Set when playback is paused by the viewer, a dialog or a share; onResume, hideRunnable,
     * screenClick and the swap methods leave playback alone while it is true.
     */
    private boolean isPaused = false;
    /**
     * Tickets spent to open this movie, from the "ticket_for_play" extra; a non-zero value with
     * the ticket-limited flag on makes the back button and back arrow ask before leaving.
     */
    private int ticketForPlay;
    private boolean isDefaultAnswer;
    /**
     * Viewer's rating passed to RateMovieDialog; "7" until getMovieRate succeeds or the dialog
     * returns a new one.
     */
    private String rating = "7";
    /**
     * Cached share link; empty until getMovieShareLink succeeds, and while it is empty both share
     * buttons fetch it themselves and fill the cache.
     */
    private String shareLink = "";
    /**
     * Tracks which bottom sheet is open: 0 for none, otherwise one of the DIALOG_BOTTOM_* values.
     */
    private int showBottomDialogStatus = 0;
    /**
     * Key into each clip's urlResource and bridgeUrlResource maps; set to auto, low, basic, high
     * or ultra by the quality sheet and stepped down by the retry in onPlayerError.
     */
    private String videoQuality = "auto";
    /**
     * Key into each clip's subtitle map, "ID" or "EN", or "off" for no subtitle track; it also
     * overrides the question language in showQuestion when it is not "off".
     */
    private String subtitle = "off";
    private VideoBottomDialogFragment videoBottomDialogFragment;
    private SettingBottomDialogFragment settingBottomDialogFragment;
    private SubtitleBottomDialogFragment subtitleBottomDialogFragment;
    private VideoLoginBottomDialogFragment videoLoginBottomDialogFragment;
    private SubtitleLoginBottomDialogFragment subtitleLoginBottomDialogFragment;
    private VideoControlLoginBottomDialogFragment videoControlLoginBottomDialogFragment;
    /**
     * Language code, "EN" or "ID", used to pick localized clip and bridge titles for analytics and
     * passed to the option adapter; the subtitle sheet changes it along with the subtitle.
     */
    private String language = "ID";
    // json data main
    private JSONObject mainJsonData;
    private SharedPreferences prefPlayer;
    /**
     * True once mUpdateSeekbar has queued the clip that follows the current bridge; cleared when
     * that clip starts.
     */
    private boolean isNextVideoAdded;
    /**
     * Set by executePrevious so the next onTracksChanged during a question only clears it, instead
     * of treating the change as the move to the next clip and switching nowPlayingVideo.
     */
    private boolean isPreviousProcess;
    /**
     * Shared remote config instance; setupRemoteConfig installs its defaults and fetchRemoteMenu
     * activates fetched values, which affect reads made after activation.
     */
    private FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
    /**
     * Banner data of the segment now playing, the clip's metadata or the bridge metadata, swapped
     * each time a segment starts; null means no banners are checked.
     */
    private VideoMetadata bannerMetadata;

    private boolean hasBannerVertical = false;
    private boolean hasBannerHorizontal = false;
    /**
     * Whether each banner kind was already shown in the current segment; set before showing so the
     * 100 ms poll shows it only once.
     */
    private boolean isBannerVerticalShowed = false;
    private boolean isBannerHorizontalShowed = false;
    /**
     * Set on the first ready state; the seek gestures do nothing before it, so taps during the
     * first load cannot seek an unprepared player.
     */
    private boolean isFirstPlayerReady = false;
    /**
     * View made visible for short spans around clip changes and jumps to the previous or next
     * segment, then hidden again by a delayed runnable.
     */
    private View blocker;

    private View screenView;


    private View.OnClickListener nextEpisodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When the remote flag is on, the next episode is reached through the ticket check
            // rather than opened directly. callMovieDetail loads the episode first and goes on to
            // that check, so the player is given the next episode, not this one.
            if (remoteConfig.getBoolean(LIMIT_PLAYING)) {

                // nextEpisode must hold a numeric string here; initData disables this button when
                // the data has no next episode, so the parse only runs when one was given.
                callMovieDetail(Integer.parseInt(nextEpisode));
            } else {
                int movieTarget = Integer.parseInt(nextEpisode);
                callMovieDetail(movieTarget);
            }


        }
    };
    private View.OnClickListener listEpisodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The whole layout is drawn to a bitmap and compressed as PNG; the quality of 100 is
            // ignored for this lossless format. The bytes and the movie id go to the episode list
            // screen as extras.
            Bitmap bitmapRaw = UtilTadoTV.loadBitmapFromView(mainlayout);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmapRaw.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            Intent intent = new Intent(context, getEpisodeListActivityClass());
            intent.putExtra("id_movie", idMovie);
            intent.putExtra("byte_array", byteArray);
            startActivity(intent);
        }
    };
    private View.OnClickListener bannerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The plot id names the bridge while a question shows and the clip otherwise, and src
            // is "1" for a bridge and "2" for a clip, the same rule showBannerHorizontal uses for
            // its impression record.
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
            // The click is recorded locally before the banner hides and the link opens, so it is
            // kept even if opening the link fails.
            TadoTVLocalData.saveBannerClick(bannerTrackRequest);

            relBanner.setVisibility(View.GONE);

            // When the browser package named here is installed, the link opens in a Custom Tab
            // pinned to it, with a white toolbar, the default share item and a "Copy link" item
            // whose pending intent broadcasts to CustomTabsBroadcastReceiver; otherwise
            // WebActivity loads the link.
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


                // Any failure to launch the tab is caught and dropped, leaving the banner hidden
                // and nothing opened.
                try {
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
            // Records a close instead of a click, with the same plot id, src and type rules as the
            // click listener, then hides the banner.
            TadoTVLocalData.saveBannerClose(bannerTrackRequest);

            relBanner.setVisibility(View.GONE);
        }
    };
    private ImageView ivBanner;
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only hides the error panel; no source is rebuilt, so playback continues from
            // whatever state the player is in.
            relError.setVisibility(View.GONE);
        }
    };
    private TextureVideoView placeVideo;
    private TextView tvAdvertisement;
    private View.OnClickListener settingListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The controls stay up while the settings sheet is open; its dismiss listener in
            // initBottomDialog posts the hide again.
            playerHandler.removeCallbacks(hideRunnable);
            // The isAdded check keeps a second tap from showing the same fragment twice.
            if (!settingBottomDialogFragment.isAdded()) {
                settingBottomDialogFragment.show(getSupportFragmentManager(), "setting_dialog_fragment");
                showBottomDialogStatus = DIALOG_BOTTOM_SETTING;
            }
        }
    };

    private View.OnTouchListener screenTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Acts on finger down and returns false so the touch still reaches other handlers.
            // During a question, at the end or while paused it pins the panel and toolbar open;
            // while playing, screenClick toggles them.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (isQuestionShow || isMovieEnd || isPaused) {
                    playerHandler.removeCallbacks(hideRunnable);
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    relToolbar.setVisibility(View.VISIBLE);
                } else {
                    screenClick();
                }
            }
            return false;
        }
    };

    private View.OnClickListener toolbarShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sharing pauses playback first unless the story has ended, and cancels the auto-hide
            // so the controls stay while the share sheet is up; playback stays paused until the
            // viewer resumes it.
            if (!isMovieEnd) {
                UtilTadoTV.showSnackBarCenter(context, mainlayout
                        , context.getResources().getString(R.string.text_video_paused), Snackbar.LENGTH_SHORT);
                isPaused = true;
                player.setPlayWhenReady(false);
                ivPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play));
                playerHandler.removeCallbacks(hideRunnable);
            }

            // An empty cache means the background fetch in initData has not succeeded, so the link
            // is requested here behind a non-cancelable progress dialog and stored for later
            // shares; a failure shows an error dialog and leaves the cache empty.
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
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareLink);
                        context.startActivity(Intent.createChooser(shareIntent, "Share Tado TV to"));
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        pd.dismiss();
                        UtilTadoTV.info(context, code, getString(R.string.error), message);
                    }
                });
            } else {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareLink);
                context.startActivity(Intent.createChooser(shareIntent, "Share Tado TV to"));
            }
        }
    };

    private View.OnTouchListener tapforwardListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                playerHandler.removeCallbacks(hideRunnable);
                System.out.println("Count up");
                long millis = System.currentTimeMillis();
                // Taps less than 500 ms apart count as one multi-tap
                if (startMillisTapForward == 0 || (millis - startMillisTapForward) > 500) {
                    startMillisTapForward = millis;
                    countTapForward = 1;
                } else {
                    startMillisTapForward = millis;
                    countTapForward++;
                }
                // The first tap of a run only schedules expandRunnable, the plain screen toggle,
                // 500 ms out; each later tap in the run cancels it and seeks one step. With
                // fastForward 10, taps two and three show +10 and +20 and each moves 10000 ms
                // further.
                if (countTapForward > 1) {
                    // Seeking waits for the first ready state; viewers who are not logged in get
                    // the login sheet instead, and no seek happens while a question shows.
                    if (isFirstPlayerReady) {
                        if (TadoTVSession.isLoggedIn()) {
                            if (!isQuestionShow) {
                                UtilTadoTV.showSnackBarCenter(context, mainlayout
                                        , "+" + ((countTapForward - 1) * fastForward) + " " + context.getResources().getString(R.string.text_seconds)
                                        , Snackbar.LENGTH_SHORT);
                                expandHandler.removeCallbacks(expandRunnable);
                                playerHandler.postDelayed(hideRunnable, 3000);
                                // A step past the end: when the clip has a bridge, executeNext
                                // moves on at once; without one, the clip is sent to 200 ms before
                                // its end and resumed, so it finishes and the ended state in
                                // playerListener takes over.
                                if ((player.getCurrentPosition() + (fastForward * 1000)) > player.getDuration()) {
                                    if (nowPlayingVideo.getBridgeUrlResource() != null) {
                                        executeNext();
                                    } else {
                                        UtilTadoTV.showSnackBarCenter(context, mainlayout
                                                , context.getResources().getString(R.string.text_video_play)
                                                , Snackbar.LENGTH_SHORT);
                                        isPaused = false;
                                        player.setPlayWhenReady(true);
                                        ivPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause));
                                        player.seekTo(player.getDuration() - 200);
                                    }
                                } else {
                                    player.seekTo(player.getCurrentPosition() + (fastForward * 1000));
                                }
                            }
                        } else {
                            if (!videoControlLoginBottomDialogFragment.isAdded()) {
                                videoControlLoginBottomDialogFragment.show(getSupportFragmentManager()
                                        , "videocontrol_login_dialog_fragment");
                                showBottomDialogStatus = DIALOG_BOTTOM_VIDEOCONTROLLOGIN;
                            }
                        }
                    }
                } else {
                    // A lone tap becomes a screen toggle only if no second tap arrives within 500
                    // ms to remove this callback.
                    expandHandler.postDelayed(expandRunnable, 500);
                }

                return true;
            }
            return false;
        }
    };

    private View.OnTouchListener forwardListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Button form of the seek: a run counts presses less than 1000 ms apart and each press
            // seeks one step at once, the snackbar showing the run total; with fastForward 10,
            // three quick presses show +10, +20 and +30. The pressed state is set by hand because
            // the listener returns true for every event and so takes over the view's own touch
            // handling.
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {
                playerHandler.removeCallbacks(hideRunnable);
                System.out.println("Count up");
                long millis = System.currentTimeMillis();
                if (startMillisForward == 0 || (millis - startMillisForward) > 1000) {
                    startMillisForward = millis;
                    countForward = 1;
                } else {
                    startMillisForward = millis;
                    countForward++;
                }
                if (isFirstPlayerReady) {
                    playerHandler.postDelayed(hideRunnable, 3000);
                    if (TadoTVSession.isLoggedIn()) {
                        if (!isQuestionShow) {
                            UtilTadoTV.showSnackBarCenter(context, mainlayout
                                    , "+" + (countForward * fastForward) + " " + context.getResources().getString(R.string.text_seconds)
                                    , Snackbar.LENGTH_SHORT);
                            // Same end-of-clip rule as the tap listener: a bridge means
                            // executeNext, otherwise the clip is sent to 200 ms before its end.
                            if ((player.getCurrentPosition() + (fastForward * 1000)) > player.getDuration()) {
                                if (nowPlayingVideo.getBridgeUrlResource() != null) {
                                    executeNext();
                                } else {
                                    UtilTadoTV.showSnackBarCenter(context, mainlayout
                                            , context.getResources().getString(R.string.text_video_play)
                                            , Snackbar.LENGTH_SHORT);
                                    isPaused = false;
                                    player.setPlayWhenReady(true);
                                    ivPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause));

                                    player.seekTo(player.getDuration() - 200);
                                }
                            } else {
                                player.seekTo(player.getCurrentPosition() + (fastForward * 1000));
                            }
                        }
                    } else {
                        if (!videoControlLoginBottomDialogFragment.isAdded()) {
                            videoControlLoginBottomDialogFragment.show(getSupportFragmentManager()
                                    , "videocontrol_login_dialog_fragment");
                            showBottomDialogStatus = DIALOG_BOTTOM_VIDEOCONTROLLOGIN;
                        }
                    }
                }
                v.setPressed(false);
            } else if (action == MotionEvent.ACTION_DOWN) {
                v.setPressed(true);
            }
            return true;
        }
    };

    private View.OnTouchListener tapBackwardListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                playerHandler.removeCallbacks(hideRunnable);
                System.out.println("Count up");
                long millis = System.currentTimeMillis();
                // Taps less than 500 ms apart count as one multi-tap
                if (startMillisTapBackward == 0 || (millis - startMillisTapBackward) > 500) {
                    startMillisTapBackward = millis;
                    countTapBackward = 1;
                } else {
                    startMillisTapBackward = millis;
                    countTapBackward++;
                }
                // Same run rules as the forward tap area, with the step subtracted and the total
                // shown with a minus sign.
                if (countTapBackward > 1) {
                    if (isFirstPlayerReady) {
                        if (TadoTVSession.isLoggedIn()) {
                            if (!isQuestionShow) {
                                UtilTadoTV.showSnackBarCenter(context, mainlayout
                                        , "-" + ((countTapBackward - 1) * fastForward) + " " + context.getResources().getString(R.string.text_seconds)
                                        , Snackbar.LENGTH_SHORT);
                                expandHandler.removeCallbacks(expandRunnable);
                                playerHandler.postDelayed(hideRunnable, 3000);
                                // A step below 0: with no earlier clip ("0") the current clip
                                // restarts from 0; otherwise the blocker shows for 1000 ms and
                                // executePrevious returns to the previous clip's question.
                                if ((player.getCurrentPosition() - (fastForward * 1000)) < 0) {
                                    if (lastStateMovie.equals("0")) {
                                        player.seekTo(0);
                                    } else {
                                        blocker.setVisibility(View.VISIBLE);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                blocker.setVisibility(View.GONE);
                                            }
                                        }, 1000);
                                        executePrevious();
                                    }
                                } else {
                                    player.seekTo(player.getCurrentPosition() - (fastForward * 1000));
                                }
                            }
                        } else {
                            if (!videoControlLoginBottomDialogFragment.isAdded()) {
                                videoControlLoginBottomDialogFragment.show(getSupportFragmentManager()
                                        , "videocontrol_login_dialog_fragment");
                                showBottomDialogStatus = DIALOG_BOTTOM_VIDEOCONTROLLOGIN;
                            }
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

    private View.OnTouchListener backwardListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {
                playerHandler.removeCallbacks(hideRunnable);
                System.out.println("Count up");
                long millis = System.currentTimeMillis();
                // Same run counting as the forward button, 1000 ms between presses, stepping
                // backward one step per press and using the same below-zero rule as the tap area.
                if (startMillisBackward == 0 || (millis - startMillisBackward) > 1000) {
                    startMillisBackward = millis;
                    countBackward = 1;
                } else {
                    startMillisBackward = millis;
                    countBackward++;
                }
                if (isFirstPlayerReady) {
                    playerHandler.postDelayed(hideRunnable, 3000);
                    if (TadoTVSession.isLoggedIn()) {
                        if (!isQuestionShow) {
                            UtilTadoTV.showSnackBarCenter(context, mainlayout
                                    , "-" + (countBackward * (fastForward))
                                            + " " + context.getResources().getString(R.string.text_seconds)
                                    , Snackbar.LENGTH_SHORT);

                            if ((player.getCurrentPosition() - (fastForward * 1000)) < 0) {
                                if (lastStateMovie.equals("0")) {
                                    player.seekTo(0);
                                } else {
                                    blocker.setVisibility(View.VISIBLE);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            blocker.setVisibility(View.GONE);
                                        }
                                    }, 1000);
                                    executePrevious();
                                }
                            } else {
                                player.seekTo(player.getCurrentPosition() - ((fastForward) * 1000));
                            }
                        }
                    } else {
                        if (!videoControlLoginBottomDialogFragment.isAdded()) {
                            videoControlLoginBottomDialogFragment.show(getSupportFragmentManager()
                                    , "videocontrol_login_dialog_fragment");
                            showBottomDialogStatus = DIALOG_BOTTOM_VIDEOCONTROLLOGIN;
                        }
                    }
                }
                v.setPressed(false);
            } else if (action == MotionEvent.ACTION_DOWN) {
                v.setPressed(true);
            }
            return true;
        }
    };


    // First tap on an option selects it; tapping the selected option again confirms it and plays the next clip.
    private MovieOptionAdapter.OnItemClickListener itemClickListener = new MovieOptionAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, MovieOption option, int pos) {
            // Each tap on an option sends an analytics event: a single-tap event when it changes
            // the selection and a double-tap event when it confirms the option already selected.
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

                // The clip that led to this question becomes the way back for backward seeking and
                // rewind.
                lastStateMovie = nowPlayingVideo.getId();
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

                // isQuestionShow is cleared before the new clip starts, so onTracksChanged handles
                // its tracks in the clip branch and does not switch nowPlayingVideo to idMovieNext
                // a second time.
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

                // From here nowPlayingVideo is the chosen clip; the storyline event already holds
                // the bridge title of the previous one, and the clip title added next comes from
                // the new clip.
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
                logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, parameters);


                relBanner.setVisibility(View.GONE);
                isBannerHorizontalShowed = false;
                isBannerVerticalShowed = false;
                bannerMetadata = nowPlayingVideo.getMetadata();

                // The chosen clip is built as an HLS stream from its urlResource for the current
                // quality, merged with the subtitle track when one is on.
                HlsMediaSource hlsMediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory).
                        createMediaSource(Uri.parse(nowPlayingVideo.getUrlResource().get(videoQuality).getAsString()));
                if (subtitle.equals("off")) {
                    mergedSource = new MergingMediaSource(hlsMediaSource);
                } else {
                    Format textFormat = Format.createTextSampleFormat(null, MimeTypes.APPLICATION_SUBRIP,
                            Format.NO_VALUE, subtitle, null);
                    MediaSource subtitleSource =
                            new SingleSampleMediaSource(Uri.parse(nowPlayingVideo.getSubtitle().get(subtitle).getAsString()), mediaDataSourceFactory, textFormat, C.TIME_UNSET);
                    mergedSource = new MergingMediaSource(hlsMediaSource, subtitleSource);
                }

                // The bridge clip, if any, is queued right after the chosen clip.
                if (nowPlayingVideo.getBridgeUrlResource() != null) {
                    HlsMediaSource bridgeMediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory).
                            createMediaSource(Uri.parse(nowPlayingVideo.getBridgeUrlResource().get(videoQuality).getAsString()));
                    mediaSource.addMediaSource(mergedSource);
                    mediaSource.addMediaSource(bridgeMediaSource);
                } else {
                    mediaSource.addMediaSource(mergedSource);
                }

                // The question is answered while the bridge still plays, so 500 ms after the
                // playlist grows the player jumps to the start of the window after the current
                // one, cutting the rest of the bridge.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        player.seekTo(player.getNextWindowIndex(), 0);
                    }
                }, 500);
            }

        }
    };

    private Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            System.out.println("tracks changed");
            System.out.println("size mediasource : " + mediaSource.getSize());
            System.out.println("period : " + player.getCurrentPeriodIndex() + " , window : " + player.getCurrentWindowIndex());
            // A track change marks a new segment: polling and the auto-hide stop and any open
            // bottom sheet is dismissed before the clip or bridge branch runs; the delayed block
            // at the end restarts both.
            mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
            playerHandler.removeCallbacks(hideRunnable);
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

            // The parity of the 1-based period index tells the segment kind: with clip, bridge,
            // clip, bridge, period 0 gives 1 (clip), period 1 gives 2 (bridge) and period 2 gives
            // 3 (the next clip).
            int index = player.getCurrentPeriodIndex() + 1;
            // Not in a question: the new segment is either a bridge reached by playing a clip to
            // its end or a clip started from its first window or from an option confirmed by tap.
            if (!isQuestionShow) {
                System.out.println("bukan questionshow");
                if (index % 2 == 0) {
                    System.out.println("genap (bridge)");
                    relToolbar.setVisibility(View.GONE);
                    relBanner.setVisibility(View.GONE);

                    // A bridge: banners switch to the bridge metadata, the question opens, and the
                    // clip just played becomes lastStateMovie; progress is saved under the bridge
                    // id with endplot false.
                    bannerMetadata = nowPlayingVideo.getBridgeMetadata();
                    showQuestion();
                    lastPosition = 0;
                    lastIndexPosition = player.getCurrentPeriodIndex();
                    lastStateMovie = nowPlayingVideo.getId();

                    isBannerHorizontalShowed = false;
                    isBannerVerticalShowed = false;

                    // Save last watch
                    MoviePlayLastWatchRequest moviePlayLastWatchRequest = new MoviePlayLastWatchRequest();
                    moviePlayLastWatchRequest.setId(nowPlayingVideo.getBridgeId());
                    String uid = "";
                    try {
                        // A missing "info" object or "watch_uid" leaves uid empty, and the
                        // progress record is still saved with it.
                        uid = mainJsonData.getJSONObject("info").getString("watch_uid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moviePlayLastWatchRequest.setWatchUid(uid);
                    moviePlayLastWatchRequest.setEndPlot(false);
                    System.out.println("Save last watched : onTracksChanged 1 : index " + index);
                    TadoTVLocalData.savePlayLastWatched(moviePlayLastWatchRequest);
                } else {
                    System.out.println("ganjil, index period : " + index);

                    relBanner.setVisibility(View.GONE);

                    bannerMetadata = nowPlayingVideo.getMetadata();

                    isBannerHorizontalShowed = false;
                    isBannerVerticalShowed = false;

                    // A clip: the question panel is hidden except on the very first clip (index 1)
                    // and while paused; progress is saved under the clip id with the clip's own
                    // endplot flag.
                    if (index != 1 && !isPaused) {
                        hideQuestion();
                    }

                    // Save last watch
                    MoviePlayLastWatchRequest moviePlayLastWatchRequest = new MoviePlayLastWatchRequest();
                    moviePlayLastWatchRequest.setId(nowPlayingVideo.getId());
                    String uid = "";
                    try {
                        uid = mainJsonData.getJSONObject("info").getString("watch_uid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moviePlayLastWatchRequest.setWatchUid(uid);
                    moviePlayLastWatchRequest.setEndPlot(nowPlayingVideo.getMetadata().isEndplot());
                    TadoTVLocalData.savePlayLastWatched(moviePlayLastWatchRequest);
                }
            } else {
                System.out.println("questionshow");
                // In a question, a track change means the clip queued by mUpdateSeekbar began
                // after the bridge, unless executePrevious caused the change, which the else
                // branch handles.
                if (!isPreviousProcess) {
                    System.out.println("bukan previous process");

                    relBanner.setVisibility(View.GONE);

                    isBannerHorizontalShowed = false;
                    isBannerVerticalShowed = false;

                    // idMovieNext was settled when the clip was queued, so nowPlayingVideo
                    // switches to it here, banners move to its metadata, and the storyline events
                    // carry whether the default applied; the panel collapses if it was expanded.
                    String nowMovie = idMovieNext;
                    String defaultString;

                    if (isDefaultAnswer) {
                        defaultString = "true";
                    } else {
                        defaultString = "false";
                    }

                    hideQuestion();
                    if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED){
                        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }

                    HashMap<String, String> eventStory = new HashMap<>();
                    if (nowPlayingVideo.getSeriesTitle() != null && !nowPlayingVideo.getSeriesTitle().equals("")) {
                        eventStory.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_SERIES);
                        eventStory.put(FirebaseAnalyticsConst.PARAM_SERIES_TITLE, nowPlayingVideo.getSeriesTitle());
                    } else {
                        eventStory.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_MOVIE);
                    }
                    eventStory.put(FirebaseAnalyticsConst.PARAM_CONTENT_TITLE, title);
                    if (nowPlayingVideo.getTitle() != null && nowPlayingVideo.getTitle().has(language)) {
                        eventStory.put(FirebaseAnalyticsConst.PARAM_BRIDGE_TITLE, nowPlayingVideo.getTitle().get(language).getAsString());
                    } else {
                        eventStory.put(FirebaseAnalyticsConst.PARAM_BRIDGE_TITLE, "");
                    }
                    nowPlayingVideo = getVideoObject(nowMovie);
                    bannerMetadata = nowPlayingVideo.getMetadata();
                    posAnwer = -1;
                    lastPosition = 0;
                    // Cleared so the next bridge can queue its own follow-up clip.
                    isNextVideoAdded = false;

                    if (nowPlayingVideo.getClipTitle() != null && nowPlayingVideo.getClipTitle().has(language)) {
                        eventStory.put(FirebaseAnalyticsConst.PARAM_CLIP_TITLE, nowPlayingVideo.getClipTitle().get(language).getAsString());
                    } else {
                        eventStory.put(FirebaseAnalyticsConst.PARAM_CLIP_TITLE, "");
                    }

                    eventStory.put(FirebaseAnalyticsConst.PARAM_DEFAULT, defaultString);
                    TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_STORYLINE, eventStory);

                    Map<String, Object> eventFlyer = new HashMap<>();
                    eventFlyer.put(AppsFlyerConst.PARAM_CONTENT_GENRE, movie.getGenre());
                    eventFlyer.put(AppsFlyerConst.PARAM_CONTENT_TITLE, movie.getTitle());
                    eventFlyer.put(AppsFlyerConst.PARAM_DEFAULT, defaultString);
                    AppsFlyerLib.getInstance().trackEvent(context, AppsFlyerConst.EVENT_OPTIONS_CLICK, eventFlyer);

                    Bundle params = new Bundle();
                    params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, movie.getGenre());
                    params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, movie.getTitle());
                    params.putString("default", defaultString);

                    AppEventsLogger logger = AppEventsLogger.newLogger(context);
                    logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params);


                    // Save last watch
                    MoviePlayLastWatchRequest moviePlayLastWatchRequest = new MoviePlayLastWatchRequest();
                    moviePlayLastWatchRequest.setId(nowPlayingVideo.getId());
                    String uid = "";
                    try {
                        uid = mainJsonData.getJSONObject("info").getString("watch_uid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moviePlayLastWatchRequest.setWatchUid(uid);
                    moviePlayLastWatchRequest.setEndPlot(nowPlayingVideo.getMetadata().isEndplot());
                    TadoTVLocalData.savePlayLastWatched(moviePlayLastWatchRequest);
                } else {
                    // executePrevious already set up the question for the previous clip, so only
                    // the flag is cleared and nowPlayingVideo stays as it is.
                    isPreviousProcess = false;
                    System.out.println("previous process");

                }
            }

            // 500 ms later the loading and error views clear, the placeholder video stops, and the
            // timers restart with new maxima: a clip uses its duration minus 2000, so a 60000 ms
            // clip gives 58000, and a bridge uses its whole duration. The auto-hide is posted only
            // for clips; during a bridge the toolbar is hidden.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    errorHandler.removeCallbacks(showRunnable);
                    relError.setVisibility(View.GONE);
                    linProgressBar.setVisibility(View.GONE);
                    placeVideo.stop();
                    placeVideo.setVisibility(View.GONE);
                    Log.d("HomeTime", "Prepared Duration " + player.getDuration());
                    csbPlayer.setProgress(0);
                    pbTimer.setProgress(0);

                    if (!isQuestionShow) {
                        csbPlayer.setMax(player.getDuration() - 2000);
                        UtilTadoTV.setProgressMax(pbTimer, (int) player.getDuration() - 2000);
                    } else {
                        csbPlayer.setMax(player.getDuration());
                        UtilTadoTV.setProgressMax(pbTimer, (int) player.getDuration());
                    }

                    playerHandler.removeCallbacks(hideRunnable);
                    if (!isMovieEnd) {
                        // Polling restarts only while the story has not ended.
                        mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);
                    }

                    if (!isQuestionShow) {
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
            // Buffering, ended and ready are handled; idle states fall through without action.
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    System.out.println("Playback State Buffering");
                    // While the duration is unknown or 500 ms or less, which includes the negative
                    // value ExoPlayer reports for an unknown duration, the first loading text
                    // shows; a known longer duration shows the second.
                    if (player.getDuration() <= 500) {
                        tvProgress.setText(context.getResources().getString(R.string.text_nice_idea));
                    } else {
                        tvProgress.setText(context.getResources().getString(R.string.text_cooking_somethingup));
                    }
                    linProgressBar.setVisibility(View.VISIBLE);
                    // Arms the 10-second error panel; the ready handler and onTracksChanged remove
                    // it, so a short stall never shows the panel.
                    errorHandler.postDelayed(showRunnable, 10000);
                    break;
                case Player.STATE_ENDED:
                    System.out.println("Playback State Ended");
                    // While isChangeSubVideo is set by changeSubtitle or changeVideoQuality, one
                    // ended state only clears the flag; any other ended state moves the story on
                    // through executeNext.
                    if (!isChangeSubVideo) {
                        executeNext();
                    } else {
                        isChangeSubVideo = false;
                    }
                    break;
                case Player.STATE_READY:
                    System.out.println("Playback State Ready");
                    // Enables the seek gestures from now on.
                    isFirstPlayerReady = true;
                    // 500 ms later the same cleanup as onTracksChanged runs, except that both
                    // kinds of segment get their full duration as the timer maximum.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            errorHandler.removeCallbacks(showRunnable);
                            relError.setVisibility(View.GONE);
                            linProgressBar.setVisibility(View.GONE);
                            placeVideo.stop();
                            placeVideo.setVisibility(View.GONE);
                            Log.d("HomeTime", "Prepared Duration " + player.getDuration());
                            csbPlayer.setProgress(0);
                            pbTimer.setProgress(0);
                            csbPlayer.setMax(player.getDuration());
                            UtilTadoTV.setProgressMax(pbTimer, (int) player.getDuration());
                            mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);

                            if (isQuestionShow) {
                                relToolbar.setVisibility(View.GONE);
                            }
                        }
                    }, 500);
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
            Crashlytics.logException(error);
            // Every error goes to the crash log; the retry dialog shows only for errors other than
            // source errors and only when the buffering error panel is not already showing.
            if (relError.getVisibility() == View.GONE && error.type != ExoPlaybackException.TYPE_SOURCE) {
                UtilTadoTV.selectionFix(context, context.getResources().getString(R.string.text_oops), context.getResources().getString(R.string.error_something_wrong),
                        context.getResources().getString(R.string.text_retry), context.getResources().getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Retry steps the quality down one level and rebuilds the clip:
                                // auto, ultra or high become basic, basic becomes low, and at low
                                // the dialog just closes with nothing rebuilt.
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
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel leaves the screen, going through the exit dialog when the
                                // ticket-limited flag is on.
                                if (remoteConfig.getBoolean("limit_playing")) {
                                    showDialogExit();
                                } else {
                                    dialog.dismiss();
                                    finish();
                                }

                            }
                        });
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters parameter) {

        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }
    };

    //region EventListener
    private View.OnClickListener rateListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ivRateMovie.performClick();
            // The current rating, movie id, title and genre go to the rating dialog; the new
            // rating comes back through onActivityResult under RATE_CODE.
            Intent rateIntent = new Intent(context, RateMovieDialog.class);
            rateIntent.putExtra("idMovie", String.valueOf(idMovie));
            rateIntent.putExtra("rating", rating);
            rateIntent.putExtra("title", movie.getTitle());
            rateIntent.putExtra("genre", movie.getGenre());
            startActivityForResult(rateIntent, RATE_CODE);
        }
    };

    private View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ivShare.performClick();
            // Same fetch-then-cache rule as the toolbar share; the share analytics event is sent
            // only on this branch, when the link was already cached.
            if (shareLink.equals("")) {
                final ProgressDialog pd = new ProgressDialog(context);
                pd.setCancelable(false);
                pd.setMessage(getString(R.string.text_please_wait));
                pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                pd.show();
                TadoTV.getInstance(context).getMovieShareLink(idMovie, new Callback<RestResponse<ShareLinkResponse>>() {
                    @Override
                    public void onSuccess(int statusCode, RestResponse<ShareLinkResponse> response) {
                        pd.dismiss();
                        shareLink = response.getData().getLink();
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareLink);
                        context.startActivity(Intent.createChooser(shareIntent, "Share Tado TV to"));
                    }

                    @Override
                    public void onFailed(int statusCode, String message) {
                        pd.dismiss();
                        UtilTadoTV.info(context, statusCode, getString(R.string.error), message);
                    }
                });
            } else {
                HashMap<String, String> eventParams = new HashMap<>();
                if (nowPlayingVideo.getSeriesTitle() != null && !nowPlayingVideo.getSeriesTitle().equals("")) {
                    eventParams.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_SERIES);
                    eventParams.put(FirebaseAnalyticsConst.PARAM_SERIES_TITLE, nowPlayingVideo.getSeriesTitle());
                } else {
                    eventParams.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_MOVIE);
                }
                eventParams.put(FirebaseAnalyticsConst.PARAM_CONTENT_TITLE, title);
                eventParams.put(FirebaseAnalyticsConst.PARAM_SHARE_METHOD, "");
                TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_SHARE_CONTENT, eventParams);//firebase track event

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareLink);
                context.startActivity(Intent.createChooser(shareIntent, "Share Tado TV to"));
            }
        }
    };

    private View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // getPlayWhenReady reports whether playback is requested, not whether frames are
            // moving, so a buffering clip is paused too; pausing cancels the auto-hide and
            // resuming posts it again after 3000 ms.
            if (player.getPlayWhenReady()) {
                UtilTadoTV.showSnackBarCenter(context, mainlayout, context.getResources().getString(R.string.text_video_paused), Snackbar.LENGTH_SHORT);
                //firebase track event start
                HashMap<String, String> eventParams = new HashMap<>();
                if (nowPlayingVideo.getSeriesTitle() != null && !nowPlayingVideo.getSeriesTitle().equals("")) {
                    eventParams.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_SERIES);
                    eventParams.put(FirebaseAnalyticsConst.PARAM_SERIES_TITLE, nowPlayingVideo.getSeriesTitle());
                } else {
                    eventParams.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_MOVIE);
                }
                eventParams.put(FirebaseAnalyticsConst.PARAM_CONTENT_TITLE, title);
                if (nowPlayingVideo.getClipTitle() != null && nowPlayingVideo.getClipTitle().has(language)) {
                    eventParams.put(FirebaseAnalyticsConst.PARAM_CLIP_TITLE, nowPlayingVideo.getClipTitle().get(language).getAsString());
                } else {
                    eventParams.put(FirebaseAnalyticsConst.PARAM_CLIP_TITLE, "");
                }
                TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_CONTENT_PAUSE, eventParams);//firebase track event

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

    private View.OnClickListener replayListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ivReplay.performClick();
            try {
                //firebase track event start
                HashMap<String, String> eventParams = new HashMap<>();
                if (nowPlayingVideo.getSeriesTitle() != null && !nowPlayingVideo.getSeriesTitle().equals("")) {
                    eventParams.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_SERIES);
                    eventParams.put(FirebaseAnalyticsConst.PARAM_SERIES_TITLE, nowPlayingVideo.getSeriesTitle());
                } else {
                    eventParams.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_MOVIE);
                }
                eventParams.put(FirebaseAnalyticsConst.PARAM_CONTENT_TITLE, title);
                TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_CONTENT_END_REPLAY, eventParams);//firebase track event

                // Resets the story to the plot entry "0": no previous clip, no selection, not in a
                // question and not ended; the placeholder video shows until the player is ready
                // again.
                lastStateMovie = "0";
                posAnwer = -1;
                lastPosition = 0;
                isQuestionShow = false;
                isMovieEnd = false;
                String id = jsonData.getJSONObject("0").getString("id");

                nowPlayingVideo = getVideoObject(id);
                hideQuestion();
                placeVideo.play();
                placeVideo.setVisibility(View.VISIBLE);
                relBanner.setVisibility(View.GONE);
                bannerMetadata = nowPlayingVideo.getMetadata();
                // Removes windows from the end down to index 2, keeping the first two: with 5
                // windows it removes 4, 3 and 2. Going from the end keeps the lower indexes from
                // shifting during the loop.
                for (int i = mediaSource.getSize() - 1; i > 1; i--) {
                    mediaSource.removeMediaSource(i);
                }
                player.seekTo(0, 0);
                player.setPlayWhenReady(true);

                // After 500 ms changeVideoQuality rebuilds the current window from nowPlayingVideo
                // with the current quality and subtitle, as long as playback is not paused by
                // then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        changeVideoQuality();
                    }
                }, 500);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener rewindListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ivLastCheck.performClick();
            // Logs the end-of-story backward event or the mid-story one depending on isMovieEnd,
            // then executePrevious goes back to the previous clip's question.
            if (isMovieEnd) {
                //firebase track event start
                HashMap<String, String> eventParams = new HashMap<>();
                if (nowPlayingVideo.getSeriesTitle() != null && !nowPlayingVideo.getSeriesTitle().equals("")) {
                    eventParams.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_SERIES);
                    eventParams.put(FirebaseAnalyticsConst.PARAM_SERIES_TITLE, nowPlayingVideo.getSeriesTitle());
                } else {
                    eventParams.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_MOVIE);
                }
                eventParams.put(FirebaseAnalyticsConst.PARAM_CONTENT_TITLE, title);
                if (nowPlayingVideo.getTitle() != null && nowPlayingVideo.getTitle().has(language)) {
                    eventParams.put(FirebaseAnalyticsConst.PARAM_BRIDGE_TITLE, nowPlayingVideo.getTitle().get(language).getAsString());
                } else {
                    eventParams.put(FirebaseAnalyticsConst.PARAM_BRIDGE_TITLE, "");
                }
                TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_CONTENT_END_BACKWARD, eventParams);//firebase track event
            } else {
                //firebase track event start
                HashMap<String, String> eventParams = new HashMap<>();
                if (nowPlayingVideo.getSeriesTitle() != null && !nowPlayingVideo.getSeriesTitle().equals("")) {
                    eventParams.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_SERIES);
                    eventParams.put(FirebaseAnalyticsConst.PARAM_SERIES_TITLE, nowPlayingVideo.getSeriesTitle());
                } else {
                    eventParams.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_MOVIE);
                }
                eventParams.put(FirebaseAnalyticsConst.PARAM_CONTENT_TITLE, title);
                if (nowPlayingVideo.getTitle() != null && nowPlayingVideo.getTitle().has(language)) {
                    eventParams.put(FirebaseAnalyticsConst.PARAM_BRIDGE_TITLE, nowPlayingVideo.getTitle().get(language).getAsString());
                } else {
                    eventParams.put(FirebaseAnalyticsConst.PARAM_BRIDGE_TITLE, "");
                }
                TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_CONTENT_BACKWARD, eventParams);//firebase track event
            }
            executePrevious();
        }
    };


    private View.OnClickListener thumbnailListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same rule as screenTouchListener for clicks on the thumbnail: toggle while playing,
            // otherwise pin the controls open.
            if (!isQuestionShow && !isMovieEnd && !isPaused) {
                screenClick();
            } else {
                playerHandler.removeCallbacks(hideRunnable);
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                relToolbar.setVisibility(View.VISIBLE);
            }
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

    private View.OnTouchListener mainPlayerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Collapses the controls on finger down and returns false so the touch continues to
            // other handlers; collapseView itself ignores questions, the end and the paused state.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                collapseView();
            }
            return false;
        }
    };

    private View.OnClickListener choice1Listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Highlights the first choice and outlines the second; only the styling changes,
            // nothing is stored as an answer.
            relChoiceFirst.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_extra_white));
            relChoiceSecond.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_extra_stroke_white));
            tvChoiceFirst.setTextColor(ContextCompat.getColor(context, R.color.black));
            tvChoiceSecond.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
    };

    private View.OnClickListener choice2Listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Mirror of the first choice's styling, with the second highlighted.
            relChoiceFirst.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_extra_stroke_white));
            relChoiceSecond.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_extra_white));
            tvChoiceFirst.setTextColor(ContextCompat.getColor(context, R.color.white));
            tvChoiceSecond.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
    };

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Polling stops first; with the ticket-limited flag on and a ticket spent, the exit
            // dialog asks, otherwise the screen closes at once.
            mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
            if (remoteConfig.getBoolean("limit_playing")) {
                if (ticketForPlay != 0) {
                    showDialogExit();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    };
    //endregion


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // context is set right after the layout, before any helper that reads it runs.
        setContentView(R.layout.activity_tadotv_player);
        context = TadoTvPlayerActivity.this;


        // Titles and options start in the device language until the subtitle sheet changes it.
        language= getDeviceLanguage();

        // The bandwidth meter is shared by the data source factory and, in initPlayer, by adaptive
        // track selection, so transfers measured here steer the track choice.
        bandwidthMeter = new DefaultBandwidthMeter();
        mediaDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "mediaPlayerSample"), (TransferListener<? super DataSource>) bandwidthMeter);

        prefPlayer = getSharedPreferences("com.cynotor.tv.player", MODE_PRIVATE);

        // Quality and subtitle preferences start at their defaults on every launch;
        // initBottomDialog then writes the quality count and subtitle availability from the loaded
        // data, and onDestroy resets them to these same defaults.
        UtilSessionPlayer.setSubtitle(prefPlayer, "off");
        UtilSessionPlayer.setVideoQuality(prefPlayer, "auto");
        UtilSessionPlayer.setQualityLength(prefPlayer, 1);
        UtilSessionPlayer.setSubtitleId(prefPlayer, false);
        UtilSessionPlayer.setSubtitleEn(prefPlayer, false);

        // Order matters: initView creates the views and handlers the others use, setupRemoteConfig
        // installs defaults before initData reads FAST_FORWARD, and initPlayer creates the player
        // that initData prepares from inside getIntentData.
        initView();
        setupRemoteConfig();
        initPlayer();
        initBanner();
        getIntentData();

        // Firebase: video player open
        TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_VIDEO_PLAYER_OPEN, null);

        // Firebase: play content
        HashMap<String, String> eventMap = new HashMap<>();
        // These events read movie, so the launching intent must carry the "movie" extra that
        // getIntentData reads.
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
        facebookParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, movie.getGenre());
        facebookParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, movie.getTitle());
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, facebookParams);

    }

    private String getDeviceLanguage() {
        Locale loc = Locale.getDefault();
        final String lang = loc.getLanguage();
        // Any English locale maps to "EN" and every other language to "ID"; a French locale, for
        // example, gives "ID".
        if(lang.equalsIgnoreCase("en")) {
            return "EN";
        }else {
            return "ID";
        }
    }

    private void getIntentData() {
        Bundle bundleIntent = getIntent().getExtras();

        if (null != bundleIntent) {

            // The plot JSON comes from the player preferences, written before launch as
            // callMoviePlay does, not from the extras.
            data = UtilSessionPlayer.getJsonTempMovie(prefPlayer);
            movie = bundleIntent.getParcelable("movie");
            title = bundleIntent.getString("title", "");
            // Missing extras fall back to 0 for the movie id and ticket count and to empty strings
            // for the title, ids and directory.
            idMovie = bundleIntent.getInt("idMovie", 0);
            id = bundleIntent.getString("id", "");
            idPrev = bundleIntent.getString("id_prev", "");
            directory = bundleIntent.getString("directory", "");
            ticketForPlay = bundleIntent.getInt("ticket_for_play", 0);

            try {

                // Any failure while parsing the JSON or setting up, including exceptions thrown
                // inside initData, shows an error dialog whose button closes the screen.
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

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Bundle bundleIntent = intent.getExtras();
        if (null != bundleIntent) {

            // Takes a new movie into the running activity: the same extras and preferences as
            // getIntentData, then the story flags, pause icon, banner and end layout are reset
            // before initData prepares a new playlist on the same player.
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

            ivPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause));

            relBanner.setVisibility(View.GONE);

            // hideFinalState reads the nowPlayingVideo of the previous movie here, before initData
            // replaces it.
            hideFinalState();

            playerHandler.postDelayed(hideRunnable, 3000);

            try {
                mainJsonData = new JSONObject(data);
                jsonData = mainJsonData.getJSONObject("moviePlot");

                // New bottom sheets are created so their listeners and the stored quality and
                // subtitle availability match the new data.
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
        subtitleView.setFixedTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        playerBackwardView = findViewById(R.id.player_backward_view);
        playerForwardView = findViewById(R.id.player_forward_view);

        linEpisode = (LinearLayout) findViewById(R.id.lin_episode);
        linEpisodeList = (LinearLayout) findViewById(R.id.lin_episode_list);
        linEpisodeNext = (LinearLayout) findViewById(R.id.lin_episode_next);

        // The blocker starts hidden and the panel starts expanded with dragging turned off, so
        // only code opens and closes it.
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

        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        slidingUpPanelLayout.setTouchEnabled(false);

        // Runnables
        playerHandler = new Handler();
        errorHandler = new Handler();
        expandHandler = new Handler();

        // Collapses the panel and toolbar unless paused or ended; posted 3000 ms after most
        // interactions and removed whenever the controls must stay.
        hideRunnable = new Runnable() {
            public void run() {
                if(!isPaused && !isMovieEnd) {
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    relToolbar.setVisibility(View.GONE);
                }
            }
        };

        // Shows the error panel; errorHandler posts it 10 seconds into a buffering state.
        showRunnable = new Runnable() {
            public void run() {
                relError.setVisibility(View.VISIBLE);
            }
        };

        // The delayed single tap of the seek areas acts as a plain screen tap through screenClick.
        expandRunnable = new Runnable() {
            @Override
            public void run() {
                screenClick();
            }
        };

        //start visible fade timer
        playerHandler.postDelayed(hideRunnable, 3000);

        animator.setDisplayedChild(1);

        // The adapter shares arrayOption, and itemClickListener receives option taps to select or
        // confirm.
        FixedLinearLayoutManager layoutManager = new FixedLinearLayoutManager(context);
        adapter = new MovieOptionAdapter(context, arrayOption);
        adapter.setOnItemClickListener(itemClickListener);
        rvOption.setLayoutManager(layoutManager);
        rvOption.setAdapter(adapter);

        relPause.setOnClickListener(playPauseListener);

        // Each icon and its label share one listener, so a press on either counts toward the same
        // run and shares one set of counters.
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

        // The seek areas over the panel and over the player share the two tap listeners and their
        // counters.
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
                // A screen left this soon has released the placeholder in onDestroy.
                if (isDestroyed()) return;
                // A looping opening clip plays at center crop as a placeholder until a player
                // segment is ready; the ready handler and onTracksChanged stop and hide it, and
                // replay and executePrevious show it again.
                placeVideo.setVisibility(View.VISIBLE);
                placeVideo.setScaleType(TextureVideoView.ScaleType.CENTER_CROP);
                placeVideo.setDataSource(context, Uri.parse("android.resource://"+getPackageName()+"/"+ R.raw.movie_opening));
                placeVideo.setLooping(true);
                placeVideo.play();
            }
        }, 300);

        //[END] SHOW LAYOUT
        relDetail.setVisibility(View.GONE);
        // The next-episode and episode-list buttons are wired here; initData enables or disables
        // next episode from the data.
        linEpisodeNext.setOnClickListener(nextEpisodeListener);
        linEpisodeList.setOnClickListener(listEpisodeListener);

    }

    private void initPlayer() {
        playerView.requestFocus();

        // Adaptive selection reads the shared bandwidth meter, and the parameters cap selected
        // video tracks at SD size within whatever stream the quality key picks.
        videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        DefaultTrackSelector.Parameters trackParameters = trackSelector.getParameters();
        trackParameters = trackParameters.buildUpon().setMaxVideoSizeSd().build();
        trackSelector.setParameters(trackParameters);

        player = ExoPlayerFactory.newSimpleInstance(
                this, trackSelector);
        // With repeat off, the player reports no next window at the end of the playlist, a
        // negative index that the index checks in changeSubtitle, changeVideoQuality and
        // executePrevious rely on.
        player.setRepeatMode(Player.REPEAT_MODE_OFF);

        // Captions use white text with a dark grey outline on a half-transparent black background,
        // in the Nunito regular font.
        int textColor = Color.parseColor("#FFFFFF"); // color white
        int edgeColor = Color.argb(255, 43, 43, 43); // dark grey
        int background = Color.parseColor("#80000000"); // color transparent 50% black
        Typeface typeface = ResourcesCompat.getFont(context, R.font.nunito_regular);
        CaptionStyleCompat captionStyle = new CaptionStyleCompat(textColor, background, Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_OUTLINE, edgeColor, typeface);
        playerView.getSubtitleView().setStyle(captionStyle);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The side margins are raw pixels, 100 on each side, not density-independent units.
        lp.setMargins(100, 0, 100, 0);
        playerView.getSubtitleView().setLayoutParams(lp);

        playerView.setPlayer(player);

        // The listener is added after the view owns the player, so every later state and track
        // change reaches playerListener.
        player.addListener(playerListener);
    }

    private void initData() {

        // The remote value is parsed once here for the seek math and shown as is on both labels; a
        // fetched value activated later applies only when initData runs again.
        fastForward = Integer.parseInt(remoteConfig.getString(FAST_FORWARD));
        tvForward.setText(remoteConfig.getString(FAST_FORWARD));
        tvBackward.setText(remoteConfig.getString(FAST_FORWARD));

        try {
            // JSONObject.getString returns the text "null" for a JSON null, hence the string
            // check; without a next episode the button is disabled and its icon and label dimmed.
            nextEpisode = mainJsonData.getJSONObject("info").getString("next_episode");
            if(nextEpisode==null || nextEpisode.equals("null")){
                linEpisodeNext.setEnabled(false);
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
        // Small title: the series name when present, else the title plus the latest episode
        // number, else hidden.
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

        // A series with a latest episode shows that episode's duration, synopsis, title and views;
        // anything else shows the movie's own.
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
            lastPosition = 0;
            isQuestionShow = false;
            // An empty id starts at plot key "0"; otherwise playback starts at id and idPrev
            // becomes the way back.
            if (id.equals("")){
                nowPlayingVideo = getVideoObject(jsonData.getJSONObject("0").getString("id"));
                isBannerHorizontalShowed = false;
                isBannerVerticalShowed = false;
                bannerMetadata = nowPlayingVideo.getMetadata();

                BaseMediaSource mediaSourceMovie;
                // Local clips play from the APK assets through an extractor source; remote clips
                // are HLS streams picked by the quality key.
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

                // A subtitle is side-loaded as a SubRip track with its duration left unset and
                // merged with the video, so both play as one window.
                if(!subtitle.equals("off")){
                    Format subtitleFormat = Format.createTextSampleFormat(
                            null, MimeTypes.APPLICATION_SUBRIP, Format.NO_VALUE, subtitle, null);
                    SingleSampleMediaSource subtitleSource =
                            new SingleSampleMediaSource(Uri.parse(nowPlayingVideo.getSubtitle().get(subtitle).getAsString()), mediaDataSourceFactory, subtitleFormat, C.TIME_UNSET);

                    mergedSource =
                            new MergingMediaSource(mediaSourceMovie, subtitleSource);
                }else{
                    mergedSource =
                            new MergingMediaSource(mediaSourceMovie);
                }

                // The playlist starts with the clip and, when there is one, its bridge, giving the
                // clip-then-bridge order that onTracksChanged reads.
                if(nowPlayingVideo.isLocal()){
                    DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                        @Override
                        public DataSource createDataSource() {
                            return new AssetDataSource(context);
                        }
                    };
                    if(nowPlayingVideo.getBridgeUrl()!=null){
                        MediaSource bridgeMediaSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                                .createMediaSource(Uri.parse("assets:///"+nowPlayingVideo.getBridgeUrl()));
                        mediaSource =
                                new ConcatenatingMediaSource(mergedSource,
                                        bridgeMediaSource);
                    }else{
                        mediaSource =
                                new ConcatenatingMediaSource(mergedSource);
                    }
                }else{
                    if(nowPlayingVideo.getBridgeUrlResource()!=null){
                        MediaSource bridgeMediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory)
                                .createMediaSource(Uri.parse(nowPlayingVideo.getBridgeUrlResource().get(videoQuality).getAsString()));
                        mediaSource =
                                new ConcatenatingMediaSource(mergedSource,
                                        bridgeMediaSource);
                    }else{
                        mediaSource =
                                new ConcatenatingMediaSource(mergedSource);
                    }
                }
                // prepare starts from the beginning of the first window while keeping the player's
                // state.
                player.prepare(mediaSource, true, false);
            }else{
                // Starting mid-story: the clip named by id plays, with idPrev as the previous clip
                // for backward seeking and rewind.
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
                    SingleSampleMediaSource subtitleSource =
                            new SingleSampleMediaSource(Uri.parse(nowPlayingVideo.getSubtitle().get(subtitle).getAsString()), mediaDataSourceFactory, subtitleFormat, C.TIME_UNSET);

                    mergedSource =
                            new MergingMediaSource(mediaSourceMovie, subtitleSource);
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
                        MediaSource bridgeMediaSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                                .createMediaSource(Uri.parse("assets:///"+nowPlayingVideo.getBridgeUrl()));
                        mediaSource =
                                new ConcatenatingMediaSource(mergedSource,
                                        bridgeMediaSource);
                    }else{
                        mediaSource =
                                new ConcatenatingMediaSource(mergedSource);
                    }
                }else{
                    if(nowPlayingVideo.getBridgeUrlResource()!=null){
                        MediaSource bridgeMediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory)
                                .createMediaSource(Uri.parse(nowPlayingVideo.getBridgeUrlResource().get(videoQuality).getAsString()));
                        mediaSource =
                                new ConcatenatingMediaSource(mergedSource,
                                        bridgeMediaSource);
                    }else{
                        mediaSource =
                                new ConcatenatingMediaSource(mergedSource);
                    }
                }
                player.prepare(mediaSource, true, false);
            }

            // The episode row shows only for clips that carry a series title.
            if (nowPlayingVideo.getSeriesTitle()!=null&&!nowPlayingVideo.getSeriesTitle().equals("")){
                linEpisode.setVisibility(View.VISIBLE);
            }else {
                linEpisode.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Rating and share link load in the background; failures are ignored and keep the defaults
        // "7" and the empty link.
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
        // Posted so the banner has been measured; the height is width divided by 3.8, so a 1080 px
        // wide banner gets 284 px. The height is written into the existing layout params, and the
        // banner stays hidden until a horizontal banner is due.
        relBanner.post(new Runnable() {
            @Override
            public void run() {
                int width = relBanner.getWidth();
                int height = (int) (width / 3.8f);
                System.out.println("banner width : " + width);
                System.out.println("banner height : " + height);
                ViewGroup.LayoutParams params = relBanner.getLayoutParams();
                params.height = height;
                relBanner.setVisibility(View.GONE);
            }
        });
        relBanner.setOnClickListener(bannerListener);
        relBannerClose.setOnClickListener(bannerCloseListener);
    }

    private void initBottomDialog(){
        // New fragment instances are made on every call, so sheets from an earlier load are
        // replaced, not reused.
        settingBottomDialogFragment = SettingBottomDialogFragment.newInstance();
        subtitleLoginBottomDialogFragment = SubtitleLoginBottomDialogFragment.newInstance();
        videoLoginBottomDialogFragment = VideoLoginBottomDialogFragment.newInstance();
        videoControlLoginBottomDialogFragment = VideoControlLoginBottomDialogFragment.newInstance();
        videoBottomDialogFragment = VideoBottomDialogFragment.newInstance();
        subtitleBottomDialogFragment = SubtitleBottomDialogFragment.newInstance();
        try {
            // The number of quality entries and which subtitle languages exist go to the player
            // preferences; a missing key stops this block and leaves the values set earlier.
            JSONArray jsonArray = mainJsonData.getJSONObject("info").getJSONArray("quality");
            UtilSessionPlayer.setQualityLength(prefPlayer, jsonArray.length());

            JSONObject jsonObject = mainJsonData.getJSONObject("info").getJSONObject("subtitle_name");
            UtilSessionPlayer.setSubtitleEn(prefPlayer, jsonObject.has("EN"));
            UtilSessionPlayer.setSubtitleId(prefPlayer, jsonObject.has("ID"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The settings sheet forks: logged-in viewers get the real subtitle or quality sheet,
        // others a login prompt, and showBottomDialogStatus records which one is open.
        settingBottomDialogFragment.setOnSubtitleClickListener(new SettingBottomDialogFragment.OnSubtitleClickListener() {
            @Override
            public void onItemClick(View view) {
                if(TadoTVSession.isLoggedIn()) {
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
            public void onItemClick(View view) {
                if(TadoTVSession.isLoggedIn()) {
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
        // Closing the settings sheet posts the 3000 ms hide again.
        settingBottomDialogFragment.setOnDismissListener(new SettingBottomDialogFragment.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                playerHandler.postDelayed(hideRunnable, 3000);
            }
        });

        // The login prompt pauses playback unless the story ended, keeps the controls up and opens
        // LoginDialog; a successful login comes back to onActivityResult, which reloads the data
        // through callApi.
        subtitleLoginBottomDialogFragment.setOnSignUpLoginClickListener(new SubtitleLoginBottomDialogFragment.OnSignUpLoginClickListener() {
            @Override
            public void onItemClick(View v) {
                if (subtitleLoginBottomDialogFragment != null) {
                    subtitleLoginBottomDialogFragment.dismiss();
                }
                showBottomDialogStatus = 0;

                if(!isMovieEnd) {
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
        // Closing a child sheet also closes the settings sheet, and the status returns to none.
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

                if(!isMovieEnd) {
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

        videoControlLoginBottomDialogFragment.setOnSignUpLoginClickListener(new VideoControlLoginBottomDialogFragment.OnSignUpLoginClickListener() {
            @Override
            public void onItemClick(View v) {
                if (videoControlLoginBottomDialogFragment != null) {
                    videoControlLoginBottomDialogFragment.dismiss();
                }
                showBottomDialogStatus = 0;

                if(!isMovieEnd) {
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
        videoControlLoginBottomDialogFragment.setOnDismissListener(new VideoControlLoginBottomDialogFragment.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (videoControlLoginBottomDialogFragment != null) {
                    videoControlLoginBottomDialogFragment.dismiss();
                }
                showBottomDialogStatus = 0;
            }
        });

        // Each quality option stores its key in the field and preferences, rebuilds the current
        // clip through changeVideoQuality and closes the sheet.
        videoBottomDialogFragment.setOnAutomaticClickListener(new VideoBottomDialogFragment.OnAutomaticClickListener() {
            @Override
            public void onItemClick(View view) {
                videoQuality = "auto";
                UtilSessionPlayer.setVideoQuality(prefPlayer, videoQuality);
                changeVideoQuality();
                videoBottomDialogFragment.dismiss();
                showBottomDialogStatus = 0;
            }
        });
        videoBottomDialogFragment.setOnLowClickListener(new VideoBottomDialogFragment.OnLowClickListener() {
            @Override
            public void onItemClick(View view) {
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
            public void onItemClick(View view) {
                videoQuality = "basic";
                UtilSessionPlayer.setVideoQuality(prefPlayer, videoQuality);
                changeVideoQuality();
                videoBottomDialogFragment.dismiss();
                showBottomDialogStatus = 0;
            }
        });
        videoBottomDialogFragment.setOnHighClickListener(new VideoBottomDialogFragment.OnHighClickListener() {
            @Override
            public void onItemClick(View view) {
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
            public void onItemClick(View view) {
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

        // Turning subtitles off also returns titles to the device language, while choosing a
        // language sets both the subtitle key and the title language, then rebuilds through
        // changeSubtitle.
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


    private void changeSubtitle() {
        HashMap<String, String> map = new HashMap<>();
        map.put(FirebaseAnalyticsConst.PARAM_LANGUAGE, subtitle);
        TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_SUBTITLE, map);
        // Only a playing, unfinished clip is rebuilt. When paused, ended or in a question (its
        // bridge playing), just the analytics event is sent and the playlist keeps its sources;
        // the next clip is built with the new choice.
        if (!isPaused && !isMovieEnd && !isQuestionShow) {

            // Playback pauses before the swap so nothing plays while windows are removed and
            // inserted.
            player.setPlayWhenReady(false);

            // get last position
            final long lastPosition = player.getCurrentPosition();
            // Set before the swap so an ended state it may bring is consumed by
            // onPlayerStateChanged without advancing the story.
            isChangeSubVideo = true;


            // The current clip is rebuilt as HLS from nowPlayingVideo, with the new subtitle track
            // or none.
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

            // Indexes are read before any removal. The next window goes first so removing it does
            // not shift currentIndex, and a value of 0 or less means there is none to remove.
            // Example: with clip and bridge, playing window 0 at 42000 ms, window 1 is removed,
            // then 0; the new clip goes back at 0 and, once added, the runnable seeks to window 0
            // at 42000; the bridge returns at 1.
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

                mediaSource.addMediaSource(currentIndex, mergedSource, new Runnable() {
                    @Override
                    public void run() {
                        player.seekTo(currentIndex, lastPosition);
                    }
                });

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

    private void changeVideoQuality() {
        HashMap<String, String> map = new HashMap<>();
        map.put(FirebaseAnalyticsConst.PARAM_QUALITY, videoQuality);
        TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_VIDEO_QUALITY, map);
        // Same swap as changeSubtitle, keyed by the new quality, with the same guard: while
        // paused, ended or in a question only the analytics event is sent.
        if (!isPaused && !isMovieEnd && !isQuestionShow) {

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

                // The insert positions here are read from the player at insert time, while the
                // seek runnable uses the indexes saved before the removals.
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
     * Looks up key in jsonData and maps that JSON to a MovieVideo with Gson; a missing key or a
     * parse error is printed and gives null.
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

        // Playback resumes only when the viewer had not paused it and the story has not ended.
        if (!isMovieEnd && !isPaused) {
            player.setPlayWhenReady(true);
        }

        // Remote values are fetched on every resume and applied once the fetch completes.
        fetchRemoteMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();


        // The position is kept and playback paused, along with the placeholder video.
        lastPosition = player.getCurrentPosition();
        player.setPlayWhenReady(false);
        placeVideo.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Polling stops before the player is released so mUpdateSeekbar cannot read it after
        // release.
        mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);

        player.stop(false);
        player.release();
        placeVideo.stop();
        placeVideo.release();

        // Player preferences go back to the same defaults onCreate sets.
        UtilSessionPlayer.setSubtitle(prefPlayer, "off");
        UtilSessionPlayer.setVideoQuality(prefPlayer, "auto");
        UtilSessionPlayer.setQualityLength(prefPlayer, 1);
        UtilSessionPlayer.setSubtitleId(prefPlayer, false);
        UtilSessionPlayer.setSubtitleEn(prefPlayer, false);
    }

    private void setupRemoteConfig() {
        // Developer mode is on, which makes fetchRemoteMenu ask for fresh values with no cache
        // age.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true)
                .build();

        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
    }

    private void fetchRemoteMenu() {

        // Values are cached for 3600 seconds normally and 0 in developer mode, which
        // setupRemoteConfig turns on, so each resume fetches.
        long cacheExpiration = 3600;

        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;

        }


        remoteConfig.fetch(cacheExpiration).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

                if (task.isSuccessful()) {
                    // Activated values apply to later reads; fastForward keeps its parsed value
                    // until initData runs again.
                    remoteConfig.activateFetched();

                }
            }
        });
    }

    private void showBannerVertical() {


        // The flag is set first so the 100 ms poll does not start the screen twice; the banner
        // screen gets the media id, link, button text and colors, both images and the plot id.
        isBannerVerticalShowed = true;

        String plotId;

        if (isQuestionShow) {
            plotId = nowPlayingVideo.getBridgeId();
        } else {
            plotId = nowPlayingVideo.getId();
        }

        Intent intent = new Intent(context, getBannerActivityClass());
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

        // The flag is set before loading so the poll does not start another load while the image
        // downloads.
        isBannerHorizontalShowed = true;

        // The advertisement label shows while loading, hides when the image arrives and shows
        // again if loading fails.
        tvAdvertisement.setVisibility(View.VISIBLE);

        // The image is cached on disk, center-cropped with 6 px rounded corners and no margin,
        // with a color placeholder and error color and a fade-in.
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

                        // An impression is recorded only after a successful load; the event time
                        // is whole seconds, so 12345678 ms becomes "12345".
                        BannerTrackRequest request = new BannerTrackRequest();
                        request.setId(bannerMetadata.getMedia().getId());

                        if (isQuestionShow) {
                            request.setSrc("1");
                        } else {
                            request.setSrc("2");
                        }

                        request.setType("hr");
                        request.setPlotId(plotId);
                        request.setEventTime(String.valueOf(System.currentTimeMillis() / 1000));

                        TadoTVLocalData.saveBannerImpression(request);

                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        tvAdvertisement.setVisibility(View.VISIBLE);

                    }
                });


        // The container shows at once, before the image has loaded.
        relBanner.setVisibility(View.VISIBLE);


    }

    private void showQuestion() {

        // The controls stay up through the question: the auto-hide is removed and the panel
        // expanded.
        playerHandler.removeCallbacks(hideRunnable);

        // expand bottom layout
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

        pbTimer.setProgress(0);
        isQuestionShow = true;
        // The player controls and every seek area hide while the options list shows, so seek
        // gestures are off during a bridge.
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


            // Question language: the clip's primary language, or "ID" when that is blank, with an
            // active subtitle overriding it. The text lookup then falls back to the device
            // language and to "ID"; if none exists the question line stays visible but empty.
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


            if (nowPlayingVideo.getTitle().has(primaryLang)) {
                tvQuestion.setText(nowPlayingVideo.getTitle().get(primaryLang).getAsString());
            } else if (nowPlayingVideo.getTitle().has(getDeviceLanguage())) {
                tvQuestion.setText(nowPlayingVideo.getTitle().get(getDeviceLanguage()).getAsString());
            } else if (nowPlayingVideo.getTitle().has("ID")) {
                tvQuestion.setText(nowPlayingVideo.getTitle().get("ID").getAsString());
            }

            adapter.setSelectedLanguage(primaryLang);

        }

        // Options are replaced whole; a clip with no options leaves an empty list.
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

        // nowPlayingVideo must be set here, since the series check reads it directly.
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
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {

            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

        }
    }

    private void showFinalState() {
        // isMovieEnd stops the poll from posting itself again and makes hideRunnable leave the
        // controls up.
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

        // Rewind shows only when a previous clip exists.
        if (lastStateMovie.equals("0")) {
            linLastCheck.setVisibility(View.GONE);
        } else {
            linLastCheck.setVisibility(View.VISIBLE);
        }
    }

    private void hideFinalState() {
        // Restores the playing layout; unlike hideQuestion it leaves the panel as it is and does
        // not clear isMovieEnd.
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


        // isPreviousProcess tells the next onTracksChanged that this jump is not an answer, and
        // isQuestionShow puts the screen into question mode for the previous clip.
        isPreviousProcess = true;
        isQuestionShow = true;
        isMovieEnd = false;

        // set last known playing index
        nowPlayingVideo = getVideoObject(lastStateMovie);

        // nowPlayingVideo is now lastStateMovie's clip, and the banners use its bridge metadata
        // because its bridge is what plays next.
        relBanner.setVisibility(View.GONE);
        isBannerHorizontalShowed = false;
        isBannerVerticalShowed = false;
        bannerMetadata = nowPlayingVideo.getBridgeMetadata();
        posAnwer = -1;
        relToolbar.setVisibility(View.GONE);
        showQuestion();
        lastPosition = 0;
        // The placeholder video covers the screen until the player is ready again.
        placeVideo.play();
        placeVideo.setVisibility(View.VISIBLE);


        // save last watched
        MoviePlayLastWatchRequest moviePlayLastWatchRequest = new MoviePlayLastWatchRequest();
        // Progress is saved under the previous clip's bridge id with endplot false.
        moviePlayLastWatchRequest.setId(nowPlayingVideo.getBridgeId());
        String watchUid = "";
        try {
            watchUid = mainJsonData.getJSONObject("info")
                    .getString("watch_uid");
        } catch (JSONException e) {
            e.printStackTrace();
            watchUid = "";
        }
        moviePlayLastWatchRequest.setWatchUid(watchUid);
        moviePlayLastWatchRequest.setEndPlot(false);

        System.out.println("Save last watched : executePrevious()");
        TadoTVLocalData.savePlayLastWatched(moviePlayLastWatchRequest);

        // go to last playing video
        // remove current index
        int nextWindowIndex = player.getNextWindowIndex();
        // The next window is removed before the current one so the current index stays valid; the
        // player then seeks to the start of the window it reports as previous and resumes, with
        // the pause icon and flag reset to playing.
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
        playerHandler.postDelayed(hideRunnable, 3000);

    }

    private void executeNext() {
        System.out.println("Execute Next");
        // Polling and the auto-hide stop, the blocker shows for 1000 ms, the panel expands and any
        // open sheet is dismissed before a path is chosen.
        mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
        playerHandler.removeCallbacks(hideRunnable);
        blocker.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                blocker.setVisibility(View.GONE);
            }
        }, 1000);
        slidingUpPanelLayout.clearFocus();
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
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

        // Three paths: a question being answered, a clip moving to its bridge, or a clip with no
        // bridge, which ends the story.
        if (nowPlayingVideo.getBridgeUrlResource() != null) {
            // In a question, the bridge ended or was skipped, so the answer or the default is
            // settled now.
            if (isQuestionShow) {
                relToolbar.setVisibility(View.VISIBLE);
                final String idMovieFnl;
                boolean isDefault = false;

                // No answer picked: fall back to the default option and mark it selected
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

                final String defaultOpt = isDefault ? "true" : "false";
                // 1000 ms later the playlist is rebuilt around the chosen clip: the player stops,
                // a new ConcatenatingMediaSource holds the clip and its bridge, and prepare starts
                // it at 0. hideQuestion runs first so onTracksChanged treats the new tracks as a
                // clip.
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
                        nowPlayingVideo = getVideoObject(idMovieFnl);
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
                        fbParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, movie.getGenre());
                        fbParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, movie.getTitle());
                        fbParams.putString("default", defaultOpt);

                        AppEventsLogger.newLogger(context).logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, fbParams);

                        player.stop(false);
                        relBanner.setVisibility(View.GONE);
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
                            videoSource = new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(nowPlayingVideo.getUrlResource().get(videoQuality).getAsString()));
                        }

                        if (!subtitle.equals("off")) {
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
                // A clip with a bridge: playback resumes and jumps to the start of the next
                // window, its bridge.
                UtilTadoTV.showSnackBarCenter(context, mainlayout, context.getResources().getString(R.string.text_video_play), Snackbar.LENGTH_SHORT);
                isPaused = false;
                player.setPlayWhenReady(true);
                ivPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause));
                player.seekTo(player.getNextWindowIndex(), 0);
            }
        } else {
            // No bridge: the story ends with the toolbar shown and the finish layout up.
            relToolbar.setVisibility(View.VISIBLE);
            showFinalState();
        }
    }

    private void screenClick() {
        System.out.println("Screen click");
        playerHandler.removeCallbacks(hideRunnable);
        // Toggles panel and toolbar only while playing and not in a question or at the end;
        // opening posts the 3000 ms hide again.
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

    private void collapseView() {
        // Collapses only during normal playback, the opposite case of expandView.
        if (!isQuestionShow && !isMovieEnd && !isPaused) {
            playerHandler.removeCallbacks(hideRunnable);
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            relToolbar.setVisibility(View.GONE);
        }
    }

    private void expandView() {
        // Pins the controls open only in the question, end or paused states, the same rule the
        // screen touch listener applies.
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
            Bundle extras = intent.getExtras();
            // The rating is read with "7" as the fallback; a login result instead reloads the
            // data.
            rating = extras.getString("rating", "7");
        } else if (requestCode == LOGIN_CODE && resultCode == Activity.RESULT_OK) {
            callApi();
        }
    }

    @Override
    public void onBackPressed() {
        // Back while the panel is collapsed mid-clip brings the controls back instead of leaving.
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

            // Leaves unless the ticket-limited flag is on and a ticket was spent; then the exit
            // dialog asks, except during a question, where back does nothing more. With the panel
            // collapsed during a question, back does nothing.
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
        // The dialog pauses playback unless ended; cancelling it leaves playback paused.
        if (!isMovieEnd) {
            UtilTadoTV.showSnackBarCenter(context, mainlayout, context.getResources().getString(R.string.text_video_paused), Snackbar.LENGTH_SHORT);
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
                dialog.dismiss();
            }
        });

        // Tapping outside or pressing back closes the dialog like the cancel button.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void callApi() {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.text_please_wait));
        pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pd.show();

        // After login, the player JSON for the same movie is reloaded without spending a ticket.
        TadoTV.getInstance(context).moviePlayer(idMovie, false, new Callback<RestResponse<JsonObject>>() {
            @Override
            public void onSuccess(int code, RestResponse<JsonObject> response) {
                // A response with no data goes to onFailed, which dismisses the progress dialog
                // and reports the message.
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

                    // Quality count and subtitle availability in preferences are updated from the
                    // new data.
                    JSONArray qualityArray = mainJsonData.getJSONObject("info").getJSONArray("quality");
                    UtilSessionPlayer.setQualityLength(prefPlayer, qualityArray.length());

                    JSONObject subtitleObject = mainJsonData.getJSONObject("info").getJSONObject("subtitle_name");
                    UtilSessionPlayer.setSubtitleEn(prefPlayer, subtitleObject.has("EN"));
                    UtilSessionPlayer.setSubtitleId(prefPlayer, subtitleObject.has("ID"));

                    // nowPlayingVideo is re-read from the new plot by its id; the playlist keeps
                    // its current sources.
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

    private void callTicketCheck(final Movie movie) {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.text_please_wait));
        pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pd.show();

        TadoTV.getInstance(context).ticketCheck(new Callback<RestResponse<TicketCheckResponse>>() {
            @Override
            public void onSuccess(int code, RestResponse<TicketCheckResponse> response) {
                pd.dismiss();

                if (response.getData() != null) {
                    // A ticket cost of 0 plays at once, flagged as using a ticket with 0 spent;
                    // otherwise showTicketDialog decides.
                    if (response.getData().getTicketForPlay() == 0) {
                        callMoviePlay(movie, true, 0);
                    } else {
                        showTicketDialog(movie, response.getData());
                    }
                } else {
                    UtilTadoTV.info(context, code, getString(R.string.error), response.getMessage());
                }
            }

            @Override
            public void onFailed(int code, String message) {
                pd.dismiss();

                UtilTadoTV.info(context, code, getString(R.string.error), message);
            }
        });
    }

    private void showTicketDialog(final Movie movie, final TicketCheckResponse ticketCheck) {
        // No tickets left: only a message dialog with the ticket caption shows, and nothing plays.
        if (ticketCheck.getTicketAmount() == 0) {
            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.dialog_ticket_limited);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            TextView tvMessage = dialog.findViewById(R.id.tv_message);
            tvMessage.setText(ticketCheck.getTicketCaption());

            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } else {
            // With the popup flag on, the viewer confirms spending getTicketForPlay tickets;
            // without it they are spent at once.
            if (remoteConfig.getBoolean("limit_popup_play")) {
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.dialog_ticket);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

                TextView tvTotalTicket = dialog.findViewById(R.id.tv_total_ticket);
                TextView tvUseTicket = dialog.findViewById(R.id.tv_use_ticket);
                LinearLayout linUseTicket = dialog.findViewById(R.id.lin_use_ticket);
                LinearLayout linCancel = dialog.findViewById(R.id.lin_cancel);

                tvTotalTicket.setText("x " + ticketCheck.getTicketAmount());
                tvUseTicket.setText(context.getResources().getString(R.string.text_use_ticket) + " " + ticketCheck.getTicketForPlay());

                linUseTicket.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        callMoviePlay(movie, true, ticketCheck.getTicketForPlay());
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
            } else {
                callMoviePlay(movie, true, ticketCheck.getTicketForPlay());
            }
        }
    }

    private void callMovieDetail(int idMovie) {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.text_please_wait));
        pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pd.show();

        // Fetches the episode's Movie, then runs the ticket check in ticket-limited mode or plays
        // directly with no ticket.
        TadoTV.getInstance(context).movieDetail(idMovie, new Callback<RestResponse<Movie>>() {
            @Override
            public void onSuccess(int code, RestResponse<Movie> response) {
                pd.dismiss();

                if (response.getData() != null) {
                    if (remoteConfig.getBoolean("limit_playing")) {
                        callTicketCheck(response.getData());
                    } else {
                        callMoviePlay(response.getData(), false, 0);
                    }
                } else {
                    UtilTadoTV.info(context, null, context.getString(R.string.text_oops), response.getMessage());
                }
            }

            @Override
            public void onFailed(int code, String message) {
                pd.dismiss();

                UtilTadoTV.info(context, 0, getString(R.string.text_oops), message);
            }
        });
    }

    private void callMoviePlay(final Movie movie, boolean useTicket, final int ticketForPlay) {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.text_please_wait));
        pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pd.show();

        // The player data requested is for nextEpisode, parsed as an integer.
        int episodeId = Integer.parseInt(nextEpisode);

        TadoTV.getInstance(context).moviePlayer(episodeId, useTicket, new Callback<RestResponse<JsonObject>>() {
            @Override
            public void onSuccess(int code, RestResponse<JsonObject> response) {
                if (response.getData() == null) {
                    onFailed(code, response.getMessage());
                    return;
                }
                pd.dismiss();
                Log.d("HomeResponse", response.getData().toString());

                // The player JSON goes through the "com.cynotor.tv.player" preferences. The movie,
                // ids, directory and ticket count go as Intent extras to a new instance of this
                // same activity.
                SharedPreferences sp = getSharedPreferences("com.cynotor.tv.player", MODE_PRIVATE);
                UtilSessionPlayer.setJsonTempMovie(sp, response.getData().toString());

                // getClass() restarts the running class, a subclass included; no "id" extra is
                // set, so the new data starts at plot key "0".
                Intent intent = new Intent(context, TadoTvPlayerActivity.this.getClass());
                intent.putExtra("movie", movie);
                intent.putExtra("title", movie.getTitle());
                intent.putExtra("idMovie", movie.getId());
                intent.putExtra("directory", directory);
                intent.putExtra("ticket_for_play", ticketForPlay);
                startActivity(intent);
            }

            @Override
            public void onFailed(int code, String message) {
                pd.dismiss();

                UtilTadoTV.info(context, code, getString(R.string.error), message);
            }
        });
    }

    /**
     * The screen that lists the episodes. TadoTvHorizontalActivity opens the landscape one.
     */
    protected Class<?> getEpisodeListActivityClass() {
        return EpisodeListActivity.class;
    }

    /**
     * The screen that shows the vertical banner. TadoTvHorizontalActivity opens the landscape one.
     */
    protected Class<?> getBannerActivityClass() {
        return BannerActivity.class;
    }

    /**
     * The movie now playing, as the last intent gave it. TadoTvHorizontalActivity shows its
     * details.
     */
    protected Movie getMovie() {
        // Null until getIntentData or onNewIntent reads the "movie" extra.
        return movie;
    }
}
