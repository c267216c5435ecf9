package com.cynotor.tv.views.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.cynotor.tv.R;
import com.cynotor.tv.api.TadoTV;
import com.cynotor.tv.api.model.MovieVideo;
import com.cynotor.tv.api.rest.Callback;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.api.rest.response.ShareLinkResponse;
import com.cynotor.tv.api.session.TadoTVSession;
import com.cynotor.tv.utils.UtilTadoTV;
import com.cynotor.tv.views.dialogs.VideoControlLoginBottomDialogFragment;

/**
 * Player screen with tap and double-tap seek controls, a sliding control panel and share. Seeking
 * requires login; otherwise a bottom login dialog is shown.
 */
public class TadoTvPlayerActivity extends AppCompatActivity {

    private Context context;

    private RelativeLayout mainlayout;
    private SimpleExoPlayer player;

    private RelativeLayout relToolbar;

    private SlidingUpPanelLayout slidingUpPanelLayout;
    private VideoControlLoginBottomDialogFragment videoControlLoginBottomDialogFragment;

    private Handler playerHandler;
    private Runnable hideRunnable;

    private ImageView ivPause;

    private long startMillisForward;
    private long startMillisBackward;
    private int countForward;
    private int countBackward;
    private int fastForward;
    /**
     * Compared with "0" when seeking back past the start, to choose between restarting and going
     * to the previous video.
     */
    private String lastStateMovie = "0";
    private int idMovie;
    private MovieVideo nowPlayingVideo;
    private boolean isQuestionShow, isMovieEnd = false;

    private boolean isPaused = false;
    private long startMillisTapBackward = 0;
    private int countTapBackward = 0;
    private long startMillisTapForward;
    private int countTapForward;
    private String shareLink = "";

    private Handler expandHandler;
    private Runnable expandRunnable;

    private View blocker;
    /**
     * Stored in showBottomDialogStatus to record which bottom dialog was last shown.
     */
    private static int DIALOG_BOTTOM_VIDEOCONTROLLOGIN = 6;
    private int showBottomDialogStatus = 0;
    private boolean isFirstPlayerReady = false;

