/*
 * Lists topics in two row layouts. Row 0 is a large header with title, content and an image whose
 * height is two thirds of the screen width; every other row shows title, content, discussion count
 * and publish time. getItemViewType selects the layout, and getView inflates or reuses that type's
 * row through its own holder class kept in the view tag, and then binds the topic.
 */
package com.renvelor.aiyo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.bean.Topic;
import com.renvelor.aiyo.utils.AppUtils;
import com.renvelor.aiyo.utils.ImageUtils;
import com.renvelor.aiyo.utils.StringUtils;

public class TopicAdapter extends BaseListAdapter<Topic> {

	private Context context;
	private RelativeLayout.LayoutParams layoutParams;

	/**
	 * There are two types so that header and normal rows are recycled separately; getViewTypeCount
	 * returns TYPE_COUNT to match.
	 */
	private final int TYPE_ZERO = 0;
	private final int TYPE_ONE = 1;
	private final int TYPE_COUNT = 2;

	public TopicAdapter(Context context) {
		this.context = context;
		// The context must be an Activity or this cast throws. A 1080-pixel-wide screen gives a
		// header height of 1080 * 2 / 3 = 720.
		int height = AppUtils.getWidth((Activity) context) * 2 / 3;
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height);
	}

	@Override
	public int getItemViewType(int position) {
		// Only the first position uses the header layout.
		if (position == 0) {
			return TYPE_ZERO;
		} else {
			return TYPE_ONE;
		}
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder = null;
		ViewHolderTop holderTop = null;
		// The list reuses a view only for a row of the same type, so the tag cast in each case
		// matches the holder that was stored.
		int type = getItemViewType(i);
		switch (type) {
		case TYPE_ZERO:
			if (view == null) {
				holderTop = new ViewHolderTop();
				view = LayoutInflater.from(context).inflate(
						R.layout.topic_item_top, null);
				holderTop.itemTopLayout = (RelativeLayout) view
						.findViewById(R.id.topic_item_top_layout);
				holderTop.topImage = (ImageView) view
						.findViewById(R.id.topic_top_image);
				holderTop.topicTopTitle = (TextView) view
						.findViewById(R.id.topic_top_title);
				holderTop.topicTopContent = (TextView) view
						.findViewById(R.id.topic_top_content);
				view.setTag(holderTop);
			} else {
				holderTop = (ViewHolderTop) view.getTag();
			}
			break;
		case TYPE_ONE:
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.topic_item,
						null);
				holder.topicContent = (TextView) view
						.findViewById(R.id.topic_content);
				holder.topicTitle = (TextView) view
						.findViewById(R.id.topic_title);
				holder.topicUsers = (TextView) view
						.findViewById(R.id.topic_users_num);
				holder.topicTime = (TextView) view
						.findViewById(R.id.topic_issue_time);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			break;
		}

		Topic topic = getItem(i);
		switch (type) {
		case TYPE_ZERO:
			if (topic != null) {
				// The same LayoutParams object is applied on every bind, so the header height
				// stays fixed.
				holderTop.itemTopLayout.setLayoutParams(layoutParams);
				holderTop.topicTopTitle.setText(topic.getTitle());
				holderTop.topicTopContent.setText(topic.getContent());
				ImageUtils.loadNetWorkImageView(context, holderTop.topImage,
						"http://app.example/" + topic.getPic(), false);
			}
			break;
		case TYPE_ONE:
			if (topic != null) {
				holder.topicTitle.setText(topic.getTitle());
				holder.topicContent.setText(topic.getContent());
				holder.topicUsers.setText(topic.getComment() + "人讨论");
				// characters 5 to 9 of the formatted time are kept. For a yyyy-MM-dd HH:mm string
				// this is the MM-dd part. A string shorter than 10 characters makes substring
				// throw.
				String time = StringUtils.getStringTime(topic.getTime());
				holder.topicTime.setText(time.substring(5, 10) + " 发布");
			}
			break;
		}
		return view;
	}

	/**
	 * These fields cache the header row's child views.
	 */
	private class ViewHolderTop {
		RelativeLayout itemTopLayout;
		ImageView topImage;
		TextView topicTopTitle;
		TextView topicTopContent;
	}

	/**
	 * These fields cache a normal row's child views.
	 */
	private class ViewHolder {
		TextView topicTitle;
		TextView topicContent;
		TextView topicUsers;
		TextView topicTime;
	}
}
