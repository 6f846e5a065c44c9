/*
 * Shows one bucket's images as fixed-height cells, with a check mark over the selected ones.
 * Selection is kept in two places that must stay in step: each ImageItem's isSelected flag and
 * map, keyed by imagePath. Every tap updates both, reports the new count through textCallback when
 * one is set, and redraws the grid.
 */
package com.renvelor.aiyo.ui.activity.album;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.renvelor.aiyo.utils.AppUtils;
import com.renvelor.aiyo.utils.UIHelper;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Thumbnails of one bucket. A tap selects or unselects a picture, up to maxSize; map holds the
 * selected pictures' paths, in the order chosen.
 */
public class ImageGridAdapter extends BaseAdapter {

	public interface TextCallback {
		void onListen(int count);
	}

	/**
	 * Public so the caller can read the chosen paths; key and value are both the image path, and a
	 * LinkedHashMap keeps them in tap order.
	 */
	public Map<String, String> map = new LinkedHashMap<String, String>();
	private Activity activity;
	private List<ImageItem> dataList;
	private int maxSize;
	private TextCallback textCallback;

	public ImageGridAdapter(Activity activity, List<ImageItem> dataList, int maxSize) {
		this.activity = activity;
		this.dataList = dataList;
		this.maxSize = maxSize;
	}

	public void setTextCallback(TextCallback textCallback) {
		this.textCallback = textCallback;
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FrameLayout cell = (FrameLayout) convertView;
		if (cell == null) {
			// Each cell is 100 dp tall, converted to pixels, and as wide as its column.
			int size = AppUtils.dip2px(activity, 100);
			cell = new FrameLayout(activity);
			cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			ImageView image = new ImageView(activity);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cell.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, size));
			ImageView check = new ImageView(activity);
			check.setImageResource(android.R.drawable.checkbox_on_background);
			cell.addView(check, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		}
		final ImageItem item = dataList.get(position);
		// Uses thumbnailPath when it is set, else the full image.
		String path = item.thumbnailPath != null ? item.thumbnailPath : item.imagePath;
		new AQuery(activity).id(cell.getChildAt(0)).image(new File(path), 200);
		cell.getChildAt(1).setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
		// The listener is set on every bind, so a reused cell acts on the item it now shows, not
		// the one it was built for.
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.isSelected) {
					item.isSelected = false;
					map.remove(item.imagePath);
				} else if (map.size() < maxSize) {
					item.isSelected = true;
					map.put(item.imagePath, item.imagePath);
				} else {
					UIHelper.makeDefaultToast(activity, "最多只能选择" + maxSize + "张照片", false);
				}
				// Runs on every tap, including a refused one, which reports the unchanged count.
				if (textCallback != null) {
					textCallback.onListen(map.size());
				}
				notifyDataSetChanged();
			}
		});
		return cell;
	}
}
