/*
 * Caches the views of one episode item, namely its image, sequence, title, time and watching
 * labels and a ripple overlay, so an adapter can bind data to them without repeated lookups.
 */
package com.cynotor.tv.views.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynotor.tv.R;

public class EpisodeHorizontalViewHolder extends RecyclerView.ViewHolder {
    public ImageView ivMovie;
    public TextView tvSequence;
    public TextView tvTitle;
    public TextView tvTime;
    public TextView tvWatching;
    public View viewRipple;

    public EpisodeHorizontalViewHolder(View itemView) {
        super(itemView);
        // An id missing from the item layout leaves its field null, and a view of another class at
        // an id makes the cast throw.
        ivMovie = (ImageView) itemView.findViewById(R.id.iv_movie);
        tvSequence = (TextView) itemView.findViewById(R.id.tv_sequence);
        tvTitle = (TextView) itemView.findViewById(R.id.tv_movie_title);
        tvTime = (TextView) itemView.findViewById(R.id.tv_movie_time);
        tvWatching = (TextView) itemView.findViewById(R.id.tv_watching);
        viewRipple = itemView.findViewById(R.id.view_ripple);
    }
}
