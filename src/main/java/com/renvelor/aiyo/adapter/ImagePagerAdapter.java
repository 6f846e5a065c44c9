/*
 * Pages through a list of server picture paths. For each position it inflates one page, hides its
 * loading view and loads the picture from the fixed server base plus the path. The list is kept as
 * given and read on every call, never copied.
 */
package com.renvelor.aiyo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.utils.ImageUtils;

import java.util.List;

/**
 * Full-screen pages of pictures given by their server paths.
 */
public class ImagePagerAdapter extends PagerAdapter {

	private Context context;
	private List<String> paths;

	public ImagePagerAdapter(Context context, List<String> paths) {
		this.context = context;
		this.paths = paths;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages, so instantiateItem is not called and can index the paths
		// directly.
		return paths == null ? 0 : paths.size();
	}

	/** Pages are rebuilt after the list changes, e.g. when a picture is deleted. */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = LayoutInflater.from(context).inflate(R.layout.pager_roll_image_item, container, false);
		// The loading view is hidden at once, without waiting for the image to load.
		page.findViewById(R.id.loading).setVisibility(View.GONE);
		ImageView imageView = (ImageView) page.findViewById(R.id.imageview);
		ImageUtils.loadNetWorkImageView(context, imageView, "http://app.example/" + paths.get(position), false);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view removed here is the page that instantiateItem returned, which isViewFromObject
		// matches by identity.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
