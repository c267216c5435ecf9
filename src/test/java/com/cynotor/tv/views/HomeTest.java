/*
 * Opens the home screen the way a user would: it starts SplashActivity with the tutorial marked as
 * seen, follows it to MainActivity and then inspects the RecyclerViews there. rv_movies holds the
 * rows, each a MainViewHolder with its own horizontal list backed by MainMovieAdapter, and
 * rv_featured is the carousel. A row fetches more titles when it is scrolled to its end, leaving
 * out the ids already shown, and a failed fetch must leave the row unchanged so that a later
 * scroll can try again.
 */
package com.cynotor.tv.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cynotor.tv.R;
import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.model.MovieLite;
import com.cynotor.tv.api.rest.RestService;
import com.cynotor.tv.stub.StubServer;
import com.cynotor.tv.utils.UtilSessionFirstIn;
import com.cynotor.tv.views.activities.MainActivity;
import com.cynotor.tv.views.activities.MenuActivity;
import com.cynotor.tv.views.activities.SeriesNewActivity;
import com.cynotor.tv.views.activities.SplashActivity;
import com.cynotor.tv.views.activities.TrailerMovieActivity;
import com.cynotor.tv.views.adapters.MainAdapter;
import com.cynotor.tv.views.adapters.MainMovieAdapter;
import com.cynotor.tv.views.viewholders.MainFeaturedViewHolder;
import com.cynotor.tv.views.viewholders.MainMovieViewHolder;
import com.cynotor.tv.views.viewholders.MainViewHolder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The home screen as the splash opens it (tutorial seen): carousel, rows, paging, opening a title.
 */
public class HomeTest extends ScreenTest {

    private static MainActivity home() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UtilSessionFirstIn.setShowTutorial(app.getSharedPreferences("com.cynotor.tv.firstin", Context.MODE_PRIVATE), false);
        // next gives the intent the splash fired and follow starts it. Running 500 ms of queued
        // work lets home loading finish before a test looks at the screen.
        MainActivity home = follow(next(start(SplashActivity.class, new Intent(app, SplashActivity.class))));
        run(500);
        return home;
    }

    private static RecyclerView row(MainActivity home, int position) {
        RecyclerView rows = home.findViewById(R.id.rv_movies);
        // This works only for rows already laid out; a row off screen has no view holder, and
        // reading rvItem from it fails.
        return ((MainViewHolder) rows.findViewHolderForAdapterPosition(position)).rvItem;
    }

    private static List<Integer> ids(RecyclerView row) {
        List<Integer> ids = new ArrayList<>();
        // Null entries are kept as null rather than skipped, so any gap in the adapter's data
        // shows up in the compared list.
        for (MovieLite movie : ((MainMovieAdapter) row.getAdapter()).getData()) ids.add(movie == null ? null : movie.getId());
        return ids;
    }

    @Test
    public void homeShowsTheTicketDialogCarouselAndRows() throws Exception {
        // Starts from a new server, and the first home visit then shows a dialog with a total of 3
        // tickets.
        StartTest.newServer();
        MainActivity home = home();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("x 3", ((TextView) dialog.findViewById(R.id.tv_total_ticket)).getText().toString());

        RecyclerView rows = home.findViewById(R.id.rv_movies);
        // There are three rows; the first uses the normal item layout and the second the large
        // one.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(MainAdapter.VIEW_ITEM, rows.getAdapter().getItemViewType(0));
        assertEquals(MainAdapter.VIEW_ITEM_LARGE, rows.getAdapter().getItemViewType(1));

        RecyclerView featured = home.findViewById(R.id.rv_featured);
        // The carousel has twelve items for the four featured titles and opens at index 1, so that
        // a padded item sits before the first real title.
        assertEquals(12, featured.getAdapter().getItemCount());
        LinearLayoutManager carousel = (LinearLayoutManager) featured.getLayoutManager();
        assertEquals(1, carousel.findFirstCompletelyVisibleItemPosition());
        // After 7 seconds the carousel moves on by one place by itself.
        run(7000);
        assertEquals(2, carousel.findFirstCompletelyVisibleItemPosition());

        // Back past the first title, the carousel goes round to the last one: the list holds the
        // four titles padded as [D, A, B, C, D, A], shown twice over, so D is at index 4.
        featured.scrollBy(-featured.getWidth() * 2, 0);
        // One second lets the scroll settle and the wrap-around jump happen before the position is
        // read.
        run(1000);
        assertEquals(4, carousel.findFirstCompletelyVisibleItemPosition());
    }

    @Test
    public void rowPagesAtItsEndLeavingOutTheShownIds() throws Exception {
        RecyclerView popular = row(home(), 0);
        // The first page of the first row is 1, 2, 3. Scrolling far past the end appends 4, 10 and
        // 20 in that order, with none of the shown ids repeated.
        assertEquals(List.of(1, 2, 3), ids(popular));
        popular.scrollBy(10000, 0);
        run(1000);
        assertEquals(List.of(1, 2, 3, 4, 10, 20), ids(popular));
    }

    @Test
    public void failedPageLeavesTheRowAsItWasAndTheNextScrollPagesIt() throws Exception {
        RecyclerView popular = row(home(), 0);
        // Pointing the API at port 1 on this machine makes the page request fail with no server
        // answering.
        System.setProperty(RestService.API_URL_PROPERTY, "http://127.0.0.1:1/");
        popular.scrollBy(10000, 0);
        run(1000);
        assertEquals(List.of(1, 2, 3), ids(popular));
        // The row keeps its three ids, and position 2 still shows a movie.
        assertTrue(popular.findViewHolderForAdapterPosition(2) instanceof MainMovieViewHolder);

        // A new StubServer on a free port becomes the API. Scrolling back and then forward again
        // starts a fresh page request, which now succeeds.
        System.setProperty(RestService.API_URL_PROPERTY, StubServer.start(0));
        popular.scrollBy(-10000, 0);
        popular.scrollBy(10000, 0);
        run(1000);
        assertEquals(List.of(1, 2, 3, 4, 10, 20), ids(popular));
    }

    @Test
    public void tappingAMovieASeriesAndTheMenuOpensTheirScreens() throws Exception {
        // Tapping the first title of the first row opens the trailer screen with that Movie
        // parcelled in the intent.
        MainActivity home = home();
        ((MainMovieViewHolder) row(home, 0).findViewHolderForAdapterPosition(0)).viewRipple.performClick();
        Intent trailer = next(home);
        assertEquals(TrailerMovieActivity.class.getName(), trailer.getComponent().getClassName());
        assertEquals("Red Door", ((Movie) trailer.getParcelableExtra("movie")).getTitle());

        // Carousel position 2 holds a series, so tapping it opens SeriesNewActivity with id_series
        // 10 instead of the trailer.
        RecyclerView featured = home.findViewById(R.id.rv_featured);
        ((MainFeaturedViewHolder) featured.findViewHolderForAdapterPosition(2)).viewRipple.performClick();
        Intent series = next(home);
        assertEquals(SeriesNewActivity.class.getName(), series.getComponent().getClassName());
        assertEquals(10, series.getIntExtra("id_series", 0));

        // The menu icon opens MenuActivity.
        home.findViewById(R.id.iv_menu).performClick();
        assertEquals(MenuActivity.class.getName(), next(home).getComponent().getClassName());
    }
}
