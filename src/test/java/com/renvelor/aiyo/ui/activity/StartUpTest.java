/*
 * Covers app start-up through Robolectric. The tests walk AppStart's routing after its delay, the
 * guide tap, AdActivity's timer and its handling of back and of returning, and MainActivity
 * fetching the launch ad that the next start shows. The helpers set up each screen, advance the
 * main looper's clock where a timer is involved, and take the next started intent. After both
 * routing and the guide, the version code stored under versionCode is checked.
 */
package com.renvelor.aiyo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;

import com.renvelor.aiyo.Backend;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.ui.AppContext;
import com.renvelor.aiyo.ui.Constants;

import java.io.File;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up, splash routing, the launch ad, the guide, fetching the next launch ad. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	/**
	 * The value the app stores under versionCode after routing or after the guide.
	 */
	private static final String VERSION_CODE = "20151125";

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static Intent tapGuide() {
		Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		((ViewPager) guide.findViewById(R.id.guide_viewpager)).getChildAt(0).performClick();
		return next(guide);
	}

	private static Intent startApp() {
		Activity start = Robolectric.buildActivity(AppStart.class).setup().get();
		// Four seconds is enough to pass the splash delay, so the routing start is queued.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		return next(start);
	}

	@Test
	public void startUpMakesThePictureFolderAndRunsPush() {
		assertTrue(new File(Environment.getExternalStorageDirectory(), Constants.IMAGE_CACHE_FOLDER_NAME).isDirectory());
		assertFalse(JPushInterface.isPushStopped(AppContext.getInstance()));
	}

	@Test
	public void startWithATokenButNoProfileGoesToLoginAndRecordsTheVersion() {
		// Signing up without completing a profile leaves a token but no profile.
		AccountSteps.signUp("13900060001");
		assertEquals(LoginActivity.class.getName(), startApp().getComponent().getClassName());
		assertEquals(VERSION_CODE, AppContext.getInstance().getProperty("versionCode"));
	}

	@Test
	public void launchAdMovesOnToMainForACompleteProfile() {
		Backend.logIn("13800000003", "123456");
		Activity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
		assertNull(next(ad));
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// Nothing starts before the 3-second timer; once it fires, the ad opens MainActivity and
		// finishes.
		assertEquals(MainActivity.class.getName(), next(ad).getComponent().getClassName());
		assertTrue(ad.isFinishing());
		// left with back during the ad, it starts nothing
		ActivityController<AdActivity> left = Robolectric.buildActivity(AdActivity.class).setup();
		left.get().onBackPressed();
		// The screen is destroyed before its timer runs out, and the later firing starts nothing.
		left.pause().stop().destroy();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertNull(next(left.get()));
	}

	@Test
	public void tappingTheGuideRecordsTheVersionAndOpensLogin() {
		assertEquals(LoginActivity.class.getName(), tapGuide().getComponent().getClassName());
		assertEquals(VERSION_CODE, AppContext.getInstance().getProperty("versionCode"));
	}

	@Test
	public void mainFetchesTheLaunchAdThatTheNextStartShows() {
		Backend.logIn("13800000003", "123456");
		Intent main = tapGuide();
		Robolectric.buildActivity(MainActivity.class, main).setup();
		File picture = new File(Environment.getExternalStorageDirectory(), Constants.AD_LOCAL_PICTURE);
		// The ad picture downloads in the background, so the wait lasts until the file has
		// content.
		Backend.waitUntil(() -> picture.length() > 0);
		assertEquals("http://app.example/App1/ad/launch1.jpg", AppContext.getInstance().getProperty("ad_pic_url"));

		Intent ad = startApp();
		// With a stored picture, the next start routes to AdActivity instead.
		assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
		ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class, ad).setup();
		Activity adScreen = controller.get();
		adScreen.findViewById(R.id.image).performClick();
		Intent target = next(adScreen);
		assertEquals(ActivityDetailActivity.class.getName(), target.getComponent().getClassName());
		assertEquals("1", target.getStringExtra("id"));
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// While the target is open, the timer's expiry starts nothing.
		assertNull(next(adScreen));
		// back from the target, the ad screen moves on as its timer would have
		controller.pause().stop().restart().start().resume();
		ShadowLooper.idleMainLooper();
		assertEquals(MainActivity.class.getName(), next(adScreen).getComponent().getClassName());
		assertTrue(adScreen.isFinishing());
	}
}
