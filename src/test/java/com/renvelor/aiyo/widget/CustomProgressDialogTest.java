/*
 * Checks that when a screen shows its loading dialog again, after another screen has shown its
 * own, the first dialog's rotating image gets a new animation.
 */
package com.renvelor.aiyo.widget;

import android.app.Dialog;
import android.view.animation.Animation;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.ui.activity.MissionDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotSame;

/** The loading dialog that a screen shows (BaseActivity.showDialog). */
@RunWith(RobolectricTestRunner.class)
public class CustomProgressDialogTest {

	@Test
	public void aScreensDialogTurnsItsOwnPictureAfterAnotherScreensDialog() {
		BaseActivity first = Robolectric.buildActivity(MissionDetailActivity.class).setup().get();
		first.showDialog();
		// The first screen's dialog is kept so it can be inspected after the second screen shows
		// another one.
		Dialog dialog = ShadowDialog.getLatestDialog();
		first.dismissDialog();
		Robolectric.buildActivity(MissionDetailActivity.class).setup().get().showDialog();
		// Read after the other screen's dialog appears, so the assertion below needs the first
		// screen's showDialog to set a fresh Animation on its own image.
		Animation before = dialog.findViewById(R.id.rotate_image).getAnimation();
		first.showDialog();
		assertNotSame(before, dialog.findViewById(R.id.rotate_image).getAnimation());
	}
}
