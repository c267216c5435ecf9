package com.cynotor.tv.views.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;
import com.cynotor.tv.R;
import com.cynotor.tv.api.TadoTV;
import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.model.MovieVideo;
import com.cynotor.tv.api.rest.Callback;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.api.rest.response.TicketCheckResponse;
import com.cynotor.tv.utils.UtilSessionPlayer;
import com.cynotor.tv.utils.UtilTadoTV;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays a movie, then chains detail, ticket check and player calls to open the next episode in a
 * new instance of this activity.
 */
public class TadoTvPlayerActivity extends AppCompatActivity {

    private Context context;

    private SharedPreferences prefPlayer;
    private String data, id, nextEpisode, directory;
    private JSONObject jsonData, mainJsonData;

    private MovieVideo nowPlayingVideo;
    private int idMovie;

    private FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

    /**
     * Reloads player data for idMovie and saves the quality count and subtitle flags to
     * prefPlayer.
     */
    private void callApi() {
        // The dialog cannot be cancelled, so both callbacks must dismiss it or the screen stays
        // blocked.
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.text_please_wait));
        pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pd.show();

        TadoTV.getInstance(context).moviePlayer(idMovie, false, new Callback<RestResponse<JsonObject>>() {
            @Override
            public void onSuccess(int code, RestResponse<JsonObject> response) {
                pd.dismiss();
                Log.d("HomeResponse", response.getData().toString());

                data = response.getData().toString();

                try {
                    mainJsonData = new JSONObject(data);
                    jsonData = mainJsonData.getJSONObject("moviePlot");

                    JSONArray qualityArray = mainJsonData.getJSONObject("info").getJSONArray("quality");
                    UtilSessionPlayer.setQualityLength(prefPlayer, qualityArray.length());

                    JSONObject subtitleObject = mainJsonData.getJSONObject("info").getJSONObject("subtitle_name");
                    UtilSessionPlayer.setSubtitleEn(prefPlayer, subtitleObject.has("EN"));
                    UtilSessionPlayer.setSubtitleId(prefPlayer, subtitleObject.has("ID"));

                    // nowPlayingVideo must already be set, because its id picks the video out of
                    // the new data. Only JSONException is caught, so a missing key stops the later
                    // steps: the quality count may be saved while the subtitle flags keep their
                    // earlier values.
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
                    // A ticket cost of 0 plays at once without asking. useTicket is still true,
                    // with 0 passed on as the count.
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

    /**
     * Picks between the out-of-tickets dialog, the confirm dialog, or direct playback.
     */
    private void showTicketDialog(final Movie movie, final TicketCheckResponse ticketCheck) {
        // With no tickets left, only the caption dialog is shown and nothing plays.
        if (ticketCheck.getTicketAmount() == 0) {
            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.dialog_ticket_limited);
            // A colour value of 0 is fully transparent, so only the layout's own background is
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            TextView tvMessage = dialog.findViewById(R.id.tv_message);
            tvMessage.setText(ticketCheck.getTicketCaption());

            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } else {
            // The "limit_popup_play" remote flag decides whether the user confirms spending
            // tickets. When it is off, tickets are spent with no prompt.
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

    /**
     * Loads the movie, then either checks tickets or starts playback, depending on remote config.
     */
    private void callMovieDetail(int idMovie) {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.text_please_wait));
        pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pd.show();

        TadoTV.getInstance(context).movieDetail(idMovie, new Callback<RestResponse<Movie>>() {
            @Override
            public void onSuccess(int code, RestResponse<Movie> response) {
                pd.dismiss();

                if (response.getData() != null) {
                    // The "limit_playing" remote flag turns on the ticket check. Without it, the
                    // movie plays with useTicket false and a ticket count of 0.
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

        // The request uses the episode id held in nextEpisode, not movie's id. Integer.parseInt
        // throws NumberFormatException when nextEpisode is null or not a number, and that happens
        // after the dialog is shown, so it is never dismissed.
        int episodeId = Integer.parseInt(nextEpisode);

        TadoTV.getInstance(context).moviePlayer(episodeId, useTicket, new Callback<RestResponse<JsonObject>>() {
            @Override
            public void onSuccess(int code, RestResponse<JsonObject> response) {
                pd.dismiss();
                Log.d("HomeResponse", response.getData().toString());

                // The player JSON goes through the "com.cynotor.tv.player" preferences. The movie,
                // ids, directory and ticket count go as Intent extras to a new instance of this
                // same activity.
                SharedPreferences sp = getSharedPreferences("com.cynotor.tv.player", MODE_PRIVATE);
                UtilSessionPlayer.setJsonTempMovie(sp, response.getData().toString());

                Intent intent = new Intent(context, TadoTvPlayerActivity.class);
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
}
