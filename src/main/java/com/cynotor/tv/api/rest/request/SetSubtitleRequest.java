/*
 * Gson model for subtitle preferences. subtitle_enabled is a long, so it is written as a JSON
 * number, not a boolean. Under Gson's default settings, subtitle_lang is left out of the JSON
 * while it is null.
 */
package com.cynotor.tv.api.rest.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetSubtitleRequest {

    @SerializedName("subtitle_enabled")
    @Expose
    private long subtitleEnabled;

    @SerializedName("subtitle_lang")
    @Expose
    private String subtitleLang;

    public long getSubtitleEnabled() {
        return subtitleEnabled;
    }

    public void setSubtitleEnabled(long subtitleEnabled) {
        this.subtitleEnabled = subtitleEnabled;
    }

    public String getSubtitleLang() {
        return subtitleLang;
    }

    public void setSubtitleLang(String subtitleLang) {
        this.subtitleLang = subtitleLang;
    }

}
