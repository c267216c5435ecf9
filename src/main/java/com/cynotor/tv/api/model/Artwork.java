/*
 * Holds a title's two image URLs. Gson fills the object from JSON, and as a Parcelable it can
 * travel between Android components. The parcel constructor and writeToParcel handle the same two
 * strings in the same order, so a parcelled copy comes back with both URLs in place.
 */
package com.cynotor.tv.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Image URLs of a title, read from the JSON keys "small" and "large".
 */
public class Artwork implements Parcelable {

    @SerializedName("small")
    @Expose
    private String small;
    @SerializedName("large")
    @Expose
    private String large;

    public Artwork() {
    }

    public String getSmall() {
        return small;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    public String getLarge() {
        return large;
    }

    public void setLarge(String large) {
        this.large = large;
    }

    /**
     * Must read small and then large, the order writeToParcel writes them. Swapping either side
     * would put each URL in the other's field, and a null written comes back as null.
     */
    protected Artwork(Parcel in) {
        small = in.readString();
        large = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(small);
        dest.writeString(large);
    }

    public static final Creator<Artwork> CREATOR = new Creator<Artwork>() {
        @Override
        public Artwork createFromParcel(Parcel in) {
            return new Artwork(in);
        }

        @Override
        public Artwork[] newArray(int size) {
            return new Artwork[size];
        }
    };
}
