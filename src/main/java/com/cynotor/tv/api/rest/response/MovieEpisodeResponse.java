package com.cynotor.tv.api.rest.response;

import com.cynotor.tv.api.model.Episode;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of one page of a series' episodes; more is "Y" while more pages follow.
 */
public class MovieEpisodeResponse {

    @SerializedName("episode_list")
    @Expose
    private ArrayList<Episode> episodeList = null;
    @SerializedName("more")
    @Expose
    private String more;

    public ArrayList<Episode> getEpisodeList() {
        return episodeList;
    }

    public String getMore() {
        return more;
    }
}
