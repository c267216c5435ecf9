package com.cynotor.tv.views;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.cynotor.tv.R;
import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.rest.RestService;
import com.cynotor.tv.stub.StubServer;
import com.cynotor.tv.views.activities.WatchedMoviesActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class WatchedMoviesActivityTest extends SessionScreenTest {

    /** J25: titles watched appear, latest first, over pages; a tap opens the trailer. */
    @Test
    public void watchedTitlesAppearAndOpenATrailer() throws Exception {
        device();
        for (int id = 1; id <= 4; id++) watch(id);
        WatchedMoviesActivity screen = start(WatchedMoviesActivity.class, new Intent());
        run(1000);
        RecyclerView grid = screen.findViewById(R.id.rv_movies);
        assertEquals(4, scrollToEnd(grid));

        tap(grid, 3, R.id.view_ripple);
        assertEquals(1, ((Movie) next(screen).getParcelableExtra("movie")).getId());
    }

    /** A page that fails takes out its loading row (the last), not the row before it. */
    @Test
    public void failedPageRemovesItsLoadingRow() throws Exception {
        device();
        for (int id = 1; id <= 4; id++) watch(id);
        List<Integer> removed = new ArrayList<>();
        RecyclerView grid = startLosingNetwork(WatchedMoviesActivity.class, removed);
        run(1000);
        assertEquals(3, scrollToEnd(grid));
        assertEquals(3, (int) removed.get(0));
    }

    /** A refresh that fails leaves the rows and their paging as they were: the next page follows them. */
    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void failedRefreshKeepsPaging() throws Exception {
        device();
        for (int id : new int[]{1, 2, 3, 4, 11, 12, 13}) watch(id);
        WatchedMoviesActivity screen = start(WatchedMoviesActivity.class, new Intent());
        run(1000);
        RecyclerView grid = screen.findViewById(R.id.rv_movies);
        assertEquals(6, grid.getAdapter().getItemCount());

        System.setProperty(RestService.API_URL_PROPERTY, "http://127.0.0.1:1/");
        pullToRefresh(screen);
        run(1000);
        assertEquals(6, grid.getAdapter().getItemCount());
        System.setProperty(RestService.API_URL_PROPERTY, StubServer.start(0));
        assertEquals(7, scrollToEnd(grid));
    }
}
