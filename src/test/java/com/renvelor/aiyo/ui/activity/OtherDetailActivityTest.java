/*
 * Tests viewing another user's profile: his info and photos, liking and unliking, messaging,
 * blocking and reporting from the more menu, the limits for a viewer of the same sex or with an
 * incomplete profile, and an edit of hers reaching his view. hisProfile() registers 小马 with one
 * photo, then the viewer, and opens his profile once its nick has loaded; the steps come from the
 * shared ProfileSteps helpers.
 */
package com.renvelor.aiyo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.renvelor.aiyo.Backend;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.bean.UserItem;
import com.renvelor.aiyo.ui.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import static com.renvelor.aiyo.ui.ProfileSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherDetailActivityTest {

	/** Registers 小马 (a man with one album photo), then `me`, logs me in and opens 小马's profile. */
	private static Activity hisProfile(String me, int sex) throws Exception {
		// The uid register returns is the one whose profile is opened; album() runs right after so
		// the photo is 小马's.
		String him = register("小马", 1);
		album();
		register(me, sex);
		return profile(him, "小马");
	}

	/** Logs the user with `phone` in and opens the profile of uid, once its nick shows. */
	private static Activity profile(String uid, String nick) {
		Backend.logIn(phone, "123456");
		Activity a = Robolectric.buildActivity(OtherDetailActivity.class,
				new Intent().putExtra(OtherDetailActivity.INTENT_USER_ID, uid)).setup().get();
		// The nick is filled only when the profile request answers, so the wait tells that the
		// page has loaded.
		Backend.waitUntil(() -> text(a, R.id.me_name).equals(nick));
		return a;
	}

	@Test
	public void anotherProfileShowsHisInfoAndPhotos() throws Exception {
		Activity a = hisProfile("小林", 0);
		assertEquals("湖北武汉", text(a, R.id.user_location));
		assertEquals("爱旅行", text(a, R.id.inHeartText));
		assertEquals("喜欢他", text(a, R.id.like_Ta_tv));
		assertTrue(open(a, R.id.me_headicon) instanceof ImagePagerActivity);
		// 小马 has one album photo, so the album row holds one view.
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.containerLay)).getChildCount());
		// the title fades in as the page scrolls
		assertEquals(100 / 255f, titleAlpha(a, 100), 0.01f);
	}

	@Test
	public void hisAlbumOpensOnlyOnceIHaveMyOwn() throws Exception {
		Activity a = hisProfile("小林", 0);
		ViewGroup album = a.findViewById(R.id.containerLay);
		album.getChildAt(0).performClick();
		assertEquals("上传自己的照片后才能查看Ta的相册哦", toast());
		// She has no photo of her own yet, so the tap only shows the toast and starts nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
		album();
		Backend.logIn(phone, "123456");
		// Once she has uploaded a photo and logged in again, the same tap opens his photo pager.
		Activity pager = open(album.getChildAt(0));
		pager.findViewById(R.id.title_img_text).performClick();
		// The delete item is not offered on his photos.
		assertFalse(menu(R.id.action_del));
	}

	@Test
	public void likeThenUnlike() throws Exception {
		Activity a = hisProfile("小林", 0);
		a.findViewById(R.id.click_like_layout).performClick();
		Backend.waitUntil(() -> "喜欢小马了，可到‘我的’喜欢列表查看哦".equals(toast()));
		assertEquals("取消喜欢他", text(a, R.id.like_Ta_tv));
		// Her like count rises to "1" after the like.
		assertEquals("1", ((BaseActivity) a).getUserInfo().getLike_num());
		a.findViewById(R.id.click_like_layout).performClick();
		// Unliking asks for confirmation before the request is sent.
		confirm();
		Backend.waitUntil(() -> "0".equals(((BaseActivity) a).getUserInfo().getLike_num()));
		assertEquals("喜欢TA", text(a, R.id.like_Ta_tv));
	}

	@Test
	public void messageOpensTheChat() throws Exception {
		Activity a = hisProfile("小林", 0);
		a.findViewById(R.id.click_message_layout).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("小马", ((UserItem) chat.getSerializableExtra("UserItem")).getNick());
	}

	@Test
	public void blockedHeCannotBeLikedUntilUnblocked() throws Exception {
		Activity a = hisProfile("小林", 0);
		a.findViewById(R.id.click_like_layout).performClick();
		// String.valueOf turns a missing toast into "null", so startsWith cannot throw while
		// waiting.
		Backend.waitUntil(() -> String.valueOf(toast()).startsWith("喜欢小马了"));
		a.findViewById(R.id.ib_more).performClick();
		assertTrue(menu(R.id.btnLahei));
		confirm();
		Backend.waitUntil(() -> "拉黑小马成功".equals(toast()));
		// Blocking him also drops her like.
		assertEquals("喜欢他", text(a, R.id.like_Ta_tv));
		a.findViewById(R.id.click_like_layout).performClick();
		// While he is blocked the like tap only shows this toast.
		assertEquals("您已拉黑对方，请先取消拉黑", toast());
		a.findViewById(R.id.ib_more).performClick();
		assertFalse(menu(R.id.btnLahei));
		// After the block the menu offers unblocking in place of blocking; choosing it sends the
		// unblock.
		assertTrue(menu(R.id.btnQuxiaoLahei));
		Backend.waitUntil(() -> "取消拉黑小马成功".equals(toast()));
		a.findViewById(R.id.click_like_layout).performClick();
		Backend.waitUntil(() -> "取消喜欢他".equals(text(a, R.id.like_Ta_tv)) && toast().startsWith("喜欢小马了"));
	}

	@Test
	public void reportHim() throws Exception {
		Activity a = hisProfile("小林", 0);
		a.findViewById(R.id.ib_more).performClick();
		assertTrue(menu(R.id.btnJubao));
		Backend.waitUntil(() -> "举报小马成功".equals(toast()));
	}

	@Test
	public void sameSexGetsNoLikeMessageOrMenu() throws Exception {
		// 小周 registers as a man (sex 1), the same sex as 小马.
		Activity a = hisProfile("小周", 1);
		a.findViewById(R.id.click_like_layout).performClick();
		a.findViewById(R.id.click_message_layout).performClick();
		assertEquals("无法发私信哦", toast());
		a.findViewById(R.id.ib_more).performClick();
		// The more button shows no menu for a viewer of the same sex.
		assertNull(ShadowPopupMenu.getLatestPopupMenu());
		assertEquals("喜欢他", text(a, R.id.like_Ta_tv));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void anIncompleteProfileCanNeitherLikeNorMessage() throws Exception {
		// A null nick registers a user with no base info, which blocks both like and message.
		Activity a = hisProfile(null, 0);
		a.findViewById(R.id.click_like_layout).performClick();
		assertEquals("需要填写你的基本资料才能喜欢哦", toast());
		a.findViewById(R.id.click_message_layout).performClick();
		assertEquals("需要填写你的基本资料才能发送私信哦", toast());
	}

	@Test
	public void whatSheEditsIsWhatHeSees() throws Exception {
		String her = register("小林", 0);
		Activity main = meTab();
		slogan(main, "周末一起去爬山吧");
		Backend.waitUntil(() -> text(main, R.id.inHeartText).equals("周末一起去爬山吧"));
		register("小马", 1);
		Activity a = profile(her, "小林");
		// He sees her slogan as saved from her own me tab.
		assertEquals("周末一起去爬山吧", text(a, R.id.inHeartText));
		assertEquals("理想的他：", text(a, R.id.user_interest_ta_tv));
	}
}
