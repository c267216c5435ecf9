/*
 * Carries the short and long display forms of a running time. Gson fills it from JSON, and it
 * passes between Android components as a Parcelable. The parcel constructor and writeToParcel
 * handle the two strings in the same order, shortStr first, so a round trip restores both.
 */
package com.cynotor.tv.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Two display strings for a running time, read from the JSON keys "short" and "long", like
 * TotalEpisode.
 */
public class Duration implements Parcelable {

    /**
     * The JSON keys short and long are Java keywords, so the fields carry other names and
     * SerializedName binds them to those keys.
     */
    @SerializedName("short")
    @Expose
    private String shortStr;
    @SerializedName("long")
    @Expose
    private String longStr;

    public Duration() {
    }

    public String getShortStr() {
        return shortStr;
    }

    public void setShortStr(String shortStr) {
        this.shortStr = shortStr;
    }

    public String getLongStr() {
        return longStr;
    }

    public void setLongStr(String longStr) {
        this.longStr = longStr;
    }

    /**
     * Reads in the order writeToParcel writes, shortStr then longStr; a null string that was
     * written comes back as null.
     */
    protected Duration(Parcel in) {
        shortStr = in.readString();
        longStr = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shortStr);
        dest.writeString(longStr);
    }

    public static final Creator<Duration> CREATOR = new Creator<Duration>() {
        @Override
        public Duration createFromParcel(Parcel in) {
            return new Duration(in);
        }

        @Override
        public Duration[] newArray(int size) {
            return new Duration[size];
        }
    };
}
