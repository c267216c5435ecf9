package com.cynotor.tv.utils;

import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Centre snapping that moves at most one item per fling, so the featured carousel goes card by
 * card.
 */
public class SnapHelperOneByOne extends LinearSnapHelper {

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        View current = findSnapView(layoutManager);
        if (current == null) return RecyclerView.NO_POSITION;
        int velocity = layoutManager.canScrollHorizontally() ? velocityX : velocityY;
        int target = layoutManager.getPosition(current) + Integer.signum(velocity);
        return Math.max(0, Math.min(target, layoutManager.getItemCount() - 1));
    }
}
