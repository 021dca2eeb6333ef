/*
 * Robolectric tests for the push resource download and message parsing code, run against a
 * loopback HTTP server started fresh for each test. Each test empties the static
 * ServiceInterface.REPORTS list first. It then checks which report codes the code under test
 * appended and which files it wrote under the app's files or cache directory. The server counts
 * every request in hits, so a test can prove that a refused input never reached the network. The
 * tests cover PushMessage.resolve and its download helpers, NotificationMessage.parseJson, the
 * type and display accessors, and dispatch of notification and custom messages.
 */
package cn.jpush.android.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.JPushConfig;
import cn.jpush.android.service.ServiceInterface;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
   private Application app;
   private HttpServer server;
   private String base;
   /**
    * An AtomicInteger because the server bumps it on its own thread; it counts every request since
    * setUp and is zeroed only where a test sets it.
    */
   private final AtomicInteger hits = new AtomicInteger();

   @Before
   public void setUp() throws Exception {
      app = RuntimeEnvironment.getApplication();
      // REPORTS is static and would otherwise carry reports over from earlier tests.
      ServiceInterface.REPORTS.clear();
      // Paths under /ok answer 200 with the path as the body; any other path answers 404.
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/", exchange -> {
         hits.incrementAndGet();
         // The raw path becomes the body, so a download of ok/a.png saves the bytes "/ok/a.png",
         // which downloadResourceSavesIntoMessageFolder compares against the file.
         String path = exchange.getRequestURI().getRawPath();
         byte[] body = path.getBytes("UTF-8");
         exchange.sendResponseHeaders(path.startsWith("/ok") ? 200 : 404, body.length);
         try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
         }
      });
      server.start();
      // The trailing slash lets tests append relative paths such as ok/a.png.
      base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
   }

   @After
   public void tearDown() {
      server.stop(0);
   }

   /**
    * Report codes in the order they were added, so a test can check the sequence as well as the
    * set.
    */
   private static List<Integer> reportedCodes() {
      List<Integer> codes = new ArrayList<>();
      for (ServiceInterface.Report report : ServiceInterface.REPORTS) {
         codes.add(report.code);
      }
      return codes;
   }

   /**
    * msgType 1 counts as a plain notice: isNotice is true and isPopup is false.
    */
   private static NotificationMessage notice(String msgId) {
      NotificationMessage message = new NotificationMessage();
      message.msgId = msgId;
      message.msgType = 1;
      return message;
   }

   // resolve

   @Test
   public void resolveSavesEachResourceByItsLastSegment() {
      // resolve returns the same message object and fills localPaths with filesDir/msgId/last URL
      // segment, in URL order, without adding any report.
      NotificationMessage message = notice("m1");
      message.resourceUrls = Arrays.asList(base + "ok/a.png", base + "ok/b.css");

      assertEquals(message, PushMessage.resolve(app, message));
      assertEquals(Arrays.asList(app.getFilesDir() + File.separator + "m1" + File.separator + "a.png",
            app.getFilesDir() + File.separator + "m1" + File.separator + "b.css"), message.localPaths);
      assertTrue(ServiceInterface.REPORTS.isEmpty());
   }

   @Test
   public void resolveReportsFailedDownloadAndGivesNull() {
      // A 404 makes resolve return null after two reports in order: 1020 for the failed download,
      // carrying the msgId and the URL in its detail, then 1014.
      NotificationMessage message = notice("m1");
      message.resourceUrls = Arrays.asList(base + "missing.png");

      assertNull(PushMessage.resolve(app, message));
      assertEquals(Arrays.asList(1020, 1014), reportedCodes());
      assertEquals("m1", ServiceInterface.REPORTS.get(0).msgId);
      assertTrue(ServiceInterface.REPORTS.get(0).detail.contains(base + "missing.png"));
   }

   @Test
   public void resolveRefusesEmptyUrlAndMessageWithoutUrls() {
      // An empty URL and a message with no resourceUrls each return null and add one 1014 report,
      // and neither sends a request.
      NotificationMessage empty = notice("m1");
      empty.resourceUrls = Arrays.asList("");
      NotificationMessage none = notice("m2");

      assertNull(PushMessage.resolve(app, empty));
      assertNull(PushMessage.resolve(app, none));
      assertEquals(Arrays.asList(1014, 1014), reportedCodes());
      assertEquals(0, hits.get());
   }

   // downloadResource and downloadResources

   @Test
   public void downloadResourceSavesIntoMessageFolder() throws Exception {
      // The saved file holds the response body, which the server sets to the request path.
      String path = PushMessage.downloadResource(base + "ok/a.png", "m1", "a.png", app);

      assertEquals(app.getFilesDir() + File.separator + "m1" + File.separator + "a.png", path);
      assertArrayEquals("/ok/a.png".getBytes("UTF-8"), Files.readAllBytes(new File(path).toPath()));
   }

   @Test
   public void downloadResourcesSavesEachIntoMessageOrSecondaryFolder() throws Exception {
      // The hidden prefix is empty, so every name is taken as a full URL and saved by its last segment.
      ArrayList<String> names = new ArrayList<>(Arrays.asList(base + "ok/a.png", base + "ok/b.css"));

      assertTrue(PushMessage.downloadResources(names, app, base, "m1", false));
      assertTrue(PushMessage.downloadResources(names, app, base, "m2", true));
      assertTrue(new File(app.getFilesDir(), "m1/a.png").isFile());
      assertTrue(new File(app.getFilesDir(), "m1/b.css").isFile());
      assertTrue(new File(app.getCacheDir(), "m2/b.css").isFile());
      assertFalse(new File(app.getFilesDir(), "m2").exists());
      assertTrue(ServiceInterface.REPORTS.isEmpty());
   }

   @Test
   public void downloadsReportFailuresAndRefuseInvalidUrl() {
      // A 404 gives an empty path and a 1020 report. downloadResources returns false but still
      // saves the URL that answers, so one failure does not stop the others.
      ArrayList<String> names = new ArrayList<>(Arrays.asList(base + "missing.png", base + "ok/b.css"));

      assertEquals("", PushMessage.downloadResource(base + "missing.png", "m1", "a.png", app));
      assertFalse(PushMessage.downloadResources(names, app, base, "m2", false));
      assertTrue(new File(app.getFilesDir(), "m2/b.css").isFile());
      assertEquals(Arrays.asList(1020, 1020), reportedCodes());
      assertEquals("m2", ServiceInterface.REPORTS.get(1).msgId);

      // From here, a non-HTTP URL and a base that is not a URL send no request, create no folder
      // and add no report.
      hits.set(0);
      assertEquals("", PushMessage.downloadResource("ftp://127.0.0.1/a.png", "m1", "a.png", app));
      PushMessage.downloadResources(names, app, "not a url", "m3", false);
      assertEquals(0, hits.get());
      assertFalse(new File(app.getFilesDir(), "m3").exists());
      assertEquals(2, ServiceInterface.REPORTS.size());
   }

   @Test
   public void downloadsRefuseNamesLeavingTheFolder() {
      // Both a target name of ../evil.png and a URL whose last segment is .. are refused before
      // anything is written and without a report.
      ArrayList<String> names = new ArrayList<>(Arrays.asList(base + "ok/.."));

      assertEquals("", PushMessage.downloadResource(base + "ok/a.png", "m1", "../evil.png", app));
      assertFalse(PushMessage.downloadResources(names, app, base, "m2", false));
      assertFalse(new File(app.getFilesDir(), "evil.png").exists());
      assertTrue(ServiceInterface.REPORTS.isEmpty());
   }

   // parseJson

   @Test
   public void parseJsonReadsFieldsAndHandsBodyToParseExtras() throws Exception {
      // Every hidden field name is empty, so the one value under "" is read for each of them.
      JSONObject body = new JSONObject().put("", new JSONArray().put(base + "ok/a.png"))
            .put("title", "Title").put("text", "Text").put("subtitle", " Sub ");
      NotificationMessage message = notice("m1");
      message.allowFallback = true;
      message.autoDownload = true;

      // The outer "" value is the body, so extrasJson and iconName both read back its text. Titles
      // come from the body's named keys, and the subtitle is trimmed from " Sub " to "Sub".
      assertTrue(message.parseJson(app, new JSONObject().put("", body)));
      assertEquals(body.toString(), message.extrasJson);
      assertEquals(Arrays.asList(base + "ok/a.png"), message.resourceUrls);
      assertTrue(message.vibrate);
      assertEquals(3, message.retryLimit);
      assertEquals(body.toString(), message.iconName);
      assertTrue(message.isHidden());
      assertEquals("Title", message.getDisplayTitle());
      assertEquals("Text", message.getDisplayText());
      assertEquals("Sub", message.getSubtitle());
      assertTrue(ServiceInterface.REPORTS.isEmpty());
   }

   @Test
   public void parseJsonTakesDefaultIconOnlyWhenAllowed() throws Exception {
      NotificationMessage strict = notice("m1");
      NotificationMessage fallback = notice("m2");
      fallback.allowFallback = true;
      NotificationMessage auto = notice("m3");
      auto.allowFallback = true;
      auto.autoDownload = true;

      // With no icon in the JSON, the result depends on the flags. With neither flag set,
      // parseJson returns false, leaves an empty icon and adds one 996 report for m1.
      // allowFallback alone takes the default icon but still returns false without a report, and
      // adding autoDownload makes the call return true.
      assertFalse(strict.parseJson(app, new JSONObject()));
      assertFalse(fallback.parseJson(app, new JSONObject()));
      assertTrue(auto.parseJson(app, new JSONObject()));
      assertEquals("", strict.iconName);
      assertEquals(JPushConfig.defaultIconName, fallback.iconName);
      assertEquals(JPushConfig.defaultIconName, auto.iconName);
      assertEquals(Arrays.asList(996), reportedCodes());
      assertEquals("m1", ServiceInterface.REPORTS.get(0).msgId);
   }

   @Test
   public void parseJsonReportsMessageItCannotRead() throws Exception {
      NotificationMessage plain = notice("m1");
      NotificationMessage badExtras = notice("m2");

      // A plain number and an object nested under "" both make parseJson return false, with one
      // 996 report each.
      assertFalse(plain.parseJson(app, new JSONObject().put("", 5)));
      assertFalse(badExtras.parseJson(app, new JSONObject().put("", new JSONObject().put("", 5))));
      // The plain value is read as every field, the content gaining the identifier between its characters.
      String id = ServiceInterface.getIdentifier(app);
      assertEquals(5, plain.retryLimit);
      assertTrue(plain.silent);
      assertEquals(5, plain.notifyType);
      assertEquals(id + "5" + id, plain.content);
      // A plain value leaves extrasJson and noticeTitle unset.
      assertNull(plain.extrasJson);
      assertNull(plain.noticeTitle);
      assertEquals(Arrays.asList(996, 996), reportedCodes());
      assertEquals("m2", ServiceInterface.REPORTS.get(1).msgId);
   }

   // Types, display texts and dispatch

   @Test
   public void typesAndDisplayTextsFollowMsgType() {
      // msgType 3 counts as both notice and popup, and 2 as a message only. An empty notice
      // subtitle reads back as null, while a custom subtitle is trimmed. A hidden custom message
      // keeps its title but gives empty text and subtitle, and one with only setTitle gives an
      // empty display title.
      NotificationMessage popup = notice("m1");
      popup.msgType = 3;
      popup.noticeTitle = "T";
      popup.noticeText = "X";
      popup.noticeSubtitle = "";
      CustomMessage custom = new CustomMessage();
      custom.msgType = 2;
      custom.messageTitle = "CT";
      custom.messageText = "CX";
      custom.messageSubtitle = " CS ";
      CustomMessage hidden = new CustomMessage();
      hidden.setTitle("H");
      hidden.setHidden(true);
      CustomMessage other = new CustomMessage();
      other.setTitle("H");

      assertTrue(popup.isNotice() && popup.isPopup() && !popup.isMessage());
      assertTrue(notice("m2").isNotice() && !notice("m2").isPopup());
      assertTrue(custom.isMessage() && !custom.isNotice() && !custom.isPopup());
      assertEquals(Arrays.asList("T", "X", null), Arrays.asList(popup.getDisplayTitle(), popup.getDisplayText(), popup.getSubtitle()));
      assertEquals(Arrays.asList("CT", "CX", "CS"), Arrays.asList(custom.getDisplayTitle(), custom.getDisplayText(), custom.getSubtitle()));
      assertEquals(Arrays.asList("H", "", ""), Arrays.asList(hidden.getDisplayTitle(), hidden.getDisplayText(), hidden.getSubtitle()));
      assertEquals("", other.getDisplayTitle());
   }

   @Test
   public void notificationDispatchPostsItsNotification() {
      NotificationMessage message = notice("m1");
      message.noticeTitle = "Title";
      message.noticeText = "Text";
      message.iconName = JPushConfig.defaultIconName;

      // dispatch posts exactly one notification, and the default icon name resolves to the app's
      // R.drawable.icon.
      message.dispatch(app);

      NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
      List<Notification> posted = shadowOf(manager).getAllNotifications();
      assertEquals(1, posted.size());
      assertEquals(com.velbemex.cbsns91.R.drawable.icon, posted.get(0).icon);
      assertEquals("Title", shadowOf(posted.get(0)).getContentTitle());
      assertEquals("Text", shadowOf(posted.get(0)).getContentText());
   }

   @Test
   public void customDispatchBroadcastsTheMessage() {
      CustomMessage message = new CustomMessage();
      message.msgId = "m1";
      message.msgType = 2;
      message.messageTitle = "Title";
      message.messageText = "Text";

      // A custom message goes out as a single broadcast carrying id, title and text extras, with
      // the package name as its category.
      message.dispatch(app);

      List<Intent> sent = shadowOf(app).getBroadcastIntents();
      assertEquals(1, sent.size());
      assertEquals("m1", sent.get(0).getStringExtra("cn.jpush.android.MSG_ID"));
      assertEquals("Title", sent.get(0).getStringExtra("cn.jpush.android.TITLE"));
      assertEquals("Text", sent.get(0).getStringExtra("cn.jpush.android.MESSAGE"));
      assertTrue(sent.get(0).hasCategory(app.getPackageName()));
   }
}
