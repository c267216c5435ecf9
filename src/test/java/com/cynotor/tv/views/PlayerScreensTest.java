/*
 * Starts the player activities as the trailer screen does: a session for a new device, the movie's
 * player story stored in the player preferences, and the extras that screen passes. The tests then
 * follow each screen the player opens. They cover rating, sharing, banner tracking, episode lists
 * played with tickets, and movie information, reading results from started intents, dialogs, the
 * stub server and TadoTVLocalData. Because images and server replies arrive asynchronously, the
 * helpers wait by calling run in fixed steps up to a cap.
 */
package com.cynotor.tv.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.SeekBar;

import com.cynotor.tv.R;
import com.cynotor.tv.api.StubServerCalls;
import com.cynotor.tv.api.TadoTV;
import com.cynotor.tv.api.TadoTVLocalData;
import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.rest.RestService;
import com.cynotor.tv.api.rest.request.BannerTrackRequest;
import com.cynotor.tv.api.rest.request.DeviceSaveRequest;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.api.rest.response.TicketFirstInstallResponse;
import com.cynotor.tv.api.rest.response.TokenData;
import com.cynotor.tv.api.session.TadoTVSession;
import com.cynotor.tv.utils.UtilSessionPlayer;
import com.cynotor.tv.views.activities.BannerActivity;
import com.cynotor.tv.views.activities.EpisodeListActivity;
import com.cynotor.tv.views.activities.EpisodeListHorizontalActivity;
import com.cynotor.tv.views.activities.MovieInformationActivity;
import com.cynotor.tv.views.activities.TadoTvHorizontalActivity;
import com.cynotor.tv.views.activities.TadoTvPlayerActivity;
import com.cynotor.tv.views.activities.WebActivity;
import com.cynotor.tv.views.dialogs.RateMovieDialog;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens the player opens (J11 rate, J12 share, J13 banners, J14 episodes, J15 information),
 * from the player started as TrailerMovieActivity starts it.
 */
public class PlayerScreensTest extends ScreenTest {

