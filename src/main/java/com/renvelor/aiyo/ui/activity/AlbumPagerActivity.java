/*
 * Full-screen pager over a list of albums passed as a serializable extra, with a circle indicator
 * and a title taken from the intent. The overflow button opens a popup menu to save the current
 * picture or, when isMine, delete it. A delete calls the server, and its callback removes the
 * album locally, saves the list with saveUserAlbums, refreshes the pager, posts
 * MeFragment.ALBUM_LIST_TAG on EventBus and closes the screen once no albums remain. The shown
 * page survives recreation through onSaveInstanceState.
 */
package com.renvelor.aiyo.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.adapter.AlbumPagerAdapter;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback;
import com.renvelor.aiyo.bean.Album;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.ui.fragment.MeFragment;
import com.renvelor.aiyo.widget.pagerindicator.CirclePageIndicator;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class AlbumPagerActivity extends BaseActivity {

	private static final String STATE_POSITION = "STATE_POSITION";
	public static final String IMAGE_POSITION = "image_position";
	public static final String MIDDLE_IMAGES = "middle_images";
	private ViewPager viewPager;
	private int pagerPosition;
	/**
	 * Index last sent for deletion; -1 before any delete is made.
	 */
	private int deletePosition=-1;
	@ViewInject(R.id.title_name)
	private TextView titleName;

	private ArrayList<Album> albums;
	private boolean isMine = false;
	/**
	 * Set to this in onCreate; the popup menu and API calls use this reference.
	 */
	private Activity activity;
	private AlbumPagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image_pager);
		ViewUtils.inject(this);
		activity = this;

		Bundle bundle = getIntent().getExtras();
		assert (bundle != null);
		albums = (ArrayList<Album>) bundle.getSerializable(MIDDLE_IMAGES);
		isMine = bundle.getBoolean("isMine");
		titleName.setText(bundle.getString("title"));
		// A saved position wins over the intent's, so recreation keeps the page the user was on.
		pagerPosition = bundle.getInt(IMAGE_POSITION, 0);
		if (savedInstanceState != null)
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		initViewsAndData();
	}

	private void initViewsAndData() {
		viewPager = (ViewPager) findViewById(R.id.statusImgPager);
		pagerAdapter = new AlbumPagerAdapter(this, albums);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(pagerPosition);
		
		CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// The indicator is bound to the pager and given the same position, so the highlighted dot
		// matches the page shown.
		mIndicator.setViewPager(viewPager);
		mIndicator.setCurrentItem(pagerPosition);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, viewPager.getCurrentItem());
	}

	@OnClick(R.id.return_imb)
	public void clickFinish(View view) {
		finish();
	}

	@OnClick(R.id.title_img_text)
	public void clickMore(View view) {
		PopupMenu popup = new PopupMenu(activity, view);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.menu_image_pager, popup.getMenu());
		// The delete entry is only visible for the user's own albums.
		popup.getMenu().findItem(R.id.action_del).setVisible(isMine);
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
						case R.id.action_download:
							saveImage(
									albums.get(viewPager
											.getCurrentItem()).getPic(),
									"aiyo_" + System.currentTimeMillis()
											+ ".jpg");
							break;
						case R.id.action_del:
							// With no albums left the screen just closes; the analytics event is
							// logged in both branches.
							if(albums.size()>0) {
								deletePosition=viewPager
										.getCurrentItem();
								deletePicture(
										albums.get(deletePosition)
												.getId(),deletePosition);
							} else {
								finish();
							}
							MobclickAgent.onEvent(AlbumPagerActivity.this,"MeAblumsDelete");
							break;
						}
						// Returning false reports the click as not consumed by this listener.
						return false;
					}
				});
		popup.show();
	}

	private void deletePicture(String id,final int position) {
		if(position>=0) {
			ApiClient
					.getInstance()
					.deleteAlbum(
							activity,
							id,
							new CommonCallback(
									activity) {

									@Override
									public void doExtra() {
										toast("删除成功", false);
										// Removes by the index captured when the menu item was
										// chosen, not by the pager's position when the response
										// arrives.
										albums.remove(position);
										saveUserAlbums(albums);
										pagerAdapter.notifyDataSetChanged();
										EventBus.getDefault().post(
												MeFragment.ALBUM_LIST_TAG);
										// Deleting the last picture closes the screen, since the
										// pager would be empty.
										if (albums.size() == 0) {
											finish();
										}
									}
							});
		}
	}
}
