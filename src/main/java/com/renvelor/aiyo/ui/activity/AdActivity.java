/*
 * Shows an ad picture stored on external storage, then routes to the login or main screen. The
 * shared runnable does the routing and finishes the screen; it runs from a three-second delayed
 * post or from a local AD_RECEIVER broadcast, which onRestart sends when the user comes back.
 * Tapping the image with a stored ad_target opens that target through MessagesReceiver.MessageSkip
 * and cancels the timer, so routing waits for the return. onDestroy cancels the timer and
 * unregisters the receiver.
 */
package com.renvelor.aiyo.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.bean.UserInfo;
import com.renvelor.aiyo.receiver.MessagesReceiver;
import com.renvelor.aiyo.ui.AppContext;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.ui.Constants;
import com.renvelor.aiyo.utils.StringUtils;

import java.io.File;

public class AdActivity extends BaseActivity {
	private ImageView image;
	/**
	 * Static, so it outlives any single instance; the pending runnable must be removed in
	 * onRestart, on tap and in onDestroy.
	 */
	private static Handler mHandler = new Handler();
	private BroadcastReceiver broadcastReceiver;
	public static final String AD_RECEIVER = "action.skip.main";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);
		tintManager.setStatusBarTintEnabled(false);
		registerReceiver();

		image = (ImageView) findViewById(R.id.image);
		File picFile = new File(Environment.getExternalStorageDirectory(),
				Constants.AD_LOCAL_PICTURE);
		ImageOptions opt = new ImageOptions();
		opt.animation = AQuery.FADE_IN;
		// In AQuery, Float.MAX_VALUE as the ratio keeps the picture's own aspect ratio.
		opt.ratio = Float.MAX_VALUE;
		AppContext.aq.id(image).image(picFile.getAbsolutePath(), opt);
		
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String adType = AppContext.getInstance()
						.getProperty("ad_type");
				String adTarget = AppContext.getInstance().getProperty(
						"ad_target");
				// Without a target the tap does nothing and the three-second timer keeps running.
				if (!StringUtils.isEmpty(adTarget)) {
					MessagesReceiver.MessageSkip(activity, adType, adTarget,null);
					mHandler.removeCallbacks(runnable);
				}
			}
		});
		mHandler.postDelayed(runnable, 3000);
	}
	
	/**
	 * Routing: with a token, a user whose nick is empty goes to LoginActivity and anyone else,
	 * including a null user, to MainActivity; with no token, to LoginActivity.
	 */
	Runnable runnable = new Runnable(){ //定义一个Runnable内部类
        
        public void run() { //实现runnable方法
        	String token = AppContext.getInstance().getProperty("token");
    		if(!StringUtils.isEmpty(token)) {
    			UserInfo user = getUserInfo();
    			if (user != null && StringUtils.isEmpty(user.getNick())) {
    				skip(LoginActivity.class);
    			} else {
    				skip(MainActivity.class);
    			}
    		} else {
    			skip(LoginActivity.class);
    		}
			finish(); // 结束当前页面
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    };
	
	
	private void registerReceiver() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(AD_RECEIVER);
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(AD_RECEIVER)) {
					mHandler.post(runnable); 
				}
				
			}
			
		};
		LocalBroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver, mFilter);
	}

	/** Back from the ad's target: moves on as the timer would have. */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Drops the pending delay first, so the runnable cannot run twice, once from the broadcast
		// and again from the timer.
		mHandler.removeCallbacks(runnable);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(AD_RECEIVER));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(runnable);
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(broadcastReceiver);
	}
}
