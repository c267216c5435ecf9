/*
 * Caches the image, episode text and ripple overlay of one episode item so an adapter can bind
 * each position without searching the item view again.
 */
package com.cynotor.tv.views.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynotor.tv.R;

public class SeriesEpisodeViewHolder extends RecyclerView.ViewHolder {
    public ImageView ivMovie;
    public TextView tvEpisode;
    public View viewRipple;

    public SeriesEpisodeViewHolder(View itemView) {
        super(itemView);
        ivMovie = (ImageView) itemView.findViewById(R.id.iv_movie);
        tvEpisode = (TextView) itemView.findViewById(R.id.tv_episode);
        viewRipple = itemView.findViewById(R.id.view_ripple);
    }
}
