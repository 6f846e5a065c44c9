/*
 * Checks two parts of AppContext. When ChatBean.parse parses fetched conversations, it also stores
 * every message in the Message table of aiyo.db. That table is read back both through xUtils'
 * DbUtils and through raw SQLite. The test also checks that preference flags and properties start
 * at their defaults and follow set and remove.
 */
package com.renvelor.aiyo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.renvelor.aiyo.bean.ChatBean;
import com.renvelor.aiyo.bean.Message;
import com.renvelor.aiyo.bean.UserInfo;
import com.renvelor.aiyo.utils.FileOperator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

	@Test
	public void fetchedChatLandsInMessageTableOfAiyoDb() throws Exception {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		UserInfo me = new UserInfo();
		me.setUid("7");
		// MessageFragment's "variables": one conversation with two messages
		JSONArray variables = new JSONArray("[{\"uid\":\"42\",\"nick\":\"Lily\",\"avatar\":\"a.jpg\",\"mes\":["
				+ "{\"id\":\"m1\",\"content\":\"hi\",\"time\":\"1448000000\"},"
				+ "{\"id\":\"m2\",\"content\":\"there\",\"time\":\"1448000060\"}]}]");

		// One conversation comes back, and its message is the latest one, m2 ("there"); both m1
		// and m2 are written to the table.
		List<ChatBean> chats = ChatBean.parse(variables, new ArrayList<ChatBean>(), me);

		assertEquals(1, chats.size());
		assertEquals("there", chats.get(0).getMessage().getContent());
		// ChatActivity's query: newest first
		List<Message> rows = AppContext.dbUtils.findAll(Selector.from(Message.class).where("talkId", "=", null)
				.and("mineId", "=", "7").and("uid", "=", "42").orderBy("id", true).limit(20));
		assertEquals(2, rows.size());
		assertEquals("m2", rows.get(0).getMesId());
		assertEquals("Lily", rows.get(1).getNick());
		assertEquals(2, rows.get(1).getFlag());

		// The file is opened at FileOperator's path plus the DB folder; a read-only open fails if
		// no database exists there.
		File db = new File(FileOperator.getPath(app) + File.separator + Constants.DB_FOLDER_NAME, "aiyo.db");
		SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = sql.rawQuery("SELECT content FROM Message WHERE uid = '42' ORDER BY id", null);
		assertTrue(c.moveToFirst());
		assertEquals("hi", c.getString(0));
		// If the app's database version changes, this assertion fails.
		assertEquals(6, sql.getVersion());
		c.close();
		sql.close();
	}

	@Test
	public void propertiesAndFlagsKeepTheirDefaults() {
		AppContext app = AppContext.getInstance();
		// Never stored: a guide flag reads true and a location flag reads false.
		assertTrue(app.getAppGuideSetting("home_guide_key"));
		assertFalse(app.getLocationSetting("loc_setting_key"));
		app.setAppGuideSetting("home_guide_key", false);
		assertFalse(app.getAppGuideSetting("home_guide_key"));

		app.setProperty("token", "abc");
		assertTrue(app.containsProperty("token"));
		app.removeProperty("token");
		assertNull(app.getProperty("token"));
		// With the key absent, the two-argument getter returns the given default; after removal,
		// the one-argument getter returns null.
		assertEquals("", app.getProperty("loginPhone", ""));
	}
}
