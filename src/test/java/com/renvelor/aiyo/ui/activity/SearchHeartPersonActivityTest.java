/*
 * Drives SearchHeartPersonActivity, the daily match screen, through Robolectric after opening it
 * from the home tab of a logged-in MainActivity. The setup logs in, waits for the home data cache,
 * pauses frames, opens the screen and clicks past its intro layout. Each test then acts and waits
 * with await, which advances the main looper's clock between checks so that delayed posts can run
 * while frames stay paused. Stone balances are checked both on the home badge and through
 * stones(me). Teardown settles pending work and then destroys every started screen.
 */
package com.renvelor.aiyo.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvelor.aiyo.Backend;
import com.renvelor.aiyo.NewUser;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.Screens;
import com.renvelor.aiyo.bean.MatchData;
import com.renvelor.aiyo.ui.AppContext;
import com.renvelor.aiyo.widget.CustomDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static com.renvelor.aiyo.ui.activity.LoveTestActivityTest.logIn;
import static com.renvelor.aiyo.ui.activity.LoveTestActivityTest.open;
import static com.renvelor.aiyo.ui.activity.LoveTestActivityTest.settle;
import static com.renvelor.aiyo.ui.activity.LoveTestActivityTest.stones;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily match opened from the home tab, matching again, the history and sharing. */
@RunWith(RobolectricTestRunner.class)
public class SearchHeartPersonActivityTest {

	/**
	 * The user logged in as "0"; its uid keys the cached home data and is the value todayHasPlay
	 * takes once a match is revealed.
	 */
	private NewUser me;
	private MainActivity main;
	/**
	 * The screen under test; the same-day check replaces it with a newly opened instance.
	 */
	private SearchHeartPersonActivity heart;

	@Before
	public void openFromHome() throws Exception {
		me = logIn("0");
		main = Screens.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// Opening the match screen goes through the home tab's person row, so the home data must
		// be loaded before that row is clicked.
		Backend.waitUntil(() -> AppContext.getInstance().readObject("home_datas_" + me.uid) != null);
		// frames run only as the clock moves: the screen's endless animations would keep the looper busy
		ShadowChoreographer.setPaused(true);
		heart = openHeart();
		// The intro layout must be showing on first open; clicking try_ok_text moves past it, so
		// every test starts from the search ball.
		assertEquals(View.VISIBLE, heart.findViewById(R.id.supei_first_layout).getVisibility());
		heart.findViewById(R.id.try_ok_text).performClick();
	}

	@After
	public void destroy() {
		settle();
		Screens.destroyAll();
	}

	/** Runs the looper, moving its clock, until the condition holds. */
	private static void await(BooleanSupplier condition) {
		// Each evaluation first idles the main looper 50 ms, so timers and posted work move
		// forward between checks.
		Backend.waitUntil(() -> {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			return condition.getAsBoolean();
		});
	}

	private SearchHeartPersonActivity openHeart() {
		main.findViewById(R.id.home_person_layout).performClick();
		SearchHeartPersonActivity s = open(main, SearchHeartPersonActivity.class);
		// openHeart returns only once todayHasPlay is non-null, which the screen sets after it
		// opens.
		await(() -> AppContext.getInstance().getProperty("todayHasPlay") != null);
		return s;
	}

	private String description() {
		return ((TextView) heart.findViewById(R.id.description)).getText().toString();
	}

	private static String partner() {
		// The match cached under MatchData.data; tests compare its uid across re-matches and with
		// the uid sent to the profile screen.
		return ((MatchData) AppContext.getInstance().readObject("MatchData.data")).getUid();
	}

