/*
 * Plays the app's launch as a device would. It builds the launcher AppStart, then repeatedly idles
 * the main looper and builds whichever Activity the current one started, carrying that intent,
 * until none is started or ten hops pass. On the last screen it walks the visible view tree for
 * non-empty texts and prints them under the Activity's class name. It then draws the decor view
 * into a bitmap and writes it to target/screen.png.
 */
package com.renvelor.aiyo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvelor.aiyo.ui.AppContext;
import com.renvelor.aiyo.ui.activity.AppStart;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start under Robolectric, its host here: the backend replacement in-process as the app's
 * proxy, the Application from the manifest, then the launcher AppStart, following each Activity it
 * starts; prints the screen reached and saves a PNG of it.
 * Run by the README's start command, not by the test command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// Called only so the replacement is running before AppStart's first request; the returned
		// server is not used here.
		Backend.server();
		Activity activity = Robolectric.buildActivity(AppStart.class).setup().get();
		// The cap of ten hops ends the walk even if screens keep starting one another.
		for (int hops = 0; hops < 10; hops++) {
			// Four seconds of main-looper time let delayed posts, such as a splash timer, fire
			// before the started intent is read.
			ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				break;
			}
			// The class comes from the intent's component name and is built with that same intent,
			// so its extras reach the new screen.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
			activity = controller.setup().get();
		}
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		System.out.println("Screen: " + activity.getClass().getName());
		for (String text : texts) {
			System.out.println("  " + text);
		}
		// A decor view that was never laid out can measure zero, and createBitmap rejects a zero
		// size, hence the floor of one pixel.
		int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory; FileOutputStream throws if the target
		// folder does not exist.
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + png.getAbsolutePath());
	}

	private static void collectTexts(View view, List<String> texts) {
		// Returning here also skips every child, so texts inside an invisible or gone parent are
		// never collected.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and EditTexts are TextViews too, so their non-empty texts are listed as well.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
