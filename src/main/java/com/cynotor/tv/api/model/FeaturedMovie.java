/*
 * Gson model for a response whose movie_list array becomes a list of MovieLite items. The list
 * stays null when the key is absent.
 */
package com.cynotor.tv.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FeaturedMovie {

    @SerializedName("movie_list")
    @Expose
    private ArrayList<MovieLite> movieList = null;


    public ArrayList<MovieLite> getMovieList() {
        return movieList;
    }

    public void setMovieList(ArrayList<MovieLite> movieList) {
        this.movieList = movieList;
    }

}
