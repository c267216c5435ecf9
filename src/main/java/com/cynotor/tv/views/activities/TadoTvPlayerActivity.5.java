package com.cynotor.tv.views.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.cynotor.tv.R;
import com.cynotor.tv.TadoTVApp;
import com.cynotor.tv.api.TadoTV;
import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.model.MovieVideo;
import com.cynotor.tv.api.model.VideoMetadata;
import com.cynotor.tv.api.rest.Callback;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.api.rest.response.ShareLinkResponse;
import com.cynotor.tv.utils.FirebaseAnalyticsConst;
import com.cynotor.tv.utils.TextureVideoView;
import com.cynotor.tv.utils.UtilTadoTV;
import com.cynotor.tv.views.dialogs.RateMovieDialog;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Player screen for an interactive movie: ExoPlayer playback with pause, replay, rewind, choice
 * buttons, rating, sharing and a sliding control panel.
 */
public class TadoTvPlayerActivity extends AppCompatActivity {

    //region Variables and Constant
    private static int RATE_CODE = 212;
    private int idMovie;
    private Context context;

    private RelativeLayout mainlayout, relToolbar, relChoiceFirst, relChoiceSecond, relBanner;
    private TextView tvChoiceFirst, tvChoiceSecond;
    private ImageView ivRateMovie, ivShare;
    private ImageView ivPause, ivReplay, ivLastCheck;

    private SlidingUpPanelLayout slidingUpPanelLayout;
    private ConcatenatingMediaSource mediaSource;
    private SimpleExoPlayer player;
    private TextureVideoView placeVideo;

    private boolean isQuestionShow;

    /**
     * Playback position that replay resets to 0.
     */
    long lastPosition = 0;
    private Handler mSeekbarUpdateHandler = new Handler();
    private Handler playerHandler;
    private Runnable hideRunnable;

    private JSONObject jsonData;
    private VideoMetadata bannerMetadata;

    /**
     * Key of the current entry in jsonData; replay resets it to "0", the key whose "id" names the
     * first video.
     */
    private String lastStateMovie = "0";
    private String title;

    /**
     * Replay restores -1 along with the other question state.
     */
    private int posAnwer = -1;

    private Movie movie;
    private MovieVideo nowPlayingVideo;
    private boolean isMovieEnd = false;
    private boolean isPaused = false;
    /**
     * Sent to the rating dialog as a string, not a number.
     */
    private String rating = "7";
    private String shareLink = "";
    /**
     * Key used to pick the localized strings out of the video title and clip title objects.
     */
    private String language = "ID";
    private FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
    private int ticketForPlay;
    //endregion

