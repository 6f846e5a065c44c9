/*
 * Abstract base for paged list screens. It sets up the title, back button, pull-to-refresh list,
 * load-more on scroll and item clicks, and leaves fetching, click handling, adapter creation and
 * the title resource to subclasses. Nothing in this class sets total or currentPage, fills
 * itemList or resets isLoading, yet the scroll listener reads all four, so requestData
 * implementations must update them. itemList is saved in the instance state and shown again
 * through updateUI after recreation.
 */
package com.renvelor.aiyo.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.adapter.BaseListAdapter;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.widget.pulltorefresh.PullToRefreshBase;
import com.renvelor.aiyo.widget.pulltorefresh.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 基本列表activity，包含PullToRefreshListView
 * 
 */
public abstract class BaseListActivity<T extends BaseListAdapter, M extends Serializable> extends BaseActivity {

	public T adapter;
	/**
	 * Total item count on the server, compared with itemList.size() to decide whether another page
	 * can be loaded.
	 */
	public int total;
	public int currentPage = 1;
	public static final int PAGE_SIZE = 20;
	public boolean isLoading = true;
	public boolean isEnd = false;
	public ArrayList<M> itemList;

	PullToRefreshListView listView;
	ImageButton backBtn;

	/**
	 * Created with the activity on the main thread; updateUI posts to it so adapter changes run on
	 * that thread.
	 */
	public Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_list);
		((TextView) findViewById(R.id.title_name)).setText(getActivityTitleRes());
		listView = (PullToRefreshListView) findViewById(R.id.list_view);
		backBtn = (ImageButton) findViewById(R.id.return_imb);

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
					if (itemList != null && view.getLastVisiblePosition() == view.getCount() - 1) {
						// Example: total 45 with 40 items loaded requests page currentPage + 1;
						// with 45 loaded the end footer is added instead.
						if (total > itemList.size()) {
							if (isLoading) {
								toast("加载更多中...", false);
								showDialog();
								loadData(false, currentPage + 1);
								isLoading = false;
							}
						} else {
							if (!isEnd) {
								// Added only once thanks to isEnd, which is never reset here, so
								// the footer stays even after a refresh.
								View footer = LayoutInflater.from(activity).inflate(R.layout.listview_footer, null);
								listView.getRefreshableView().addFooterView(footer);
								isEnd = true;
							}
						}
					}

				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				clickItem(adapterView, position);
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Called from onCreate, so a subclass's adapter cannot depend on state that subclass sets
		// up after super.onCreate returns.
		adapter = createAdapter();

		listView.getRefreshableView().setAdapter(adapter);

	}

	/**
	 * 加载数据
	 * @param refresh 是否刷新
	 * @param page 加载页码
	 */
	protected void loadData(final boolean refresh, final int page) {
		// A non-refresh request for page 1 reuses items already in memory, such as a restored
		// list, instead of sending a request.
		if (!refresh && page == 1 && itemList != null && !itemList.isEmpty()) {
			updateUI(itemList);
		} else {
			requestData(refresh, page);
		}
	}

	/**
	 * 发送请求
	 * @param refresh 是否刷新
	 * @param page 加载页码
	 */
	public abstract void requestData(final boolean refresh, final int page);

	/**
	 * 点击列表item
	 * 
	 * @param adapterView 列表
	 * @param index 点击的位置
	 */
	public abstract void clickItem(AdapterView<?> adapterView, int index);

	/**
	 * 创建adapter
	 * 
	 * @return 列表的adapter
	 */
	public abstract T createAdapter();

	/**
	 * 返回列表标题的资源id
	 * 
	 * @return 标题的资源id
	 */
	public abstract int getActivityTitleRes();

	void updateUI(final ArrayList<M> list) {
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				// A null or empty list leaves the adapter unchanged, so an empty result never
				// clears what is shown.
				if (adapter != null && list != null && !list.isEmpty()) {
					adapter.setList(list);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 保存列表数据，恢复时重新显示
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a non-empty list is saved; M being Serializable lets the ArrayList go into
		// putSerializable.
		if (itemList != null && !itemList.isEmpty()) {
			outState.putSerializable("itemList", itemList);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// Null when nothing was saved; updateUI then leaves the adapter unchanged.
			itemList = (ArrayList<M>) savedInstanceState.getSerializable("itemList");
			updateUI(itemList);
		}
	}
}
