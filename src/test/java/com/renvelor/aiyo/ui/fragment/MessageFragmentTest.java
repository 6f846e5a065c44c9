/*
 * Robolectric tests of the messages tab in MainActivity, run against Backend with users made
 * through NewUser, whose calls send private and group messages before the tab is opened. The
 * static helpers share the field main: messageTab must run first, since list, row, waitForRow and
 * open all read the activity it stores. Positions from row count the list's header row, so a
 * conversation is at 1 or more and -1 means absent. rows checks what the app saved in its local
 * database, apart from what the list shows.
 */
package com.renvelor.aiyo.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.renvelor.aiyo.Backend;
import com.renvelor.aiyo.NewUser;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.Screens;
import com.renvelor.aiyo.bean.ChatBean;
import com.renvelor.aiyo.bean.Message;
import com.renvelor.aiyo.ui.AppContext;
import com.renvelor.aiyo.ui.activity.ChatActivity;
import com.renvelor.aiyo.ui.activity.GroupChatActivity;
import com.renvelor.aiyo.ui.activity.MainActivity;
import com.renvelor.aiyo.widget.pulltorefresh.PullToRefreshListView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

	/**
	 * Static so the static helpers can reach it; each test overwrites it through messageTab.
	 */
	static MainActivity main;

	/** Logs in, opens MainActivity's messages tab and waits until it lists a conversation named nick. */
	public static MainActivity messageTab(String phone, String nick) {
		main = Screens.start(MainActivity.class, Backend.logIn(phone, "123456"));
		main.findViewById(R.id.message_layout).performClick();
		ShadowLooper.idleMainLooper();
		waitForRow(nick);
		return main;
	}

	/**
	 * The adapter of this inner list holds the header at position 0, which is why row starts
	 * counting at 1.
	 */
	public static ListView list() {
		return ((PullToRefreshListView) main.findViewById(R.id.message_listview)).getRefreshableView();
	}

	/** The list position (after the header row) of the conversation named nick; -1 if none. */
	public static int row(String nick) {
		ListView l = list();
		// The null check lets row answer -1 while the fragment has not yet set an adapter, instead
		// of throwing, so waitForRow can poll from the start.
		for (int i = 1; l.getAdapter() != null && i < l.getAdapter().getCount(); i++)
			if (nick.equals(((ChatBean) l.getAdapter().getItem(i)).getNick())) return i;
		return -1;
	}

	public static ChatBean waitForRow(String nick) {
		// row > 0 rather than >= 0, since -1 means absent and 0 is the header; the position is
		// looked up again after the wait.
		Backend.waitUntil(() -> row(nick) > 0);
		return (ChatBean) list().getAdapter().getItem(row(nick));
	}

	public static Intent open(String nick) {
		// The click passes no view and id 0; Robolectric's shadow records the Intent the fragment
		// starts, and getNextStartedActivity hands back the next one, or null if nothing was
		// started.
		list().performItemClick(null, row(nick), 0);
		return shadowOf(main).getNextStartedActivity();
	}

	public static List<Message> rows(String column, String value) {
		try {
			// A DbException becomes an AssertionError so callers need not declare it and the test
			// simply fails.
			return AppContext.dbUtils.findAll(Selector.from(Message.class).where(column, "=", value));
		} catch (DbException e) {
			throw new AssertionError(e);
		}
	}

	@After
	public void destroy() {
		// Runs after every test so screens started through Screens by one test do not stay alive
		// into the next.
		Screens.destroyAll();
	}

	@Test
	public void conversationListShowsNewMessagesUnreadAndStoresThem() throws Exception {
		NewUser me = new NewUser("13900080101", "阿明", "1"), her = new NewUser("13900080102", "小芳", "0");
		her.call("Interact", "send_message", "frid", me.uid, "content", "你好呀");
		messageTab("13900080101", "小芳");
		ChatBean c = waitForRow("小芳");
		assertEquals("你好呀", c.getMessage().getContent());
		// A message just received has isReaded 0, which the test name calls unread.
		assertEquals(0, c.getIsReaded());
		assertEquals("本周末有东湖骑行交友活动，点击查看详情。", waitForRow("爱哟小红娘").getMessage().getContent());
		// The same message is also kept in the local table, keyed by the sender's uid.
		assertEquals("你好呀", rows("uid", her.uid).get(0).getContent());
	}

	@Test
	public void groupTalkMessagesAddTheTalkToTheList() throws Exception {
		NewUser me = new NewUser("13900080111", "阿明", "1"), her = new NewUser("13900080112", "小芳", "0");
		me.call("Talk", "entrytalk", "talk_id", "101");
		her.call("Talk", "entrytalk", "talk_id", "101");
		her.call("Talk", "sendmessage", "talk_id", "101", "message", "大家好");
		messageTab("13900080111", "东湖骑行群");
		ChatBean c = waitForRow("东湖骑行群");
		assertEquals("101", c.getTalkId());
		assertEquals("大家好", c.getMessage().getContent());
		// Group-talk messages are stored with flag 2 and found by talkId rather than by uid.
		assertEquals(2, rows("talkId", "101").get(0).getFlag());
	}

	@Test
	public void aReusedRowShowsItsOwnAvatarAndBracketedText() throws Exception {
		NewUser me = new NewUser("13900080141", "阿明", "1"), her = new NewUser("13900080142", "小芳", "0");
		her.call("Interact", "send_message", "frid", me.uid, "content", "[你好]");
		messageTab("13900080141", "小芳");
		// A null convertView makes the adapter build a fresh row; settle lets the avatar load
		// finish before its drawable is read.
		View v = list().getAdapter().getView(row("爱哟小红娘"), null, list());
		ImageView head = v.findViewById(R.id.msg_item_head);
		Backend.settle();
		Drawable matchmakers = head.getDrawable();
		// The matchmaker's row is passed back as convertView, so this checks that a reused row
		// replaces the avatar instead of keeping the old one.
		list().getAdapter().getView(row("小芳"), v, list());
		assertNotSame(matchmakers, head.getDrawable());
		// The bracketed content is shown exactly as sent.
		assertEquals("[你好]", ((TextView) v.findViewById(R.id.msg_content)).getText().toString());
	}

	@Test
	public void deletingAPrivateConversationAsksThenDropsItsMessages() throws Exception {
		NewUser me = new NewUser("13900080121", "阿明", "1"), her = new NewUser("13900080122", "小芳", "0");
		her.call("Interact", "send_message", "frid", me.uid, "content", "你好呀");
		messageTab("13900080121", "小芳");
		ShadowLooper.idleMainLooper();
		// getChildAt counts only attached children, so the adapter position is shifted by the
		// first visible one: row 2 with first visible 0 is child 2.
		list().getChildAt(row("小芳") - list().getFirstVisiblePosition()).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("删除该消息", menu.getListView().getAdapter().getItem(0).toString());
		// Choosing the menu's first item opens a second dialog that asks for confirmation.
		menu.getListView().performItemClick(null, 0, 0);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("马上喜欢", ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the deletion and list refresh posted to the main looper run before the
		// checks.
		ShadowLooper.idleMainLooper();
		assertEquals(-1, row("小芳"));
		assertTrue(rows("uid", her.uid).isEmpty());
		// Only the chosen conversation is removed; the others stay in the list.
		assertTrue(row("爱哟小红娘") > 0);
	}

	@Test
	public void aConversationOpensItsChatScreen() throws Exception {
		NewUser me = new NewUser("13900080131", "阿明", "1"), her = new NewUser("13900080132", "小芳", "0");
		her.call("Interact", "send_message", "frid", me.uid, "content", "你好呀");
		me.call("Talk", "entrytalk", "talk_id", "103");
		her.call("Talk", "entrytalk", "talk_id", "103");
		her.call("Talk", "sendmessage", "talk_id", "103", "message", "签到啦");
		messageTab("13900080131", "小芳");
		// messageTab waited only for 小芳, so the group row is awaited separately before it is
		// clicked.
		waitForRow("七夕抽奖群");
		Intent chat = open("小芳");
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The conversation goes to the chat screen as the Serializable extra "ChatBean".
		assertEquals(her.uid, ((ChatBean) chat.getSerializableExtra("ChatBean")).getUid());
		Intent group = open("七夕抽奖群");
		assertEquals(GroupChatActivity.class.getName(), group.getComponent().getClassName());
		assertEquals("103", ((ChatBean) group.getSerializableExtra("ChatBean")).getTalkId());
	}
}
