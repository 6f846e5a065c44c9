/*
 * Supplies the pages of a ViewPager that scrolls through a list of image paths. With more than one
 * image it reports a huge page count and maps each page back to a list index with a modulo, so
 * scrolling can run on past the last image. Each page loads its image from the network, and a tap
 * opens the full image pager at that image.
 */
package com.renvelor.aiyo.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.utils.ImageUtils;
import com.renvelor.aiyo.utils.UIHelper;

import java.util.ArrayList;

public class RollImagePagerAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<String> images;
	private LayoutInflater inflater;
	/**
	 * Set in getCount and read by getPosition, so it is current only after the pager has asked for
	 * the count.
	 */
	private int size;

	public RollImagePagerAdapter(Context context, ArrayList<String> images) {
		this.images = images;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * This removes exactly the layout that instantiateItem returned, which isViewFromObject treats
	 * as the page's view.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	// several images roll endlessly, a single one does not
	@Override
	public int getCount() {
		size = images.size();
		return size <= 1 ? size : Integer.MAX_VALUE;
	}
    
	private int getPosition(int position){
		// With 3 images, page 7 maps to index 7 % 3 = 1. One image gives a count of 1, so only
		// page 0 occurs. No images give a count of 0, so this is never called.
		return size != 1 ? position % size : position;
	}
	
	@Override
	public Object instantiateItem(final ViewGroup view, final int position) {
		View imageLayout = inflater.inflate(R.layout.pager_roll_image_item, view,
				false);
		assert imageLayout != null;
		final ProgressBar bar = (ProgressBar) imageLayout
				.findViewById(R.id.loading);
		ImageView imageView = (ImageView) imageLayout
				.findViewById(R.id.imageview);
		ImageUtils.loadNetWorkImageView(context, imageView, "http://app.example/" + images.get(getPosition(position)), false);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The real index, not the virtual page number, is passed along with the whole
				// list.
				UIHelper.skipImagePagerActivity(context, getPosition(position), images);
			}
		});
		view.addView(imageLayout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	/**
	 * The override is empty, so the pager restores no state from here.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}
}
