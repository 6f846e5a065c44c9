/*
 * Shows interview cards in a swiping pager with an accordion transition, fetching ten cards per
 * request. onCreate sizes the pager, installs the page listener and then asks for page 1. The
 * pageNum field holds the last page that loaded and is shared by the listener and the network
 * callback. The arrayList field is the list the adapter shows.
 */
package com.renvelor.aiyo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.adapter.JazzyPagerAdapter;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback;
import com.renvelor.aiyo.bean.InterviewDetail;
import com.renvelor.aiyo.bean.UserItem;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.utils.AppUtils;
import com.renvelor.aiyo.widget.JazzyViewPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class InterviewJazzyPagerActivity extends BaseActivity{

	@ViewInject(R.id.jazzyViewPager)
	private JazzyViewPager jazzyPager;

	private ArrayList<InterviewDetail> arrayList;
	private JazzyPagerAdapter jazzyAdapter;
	private int pageNum = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interview_cardview);
		ViewUtils.inject(this);
		setupJazziness(JazzyViewPager.TransitionEffect.Accordion);
		requestData(pageNum);

	}
	
	/**
	 * Fixes the pager height to the value from AppUtils.getHeight, applies the effect and wires
	 * the preload listener. It is called before the first request, so the adapter set later goes
	 * onto a pager that is already configured.
	 */
	private void setupJazziness(JazzyViewPager.TransitionEffect effect) {
   		int height = AppUtils.getHeight(activity);
		jazzyPager.setTransitionEffect(effect);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		jazzyPager.setLayoutParams(lp);
		jazzyPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// 翻到倒数第二页时加载下一页
				if (position == jazzyPager.getAdapter().getCount() -2) {
					// Fires on the second-to-last card. With 10 cards loaded, selecting position 8
					// requests page 2. The field advances only once that page has loaded, so a
					// failed page is asked for again.
					requestData(pageNum + 1);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	


	/**
	 * The parameter shadows the field, and the callback writes it back through the outer-class
	 * reference. Page 1 builds a new list and adapter. Any other page appends to the existing list
	 * and refreshes, which needs arrayList and jazzyAdapter from an earlier page-1 load.
	 */
	private void requestData(final int pageNum) {
		showDialog();
		ApiClient.getInstance().getInterviewList(activity, 10, pageNum, new CommonCallback(activity) {
			public void doExtra() {
				InterviewJazzyPagerActivity.this.pageNum = pageNum;
				if (pageNum == 1) {
					arrayList = new ArrayList<InterviewDetail>();
					arrayList.addAll(InterviewDetail.parse(object.optJSONObject("data").optJSONArray("variables")));
					jazzyAdapter = new JazzyPagerAdapter(activity, jazzyPager, arrayList);
					jazzyPager.setAdapter(jazzyAdapter);
				} else {
					ArrayList<InterviewDetail> newDetails = InterviewDetail.parse(object.optJSONObject("data").optJSONArray("variables"));
					arrayList.addAll(newDetails);
					jazzyAdapter.notifyDataSetChanged();
				}
				
			};
			public void doElse() {
				InterviewJazzyPagerActivity.this.dismissDialog();
			}
		});
	}

	@OnClick(R.id.backBtn)
	public void clickFinish(View view) {
		finish();
	}
	
	@OnClick(R.id.btnToInterview)

	public void clickToInterview(View view) {
		// The chat opens only when checkIfCompleteUserInfo returns false. ChatActivity receives a
		// preset UserItem with uid "0" under the key "UserItem", plus type 3.
		if (checkIfCompleteUserInfo() == false) {
			UserItem aiyoItem = new UserItem();
			aiyoItem.setUid("0");
			aiyoItem.setNick("爱哟小红娘");
			aiyoItem.setAvatar("App1/user/0/0_hn.jpg");
			Intent intent = new Intent(activity, ChatActivity.class);
			intent.putExtra("UserItem", aiyoItem);
			intent.putExtra("type", 3);
			startActivity(intent);
		}
	}
	
	
	
	AlphaAnimation	aa ;


}
