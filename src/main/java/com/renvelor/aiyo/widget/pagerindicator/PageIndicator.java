/*
 * Contract for a ViewPager page-change listener that binds to a pager, optionally at a start item,
 * and accepts a further listener.
 */
package com.renvelor.aiyo.widget.pagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
 
    void setViewPager(ViewPager view);
 
    void setViewPager(ViewPager view, int initialPosition);
 
    void setCurrentItem(int item);
 
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
 
    void notifyDataSetChanged();
}
