/*
 * Keeps the item_loading_progressbar view of a loading item, and its code matches
 * LoadMoreMovieViewHolder apart from the class name.
 */
package com.cynotor.tv.views.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.cynotor.tv.R;

public class LoadMoreViewHolder extends RecyclerView.ViewHolder {
    public ProgressBar pbLoader;

    public LoadMoreViewHolder(View itemView) {
        super(itemView);
        pbLoader = (ProgressBar) itemView.findViewById(R.id.item_loading_progressbar);
    }
}
