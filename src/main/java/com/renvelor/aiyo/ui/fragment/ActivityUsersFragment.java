/*
 * Shows the members of an activity as a vertical column of tappable rows, fetched from the server
 * for the id of the ActivityItem in the fragment arguments. onCreateView builds the column and an
 * adapter whose change observer rebuilds every row. onActivityCreated starts the request only
 * while the list is still empty. The callback replaces the list contents and calls the adapter's
 * refresh. A tap on a row opens that member's profile when the member has a uid.
 */
package com.renvelor.aiyo.ui.fragment;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.adapter.ActivityMembersAdapter;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback;
import com.renvelor.aiyo.bean.ActivityItem;
import com.renvelor.aiyo.bean.GroupMember;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.ui.BaseFragment;
import com.renvelor.aiyo.ui.activity.ActivityDetailActivity;
import com.renvelor.aiyo.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The members tab of an activity, loaded from the server. The rows stand in a plain column at full
 * height, since the tabs sit inside a scroll view; a tap opens the member's profile.
 */
public class ActivityUsersFragment extends BaseFragment {

	private LinearLayout listLayout;
	private ActivityMembersAdapter adapter;
	/**
	 * Emptied and refilled as a whole by each load; a non-empty list is read as already loaded.
	 */
	private List<GroupMember> members = new ArrayList<GroupMember>();

	public static ActivityUsersFragment newInstance(ActivityItem item) {
		ActivityUsersFragment f = new ActivityUsersFragment();
		Bundle args = new Bundle();
		args.putSerializable(ActivityDetailActivity.BUNDLE_KEY, item);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listLayout = new LinearLayout(getActivity());
		listLayout.setOrientation(LinearLayout.VERTICAL);
		adapter = new ActivityMembersAdapter(members, getActivity(), R.layout.home_item_type_two);
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				fillRows();
			}
		});
		fillRows();
		return listLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ActivityItem item = (ActivityItem) getArguments().getSerializable(ActivityDetailActivity.BUNDLE_KEY);
		// The isEmpty check skips the request when the fragment is kept and only its view is
		// rebuilt; an empty server result lets the next call try again.
		if (item != null && members.isEmpty()) {
			loadData(item.getId());
		}
	}

	private void loadData(String activityId) {
		ApiClient.getInstance().getActivityMembers(activity, activityId, new CommonCallback(activity) {
			@Override
			public void doExtra() {
				// The members sit in the array under data.data of the response object.
				List<GroupMember> list = GroupMember.parse(object.optJSONObject("data").optJSONArray("data"));
				// A null parse result leaves the current members as they are.
				if (list != null) {
					// Clear and addAll change the contents of the list the adapter was built with,
					// instead of swapping in a new list object.
					members.clear();
					members.addAll(list);
					adapter.refresh();
				}
			}
		});
	}

	/**
	 * Called at creation and by the observer. It rebuilds all rows and sets a fresh click listener
	 * on each.
	 */
	private void fillRows() {
		listLayout.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, listLayout);
			// Copied into a final local, so each listener opens its own row's member and not the
			// last one in the loop.
			final GroupMember member = adapter.getItem(i);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A member whose uid is null or blank ignores the tap.
					if (!StringUtils.isEmpty(member.getUid())) {
						BaseActivity.skipToUserDetailActivity(activity, member.getUid());
					}
				}
			});
			listLayout.addView(row);
		}
	}
}
