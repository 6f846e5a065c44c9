/*
 * Robolectric tests of where AppStart sends the user: a fresh install goes to the guide, a
 * complete stored login to MainActivity, and a just-registered user with missing profile data to
 * LoginActivity. Between login and start, restart clears the InitBaseUtils instance and builds a
 * new AppContext, so only what the app wrote to storage can carry over. The start helper runs the
 * main looper for three seconds so AppStart's delay and animation finish, then reads the next
 * started screen.
 */
package com.renvelor.aiyo.ui.activity;

import android.app.Application;
import android.content.Context;
import android.widget.EditText;

import com.renvelor.aiyo.Backend;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.ui.AppContext;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.utils.InitBaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start's routing through AppStart, and what the login stores for the next start of the app. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void firstStartShowsTheGuide() {
		assertEquals(GuideActivity.class.getName(), start(Robolectric.buildActivity(AppStart.class).setup().get()));
	}

	@Test
	public void signedInUserStartsInMainAfterARestart() {
		// The login's stored token, user, requirements and three albums must all come back after
		// the restart.
		Backend.logIn("13800000002", "123456");
		restart();
		BaseActivity start = Robolectric.buildActivity(AppStart.class).setup().get();
		assertFalse(start.getToken().isEmpty());
		assertEquals("10002", start.getUserInfo().getUid());
		assertEquals("175", start.getUserReq().getStature_d());
		assertEquals(3, start.getAlbums().size());
		// For this user with a full profile the check returns false; the new user below without a
		// nick gets true.
		assertFalse(start.checkIfCompleteUserInfo());
		assertEquals(MainActivity.class.getName(), start(start));
	}

	@Test
	public void newUserWithoutNickIsIncompleteAndStartsAtLogin() {
		String phone = "13900050001";
		BaseActivity regist = Robolectric.buildActivity(RegistActivity.class,
				new android.content.Intent().putExtra("flag", LoginActivity.FLAG_REGIST)).setup().get();
		Backend.server();
		((EditText) regist.findViewById(R.id.regist_phone)).setText(phone);
		regist.findViewById(R.id.btn_verifyCode).performClick();
		// The code the server recorded for this phone is typed in, so no code has to be
		// hard-coded.
		Backend.waitUntil(() -> Backend.server().lastCode(phone) != null);
		((EditText) regist.findViewById(R.id.regist_verify_code)).setText(Backend.server().lastCode(phone));
		((EditText) regist.findViewById(R.id.regist_password)).setText("123456");
		((EditText) regist.findViewById(R.id.confirm_password)).setText("123456");
		regist.findViewById(R.id.btn_regist).performClick();
		// Registration finishes its activity when done, which marks the point where its data is
		// stored.
		Backend.waitUntil(regist::isFinishing);
		restart();
		BaseActivity start = Robolectric.buildActivity(AppStart.class).setup().get();
		assertTrue(start.checkIfCompleteUserInfo());
		assertEquals(LoginActivity.class.getName(), start(start));
	}

	/** Lets AppStart's delay and animation run; returns the screen it starts. */
	private static String start(BaseActivity appStart) {
		// Three seconds of main-looper time lets the delayed start and animation run.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(appStart.isFinishing());
		return shadowOf(appStart).getNextStartedActivity().getComponent().getClassName();
	}

	/** A new process: no statics left, a new AppContext reading back what the app's files hold. */
	private static void restart() {
		// Clearing the static instance makes the next use build it again, as a new process would.
		ReflectionHelpers.setStaticField(InitBaseUtils.class, "instance", null);
		AppContext app = new AppContext();
		// Application.attach is not public, so reflection links the new AppContext to the test's
		// base context before onCreate reads stored data.
		ReflectionHelpers.callInstanceMethod(Application.class, app, "attach",
				ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
		app.onCreate();
	}
}
