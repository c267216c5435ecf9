package com.cynotor.tv.api.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the share link answer of a title.
 */
public class ShareLinkResponse {

    @SerializedName("link")
    @Expose
    private String link;

    public String getLink() {
        return link;
    }
}
