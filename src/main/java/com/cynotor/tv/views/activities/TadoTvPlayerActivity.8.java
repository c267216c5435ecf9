package com.cynotor.tv.views.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.cynotor.tv.R;
import com.cynotor.tv.api.session.TadoTVSession;
import com.cynotor.tv.utils.UtilSessionPlayer;
import com.cynotor.tv.utils.UtilTadoTV;
import com.cynotor.tv.views.adapters.MovieOptionAdapter;
import com.cynotor.tv.views.dialogs.LoginDialog;
import com.cynotor.tv.views.dialogs.SettingBottomDialogFragment;
import com.cynotor.tv.views.dialogs.SubtitleBottomDialogFragment;
import com.cynotor.tv.views.dialogs.SubtitleLoginBottomDialogFragment;
import com.cynotor.tv.views.dialogs.VideoBottomDialogFragment;
import com.cynotor.tv.views.dialogs.VideoControlLoginBottomDialogFragment;
import com.cynotor.tv.views.dialogs.VideoLoginBottomDialogFragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Full-screen player screen that owns the ExoPlayer instance and the stack of bottom sheets for
 * settings, video quality, subtitles and login prompts.
 */
public class TadoTvPlayerActivity extends AppCompatActivity {
    private Context context;
    private SharedPreferences prefPlayer;
    private JSONObject mainJsonData;
    private SimpleExoPlayer player;
    private RelativeLayout mainlayout;
    private Handler playerHandler;
    /**
     * Tracks which bottom sheet is open: 0 for none, otherwise one of the DIALOG_BOTTOM_* values.
     * No value 1 is assigned in this file.
     */
    private int showBottomDialogStatus = 0;
    /**
     * Request code for the LoginDialog activity; the login result comes back in onActivityResult
     * under this code.
     */
    private static int LOGIN_CODE = 505;
    private boolean isMovieEnd = false;
    private boolean isPaused = false;
    /**
     * Starting choices before anything is read from prefPlayer: automatic quality, subtitles off
     * and adapter language "ID".
     */
    private String videoQuality = "auto";
    private String subtitle = "off";
    private String language = "ID";

    private MovieOptionAdapter adapter;

    private SettingBottomDialogFragment settingBottomDialogFragment;
    private SubtitleBottomDialogFragment subtitleBottomDialogFragment;
    private SubtitleLoginBottomDialogFragment subtitleLoginBottomDialogFragment;
    private VideoBottomDialogFragment videoBottomDialogFragment;
    private VideoLoginBottomDialogFragment videoLoginBottomDialogFragment;
    private VideoControlLoginBottomDialogFragment videoControlLoginBottomDialogFragment;
    private ImageView ivPause;

    private Runnable hideRunnable;

    private static int DIALOG_BOTTOM_VIDEO = 2;
    private static int DIALOG_BOTTOM_SUBTITLE = 3;
    private static int DIALOG_BOTTOM_VIDEOLOGIN = 4;
    private static int DIALOG_BOTTOM_SUBTITLELOGIN = 5;

