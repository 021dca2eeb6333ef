package com.velbemex.cbsns;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxHandler;
import org.cocos2dx.lib.Cocos2dxHandler.CommonMessage;
import org.cocos2dx.lib.Cocos2dxHandler.DialogMessage;
import org.cocos2dx.lib.Cocos2dxHandler.EditBoxMessage;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the game under Robolectric, doing its host's part and no more. Android's part: launch
 * crzbarsns as the launcher would, with the permissions its manifest asks for granted, and create
 * the service it starts. The engine's part: send the messages given in the system property
 * game.messages ("what|msg|content" items separated by ';') to the activity's Cocos2dxHandler,
 * then print what the engine's stand-in Cocos2dxHelper received.
 *
 * mvn -B test -Dtest=StartGame -Dgame.messages=23
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		// Grant before setup so the activity holds these permissions from its first lifecycle
		// call.
		shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
		crzbarsns activity = Robolectric.buildActivity(crzbarsns.class, launch).setup().get();
		// The activity starts the service only during setup, and Robolectric does not create a
		// started service itself. getNextStartedService gives that intent, so this line must
		// follow setup.
		Robolectric.buildService(MyService.class, shadowOf(app).getNextStartedService()).create();
		System.out.println("started " + launch.getComponent().getClassName());

		Handler handler = activity.getHandler();
		// An unset property gives one empty item, which is skipped. "23;5|a|b" sends two messages.
		for (String item : System.getProperty("game.messages", "").split(";")) {
			if (item.trim().length() == 0) {
				continue;
			}
			// The limit of 3 keeps a '|' in the content: "5|t|a|b" gives msg "t" and content
			// "a|b". A non-numeric what makes parseInt throw and fails the test.
			String[] parts = item.split("\\|", 3);
			int what = Integer.parseInt(parts[0].trim());
			String msg = parts.length > 1 ? parts[1] : "";
			String content = parts.length > 2 ? parts[2] : "";
			Object obj;
			if (what == Cocos2dxHandler.HANDLER_SHOW_DIALOG) {
				obj = new DialogMessage(msg, content);
			} else if (what == Cocos2dxHandler.HANDLER_SHOW_EDITBOX_DIALOG) {
				obj = new EditBoxMessage(msg, content, 0, 0, 0, 100);
			} else {
				obj = new CommonMessage(msg, content);
			}
			handler.sendMessage(handler.obtainMessage(what, obj));
			// Run the queued message now, so each one is handled before the next is sent and
			// before received is printed.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("sent " + item);
		}
		synchronized (Cocos2dxHelper.received) {
			for (String call : Cocos2dxHelper.received) {
				System.out.println("engine received " + call);
			}
		}
	}
}
