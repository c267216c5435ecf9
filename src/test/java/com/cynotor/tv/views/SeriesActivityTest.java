/*
 * Checks SeriesActivity on a newly registered device, started with the extras that seriesIntent
 * builds from series 30's first page. One test pages the grid to its end and opens an episode's
 * trailer. The other stops the server before the screen asks for more, and checks which row the
 * failure removes.
 */
package com.cynotor.tv.views;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cynotor.tv.R;
import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.views.activities.SeriesActivity;
import com.cynotor.tv.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class SeriesActivityTest extends SessionScreenTest {

    /** J19: header from the latest episode, every page of the grid, an episode's trailer. */
    @Test
    public void seriesShowsEveryPageAndOpensAnEpisode() throws Exception {
        device();
        SeriesActivity screen = start(SeriesActivity.class, seriesIntent(SeriesActivity.class, 30));
        assertEquals("Sunrise", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView grid = screen.findViewById(R.id.rv_movies);
        // scrollToEnd stops once a scroll and a run add no rows, so 7 is the count with every page
        // loaded.
        assertEquals(7, scrollToEnd(grid));

        tap(grid, 0, R.id.view_ripple);
        Intent trailer = next(screen);
        assertEquals(31, ((Movie) trailer.getParcelableExtra("movie")).getId());
    }

    /** A page that fails takes out its loading row (the last), not the row before it. */
    @Test
    public void failedPageRemovesItsLoadingRow() throws Exception {
        device();
        // The screen is only created here, so the removal observer is on the adapter before start
        // and resume send the page request.
        ActivityController<SeriesActivity> screen = Robolectric.buildActivity(SeriesActivity.class, seriesIntent(SeriesActivity.class, 30)).create();
        RecyclerView grid = screen.get().findViewById(R.id.rv_movies);
        List<Integer> removed = removals(grid);
        StubServer.stop();
        screen.start().resume().visible();
        run(1000);
        assertEquals(3, grid.getAdapter().getItemCount());
        // Four rows become three, and the removal starts at 3, the last of positions 0 to 3.
        assertEquals(3, (int) removed.get(0));
    }
}
