package com.renvelor.aiyo.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.renvelor.aiyo.widget.pulltorefresh.intenal.EmptyViewMethodAccessor;

/**
 * Pull-to-refresh around a ListView. The list always has one (empty) header row, so adapter
 * positions seen by its listeners are one more than the data index.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private View emptyView;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The layout's list attributes (divider, selector...) go to the inner list, not its id.
		ListView lv = new InternalListView(context, attrs);
		lv.setId(android.R.id.list);
		lv.addHeaderView(new FrameLayout(context), null, false);
		lv.setHeaderDividersEnabled(false);
		return lv;
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		refreshableView.setOnScrollListener(listener);
	}

	/** Shows emptyView over the list while the adapter is empty. */
	public void setEmptyView(View newEmptyView) {
		if (emptyView != null) refreshableViewHolder.removeView(emptyView);
		emptyView = newEmptyView;
		if (newEmptyView != null) {
			ViewParent parent = newEmptyView.getParent();
			if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(newEmptyView);
			refreshableViewHolder.addView(newEmptyView, new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		((EmptyViewMethodAccessor) refreshableView).setEmptyViewInternal(newEmptyView);
	}

	/** A context menu opened on a row gets the list's AdapterContextMenuInfo. */
	@Override
	protected ContextMenuInfo getContextMenuInfo() {
		return ((InternalListView) refreshableView).getContextMenuInfo();
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView lv = refreshableView;
		if (lv.getCount() <= lv.getHeaderViewsCount() + lv.getFooterViewsCount()) return true;
		View first = lv.getChildAt(0);
		return lv.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView lv = refreshableView;
		int count = lv.getCount();
		if (count <= lv.getHeaderViewsCount() + lv.getFooterViewsCount()) return true;
		int last = lv.getLastVisiblePosition();
		View lastChild = lv.getChildAt(last - lv.getFirstVisiblePosition());
		return last >= count - 1 && lastChild != null && lastChild.getBottom() <= lv.getHeight();
	}

	class InternalListView extends ListView implements EmptyViewMethodAccessor {

		InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public ContextMenuInfo getContextMenuInfo() {
			return super.getContextMenuInfo();
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyView(View emptyView) {
			PullToRefreshListView.this.setEmptyView(emptyView);
		}
	}
}
