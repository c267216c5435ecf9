package com.cynotor.tv.api.rest.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of signin: the account id at the provider, the provider ("facebook", "google" or "phone")
 * and its access token.
 */
public class SigninRequest {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("ref")
    @Expose
    private String ref;

    @SerializedName("access_token")
    @Expose
    private String accessToken;

    public void setId(String id) {
        this.id = id;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
