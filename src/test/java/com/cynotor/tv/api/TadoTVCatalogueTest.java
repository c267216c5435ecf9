/*
 * Checks the catalogue list calls through StubServerCalls, mostly their paging: a list answer
 * carries a more flag that is "Y" when another page follows and "N" on the last page. The two
 * private helpers reduce movie lists to their ids, so that a whole page can be compared as one
 * printed list.
 */
package com.cynotor.tv.api;

import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.model.MovieLite;
import com.cynotor.tv.api.model.SegmentMovie;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The catalogue lists and their paging, through TadoTV against the stand-in server.
 */
public class TadoTVCatalogueTest extends StubServerCalls {

    @Test
    public void listPagesSayWhetherMoreFollow() throws Exception {
        newDevice("device-catalogue-1");
        // Page 1 of all content says more follows, and page 3 says N, so the catalogue here fills
        // three pages.
        Answer<RestResponse<ArrayList<Movie>>> first = call(c -> api.movieAllContent(1, c));
        assertEquals("Y", first.body.getMeta().getMore());
        assertEquals("Red Door", first.body.getData().get(0).getTitle());
        Answer<RestResponse<ArrayList<Movie>>> last = call(c -> api.movieAllContent(3, c));
        assertEquals("N", last.body.getMeta().getMore());
        assertEquals("Blue Hour", last.body.getData().get(0).getTitle());
    }

    @Test
    public void segmentPagesLeaveOutTheExceptIds() throws Exception {
        newDevice("device-catalogue-2");
        // Segment 1 with the except ids "1,2" as a comma-separated string. Page 1 gives 3, 4 and
        // 10 with Y, and page 2 gives 20 with N. For segments the flag sits in the data object,
        // not in meta.
        Answer<RestResponse<SegmentMovie>> first = call(c -> api.movieSegmentMore(1, "1,2", 1, c));
        assertEquals("[3, 4, 10]", ids(first.body.getData().getMovieList()));
        assertEquals("Y", first.body.getData().getMore());
        Answer<RestResponse<SegmentMovie>> second = call(c -> api.movieSegmentMore(1, "1,2", 2, c));
        assertEquals("[20]", ids(second.body.getData().getMovieList()));
        assertEquals("N", second.body.getData().getMore());
    }

    @Test
    public void homeFeaturedComingSoonAndMoviesAnswerFromTheCatalogue() throws Exception {
        // homeMovie is the one call that sends no token.
        Answer<RestResponse<JsonObject>> home = call(c -> api.homeMovie(c));
        // This runs before any device is registered. The answer is a raw JsonObject whose
        // featured.movie_list has four entries.
        assertEquals(4, home.body.getData().getAsJsonObject("featured").getAsJsonArray("movie_list").size());
        newDevice("device-catalogue-3");
        Answer<RestResponse<ArrayList<Movie>>> featured = call(c -> api.movieFeatured(1, c));
        // Featured keeps the server's order, 1, 10, 3, not id order.
        assertEquals("[1, 10, 3]", movieIds(featured.body.getData()).toString());
        Answer<RestResponse<ArrayList<Movie>>> comingSoon = call(c -> api.movieComingSoon(1, c));
        assertEquals("[5]", movieIds(comingSoon.body.getData()).toString());
        assertEquals("N", comingSoon.body.getMeta().getMore());
        // Coming soon holds only id 5, and the regular movie list (page 2 is checked) leaves it
        // out.
        Answer<RestResponse<ArrayList<Movie>>> movies = call(c -> api.movie(2, c));
        assertFalse(movieIds(movies.body.getData()).contains(5));
    }

    private static ArrayList<Integer> movieIds(ArrayList<Movie> movies) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (Movie m : movies) ids.add(m.getId());
        return ids;
    }

    private static String ids(ArrayList<MovieLite> movies) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (MovieLite m : movies) ids.add(m.getId());
        return ids.toString();
    }
}
