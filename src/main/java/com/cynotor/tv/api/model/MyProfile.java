package com.cynotor.tv.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The signed-in account's profile and player preferences, cached under LOGIN_DATA. The preference
 * keys match the bodies of the set-preference requests; a flag of 0 means off.
 */
public class MyProfile {

    @SerializedName("fullname")
    @Expose
    private String fullname;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("gender")
    @Expose
    private String gender;
    @SerializedName("birthday")
    @Expose
    private String birthday;
    @SerializedName("trailer_enabled")
    @Expose
    private long trailerEnabled;
    @SerializedName("subtitle_enabled")
    @Expose
    private long subtitleEnabled;
    @SerializedName("subtitle_lang")
    @Expose
    private String subtitleLang;
    @SerializedName("video_preference")
    @Expose
    private String videoPreference;
    @SerializedName("video_resolution")
    @Expose
    private String videoResolution;

    public String getFullname() {
        return fullname;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public long getTrailerEnabled() {
        return trailerEnabled;
    }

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
