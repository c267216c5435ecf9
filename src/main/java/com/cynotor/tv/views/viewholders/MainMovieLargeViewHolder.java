/*
 * Caches the image, background, title, genre, coming-soon text and ripple views of one large item
 * so an adapter can bind them without repeated lookups.
 */
package com.cynotor.tv.views.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynotor.tv.R;
import com.cynotor.tv.utils.CustomTextView;

public class MainMovieLargeViewHolder extends RecyclerView.ViewHolder {
    public ImageView ivMovie;
    public View background;
    public TextView tvTitle;
    public TextView tvGenre;
    public CustomTextView tvComingsoon;
    public View viewRipple;

    public MainMovieLargeViewHolder(View itemView) {
        super(itemView);
        ivMovie = (ImageView) itemView.findViewById(R.id.iv_movie);
        background = itemView.findViewById(R.id.background);
        tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        tvGenre = (TextView) itemView.findViewById(R.id.tv_genre);
        // Cast to CustomTextView rather than TextView, so the layout must use that class at
        // tv_comingsoon or the cast throws.
        tvComingsoon = (CustomTextView) itemView.findViewById(R.id.tv_comingsoon);
        viewRipple = itemView.findViewById(R.id.view_ripple);
    }
}