    //region EventListener
    private View.OnClickListener rateListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ivRateMovie.performClick();
            // idMovie is sent as a String, so the dialog reads it as a string extra.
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
            // An empty link means none is held yet, so one is requested first. The progress dialog
            // cannot be cancelled and is dismissed in both callbacks, so the user waits for the
            // request to end.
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
                // Share analytics are sent only in this branch, where a link is already held.
                HashMap<String, String> eventParams = new HashMap<>();
                if (nowPlayingVideo.getSeriesTitle() != null && !nowPlayingVideo.getSeriesTitle().equals("")) {
                    eventParams.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_SERIES);
                    eventParams.put(FirebaseAnalyticsConst.PARAM_SERIES_TITLE, nowPlayingVideo.getSeriesTitle());
                } else {
                    eventParams.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_MOVIE);
                }
                eventParams.put(FirebaseAnalyticsConst.PARAM_CONTENT_TITLE, nowPlayingVideo.getTitle().get(language).getAsString());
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
            // getPlayWhenReady() is true while playing or buffering to play, so a tap in that
            // state pauses.
            if (player.getPlayWhenReady()) {
                UtilTadoTV.showSnackBarCenter(context, mainlayout, context.getResources().getString(R.string.text_video_paused), -1);
                //firebase track event start
                HashMap<String, String> eventParams = new HashMap<>();
                if (nowPlayingVideo.getSeriesTitle() != null && !nowPlayingVideo.getSeriesTitle().equals("")) {
                    eventParams.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_SERIES);
                    eventParams.put(FirebaseAnalyticsConst.PARAM_SERIES_TITLE, nowPlayingVideo.getSeriesTitle());
                } else {
                    eventParams.put(FirebaseAnalyticsConst.PARAM_CONTENT_TYPE, FirebaseAnalyticsConst.PARAM_CONTENT_TYPE_MOVIE);
                }
                eventParams.put(FirebaseAnalyticsConst.PARAM_CONTENT_TITLE, title);
                // Clip title is optional; an empty string is sent when there is none for the
                // current language.
                if (nowPlayingVideo.getClipTitle() != null && nowPlayingVideo.getClipTitle().has(language)) {
                    eventParams.put(FirebaseAnalyticsConst.PARAM_CLIP_TITLE, nowPlayingVideo.getClipTitle().get(language).getAsString());
                } else {
                    eventParams.put(FirebaseAnalyticsConst.PARAM_CLIP_TITLE, "");
                }
                TadoTVApp.getInstance().setEventTracker(FirebaseAnalyticsConst.EVENT_CONTENT_PAUSE, eventParams);//firebase track event

                // thumbnailListener reads isPaused to keep the controls shown while paused.
                isPaused = true;
                player.setPlayWhenReady(false);
                ivPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play));
                // Cancel the pending auto-hide so the controls stay visible while paused.
                playerHandler.removeCallbacks(hideRunnable);
            } else {
                UtilTadoTV.showSnackBarCenter(context, mainlayout, context.getResources().getString(R.string.text_video_play), -1);
                isPaused = false;
                player.setPlayWhenReady(true);
                ivPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause));
                // On resume, hide the controls again after 3000 ms.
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

                // Reset all question and position state so playback restarts as if from the
                // beginning.
                lastStateMovie = "0";
                posAnwer = -1;
                lastPosition = 0;
                isQuestionShow = false;
                isMovieEnd = false;
                // A missing "0" entry throws JSONException, which is caught below after the resets
                // above have already run.
                String id = jsonData.getJSONObject("0").getString("id");

                nowPlayingVideo = getVideoObject(id);
                hideQuestion();
                placeVideo.play();
                placeVideo.setVisibility(View.VISIBLE);
                relBanner.setVisibility(View.GONE);
                bannerMetadata = nowPlayingVideo.getMetadata();
                // Keeps only the sources at indices 0 and 1. The loop runs from the end so earlier
                // indices do not shift; for example, size 5 removes 4, 3 and 2. With 2 or fewer
                // sources, nothing is removed.
                for (int i = mediaSource.getSize() - 1; i > 1; i--) {
                    mediaSource.removeMediaSource(i);
                }
                // Window 0, position 0: the first source in the concatenation.
                player.seekTo(0, 0);
                player.setPlayWhenReady(true);

                // The handler is created on the click thread's looper, and changeVideoQuality runs
                // 500 ms after playback restarts.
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
            // Both branches send the same parameters. Only the event name depends on whether the
            // movie had ended, and executePrevious runs in either case.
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
                // The title is guarded here, and an empty string is sent when it has no entry for
                // the current language.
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
            // A tap toggles the controls through screenClick only during plain playback. While a
            // question shows, after the end, or while paused, it cancels the auto-hide and forces
            // the panel and toolbar open.
            if (!isQuestionShow && !isMovieEnd && !isPaused) {
                screenClick();
            } else {
                playerHandler.removeCallbacks(hideRunnable);
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                relToolbar.setVisibility(View.VISIBLE);
            }
        }
    };

    private View.OnClickListener mainPlayerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            collapseView();
        }
    };

    /**
     * Returns false so the touch is not consumed and click handling still receives it; the
     * collapse runs as soon as the finger goes down.
     */
    private View.OnTouchListener mainPlayerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                collapseView();
            }
            return false;
        }
    };

    /**
     * Only swaps the highlight so the first choice looks selected; no answer is recorded here.
     */
    private View.OnClickListener choice1Listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            relChoiceFirst.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_extra_white));
            relChoiceSecond.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_extra_stroke_white));
            tvChoiceFirst.setTextColor(ContextCompat.getColor(context, R.color.black));
            tvChoiceSecond.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
    };

    /**
     * Mirror of choice1Listener with the second choice highlighted.
     */
    private View.OnClickListener choice2Listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            relChoiceFirst.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_extra_stroke_white));
            relChoiceSecond.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_extra_white));
            tvChoiceFirst.setTextColor(ContextCompat.getColor(context, R.color.white));
            tvChoiceSecond.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
    };

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Stop the seekbar update loop before leaving so it does not keep running after the
            // screen closes.
            mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
            // With the remote "limit_playing" flag on and a nonzero ticketForPlay, leaving goes
            // through the exit dialog. In every other case the activity just finishes.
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
}
