/*
 * Lists love tests for the uid passed in the intent, paging through the shared list base class.
 * Tapping a test opens the question screen if its ifdo is 0 and the result screen otherwise. The
 * tapped row index is kept, so a Boolean true posted on the EventBus marks that row done without
 * reloading.
 */
package com.renvelor.aiyo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AdapterView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.adapter.LoveTestAdapter;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback;
import com.renvelor.aiyo.bean.LoveTestItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONObject;

public class LoveTestActivity extends BaseListActivity<LoveTestAdapter, LoveTestItem> {

	/**
	 * Index into itemList of the last tapped test, or -1 until an item is clicked. It is set to
	 * the click position minus one, so tapping position 3 marks entry 2.
	 */
	private int itemPos = -1;
	private String uid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		uid = getIntent().getStringExtra("uid");
		loadData(false, 1);
	}

	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Relies on itemPos having been set by a click first; a false value changes nothing.
	 */
	public void onEventMainThread(Boolean done) {
		if (done) {
			itemList.get(itemPos).setIfdo(1);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public LoveTestAdapter createAdapter() {
		return new LoveTestAdapter(activity);
	}

	@Override
	public void clickItem(AdapterView<?> parent, int position) {
		LoveTestItem testItem = (LoveTestItem) parent.getAdapter().getItem(position);
		if (testItem != null) {
				itemPos = position - 1;
				if (testItem.getIfdo() == 0) {
					Intent intent = new Intent(activity, LoveTestDetailActivity.class);
					intent.putExtra("id", testItem.getId());
					intent.putExtra("content", testItem.getContent());
					startActivity(intent);
				} else {
					Intent intent = new Intent(activity, LoveTestResultActivity.class);
					intent.putExtra("gid", testItem.getId());
					intent.putExtra("content", testItem.getContent());
					startActivity(intent);
				}
		}
	}

	@Override
	public void requestData(boolean isRefresh, final int page) {
		// The blocking dialog appears only for the first non-refresh load, not on refreshes or
		// later pages.
		if (!isRefresh && page == 1) {
			this.showDialog();
		}
		ApiClient.getInstance().getLoveTestList(activity, uid,  page, PAGE_SIZE, new CommonCallback(activity) {
			@Override
			public void doExtra() {
				try {
					JSONObject data = object.optJSONObject("data");
					total = data.optInt("count");
					// The total comes from the "count" field and the current page from the
					// request. A refresh clears the list before the new items are appended.
					currentPage = page;
					if (itemList == null)
						itemList = new ArrayList<>();
					if (isRefresh) {
						itemList.clear();
					}
					ArrayList<LoveTestItem> items = LoveTestItem.parse(data.optJSONArray("variables"));
					itemList.addAll(items);
					updateUI(itemList);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void doElse() {
				isLoading = true;
				listView.onRefreshComplete();
				dismissDialog();
			}
		});
	}

	@Override
	public int getActivityTitleRes() {
		return R.string.love_test_list;
	}
}
