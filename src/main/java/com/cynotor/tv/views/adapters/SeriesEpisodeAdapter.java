/*
 * Shows a series as a list of MovieLite entries with three row kinds: a header for an entry that
 * carries a latest episode, an episode card for any other entry, and a loading row for a null
 * entry. The header is filled entirely from the latest episode and offers two actions, opening
 * that episode and playing it, while episode cards report a click with the entry and its position.
 * Each action has its own callback interface and setter. Every click goes through a small private
 * listener that looks up the matching callback only when clicked and does nothing if none is set.
 */
package com.cynotor.tv.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.cynotor.tv.R;
import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.model.MovieLite;
import com.cynotor.tv.views.viewholders.LoadMoreMovieViewHolder;
import com.cynotor.tv.views.viewholders.SeriesEpisodeHeaderViewHolder;
import com.cynotor.tv.views.viewholders.SeriesEpisodeViewHolder;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class SeriesEpisodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<MovieLite> data;
    /**
     * Public so other classes can compare them with getItemViewType results; the loading layout is
     * also the fallback in onCreateViewHolder for any unrecognised type.
     */
    public static final int VIEW_ITEM = 1;
    public static final int VIEW_HEADER = 2;
    public static final int VIEW_PROGRESS = 0;
    private LayoutInflater inflater = null;
    private OnItemClickListener itemClickListener;
    private OnPlayClickListener playClickListener;
    private OnMovieClickListener movieClickListener;

    /**
     * The play and movie callbacks receive the header's latest episode as a Movie, while
     * OnItemClickListener receives the MovieLite row entry and its position.
     */
    public interface OnPlayClickListener {
        void onPlayClick(View view, Movie data);
    }

    public interface OnMovieClickListener {
        void onMovieClick(View view, Movie data);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, MovieLite data, int position);
    }

    public SeriesEpisodeAdapter(Context context, ArrayList<MovieLite> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_HEADER) {
            View view = inflater.inflate(R.layout.item_header_series_episode, parent, false);
            return new SeriesEpisodeHeaderViewHolder(view);
        } else if (viewType == VIEW_ITEM) {
            View view = inflater.inflate(R.layout.item_series_episode, parent, false);
            return new SeriesEpisodeViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.load_more_movie, parent, false);
            return new LoadMoreMovieViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each view type creates exactly one holder class, so this branch runs only for rows that
        // getItemViewType marked as header.
        if (holder instanceof SeriesEpisodeHeaderViewHolder) {
            MovieLite series = data.get(position);
            SeriesEpisodeHeaderViewHolder holderSeries = (SeriesEpisodeHeaderViewHolder) holder;
            // An empty poster string selects the smaller spacer; otherwise the full spacer shows,
            // and the unused one is GONE so it takes no space.
            if (series.getSeriesPoster().equals("")) {
                holderSeries.headerSpace.setVisibility(View.GONE);
                holderSeries.headerSpaceLittle.setVisibility(View.VISIBLE);
            } else {
                holderSeries.headerSpace.setVisibility(View.VISIBLE);
                holderSeries.headerSpaceLittle.setVisibility(View.GONE);
            }
            // Artwork, genre, title, duration, synopsis and play label all come from the latest
            // episode, not from the entry's own fields.
            Glide.with(context).load(series.getLatestEpisode().getArtwork().getSmall())
                    .thumbnail(0.1f)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_default_movie)
                            .error(R.drawable.ic_default_movie)
                            .transforms(new CenterCrop(), new RoundedCornersTransformation(6, 0)))
                    .transition(GenericTransitionOptions.with(R.anim.fade_in_image))
                    .into(holderSeries.ivMovie);
            holderSeries.tvGenre.setText(series.getLatestEpisode().getGenre());
            holderSeries.tvTitle.setText(series.getLatestEpisode().getTitle());
            holderSeries.tvTime.setText(series.getLatestEpisode().getDuration().getLongStr());
            holderSeries.tvDesc.setText(series.getLatestEpisode().getSynopsis());
            // The play label joins the text_play string and the latest episode's sequence number
            // with one space between them.
            String text = context.getResources().getString(R.string.text_play) + " " + series.getLatestEpisode().getSequenceNumber();
            holderSeries.tvPlay.setText(text);
            // Visibility of the episode list area is read from the entry on each bind, so toggling
            // it means changing the entry and rebinding this row.
            if (series.isEpisodeListShow()) {
                holderSeries.linEpisodeList.setVisibility(View.VISIBLE);
            } else {
                holderSeries.linEpisodeList.setVisibility(View.GONE);
            }

            // The artwork area opens the episode and the play control plays it; both pass the same
            // latest episode object.
            holderSeries.viewRipple.setOnClickListener(new MovieClickListener(series.getLatestEpisode()));
            holderSeries.linPlay.setOnClickListener(new PlayClickListener(series.getLatestEpisode()));
        } else if (holder instanceof SeriesEpisodeViewHolder) {
            MovieLite episode = data.get(position);
            SeriesEpisodeViewHolder holderMovie = (SeriesEpisodeViewHolder) holder;
            // Episode cards load the entry's own small artwork with the same options as the
            // header: a tenth-size preview first, crop to fill, rounded corners, and the default
            // movie drawable while loading or on error.
            Glide.with(context).load(episode.getArtwork().getSmall())
                    .thumbnail(0.1f)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_default_movie)
                            .error(R.drawable.ic_default_movie)
                            .transforms(new CenterCrop(), new RoundedCornersTransformation(6, 0)))
                    .transition(GenericTransitionOptions.with(R.anim.fade_in_image))
                    .into(holderMovie.ivMovie);
            holderMovie.tvEpisode.setText(episode.getSequenceNumber());
            // The position is captured at bind time and passed back unchanged on click; a new
            // listener replaces the recycled view's old one.
            holderMovie.viewRipple.setOnClickListener(new ItemClickListener(episode, position));
        } else {
            ((LoadMoreMovieViewHolder) holder).pbLoader.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: [seriesWithLatest, ep1, ep2, null] yields 2, 1, 1, 0, so only the first row
        // becomes a header.
        if (data.get(position) != null) {
            // an entry carrying a latest episode is shown as the series header
            if (data.get(position).getLatestEpisode() != null) {
                return VIEW_HEADER;
            }
            return VIEW_ITEM;
        }
        return VIEW_PROGRESS;
    }

    public void setOnPlayClickListener(final OnPlayClickListener playClickListener) {
        this.playClickListener = playClickListener;
    }

    public void setOnMovieClickListener(final OnMovieClickListener movieClickListener) {
        this.movieClickListener = movieClickListener;
    }

    public void setOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The three private listeners share one shape: they keep the value bound to the row and read
     * the adapter's callback field when clicked, so callbacks set after binding still apply.
     */
    private class PlayClickListener implements View.OnClickListener {
        private Movie data;

        public PlayClickListener(Movie data) {
            this.data = data;
        }

        @Override
        public void onClick(View view) {
            if (playClickListener != null) {
                playClickListener.onPlayClick(view, this.data);
            }
        }
    }

    private class MovieClickListener implements View.OnClickListener {
        private Movie data;

        public MovieClickListener(Movie data) {
            this.data = data;
        }

        @Override
        public void onClick(View view) {
            if (movieClickListener != null) {
                movieClickListener.onMovieClick(view, this.data);
            }
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        private MovieLite data;
        private int position;

        public ItemClickListener(MovieLite data, int position) {
            this.data = data;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, this.data, this.position);
            }
        }
    }
}
