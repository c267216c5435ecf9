/*
 * Shows a list of Movie entries as series episode cards, where a null entry stands for a loading
 * row with an indeterminate progress bar. getItemViewType picks the row kind from whether the
 * entry is null, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the
 * card's thumbnail, sequence number, duration and selection overlays. Clicks go through a per-row
 * ItemClickListener that forwards to the one listener set with setOnItemClickListener.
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
import com.cynotor.tv.views.viewholders.LoadMoreMovieViewHolder;
import com.cynotor.tv.views.viewholders.SeriesViewHolder;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class SeriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Held by reference, so changes to the caller's list change what is shown; null entries are
     * loading rows and still count in getItemCount.
     */
    private ArrayList<Movie> data;
    /**
     * Type codes returned by getItemViewType; onCreateViewHolder treats any value other than
     * VIEW_ITEM as the loading row.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROGRESS = 0;
    private LayoutInflater inflater = null;
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, Movie data, int position);
    }

    public SeriesAdapter(Context context, ArrayList<Movie> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_ITEM) {
            View view = inflater.inflate(R.layout.item_series, parent, false);
            return new SeriesViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.load_more_movie, parent, false);
            return new LoadMoreMovieViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SeriesViewHolder) {
            Movie movie = data.get(position);
            SeriesViewHolder holderSeries = (SeriesViewHolder) holder;
            // Glide shows a tenth-size preview first, then the full image cropped to fill with
            // rounded corners, with the default movie drawable while loading and on error.
            Glide.with(context).load(movie.getThumbnail())
                    .thumbnail(0.1f)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_default_movie)
                            .error(R.drawable.ic_default_movie)
                            .transforms(new CenterCrop(), new RoundedCornersTransformation(6, 0)))
                    .transition(GenericTransitionOptions.with(R.anim.fade_in_image))
                    .into(holderSeries.ivMovie);
            holderSeries.tvEpisode.setText(movie.getSequenceNumber());
            // A missing duration shows a dash, so a recycled row never keeps the previous row's
            // time.
            if (movie.getDuration() != null) {
                holderSeries.tvTime.setText(movie.getDuration().getShortStr());
            } else {
                holderSeries.tvTime.setText("-");
            }

            // INVISIBLE rather than GONE keeps each overlay's space, so the card keeps its size
            // when selection toggles; both branches set all three views because holders are
            // recycled.
            if (movie.isSelected()) {
                holderSeries.relSelected.setVisibility(View.VISIBLE);
                holderSeries.relTap.setVisibility(View.VISIBLE);
                holderSeries.relDetail.setVisibility(View.INVISIBLE);
            } else {
                holderSeries.relSelected.setVisibility(View.INVISIBLE);
                holderSeries.relTap.setVisibility(View.INVISIBLE);
                holderSeries.relDetail.setVisibility(View.VISIBLE);
            }
            // A new listener replaces the one from the row this view showed before; it carries the
            // position at bind time.
            holderSeries.itemView.setOnClickListener(new ItemClickListener(movie, position));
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
        // Example: a list [m1, m2, null] yields types 1, 1, 0, so the last row gets the load-more
        // layout.
        return data.get(position) != null ? VIEW_ITEM : VIEW_PROGRESS;
    }

    public void setOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private class ItemClickListener implements View.OnClickListener {

        private Movie data;
        private int position;

        public ItemClickListener(Movie data, int position) {
            this.data = data;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // The adapter's listener is read at click time, so one set after binding still
            // receives clicks; with none set, the click is ignored.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, this.data, this.position);
            }
        }
    }
}