    /** A new device's session, and the story stored as the trailer screen stores it before it starts the player. */
    private static Intent story(Class<? extends TadoTvPlayerActivity> player, String device, final int id) throws Exception {
        // Saves a device with the given id on the stub server and makes its token the session
        // token of type device, so each test works on its own device. The first-install ticket
        // call is made here, but its answer is not used.
        final TadoTV api = TadoTV.getInstance(RuntimeEnvironment.getApplication());
        final DeviceSaveRequest request = new DeviceSaveRequest();
        request.setId(device);
        TokenData token = StubServerCalls.call((StubServerCalls.Call<RestResponse<TokenData>>) c -> api.deviceSave(request, c)).body.getData();
        TadoTVSession.setSession(TadoTVSession.SessionName.TOKEN, token.getToken());
        TadoTVSession.setSession(TadoTVSession.SessionName.TYPE_TOKEN, "device");
        StubServerCalls.call((StubServerCalls.Call<RestResponse<TicketFirstInstallResponse>>) c -> api.ticketFirstInstall(c));
        // The movie detail goes into the intent, while the moviePlayer story is stored as JSON
        // text in the player preferences.
        Movie movie = StubServerCalls.call((StubServerCalls.Call<RestResponse<Movie>>) c -> api.movieDetail(id, c)).body.getData();
        JsonObject story = StubServerCalls.call((StubServerCalls.Call<RestResponse<JsonObject>>) c -> api.moviePlayer(id, false, c)).body.getData();
        UtilSessionPlayer.setJsonTempMovie(RuntimeEnvironment.getApplication().getSharedPreferences("com.cynotor.tv.player", 0), story.toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), player);
        intent.putExtra("movie", movie);
        intent.putExtra("title", movie.getTitle());
        intent.putExtra("idMovie", movie.getId());
        intent.putExtra("directory", "home");
        // ticket_for_play is 0 here. The episode test expects 1 on the intent started after a
        // ticket is spent.
        intent.putExtra("ticket_for_play", 0);
        return intent;
    }

    /** The player started with the trailer screen's extras. */
    private static <T extends TadoTvPlayerActivity> T play(Class<T> player, String device, int id) throws Exception {
        // Runs for 500 ms after starting so the player's first requests can answer before a test
        // clicks anything.
        T activity = start(player, story(player, device, id));
        run(500);
        return activity;
    }

    /** A field of a saved banner event, as it is sent. */
    private static String field(List<BannerTrackRequest> events, int i, String name) {
        // Serialises the event with Gson and reads one field as a string. It throws if the index
        // is past the list or the field is missing.
        return new Gson().toJsonTree(events.get(i)).getAsJsonObject().get(name).getAsString();
    }

    /** Runs until n banner impressions are saved (the images come over the network). */
    private static void impressions(int n) throws InterruptedException {
        // Polls in 200 ms steps, at most 50 times (about 10 s), and stops once the saved
        // impressions reach n. A null list counts as empty. Running out of time does not fail
        // here; the assertion that follows does.
        for (int i = 0; i < 50 && size(TadoTVLocalData.getBannerImpression()) < n; i++) run(200);
    }

    /**
     * Treats a null list as size 0, because the saved impressions list can be null before any is
     * stored.
     */
    private static int size(List<?> list) {
        return list == null ? 0 : list.size();
    }

    /**
     * Clicks the positive button of the latest AlertDialog, then runs for 100 ms so the click is
     * handled.
     */
    private static void ok() throws InterruptedException {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
    }

    /** Keeps the value of the rated event that the app logs to Facebook. */
    @Implements(AppEventsLogger.class)
    public static class Rated {
        /**
         * Written by the shadow's logEvent and read directly by the rate test.
         */
        static double value;

        @Implementation
        protected void logEvent(String name, double valueToSum, Bundle parameters) {
            // Only the rated event is kept; every other event is dropped, and none of them reaches
            // Facebook.
            if (AppEventsConstants.EVENT_NAME_RATED.equals(name)) value = valueToSum;
        }
    }

    @Test
    @Config(shadows = Rated.class, instrumentedPackages = "com.facebook")
    public void rateSendsTheRatingAndThePlayerShowsIt() throws Exception {
        TadoTvPlayerActivity player = play(TadoTvPlayerActivity.class, "rate-1", 1);
        player.findViewById(R.id.lin_rate_movie).performClick();
        Intent rate = next(player);
        RateMovieDialog dialog = follow(rate);
        ((SeekBar) dialog.findViewById(R.id.sb_rate)).setProgress(7);
        // Progress 7 on the seek bar is submitted as rating 8, the value the result extra and the
        // logged event must both hold.
        dialog.findViewById(R.id.rel_submit).performClick();
        run(1000);
        ok();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals("8", shadowOf(dialog).getResultIntent().getStringExtra("rating"));
        assertEquals(8, Rated.value, 0);

        // Hands the dialog's result back to the player by hand. The rate dialog opened again must
        // then carry the new rating.
        shadowOf(player).receiveResult(rate, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        player.findViewById(R.id.lin_rate_movie).performClick();
        assertEquals("8", next(player).getStringExtra("rating"));

        // A second player for the same device and movie also passes 8, so the rating outlives the
        // first activity.
        TadoTvPlayerActivity again = play(TadoTvPlayerActivity.class, "rate-1", 1);
        again.findViewById(R.id.lin_rate_movie).performClick();
        assertEquals("8", next(again).getStringExtra("rating"));
    }

    @Test
    public void shareAsksForTheLinkWhenItIsNotHeldAndChoosesWithIt() throws Exception {
        // Keeps the real API base so it can be restored and used to build the expected link.
        String api = System.getProperty(RestService.API_URL_PROPERTY);
        for (int view : new int[]{R.id.lin_share_movie, R.id.iv_toolbar_share}) {
            // The player's early link request fails, so sharing asks for the link itself.
            Intent intent = story(TadoTvPlayerActivity.class, "share-1", 1);
            // Port 1 on localhost cannot be reached. The base is restored before the click, so the
            // share's own request goes to the stub server.
            System.setProperty(RestService.API_URL_PROPERTY, "http://127.0.0.1:1/");
            TadoTvPlayerActivity player = start(TadoTvPlayerActivity.class, intent);
            run(500);
            System.setProperty(RestService.API_URL_PROPERTY, api);
            player.findViewById(view).performClick();
            Intent chooser = next(player);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            // The shared text is the API base followed by share/ and the movie id, here 1.
            assertEquals(api + "share/1", share.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void bannersInTheVideoAndOnTheirScreenSaveImpressionClickAndClose() throws Exception {
        TadoTvPlayerActivity player = play(TadoTvPlayerActivity.class, "banner-1", 1);
        // Both banners of the first clip start at 2 s: the vertical one opens its screen.
        Intent vertical = next(player);
        assertEquals(BannerActivity.class.getName(), vertical.getComponent().getClassName());
        assertEquals(View.VISIBLE, player.findViewById(R.id.rel_banner).getVisibility());
        impressions(1);
        // The in-video banner's impression is saved first with type hr; the banner screen then
        // adds the second one, with type vr.
        assertEquals("hr", field(TadoTVLocalData.getBannerImpression(), 0, "type"));

        BannerActivity banner = follow(vertical);
        impressions(2);
        assertEquals("vr", field(TadoTVLocalData.getBannerImpression(), 1, "type"));
        banner.findViewById(R.id.iv_close).performClick();
        assertTrue(banner.isFinishing());
        // Closing the banner screen saves a close event for banner 1.
        assertEquals("1", field(TadoTVLocalData.getBannerClose(), 0, "id"));

        // Without Chrome the link opens in WebActivity; with it, in a custom tab whose "Copy link"
        // the receiver handles.
        player.findViewById(R.id.rel_banner).performClick();
        Intent web = shadowOf(player).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.example.com/banner/1", web.getStringExtra("url"));
        // Opening the in-video banner's link also hides that banner.
        assertEquals(View.GONE, player.findViewById(R.id.rel_banner).getVisibility());

        // Installing a package named com.android.chrome makes the banner screen's button start a
        // custom tab for that package, with the banner link as its data.
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        shadowOf(player.getPackageManager()).installPackage(chrome);
        banner = follow(vertical);
        banner.findViewById(R.id.btn_banner).performClick();
        Intent tab = shadowOf(banner).getNextStartedActivity();
        assertEquals("com.android.chrome", tab.getPackage());
        assertEquals("https://www.example.com/banner/1", tab.getDataString());
        // Two clicks are saved by now: one from the in-video banner and one from the banner
        // screen's button.
        assertEquals(2, TadoTVLocalData.getBannerClick().size());

        // The first custom-tab menu item must be Copy link. Its PendingIntent is sent with the
        // link as data, and the clipboard must then hold that link.
        Bundle copy = tab.<Bundle>getParcelableArrayListExtra(CustomTabsIntent.EXTRA_MENU_ITEMS).get(0);
        assertEquals("Copy link", copy.getString(CustomTabsIntent.KEY_MENU_ITEM_TITLE));
        ((PendingIntent) copy.getParcelable(CustomTabsIntent.KEY_PENDING_INTENT))
                .send(player, 0, new Intent().setData(tab.getData()));
        run(100);
        ClipboardManager clipboard = (ClipboardManager) player.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://www.example.com/banner/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void anEpisodeFromTheListAndTheNextEpisodePlayThroughTheTicketFlow() throws Exception {
        // Uses SessionScreenTest's set-up directly, since this class extends ScreenTest: a device
        // session, then tickets().
        SessionScreenTest.device();
        SessionScreenTest.tickets();
        // An episode from a series' grid: its trailer screen (type 2), then a ticket play.
        TadoTvHorizontalActivity player = TadoTvPlayerActivityTest.player(12, 2);
        // The episode bar shows for an episode.
        assertTrue(player.findViewById(R.id.lin_episode).isShown());
        player.findViewById(R.id.lin_episode_list).performClick();
        Intent list = next(player);
        assertEquals(EpisodeListHorizontalActivity.class.getName(), list.getComponent().getClassName());
        // The list opens for movie 12, the one playing, and holds three episodes.
        assertEquals(12, list.getIntExtra("id_movie", 0));
        EpisodeListHorizontalActivity episodes = follow(list);
        run(1000);
        RecyclerView rows = episodes.findViewById(R.id.rv_movies);
        assertEquals(3, rows.getAdapter().getItemCount());
        // Tapping the first row leads to the ticket dialog. Once a ticket is spent, the landscape
        // player starts for episode 11 with ticket_for_play 1.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_ripple).performClick();
        useTicket(episodes);
        Intent picked = next(episodes);
        assertEquals(TadoTvHorizontalActivity.class.getName(), picked.getComponent().getClassName());
        assertEquals(11, picked.getIntExtra("idMovie", 0));
        assertEquals(1, picked.getIntExtra("ticket_for_play", 0));

        // Next episode from the player goes through the same ticket dialog and starts episode 13.
        player.findViewById(R.id.lin_episode_next).performClick();
        useTicket(player);
        Intent nextEpisode = next(player);
        assertEquals(TadoTvHorizontalActivity.class.getName(), nextEpisode.getComponent().getClassName());
        assertEquals(13, nextEpisode.getIntExtra("idMovie", 0));
    }

    /** Waits for the ticket check and spends a ticket in its dialog. */
    private static void useTicket(Activity screen) throws InterruptedException {
        // Polls in 200 ms steps, up to 50 times, until the latest dialog is showing and has the
        // use-ticket button. If it never appears, the click below throws.
        for (int i = 0; i < 50 && !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lin_use_ticket) != null
                && ShadowDialog.getLatestDialog().isShowing()); i++) run(200);
        ShadowDialog.getLatestDialog().findViewById(R.id.lin_use_ticket).performClick();
    }

    /** A pull to refresh while the next page of episodes loads starts the list again; that page's late answer is dropped. */
    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void refreshingWhileAPageOfEpisodesLoadsDropsThatPage() throws Exception {
        TadoTvPlayerActivity player = play(TadoTvPlayerActivity.class, "episodes-refresh", 32);
        player.findViewById(R.id.lin_episode_list).performClick();
        // The episode screen is only created at first, so the observer is registered before the
        // screen is started.
        ActivityController<EpisodeListActivity> screen = Robolectric.buildActivity(EpisodeListActivity.class, next(player)).create();
        final EpisodeListActivity episodes = screen.get();
        RecyclerView rows = episodes.findViewById(R.id.rv_movies);
        // Pulls to refresh on the first insertion only; the pulled flag stops later insertions
        // from pulling again. The observer method cannot throw checked exceptions, so any failure
        // is rethrown as an AssertionError.
        rows.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            boolean pulled;

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // The loading row of page 2 is in: the user pulls before that page answers.
                try {
                    if (!pulled) SessionScreenTest.pullToRefresh(episodes);
                    pulled = true;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        // Starting the screen begins loading. After 2 s the list must hold 3 items, and scrolling
        // to the end must reach 7.
        screen.start().resume().visible();
        run(2000);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(7, SessionScreenTest.scrollToEnd(rows));
    }

    @Test
    public void theLandscapePlayerShowsTheMovieInformation() throws Exception {
        // Movie 2 in the landscape player. Its information screen must show that movie's title and
        // genre, and must close from its close button.
        TadoTvHorizontalActivity player = play(TadoTvHorizontalActivity.class, "information-1", 2);
        player.findViewById(R.id.lin_detail).performClick();
        MovieInformationActivity information = follow(next(player));
        assertEquals("Night Shift", ((TextView) information.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Thriller", ((TextView) information.findViewById(R.id.tv_genre)).getText().toString());
        information.findViewById(R.id.iv_close).performClick();
        assertTrue(information.isFinishing());
    }
}
