/*
 * Drives the SDK entry point under Robolectric against a local HTTP server bound where the SDK
 * sends its update check. The server answers that check with a JSON reply chosen per test, serves
 * fixed bytes for any path ending in /pkg, and can hold the check open on a latch. Each test
 * installs a fresh SDK through reflection, calls init, and waits until the initialized flag reads
 * false while idling the main looper. Teardown opens the latch and waits again so no init outlives
 * its test. Tests cover the bundled plug-in, update prompts and downloads, loading dialogs, chat
 * broadcasts, the voice button and the debug flag file.
 */
package com.lorvoro.sdk.entry;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.weldazo.lorvoro.sdk.entry.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LorvoroSDKTest {
    /**
     * Body served for the package URL; downloads are compared byte for byte with it, and its
     * length is sent as pkgSize.
     */
    private static final byte[] PKG = "the new plug-in package".getBytes();
    private static HttpServer server;
    private static String base;
    private static volatile String answer; // the update check's answer; null: no answer (500)
    /**
     * Body of the last version-check request; volatile because the server thread writes it and the
     * test thread reads it.
     */
    private static volatile String request;
    /**
     * Version checks wait on this latch before answering; a count of zero lets them through at
     * once, and a test sets one to keep init running. finishInit counts it down, so the latch is
     * open again for later tests.
     */
    private static volatile CountDownLatch gate = new CountDownLatch(0);

    private Application app;
    private LorvoroSDK sdk;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (server == null) { // listens where raw ver (line 2) sends the update check
            BufferedReader r = new BufferedReader(new InputStreamReader(app.getResources().openRawResource(R.raw.ver)));
            r.readLine();
            URI uri = URI.create(r.readLine());
            // Binding to the host and port of that URL makes the SDK's real request reach this
            // server; it is made once per class and reused by every test.
            server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
            server.createContext("/", LorvoroSDKTest::serve);
            server.start();
            // Used by reply so the package url points back at this same server.
            base = "http://" + uri.getHost() + ":" + uri.getPort();
        }
        // a game process holds one SDK; each test gets a fresh one, as a fresh process would
        Constructor<LorvoroSDK> c = LorvoroSDK.class.getDeclaredConstructor();
        // setAccessible lets the test call a constructor it could not reach directly; writing the
        // static instance field makes later lookups return this new object.
        c.setAccessible(true);
        sdk = c.newInstance();
        Field f = LorvoroSDK.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, sdk);
    }

    @After
    public void finishInit() {
        // The gate is opened first so a held version check can answer; otherwise the wait below
        // would stall until the server's ten-second timeout.
        gate.countDown();
        await(() -> !sdk.initialized.get());
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        server = null;
    }

    /**
     * Serves every path. Non-package requests record their body and block on the gate for up to
     * ten seconds; an interrupt is swallowed and the reply still goes out. A null answer gives
     * status 500 with no body, a package request always gets 200 with PKG.
     */
    private static void serve(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        boolean pkg = ex.getRequestURI().getPath().endsWith("/pkg");
        if (!pkg) {
            request = new String(body, "UTF-8");
            try {
                gate.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
        }
        byte[] out = pkg ? PKG : answer == null ? new byte[0] : answer.getBytes("UTF-8");
        // In HttpServer a length of -1 means no body and 0 would mean chunked, so an empty answer
        // must map to -1.
        ex.sendResponseHeaders(pkg || answer != null ? 200 : 500, out.length > 0 ? out.length : -1);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /**
     * Builds the update check's JSON: update and prompt as given, force always 0, the package URL
     * on this server and PKG's length. For example, reply(1, 0) asks for an update with no prompt.
     */
    private static String reply(int update, int prompt) {
        return "{\"update\":" + update + ",\"force\":0,\"prompt\":" + prompt + ",\"url\":\"" + base
                + "/lorvoro/pkg\",\"pkgSize\":" + PKG.length + "}";
    }

    private void init(String reply, Bundle bundle) {
        // Set before init, since the check can run as soon as init starts.
        answer = reply;
        sdk.init(app, bundle);
    }

    /**
     * Polls the condition every 5 ms for up to 10 s, idling the main looper each round so posted
     * callbacks and dialogs run; the last idle flushes work posted just as the condition turned
     * true.
     */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    private File updateApk() {
        // Where a downloaded update is expected, inside the SDK's update folder.
        return new File(sdk.getUpdateDir() + "/sdk.apk");
    }

    private void assertInstalledBundledPlugin() throws IOException {
        // The installed plug-in must equal raw/sdk byte for byte and have a dex loader, showing
        // the bundled copy was used.
        assertArrayEquals(read(app.getResources().openRawResource(R.raw.sdk)), read(new FileInputStream(sdk.getApkPath())));
        assertNotNull(sdk.getDexLoader());
    }

    private static void assertBackground(View v, int resId) {
        // Compares the resource id the background drawable was created from, since drawables
        // themselves are not compared by value.
        assertEquals(resId, shadowOf(v.getBackground()).getCreatedFromResId());
    }

    private void notify(String what, Intent extras) {
        // The action is the package name, then .lorvoro.notify., then the event such as
        // record_stop; extras ride on the same intent.
        app.sendBroadcast(extras.setAction(app.getPackageName() + ".lorvoro.notify." + what));
    }

    /**
     * Records each callback as text ending in "|", so one string comparison checks both order and
     * values.
     */
    static class Heard implements ChatListener, UnReadMsgCountListener {
        final StringBuilder log = new StringBuilder();

        public void onError(int reason) { log.append("error " + reason + "|"); }
        public void onStartVoice(int code, String name) { log.append("start " + code + " " + name + "|"); }
        public void onStopVoice(String name) { log.append("stop " + name + "|"); }
        public void onUnReadMsgCountChanged(int f, int s) { log.append("unread " + f + " " + s + "|"); }
    }

    // ---- one test a job, as a game calls the entry

    @Test
    public void initWithNoUpdateInstallsBundledPluginAndCarriesOnPastTheFailedLoad() throws Exception {
        // reply(0, 0) means no update and no prompt.
        init(reply(0, 0), new Bundle());
        await(() -> !sdk.initialized.get());
        // The request is a form that names the SDK and its current version.
        assertTrue(request, request.contains("SDKName=LorvoRoSDK") && request.contains("CurVer=1"));
        assertTrue(new File(sdk.getUpdateDir()).isDirectory());
        assertInstalledBundledPlugin();
    }

    @Test
    public void startLorvoroShowsLoadingWhileInitialising() {
        // A closed gate holds the version check, so init is still running when startLorvoro asks
        // for the loading dialog.
        gate = new CountDownLatch(1);
        Bundle bundle = new Bundle();
        bundle.putString(LorvoroSDK.EXTRA_LOADING_TEXT, "请稍候");
        init(reply(0, 0), bundle);
        sdk.startLorvoro(Robolectric.buildActivity(Activity.class).setup().get());
        ProgressDialog dialog = sdk.loadingDialog;
        assertTrue(dialog.isShowing());
        assertEquals("请稍候", shadowOf(dialog).getMessage().toString());
        // Once the main looper runs the dismissal, the SDK must drop its reference to the dialog.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(sdk.loadingDialog);
    }

    @Test
    public void chatNotificationsReachAddedListenersOnly() {
        // A null answer makes the check fail with 500; the chat paths do not need an update reply.
        init(null, new Bundle());
        Heard heard = new Heard();
        sdk.addChatListener(heard);
        sdk.addUnReadMsgCountChangedListener(heard);
        // A null listener is accepted and must not break delivery to the listener already added.
        sdk.addUnReadMsgCountChangedListener(null);
        notify("record_start", new Intent().putExtra("extra_result", 3).putExtra("extra_name", "a"));
        notify("record_stop", new Intent().putExtra("extra_name", "b"));
        notify("recorder_connection_error", new Intent().putExtra("extra_error", 7));
        notify("unreadchange", new Intent().putExtra("extra_friend_unread_count", 2).putExtra("extra_stranger_unread_count", 5));
        // Empty intents show the defaults read by each event: 0 and null for start, null for stop,
        // 1 for an error, and 0, 0 for unread.
        for (String what : new String[] {"record_start", "record_stop", "recorder_connection_error", "unreadchange"})
            notify(what, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        String expected = "start 3 a|stop b|error 7|unread 2 5|start 0 null|stop null|error 1|unread 0 0|";
        assertEquals(expected, heard.log.toString());

        // After removal the same broadcasts must add nothing to the log.
        sdk.removeChatListener(heard);
        sdk.removeUnReadMsgCountChangedListener(heard);
        notify("record_start", new Intent());
        notify("unreadchange", new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected, heard.log.toString());
    }

    @Test
    public void voiceButtonHiddenOutsideMiniModeFailsToStartAndResetsOnStop() {
        init(null, new Bundle());
        VoiceButton button = new VoiceButton(app);
        // A new button starts hidden with either constructor.
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(View.GONE, new VoiceButton(app, Robolectric.buildAttributeSet().build()).getVisibility());

        button.setBackgroundResource(R.drawable.mmiqplus_btn_voice_down);
        // A click outside mini mode fails with a toast and puts back the normal background.
        button.performClick();
        assertEquals("当前不在最小化状态", ShadowToast.getTextOfLatestToast());
        assertBackground(button, R.drawable.mmiqplus_btn_voice);

        button.setBackgroundResource(R.drawable.mmiqplus_btn_voice_down);
        // A record_stop broadcast resets the background too, with no listener added.
        notify("record_stop", new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertBackground(button, R.drawable.mmiqplus_btn_voice);
    }

    @Test
    public void entryActivityShowsItsLayoutWithoutProxyActivity() {
        init(reply(0, 0), new Bundle());
        await(() -> !sdk.initialized.get());
        ActivityController<LorvoroEntryActivity> controller = Robolectric.buildActivity(LorvoroEntryActivity.class).setup();
        LorvoroEntryActivity activity = controller.get();
        assertNotNull(activity.findViewById(R.id.contentView01));
        assertNotNull(activity.findViewById(R.id.contentView02));
        assertEquals(R.id.adcontainer, activity.adContainer.getId());
        controller.pause().stop().destroy();
    }

    @Test
    public void serviceStartsAndCarriesOnWithoutServiceProxy() {
        init(reply(0, 0), new Bundle());
        await(() -> !sdk.initialized.get());
        // Runs create, one start command and destroy; the test passes if none of them throws.
        Robolectric.buildService(LorvoroService.class).create().startCommand(0, 1).destroy();
    }

    // ---- the branches the jobs rest on

    @Test
    public void debugFlagFileTurnsOnInfoLog() throws Exception {
        init(reply(0, 0), new Bundle());
        await(() -> !sdk.initialized.get());
        // Without the flag file nothing is logged under TAG.
        assertTrue(ShadowLog.getLogsForTag(LorvoroSDK.TAG).isEmpty());

        Field f = LorvoroSDK.class.getDeclaredField("baseDir");
        f.setAccessible(true);
        // The flag sits in the SDK's static baseDir and is read by init, so a second init follows;
        // it is deleted before the assert so later tests start without it.
        File flag = new File(f.get(null) + "/dbg.cfg");
        FileOutputStream out = new FileOutputStream(flag);
        out.write(0);
        out.close();
        init(reply(0, 0), new Bundle());
        await(() -> !sdk.initialized.get());
        flag.delete();
        assertFalse(ShadowLog.getLogsForTag(LorvoroSDK.TAG).isEmpty());
    }

    @Test
    public void noAnswerGoesOnWithVersionCheck() throws Exception {
        // An answer of 500 with no body is treated like no update: the bundled plug-in is still
        // installed.
        init(null, new Bundle());
        await(() -> !sdk.initialized.get());
        assertInstalledBundledPlugin();
    }

    @Test
    public void updatePromptCancelGoesOnWithVersionCheck() throws Exception {
        init(reply(1, 1), new Bundle());
        // reply(1, 1) asks for an update with a prompt; the prompt is shown through the main
        // looper, so await keeps idling until it exists.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("更新提示", shadowOf(prompt).getTitle().toString());
        // Cancelling skips the download, so no update file appears.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> !sdk.initialized.get());
        assertInstalledBundledPlugin();
        assertFalse(updateApk().exists());
    }

    @Test
    public void updatePromptConfirmDownloadsWithProgress() throws Exception {
        init(reply(1, 1), new Bundle());
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Confirming replaces the prompt with a progress dialog, which closes when the download
        // ends.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress instanceof ProgressDialog);
        await(() -> !progress.isShowing());
        assertArrayEquals(PKG, read(new FileInputStream(updateApk())));
    }

    @Test
    public void updateWithoutPromptDownloadsWithoutAsking() throws Exception {
        init(reply(1, 0), new Bundle());
        // Both must hold: the file is written and init has finished.
        await(() -> updateApk().exists() && !sdk.initialized.get());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(PKG, read(new FileInputStream(updateApk())));
    }

    @Test
    public void loadingDialogOfRoomDefaultsItsTextAndGoesOnceInitialised() {
        // The gate is closed again so init stays in progress during both launchatRoom calls.
        gate = new CountDownLatch(1);
        init(reply(0, 0), new Bundle());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.launchatRoom(activity, 7, "room");
        // With no EXTRA_LOADING_TEXT in the bundle, the message defaults to loading....
        assertEquals("loading...", shadowOf(sdk.loadingDialog).getMessage().toString());
        sdk.loadingDialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(sdk.loadingDialog);

        sdk.launchatRoom(activity, 7, "room");
        // The second dialog is kept to check that it closes once init ends; startLorvoro
        // afterwards then shows no new one.
        ProgressDialog dialog = sdk.loadingDialog;
        gate.countDown();
        await(() -> !sdk.initialized.get());
        sdk.startLorvoro(activity);
        assertFalse(dialog.isShowing());
        assertNull(sdk.loadingDialog);
    }

    @Test
    public void voiceButtonDragStaysOnScreenAndIsNoClick() {
        // No init here: the button is tested on its own.
        VoiceButton button = new VoiceButton(app);
        // The button spans 10 to 60, 50 px square. The touch at 20, 20 moves to -80, -80, a drag
        // of 100 px up and left that would put left at -90, so it is held at 0, 0 and keeps its 50
        // px size.
        button.layout(10, 10, 60, 60);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -80, -80, 0));
        assertEquals(0, button.getLeft());
        assertEquals(0, button.getTop());
        assertEquals(50, button.getRight());
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -80, -80, 0));
        // After a drag, the click is expected to do nothing, so no toast appears.
        button.performClick();
        assertNull(ShadowToast.getLatestToast());
    }
}
