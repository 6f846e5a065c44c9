package com.renvelor.aiyo.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.widget.GridView;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renvelor.aiyo.Backend;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.ui.Steps;
import com.renvelor.aiyo.ui.activity.album.ChoosePicsActivity;
import com.renvelor.aiyo.ui.activity.album.ImageGridActivity;
import com.renvelor.aiyo.ui.activity.ActivityListActivity;
import com.renvelor.aiyo.ui.activity.LoveTestActivity;
import com.renvelor.aiyo.ui.activity.MeLikeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void myProfileShowsWhatIsStored() throws Exception {
		Steps.register("小林", 0);
		Activity main = Steps.meTab();
		assertEquals("小林", text(main, R.id.me_name));
		assertEquals("湖北武汉", text(main, R.id.user_location));
		assertEquals("理想的他：", text(main, R.id.my_interest_ta_tv));
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.my_nature_gridLayout)).getChildCount());
		assertEquals("喜欢", text(main, R.id.like_num));
	}

	@Test
	public void sloganEditIsSentAndShown() throws Exception {
		Steps.register("小林", 0);
		Activity main = Steps.meTab();
		main.findViewById(R.id.love_sologan_edit_btn).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(d).getView()).setText("想找个一起看海的人");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Backend.waitUntil(() -> text(main, R.id.inHeartText).equals("想找个一起看海的人"));
	}

	@Test
	public void unchangedOrEmptySloganSendsNothing() throws Exception {
		Steps.register("小林", 0);
		Activity main = Steps.meTab();
		for (String s : new String[]{"爱旅行", ""}) {
			main.findViewById(R.id.love_sologan_edit_btn).performClick();
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) shadowOf(d).getView()).setText(s);
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertSame(d, ShadowDialog.getLatestDialog());
		}
		assertEquals("爱情宣言不能为空哦", Steps.toast());
		assertEquals("爱旅行", text(main, R.id.inHeartText));
	}

	private static File picture(String name) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		jpeg(new FileOutputStream(f));
		return f;
	}

	private static void jpeg(OutputStream out) throws Exception {
		try (out) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	@Test
	public void avatarFromGalleryIsCroppedAndUploaded() throws Exception {
		Steps.register("小林", 0);
		Activity main = Steps.meTab();
		main.findViewById(R.id.me_headicon).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("p.jpg"))));
		Intent crop = shadowOf(main).getNextStartedActivity();
		Files.copy(picture("q.jpg").toPath(), new File(((Uri) crop.getParcelableExtra("output")).getPath()).toPath());
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());
		Backend.waitUntil(() -> "图片上传成功，请耐心等待审核".equals(Steps.toast()));
		assertTrue(((BaseActivity) main).getUserInfo().getAvatar().startsWith("App1/user/"));
	}

	@Test
	public void albumPhotosChosenFromTheDeviceAreUploaded() throws Exception {
		Steps.register("小林", 0);
		Activity main = Steps.meTab();
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, "a1.jpg");
		ContentResolver r = main.getContentResolver();
		try (Cursor c = r.query(r.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v), new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
			c.moveToFirst();
			new File(c.getString(0)).getParentFile().mkdirs();
			jpeg(new FileOutputStream(c.getString(0)));
		}
		main.findViewById(R.id.add_headImg).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Activity choose = Robolectric.buildActivity(ChoosePicsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		GridView buckets = choose.findViewById(R.id.gridview);
		buckets.performItemClick(null, 0, 0);
		Activity grid = Robolectric.buildActivity(ImageGridActivity.class, shadowOf(choose).getNextStartedActivity()).setup().get();
		GridView pics = grid.findViewById(R.id.gridview);
		pics.getAdapter().getView(0, null, pics).performClick();
		assertEquals("完成(1)", text(grid, R.id.bt_submit));
		grid.findViewById(R.id.bt_submit).performClick();
		Backend.waitUntil(() -> grid.isFinishing() && choose.isFinishing());
		assertEquals("上传相册成功", Steps.toast());
		ShadowLooper.idleMainLooper();
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.containerLay)).getChildCount());
	}
}
