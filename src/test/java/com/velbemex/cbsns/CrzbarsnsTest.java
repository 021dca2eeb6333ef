/*
 * Starts the crzbarsns activity once and checks in one pass that startup wires the game together.
 * Its handler, background service, storage folder and location must exist. The helper classes must
 * reach the device's telephony and vibrator, and the activity must become the shared config
 * context.
 */
package com.velbemex.cbsns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrzbarsnsTest {

	@Test
	public void startJoinsTheGameTogether() {
		Application app = RuntimeEnvironment.getApplication();
		crzbarsns activity = Robolectric.buildActivity(crzbarsns.class).setup().get();

		assertNotNull(activity.getHandler());
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(new File(Cocos2dxHelper.externalPath).isDirectory());
		assertNotNull(MyLocation.location);
		// The device id is set after startup, so Library must read it at call time rather than
		// cache it during setup.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("dev1");
		assertEquals("dev1", Library.getDeviceId());
		MyVibrate.vibrate(30);
		assertEquals(30, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(activity, cn.uc.gamesdk.app.GameConfig.context);
	}
}
