package com.renvelor.aiyo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.renvelor.aiyo.ui.activity.LoginActivity;

import org.robolectric.Robolectric;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import server.AppProxy;
import server.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The backend replacement started in-process for the start and the tests, with the app's HTTP clients
 * pointed at it as their proxy; and a wait that lets the main looper run while requests are answered.
 */
public final class Backend {

	private static ReplacementServer server;

	private Backend() {
	}

	public static synchronized ReplacementServer server() {
		if (server == null) {
			server = ReplacementServer.start();
		}
		AppProxy.use(server);
		return server;
	}

	/**
	 * Logs in through LoginActivity as the user with this phone (the seed users' password is 123456)
	 * and returns the screen that the login starts.
	 */
	public static Intent logIn(String phone, String password) {
		server();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.my_login_name)).setText(phone);
		((EditText) login.findViewById(R.id.my_password)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		waitUntil(login::isFinishing);
		return shadowOf(login).getNextStartedActivity();
	}

	/** Runs the main looper until the condition holds; fails after 15 s. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			looper.idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
