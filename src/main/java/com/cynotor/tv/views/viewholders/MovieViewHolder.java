/*
 * Caches the views of one movie item: four RelativeLayout containers (selected, series, tap
 * episode and detail), the image, genre and time views, and a play icon and label. All are found
 * once when the holder is built, so an adapter can bind them on reuse.
 */
package com.cynotor.tv.views.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynotor.tv.R;

public class MovieViewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout relSelected;
    public RelativeLayout relSeries;
    public RelativeLayout relTapEpisode;
    public RelativeLayout relDetail;
    public ImageView ivMovie;
    public TextView tvGenre;
    public ImageView ivTime;
    public TextView tvTime;
    public ImageView ivPlay;
    public TextView tvPlay;

    public MovieViewHolder(View itemView) {
        super(itemView);
        // Each cast throws if the view at that id has another class, and an id absent from the
        // layout leaves the field null.
        relSelected = (RelativeLayout) itemView.findViewById(R.id.rel_selected);
        relSeries = (RelativeLayout) itemView.findViewById(R.id.rel_series);
        relTapEpisode = (RelativeLayout) itemView.findViewById(R.id.rel_tap_episode);
        relDetail = (RelativeLayout) itemView.findViewById(R.id.rel_detail);
        ivMovie = (ImageView) itemView.findViewById(R.id.iv_movie);
        tvGenre = (TextView) itemView.findViewById(R.id.tv_genre);
        ivTime = (ImageView) itemView.findViewById(R.id.iv_time);
        tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        ivPlay = (ImageView) itemView.findViewById(R.id.iv_play);
        tvPlay = (TextView) itemView.findViewById(R.id.tv_play);
    }
}
