/*
 * Holds one series page as Gson maps it from JSON: the series poster, the latest episode as a full
 * Movie, a list of lighter MovieLite entries and a "more" string. Each field is bound by its
 * @SerializedName key, and the accessors only read or replace the field.
 */
package com.cynotor.tv.api.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.model.MovieLite;

import java.util.ArrayList;

public class MovieSeriesResponse {
    /**
     * series_poster
     */
    @SerializedName("series_poster")
    @Expose
    private String seriesPoster;
    /**
     * latest_episode
     */
    @SerializedName("latest_episode")
    @Expose
    private Movie latestEpisode;
    /**
     * movie_list
     */
    @SerializedName("movie_list")
    @Expose
    private ArrayList<MovieLite> movieList = null;
    /**
     * more
     */
    @SerializedName("more")
    @Expose
    private String more;

    public String getSeriesPoster() {
        return seriesPoster;
    }

    public void setSeriesPoster(String seriesPoster) {
        this.seriesPoster = seriesPoster;
    }

    public Movie getLatestEpisode() {
        return latestEpisode;
    }

    public void setLatestEpisode(Movie latestEpisode) {
        this.latestEpisode = latestEpisode;
    }

    public ArrayList<MovieLite> getMovieList() {
        return movieList;
    }

    public void setMovieList(ArrayList<MovieLite> movieList) {
        this.movieList = movieList;
    }

    public String getMore() {
        return more;
    }

    public void setMore(String more) {
        this.more = more;
    }
}
