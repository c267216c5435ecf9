package com.cynotor.tv.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the activity (notification) list. metadata is the title it announces; isNew is 1
 * until the entry is read. TYPE_TRAILER is the push "type" of a new-trailer message.
 */
public class Notification {

    public static final int TYPE_TRAILER = 2;

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("is_new")
    @Expose
    private int isNew;
    @SerializedName("metadata")
    @Expose
    private Movie metadata;

    public int getId() {
        return id;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public Movie getMetadata() {
        return metadata;
    }
}
