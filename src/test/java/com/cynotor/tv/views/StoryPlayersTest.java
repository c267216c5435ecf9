/*
 * Starts TestPlayMovieActivity and NewPlayMovieActivity directly, on a device registered in
 * @Before, with extras that play builds from the server's moviePlayer and movieDetail answers.
 * Each test runs the main looper in steps of SimpleExoPlayer.WINDOW_MS to move a story from clip
 * to question to chosen clip to its end. At each stage it checks the views that show. Further
 * tests cover banners and queued reports, the tutorial's skip, and the settings sheets. Others
 * cover a retry after a forced playback error, a story marked local, stopping the progress tick on
 * leaving, and MovieOptionAdapter on its own.
 */
package com.cynotor.tv.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynotor.tv.R;
import com.cynotor.tv.api.StubServerCalls.Answer;
import com.cynotor.tv.api.TadoTV;
import com.cynotor.tv.api.TadoTVLocalData;
import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.model.MovieOption;
import com.cynotor.tv.api.rest.request.DeviceSaveRequest;
import com.cynotor.tv.api.rest.request.MoviePlayLastWatchRequest;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.api.rest.response.TokenData;
import com.cynotor.tv.api.session.TadoTVSession;
import com.cynotor.tv.utils.UtilSessionFirstIn;
import com.cynotor.tv.utils.UtilSessionPlayer;
import com.cynotor.tv.views.activities.BannerActivity;
import com.cynotor.tv.views.activities.NewPlayMovieActivity;
import com.cynotor.tv.views.activities.SplashActivity;
import com.cynotor.tv.views.activities.TestPlayMovieActivity;
import com.cynotor.tv.views.adapters.MovieOptionAdapter;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import static com.cynotor.tv.api.StubServerCalls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The two players that nothing in the app starts (TestPlayMovieActivity, NewPlayMovieActivity),
 * started with the extras they read and a story of the stand-in's catalogue.
 */
public class StoryPlayersTest extends ScreenTest {
    /**
     * Set in registerDevice before each test; play and the tutorial test call the server through
     * it.
     */
    private TadoTV api;

    /** A device registered as SplashActivity does. */
    @Before
    public void registerDevice() throws Exception {
        api = TadoTV.getInstance(RuntimeEnvironment.getApplication());
        DeviceSaveRequest device = new DeviceSaveRequest();
        device.setId("story-players");
        device.setModel("Robolectric");
        // call waits for deviceSave's answer, whose token becomes both the session token and the
        // device token.
        Answer<RestResponse<TokenData>> token = call(c -> api.deviceSave(device, c));
        TadoTVSession.setSession(TadoTVSession.SessionName.TOKEN, token.body.getData().getToken());
        // TYPE_TOKEN is left as it is; the tests that need a login set it themselves.
        TadoTVSession.setSession(TadoTVSession.SessionName.TOKEN_DEVICE, token.body.getData().getToken());
    }

