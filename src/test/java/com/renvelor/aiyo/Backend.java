package com.renvelor.aiyo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.baidu.location.LocationClient;
import com.renvelor.aiyo.ui.AppManager;
import com.renvelor.aiyo.ui.activity.LoginActivity;
import com.renvelor.aiyo.ui.activity.album.AlbumHelper;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.update.UmengUpdateAgent;

import cn.jpush.android.api.JPushInterface;
import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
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
	private static Requests requests;

	/** AQuery's pool of requests (its own kind, four threads), counting those whose answer is not yet posted to the main looper. */
	private static final class Requests extends ThreadPoolExecutor {
		final AtomicInteger open = new AtomicInteger();

		Requests() {
			super(4, 4, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
		}

		@Override
		public void execute(Runnable r) {
			open.incrementAndGet();
			super.execute(r);
		}

		@Override
		protected void afterExecute(Runnable r, Throwable t) {
			open.decrementAndGet();
		}
	}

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
		// what the screens before have asked for ends first (a reload landing after the login would undo it)
		settle();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.my_login_name)).setText(phone);
		((EditText) login.findViewById(R.id.my_password)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		waitUntil(login::isFinishing);
		return shadowOf(login).getNextStartedActivity();
	}

	/** Runs the main looper until no request is in flight and nothing is due on it. */
	public static void settle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		waitUntil(() -> requests.open.get() == 0 && looper.isIdle());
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

	/** Run before every test (TestApp): AQuery's requests go through a pool that counts them. */
	static void prepare() throws Exception {
		field(AbstractAjaxCallback.class, "fetchExe").set(null, requests = new Requests());
	}

	/**
	 * Run after every test (TestApp). Each test has a fresh Application but the classes, and so their static state,
	 * stay: requests still in flight are let finish (Robolectric then drops their answers with the main looper's
	 * queue, so none lands in the next test), and what keeps old screens or a test's settings starts over as in a
	 * new process; the server's clock goes back to the real time.
	 */
	static void reset() throws Exception {
		ExecutorService running = (ExecutorService) field(AbstractAjaxCallback.class, "fetchExe").get(null);
		AbstractAjaxCallback.cancel();
		if (running != null && !running.awaitTermination(15, TimeUnit.SECONDS))
			throw new AssertionError("requests still running after the test");
		BitmapAjaxCallback.clearCache();
		field(LocalBroadcastManager.class, "mInstance").set(null, null);
		field(EventBus.class, "defaultInstance").set(null, null);
		field(AppManager.class, "instance").set(null, null);
		field(AlbumHelper.class, "instance").set(null, null);
		LocationClient.setLocation(null);
		((Collection<?>) field(LocationClient.class, "started").get(null)).clear();
		((Map<?, ?>) field(UMServiceFactory.class, "services").get(null)).clear();
		UmengUpdateAgent.setUpdateListener(null);
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.publish(null);
		PayTask.setPaid(false);
		field(JPushInterface.class, "stopped").set(null, false);
		if (server != null)
			server.resetClock();
	}

	private static Field field(Class<?> c, String name) throws NoSuchFieldException {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