    /**
     * Builds every bottom sheet and wires its listeners. The listeners use player, playerHandler,
     * hideRunnable, adapter, ivPause and mainlayout when they fire, so those must be set before
     * any sheet is shown. mainJsonData and prefPlayer must be set before this runs.
     */
    private void initBottomDialog(){
        settingBottomDialogFragment = SettingBottomDialogFragment.newInstance();
        subtitleLoginBottomDialogFragment = SubtitleLoginBottomDialogFragment.newInstance();
        videoLoginBottomDialogFragment = VideoLoginBottomDialogFragment.newInstance();
        videoControlLoginBottomDialogFragment = VideoControlLoginBottomDialogFragment.newInstance();
        videoBottomDialogFragment = VideoBottomDialogFragment.newInstance();
        subtitleBottomDialogFragment = SubtitleBottomDialogFragment.newInstance();
        // A missing "info", "quality" or "subtitle_name" key throws here and skips the remaining
        // preference writes. Quality length is stored first, so it survives a missing
        // "subtitle_name". The listeners below are wired either way.
        try {
            JSONArray jsonArray = mainJsonData.getJSONObject("info").getJSONArray("quality");
            UtilSessionPlayer.setQualityLength(prefPlayer, jsonArray.length());

            JSONObject jsonObject = mainJsonData.getJSONObject("info").getJSONObject("subtitle_name");
            // Only the presence of each language key counts; its value is never read.
            UtilSessionPlayer.setSubtitleEn(prefPlayer, jsonObject.has("EN"));
            UtilSessionPlayer.setSubtitleId(prefPlayer, jsonObject.has("ID"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        settingBottomDialogFragment.setOnSubtitleClickListener(new SettingBottomDialogFragment.OnSubtitleClickListener() {
            @Override
            public void onItemClick(View view) {
                if(TadoTVSession.isLoggedIn()) {
                    // The isAdded check stops a second show() of a sheet that is already attached.
                    // The status is still updated when the sheet was already showing.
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
        settingBottomDialogFragment.setOnDismissListener(new SettingBottomDialogFragment.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Closing the settings sheet restarts the 3000 ms timer that runs hideRunnable.
                playerHandler.postDelayed(hideRunnable, 3000);
            }
        });

        subtitleLoginBottomDialogFragment.setOnSignUpLoginClickListener(new SubtitleLoginBottomDialogFragment.OnSignUpLoginClickListener() {
            @Override
            public void onItemClick(View v) {
                if (subtitleLoginBottomDialogFragment != null) {
                    subtitleLoginBottomDialogFragment.dismiss();
                }
                showBottomDialogStatus = 0;

                // Playback is paused before the login screen opens, unless the movie has already
                // ended. isPaused and the play icon are kept in line with the player.
                if(!isMovieEnd) {
                    UtilTadoTV.showSnackBarCenter(context, mainlayout, context.getResources().getString(R.string.text_video_paused), -1);
                    isPaused = true;
                    player.setPlayWhenReady(false);

                    ivPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play));
                }
                // Cancels any pending hideRunnable so it does not fire while the login screen is
                // up.
                playerHandler.removeCallbacks(hideRunnable);

                Intent intent = new Intent(context, LoginDialog.class);
                startActivityForResult(intent, LOGIN_CODE);
            }
        });
        // Closing a login sheet also closes the settings sheet beneath it. That close goes through
        // the settings dismiss listener, which posts hideRunnable again.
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
                    UtilTadoTV.showSnackBarCenter(context, mainlayout, context.getResources().getString(R.string.text_video_paused), -1);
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
                    UtilTadoTV.showSnackBarCenter(context, mainlayout, context.getResources().getString(R.string.text_video_paused), -1);
                    isPaused = true;
                    player.setPlayWhenReady(false);

                    ivPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play));
                }
                playerHandler.removeCallbacks(hideRunnable);

                Intent intent = new Intent(context, LoginDialog.class);
                startActivityForResult(intent, LOGIN_CODE);
            }
        });
        // Unlike the other login sheets, this one does not close the settings sheet when it is
        // dismissed.
        videoControlLoginBottomDialogFragment.setOnDismissListener(new VideoControlLoginBottomDialogFragment.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (videoControlLoginBottomDialogFragment != null) {
                    videoControlLoginBottomDialogFragment.dismiss();
                }
                showBottomDialogStatus = 0;
            }
        });

        // Each quality choice writes the value to prefPlayer before changeVideoQuality() runs,
        // then closes the sheet. The sheet's own dismiss listener then closes the settings sheet
        // as well.
        videoBottomDialogFragment.setOnAutomaticClickListener(new VideoBottomDialogFragment.OnAutomaticClickListener() {
            @Override
            public void onItemClick(View view) {
                videoQuality = "auto";
                // The strings saved here are "auto", "low", "basic", "high" and "ultra".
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

        // Turning subtitles off sets the adapter language to the device language instead of a
        // subtitle code. The adapter language is updated before changeSubtitle() runs.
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
                // Subtitle and adapter language take the same code, "ID" or "EN". These match the
                // keys checked in "subtitle_name" above.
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
        // Closing the subtitle sheet also closes the settings sheet and resets the status to 0.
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
}
