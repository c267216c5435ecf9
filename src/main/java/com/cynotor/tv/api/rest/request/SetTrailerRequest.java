/*
 * Gson model holding a single trailer_enabled value, written as a JSON number. Because the field
 * is a primitive long, it is 0 unless set.
 */
package com.cynotor.tv.api.rest.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetTrailerRequest {

    @SerializedName("trailer_enabled")
    @Expose
    private long trailerEnabled;

    public long getTrailerEnabled() {
        return trailerEnabled;
    }

    public void setTrailerEnabled(long trailerEnabled) {
        this.trailerEnabled = trailerEnabled;
    }

}
