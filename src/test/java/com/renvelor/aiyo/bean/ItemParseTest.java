/*
 * Checks that bean parsers read the backend's JSON shapes. In an activity detail, the comments sit
 * beside "variables", and the album and the talk sit inside it. A home-feed item of type 3 becomes
 * a user with a list of photo names.
 */
package com.renvelor.aiyo.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemParseTest {

	@Test
	public void activityDetailReadsCommentsBesideVariablesAndTheTalk() throws Exception {
		// Numbers arrive both as strings ("id":"88", "status":"2") and as JSON ints ("status":3,
		// "live":1); the assertions fix which getters return int and which return String.
		JSONObject data = new JSONObject("{\"config\":{},"
				+ "\"comments\":[{\"uid\":\"\",\"nick\":\"Bo\",\"content\":\"hi\",\"time\":\"1700000000\",\"needopen\":\"1\",\"tsid\":\"s9\"}],"
				+ "\"variables\":{\"id\":\"5\",\"status\":3,\"album\":[{\"id\":\"1\",\"pic\":\"p.jpg\"}],"
				+ "\"talk\":{\"id\":\"88\",\"talk_name\":\"Hike\",\"status\":\"2\",\"live\":1}}}");

		ActivityDetailData detail = ActivityDetailData.parse(data);

		assertEquals(1, detail.getCommentList().size());
		ActivityComment comment = detail.getCommentList().get(0);
		assertEquals("1", comment.getNeedOpen());
		assertEquals("s9", comment.gettSid());
		assertEquals("Bo", comment.getNick());
		assertEquals(3, detail.getActivityItem().getStatus());
		assertEquals("p.jpg", detail.getAlbums().get(0).getPic());
		assertEquals("88", detail.getTalk().getId());
		assertEquals("Hike", detail.getTalk().getTalkName());
		assertEquals("2", detail.getTalk().getStatus());
		assertEquals(1, detail.getTalk().getLive());
	}

	@Test
	public void homeUserItemCarriesItsUserAndPhotoStrip() throws Exception {
		JSONObject item = new JSONObject("{\"key\":3,\"type\":3,\"uid\":\"9\",\"nick\":\"Cy\",\"age\":30,"
				+ "\"city\":\"广州\",\"relation\":\"likey\",\"pics\":[\"a.jpg\",\"b.jpg\"]}");

		// The first and last arguments are given null and -1; every field asserted here comes from
		// the JSON item.
		HomeDataItem homeItem = HomeDataItem.parse(null, item, -1);

		assertEquals(3, homeItem.getType());
		HomeDataUser user = homeItem.getDataUser();
		assertEquals("9", user.getUid());
		assertEquals(30, user.getAge());
		assertEquals("likey", user.getRelation());
		// The photo strip must be an ArrayList, not merely some List.
		assertTrue(user.getPics() instanceof ArrayList);
		assertEquals("b.jpg", user.getPics().get(1));
	}
}
