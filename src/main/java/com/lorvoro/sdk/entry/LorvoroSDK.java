/*
 * Bootstraps a plugin APK and forwards an API to it by reflection, with all state held in one
 * eagerly created singleton. init registers a broadcast receiver, creates working directories,
 * reads a debug flag and starts SdkCheckTask on a new thread. The version logic compares three
 * sources: the number in the raw ver resource, the installed data-dir bin/sdk.apk and a downloaded
 * update/sdk.apk. It then starts a task to install the raw sdk resource, install the update, or
 * start the SDK. requestUpdateCheck posts device and version data to a URL read from the raw ver
 * resource and may download a new APK first. Until a DexClassLoader exists, the public setters
 * only store their values, and onInitFinish replays them once the plugin's onCreate has run.
 */
package com.lorvoro.sdk.entry;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.weldazo.lorvoro.sdk.entry.R;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class LorvoroSDK {
    /**
     * The private constructor makes getInstance the only way in, so every field below is shared by
     * all callers and by the background tasks.
     */
    private static LorvoroSDK instance = new LorvoroSDK();

    public static final String TAG = "LorvoroSDK";
    public static final String EXTRA_LOADING_TEXT = "extra_loading_text";

    /**
     * createDirs creates this root on external storage, and loadDebugFlag looks for dbg.cfg inside
     * it.
     */
    private final static String baseDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/" + "LorvoRo";
    private final static String sdkDir = baseDir + "/sdk";

    /**
     * Static, and reassigned from the APP_KEY extra on every init call.
     */
    static String appKey = "";

    public static final String APP_KEY = "LORVORO_APPLICATION_REGID";
    public static final String APP_LOGIN_USERID = "LORVORO_APPLICATION_LOGIN_USERID";

    public static final String DOMOB_PUBLISHER_ID = "DOMOB_PUBLISHER_ID";
    public static final String DOMOB_PLACEMENT_ID = "LORVORO_PLACEMENT_ID";

    public static final int MINI_NOT = 0;
    public static final int MINI_ROOM = 1;
    public static final int MINI_SINGLE = 2;

    private boolean debugMode;

    private DexClassLoader dexClassLoader;
    private String serviceProxyClassName;
    Context context;

    private Bundle extras;

    /**
     * Room requested by launchatRoom while the plugin is still loading; -1 means none. It is reset
     * to -1 once an activity has been launched with it.
     */
    private long pendingRoomId;
    private String pendingRoomName;
    private String account = null;
    /**
     * Non-null only while a start request waits for the plugin to load. onInitFinish checks
     * isShowing on it to decide whether to launch the entry activity itself.
     */
    ProgressDialog loadingDialog;

    /**
     * Set by the first init call. It stops later calls from starting another check thread and
     * tells the start methods whether to show the loading dialog.
     */
    AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Kept even before the plugin loads so onInitFinish can push it into the plugin. isMiniModel,
     * startVoice and stopVoice return early while it is false.
     */
    private boolean miniable;
    private int miniMode = MINI_NOT;

    List<ChatListener> chatListeners = new ArrayList<ChatListener>();
    List<UnReadMsgCountListener> unReadListeners = new ArrayList<UnReadMsgCountListener>();

    private LorvoroSDK() {
        this.debugMode = false;

        this.pendingRoomId = -1;
    }

    /**
     * A missing file is ignored, and the result of delete is not examined.
     */
    final static void deleteFile(String filePath) {
        File oldLocalFile = new File(filePath);
        if (oldLocalFile.exists()) {
            oldLocalFile.delete();
        }
    }

    /**
     * The check-then-create runs under the instance lock, so concurrent callers end up sharing one
     * loader. Once a loader exists, later calls with other paths change nothing.
     */
    void initDexLoader(final String apkPath, final String dexDir, final String libPath) {
        synchronized (this) {
            if (getDexLoader() == null) {
                // The parent is the system loader's parent rather than this app's loader, so
                // plugin classes are not resolved through the host app's own class path.
                ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
                dexClassLoader = new DexClassLoader(apkPath,
                        dexDir,
                        libPath,
                        systemClassLoader.getParent());
            }
        }
    }

    Handler mainHandler = new Handler(Looper.getMainLooper());

    private void scheduleUpdate(Context context, String url, long pkgSize, boolean forceUpdate) {
        // Posts to the main looper so the UpdatePromptRunnable runs on the UI thread, whichever
        // thread calls this.
        mainHandler.post(new UpdatePromptRunnable(this, forceUpdate, url, pkgSize));
    }

    private void extractLib(ZipFile zip, String libName) {
        try {
            String libDir = getInstance().getSdkLibDir();
            InputStream in = null;

            // Only the entry for the device's primary ABI is looked up, for example
            // lib/arm64-v8a/libamr.so. If the APK has no such entry, nothing is copied and no
            // error is raised.
            String libPrefix = "lib/" + Build.CPU_ABI + "/";

            ZipEntry entry = zip.getEntry(libPrefix + libName);

            //当前ABI的SO转存到内部存储
            if (entry != null) {
                in = zip.getInputStream(entry);
                // Any earlier copy is overwritten, because copyStream opens the file without
                // append.
                copyStream(in, libDir + "/" + libName);
            }

        } catch (Exception e) {
            e.printStackTrace();

            // Any extraction failure deletes bin/sdk.apk. The next checkVersions then reads its
            // version as -1 and reinstalls from the raw resource or the update.
            deleteBinApk();
        }
    }

    /**
     * Downloads with a POST and a 20 s connect timeout into updateFilePath, and renames it to
     * update/sdk.apk only after the whole body has been read. A partial download therefore never
     * sits at the path getUpdateVersion reads. Returns true only for HTTP 200 with no exception.
     */
    boolean downloadFile(ProgressDialog progressDialog, String updateUrl, String updateFilePath, long pkgSize) {
        boolean result = false;

        InputStream stream = null;
        FileOutputStream outstream = null;

        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 20 * 1000);
            HttpResponse response = httpClient.execute(new HttpPost(updateUrl));

            if (response.getStatusLine().getStatusCode() == 200) {
                stream = response.getEntity().getContent();
                BufferedInputStream in = new BufferedInputStream(stream);

                File tmpFile = new File(updateFilePath);
                // Removes any leftover temporary file from an earlier attempt before recreating it
                // empty.
                tmpFile.delete();

                tmpFile.createNewFile();

                outstream = new FileOutputStream(tmpFile);
                BufferedOutputStream bos = new BufferedOutputStream(outstream, 512 * 1024);

                byte[] buffer = new byte[512 * 1024];
                int count = 0;
                int total = 0;

                while ((count = in.read(buffer)) != -1) {
                    bos.write(buffer, 0, count);

                    total += count;

                    // pkgSize is the byte count supplied by the server. For example, total 262144
                    // of pkgSize 1048576 gives 0.25 * 100 = 25. The float multiply keeps the int
                    // division from truncating to 0.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.setProgress((int) ((total * 1.0f / pkgSize) * 100));
                }

                bos.flush();

                // The final name is fixed whatever temporary path was passed in.
                File newFile = new File(getUpdateDir() + "/sdk" + ".apk");
                tmpFile.renameTo(newFile);

                Logger.info(TAG, "down update success");

                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();

            Logger.info(TAG, "down update failed");
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (outstream != null) {
                try {
                    outstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    static boolean copyStream(InputStream src, String destFilePath) {
        return copyStreamAppend(src, destFilePath, false);
    }

    /**
     * Copies in 32 KB chunks. The first read happens before the output file is opened, so a
     * failing source leaves the destination untouched. The loop ends when read returns -1 at end
     * of stream. Both streams are closed in finally, and closing the buffered wrapper also closes
     * the caller's src. Returns true only if every write and the flush succeeded.
     */
    static boolean copyStreamAppend(InputStream src, String destFilePath, boolean append) {
        boolean result = false;

        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try {
            byte[] buffer = new byte[32 * 1024];

            in = new BufferedInputStream(src);

            int length = in.read(buffer);

            out = new BufferedOutputStream(new FileOutputStream(destFilePath, append),
                    64 * 1024);

            while (length > 0) {
                out.write(buffer, 0, length);

                length = in.read(buffer);
            }
            out.flush();

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Copies libamr.so for this ABI from the installed bin/sdk.apk into data/sdklib. Only a
     * failure to open or close the zip returns false and deletes the APK. extractLib catches its
     * own errors, so its failures still yield true here.
     */
    boolean extractAmrLib(boolean write) {
        boolean result = false;

        try {
            ZipFile zipFile = new ZipFile(new File(getApkPath()));

            extractLib(zipFile, "libamr.so");

            zipFile.close();

            result = true;
        } catch (Exception e) {
            e.printStackTrace();

            deleteBinApk();
        }

        return result;
    }

    /**
     * Asks the server whether a newer APK exists, sending the app key, the ANDROID_ID and the
     * current version, with 10 s connect and read timeouts. Returns true only when the reply is
     * HTTP 200 and the JSON holds the update, force and prompt integers. A missing key throws and
     * the method returns false.
     */
    final boolean requestUpdateCheck(String appKey) {
        boolean result = false;

        InputStream in = null;

        try {
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10 * 1000);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), 10 * 1000);
            HttpPost httppost = new HttpPost(readRawUrl());
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("AppKey", appKey));
            params.add(new BasicNameValuePair("SDKName", "LorvoRoSDK"));
            params.add(new BasicNameValuePair("TerKind", "android"));

            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            params.add(new BasicNameValuePair("CustomerID", androidId));

            // Fallback chain for the reported version: the downloaded update, then the installed
            // APK, then the raw number. For example, with no update file and no installed APK both
            // lookups give -1, so the raw value is sent, or 0 if it cannot be read.
            int updateVer = getUpdateVersion();
            if (updateVer == -1) {
                updateVer = getBinVersion();
            }

            if (updateVer == -1) {
                updateVer = readRawVersion();
            }

            params.add(new BasicNameValuePair("CurVer", "" + updateVer));
            httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            HttpResponse response = httpclient.execute(httppost);
            final int status = response.getStatusLine().getStatusCode();

            Logger.info(TAG, "更新code " + status);

            if (status == 200) {
                in = response.getEntity().getContent();
                InputStreamReader ins = new InputStreamReader(in, "utf-8");
                BufferedReader reader = new BufferedReader(ins);
                char[] buff = new char[1024];
                int n;

                StringBuffer strb = new StringBuffer();

                while ((n = reader.read(buff)) != -1) {
                    strb.append(buff, 0, n);
                }

                JSONObject jobj = new JSONObject(strb.toString());

                int update = jobj.getInt("update");
                int force = jobj.getInt("force");
                int prompt = jobj.getInt("prompt");

                Logger.info(TAG, "更新" + update + "," + prompt);

                // With update 0, checkVersions starts from the files on disk. With force 1 and
                // prompt 0, the download blocks this thread first, so checkVersions sees the new
                // update/sdk.apk. With force 0 and prompt 0, the order is reversed: startup uses
                // the existing files and the download serves a later start. Both prompt cases hand
                // off to the UI thread and do not call checkVersions here.
                if (update == 1) {
                    if (force == 1) {
                        if (prompt == 1) {
                            scheduleUpdate(context, jobj.getString("url"), jobj.getLong("pkgSize"), true);
                        } else {
                            downloadFile(null, jobj.getString("url"), getUpdateDir() + "/sdk.tmp", jobj.getLong("pkgSize"));
                            checkVersions();
                        }
                    } else {
                        if (prompt == 1) {
                            scheduleUpdate(context, jobj.getString("url"), jobj.getLong("pkgSize"), false);
                        } else {
                            checkVersions();

                            Logger.debug(TAG, "开始下载更新");

                            downloadFile(null, jobj.getString("url"), getUpdateDir() + "/sdk.tmp", jobj.getLong("pkgSize"));
                        }
                    }
                } else {
                    checkVersions();
                }

                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * getPackageArchiveInfo parses the APK file itself. A missing or unparseable file gives -1,
     * which the version logic treats as absent.
     */
    private int getApkVersion(final String apkPath) {
        int result = -1;

        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES);

        if (packageInfo != null) {
            result = packageInfo.versionCode;
        }

        return result;
    }

    /**
     * mkdir creates only the last path component, so parent directories must already exist.
     */
    private static File ensureDir(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdir();
        }

        return dir;
    }

    private ChatNotifyReceiver receiver = null;

    /**
     * Registers once per instance, on the application context. Each action is prefixed with this
     * app's package name, so only those four exact actions reach ChatNotifyReceiver.
     */
    private void registerReceiver() {
        if (receiver == null) {
            receiver = new ChatNotifyReceiver(this);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(context.getPackageName() + ".lorvoro.notify.record_start");
            intentFilter.addAction(context.getPackageName() + ".lorvoro.notify.record_stop");
            intentFilter.addAction(context.getPackageName() + ".lorvoro.notify.recorder_connection_error");
            intentFilter.addAction(context.getPackageName() + ".lorvoro.notify.unreadchange");
            context.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Case examples: apk -1 and update -1 installs from the raw resource. apk -1 and update 7
     * installs the update if raw is 5, and installs the raw resource if raw is 7. apk 6 and update
     * 7 installs the update, while apk 7 and update 7 starts the SDK. apk 4, update -1 and raw 5
     * installs the raw resource, while apk 5 starts the SDK. The method returns false in every
     * case.
     */
    final boolean checkVersions() {
        int updateVersion = getUpdateVersion();

        int rawVersion = readRawVersion();

        int apkVersion = getBinVersion();

        if (apkVersion == -1 && updateVersion == -1) {
            //安装base资源
            startResourceInstall();
        } else if (apkVersion == -1 && updateVersion != -1) {
            if (rawVersion < updateVersion) {
                startUpdateInstall();
            } else {
                startResourceInstall();
            }
        } else if (apkVersion != -1 && updateVersion != -1) {
            if (apkVersion < updateVersion) {
                startUpdateInstall();
            } else if (apkVersion >= updateVersion) {
                //启动context
                startSdkThread();
            }
        } else if (apkVersion != -1 && updateVersion == -1) {
            if (apkVersion < rawVersion) {
                //安装base资源
                startResourceInstall();
            } else if (apkVersion >= updateVersion) {
                //启动context
                startSdkThread();
            }
        }
        return false;
    }

    private void startSdkThread() {
        SdkStartTask task = new SdkStartTask(this);
        new Thread(task).start();
    }

    public static LorvoroSDK getInstance() {
        return instance;
    }

    private int getBinVersion() {
        return getApkVersion(getApkPath());
    }

    private int getUpdateVersion() {
        String updateApk = getUpdateDir() + "/sdk.apk";

        return getApkVersion(updateApk);
    }

    private void deleteBinApk() {
        String delFilePath = getBinDir() + "/sdk.apk";

        deleteFile(delFilePath);
    }

    /**
     * Parses the first line of the raw ver resource as a decimal int. It returns 0, never -1, when
     * reading fails, so the raw version always counts as present.
     */
    private int readRawVersion() {
        int result = 0;

        BufferedReader reader = null;

        try {
            InputStream in = context.getResources().openRawResource(R.raw.ver);
            reader = new BufferedReader(new InputStreamReader(in));

            String line = reader.readLine();

            result = Integer.parseInt(line);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Skips the first line (the version) and returns the second as the update-check URL. It
     * returns an empty string if the resource cannot be opened.
     */
    private String readRawUrl() {
        String result = "";

        BufferedReader reader = null;
        try {
            InputStream in = context.getResources().openRawResource(R.raw.ver);
            reader = new BufferedReader(new InputStreamReader(in));

            String line = reader.readLine();

            line = reader.readLine();

            result += line;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * The open resource stream is handed to SdkStreamInitTask, which runs on its own thread.
     */
    private void startResourceInstall() {
        InputStream in = context.getResources().openRawResource(R.raw.sdk);

        SdkStreamInitTask task = new SdkStreamInitTask(this, in);

        new Thread(task).start();
    }

    private void startUpdateInstall() {
        SdkApkInitTask task = new SdkApkInitTask(this);

        new Thread(task).start();
    }

    /**
     * Loads the plugin's base application class from the DexClassLoader and runs its static
     * onCreate with the shared extras bundle. If a start request was waiting, it launches the
     * entry activity. It then replays every value stored while no loader existed. Any reflection
     * failure is only logged.
     */
    @SuppressWarnings({"unchecked", "ResultOfMethodCallIgnored"})
    final void onInitFinish() {
        Logger.info(TAG, "init finish");

        try {
            DexClassLoader dexLoader = getDexLoader();
            Class<?> clzz = dexLoader.loadClass("com.weldazo.lorvoro.application.LorvoroBaseApplication");
            Method setup = clzz.getMethod("onCreate", Context.class, Bundle.class);

            // These keys are added to the same bundle init stored, so later clones made by the
            // start methods carry them too.
            extras.putString("LORVORO_DEXPATH", getApkPath());
            extras.putSerializable("LORVORO_SERVICE_CLASS", LorvoroService.class);
            extras.putSerializable("extra_baseinfo_class", BaseInfo.class);
            setup.invoke(null, context, extras);

            // Read back from the same bundle after onCreate, so a value the plugin put there is
            // picked up; otherwise it is null.
            serviceProxyClassName = extras.getString("LORVORO_SERVICE_PROXY_CLASS_NAME");

            // A showing dialog means startLorvoro or launchatRoom ran before the plugin loaded.
            // The launch happens here with any pending room, which is then cleared.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                Method method = clzz.getMethod("onStartLorvoro", Context.class, Bundle.class);
                Intent intent = (Intent) method.invoke(null, context, extras.clone());
                intent.setClass(context, LorvoroEntryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("direct_room_id", pendingRoomId);
                intent.putExtra("direct_room_name", pendingRoomName);
                context.startActivity(intent);

                pendingRoomId = -1;
                pendingRoomName = null;

                loadingDialog.dismiss();
                loadingDialog = null;
            }

            // Each setter now finds a loader and forwards the stored value to the plugin by
            // reflection.
            setMiniable(miniable);
            setBaseInfo(baseInfo);
            setLorvoroDataCallback(dataCallback);

            bindaccount(account);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the app's data directory cannot be found; otherwise it creates sdklib
     * beneath it if needed.
     */
    final String getSdkLibDir() {
        String dataDir = getDataDir();
        String soDir = null;
        if (dataDir != null) {
            ensureDir(dataDir + "/sdklib");
            soDir = dataDir + "/sdklib";
        }
        return soDir;
    }

    private String getDataDir() {
        String dataDir = null;
        PackageManager pkManager = context.getPackageManager();
        try {
            ApplicationInfo info = pkManager.getApplicationInfo(context.getPackageName(), 0);
            dataDir = info.dataDir;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dataDir;
    }

    final String getBinPath() {
        return getBinDir();
    }

    private String getBinDir() {
        return getDataDir() + "/bin";
    }

    final String getUpdateDir() {
        return getDataDir() + "/update";
    }

    final String getApkPath() {
        return getBinDir() + "/sdk.apk";
    }

    /**
     * baseDir must come before sdkDir, because ensureDir uses mkdir and cannot create the parent.
     */
    private void createDirs() {
        ensureDir(baseDir);
        ensureDir(getBinDir());
        ensureDir(getUpdateDir());
        ensureDir(sdkDir);
    }

    /**
     * Reads only the first byte of dbg.cfg. An empty file reads as -1, which falls into the
     * default branch.
     */
    private void loadDebugFlag() throws IOException {
        File dbgCfg = new File(baseDir + "/dbg.cfg");

        if (dbgCfg.exists()) {
            FileInputStream fis = new FileInputStream(dbgCfg);

            int flag = fis.read();
            fis.close();

            switch (flag) {
                case 0:// debug mode set
                    debugMode = true;
                    break;
                case 1:// debug mode cancel
                    debugMode = false;
                    break;
                default:
                    debugMode = false;
                    break;
            }
        } else {
            debugMode = false;
        }
    }

    Context getContext() {
        return context;
    }

    /**
     * Ignores null and any listener already present by equals.
     */
    public void addChatListener(ChatListener listener) {
        if (listener == null)
            return;

        if (!chatListeners.contains(listener))
            chatListeners.add(listener);
    }

    /**
     * Only a newly added listener triggers the plugin's static notifyUnreadChange, and only once
     * the loader exists.
     */
    public void addUnReadMsgCountChangedListener(UnReadMsgCountListener listener) {
        if (listener == null)
            return;

        if (!unReadListeners.contains(listener)) {
            unReadListeners.add(listener);

            if (getDexLoader() != null) {
                try {
                    Class clzz = getDexLoader().loadClass("com.rensavio.lorvoro.sdk.LorvoroSDK");
                    if (clzz != null) {
                        Method method = clzz.getDeclaredMethod("notifyUnreadChange");
                        method.invoke(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    DexClassLoader getDexLoader() {
        return dexClassLoader;
    }

    /**
     * The account is stored first so onInitFinish can forward it later. Null is stored and
     * forwarded as is.
     */
    public void bindaccount(String userName) {
        this.account = userName;

        if (getDexLoader() != null) {
            try {
                Class clzz = getDexLoader().loadClass("com.rensavio.lorvoro.sdk.LorvoroSDK");
                if (clzz != null) {
                    Method method = clzz.getDeclaredMethod("bindaccount", String.class);
                    method.invoke(null, this.account);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    String getServiceProxyClassName() {
        return serviceProxyClassName;
    }

    private BaseInfo baseInfo;
    private LorvoroDataCallback dataCallback;

    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    /**
     * Keeps the application context so the singleton holds no Activity; Logger.setup still
     * receives the context passed in. The bundle is stored by reference and onInitFinish later
     * adds keys to it. Any exception from loadDebugFlag falls back to non-debug mode.
     */
    public void init(Context context, Bundle bundle) {
        this.context = context.getApplicationContext();

        appKey = bundle.getString(APP_KEY);
        extras = bundle;

        registerReceiver();

        createDirs();

        try {
            loadDebugFlag();
        } catch (Exception e) {
            e.printStackTrace();
            debugMode = false;
        }

        Logger.setup(context, debugMode);


        // Only the first call starts SdkCheckTask. Later calls refresh the context, app key and
        // extras but start nothing new.
        if (!initialized.get()) {
            initialized.set(true);

            new Thread(new SdkCheckTask(this)).start();
        }
    }

    /**
     * False when not miniable, when no loader exists, or when the reflective call fails.
     */
    public boolean isMiniModel() {
        if (!miniable)
            return false;

        if (getDexLoader() == null) {
            return false;
        } else {
            try {
                Class clzz = getDexLoader().loadClass("com.rensavio.lorvoro.sdk.LorvoroSDK");
                if (clzz != null) {
                    Method method = clzz.getDeclaredMethod("isMiniModel");

                    return (Boolean) method.invoke(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Records the requested room first, so it survives until either this method or onInitFinish
     * launches the activity. A null Activity only records the room.
     */
    public synchronized void launchatRoom(Activity act, long roomId, String roomName) {
        pendingRoomId = roomId;
        pendingRoomName = roomName;

        if (act != null) {
            // Before init there is nothing to wait for, so any showing dialog is dismissed. After
            // init, an existing dialog is reused and shown until the plugin loads.
            if (!initialized.get()) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            } else {
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog(act);
                    String text = (extras == null || !extras.containsKey(EXTRA_LOADING_TEXT)) ? "loading..." : extras
                            .getString(EXTRA_LOADING_TEXT);
                    loadingDialog.setMessage(text);
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.setOwnerActivity(act);
                    loadingDialog.setOnDismissListener(new SdkDismissListener(this));
                }

                loadingDialog.show();
            }

            try {
                // Once loaded, the plugin launches directly. The Intent built by its
                // onStartLorvoro is redirected to LorvoroEntryActivity, and NEW_TASK is set
                // because it starts from the application context.
                if (getDexLoader() != null) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();

                    DexClassLoader dexLoader = getDexLoader();
                    Class<?> clzz = dexLoader.loadClass("com.weldazo.lorvoro.application.LorvoroBaseApplication");
                    Method method = clzz.getMethod("onStartLorvoro", Context.class, Bundle.class);

                    Intent intent = (Intent) method.invoke(null, act, extras.clone());
                    intent.setClass(context, LorvoroEntryActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("direct_room_id", pendingRoomId);
                    intent.putExtra("direct_room_name", pendingRoomName);

                    context.startActivity(intent);

                    // Cleared so a later onInitFinish does not launch the same room again.
                    pendingRoomId = -1;
                    pendingRoomName = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void removeChatListener(ChatListener listener) {
        if (listener != null)
            chatListeners.remove(listener);
    }

    /**
     * The null check is on the list, not the listener.
     */
    public void removeUnReadMsgCountChangedListener(UnReadMsgCountListener listener) {
        if (unReadListeners != null)
            unReadListeners.remove(listener);
    }

    /**
     * Only the read of the previous value is done under the lock. The plugin receives the old and
     * new values, but a null new value sends null for both. For example, setting A then B sends
     * (A, B), and then setting null sends (null, null).
     */
    public void setBaseInfo(BaseInfo info) {
        BaseInfo oldInfo = null;
        synchronized (LorvoroSDK.this) {
            oldInfo = baseInfo;
        }

        baseInfo = info;

        oldInfo = info == null ? null : oldInfo;

        if (getDexLoader() != null) {
            try {
                Class clzz = getDexLoader().loadClass("com.rensavio.lorvoro.sdk.LorvoroSDK");
                if (clzz != null) {
                    Method method = clzz.getDeclaredMethod("onSetBaseInfo", Object.class, Object.class);
                    method.invoke(null, oldInfo, info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stored even without a loader, so onInitFinish can replay it.
     */
    public void setMiniable(boolean enable) {
        miniable = enable;

        if (getDexLoader() != null) {
            try {
                Class clzz = getDexLoader().loadClass("com.rensavio.lorvoro.sdk.LorvoroSDK");
                if (clzz != null) {
                    Method method = clzz.getDeclaredMethod("setMiniable", boolean.class);
                    method.invoke(null, enable);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The callback is passed to the plugin's setLoadDataCallback as a plain Object.
     */
    public void setLorvoroDataCallback(LorvoroDataCallback callback) {
        dataCallback = callback;

        if (getDexLoader() != null) {
            try {
                Class clzz = getDexLoader().loadClass("com.rensavio.lorvoro.sdk.LorvoroSDK");
                if (clzz != null) {
                    Method method = clzz.getDeclaredMethod("setLoadDataCallback", Object.class);
                    method.invoke(null, callback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as launchatRoom, but any pending room is cleared first and no room extras are
     * added to the Intent.
     */
    public synchronized void startLorvoro(Activity act) {
        pendingRoomId = -1;
        pendingRoomName = null;

        if (act != null) {
            if (!initialized.get()) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            } else {
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog(act);
                    String text = (extras == null || !extras.containsKey(EXTRA_LOADING_TEXT)) ? "loading..." : extras
                            .getString(EXTRA_LOADING_TEXT);
                    loadingDialog.setMessage(text);
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.setOwnerActivity(act);
                    loadingDialog.setOnDismissListener(new SdkDismissListener(this));
                }

                loadingDialog.show();
            }

            try {
                if (getDexLoader() != null) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();

                    DexClassLoader dexLoader = getDexLoader();
                    Class<?> clzz = dexLoader.loadClass("com.weldazo.lorvoro.application.LorvoroBaseApplication");
                    Method method = clzz.getMethod("onStartLorvoro", Context.class, Bundle.class);

                    Intent intent = (Intent) method.invoke(null, act, extras.clone());
                    intent.setClass(context, LorvoroEntryActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 1 when not miniable, when no loader exists, or on any reflection failure, including
     * a null result that cannot be unboxed. Otherwise it returns the plugin's value.
     */
    public int startVoice() {
        try {
            if (!miniable)
                return 1;

            if (getDexLoader() == null) {
                return 1;
            } else {
                Class clzz = getDexLoader().loadClass("com.rensavio.lorvoro.sdk.LorvoroSDK");
                if (clzz != null) {
                    Method method = clzz.getDeclaredMethod("startVoice");

                    return (Integer) method.invoke(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Does nothing unless miniable and the plugin is loaded; failures are only logged.
     */
    public void stopVoice() {
        try {
            if (!miniable)
                return;

            if (getDexLoader() != null) {
                Class clzz = getDexLoader().loadClass("com.rensavio.lorvoro.sdk.LorvoroSDK");
                if (clzz != null) {
                    Method method = clzz.getDeclaredMethod("stopVoice");
                    method.invoke(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
