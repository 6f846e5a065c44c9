package com.renvelor.aiyo.adapter;

import java.util.ArrayList;

/**
 * Adapter of the BaseListActivity lists: it starts empty and the list is handed in with setList.
 * Subclasses keep their own context and layouts.
 */
public abstract class BaseListAdapter<T> extends CommonAdapter<T> {

	public BaseListAdapter() {
		super(new ArrayList<T>(), null, 0);
	}
}
