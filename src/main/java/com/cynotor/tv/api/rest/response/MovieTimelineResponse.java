/*
 * Gson target for a timeline response: the "segment" array becomes a list of SegmentMovie and
 * "featured" becomes a single FeaturedMovie. Either stays null when its key is missing from the
 * JSON, and the accessors hold no further logic.
 */
package com.cynotor.tv.api.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cynotor.tv.api.model.FeaturedMovie;
import com.cynotor.tv.api.model.SegmentMovie;

import java.util.ArrayList;

public class MovieTimelineResponse {
    @SerializedName("segment")
    @Expose
    private ArrayList<SegmentMovie> segmentMovie;

    @SerializedName("featured")
    @Expose
    private FeaturedMovie featured;

    public FeaturedMovie getFeatured() {
        return featured;
    }

    public void setFeatured(FeaturedMovie featured) {
        this.featured = featured;
    }

    public ArrayList<SegmentMovie> getSegmentMovie() {
        return segmentMovie;
    }

    public void setSegmentMovie(ArrayList<SegmentMovie> segmentMovie) {
        this.segmentMovie = segmentMovie;
    }
}
