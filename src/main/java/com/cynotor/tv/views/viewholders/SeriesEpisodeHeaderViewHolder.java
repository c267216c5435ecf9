/*
 * Caches the views of a header item: two spacer views, the image, genre, title, time, description
 * and play text, a play container, an episode list container and a ripple overlay.
 */
package com.cynotor.tv.views.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynotor.tv.R;

public class SeriesEpisodeHeaderViewHolder extends RecyclerView.ViewHolder {
    public View headerSpace;
    public View headerSpaceLittle;
    public ImageView ivMovie;
    public TextView tvGenre;
    public TextView tvTitle;
    public TextView tvTime;
    public TextView tvDesc;
    public TextView tvPlay;
    public LinearLayout linPlay;
    public LinearLayout linEpisodeList;
    public View viewRipple;

    public SeriesEpisodeHeaderViewHolder(View itemView) {
        super(itemView);
        // The two spacers are plain Views, so no cast applies to them, while the image, text and
        // LinearLayout fields need those classes at their ids.
        headerSpace = itemView.findViewById(R.id.header_space);
        headerSpaceLittle = itemView.findViewById(R.id.header_space_little);
        ivMovie = (ImageView) itemView.findViewById(R.id.iv_movie);
        tvGenre = (TextView) itemView.findViewById(R.id.tv_genre);
        tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
        tvPlay = (TextView) itemView.findViewById(R.id.tv_play);
        linPlay = (LinearLayout) itemView.findViewById(R.id.lin_play);
        linEpisodeList = (LinearLayout) itemView.findViewById(R.id.lin_episode_list);
        viewRipple = itemView.findViewById(R.id.view_ripple);
    }
}
