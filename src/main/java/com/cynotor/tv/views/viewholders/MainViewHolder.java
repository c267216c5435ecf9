/*
 * Holds a category label and a nested RecyclerView for one row, with the same fields and ids as
 * MainLargeViewHolder.
 */
package com.cynotor.tv.views.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cynotor.tv.R;

public class MainViewHolder extends RecyclerView.ViewHolder {
    public TextView tvCategory;
    public RecyclerView rvItem;

    public MainViewHolder(View itemView) {
        super(itemView);
        tvCategory = (TextView) itemView.findViewById(R.id.tv_category);
        rvItem = (RecyclerView) itemView.findViewById(R.id.rv_item);
    }
}
