/*
 * Checks JsonCallback's handling of users/new answers by feeding it UTF-8 bodies directly, with no
 * server round trip, and recording what reaches onResult or onError.
 */
package com.belvaren.candyapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvaren.candyapps.entities.UserIdEntity;
import com.belvaren.cs.network.JsonCallback;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * JsonCallback reading a users/new answer through StringCallback: a user id comes to onResult,
 * an answer with an error code to onError.
 */
public class JsonCallbackTest extends AppTest {

	/**
	 * Both callbacks append to one list, so tests can check how many outcomes were reported, in
	 * what order, and whether each one was an id or a Throwable.
	 */
	private static List<Object> answer(String body) {
		final List<Object> got = new ArrayList<Object>();
		JsonCallback<UserIdEntity> callback = new JsonCallback<UserIdEntity>(new UserIdEntity()) {
			@Override
			public void onResult(UserIdEntity result) {
				got.add(result.getId());
			}

			@Override
			public void onError(Throwable error) {
				got.add(error);
			}
		};
		callback.onResult(callback.parseResult(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))));
		return got;
	}

	@Test
	public void userIdAnswerGivesTheId() {
		// The non-ASCII character checks that the body's UTF-8 bytes are decoded as UTF-8 rather
		// than in a platform default charset.
		assertEquals("[user-\u00e9 7]", answer("{\"error_code\":0,\"user_id\":\"user-\u00e9 7\"}").toString());
	}

	@Test
	public void errorCodeOrMissingIdGoesToOnError() {
		List<Object> got = answer("{\"error_code\":3,\"user_id\":\"user-1\",\"error_description\":\"banned\"}");
		// Exactly one entry shows that a non-zero error_code goes only to onError, even when a
		// user_id is present.
		assertEquals(1, got.size());
		assertTrue(got.get(0).toString(), got.get(0).toString().contains("banned"));
		// An empty user_id and a body that is not JSON are both expected to produce an exception,
		// not an id.
		assertTrue(answer("{\"error_code\":0,\"user_id\":\"\"}").get(0) instanceof Exception);
		assertTrue(answer("Internal Server Error").get(0) instanceof Exception);
	}
}