	/** Taps "try again" and returns the dialog it raises. */
	private Dialog tryAgain() {
		Dialog before = ShadowDialog.getLatestDialog();
		heart.findViewById(R.id.try_again).performClick();
		// The wait needs a dialog other than the one captured before the click; otherwise a dialog
		// left over from an earlier try would end it at once.
		await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof CustomDialog);
		return ShadowDialog.getLatestDialog();
	}

	/** Waits for the home badge (keys + gems), which the home tab refreshes on action.update.homekeys. */
	private void badge(String stones) {
		await(() -> stones.equals(((TextView) main.findViewById(R.id.home_lock_num)).getText().toString()));
	}

	private static String title(Dialog d) {
		return ((TextView) d.findViewById(R.id.alertdialog_title)).getText().toString();
	}

	@Test
	public void holdingTheBallRevealsTodaysMatch() {
		// A lone ACTION_DOWN with no ACTION_UP stands for holding the ball down.
		heart.findViewById(R.id.start_search_img).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		await(() -> description().startsWith("配对指数"));
		// The expected text is the prefix, digits, "%，" and then more text, for example the prefix
		// followed by 85%，.
		assertTrue(description().matches("配对指数\\d+%，.+"));
		assertEquals(me.uid, AppContext.getInstance().getProperty("todayHasPlay"));
		heart.findViewById(R.id.goto_know_tv).performClick();
		assertEquals(partner(), shadowOf(heart).getNextStartedActivity().getStringExtra(OtherDetailActivity.INTENT_USER_ID));

		// the same day the screen shows the revealed match again at once
		String shown = description();
		// Reopened on the same day, the screen shows the same description as before.
		heart = openHeart();
		await(() -> description().equals(shown));
	}

	@Test
	public void matchingAgainAsksFirstAndSpendsOnlyOnConfirmation() throws Exception {
		String first = partner();
		Dialog ask = tryAgain();
		assertEquals("解锁提示", title(ask));
		// The negative button cancels, so the starting balance of 2 is left untouched.
		ask.findViewById(R.id.alertdialog_bt_neg).performClick();
		assertEquals(2, stones(me));

		tryAgain().findViewById(R.id.alertdialog_bt_pos).performClick();
		// A confirmed re-match replaces the partner and spends one stone: 2 becomes 1 on both the
		// badge and the backend.
		await(() -> !first.equals(partner()));
		badge("1");
		assertEquals(1, stones(me));
		assertTrue(heart.findViewById(R.id.start_search_img).isClickable());
	}

	@Test
	public void matchingAgainWithNothingLeftLeadsToBuying() throws Exception {
		// Two confirmed re-matches take the balance from 2 to 1 to 0; each waits on the badge so
		// that the next tap sees the lowered count.
		for (String left : new String[]{"1", "0"}) {
			tryAgain().findViewById(R.id.alertdialog_bt_pos).performClick();
			badge(left);
		}
		// With 0 left, the same tap raises the buying dialog, and its positive button leads to
		// PayAccountActivity without spending anything.
		Dialog buy = tryAgain();
		assertEquals("爱情宝石不够了", title(buy));
		buy.findViewById(R.id.alertdialog_bt_pos).performClick();
		assertEquals(PayAccountActivity.class.getName(), shadowOf(heart).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, stones(me));
	}

	@Test
	public void historyListsTodaysMatches() {
		heart.findViewById(R.id.show_match_history_tv).performClick();
		ListView history = heart.findViewById(R.id.history_lv);
		await(() -> history.getAdapter() != null);
		// Only the match made during setup exists today, so the history holds one row.
		assertEquals(1, history.getAdapter().getCount());
		history.performItemClick(null, 0, 0);
		assertEquals(partner(), shadowOf(heart).getNextStartedActivity().getStringExtra(OtherDetailActivity.INTENT_USER_ID));
	}

	@Test
	public void sharingAMatchEarnsTheDailyGem() throws Exception {
		heart.findViewById(R.id.share_score).performClick();
		await(() -> "您已成功分享得到1颗宝石".equals(Screens.toast()));
		// Sharing adds one gem: 2 becomes 3.
		badge("3");
		assertEquals(3, stones(me));
	}
}
