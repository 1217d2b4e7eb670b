/*
 * Stand-in for the TabPageIndicator of the ViewPagerIndicator library. The library is served only
 * as an apklib built on the old support ViewPager, which cannot take the app's androidx pager; this
 * small replacement has only the members the app calls: one tab per page title of the adapter, a
 * click on a tab selects that page, and page changes reach the listener that was set.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Binding the same pager again adds this listener a second time; the library returns early.
     */
    public void setViewPager(ViewPager view) {
        if (view.getAdapter() == null)
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        mViewPager = view;
        view.addOnPageChangeListener(this);
        removeAllViews();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(view.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(8, 16, 8, 16);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(index);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        select(view.getCurrentItem());
    }

    /**
     * Before setViewPager this throws NullPointerException; the library throws
     * IllegalStateException.
     */
    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
        select(item);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /** The selected tab is white on dark, the others dark on light. */
    private void select(int item) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == item);
            tab.setBackgroundColor(i == item ? Color.rgb(0x1F, 0x3A, 0x5F) : Color.rgb(0xE0, 0xE0, 0xE0));
            tab.setTextColor(i == item ? Color.WHITE : Color.BLACK);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null)
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
        if (mListener != null)
            mListener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null)
            mListener.onPageScrollStateChanged(state);
    }
}
