/*
 * Checks SeriesNewActivity on a newly registered device. It covers the header and episode grid
 * built from seriesIntent's extras, paging, and opening a trailer from the last row. It also
 * covers playing the latest episode through the ticket dialog into TadoTvHorizontalActivity.
 */
package com.cynotor.tv.views;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cynotor.tv.R;
import com.cynotor.tv.api.StubServerCalls.Call;
import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.api.rest.response.TicketFirstInstallResponse;
import com.cynotor.tv.views.activities.SeriesNewActivity;
import com.cynotor.tv.views.activities.TadoTvHorizontalActivity;
import com.cynotor.tv.views.activities.TrailerMovieActivity;

import org.junit.Test;

import static com.cynotor.tv.api.StubServerCalls.call;
import static org.junit.Assert.assertEquals;

public class SeriesNewActivityTest extends SessionScreenTest {

    /** J18: header and grid from the caller's extras, the later pages, an episode's trailer. */
    @Test
    public void seriesShowsItsEpisodesPagesAndOpensATrailer() throws Exception {
        device();
        SeriesNewActivity screen = start(SeriesNewActivity.class, seriesIntent(SeriesNewActivity.class, 30));
        run(3000);
        // The title is looked up under the back button's grandparent, so only the header that
        // holds that button is searched.
        assertEquals("Night Market", ((TextView) ((View) screen.findViewById(R.id.iv_back).getParent().getParent()).findViewById(R.id.tv_title)).getText().toString());
        RecyclerView grid = screen.findViewById(R.id.rv_movies);
        // Row 0 carries the latest episode's play button, which the other test taps; seven episode
        // rows follow once every page has come.
        assertEquals(1 + 7, scrollToEnd(grid));

        tap(grid, 7, R.id.view_ripple);
        Intent trailer = next(screen);
        assertEquals(TrailerMovieActivity.class.getName(), trailer.getComponent().getClassName());
        assertEquals(37, ((Movie) trailer.getParcelableExtra("movie")).getId());
    }

    /** J18: the latest episode plays through the ticket check and the use-ticket dialog. */
    @Test
    public void latestEpisodePlaysWithATicket() throws Exception {
        device();
        // The first-install tickets are asked for first, so the device has a ticket for the check
        // before play.
        call((Call<RestResponse<TicketFirstInstallResponse>>) c -> api().ticketFirstInstall(c));
        SeriesNewActivity screen = start(SeriesNewActivity.class, seriesIntent(SeriesNewActivity.class, 10));
        run(500);
        tap((RecyclerView) screen.findViewById(R.id.rv_movies), 0, R.id.lin_play);
        // dialog() skips progress dialogs, so this waits for the use-ticket dialog itself.
        dialog().findViewById(R.id.lin_use_ticket).performClick();
        Intent player = next(screen);
        assertEquals(TadoTvHorizontalActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(13, player.getIntExtra("idMovie", 0));
        assertEquals(1, player.getIntExtra("ticket_for_play", 0));
    }
}
