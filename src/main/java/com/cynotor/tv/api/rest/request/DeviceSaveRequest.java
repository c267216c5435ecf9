/*
 * Collects the fields of a device registration, which Gson turns into the request body with each
 * JSON key taken from its SerializedName. It has only setters. Fields left unset are null, and by
 * default Gson leaves null fields out of the JSON.
 */
package com.cynotor.tv.api.rest.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of deviceSave: the device that registers for a device token.
 */
public class DeviceSaveRequest {

    /**
     * Changing a SerializedName value changes the key that is sent, while the Java field name can
     * change freely.
     */
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("model")
    @Expose
    private String model;

    @SerializedName("manufacture")
    @Expose
    private String manufacture;

    @SerializedName("token")
    @Expose
    private String token;

    @SerializedName("version")
    @Expose
    private String version;

    @SerializedName("advertising_id")
    @Expose
    private String advertisingId;

    public void setId(String id) {
        this.id = id;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setManufacture(String manufacture) {
        this.manufacture = manufacture;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }
}
