/*
 * Base class for the SDK tests. Before each test it puts the SDK's static URL overrides and logger
 * flags back to null or false by reflection, clears scope URLs, cost tables and the session id,
 * then initializes UCGameSDK in release mode with GAME_ID. Subclasses call initSdk(true) to
 * re-initialize in debug mode, serve to start a loopback server whose answers they script, and
 * waitFor to pump the main looper until the SDK's threads have reported. After each test the
 * server is stopped if one was started.
 */
package cn.uc.gamesdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.uc.gamesdk.app.GameConfig;
import cn.uc.gamesdk.http.HttpUrls;
import cn.uc.gamesdk.info.SdkInfo;
import cn.uc.gamesdk.log.GameLogger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Starts the UC SDK as the game does, with the SDK's static state back at its start, and serves loopback HTTP.
@RunWith(RobolectricTestRunner.class)
public abstract class UcSdkTestBase {
	protected static final int GAME_ID = 123;
	protected HttpServer server;
	/**
	 * Counts every request for the life of the server; the first request is hit 1, and that number
	 * is passed to Answer.
	 */
	protected final AtomicInteger hits = new AtomicInteger();
	/**
	 * Written on the server thread and read on the test thread, hence volatile.
	 */
	protected volatile String lastBody;

	@Before
	public void startSdk() throws Exception {
		// These statics outlive a test, so each test starts from null and false rather than from
		// whatever the previous test left.
		reset(HttpUrls.class, "customSiBase", null);
		reset(HttpUrls.class, "customHostBase", null);
		reset(GameLogger.class, "retentionApplied", false);
		reset(GameLogger.class, "filterLoaded", false);
		reset(GameLogger.class, "filterUnavailable", false);
		HttpUrls.clearScopeUrls();
		GameConfig.statCostFilter.clear();
		GameConfig.costStartTimes.clear();
		SdkInfo.setSessionId("");
		initSdk(false);
	}

	protected void initSdk(boolean debugMode) {
		// debugMode selects the domain: the release host by default, the test host when true, as
		// HttpUrlsTest shows.
		UCGameSDK.defaultSDK().initSDK(RuntimeEnvironment.getApplication(), 7, GAME_ID, 9, debugMode);
	}

	private static void reset(Class<?> c, String name, Object value) throws Exception {
		// getDeclaredField reaches private fields of exactly this class; setAccessible opens them,
		// and the null target works because the fields are static.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	@After
	public void stopServer() {
		// server is null when a test never called serve, or cleared it itself as
		// noServerGivesFailure does.
		if (server != null) {
			server.stop(0);
		}
	}

	public interface Answer {
		String answer(String path, String body, int hit);
	}

	// Serves answer(path, request body, hit number) with status 200, or 404 for a null answer; returns the base URL.
	protected String serve(final Answer answer) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) {
				try {
					InputStream in = ex.getRequestBody();
					// The body is read before answering, so Answer sees it and lastBody always
					// holds the latest request.
					lastBody = new String(in.readAllBytes(), "UTF-8");
					String a = answer.answer(ex.getRequestURI().getPath(), lastBody, hits.incrementAndGet());
					byte[] out = a == null ? new byte[0] : a.getBytes("UTF-8");
					// HttpServer treats length 0 as chunked, so an empty answer is sent with -1,
					// meaning no body.
					ex.sendResponseHeaders(a == null ? 404 : 200, out.length == 0 ? -1 : out.length);
					OutputStream os = ex.getResponseBody();
					os.write(out);
					os.close();
				} catch (Exception e) {
					// The exception is only printed, and the finally block closes the exchange so
					// the client sees the connection end.
					e.printStackTrace();
				} finally {
					ex.close();
				}
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	// Runs the main looper until the condition holds (the SDK's own threads report there).
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		// Gives the condition ten seconds of wall-clock time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs whatever the SDK threads posted to the main looper, so their callbacks land
			// before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}

	// The one log file in dir, checked against a name pattern, as text.
	protected static String logFile(File dir, String namePattern) throws Exception {
		File[] files = dir.listFiles();
		// Fails unless the folder holds exactly one file.
		assertTrue(dir + " has one log", files != null && files.length == 1);
		assertTrue(files[0].getName(), files[0].getName().matches(namePattern));
		return new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
	}
}
