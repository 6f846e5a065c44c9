package com.renvelor.aiyo;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Screens a test starts, destroyed after it (EventBus and local broadcasts outlive a test), and the app's toasts. */
public final class Screens {

	private static final List<ActivityController<?>> started = new ArrayList<>();

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		return c.get();
	}

	public static void destroyAll() {
		for (ActivityController<?> c : started) c.pause().stop().destroy();
		started.clear();
	}

	/** The text of the latest toast (UIHelper's toasts are custom views); null when none. */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString();
	}
}
