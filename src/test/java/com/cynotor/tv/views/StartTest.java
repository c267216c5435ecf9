/*
 * Drives SplashActivity against a StubServer started anew for each test, so every launch is a
 * first install until a test registers. It checks the first launch, the retry dialog after a
 * failed device save, and the tutorial's question, retry and skip. It also checks the returning
 * launch into MainActivity with its one-time extras, and how a launch sends or keeps the queued
 * play and banner events. The tests chain launch, follow and next, which run the main looper until
 * the following screen is started.
 */
package com.cynotor.tv.views;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cynotor.tv.R;
import com.cynotor.tv.api.StubServerCalls;
import com.cynotor.tv.api.TadoTV;
import com.cynotor.tv.api.TadoTVLocalData;
import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.model.MovieLite;
import com.cynotor.tv.api.rest.RestService;
import com.cynotor.tv.api.rest.request.BannerTrackRequest;
import com.cynotor.tv.api.rest.request.MoviePlayLastWatchRequest;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.api.session.TadoTVSession;
import com.cynotor.tv.stub.StubServer;
import com.cynotor.tv.utils.UtilSessionFirstIn;
import com.cynotor.tv.utils.UtilSessionPlayer;
import com.cynotor.tv.views.activities.MainActivity;
import com.cynotor.tv.views.activities.SplashActivity;
import com.cynotor.tv.views.activities.TutorialMovieActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: SplashActivity's first and returning launches, the tutorial, and the queued events.
 */
public class StartTest extends ScreenTest {

    /** Each test is a new install: a server that knows no device yet. */
    @Before
    public void newInstall() throws Exception {
        // JUnit runs ScreenTest's @Before first, so this replaces the server started there with a
        // new one that knows no device.
        newServer();
    }

