/*
 * Lists the picture buckets in a grid built by an inner adapter, querying the media store again on
 * each creation. A tap passes that bucket's image list to ImageGridActivity as a Serializable
 * extra. The screen registers on EventBus and finishes when a String event equal to
 * MeFragment.ALBUM_LIST_TAG arrives.
 */
package com.renvelor.aiyo.ui.activity.album;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.ui.fragment.MeFragment;
import com.renvelor.aiyo.utils.AppUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * The device's picture folders; a tap opens the folder's grid (ImageGridActivity) to pick pictures
 * for the album. Closes once the grid has uploaded them.
 */
public class ChoosePicsActivity extends BaseActivity {

	private List<ImageBucket> buckets;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		((TextView) findViewById(R.id.title_name)).setText("选择相册");
		// Reuses the grid layout but hides its submit button, since this screen only picks a
		// folder.
		findViewById(R.id.bt_submit).setVisibility(View.GONE);
		findViewById(R.id.title_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		AlbumHelper helper = AlbumHelper.getHelper();
		// The query needs init first; the application context keeps the shared helper from holding
		// this screen.
		helper.init(getApplicationContext());
		buckets = helper.getImagesBucketList(true);
		if (buckets.isEmpty()) {
			toast("没有找到照片", false);
		}
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(new BucketAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(activity, ImageGridActivity.class);
				// The cast holds because AlbumHelper builds imageList as an ArrayList.
				intent.putExtra(ImageGridActivity.EXTRA_IMAGE_LIST, (Serializable) buckets.get(position).imageList);
				startActivity(intent);
			}
		});
		// Registered after the grid exists; onDestroy unregisters it.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Called on the main thread for every posted String; only ALBUM_LIST_TAG closes the screen,
	 * and other tags are ignored.
	 */
	public void onEventMainThread(String tag) {
		if (MeFragment.ALBUM_LIST_TAG.equals(tag)) {
			finish();
		}
	}

	/** A folder: its newest picture and "name(count)". */
	private class BucketAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return buckets.size();
		}

		@Override
		public Object getItem(int position) {
			return buckets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are built in code on first use and then reused: child 0 is the cover and child
			// 1 the caption.
			LinearLayout cell = (LinearLayout) convertView;
			if (cell == null) {
				cell = new LinearLayout(activity);
				cell.setOrientation(LinearLayout.VERTICAL);
				cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
				ImageView cover = new ImageView(activity);
				cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The cover is 100 dp tall, converted to pixels.
				cell.addView(cover, LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dip2px(activity, 100));
				cell.addView(new TextView(activity));
			}
			ImageBucket bucket = buckets.get(position);
			// Shows the first image, which is the newest. Every bucket has at least one image,
			// because AlbumHelper only creates a bucket for a row it adds.
			new AQuery(activity).id(cell.getChildAt(0)).image(new File(bucket.imageList.get(0).imagePath), 200);
			((TextView) cell.getChildAt(1)).setText(bucket.bucketName + "(" + bucket.count + ")");
			return cell;
		}
	}
}
