/*
 * Robolectric tests for GroupChatActivity and the screens reached from it: the members grid,
 * unlocking a member, leaving a group and the live check-in. Most tests call openTalk, which joins
 * everyone to talk 101, has the first other user post a message so the talk gets a messages-tab
 * row, and starts the chat from that row. Server effects are checked both through the screens and
 * through direct server calls and stored rows. Unlock tests first wait on cached, the HomeData
 * stored for the logged-in user, so the key and gem balance is known before a member is tapped.
 */
package com.renvelor.aiyo.ui.activity;

import static com.renvelor.aiyo.ui.fragment.MessageFragmentTest.messageTab;
import static com.renvelor.aiyo.ui.fragment.MessageFragmentTest.open;
import static com.renvelor.aiyo.ui.fragment.MessageFragmentTest.row;
import static com.renvelor.aiyo.ui.fragment.MessageFragmentTest.rows;
import static com.renvelor.aiyo.ui.fragment.MessageFragmentTest.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvelor.aiyo.Backend;
import com.renvelor.aiyo.NewUser;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.Screens;
import com.renvelor.aiyo.bean.GroupMember;
import com.renvelor.aiyo.bean.GroupTalkInfo;
import com.renvelor.aiyo.bean.HomeData;
import com.renvelor.aiyo.bean.Message;
import com.renvelor.aiyo.widget.pulltorefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GroupChatActivityTest {

	/**
	 * The group chat under test, set by openTalk or directly by a test; list and members read from
	 * it.
	 */
	GroupChatActivity group;

	@After
	public void destroy() {
		// Closes every screen started through Screens after each test.
		Screens.destroyAll();
	}

	/** Logs in as phone and opens talk 101 ("东湖骑行群") from the messages tab, once her message is there. */
	GroupChatActivity openTalk(String phone, NewUser me, NewUser... others) throws Exception {
		me.call("Talk", "entrytalk", "talk_id", "101");
		for (NewUser u : others) u.call("Talk", "entrytalk", "talk_id", "101");
		others[0].call("Talk", "sendmessage", "talk_id", "101", "message", "大家好");
		messageTab(phone, "东湖骑行群");
		return group = Screens.start(GroupChatActivity.class, open("东湖骑行群"));
	}

	ListView list() {
		return ((PullToRefreshListView) group.findViewById(R.id.chat_listView)).getRefreshableView();
	}

	Message message(int i) {
		// The adapter's position 0 is not a message, so message(0) reads adapter item 1.
		return (Message) list().getAdapter().getItem(i + 1);
	}

	GroupMembersActivity members() {
		group.findViewById(R.id.group_chat_member_img).performClick();
		GroupMembersActivity m = Screens.start(GroupMembersActivity.class, shadowOf(group).getNextStartedActivity());
		GridView grid = m.findViewById(R.id.group_members_gridview);
		// The member list loads from the server, so this waits until the grid holds members.
		Backend.waitUntil(() -> grid.getAdapter().getCount() > 0);
		return m;
	}

	/** Taps the member named nick; returns the dialog that opens. */
	Dialog tap(GroupMembersActivity m, String nick) {
		GridView grid = m.findViewById(R.id.group_members_gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (nick.equals(((GroupMember) grid.getAdapter().getItem(i)).getNick())) grid.performItemClick(null, i, i);
		return ShadowDialog.getLatestDialog();
	}

	HomeData cached() {
		// Null until the app has stored home data for this user, which is why the tests wait on
		// it.
		return group.readHomeDataByUid(group.getUserInfo());
	}

	@Test
	public void aGroupChatShowsItsTalkSendsAndReloadsOnNewMessages() throws Exception {
		NewUser me = new NewUser("13900080301", "阿明", "1"), her = new NewUser("13900080302", "小芳", "0");
		openTalk("13900080301", me, her);
		assertEquals("东湖骑行群", ((TextView) group.findViewById(R.id.group_title_name)).getText().toString());
		// The lottery icon shows only after the talk's data has loaded.
		Backend.waitUntil(() -> group.findViewById(R.id.group_lottery_img).getVisibility() == View.VISIBLE);
		assertEquals("大家好", message(0).getContent());
		((EditText) group.findViewById(R.id.text_editor)).setText("我也来了");
		group.findViewById(R.id.send_button).performClick();
		Backend.waitUntil(() -> rows("content", "我也来了").size() == 1);
		assertEquals(1, message(1).getFlag());
		assertEquals(0, message(1).getStatus());
		// Her own fetch from the server includes my message, so the send reached the talk.
		assertTrue(her.call("Talk", "getmessage").toString().contains("我也来了"));
		her.call("Talk", "sendmessage", "talk_id", "101", "message", "欢迎");
		// Posting this event makes the open group chat fetch its messages again.
		EventBus.getDefault().post("RequestGroupTalkData");
		// Four items: the leading row plus three messages, from her, from me, then from her again.
		Backend.waitUntil(() -> list().getAdapter().getCount() == 4);
		assertEquals("欢迎", message(2).getContent());
	}

	@Test
	public void aGroupEnteredFromItsActivityWelcomesAndShowsNewMessages() throws Exception {
		NewUser me = new NewUser("13900080351", "阿明", "1"), her = new NewUser("13900080352", "小芳", "0");
		her.call("Talk", "entrytalk", "talk_id", "103");
		// Joining returns the talk's data, which is passed as the GroupTalk extra, the same as
		// entering from an activity page.
		GroupTalkInfo talk = GroupTalkInfo.parse(me.call("Talk", "entrytalk", "talk_id", "103").getJSONObject("data"));
		messageTab("13900080351", "爱哟小红娘");
		group = Screens.start(GroupChatActivity.class, new Intent().putExtra("GroupTalk", talk));
		assertEquals("签到后等待开奖吧！", ((TextView) group.findViewById(R.id.welcome_tips)).getText().toString());
		assertEquals(View.VISIBLE, group.findViewById(R.id.group_lottery_img).getVisibility());
		her.call("Talk", "sendmessage", "talk_id", "103", "message", "开奖啦");
		EventBus.getDefault().post("RequestGroupTalkData");
		// Two items, so the leading row and the one new message are all there is.
		Backend.waitUntil(() -> list().getAdapter().getCount() == 2);
		assertEquals("开奖啦", message(0).getContent());
	}

	@Test
	public void sendingTwiceFromALowerTalkLeavesTheTopRowsPreview() throws Exception {
		// The group's joins and first message are stamped earlier, while her direct message below
		// uses the current time, so her conversation is the top row and the group sits lower.
		Backend.server().advanceClock(-60);
		NewUser me = new NewUser("13900080361", "阿明", "1"), her = new NewUser("13900080362", "小芳", "0");
		// Talk 102 is joined with a verifycode argument, which openTalk does not send.
		for (NewUser u : new NewUser[]{me, her}) u.call("Talk", "entrytalk", "talk_id", "102", "verifycode", "AY2024");
		her.call("Talk", "sendmessage", "talk_id", "102", "message", "大家好");
		Backend.server().resetClock();
		her.call("Interact", "send_message", "frid", me.uid, "content", "在吗");
		messageTab("13900080361", "小芳");
		// The group's row has to exist before open can build the Intent from it.
		waitForRow("烛光晚宴群");
		group = Screens.start(GroupChatActivity.class, open("烛光晚宴群"));
		for (String text : new String[]{"一", "二"}) {
			((EditText) group.findViewById(R.id.text_editor)).setText(text);
			group.findViewById(R.id.send_button).performClick();
		}
		Backend.waitUntil(() -> rows("content", "二").size() == 1);
		// Sending twice in the group must leave the top row's preview as her direct message.
		assertEquals("在吗", waitForRow("小芳").getMessage().getContent());
	}

	@Test
	public void unlockingAGroupMemberSpendsAKeyAndOpensTheProfile() throws Exception {
		NewUser me = new NewUser("13900080311", "阿明", "1"), her = new NewUser("13900080312", "骑友0312", "0");
		openTalk("13900080311", me, her);
		// The balance must be cached before tapping, so the dialog is chosen from a known key
		// count.
		Backend.waitUntil(() -> cached() != null);
		GroupMembersActivity m = members();
		Dialog d = tap(m, "骑友0312");
		assertEquals("确定使用1颗爱情宝石详细了解Ta么？", ((TextView) d.findViewById(R.id.alertdialog_message)).getText().toString());
		d.findViewById(R.id.alertdialog_bt_pos).performClick();
		Backend.waitUntil(() -> shadowOf(m).peekNextStartedActivity() != null);
		Intent profile = shadowOf(m).getNextStartedActivity();
		assertEquals(OtherDetailActivity.class.getName(), profile.getComponent().getClassName());
		// The profile is opened for the unlocked member's uid.
		assertEquals(her.uid, profile.getStringExtra(OtherDetailActivity.INTENT_USER_ID));
		// The unlock used a key: the cached key count is now 1.
		assertEquals(1, cached().getKeys());
	}

	@Test
	public void unlockingWithNoKeysOrGemsLeadsToBuyingAndSpendsNothing() throws Exception {
		NewUser me = new NewUser("13900080321", "阿明", "1");
		NewUser a = new NewUser("13900080322", "骑友0322", "0"), b = new NewUser("13900080323", "骑友0323", "0");
		for (NewUser u : new NewUser[]{me, a, b}) u.call("Talk", "entrytalk", "talk_id", "101");
		JSONArray all = me.call("Talk", "talk_members", "talk_id", "101").getJSONObject("data").getJSONArray("data");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getString("nick").matches("骑友032[23]"))
				me.call("Talk", "open_key_tmember", "tsid", all.getJSONObject(i).getString("tsid"));
		// A fourth user joins and posts, leaving exactly one member still locked.
		openTalk("13900080321", me, new NewUser("13900080324", "骑友0324", "0"));
		Backend.waitUntil(() -> cached() != null);
		// Both balances are 0, so the tap below cannot unlock anyone.
		assertEquals(0, cached().getKeys() + cached().getGem());
		GroupMembersActivity m = members();
		Dialog d = tap(m, "骑友0324");
		assertEquals("没有爱情宝石了", ((TextView) d.findViewById(R.id.alertdialog_title)).getText().toString());
		// The dialog's positive button leads to the buy screen instead of unlocking.
		d.findViewById(R.id.alertdialog_bt_pos).performClick();
		assertEquals(PayAccountActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		// The server still holds 0 gems and 0 keys, so nothing was spent; the check compares the
		// JSON text, so field order matters.
		assertEquals("{\"gem\":0,\"keys\":0}", me.call("Space", "account").getJSONObject("data").getJSONObject("account").toString());
	}

	@Test
	public void leavingAGroupClosesItsChatAndDropsTheConversation() throws Exception {
		NewUser me = new NewUser("13900080331", "阿明", "1"), her = new NewUser("13900080332", "小芳", "0");
		openTalk("13900080331", me, her);
		GroupMembersActivity m = members();
		m.findViewById(R.id.exit_group_tv).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Leaving finishes the members screen once the server has agreed.
		Backend.waitUntil(m::isFinishing);
		assertTrue(group.isFinishing());
		// The group's row disappears from the messages tab; row returns a negative index when no
		// row matches.
		Backend.waitUntil(() -> row("东湖骑行群") < 0);
		// No stored messages for the talk are left.
		assertTrue(rows("talkId", "101").isEmpty());
	}

	@Test
	public void theLiveCheckInTakesOnlyTheTalksCode() throws Exception {
		NewUser me = new NewUser("13900080341", "阿明", "1"), her = new NewUser("13900080342", "小芳", "0");
		openTalk("13900080341", me, her);
		Backend.waitUntil(() -> group.findViewById(R.id.group_lottery_img).getVisibility() == View.VISIBLE);
		group.findViewById(R.id.group_lottery_img).performClick();
		GroupCheckInActivity checkIn = Screens.start(GroupCheckInActivity.class, shadowOf(group).getNextStartedActivity());
		EditText code = checkIn.findViewById(R.id.check_in_et);
		checkIn.findViewById(R.id.id_check_in).performClick();
		// An empty code is rejected in the app, with no server call, and the screen stays open.
		assertEquals("请先输入活动验证码哦", Screens.toast());
		code.setText("1234");
		checkIn.findViewById(R.id.id_check_in).performClick();
		// A wrong code is refused by the server, which the toast reports, and the screen stays
		// open.
		Backend.waitUntil(() -> "签到码错误".equals(Screens.toast()));
		assertFalse(checkIn.isFinishing());
		code.setText("8866");
		checkIn.findViewById(R.id.id_check_in).performClick();
		// The talk's own code is accepted, and the screen finishes with a success toast.
		Backend.waitUntil(checkIn::isFinishing);
		assertEquals("签到成功，请耐心等待抽奖结果", Screens.toast());
	}
}
