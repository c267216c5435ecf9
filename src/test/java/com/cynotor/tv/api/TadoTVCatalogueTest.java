package com.cynotor.tv.api;

import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.model.MovieLite;
import com.cynotor.tv.api.model.SegmentMovie;
import com.cynotor.tv.api.rest.response.RestResponse;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/**
 * The catalogue lists and their paging, through TadoTV against the stand-in server.
 */
public class TadoTVCatalogueTest extends StubServerCalls {

    @Test
    public void listPagesSayWhetherMoreFollow() throws Exception {
        newDevice("device-catalogue-1");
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
        Answer<RestResponse<SegmentMovie>> first = call(c -> api.movieSegmentMore(1, "1,2", 1, c));
        assertEquals("[3, 4, 10]", ids(first.body.getData().getMovieList()));
        assertEquals("Y", first.body.getData().getMore());
        Answer<RestResponse<SegmentMovie>> second = call(c -> api.movieSegmentMore(1, "1,2", 2, c));
        assertEquals("[20]", ids(second.body.getData().getMovieList()));
        assertEquals("N", second.body.getData().getMore());
    }

    private static String ids(ArrayList<MovieLite> movies) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (MovieLite m : movies) ids.add(m.getId());
        return ids.toString();
    }
}
