/*
 * Shows an activity's comments as a vertical column of adapter-built rows, taken from the comment
 * list in the fragment arguments. Comments posted on the default EventBus are put first. onCreate
 * copies the list and registers for events, and onDestroy unregisters. onCreateView builds the
 * column and an adapter whose change observer rebuilds every row. A new comment edits the list
 * first and then notifies the adapter.
 */
package com.renvelor.aiyo.ui.fragment;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.adapter.ActivityCommentsAdapter;
import com.renvelor.aiyo.bean.ActivityComment;
import com.renvelor.aiyo.bean.ActivityDetailData;
import com.renvelor.aiyo.ui.BaseFragment;
import com.renvelor.aiyo.ui.activity.ActivityDetailActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments tab of an activity. The rows stand in a plain column at full height, since the
 * tabs sit inside a scroll view. A comment the user sends (posted on EventBus) goes on top.
 */
public class ActivityCommentsFragment extends BaseFragment {

	private LinearLayout listLayout;
	private ActivityCommentsAdapter adapter;
	/**
	 * Filled once in onCreate and grows at index 0 for each posted comment; for example, [A, B]
	 * plus C gives [C, A, B].
	 */
	private List<ActivityComment> comments = new ArrayList<ActivityComment>();

	public static ActivityCommentsFragment newInstance(ActivityDetailData data) {
		ActivityCommentsFragment f = new ActivityCommentsFragment();
		Bundle args = new Bundle();
		args.putSerializable(ActivityDetailActivity.BUNDLE_KEY, data);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is only set through newInstance, so creating the fragment any other way
		// leaves it null here.
		ActivityDetailData data = (ActivityDetailData) getArguments().getSerializable(ActivityDetailActivity.BUNDLE_KEY);
		if (data != null && data.getCommentList() != null) {
			comments.addAll(data.getCommentList());
		}
		// Registered in onCreate rather than with the view, so comments that arrive before
		// onCreateView still reach the list.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listLayout = new LinearLayout(getActivity());
		listLayout.setOrientation(LinearLayout.VERTICAL);
		adapter = new ActivityCommentsAdapter(comments, getActivity(), R.layout.item_topic_comment);
		// Any notifyDataSetChanged on the adapter rebuilds the whole column.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				fillRows();
			}
		});
		fillRows();
		return listLayout;
	}

	private void fillRows() {
		// Clearing first keeps each row from appearing twice. Every row is inflated anew, because
		// null is passed as the convert view.
		listLayout.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			listLayout.addView(adapter.getView(i, null, listLayout));
		}
	}

	/**
	 * greenrobot EventBus calls this on the main thread for each posted ActivityComment.
	 */
	public void onEventMainThread(ActivityComment comment) {
		comments.add(0, comment);
		// Before onCreateView the adapter is still null; the comment is kept and shown once the
		// view is built.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register in onCreate, so the destroyed fragment gets no more events.
		EventBus.getDefault().unregister(this);
	}
}
