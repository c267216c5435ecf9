package com.cynotor.tv.api.rest.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of movieRate: the title and the rating given, both as text.
 */
public class MovieRateRequest {

    @SerializedName("movie_id")
    @Expose
    private String movieId;

    @SerializedName("rating")
    @Expose
    private String rating;

    public void setMovieId(String movieId) {
        this.movieId = movieId;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }
}
