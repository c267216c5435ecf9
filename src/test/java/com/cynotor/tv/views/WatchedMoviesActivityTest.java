package com.cynotor.tv.views;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.cynotor.tv.R;
import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.views.activities.WatchedMoviesActivity;

import org.junit.Test;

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
}
