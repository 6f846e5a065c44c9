package com.renvelor.aiyo.adapter;

import android.content.Context;

import com.renvelor.aiyo.bean.Album;

import java.util.AbstractList;
import java.util.List;

/**
 * Full-screen pages of album pictures. It reads the album list each time, so a removal shows
 * after notifyDataSetChanged.
 */
public class AlbumPagerAdapter extends ImagePagerAdapter {

	public AlbumPagerAdapter(Context context, final List<Album> albums) {
		super(context, new AbstractList<String>() {
			@Override
			public String get(int index) {
				return albums.get(index).getPic();
			}

			@Override
			public int size() {
				return albums == null ? 0 : albums.size();
			}
		});
	}
}
