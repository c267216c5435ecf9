package com.cynotor.tv.api.rest.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One banner event (impression, click or close), queued in TadoTVLocalData and sent in a list. src
 * is "1" during a question and "2" during playback; eventTime is in Unix seconds.
 */
public class BannerTrackRequest {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("src")
    @Expose
    private String src;

    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("plot_id")
    @Expose
    private String plotId;

    @SerializedName("event_time")
    @Expose
    private String eventTime;

    public void setId(String id) {
        this.id = id;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPlotId(String plotId) {
        this.plotId = plotId;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }
}
