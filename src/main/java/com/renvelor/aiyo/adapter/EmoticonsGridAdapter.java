/*
 * Shows a fixed list of emoticon file names as image cells of a fixed height in a grid, fetching
 * each bitmap through ChatAdapter.getImage by its name. Each cell's click reports that cell's name
 * to the shared KeyClickListener. EmoticonsPagerAdapter builds one of these adapters per page,
 * each over a sublist.
 */
package com.renvelor.aiyo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renvelor.aiyo.utils.AppUtils;

import java.util.List;

/**
 * One page of the emoticon keyboard. A tap hands the emoticon's file name ("N.png") to the
 * listener, which sends it as "[/N_word]".
 */
public class EmoticonsGridAdapter extends BaseAdapter {

	public interface KeyClickListener {
		void keyClickedIndex(String index);
	}

	private Context context;
	private List<String> paths;
	private KeyClickListener listener;

	public EmoticonsGridAdapter(Context context, List<String> paths, KeyClickListener listener) {
		this.context = context;
		this.paths = paths;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is always an ImageView made below, so the cast holds. Only a new cell
		// gets its 40dp height (converted to pixels) and centre-inside scaling.
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(context);
			image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AppUtils.dip2px(context, 40)));
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		final String path = paths.get(position);
		image.setImageBitmap(ChatAdapter.getImage(context, path));
		// The listener is set again on every bind, so a recycled cell reports the name it now
		// shows and not the one it was built with.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.keyClickedIndex(path);
			}
		});
		return image;
	}
}
