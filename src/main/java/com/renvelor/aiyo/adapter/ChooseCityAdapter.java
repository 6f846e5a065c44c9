/*
 * Backs an expandable list with a list of provinces: group calls read a province by its position,
 * and child calls read that province's list of city names. The adapter keeps the list it was given
 * and reads it on every call, so it does not copy it. Group rows and child rows both go through
 * the text helper. The helper inflates a stock one-line layout only when there is no view to
 * recycle, then sets the row's text1 label.
 */
package com.renvelor.aiyo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.renvelor.aiyo.bean.Province;

import java.util.List;

/**
 * Provinces as groups, their city names as children.
 */
public class ChooseCityAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<Province> provinces;

	public ChooseCityAdapter(Context context, List<Province> provinces) {
		this.context = context;
		this.provinces = provinces;
	}

	@Override
	public int getGroupCount() {
		// A null province list shows as no groups. The other methods index provinces directly, so
		// they rely on it being non-null once any group exists.
		return provinces == null ? 0 : provinces.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A province whose city list is null counts as having no children, so the list asks it for
		// no child rows.
		List<String> cities = provinces.get(groupPosition).getCities();
		return cities == null ? 0 : cities.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return provinces.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return provinces.get(groupPosition).getCities().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Ids are plain positions and repeat across groups (child 0 of every group has id 0), which
	 * matches hasStableIds returning false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return text(convertView, parent, android.R.layout.simple_expandable_list_item_1,
				provinces.get(groupPosition).getName());
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return text(convertView, parent, android.R.layout.simple_list_item_1,
				(String) getChild(groupPosition, childPosition));
	}

	/**
	 * The list recycles group views and child views separately, so a reused convertView already
	 * has the right layout. Inflating with attachToRoot false leaves the list to add the view
	 * itself.
	 */
	private View text(View convertView, ViewGroup parent, int layout, String text) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(text);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
