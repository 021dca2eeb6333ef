/*
 * Appends timestamped lines to log files grouped by type, stored under external storage or the
 * app's internal files directory. The first write triggers a one-time purge of expired files for
 * each retention rule and loads the stat-cost filter lines into GameConfig.statCostFilter. The
 * directory depends on the log type, network availability and the game id from GameConfig. File
 * names carry the hour, or the minute for error and stat logs, and the purge later reads the date
 * back from them. The class also keeps cost start times in GameConfig.costStartTimes.
 */
package cn.uc.gamesdk.log;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import cn.uc.gamesdk.app.AssetLoader;
import cn.uc.gamesdk.app.GameConfig;
import cn.uc.gamesdk.core.resource.FileLoader;
import cn.uc.gamesdk.util.NetworkState;
import cn.uc.gamesdk.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;

public class GameLogger {
    /**
     * openFilterStream tries the updatable resource path first and uses this asset path as the
     * fallback.
     */
    private static final String FILTER_ASSET_PATH = "ucgamesdk/config/statcost_filter.ini";
    private static final String FILTER_RESOURCE_PATH = "conf/statcost_filter.ini";
    /**
     * Each format takes the storage root and then the game id. The legacy formats have no game id
     * and are used only for internal storage.
     */
    private static final String ERROR_DIR_FORMAT = "%s/ucgamesdk/%d/logs/errlog";
    private static final String WARN_DIR_FORMAT = "%s/ucgamesdk/%d/logs/warnlog";
    private static final String DEBUG_DIR_FORMAT = "%s/ucgamesdk/%d/logs/debuglog";
    private static final String UPDATE_DIR_FORMAT = "%s/ucgamesdk/%d/logs/updatelog";
    private static final String STAT_DIR_FORMAT = "%s/ucgamesdk/%d/logs/statlog";
    private static final String ERROR_LEGACY_DIR_FORMAT = "%s/errlog";
    private static final String UPDATE_LEGACY_DIR_FORMAT = "%s/updatelog";
    private static final String STAT_LEGACY_DIR_FORMAT = "%s/statlog";

    private static boolean retentionApplied = false;
    private static boolean filterLoaded = false;
    /**
     * Set when the resource copy of the filter file could not be opened, before the asset fallback
     * is tried.
     */
    private static boolean filterUnavailable = false;
    private static ArrayList<LogRule> logRules = new ArrayList<LogRule>();

    static {
        logRules.add(new LogRule(LogType.DEBUG, 7, false));
        logRules.add(new LogRule(LogType.WARN, 15, false));
        logRules.add(new LogRule(LogType.ERROR, 30, true));
        logRules.add(new LogRule(LogType.UPDATE, 30, true));
        logRules.add(new LogRule(LogType.STAT, 30, true));
    }

