/*
 * Gson model in which quality and subtitle are plain string lists, while subtitle_name is kept as
 * a raw JsonObject whose members callers read by key themselves. A missing key leaves its field
 * null, not empty.
 */
package com.cynotor.tv.api.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MovieInfo {

    @SerializedName("quality")
    @Expose
    private ArrayList<String> quality;
    @SerializedName("subtitle")
    @Expose
    private ArrayList<String> subtitle;
    /**
     * The keys and values of this object are not fixed by any type here.
     */
    @SerializedName("subtitle_name")
    @Expose
    private JsonObject subtitleName;

    public ArrayList<String> getQuality() {
        return quality;
    }

    public void setQuality(ArrayList<String> quality) {
        this.quality = quality;
    }

    public ArrayList<String> getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(ArrayList<String> subtitle) {
        this.subtitle = subtitle;
    }

    public JsonObject getSubtitleName() {
        return subtitleName;
    }

    public void setSubtitleName(JsonObject subtitleName) {
        this.subtitleName = subtitleName;
    }
}
