package com.cynotor.tv.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The banner of a clip: its id, the link it opens, its images and its call-to-action button.
 */
public class VideoMetadataMedia {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("link")
    @Expose
    private String link;
    @SerializedName("banner")
    @Expose
    private VideoMetadataMediaBanner banner;
    @SerializedName("button")
    @Expose
    private Button button;

    public String getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public VideoMetadataMediaBanner getBanner() {
        return banner;
    }

    public Button getButton() {
        return button;
    }

    /**
     * The banner's button: its label and its colours as "#RRGGBB" strings.
     */
    public static class Button {

        @SerializedName("text")
        @Expose
        private String text;
        @SerializedName("text_color")
        @Expose
        private String textColor;
        @SerializedName("color")
        @Expose
        private String color;

        public String getText() {
            return text;
        }

        public String getTextColor() {
            return textColor;
        }

        public String getColor() {
            return color;
        }
    }
}
