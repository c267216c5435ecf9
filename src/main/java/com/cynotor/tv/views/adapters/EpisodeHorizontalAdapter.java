/*
 * Fills a RecyclerView with episode cards from the item_episode_horizontal layout, plus a spinner
 * row from load_more wherever the list holds null. A card is flagged as the one being watched,
 * with its watching text and active view, when its id equals idEpisode from the constructor. A
 * click on a card's ripple view reaches the registered OnItemClickListener with the view, the
 * episode and its bound position.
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
import com.cynotor.tv.api.model.Episode;
import com.cynotor.tv.views.viewholders.EpisodeViewHolder;
import com.cynotor.tv.views.viewholders.LoadMoreMovieViewHolder;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class EpisodeHorizontalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private int idEpisode;
    private ArrayList<Episode> data;
    /**
     * Codes for the two row kinds; onCreateViewHolder builds a spinner row for anything that isn't
     * VIEW_ITEM.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROGRESS = 0;
    private LayoutInflater inflater = null;

    /**
     * Stays null until setOnItemClickListener is called; clicks before that are dropped.
     */
    private OnItemClickListener itemClickListener;

    /**
     * Keeps the caller's list itself, so the caller changes it and then notifies this adapter.
     */
    public EpisodeHorizontalAdapter(Context context, int idEpisode, ArrayList<Episode> data) {
        this.context = context;
        this.idEpisode = idEpisode;
        this.data = data;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;

        if (viewType == VIEW_ITEM) {
            // Cards use the horizontal episode layout but the same view holder type as other
            // episode rows.
            view = inflater.inflate(R.layout.item_episode_horizontal, viewGroup, false);
            holder = new EpisodeViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.load_more, viewGroup, false);
            holder = new LoadMoreMovieViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EpisodeViewHolder) {
            Episode episode = data.get(position);
            EpisodeViewHolder viewHolder = (EpisodeViewHolder) holder;

            // A tenth-size preview shows before the full artwork; both the source and the result
            // are disk-cached. The default movie image covers loading and failure, and the artwork
            // is center-cropped, then rounded with radius 6 and no margin.
            Glide.with(context).load(episode.getArtwork()).thumbnail(0.1f)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_default_movie)
                            .error(R.drawable.ic_default_movie)
                            .transforms(new CenterCrop(), new RoundedCornersTransformation(6, 0)))
                    .transition(GenericTransitionOptions.with(R.anim.fade_in_image))
                    .into(viewHolder.ivMovie);

            // Visibility is set either way since holders are reused; otherwise a recycled card
            // could keep the watching marker of another episode.
            if (idEpisode == episode.getId()) {
                viewHolder.tvWatching.setVisibility(View.VISIBLE);
                viewHolder.viewMovieActive.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvWatching.setVisibility(View.GONE);
                viewHolder.viewMovieActive.setVisibility(View.GONE);
            }

            viewHolder.tvTitle.setText(episode.getTitle());
            viewHolder.tvSequence.setText(episode.getSequenceNumber());
            viewHolder.tvTime.setText(episode.getDuration());
            // Each bind attaches a new listener holding this episode and the position it was bound
            // at.
            viewHolder.viewRipple.setOnClickListener(new ItemClickListener(episode, position));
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
        // Returns the spinner type for null entries and the card type for all others.
        return data.get(position) != null? VIEW_ITEM : VIEW_PROGRESS;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Episode data, int position);
    }

    private class ItemClickListener implements View.OnClickListener {
        private Episode data;
        private int position;

        public ItemClickListener(Episode data, int position) {
            this.data = data;
            this.position = position;
        }

        @Override public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, data, position);
            }
        }
    }
}
