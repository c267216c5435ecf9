/*
 * Caches the container and text of one choice item, so an adapter can reach both without looking
 * them up on every bind.
 */
package com.cynotor.tv.views.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynotor.tv.R;

public class MovieOptionViewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout relChoice;
    public TextView tvChoice;

    public MovieOptionViewHolder(View itemView) {
        super(itemView);
        relChoice = (RelativeLayout) itemView.findViewById(R.id.rel_choice);
        tvChoice = (TextView) itemView.findViewById(R.id.tv_choice);
    }
}
