/*
 * Adapter for the answers of one love test, working as a single-choice list with checkboxes.
 * isSelected maps each position to its checked state, and selectedPos holds the chosen position or
 * -1. Both change only in chooseItem. It is reached either from a checkbox click or from
 * LoveTestDetailActivity through the LoveTestCallback method getItemPostion.
 */
package com.renvelor.aiyo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.bean.TestAnswer;
import com.renvelor.aiyo.ui.activity.LoveTestDetailActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoveTestAnswerAdapter extends CommonAdapter<TestAnswer> implements
		LoveTestDetailActivity.LoveTestCallback {

	private int selectedPos = -1;// 用于记录点击选中的position
	public Map<Integer, Boolean> isSelected;

	public LoveTestAnswerAdapter(List<TestAnswer> datas, Context context,
			int layoutId) {
		super(datas, context, layoutId);

		isSelected = new HashMap<Integer, Boolean>();
		// One false entry is stored for each answer present at construction, so every shown row
		// has a state for getView to unbox.
		for (int i = 0; i < datas.size(); i++) {
			isSelected.put(i, false);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = makeView();
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.answer_cb);
			holder.content = (TextView) convertView
					.findViewById(R.id.answer_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TestAnswer answer = getItem(position);

		if (answer != null) {
			holder.content.setText(answer.getContent());
			holder.checkBox.setChecked(isSelected.get(position));
			// The listener is replaced on every bind so it carries this row's position; the
			// checkbox is redrawn from the map after chooseItem calls notifyDataSetChanged.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chooseItem(position);
				}
			});
		}

		return convertView;
	}

	/* 获取点击位置 */
	public int getSelectedPosition() {
		return selectedPos;
	}

	@Override
	public void getItemPostion(int pos) {
		chooseItem(pos);
	}

	/* 选择某一item */
	private void chooseItem(int position) {
		boolean select = false;
		// Tapping the selected answer clears it, and tapping another moves the selection: with
		// answer 2 checked, choosing 2 leaves none checked and sets selectedPos to -1, while
		// choosing 0 checks only 0 and sets selectedPos to 0.
		if (isSelected.get(position) == false) {
			select = true;
		}
		// 重置，确保最多只有一项被选中
		for (Integer p : isSelected.keySet()) {
			isSelected.put(p, false);
		}
		// 设置当前选中项
		isSelected.put(position, select);

		if (isSelected.get(position)) {
			selectedPos = position;
		} else {
			selectedPos = -1;
		}
		notifyDataSetChanged(); // 通知系统刷新界面
	}

	private class ViewHolder {
		CheckBox checkBox;
		TextView content;
	}

}
