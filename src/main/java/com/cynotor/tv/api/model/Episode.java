package com.cynotor.tv.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One row of an episode list. Unlike Movie, artwork is a single image URL and duration a single
 * display string.
 */
public class Episode {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("sequence_number")
    @Expose
    private String sequenceNumber;
    @SerializedName("duration")
    @Expose
    private String duration;
    @SerializedName("artwork")
    @Expose
    private String artwork;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSequenceNumber() {
        return sequenceNumber;
    }

    public String getDuration() {
        return duration;
    }

    public String getArtwork() {
        return artwork;
    }
}
