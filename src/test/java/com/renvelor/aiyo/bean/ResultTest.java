/*
 * Checks Result.parse with LoginData's parser on two envelopes. With status 0, the data splits
 * into config (the token), selfinfo, request and albums. With status 2 there is no "data" key: the
 * message is kept and getData returns null.
 */
package com.renvelor.aiyo.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultTest {

	@Test
	public void loginEnvelopeYieldsTokenUserAndAlbums() throws Exception {
		JSONObject response = new JSONObject("{\"status\":0,\"message\":\"\",\"data\":{"
				+ "\"config\":{\"token\":\"t0k\"},\"selfinfo\":{\"uid\":\"42\",\"nick\":\"Ann\",\"age\":25},"
				+ "\"request\":{\"age_t\":\"20\"},\"albums\":[{\"id\":\"7\",\"pic\":\"a/7.jpg\"}]}}");

		// The parser passed in builds the typed data from the envelope's "data" object; status and
		// message are read by Result itself.
		Result<LoginData> result = Result.parse(LoginData.getParser(), response);

		assertEquals(0, result.getStatus());
		LoginData data = result.getData();
		assertEquals("t0k", data.getConfig().getToken());
		assertEquals("42", data.getUserinfo().getUid());
		assertEquals(25, data.getUserinfo().getAge());
		assertEquals("20", data.getUserRequest().getAge_t());
		assertEquals(1, data.getAlbums().size());
		assertEquals("7", data.getAlbums().get(0).getId());
		assertEquals("a/7.jpg", data.getAlbums().get(0).getPic());
	}

	@Test
	public void reloginEnvelopeKeepsMessageAndParsesNoData() throws Exception {
		// No "data" key at all: parsing must not throw, and the data stays null.
		JSONObject response = new JSONObject("{\"status\":2,\"message\":\"请重新登录\"}");

		Result<LoginData> result = Result.parse(LoginData.getParser(), response);

		assertEquals(2, result.getStatus());
		assertEquals("请重新登录", result.getMessage());
		assertNull(result.getData());
	}
}
