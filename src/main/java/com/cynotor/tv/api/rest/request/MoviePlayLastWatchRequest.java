/*
 * Gson model for the last-watch payload, mapping its fields to the keys id, watch_uid and
 * end_plot. Here id is a String, unlike the int ids in RestConnect's path calls. end_plot is false
 * unless set, and under Gson's default settings a String left null is not written.
 */
package com.cynotor.tv.api.rest.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MoviePlayLastWatchRequest {
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("watch_uid")
    @Expose
    private String watchUid;

    @SerializedName("end_plot")
    @Expose
    private boolean endPlot;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWatchUid() {
        return watchUid;
    }

    public void setWatchUid(String watchUid) {
        this.watchUid = watchUid;
    }

    public boolean isEndPlot() {
        return endPlot;
    }

    public void setEndPlot(boolean endPlot) {
        this.endPlot = endPlot;
    }
}
