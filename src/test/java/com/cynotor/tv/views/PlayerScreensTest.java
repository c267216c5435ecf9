package com.cynotor.tv.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.SeekBar;

import com.cynotor.tv.R;
import com.cynotor.tv.api.StubServerCalls;
import com.cynotor.tv.api.TadoTV;
import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.rest.request.DeviceSaveRequest;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.api.rest.response.TokenData;
import com.cynotor.tv.api.session.TadoTVSession;
import com.cynotor.tv.utils.UtilSessionPlayer;
import com.cynotor.tv.views.activities.TadoTvPlayerActivity;
import com.cynotor.tv.views.dialogs.RateMovieDialog;
import com.facebook.internal.FacebookInitProvider;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens the player opens (J11 rate, J12 share, J13 banners, J14 episodes, J15 information),
 * from the player started as TrailerMovieActivity starts it.
 */
public class PlayerScreensTest extends ScreenTest {

    /** A new device's session, the story stored and the player started, as the trailer screen does. */
    private static <T extends TadoTvPlayerActivity> T play(Class<T> player, String device, final int id) throws Exception {
        // The system starts the manifest's providers with the app; Robolectric leaves it to the host.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.cynotor.tv.FacebookInitProvider");
        final TadoTV api = TadoTV.getInstance(RuntimeEnvironment.getApplication());
        final DeviceSaveRequest request = new DeviceSaveRequest();
        request.setId(device);
        TokenData token = StubServerCalls.call((StubServerCalls.Call<RestResponse<TokenData>>) c -> api.deviceSave(request, c)).body.getData();
        TadoTVSession.setSession(TadoTVSession.SessionName.TOKEN, token.getToken());
        TadoTVSession.setSession(TadoTVSession.SessionName.TYPE_TOKEN, "device");
        Movie movie = StubServerCalls.call((StubServerCalls.Call<RestResponse<Movie>>) c -> api.movieDetail(id, c)).body.getData();
        JsonObject story = StubServerCalls.call((StubServerCalls.Call<RestResponse<JsonObject>>) c -> api.moviePlayer(id, false, c)).body.getData();
        UtilSessionPlayer.setJsonTempMovie(RuntimeEnvironment.getApplication().getSharedPreferences("com.cynotor.tv.player", 0), story.toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), player);
        intent.putExtra("movie", movie);
        intent.putExtra("title", movie.getTitle());
        intent.putExtra("idMovie", movie.getId());
        intent.putExtra("directory", "home");
        intent.putExtra("ticket_for_play", 0);
        T activity = start(player, intent);
        run(500);
        return activity;
    }

    private static void ok() throws InterruptedException {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
    }

    @Test
    public void rateSendsTheRatingAndThePlayerShowsIt() throws Exception {
        TadoTvPlayerActivity player = play(TadoTvPlayerActivity.class, "rate-1", 1);
        player.findViewById(R.id.lin_rate_movie).performClick();
        Intent rate = next(player);
        RateMovieDialog dialog = follow(rate);
        ((SeekBar) dialog.findViewById(R.id.sb_rate)).setProgress(7);
        dialog.findViewById(R.id.rel_submit).performClick();
        run(1000);
        ok();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals("8", shadowOf(dialog).getResultIntent().getStringExtra("rating"));

        shadowOf(player).receiveResult(rate, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        player.findViewById(R.id.lin_rate_movie).performClick();
        assertEquals("8", next(player).getStringExtra("rating"));

        TadoTvPlayerActivity again = play(TadoTvPlayerActivity.class, "rate-1", 1);
        again.findViewById(R.id.lin_rate_movie).performClick();
        assertEquals("8", next(again).getStringExtra("rating"));
    }
}
