package com.cynotor.tv.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * When a banner shows, in seconds from the start of the clip.
 */
public class VideoMetadataMediaBannerTime {

    @SerializedName("start")
    @Expose
    private long start;

    public long getStart() {
        return start;
    }
}
