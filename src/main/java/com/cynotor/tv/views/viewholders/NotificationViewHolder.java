/*
 * Caches the views of one notification item: an image and a new-tag icon, the added label, a full
 * and a small title, genre, time and a ripple overlay. An adapter can then fill them in without
 * repeated lookups.
 */
package com.cynotor.tv.views.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynotor.tv.R;

public class NotificationViewHolder extends RecyclerView.ViewHolder {
    public ImageView ivMovie;
    public ImageView ivTagNew;
    public TextView tvAdded;
    public TextView tvTitle;
    public TextView tvSmallTitle;
    public TextView tvGenre;
    public TextView tvTime;
    public View viewRipple;

    public NotificationViewHolder(View itemView) {
        super(itemView);
        ivMovie = (ImageView) itemView.findViewById(R.id.iv_movie);
        ivTagNew = (ImageView) itemView.findViewById(R.id.iv_tag_new);
        tvAdded = (TextView) itemView.findViewById(R.id.tv_added);
        // The two titles come from separate ids, tv_movie_title and tv_movie_small_title, so they
        // can be set independently.
        tvTitle = (TextView) itemView.findViewById(R.id.tv_movie_title);
        tvSmallTitle = (TextView) itemView.findViewById(R.id.tv_movie_small_title);
        tvGenre = (TextView) itemView.findViewById(R.id.tv_movie_genre);
        tvTime = (TextView) itemView.findViewById(R.id.tv_movie_time);
        viewRipple = itemView.findViewById(R.id.view_ripple);
    }
}
