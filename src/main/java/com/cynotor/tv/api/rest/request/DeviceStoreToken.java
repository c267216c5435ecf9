/*
 * Gson model for the device token payload: @SerializedName sets each JSON key, and @Expose matters
 * only if the Gson instance excludes unannotated fields. sandbox is a primitive int, so it is
 * always written, as 0 when never set.
 */
package com.cynotor.tv.api.rest.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceStoreToken {

    @SerializedName("sandbox")
    @Expose
    private int sandbox;

    @SerializedName("token")
    @Expose
    private String token;

    @SerializedName("advertising_id")
    @Expose
    private String advertisingId;


    public int getSandbox() {
        return sandbox;
    }

    public void setSandbox(int sandbox) {
        this.sandbox = sandbox;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }
}
