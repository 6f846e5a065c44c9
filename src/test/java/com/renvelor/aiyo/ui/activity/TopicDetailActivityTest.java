/*
 * Tests TopicDetailActivity for user "1", opened on topic 3 once MainActivity's home data is
 * cached. Adapter row 0 holds the topic itself and the comments follow it, so the row helper
 * searches from index 1. The tap helper builds a row view from the adapter and clicks one of its
 * children; send types into the editor and waits for the new row. Key and gem balances are checked
 * on the home badge and through stones(me), with the balance starting at 2.
 */
package com.renvelor.aiyo.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvelor.aiyo.Backend;
import com.renvelor.aiyo.NewUser;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.Screens;
import com.renvelor.aiyo.bean.Comment;
import com.renvelor.aiyo.ui.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.renvelor.aiyo.ui.activity.LoveTestActivityTest.logIn;
import static com.renvelor.aiyo.ui.activity.LoveTestActivityTest.settle;
import static com.renvelor.aiyo.ui.activity.LoveTestActivityTest.stones;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A topic's comments, commenting and replying, liking, unlocking a commenter, sharing. */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest {

	private NewUser me;
	private MainActivity main;
	private TopicDetailActivity topic;

	@Before
	public void openFromHome() throws Exception {
		me = logIn("1");
		main = Screens.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// the discover tab that leads here comes after the home tab, which caches the keys and gems
		Backend.waitUntil(() -> AppContext.getInstance().readObject("home_datas_" + me.uid) != null);
		topic = open("3");
	}

	@After
	public void destroy() {
		settle();
		Screens.destroyAll();
	}

	private static TopicDetailActivity open(String id) {
		TopicDetailActivity t = Screens.start(TopicDetailActivity.class, new Intent().putExtra("id", id));
		// open returns once the adapter has at least one row.
		Backend.waitUntil(() -> comments(t).getCount() > 0);
		return t;
	}

	private static ListAdapter comments(TopicDetailActivity t) {
		return ((ListView) t.findViewById(R.id.comment_listView)).getAdapter();
	}

	/** The row of the (last) comment with this content. */
	private static int row(TopicDetailActivity t, String content) {
		// -1 means no row matched; the search starts at 1 because row 0 is the topic.
		int at = -1;
		for (int i = 1; i < comments(t).getCount(); i++)
			if (content.equals(((Comment) comments(t).getItem(i)).getContent())) at = i;
		return at;
	}

	private static void tap(TopicDetailActivity t, int row, int view) {
		ListView list = t.findViewById(R.id.comment_listView);
		// getView with a null convertView inflates a new row with the adapter's listeners, so a
		// child can be clicked without the list being laid out.
		list.getAdapter().getView(row, null, list).findViewById(view).performClick();
	}

	private void send(String text) {
		((EditText) topic.findViewById(R.id.text_editor)).setText(text);
		topic.findViewById(R.id.send_button).performClick();
		// The wait ends once the sent text appears as a comment row.
		Backend.waitUntil(() -> row(topic, text) > 0);
	}

	/** Waits for the home badge (keys + gems), which the home tab refreshes on action.update.homekeys. */
	private void badge(String stones) {
		Backend.waitUntil(() -> stones.equals(((TextView) main.findViewById(R.id.home_lock_num)).getText().toString()));
	}

	private Dialog unlock(TopicDetailActivity t, String content) {
		tap(t, row(t, content), R.id.comment_user_avatar);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void showsTheTopicThenItsComments() {
		Comment first = (Comment) comments(topic).getItem(0);
		assertEquals("爱哟小红娘", first.getNick());
		assertEquals("异地恋能坚持下去吗？", first.getF_content());
		// The newer comment is listed above the older one, and the older one's commenter is locked
		// ("1").
		int newer = row(topic, "我试过，太难了，还是同城好。"), older = row(topic, "只要有共同的目标，距离不是问题。");
		assertEquals(true, newer > 0 && newer < older);
		assertEquals("1", ((Comment) comments(topic).getItem(older)).getNeedopen());
	}

	@Test
	public void commentsAndRepliesToAnotherComment() {
		// Adding the uid makes the text unique, so row() finds this comment and no other.
		send("距离产生美 " + me.uid);
		assertEquals("回复评论成功", Screens.toast());

		tap(topic, row(topic, "只要有共同的目标，距离不是问题。"), R.id.comment_reply_icon);
		// Replying to another user's comment shows the reply bar; once the reply is sent the bar
		// hides, and the reply's F_content quotes the comment replied to.
		assertEquals(View.VISIBLE, topic.findViewById(R.id.reply_content).getVisibility());
		send("同意 " + me.uid);
		Comment reply = (Comment) comments(topic).getItem(row(topic, "同意 " + me.uid));
		assertEquals("只要有共同的目标，距离不是问题。", reply.getF_content());
		assertEquals(View.GONE, topic.findViewById(R.id.reply_content).getVisibility());

		// one's own comment has no reply
		tap(topic, row(topic, "同意 " + me.uid), R.id.comment_reply_icon);
		assertEquals(View.GONE, topic.findViewById(R.id.reply_content).getVisibility());
	}

	@Test
	public void anEmptyCommentIsNotSent() {
		int rows = comments(topic).getCount();
		topic.findViewById(R.id.send_button).performClick();
		assertEquals("请输入回复内容", Screens.toast());
		// An empty editor gives the prompt toast and adds no row.
		assertEquals(rows, comments(topic).getCount());
	}

	@Test
	public void likesAComment() {
		int at = row(topic, "我试过，太难了，还是同城好。");
		Comment c = (Comment) comments(topic).getItem(at);
		int before = Integer.parseInt(c.getPoint());
		tap(topic, at, R.id.comment_zan_icon);
		// pointed becomes "1" once the backend accepts the like, and the point count then goes up
		// by one.
		Backend.waitUntil(() -> "1".equals(c.getPointed()));
		assertEquals(before + 1, Integer.parseInt(c.getPoint()));
	}

	@Test
	public void unlocksACommenterWithAKey() throws Exception {
		Dialog ask = unlock(topic, "只要有共同的目标，距离不是问题。");
		assertEquals("解锁提示", ((TextView) ask.findViewById(R.id.alertdialog_title)).getText().toString());
		ask.findViewById(R.id.alertdialog_bt_pos).performClick();
		Backend.waitUntil(() -> shadowOf(topic).peekNextStartedActivity() != null);
		// Unlocking costs one: the balance goes from 2 to 1, and the commenter's profile, 10002,
		// opens.
		assertEquals("10002", shadowOf(topic).getNextStartedActivity().getStringExtra(OtherDetailActivity.INTENT_USER_ID));
		badge("1");
		assertEquals(1, stones(me));
	}

	@Test
	public void unlockingWithNothingLeftLeadsToBuying() throws Exception {
		for (String c : new String[]{"只要有共同的目标，距离不是问题。", "我试过，太难了，还是同城好。"}) {
			unlock(topic, c).findViewById(R.id.alertdialog_bt_pos).performClick();
			// Two unlocks take the balance from 2 to 0; each wait takes the started intent off the
			// queue.
			Backend.waitUntil(() -> shadowOf(topic).getNextStartedActivity() != null);
		}
		badge("0");
		TopicDetailActivity other = open("1");
		Dialog buy = unlock(other, "性格合得来最重要。");
		assertEquals("没有爱情宝石了", ((TextView) buy.findViewById(R.id.alertdialog_title)).getText().toString());
		// With 0 left, the dialog's positive button opens PayAccountActivity and spends nothing.
		buy.findViewById(R.id.alertdialog_bt_pos).performClick();
		assertEquals(PayAccountActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, stones(me));
	}

	/** Scrolls to the last comment and lets go there; what it asks for is answered. */
	private static void scrollToTheEnd(TopicDetailActivity t) {
		ListView list = t.findViewById(R.id.comment_listView);
		// Jumping to the last row and idling lays the list out at its end before the drag begins.
		list.setSelection(list.getCount() - 1);
		ShadowLooper.idleMainLooper();
		long at = SystemClock.uptimeMillis();
		for (int i = 0; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(at, at + i * 50, i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, 300 - 20 * i, 0));
		// The page request goes to the backend, and its answer is handled in the idle that
		// follows.
		Backend.settle();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	@Test
	public void aFullLastPageIsFollowedByTheEndNotice() throws Exception {
		int n = me.call("Topic", "get_topic_detail", "tid", "2").getJSONObject("data").getInt("commemts_count");
		// Comments are padded to a multiple of 10; for example, with 13 comments, 13 through 19
		// are added to make 20, and with 20 none are added.
		for (int i = n; i % 10 != 0; i++) me.call("Topic", "comment", "tid", "2", "content", "第" + i + "条");
		TopicDetailActivity t = open("2");
		scrollToTheEnd(t);
		// The full last page asks for one more page, which comes back empty.
		assertEquals("加载更多中...", Screens.toast());
		// the next page is empty
		scrollToTheEnd(t);
		assertEquals("没有更多评论了", Screens.toast());
	}

	@Test
	public void sharingATopicEarnsTheDailyGem() throws Exception {
		topic.findViewById(R.id.share_button).performClick();
		Backend.waitUntil(() -> "您已成功分享得到1颗宝石".equals(Screens.toast()));
		badge("3");
		assertEquals(3, stones(me));
		// Sharing gives one gem (2 to 3) and leaves the screen without starting another.
		assertNull(shadowOf(topic).getNextStartedActivity());
	}
}
