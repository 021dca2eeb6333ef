/*
 * Tests AssetLoader's static helpers against the app's assets and resources and Robolectric
 * shadows: reading assets and drawables, toasts, the session-based isEmpty, free space, activity
 * lookup and the running-task checks. A missing asset gives an empty string or null, except in
 * openAsset, which throws IOException.
 */
package cn.uc.gamesdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UcSdkTestBase;
import cn.uc.gamesdk.info.SdkInfo;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

public class AssetLoaderTest extends UcSdkTestBase {
	@Test
	public void readsAssetsShowsToastsAndFollowsTheSession() throws Exception {
		assertTrue(AssetLoader.readAssetString("geoid_map/README.md").length() > 0);
		AssetLoader.openAsset("ucgamesdk/config/statcost_filter.ini").close();
		assertTrue(((BitmapDrawable) AssetLoader.getAssetDrawable("images/android-logo-mask.png")).getBitmap().getWidth() > 0);
		assertNotNull(AssetLoader.getDrawableByName("icon"));
		AssetLoader.showToast("hi");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
		// isEmpty follows the session id: true after the base setup, false once an id is set, and
		// true again after logout.
		assertTrue(AssetLoader.isEmpty());
		SdkInfo.setSessionId("sid1");
		assertFalse(AssetLoader.isEmpty());
		UCGameSDK.defaultSDK().logout();
		assertTrue(AssetLoader.isEmpty());
	}

	@Test
	public void missingAssetsAndNamesGiveNothing() {
		assertEquals("", AssetLoader.readAssetString("none.txt"));
		assertNull(AssetLoader.getAssetDrawable("none.png"));
		assertNull(AssetLoader.getDrawableByName("none"));
		try {
			AssetLoader.openAsset("none.txt");
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void freeSpaceAndActivityInfo() {
		// Registers 100 available blocks of ShadowStatFs.BLOCK_SIZE for filesDir, so
		// availableSpaceMb works out to 100 × BLOCK_SIZE / 1048576.
		ShadowStatFs.registerStats(AssetLoader.getContext().getFilesDir(), 1000, 100, 100);
		double mb = AssetLoader.availableSpaceMb();
		assertEquals(100.0 * ShadowStatFs.BLOCK_SIZE / (1024 * 1024), mb, 1e-9);
		// hasSpace accepts one MB below the free amount and rejects the free amount rounded up.
		assertTrue(AssetLoader.hasSpace((int) mb - 1));
		assertFalse(AssetLoader.hasSpace((int) Math.ceil(mb)));
		// A known activity class name returns its info; an unknown or empty name gives null.
		assertEquals("com.velbemex.cbsns.crzbarsns", AssetLoader.findActivityInfo("com.velbemex.cbsns.crzbarsns").name);
		assertNull(AssetLoader.findActivityInfo("com.velbemex.cbsns.None"));
		assertNull(AssetLoader.findActivityInfo(""));
	}

	private static ActivityManager.RunningTaskInfo task(String pkg) {
		ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
		t.baseActivity = new ComponentName(pkg, pkg + ".Main");
		return t;
	}

	@Test
	public void appRunningAndInFront() {
		ActivityManager am = (ActivityManager) AssetLoader.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		assertFalse(AssetLoader.isAppRunning() || AssetLoader.isAppForeground());
		// Running only needs the package in some task, while foreground needs it in the first
		// task.
		shadowOf(am).setTasks(Arrays.asList(task("other.app"), task("com.velbemex.cbsns91")));
		assertTrue(AssetLoader.isAppRunning());
		assertFalse(AssetLoader.isAppForeground());
		shadowOf(am).setTasks(Arrays.asList(task("com.velbemex.cbsns91")));
		assertTrue(AssetLoader.isAppForeground());
	}
}
