/*
 * Tests the profile editors opened from the me tab: base info, partner requirements with their
 * range checks, the city chooser and the tags. pick() opens a button's popup list and taps one
 * item; city() opens the city chooser and taps one city, which closes the chooser. Each save is
 * checked by its toast and by the rows the me tab shows afterwards.
 */
package com.renvelor.aiyo.ui.activity;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.renvelor.aiyo.Backend;
import com.renvelor.aiyo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.renvelor.aiyo.ui.ProfileSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editors MeFragment opens: base info, partner requirements, the city chooser and tags. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditorsTest {

	private static void pick(Activity a, int button, int item) {
		a.findViewById(button).performClick();
		// The list is taken from the newest popup window, so the button's click must open its
		// popup first.
		ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popwindow_lv);
		list.performItemClick(null, item, 0);
	}

	/** Chooses province group g's city c in ChooseCityActivity, opened by the button. */
	private static void city(Activity editor, int button, int g, int c) throws Exception {
		Activity choose = open(editor, button);
		ExpandableListView list = choose.findViewById(R.id.listview_province_city);
		Backend.waitUntil(() -> list.getExpandableListAdapter() != null);
		list.expandGroup(g);
		list.performItemClick(null, g + 1 + c, 0);
		assertTrue(choose.isFinishing());
	}

	@Test
	public void baseInfoEditIsSavedAndShown() throws Exception {
		register("小林", 0);
		Activity main = meTab();
		Activity edit = open(main, R.id.info_edit_btn);
		// Item 20 of the height list is the 170cm shown on the me tab afterwards, and item 3 of
		// the education list is 本科.
		pick(edit, R.id.stature_layout, 20);
		pick(edit, R.id.education_layout, 3);
		// Group 4, city 1 is 深圳, which the me tab shows with its province as 广东深圳.
		city(edit, R.id.city_layout, 4, 1);
		assertEquals("深圳", text(edit, R.id.city_tv));
		edit.findViewById(R.id.btn_submit).performClick();
		Backend.waitUntil(edit::isFinishing);
		assertEquals("修改个人资料成功", toast());
		assertEquals("170cm", text(main, R.id.me_row_shengao));
		assertEquals("本科", text(main, R.id.me_row_xueli));
		assertEquals("广东深圳", text(main, R.id.user_location));
	}

	@Test
	public void partnerRequirementsEditIsSavedAndShown() throws Exception {
		register("小林", 0);
		Activity main = meTab();
		Activity edit = open(main, R.id.req_edit_btn);
		// Age items 7 and 17 read 25岁 and 35岁, height items 20 and 35 read 170cm and 185cm, and
		// education item 2 here is 本科及以上.
		pick(edit, R.id.req_age_t_btn, 7);
		pick(edit, R.id.req_age_d_btn, 17);
		pick(edit, R.id.req_stature_t_btn, 20);
		pick(edit, R.id.req_stature_d_btn, 35);
		pick(edit, R.id.req_edu_layout, 2);
		city(edit, R.id.req_city_layout, 4, 1);
		assertEquals("深圳", text(edit, R.id.req_city_tv));
		edit.findViewById(R.id.btn_submit).performClick();
		Backend.waitUntil(edit::isFinishing);
		assertEquals("择偶要求修改成功", toast());
		assertEquals("25岁~35岁", text(main, R.id.me_row_nianlingyaoqiu));
		assertEquals("170cm~185cm", text(main, R.id.me_row_shengaoyaoqiu));
		assertEquals("本科及以上", text(main, R.id.me_row_xueliyaoqiu));
		assertEquals("深圳", text(main, R.id.me_row_chengshiyaoqiu));
		// a save that leaves the city keeps the stored province
		String province = ((MainActivity) main).getUserReq().getProvince();
		assertEquals("广东", province);
		// The second save changes only education and sends the city as it was.
		edit = open(main, R.id.req_edit_btn);
		pick(edit, R.id.req_edu_layout, 3);
		edit.findViewById(R.id.btn_submit).performClick();
		Backend.waitUntil(edit::isFinishing);
		assertEquals(province, ((MainActivity) main).getUserReq().getProvince());
	}

	@Test
	public void requirementRangesMustRiseOrNothingIsSent() throws Exception {
		register("小林", 0);
		Activity edit = open(meTab(), R.id.req_edit_btn);
		// nothing chosen yet: the buttons read "岁" and "cm"
		edit.findViewById(R.id.btn_submit).performClick();
		assertEquals("年龄或身高选择不正确哦", toast());
		pick(edit, R.id.req_age_t_btn, 17);
		// The upper age, item 7, falls below the lower, item 17, which the range check rejects.
		pick(edit, R.id.req_age_d_btn, 7);
		edit.findViewById(R.id.btn_submit).performClick();
		assertEquals("年龄范围不正确哦", toast());
		pick(edit, R.id.req_age_d_btn, 20);
		pick(edit, R.id.req_stature_t_btn, 20);
		// Both heights at item 20 are equal, and an equal range is refused like a falling one.
		pick(edit, R.id.req_stature_d_btn, 20);
		edit.findViewById(R.id.btn_submit).performClick();
		assertEquals("身高范围不正确哦", toast());
		assertFalse(edit.isFinishing());
		// The screen stays open and no progress dialog is showing, so nothing was sent.
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void tagsNeedANatureAndARequestTag() throws Exception {
		register("小林", 0);
		Activity main = meTab();
		Activity edit = open(main, R.id.edit_tags_iv);
		ViewGroup request = edit.findViewById(R.id.request_tag_gridLayout);
		Backend.waitUntil(() -> request.getChildCount() > 0);
		edit.findViewById(R.id.confirm_modify_tag_btn).performClick();
		// With no requirement tag chosen the save is refused.
		assertEquals("亲，择偶标签必须选择1个哦", toast());
		request.getChildAt(0).performClick();
		edit.findViewById(R.id.confirm_modify_tag_btn).performClick();
		Backend.waitUntil(edit::isFinishing);
		assertEquals("修改成功", toast());
		// The me tab now shows the one chosen tag.
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.my_interest_gridLayout)).getChildCount());
	}
}
