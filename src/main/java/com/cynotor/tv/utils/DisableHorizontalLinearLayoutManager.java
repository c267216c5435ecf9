package com.cynotor.tv.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Linear layout manager that never scrolls sideways, so a horizontal swipe on the home list goes
 * to the row under the finger instead.
 */
public class DisableHorizontalLinearLayoutManager extends LinearLayoutManager {

    public DisableHorizontalLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }
}
