/*
 * Models one home row as Gson fills it from JSON, together with the row's load-more bookkeeping.
 * Only the JSON fields travel through a Parcel. After unparcelling, page is 0, except is null and
 * loading is false, so a restored row starts its load-more state over.
 */
package com.cynotor.tv.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A home row: its name, its type (1 shows large cards), its movies and whether the server has more
 * ("Y"). page, except and loading are the row's load-more state on the screen; they are neither
 * read from the JSON nor parcelled.
 */
public class SegmentMovie implements Parcelable {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("type")
    @Expose
    private int type;
    /**
     * Stays null when the JSON has no movie_list. getMovieList then returns null, so callers must
     * check before they iterate.
     */
    @SerializedName("movie_list")
    @Expose
    private ArrayList<MovieLite> movieList = null;
    @SerializedName("more")
    @Expose
    private String more;
    /**
     * Set only from outside through the setters; nothing in this class changes them itself.
     */
    private int page;
    private String except;
    private boolean loading;

    public SegmentMovie() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public ArrayList<MovieLite> getMovieList() {
        return movieList;
    }

    public String getMore() {
        return more;
    }

    public void setMore(String more) {
        this.more = more;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getExcept() {
        return except;
    }

    public void setExcept(String except) {
        this.except = except;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    protected SegmentMovie(Parcel in) {
        id = in.readInt();
        name = in.readString();
        type = in.readInt();
        // createTypedArrayList rebuilds each MovieLite through its CREATOR. A null list written by
        // writeTypedList comes back as null, and an empty one as an empty list.
        movieList = in.createTypedArrayList(MovieLite.CREATOR);
        more = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the constructor: id, name, type, movieList, more.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeTypedList(movieList);
        dest.writeString(more);
    }

    public static final Creator<SegmentMovie> CREATOR = new Creator<SegmentMovie>() {
        @Override
        public SegmentMovie createFromParcel(Parcel in) {
            return new SegmentMovie(in);
        }

        @Override
        public SegmentMovie[] newArray(int size) {
            return new SegmentMovie[size];
        }
    };
}
