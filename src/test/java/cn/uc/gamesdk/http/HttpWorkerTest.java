/*
 * Tests HttpWorker against the loopback server: the JSON envelope with service, data and optional
 * client fields, URLs chosen by scope, masking of passwords in the debug log, retry rules for
 * answers that are not JSON, failure with no server, and asynchronous delivery to a listener. Each
 * test scripts the server's answer by path and hit number through serve and reads the request back
 * from lastBody.
 */
package cn.uc.gamesdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import cn.uc.gamesdk.UcSdkTestBase;
import cn.uc.gamesdk.app.RequestData;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class HttpWorkerTest extends UcSdkTestBase {
	private static RequestData data(String key, String value) throws Exception {
		RequestData d = new RequestData();
		d.put(key, value);
		return d;
	}

	@Test
	public void postsRequestJsonAndGivesBackTheAnswer() throws Exception {
		String url = serve((path, body, hit) -> "{\"state\":0,\"path\":\"" + path + "\"}");
		HttpResponse rsp = HttpWorker.postData(url + "/a", "user.login", data("name", "p1"));
		assertTrue(rsp.isSuccess());
		assertEquals("user.login", rsp.getService());
		assertEquals("/a", new JSONObject(rsp.getResult()).getString("path"));
		JSONObject sent = new JSONObject(lastBody);
		assertEquals("user.login", sent.getString("service"));
		assertEquals("p1", sent.getJSONObject("data").getString("name"));
		// postData sends no client field; postWithExInfo with true adds one whose os is android.
		assertFalse(sent.has("client"));

		assertTrue(HttpWorker.postJson(url, "user.bind", "{\"n\":2}").isSuccess());
		assertEquals(2, new JSONObject(lastBody).getJSONObject("data").getInt("n"));
		assertTrue(HttpWorker.postWithExInfo(url, "user.info", new RequestData(), true).isSuccess());
		assertEquals("android", new JSONObject(lastBody).getJSONObject("client").getString("os"));

		// postToDefaultUrl finds the URL for pay.check through the pay scope.
		HttpUrls.putScopeUrl("pay", url + "/pay");
		rsp = HttpWorker.postToDefaultUrl("pay.check", data("order", "o1"));
		assertEquals("/pay", new JSONObject(rsp.getResult()).getString("path"));
		assertEquals("o1", new JSONObject(lastBody).getJSONObject("data").getString("order"));
	}

	@Test
	public void passwordIsMaskedInTheLog() throws Exception {
		String url = serve((path, body, hit) -> "{\"password\":\"back\"}");
		assertTrue(HttpWorker.postData(url, "user.login", data("password", "s3cret")).isSuccess());
		assertTrue(lastBody.contains("s3cret"));
		// In debug mode the log goes to one file under external storage at
		// ucgamesdk/GAME_ID/logs/debuglog, named debug_ plus ten digits. Password values in both
		// request and response appear there as "*".
		String log = logFile(new File(Environment.getExternalStorageDirectory(), "ucgamesdk/" + GAME_ID + "/logs/debuglog"), "debug_\\d{10}\\.log");
		assertTrue(log, log.contains("request:") && log.contains("response:"));
		assertTrue(log.contains("\"password\":\"*\""));
		assertFalse(log.contains("s3cret") || log.contains("back"));
	}

	@Test
	public void invalidAnswerIsRetriedOnceButNotGatewayPages() throws Exception {
		String url = serve((path, body, hit) -> {
			switch (path) {
				case "/html": return "<html>busy</html>";
				case "/text": return "busy";
				case "/wlan": return "<HTML>WLAN login</HTML>";
				case "/authreq": return "<html>Authentication is required</html>";
				case "/auth": return "auth needed";
				// Other paths alternate answers, not JSON on odd hits and JSON on even hits, so a
				// single retry succeeds on the second request.
				default: return hit % 2 == 1 ? "busy" : "{\"state\":0}";
			}
		});
		// Expected request counts: plain busy pages are tried twice, while pages matching the WLAN
		// and authentication texts are tried only once.
		String[][] cases = { { "/html", "2" }, { "/text", "2" }, { "/wlan", "1" }, { "/authreq", "1" }, { "/auth", "1" } };
		for (String[] c : cases) {
			// Reset for each case so the count covers this call alone.
			hits.set(0);
			HttpResponse rsp = HttpWorker.postData(url + c[0], "user.login", null);
			assertFalse(c[0], rsp.isSuccess());
			assertNull(rsp.getResult());
			assertEquals(c[0], Integer.parseInt(c[1]), hits.get());
		}
		hits.set(0);
		assertTrue("second try answers", HttpWorker.postData(url + "/later", "user.login", null).isSuccess());
		assertEquals(2, hits.get());
	}

	@Test
	public void noServerGivesFailure() throws Exception {
		String url = serve((path, body, hit) -> "{}");
		// Stopping the server before the call makes the connection fail; setting it to null keeps
		// the teardown from stopping it again.
		server.stop(0);
		server = null;
		HttpResponse rsp = HttpWorker.postData(url, "user.login", null);
		assertFalse(rsp.isSuccess());
		assertEquals("user.login", rsp.getService());
	}

	@Test
	public void postAsyncHandsTheAnswerToItsListener() throws Exception {
		String url = serve((path, body, hit) -> "{\"state\":0}");
		HttpUrls.putScopeUrl("pay", url);
		final HttpResponse[] got = new HttpResponse[1];
		// Runs the task's background work inline, so idling the main looper is enough to deliver
		// the listener call.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		HttpWorker.postAsync("pay.check", new RequestData(), rsp -> got[0] = rsp);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("{\"state\":0}", got[0].getResult());
		assertEquals(1, hits.get());
	}
}
