/*
 * Holds two strings from the JSON keys short and long. Gson fills it, and Movie parcels it as its
 * totalEpisode field.
 */
package com.cynotor.tv.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TotalEpisode implements Parcelable {

    @SerializedName("short")
    @Expose
    private String shortStr;
    @SerializedName("long")
    @Expose
    private String longStr;

    public TotalEpisode() {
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
     * Reads shortStr and then longStr, the same order that writeToParcel writes them. Changing the
     * order on only one side would swap the two values.
     */
    protected TotalEpisode(Parcel in) {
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

    public static final Creator<TotalEpisode> CREATOR = new Creator<TotalEpisode>() {
        @Override
        public TotalEpisode createFromParcel(Parcel in) {
            return new TotalEpisode(in);
        }

        @Override
        public TotalEpisode[] newArray(int size) {
            return new TotalEpisode[size];
        }
    };
}
