/*
 * Exercises the "me" tab in MainActivity and the album, pager, picker and like screens it opens.
 * It uses the ProfileSteps helpers and the shared phone and token fields they set. Each test
 * registers a user through register, opens the tab with meTab, and drives clicks, dialogs and
 * simulated activity results. It then checks toasts, view contents and the stored user info. Image
 * files are written with jpeg(), so the gallery, crop and camera flows find real pictures.
 * ShadowMediaScan is added only for the camera-based tests.
 */
package com.renvelor.aiyo.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioButton;

import com.renvelor.aiyo.Backend;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.ui.ShadowMediaScan;
import com.renvelor.aiyo.ui.activity.AlbumPagerActivity;
import com.renvelor.aiyo.ui.activity.CompleteDetailInfoActivity;
import com.renvelor.aiyo.ui.activity.LoveTestActivity;
import com.renvelor.aiyo.ui.activity.MainActivity;
import com.renvelor.aiyo.ui.activity.MeLikeActivity;
import com.renvelor.aiyo.ui.activity.OtherDetailActivity;
import com.renvelor.aiyo.ui.activity.album.ChoosePicsActivity;
import com.renvelor.aiyo.ui.activity.album.ImageGridActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import static com.renvelor.aiyo.ui.ProfileSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab as MainActivity joins it, and the album and like screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

	@Test
	public void myProfileShowsWhatIsStored() throws Exception {
		register("小林", 0);
		Activity main = meTab();
		assertEquals("小林", text(main, R.id.me_name));
		assertEquals("湖北武汉", text(main, R.id.user_location));
		assertEquals("理想的他：", text(main, R.id.my_interest_ta_tv));
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.my_nature_gridLayout)).getChildCount());
		assertEquals("喜欢", text(main, R.id.like_num));
		// the title fades in as the page scrolls
		assertEquals(100 / 255f, titleAlpha(main, 100), 0.01f);
	}

	@Test
	public void sloganEditIsSentAndShown() throws Exception {
		register("小林", 0);
		Activity main = meTab();
		slogan(main, "想找个一起看海的人");
		// The new slogan appears only after the server accepts it, hence the wait.
		Backend.waitUntil(() -> text(main, R.id.inHeartText).equals("想找个一起看海的人"));
		assertEquals("想找个一起看海的人", ((BaseActivity) main).getUserInfo().getIntroduction());
	}

	@Test
	public void unchangedOrEmptySloganSendsNothing() throws Exception {
		register("小林", 0);
		Activity main = meTab();
		for (String s : new String[]{"爱旅行", ""})
			assertSame(slogan(main, s), ShadowDialog.getLatestDialog());
		assertEquals("爱情宣言不能为空哦", toast());
		assertEquals("爱旅行", text(main, R.id.inHeartText));
	}

	private static File picture(String name) throws Exception {
		// Writes a JPEG at the external-storage root so a file Uri can point at a real image.
		return jpeg(Environment.getExternalStorageDirectory() + "/" + name);
	}

	@Test
	public void avatarFromGalleryIsCroppedAndUploaded() throws Exception {
		register("小林", 0);
		Activity main = meTab();
		// a picker that gives no picture back is told so
		main.findViewById(R.id.me_headicon).performClick();
		// The dialog's item 1 is the gallery choice, the one whose intent carries ACTION_PICK.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		// A RESULT_OK with null data is the case that shows the upload-failure toast.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertEquals("图片上传失败，请重试", toast());
		main.findViewById(R.id.me_headicon).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("p.jpg"))));
		Intent crop = shadowOf(main).getNextStartedActivity();
		// The crop intent names its output Uri. Copying q.jpg there plays the cropped result
		// before RESULT_OK is returned.
		Files.copy(picture("q.jpg").toPath(), new File(((Uri) crop.getParcelableExtra("output")).getPath()).toPath());
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());
		Backend.waitUntil(() -> "图片上传成功，请耐心等待审核".equals(toast()));
		assertTrue(((BaseActivity) main).getUserInfo().getAvatar().startsWith("App1/user/"));
	}

	@Test
	public void albumPhotosChosenFromTheDeviceAreUploaded() throws Exception {
		register("小林", 0);
		Activity main = meTab();
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, "a1.jpg");
		ContentResolver r = main.getContentResolver();
		File photo;
		// Inserts a MediaStore row, reads its DATA path back and writes a JPEG there, so the
		// bucket list has one real image.
		try (Cursor c = r.query(r.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v), new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
			c.moveToFirst();
			photo = jpeg(c.getString(0));
		}
		byte[] original = Files.readAllBytes(photo.toPath());
		main.findViewById(R.id.add_headImg).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Activity choose = Robolectric.buildActivity(ChoosePicsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		GridView buckets = choose.findViewById(R.id.gridview);
		// Clicks the first bucket with a null view. The bucket grid then starts ImageGridActivity,
		// built next from the captured intent.
		buckets.performItemClick(null, 0, 0);
		Activity grid = Robolectric.buildActivity(ImageGridActivity.class, shadowOf(choose).getNextStartedActivity()).setup().get();
		GridView pics = grid.findViewById(R.id.gridview);
		pics.getAdapter().getView(0, null, pics).performClick();
		assertEquals("完成(1)", text(grid, R.id.bt_submit));
		grid.findViewById(R.id.bt_submit).performClick();
		// Both picker screens finish once the upload is done.
		Backend.waitUntil(() -> grid.isFinishing() && choose.isFinishing());
		assertEquals("上传相册成功", toast());
		// a compressed copy went up; the photo on the device is as it was
		assertArrayEquals(original, Files.readAllBytes(photo.toPath()));
		ShadowLooper.idleMainLooper();
		// containerLay holds one child beyond the album photos, so one photo gives 2. Eight photos
		// give 9, as in theAddButtonHidesAtEightPhotos.
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.containerLay)).getChildCount());
	}

	@Test
	public void myAlbumPhotoIsViewedSavedAndDeleted() throws Exception {
		register("小林", 0);
		album();
		Activity main = meTab();
		ViewGroup album = main.findViewById(R.id.containerLay);
		album.getChildAt(1).performClick();
		// as on a device, the pager gets its own copy of the album list
		Parcel p = Parcel.obtain();
		// Round-tripping the intent through a Parcel gives the pager deserialized extras, so
		// deleting there cannot change main's list directly.
		shadowOf(main).getNextStartedActivity().writeToParcel(p, 0);
		p.setDataPosition(0);
		Activity pager = Robolectric.buildActivity(AlbumPagerActivity.class, Intent.CREATOR.createFromParcel(p)).setup().get();
		pager.findViewById(R.id.title_img_text).performClick();
		assertTrue(menu(R.id.action_download));
		Backend.waitUntil(() -> String.valueOf(toast()).startsWith("图片已保存到"));
		pager.findViewById(R.id.title_img_text).performClick();
		assertTrue(menu(R.id.action_del));
		Backend.waitUntil(pager::isFinishing);
		assertEquals("删除成功", toast());
		assertEquals(1, album.getChildCount());
		// main's album list is emptied by the delete flow, not by shared objects.
		assertEquals(0, ((BaseActivity) main).getAlbums().size());
	}

	@Test
	public void myLikesAndWhoLikesMeOpenTheirProfiles() throws Exception {
		// register overwrites token and phone, so this user's values are saved before the second
		// user, registered with 1, is created.
		String me = register("小林", 0), myToken = token, myPhone = phone;
		String him = register("小马", 1);
		// With token now the second user's, he likes this user; myToken then makes this user like
		// him.
		call(token, "Interact&a=likey", "frid=" + me);
		call(myToken, "Interact&a=likey", "frid=" + him);
		// Restores phone so that meTab logs in as the first user.
		phone = myPhone;
		Activity main = meTab();
		Activity likes = open(main, R.id.me_like_layout);
		GridView grid = likes.findViewById(R.id.like_gridview);
		Backend.waitUntil(() -> grid.getAdapter().getCount() == 1);
		((RadioButton) likes.findViewById(R.id.like_me_rb)).setChecked(true);
		ShadowLooper.idleMainLooper();
		// The second fragment in the manager is the likes-me list shown after the radio switch.
		GridView likeMe = ((FragmentActivity) likes).getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.like_gridview);
		Backend.waitUntil(() -> likeMe.getAdapter().getCount() == 1);
		likeMe.performItemClick(null, 0, 0);
		assertEquals(him, shadowOf(likes).getNextStartedActivity().getStringExtra(OtherDetailActivity.INTENT_USER_ID));
	}

	@Test
	public void myActivitiesAndTestsOpenOnlyWhenThereAreSome() {
		// A fixed existing account with no registration: it has no activities, and its uid "10002"
		// is passed to the tests screen.
		phone = "13800000002";
		Activity main = meTab();
		main.findViewById(R.id.me_act_layout).performClick();
		assertEquals("还没有参加过活动哦，快去活动专区报名吧", toast());
		assertNull(shadowOf(main).getNextStartedActivity());
		main.findViewById(R.id.me_test_layout).performClick();
		Intent tests = shadowOf(main).getNextStartedActivity();
		assertEquals(LoveTestActivity.class.getName(), tests.getComponent().getClassName());
		assertEquals("10002", tests.getStringExtra("uid"));
	}

	@Test
	@Config(shadows = ShadowMediaScan.class)
	public void albumPhotoFromTheCameraIsUploaded() throws Exception {
		register("小林", 0);
		Activity main = meTab();
		main.findViewById(R.id.add_headImg).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent camera = shadowOf(main).getNextStartedActivity();
		// Writes a JPEG where EXTRA_OUTPUT points, as a camera app would, before returning
		// RESULT_OK.
		jpeg(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Backend.waitUntil(() -> "上传相册成功".equals(toast()));
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.containerLay)).getChildCount());
	}

	@Test
	@Config(shadows = ShadowMediaScan.class)
	public void anAvatarShotOutlivesTheScreensRecreation() throws Exception {
		register("小林", 0);
		Backend.logIn(phone, "123456");
		// The controller is kept so that shootAcrossRecreations can recreate MainActivity in the
		// middle of the avatar shot.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.get().findViewById(R.id.me_layout).performClick();
		ShadowLooper.idleMainLooper();
		c.get().findViewById(R.id.me_headicon).performClick();
		shootAcrossRecreations(c);
	}

	@Test
	public void aRecreatedLikesScreenShowsOneList() throws Exception {
		register("小林", 0);
		Backend.logIn(phone, "123456");
		ActivityController<MeLikeActivity> c = Robolectric.buildActivity(MeLikeActivity.class).setup();
		for (int tab : new int[]{R.id.like_me_rb, R.id.me_like_rb}) {
			((RadioButton) c.get().findViewById(tab)).setChecked(true);
			// After each recreation, exactly one child of fragment_container may be visible for
			// the checked tab.
			ViewGroup lists = c.recreate().get().findViewById(R.id.fragment_container);
			ShadowLooper.idleMainLooper();
			int shown = 0;
			for (int i = 0; i < lists.getChildCount(); i++)
				if (lists.getChildAt(i).getVisibility() == View.VISIBLE) shown++;
			assertEquals(1, shown);
		}
	}

	@Test
	public void theAddButtonHidesAtEightPhotos() throws Exception {
		register("小林", 0);
		for (int i = 0; i < 8; i++)
			album();
		Activity main = meTab();
		// Eight photos plus the one extra child give 9 children, and the add button is hidden.
		assertEquals(9, ((ViewGroup) main.findViewById(R.id.containerLay)).getChildCount());
		assertEquals(View.GONE, main.findViewById(R.id.add_headImg).getVisibility());
	}

	@Test
	public void anIncompleteProfileIsAskedToCompleteItFirst() throws Exception {
		// A null first argument leaves the profile incomplete, so the tab asks for completion on
		// open.
		register(null, 0);
		Activity main = meTab();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您的资料还没有完善，请先完善资料", shadowOf(ask).getMessage().toString());
		main.findViewById(R.id.edit_tags_iv).performClick();
		main.findViewById(R.id.req_edit_btn).performClick();
		main.findViewById(R.id.me_headicon).performClick();
		// None of the three edit clicks starts anything while the profile is incomplete.
		assertNull(shadowOf(main).getNextStartedActivity());
		confirm();
		// Confirming the prompt is what opens CompleteDetailInfoActivity.
		assertEquals(CompleteDetailInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
