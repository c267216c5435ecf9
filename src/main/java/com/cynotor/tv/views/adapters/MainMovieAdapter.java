/*
 * Child adapter for a regular segment row: it shows one poster per movie, with a series badge
 * where it applies. MainAdapter fills the list returned by getData and calls notifyDataSetChanged
 * itself. Null entries produce loader rows, and poster clicks go to the listener set through
 * setOnItemClickListener.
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
import com.cynotor.tv.api.model.MovieLite;
import com.cynotor.tv.views.viewholders.LoadMoreMovieViewHolder;
import com.cynotor.tv.views.viewholders.MainMovieViewHolder;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class MainMovieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_PROGRESS = 0;
    private final int VIEW_ITEM = 1;
    private Context context;
    private ArrayList<MovieLite> data;
    private LayoutInflater inflater = null;
    private MainMovieAdapter.OnItemClickListener itemClickListener;

    public MainMovieAdapter(Context context, ArrayList<MovieLite> data) {
        this.context = context;
        this.data = data;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == VIEW_ITEM) {
            View view = inflater.inflate(R.layout.item_main_movie, viewGroup, false);
            return new MainMovieViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.load_more_movie, viewGroup, false);
            return new LoadMoreMovieViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, final int position) {
        if (baseHolder instanceof MainMovieViewHolder) {
            MovieLite movie = data.get(position);
            final MainMovieViewHolder holder = (MainMovieViewHolder) baseHolder;
            // Both visibility states are set on every bind because holders are reused; otherwise a
            // recycled holder could keep the badge from an earlier series.
            if (movie.isSeries()) {
                holder.ivSeries.setVisibility(View.VISIBLE);
            } else {
                holder.ivSeries.setVisibility(View.GONE);
            }

            // The image is center-cropped first, then given corners of radius 6 with no margin.
            // Placeholder and error drawables cover the loading and failure cases.
            Glide.with(context).load(movie.getArtwork().getLarge()).thumbnail(0.1f).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_default_movie).error(R.drawable.ic_default_movie).transforms(new CenterCrop(), new RoundedCornersTransformation(6, 0))).transition(GenericTransitionOptions.with(R.anim.fade_in_image)).into(holder.ivMovie);
            // A new click listener replaces the previous one on each bind, so a click reports the
            // movie and position currently shown.
            holder.viewRipple.setOnClickListener(new ItemClickListener(movie, position));
        } else {
            LoadMoreMovieViewHolder holder = (LoadMoreMovieViewHolder) baseHolder;
            holder.pbLoader.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // Counts null placeholder entries, which getItemViewType maps to loader rows.
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (data.get(position) != null) {
            return VIEW_ITEM;
        } else {
            return VIEW_PROGRESS;
        }
    }

    /**
     * Returns the live list, not a copy. Callers that change it must call a notify method for the
     * list to update.
     */
    public ArrayList<MovieLite> getData() {
        return data;
    }

    public void setOnItemClickListener(MainMovieAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, MovieLite data, int position);
    }

    /**
     * Forwards a click with the movie and child position captured at bind time, and does nothing
     * when no listener is set.
     */
    private class ItemClickListener implements View.OnClickListener {
        private MovieLite data;
        private int position;

        public ItemClickListener(MovieLite data, int position) {
            this.data = data;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, data, position);
            }
        }
    }

}
