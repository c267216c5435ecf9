/*
 * Holds a category label and a nested RecyclerView for one row, so an adapter can set the heading
 * and fill the inner list.
 */
package com.cynotor.tv.views.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cynotor.tv.R;

public class MainLargeViewHolder extends RecyclerView.ViewHolder {
    public TextView tvCategory;
    public RecyclerView rvItem;

    public MainLargeViewHolder(View itemView) {
        super(itemView);
        tvCategory = (TextView) itemView.findViewById(R.id.tv_category);
        rvItem = (RecyclerView) itemView.findViewById(R.id.rv_item);
    }
}
