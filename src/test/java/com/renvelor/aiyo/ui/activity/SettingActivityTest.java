/*
 * Exercises SettingActivity, opened from the me tab through the ProfileSteps helpers. The tests
 * cover the location switch, the about page, the contact row, update checks, an avatar from the
 * camera and crop, an avatar picked from the gallery, and logging out. The update test publishes a
 * newer version on UmengUpdateAgent before registering, so both MainActivity's check at start and
 * the settings row find it. The avatar tests install ShadowMediaScan.
 */
package com.renvelor.aiyo.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.Switch;

import com.renvelor.aiyo.Backend;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.bean.UserItem;
import com.renvelor.aiyo.ui.AppContext;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.ui.ShadowMediaScan;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.renvelor.aiyo.ui.ProfileSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Test
	public void settingsSwitchLocationAndOpenAboutContactAndUpdate() throws Exception {
		register("小林", 0);
		Activity set = open(meTab(), R.id.ib_setting);
		// the title bar lies below the status bar
		int[] at = new int[2];
		set.findViewById(R.id.title_bar_layout).getLocationInWindow(at);
		// A y offset greater than 0 in the window shows that the title bar has been pushed down
		// below the status bar.
		assertTrue(at[1] > 0);
		((Switch) set.findViewById(R.id.loc_switch)).setChecked(true);
		assertEquals("已开启定位推荐，将为你推荐当前城市的有缘人", toast());
		assertTrue(AppContext.getInstance().getLocationSetting("loc_setting_key"));
		Activity about = open(set, R.id.layout_about_us);
		WebView web = about.findViewById(R.id.web_view);
		Backend.waitUntil(() -> shadowOf(web).getLastLoadData() != null);
		// The about page is loaded as data held Base64-encoded; it is decoded with flag 0
		// (DEFAULT) as UTF-8 before the page title is searched for.
		assertTrue(new String(android.util.Base64.decode(shadowOf(web).getLastLoadData().data, 0), java.nio.charset.StandardCharsets.UTF_8).contains("关于爱哟"));
		set.findViewById(R.id.layout_contact_aiyo).performClick();
		Intent chat = shadowOf(set).getNextStartedActivity();
		// The contact row opens a chat whose UserItem has uid "0".
		assertEquals("0", ((UserItem) chat.getSerializableExtra("UserItem")).getUid());
		set.findViewById(R.id.layout_update_app).performClick();
		assertEquals("已经是最新版本", toast());
	}

	@Test
	public void updateRowShowsAPublishedNewerVersion() throws Exception {
		UmengUpdateAgent.publish(new UpdateResponse(20160301, "1.7", "修复若干问题"));
		register("小林", 0);
		Activity set = open(meTab(), R.id.ib_setting);
		// Idling lets the main screen's own update check show its dialog before the settings row
		// is clicked.
		ShadowLooper.idleMainLooper();
		// the main screen's check popped the dialog itself; the settings' check waits for the row
		Dialog before = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本 1.7", shadowOf((AlertDialog) before).getTitle().toString());
		set.findViewById(R.id.layout_update_app).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// A different instance shows that the settings row raised its own dialog instead of
		// finding the earlier one.
		assertNotSame(before, d);
		assertTrue(d.isShowing());
		assertEquals("发现新版本 1.7", shadowOf(d).getTitle().toString());
	}

	@Test
	@Config(shadows = ShadowMediaScan.class)
	public void avatarFromTheCameraIsCroppedAndUploaded() throws Exception {
		register("小林", 0);
		Activity set = open(meTab(), R.id.ib_setting);
		set.findViewById(R.id.layout_change_header).performClick();
		// Item 0 of the chooser takes a photo with the camera.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent camera = shadowOf(set).getNextStartedActivity();
		// A JPEG is written at the output path named in the camera intent, as a camera would do,
		// before the result is delivered.
		jpeg(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(set).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// After the camera result, the screen asks for the picture to be cropped.
		Intent crop = shadowOf(set).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(set).receiveResult(crop, Activity.RESULT_OK, new Intent());
		Backend.waitUntil(() -> "图片上传成功，请耐心等待审核".equals(toast()));
		// The uploaded avatar is stored under the App1/user/ path.
		assertTrue(((BaseActivity) set).getUserInfo().getAvatar().startsWith("App1/user/"));
	}

	@Test
	@Config(shadows = ShadowMediaScan.class)
	public void anAvatarShotOutlivesTheScreensRecreation() throws Exception {
		register("小林", 0);
		Backend.logIn(phone, "123456");
		// The screen is built through a controller so that it can be recreated later.
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		// a picker that gives no picture back is told so
		c.get().findViewById(R.id.layout_change_header).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		// A picker result with null data ends in the failure toast.
		shadowOf(c.get()).receiveResult(shadowOf(c.get()).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertEquals("图片上传失败，请重试", toast());
		c.get().findViewById(R.id.layout_change_header).performClick();
		shootAcrossRecreations(c);
	}

	@Test
	public void logOutLeadsToLogin() throws Exception {
		register("小林", 0);
		Activity set = open(meTab(), R.id.ib_setting);
		set.findViewById(R.id.logout_btn).performClick();
		Backend.waitUntil(() -> {
			// Each check idles the looper 100 ms, since the login screen is started only after the
			// logout work completes.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return shadowOf(set).peekNextStartedActivity() != null;
		});
		assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		assertNull(((BaseActivity) set).getUserInfo());
	}
}
