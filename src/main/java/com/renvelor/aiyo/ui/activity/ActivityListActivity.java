/*
 * Shows a paged list of activities, either the user's own or all of them, fetched through
 * ApiClient. onCreate reads the isMine extra, and initViews starts the first page load. It then
 * wires pull-to-refresh to reload page 1, a scroll listener that requests currentPage + 1 when the
 * list stops at its last row and count exceeds the loaded items, and item clicks that open
 * ActivityDetailActivity with the item id. loadData's callback appends the parsed page and builds
 * or refreshes the adapter; isLoading allows one load-more request at a time until doElse sets it
 * back.
 */
package com.renvelor.aiyo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.adapter.ActivityListAdapter;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback;
import com.renvelor.aiyo.bean.ActivityItem;
import com.renvelor.aiyo.bean.ActivityListData;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.widget.pulltorefresh.PullToRefreshBase;
import com.renvelor.aiyo.widget.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class ActivityListActivity extends BaseActivity {

	private ArrayList<ActivityItem> activityItems;
	private ActivityListAdapter listAdapter;
	private int currentPage = 1;//加载的页数
	private int PAGE_SIZE = 10;//每页数量
	/**
	 * Total item count reported by the last response; compared with activityItems.size() to decide
	 * whether another page exists.
	 */
	private int count = 0;
	/**
	 * True when a load-more may start; cleared once a request is sent and set back to true in the
	 * callback's doElse.
	 */
	private boolean isLoading = true;//是否点加载更多
	/**
	 * Set after the "no more" toast shows so it is not repeated; nothing here resets it, not even
	 * a refresh.
	 */
	private boolean isEnd = false;
	@ViewInject(R.id.list_view)
	private PullToRefreshListView listView;
	private boolean isMine;//是否是我的活动

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_list);
		ViewUtils.inject(this);
		isMine = getIntent().getBooleanExtra("isMine", false);
		initViews(isMine);
	}

	private void initViews(boolean isMine) {

		// Runs before the listeners are attached; a non-refresh load of page 1 shows the progress
		// dialog itself.
		loadData(false, currentPage);

		if (isMine) {
			setTitleBarName(getTextRes(R.string.title_activity_mine));
		} else {
			setTitleBarName(getTextRes(R.string.title_activity));
		}
		listView.setLastUpdatedLabel(" ");
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData(true, 1);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当不滚动时
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 判断是否滚动到底部
					if (activityItems != null && view.getLastVisiblePosition() == view.getCount() - 1) {
						// Example: count 25 with 20 items loaded asks for the next page; with all
						// 25 loaded the end toast shows instead.
						if (count > activityItems.size()) {
							if (isLoading) {
								showDialog();
								toast("加载更多中...",false);
								// currentPage is only advanced inside doExtra, after a response
								// has been parsed, not here.
								loadData(false, currentPage + 1);
								isLoading = false;
							}
						} else {
							if(!isEnd) {
								toast("没有更多活动了",false);
								isEnd = true;
							}
						}
					}

				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});

		listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				ActivityItem activityItem=(ActivityItem)adapterView.getAdapter().getItem(position);
				if(activityItem!=null){
					Intent intent=new Intent(activity,ActivityDetailActivity.class);
					intent.putExtra("id", activityItem.getId());
					startActivity(intent);
				}
			}
		});

	}

	private void loadData(final boolean refresh, final int page) {
		if(!refresh&&page==1){
			showDialog();
		}
		// Requests PAGE_SIZE items of the given page for the current user's uid, filtered by
		// isMine.
		ApiClient.getInstance().getActivityList(activity, isMine, getUserInfo().getUid(), PAGE_SIZE, page, new CommonCallback(activity) {
			@Override
			public void doExtra() {
				ActivityListData activityListData=ActivityListData.parse(object.optJSONObject("data"));
				// count and currentPage are overwritten by every response, so later scroll checks
				// use the latest total and page.
				count=activityListData.getCount();
				currentPage=page;
				if(activityItems==null){
					activityItems=new ArrayList<ActivityItem>();
				}
				// A refresh clears before appending, so pull-to-refresh replaces the list with
				// page 1 instead of adding a duplicate.
				if(refresh){
					activityItems.clear();
				}
				activityItems.addAll(activityListData.getList());
				// Page 1, whether first load or refresh, gets a new adapter over the same list;
				// later pages only call refresh on the existing adapter, which needs page 1 to
				// have loaded first.
				if(page==1){
					listAdapter=new ActivityListAdapter(activityItems,activity,R.layout.item_activity_finish);
					listView.getRefreshableView().setAdapter(listAdapter);
				}else{
					listAdapter.refresh();
				}
			}
			@Override
			public void doElse(){
				isLoading=true;
				listView.onRefreshComplete();
				dismissDialog();
			}
		});
	}
}
