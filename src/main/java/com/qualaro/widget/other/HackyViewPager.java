/*
 * Wraps ViewPager's two touch entry points with a lock flag and guards interception against a
 * failing pointer lookup. Paging through setCurrentItem still works while locked, since only touch
 * handling changes.
 */
package com.qualaro.widget.other;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager for zoomable images. While locked it ignores swipes, so the page stays put.
 */
public class HackyViewPager extends ViewPager {

    /**
     * Starts false, so the pager swipes until setLocked(true) is called.
     */
    private boolean isLocked;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While locked, returning false leaves every event to the page, so a zoomed image keeps
        // receiving its pans.
        if (!isLocked) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                // A pinch on a zoomable page can hand ViewPager a pointer index it no longer has.
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isLocked) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }
}
