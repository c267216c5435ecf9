/*
 * Gson model read into the metadata and bridge_metadata fields of MovieVideo, holding an
 * is_endplot flag and a nested media object.
 */
package com.cynotor.tv.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VideoMetadata {

    @SerializedName("is_endplot")
    @Expose
    private boolean isEndplot;

    @SerializedName("media")
    @Expose
    private VideoMetadataMedia media;


    /**
     * Gson calls this no-arg constructor, so JSON without is_endplot yields false, which is the
     * same as the boolean default.
     */
    public VideoMetadata() {
        this.isEndplot = false;
    }

    public boolean isEndplot() {
        return isEndplot;
    }

    public void setEndplot(boolean endplot) {
        isEndplot = endplot;
    }

    public VideoMetadataMedia getMedia() {
        return media;
    }

    public void setMedia(VideoMetadataMedia media) {
        this.media = media;
    }


}
