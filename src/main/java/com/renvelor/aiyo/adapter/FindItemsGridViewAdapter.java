/*
 * Grid adapter for FindItem entries. Each cell shows a photo loaded from the server path, the
 * title, the content text and an unread red dot, and it reuses its child views through a
 * ViewHolder kept in the view tag.
 */
package com.renvelor.aiyo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.bean.FindItem;
import com.renvelor.aiyo.ui.AppContext;

import java.util.List;

public class FindItemsGridViewAdapter extends CommonAdapter<FindItem> {
	public FindItemsGridViewAdapter(List<FindItem> datas, Context context,
			int layoutId) {
		super(datas, context, layoutId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new cell inflates the adapter's layoutId and caches its four child views; a recycled
		// cell reads them back from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = makeView();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.find_item_image);
			holder.redDot = (ImageView) convertView
					.findViewById(R.id.find_item_red_dot);
			holder.itemName = (TextView) convertView
					.findViewById(R.id.find_item_name);
			holder.itemIntro = (TextView) convertView
					.findViewById(R.id.find_item_intro);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FindItem findItem = getItem(position);
		AppContext.aq.id(holder.imageView).image("http://server.example/" + findItem.getPhoto(),
				false, true);

		// isReaded 0 shows the dot; any other value makes it INVISIBLE, which keeps its space so
		// the cell layout does not shift between read and unread items.
		if (findItem.getIsReaded() == 0) {// 未读
			holder.redDot.setVisibility(View.VISIBLE);
		} else {
			holder.redDot.setVisibility(View.INVISIBLE);
		}
		holder.itemName.setText(findItem.getTitle());
		holder.itemIntro.setText(findItem.getContent());
		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
		ImageView redDot;
		TextView itemName;
		TextView itemIntro;
	}
}
