/*
 * Pager adapter that builds one card for each InterviewDetail in a JazzyViewPager. instantiateItem
 * inflates a card and sizes it with parameters computed once in the constructor. It fills in the
 * title, guest, intro, picture and date, adds the card to the container and registers it with the
 * pager by position. destroyItem removes a card by asking the pager for the view stored at that
 * position. Tapping a card opens InterviewDetailActivity with the item's id.
 */
package com.renvelor.aiyo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.bean.InterviewDetail;
import com.renvelor.aiyo.ui.activity.InterviewDetailActivity;
import com.renvelor.aiyo.utils.AppUtils;
import com.renvelor.aiyo.utils.ImageUtils;
import com.renvelor.aiyo.utils.StringUtils;
import com.renvelor.aiyo.widget.JazzyViewPager;
import com.renvelor.aiyo.widget.OutlineContainer;

import java.util.ArrayList;

public class JazzyPagerAdapter extends PagerAdapter {

	private ArrayList<InterviewDetail> iDetails;
	private LayoutInflater inflater;
	private Context context;
	private JazzyViewPager jazzyPager;
	private RelativeLayout.LayoutParams imageParams;
	private LinearLayout.LayoutParams layoutParams;

	public JazzyPagerAdapter(Context context, JazzyViewPager jazzyPager,
			ArrayList<InterviewDetail> iDetails) {
		this.context = context;
		this.iDetails = iDetails;
		this.jazzyPager = jazzyPager;
		inflater = LayoutInflater.from(context);
		// The card height equals the screen width from AppUtils, which makes the card square; this
		// cast requires the context to be an Activity.
		int height = AppUtils.getWidth((Activity) context);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.interview_rhombus_icon);
		// The image area is shorter than the card by half the rhombus icon's height: a 1080-pixel
		// card with a 60-pixel icon gives a 1050-pixel image.
		imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height - bitmap.getHeight() / 2);
	}

	@Override
	public int getCount() {
		return iDetails.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// A card may be wrapped in an OutlineContainer, so the stored object is compared with the
		// container's first child instead of the view itself.
		if (view instanceof OutlineContainer) {
			return ((OutlineContainer) view).getChildAt(0) == obj;
		} else {
			return view == obj;
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is found through the pager's position map rather than the object argument,
		// which works because instantiateItem registered it with setObjectForPosition.
		container.removeView(jazzyPager.findViewFromObject(position));

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View layoutItem = inflater.inflate(R.layout.interview_cardview_item, container, false);
		KenBurnsView imageView = (KenBurnsView) layoutItem.findViewById(R.id.people_headimg);
		RelativeLayout layout = (RelativeLayout) layoutItem.findViewById(R.id.people_headimg_layout);
		LinearLayout nextLayout = (LinearLayout) layoutItem.findViewById(R.id.next_layout);
		// Only the first card shows the next layout; every other card hides it.
		if (position == 0) {
			nextLayout.setVisibility(View.VISIBLE);
		}else {
			nextLayout.setVisibility(View.GONE);
		}
		layout.setLayoutParams(layoutParams);
		imageView.setLayoutParams(imageParams);
		TextView info = (TextView) layoutItem.findViewById(R.id.info);
		TextView title = (TextView) layoutItem.findViewById(R.id.title);
		TextView desc = (TextView) layoutItem.findViewById(R.id.desc);
		TextView day = (TextView) layoutItem.findViewById(R.id.interview_day);
		TextView month = (TextView) layoutItem.findViewById(R.id.interview_month);
		final InterviewDetail item = iDetails.get(position);
		title.setText(item.getTitle());
		info.setText("嘉宾：" + item.getMember());
		desc.setText(item.getIntro());
		ImageUtils.loadNetWorkImageView(context, imageView, "http://server.example/" + item.getPic(), false);
		// Characters 5 to 6 of the date string become the month and 8 to 9 the day, so
		// getStringTime must return at least ten characters with the month and day at those
		// offsets.
		if (!StringUtils.isEmpty(item.getTime())) {
			String time = StringUtils.getStringTime(item.getTime());
			month.setText(time.substring(5, 7) + "月");
			day.setText(time.substring(8, 10) + "号");
		}
		
		container.addView(layoutItem, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Registering the card by position is what lets destroyItem find and remove it later.
		jazzyPager.setObjectForPosition(layoutItem, position);
		layoutItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, InterviewDetailActivity.class);
				intent.putExtra("id", item.getId());
				context.startActivity(intent);
			}
		});
		return layoutItem;
	}

}
