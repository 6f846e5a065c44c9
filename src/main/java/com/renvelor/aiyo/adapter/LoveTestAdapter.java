/*
 * List adapter for love-test items, built on BaseListAdapter, which supplies getItem. Each row
 * shows a title, content and a thumbnail picture. Its background alternates between two colours by
 * position, and the title colour depends on whether the test has been done.
 */
package com.renvelor.aiyo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.bean.LoveTestItem;
import com.renvelor.aiyo.ui.AppContext;
import com.renvelor.aiyo.utils.StringUtils;

public class LoveTestAdapter extends BaseListAdapter<LoveTestItem> {

	private Context context;

	public LoveTestAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.love_test_item, null);
			holder.itemLayout = (LinearLayout) convertView
					.findViewById(R.id.item_layout);
			holder.testTitle = (TextView) convertView
					.findViewById(R.id.love_test_title);
			holder.testContent = (TextView) convertView
					.findViewById(R.id.love_test_content);
			holder.testPic = (ImageView) convertView
					.findViewById(R.id.love_test_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final LoveTestItem testItem = getItem(position);
		// Odd positions get #efefef and even positions get #fafbfb, so position 3 uses the first
		// colour and position 4 the second.
		if (isOdd(position)) {
			holder.itemLayout.setBackgroundColor(Color.parseColor("#efefef"));
		} else {
			holder.itemLayout.setBackgroundColor(Color.parseColor("#fafbfb"));
		}
		holder.testTitle.setText(testItem.getTitle());
		holder.testContent.setText(testItem.getContent());
		AppContext.aq.id(holder.testPic).image(
				"http://server.example/" + StringUtils.getThumbPic(testItem.getPic()), false, true, 0,
				R.drawable.default_image);

		// ifdo 0 uses the item_user_name colour and any other value uses test_have_readed; both
		// branches set a colour, so a reused row never keeps the previous one.
		if (testItem.getIfdo() == 0) {
			holder.testTitle.setTextColor(context.getResources().getColor(
					R.color.item_user_name));
		} else {
			holder.testTitle.setTextColor(context.getResources().getColor(
					R.color.test_have_readed));
		}

		return convertView;
	}

	private boolean isOdd(int i) {
		// List positions are never negative, so i % 2 is always 0 or 1 and no negative remainder
		// comes up.
		return i % 2 == 1;
	}

	private class ViewHolder {
		LinearLayout itemLayout;
		TextView testTitle;
		TextView testContent;
		ImageView testPic;
	}
}
