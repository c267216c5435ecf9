/*
 * Holds the progress bar of a loading item, looked up once by id so an adapter can show or hide
 * it.
 */
package com.cynotor.tv.views.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.cynotor.tv.R;

public class LoadMoreMovieViewHolder extends RecyclerView.ViewHolder {
    public ProgressBar pbLoader;

    public LoadMoreMovieViewHolder(View itemView) {
        super(itemView);
        pbLoader = (ProgressBar) itemView.findViewById(R.id.item_loading_progressbar);
    }
}
