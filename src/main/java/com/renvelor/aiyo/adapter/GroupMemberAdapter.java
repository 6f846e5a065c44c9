/*
 * Binds group members into recycled grid cells. Each cell's views are held in a ViewHolder stored
 * as the view's tag, so they are looked up once per inflated cell. Each bind loads the member's
 * avatar, sets the nickname, and sets both the lock icon and the avatar alpha every time. That way
 * a recycled cell never keeps the previous member's look.
 */
package com.renvelor.aiyo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.bean.GroupMember;
import com.renvelor.aiyo.utils.ImageUtils;
import com.renvelor.aiyo.utils.StringUtils;
import com.renvelor.aiyo.widget.CircleImageView;

import java.util.List;

/**
 * Grid of a group talk's members, in the item_me_like cell. A locked member (needopen 1) is shown
 * faded with the heart icon until the viewer unlocks them.
 */
public class GroupMemberAdapter extends CommonAdapter<GroupMember> {

	public GroupMemberAdapter(List<GroupMember> datas, Context context, int layoutId) {
		super(datas, context, layoutId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = makeView();
			holder.itemHead = (CircleImageView) convertView.findViewById(R.id.item_head);
			holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
			holder.lockIcon = (ImageView) convertView.findViewById(R.id.test_heart_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GroupMember member = getItem(position);
		// The avatar path goes through StringUtils.getThumbPic and is then prefixed with the fixed
		// server base before loading.
		ImageUtils.loadNetWorkImageView(context, holder.itemHead,
				"http://app.example/" + StringUtils.getThumbPic(member.getAvatar()), false);
		holder.itemName.setText(member.getNick());
		// Any needopen other than 1, including the parse default of 0, shows the member at full
		// opacity with no lock icon.
		boolean locked = member.getNeedopen() == 1;
		holder.lockIcon.setVisibility(locked ? View.VISIBLE : View.GONE);
		holder.itemHead.setAlpha(locked ? 0.3f : 1f);
		return convertView;
	}

	private class ViewHolder {
		CircleImageView itemHead;
		TextView itemName;
		ImageView lockIcon;
	}
}
