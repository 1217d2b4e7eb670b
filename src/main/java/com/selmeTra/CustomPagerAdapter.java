/*
 * Supplies a ViewPager with pages built in advance as LinearLayouts, each paired by index with a
 * title string. A page's layout is attached to the pager when it is instantiated and detached when
 * it is destroyed, and the layout object itself is the key the pager checks views against.
 * setCurrentLayout marks one GraphLayout or ValuesLayout as current among all layouts of that
 * type.
 */
package com.selmeTra;

import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter which fills a ViewPager with a list of layouts. Each layout is presented with a title.
 */
public class CustomPagerAdapter extends PagerAdapter {

    /**
     * Parallel lists: getPageTitle reads mTitles at each page index, so mTitles needs an entry for
     * every layout. The no-argument constructor leaves both lists empty, so getCount is 0.
     */
    private List<String> mTitles = new ArrayList<String>();
    private List<LinearLayout> mLayouts = new ArrayList<LinearLayout>();

    public CustomPagerAdapter() {

    }

    public CustomPagerAdapter(List<String> mTitles, List<LinearLayout> mLayouts) {

        // The given lists are stored by reference, not copied.
        this.mTitles = mTitles;
        this.mLayouts = mLayouts;
    }

    @Override
    public int getCount() {
        return mLayouts.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    @Override
    public Object instantiateItem(View container, int position) {

        // Each time a page is instantiated, its layout is set to fill the pager before being added
        // at index 0.
        mLayouts.get(position).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        ((ViewPager) container).addView(mLayouts.get(position), 0);
        return mLayouts.get(position);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the adapter keeps no state of its own across save and restore.
        return null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    public void setCurrentLayout(int position) {

        // Clears the current flag on every layout of the same type, then sets it on the chosen
        // one. With layouts [Graph, Values, Graph] and position 2, both graphs are cleared, index
        // 2 is set and the values layout is untouched. A layout of neither type changes nothing.
        if (mLayouts.get(position) instanceof GraphLayout) {
            for (LinearLayout layout : mLayouts) {
                if ((layout instanceof GraphLayout))
                    ((GraphLayout) layout).setCurrent(false);
            }
            ((GraphLayout) mLayouts.get(position)).setCurrent(true);
        }

        if (mLayouts.get(position) instanceof ValuesLayout) {
            for (LinearLayout layout : mLayouts) {
                if ((layout instanceof ValuesLayout))
                    ((ValuesLayout) layout).setCurrent(false);
            }
            ((ValuesLayout) mLayouts.get(position)).setCurrent(true);
        }
    }
}
