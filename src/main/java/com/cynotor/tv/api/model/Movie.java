/*
 * Movie or episode record that Gson fills from JSON by the @SerializedName keys and that Android
 * passes between components as a Parcelable. Series data nests: totalEpisode, artwork and duration
 * are their own parcelable types, and latestEpisode is another Movie, so parceling recurses
 * through that chain. The Parcel constructor must read fields in exactly the order writeToParcel
 * writes them. That order differs from the declaration order here, so any field that is added or
 * removed must change in both methods at the same position.
 */
package com.cynotor.tv.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Movie implements Parcelable {


    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("series_title")
    @Expose
    private String seriesTitle;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("genre")
    @Expose
    private String genre;
    @SerializedName("synopsis")
    @Expose
    private String synopsis;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("thumbnail")
    @Expose
    private String thumbnail;
    @SerializedName("artwork")
    @Expose
    private Artwork artwork;
    @SerializedName("view")
    @Expose
    private String view;
    @SerializedName("duration")
    @Expose
    private Duration duration;
    /**
     * A missing created key leaves 0, and a missing boolean key below leaves false.
     */
    @SerializedName("created")
    @Expose
    private long created;
    @Expose
    @SerializedName("is_series")
    private boolean isSeries;
    @Expose
    @SerializedName("total_episode")
    private TotalEpisode totalEpisode;
    /**
     * Nested Movie of this same type, so both JSON parsing and parceling recurse into it. It is
     * null when the key is absent.
     */
    @Expose
    @SerializedName("latest_episode")
    private Movie latestEpisode;
    @Expose
    @SerializedName("caption_episode")
    private String captionEpisode;
    @Expose
    @SerializedName("series_name")
    private String seriesName;
    @Expose
    @SerializedName("sequence_number")
    private String sequenceNumber;
    @Expose
    @SerializedName("publish_date")
    private String publishDate;
    @Expose
    @SerializedName("number_episode")
    private String numberEpisode;
    private boolean selected;
    private boolean comingsoon;
    @Expose
    @SerializedName("series_poster")
    private String seriesPoster;
    @Expose
    @SerializedName("is_portrait")
    private boolean isPortrait;

    /**
     * No-arg constructor that Gson uses before setting fields, so any key missing from the JSON
     * keeps the Java default (null, 0 or false).
     */
    public Movie() {
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSeriesTitle() {
        return seriesTitle;
    }

    public void setSeriesTitle(String seriesTitle) {
        this.seriesTitle = seriesTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Artwork getArtwork() {
        return artwork;
    }

    public void setArtwork(Artwork artwork) {
        this.artwork = artwork;
    }

    public Duration getDuration() {
        return duration;
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public boolean isSeries() {
        return isSeries;
    }

    public void setSeries(boolean series) {
        isSeries = series;
    }

    public TotalEpisode getTotalEpisode() {
        return totalEpisode;
    }

    public void setTotalEpisode(TotalEpisode totalEpisode) {
        this.totalEpisode = totalEpisode;
    }

    public Movie getLatestEpisode() {
        return latestEpisode;
    }

    public void setLatestEpisode(Movie latestEpisode) {
        this.latestEpisode = latestEpisode;
    }

    public String getCaptionEpisode() {
        return captionEpisode;
    }

    public void setCaptionEpisode(String captionEpisode) {
        this.captionEpisode = captionEpisode;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(String sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public String getNumberEpisode() {
        return numberEpisode;
    }

    public void setNumberEpisode(String numberEpisode) {
        this.numberEpisode = numberEpisode;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isComingsoon() {
        return comingsoon;
    }

    public void setComingsoon(boolean comingsoon) {
        this.comingsoon = comingsoon;
    }

    public String getSeriesPoster() {
        return seriesPoster;
    }

    public void setSeriesPoster(String seriesPoster) {
        this.seriesPoster = seriesPoster;
    }

    public boolean isPortrait() {
        return isPortrait;
    }

    public void setPortrait(boolean portrait) {
        isPortrait = portrait;
    }

    /**
     * Rebuilds a Movie from a parcel written by writeToParcel and is reached through CREATOR. Each
     * boolean comes back from one byte, where any non-zero byte means true. Nested parcelables are
     * read with their own class loaders so that their CREATOR fields can be found.
     */
    protected Movie(Parcel in) {
        id = in.readInt();
        seriesTitle = in.readString();
        title = in.readString();
        genre = in.readString();
        synopsis = in.readString();
        url = in.readString();
        thumbnail = in.readString();
        view = in.readString();
        selected = in.readByte() != 0;
        comingsoon = in.readByte() != 0;
        duration = in.readParcelable(Duration.class.getClassLoader());
        artwork = in.readParcelable(Artwork.class.getClassLoader());
        isSeries = in.readByte() != 0;
        totalEpisode = in.readParcelable(TotalEpisode.class.getClassLoader());
        // Reading the nested Movie runs this constructor again for the latest episode, which may
        // itself hold another.
        latestEpisode = in.readParcelable(Movie.class.getClassLoader());
        seriesName = in.readString();
        sequenceNumber = in.readString();
        publishDate = in.readString();
        captionEpisode = in.readString();
        numberEpisode = in.readString();
        seriesPoster = in.readString();
        isPortrait = in.readByte() != 0;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the fixed order that the Parcel constructor reads them. Each boolean goes
     * as one byte (1 or 0), and nested objects go through writeParcelable, which also records null
     * so the reader gets null back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(seriesTitle);
        dest.writeString(title);
        dest.writeString(genre);
        dest.writeString(synopsis);
        dest.writeString(url);
        dest.writeString(thumbnail);
        dest.writeString(view);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (comingsoon ? 1 : 0));
        dest.writeParcelable(duration, flags);
        dest.writeParcelable(artwork, flags);
        dest.writeByte((byte) (isSeries ? 1 : 0));
        dest.writeParcelable(totalEpisode, flags);
        // Recursive step that writes the latest episode with this same method.
        dest.writeParcelable(latestEpisode, flags);
        dest.writeString(seriesName);
        dest.writeString(sequenceNumber);
        dest.writeString(publishDate);
        dest.writeString(captionEpisode);
        dest.writeString(numberEpisode);
        dest.writeString(seriesPoster);
        dest.writeByte((byte) (isPortrait ? 1 : 0));
    }

    /**
     * Factory that Android looks up under the name CREATOR to rebuild single Movies and Movie
     * arrays from parcels.
     */
    public static final Creator<Movie> CREATOR = new Creator<Movie>() {
        @Override
        public Movie createFromParcel(Parcel in) {
            return new Movie(in);
        }

        @Override
        public Movie[] newArray(int size) {
            return new Movie[size];
        }
    };

}
