/*
 * Gson model with three banner variants, horizontal, vertical and vertical_long. Each variant
 * pairs a string with a VideoMetadataMediaBannerTime read from the matching *_time key. The fields
 * are independent, and any missing key leaves its field null. The order of @Expose and
 * @SerializedName on a field has no effect on mapping.
 */
package com.cynotor.tv.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VideoMetadataMediaBanner {

    @SerializedName("horizontal")
    @Expose
    private String horizontal;
    /**
     * Time object for the horizontal string. The vertical and vertical_long pairs below follow the
     * same pattern.
     */
    @Expose
    @SerializedName("horizontal_time")
    private VideoMetadataMediaBannerTime horizontalTime;
    @Expose
    @SerializedName("vertical")
    private String vertical;
    @Expose
    @SerializedName("vertical_time")
    private VideoMetadataMediaBannerTime verticalTime;
    @Expose
    @SerializedName("vertical_long")
    private String verticalLong;

    /**
     * Last pair. vertical_long and its time can each be present or absent regardless of the other
     * variants.
     */
    @Expose
    @SerializedName("vertical_long_time")
    private VideoMetadataMediaBannerTime verticalLongTime;

    public String getHorizontal() {
        return horizontal;
    }

    public void setHorizontal(String horizontal) {
        this.horizontal = horizontal;
    }

    public VideoMetadataMediaBannerTime getHorizontalTime() {
        return horizontalTime;
    }

    public void setHorizontalTime(VideoMetadataMediaBannerTime horizontalTime) {
        this.horizontalTime = horizontalTime;
    }

    public String getVertical() {
        return vertical;
    }

    public void setVertical(String vertical) {
        this.vertical = vertical;
    }

    public VideoMetadataMediaBannerTime getVerticalTime() {
        return verticalTime;
    }

    public void setVerticalTime(VideoMetadataMediaBannerTime verticalTime) {
        this.verticalTime = verticalTime;
    }

    public String getVerticalLong() {
        return verticalLong;
    }

    public void setVerticalLong(String verticalLong) {
        this.verticalLong = verticalLong;
    }

    public VideoMetadataMediaBannerTime getVerticalLongTime() {
        return verticalLongTime;
    }

    public void setVerticalLongTime(VideoMetadataMediaBannerTime verticalLongTime) {
        this.verticalLongTime = verticalLongTime;
    }
}