    private View.OnTouchListener screenTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // When a question, the end of the movie or a pause is on screen, a touch pins the
                // panel expanded and the toolbar visible and stops auto-hide, instead of toggling
                // the controls.
                if (isQuestionShow || isMovieEnd || isPaused) {
                    playerHandler.removeCallbacks(hideRunnable);
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    relToolbar.setVisibility(View.VISIBLE);
                } else {
                    screenClick();
                }
            }
            // Returning false lets the touch continue to the view's other handlers.
            return false;
        }
    };

    private View.OnClickListener toolbarShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sharing pauses playback and keeps the controls up, unless the movie has already
            // ended.
            if (!isMovieEnd) {
                UtilTadoTV.showSnackBarCenter(context, mainlayout
                        , context.getResources().getString(R.string.text_video_paused), Snackbar.LENGTH_SHORT);
                isPaused = true;
                player.setPlayWhenReady(false);
                ivPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play));
                playerHandler.removeCallbacks(hideRunnable);
            }

            // An empty shareLink means the link must be requested first. The dialog cannot be
            // cancelled, so no second request starts while one is pending, and it is dismissed on
            // both success and failure.
            if (shareLink.equals("")) {
                final ProgressDialog pd = new ProgressDialog(context);
                pd.setCancelable(false);
                pd.setMessage(getString(R.string.text_please_wait));
                pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                pd.show();
                TadoTV.getInstance(context).getMovieShareLink(idMovie, new Callback<RestResponse<ShareLinkResponse>>() {
                    @Override
                    public void onSuccess(int i, RestResponse<ShareLinkResponse> responseRestResponse) {
                        pd.dismiss();
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareLink);
                        context.startActivity(Intent.createChooser(shareIntent, "Share Tado TV to"));
                    }

                    @Override
                    public void onFailed(int i, String s) {
                        pd.dismiss();
                        UtilTadoTV.info(context, i, getString(R.string.error), s);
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
                // Cancelling first and reposting only on a seek means the controls hide 3 s after
                // the last seek. A lone tap leaves them up for expandRunnable.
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
                // A single tap only schedules expandRunnable after 500 ms. A second tap inside
                // that window cancels it and seeks instead, so a double tap never also expands the
                // panel.
                if (countTapForward > 1) {
                    // Seeks and the login prompt wait until the player has first become ready, but
                    // tap counts still advance before then.
                    if (isFirstPlayerReady) {
                        if (TadoTVSession.isLoggedIn()) {
                            // While a question is shown, seeking is ignored, though the auto-hide
                            // timer has already been cancelled and is not reposted.
                            if (!isQuestionShow) {
                                // The text shows the total skip for the burst, but each tap seeks
                                // only one step. With fastForward at 10, a third quick tap shows
                                // "+20" and moves 10 more seconds.
                                UtilTadoTV.showSnackBarCenter(context, mainlayout
                                        , "+" + ((countTapForward - 1) * fastForward) + " " + context.getResources().getString(R.string.text_seconds)
                                        , Snackbar.LENGTH_SHORT);
                                expandHandler.removeCallbacks(expandRunnable);
                                playerHandler.postDelayed(hideRunnable, 3000);
                                // A step past the end moves on to the next video when a bridge
                                // resource exists. Otherwise playback resumes 200 ms before the
                                // end, so it finishes on its own instead of seeking past the
                                // duration.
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
                                    // fastForward is in seconds, while ExoPlayer positions are in
                                    // milliseconds.
                                    player.seekTo(player.getCurrentPosition() + (fastForward * 1000));
                                }
                            }
                        } else {
                            // The isAdded check keeps a second tap from showing the same login
                            // dialog twice. Only in that case is showBottomDialogStatus updated.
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

    private View.OnTouchListener forwardListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {
                playerHandler.removeCallbacks(hideRunnable);
                System.out.println("Count up");
                long millis = System.currentTimeMillis();
                // Unlike the tap listeners, every tap seeks here, and the window is 1000 ms. The
                // shown total is countForward * fastForward, while each tap still seeks one step.
                // Three quick taps at 10 show "+30".
                if (startMillisForward == 0 || (millis - startMillisForward) > 1000) {
                    startMillisForward = millis;
                    countForward = 1;
                } else {
                    startMillisForward = millis;
                    countForward++;
                }
                if (isFirstPlayerReady) {
                    // Reposted on every tap once the player is ready, so the controls hide 3 s
                    // after the last tap, whether or not the user is logged in.
                    playerHandler.postDelayed(hideRunnable, 3000);
                    if (TadoTVSession.isLoggedIn()) {
                        if (!isQuestionShow) {
                            UtilTadoTV.showSnackBarCenter(context, mainlayout
                                    , "+" + (countForward * fastForward) + " " + context.getResources().getString(R.string.text_seconds)
                                    , Snackbar.LENGTH_SHORT);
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
                // Because this listener always returns true, the view's own touch handling never
                // runs. The pressed state has to be set by hand on down and cleared on up.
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
                if (countTapBackward > 1) {
                    if (isFirstPlayerReady) {
                        if (TadoTVSession.isLoggedIn()) {
                            if (!isQuestionShow) {
                                UtilTadoTV.showSnackBarCenter(context, mainlayout
                                        , "-" + ((countTapBackward - 1) * fastForward) + " " + context.getResources().getString(R.string.text_seconds)
                                        , Snackbar.LENGTH_SHORT);
                                expandHandler.removeCallbacks(expandRunnable);
                                playerHandler.postDelayed(hideRunnable, 3000);
                                // A step before the start restarts the current video when
                                // lastStateMovie is "0". Any other value switches to the previous
                                // video.
                                if ((player.getCurrentPosition() - (fastForward * 1000)) < 0) {
                                    if (lastStateMovie.equals("0")) {
                                        player.seekTo(0);
                                    } else {
                                        // The blocker stays visible for one second while
                                        // executePrevious switches videos. It is hidden by a fresh
                                        // Handler, so removing callbacks on playerHandler does not
                                        // cancel it.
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
                // Same 1000 ms window as forward. The shown total counts every tap in the burst,
                // while each tap moves back one fastForward step.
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

}
