package com.renvelor.aiyo.widget.pagerindicator;

/**
 * Pager adapter that also gives an icon resource id for each page.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    int getCount();
}
