/*
 * Grid adapter for LikeItem entries that shows a round avatar thumbnail and a nickname. An item
 * without a uid is drawn as a placeholder, with a faded avatar, the heart icon shown and the name
 * hidden. The four-argument constructor can set flag to 1, which hides the names of normal items
 * too.
 */
package com.renvelor.aiyo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.bean.LikeItem;
import com.renvelor.aiyo.utils.ImageUtils;
import com.renvelor.aiyo.utils.StringUtils;
import com.renvelor.aiyo.widget.CircleImageView;

import java.util.List;

public class LikeItemsGridViewAdapter extends CommonAdapter<LikeItem> {

	/**
	 * Defaults to 0; only the value 1 changes the display, by hiding the nickname of items that
	 * have a uid.
	 */
	private int flag = 0;

	public LikeItemsGridViewAdapter(List<LikeItem> datas, Context context,
			int layoutId) {
		super(datas, context, layoutId);
	}

	public LikeItemsGridViewAdapter(List<LikeItem> datas, Context context,
			int layoutId, int Mflag) {
		super(datas, context, layoutId);
		flag = Mflag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = makeView();
			holder.itemHead = (CircleImageView) convertView
					.findViewById(R.id.item_head);
			holder.itemName = (TextView) convertView
					.findViewById(R.id.item_name);
			holder.testIcon = (ImageView) convertView
					.findViewById(R.id.test_heart_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LikeItem item = getItem(position);
		ImageUtils.loadNetWorkImageView(context, holder.itemHead,
				"http://server.example/" + StringUtils.getThumbPic(item.getAvatar()),
				false);

		holder.itemName.setText(item.getNick());

		// Both branches set the icon visibility and the avatar alpha, so a recycled cell does not
		// keep a placeholder's look: after a placeholder cell at alpha 0.3, the next item with a
		// uid resets the alpha to 1 and hides the icon.
		if (StringUtils.isEmpty(item.getUid())) {
			holder.testIcon.setVisibility(View.VISIBLE);
			holder.itemName.setVisibility(View.INVISIBLE);
			holder.itemHead.setAlpha(0.3f);
		} else {
			holder.testIcon.setVisibility(View.GONE);
			holder.itemHead.setAlpha(1f);
			if (flag == 1) {
				holder.itemName.setVisibility(View.INVISIBLE);
			} else {
				holder.itemName.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	private class ViewHolder {
		CircleImageView itemHead;
		TextView itemName;
		ImageView testIcon;
	}

}
