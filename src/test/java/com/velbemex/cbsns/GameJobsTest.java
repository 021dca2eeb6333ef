/*
 * Sends each engine message to the crzbarsns handler and checks what the game does with it, under
 * Robolectric with location and audio permissions granted. Each test starts a fresh activity and
 * clears Cocos2dxHelper.received, which holds calls back to the engine as strings such as
 * setLocation(121.5, 31.25). It then posts a Message and idles the main looper, so handler work,
 * dialogs and toasts finish before asserting. The apk download and the drink notification run on
 * other threads and are polled with sleeps. A shadow recorder, shadow services and a local HTTP
 * server give each job the device behaviour it needs.
 */
package com.velbemex.cbsns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.info.SdkInfo;
import cn.sharesdk.OneKeyShareCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.nd.commplatform.NdCommplatform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;

import org.cocos2dx.lib.Cocos2dxHandler;
import org.cocos2dx.lib.Cocos2dxHandler.CommonMessage;
import org.cocos2dx.lib.Cocos2dxHandler.DialogMessage;
import org.cocos2dx.lib.Cocos2dxHandler.EditBoxMessage;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxMicRecord;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The game's jobs, each run from the engine's message on crzbarsns as it starts. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
	private Application app;
	private crzbarsns activity;

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		// Granted before the activity is built, so location and recording can work from startup
		// on.
		shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.RECORD_AUDIO");
		activity = Robolectric.buildActivity(crzbarsns.class).setup().get();
		// Cleared after setup so each test's indexes start at 0 and hold only its own calls.
		Cocos2dxHelper.received.clear();
	}

	/**
	 * Posts through the activity's handler and idles at once, so the message is handled before
	 * send returns.
	 */
	private void send(int what, Object obj) {
		Handler handler = activity.getHandler();
		handler.sendMessage(handler.obtainMessage(what, obj));
		idle();
	}

	/**
	 * Most jobs take their text from a CommonMessage with an empty first field.
	 */
	private void send(int what, String content) {
		send(what, new CommonMessage("", content));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads a field that may be private; pass null as owner for a static field.
	 */
	private static Object field(Class<?> type, Object owner, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/**
	 * A negative type clears the active network; otherwise the network has that type, a connected
	 * detailed state and the given state.
	 */
	private void network(int type, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/**
	 * Presses a button on the newest alert, then idles so its handler runs.
	 */
	private static void click(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
		idle();
	}

	@Test
	public void dialogAndEditBox() {
		send(Cocos2dxHandler.HANDLER_SHOW_DIALOG, new DialogMessage("标题", "内容"));
		ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("标题", alert.getTitle());
		assertEquals("内容", alert.getMessage());

		// The last value, 4, caps input at four characters, as the abcdefg to abcd check shows.
		send(Cocos2dxHandler.HANDLER_SHOW_EDITBOX_DIALOG, new EditBoxMessage("名字", "abc", 0, 0, 0, 4));
		Dialog box = ShadowDialog.getLatestDialog();
		assertEquals("名字", shadowOf(box).getTitle());
		// The dialog's content holds a LinearLayout whose first child is the text field and whose
		// second child sends the text to the engine.
		LinearLayout layout = (LinearLayout) ((ViewGroup) box.findViewById(android.R.id.content)).getChildAt(0);
		EditText edit = (EditText) layout.getChildAt(0);
		assertEquals("abc", edit.getText().toString());
		edit.setText("abcdefg");
		assertEquals("abcd", edit.getText().toString());
		layout.getChildAt(1).performClick();
		assertEquals("setEditTextDialogResult(abcd)", Cocos2dxHelper.received.get(0));
	}

	@Test
	public void micRecordsIntoTheExternalPathAndStops() throws Exception {
		// Stops any recorder left from earlier so the test starts with none.
		Cocos2dxMicRecord.stopRecording();
		send(Cocos2dxHandler.HANDLER_MIC_RECORD, "voice1");
		MediaRecorder recorder = (MediaRecorder) field(Cocos2dxMicRecord.class, null, "mRecorder");
		// Output goes to externalPath plus the given name and .amr.
		assertEquals(Cocos2dxHelper.externalPath + "voice1.amr", shadowOf(recorder).getOutputPath());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
		send(Cocos2dxHandler.HANDLER_MIC_STOP, "");
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		assertNull(field(Cocos2dxMicRecord.class, null, "mRecorder"));
	}

	@Test
	@Config(shadows = DeviceMediaRecorder.class)
	public void micFailuresReleaseTheRecorder() throws Exception {
		// Under DeviceMediaRecorder, stopping at once finds an empty output file and stop throws;
		// the recorder must still be released and the field cleared.
		send(Cocos2dxHandler.HANDLER_MIC_RECORD, "voice1");
		MediaRecorder recorder = (MediaRecorder) field(Cocos2dxMicRecord.class, null, "mRecorder");
		send(Cocos2dxHandler.HANDLER_MIC_STOP, "");
		assertEquals("stopped before anything was recorded", ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		assertNull(field(Cocos2dxMicRecord.class, null, "mRecorder"));

		// Deleting the folder makes prepare fail, and no recorder may be kept afterwards.
		assertTrue(new File(Cocos2dxHelper.externalPath).delete());
		send(Cocos2dxHandler.HANDLER_MIC_RECORD, "voice2");
		assertNull("no folder to record into", field(Cocos2dxMicRecord.class, null, "mRecorder"));
	}

	/** A recorder as a device runs it: prepare needs the output folder, start needs prepare, and stop needs recorded data. */
	@Implements(MediaRecorder.class)
	public static class DeviceMediaRecorder extends ShadowMediaRecorder {
		@Override
		@Implementation
		protected void prepare() {
			// Throws IOException, a checked exception, from a method that does not declare it, as
			// the platform's prepare does.
			if (!new File(getOutputPath()).getParentFile().isDirectory()) {
				DeviceMediaRecorder.<RuntimeException>raise(new IOException("no folder for " + getOutputPath()));
			}
			super.prepare();
		}

		@Override
		@Implementation
		protected void start() {
			if (getState() != STATE_PREPARED) {
				throw new IllegalStateException("start before prepare");
			}
			super.start();
		}

		@Override
		@Implementation
		protected void stop() {
			// A missing output file also has length 0, so it fails the same way.
			if (new File(getOutputPath()).length() == 0) {
				throw new RuntimeException("stop with nothing recorded");
			}
			super.stop();
		}

		/**
		 * E is inferred as RuntimeException at the call, so the compiler accepts the throw; the
		 * unchecked cast is erased, so the original exception is thrown unchanged.
		 */
		@SuppressWarnings("unchecked")
		private static <E extends Throwable> void raise(Throwable e) throws E {
			throw (E) e;
		}
	}

	@Test
	public void networkCheckByNetworkType() {
		// On wifi the game shows a notice and starts the update at once.
		network(ConnectivityManager.TYPE_WIFI, true);
		send(Cocos2dxHandler.HANDLER_CHECK_NETWORK_TYPE, "");
		assertEquals("您将使用wifi网络进行更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("isStartUpdateVersion(true)", Cocos2dxHelper.received.get(0));

		Cocos2dxHelper.received.clear();
		// On mobile data nothing starts until the user confirms in the dialog.
		network(ConnectivityManager.TYPE_MOBILE, true);
		send(Cocos2dxHandler.HANDLER_CHECK_NETWORK_TYPE, "");
		assertTrue(Cocos2dxHelper.received.isEmpty());
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("isStartUpdateVersion(true)", Cocos2dxHelper.received.get(0));
		// Asking again and declining ends the activity.
		send(Cocos2dxHandler.HANDLER_CHECK_NETWORK_TYPE, "");
		assertEquals("放弃更新", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noNetworkClosesTheActivity() {
		network(-1, false);
		send(Cocos2dxHandler.HANDLER_CHECK_NETWORK_TYPE, "");
		assertEquals("网络未连接", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The activity closes only once the dialog's button is pressed.
		assertFalse(activity.isFinishing());
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void updateDownloadsTheVersionAndInstallsIt() throws Exception {
		final byte[] apk = "new package".getBytes("UTF-8");
		// Port 0 lets the system pick a free port, read back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/game.apk", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				exchange.sendResponseHeaders(200, apk.length);
				exchange.getResponseBody().write(apk);
				exchange.close();
			}
		});
		server.start();
		try {
			// The version sent first must appear in the saved file's name.
			send(Cocos2dxHandler.HANDLER_NEWVERSION, "1.2.3");
			send(Cocos2dxHandler.HANDLER_UPDATEAPK, "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk");
			assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			Intent install = null;
			// The download runs off the main thread: up to 100 polls 50 ms apart, about 5 s,
			// idling each time so the finished download can start the install.
			for (int i = 0; i < 100 && install == null; i++) {
				Thread.sleep(50);
				idle();
				install = shadowOf(activity).getNextStartedActivity();
			}
			assertNotNull(install);
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			File file = new File(install.getData().getPath());
			assertTrue(file.getName().contains("1.2.3"));
			assertEquals("new package", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
			// The progress dialog is closed by the time the install starts.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void playsAndStopsTheStream() throws Exception {
		String url = "http://127.0.0.1/music.mp3";
		// Registering media info for the URL lets the shadow player load it: 1000 ms long, no
		// preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
		send(Cocos2dxHandler.HANDLER_NETPLAY, url);
		// The player is read from the private field of the shared MyMediaPlayer.
		MediaPlayer player = (MediaPlayer) field(MyMediaPlayer.class, MyMediaPlayer.getPlayer(), "mediaPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
		send(Cocos2dxHandler.HANDLER_NETMUSICSTOP, "");
		// Stopping releases the player, so it ends in END rather than STOPPED.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void locationReachesTheEngine() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.25);
		fix.setLongitude(121.5);
		// The fix is delivered and the looper idled before the request, so the game already has a
		// location to report.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
		send(Cocos2dxHandler.HANDLER_GETLOCATION, "");
		// Longitude comes first in the engine call.
		assertEquals("setLocation(121.5, 31.25)", Cocos2dxHelper.received.get(0));
	}

	@Test
	public void aliasVibrateAndTouches() {
		send(Cocos2dxHandler.HANDLER_JPUSH_SET_ALIAS, "user42");
		assertEquals("user42", JPushInterface.alias);

		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		send(Cocos2dxHandler.HANDLER_VIBRATE, "120");
		assertEquals(120, shadowOf(vibrator).getMilliseconds());
		// Each setVibrate call flips vibration: the first turns it off, so 300 is ignored, and the
		// second turns it back on.
		MyVibrate.setVibrate();
		send(Cocos2dxHandler.HANDLER_VIBRATE, "300");
		assertEquals(120, shadowOf(vibrator).getMilliseconds());
		MyVibrate.setVibrate();
		send(Cocos2dxHandler.HANDLER_VIBRATE, "300");
		assertEquals(300, shadowOf(vibrator).getMilliseconds());

		// "1" and "0" set and clear Controller.touches.
		send(Cocos2dxHandler.HANDLER_MAPTOUCHES, "1");
		assertTrue(Controller.touches);
		send(Cocos2dxHandler.HANDLER_MAPTOUCHES, "0");
		assertFalse(Controller.touches);
	}

	@Test
	public void drinkMessageIsPostedOnceItsTimeHasPassed() throws Exception {
		// The service is created before the message so it is running when the drink time comes
		// due.
		ServiceController<MyService> service = Robolectric.buildService(MyService.class).create();
		int now = (int) (System.currentTimeMillis() / 1000);
		send(Cocos2dxHandler.HANDLER_PUSH_DRINK_MESSAGE, "0");
		// With "0" the stored time, in seconds, is no earlier than now.
		assertTrue(MyServiceRecord.loadDrinkTime() >= now);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls up to 150 times 100 ms, about 15 s; once the notification is posted, the stored
		// time is reset to 0.
		for (int i = 0; i < 150 && shadowOf(nm).size() == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(1, shadowOf(nm).size());
		assertEquals(0, MyServiceRecord.loadDrinkTime());
		service.destroy();
	}

	@Test
	public void shareToTheChosenPlatform() {
		// share1 posts straight to SinaWeibo.
		send(Cocos2dxHandler.HANDLER_SHARE, new CommonMessage("share1", "好酒"));
		Platform sina = ShareSDK.getPlatform(activity, "SinaWeibo");
		assertEquals("好酒", sina.shared.get(sina.shared.size() - 1).text);

		Platform qzone = ShareSDK.getPlatform(activity, "QZone");
		int before = qzone.shared.size();
		// share9 posts nothing yet; it opens a chooser, and item 2 picks QZone.
		send(Cocos2dxHandler.HANDLER_SHARE, new CommonMessage("share9", "自选"));
		assertEquals(before, qzone.shared.size());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("自选", qzone.shared.get(before).text);

		// onShare with its built-in text posts to both platforms.
		new MyShare(activity).onShare();
		assertEquals("测试分享的文本", sina.shared.get(sina.shared.size() - 1).text);
		assertEquals("测试分享的标题", qzone.shared.get(qzone.shared.size() - 1).title);
	}

	@Test
	public void authorizeAndItsFailureReachTheEngine() {
		// Only "3" reaches the engine; "7" makes no call.
		send(Cocos2dxHandler.HANDLER_AUTHORIZE, "3");
		send(Cocos2dxHandler.HANDLER_AUTHORIZE, "7");
		assertEquals("[authorizeCallback(true, 3)]", Cocos2dxHelper.received.toString());

		// Only the error for action 1 reaches the engine, as authorizeCallback(false, 4); action 9
		// adds nothing.
		new OneKeyShareCallback().onError(new Platform("Wechat"), 1, new Exception("refused"));
		new OneKeyShareCallback().onError(new Platform("Wechat"), 9, new Exception("refused"));
		assertEquals("authorizeCallback(false, 4)", Cocos2dxHelper.received.get(1));
		assertEquals(2, Cocos2dxHelper.received.size());
	}

	@Test
	public void platformInitLoginAndSession() {
		// -1 makes init fail; the answer is set back to 0 before the next init.
		NdCommplatform.getInstance().setInitAnswer(-1);
		send(Cocos2dxHandler.HANDLER_SERVICEINIT, "");
		NdCommplatform.getInstance().setInitAnswer(0);
		// remove(0) drops the failure so later indexes start at 0.
		assertEquals("a failed init reaches the engine too", "serviceInitCallback(false)", Cocos2dxHelper.received.remove(0));
		send(Cocos2dxHandler.HANDLER_SERVICEINIT, "");
		assertEquals("serviceInitCallback(true)", Cocos2dxHelper.received.get(0));
		send(Cocos2dxHandler.HANDLER_SERVICELOGIN, "");
		assertTrue(NdCommplatform.getInstance().toolBarShown);
		assertEquals("serviceLoginCallback(true)", Cocos2dxHelper.received.get(1));
		assertEquals("账号登录成功", ShadowToast.getTextOfLatestToast());
		send(Cocos2dxHandler.HANDLER_SERVICESID, "");
		NdCommplatform nd = NdCommplatform.getInstance();
		// The session id and uin are read from the platform after the call.
		assertEquals("serviceSidAndUinCallback(" + nd.getSessionId() + ", " + nd.getLoginUin() + ")", Cocos2dxHelper.received.get(2));
	}

	@Test
	public void logoutAndExits() {
		// Logout must clear the stored session to an empty string.
		SdkInfo.setSessionId("uc-session");
		send(Cocos2dxHandler.HANDLER_SERVICELOGOUT, "");
		assertEquals("", SdkInfo.getSessionId());
		send(Cocos2dxHandler.HANDLER_EXIT_UC_SDK, "");
		assertTrue(UCGameSDK.defaultSDK().exited);

		// exit91 ends the activity only after a service init; before that it leaves the activity
		// running.
		Library.exit91();
		assertFalse(activity.isFinishing());
		send(Cocos2dxHandler.HANDLER_SERVICEINIT, "");
		Library.exit91();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deviceVersionToastPauseAndForeground() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("866000");
		send(Cocos2dxHandler.HANDLER_GETDEVICEID, "");
		send(Cocos2dxHandler.HANDLER_GET_SYSTEM_VERSION, "");
		// Results come back in the order the messages were sent.
		assertEquals("[deviceIdCallback(866000), getSystemVersionCallback(35)]", Cocos2dxHelper.received.toString());

		Library.showToast("干杯");
		assertEquals("干杯", ShadowToast.getTextOfLatestToast());

		send(Cocos2dxHandler.HANDLER_SERVICEINIT, "");
		// After service init, pause shows exactly one more toast.
		int toasts = shadowOf(app).getShownToasts().size();
		activity.altaRoSdk.pause();
		assertEquals(toasts + 1, shadowOf(app).getShownToasts().size());
		assertTrue(activity.altaRoSdk.isAppOnForeground());
		// A process entry for this package marked background makes isAppOnForeground false, where
		// the default process list counted it as foreground.
		RunningAppProcessInfo behind = new RunningAppProcessInfo(app.getPackageName(), 1, null);
		behind.importance = RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(behind));
		assertFalse(activity.altaRoSdk.isAppOnForeground());
	}

	@Test
	public void payOrdersTenTimesThePriceUnpaid() {
		// Service init runs first because paying needs the platform set up.
		send(Cocos2dxHandler.HANDLER_SERVICEINIT, "");
		NdCommplatform nd = NdCommplatform.getInstance();
		String before = nd.orderSerial;
		// a/100/x is split on "/": orderAmount becomes 1000, ten times 100, x is the description,
		// and a new serial is made for the order.
		send(Cocos2dxHandler.HANDLER_UC_PAY, "a/100/x");
		assertEquals(1000, nd.orderAmount);
		assertEquals("x", nd.orderDescription);
		assertNotNull(nd.orderSerial);
		assertFalse(nd.orderSerial.equals(before));
		assertEquals(NdCommplatform.PAY_UNPAID, nd.ndUniPayForCoin("s", 1, "x", activity));
	}
}