    static void newServer() throws Exception {
        // The server is stopped before it starts again; start(0) answers the base URL that the app
        // then reads from the property.
        StubServer.stop();
        System.setProperty(RestService.API_URL_PROPERTY, StubServer.start(0));
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static boolean tutorialToShow() {
        // True while the tutorial is still to be shown, as UtilSessionFirstIn reads it from the
        // first-in preferences.
        return UtilSessionFirstIn.isShowTutorial(app().getSharedPreferences("com.cynotor.tv.firstin", Context.MODE_PRIVATE));
    }

    private static Intent launch() throws Exception {
        // Fails if the splash starts nothing within next's 200 rounds of 100 ms, that is 20 s of
        // looper time.
        return next(start(SplashActivity.class, new Intent(app(), SplashActivity.class)));
    }

    @Test
    public void firstLaunchRegistersTheDeviceAndOpensTheTutorial() throws Exception {
        Intent tutorial = launch();
        assertEquals(TutorialMovieActivity.class.getName(), tutorial.getComponent().getClassName());
        assertTrue(tutorial.getBooleanExtra("is_tutorial", false));
        String token = TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN);
        assertFalse(token.isEmpty());
        assertEquals(token, TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN_DEVICE));
        // A first launch leaves the session on the device token, so TOKEN and TOKEN_DEVICE match.
        assertEquals("device", TadoTVSession.getSession(TadoTVSession.SessionName.TYPE_TOKEN));
        // The tutorial story is kept in the player preferences, where its moviePlot is found.
        assertTrue(UtilSessionPlayer.getJsonTempMovie(app().getSharedPreferences("com.cynotor.tv.player", Context.MODE_PRIVATE))
                .contains("moviePlot"));
    }

    @Test
    public void failedDeviceSaveOffersARetryThatWorksOnceTheServerAnswers() throws Exception {
        // Points the app at port 1 on the loopback address, so the first device save fails and the
        // splash shows its failure text and dialog.
        System.setProperty(RestService.API_URL_PROPERTY, "http://127.0.0.1:1/");
        Activity splash = start(SplashActivity.class, new Intent(app(), SplashActivity.class));
        run(3000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app().getString(R.string.text_send_data_failed), ((TextView) splash.findViewById(R.id.tv_info)).getText().toString());
        // The positive button exits, so the negative one is the retry pressed below.
        assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // A server is started before the retry, so the repeated device save succeeds and leads on
        // to the tutorial.
        System.setProperty(RestService.API_URL_PROPERTY, StubServer.start(0));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(TutorialMovieActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    /** Waits until the tutorial shows its question. */
    private static TutorialMovieActivity question() throws Exception {
        TutorialMovieActivity tutorial = follow(launch());
        // Allows up to 300 rounds of 100 ms, that is 30 s of looper time, for the first clip to
        // reach its question.
        for (int i = 0; i < 300 && tutorial.findViewById(R.id.lin_question).getVisibility() != View.VISIBLE; i++) run(100);
        return tutorial;
    }

    @Test
    public void tutorialAsksPlaysTheChosenClipAndEndsOnTheSplash() throws Exception {
        TutorialMovieActivity tutorial = question();
        assertEquals("Tap an answer to choose what happens", ((TextView) tutorial.findViewById(R.id.tv_question)).getText().toString());
        RecyclerView options = tutorial.findViewById(R.id.rv_options);
        assertEquals(2, options.getAdapter().getItemCount());
        // The first tap picks option 1; after 200 ms the second tap plays it.
        options.findViewHolderForAdapterPosition(1).itemView.performClick();
        run(200);
        options.findViewHolderForAdapterPosition(1).itemView.performClick();
        run(1500);
        assertEquals(View.GONE, tutorial.findViewById(R.id.lin_question).getVisibility());
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.rel_toolbar_skip).getVisibility());
        // The flag is still set while the chosen clip plays, and is cleared by the time the splash
        // is started.
        assertTrue(tutorialToShow());
        assertEquals(SplashActivity.class.getName(), next(tutorial).getComponent().getClassName());
        assertFalse(tutorialToShow());
        // The finished screen pauses, and its ended player reports its state again: nothing more starts.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(tutorial);
        run(1000);
        assertNull(shadowOf(tutorial).getNextStartedActivity());
    }

    @Test
    public void aRetriedTutorialClipGoesOnToItsQuestion() throws Exception {
        TutorialMovieActivity tutorial = follow(launch());
        // A second of looper time lets the first clip start before its player is made to fail.
        run(1000);
        // retryAfterError fires a playback error through the screen's playerListener and presses
        // the dialog's retry.
        StoryPlayersTest.retryAfterError(tutorial);
        for (int i = 0; i < 300 && tutorial.findViewById(R.id.lin_question).getVisibility() != View.VISIBLE; i++) run(100);
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.lin_question).getVisibility());
    }

    @Test
    public void skippingTheTutorialMarksItSeen() throws Exception {
        TutorialMovieActivity tutorial = question();
        tutorial.findViewById(R.id.rel_skip).performClick();
        // Skipping starts the splash within the click, so no looper run is needed before reading
        // it.
        assertEquals(SplashActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertFalse(tutorialToShow());
    }

    @Test
    public void returningLaunchAsksFirstInstallTicketsOnceAndOpensHome() throws Exception {
        TutorialMovieActivity tutorial = follow(launch());
        tutorial.findViewById(R.id.rel_skip).performClick();
        // Follows the splash that the skip started; this second launch leads to home.
        Intent home = next(follow(shadowOf(tutorial).getNextStartedActivity()));
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        ArrayList<MovieLite> featured = home.getParcelableArrayListExtra("featured_movies");
        // Six featured titles, id 20 first; id 1 sits at both positions 1 and 5, so repeated ids
        // are not dropped.
        assertEquals(6, featured.size());
        assertEquals(20, featured.get(0).getId());
        assertEquals(1, featured.get(1).getId());
        assertEquals(1, featured.get(5).getId());
        assertEquals(3, home.getParcelableArrayListExtra("segment_movies").size());
        // The first opening of home carries show_first_dialog and three earned tickets.
        assertTrue(home.getBooleanExtra("show_first_dialog", false));
        assertEquals(3, home.getIntExtra("ticket_earned", 0));

        // A later launch sets show_first_dialog to false; the default of true here makes a missing
        // extra fail as well.
        assertFalse(launch().getBooleanExtra("show_first_dialog", true));
    }

    /**
     * Queues one last-watched entry with id a and the given watch uid. It also queues one banner
     * impression, click and close, each from an empty BannerTrackRequest, in the local data that a
     * launch sends.
     */
    private static void queueEvents(String watchUid) {
        MoviePlayLastWatchRequest played = new MoviePlayLastWatchRequest();
        played.setId("a");
        played.setWatchUid(watchUid);
        TadoTVLocalData.savePlayLastWatched(played);
        BannerTrackRequest banner = new BannerTrackRequest();
        TadoTVLocalData.saveBannerImpression(banner);
        TadoTVLocalData.saveBannerClick(banner);
        TadoTVLocalData.saveBannerClose(banner);
    }

    @Test
    public void queuedEventsAreSentAndClearedOnALaunch() throws Exception {
        launch();
        // Marks the tutorial seen, so later launches take the returning path.
        UtilSessionFirstIn.setShowTutorial(app().getSharedPreferences("com.cynotor.tv.firstin", Context.MODE_PRIVATE), false);
        final TadoTV api = TadoTV.getInstance(app());
        // Takes title 1's real watch uid from moviePlayer, so the queued report refers to a play
        // the server knows.
        JsonObject story = StubServerCalls.call((StubServerCalls.Call<RestResponse<JsonObject>>) c -> api.moviePlayer(1, false, c)).body.getData();
        queueEvents(story.getAsJsonObject("info").get("watch_uid").getAsString());

        launch();
        run(1000); // the events are sent beside the timeline, whose answer may come first
        // Each queue is emptied to null once its events have been sent.
        assertNull(TadoTVLocalData.getPlayLastwatched());
        assertNull(TadoTVLocalData.getBannerImpression());
        assertNull(TadoTVLocalData.getBannerClick());
        assertNull(TadoTVLocalData.getBannerClose());
        ArrayList<Movie> watched = StubServerCalls.call((StubServerCalls.Call<RestResponse<ArrayList<Movie>>>) c -> api.movieWatched(1, c)).body.getData();
        // Title 1 heads the watched list, so the server took the queued last-watched report.
        assertEquals(1, watched.get(0).getId());
    }

    @Test
    public void queuedEventsStayWhenTheServerIsDown() throws Exception {
        launch();
        UtilSessionFirstIn.setShowTutorial(app().getSharedPreferences("com.cynotor.tv.firstin", Context.MODE_PRIVATE), false);
        // The watch uid is never sent here, so any value serves.
        queueEvents("none");
        System.setProperty(RestService.API_URL_PROPERTY, "http://127.0.0.1:1/");
        start(SplashActivity.class, new Intent(app(), SplashActivity.class));
        // Four seconds let the failed sends come back before the queues are checked.
        run(4000);
        assertNotNull(TadoTVLocalData.getPlayLastwatched());
        assertNotNull(TadoTVLocalData.getBannerImpression());
        assertNotNull(TadoTVLocalData.getBannerClick());
        assertNotNull(TadoTVLocalData.getBannerClose());
    }
}
