package com.cynotor.tv.views;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cynotor.tv.R;
import com.cynotor.tv.api.TadoTV;
import com.cynotor.tv.api.TadoTVLocalData;
import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.StubServerCalls.Answer;
import com.cynotor.tv.api.rest.request.DeviceSaveRequest;
import com.cynotor.tv.api.rest.request.MoviePlayLastWatchRequest;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.api.rest.response.TokenData;
import com.cynotor.tv.api.session.TadoTVSession;
import com.cynotor.tv.utils.UtilSessionPlayer;
import com.cynotor.tv.views.activities.BannerActivity;
import com.cynotor.tv.views.activities.TestPlayMovieActivity;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.JsonObject;

import com.facebook.internal.FacebookInitProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static com.cynotor.tv.api.StubServerCalls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TestPlayMovieActivityTest extends ScreenTest {

    /** Facebook's init provider, which the system creates from the manifest. */
    @Before
    public void initFacebook() {
        Robolectric.setupContentProvider(FacebookInitProvider.class);
    }

    /** A registered device's story of a title, fetched with moviePlayer as the app does. */
    static JsonObject story(int id) throws InterruptedException {
        TadoTV api = TadoTV.getInstance(RuntimeEnvironment.getApplication());
        DeviceSaveRequest device = new DeviceSaveRequest();
        device.setId("players-" + id);
        device.setModel("Robolectric");
        Answer<RestResponse<TokenData>> token = call(c -> api.deviceSave(device, c));
        TadoTVSession.setSession(TadoTVSession.SessionName.TOKEN, token.body.getData().getToken());
        Answer<RestResponse<JsonObject>> story = call(c -> api.moviePlayer(id, false, c));
        return story.body.getData();
    }

    /** Taps an option of the question twice: the first tap picks it, the second plays it. */
    static void choose(RecyclerView options, int position) {
        View option = options.getChildAt(position);
        option.performClick();
        option.performClick();
    }

    /** Started as TrailerMovieActivity starts TadoTvPlayerActivity: the story in the player preferences. */
    @Test
    public void playsAStoryWithItsBannersToItsEnd() throws Exception {
        JsonObject story = story(1);
        Answer<RestResponse<Movie>> detail = call(c -> TadoTV.getInstance(RuntimeEnvironment.getApplication()).movieDetail(1, c));
        Movie movie = detail.body.getData();
        UtilSessionPlayer.setJsonTempMovie(RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.cynotor.tv.player", 0), story.toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestPlayMovieActivity.class);
        intent.putExtra("movie", movie);
        intent.putExtra("title", movie.getTitle());
        intent.putExtra("idMovie", movie.getId());
        intent.putExtra("directory", "home");
        intent.putExtra("ticket_for_play", 0);
        TestPlayMovieActivity player = start(TestPlayMovieActivity.class, intent);

        run(3000);
        assertEquals(View.VISIBLE, player.findViewById(R.id.rel_banner).getVisibility());
        Intent banner = shadowOf(player).getNextStartedActivity();
        assertEquals(BannerActivity.class.getName(), banner.getComponent().getClassName());
        assertTrue(banner.getStringExtra("image_banner").endsWith("banner-1-v.png"));

        run(SimpleExoPlayer.WINDOW_MS);
        assertEquals(1, TadoTVLocalData.getBannerImpression().size());
        assertEquals("Open the door?", ((TextView) player.findViewById(R.id.tv_question)).getText().toString());
        RecyclerView options = player.findViewById(R.id.rv_options);
        assertEquals("Stay away", ((TextView) options.getChildAt(1).findViewById(R.id.tv_choice)).getText().toString());
        choose(options, 1);
        run(2000);
        assertEquals(View.GONE, player.findViewById(R.id.lin_question).getVisibility());
        run(SimpleExoPlayer.WINDOW_MS);
        assertEquals(View.VISIBLE, player.findViewById(R.id.lin_finish).getVisibility());
        ArrayList<MoviePlayLastWatchRequest> watched = TadoTVLocalData.getPlayLastwatched();
        assertEquals("b", watched.get(watched.size() - 1).getId());
        assertTrue(watched.get(watched.size() - 1).isEndPlot());
    }
}
