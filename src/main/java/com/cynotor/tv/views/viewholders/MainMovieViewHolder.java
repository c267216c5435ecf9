/*
 * Caches two image views and a ripple overlay of one item, looked up once here so binding does not
 * search the view tree each time.
 */
package com.cynotor.tv.views.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.cynotor.tv.R;

public class MainMovieViewHolder extends RecyclerView.ViewHolder {
    public ImageView ivMovie;
    public ImageView ivSeries;
    public View viewRipple;

    public MainMovieViewHolder(View itemView) {
        super(itemView);
        ivMovie = (ImageView) itemView.findViewById(R.id.iv_movie);
        ivSeries = (ImageView) itemView.findViewById(R.id.iv_series);
        viewRipple = itemView.findViewById(R.id.view_ripple);
    }
}
