package com.cynotor.tv.api.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a rating answer; rating is the user's rating as text, e.g. "7".
 */
public class MovieRateResponse {

    @SerializedName("rating")
    @Expose
    private String rating;

    public String getRating() {
        return rating;
    }
}
