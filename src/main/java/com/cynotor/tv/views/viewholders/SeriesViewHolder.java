/*
 * Caches the views of one series item: three RelativeLayout containers (rel_selected, rel_detail,
 * rel_tap), the image, and the episode and time text.
 */
package com.cynotor.tv.views.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynotor.tv.R;

public class SeriesViewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout relSelected;
    public RelativeLayout relDetail;
    public RelativeLayout relTap;
    public ImageView ivMovie;
    public TextView tvEpisode;
    public TextView tvTime;

    public SeriesViewHolder(View itemView) {
        super(itemView);
        // The three containers are cast to RelativeLayout, so the layout must use that class at
        // each id or construction throws.
        relSelected = (RelativeLayout) itemView.findViewById(R.id.rel_selected);
        relDetail = (RelativeLayout) itemView.findViewById(R.id.rel_detail);
        relTap = (RelativeLayout) itemView.findViewById(R.id.rel_tap);
        ivMovie = (ImageView) itemView.findViewById(R.id.iv_movie);
        tvEpisode = (TextView) itemView.findViewById(R.id.tv_episode);
        tvTime = (TextView) itemView.findViewById(R.id.tv_time);
    }
}
