/*
 * Checks how ActivityDetailActivity handles a refused comment whose answer names a class and a
 * target. A fresh user logs in, opens activity 1, waits for the group chat layout and sends a
 * comment. The test then waits until an activity start is queued. The queued start must be the
 * same detail screen for id 1, and the refusal text must appear as a toast.
 */
package com.renvelor.aiyo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.renvelor.aiyo.Backend;
import com.renvelor.aiyo.NewUser;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerRedirectTest {

	@After
	public void destroy() {
		Screens.destroyAll();
	}

	/** A refusal that names a class and target (a comment on an activity that has not ended, sent though its editor is hidden) toasts and goes there. */
	@Test
	public void aRefusalWithAClassToastsAndOpensItsTarget() throws Exception {
		new NewUser("13900080501", "阿明", "1");
		Backend.logIn("13900080501", "123456");
		ActivityDetailActivity detail = Screens.start(ActivityDetailActivity.class, new Intent().putExtra("id", "1"));
		Backend.waitUntil(() -> detail.findViewById(R.id.activity_group_chat_layout).getVisibility() == View.VISIBLE);
		((EditText) detail.findViewById(R.id.text_editor)).setText("不错");
		detail.findViewById(R.id.send_button).performClick();
		// peek leaves the intent queued, so getNextStartedActivity below can still take it.
		Backend.waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent next = shadowOf(detail).getNextStartedActivity();
		// The target is the detail screen itself, with the same id, so the app reopens it.
		assertEquals(ActivityDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("id"));
		assertEquals("活动结束后才能评论", Screens.toast());
	}
}
