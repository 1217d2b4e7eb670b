package com.selmeTra;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager that leaves swipes to its pages (the graphs scroll and zoom); the tabs change pages. */
public class NonSwipeableViewPager extends ViewPager {

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepting leaves every touch to the current page, so the graphs get their
        // gestures.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Never consuming a touch means a swipe never moves the pager. Only the tabs change pages.
        return false;
    }
}
