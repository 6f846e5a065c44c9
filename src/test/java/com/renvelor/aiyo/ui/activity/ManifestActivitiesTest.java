/*
 * Opens every activity the manifest declares and collects each failure, then fails once listing
 * them all. The intents come from three sources: the ones real helpers start from a logged-in main
 * screen, a table of class, key and value triples, and an empty intent for every other screen.
 * Each screen is set up, allowed to settle while its requests answer, checked to be resumed and
 * not finishing, and then torn down before the next.
 */
package com.renvelor.aiyo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.androidquery.callback.AjaxCallback;
import com.renvelor.aiyo.Backend;
import com.renvelor.aiyo.bean.GroupTalkInfo;
import com.renvelor.aiyo.bean.UserItem;
import com.renvelor.aiyo.api.UrlManager;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.ui.activity.album.ImageGridActivity;
import com.renvelor.aiyo.ui.activity.album.ImageItem;
import com.renvelor.aiyo.utils.UIHelper;
import com.renvelor.aiyo.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Every activity of the manifest opens, signed in as a seed user, with the extras its callers give it. */
@RunWith(RobolectricTestRunner.class)
public class ManifestActivitiesTest {

	@Test
	public void everyActivityOpens() throws Exception {
		// The intent logIn returns is used both to open the main screen and as MainActivity's own
		// entry.
		Intent main = Backend.logIn("13800000001", "123456");
		BaseActivity me = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		String about = UrlManager.getHttpUrl("index_new.php?g=app1&m=Index&a=about_us");
		Map<String, Intent> intents = new HashMap<String, Intent>();
		intents.put(MainActivity.class.getName(), main);
		// These helpers each start a screen from the main screen; the loop below drains the
		// started intents into the map under their target class names.
		BaseActivity.skipToComDetailInfoActivity(me, me.getUserInfo().getUid(), me.getToken(), false);
		BaseActivity.skipToUserDetailActivity(me, "10002");
		UIHelper.skipImagePagerActivity(me, 0, new ArrayList<String>(Arrays.asList("http://app.example/App1/act/1.jpg")));
		UIHelper.skipAlbumPagerActivity(me, 0, me.getAlbums(), me.getUserInfo().getNick(), true);
		for (Intent next; (next = shadowOf(me).getNextStartedActivity()) != null; ) {
			intents.put(next.getComponent().getClassName(), next);
		}
		UserItem peer = new UserItem();
		peer.setUid("10002");
		ImageItem image = new ImageItem();
		image.imagePath = image.thumbnailPath = "/sdcard/DCIM/1.jpg";
		// Read in groups of three: the screen's class, the extra's key and its value.
		Object[] extras = {
				RegistActivity.class, "flag", LoginActivity.FLAG_REGIST,
				ActivityListActivity.class, "isMine", true,
				ActivityDetailActivity.class, "id", "1",
				GroupChatActivity.class, "GroupTalk", GroupTalkInfo.parse(new JSONObject("{\"id\":\"101\",\"talk_name\":\"东湖骑行群\",\"status\":\"1\"}")),
				GroupCheckInActivity.class, "id", "101",
				GroupMembersActivity.class, "id", "101",
				ChatActivity.class, "UserItem", peer,
				WebviewContentActivity.class, "url", about,
				CommonWebView.class, "url", about,
				InterviewDetailActivity.class, "id", "1",
				LoveTestActivity.class, "uid", me.getUserInfo().getUid(),
				LoveTestDetailActivity.class, "id", "1",
				LoveTestResultActivity.class, "gid", "1",
				TopicDetailActivity.class, "id", "3",
				ImageGridActivity.class, ImageGridActivity.EXTRA_IMAGE_LIST, new ArrayList<ImageItem>(Arrays.asList(image))};
		for (int i = 0; i < extras.length; i += 3) {
			// Every value here (String, Boolean, the beans, ArrayList) is put through the
			// Serializable overload of putExtra.
			intents.put(((Class<?>) extras[i]).getName(), new Intent().putExtra((String) extras[i + 1], (Serializable) extras[i + 2]));
		}
		// This screen gets a title as well as the url.
		intents.get(WebviewContentActivity.class.getName()).putExtra("title", "about_us");

		List<String> failures = new ArrayList<String>();
		for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
				RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
			// Copied, so setClassName does not change the stored intent; screens with no entry get
			// an empty intent.
			Intent intent = new Intent(intents.containsKey(info.name) ? intents.get(info.name) : new Intent());
			intent.setClassName(RuntimeEnvironment.getApplication(), info.name);
			try {
				// setup() runs create, start and resume.
				ActivityController<? extends Activity> c = Robolectric.buildActivity(
						Class.forName(info.name).asSubclass(Activity.class), intent).setup();
				settle();
				// WeChat's callback screen closes at once when there is nothing to handle.
				if (!info.name.equals(WXEntryActivity.class.getName()) && (c.get().isFinishing()
						|| ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(c.get()) != Stage.RESUMED)) {
					failures.add(info.name + " not resumed");
				}
				// Tearing each screen down keeps it from receiving broadcasts meant for the next
				// one.
				c.pause().stop().destroy();
			} catch (Throwable e) {
				e.printStackTrace();
				failures.add(info.name + ": " + e);
			}
		}
		// The message lists every failing screen.
		assertTrue(failures.toString(), failures.isEmpty());
	}

	/** Lets the screen's requests be answered and their callbacks run. */
	private static void settle() throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The ten-second deadline ends the wait without failing if a screen never goes quiet.
		long end = System.currentTimeMillis() + 10000;
		// Needs three polls in a row with no request under way and an idle looper; each poll
		// advances looper time by 50 ms and then sleeps 30 ms of real time so network answers can
		// arrive.
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; Thread.sleep(30)) {
			looper.idleFor(50, TimeUnit.MILLISECONDS);
			quiet = AjaxCallback.getActiveCount() == 0 && looper.isIdle() ? quiet + 1 : 0;
		}
	}
}
