/*
 * Gson model for video quality preferences with two free-form String fields, video_preference and
 * video_resolution. Neither value is checked here, and under Gson's default settings a field left
 * null is not written to the JSON.
 */
package com.cynotor.tv.api.rest.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetVideoQualityRequest {

    @SerializedName("video_preference")
    @Expose
    private String videoPreference;

    @SerializedName("video_resolution")
    @Expose
    private String videoResolution;

    public String getVideoPreference() {
        return videoPreference;
    }

    public void setVideoPreference(String videoPreference) {
        this.videoPreference = videoPreference;
    }

    public String getVideoResolution() {
        return videoResolution;
    }

    public void setVideoResolution(String videoResolution) {
        this.videoResolution = videoResolution;
    }

}
