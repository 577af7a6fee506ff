/*
 * Tests how HttpManagerImpl turns a reply body into a result string or a LinkusException code, and
 * how transport failures in postJson become codes. The thrown helper runs a call and hands back
 * the LinkusException it raises. Both tests use the shared instance from getInstance.
 */
package net.alnetro.linkus.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import net.alnetro.linkus.sdk.LinkusException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Cloud;

/** The reply envelope and the error codes the app reads from HTTP calls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpManagerImplTest {
	private final HttpManagerImpl http = HttpManagerImpl.getInstance();

	/**
	 * Returns the LinkusException the call throws. Any other exception propagates out of the test.
	 * A normal return fails the test, so the null after fail is never returned.
	 */
	public static LinkusException thrown(Callable<?> call) throws Exception {
		try {
			call.call();
		} catch (LinkusException e) {
			return e;
		}
		fail("no LinkusException");
		return null;
	}

	@Test
	public void parseResultReadsEachEnvelope() throws Exception {
		// Four envelope shapes are covered. With err 0, result comes back serialized, or null when
		// result is absent. With success true, obj comes back. A body with neither key is returned
		// whole, but an empty object gives -1004.
		assertEquals("[1,2]", http.parseResult("{\"err\":0,\"result\":[1,2]}"));
		assertNull(http.parseResult("{\"err\":0}"));
		assertEquals("{\"a\":1}", http.parseResult("{\"success\":true,\"obj\":{\"a\":1}}"));
		assertEquals("{\"a\":1}", http.parseResult("{\"a\":1}"));
		assertEquals(-1004, thrown(() -> http.parseResult("{}")).getCode());
		// A nonzero err becomes the exception code, with msg as its message. Success false without
		// msg gives -1000 and an empty message.
		LinkusException e = thrown(() -> http.parseResult("{\"err\":-1011,\"msg\":\"busy\"}"));
		assertEquals(-1011, e.getCode());
		assertEquals("busy", e.getMessage());
		e = thrown(() -> http.parseResult("{\"success\":false}"));
		assertEquals(-1000, e.getCode());
		assertEquals("", e.getMessage());
	}

	@Test
	public void transportFailuresMapToErrorCodes() throws Exception {
		Cloud cloud = Cloud.get();
		// Binding port 0 and then closing the socket leaves a local port with nothing listening,
		// so the connection is refused and -1005 comes back.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		assertEquals(-1005, thrown(() -> http.postJson("http://127.0.0.1:" + closed.getLocalPort() + "/x", null, "{}")).getCode());
		// An unparseable URL gives -1002. An HTTP error status is passed through as the code, here
		// 404. A reply that is not JSON gives -1003.
		assertEquals(-1002, thrown(() -> http.postJson("no url", null, "{}")).getCode());
		assertEquals(404, thrown(() -> http.postJson(cloud.httpBaseUrl() + "/no/such", null, "{}")).getCode());
		cloud.state.files.put("plain.txt", "plain text".getBytes(StandardCharsets.UTF_8));
		assertEquals(-1003, thrown(() -> http.postJson(cloud.httpBaseUrl() + "/files/plain.txt", null, "{}")).getCode());
	}
}
