/*
 * Checks where the logging helpers write each kind of line. Debug, warn, error and stat lines go
 * to per-type folders on external storage, each line a timestamp and backquote-separated fields
 * ending in CRLF. With no active network, error, stat and update lines move to the app's files
 * directory while debug lines stay on the card. The tests also check that expired logs are removed
 * by the first write only, and how the stat cost filter decides which enter/cost pairs are timed.
 */
package cn.uc.gamesdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import cn.uc.gamesdk.UcSdkTestBase;
import cn.uc.gamesdk.app.GameConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GameLoggerTest extends UcSdkTestBase {
	/**
	 * Matches the prefix every line starts with: yyyy-MM-dd HH:mm:ss.SSS, then a backquote.
	 */
	private static final String TIME = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3}`";

	/**
	 * Per-type log folder on external storage, keyed by the inherited GAME_ID.
	 */
	private static File sdLogs(String type) {
		return new File(Environment.getExternalStorageDirectory(), "ucgamesdk/" + GAME_ID + "/logs/" + type);
	}

	/**
	 * Resolves a path under the application's private files directory, where the no-network writes
	 * land.
	 */
	private static File internal(String path) {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), path);
	}

	@Test
	public void logHelperWritesEachLineIntoItsTypeFile() throws Exception {
		LogHelper.debug("T", "m", "hello");
		LogHelper.logFailure("T", "m", "slow");
		LogHelper.error("T", "m", "bad", new IllegalStateException("boom"));
		LogHelper.logStat("netRetryFail", "S", "");
		// Debug and warn names carry ten digits and error and stat names twelve, matching the
		// yyyyMMdd date plus two or four more digits that the expiry test builds.
		assertTrue(logFile(sdLogs("debuglog"), "debug_\\d{10}\\.log").matches(TIME + "T`m`hello\r\n"));
		assertTrue(logFile(sdLogs("warnlog"), "warn_\\d{10}\\.log").matches(TIME + "T`m`slow\r\n"));
		// Checked with contains because the error line carries on past the exception's text.
		assertTrue(logFile(sdLogs("errlog"), "error_\\d{12}\\.log").contains("T`m`bad`java.lang.IllegalStateException: boom"));
		assertTrue(logFile(sdLogs("statlog"), "stat_\\d{12}\\.log").matches(TIME + "netRetryFail`S`\r\n"));
	}

	@Test
	public void errorUpdateAndStatGoInternalWithoutNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what sends error, stat and update lines to internal storage.
		shadowOf(cm).setActiveNetworkInfo(null);
		LogHelper.logError("T", "m", "network", "lost", null, 61);
		LogHelper.logEvent("aliPluginDownStart", "", "");
		GameLogger.write("patched", LogType.UPDATE);
		LogHelper.log("T", "m", "still on the card");
		assertTrue(logFile(internal("errlog"), "error_\\d{12}\\.log").contains("T`m`network`61`lost`"));
		assertTrue(logFile(internal("statlog"), "stat_\\d{12}\\.log").contains("aliPluginDownStart``"));
		assertTrue(logFile(internal("updatelog"), "update_\\d{10}\\.log").contains("patched"));
		assertTrue(logFile(sdLogs("debuglog"), "debug_\\d{10}\\.log").contains("still on the card"));
		// Neither external folder may even be created while offline.
		assertFalse(sdLogs("errlog").exists() || sdLogs("statlog").exists());
	}

	@Test
	public void expiredLogsAreDeletedOnce() throws Exception {
		File debugDir = sdLogs("debuglog");
		File errDir = internal("errlog");
		debugDir.mkdirs();
		errDir.mkdirs();
		// Dated in the year 2000 so both count as expired, while the pair dated five days back
		// must survive.
		File oldDebug = new File(debugDir, "debug_2000010112.log");
		File oldError = new File(errDir, "error_200001011200.log");
		// Five days back at 86,400,000 ms a day; the yyyyMMdd date is then padded with "10" or
		// "1000" to fill each name's digit count.
		String recent = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(System.currentTimeMillis() - 5L * 86400000L));
		File recentDebug = new File(debugDir, "debug_" + recent + "10.log");
		File recentError = new File(errDir, "error_" + recent + "1000.log");
		for (File f : new File[] { oldDebug, oldError, recentDebug, recentError }) {
			assertTrue(f.createNewFile());
		}
		LogHelper.logFailure("T", "m", "first");
		assertFalse(oldDebug.exists() || oldError.exists());
		assertTrue(recentDebug.exists() && recentError.exists());
		// Recreating an expired file and writing again shows cleanup runs on the first write only,
		// not on every write.
		assertTrue(oldDebug.createNewFile());
		LogHelper.logFailure("T", "m", "second");
		assertTrue("only the first write cleans up", oldDebug.exists());
	}

	@Test
	public void statCostFilterIsReadAndItsEntriesAreNotTimed() throws Exception {
		File filter = internal("ucgamesdk/conf/statcost_filter.ini");
		filter.getParentFile().mkdirs();
		Files.write(filter.toPath(), "T.skipped\nT.other\n".getBytes("UTF-8"));
		// The size is checked only after a first event has run, giving the logger its chance to
		// load the two-line file.
		LogHelper.logEvent("T", "skipped", "enter", "");
		assertEquals(2, GameConfig.statCostFilter.size());
		LogHelper.logEvent("T", "timed", "enter", "");
		LogHelper.logEvent("T", "skipped", "cost", "");
		LogHelper.logEvent("T", "timed", "cost", "done");
		LogHelper.logEvent("T", "timed", "cost", "again");
		String stat = logFile(sdLogs("statlog"), "stat_\\d{12}\\.log");
		// Only T.timed writes a line, with a number between cost and the extra text; the filtered
		// entry writes nothing, and the second cost finds no start time left.
		assertTrue(stat, stat.matches(TIME + "T\\.timed`cost`\\d+`done\r\n"));
		// A cost call consumes the start time its enter call stored.
		assertFalse(GameLogger.hasStartTime("T.timed"));
		assertTrue(filter.delete());
		// With the file deleted, openFilterStream still returns a stream, read from the list
		// packaged with the app.
		java.io.InputStream shipped = GameLogger.openFilterStream();
		assertNotNull("falls back to the shipped list", shipped);
		shipped.close();
	}
}
