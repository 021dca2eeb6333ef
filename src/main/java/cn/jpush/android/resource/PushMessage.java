/*
 * Base type for pushed messages. parseJson fills the public fields from a message JSON object,
 * using a default for each absent key, then passes the inner content object to the subclass's
 * parseExtras; dispatch is also left to subclasses. The static helpers download message resources
 * into a per-message directory and report failed downloads through ServiceInterface with the
 * message id and status 1020. JSON keys and log prefixes come from the STRINGS table, which is
 * built once when the class loads. The msgType field decides how the display getters read subclass
 * fields: types 1 and 3 as NotificationMessage, type 2 as CustomMessage.
 */
package cn.jpush.android.resource;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.JPushConfig;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.util.AndroidUtil;
import cn.jpush.android.util.FileUtils;
import cn.jpush.android.util.HttpUtils;
import cn.jpush.android.util.Logger;
import cn.jpush.android.util.PathUtils;
import cn.jpush.android.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PushMessage implements Serializable {
   /**
    * Thirty entries, indexed 0 to 29, filled by the static initializer; the parsing and download
    * code reads JSON keys and prefixes only from here.
    */
   private static final String[] STRINGS;
   public String title;
   public String content;
   public String ticker;
   public String extraText;
   public String subtitleText;
   public String iconUrl;
   public String imageUrl;
   public String bigText;
   public int layoutId;
   public int badgeCount;
   public boolean repeatable = false;
   /**
    * Null until parseJson finds a resource array in the extras object; resolve downloads these
    * URLs in list order.
    */
   public List<String> resourceUrls = null;
   public boolean vibrate;
   public boolean silent;
   public String sound;
   public String soundName;
   public List attachments;
   public int flags;
   public int lifetime;
   public int threshold;
   public boolean oneTime = false;
   public int delaySeconds;
   public int sortOrder;
   public int maxCount;
   public String summary;
   public String channel;
   public String sender;
   public int notifyType;
   /**
    * Set to a new list on each resolve call and filled with the saved file paths, in the same
    * order as resourceUrls.
    */
   public ArrayList<String> localPaths = null;
   public String jumpUrl;
   public String extrasJson;
   public String largeIconUrl;
   public String iconName;
   public String actionUrl;
   public int intervalSeconds;
   /**
    * Private, unlike most fields; parseJson sets it when both allowFallback and autoDownload are
    * true, and getDisplayTitle returns title only while it is set.
    */
   private boolean hidden = false;
   public int retryLimit;
   public boolean autoDownload;
   public int msgType;
   public String msgId;
   public int retryTimes;
   /**
    * Not read from JSON by parseJson; it must be set before parseJson runs, because it decides
    * both the missing-icon case and the missing-content case.
    */
   public boolean allowFallback;
   public boolean pinned = false;
   public boolean dismissable = false;
   public boolean persistent = false;
   public boolean ongoing = false;

   // Decodes the obfuscated string table
   static {
      // Runs one pass per table entry: each entry's characters are XORed with one of five keys
      // chosen by character position modulo 5, and the result is interned and stored at the next
      // index.
      String[] strings = new String[30];
      int index = 0;
      String encoded = "";
      int state = -1;
      nextString: while (true) {
         char[] chars = encoded.toCharArray();
         int length = chars.length;
         int pos = 0;
         int skipDecode;
         // A one-character entry goes straight to decoding; otherwise the length check runs first,
         // and the loop then alternates between checking and decoding one character at a time.
         if (length == 1) {
            skipDecode = 0;
         } else {
            skipDecode = 1;
         }
         while (true) {
            if (skipDecode == 0) {
               int keyIndex = pos;
               char[] buffer = chars;
               while (true) {
                  char ch = buffer[pos];
                  int key;
                  switch (keyIndex % 5) {
                     case 0:
                        key = 91;
                        break;
                     case 1:
                        key = 22;
                        break;
                     case 2:
                        key = 37;
                        break;
                     case 3:
                        key = 28;
                        break;
                     default:
                        key = 75;
                        break;
                  }
                  // Decodes the character in place in the char array; the String is built from
                  // this array only once pos reaches the length.
                  buffer[pos] = (char) (key ^ ch);
                  pos = keyIndex + 1;
                  if (length != 0) {
                     break;
                  }
                  buffer = chars;
                  keyIndex = pos;
                  pos = length;
               }
               skipDecode = 1;
               continue;
            }
            if (length <= pos) {
               String value = new String(chars).intern();
               // state starts at -1, so the default branch stores entry 0; cases 0 to 28 then
               // store entries 1 to 29, each naming the next index and state.
               switch (state) {
                  case 0:
                     strings[index] = value;
                     index = 2;
                     encoded = "";
                     state = 1;
                     continue nextString;
                  case 1:
                     strings[index] = value;
                     index = 3;
                     encoded = "";
                     state = 2;
                     continue nextString;
                  case 2:
                     strings[index] = value;
                     index = 4;
                     encoded = "";
                     state = 3;
                     continue nextString;
                  case 3:
                     strings[index] = value;
                     index = 5;
                     encoded = "";
                     state = 4;
                     continue nextString;
                  case 4:
                     strings[index] = value;
                     index = 6;
                     encoded = "";
                     state = 5;
                     continue nextString;
                  case 5:
                     strings[index] = value;
                     index = 7;
                     encoded = "";
                     state = 6;
                     continue nextString;
                  case 6:
                     strings[index] = value;
                     index = 8;
                     encoded = "";
                     state = 7;
                     continue nextString;
                  case 7:
                     strings[index] = value;
                     index = 9;
                     encoded = "";
                     state = 8;
                     continue nextString;
                  case 8:
                     strings[index] = value;
                     index = 10;
                     encoded = "";
                     state = 9;
                     continue nextString;
                  case 9:
                     strings[index] = value;
                     index = 11;
                     encoded = "";
                     state = 10;
                     continue nextString;
                  case 10:
                     strings[index] = value;
                     index = 12;
                     encoded = "";
                     state = 11;
                     continue nextString;
                  case 11:
                     strings[index] = value;
                     index = 13;
                     encoded = "";
                     state = 12;
                     continue nextString;
                  case 12:
                     strings[index] = value;
                     index = 14;
                     encoded = "";
                     state = 13;
                     continue nextString;
                  case 13:
                     strings[index] = value;
                     index = 15;
                     encoded = "";
                     state = 14;
                     continue nextString;
                  case 14:
                     strings[index] = value;
                     index = 16;
                     encoded = "";
                     state = 15;
                     continue nextString;
                  case 15:
                     strings[index] = value;
                     index = 17;
                     encoded = "";
                     state = 16;
                     continue nextString;
                  case 16:
                     strings[index] = value;
                     index = 18;
                     encoded = "";
                     state = 17;
                     continue nextString;
                  case 17:
                     strings[index] = value;
                     index = 19;
                     encoded = "";
                     state = 18;
                     continue nextString;
                  case 18:
                     strings[index] = value;
                     index = 20;
                     encoded = "";
                     state = 19;
                     continue nextString;
                  case 19:
                     strings[index] = value;
                     index = 21;
                     encoded = "";
                     state = 20;
                     continue nextString;
                  case 20:
                     strings[index] = value;
                     index = 22;
                     encoded = "";
                     state = 21;
                     continue nextString;
                  case 21:
                     strings[index] = value;
                     index = 23;
                     encoded = "";
                     state = 22;
                     continue nextString;
                  case 22:
                     strings[index] = value;
                     index = 24;
                     encoded = "";
                     state = 23;
                     continue nextString;
                  case 23:
                     strings[index] = value;
                     index = 25;
                     encoded = "";
                     state = 24;
                     continue nextString;
                  case 24:
                     strings[index] = value;
                     index = 26;
                     encoded = "";
                     state = 25;
                     continue nextString;
                  case 25:
                     strings[index] = value;
                     index = 27;
                     encoded = "";
                     state = 26;
                     continue nextString;
                  case 26:
                     strings[index] = value;
                     index = 28;
                     encoded = "";
                     state = 27;
                     continue nextString;
                  case 27:
                     strings[index] = value;
                     index = 29;
                     encoded = "";
                     state = 28;
                     continue nextString;
                  case 28:
                     strings[index] = value;
                     // STRINGS is assigned only after index 29 is stored, so the static field is
                     // never visible partly filled.
                     STRINGS = strings;
                     break nextString;
                  default:
                     strings[index] = value;
                     index = 1;
                     encoded = "";
                     state = 0;
                     continue nextString;
               }
            }
            skipDecode = 0;
         }
      }
   }
   
   /**
    * sortOrder and lifetime start at -1, and parseJson keeps sortOrder at -1 when the message has
    * no options object.
    */
   public PushMessage() {
      this.sortOrder = -1;
      this.lifetime = -1;
      this.localPaths = null;
      this.extraText = "";
   }

   /**
    * Downloads every resource URL of the message; on any failure the
    * failure is reported and null is returned.
    */
   public static PushMessage resolve(Context context, PushMessage message) {
      boolean downloaded;
      // The labelled block gives a single exit: every failure breaks out with downloaded false,
      // and only a full pass over the list sets it true.
      download: {
         // A null or empty URL list counts as a failure, so the message is reported with 1014 and
         // null is returned.
         if (message.resourceUrls != null && message.resourceUrls.size() > 0) {
            // Replaces any earlier list, so a second call does not keep paths from the first;
            // after a failure the paths saved before it stay in the list.
            message.localPaths = new ArrayList<>();
            for (String url : message.resourceUrls) {
               if (!StringUtils.isEmpty(url)) {
                  byte[] data = HttpUtils.download(url, 5, 5000L, 4);
                  if (data != null) {
                     try {
                        String fileName = FileUtils.getFileName(url);
                        String path = childPath(PathUtils.getDownloadDir(context, message.msgId), fileName);
                        // childPath can throw IOException when the file name resolves outside the
                        // message directory, and that takes the catch path below as a failed
                        // resolve.
                        if (FileUtils.saveFile(path, data, context)) {
                           message.localPaths.add(path);
                           new StringBuilder(STRINGS[26]).append(path).toString();
                           Logger.logVerbose();
                           continue;
                        }
                        Logger.logError();
                        downloaded = false;
                        break download;
                     } catch (IOException e) {
                        Logger.logException();
                        downloaded = false;
                        break download;
                     }
                  }
                  new StringBuilder(STRINGS[25]).append(url).toString();
                  Logger.logWarning();
                  // A failed download reports 1020 with a detail built from the URL, and the
                  // failure path below then also reports 1014 for the same message.
                  ServiceInterface.reportStatusWithDetail(message.msgId, 1020, AndroidUtil.getFailureDetail(context, url), context);
                  downloaded = false;
                  break download;
               }
               // An empty URL anywhere in the list fails the whole resolve.
               Logger.logError();
               downloaded = false;
               break download;
            }
            downloaded = true;
         } else {
            Logger.logError();
            downloaded = false;
         }
      }

      if (downloaded) {
         Logger.logInfo();
         return message;
      } else {
         Logger.logWarning();
         // On any failure the caller gets null rather than a partly downloaded message.
         ServiceInterface.reportStatus(message.msgId, 1014, context);
         return null;
      }
   }

   /**
    * Downloads one file for a message and returns its saved path, or "" on any failure, so callers
    * test for an empty result rather than null.
    */
   static String downloadResource(String url, String msgId, String fileName, Context context) {
      new StringBuilder(STRINGS[27]).append(url).toString();
      Logger.logVerbose();
      // Invalid input returns "" without reporting anything; only a failed download is reported.
      if (MessageHelper.isValidUrl(url) && context != null && !TextUtils.isEmpty(msgId) && !TextUtils.isEmpty(fileName)) {
         byte[] data = HttpUtils.download(url, 5, 5000L, 4);
         if (data != null) {
            try {
               String path = childPath(PathUtils.getDownloadDir(context, msgId), fileName);
               // A save failure or a rejected path is logged but not reported through
               // ServiceInterface, unlike a failed download.
               if (!FileUtils.saveFile(path, data, context)) {
                  Logger.logSaveFailure();
                  return "";
               }
               new StringBuilder(STRINGS[26]).append(path).toString();
               Logger.logVerbose();
               return path;
            } catch (IOException e) {
               Logger.logSaveFailure();
               return "";
            }
         }
         ServiceInterface.reportStatusWithDetail(msgId, 1020, AndroidUtil.getFailureDetail(context, url), context);
      }

      return "";
   }

   /**
    * Unlike resolve, a failed file does not stop the loop; every remaining file is still tried,
    * and the result is false if any one failed.
    */
   static boolean downloadResources(ArrayList<String> fileNames, Context context, String baseUrl, String msgId, boolean useSecondaryDir) {
      boolean allSaved = true;
      new StringBuilder(STRINGS[28]).append(baseUrl).toString();
      Logger.logVerbose();
      if (MessageHelper.isValidUrl(baseUrl) && context != null && fileNames.size() > 0 && !TextUtils.isEmpty(msgId)) {
         allSaved = true;
         for (String fileName : fileNames) {
            String url;
            if (fileName != null && !fileName.startsWith(STRINGS[29])) {
               url = baseUrl + fileName;
            } else {
               url = fileName;
            }

            byte[] data = HttpUtils.download(url, 5, 5000L, 4);
            if (data != null) {
               try {
                  // For a full URL, the name saved on disk is taken from the URL.
                  if (fileName.startsWith(STRINGS[29])) {
                     fileName = FileUtils.getFileName(fileName);
                  }

                  String path;
                  // useSecondaryDir picks which per-message directory PathUtils gives, so callers
                  // must use the same flag when they read the files back.
                  if (!useSecondaryDir) {
                     path = childPath(PathUtils.getDownloadDir(context, msgId), fileName);
                  } else {
                     path = childPath(PathUtils.getSecondaryDownloadDir(context, msgId), fileName);
                  }

                  if (!FileUtils.saveFile(path, data, context)) {
                     allSaved = false;
                     continue;
                  }
                  new StringBuilder(STRINGS[26]).append(path).toString();
                  Logger.logVerbose();
                  continue;
               } catch (IOException e) {
                  Logger.logException();
                  allSaved = false;
                  continue;
               }
            }
            // Reached only when the download returns null; a failed save continues to the next
            // file before this line.
            ServiceInterface.reportStatusWithDetail(msgId, 1020, AndroidUtil.getFailureDetail(context, url), context);
            allSaved = false;
         }
      }

      return allSaved;
   }

   /**
    * Canonicalizes the directory and the joined target, and rejects any name that does not resolve
    * strictly inside the directory. For example, "../x" resolves to the parent and throws an
    * IOException that carries the name.
    */
   private static String childPath(String dir, String fileName) throws IOException {
      File base = new File(dir).getCanonicalFile();
      File target = new File(base, fileName).getCanonicalFile();
      if (!target.getPath().startsWith(base.getPath() + File.separator)) {
         throw new IOException(fileName);
      }
      // The returned path joins the two strings as given, not the canonical form that was checked.
      return dir + fileName;
   }

   /**
    * Each subclass defines how a parsed message is shown or delivered.
    */
   public abstract void dispatch(Context context);

   public final void setTitle(String title) {
      this.title = title;
   }

   public final void setHidden(boolean hidden) {
      this.hidden = hidden;
   }

   /**
    * Types 1 and 3 are treated as notices, so getDisplayTitle, getDisplayText and getSubtitle cast
    * such messages to NotificationMessage.
    */
   public final boolean isNotice() {
      return this.msgType == 3 || this.msgType == 1;
   }

   /**
    * Receives the content object found by parseJson; its boolean becomes parseJson's result.
    */
   protected abstract boolean parseExtras(Context context, JSONObject json);

   public final boolean isMessage() {
      return this.msgType == 2;
   }

   /**
    * msgId, allowFallback and autoDownload must be set before this call, because the reports and
    * the fallback branches below read them. It returns false after reporting 996 when the extras
    * are malformed or the icon is missing with no fallback.
    */
   public final boolean parseJson(Context context, JSONObject json) {
      boolean result = false;
      Logger.logVerbose();
      // Absent keys fall back to fixed defaults: a retry limit of 3, notify type 1, empty strings
      // for the text fields.
      this.retryLimit = json.optInt(STRINGS[8], 3);
      // Numeric flags become booleans by testing > 0, so 0, negative or absent all give false.
      this.silent = json.optInt(STRINGS[2], 0) > 0;
      this.ongoing = json.optInt(STRINGS[4], 0) > 0;
      this.intervalSeconds = json.optInt(STRINGS[1], 0);
      this.notifyType = json.optInt(STRINGS[22], 1);
      this.sender = json.optString(STRINGS[12], "");
      this.iconName = json.optString(STRINGS[19], "");
      this.content = json.optString(STRINGS[15], "");
      this.imageUrl = json.optString(STRINGS[21]);
      this.extraText = json.optString(STRINGS[18], "");
      this.jumpUrl = json.optString(STRINGS[23], "");
      // The options object is optional; without it sortOrder stays -1 from the constructor and the
      // other option fields keep their Java defaults.
      JSONObject options = json.optJSONObject(STRINGS[3]);
      if (options != null) {
         Logger.logInfo();
         this.sortOrder = options.optInt(STRINGS[14], -1);
         this.maxCount = options.optInt(STRINGS[10], -1);
         this.delaySeconds = options.optInt(STRINGS[11], -1);
         this.actionUrl = options.optString(STRINGS[16]);
         this.layoutId = options.optInt(STRINGS[7]);
         // Integer.MIN_VALUE marks a threshold absent from a present options object, which is
         // different from the 0 left when there are no options at all.
         this.threshold = options.optInt(STRINGS[5], Integer.MIN_VALUE);
         this.flags = options.optInt(STRINGS[13], 0);
      }

      // The test is on extraText, but the substitution changes content: every match of the
      // STRINGS[6] regular expression becomes STRINGS[24] plus the ServiceInterface identifier.
      // Because replaceAll reads '$' and '\' in the replacement as special characters, an
      // identifier containing them would not be copied literally.
      if (!StringUtils.isEmpty(this.extraText)) {
         this.content = this.content.replaceAll(STRINGS[6], new StringBuilder(STRINGS[24]).append(ServiceInterface.getIdentifier(context)).toString());
      }

      JSONObject extras = json.optJSONObject(STRINGS[9]);
      if (extras != null) {
         Logger.logInfo();
         try {
            // extrasJson is stored before the array is read, so it stays set even when the parse
            // then fails.
            this.extrasJson = extras.toString();
            // getJSONArray throws when the key is missing or is not an array, so an extras object
            // without resource URLs fails the whole parse with 996.
            JSONArray urls = extras.getJSONArray(STRINGS[17]);
            int length = urls.length();
            this.resourceUrls = new LinkedList<>();

            for (int i = 0; i < length; i++) {
               this.resourceUrls.add(urls.getString(i));
            }

            // Vibration defaults to on when the extras object lacks the key, and is skipped
            // entirely if the array read above threw.
            this.vibrate = extras.optInt(STRINGS[20], 1) > 0;
         } catch (Exception e) {
            Logger.logException();
            ServiceInterface.reportStatus(this.msgId, 996, context);
            return result;
         }
      }

      // A missing icon name is fatal unless allowFallback is set, in which case the configured
      // default icon is used.
      if (StringUtils.isEmpty(this.iconName)) {
         if (!this.allowFallback) {
            Logger.logDebug();
            ServiceInterface.reportStatus(this.msgId, 996, context);
            return result;
         }

         Logger.logDebug();
         this.iconName = JPushConfig.defaultIconName;
      }

      // A null content object ends parsing: it counts as success only for fallback messages that
      // also auto-download, and parseExtras is never called.
      JSONObject body = MessageHelper.extractContentJson(context, this.msgId, json, STRINGS[0]);
      if (body == null) {
         if (this.allowFallback && this.autoDownload) {
            result = true;
         }

         return result;
      }

      // Marks fallback auto-download messages as hidden before the subclass parses its content.
      if (this.allowFallback && this.autoDownload) {
         this.hidden = true;
      }

      return this.parseExtras(context, body);
   }

   public final boolean isPopup() {
      return this.msgType == 3;
   }

   /**
    * Notices and messages read their subclass titles; any other type gets title only when hidden
    * is set, and "" otherwise.
    */
   public final String getDisplayTitle() {
      return this.isNotice()?((NotificationMessage)this).noticeTitle:(this.isMessage()?((CustomMessage)this).messageTitle:(this.hidden?this.title:""));
   }

   /**
    * Types other than 1, 2 and 3 always get "".
    */
   public final String getDisplayText() {
      return this.isNotice()?((NotificationMessage)this).noticeText:(this.isMessage()?((CustomMessage)this).messageText:"");
   }

   public final boolean isHidden() {
      return this.hidden;
   }

   /**
    * For a notice or a message the subtitle is trimmed when non-empty, so " A " gives "A"; a null
    * or empty subtitle gives null.
    */
   public final String getSubtitle() {
      String subtitle = null;
      if(this.isNotice()) {
         String value = ((NotificationMessage)this).noticeSubtitle;
         if(value != null && !"".equals(value)) {
            subtitle = value.trim();
         }
      } else if(this.isMessage()) {
         String value = ((CustomMessage)this).messageSubtitle;
         if(value != null && !"".equals(value)) {
            subtitle = value.trim();
         }
      } else {
         // Other message types get "" instead of null, so callers must handle both results.
         subtitle = "";
      }

      return subtitle;
   }

}
