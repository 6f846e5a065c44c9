/*
 * Robolectric tests that drive ChatActivity, the one-to-one chat, against the Backend test server.
 * Each test registers NewUser accounts and has the peer send messages through server API calls. It
 * then opens the messages tab with messageTab and starts the chat from the Intent that open(nick)
 * builds. The helpers read the inner ListView of the pull-to-refresh list and treat adapter
 * position 0 as a non-message row, so message indexes are shifted by one. Asynchronous results are
 * awaited with Backend.waitUntil or by idling the main looper, and destroy closes every screen
 * started through Screens after each test.
 */
package com.renvelor.aiyo.ui.activity;

import static com.renvelor.aiyo.ui.fragment.MessageFragmentTest.messageTab;
import static com.renvelor.aiyo.ui.fragment.MessageFragmentTest.open;
import static com.renvelor.aiyo.ui.fragment.MessageFragmentTest.rows;
import static com.renvelor.aiyo.ui.fragment.MessageFragmentTest.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvelor.aiyo.Backend;
import com.renvelor.aiyo.NewUser;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.Screens;
import com.renvelor.aiyo.bean.Message;
import com.renvelor.aiyo.bean.UserItem;
import com.renvelor.aiyo.ui.AppContext;
import com.renvelor.aiyo.widget.TopicRecomDialog;
import com.renvelor.aiyo.widget.pulltorefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	/**
	 * The screen under test, set by chat(nick) or directly by a test; every helper below reads
	 * views from it, so it must be set first.
	 */
	ChatActivity chat;

	@After
	public void destroy() {
		// Closes the screens started through Screens so one test's activities are not still open
		// when the next begins.
		Screens.destroyAll();
	}

	/** Opens the conversation named nick from the messages tab. */
	ChatActivity chat(String nick) {
		// Assigns the field as well as returning it, so a second call (as in the refused-topics
		// test) moves every helper onto the new screen.
		return chat = Screens.start(ChatActivity.class, open(nick));
	}

	ListView list() {
		// The chat_listView view is the pull-to-refresh wrapper; the adapter lives on the ListView
		// it wraps.
		return ((PullToRefreshListView) chat.findViewById(R.id.chat_listView)).getRefreshableView();
	}

	Message message(int i) {
		// i is a zero-based message index; the adapter position is i + 1, so message(0) reads
		// adapter item 1.
		return (Message) list().getAdapter().getItem(i + 1);
	}

	View rowView(int i) {
		// Binds a fresh row with no convertView, so assertions see what the adapter produces now,
		// even for rows that are not laid out on screen.
		return list().getAdapter().getView(i + 1, null, list());
	}

	int count() {
		// Leaves out the leading row: two messages give an adapter count of 3 and a count() of 2.
		return list().getAdapter().getCount() - 1;
	}

	void send(String text) {
		((EditText) chat.findViewById(R.id.text_editor)).setText(text);
		// The message is added to the list on the click itself, so tests can read it with no wait;
		// its delivery to the server finishes later and is awaited through rows.
		chat.findViewById(R.id.send_button).performClick();
	}

	int shown(int id) {
		// Returns a View visibility constant, compared with View.VISIBLE or View.GONE.
		return chat.findViewById(id).getVisibility();
	}

	@Test
	public void aChatShowsItsMessagesFromTheDatabaseAndIsMarkedRead() throws Exception {
		NewUser me = new NewUser("13900080201", "阿明", "1"), her = new NewUser("13900080202", "小芳", "0");
		her.call("Interact", "send_message", "frid", me.uid, "content", "你好呀");
		her.call("Interact", "send_message", "frid", me.uid, "content", "在吗");
		messageTab("13900080201", "小芳");
		chat("小芳");
		assertEquals("小芳", ((TextView) chat.findViewById(R.id.title_name)).getText().toString());
		assertEquals(2, count());
		assertEquals("你好呀", message(0).getContent());
		assertEquals("在吗", message(1).getContent());
		// In these tests an incoming message has flag 2, while one this user sends has flag 1.
		assertEquals(2, message(1).getFlag());
		assertEquals(View.GONE, shown(R.id.chat_warning_layout));
		// Opening the conversation marks its messages-tab row read, and waitForRow polls until
		// that row can be checked.
		assertEquals(1, waitForRow("小芳").getIsReaded());
	}

	@Test
	public void aChatShowsTheNewest20AndAPullShowsOlderOnes() throws Exception {
		NewUser me = new NewUser("13900080281", "阿明", "1"), her = new NewUser("13900080282", "小芳", "0");
		// 21 messages, one more than the first page holds, so exactly one is left for the pull to
		// load.
		for (int i = 1; i <= 21; i++) her.call("Interact", "send_message", "frid", me.uid, "content", "第" + i + "条");
		messageTab("13900080281", "小芳");
		chat("小芳");
		assertEquals(20, count());
		// The newest 20 are shown, so the oldest on screen is the second message.
		assertEquals("第2条", message(0).getContent());
		// The pull only starts from the top of the list, so the list is scrolled up far enough
		// first.
		for (int i = 0; i < 20; i++) list().scrollListBy(-300);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		View pull = chat.findViewById(R.id.chat_listView);
		long t = SystemClock.uptimeMillis();
		// A synthetic drag: down at y 100, ten moves 40 px apart ending at y 500, then up at 500,
		// far enough to trigger a refresh.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int i = 1; i <= 10; i++) pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 100 + 40 * i, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The pull loaded the single older message, giving 21.
		assertEquals(21, count());
		assertEquals("第1条", message(0).getContent());
		// After loading, the list sits on the first message row (adapter position 1) instead of
		// jumping elsewhere.
		assertEquals(1, list().getFirstVisiblePosition());
		send("看到了");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Sending scrolls to the end: with 22 messages the adapter holds 23 items, and the last
		// position, 22, equals count().
		assertEquals(count(), list().getLastVisiblePosition());
	}

	@Test
	public void sendingTwiceFromALowerRowLeavesTheTopRowsPreview() throws Exception {
		NewUser me = new NewUser("13900080291", "阿明", "1");
		// My account is created at the current time, but her account and message are stamped
		// earlier, so her conversation row sorts below the matchmaker's row in the messages tab.
		Backend.server().advanceClock(-60);
		NewUser her = new NewUser("13900080292", "小芳", "0");
		her.call("Interact", "send_message", "frid", me.uid, "content", "你好呀");
		Backend.server().resetClock();
		messageTab("13900080291", "小芳");
		chat("小芳");
		send("一");
		send("二");
		// Waits until the second send is stored, so the check below runs after both sends have
		// updated the messages tab.
		Backend.waitUntil(() -> rows("content", "二").size() == 1);
		// The top row still shows its own last message; sending from the lower conversation must
		// not overwrite it.
		assertEquals("本周末有东湖骑行交友活动，点击查看详情。", waitForRow("爱哟小红娘").getMessage().getContent());
	}

	@Test
	public void aChatOpenedFromAProfileShowsNewMessages() throws Exception {
		NewUser me = new NewUser("13900080295", "阿明", "1"), her = new NewUser("13900080296", "小芳", "0");
		messageTab("13900080295", "爱哟小红娘");
		UserItem peer = new UserItem();
		peer.setUid(her.uid);
		// Opens the chat from a profile, with a UserItem that only carries her uid, instead of
		// from the messages tab.
		chat = Screens.start(ChatActivity.class, new Intent().putExtra(ChatActivity.USER_ITEM, peer));
		her.call("Interact", "send_message", "frid", me.uid, "content", "你好呀");
		// Posting this string event makes the open chat fetch again, which picks up the message
		// sent after the screen opened.
		EventBus.getDefault().post("RequestPersonMessage");
		Backend.waitUntil(() -> count() == 1);
		assertEquals("你好呀", message(0).getContent());
	}

	@Test
	public void aSentMessageShowsAtOnceAndAFailedOneIsMarkedAndResent() throws Exception {
		NewUser me = new NewUser("13900080211", "阿明", "1"), her = new NewUser("13900080212", "小芳", "0");
		her.call("Interact", "send_message", "frid", me.uid, "content", "你好呀");
		messageTab("13900080211", "小芳");
		chat("小芳");
		send("你也好");
		// The sent message appears at once at index 1, after her greeting, with the outgoing flag.
		assertEquals("你也好", message(1).getContent());
		assertEquals(1, message(1).getFlag());
		Backend.waitUntil(() -> rows("content", "你也好").size() == 1);
		// Status 0 once the server has accepted it.
		assertEquals(0, message(1).getStatus());
		// She blocks me, so the next send fails on the server.
		her.call("Interact", "Shielding", "frid", me.uid);
		send("在吗");
		Backend.waitUntil(() -> rows("content", "在吗").size() == 1);
		// A failed send keeps its row with status 1 and shows the blocked toast.
		assertEquals(1, message(2).getStatus());
		assertEquals("对方已将你屏蔽", Screens.toast());
		// Lets the list apply the status change before the row is rebound below.
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, rowView(2).findViewById(R.id.message_failure_icon).getVisibility());
		her.call("Interact", "unShielding", "frid", me.uid);
		// Adapter position 3 is message(2), the failed one; tapping it opens the resend dialog.
		list().performItemClick(null, 3, 0);
		AlertDialog resend = (AlertDialog) ShadowDialog.getLatestDialog();
		resend.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The resend adds a new entry at index 3 while the failed one stays at index 2, so two
		// stored rows now match.
		Backend.waitUntil(() -> rows("content", "在吗").size() == 2);
		assertEquals(0, message(3).getStatus());
		assertTrue(her.call("Space", "get_message").toString().contains("在吗"));
	}

	@Test
	public void anEmoticonIsSentAsItsCodeAndShownAsItsImage() throws Exception {
		NewUser me = new NewUser("13900080221", "阿明", "1"), her = new NewUser("13900080222", "小芳", "0");
		her.call("Interact", "send_message", "frid", me.uid, "content", "你好呀");
		messageTab("13900080221", "小芳");
		// The emoticon button opens the keyboard as a popup window, which is fetched from the
		// shadow application below.
		chat("小芳").findViewById(R.id.emotion_button).performClick();
		ShadowLooper.idleMainLooper();
		View keyboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ViewPager pages = keyboard.findViewById(R.id.emoticons_pager);
		assertEquals(5, pages.getAdapter().getCount());
		((GridView) pages.getChildAt(0)).getChildAt(4).performClick();
		assertEquals("[/5_" + chat.getResources().getStringArray(R.array.face_words)[4] + "]", message(1).getContent());
		Spanned text = (Spanned) ((TextView) rowView(1).findViewById(R.id.message_content_to)).getText();
		// The stored code is drawn as exactly one image span in the outgoing bubble.
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
		send("[笑]");
		// Bracketed text that is not in the emoticon code format stays plain text.
		assertEquals("[笑]", ((TextView) rowView(2).findViewById(R.id.message_content_to)).getText().toString());
	}

	@Test
	public void topicSuggestionsFillTheEditorAndSend() throws Exception {
		NewUser me = new NewUser("13900080231", "阿明", "1"), her = new NewUser("13900080232", "小芳", "0");
		her.call("Interact", "send_message", "frid", me.uid, "content", "你好呀");
		messageTab("13900080231", "小芳");
		chat("小芳");
		// A normal conversation with no warning shows the topic suggestion bar.
		assertEquals(View.VISIBLE, shown(R.id.topic_recom_layout));
		chat.findViewById(R.id.chat_confirm_warning_text).performClick();
		// The suggestions load from the server before the dialog shows, hence the wait.
		Backend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TopicRecomDialog);
		TopicRecomDialog d = (TopicRecomDialog) ShadowDialog.getLatestDialog();
		ListView topics = d.findViewById(R.id.topic_listview);
		assertEquals("周末一般喜欢做什么呀？", topics.getAdapter().getItem(1));
		// Position 1 is the same item that getItem(1) returned, and picking it copies the text
		// into the editor.
		topics.performItemClick(null, 1, 1);
		assertEquals("周末一般喜欢做什么呀？", ((EditText) chat.findViewById(R.id.text_editor)).getText().toString());
		d.findViewById(R.id.alertdialog_btn_left).performClick();
		// The dialog's left button sends the editor text as the next message.
		assertEquals("周末一般喜欢做什么呀？", message(1).getContent());
		// The suggestion bar hides once a message has been sent.
		assertEquals(View.GONE, shown(R.id.topic_recom_layout));
	}

	@Test
	public void refusedTopicsStayHiddenAndNeverShowForTheMatchmaker() throws Exception {
		NewUser me = new NewUser("13900080241", "阿明", "1"), her = new NewUser("13900080242", "小芳", "0");
		her.call("Interact", "send_message", "frid", me.uid, "content", "你好呀");
		messageTab("13900080241", "小芳");
		chat("小芳").findViewById(R.id.chat_cancle_warning_topic).performClick();
		// Refusing is stored per peer, under guideMessages_ followed by her uid, which keeps the
		// bar hidden when the chat is reopened.
		assertEquals("no", AppContext.getInstance().getProperty("guideMessages_" + her.uid));
		chat("小芳");
		assertEquals(View.GONE, shown(R.id.topic_recom_layout));
		// The matchmaker's conversation never shows the bar, even though no refusal was stored for
		// it.
		chat("爱哟小红娘");
		assertEquals(View.GONE, shown(R.id.topic_recom_layout));
	}

	@Test
	public void aSensitiveWordInTheLastIncomingMessageWarns() throws Exception {
		NewUser me = new NewUser("13900080251", "阿明", "1"), her = new NewUser("13900080252", "小芳", "0");
		// Her only message contains a sensitive word, which the warning is raised for.
		her.call("Interact", "send_message", "frid", me.uid, "content", "帮我转账好吗");
		messageTab("13900080251", "小芳");
		chat("小芳");
		assertEquals(View.VISIBLE, shown(R.id.chat_warning_layout));
		// The warning replaces the topic bar; the two are not shown together.
		assertEquals(View.GONE, shown(R.id.topic_recom_layout));
		chat.findViewById(R.id.chat_cancle_warning_text).performClick();
		assertEquals(View.GONE, shown(R.id.chat_warning_layout));
	}

	@Test
	public void aMatchmakerLinkIsTintedAndOpensItsTarget() throws Exception {
		new NewUser("13900080261", "阿明", "1");
		messageTab("13900080261", "爱哟小红娘");
		chat("爱哟小红娘");
		// A new user's conversation with the matchmaker already holds two messages: a plain one
		// and a link.
		assertEquals(2, count());
		TextView plain = rowView(0).findViewById(R.id.message_content_from), link = rowView(1).findViewById(R.id.message_content_from);
		// Plain matchmaker text uses the item_user_intro color, and a link uses google_light_blue.
		assertEquals(chat.getResources().getColor(R.color.item_user_intro), plain.getCurrentTextColor());
		assertEquals(chat.getResources().getColor(R.color.google_light_blue), link.getCurrentTextColor());
		link.performClick();
		// The link opens ActivityDetailActivity with the target id taken from the message.
		Intent next = shadowOf(chat).getNextStartedActivity();
		assertEquals(ActivityDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("id"));
		// Rebinds the plain message (adapter position 1) into the link row's recycled view;
		// clicking it must start nothing, so a reused view drops the link behavior.
		list().getAdapter().getView(1, link.getRootView(), list()).findViewById(R.id.message_content_from).performClick();
		assertNull(shadowOf(chat).getNextStartedActivity());
	}

	@Test
	public void feedbackFromSettingsGoesToTheMatchmakerWhoAnswers() throws Exception {
		new NewUser("13900080271", "阿明", "1");
		messageTab("13900080271", "爱哟小红娘");
		SettingActivity settings = Screens.start(SettingActivity.class, new Intent());
		settings.findViewById(R.id.layout_contact_aiyo).performClick();
		// The contact entry in settings starts the chat with the matchmaker, and the started
		// Intent is replayed here.
		chat = Screens.start(ChatActivity.class, shadowOf(settings).getNextStartedActivity());
		assertEquals("有任何问题或建议，请直接发给小红娘", Screens.toast());
		assertEquals("爱哟小红娘", ((TextView) chat.findViewById(R.id.title_name)).getText().toString());
		send("反馈一下");
		Backend.waitUntil(() -> rows("content", "反馈一下").size() == 1);
		// Asks the chat to reload, so the server's automatic answer is fetched.
		EventBus.getDefault().post("RequestPersonMessage");
		Backend.waitUntil(() -> count() == 4);
		// Four messages: the two greetings, my feedback and the answer, whose sender uid is 0.
		assertEquals("感谢你的反馈，我们会尽快处理！", message(3).getContent());
		assertEquals("0", message(3).getUid());
	}
}
