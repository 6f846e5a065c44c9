/*
 * Splits the emoticon name list into pages of 21 (3 rows of 7). Each page gets a new 7-column
 * GridView, backed by an EmoticonsGridAdapter over that page's sublist. The ViewPager creates and
 * removes pages on demand, and the page view itself serves as the key object.
 */
package com.renvelor.aiyo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

/**
 * The emoticon keyboard: the emoticon file names ("1.png".."104.png") in pages of 3 rows of 7.
 */
public class EmoticonsPagerAdapter extends PagerAdapter {

	private static final int COLUMNS = 7;
	private static final int PER_PAGE = 3 * COLUMNS;

	private Context context;
	private List<String> paths;
	private EmoticonsGridAdapter.KeyClickListener listener;

	public EmoticonsPagerAdapter(Context context, List<String> paths, EmoticonsGridAdapter.KeyClickListener listener) {
		this.context = context;
		this.paths = paths;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// Rounds up: 104 names give (104 + 20) / 21 = 5 pages, and the last page holds 20.
		return (paths.size() + PER_PAGE - 1) / PER_PAGE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GridView grid = new GridView(context);
		grid.setNumColumns(COLUMNS);
		// The end is clipped to the list size, so for 104 names page 4 covers the sublist from 84
		// to 104.
		int end = Math.min((position + 1) * PER_PAGE, paths.size());
		grid.setAdapter(new EmoticonsGridAdapter(context, paths.subList(position * PER_PAGE, end), listener));
		container.addView(grid);
		return grid;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