    public static void write(String msg, LogType logType) {
        // The purge and the filter load each run once per process, on the first write.
        applyRetention();

        if (!filterLoaded) {
            loadFilterList();
        }

        String path = chooseLogDir(logType);

        // The path is null when there is no context for internal storage or external storage is
        // missing or not writable; in that case the message is dropped.
        if (path == null) {
            return;
        }

        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        String fileName = buildLogFileName(logType);

        StringBuffer sb = new StringBuffer();
        RandomAccessFile out = null;
        try {
            // Mode "rw" creates the file if it is missing, and seeking to its length makes the
            // write an append.
            out = new RandomAccessFile(path + "/" + fileName, "rw");
            // Each line is the timestamp (kk gives hours 1-24), a backtick, the message and CRLF.
            sb.append(StringUtil.formatNow("yyyy-MM-dd kk:mm:ss.SSS") + "`");
            sb.append(msg + "\r\n");
            // append to the end of the file
            out.seek(out.length());
            // getBytes without arguments uses the platform default charset.
            out.write(sb.toString().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null for INTERNAL without a context, and for SDCARD when the external directory is
     * null or not writable.
     */
    private static String getStorageRoot(Context ctx, StorageType storage) {
        String logDir = null;
        switch (storage) {
            case INTERNAL:
                if (ctx != null) {
                    logDir = ctx.getFilesDir().getPath();
                }
                break;

            case SDCARD:
                File sdcard = Environment.getExternalStorageDirectory();
                if (sdcard != null && sdcard.canWrite()) {
                    logDir = sdcard.getAbsolutePath();
                }
                break;
        }
        return logDir;
    }

    private static String chooseLogDir(LogType logType) {
        // Error, update and stat logs move to internal storage when NetworkState reports no
        // network. Debug and warn logs always target external storage.
        StorageType storage = StorageType.SDCARD;
        if ((logType == LogType.ERROR || logType == LogType.UPDATE || logType == LogType.STAT)
                && !NetworkState.isAvailable()) {
            storage = StorageType.INTERNAL;
        }
        return buildLogDir(logType, storage);
    }

    public static String buildLogDir(LogType logType, StorageType storage) {
        String logDir = getStorageRoot(GameConfig.context, storage);
        // gameId stays 0 until game params exist, giving paths such as
        // "<root>/ucgamesdk/0/logs/debuglog".
        int gameId = 0;
        if (GameConfig.gameParams != null) {
            gameId = GameConfig.gameParams.getGameId();
        }
        if (logDir != null) {
            switch (logType) {
                // Debug and warn ignore the storage type and always use the per-game format.
                case DEBUG:
                    logDir = String.format(DEBUG_DIR_FORMAT, logDir,
                            gameId);
                    break;

                case WARN:
                    logDir = String.format(WARN_DIR_FORMAT, logDir,
                            gameId);
                    break;

                // The internal variant drops the game id, giving "<files>/errlog" for every game.
                case ERROR:
                    if (storage == StorageType.SDCARD) {
                        logDir = String.format(ERROR_DIR_FORMAT, logDir, gameId);
                    } else {
                        logDir = String.format(ERROR_LEGACY_DIR_FORMAT, logDir);
                    }
                    break;

                case UPDATE:
                    if (storage == StorageType.SDCARD) {
                        logDir = String.format(UPDATE_DIR_FORMAT, logDir, gameId);
                    } else {
                        logDir = String.format(UPDATE_LEGACY_DIR_FORMAT, logDir);
                    }
                    break;

                case STAT:
                    if (storage == StorageType.SDCARD) {
                        logDir = String.format(STAT_DIR_FORMAT, logDir, gameId);
                    } else {
                        logDir = String.format(STAT_LEGACY_DIR_FORMAT, logDir);
                    }
                    break;

                default:
                    logDir = null;
                    break;
            }
        }
        return logDir;
    }

    public static String buildLogFileName(LogType logType) {
        // The default is hourly granularity. Error and stat add minutes, so they start a new file
        // every minute. In each case the yyyyMMdd date sits right after the first underscore.
        String levelDateString = StringUtil.formatNow("yyyyMMddkk");
        if (logType == LogType.ERROR || logType == LogType.STAT) {
            levelDateString = StringUtil.formatNow("yyyyMMddkkmm");
        }
        String fileName;
        switch (logType) {
            case DEBUG:
                fileName = "debug_" + levelDateString + ".log";
                break;

            case WARN:
                fileName = "warn_" + levelDateString + ".log";
                break;

            case ERROR:
                fileName = "error_" + levelDateString + ".log";
                break;

            case UPDATE:
                fileName = "update_" + levelDateString + ".log";
                break;

            case STAT:
                fileName = "stat_" + levelDateString + ".log";
                break;

            default:
                fileName = "unknown_" + levelDateString + ".log";
                break;
        }
        return fileName;
    }

    private static void applyRetention() {
        if (!retentionApplied) {
            for (LogRule rule : logRules) {
                // Every rule purges its external directory. Only rules with the internal-fallback
                // flag also purge the internal one.
                String logPath = buildLogDir(rule.getLogType(), StorageType.SDCARD);
                if (logPath != null) {
                    deleteExpiredLogs(logPath, rule.getExpiryDays());
                }
                if (rule.isInternalFallback()) {
                    logPath = buildLogDir(rule.getLogType(), StorageType.INTERNAL);
                    if (logPath != null) {
                        deleteExpiredLogs(logPath, rule.getExpiryDays());
                    }
                }
            }
            // The flag is set even when every path was null, so the purge is not repeated if
            // storage becomes available later.
            retentionApplied = true;
        }
    }

    private static void loadFilterList() {
        if (!filterLoaded) {
            try {
                // If both sources fail, the stream is null and the reader throws; the catch logs
                // it. Every line, including blank ones, is added as-is.
                InputStream is = openFilterStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is), 1024);
                String val = null;
                while ((val = br.readLine()) != null) {
                    GameConfig.statCostFilter.add(val);
                }
                br.close();
            } catch (Exception e) {
                System.err.print("读取关键环节统计忽略列表错误,exception:" + e.getMessage());
                e.printStackTrace();
            }
            // The list is marked loaded even after a failure, so it is not read again.
            filterLoaded = true;
        }
    }

    /**
     * Returns null when neither the resource file nor the asset can be opened.
     */
    public static InputStream openFilterStream() {
        InputStream is = null;
        try {
            is = FileLoader.openFile(FILTER_RESOURCE_PATH);
        } catch (IOException e) {
            filterUnavailable = true;
            Log.w("Logger", "更新资源中无statcost_filter.ini文件");
            try {
                is = AssetLoader.openAsset(FILTER_ASSET_PATH);
            } catch (Exception e2) {
                Log.w("Logger", "statcost_filter.ini在asset默认配置中找不到");
            }
        }
        return is;
    }

    private static void deleteExpiredLogs(String rootDir, int expiryDays) {
        // Files whose name date falls before this point, now minus expiryDays, are deleted.
        Calendar calThreshold = Calendar.getInstance();
        calThreshold.add(Calendar.DATE, -expiryDays);
        File root = new File(rootDir);
        Calendar calLog = Calendar.getInstance();
        if (root.exists() && root.isDirectory() && root.canWrite()) {
            for (File logFile : root.listFiles()) {
                if (logFile != null) {
                    // the date (yyyyMMdd) follows the first '_' of the file name
                    String filename = logFile.getName();
                    // For "debug_yyyyMMddkk.log", startIdx points just past '_' and endIdx covers
                    // the eight date digits. If there is no underscore, indexOf returns -1 and
                    // startIdx becomes 0, so parsing is skipped.
                    int startIdx = filename.indexOf("_") + 1;
                    int endIdx = startIdx + 8;
                    // The date is reset for each file so a previous file's date cannot carry over.
                    // Calendar months are 0-based, so this is February 1970. Any name that is
                    // unparsable or too short therefore falls before the threshold and is deleted.
                    calLog.set(1970, 1, 1);
                    if (startIdx > 0 && endIdx <= filename.length()) {
                        String strDate = filename.substring(startIdx, endIdx);
                        String yearStr = strDate.substring(0, 4);
                        String monthStr = strDate.substring(4, 6);
                        String dayStr = strDate.substring(6, 8);
                        try {
                            int year = Integer.parseInt(yearStr);
                            int month = Integer.parseInt(monthStr);
                            // Converts the 1-based month in the name to Calendar's 0-based month;
                            // "00" stays 0.
                            if (month > 0) {
                                month--;
                            }
                            int day = Integer.parseInt(dayStr);
                            // Only the date fields change, so the time of day stays close to the
                            // threshold's. A file dated exactly expiryDays ago is kept, and
                            // anything older is deleted.
                            calLog.set(year, month, day);
                        } catch (Exception e) {
                        }
                    }
                    if (calLog.before(calThreshold)) {
                        logFile.delete();
                    }
                }
            }
        }
    }

    /**
     * clearStartTime stores 0 instead of removing the key, and hasStartTime treats 0 as unset.
     */
    public static synchronized void setStartTime(String id, long startTime) {
        GameConfig.costStartTimes.put(id, startTime);
    }

    public static boolean hasStartTime(String id) {
        return GameConfig.costStartTimes != null && GameConfig.costStartTimes.containsKey(id)
                && GameConfig.costStartTimes.get(id) > 0;
    }

    /**
     * Returns 0 when the id has never been recorded, the same value as after clearStartTime.
     */
    public static long getStartTime(String id) {
        return GameConfig.costStartTimes.containsKey(id) ? GameConfig.costStartTimes.get(id) : 0l;
    }

    public static synchronized void clearStartTime(String id) {
        GameConfig.costStartTimes.put(id, 0l);
    }
}
