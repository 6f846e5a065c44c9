/*
 * Splash screen that waits half a second, scales the start image up by 15% around its centre over
 * two seconds, then picks the next screen in onAnimationEnd and finishes. When the stored
 * versionCode equals the installed one, a stored ad_pic_url plus a decodable ad picture lead to
 * AdActivity; otherwise a token leads to login or main, and no token to login. On a first run or
 * after an update, a token leads to GuideActivity on version "1.6" and otherwise to login or main
 * while storing the new versionCode. Without a token that path goes to GuideActivity.
 */
package com.renvelor.aiyo.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.bean.UserInfo;
import com.renvelor.aiyo.ui.AppContext;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.ui.Constants;
import com.renvelor.aiyo.utils.ImageUtils;
import com.renvelor.aiyo.utils.StringUtils;

import java.io.File;

public class AppStart extends BaseActivity {
	
	Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_start_activity);
		final ImageView appStartImage = (ImageView) findViewById(R.id.app_start_image);
		tintManager.setStatusBarTintEnabled(false);
		
		// Scales from 1.0 to 1.15 on both axes, pivoting at half of the view's own width and
		// height, its centre.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.15f, 1.0f,1.15f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(2000);
		// Keeps the image enlarged after the animation until the screen finishes.
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setAnimationListener(animationListener);
		// Start is delayed 500 ms, so routing happens about 2.5 seconds after creation.
		this.handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				appStartImage.startAnimation(scaleAnimation);
			}
		},500);
	}
	
	Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			String oldVersionCode = AppContext.getInstance().getProperty("versionCode");
			int newVersionCode = StringUtils.getVersionCode(activity);
			String token = getToken();
			// A stored code equal to the installed one means this version ran before; an empty
			// stored value counts as a first run.
			if(!StringUtils.isEmpty(oldVersionCode)&&oldVersionCode.equals(String.valueOf(newVersionCode))) {
				String isUploadPic = AppContext.getInstance().getProperty("ad_pic_url");
				File picFile = new File(Environment.getExternalStorageDirectory(), Constants.AD_LOCAL_PICTURE);
				Bitmap bitmap = ImageUtils.getSmallBitmap(picFile.getAbsolutePath());
				// The ad needs both the ad_pic_url property and a file at the ad path that decodes
				// to a bitmap.
				if(!StringUtils.isEmpty(isUploadPic) && picFile != null && bitmap != null) {
					skip(AdActivity.class);
				} else if (!StringUtils.isEmpty(token)) {
					UserInfo user = getUserInfo();
					if (user != null && StringUtils.isEmpty(user.getNick())) {
						skip(LoginActivity.class);
					} else {
						// Clears ad_pic_url when going straight to the main screen.
						AppContext.getInstance().removeProperty("ad_pic_url");
						skip(MainActivity.class);
					}
				} else {
					if(!StringUtils.isEmpty(oldVersionCode)&&oldVersionCode.equals(String.valueOf(newVersionCode))) {
						skip(LoginActivity.class);
					} else {
						skip(GuideActivity.class);
					}
				}
			} else {
				if (!StringUtils.isEmpty(token)) {
					if ("1.6".equals(StringUtils.getVersion(activity))) {
						skip(GuideActivity.class);
					} else {
						UserInfo user = getUserInfo();
						if (user != null && StringUtils.isEmpty(user.getNick())) {
							skip(LoginActivity.class);
						} else {
							skip(MainActivity.class);
						}
						// Only this path stores the version code; the GuideActivity paths leave it
						// unchanged, so the same check repeats on the next start.
						AppContext.getInstance().setProperty(
								"versionCode",
								String.valueOf(newVersionCode));
					}
				} else {			
					skip(GuideActivity.class);
				}
			}
			finish(); // 结束当前页面
		}
	};

}
