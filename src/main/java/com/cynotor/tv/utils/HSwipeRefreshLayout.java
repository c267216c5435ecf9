/*
 * Intercepts nothing for the rest of a gesture once its first clear move is sideways. Each
 * ACTION_DOWN stores the start point and clears horizontal, and every event still reaches super,
 * so the refresh can follow a vertical pull as usual.
 */
package com.cynotor.tv.utils;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * SwipeRefreshLayout that leaves a gesture which starts sideways to its child, so a horizontal
 * list inside it scrolls instead of the pull to refresh taking the touch.
 */
public class HSwipeRefreshLayout extends SwipeRefreshLayout {

    private final int touchSlop;
    private float startX, startY;
    private boolean horizontal;

    public HSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public HSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                horizontal = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - startX);
                // A move counts as sideways when dx passes the touch slop and exceeds dy; e.g.
                // with slop 8, dx 12 and dy 5 it does. Because horizontal stays set, later
                // vertical drift in the same gesture can't hand the touch back to the refresh.
                if (horizontal || (dx > touchSlop && dx > Math.abs(event.getY() - startY))) {
                    horizontal = true;
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
