/*
 * Keeps the image and ripple overlay of one item, found once by id so binding a recycled item
 * reuses them.
 */
package com.cynotor.tv.views.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.cynotor.tv.R;

public class WatchedMovieViewHolder extends RecyclerView.ViewHolder {
    public ImageView ivMovie;
    public View viewRipple;

    public WatchedMovieViewHolder(View itemView) {
        super(itemView);
        ivMovie = (ImageView) itemView.findViewById(R.id.iv_movie);
        viewRipple = itemView.findViewById(R.id.view_ripple);
    }
}
