/*
 * Caches the image, background, title, genre and ripple views of one featured item so an adapter
 * can bind them directly.
 */
package com.cynotor.tv.views.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynotor.tv.R;

public class MainFeaturedViewHolder extends RecyclerView.ViewHolder {
    public ImageView ivMovie;
    public View background;
    public TextView tvTitle;
    public TextView tvGenre;
    public View viewRipple;

    public MainFeaturedViewHolder(View itemView) {
        super(itemView);
        ivMovie = (ImageView) itemView.findViewById(R.id.iv_movie);
        // background and viewRipple are plain Views, so no cast applies, while the other three
        // need an ImageView or TextView at their ids.
        background = itemView.findViewById(R.id.background);
        tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        tvGenre = (TextView) itemView.findViewById(R.id.tv_genre);
        viewRipple = itemView.findViewById(R.id.view_ripple);
    }
}
