/*
 * Covers playing, tickets and rating through TadoTV and StubServerCalls. Player requests carry a
 * barrier value that the client computes, and the server answers 403 to a wrong barrier or to a
 * ticket play while the device has no tickets. The first-install grant gives three tickets; a
 * ticket play spends one and a free play spends none. Ratings and the watched list belong to the
 * device token, so a newly registered device starts with neither.
 */
package com.cynotor.tv.api;

import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.rest.RestService;
import com.cynotor.tv.api.rest.request.MoviePlayLastWatchRequest;
import com.cynotor.tv.api.rest.request.MovieRateRequest;
import com.cynotor.tv.api.rest.response.MovieRateResponse;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.api.rest.response.TicketCheckResponse;
import com.cynotor.tv.api.rest.response.TicketFirstInstallResponse;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Playing (barrier, tickets, last watch), rating, through TadoTV against the stand-in server.
 */
public class TadoTVPlayTest extends StubServerCalls {

    @Test
    public void playerChecksTheBarrierAndTicketPlaysSpendTickets() throws Exception {
        String token = newDevice("device-play-1");
        // This goes around TadoTV to the raw connection from RestService so that the barrier can
        // be set by hand, and the hand-made barrier gets 403.
        Answer<RestResponse<JsonObject>> wrong = call(c -> RestService.getInstance(RuntimeEnvironment.getApplication())
                .getConnections().moviePlayer(token, "0000", 1).enqueue(c));
        assertEquals(403, wrong.code);
        // A ticket play signed by TadoTV (the true flag) is still refused with 403 while the
        // balance is empty.
        assertEquals(403, call((Call<RestResponse<JsonObject>>) c -> api.moviePlayer(1, true, c)).code);

        call((Call<RestResponse<TicketFirstInstallResponse>>) c -> api.ticketFirstInstall(c));
        // The first-install grant brings the balance to 3.
        assertEquals(3, call((Call<RestResponse<TicketCheckResponse>>) c -> api.ticketCheck(c)).body.getData().getTicketAmount());
        JsonObject story = call((Call<RestResponse<JsonObject>>) c -> api.moviePlayer(1, true, c)).body.getData();
        // The plot is a JSON object keyed by strings, and node "0" has the id start.
        assertEquals("start", story.getAsJsonObject("moviePlot").getAsJsonObject("0").get("id").getAsString());
        // One ticket play leaves 3 - 1 = 2, and the free play that follows (false) leaves it at 2.
        assertEquals(2, call((Call<RestResponse<TicketCheckResponse>>) c -> api.ticketCheck(c)).body.getData().getTicketAmount());
        call((Call<RestResponse<JsonObject>>) c -> api.moviePlayer(1, false, c));
        assertEquals(2, call((Call<RestResponse<TicketCheckResponse>>) c -> api.ticketCheck(c)).body.getData().getTicketAmount());
    }

    @Test
    public void firstInstallTicketsAreGivenOnce() throws Exception {
        newDevice("device-play-2");
        Answer<RestResponse<TicketFirstInstallResponse>> first = call(c -> api.ticketFirstInstall(c));
        assertEquals(3, first.body.getData().getTicketEarned());
        // The second grant answers with null data rather than an error code, so callers must check
        // the data for null.
        assertNull(call((Call<RestResponse<TicketFirstInstallResponse>>) c -> api.ticketFirstInstall(c)).body.getData());
    }

    @Test
    public void ratingIsStoredForItsOwner() throws Exception {
        newDevice("device-play-3");
        final MovieRateRequest rate = new MovieRateRequest();
        rate.setMovieId("2");
        rate.setRating("4");
        // The rating is sent and returned as a string. It comes back at once, and again from a
        // later lookup of movie 2.
        assertEquals("4", call((Call<RestResponse<MovieRateResponse>>) c -> api.movieRate(rate, c)).body.getData().getRating());
        assertEquals("4", call((Call<RestResponse<MovieRateResponse>>) c -> api.getMovieRate(2, c)).body.getData().getRating());
        newDevice("device-play-4");
        // A second device reads "0" for the same movie, so an unrated title reports "0" and each
        // rating belongs to the token that made it.
        assertEquals("0", call((Call<RestResponse<MovieRateResponse>>) c -> api.getMovieRate(2, c)).body.getData().getRating());
    }

    @Test
    public void lastWatchPutsTheTitleInWatched() throws Exception {
        newDevice("device-play-5");
        assertTrue(call((Call<RestResponse<ArrayList<Movie>>>) c -> api.movieWatched(1, c)).body.getData().isEmpty());
        // Movie 12 is played free. Its info block names 13 as next_episode and gives a watch_uid
        // that the last-watch report must send back.
        JsonObject story = call((Call<RestResponse<JsonObject>>) c -> api.moviePlayer(12, false, c)).body.getData();
        assertEquals(13, story.getAsJsonObject("info").get("next_episode").getAsInt());

        final MoviePlayLastWatchRequest played = new MoviePlayLastWatchRequest();
        played.setId("a");
        played.setWatchUid(story.getAsJsonObject("info").get("watch_uid").getAsString());
        // The report is sent as a list, and endPlot true marks the plot as finished. After it, the
        // watched list, which was empty, starts with the played title.
        played.setEndPlot(true);
        final ArrayList<MoviePlayLastWatchRequest> list = new ArrayList<>();
        list.add(played);
        call((Call<RestResponse<String>>) c -> api.moviePlayLastWatch(list, c));
        assertEquals("The Keeper", call((Call<RestResponse<ArrayList<Movie>>>) c -> api.movieWatched(1, c)).body.getData().get(0).getTitle());
    }
}
