/*
 * Shows a list of watched Movie entries as thumbnail cards, where a null entry stands for a
 * loading row with an indeterminate progress bar. getItemViewType decides the row kind from
 * whether the entry is null, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * loads the thumbnail. It also wires a click that reports the movie and its bound position to the
 * listener set with setOnItemClickListener.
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
import com.cynotor.tv.views.viewholders.WatchedMovieViewHolder;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class WatchedMovieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Held by reference; null entries are loading rows and count toward getItemCount.
     */
    private ArrayList<Movie> data;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROGRESS = 0;
    private LayoutInflater inflater = null;
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, Movie data, int position);
    }

    public WatchedMovieAdapter(Context context, ArrayList<Movie> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_ITEM) {
            View view = inflater.inflate(R.layout.item_watched_movie, parent, false);
            return new WatchedMovieViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.load_more_movie, parent, false);
            return new LoadMoreMovieViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof WatchedMovieViewHolder) {
            Movie movie = data.get(position);
            WatchedMovieViewHolder holderMovie = (WatchedMovieViewHolder) holder;
            // Glide loads a tenth-size preview, then the full thumbnail cropped with rounded
            // corners, using the default movie drawable while loading or on error.
            Glide.with(context).load(movie.getThumbnail())
                    .thumbnail(0.1f)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_default_movie)
                            .error(R.drawable.ic_default_movie)
                            .transforms(new CenterCrop(), new RoundedCornersTransformation(6, 0)))
                    .transition(GenericTransitionOptions.with(R.anim.fade_in_image))
                    .into(holderMovie.ivMovie);

            // The click target is the ripple view, not the whole item; each bind replaces the
            // listener the recycled view had before.
            holderMovie.viewRipple.setOnClickListener(new ItemClickListener(movie, position));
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
        // Example: a list [a, null] gives types 1 and 0, so the second row inflates the load-more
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
            // With no listener set, clicks are ignored; one set after binding still applies
            // because the field is read here.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, this.data, this.position);
            }
        }
    }
}