    /** The extras that TrailerMovieActivity gives a player, for title id; the story goes where given. */
    private Intent play(Class<?> player, int id) throws InterruptedException {
        // The story and the title's details are fetched before the player starts, so the extras
        // carry server data.
        Answer<RestResponse<JsonObject>> story = call(c -> api.moviePlayer(id, false, c));
        Answer<RestResponse<Movie>> detail = call(c -> api.movieDetail(id, c));
        Movie movie = detail.body.getData();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), player);
        // The story goes both into the data extra, which NewPlayMovieActivity reads, and into the
        // player preferences below, where TestPlayMovieActivity reads it.
        intent.putExtra("data", story.body.getData().toString());
        intent.putExtra("movie", movie);
        intent.putExtra("title", movie.getTitle());
        intent.putExtra("idMovie", movie.getId());
        intent.putExtra("directory", "home");
        intent.putExtra("ticket_for_play", 0);
        UtilSessionPlayer.setJsonTempMovie(RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.cynotor.tv.player", 0), story.body.getData().toString());
        return intent;
    }

    /** Taps an option of the question twice: the first tap picks it, the second plays it. */
    private static void choose(RecyclerView options, int position) {
        // Both clicks land with no looper run between them, so the pick and the play happen back
        // to back.
        View option = options.getChildAt(position);
        option.performClick();
        option.performClick();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A player screen's player reports a playback error (the stand-in plays without one), and the user retries. */
    static void retryAfterError(Object screen) throws Exception {
        // getDeclaredField looks only at the screen's own class, so the listener field must be
        // declared there, not inherited.
        Field listener = screen.getClass().getDeclaredField("playerListener");
        listener.setAccessible(true);
        // ExoPlaybackException's (int, Throwable) constructor is reached by reflection with
        // setAccessible; the error is built with type 1 and an IOException.
        Constructor<ExoPlaybackException> error = ExoPlaybackException.class.getDeclaredConstructor(int.class, Throwable.class);
        error.setAccessible(true);
        ((Player.EventListener) listener.get(screen)).onPlayerError(error.newInstance(1, new IOException("connection lost")));
        // The error's alert dialog is expected to be showing; its positive button is the retry.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Started as TrailerMovieActivity starts TadoTvPlayerActivity: the story in the player preferences. */
    @Test
    public void testPlayerPlaysAStoryWithItsBannersToItsEnd() throws Exception {
        TestPlayMovieActivity player = start(TestPlayMovieActivity.class, play(TestPlayMovieActivity.class, 1));

        // Three seconds in, the banner shows and BannerActivity has been started with the banner
        // image.
        run(3000);
        assertEquals(View.VISIBLE, player.findViewById(R.id.rel_banner).getVisibility());
        Intent banner = shadowOf(player).getNextStartedActivity();
        assertEquals(BannerActivity.class.getName(), banner.getComponent().getClassName());
        assertTrue(banner.getStringExtra("image_banner").endsWith("banner-1-v.png"));

        // One WINDOW_MS more brings the first clip to its question.
        run(SimpleExoPlayer.WINDOW_MS);
        View screen = player.getWindow().getDecorView();
        assertEquals("Open the door?", text(screen, R.id.tv_question));
        RecyclerView options = player.findViewById(R.id.rv_options);
        assertEquals("Stay away", text(options.getChildAt(1), R.id.tv_choice));
        // Option 1, Stay away, is picked and played; two seconds later the question has gone.
        choose(options, 1);
        run(2000);
        assertEquals(View.GONE, player.findViewById(R.id.lin_question).getVisibility());
        run(SimpleExoPlayer.WINDOW_MS);
        assertEquals(View.VISIBLE, player.findViewById(R.id.lin_finish).getVisibility());
        ArrayList<MoviePlayLastWatchRequest> watched = TadoTVLocalData.getPlayLastwatched();
        // The last queued last-watched entry has id b, with its end-of-plot flag set.
        assertEquals("b", watched.get(watched.size() - 1).getId());
        assertTrue(watched.get(watched.size() - 1).isEndPlot());
        // The banner impression may be queued after the ending, so it is polled for up to 50
        // rounds of 200 ms.
        for (int i = 0; i < 50 && TadoTVLocalData.getBannerImpression() == null; i++) run(200);
        assertEquals(1, TadoTVLocalData.getBannerImpression().size());
    }

    /** The story in the extra "data": clip, bridge with the question, the chosen clip, the end. */
    @Test
    public void newPlayerPlaysAStoryToItsEnd() throws Exception {
        NewPlayMovieActivity player = start(NewPlayMovieActivity.class, play(NewPlayMovieActivity.class, 2));
        View screen = player.getWindow().getDecorView();
        // The title shows before the looper has run.
        assertEquals("Night Shift", text(screen, R.id.tv_title));

        // One window plus a second brings story 2's first clip to its question.
        run(SimpleExoPlayer.WINDOW_MS + 1000);
        assertEquals("Check the patient?", text(screen, R.id.tv_question));
        RecyclerView options = player.findViewById(R.id.rv_options);
        assertEquals("Call the doctor", text(options.getChildAt(1), R.id.tv_choice));
        // Option 1, Call the doctor, is picked and played.
        choose(options, 1);
        run(2000);
        assertEquals(View.GONE, player.findViewById(R.id.lin_question).getVisibility());
        // The chosen clip then runs one window to the finish view.
        run(SimpleExoPlayer.WINDOW_MS);
        assertEquals(View.VISIBLE, player.findViewById(R.id.lin_finish).getVisibility());
    }

    /** The tutorial: no toolbar, the skip button after the first choice, skipping marks it seen. */
    @Test
    public void newPlayerTutorialCanBeSkipped() throws Exception {
        // The tutorial story comes from movieTutorial and goes only into the data extra, with
        // is_tutorial set and no other extras.
        Answer<RestResponse<JsonObject>> tutorial = call(c -> api.movieTutorial(c));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPlayMovieActivity.class);
        intent.putExtra("data", tutorial.body.getData().toString());
        intent.putExtra("is_tutorial", true);
        NewPlayMovieActivity player = start(NewPlayMovieActivity.class, intent);
        assertEquals(View.GONE, player.findViewById(R.id.rel_toolbar).getVisibility());

        run(SimpleExoPlayer.WINDOW_MS + 1000);
        // The tooltip shows over the tutorial's first question.
        assertEquals(View.VISIBLE, player.findViewById(R.id.rel_tooltip).getVisibility());
        choose((RecyclerView) player.findViewById(R.id.rv_options), 0);
        run(2000);
        // The skip toolbar appears after the first choice.
        assertEquals(View.VISIBLE, player.findViewById(R.id.rel_toolbar_skip).getVisibility());
        player.findViewById(R.id.rel_skip).performClick();
        // Skipping leads to the splash and clears the first-in tutorial flag.
        assertEquals(SplashActivity.class.getName(), next(player).getComponent().getClassName());
        assertFalse(UtilSessionFirstIn.isShowTutorial(player.getSharedPreferences("com.cynotor.tv.firstin", 0)));
    }

    /** A logged-in user's subtitle sheet offers the story's languages, and a second tap on its row keeps the one sheet. */
    @Test
    public void newPlayerSubtitleSheetFollowsTheStory() throws Exception {
        // A logged-in session, for which the settings sheet offers subtitles.
        TadoTVSession.setSession(TadoTVSession.SessionName.TYPE_TOKEN, TadoTVSession.TYPE_TOKEN_LOGIN);
        NewPlayMovieActivity player = start(NewPlayMovieActivity.class, play(NewPlayMovieActivity.class, 3));
        player.findViewById(R.id.iv_toolbar_setting).performClick();
        run(500);
        View subtitleRow = ((DialogFragment) player.getSupportFragmentManager()
                .findFragmentByTag("setting_dialog_fragment")).getDialog().findViewById(R.id.rel_subtitle);
        // The subtitle row is tapped twice with a run between; the check below reads the one
        // subtitle_dialog_fragment found by tag.
        subtitleRow.performClick();
        run(500);
        subtitleRow.performClick();
        run(500);
        DialogFragment subtitles = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag("subtitle_dialog_fragment");
        // English is offered because story 3 carries that language.
        assertEquals(View.VISIBLE, subtitles.getView().findViewById(R.id.rel_english).getVisibility());
    }

    /** A playback error in the bridge: retry plays on from the bridge, under its question, to the next clip. */
    @Test
    public void testPlayerRetriesTheBridgeThatFailed() throws Exception {
        TestPlayMovieActivity player = start(TestPlayMovieActivity.class, play(TestPlayMovieActivity.class, 1));
        // One window plus two seconds puts the player in the bridge with its question showing.
        run(SimpleExoPlayer.WINDOW_MS + 2000);
        assertEquals(View.VISIBLE, player.findViewById(R.id.lin_question).getVisibility());
        // The error is raised while the question shows. After the retry and one more window the
        // question has gone, so play went on to the next clip.
        retryAfterError(player);
        run(SimpleExoPlayer.WINDOW_MS);
        assertEquals(View.GONE, player.findViewById(R.id.lin_question).getVisibility());
    }

    /** A story stored as local assets (no URL resources): a quality change, then its question leads on. */
    @Test
    public void testPlayerPlaysALocalStory() throws Exception {
        TadoTVSession.setSession(TadoTVSession.SessionName.TYPE_TOKEN, TadoTVSession.TYPE_TOKEN_LOGIN);
        // The intent is built first, since play writes the story to the player preferences that
        // are rewritten below.
        Intent intent = play(TestPlayMovieActivity.class, 1);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.cynotor.tv.player", 0);
        JsonObject story = new JsonParser().parse(UtilSessionPlayer.getJsonTempMovie(prefs)).getAsJsonObject();
        // Every clip in moviePlot is marked is_local and loses url_resource and
        // bridge_url_resource.
        for (Map.Entry<String, JsonElement> clip : story.getAsJsonObject("moviePlot").entrySet()) {
            clip.getValue().getAsJsonObject().addProperty("is_local", true);
            clip.getValue().getAsJsonObject().remove("url_resource");
            clip.getValue().getAsJsonObject().remove("bridge_url_resource");
        }
        // The story is written back before the player starts, since TestPlayMovieActivity reads it
        // from these preferences.
        UtilSessionPlayer.setJsonTempMovie(prefs, story.toString());
        TestPlayMovieActivity player = start(TestPlayMovieActivity.class, intent);
        run(1000);
        // Opens the settings sheet, then its video quality sheet, then picks the low quality.
        player.findViewById(R.id.iv_toolbar_setting).performClick();
        run(500);
        ((DialogFragment) player.getSupportFragmentManager().findFragmentByTag("setting_dialog_fragment"))
                .getDialog().findViewById(R.id.rel_video_quality).performClick();
        run(500);
        ((DialogFragment) player.getSupportFragmentManager().findFragmentByTag("video_dialog_fragment"))
                .getDialog().findViewById(R.id.rel_low).performClick();
        // Two windows and two seconds after the change, neither the question nor the finish view
        // shows.
        run(2 * SimpleExoPlayer.WINDOW_MS + 2000);
        assertEquals(View.GONE, player.findViewById(R.id.lin_finish).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.lin_question).getVisibility());
    }

    /** Both players, left (one within 500 ms of being ready), stop their progress tick. */
    @Test
    public void storyPlayersStopTheirTickWhenLeft() throws Exception {
        // The test player is left 200 ms after setup, inside the 500 ms named above; the new
        // player is left after three seconds.
        ActivityController<TestPlayMovieActivity> test = Robolectric.buildActivity(TestPlayMovieActivity.class, play(TestPlayMovieActivity.class, 1)).setup();
        run(200);
        test.pause().stop().destroy();
        ActivityController<NewPlayMovieActivity> newPlayer = Robolectric.buildActivity(NewPlayMovieActivity.class, play(NewPlayMovieActivity.class, 2)).setup();
        run(3000);
        newPlayer.pause().stop().destroy();
        // Fifteen seconds of looper time let any leftover tick fire; a next task time of zero
        // means nothing is left scheduled on the main looper.
        run(15000);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /** An option row hidden as an unselected animated option shows once the option is selected. */
    @Test
    public void aSelectedOptionShowsOnItsRow() {
        // The adapter is used without an activity: one animated option is bound unselected, then
        // bound again once selected.
        ArrayList<MovieOption> options = new ArrayList<>();
        options.add(new MovieOption());
        options.get(0).setAnimation(true);
        MovieOptionAdapter adapter = new MovieOptionAdapter(RuntimeEnvironment.getApplication(), options);
        // A FrameLayout serves as the parent that the view holder is inflated for.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0);
        options.get(0).setSelected(true);
        adapter.onBindViewHolder(row, 0);
        // Rebinding the same holder after selection must make its row visible again.
        assertEquals(View.VISIBLE, row.itemView.getVisibility());
    }
}
