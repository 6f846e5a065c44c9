/*
 * Base list adapter that holds a data list, a context and a default row layout; subclasses write
 * getView and inflate rows with makeView(), or makeView(resId) for another layout. getCount and
 * getItem treat a null list as empty. addItem and setList do not notify, so callers follow them
 * with refresh.
 */
package com.renvelor.aiyo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonAdapter<E> extends BaseAdapter {

	protected List<E> datas;
	protected Context context;
	protected int layoutId;

	public CommonAdapter(List<E> datas, Context context, int layoutId) {
		this.datas = datas;
		this.context = context;
		this.layoutId = layoutId;
	}

	public List<E> getList() {
		return datas;
	}

	public void setList(List<E> list) {
		this.datas = list;
	}

	@Override
	public int getCount() {
		return datas != null ? datas.size(): 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public E getItem(int position) {
		return datas != null ? datas.get(position) : null;
	}

	public void addItem(E e) {
		datas.add(e);
	}

	public void refresh() {
		if (datas != null) {
			notifyDataSetChanged();
		}
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

	/**
	 * Inflated with no parent, so the layout params of the XML root are dropped.
	 */
	public View makeView() {
		return LayoutInflater.from(context).inflate(layoutId, null);
	}

	public View makeView(int resId) {
		return LayoutInflater.from(context).inflate(resId, null);
	}
}
