/*
 * Describes a title as it appears in lists. Gson fills it from JSON, and it is parcelled so it can
 * be handed to another screen. A series entry can carry its latest episode as a full Movie, so
 * parcelling nests an Artwork and a Movie inside this object. The parcel form covers all ten
 * fields, including the screen-only flag, so a parcelled entry keeps whether its episode list was
 * open.
 */
package com.cynotor.tv.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The short form of a title used in lists (featured, segments, series episodes). The JSON keys are
 * those of Movie. episodeListShow is screen state of the series header only and not read from the
 * JSON.
 */
public class MovieLite implements Parcelable {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("genre")
    @Expose
    private String genre;
    @SerializedName("artwork")
    @Expose
    private Artwork artwork;
    @SerializedName("is_series")
    @Expose
    private boolean isSeries;
    @SerializedName("latest_episode")
    @Expose
    private Movie latestEpisode;
    @SerializedName("sequence_number")
    @Expose
    private String sequenceNumber;
    @SerializedName("caption_episode")
    @Expose
    private String captionEpisode;
    @SerializedName("series_poster")
    @Expose
    private String seriesPoster;
    /**
     * Starts false when the JSON has no key of this name. Only setEpisodeListShow changes it, and
     * it survives parcelling.
     */
    private boolean episodeListShow;

    public MovieLite() {
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getGenre() {
        return genre;
    }

    public Artwork getArtwork() {
        return artwork;
    }

    public boolean isSeries() {
        return isSeries;
    }

    public Movie getLatestEpisode() {
        return latestEpisode;
    }

    public void setLatestEpisode(Movie latestEpisode) {
        this.latestEpisode = latestEpisode;
    }

    public String getSequenceNumber() {
        return sequenceNumber;
    }

    public String getCaptionEpisode() {
        return captionEpisode;
    }

    public String getSeriesPoster() {
        return seriesPoster;
    }

    public void setSeriesPoster(String seriesPoster) {
        this.seriesPoster = seriesPoster;
    }

    public boolean isEpisodeListShow() {
        return episodeListShow;
    }

    public void setEpisodeListShow(boolean episodeListShow) {
        this.episodeListShow = episodeListShow;
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected MovieLite(Parcel in) {
        id = in.readInt();
        title = in.readString();
        genre = in.readString();
        // writeParcelable records each nested object's class, so reading needs a class loader that
        // can find Artwork or Movie. A null artwork or latestEpisode round-trips as null.
        artwork = in.readParcelable(Artwork.class.getClassLoader());
        // The boolean is stored as one byte, 1 for true and 0 for false; any nonzero byte reads
        // back as true.
        isSeries = in.readByte() != 0;
        latestEpisode = in.readParcelable(Movie.class.getClassLoader());
        sequenceNumber = in.readString();
        captionEpisode = in.readString();
        seriesPoster = in.readString();
        episodeListShow = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the constructor field by field. A new field has to be added at the
        // same position on both sides, or every later field reads the wrong data.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(genre);
        dest.writeParcelable(artwork, flags);
        dest.writeByte((byte) (isSeries ? 1 : 0));
        dest.writeParcelable(latestEpisode, flags);
        dest.writeString(sequenceNumber);
        dest.writeString(captionEpisode);
        dest.writeString(seriesPoster);
        dest.writeByte((byte) (episodeListShow ? 1 : 0));
    }

    public static final Creator<MovieLite> CREATOR = new Creator<MovieLite>() {
        @Override
        public MovieLite createFromParcel(Parcel in) {
            return new MovieLite(in);
        }

        @Override
        public MovieLite[] newArray(int size) {
            return new MovieLite[size];
        }
    };
}
