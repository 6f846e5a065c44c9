/*
 * Tests the main shell: the settings screen's update check, switching among the four tabs with
 * exactly one fragment shown, the message red dot driven by local broadcasts, unread messages and
 * a push intent, and leaving by two back presses. shown() checks that at most one fragment is
 * visible and returns it.
 */
package com.renvelor.aiyo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.renvelor.aiyo.Backend;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.receiver.MessagesReceiver;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.ui.fragment.FindFragment;
import com.renvelor.aiyo.ui.fragment.HomeFragment;
import com.renvelor.aiyo.ui.fragment.MeFragment;
import com.renvelor.aiyo.ui.fragment.MessageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static com.renvelor.aiyo.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The update check, the tabs and the message red dot, leaving by a double back. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

	private static BaseActivity main(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static Fragment shown(Activity main) {
		Fragment shown = null;
		// The assertion inside the loop fails as soon as a second visible fragment turns up.
		for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				assertEquals(null, shown);
				shown = f;
			}
		}
		return shown;
	}

	private static void back(Activity main) {
		// Only the key-up event is sent, which is where the activity handles back.
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void updateCheckFindsNoNewerVersion() {
		Backend.logIn("13800000009", "123456");
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Runs the posted work that fills in the version text.
		ShadowLooper.idleMainLooper();
		assertEquals("1.6.3", ((TextView) settings.findViewById(R.id.aiyo_app_version)).getText().toString());
		settings.findViewById(R.id.layout_update_app).performClick();
		// The server reports no newer version than 1.6.3, so the toast says the app is up to date.
		assertEquals("已经是最新版本", toast());
	}

	@Test
	public void tabsShowOneFragmentEach() {
		AccountSteps.signUp("13900060020");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		Activity main = c.get();
		assertTrue(shown(main) instanceof HomeFragment);
		main.findViewById(R.id.message_layout).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(shown(main) instanceof MessageFragment);
		main.findViewById(R.id.square_layout).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(shown(main) instanceof FindFragment);
		main.findViewById(R.id.me_layout).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(shown(main) instanceof MeFragment);
		main.findViewById(R.id.home_layout).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(shown(main) instanceof HomeFragment);
		// After a full round of taps each of the four tabs has been added once.
		assertEquals(4, ((FragmentActivity) main).getSupportFragmentManager().getFragments().size());
		// a recreated main screen shows the restored tabs one at a time, adding none
		main.findViewById(R.id.me_layout).performClick();
		// Me is selected before recreating; the recreated screen starts on Home and reuses the
		// four restored fragments.
		main = c.recreate().get();
		ShadowLooper.idleMainLooper();
		assertTrue(shown(main) instanceof HomeFragment);
		assertEquals(4, ((FragmentActivity) main).getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void redDotFollowsUnreadMessagesPushAndBroadcasts() {
		AccountSteps.signUp("13900060021");
		BaseActivity first = main(new Intent());
		View dot = first.findViewById(R.id.message_notify_dot);
		assertEquals(View.INVISIBLE, dot.getVisibility());
		// This broadcast shows the dot; the refresh broadcast below hides it again.
		first.sendMineBroadcast("action.query.messages");
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, dot.getVisibility());
		first.sendMineBroadcast("action.refresh.reddot");
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, dot.getVisibility());
		// the matchmaker's welcome messages arrive on the message tab and stay unread
		first.findViewById(R.id.message_layout).performClick();
		// Opening the message tab fetches the welcome messages; the wait ends once they are stored
		// locally for this user.
		Backend.waitUntil(() -> !first.readMessageBeansById(first.getUserInfo()).isEmpty());
		// A new main screen reads the stored unread messages and shows the dot from the start.
		assertEquals(View.VISIBLE, main(new Intent()).findViewById(R.id.message_notify_dot).getVisibility());
		Intent fromPush = new Intent().putExtra(MessagesReceiver.FLAG_NAME, MessagesReceiver.NOTIFY_FLAG);
		AccountSteps.signUp("13900060022");
		// A new user with nothing stored still gets the dot when the intent carries the push flag.
		assertEquals(View.VISIBLE, main(fromPush).findViewById(R.id.message_notify_dot).getVisibility());
	}

	@Test
	public void aSecondBackWithinTwoSecondsLeaves() {
		AccountSteps.signUp("13900060023");
		Activity main = main(new Intent());
		back(main);
		// The first back only warns and keeps the screen open; the second, within the two seconds,
		// finishes it.
		assertEquals("再按一次退出爱哟", toast());
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}
}
