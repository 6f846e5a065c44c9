/*
 * Hosts the four main tabs (home, messages, find, me) as fragments in R.id.content and switches
 * between them by hiding all of them and showing or adding the chosen one in a single transaction.
 * tabIndex records the current tab so that tapping it again does nothing. The message red dot is
 * shown by two local broadcast actions, by a push flag in the launching Intent, or by unread
 * stored chats, and it is hidden by a refresh broadcast. Startup also runs the update check and
 * downloads the ad picture when its URL has changed. Pressing back twice within two seconds exits
 * the app.
 */
package com.renvelor.aiyo.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback;
import com.renvelor.aiyo.bean.ChatBean;
import com.renvelor.aiyo.receiver.MessagesReceiver;
import com.renvelor.aiyo.ui.AppContext;
import com.renvelor.aiyo.ui.AppManager;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.ui.Constants;
import com.renvelor.aiyo.ui.fragment.FindFragment;
import com.renvelor.aiyo.ui.fragment.HomeFragment;
import com.renvelor.aiyo.ui.fragment.MeFragment;
import com.renvelor.aiyo.ui.fragment.MessageFragment;
import com.renvelor.aiyo.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.List;

import org.json.JSONArray;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show the toast.
	 */
	private long firstTime = 0;

	@ViewInject(R.id.home_image)
	private ImageView homeImage;
	
	@ViewInject(R.id.message_image)
	private ImageView messageImage;
	
	@ViewInject(R.id.square_image)
	private ImageView squareImage;
	
	@ViewInject(R.id.me_image)
	private ImageView meImage;
	
	@ViewInject(R.id.home_layout)
	private View homeLayout;// 主页
	
	@ViewInject(R.id.message_layout)
	private View messageLayout;// 消息页

	@ViewInject(R.id.square_layout)
	private View squareLayout;// 广场页
	
	@ViewInject(R.id.me_layout)
	private View meLayout;// 我页
	
	@ViewInject(R.id.message_notify_dot)
	private ImageView messageDot;// 消息红点
	
	private HomeFragment homeFragment;// 主页fragment
	private MessageFragment messageFragment;// 消息fragment
	private FindFragment findFragment;// 发现fragment
	private MeFragment meFragment;// 我的fragment
	private FragmentManager fragmentManager;
	
	/**
	 * Set to 0 by the field initializer, so every creation, including a recreation, opens on the
	 * home tab.
	 */
	int tabIndex = 0;
	
	private BroadcastReceiver broadcastReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_activity);
		ViewUtils.inject(this);

		tintManager.setStatusBarTintEnabled(false); // 禁用状态栏的颜色
		
		fragmentManager = getSupportFragmentManager();
		if (savedInstanceState != null) {
			// Recreated: the fragment manager has put the tabs back, so those are the ones shown and hidden.
			for (Fragment f : fragmentManager.getFragments()) {
				if (f instanceof HomeFragment) homeFragment = (HomeFragment) f;
				else if (f instanceof MessageFragment) messageFragment = (MessageFragment) f;
				else if (f instanceof FindFragment) findFragment = (FindFragment) f;
				else if (f instanceof MeFragment) meFragment = (MeFragment) f;
			}
		}
		// Views must already be injected here; initViews binds the tab clicks and may show the red
		// dot before the first tab is selected.
		initViews();
		setTabSelection(tabIndex);
		
		// The remaining startup steps only change the red dot or run in the background, so they
		// come after the first tab is shown.
		registerReceiver();
		umengUpdateSetup();
		downloadAdPicture();
		getMessageNotify();
	}

	/**
	 * 注册消息更新Receiver
	 */
	private void registerReceiver() {
		IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("action.query.messages");
        ifilter.addAction("action.query.talkmessages");
        ifilter.addAction("action.refresh.reddot");
        // query.messages and query.talkmessages show the dot; refresh.reddot hides it with
        // INVISIBLE, so the tab bar layout keeps its space.
        broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("action.query.messages") || intent.getAction().equals("action.query.talkmessages")) {
					messageDot.setVisibility(View.VISIBLE);
				}else if(intent.getAction().equals("action.refresh.reddot")) {
					messageDot.setVisibility(View.INVISIBLE);
				}
			}
        	
        };
        // Registered with LocalBroadcastManager, so only broadcasts sent through the same manager
        // inside the app reach it; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver, ifilter );
        
	}

	private void downloadAdPicture() {
		
		ApiClient.getInstance().getFirstAd(activity, new CommonCallback(activity) {

			@Override
			public void doExtra() {
				
				// Reads data.index_ad; only entries whose type is "android" are used, and each of
				// them overwrites ad_type and ad_target, so the last such entry wins.
				JSONArray ads = object.optJSONObject("data").optJSONArray("index_ad");
				
				if(ads != null && ads.length() != 0) {
					String url = "";
					for (int i = 0; i < ads.length(); i++) {
						if("android".equals(ads.optJSONObject(i).optString("type"))) {
							url = ads.optJSONObject(i).optString("value");
							AppContext.getInstance().setProperty("ad_type", ads.optJSONObject(i).optString("class"));
							AppContext.getInstance().setProperty("ad_target", ads.optJSONObject(i).optString("target"));
							if(!StringUtils.isEmpty(url)) {
								String picUrlLocal = AppContext.getInstance().getProperty("ad_pic_url");
								// Downloads only when no URL is stored or the URL differs from the
								// stored one; downloadPicture stores it first, so a later entry
								// with the same URL is skipped.
								if(StringUtils.isEmpty(picUrlLocal)
										|| !picUrlLocal.equals(url)) {
									downloadPicture(url);
								}
							}
						}
					}
				}
				
			}
			
		});
		
	}

	private void downloadPicture(final String url) {
		// The URL is recorded before the download starts, so the next launch with the same URL
		// does not download again.
		AppContext.getInstance().setProperty("ad_pic_url", url);
		
		// Every download writes to the same external-storage path named by
		// Constants.AD_LOCAL_PICTURE.
		File file = new File(Environment.getExternalStorageDirectory(), Constants.AD_LOCAL_PICTURE);
		
		AppContext.aq.download(url, file, new AjaxCallback<File>() {

			@Override
			public void callback(String url, File file, AjaxStatus status) {
				Log.d("下载地址", url);
			}
		});
		
	}

	/**
	 * 获取推送传过来的Intent,若存在则为有新消息
	 */
	private void getMessageNotify(){
		Intent intent = getIntent();
		// The flag defaults to 0 when the Intent did not come from a push; only
		// MessagesReceiver.NOTIFY_FLAG turns the dot on.
		int flag = intent.getIntExtra(MessagesReceiver.FLAG_NAME, 0);
		if(MessagesReceiver.NOTIFY_FLAG == flag) {
			messageDot.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 友盟SDK更新
	 */
	private void umengUpdateSetup() {
		// Starts the update check, then turns off update-check config and delta updates.
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateCheckConfig(false);
		UmengUpdateAgent.setDeltaUpdate(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver so that the receiver does not outlive the activity.
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(broadcastReceiver);
	};

	private void initViews() {
		homeLayout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);
		squareLayout.setOnClickListener(this);
		meLayout.setOnClickListener(this);
		
		// Loads the current user's stored chats; any unread one turns on the message dot at
		// startup.
		List<ChatBean> beans = readMessageBeansById(getUserInfo());
		updateMessageDot(beans);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_layout:
			// tabIndex changes only after setTabSelection, and tapping the current tab rebuilds
			// nothing.
			if (tabIndex != 0) {
				setTabSelection(0);
				tabIndex = 0;
			}
			break;
		case R.id.message_layout:
			if (tabIndex != 1) {
				setTabSelection(1);
				tabIndex = 1;
			}
			break;
		case R.id.square_layout:
			if (tabIndex != 2) {
				setTabSelection(2);
				tabIndex = 2;
			}
			break;
		case R.id.me_layout:
			if (tabIndex != 3) {
				setTabSelection(3);
				tabIndex = 3;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Every tab icon is reset and every existing fragment is hidden before the chosen one is
	 * shown, so exactly one tab is highlighted and visible; an index outside 0–3 leaves all tabs
	 * hidden. Each fragment is created on its first selection and reused after that.
	 */
	private void setTabSelection(int index) {
		// 每次选中之前先清楚掉上次的选中状态
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		switch (index) {
		case 0:
			// 当点击了主页tab时，改变控件的图片
			homeImage.setImageResource(R.drawable.tab_home_press);
			
			if (homeFragment == null) {
				// 如果HomeFragment为空，则创建一个并添加到界面上
				homeFragment = HomeFragment.newInstance();
				transaction.add(R.id.content, homeFragment);
			} else {
				// 如果HomeFragment不为空，则直接将它显示出来
				transaction.show(homeFragment);
			}
			break;
		case 1:
			// 当点击了消息tab时，改变控件的图片
			messageImage.setImageResource(R.drawable.tab_message_press);
			
			if (messageFragment == null) {
				// 如果MessageFragment为空，则创建一个并添加到界面上
				messageFragment = MessageFragment.newInstance();
				transaction.add(R.id.content, messageFragment);
			} else {
				// 如果MessageFragment不为空，则直接将它显示出来
				transaction.show(messageFragment);
			}
			break;
		case 2:
			// 当点击了广场tab时，改变控件的图片
			squareImage.setImageResource(R.drawable.tab_find_press);
			if (findFragment == null) {
				// 如果FindFragment为空，则创建一个并添加到界面上
				findFragment = FindFragment.newInstance();
				transaction.add(R.id.content, findFragment);
			} else {
				// 如果FindFragment不为空，则直接将它显示出来
				transaction.show(findFragment);
			}
			break;
		case 3:
			// 当点击了我tab时，改变控件的图片
			meImage.setImageResource(R.drawable.tab_me_press);
			if (meFragment == null) {
				// 如果MeFragment为空，则创建一个并添加到界面上
				meFragment = MeFragment.newInstance();
				transaction.add(R.id.content, meFragment);
			} else {
				transaction.show(meFragment);
			}
			break;
		default:
			break;
		}
		// All hides and the show or add take effect together in this single commit.
		transaction.commit();
	}

	/**
	 * 清除掉所有的选中状态。
	 */
	private void clearSelection() {
		homeImage.setImageResource(R.drawable.tab_home);
		messageImage.setImageResource(R.drawable.tab_message);
		squareImage.setImageResource(R.drawable.tab_find);
		meImage.setImageResource(R.drawable.tab_me);
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
		if (messageFragment != null) {
			transaction.hide(messageFragment);
		}
		if (findFragment != null) {
			transaction.hide(findFragment);
		}
		if (meFragment != null) {
			transaction.hide(meFragment);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		default:
			break;
		case KeyEvent.KEYCODE_BACK:
			long secondTime = System.currentTimeMillis();
			// With presses at t=0 and t=1500 ms, the second press exits; at t=0 and t=2500 ms, the
			// second press shows the toast again and resets firstTime.
			if (secondTime - firstTime > 2000) {
				toast(getTextRes(R.string.app_menu_surelogout), false);
				firstTime = secondTime;
				// Returning true consumes the first press, so the activity is not closed.
				return true;
			} else {
				// The exit path then falls through to super.onKeyUp, just as keys other than back
				// do.
				AppManager.getAppManager().AppExit(this);
				AQUtility.cleanCacheAsync(this, 30 * 1000 * 1000, 10 * 1000 * 1000);
			}

			break;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * 更新消息红点
	 * @param chatBeans
	 */
	private void updateMessageDot(List<ChatBean> chatBeans) {
		// 设置消息RedDot
		try {
			// Null or empty input leaves the dot unchanged; this method only ever shows it, never
			// hides it.
			if (chatBeans == null || chatBeans.size() == 0) {
			} else {
				boolean flag = false; // 是否有未读消息
				for (int i = 0; i < chatBeans.size(); i++) {
					// A chat counts as unread when getIsReaded() is 0; the first unread one ends
					// the loop.
					if (chatBeans.get(i).getIsReaded() == 0) {
						flag = true;
						break;
					}
				}
				if (flag) {
					messageDot.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
}
