/*
 * Gathers the data of a sign-up through Facebook into one object that Gson writes as the request
 * body. Besides the id and access token, it carries profile fields and free-text work, education,
 * place, likes, groups and avatar, all as strings. It has only setters, and any field left unset
 * is null and, under Gson's defaults, absent from the JSON.
 */
package com.cynotor.tv.api.rest.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of signupFb. gender is "M", "F" or empty; birthday is yyyy-MM-dd.
 */
public class SignupFacebookRequest {

    @SerializedName("facebook_id")
    @Expose
    private String facebookId;

    @SerializedName("access_token")
    @Expose
    private String accessToken;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("fullname")
    @Expose
    private String fullname;

    @SerializedName("gender")
    @Expose
    private String gender;

    /**
     * Set as text. Nothing here parses or checks the date, so a wrongly formatted value goes to
     * the server as it is.
     */
    @SerializedName("birthday")
    @Expose
    private String birthday;

    @SerializedName("work")
    @Expose
    private String work;

    @SerializedName("education")
    @Expose
    private String education;

    @SerializedName("place")
    @Expose
    private String place;

    /**
     * likes and groups are single strings, so any list must be joined into text before it is set.
     * Nothing here checks the format.
     */
    @SerializedName("likes")
    @Expose
    private String likes;

    @SerializedName("groups")
    @Expose
    private String groups;

    @SerializedName("avatar")
    @Expose
    private String avatar;

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setWork(String work) {
        this.work = work;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public void setGroups(String groups) {
        this.groups = groups;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
